/*
 * A lazily created single instance decides login state from the stored token and user, and it
 * opens LoginActivity when the user is not logged in.
 */
package teldevel.com.booklet.helpers;

import teldevel.com.booklet.LoginActivity;

import android.app.Activity;
import android.content.Intent;

public class SecurityHelper {
    private static SecurityHelper  securityHelper;
    private SecurityHelper()
    {

    }
    public static SecurityHelper getSecurityHelper()
    {
        if(securityHelper==null)
            securityHelper=new SecurityHelper();
        return securityHelper;
    }

    public String getToken() {
          return  null;
    }

    public boolean isUserLoggedIn()
    {
        // Logged in only when the token is non-empty and a user object loads from the file.
        if(AppConfiguration.getUserToken()==null || AppConfiguration.getUserToken().equals("") || AppConfiguration.getUser()==null)
        {
            return  false;
        }
        return true;
    }
    public void   validateUserSession(Activity ac)
    {
        if(!isUserLoggedIn())
        {
            // Starts the login screen without finishing the calling activity.
            Intent loginIntent=new Intent(ac, LoginActivity.class);
            ac.startActivity(loginIntent);

        }
    }

}
