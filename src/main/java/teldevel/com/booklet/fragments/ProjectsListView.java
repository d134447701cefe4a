/*
 * Lists the user's projects in an expandable list grouped by status, with a text box that filters
 * the list. onCreate loads the shared preferences into AppConfiguration. onCreateView finds the
 * views and shows the new-project button only if the user can create projects. Each onResume
 * reloads the projects from the service. On success the response goes into projectsList,
 * createGroup sorts it into status groups in projectsGroups, and fillListView installs a new
 * adapter, expands the Started group and reapplies any search text. The badge count from the
 * response is then sent to a MainContainer host.
 */
package teldevel.com.booklet.fragments;

import teldevel.com.booklet.MainContainer;
import teldevel.com.booklet.R;
import teldevel.com.booklet.adapters.ProjectsListAdapter;
import teldevel.com.booklet.entities.constants.ProjectStatuses;
import teldevel.com.booklet.entities.projects.ProjectViewModel;
import teldevel.com.booklet.entities.projects.ProjectsList;
import teldevel.com.booklet.entities.projects.StatusGroup;
import teldevel.com.booklet.enums.PermissionCodes;
import teldevel.com.booklet.helpers.AppConfiguration;
import teldevel.com.booklet.helpers.DialogsHelper;
import teldevel.com.booklet.services.APIHandler;
import teldevel.com.booklet.services.ProjectsServicesAPI;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.melnykov.fab.FloatingActionButton;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows a list of the projects for the user.
 */
public class ProjectsListView extends Fragment {

    View rootView;

    String userToken;
    String jsonCustomFields;

