/*
 * Robolectric tests of the account flows in LoginActivity and ChangePassword, run against the
 * backend that BackendTestBase starts. Each test types and clicks through the screens. It waits
 * for the expected dialog with dialogWith or for the next activity with next, then checks
 * AppConfiguration's session and the backend's user records. restartApp empties AppConfiguration's
 * static cache the way a new app start would, so the checks that follow read only what sign-in
 * stored.
 */
package teldevel.com.booklet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import teldevel.com.booklet.helpers.AppConfiguration;

/** The account jobs: sign in, verify a new user's email, reset and change the password, sign out. */
public class AccountsTest extends BackendTestBase {

    /**
     * setup() runs create, start and resume, so any choice onCreate makes, such as finishing
     * because a session is stored, has already happened when this returns.
     */
    private static LoginActivity launcher() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Forgets AppConfiguration's in-memory cache, as a new start of the app would. */
    /** Taps the button that opens an input dialog, types into it and submits. */
    private static MaterialDialog input(Activity a, int buttonId, String text) {
        // The click is expected to show a MaterialDialog at once, so the latest dialog is the
        // input dialog. The dialog is returned so callers can check whether validation kept it
        // open.
        a.findViewById(buttonId).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.getInputEditText().setText(text);
        d.getActionButton(DialogAction.POSITIVE).performClick();
        return d;
    }

    @Test
    public void signInStoresTheSessionAndLaterStartsGoStraightIn() throws Exception {
        LoginActivity login = launcher();
        type(login, R.id.txtUserName, "manager@example.com");
        type(login, R.id.txtpassword, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        dialogWith("The user name or password is incorrect.");
        // A wrong password gives only the error dialog and starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        signIn("manager@example.com", "manager123");
        // After the cache is cleared, the asserts below can pass only on what the successful
        // sign-in stored.
        restartApp();
        LoginActivity again = launcher();
        assertFalse(AppConfiguration.getUserToken().isEmpty());
        assertEquals("manager@example.com", AppConfiguration.getUserName());
        assertEquals(2, AppConfiguration.getUser().Id);
        // With a stored session the launcher finishes itself and goes straight to MainContainer.
        assertTrue(again.isFinishing());
        next(again, MainContainer.class);
    }

    @Test
    public void newUserEmailIsCheckedThenRegisterOpens() {
        LoginActivity login = launcher();
        // An ill-formed address gets the format message, and the input dialog stays open for
        // another try.
        MaterialDialog d = input(login, R.id.btnConfirmEmail, "not an email");
        dialogWith(login.getString(R.string.validateEmailFormat));
        assertTrue(d.isShowing());

        // An unknown address and an already registered one each get their own message and start
        // nothing.
        input(login, R.id.btnConfirmEmail, "nobody@example.com");
        dialogWith(login.getString(R.string.WrongEmailAddress));
        input(login, R.id.btnConfirmEmail, "admin@example.com");
        dialogWith(login.getString(R.string.UserAlreadyRegistered));
        assertNull(shadowOf(login).getNextStartedActivity());

        // Only this address leads to RegisterActivity. The user name there is prefilled with it,
        // and the company key is stored by this point.
        input(login, R.id.btnConfirmEmail, "new.user@example.com");
        RegisterActivity register = next(login, RegisterActivity.class);
        assertEquals("new.user@example.com", ((TextView) register.findViewById(R.id.txtUserName)).getText().toString());
        assertEquals("ACME-BUILD", AppConfiguration.getCompanyKey());
        assertFalse(login.loaderDialog.isShowing());
    }

    @Test
    public void forgottenPasswordIsResetForAKnownEmailOnly() {
        LoginActivity login = launcher();
        input(login, R.id.btnForgetPassword, "nobody@example.com");
        dialogWith(login.getString(R.string.err_email_does_not_exist));

        // Only the user whose email was given is marked for reset; the other user stays untouched.
        input(login, R.id.btnForgetPassword, "coordinator@example.com");
        dialogWith(login.getString(R.string.PasswordResetDone));
        assertNotNull(backend.userByName("coordinator@example.com").PasswordResetRequested);
        assertNull(backend.userByName("manager@example.com").PasswordResetRequested);
    }

    @Test
    public void changePasswordSignsInWithTheOldOneAndSendsTheNewOne() {
        LoginActivity login = launcher();
        login.findViewById(R.id.btnChangePassword).performClick();
        ChangePassword change = next(login, ChangePassword.class);
        type(change, R.id.txtCPUserName, "coordinator@example.com");
        type(change, R.id.txtOldPassword, "coord123");
        type(change, R.id.txtNewPassword, "fresh456");
        // The confirmation differs from the new password by one character, so the change is
        // refused with the confirmation message.
        type(change, R.id.txtNewPasswordConfirm, "fresh457");
        change.findViewById(R.id.btnChangePassword).performClick();
        dialogWith(change.getString(R.string.PassConfirmationValid));

        type(change, R.id.txtNewPasswordConfirm, "fresh456");
        change.findViewById(R.id.btnChangePassword).performClick();
        MaterialDialog done = (MaterialDialog) dialogWith(change.getString(R.string.PasswordChangedSuccessfully));
        assertEquals("fresh456", backend.userByName("coordinator@example.com").Password);
        // Confirming the success dialog goes to MainContainer, which passes on to a LoginActivity
        // that stays open with the user name filled in.
        done.getActionButton(DialogAction.POSITIVE).performClick();
        MainContainer main = next(change, MainContainer.class);
        LoginActivity again = next(main, LoginActivity.class);
        assertFalse(again.isFinishing());
        assertEquals("coordinator@example.com", ((TextView) again.findViewById(R.id.txtUserName)).getText().toString());

        type(again, R.id.txtpassword, "fresh456");
        again.findViewById(R.id.btnLogin).performClick();
        next(again, MainContainer.class);
        // Signing in with the new password works and loads the record of the user who changed it.
        assertEquals(3, AppConfiguration.getUser().Id);
    }

    @Test
    public void signOutClearsTheSessionAndShowsTheLoginScreen() throws Exception {
        MainContainer main = signIn("admin@example.com", "admin123");
        // Signing out finishes MainContainer, empties the stored token and opens the login screen.
        shadowOf(main).clickMenuItem(R.id.LogOut);
        assertTrue(main.isFinishing());
        assertEquals("", AppConfiguration.getUserToken());
        LoginActivity login = next(main, LoginActivity.class);
        assertFalse(login.isFinishing());

        // After a restart with no session, the launcher stays open and starts nothing.
        restartApp();
        LoginActivity again = launcher();
        assertFalse(again.isFinishing());
        assertNotNull(again.findViewById(R.id.btnLogin));
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
