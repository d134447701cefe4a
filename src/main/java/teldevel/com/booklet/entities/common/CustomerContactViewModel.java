/*
 * Serializable contact record that adds user, customer and customer-role ids to the fields
 * ContactView has; UserViewModel and CustomerViewModel both reference this type.
 */
package teldevel.com.booklet.entities.common;

import java.io.Serializable;

public class CustomerContactViewModel implements Serializable {
    public int Id;
    public int UserId;
    public int CustomerId;
    public int CustomerRoleId;
    public String ProfileImageUrl;
    public String FirstName;
    public String LastName;
    public String FullName;
    public String Mobile;
    public String Address;
    public String Email;
    public String Phone;
}
