/*
 * Login screen and entry point of the account flows. If SecurityHelper reports a logged-in user,
 * it forwards straight to MainContainer; otherwise it shows the form. loginClick checks the
 * @NotEmpty fields, posts the credentials, saves the returned token and profile into
 * AppConfiguration, then opens MainContainer. showEmailVerificationDialog checks an email locally
 * and on the server before RegisterActivity, and forgetPassword asks the server for a reset. Every
 * network call shows loaderDialog first and dismisses it in its callbacks.
 */
package teldevel.com.booklet;

import teldevel.com.booklet.entities.ErrorResponse;
import teldevel.com.booklet.entities.accounts.LoginResponseData;
import teldevel.com.booklet.entities.accounts.LoginViewModel;
import teldevel.com.booklet.entities.common.UsersInvitationViewModel;
import teldevel.com.booklet.helpers.AppConfiguration;
import teldevel.com.booklet.helpers.DialogsHelper;
import teldevel.com.booklet.helpers.SecurityHelper;
import teldevel.com.booklet.services.APIHandler;
import teldevel.com.booklet.services.UserAccountsServiceAPI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends AppCompatActivity {

    @Bind(R.id.txtUserName)  @NotEmpty(messageId = R.string.validateUserName, order = 1)
    TextView txtUserName;
    @Bind(R.id.txtpassword) @NotEmpty(messageId = R.string.validatePassword, order = 2)
    TextView txtPassword;
    /**
     * Bound to the btnConfirmEmail view and underlined in onCreate.
     */
    @Bind(R.id.btnConfirmEmail)
    protected Button btnNewUser;

    @Bind(R.id.btnForgetPassword)
    protected Button btnForgotPassword;

    /**
     * Shared by every network call. Each call replaces it with a new dialog from
     * LoaderDialogBuilder.
     */
    MaterialDialog loaderDialog=null;
    /**
     * Built only when the form is shown, so it is null on the already-logged-in path.
     */
    MaterialDialog.Builder LoaderDialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done first so the AppConfiguration reads below work against these preferences.
        AppConfiguration.setSettingConfiguration(getSharedPreferences("TrackingConfiguration", Context.MODE_PRIVATE));

        // finish takes the login screen off the back stack, so Back from MainContainer does not
        // return here.
        if(SecurityHelper.getSecurityHelper().isUserLoggedIn())
        {
            Intent mainActivityIntent = new Intent(LoginActivity.this, MainContainer.class);
            startActivity(mainActivityIntent);
            finish();
        }
        else {
            setContentView(R.layout.activity_login);

            // Must run before the field reads below, which would otherwise hit null views.
            ButterKnife.bind(this);

            LoaderDialogBuilder = new MaterialDialog.Builder(LoginActivity.this)
                    .title(R.string.ConnectingServer)
                    .content(R.string.please_wait)
                    .progress(true, 0);
            // Pre-fills the last saved user name, written on login and on email verification.
            txtUserName.setText(AppConfiguration.getUserName());
            // OR-ing the flag adds an underline and keeps the existing paint flags.
            btnForgotPassword.setPaintFlags(btnForgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            btnNewUser.setPaintFlags(btnNewUser.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    public void loginClick(View view) {

        // validate returns false and shows a popup for the first empty field, so nothing is sent
        // then.
        if (FormValidator.validate(this, new SimpleErrorPopupCallback(this))) {
            UserAccountsServiceAPI accountApis = APIHandler.getAccountsApiInterface();

            LoginViewModel loginViewModel = new LoginViewModel();
            loginViewModel.Username = txtUserName.getText().toString();
            loginViewModel.Password = txtPassword.getText().toString();

            // show() builds a new dialog from the shared builder and displays it.
            loaderDialog=LoaderDialogBuilder.show();


            try {
                accountApis.Login(loginViewModel, new retrofit.Callback<LoginResponseData>() {
                    @Override
                    public void success(LoginResponseData data, Response response) {
                        loaderDialog.dismiss();
                        // A null body is treated as wrong credentials.
                        if (data != null) {
                            // Assumes data.user and its Contact are present; a null either would
                            // throw inside this callback.
                            AppConfiguration.saveUserToken(data.access_token);
                            AppConfiguration.saveUserName(data.user.Username);
                            AppConfiguration.saveUserID(data.user.Id);
                            AppConfiguration.saveViewName(data.user.Contact.FullName);
                            AppConfiguration.saveUserProfileImageUrl(data.user.Contact.ProfileImageUrl);
                            AppConfiguration.saveUserFirstName(data.user.Contact.FirstName);
                            AppConfiguration.saveUserLastName(data.user.Contact.LastName);
                            AppConfiguration.saveUserMobile(data.user.Contact.Mobile);
                            // Keeps the whole user object in AppConfiguration alongside the single
                            // saved values above.
                            AppConfiguration.setUser(data.user);

                            Intent projectsIntent = new Intent(LoginActivity.this, MainContainer.class);
                            startActivity(projectsIntent);
                        } else {
                            new MaterialDialog.Builder(LoginActivity.this)
                                    .content(R.string.WrongUserNameOrPassword)
                                    .positiveText(R.string.OkButton)
                                    .show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        loaderDialog.dismiss();
                        // Parses the error body as ErrorResponse. The server's message is shown
                        // when non-empty, otherwise the generic error dialog.
                        ErrorResponse errResp = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
                        if (errResp != null && errResp.message != null && !errResp.message.isEmpty()) {
                            DialogsHelper.showErrorDialog(LoginActivity.this, errResp.message);
                        } else {
                            DialogsHelper.showErrorDialog(LoginActivity.this);
                        }
                    }
                });
            } catch (Exception ex) {
                // Closes the loader if Login throws before any callback runs.
                loaderDialog.dismiss();
            }
        }
    }

    /**
     * autoDismiss(false) keeps the dialog open on submit, so a badly formed email can be corrected
     * in place. It is closed only after a match. The false input flag forbids empty input.
     */
    public void showEmailVerificationDialog(View v){

        new MaterialDialog.Builder(LoginActivity.this)
                .title(R.string.UserVerification)
                .content(R.string.EmailAddress)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .autoDismiss(false)
                .positiveText(R.string.submit)
                .input(R.string.EnterEmail, R.string.EmptyString, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(final MaterialDialog dialog, CharSequence input) {
                        String regex="[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
                        Pattern pattern=Pattern.compile(regex);
                        Matcher matcher=pattern.matcher(input);

                        //If the input string form mail address correct validate it
                        if(matcher.matches()){
                            validateNewUser(input.toString());
                            dialog.dismiss();
                        }//End if matches the regex
                        else{
                            DialogsHelper.showErrorDialog(LoginActivity.this, getString(R.string.validateEmailFormat));
                        }//End else no matching
                    }
                })
                .show();
    }

    /**
     * Checks the email with the server. On success it saves it as the user name with the returned
     * company key and opens RegisterActivity.
     */
    private void validateNewUser(final String emailAddress){
        UserAccountsServiceAPI accountsApi = APIHandler.getAccountsApiInterface();

        UsersInvitationViewModel userInvitationViewModel = new UsersInvitationViewModel();
        userInvitationViewModel.Email = emailAddress;

        // build() then show() here does the same as show() in loginClick.
        loaderDialog=LoaderDialogBuilder.build();
        loaderDialog.show();
        try {
            accountsApi.ValidateEmailAddress("", "YOUR_APP_KEY", emailAddress, new retrofit.Callback<UsersInvitationViewModel>() {
                @Override
                public void success(UsersInvitationViewModel data, Response response) {
                    loaderDialog.dismiss();
                    AppConfiguration.saveUserName(emailAddress);
                    // Reads data without a null check, so a null body would throw here.
                    AppConfiguration.setCompanyKey(data.CompanyKey);

                    Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(registerIntent);
                    Log.i("Success", " Correct ");
                }

                @Override
                public void failure(RetrofitError error) {
                    loaderDialog.dismiss();
                    // Network errors carry no response
                    if (error.getResponse() == null)
                        return;
                    // Only 404 (unknown email) and 409 (already registered) show a message. Other
                    // statuses just close the loader.
                    switch (error.getResponse().getStatus())
                    {
                        case 404:
                           new MaterialDialog.Builder(LoginActivity.this)
                                    .content(R.string.WrongEmailAddress)
                                    .positiveText(R.string.OkButton)
                                    .show();
                            break;
                        case 409:
                            new MaterialDialog.Builder(LoginActivity.this)
                                    .content(R.string.UserAlreadyRegistered)
                                    .positiveText(R.string.OkButton)
                                    .show();
                            break;
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Short toast with the given text on this screen.
     */
    private void showToast(String message) {
        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the ChangePassword screen.
     */
    public void changePasswordClick(View v) {
        Intent changePasswordIntent = new Intent(LoginActivity.this, ChangePassword.class);
        startActivity(changePasswordIntent);
    }

    /**
     * Asks for an email, pre-filled with the user name field and not allowed to be empty. A reset
     * request is sent, and a 404 reply is reported as an unknown email.
     */
    public void forgetPassword(View v) {
        new MaterialDialog.Builder(LoginActivity.this)
                .title(R.string.ForgetPassword)
                .content(R.string.confResetPassword)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .positiveText(R.string.submit)
                .input(getString(R.string.EnterEmail), txtUserName.getText(), false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        try {
                            // Replaces loaderDialog with a new one for this request.
                            loaderDialog=LoaderDialogBuilder.show();
                            APIHandler.getAccountsApiInterface().ForgetPassword("", input.toString(),
                                    new retrofit.Callback<Object>() {
                                @Override
                                public void success(Object data, Response response) {
                                    loaderDialog.dismiss();
                                    new MaterialDialog.Builder(LoginActivity.this)
                                            .content(R.string.PasswordResetDone)
                                            .positiveText(R.string.OkButton)
                                            .show();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    loaderDialog.dismiss();
                                    // Checks each level for null before reading the status. Any
                                    // non-404 or missing response gets the generic error dialog.
                                    if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 404) {
                                        DialogsHelper.showErrorDialog(LoginActivity.this, getString(R.string.err_email_does_not_exist));
                                    }
                                    else
                                        DialogsHelper.showErrorDialog(LoginActivity.this);
                                }
                            });
                        }
                        catch (Exception ex){
                            // Logs the message of any exception thrown while starting the request.
                            Log.i("Exception",ex.getMessage());
                        }
                    }})
                    .show();
    }
}
