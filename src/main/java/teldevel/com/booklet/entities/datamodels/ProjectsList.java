/*
 * Empty class; the projects package has a populated class with the same simple name.
 */
package teldevel.com.booklet.entities.datamodels;

public class ProjectsList {
}
