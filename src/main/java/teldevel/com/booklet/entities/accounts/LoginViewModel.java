/*
 * Public fields carrying login input: username, password, company key, device token and platform,
 * with no validation or logic.
 */
package teldevel.com.booklet.entities.accounts;

public class LoginViewModel {
    public String Username;
    public String Password;
    public String CompanyKey;
    public String DeviceToken;
    public String Platform;
}
