/*
 * Builds and submits a new project from a form where the name, code, location and notes are typed,
 * while the template, customer, owner, project manager and coordinators are picked from dialogs
 * filled by server calls. Each picker field fetches its list on focus or click, keeps it in a
 * field, and shows a choice dialog whose callback writes the chosen ID into the shared
 * projectModel and the display text into the field. On submit the annotated fields are validated,
 * the typed text is copied into the same model, and it is saved. After a successful save a
 * confirmation dialog returns the new project's ID to the caller and closes the activity.
 */
package teldevel.com.booklet;

import teldevel.com.booklet.entities.common.CustomerViewModel;
import teldevel.com.booklet.entities.common.PCViewModel;
import teldevel.com.booklet.entities.common.UserViewModel;
import teldevel.com.booklet.entities.projects.ProjectSaveModel;
import teldevel.com.booklet.entities.projects.ProjectViewModel;
import teldevel.com.booklet.entities.templates.ProjectTemplateViewModel;
import teldevel.com.booklet.enums.PermissionCodes;
import teldevel.com.booklet.helpers.AppConfiguration;
import teldevel.com.booklet.helpers.DialogsHelper;
import teldevel.com.booklet.misc.Constants;
import teldevel.com.booklet.services.APIHandler;
import teldevel.com.booklet.services.CustomersServicesAPI;
import teldevel.com.booklet.services.ProjectsServicesAPI;
import teldevel.com.booklet.services.TemplatesServicesAPI;
import teldevel.com.booklet.services.UsersServiceAPI;
import teldevel.com.booklet.ui.activities.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateProject extends BaseActivity {
    /**
     * The NotEmpty annotations are what FormValidator checks on submit, with the order values
     * ranking the checks; fields without one, such as the code, coordinators and notes, may be
     * left empty.
     */
    @NotEmpty(messageId = R.string.projectNameValidation, order = 1)
    EditText txtProjectName;
    EditText txtProjectCode;
    @NotEmpty(messageId = R.string.LocationIsRequired, order = 3)
    EditText txtLocation;
    @NotEmpty(messageId = R.string.CustomerIsRequired, order = 5)
    EditText txtCustomer;
    @NotEmpty(messageId = R.string.OwnerIsRequired, order = 6)
    EditText txtProjectOwner;
    @NotEmpty(messageId = R.string.PmIsRequired, order = 7)
    EditText txtAssignPM;
    /**
     * Holds only display text; the coordinator IDs that are saved live in projectModel.PCs.
     */
    EditText txtAssignPC;
    EditText txtNotes;
    @NotEmpty(messageId = R.string.validateTemplate, order = 2)
    EditText txtProjectTemplate;
    final CreateProject myClass = this; //use to refer to the activity from inner Retrieve template class
    /**
     * Shared state filled piece by piece: the owner in onCreate, the IDs by the dialog callbacks,
     * and the typed text by fillProjectModel just before saving.
     */
    public ProjectSaveModel projectModel=new ProjectSaveModel();

    /**
     * Each list is replaced or rebuilt on every successful fetch, and its dialog's callback maps
     * the chosen position back to an ID through the same list, so the list and the shown items
     * stay in step.
     */
    List<UserViewModel> pmUsers=new ArrayList<>();
    List<PCViewModel> pcUsers=new ArrayList<>();
    List<UserViewModel> projectOwners=new ArrayList<>();
    List<CustomerViewModel> customersContactsList=new  ArrayList<>();
     MaterialDialog loaderDialog=null;
    MaterialDialog.Builder LoaderDialogBuilder=null;
    /**
     * Dialog positions kept between openings so a reopened dialog preselects the previous choice;
     * -1 means nothing chosen yet.
     */
    Integer selectedPMIndex=-1;
    /**
     * Null until the coordinator dialog has been confirmed once; afterwards it holds the positions
     * chosen last time.
     */
    Integer[] selectedPCIndex=null;
    Integer selectedOwnerIndex=-1;
    Integer selectedCustomerIndex=-1;
    Integer selectedTemplateIndex=-1;
    /**
     * Set by getTemplatesList before the template dialog is shown, so the selection callback can
     * look up the template ID by position.
     */
    List<ProjectTemplateViewModel> _projectTemplateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_project);

        txtProjectName = (EditText) findViewById(R.id.txtProjectName);
        txtProjectCode = (EditText) findViewById(R.id.txtProjectCode);
        txtLocation = (EditText) findViewById(R.id.txtProjectLocation);
        txtCustomer = (EditText) findViewById(R.id.txtProjectCustomer);
        txtProjectOwner = (EditText) findViewById(R.id.txtProjectOwner);
        txtAssignPM = (EditText) findViewById(R.id.txtProjectManager);
        txtAssignPC= (EditText) findViewById(R.id.txtProjectCoordinator);
        txtNotes = (EditText) findViewById(R.id.txtProjectNotes);
        txtProjectTemplate=(EditText) findViewById(R.id.txtProjectTemplate);
        // With no key listener these fields cannot be typed into, so their text only changes
        // through the dialogs and stays matched to the IDs in projectModel.
        txtAssignPC.setKeyListener(null);
        txtAssignPM.setKeyListener(null);
        txtProjectTemplate.setKeyListener(null);
        txtCustomer.setKeyListener(null);
        txtProjectOwner.setKeyListener(null);
        // The logged-in user is the default owner both on screen and in the model, so saving works
        // without opening the owner dialog.
        txtProjectOwner.setText(AppConfiguration.getViewName());
        projectModel.OwnerId=AppConfiguration.getUserID();
        //get templates when the user focuses to the template control.
        txtProjectTemplate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    getTemplatesList();
                }
            }
        });
        //also get templates when the user clicks on the control.
        txtProjectTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTemplatesList();
            }
        });

        //get customers information on focus.
        txtCustomer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    getCustomerData();
            }
        });
        //get customers information on click
        txtCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCustomerData();
            }
        });


        //get PM dialog information on focus.
        txtAssignPM.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    getPMDialogInformation();
            }
        });
        //get PM dialog information on click
        txtAssignPM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPMDialogInformation();
            }
        });

        //get PC information on focus
        txtAssignPC.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    getPCInformation();
            }
        });
        //get PC information on click.
        txtAssignPC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPCInformation();
            }
        });

        //get owner information on focus.
        txtProjectOwner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    getOwnerInformation();
            }
        });
        //get owner information on click.
        txtProjectOwner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOwnerInformation();
            }
        });
        // Must exist before the coordinator dialog, whose callback clears and refills this list.
        projectModel.PCs=new ArrayList<Integer>();
        // Built once here; each save calls show() on it to create a fresh progress dialog.
        LoaderDialogBuilder = new MaterialDialog.Builder(this)
                .title(R.string.SavingData)
                .content(R.string.please_wait)
                .progress(true, 0);
    }

    /**
     * Fetches users with the project-planning permission, which is the same query the project
     * manager picker uses, and opens the owner dialog with the result.
     */
    private void getOwnerInformation() {
        try {
            final UsersServiceAPI usersAPI = APIHandler.getUsersApiInterfaceWithToken();
            usersAPI.getUsersWhoCan("", PermissionCodes.CanPlanProjects.getValue(), new retrofit.Callback<List<UserViewModel>>() {
                @Override
                public void success(List<UserViewModel> userViewModels, Response response) {
                    // The whole list is replaced, so positions from showOwnerDialog always refer
                    // to this latest fetch.
                    projectOwners = userViewModels;
                    showOwnerDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    DialogsHelper.showErrorDialog(CreateProject.this);
                }
            });
        }catch(Exception ex){

        }
    }
    private void showOwnerDialog() {
        ArrayList<CharSequence> usersArrayList = new ArrayList<CharSequence>();
        // While no owner has been picked, the loop also finds the logged-in user's position to
        // preselect, matching the default set in onCreate.
        for(UserViewModel user:projectOwners){
            usersArrayList.add(String.format("%s %s",user.Contact.FirstName,user.Contact.LastName));
            //Assign current logged in user as default owner.
            if(selectedOwnerIndex==-1 && user.Id == AppConfiguration.getUserID())
                selectedOwnerIndex=projectOwners.indexOf(user);
        }
        MaterialDialog.Builder builder=new MaterialDialog.Builder(this);
        builder.title(R.string.projectOwnerDialogTitle);
        builder.items(usersArrayList.toArray(new CharSequence[usersArrayList.size()]));
        // With auto-dismiss off, the dialog stays open until the callback below closes it.
        builder.autoDismiss(false);
        builder.positiveText(R.string.OkButton);
        builder.itemsCallbackSingleChoice(selectedOwnerIndex, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // A negative position means OK was pressed with nothing chosen; the dialog just
                // closes and the model keeps its current owner.
                if(which<0) {
                    dialog.dismiss();
                }else {
                    selectedOwnerIndex=which;
                    txtProjectOwner.setText(text.toString());
                    // Both the ID and the name are updated here, but fillProjectModel later
                    // overwrites OwnerName with the field text, which is the same string.
                    projectModel.OwnerId=projectOwners.get(which).Id;
                    projectModel.OwnerName=text.toString();
                    dialog.dismiss();
                    return false;
                }
                return true;
            }
        });
        builder.show();
    }


    /**
     * Fetches users with the coordinating permission and converts each into a PCViewModel holding
     * only the full name and ID before opening the multi-choice dialog.
     */
    private void getPCInformation() {
        try {
            final UsersServiceAPI usersAPI = APIHandler.getUsersApiInterfaceWithToken();
            usersAPI.getUsersWhoCan("", PermissionCodes.CanCoordinateProjects.getValue(), new retrofit.Callback<List<UserViewModel>>() {//10 IS PC, 8 is PM
                @Override
                public void success(List<UserViewModel> userViewModels, Response response) {
                    // Cleared rather than replaced because the list object is reused; without
                    // clearing, each fetch would append duplicates and shift the positions.
                    pcUsers.clear();
                    for (UserViewModel userModel : userViewModels) {
                        PCViewModel pcModel=new PCViewModel();
                        pcModel.FullName= userModel.Contact.FullName;
                        pcModel.Id=userModel.Id;
                        pcUsers.add(pcModel);
                    }
                    showPCDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.i("error", error.getMessage());
                }
            });
        }catch(Exception ex){
            Log.i("Exception", ex.getMessage());
        }
    }
    /**
     * Lets several coordinators be chosen at once; their names go into the text field and their
     * IDs into projectModel.PCs.
     */
    private void showPCDialog() {
        ArrayList<CharSequence> usersArrayList = new ArrayList<CharSequence>();
        for(PCViewModel user:pcUsers){
            usersArrayList.add(user.FullName);
        }
        MaterialDialog.Builder builder=new MaterialDialog.Builder(this);
        builder.title(R.string.projectCoordinatorDialogTitle);
        builder.items(usersArrayList.toArray(new CharSequence[usersArrayList.size()]));
        builder.autoDismiss(false);
        builder.positiveText(R.string.OkButton);
        builder.itemsCallbackMultiChoice(selectedPCIndex, new MaterialDialog.ListCallbackMultiChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                // Stored so the next opening preselects these positions.
                selectedPCIndex=which;
                String pcNames="";
                // Each name gets a trailing "; ", so picking Ann and Cy yields "Ann; Cy; ", and
                // picking none yields an empty field.
                for (CharSequence name:text){
                    pcNames +=String.format("%s; ",name);
                }
                txtAssignPC.setText(pcNames);
                // the new selection replaces any earlier one
                projectModel.PCs.clear();
                // Positions map to IDs through pcUsers; for positions {0, 2} the model receives
                // the IDs of the first and third fetched coordinators, in that order.
                for(Integer index:which){
                    projectModel.PCs.add(pcUsers.get(index).Id);
                }
                dialog.dismiss();
                return true;
            }
        });
        builder.show();
    }

    /**
     * Same permission query as the owner picker, but the result fills the separate pmUsers list
     * and the project manager dialog.
     */
    private void getPMDialogInformation() {
        try {
            final UsersServiceAPI usersAPI = APIHandler.getUsersApiInterfaceWithToken();
            usersAPI.getUsersWhoCan("", PermissionCodes.CanPlanProjects.getValue(), new retrofit.Callback<List<UserViewModel>>() {//10 IS PC, 8 is PM
                @Override
                public void success(List<UserViewModel> userViewModels, Response response) {
                    // Replaced on each fetch, so the callback in showPmDialog indexes the list
                    // that filled the dialog.
                    pmUsers=userViewModels;
                    showPmDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.i("error", error.getMessage());
                }
            });
        }catch(Exception ex){
            Log.i("Exception", ex.getMessage());
        }
    }
    /**
     * Names are shown as first name, a space, then last name, built from each user's contact.
     */
    private void showPmDialog() {
        ArrayList<CharSequence> usersArrayList = new ArrayList<CharSequence>();
        for(UserViewModel user:pmUsers){
            usersArrayList.add(String.format("%s %s",user.Contact.FirstName,user.Contact.LastName));
        }
        MaterialDialog.Builder builder=new MaterialDialog.Builder(this);
        builder.title(R.string.projectManagerDialogTitle);
        builder.items(usersArrayList.toArray(new CharSequence[usersArrayList.size()]));
        builder.autoDismiss(false);
        builder.positiveText(R.string.OkButton);
        // On a real choice the position, field text and PMId are all updated; PMName is taken from
        // the field text later in fillProjectModel.
        builder.itemsCallbackSingleChoice(selectedPMIndex, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                if(which<0) {
                    dialog.dismiss();
                }else {
                    selectedPMIndex=which;
                    txtAssignPM.setText(text.toString());
                    projectModel.PMId =pmUsers.get(which).Id;
                    dialog.dismiss();
                    return false;
                }
                return true;
            }
        });
        builder.show();
    }

    /**
     * Loads every customer with no filter and opens the customer dialog with them.
     */
    private void getCustomerData() {
        try {
            final CustomersServicesAPI usersAPI = APIHandler.getCustomerApiInterfaceWithToken();
            usersAPI.getAllCustomers(new retrofit.Callback<List<CustomerViewModel>>() {
                @Override
                public void success(List<CustomerViewModel> customerViewModels, Response response) {
                    // Kept so showCustomersDialog and its callback read the same list.
                    customersContactsList=customerViewModels;
                    showCustomersDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.i("Error",error.getMessage());
                }
            });
        }catch(Exception ex){
            Log.i("Exception", ex.getMessage());
        }
    }

    /**
     * Lists customers by name only; choosing one sets CustomerId and shows that customer's name.
     */
    private void showCustomersDialog() {
        ArrayList<CharSequence> usersArrayList = new ArrayList<CharSequence>();
        for(CustomerViewModel customer:customersContactsList){
            usersArrayList.add(customer.Name);
        }
        MaterialDialog.Builder builder=new MaterialDialog.Builder(this);
        builder.title(R.string.CustomersDialogTitle);
        builder.items(usersArrayList.toArray(new CharSequence[usersArrayList.size()]));
        builder.autoDismiss(false);
        builder.positiveText(R.string.OkButton);
        // Unlike the other single-choice callbacks, this one returns true in both branches.
        builder.itemsCallbackSingleChoice(selectedCustomerIndex, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                if(which<0) {
                    dialog.dismiss();
                }else {
                    selectedCustomerIndex = which;
                    projectModel.CustomerId =customersContactsList.get(which).Id;
                    dialog.dismiss();
                    // The name is read back through the stored position, which at this point
                    // equals which, so it is the same entry just saved as CustomerId.
                    txtCustomer.setText(customersContactsList.get(selectedCustomerIndex).Name);
                }
                return true;
            }
        });
        builder.show();
    }

    /**
     * Runs the whole save: validation first, then model filling, a progress dialog, and the server
     * call whose outcome decides whether the activity closes.
     */
    public void createProject(View view){
        // If any annotated field is empty, validation fails and a popup shows the error, so
        // nothing is filled or sent.
        if(FormValidator.validate(this, new SimpleErrorPopupCallback(this))){
            try {
                fillProjectModel();//fill project object
                // Shown before the call so the user waits while the request is in flight; both
                // callbacks and the catch close it.
                loaderDialog = LoaderDialogBuilder.show();
                final ProjectsServicesAPI projectServiceAPI = APIHandler.getProjectsApiInterfaceWithToken();
                    projectServiceAPI.saveProject(projectModel,new retrofit.Callback<ProjectViewModel>() {
                        @Override
                        public void success(ProjectViewModel projectViewModel, Response response) {
                            Log.i("Correct", "Done");
                            // The progress dialog closes before the confirmation dialog opens, so
                            // the two are never shown together.
                            loaderDialog.dismiss();
                            transferBackToHome(projectViewModel.Id);
                        }
                        @Override
                        public void failure(RetrofitError error) {
                            Log.i("Error", error.getMessage());
                            // On failure only the progress dialog closes; the form keeps its
                            // values so the user can submit again.
                            loaderDialog.dismiss();
                        }
                    });
            }catch(Exception ex){
                Log.i("Exception", ex.getMessage());
                loaderDialog.dismiss();
            }
        }
    }
    /**
     * Asks the user to confirm, and only the positive button returns the new ID under the
     * "ProjectID" extra with the project-created result code and finishes; the other buttons do
     * nothing.
     */
    private void transferBackToHome(int newProjectId) {
        new MaterialDialog.Builder(this)
                .content(R.string.ProjectCreatedSuccessfully)
                .positiveText(R.string.OkButton)
                .callback(new MaterialDialog.ButtonCallback(){
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Intent intent=new Intent();
                        intent.putExtra("ProjectID",newProjectId);
                        // The caller receives this result code together with the intent holding
                        // the new project's ID.
                        setResult(Constants.RESULT_PROJECT_CREATED, intent);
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

    /**
     * Shows template names in server order; the callback turns the chosen position into a
     * TemplateId through _projectTemplateView.
     */
    protected void showTemplatesDialog(List<ProjectTemplateViewModel> templates) {
        ArrayList<CharSequence> templatesString = new ArrayList<CharSequence>();
        for (ProjectTemplateViewModel item : templates) {
            templatesString.add(item.Name);
        }
        MaterialDialog.Builder builder=new MaterialDialog.Builder(this);
        builder.title(R.string.templateDialogTitle);
        builder.items(templatesString.toArray(new CharSequence[templatesString.size()]));
        builder.autoDismiss(false);
        builder.positiveText(R.string.OkButton);
        // A negative position leaves TemplateId and the field unchanged and only closes the
        // dialog.
        builder.itemsCallbackSingleChoice(selectedTemplateIndex, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                if(which<0) {
                    dialog.dismiss();
                }else {
                    selectedTemplateIndex = which;
                    txtProjectTemplate.setText(text.toString());
                    // Reads the list stored by getTemplatesList, which was assigned just before
                    // this dialog was shown.
                    projectModel.TemplateId =_projectTemplateView.get(which).Id;
                    dialog.dismiss();
                    return false;
                }
                return true;
            }
        });
        builder.show();
    }

    /**
     * Fetches all templates with an empty filter each time it is called; there is no caching, so
     * every focus or click on the field makes a new request.
     */
    public void getTemplatesList(){
        try {
            final TemplatesServicesAPI templatesApiInterface = APIHandler.getTemplatesApiInterfaceWithToken();
             templatesApiInterface.getTemplatesInformation("", new retrofit.Callback<List<ProjectTemplateViewModel>>() {
                 @Override
                 public void success(List<ProjectTemplateViewModel> projectTemplateViewModel, Response response) {
                     // Stored first because the dialog callback needs it later to map positions to
                     // template IDs.
                     _projectTemplateView = projectTemplateViewModel;
                     myClass.showTemplatesDialog(projectTemplateViewModel);
                 }

                 @Override
                 public void failure(RetrofitError error) {
                     Log.i("Error", error.getMessage());
                 }
             });
        }catch(Exception ex){
            Log.i("Exception", ex.getMessage());
        }
    }

    public void getProjectManagerUsers() {

    }


    /**
     * Copies only the typed or displayed text into projectModel; the IDs were already set by the
     * dialogs and are not touched here.
     */
    public void fillProjectModel(){
        projectModel.Name=txtProjectName.getText().toString();
        // The manager's name comes from the field text, which matches the dialog's choice because
        // the field cannot be typed into.
        projectModel.PMName=txtAssignPM.getText().toString();
        projectModel.Location =txtLocation.getText().toString();
        projectModel.Note =txtNotes.getText().toString();
        // Every project is saved with a duration of 3 days, as the form has no field for it.
        projectModel.DurationInDays=3;
        projectModel.OwnerName=txtProjectOwner.getText().toString();
        projectModel.Code=txtProjectCode.getText().toString();
        Gson g=new Gson();
        g.toJson(projectModel);
    }
}
