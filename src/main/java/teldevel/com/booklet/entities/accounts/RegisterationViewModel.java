/*
 * Public fields for a sign-up request: email, password, first and last name, mobile, company key,
 * platform and device token, with no checks.
 */
package teldevel.com.booklet.entities.accounts;

public class RegisterationViewModel {
    public String Email;
    public String Password;
    public String FirstName;
    public String LastName;
    public String Mobile;
    public String CompanyKey;
    public String Platform;
    public String DeviceToken;
}
