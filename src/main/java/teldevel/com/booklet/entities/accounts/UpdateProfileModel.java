/*
 * Public fields for a profile change: first name, last name, mobile and password, with no logic.
 */
package teldevel.com.booklet.entities.accounts;

public class UpdateProfileModel {
    public String FirstName;
    public String LastName;
    public String Mobile;
    public String Password;
}
