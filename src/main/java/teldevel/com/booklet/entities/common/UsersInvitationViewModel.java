/*
 * Holds a company key and an email address, with no logic.
 */
package teldevel.com.booklet.entities.common;

public class UsersInvitationViewModel  {
    public String CompanyKey;
    public String Email;
}
