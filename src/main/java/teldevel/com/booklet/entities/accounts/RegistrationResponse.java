/*
 * Same shape as LoginResponseData: a UserViewModel plus an access token string, both public and
 * unset here.
 */
package teldevel.com.booklet.entities.accounts;

import teldevel.com.booklet.entities.common.UserViewModel;

public class RegistrationResponse {
    public UserViewModel user;
    public String access_token;
}
