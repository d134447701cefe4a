/*
 * Creates a contact from a form whose contact type and customer fields cannot be typed into and
 * are filled only through pick-list dialogs. Those dialogs open on either click or focus. The
 * customer list is fetched from the server each time and kept in customersContactsList, and
 * selectedCustomerIndex points into it. Submission runs annotation validation, including a joined
 * type/customer check and an optional e-mail check. It then posts a GenericContactViewModel along
 * with userTypeId. On success the activity sets RESULT_CONTACT_CREATED and finishes once OK is
 * pressed.
 */
package teldevel.com.booklet;

import teldevel.com.booklet.entities.accounts.GenericContactViewModel;
import teldevel.com.booklet.entities.common.CustomerViewModel;
import teldevel.com.booklet.misc.Constants;
import teldevel.com.booklet.services.APIHandler;
import teldevel.com.booklet.services.CustomersServicesAPI;
import teldevel.com.booklet.services.UserAccountsServiceAPI;
import teldevel.com.booklet.ui.activities.BaseActivity;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.annotations.Custom;
import eu.inmite.android.lib.validations.form.annotations.Joined;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;
import eu.inmite.android.lib.validations.form.validators.BaseValidator;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactsDetailsActivity extends BaseActivity {

    /**
     * FormValidator runs these checks in their order values, from contact type (1) through mobile
     * (6); phone and address carry no rule.
     */
    @NotEmpty(messageId = R.string.validateContactType,order = 1)
    EditText txtContactType;

    /**
     * Joins the contact type and customer fields and hands both texts to CustomerValidator, so the
     * customer is only required for the customer type.
     */
    @Joined(value = {R.id.contactType,R.id.customer},
            messageId = R.string.validateCustomer,order = 2,validator = CustomerValidator.class)
    EditText txtCustomer;

    @NotEmpty(messageId = R.string.validateFirstName,order = 3)
    EditText txtFirstName;

    @NotEmpty(messageId = R.string.validateLastName,order = 4)
    EditText txtSecondName;

    @Custom(value = EmailValidator.class,messageId = R.string.validateEmailFormat,order = 5)
    EditText txtEmailAddress;

    @NotEmpty(messageId = R.string.validateMobile,order = 6)
    EditText txtContactMobile;

    EditText txtPhoneNumber;

    EditText txtAddress;

    //PRE_DEFINED VALUES
    public int userTypeId=3;
    /**
     * selectedUserTypeId is the zero-based list index and userTypeId the value sent to the server,
     * always one apart once showContactTypeList runs; the starting pair 2 and 3 keeps that rule,
     * and selectedCustomerIndex -1 means no customer chosen yet.
     */
    public int selectedUserTypeId=2;
    public int selectedCustomerIndex=-1;

    TextInputLayout ilCustomer;
    MaterialDialog.Builder LoaderDialogBuilder;
    MaterialDialog loaderDialog=null;
    /**
     * Each successful fetch replaces this list, and selectedCustomerIndex refers to a position in
     * the latest one.
     */
    List<CustomerViewModel> customersContactsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_details);

        txtContactType = (EditText)findViewById(R.id.contactType);
        txtCustomer = (EditText)findViewById(R.id.customer);
        txtFirstName = (EditText)findViewById(R.id.contactFirstName);
        txtSecondName = (EditText)findViewById(R.id.contactSecondName);
        txtEmailAddress = (EditText)findViewById(R.id.contactEmailAddress);
        txtContactMobile = (EditText)findViewById(R.id.contactMobileNumber);
        txtPhoneNumber = (EditText)findViewById(R.id.contactPhoneNUmber);
        txtAddress = (EditText)findViewById(R.id.contactAddress);
        ilCustomer=(TextInputLayout)findViewById(R.id.ilCustomer);

        // With no key listener the two fields accept no typing, so their text comes only from the
        // dialog callbacks.
        txtContactType.setKeyListener(null);
        txtCustomer.setKeyListener(null);

        //DIALOGS
        LoaderDialogBuilder=new MaterialDialog.Builder(this)
                .title(R.string.ConnectingServer)
                .content(R.string.please_wait)
                .progress(true,0);


        //CONTACT TYPE FOCUS LISTENER
        txtContactType.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Opening on focus as well as on click also covers a tap that only moves focus
                // into the field.
                if(hasFocus)
                {
                    showContactTypeList();
                }
            }
        });
        //CONTACT TYPE CLICK LISTENER
        txtContactType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactTypeList();
            }
        });

        //CLICKLISTENER FOR CUSTOMERS
        txtCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCustomerData();
            }
        });

        //FOCUS CHANGE LISTENER
        txtCustomer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Every focus or click starts a new server fetch, and the dialog appears only
                // after that fetch succeeds.
                if(hasFocus) {
                    getCustomerData();
                }
            }
        });
    }

    /**
     * Shows the contact types as a single-choice list preselected at selectedUserTypeId;
     * autoDismiss is off, so the callback closes the dialog itself.
     */
    private void showContactTypeList()
    {
        MaterialDialog.Builder builder=new MaterialDialog.Builder(this);
        builder.title(R.string.lblContactType);
        builder.items(getResources().getStringArray(R.array.arr_contact_types));
        builder.autoDismiss(false);
        builder.positiveText(R.string.OkButton);
        builder.itemsCallbackSingleChoice(selectedUserTypeId, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                //VALUES
                userTypeId= which + 1;
                // Example: picking the first item gives which 0, so userTypeId becomes 1,
                // selectedUserTypeId becomes 0 and the customer input is shown.
                txtContactType.setText(text);
                selectedUserTypeId = which;

                // Only index 0 reveals the customer input; any other choice hides it, though text
                // already in txtCustomer is left as it was.
                if(which==0){
                    ilCustomer.setVisibility(View.VISIBLE);
                }
                else{
                    ilCustomer.setVisibility(View.GONE);
                }
                dialog.hide();
                return true;
            }
        });
        builder.show();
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
     * Runs only when every annotation check passes; the progress dialog is built and shown before
     * the model is filled and sent.
     */
    public void createUpdateContact(View v)
    {
        if(FormValidator.validate(this, new SimpleErrorPopupCallback(this)))
        {
            loaderDialog=LoaderDialogBuilder.build();
            loaderDialog.show();

            try
            {
                GenericContactViewModel genericContactViewModel=new GenericContactViewModel();
                genericContactViewModel.ContactType = txtContactType.getText().toString();
                genericContactViewModel.FirstName = txtFirstName.getText().toString();
                genericContactViewModel.LastName = txtSecondName.getText().toString();
                // FullName joins the two names with one space, e.g. "Ann" and "Lee" give "Ann
                // Lee".
                genericContactViewModel.FullName = String.format("%s %s",genericContactViewModel.FirstName, genericContactViewModel.LastName);
                genericContactViewModel.Email = txtEmailAddress.getText().toString();
                genericContactViewModel.Mobile = txtContactMobile.getText().toString();
                genericContactViewModel.Phone = txtPhoneNumber.getText().toString();
                genericContactViewModel.Address = txtAddress.getText().toString();
                // Every request from this screen sends Id -1.
                genericContactViewModel.Id =-1;

                // Customer linkage is keyed on the list index 0, not the type text, and reads the
                // customer at selectedCustomerIndex from the latest fetched list with role id 1.
                if (selectedUserTypeId == 0){
                    genericContactViewModel.CustomerId = customersContactsList.get(selectedCustomerIndex).Id;
                    genericContactViewModel.CustomerRoleId =1;
                }

                UserAccountsServiceAPI usersAPI=APIHandler.getAccountsApiInterfaceWithToken();

                // userTypeId travels as a separate argument next to the model, not inside it.
                usersAPI.CreateUpdateContact(genericContactViewModel, userTypeId, new Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {
                        loaderDialog.dismiss();
                        new MaterialDialog.Builder(ContactsDetailsActivity.this)
                                .content(R.string.UserCreatedSuccessfully)
                                .positiveText(R.string.OkButton)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        // The result code is set before finish so the calling
                                        // activity receives RESULT_CONTACT_CREATED.
                                        setResult(Constants.RESULT_CONTACT_CREATED);
                                        finish();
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
                        // A failed request only closes the progress dialog; the form stays filled
                        // for another attempt.
                        loaderDialog.dismiss();
                    }
                });
            }
            catch (Exception ex)
            {

            }
        }

    }
    /**
     * Fetches every customer with the token-bearing client; on failure nothing is shown and the
     * list and field keep their previous state.
     */
    private void getCustomerData(){

        try
        {
            CustomersServicesAPI usersAPI= APIHandler.getCustomerApiInterfaceWithToken();

            usersAPI.getAllCustomers(new Callback<List<CustomerViewModel>>() {
                @Override
                public void success(List<CustomerViewModel> customerViewModels, Response response) {
                    // The old list is replaced before the dialog is built, so the dialog indices
                    // match this reply.
                    customersContactsList = customerViewModels;
                    showCustomersDialog();
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
        catch (Exception ex)
        {
            Log.i("Exception",ex.getMessage());
        }
    }

    /**
     * Lists customer names in the same order as customersContactsList, so the index the dialog
     * reports maps directly back to that list.
     */
    private void showCustomersDialog() {
        List<CharSequence> customersItems = new ArrayList<CharSequence>();
        for (CustomerViewModel customerViewModel : customersContactsList) {
            customersItems.add(customerViewModel.Name);
        }
        MaterialDialog.Builder builder=new MaterialDialog.Builder(this);
        builder.title(R.string.CustomersDialogTitle);
        builder.items(customersItems.toArray(new CharSequence[customersItems.size()]));
        builder.autoDismiss(false);
        builder.positiveText(R.string.OkButton);
        // Preselects the last chosen customer; with -1 no item starts checked.
        builder.itemsCallbackSingleChoice(selectedCustomerIndex, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                selectedCustomerIndex = which;
                // When the callback reports -1 no customer is chosen, so the dialog closes and the
                // field is left unchanged.
                if(selectedCustomerIndex == -1){
                    dialog.dismiss();
                }
                else{
                    txtCustomer.setText(customersContactsList.get(selectedCustomerIndex).Name);
                    dialog.hide();
                }

                return true;
            }
        });
        builder.show();
    }

    /**
     * Accepts blank or whitespace-only input, making the e-mail optional; any other text must
     * match the whole pattern.
     */
    public static class EmailValidator extends BaseValidator<String> {
        public boolean validate(Annotation annotation, String email) {
            if(email.trim().isEmpty()){
                return true;
            }
            Pattern pattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
            Matcher matcher = pattern.matcher(email);
            return matcher.matches();
        }
    }

    /**
     * strings[0] is compared with "Customer" ignoring case, and only then must strings[1] be
     * non-empty: ["customer", ""] fails, while ["Supplier", ""] passes.
     */
    public static class CustomerValidator extends BaseValidator<String[]> {
        public boolean validate(Annotation annotation, String[] strings) {
            if(strings[0].equalsIgnoreCase("Customer")){
                return !strings[1].isEmpty();
            }

            return true;
        }
    }
}