    protected EditText mSearchView;
    protected ExpandableListView mListView;
    protected FloatingActionButton mNewProjectButton;
    /**
     * createGroup clears and refills this list in place on each load, and each new adapter is
     * handed this same list.
     */
    ArrayList<StatusGroup> projectsGroups = new ArrayList<>();
    protected ProjectsListAdapter mAdapter;
    /**
     * Each successful load replaces this list with the service response, and createGroup then
     * reads it.
     */
    List<ProjectViewModel> projectsList = new ArrayList<ProjectViewModel>();
    protected SmoothProgressBar mProgressBar;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ProjectsListView.
     */
    public static ProjectsListView newInstance() {
        ProjectsListView fragment = new ProjectsListView();
        // An empty Bundle is set so that getArguments returns a Bundle rather than null.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through this public no-argument constructor, so it must stay
     * public.
     */
    public ProjectsListView() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs in onCreate so AppConfiguration has its preferences before onCreateView reads
        // AppConfiguration.getUser().
        AppConfiguration.setSettingConfiguration(getActivity().getSharedPreferences("TrackingConfiguration", Context.MODE_PRIVATE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_projects_list_view, container, false);

        mSearchView = (EditText) rootView.findViewById(R.id.project_search_view);
        mListView = (ExpandableListView) rootView.findViewById(R.id.projectsListView);
        mNewProjectButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
        mProgressBar = (SmoothProgressBar) rootView.findViewById(R.id.progress);

        // The watcher is attached before any adapter exists, which is why it checks mAdapter for
        // null.
        mSearchView.addTextChangedListener(mFilterTextWatcher);

        // GONE, not INVISIBLE, is used so the button takes no space when the user lacks the
        // CanCreateProjects permission.
        mNewProjectButton.setVisibility(AppConfiguration.getUser().canDo(PermissionCodes.CanCreateProjects) ? View.VISIBLE : View.GONE);

        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Loading here rather than in onCreateView reloads the list every time the fragment
        // returns to the foreground, for example when the user comes back from another screen.
        this.fillProjectList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    private void fillListView(){
        try {
            // createGroup must run first, so that projectsGroups is filled before the adapter is
            // built from it.
            int startedGroupIndex = createGroup();

            mAdapter = new ProjectsListAdapter(getActivity(), this.projectsGroups);
            mListView.setAdapter(mAdapter);

            // An index of -1 means no project is Started, so no group is expanded.
            if (startedGroupIndex >= 0)
                mListView.expandGroup(startedGroupIndex);
            // A search typed before this reload applies to the new list too.
            if (mSearchView.getText().length() > 0)
                mAdapter.getFilter().filter(mSearchView.getText().toString());
        } catch (Exception ex) {
            DialogsHelper.showErrorDialog(getActivity());
        }
    }

    /**
     * Sorts projectsList into one list per status, then rebuilds projectsGroups in a fixed order:
     * Created, Started, Canceled, Closed, Submitted, OnHold, Modified. Empty groups are skipped.
     * The method returns the Started group's position, or -1 if there is no Started group. A
     * project whose status matches none of the cases goes into no group. For example, two Created
     * and three Started projects give the groups [Created, Started] and a return value of 1. With
     * no Created projects, Started sits at position 0.
     */
    private int createGroup() {
        ArrayList<ProjectViewModel> startedProjects = new ArrayList<>();
        ArrayList<ProjectViewModel> canceledProjects = new ArrayList<>();
        ArrayList<ProjectViewModel> closedProjects = new ArrayList<>();
        ArrayList<ProjectViewModel> createdProjects = new ArrayList<>();
        ArrayList<ProjectViewModel> submittedProjects = new ArrayList<>();
        ArrayList<ProjectViewModel> onHoldProjects = new ArrayList<>();
        ArrayList<ProjectViewModel> modifiedProjects = new ArrayList<>();

        for(ProjectViewModel project : this.projectsList){
            switch (project.Status){
                case ProjectStatuses.Created:
                    createdProjects.add(project);
                    break;
                case ProjectStatuses.Started:
                    startedProjects.add(project);
                    break;
                case ProjectStatuses.Submitted:
                    submittedProjects.add(project);
                    break;
                case ProjectStatuses.Closed:
                    closedProjects.add(project);
                    break;
                case ProjectStatuses.OnHold:
                    onHoldProjects.add(project);
                    break;
                case ProjectStatuses.Canceled:
                    canceledProjects.add(project);
                    break;
                case ProjectStatuses.Modified:
                    modifiedProjects.add(project);
                    break;
            }
        }

        int startedGroupIndex = -1;
        // Clearing first stops the groups from a previous load from building up alongside the new
        // ones.
        projectsGroups.clear();

        if(createdProjects.size() > 0){
            projectsGroups.add(new StatusGroup(getResources().getString(R.string.ProjectCreated), createdProjects));
        }

        if(startedProjects.size() > 0){
            projectsGroups.add(new StatusGroup(getResources().getString(R.string.ProjectStarted), startedProjects));
            // The index is read right after the add, so it counts only the Created group that may
            // come before it.
            startedGroupIndex = projectsGroups.size() - 1;
        }

        if(canceledProjects.size() > 0){
            projectsGroups.add(new StatusGroup(getResources().getString(R.string.ProjectCanceled), canceledProjects));
        }

        if(closedProjects.size() > 0){
            projectsGroups.add(new StatusGroup(getResources().getString(R.string.ProjectClosed), closedProjects));
        }

        if(submittedProjects.size() > 0){
            projectsGroups.add(new StatusGroup(getResources().getString(R.string.ProjectSubmitted), submittedProjects));
        }

        if(onHoldProjects.size() > 0){
            projectsGroups.add(new StatusGroup(getResources().getString(R.string.ProjectOnold), onHoldProjects));
        }

        if(modifiedProjects.size() > 0){
            projectsGroups.add(new StatusGroup(getResources().getString(R.string.ProjectModified), modifiedProjects));
        }

        return startedGroupIndex;
    }

    /**
     * Starts the progress bar and requests all projects with an empty string argument. On success
     * it stores the list, rebuilds the view and forwards the badge count. The bar stops on
     * success, on failure, and if creating or starting the request throws.
     */
    private void fillProjectList(){
        mProgressBar.progressiveStart();
        // The host is captured before the request is made, and the badge update later uses that
        // same object.
        final Context mainActivity = getActivity();

        try {
            ProjectsServicesAPI projectsAPI = APIHandler.getProjectsApiInterfaceWithToken();
            projectsAPI.getAllProjects("", new Callback<ProjectsList>() {
                @Override
                public void success(ProjectsList projectsList, Response response) {
                    // The answer may come after the fragment has left its activity.
                    if (getActivity() == null) {
                        return;
                    }
                    // Any exception thrown while grouping is caught inside fillListView, which
                    // shows an error and leaves the previous adapter on screen.
                    ProjectsListView.this.projectsList = projectsList.projects;

                    ProjectsListView.this.fillListView();

                    // Only a MainContainer host receives the badge count from the response.
                    if(mainActivity != null && mainActivity instanceof MainContainer){
                        ((MainContainer)mainActivity).updateNotificationsBadge(projectsList.badge);
                    }

                    // The bar stops only after the list has been rebuilt and the badge sent.
                    mProgressBar.progressiveStop();
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed request shows an error dialog before the bar stops.
                    DialogsHelper.showErrorDialog(getActivity());
                    mProgressBar.progressiveStop();
                }
            });
        }  catch (Exception ex) {
            // If getting the API or starting the request throws, the bar stops but no dialog is
            // shown.
            mProgressBar.progressiveStop();
        }
    }

    protected TextWatcher mFilterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            String searchTerm = s.toString();

            // Text typed before the first load is applied once the list arrives, and each refresh
            // applies the current search text to its new adapter.
            if(mAdapter != null && searchTerm != null){
                // Filtering goes through the adapter's Filter, which Android runs asynchronously
                // and publishes later. Each change to the text starts a new filter pass.
                mAdapter.getFilter().filter(searchTerm);
            }
        }
        public void beforeTextChanged(CharSequence s, int start,int count,int after) {
        }
        public void onTextChanged(CharSequence s,int start,int before,int count) {
        }
    };
}
