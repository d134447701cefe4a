/*
 * Lets the user change a project's manager and coordinators and save them. onCreate copies the id,
 * manager id and coordinator ids from the "Project" intent extra into projectModel and fills two
 * read-only fields. Tapping either field fetches the users who hold the matching permission and
 * opens a dialog: single choice for the manager, multi choice for coordinators. The choice updates
 * both the field text and projectModel. saveProject sends projectModel to the projects API and, on
 * success, returns RESULT_PROJECT_INFO_UPDATED to the caller.
 */
package teldevel.com.booklet.ui.activities;

import teldevel.com.booklet.R;
import teldevel.com.booklet.entities.common.PCViewModel;
import teldevel.com.booklet.entities.common.UserViewModel;
import teldevel.com.booklet.entities.projects.ProjectSaveModel;
import teldevel.com.booklet.entities.projects.ProjectViewModel;
import teldevel.com.booklet.entities.templates.ProjectTemplateViewModel;
import teldevel.com.booklet.enums.PermissionCodes;
import teldevel.com.booklet.helpers.DialogsHelper;
import teldevel.com.booklet.misc.Constants;
import teldevel.com.booklet.services.APIHandler;
import teldevel.com.booklet.services.UsersServiceAPI;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateProjectMembersActivity extends BaseActivity {

    protected EditText txtAssignPM;
    protected EditText txtAssignPC;
    List<ProjectTemplateViewModel> _projectTemplateView;
    /**
     * This is the request body built up by the dialogs and sent as-is by saveProject.
     */
    public ProjectSaveModel projectModel = new ProjectSaveModel();

    /**
     * Row i of the most recent manager or coordinator dialog maps to element i of these lists,
     * which turns a picked index back into a user id.
     */
    List<UserViewModel> pmUsers = new ArrayList<>();
    List<PCViewModel> pcUsers = new ArrayList<>();

    MaterialDialog.Builder LoaderDialogBuilder;
    MaterialDialog loaderDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_project_members);
        txtAssignPM = (EditText) findViewById(R.id.txtProjectManager);
        txtAssignPC = (EditText) findViewById(R.id.txtProjectCoordinator);
        // Clearing the key listeners stops typing, so the fields only work as pickers that open
        // dialogs.
        txtAssignPC.setKeyListener(null);
        txtAssignPM.setKeyListener(null);

        // The first tap on an unfocused field usually only gives it focus without a click, so both
        // focus and click open the picker.
        txtAssignPM.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus)
                    getPMDialogInformation();
            }
        });
        txtAssignPM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPMDialogInformation();
            }
        });

        txtAssignPC.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    getPCInformation();
            }
        });

        txtAssignPC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPCInformation();
            }
        });

        ProjectViewModel projectViewModel = (ProjectViewModel) getIntent().getSerializableExtra("Project");

        projectModel.Id = projectViewModel.Id;
        // The coordinators are joined with a trailing separator, so Ann and Bo give "Ann; Bo; ".
        String PCString = "";
        projectModel.PCs = new ArrayList<>();
        for (PCViewModel pc : projectViewModel.PCs) {
            projectModel.PCs.add(pc.Id);
            PCString += String.format("%s; ", pc.FullName);
        }
        txtAssignPC.setText(PCString);
        projectModel.PMId = projectViewModel.PMId;
        txtAssignPM.setText(projectViewModel.PMName);

        // The builder is made once, and each saveProject call shows a new progress dialog from it.
        LoaderDialogBuilder = new MaterialDialog.Builder(this)
                .title(R.string.SavingData)
                .content(R.string.please_wait)
                .progress(true, 0);

    }

    private void getPCInformation(){
        try{
            UsersServiceAPI usersAPI = APIHandler.getUsersApiInterfaceWithToken();

            // The coordinator list is fetched again each time the picker opens, so it reflects the
            // server at that moment.
            usersAPI.getUsersWhoCan("", PermissionCodes.CanCoordinateProjects.getValue(), new Callback<List<UserViewModel>>() {
                @Override
                public void success(List<UserViewModel> userViewModels, Response response) {
                    // pcUsers is rebuilt from scratch, taking only the id and full name of each
                    // user, in response order.
                    pcUsers.clear();
                    for(UserViewModel userModel :  userViewModels){
                        PCViewModel pcModel = new PCViewModel();
                        pcModel.FullName = userModel.Contact.FullName;
                        pcModel.Id = userModel.Id;
                        pcUsers.add(pcModel);
                    }
                    showPCDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    DialogsHelper.showErrorDialog(UpdateProjectMembersActivity.this);
                }
            });
        }catch (Exception e){
            DialogsHelper.showErrorDialog(this);
        }

    }
    private void showPCDialog(){
        ArrayList<CharSequence> usersArrayList = new ArrayList<>();
        ArrayList<Integer> selectedPCsIndices = new ArrayList<>();
        // Rows whose id is already in projectModel.PCs start out checked: with user ids [4, 7, 9]
        // and PCs [9, 4], indices 0 and 2 are preselected.
        for(int i=0; i < pcUsers.size(); i++){
            PCViewModel user = pcUsers.get(i);
            usersArrayList.add(user.FullName);
            for(Integer pcId : projectModel.PCs) {
                if (pcId == user.Id) {
                    selectedPCsIndices.add(i);
                    break;
                }
            }
        }

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);

        dialogBuilder.title(R.string.projectCoordinatorDialogTitle);
        dialogBuilder.items(usersArrayList.toArray(new CharSequence[usersArrayList.size()]));
        // With autoDismiss off, the dialog closes only where the callback calls dismiss.
        dialogBuilder.autoDismiss(false);
        dialogBuilder.positiveText(R.string.OkButton);

        dialogBuilder.itemsCallbackMultiChoice(selectedPCsIndices.toArray(new Integer[selectedPCsIndices.size()]), new MaterialDialog.ListCallbackMultiChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                String PCNames = "";
                for(CharSequence pcName: text) {
                    PCNames += String.format("%s; ", pcName);
                }
                txtAssignPC.setText(PCNames);

                // The old coordinator ids are replaced by those of the checked rows, looked up in
                // the pcUsers that built this dialog. Checking nothing empties both PCs and the
                // field text.
                projectModel.PCs.clear();
                for(Integer selectedPCIndex : which) {
                    projectModel.PCs.add(pcUsers.get(selectedPCIndex).Id);
                }
                dialog.dismiss();
                return true;
            }
        });

        dialogBuilder.show();
    }
    private void getPMDialogInformation(){
        try {
            UsersServiceAPI usersAPI = APIHandler.getUsersApiInterfaceWithToken();

            usersAPI.getUsersWhoCan("", PermissionCodes.CanPlanProjects.getValue(), new Callback<List<UserViewModel>>() {
                @Override
                public void success(List<UserViewModel> userViewModels, Response response) {
                    // Unlike the coordinator path, the response list is kept as-is, and the full
                    // Contact is read when the rows are built.
                    pmUsers = userViewModels;
                    showPmDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.i("error", String.valueOf(error.getMessage()));
                    DialogsHelper.showErrorDialog(UpdateProjectMembersActivity.this);
                }
            });
        }catch (Exception e){
            DialogsHelper.showErrorDialog(this);
        }
    }

    private void showPmDialog(){
        ArrayList<CharSequence> usersArrayList = new ArrayList<>();
        // If no user matches the current PMId, row 0 is preselected. With ids [3, 8] and PMId 8
        // the index becomes 1, and since the loop has no break, the last match wins.
        int selectedPMIndex = 0;
        for(int i=0; i < pmUsers.size(); i++){
            UserViewModel user = pmUsers.get(i);
            usersArrayList.add(String.format("%s %s", user.Contact.FirstName, user.Contact.LastName));
            if(projectModel.PMId == user.Id) {
                selectedPMIndex = i;
            }
        }

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);

        dialogBuilder.title(R.string.projectManagerDialogTitle);
        dialogBuilder.items(usersArrayList.toArray(new CharSequence[usersArrayList.size()]));
        dialogBuilder.autoDismiss(false);
        dialogBuilder.positiveText(R.string.OkButton);
        dialogBuilder.itemsCallbackSingleChoice(selectedPMIndex, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                // Nothing is selected, just close the dialog
                if (which < 0) {
                    dialog.dismiss();
                    return true;
                }
                // The field shows the row's "first last" text, and PMId takes the id of the user
                // at that row.
                txtAssignPM.setText(text.toString());
                projectModel.PMId = pmUsers.get(which).Id;
                dialog.dismiss();
                return false;
            }
        });
        dialogBuilder.show();
    }


    /**
     * Shows a progress dialog while projectModel, with whatever the pickers changed, is sent to
     * the server.
     */
    public void saveProject(View v){
        loaderDialog = LoaderDialogBuilder.show();

        APIHandler.getProjectsApiInterfaceWithToken().saveProject(projectModel, new Callback<ProjectViewModel>() {
            @Override
            public void success(ProjectViewModel projectModel, Response response) {
                // On success the caller gets RESULT_PROJECT_INFO_UPDATED and this screen closes.
                loaderDialog.dismiss();
                setResult(Constants.RESULT_PROJECT_INFO_UPDATED);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure only the progress dialog closes, so the screen stays open with its
                // edits and save can be tried again.
                loaderDialog.dismiss();
            }
        });
    }
}
