/*
 * Runs a form that either creates an account or edits the signed-in user's profile, chosen by the
 * "IsUpdate" intent extra. On save, annotation-driven validation runs first. The accounts API call
 * follows, and on success the values are written to AppConfiguration. The optional profile image
 * is uploaded next, and a confirmation dialog ends the flow by closing the screen. The image comes
 * from the camera, which writes to mImageUri, or from the gallery, and onActivityResult stores it
 * in profileImage. Each save shows loaderDialog, and either a failure callback or
 * showFinalConfirmation dismisses it.
 */
package teldevel.com.booklet;

import teldevel.com.booklet.entities.accounts.RegisterationViewModel;
import teldevel.com.booklet.entities.accounts.RegistrationResponse;
import teldevel.com.booklet.entities.accounts.UpdateProfileModel;
import teldevel.com.booklet.helpers.AppConfiguration;
import teldevel.com.booklet.helpers.GenericApplicationHelper;
import teldevel.com.booklet.misc.Constants;
import teldevel.com.booklet.services.APIHandler;
import teldevel.com.booklet.services.UserAccountsServiceAPI;
import teldevel.com.booklet.ui.activities.BaseActivity;
import teldevel.com.booklet.ui.views.AAppCompatButton;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.annotations.Custom;
import eu.inmite.android.lib.validations.form.annotations.Joined;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;
import eu.inmite.android.lib.validations.form.validators.BaseValidator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.annotation.Annotation;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class RegisterActivity extends BaseActivity {
    /**
     * The order values set the sequence in which FormValidator checks the fields. The messageId
     * string is the popup shown for the first field that fails.
     */
    @NotEmpty(order = 1, messageId = R.string.validateUserName)
    @Bind(R.id.txtUserName)
    TextView txtUserName;
    @NotEmpty(order = 2, messageId = R.string.validateFirstName)
    @Bind(R.id.txtFirstName)
    TextView txtFirstName;
    @NotEmpty(order = 3, messageId = R.string.validateLastName)
    @Bind(R.id.txtLastName)
    TextView txtLastName;
    @NotEmpty(order = 4, messageId = R.string.validateMobile)
    @Bind(R.id.txtMobileNumber)
    TextView txtMobile;
    /**
     * A custom validator accepts a blank password in update mode. updateUserProfile then leaves
     * Password unset in the model.
     */
    @Custom(order = 5, value = PasswordValidator.class, messageId = R.string.validatePassword)
    @Bind(R.id.txtpassword)
    TextView txtPassword;
    /**
     * Joined hands the texts of both listed ids, in that order, to PasswordConfirmationValidator
     * as data[0] and data[1].
     */
    @Joined(order = 6, value = {R.id.txtpassword, R.id.txtPasswordConfirm}, validator = PasswordConfirmationValidator.class, messageId = R.string.PassConfirmationValid)
    @Bind(R.id.txtPasswordConfirm)
    TextView txtPasswordConfirm;
    @Bind(R.id.btnSave)
    protected AAppCompatButton btnSave;
    @Bind(R.id.profile_image)
    ImageView imgProfileImage;
    /**
     * Set once in onCreate, this flag selects the title, the button text, which save method runs
     * and how the confirmation dialog ends.
     */
    boolean isUpdateMode;
    /**
     * Request code for the gallery pick. It must differ from CAMERA_REQUEST so onActivityResult
     * can tell the two results apart.
     */
    private static int RESULT_LOAD_IMG = 1;
    /**
     * This stays null until an image is picked. While null, UploadProfileImage skips the upload.
     */
    Bitmap profileImage = null;
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Built once in onCreate. Each save builds a fresh loaderDialog from it, and the callbacks
     * close that dialog.
     */
    MaterialDialog.Builder LoaderDialogBuilder;
    MaterialDialog loaderDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        // A screen recreated while the camera ran gets back the Uri the capture is written to.
        if (savedInstanceState != null)
            mImageUri = savedInstanceState.getParcelable("ImageUri");
        isUpdateMode = getIntent().getBooleanExtra("IsUpdate", false);
        // PasswordValidator is a static nested class with no reference to this activity, so the
        // mode reaches it through a static field. That field holds the value from whichever
        // instance ran onCreate last.
        PasswordValidator.isUpdateMode = isUpdateMode;
        if (isUpdateMode) {
            this.setTitle(R.string.title_activity_update_profile);
            btnSave.setText(R.string.btn_update);
            txtFirstName.setText(AppConfiguration.getUserFirstName());
            txtLastName.setText(AppConfiguration.getUserLastName());
            txtMobile.setText(AppConfiguration.getUserMobile());
            // The image loads only when a URL is stored. Both caches are skipped so that a picture
            // replaced under the same URL is fetched again.
            if (!AppConfiguration.getUserProfileImageUrl().isEmpty()) {
                Picasso.with(this).load(AppConfiguration.getUserProfileImageUrl())
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(imgProfileImage);
            }
        }
        // The user name is filled in both modes, while the other fields are prefilled only when
        // updating.
        txtUserName.setText(AppConfiguration.getUserName());
        LoaderDialogBuilder = new MaterialDialog.Builder(this)
                .title(R.string.ConnectingServer)
                .content(R.string.please_wait)
                .progress(true, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("ImageUri", mImageUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A gallery result carries the picked Uri in data. A camera result has already written
            // to mImageUri through EXTRA_OUTPUT, so its data is not read. A cancelled or unknown
            // result falls through to the toast.
            if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && data != null) {
                profileImage = GenericApplicationHelper.getBitmap(this.getContentResolver(), data.getData());
                imgProfileImage.setImageBitmap(profileImage);
            } else if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
                this.getContentResolver().notifyChange(mImageUri, null);
                ContentResolver cr = this.getContentResolver();
                try {
                    // EXIF is read from the file path, which works because getImageFromCamera
                    // builds mImageUri with Uri.fromFile.
                    ExifInterface exif = new ExifInterface(mImageUri.getPath());
                    int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    profileImage = GenericApplicationHelper.getBitmap(cr, mImageUri);
                    // Only the 90°, 180° and 270° tags are applied; any other value leaves the
                    // bitmap as decoded.
                    switch (rotation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            profileImage = GenericApplicationHelper.rotateBitmap(profileImage, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            profileImage = GenericApplicationHelper.rotateBitmap(profileImage, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            profileImage = GenericApplicationHelper.rotateBitmap(profileImage, 270);
                            break;
                    }
                    imgProfileImage.setImageBitmap(profileImage);
                } catch (Exception e) {
                    Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.youNeedToSelectImage,
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.somethingWentWrong,
                    Toast.LENGTH_LONG).show();
        }
    }

    public static class PasswordValidator extends BaseValidator<String> {
        public static boolean isUpdateMode;

        @Override
        public boolean validate(Annotation a, String data) {
            // The text is trimmed before the check. For example, "   " outside update mode trims
            // to "", so the field fails; in update mode any text passes.
            return !data.trim().isEmpty() || isUpdateMode;
        }
    }

    public static class PasswordConfirmationValidator extends BaseValidator<String[]> {

        @Override
        public boolean validate(Annotation a, String[] data) {
            // This is an exact, case-sensitive comparison without trimming, so "abc" and "abc " do
            // not match.
            return data[0].equals(data[1]);
        }
    }

    @OnClick(R.id.btnSave)
    protected void handleSaveButton() {
        // The mode read in onCreate decides between the profile update and a new registration.
        if (isUpdateMode) {
            updateUserProfile();
        } else {
            registerUser();
        }
    }

    protected void updateUserProfile() {
        // When validation fails, the popup callback reports the first failing field and nothing is
        // sent. When it passes, the loader is shown before the request.
        if (FormValidator.validate(this, new SimpleErrorPopupCallback(this))) {
            try {
                loaderDialog = LoaderDialogBuilder.build();
                loaderDialog.show();
                final UpdateProfileModel updateProfileModel = new UpdateProfileModel();
                updateProfileModel.FirstName = txtFirstName.getText().toString();
                updateProfileModel.LastName = txtLastName.getText().toString();
                updateProfileModel.Mobile = txtMobile.getText().toString();
                // The check uses the untrimmed text. An empty field omits Password, so only a
                // typed value is sent.
                if (!txtPassword.getText().toString().isEmpty()) {
                    updateProfileModel.Password = txtPassword.getText().toString();
                }
                // The token-bearing interface is used here because an existing signed-in user is
                // being edited.
                UserAccountsServiceAPI userAccountsServiceAPI = APIHandler.getAccountsApiInterfaceWithToken();
                userAccountsServiceAPI.UpdateProfileInfo(updateProfileModel, new Callback<UpdateProfileModel>() {
                    @Override
                    public void success(UpdateProfileModel updatedProfile, Response response) {
                        // The locally entered values are saved, not the server's updatedProfile.
                        // For example, "Ann" and "Lee" become the view name "Ann Lee".
                        AppConfiguration.saveViewName(updateProfileModel.FirstName + " " + updateProfileModel.LastName);
                        AppConfiguration.saveUserFirstName(updateProfileModel.FirstName);
                        AppConfiguration.saveUserLastName(updateProfileModel.LastName);
                        AppConfiguration.saveUserMobile(updateProfileModel.Mobile);
                        // The image upload runs only after the profile call succeeds, and it ends
                        // the flow, either by showing the confirmation or by dismissing the
                        // loader.
                        UploadProfileImage();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the loader closes with no message, and the form stays as
                        // entered.
                        loaderDialog.dismiss();
                    }
                });
            } catch (Exception ex) {
            }
        }
    }

    protected void registerUser() {
        if (FormValidator.validate(this, new SimpleErrorPopupCallback(this))) {
            try {
                loaderDialog = LoaderDialogBuilder.build();
                loaderDialog.show();
                // This is the interface without a token, since no account exists yet.
                UserAccountsServiceAPI userAccountsServiceAPI = APIHandler.getAccountsApiInterface();
                userAccountsServiceAPI.RegisterProfileInfo(getRegistrationViewModel(), "YOUR_APP_KEY", new Callback<RegistrationResponse>() {
                    @Override
                    public void success(RegistrationResponse registrationResponse, Response response) {
                        Log.i("Success", "User Created Successfully");
                        loaderDialog.hide();
                        // The token is stored first, before UploadProfileImage uses the
                        // token-bearing upload interface.
                        AppConfiguration.saveUserToken(registrationResponse.access_token);
                        AppConfiguration.saveViewName(registrationResponse.user.Contact.FullName);
                        AppConfiguration.saveUserFirstName(registrationResponse.user.Contact.FirstName);
                        AppConfiguration.saveUserLastName(registrationResponse.user.Contact.LastName);
                        AppConfiguration.saveUserMobile(registrationResponse.user.Contact.Mobile);
                        AppConfiguration.saveUserName(registrationResponse.user.Username);
                        // The whole returned user object is stored as well as the individual
                        // contact fields above it.
                        AppConfiguration.setUser(registrationResponse.user);
                        UploadProfileImage();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        loaderDialog.dismiss();
                    }
                });
            } catch (Exception ex) {
            }
        }
    }

    /**
     * With no picked image the flow goes straight to the confirmation. Otherwise the bitmap is
     * sent as JPEG bytes named img.jpg.
     */
    private void UploadProfileImage() {
        try {
            if (profileImage == null) {
                showFinalConfirmation();
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // JPEG quality is 25 on the 0–100 scale, which trades image detail for a smaller
                // upload.
                profileImage.compress(Bitmap.CompressFormat.JPEG, 25, out);
                byte[] bytes = out.toByteArray();
                TypedByteArray typedByteArray = new TypedByteArray("image/*", bytes) {
                    @Override
                    public String fileName() {
                        return "img.jpg";
                    }
                };
                APIHandler.getImageUploadApiInterfaceWithToken().upload(typedByteArray, new Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {
                        // The response body is read as raw bytes and turned into a String with the
                        // platform default charset. That String is saved as the URL onCreate loads
                        // in update mode.
                        AppConfiguration.saveUserProfileImageUrl(new String(((TypedByteArray) result.getBody()).getBytes()));
                        showFinalConfirmation();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failed upload dismisses the loader without a confirmation, although
                        // the account or profile call has already succeeded.
                        loaderDialog.dismiss();
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    public void selectProfileImage(View view) {
        new MaterialDialog.Builder(this)
                .title(R.string.image_upload)
                .items(R.array.image_source_select)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Item index 0 opens the camera, and every other index opens the gallery.
                        if (which == 0) {
                            getImageFromCamera();
                        } else {
                            getImageFromGallery();
                        }
                    }
                })
                .show();
    }

    /**
     * Set by getImageFromCamera, this is saved in onSaveInstanceState, restored in onCreate and
     * read back in onActivityResult.
     */
    private Uri mImageUri;

    /**
     * The method creates a hidden ".temp" directory under external storage if needed, then a
     * uniquely named file in it. File.createTempFile rejects prefixes shorter than three
     * characters.
     */
    private File createTemporaryFile(String part, String ext) throws Exception {
        File tempDir = Environment.getExternalStorageDirectory();
        tempDir = new File(tempDir.getAbsolutePath() + "/.temp/");
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
        return File.createTempFile(part, ext, tempDir);
    }

    private void getImageFromCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        java.io.File photo;
        try {
            // The capture always goes to the same fixed path, so each new photo overwrites the
            // last.
            photo = new java.io.File(Environment.getExternalStorageDirectory(), "picture.jpg");
        } catch (Exception e) {
            Toast.makeText(this, "Please check SD card!", Toast.LENGTH_SHORT);
            return;
        }
        mImageUri = Uri.fromFile(photo);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    private void getImageFromGallery() {
        // ACTION_PICK on the external images collection returns the chosen image's content Uri,
        // which onActivityResult decodes.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
    }

    /**
     * The method queries the DATA column for the Uri, moves to the first row and returns that file
     * path. managedQuery ties the cursor's lifetime to this activity.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    public RegisterationViewModel getRegistrationViewModel() {
        RegisterationViewModel registrationModel = new RegisterationViewModel();
        // The user-name field is sent as the Email property.
        registrationModel.Email = txtUserName.getText().toString();
        registrationModel.FirstName = txtFirstName.getText().toString();
        registrationModel.LastName = txtLastName.getText().toString();
        registrationModel.Mobile = txtMobile.getText().toString();
        registrationModel.Password = txtPassword.getText().toString();
        // The company key comes from stored configuration, not from the form.
        registrationModel.CompanyKey = AppConfiguration.getCompanyKey();
        return registrationModel;
    }

    /**
     * The method closes the loader, then shows the success message for the current mode.
     */
    protected void showFinalConfirmation() {
        loaderDialog.dismiss();
        new MaterialDialog.Builder(this)
                .content(isUpdateMode ? R.string.ProfileUpdatedSuccessfully : R.string.UserCreatedSuccessfully)
                .positiveText(R.string.OkButton)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (isUpdateMode) {
                            // RESULT_PROFILE_IMAGE_UPDATED is set only when a new image was
                            // picked. Otherwise the caller gets the default result.
                            if (profileImage != null)
                                setResult(Constants.RESULT_PROFILE_IMAGE_UPDATED);
                            finish();
                        } else {
                            // After registration the app opens MainContainer and finishes this
                            // screen, so Back does not return to the form.
                            Intent projectsDashboard = new Intent(RegisterActivity.this, MainContainer.class);
                            RegisterActivity.this.startActivity(projectsDashboard);
                            RegisterActivity.this.finish();
                        }
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                }).show();
    }
}
