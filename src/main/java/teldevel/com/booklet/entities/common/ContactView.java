/*
 * Serializable holder for one person's contact details; unlike CustomerContactViewModel it carries
 * no user, customer or role identifier fields.
 */
package teldevel.com.booklet.entities.common;

import java.io.Serializable;

public class ContactView implements Serializable {
    public int Id;
    public String ProfileImageUrl;
    public String FirstName;
    public String LastName;
    public String FullName;
    public String Mobile;
    public String Address;
    public String Email;
    public String Phone;

}
