/*
 * Shows the user's project reports in an expandable list with two groups, current projects and
 * other projects, plus a search box that filters them. onCreateView binds the views with Butter
 * Knife, attaches the filter watcher and calls getReports. When the reports arrive, its success
 * callback hands the response to populateReports, which builds a new adapter. Tapping a project's
 * reports opens ReportsListActivity for a result. Returning RESULT_REPORTS_UPDATED triggers
 * another load, and so does update.
 */
package teldevel.com.booklet.fragments;

import teldevel.com.booklet.R;
import teldevel.com.booklet.adapters.ProjectsReportsListAdapter;
import teldevel.com.booklet.entities.reports.ProjectReports;
import teldevel.com.booklet.entities.reports.ReportStatusGroup;
import teldevel.com.booklet.entities.responses.ProjectsReportsResponse;
import teldevel.com.booklet.helpers.DialogsHelper;
import teldevel.com.booklet.misc.Constants;
import teldevel.com.booklet.misc.UpdatableFragment;
import teldevel.com.booklet.services.APIHandler;
import teldevel.com.booklet.services.ProjectsServicesAPI;
import teldevel.com.booklet.ui.activities.ReportsListActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProjectsReportsListView extends Fragment implements ProjectsReportsListAdapter.OnProjectsReportsListAdapterListener, UpdatableFragment {
    @Bind(R.id.reportsListView)
    protected ExpandableListView mReportsListView;
    @Bind(R.id.reports_search_view)
    protected EditText mSearchView;
    @Bind(R.id.progress)
    protected SmoothProgressBar mProgressBar;

    protected ProjectsReportsListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_projects_reports_list_view, container, false);
        // Binding must come before the watcher is attached and before getReports is called,
        // because both use the bound fields.
        ButterKnife.bind(this, rootView);
        mSearchView.addTextChangedListener(mFilterTextWatcher);
        this.getReports();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code sent back when a report was updated
        if (resultCode == Constants.RESULT_REPORTS_UPDATED) {
            this.getReports();
        }

        // The superclass still receives every result, whether or not a reload was started.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the progress bar and requests the reports. The bar stops on success or failure, and a
     * failure also shows an error dialog.
     */
    protected void getReports(){
        mProgressBar.progressiveStart();
        ProjectsServicesAPI projectsAPI = APIHandler.getProjectsApiInterfaceWithToken();

        projectsAPI.getReports(new Callback<ProjectsReportsResponse>() {
            @Override
            public void success(ProjectsReportsResponse projectsReportsResponse, Response response) {
                // The answer may come after the fragment has left its activity.
                if (getActivity() == null) {
                    return;
                }
                populateReports(projectsReportsResponse);
                mProgressBar.progressiveStop();
            }

            @Override
            public void failure(RetrofitError error) {
                mProgressBar.progressiveStop();
                DialogsHelper.showErrorDialog(getActivity());
            }
        });
    }

    /**
     * Builds the two groups in a fixed order, so group 0 always holds
     * data.StartedAndModifiedReports and is the group that gets expanded. Both groups are added
     * even when their list is empty.
     */
    protected void populateReports(ProjectsReportsResponse data){
        ArrayList<ReportStatusGroup> reportStatusGroups = new ArrayList<>();
        reportStatusGroups.add(new ReportStatusGroup(getString(R.string.lbl_current_projects), data.StartedAndModifiedReports));
        reportStatusGroups.add(new ReportStatusGroup(getString(R.string.lbl_other_projects), data.OtherProjectsReports));

        // Each load replaces the old adapter, so the previous filter state is lost, and the search
        // text is reapplied below.
        mAdapter = new ProjectsReportsListAdapter(getActivity(), this, reportStatusGroups);
        mReportsListView.setAdapter(mAdapter);
        mReportsListView.expandGroup(0);
        // A search typed before this reload applies to the new list too.
        if (mSearchView.getText().length() > 0) {
            mAdapter.getFilter().filter(mSearchView.getText().toString());
        }
    }

    @Override
    public void onProjectReportsClicked(ProjectReports reports) {
        Intent reportsListIntent = new Intent(getActivity(), ReportsListActivity.class);
        // The reports object travels as an extra under the key ProjectReports, which requires it
        // to be Serializable or Parcelable.
        reportsListIntent.putExtra("ProjectReports", reports);
        // onActivityResult ignores request code 0 and reloads based only on the result code.
        startActivityForResult(reportsListIntent, 0);
    }

    @Override
    public void update(){
        this.getReports();
    }

    protected TextWatcher mFilterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            String searchTerm = s.toString();

            // Text typed before the first load is applied once the list arrives.
            if(mAdapter != null && searchTerm != null){
                // Filter.filter works asynchronously, so the list updates after the text changes,
                // and each edit starts a new pass.
                mAdapter.getFilter().filter(searchTerm);
            }
        }
        public void beforeTextChanged(CharSequence s, int start,int count,int after) {
        }
        public void onTextChanged(CharSequence s,int start,int before,int count) {
        }
    };
}
