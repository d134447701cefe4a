/*
 * Shows the reports of one project in a list and keeps that list in step with edits made on other
 * screens. The activity adds a single ReportsListFragment. The fragment reads a ProjectReports
 * from the launching intent, gives its Reports list to a ReportsListAdapter and titles the screen
 * with the project name. Tapping fab or a row opens ReportDetailsActivity for a result, and a
 * RESULT_REPORTS_UPDATED answer makes the fragment reload every report from the API and pick out
 * this project again. Deletes requested by the adapter go to the API first and are then dropped
 * locally, and both paths pass RESULT_REPORTS_UPDATED back to the screen that opened this one.
 */
package teldevel.com.booklet.ui.activities;

import teldevel.com.booklet.R;
import teldevel.com.booklet.adapters.ReportsListAdapter;
import teldevel.com.booklet.entities.reports.ProjectReports;
import teldevel.com.booklet.entities.reports.StatusReport;
import teldevel.com.booklet.entities.responses.ProjectsReportsResponse;
import teldevel.com.booklet.helpers.DialogsHelper;
import teldevel.com.booklet.misc.Constants;
import teldevel.com.booklet.services.APIHandler;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReportsListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_list);

        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another one here would stack a second list over the first.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new ReportsListFragment())
                    .commit();
        }
    }

    public static class ReportsListFragment extends Fragment implements ReportsListAdapter.OnReportsListAdapterListener{
        /**
         * This object holds the list shown by the adapter and indexed by onReportClicked, so
         * replacing it must go together with a new adapter, as getReports does.
         */
        protected ProjectReports mProjectReports;
        protected ReportsListAdapter mAdapter;

        @Bind(R.id.reportsListView)
        protected ListView mListView;

        public ReportsListFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_reports_list, container, false);
            ButterKnife.bind(this, rootView);

            setHasOptionsMenu(true);

            // The launching intent must carry a serialized ProjectReports under this key, or
            // mProjectReports stays null and the adapter line below fails.
            mProjectReports = (ProjectReports) getActivity().getIntent().getSerializableExtra("ProjectReports");

            mAdapter = new ReportsListAdapter(getActivity(), this, mProjectReports.Reports);
            mListView.setAdapter(mAdapter);

            // lbl_project_reports is a format string whose single argument is the project name.
            getActivity().setTitle(String.format(getString(R.string.lbl_project_reports), mProjectReports.ProjectName));

            return rootView;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            super.onActivityResult(requestCode, resultCode, data);
             // Both launches use request code 0, so only the result code decides whether the list
             // is reloaded.
             if(resultCode == Constants.RESULT_REPORTS_UPDATED){
                 getReports();
                 // Passes the update on so the screen that opened this activity can refresh in
                 // turn.
                 getActivity().setResult(Constants.RESULT_REPORTS_UPDATED);
            }
        }
        
        /**
         * Loads every report of every project and keeps only the entry whose ProjectId matches the
         * one shown.
         */
        protected void getReports()
        {
            APIHandler.getProjectsApiInterfaceWithToken().getReports(new Callback<ProjectsReportsResponse>() {
                @Override
                public void success(ProjectsReportsResponse projectReportList, Response response) {
                    // An answer that comes after the screen was left has no activity to show it.
                    if (!isAdded())
                        return;
                    // The second loop runs after this one, so if the same ProjectId appears in
                    // both lists the entry from OtherProjectsReports wins. If neither list has it,
                    // the old data stays and is simply shown again.
                    for(ProjectReports projectReports : projectReportList.StartedAndModifiedReports){
                        if(projectReports.ProjectId == mProjectReports.ProjectId) {
                            mProjectReports = projectReports;
                            break;
                        }
                    }
                    for(ProjectReports projectReports : projectReportList.OtherProjectsReports){
                        if(projectReports.ProjectId == mProjectReports.ProjectId) {
                            mProjectReports = projectReports;
                            break;
                        }
                    }
                    // A new adapter is needed because mProjectReports may now be a different
                    // object whose Reports list the old adapter never saw.
                    mAdapter = new ReportsListAdapter(getActivity(), ReportsListFragment.this, mProjectReports.Reports);
                    mListView.setAdapter(mAdapter);
                }

                @Override
                public void failure(RetrofitError error) {
                    DialogsHelper.showErrorDialog(getActivity());
                }
            });
        }

        @OnClick(R.id.fab)
        protected void clickAddReport()
        {
            Intent addReportIntent = new Intent(getActivity(), ReportDetailsActivity.class);
            addReportIntent.putExtra("ProjectID", mProjectReports.ProjectId);
            // The details screen gets only the project id here, while onReportClicked also sends
            // the report itself.
            startActivityForResult(addReportIntent, 0);
        }

        @Override
        public void onDeleteReport(final int reportId) {
            // The local list changes only after the server confirms the delete, so on failure the
            // row stays and an error dialog appears.
            APIHandler.getProjectsApiInterfaceWithToken().deleteReport("", reportId, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    if (!isAdded())
                        return;
                    StatusReport deletedReport = null;
                    // The break right after remove is required, because carrying on a for-each
                    // over a java.util list it has just changed would throw
                    // ConcurrentModificationException.
                    for (StatusReport report : mProjectReports.Reports) {
                        if (report.Id == reportId) {
                            deletedReport = report;
                            mProjectReports.Reports.remove(deletedReport);
                            break;
                        }
                    }
                    // If the id was not in the local list, nothing is removed, but the caller is
                    // still told that the reports changed.
                    if (deletedReport != null) {
                        mAdapter.remove(deletedReport);
                        mAdapter.notifyDataSetChanged();
                    }
                    getActivity().setResult(Constants.RESULT_REPORTS_UPDATED);
                }

                @Override
                public void failure(RetrofitError error) {
                    DialogsHelper.showErrorDialog(getActivity());
                }
            });
        }

        @Override
        public void onSendReport(int reportId) {

        }

        @Override
        public void onReportClicked(int position) {
            Intent addReportIntent = new Intent(getActivity(), ReportDetailsActivity.class);
            addReportIntent.putExtra("ProjectID", mProjectReports.ProjectId);
            // position indexes the same Reports list the adapter was built from, so it matches the
            // tapped row.
            addReportIntent.putExtra("ProjectReport", mProjectReports.Reports.get(position));
            startActivityForResult(addReportIntent,0);
        }
    }
}
