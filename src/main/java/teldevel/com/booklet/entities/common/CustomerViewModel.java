/*
 * Customer with an id, a name and its list of CustomerContactViewModel entries; not Serializable,
 * unlike the contact type it holds.
 */
package teldevel.com.booklet.entities.common;

import java.util.List;

public class CustomerViewModel{
    public int Id;
    public String Name;
    public List<CustomerContactViewModel> CustomerContacts;
}
