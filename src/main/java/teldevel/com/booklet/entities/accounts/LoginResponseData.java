/*
 * Pairs a UserViewModel with an access token string; both fields are public and nothing here sets
 * them.
 */
package teldevel.com.booklet.entities.accounts;

import teldevel.com.booklet.entities.common.UserViewModel;

public class LoginResponseData {
    public UserViewModel user;
    public String access_token;
}
