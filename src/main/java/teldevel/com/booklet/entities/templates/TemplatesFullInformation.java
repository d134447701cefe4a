/*
 * Declares an empty class with no fields or methods.
 */
package teldevel.com.booklet.entities.templates;

public class TemplatesFullInformation {
}
