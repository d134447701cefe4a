/*
 * Shows one project status report so it can be created, edited, copied or sent. The activity only
 * hosts ReportDetailsFragment, which reads the project id and an optional report from the
 * launching intent. With no report the screen is a new-report form, with a draft it allows editing
 * and saving, and with a sent report it locks the fields and offers copying and sending. Handlers
 * send requests through APIHandler callbacks and close with RESULT_REPORTS_UPDATED, while image
 * and copy screens report back through onActivityResult.
 */
package teldevel.com.booklet.ui.activities;

import teldevel.com.booklet.ImageUploadActivity;
import teldevel.com.booklet.R;
import teldevel.com.booklet.adapters.ImagesAdapter;
import teldevel.com.booklet.entities.projects.ProjectAttachementView;
import teldevel.com.booklet.entities.reports.SendReportContact;
import teldevel.com.booklet.entities.reports.StatusReport;
import teldevel.com.booklet.entities.reports.StatusReportAttachement;
import teldevel.com.booklet.entities.reports.StatusReportReceiver;
import teldevel.com.booklet.entities.requests.ReportRequest;
import teldevel.com.booklet.entities.requests.SendReportRequest;
import teldevel.com.booklet.enums.AttachmentTypes;
import teldevel.com.booklet.helpers.DialogsHelper;
import teldevel.com.booklet.managers.SerializationManager;
import teldevel.com.booklet.misc.Constants;
import teldevel.com.booklet.services.APIHandler;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReportDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_details);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the fragment it already holds, and adding another would stack two copies in the
        // container.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container, new ReportDetailsFragment()).commit();
        }
    }

    /**
     * Keeps the form state in fields that all handlers share. mStatusReport is null until a report
     * exists, and the handlers that read its Id or lists depend on it being set: createReportCopy,
     * showReceiversDialog, gotoAddReportImage, onImageSelected and showReportContactsDialog.
     */
    public static class ReportDetailsFragment extends Fragment implements ImagesAdapter.OnImagesAdapterInteractionListener {

        @Bind(R.id.chkUrgent)
        protected CheckBox chkUrgent;

        @Bind(R.id.txtExecSummary)
        protected EditText txtExecSummary;

        @Bind(R.id.llSaveButtonsContainer)
        protected View llSaveButtonsContainer;

        @Bind(R.id.btnCreateCopy)
        protected Button btnCreateCopy ;

        @Bind(R.id.btnSendReport)
        protected Button btnSendReport;

        /**
         * Created in showReportContactsDialog and reused for the send request that follows, so it
         * is shown and dismissed across two network calls.
         */
        protected MaterialDialog mLoadingDialog ;

        @Bind(R.id.txtReceivers)
        protected EditText txtReceivers;

        @Bind(R.id.txtReceiversContainer)
        protected View txtReceiversContainer ;

        /**
         * Taken from the "ProjectID" extra; it is 0 when the extra is absent.
         */
        protected int mProjectId;

        /**
         * The report being shown. Null means a new report that has not been saved yet. saveReport
         * replaces it with the server's report when it is called to prepare an image upload.
         */
        protected StatusReport mStatusReport;

        /**
         * Built once in onCreateView. Each show() on it opens a new progress dialog, which is kept
         * in mSavingDialog so the callbacks can dismiss it.
         */
        protected MaterialDialog.Builder mSavingDialogBuilder;

        protected MaterialDialog mSavingDialog = null ;

        protected LinearLayoutManager mProjectImagesLayoutManager;

        @Bind(R.id.images_list)
        protected RecyclerView mProjectImagesList;

        protected ImagesAdapter mAdapter;

        /**
         * Keeps the contacts from the last fetch so the indices chosen in the multi-choice dialog
         * can be mapped back to contact objects.
         */
        protected ArrayList<SendReportContact> mReportContacts ;


        public ReportDetailsFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_report_details, container, false);
            // The fields must be bound before any of the code below touches the views.
            ButterKnife.bind(this , rootView);
            mProjectId = getActivity().getIntent().getIntExtra("ProjectID" , 0);
            mStatusReport = (StatusReport)getActivity().getIntent().
                    getSerializableExtra("ProjectReport");

            // Indeterminate progress dialog used during save and create requests.
            mSavingDialogBuilder = new MaterialDialog.Builder(getActivity())
                    .title(R.string.ConnectingServer)
                    .content(R.string.please_wait)
                    .progress(true, 0);

            mProjectImagesLayoutManager
                    = new LinearLayoutManager(getActivity());

            // Horizontal, so the images scroll as a single row.
            mProjectImagesLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            mProjectImagesList.setLayoutManager(mProjectImagesLayoutManager);

            // Three modes: no report (new form), a draft (editable, with save buttons), or a
            // report that is not a draft (read only, with copy and send buttons).
            if(mStatusReport != null){
                chkUrgent.setChecked(mStatusReport.Urgent);
                txtExecSummary.setText(mStatusReport.StatusSummary);
                // The adapter is created here only when a report exists. For a new report it stays
                // null until an image result arrives.
                mAdapter = new ImagesAdapter(getActivity() , mStatusReport.StatusReportAttachements , this);
                mProjectImagesList.setAdapter(mAdapter);
                if(mStatusReport.IsDraft){
                    llSaveButtonsContainer.setVisibility(View.VISIBLE);
                    btnCreateCopy.setVisibility(View.GONE);
                    btnSendReport.setVisibility(View.GONE);
                    txtReceiversContainer.setVisibility(View.GONE);
                }else {
                    llSaveButtonsContainer.setVisibility(View.GONE);
                    btnCreateCopy.setVisibility(View.VISIBLE);
                    btnSendReport.setVisibility(View.VISIBLE);
                    txtReceiversContainer.setVisibility(View.VISIBLE);
                    // A report that is not a draft is read only. The summary and urgent box are
                    // disabled, and the receivers field loses its key listener, so it cannot be
                    // typed into but still reacts to clicks and focus.
                    chkUrgent.setEnabled(false);
                    txtExecSummary.setEnabled(false);
                    txtReceivers.setKeyListener(null);
                    txtReceivers.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showReceiversDialog();
                        }
                    });

                    // Focus also opens the list, because a first tap that only gives the field
                    // focus does not fire its click listener.
                    txtReceivers.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if(hasFocus){
                                showReceiversDialog();
                            }
                        }
                    });

                    // Joins the names with ", " and no trailing separator. Receivers A, B and C
                    // give "A, B, C", and a single receiver gives just its name. With no receivers
                    // the string stays empty and is replaced by the no-recipients hint.
                    String receivers = "";
                    for(int i = 0 ; i < mStatusReport.StatusReportRecievers.size() ; i++){
                        if(i < mStatusReport.StatusReportRecievers.size() - 1) {
                            receivers += mStatusReport.StatusReportRecievers.get(i).ContactFullName + ", ";
                        }else{
                            receivers += mStatusReport.StatusReportRecievers.get(i).ContactFullName;
                        }

                    }
                    txtReceivers.setText(receivers.isEmpty() ? getString(R.string.hint_no_recipients) : receivers);
                }
            }else{
                // A new report is set up like a draft: the save buttons are shown, and the copy
                // button, send button and receivers field are hidden.
                llSaveButtonsContainer.setVisibility(View.VISIBLE);
                btnCreateCopy.setVisibility(View.GONE);
                btnSendReport.setVisibility(View.GONE);
                txtReceiversContainer.setVisibility(View.GONE);
            }

            return rootView;
        }

        /**
         * The upload, viewer and copy screens are all started with request code 0, so only
         * resultCode decides which case runs. Each case also marks this screen's own result as
         * updated so that its caller reloads.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The copy screen saved or sent its report, so this screen closes too and passes the
            // update on to its caller.
            if(resultCode == Constants.RESULT_REPORTS_UPDATED){
                getActivity().setResult(Constants.RESULT_REPORTS_UPDATED);
                getActivity().finish();
            }
            else if(resultCode == Constants.RESULT_IMAGE_ADDED){
                // The upload screen returns one attachment, which is appended to the report's
                // list.
                getActivity().setResult(Constants.RESULT_REPORTS_UPDATED);

                    ProjectAttachementView image = (ProjectAttachementView)data.
                            getSerializableExtra("Attachment");

                mStatusReport.StatusReportAttachements.add(image);

                // The adapter is still null when the report was created by saveReport just before
                // the upload, so it is built here.
                if(mAdapter == null){
                    mAdapter = new ImagesAdapter(getActivity()
                            , mStatusReport.StatusReportAttachements , this);

                    mProjectImagesList.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
            else if(resultCode == Constants.RESULT_IMAGES_UPDATED){
                // The viewer returns the whole edited list, which replaces the report's list. A
                // new adapter is set because the old one was built on the list that was replaced.
                getActivity().setResult(Constants.RESULT_REPORTS_UPDATED);
                mStatusReport.StatusReportAttachements = (ArrayList<ProjectAttachementView>)
                        data.getSerializableExtra("Attachments");
                mAdapter = new ImagesAdapter(getActivity()
                        , mStatusReport.StatusReportAttachements , this);
                mProjectImagesList.setAdapter(mAdapter);

            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * Creating takes two requests. addUpdateReport stores the report and returns it with its
         * server Id, then setReportCreated is sent with that Id. The screen closes only when both
         * succeed.
         */
        @OnClick(R.id.btnCreate)
        protected void createReport(){
           String executiveSummary = txtExecSummary.getText().toString().trim();

            // The check uses the trimmed text, so a summary of only spaces shows the
            // required-summary error and nothing is sent. The request itself carries the text as
            // typed.
            if(!executiveSummary.isEmpty()){

                mSavingDialog = mSavingDialogBuilder.show();

                final ReportRequest reportRequest = new ReportRequest();

                reportRequest.ProjectId = mProjectId ;

                reportRequest.Urgent = chkUrgent.isChecked();

                reportRequest.StatusSummary = txtExecSummary.getText().toString();

                // A new report has no Id or attachments to send. For an existing report, each
                // attachment view is converted into a request attachment carrying its Url, Note
                // and ThumbUrl.
                if(mStatusReport != null){
                    reportRequest.Id = mStatusReport.Id ;
                    reportRequest.StatusReportAttachements
                            = new ArrayList<StatusReportAttachement>();
                    for(ProjectAttachementView attachementView : mStatusReport.StatusReportAttachements){
                        StatusReportAttachement attachement = new StatusReportAttachement();
                        attachement.Url = attachementView.Url;
                        attachement.Note = attachementView.Note;
                        attachement.ThumbUrl = attachementView.ThumbUrl;
                        reportRequest.StatusReportAttachements.add(attachement);
                    }
                }

                APIHandler.getProjectsApiInterfaceWithToken().
                        addUpdateReport(reportRequest, new Callback<StatusReport>() {
                            @Override
                            public void success(StatusReport statusReport, Response response) {
                                // The saved report's Id is written into the same request object,
                                // so setReportCreated refers to the stored report even when the
                                // report had no Id before.
                                reportRequest.Id = statusReport.Id ;
                                APIHandler.getProjectsApiInterfaceWithToken().
                                        setReportCreated(reportRequest, new Callback<Object>() {
                                            @Override
                                            public void success(Object o, Response response) {
                                                // An answer that comes after the screen was
                                                // turned or left has no activity to close.
                                                if (!isAdded())
                                                    return;
                                                mSavingDialog.dismiss();
                                                getActivity().setResult(Constants.RESULT_REPORTS_UPDATED);
                                                getActivity().finish();
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                mSavingDialog.dismiss();
                                                DialogsHelper.showErrorDialog(getActivity());
                                            }
                                        });

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                mSavingDialog.dismiss();
                                DialogsHelper.showErrorDialog(getActivity());
                            }
                        });
            }else{
                DialogsHelper.showErrorDialog(getActivity(), getString(R.string.exec_summary_required));
            }
        }

        /**
         * Saves the form as a draft. A null view means addReportImage called it for a report that
         * does not exist yet, while a button click passes its own view.
         */
        @OnClick(R.id.btnSave)
        protected void saveReport(final View view){
            mSavingDialog = mSavingDialogBuilder.show();

            final ReportRequest reportRequest = new ReportRequest();

            reportRequest.ProjectId = mProjectId ;

            reportRequest.Urgent = chkUrgent.isChecked();

            reportRequest.StatusSummary = txtExecSummary.getText().toString();



            // The same attachment conversion as in createReport, so a saved draft keeps its
            // images.
            if(mStatusReport != null){
                reportRequest.Id = mStatusReport.Id ;
                reportRequest.StatusReportAttachements
                        = new ArrayList<StatusReportAttachement>();
                    for(ProjectAttachementView attachementView : mStatusReport.StatusReportAttachements){
                        StatusReportAttachement attachement = new StatusReportAttachement();
                        attachement.Url = attachementView.Url;
                        attachement.Note = attachementView.Note;
                        attachement.ThumbUrl = attachementView.ThumbUrl;
                        reportRequest.StatusReportAttachements.add(attachement);
                    }
            }


            APIHandler.getProjectsApiInterfaceWithToken().
                    addUpdateReport(reportRequest, new Callback<StatusReport>() {
                        @Override
                        public void success(StatusReport statusReport, Response response) {
                            if (!isAdded())
                                return;
                            mSavingDialog.dismiss();
                            getActivity().setResult(Constants.RESULT_REPORTS_UPDATED);
                            // Called without a view when a new report must exist before adding an image
                            if(view == null){
                                // The returned report carries the new Id that the upload screen
                                // needs as its entity id.
                                mStatusReport = statusReport;
                                gotoAddReportImage();
                            } else {
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            mSavingDialog.dismiss();
                            DialogsHelper.showErrorDialog(getActivity());
                        }
                    });

        }

        @OnClick(R.id.btnCreateCopy)
        protected void createReportCopy(){
            // The copy is a separate object with Id 0 and IsDraft set, so this report keeps its
            // own. The screen it opens shows an editable draft, and saving there sends Id 0.
            StatusReport copy = (StatusReport) SerializationManager.stringToObject(SerializationManager.objectToString(mStatusReport));
            copy.Id = 0;
            copy.IsDraft = true;
            final Intent addReportIntent = new Intent(getActivity() , ReportDetailsActivity.class);
            addReportIntent.putExtra("ProjectID" , mProjectId);
            addReportIntent.putExtra("ProjectReport" , copy);
            // Uses request code 0 like the other screens. If the copy is saved or sent, its
            // RESULT_REPORTS_UPDATED closes this screen as well.
            this.startActivityForResult(addReportIntent , 0);
        }

        @OnClick(R.id.btn_add_image)
        protected void addReportImage(){
            // An upload needs a report Id, so a new report is saved first and the upload screen
            // opens from saveReport's success callback.
            if(mStatusReport == null){
                saveReport(null);
            }else{
                gotoAddReportImage();
            }
        }

        /**
         * Each item shows the receiver's local send date and name on two lines. The selection
         * callback does nothing, so the dialog is only for viewing. It is reached only from
         * listeners attached for a report that is not a draft, so mStatusReport is set.
         */
        protected void showReceiversDialog(){
            ArrayList<String> receivers = new ArrayList<>();
            for(StatusReportReceiver receiver : mStatusReport.StatusReportRecievers){
                receivers.add(receiver.getSendLocalDate() + "\r\n" + receiver.ContactFullName);
            }
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.hint_recipients)
                    .items(receivers.toArray(new CharSequence[receivers.size()]))
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {

                        }
                    })
                    .positiveText(R.string.OkButton)
                    .show();
        }

        /**
         * Opens the upload screen for this report's Id, and its RESULT_IMAGE_ADDED result is
         * handled in onActivityResult. Call it only after mStatusReport is set.
         */
        protected void gotoAddReportImage(){
            Intent imageUploadIntent = new Intent(getActivity() , ImageUploadActivity.class);
            imageUploadIntent.putExtra("EntityId" , mStatusReport.Id);
            imageUploadIntent.putExtra("AttachmentType", AttachmentTypes.REPORT);
            startActivityForResult(imageUploadIntent , 0);
        }

        @Override
        public void onImageSelected(int position) {
            // The viewer gets the full attachment list and may edit it only for a draft, and its
            // result comes back through onActivityResult.
            Intent imageViewerIntent = new Intent(getActivity() , ImageViewerActivity.class);
            imageViewerIntent.putExtra("SelectedImageIndex" , position);
            imageViewerIntent.putExtra("Images" , mStatusReport.StatusReportAttachements);
            imageViewerIntent.putExtra("EntityId" , mStatusReport.Id);
            imageViewerIntent.putExtra("AttachmentType", AttachmentTypes.REPORT);
            imageViewerIntent.putExtra("Editable", mStatusReport.IsDraft);
            startActivityForResult(imageViewerIntent , 0);
        }

        /**
         * Sending takes two network steps. First the contacts are fetched and shown in a
         * multi-choice list, then the report is sent to the chosen contacts. The loading dialog
         * covers the fetch, is hidden while the user chooses, and is shown again for the send.
         */
        @OnClick(R.id.btnSendReport)
        public void showReportContactsDialog(){

            try {
                mLoadingDialog = DialogsHelper.getLoaderDialog(getActivity());
                mLoadingDialog.show();

                APIHandler.getProjectsApiInterfaceWithToken().getReportContacts(new
                                                                                        Callback<ArrayList<SendReportContact>>() {
                                                                                            @Override
                                                                                            public void success(ArrayList<SendReportContact> sendReportContacts, Response response) {
                                                                                                if (!isAdded())
                                                                                                    return;
                                                                                                mLoadingDialog.dismiss();
                                                                                                mReportContacts = sendReportContacts;
                                                                                                // Each name goes at the same index as its contact,
                                                                                                // so item i in the dialog stands for
                                                                                                // mReportContacts.get(i).
                                                                                                String[] contacts = new String[sendReportContacts.size()];
                                                                                                for (int i = 0; i < sendReportContacts.size(); i++) {
                                                                                                    contacts[i] = sendReportContacts.get(i).FullName;
                                                                                                }

                                                                                                new MaterialDialog.Builder(getActivity())
                                                                                                        .title(getString(R.string.lbl_contacts))
                                                                                                        .items(contacts)
                                                                                                        .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                                                                                                            @Override
                                                                                                            public boolean onSelection(final MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                                                                                                // When nothing is chosen, no request is made.
                                                                                                                if (which.length > 0) {
                                                                                                                    SendReportRequest sendReportRequest = new SendReportRequest();
                                                                                                                    sendReportRequest.ReportId = mStatusReport.Id;
                                                                                                                    sendReportRequest.SendReportContacts = new ArrayList<>();
                                                                                                                    for (Integer selectedContactIndex : which) {
                                                                                                                        // which holds indices into the contacts array. For
                                                                                                                        // example, which {0, 2} sends the report to the
                                                                                                                        // first and third contacts.
                                                                                                                        sendReportRequest.SendReportContacts.add(mReportContacts.get(selectedContactIndex));
                                                                                                                    }

                                                                                                                    mLoadingDialog.show();

                                                                                                                    APIHandler.getProjectsApiInterfaceWithToken().sendReport(sendReportRequest, new Callback<ArrayList<StatusReportReceiver>>() {
                                                                                                                        @Override
                                                                                                                        public void success(ArrayList<StatusReportReceiver> sendReportContacts, Response response) {
                                                                                                                            if (!isAdded())
                                                                                                                                return;
                                                                                                                            // The report has now been sent, so the caller is
                                                                                                                            // told to reload before this screen closes.
                                                                                                                            getActivity().setResult(Constants.RESULT_REPORTS_UPDATED);
                                                                                                                            mLoadingDialog.dismiss();
                                                                                                                            getActivity().finish();
                                                                                                                        }

                                                                                                                        @Override
                                                                                                                        public void failure(RetrofitError error) {
                                                                                                                            mLoadingDialog.dismiss();
                                                                                                                            DialogsHelper.showErrorDialog(getActivity());
                                                                                                                        }
                                                                                                                    });
                                                                                                                }

                                                                                                                return true;
                                                                                                            }
                                                                                                        })
                                                                                                        .positiveText(R.string.OkButton)
                                                                                                        .negativeText(R.string.CancelButton)
                                                                                                        .show();


                                                                                            }

                                                                                            @Override
                                                                                            public void failure(RetrofitError error) {
                                                                                                mLoadingDialog.dismiss();
                                                                                                DialogsHelper.showErrorDialog(getActivity());
                                                                                            }
                                                                                        }
                );
            }catch (Exception ex){
                // Catches exceptions thrown on this thread while the dialog or request is being
                // set up. Errors from the call itself arrive through the failure callbacks
                // instead.
                mLoadingDialog.dismiss();
                DialogsHelper.showErrorDialog(getActivity());
            }
        }
    }
}
