package teldevel.com.booklet.ui.activities;

import teldevel.com.booklet.ImageUploadActivity;
import teldevel.com.booklet.R;
import teldevel.com.booklet.adapters.ImagesAdapter;
import teldevel.com.booklet.entities.projects.ProjectAttachementView;
import teldevel.com.booklet.entities.projects.TaskAssignment;
import teldevel.com.booklet.entities.requests.AssignmentUpdateRequest;
import teldevel.com.booklet.enums.AttachmentTypes;
import teldevel.com.booklet.enums.PermissionCodes;
import teldevel.com.booklet.enums.ProjectStatuses;
import teldevel.com.booklet.helpers.AppConfiguration;
import teldevel.com.booklet.helpers.DateFormat;
import teldevel.com.booklet.helpers.DialogsHelper;
import teldevel.com.booklet.misc.Constants;
import teldevel.com.booklet.services.APIHandler;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hosts EditAssignmentFragment. The fragment reads the "TaskAssignment" and "ProjectStatus" extras
 * from this activity's intent, and sets result 3001 when the task or its images change.
 */
public class EditAssignment extends BaseActivity {

    /**
     * During creation of the page, the method creates a new fragment for the layout and adds it to the activity
     * @param savedInstanceState The saved instance state for the application
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_assignment);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new EditAssignmentFragment())
                    .commit();
        }
    }

    /**
     * A fragment for showing task/assignment details to the user who logged in to the app
     */
    public static class EditAssignmentFragment extends Fragment implements ImagesAdapter.OnImagesAdapterInteractionListener {

        /**
         * The task associated with the page.
         */
        protected TaskAssignment mTaskAssignment;

        /**
         * The date picker associated with the page that will be responsible for showing the user the dates for planned dates.
         */
        protected DatePicker mDatePicker;

        /**
         * Holds a value which indicates if any field of the task should be enabled or not.
         */
        protected boolean mFieldsEnabled;

        /**
         * The text field for the name of the task.
         */
        @Bind(R.id.txtTaskName)
        protected EditText txtTaskName;

        /**
         * The text field for the task description.
         */
        @Bind(R.id.txtTaskDescription)
        protected EditText txtTaskDescription;

        /**
         * The task planned date.
         */
        @Bind(R.id.txtPlannedDate)
        protected EditText txtPlannedDate;

        /**
         * The task baseline date.
         */
        @Bind(R.id.txtBaselineDate)
        protected EditText txtBaselineDate;

        /**
         * The task completed or not completed yet.
         */
        @Bind(R.id.chkCompleted)
        protected CheckBox chkCompleted;

        /**
         * Holds main layout object of Images list layout object.
         * The list that shows the images for this certain task.
         */
        @Bind(R.id.images_list)
        protected RecyclerView mTaskImagesList;

        /**
         * Holds task images Layout manager.
         */
        protected LinearLayoutManager mProjectImagesLayoutManager;

        /**
         * The layout that holds the completed field.
         */
        @Bind(R.id.llCompleted)
        protected View llCompleted;

        /**
         * The save button in the case of editing view.
         */
        @Bind(R.id.btnSave) protected Button btnSave;

        /**
         * A button that is responsible to adding a new image attached to this certain task.
         */
        @Bind(R.id.btnUploadNewImage) protected ImageButton btnUploadNewImage;

        /**
         * Represents the adapter responsible for showing the images in the shared list view.
         **/
        protected ImagesAdapter mImagesAdapter;

        /**
         * Represents the dialog that is shown to the user when the app is saving the data of the task to the backend.
         **/
        protected MaterialDialog mSavingDialog;

        /**
         * During creation of the fragment, the method initiates the necessary variables and sets all the buttons in the form which is part of the fragment. */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_edit_assignment, container, false);
            ButterKnife.bind(this, rootView);

            // The "TaskAssignment" extra is required; without it the following lines throw
            // NullPointerException.
            mTaskAssignment = (TaskAssignment) getActivity().getIntent().getSerializableExtra("TaskAssignment");

            txtTaskName.setText(mTaskAssignment.Name);
            txtTaskDescription.setText(mTaskAssignment.Description);

