/*
 * Holds only a name string, with no id or other fields.
 */
package teldevel.com.booklet.entities.common;

public class NewCustomerView {
    public String Name;
}
