/*
 * Checks that the launcher screen opens with its action bar showing, and that a login with a
 * password but a blank user name is stopped on the device. The user name field shows its
 * validation error, no dialog opens and no next screen starts.
 */
package teldevel.com.booklet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends BackendTestBase {
    @Test
    public void launcherOpensAndEmptyUserNameIsRefusedWithoutSending() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.getSupportActionBar().isShowing());
        ((TextView) login.findViewById(R.id.txtpassword)).setText("secret");
        login.findViewById(R.id.btnLogin).performClick();
        TextView user = (TextView) login.findViewById(R.id.txtUserName);
        assertEquals(login.getString(R.string.validateUserName), String.valueOf(user.getError()));
        // The progress dialog opens just before a request goes out.
        assertNull(ShadowDialog.getLatestDialog());
        // No started intent means the empty name also kept the app from moving on to another
        // screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
