/*
 * Changes the signed-in user's password in two chained server calls: it first logs in with the
 * typed user name and old password, then sends the new password through the token-bearing accounts
 * API. The login reply is stored in AppConfiguration before the second call starts, and the second
 * call runs only from inside the login success callback. One progress dialog covers both calls,
 * and each outcome that ends the flow dismisses it. On success the stored token is overwritten and
 * the OK button opens MainContainer.
 */
package teldevel.com.booklet;

import teldevel.com.booklet.entities.ErrorResponse;
import teldevel.com.booklet.entities.accounts.LoginResponseData;
import teldevel.com.booklet.entities.accounts.LoginViewModel;
import teldevel.com.booklet.entities.accounts.UpdateProfileModel;
import teldevel.com.booklet.helpers.AppConfiguration;
import teldevel.com.booklet.helpers.DialogsHelper;
import teldevel.com.booklet.services.APIHandler;
import teldevel.com.booklet.services.UserAccountsServiceAPI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangePassword extends AppCompatActivity {

    @NotEmpty(messageId = R.string.validateUserName,order = 1)
    EditText txtUserName;

    @NotEmpty(messageId = R.string.InsertOldPassword,order = 2)
    EditText txtOldPassword;

    @NotEmpty(messageId = R.string.InsertNewPassord,order = 3)
    EditText txtNewPassword;

    EditText txtPasswordConfirm;

    /**
     * Set up once in onCreate; changePasswordClick builds a fresh loaderDialog from it on every
     * click, and the callbacks in loginUser and changeUserPassword dismiss that latest instance.
     */
    MaterialDialog.Builder LoaderDialogBuilder;
    MaterialDialog loaderDialog=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        txtUserName=(EditText)findViewById(R.id.txtCPUserName);
        // The user name is prefilled from stored configuration, so a signed-in user usually only
        // types the passwords.
        txtUserName.setText(AppConfiguration.getUserName());
        txtOldPassword=(EditText)findViewById(R.id.txtOldPassword);
        txtNewPassword=(EditText)findViewById(R.id.txtNewPassword);
        txtPasswordConfirm=(EditText)findViewById(R.id.txtNewPasswordConfirm);
        LoaderDialogBuilder=new MaterialDialog.Builder(this)
                .title(R.string.ConnectingServer)
                .content(R.string.please_wait)
                .progress(true,0);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_change_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The && short-circuits, so when the two new-password fields differ only the mismatch dialog
     * appears and the annotation popups are skipped; the progress dialog is shown only when both
     * checks pass.
     */
    public void changePasswordClick(View v)
    {
        loaderDialog=LoaderDialogBuilder.build();
        if(validateCustomForm() && FormValidator.validate(this, new SimpleErrorPopupCallback(this)))
        {
            loaderDialog.show();
            loginUser();
        }

    }

    /**
     * Re-authenticates with the old password; a wrong old password therefore fails here, before
     * any change is sent.
     */
    private void loginUser() {
        UserAccountsServiceAPI accountApis = APIHandler.getAccountsApiInterface();

        LoginViewModel loginViewModel = new LoginViewModel();
        loginViewModel.Username = txtUserName.getText().toString();
        loginViewModel.Password = txtOldPassword.getText().toString();

        try {
            accountApis.Login(loginViewModel, new Callback<LoginResponseData>() {
                @Override
                public void success(LoginResponseData loginResponseData, Response response) {
                    // A successful HTTP reply with an empty body is treated as wrong credentials
                    // rather than as an error.
                    if (loginResponseData != null) {

                        // STORE DATA TO USE REFERENCES...
                        AppConfiguration.saveUserToken(loginResponseData.access_token);
                        AppConfiguration.saveUserName(loginResponseData.user.Username);
                        AppConfiguration.saveUserID(loginResponseData.user.Id);
                        AppConfiguration.saveViewName(loginResponseData.user.Contact.FullName);
                        AppConfiguration.saveUserFirstName(loginResponseData.user.Contact.FirstName);
                        AppConfiguration.saveUserLastName(loginResponseData.user.Contact.LastName);
                        AppConfiguration.saveUserMobile(loginResponseData.user.Contact.Mobile);

                        AppConfiguration.saveUserProfileImageUrl(loginResponseData.user.Contact.ProfileImageUrl);
                        AppConfiguration.setUser(loginResponseData.user);

                        // Chained only after all the saves above, so the token from this login is
                        // already stored when the update request is prepared.
                        changeUserPassword();
                    } else {
                        loaderDialog.dismiss();
                        new MaterialDialog.Builder(ChangePassword.this).content(R.string.WrongUserNameOrPassword)
                                .positiveText(R.string.OkButton).show();
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    Log.i("Message", "not Logged in");
                    loaderDialog.dismiss();
                    // Prefers the server's own message from the error body; when it is absent or
                    // empty, the generic error dialog is shown instead.
                    ErrorResponse errResp = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
                    if (errResp != null && errResp.message != null && !errResp.message.isEmpty()) {
                        DialogsHelper.showErrorDialog(ChangePassword.this, errResp.message);
                    } else {
                        DialogsHelper.showErrorDialog(ChangePassword.this);
                    }
                }
            });
        } catch (Exception ex) {
            loaderDialog.dismiss();
        }

    }

    /**
     * Sends an UpdateProfileModel with only Password filled in; it is called solely from the login
     * success path, after the new token is saved.
     */
    private void changeUserPassword()
    {
        try
        {
            UserAccountsServiceAPI userService = APIHandler.getAccountsApiInterfaceWithToken();
            UpdateProfileModel updateProfileModel = new UpdateProfileModel();
            updateProfileModel.Password = txtNewPassword.getText().toString();
            userService.UpdateProfileInfo(updateProfileModel, new Callback<UpdateProfileModel>() {
                @Override
                public void success(UpdateProfileModel updateProfileModel, Response response) {

                    loaderDialog.dismiss();
                    // Overwrites the token saved by the login step before the success dialog is
                    // shown.
                    AppConfiguration.saveUserToken("");
                    new MaterialDialog.Builder(ChangePassword.this).content(R.string.PasswordChangedSuccessfully)
                            .positiveText(R.string.OkButton).callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Only the positive button navigates to MainContainer; the neutral and
                            // negative handlers do nothing.
                            Intent projectsDashboard = new Intent(
                                    ChangePassword.this,
                                    MainContainer.class);
                            startActivity(projectsDashboard);
                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {

                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {

                        }
                    }).show();
                }

                @Override
                public void failure(RetrofitError error) {
                    // Unlike the login failure, this path ignores the error body and always shows
                    // the generic dialog.
                    loaderDialog.dismiss();
                    DialogsHelper.showErrorDialog(ChangePassword.this);
                }
            });
        }
        catch (Exception ex)
        {
            loaderDialog.dismiss();
        }

    }

    /**
     * Compares the raw texts with case-sensitive equals and no trimming, so "abc1" and "abc1 "
     * count as a mismatch and show the confirmation dialog.
     */
    private boolean validateCustomForm()
    {
        boolean isValid=true;

        if(!txtNewPassword.getText().toString().equals(txtPasswordConfirm.getText().toString()))
        {
            isValid=false;
            new MaterialDialog.Builder(ChangePassword.this).content(R.string.PassConfirmationValid)
                    .positiveText(R.string.OkButton).show();
        }

        return isValid;
    }
}
