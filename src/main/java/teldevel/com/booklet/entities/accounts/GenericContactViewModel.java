/*
 * Plain holder for one contact record: numeric ids for the contact, its customer and its customer
 * role, plus profile image URL, names, mobile, address, email, phone and a contact type string,
 * all public with no logic.
 */
package teldevel.com.booklet.entities.accounts;

public class GenericContactViewModel {
    public int Id;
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
    public String ContactType;
}
