/*
 * Empty class with no fields or methods.
 */
package teldevel.com.booklet.entities.datamodels;

public class ProjectDataModel {
}
