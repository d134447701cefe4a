/*
 * Covers sign-up, profile editing and the contacts tab against the test backend. Tests drive
 * LoginActivity, RegisterActivity, MainContainer and ContactsDetailsActivity with taps and typed
 * text, and answer the activities started for a result (gallery, camera, contact details) by
 * passing results back through Robolectric shadows. They then check the stored users, contacts and
 * uploaded files in the backend. The codes 3005 and 3006 are the ones the child screens set;
 * handing them to MainContainer makes it reload its contacts or avatar.
 */
package teldevel.com.booklet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import backend.Backend;
import teldevel.com.booklet.entities.accounts.GenericContactViewModel;

public class ProfileAndContactsTest extends BackendTestBase {

    @Test
    public void newUserRegistersWithGalleryPicture() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Confirming an e-mail in the verification dialog opens RegisterActivity with that address
        // as the user name.
        login.findViewById(R.id.btnConfirmEmail).performClick();
        MaterialDialog ask = (MaterialDialog) dialogWith(login.getString(R.string.UserVerification));
        ask.getInputEditText().setText("new.user@example.com");
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        assertEquals("new.user@example.com", text(register, R.id.txtUserName));

        type(register, R.id.txtFirstName, "Nora");
        type(register, R.id.txtLastName, "New");
        type(register, R.id.txtMobileNumber, "0100000099");
        type(register, R.id.txtpassword, "secret1");
        // The confirmation differs from the password, so the save is refused on the confirmation
        // field and no user is stored.
        type(register, R.id.txtPasswordConfirm, "secret2");
        register.findViewById(R.id.btnSave).performClick();
        assertEquals(register.getString(R.string.PassConfirmationValid),
                String.valueOf(((TextView) register.findViewById(R.id.txtPasswordConfirm)).getError()));
        assertNull(backend.userByName("new.user@example.com"));

