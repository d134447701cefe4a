/*
 * Serializable custom field with a name, value, type string and required flag.
 */
package teldevel.com.booklet.entities.projects;

import java.io.Serializable;

public class CustomFieldViewModel implements Serializable {
    public String Name;
    public String Value;
    public String Type;
    public boolean Required;

    /**
     * Sets only name, value and type; Required stays false until assigned directly.
     */
    public CustomFieldViewModel(String name, String value, String type) {
        Name = name;
        Value = value;
        Type = type;
    }


}