            // Dates are shown as dd/MM/yyyy, for example 05/03/2016. Locale.US keeps ASCII digits
            // whatever the device locale. A null date shows as empty text.
            SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            txtPlannedDate.setText(mTaskAssignment.PlannedDate == null ? "" : formater.format(mTaskAssignment.PlannedDate));
            txtBaselineDate.setText(mTaskAssignment.BaselineDate == null ? "" : formater.format(mTaskAssignment.BaselineDate));

            // With no key listener the field cannot be typed into, so the planned date changes
            // only through the picker opened on click.
            txtPlannedDate.setKeyListener(null);

            txtPlannedDate.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDatePickerDialog((EditText) v);
                        }
                    }
            );

            chkCompleted.setChecked(mTaskAssignment.Done);

            mTaskImagesList = (RecyclerView) rootView.findViewById(R.id.images_list);
            mProjectImagesLayoutManager = new LinearLayoutManager(getActivity());
            // Images scroll horizontally in a single row.
            mProjectImagesLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mTaskImagesList.setLayoutManager(mProjectImagesLayoutManager);
            mImagesAdapter = new ImagesAdapter(getActivity(), mTaskAssignment.TaskAttachments, this);
            mTaskImagesList.setAdapter(mImagesAdapter);

            // Short.MAX_VALUE is the fallback when the caller passes no status.
            short projectStatus = getActivity().getIntent().getShortExtra("ProjectStatus", Short.MAX_VALUE);

            mFieldsEnabled = false;
            // Editing needs both a created, modified or started project and the CanUpdateTasks
            // permission. INVISIBLE keeps the save button's layout space.
            if(projectStatus == ProjectStatuses.CREATED.getValue()
                    || projectStatus == ProjectStatuses.MODIFIED.getValue()
                    || projectStatus == ProjectStatuses.STARTED.getValue()){
                btnSave.setVisibility(AppConfiguration.getUser().canDo(PermissionCodes.CanUpdateTasks) ? View.VISIBLE : View.INVISIBLE);
                mFieldsEnabled = AppConfiguration.getUser().canDo(PermissionCodes.CanUpdateTasks);
            }else{
                mFieldsEnabled = false;
                btnSave.setVisibility(View.INVISIBLE);
            }

            // Only the planned date, the completed flag and image upload are disabled here; the
            // name and description fields are left as they are.
            if(mFieldsEnabled == false) {
                txtPlannedDate.setEnabled(false);
                chkCompleted.setEnabled(false);
                btnUploadNewImage.setEnabled(false);
            }

            // A task in a project that is still CREATED cannot be marked completed, even when its
            // other fields are editable.
            if(projectStatus == ProjectStatuses.CREATED.getValue()){
                chkCompleted.setEnabled(false);
            }

            return rootView;
        }

        /**
         * Handles images attached or modified in other activities and marks the assignment as updated.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // 3008 means one new attachment came back in "Attachment"; 3009 means the whole list
            // came back in "Attachments". Both set 3001 on the host, so its caller learns of the
            // change even without a save.
            if(resultCode == Constants.RESULT_IMAGE_ADDED){
                getActivity().setResult(Constants.RESULT_ASSIGNMENT_UPDATED);
                // A new image attached to the task
                ProjectAttachementView newProjectAttahcment = (ProjectAttachementView) data.getSerializableExtra("Attachment");
                mTaskAssignment.TaskAttachments.add(newProjectAttahcment);
                if(mImagesAdapter == null){
                    mImagesAdapter = new ImagesAdapter(getActivity(), mTaskAssignment.TaskAttachments, this);
                    mTaskImagesList.setAdapter(mImagesAdapter);
                }else {
                    mImagesAdapter.notifyDataSetChanged();
                }

            }else if(resultCode == Constants.RESULT_IMAGES_UPDATED){
                getActivity().setResult(Constants.RESULT_ASSIGNMENT_UPDATED);
                // The list object itself is replaced, so a new adapter is built over it instead of
                // notifying the old one.
                mTaskAssignment.TaskAttachments = (ArrayList<ProjectAttachementView>) data.getSerializableExtra("Attachments");
                // Reload the images list
                mImagesAdapter = new ImagesAdapter(getActivity(), mTaskAssignment.TaskAttachments, this);
                mTaskImagesList.setAdapter(mImagesAdapter);
            }
            // Other result codes leave the task unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * opens a date picker which allows the user to pick a certain date for the task. This is all done through userinterface interaction
         * which means that everythign happens on the device and nothing else on the webservice.
         * @param v The view in use at the moment.
         */
        public void showDatePickerDialog(final EditText v) {

            MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.SelectDate)
                    .customView(R.layout.date_picker, true)
                    .positiveText(R.string.OkButton)
                    .negativeText(android.R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {

                            // DatePicker months are zero-based, hence +1: getMonth() 0 becomes "1"
                            // for January.
                            v.setText(DateFormat.getDateFormatted(String.valueOf(mDatePicker.getDayOfMonth()),
                                    String.valueOf(mDatePicker.getMonth() + 1),
                                    String.valueOf(mDatePicker.getYear())));

                            dialog.hide();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {

                        }
                    })
                    .build();

            // The picker lives in the dialog's custom view, so it can be looked up only after
            // build(). onPositive reads it through this field.
            mDatePicker = (DatePicker) dialog.getCustomView().findViewById(R.id.datePicker);
            dialog.show();
        }

        /**
         * Saving assignment handles saving the assignment and updating the webservice if there would be any changes to the assignment.
         * If all the changes saved the activity is closed once the user confirms.
         * */
        @OnClick(R.id.btnSave)
        protected void saveAssignment(){

            AssignmentUpdateRequest updateRequest = new AssignmentUpdateRequest();
            // Only Id, the planned date and the done flag are sent; name and description are not
            // part of the request.
            updateRequest.Id = mTaskAssignment.Id;

            // The planned date goes as a one-element list holding the field's text as shown, which
            // is empty when no date was set.
            updateRequest.PlannedDate = new ArrayList<String>();
            updateRequest.PlannedDate.add(txtPlannedDate.getText().toString());

            updateRequest.Done = chkCompleted.isChecked();

            // The loader is shown before the request and dismissed in both callbacks.
            mSavingDialog = DialogsHelper.getLoaderDialog(getActivity());
            mSavingDialog.show();

            APIHandler.getProjectsApiInterfaceWithToken().updateAssignment(updateRequest, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    // An answer that comes after the page was turned or left has no activity to
                    // show its message on.
                    if (!isAdded())
                        return;
                    mSavingDialog.dismiss();
                    new MaterialDialog.Builder(getActivity())
                            .content(R.string.lbl_assignment_updated_successfully)
                            .positiveText(R.string.OkButton)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // 3001 tells the caller the assignment changed. The page
                                    // closes only after the user confirms.
                                    getActivity().setResult(Constants.RESULT_ASSIGNMENT_UPDATED);
                                    getActivity().finish();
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
                    mSavingDialog.dismiss();
                    DialogsHelper.showErrorDialog(getActivity());

                }
            });
        }

        /**
         * Opens the image upload activity to attach a new image to this task.
         */
        @OnClick(R.id.btnUploadNewImage)
        protected void uploadNewImage(){
            // EntityId and AttachmentType tell the upload page what the image belongs to. The
            // result is told apart by result code in onActivityResult, not by the request code 0.
            Intent intent = new Intent(getActivity(), ImageUploadActivity.class);
            intent.putExtra("EntityId", mTaskAssignment.Id);
            intent.putExtra("AttachmentType", AttachmentTypes.TASK);
            startActivityForResult(intent, 0);
        }


        /**
         * Shows a new activity of the selected image or the last added image.
         * @param selectedImageIndex The selected image index.
         */
        @Override
        public void onImageSelected(int selectedImageIndex) {
            Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
            intent.putExtra("SelectedImageIndex", selectedImageIndex);
            intent.putExtra("Images", mTaskAssignment.TaskAttachments);
            intent.putExtra("EntityId", mTaskAssignment.Id);
            intent.putExtra("AttachmentType", AttachmentTypes.TASK);
            // Editable passes on the same status and permission rule that governs this page's
            // fields.
            intent.putExtra("Editable", mFieldsEnabled);
            startActivityForResult(intent, 0);
        }
    }
}