        // The profile picture comes from the gallery pick, answered with the URI of a red image
        // written for the test.
        register.findViewById(R.id.profile_image).performClick();
        pick("Gallery");
        IntentForResult gallery = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(register).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(writeImage(Color.RED)));

        // With matching passwords the save goes through, shows its confirmation and opens
        // MainContainer.
        type(register, R.id.txtPasswordConfirm, "secret1");
        register.findViewById(R.id.btnSave).performClick();
        ok(register.getString(R.string.UserCreatedSuccessfully));
        next(register, MainContainer.class);
        assertTrue(register.isFinishing());

        Backend.User user = backend.userByName("new.user@example.com");
        assertEquals("secret1", user.Password);
        assertEquals("Nora", user.Contact.FirstName);
        assertEquals("0100000099", user.Contact.Mobile);
        // The picture was uploaded: the contact's image URL resolves to a stored file.
        assertNotNull(backend.file(user.Contact.ProfileImageUrl));
    }

    @Test
    public void profileEditUploadsNewPictureAndReloadsAvatar() throws Exception {
        MainContainer main = signIn("manager@example.com", "manager123");
        ImageButton avatar = homeButton(main);
        // The avatar button starts RegisterActivity for a result; building it from that same
        // intent opens it as the profile editor filled with the manager's details.
        avatar.performClick();
        IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), edit.intent.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, edit.intent).setup().get();
        assertEquals("Mona", text(register, R.id.txtFirstName));

        type(register, R.id.txtFirstName, "Maya");
        type(register, R.id.txtMobileNumber, "0100000022");
        // A camera shot stored sideways under the 270-degree tag is shown upright.
        Robolectric.setupContentProvider(ImagesTest.MediaScanner.class, "media");
        register.findViewById(R.id.btnSelectImage).performClick();
        pick("Camera");
        IntentForResult camera = shadowOf(register).getNextStartedActivityForResult();
        // The camera is told where to write through EXTRA_OUTPUT, so the test places the shot at
        // that path itself.
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(new File(writeImage(0).getPath()).toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ExifInterface exif = new ExifInterface(shot.getPath());
        // The 270-degree orientation tag is written into the copied file, and saveAttributes
        // stores it there.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();
        shadowOf(register).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Bitmap shot270 = ((BitmapDrawable) ((ImageView) register.findViewById(R.id.profile_image)).getDrawable()).getBitmap();
        // The quarter turn swaps width and height, so an upright result is 48 wide and 64 tall.
        assertEquals(48, shot270.getWidth());
        assertEquals(64, shot270.getHeight());
        // A later gallery pick replaces the camera shot, so the green image is the one uploaded on
        // save.
        register.findViewById(R.id.btnSelectImage).performClick();
        pick("Gallery");
        IntentForResult gallery = shadowOf(register).getNextStartedActivityForResult();
        shadowOf(register).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(writeImage(Color.GREEN)));

        register.findViewById(R.id.btnSave).performClick();
        ok(register.getString(R.string.ProfileUpdatedSuccessfully));
        // 3006 is the code the profile editor returns on a successful update.
        assertEquals(3006, shadowOf(register).getResultCode());
        Backend.User user = backend.userByName("manager@example.com");
        assertEquals("Maya Manager", user.Contact.FullName);
        assertEquals("0100000022", user.Contact.Mobile);
        // The password was not typed in, so it stays as it was.
        assertEquals("manager123", user.Password);
        assertNotNull(backend.file(user.Contact.ProfileImageUrl));

        // Handing 3006 back to MainContainer makes it load the avatar again.
        shadowOf(main).receiveResult(edit.intent, 3006, null);
        // The downloaded picture at the size MainContainer asks Picasso for, not the placeholder.
        TypedValue bar = new TypedValue();
        main.getTheme().resolveAttribute(android.R.attr.actionBarSize, bar, true);
        // The expected side is 70% of the action bar height in pixels, cut to a whole number: a
        // 56-pixel bar gives 39.2, so 39.
        int side = (int) (main.getResources().getDimensionPixelSize(bar.resourceId) * 0.7);
        // Picasso's dispatcher hands results over after a delay on the looper clock: let it run.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
            return shown.getWidth() == side && shown.getHeight() == side;
        });
    }

    @Test
    public void contactsTabListsCompanyContactsAndReloadsOnResult() {
        MainContainer main = signIn("admin@example.com", "admin123");
        ListView list = contactsTab(main);
        // Each row shows the full name, the contact type, a Mobile label and the number, each on
        // its own line.
        waitFor(() -> list.getAdapter() != null && viewText(list).contains("Adam Admin\nAdmin\nMobile:\n0100000001"));
        // One row per stored contact.
        assertEquals(backend.contacts.size(), list.getAdapter().getCount());

        // The add button starts ContactsDetailsActivity for a result.
        addContactButton(list).performClick();
        IntentForResult details = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ContactsDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        GenericContactViewModel added = new GenericContactViewModel();
        added.FirstName = "Sara";
        added.LastName = "Supplier";
        // The contact is added to the backend directly, and then 3005 is delivered, the code the
        // details screen sets after a save.
        backend.addContact(added);
        shadowOf(main).receiveResult(details.intent, 3005, null);
        int count = backend.contacts.size();
        // The reload is confirmed when the adapter's row count matches the backend's new contact
        // count.
        waitFor(() -> list.getAdapter().getCount() == count);
        // Scrolling to the last row lays it out, so its text can be found.
        list.setSelection(count - 1);
        waitFor(() -> viewText(list).contains("Sara Supplier"));
    }

    @Test
    public void customerContactNeedsCustomerAndValidEmail() {
        MainContainer main = signIn("admin@example.com", "admin123");
        addContactButton(contactsTab(main)).performClick();
        ContactsDetailsActivity details = next(main, ContactsDetailsActivity.class);
        // The e-mail field's hint is read from its parent TextInputLayout.
        assertEquals(details.getString(R.string.EnterEmail),
                ((TextInputLayout) details.findViewById(R.id.contactEmailAddress).getParent()).getHint().toString());

        // Choosing the Customer type shows the customer field.
        details.findViewById(R.id.contactType).performClick();
        pick("Customer");
        assertEquals(View.VISIBLE, details.findViewById(R.id.ilCustomer).getVisibility());
        type(details, R.id.contactFirstName, "Hany");
        type(details, R.id.contactSecondName, "Hassan");
        type(details, R.id.contactMobileNumber, "0111000099");
        // An address without a dot in its domain, set up to fail the format check once the
        // customer check passes.
        type(details, R.id.contactEmailAddress, "hany@delta");
        details.findViewById(R.id.btnSaveContact).performClick();
        // The missing customer is refused first and its picker opens.
        assertEquals(details.getString(R.string.validateCustomer),
                String.valueOf(((TextView) details.findViewById(R.id.customer)).getError()));
        // The refused save has opened the customer picker, so the pick is made without another
        // tap.
        pick("Delta Homes");
        assertEquals("Delta Homes", text(details, R.id.customer));

        // With the customer set, the next check to fail is the e-mail format.
        details.findViewById(R.id.btnSaveContact).performClick();
        assertEquals(details.getString(R.string.validateEmailFormat),
                String.valueOf(((TextView) details.findViewById(R.id.contactEmailAddress)).getError()));
        type(details, R.id.contactEmailAddress, "hany@delta.example.com");
        details.findViewById(R.id.btnSaveContact).performClick();
        ok(details.getString(R.string.UserCreatedSuccessfully));
        assertEquals(3005, shadowOf(details).getResultCode());
        assertTrue(details.isFinishing());

        GenericContactViewModel saved = null;
        for (GenericContactViewModel c : backend.contacts)
            if ("Hany".equals(c.FirstName))
                saved = c;
        // Delta Homes is stored as customer id 2, together with the Customer type and the
        // corrected address.
        assertEquals(2, saved.CustomerId);
        assertEquals("Customer", saved.ContactType);
        assertEquals("hany@delta.example.com", saved.Email);
    }

    /** Selects tab 2 as a tap would and returns its list. */
    private static ListView contactsTab(MainContainer main) {
        // Tab 2 is the contacts tab; selecting it in code takes the place of a tap.
        main.getSupportActionBar().getTabAt(2).select();
        return (ListView) main.findViewById(R.id.contactsListView);
    }

    /** The add button of the contacts tab (the projects tab has its own). */
    private static View addContactButton(ListView list) {
        // Searching from the list's parent finds the contacts tab's own button rather than the
        // projects tab's.
        return ((View) list.getParent()).findViewById(R.id.fab);
    }

    /** The action bar's home button, which shows the avatar. */
    private static ImageButton homeButton(Activity activity) {
        // Finds the first ImageButton among the toolbar's children, and fails the test if there is
        // none.
        Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton)
                return (ImageButton) bar.getChildAt(i);
        throw new AssertionError("no home button");
    }
    /** Waits for the confirmation with the text and taps its OK. */
    private static void ok(String text) {
        MaterialDialog dialog = (MaterialDialog) dialogWith(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Reads a TextView's current text as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
