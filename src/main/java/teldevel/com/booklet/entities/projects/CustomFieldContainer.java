/*
 * Wraps a list of CustomFieldViewModel entries in a single public field.
 */
package teldevel.com.booklet.entities.projects;

import java.util.List;

public class CustomFieldContainer {
    public List<CustomFieldViewModel> customFieldsList;
}
