/*
 * Shows one tab of a project's details, chosen by the position argument: general information,
 * planning, schedule or day-by-day assignments. onCreateView inflates and tags the layout for that
 * position, then fetches the project from the server. When the reply arrives, prepareFragments
 * reads the tag and fills only the matching tab, and that tab may start further server calls for
 * templates, customers, the schedule or assignments. Planning edits are copied back into the
 * shared ProjectViewModel and sent by savePlanningInformation, while onActivityResult refreshes
 * the matching tab when a started activity returns. A one-shot location fix requested in onCreate
 * supplies the location custom fields.
 */
package teldevel.com.booklet.fragments;

import teldevel.com.booklet.ProjectInformationView;
import teldevel.com.booklet.R;
import teldevel.com.booklet.adapters.AssignmentsListAdapter;
import teldevel.com.booklet.adapters.ImagesAdapter;
import teldevel.com.booklet.adapters.ScheduleListAdapter;
import teldevel.com.booklet.entities.common.CustomerViewModel;
import teldevel.com.booklet.entities.common.PCViewModel;
import teldevel.com.booklet.entities.constants.CustomFieldTypes;
import teldevel.com.booklet.entities.projects.CustomFieldViewModel;
import teldevel.com.booklet.entities.projects.ProjectAttachementView;
import teldevel.com.booklet.entities.projects.ProjectSaveModel;
import teldevel.com.booklet.entities.projects.ProjectScheduleViewModel;
import teldevel.com.booklet.entities.projects.ProjectStatusHistoryView;
import teldevel.com.booklet.entities.projects.ProjectTaskGroup;
import teldevel.com.booklet.entities.projects.ProjectViewModel;
import teldevel.com.booklet.entities.projects.TaskAssignment;
import teldevel.com.booklet.entities.projects.TaskViewModel;
import teldevel.com.booklet.entities.requests.SkipDayRequest;
import teldevel.com.booklet.entities.responses.ProjectAssignments;
import teldevel.com.booklet.entities.templates.ProjectTemplateViewModel;
import teldevel.com.booklet.enums.AttachmentTypes;
import teldevel.com.booklet.enums.PermissionCodes;
import teldevel.com.booklet.enums.ProjectStatuses;
import teldevel.com.booklet.helpers.AppConfiguration;
import teldevel.com.booklet.helpers.DateFormat;
import teldevel.com.booklet.helpers.DialogsHelper;
import teldevel.com.booklet.helpers.GenericApplicationHelper;
import teldevel.com.booklet.helpers.LocationHelper;
import teldevel.com.booklet.misc.Constants;
import teldevel.com.booklet.services.APIHandler;
import teldevel.com.booklet.services.CustomersServicesAPI;
import teldevel.com.booklet.services.ProjectsServicesAPI;
import teldevel.com.booklet.services.TemplatesServicesAPI;
import teldevel.com.booklet.ui.activities.ImageViewerActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.linearlistview.LinearListView;
import com.melnykov.fab.FloatingActionButton;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Implements ImagesAdapter's listener so a tap on a planning-tab thumbnail reaches
 * onImageSelected. Most fields are filled later: the project model only after the server reply,
 * and view references only when the matching tab is filled. Methods that read them assume that
 * step has already run.
 */
public class ProjectFragmentsManager
        extends Fragment
        implements ImagesAdapter.OnImagesAdapterInteractionListener
{
    /**
     * Bundle key under which newInstance stores the tab index for onCreate to read back.
     */
    private static final String ARG_POSITION = "position";
    View fragmentView;
    TextView txtCustomerName, txtProjectTemplate;
    EditText txtStartDate;
    /**
     * Tab index from 0 to 3 that picks the layout and tag in onCreateView. Any other value leaves
     * the untagged information layout, which prepareFragments then never fills.
     */
    private int position;
    /**
     * Built from LoaderDialogBuilder on each save and dismissed by the save callbacks.
     */
    MaterialDialog loaderDialog = null;
    protected Context m_context;
    protected RecyclerView mProjectImagesList;
    protected LinearLayoutManager mProjectImagesLayoutManager;
    /**
     * Picker inside the date dialog opened last. It is reassigned each time showDatePickerDialog
     * runs and read in that dialog's positive callback.
     */
    DatePicker datePicker;
    /**
     * Target of whichever date or location dialog was opened last. Both dialogs write into it on
     * confirm, and opening one replaces the target of the other.
     */
    EditText editTextToSetDate;
    protected StickyListHeadersListView mAssignmentsList;
    protected ImagesAdapter mImagesAdapter;
    /**
     * Shared by the schedule and assignments loads; each load replaces it with a fresh loader
     * before showing it.
     */
    private MaterialDialog scheduleLoaderDialog;
    private LinearListView historyListView;
    /**
     * Copied from the host activity in getProjectInfoFromServer. projectID is passed to adapters
     * and skip-day requests, while the schedule and assignments loads use the model's own Id.
     */
    private int projectID, templateId;
    /**
     * Set only by a successful getProject reply. Every fill, save and result handler reads it, so
     * they depend on that reply having arrived.
     */
    ProjectViewModel projectInformationViewModel;
    private List<ProjectTaskGroup> _mProjectSchedule;
    /**
     * Configured once in onCreate; savePlanningInformation builds a fresh indeterminate progress
     * dialog from it for each save.
     */
    MaterialDialog.Builder LoaderDialogBuilder;

    // GPS Location
    TextView txtLat;
    protected String latitude, longitude;
    protected boolean gps_enabled, network_enabled;
    /**
     * Static, so one fix is shared by every instance of this fragment. It stays null until the
     * first fix arrives, and until then showLocationDialog writes nothing.
     */
    static Location currentLocation;


    protected LocationManager locationManager;
    protected LocationListener locationListener;

    String lat;
    String provider;

    /**
     * Creates each tab. The position travels in the arguments Bundle, which the framework keeps
     * when it recreates the fragment.
     */
    public static ProjectFragmentsManager newInstance(int position) {
        ProjectFragmentsManager fragment = new ProjectFragmentsManager();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was made by newInstance; without arguments, getArguments() returns
        // null and this line throws.
        position = getArguments().getInt(ARG_POSITION);


        try {
            // Asks for a single location fix, and the listener stores it in the static
            // currentLocation. A failure to start is swallowed, which leaves location fields with
            // nothing to fill in.
            SmartLocation.with(getActivity())
                    .location()
                    .oneFix()
                    .start(new OnLocationUpdatedListener() {
                        @Override
                        public void onLocationUpdated(Location location) {
                            currentLocation = location;
                        }
                    });
        } catch (Exception e) {

        }

        // Only configured here, not built, so each save gets a new dialog instance.
        LoaderDialogBuilder = new MaterialDialog.Builder(getActivity())
                .title(R.string.SavingData)
                .content(R.string.please_wait)
                .progress(true, 0);
    }

    @Override
    public void onDestroy() {
        // Stops the fix asked for in onCreate if none has arrived by now. As there, any failure is
        // ignored.
        try {
            SmartLocation.with(getActivity()).location().stop();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Wraps the tab layout in a full-size FrameLayout, which becomes the fragment's root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout fl = new FrameLayout(getActivity());
        fl.setLayoutParams(params);
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources()
                        .getDisplayMetrics());

        // Default layout, kept only when position is outside 0 to 3; it carries no tag.
        fragmentView = inflater.inflate(R.layout.fragment_project_information, container, false);
        // The fetch is asynchronous, so its reply sees fragmentView as reassigned below, and
        // prepareFragments picks the tab by that view's tag. Each tab instance fetches the project
        // on its own.
        getProjectInfoFromServer();

        // prepareFragments tests these tag strings with contains, so renaming one here means
        // renaming it there too.
        if (position == 0) {
            fragmentView = inflater.inflate(R.layout.fragment_project_information, container, false);
            fragmentView.setTag("project_information");

        }

        if (position == 1) {
            fragmentView = inflater.inflate(R.layout.fragment_project_planning, container, false);
            fragmentView.setTag("project_planning");
        }

        if (position == 2) {
            fragmentView = inflater.inflate(R.layout.fragment_schedule, container, false);
            fragmentView.setTag("project_schedule");
        }

        if (position == 3) {
            fragmentView = inflater.inflate(R.layout.view_assignments, container, false);
            fragmentView.setTag("project_assignments");
        }

        // fragmentView keeps pointing at the tab layout, not this frame, so later lookups search
        // inside the tab layout.
        fl.addView(fragmentView);

        return fl;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Dispatches on resultCode alone and ignores requestCode. Any started activity that returns
     * one of these codes triggers the matching refresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Constants.RESULT_ASSIGNMENT_UPDATED) {
            fillAssignmentsData();
        } else if (resultCode == Constants.RESULT_TASK_ADDED || resultCode == Constants.RESULT_TASK_UPDATED || resultCode == Constants.RESULT_TASK_DELETED) {
            fillScheduleData();
        } else if (resultCode == Constants.RESULT_IMAGE_ADDED) {
            ProjectAttachementView image = (ProjectAttachementView) data.getSerializableExtra("Attachment");
            // Appends to the list the existing adapter already holds, so notifyDataSetChanged is
            // enough when the adapter exists.
            projectInformationViewModel.Images.add(image);
            if (mImagesAdapter == null) {
                mImagesAdapter = new ImagesAdapter(getActivity(), projectInformationViewModel.Images, this);
                mProjectImagesList.setAdapter(mImagesAdapter);
            } else {
                mImagesAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == Constants.RESULT_IMAGES_UPDATED) {
            // The returned list replaces the model's list object, so a new adapter is bound; the
            // old adapter would still point at the previous list.
            projectInformationViewModel.Images = (ArrayList<ProjectAttachementView>) data.getSerializableExtra("Attachments");
            mImagesAdapter = new ImagesAdapter(getActivity(), projectInformationViewModel.Images, this);
            mProjectImagesList.setAdapter(mImagesAdapter);
        } else if (resultCode == Constants.RESULT_PROJECT_INFO_UPDATED) {
            // Reloads the whole project, which refills this tab through prepareFragments.
            getProjectInfoFromServer();
        }
    }

    /**
     * Loads the project's task groups, flattens them into a task array through
     * ProjectScheduleViewModel and binds them to the schedule list. It then shows or hides the
     * add-task button by status and permission.
     */
    private void fillScheduleData() {
        try {
            scheduleLoaderDialog = DialogsHelper.getLoaderDialog(getActivity());
            scheduleLoaderDialog.show();
            ProjectsServicesAPI projectService = APIHandler.getProjectsApiInterfaceWithToken();
            projectService.getProjectSchedule("", projectInformationViewModel.Id, new Callback<List<ProjectTaskGroup>>() {
                @Override
                public void success(List<ProjectTaskGroup> projectTaskGroups, Response response) {
                    // The loader is dismissed before parsing, so a failure while building the list
                    // leaves no loader on screen.
                    scheduleLoaderDialog.dismiss();
                    _mProjectSchedule = projectTaskGroups;
                    /* Parse received Data */
                    final ProjectScheduleViewModel projectScheduleViewModel = new ProjectScheduleViewModel();
                    projectScheduleViewModel.setProjectScheduleViewModel(projectTaskGroups);
                    List<TaskViewModel> allTasks = projectScheduleViewModel.ScheduleTasks;
                    ScheduleListAdapter projectScheduleList = new ScheduleListAdapter(getActivity(), ProjectFragmentsManager.this, projectScheduleViewModel.getTasksArray(), projectID, templateId, projectInformationViewModel.Status);
                    // Looked up through the activity rather than fragmentView, so it returns the
                    // first view with this id anywhere in the activity.
                    StickyListHeadersListView list = (StickyListHeadersListView) getActivity().findViewById(R.id.lstProjectScheduleList);
                    list.setAdapter(projectScheduleList);

                    FloatingActionButton button = (FloatingActionButton) fragmentView.findViewById(R.id.fab);
                    // Adding tasks is offered only while the project is created, started or
                    // modified and the user may plan projects. Without the permission the button
                    // is removed from the layout.
                    if (projectInformationViewModel.Status == ProjectStatuses.CREATED.getValue() || projectInformationViewModel.Status == ProjectStatuses.STARTED.getValue() || projectInformationViewModel.Status == ProjectStatuses.MODIFIED.getValue()) {
                        button.setVisibility(AppConfiguration.getUser().canDo(PermissionCodes.CanPlanProjects) ? View.VISIBLE : View.GONE);
                    } else {
                        // For other statuses the button is hidden but keeps its space, unlike the
                        // GONE case above.
                        button.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    scheduleLoaderDialog.dismiss();
                    DialogsHelper.showErrorDialog(getActivity());
                }
            });
        } catch (Exception e) {
            // Reached when the request cannot be started, for example when
            // projectInformationViewModel is still null.
            scheduleLoaderDialog.dismiss();
            DialogsHelper.showErrorDialog(getActivity());
        }
    }

    /**
     * Builds a day-by-day list from the planned start date. Each working day shows its task
     * assignments or a no-task row, and skipped days and pause intervals get their own rows. The
     * walk stops once DurationInDays non-skipped days have been listed.
     */
    private void fillAssignmentsData() {
        try {
            // Uses the same loader field as the schedule load.
            scheduleLoaderDialog = DialogsHelper.getLoaderDialog(getActivity());
            scheduleLoaderDialog.show();
            ProjectsServicesAPI projectService = APIHandler.getProjectsApiInterfaceWithToken();
            projectService.getAssignments("", projectInformationViewModel.Id, new Callback<ProjectAssignments>() {
                @Override
                public void success(ProjectAssignments assignments, Response response) {
                    scheduleLoaderDialog.dismiss();
                    // Starts empty; rows are added one by one while walking the calendar below.
                    AssignmentsListAdapter adapter = new AssignmentsListAdapter(getActivity(), new ArrayList<AssignmentsListAdapter.AssignmentsListEntry>(), projectID, projectInformationViewModel.Status);
                    // Counts listed working days. Skipped days do not advance it, and its value
                    // plus one labels each day row.
                    int assignmentDayNumber = 0;
                    // Build a calendar of assignments
                    Calendar startDay;
                    try {
                        startDay = Calendar.getInstance();
                        // Get Date
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        // Parses with the device's default locale, while the skip requests below
                        // format dates with Locale.US.
                        Date date = simpleDateFormat.parse(projectInformationViewModel.PlannedStartDate);
                        startDay.setTime(date);
                    } catch (ParseException ex1) {
                        // The planned start must be dd/MM/yyyy. If it cannot be parsed, no list is
                        // shown; the loader is already dismissed by then.
                        return;
                    }
                    // Prepare Tasks & Pause & Skip list
                    ArrayList<TaskAssignment> allTasks = assignments.getAllAssignment();

                    // Example: DurationInDays 3, start 01/03, 02/03 skipped, no pauses. The loop
                    // lists day 1 on 01/03, a skip row for 02/03 (the counter stays at 1), day 2
                    // on 03/03 and day 3 on 04/03. The list therefore spans four calendar days. A
                    // zero or negative duration lists nothing.
                    while (assignmentDayNumber < projectInformationViewModel.DurationInDays) {
                        // Check pause & Skip days
                        boolean skipDayEntered = false;
                        boolean taskEntered = false;

                        // Pause and resume dates are paired by their index in the two lists.
                        for (int i = 0; i < assignments.PauseDates.size(); i++) {
                            Date pauseDate = assignments.PauseDates.get(i);
                            // Stored dates are compared with equals against the current day at
                            // midnight, so only entries holding exactly that midnight value match.
                            if (pauseDate.equals(GenericApplicationHelper.getZeroTimeDate(startDay.getTime()))) {
                                boolean continueAfterPause = false;
                                // With a resume date at the same index, the pause ends there.
                                // Example: pause 02/03 and resume 05/03 add an on-hold row from
                                // 02/03 to 04/03 and move the current day to 05/03. That day is
                                // then checked for skips and tasks in this same iteration.
                                if (i < assignments.ResumeDates.size()) {
                                    Date resumeDate = assignments.ResumeDates.get(i);
                                    // A resume on the pause day itself adds no on-hold row and
                                    // leaves the current day unchanged.
                                    if (!GenericApplicationHelper.getZeroTimeDate(resumeDate).equals(GenericApplicationHelper.getZeroTimeDate(pauseDate))) {
                                        adapter.add(new AssignmentsListAdapter.AssignmentListOnHoldInterval(pauseDate, GenericApplicationHelper.addDays(resumeDate, -1)));
                                        startDay.setTime(resumeDate);
                                    }
                                    continueAfterPause = true;
                                }

                                // A pause with no paired resume only moves the current day forward
                                // by one, and no on-hold row is added.
                                if (!continueAfterPause)
                                    startDay.add(Calendar.DATE, 1);
                            }

                        }


                        // Every matching entry adds a row, so a skipped date listed twice yields
                        // two skip rows for that day.
                        for (Date skipped : assignments.SkippedDays) {
                            if (skipped.equals(GenericApplicationHelper.getZeroTimeDate(startDay.getTime()))) {
                                adapter.add(new AssignmentsListAdapter.AssignmentsListSkipDayEntry(skipped));
                                skipDayEntered = true;
                            }
                        }

                        // A skipped day lists none of its assignments.
                        if (!skipDayEntered) {
                            for (TaskAssignment assignment : allTasks) {
                                if (assignment.PlannedDate.equals(GenericApplicationHelper.getZeroTimeDate(startDay.getTime()))) {
                                    adapter.add(new AssignmentsListAdapter.AssignmentsListTaskDayEntry(assignment, assignmentDayNumber + 1));
                                    taskEntered = true;
                                }
                            }
                        }

                        // Reached on a non-skipped day without assignments. Marking it as entered
                        // makes it count as a working day.
                        if ((skipDayEntered == false) && (taskEntered == false)) {

                            // Day with no tasks
                            adapter.add(new AssignmentsListAdapter.AssignmentListNoTaskDayEntry(startDay.getTime(), assignmentDayNumber + 1));
                            taskEntered = true;
                        }

                        // Advances one calendar day on every iteration, including after a skip or
                        // a jump to a resume date.
                        startDay.add(Calendar.DATE, 1);

                        // Only non-skipped days are counted, which lets skipped days stretch the
                        // list past DurationInDays calendar days.
                        if (taskEntered)
                            assignmentDayNumber++;

                    }

                    // Found through the activity. If the assignments list is not in the current
                    // layout, the adapter is built but never shown.
                    mAssignmentsList = (StickyListHeadersListView) getActivity().findViewById(R.id.assignments_list);
                    if (mAssignmentsList != null) {
                        mAssignmentsList.setAdapter(adapter);
                        // Picks the last entry dated today. Index 0 needs no scrolling, so only
                        // later positions are selected.
                        int scrollPosition = 0;
                        for (int i = 0; i < adapter.getCount(); i++) {
                            AssignmentsListAdapter.AssignmentsListEntry entry = (AssignmentsListAdapter.AssignmentsListEntry) adapter.getItem(i);
                            if (GenericApplicationHelper.getZeroTimeDate(new Date()).equals(GenericApplicationHelper.getZeroTimeDate(entry.getDate())))
                                scrollPosition = i;
                        }
                        if (scrollPosition > 0)
                            mAssignmentsList.setSelection(scrollPosition);
                    }
                    // Set after binding. Each action posts to the server and, on success, reloads
                    // this whole list, which also reopens the loader.
                    adapter.setListener(new AssignmentsListAdapter.OnAssignmentsListAdapterListener() {
                        @Override
                        public void onSkipDay(Date date) {
                            SkipDayRequest skipDayRequest = new SkipDayRequest();
                            skipDayRequest.ProjectId = projectID;
                            skipDayRequest.Skip = true;
                            // The day is sent as dd/MM/yyyy with Locale.US, so its digits do not
                            // depend on the device locale.
                            skipDayRequest.Day = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
                            APIHandler.getProjectsApiInterfaceWithToken().skipDays(skipDayRequest, new Callback<Object>() {
                                @Override
                                public void success(Object o, Response response) {
                                    fillAssignmentsData();
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {
                                    DialogsHelper.showErrorDialog(getActivity());
                                }
                            });
                        }

                        @Override
                        public void onUnskipDay(Date date) {
                            SkipDayRequest skipDayRequest = new SkipDayRequest();
                            skipDayRequest.ProjectId = projectID;
                            // Same request shape as onSkipDay; only Skip differs, here set to
                            // false.
                            skipDayRequest.Skip = false;
                            skipDayRequest.Day = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
                            APIHandler.getProjectsApiInterfaceWithToken().skipDays(skipDayRequest, new Callback<Object>() {
                                @Override
                                public void success(Object o, Response response) {
                                    fillAssignmentsData();
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {
                                    DialogsHelper.showErrorDialog(getActivity());
                                }
                            });
                        }

                        @Override
                        public void onDeleteAssignment(TaskAssignment assignment) {
                            // Deletes by the assignment's own Id, not by its date.
                            APIHandler.getProjectsApiInterfaceWithToken().deleteAssignment("", assignment.Id, new Callback<Object>() {
                                @Override
                                public void success(Object o, Response response) {
                                    fillAssignmentsData();
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {
                                    DialogsHelper.showErrorDialog(getActivity());
                                }
                            });
                        }
                    });
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    scheduleLoaderDialog.dismiss();
                    DialogsHelper.showErrorDialog(getActivity());
                }
            });
        } catch (Exception e) {
            scheduleLoaderDialog.dismiss();
            DialogsHelper.showErrorDialog(getActivity());
        }
    }

    /**
     * Fills the planning tab: the image strip, the start date and one generated input per
     * supported custom field. Controls are enabled only while the project is in CREATED status and
     * the user holds the matching permission.
     */
    private void fillPlanningInformation() {
        ViewGroup fragView = (ViewGroup) fragmentView;
        /* Image Attachments */
        mProjectImagesList = (RecyclerView) fragView.findViewById(R.id.images_list);
        mProjectImagesLayoutManager = new LinearLayoutManager(getActivity());
        // Thumbnails scroll horizontally, and taps reach onImageSelected through the adapter's
        // listener.
        mProjectImagesLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mProjectImagesList.setLayoutManager(mProjectImagesLayoutManager);
        mImagesAdapter = new ImagesAdapter(getActivity(), projectInformationViewModel.Images, this);
        mProjectImagesList.setAdapter(mImagesAdapter);
        if (projectInformationViewModel.Status == ProjectStatuses.CREATED.getValue() && AppConfiguration.getUser().canDo(PermissionCodes.CanSetProjectInformation)) {
            fragView.findViewById(R.id.btnUploadNewImage).setEnabled(true);
        } else {
            fragView.findViewById(R.id.btnUploadNewImage).setEnabled(false);
        }

        txtStartDate = (EditText) fragView.findViewById(R.id.txtStartDate);
        // Removing the key listener blocks typing, so the date can only be set through the picker
        // opened on click.
        txtStartDate.setKeyListener(null);
        addEventListenerToEditDate(txtStartDate);
        txtStartDate.setText(projectInformationViewModel.PlannedStartDate);
        if (projectInformationViewModel.Status == ProjectStatuses.CREATED.getValue() && AppConfiguration.getUser().canDo(PermissionCodes.CanProvideProjectStartDate)) {
            txtStartDate.setEnabled(true);
        } else {
            txtStartDate.setEnabled(false);
        }

        // Same rule as the image upload button, applied to every generated custom field.
        boolean editableCustomFields = (projectInformationViewModel.Status == ProjectStatuses.CREATED.getValue() && AppConfiguration.getUser().canDo(PermissionCodes.CanSetProjectInformation));
        // Ids start at 0 and grow only when a field view is added. savePlanningInformation walks
        // the fields in the same order with the same type filter and looks them up by these ids,
        // so the two loops must stay in step.
        int EditTextId = 0;
        LinearLayout stackView = (LinearLayout) fragView.findViewById(R.id.PlanningLinerLayout);
        for (CustomFieldViewModel customFieldViewModel : projectInformationViewModel.CustomFields) {
            View generatedView = null;
            final EditText editText = new EditText(fragmentView.getContext());
            editText.setId(EditTextId);
            editText.setText(customFieldViewModel.Value);
            editText.setHint(customFieldViewModel.Name);
            editText.setBackgroundResource(R.drawable.bg_edit_text);
            editText.setEnabled(editableCustomFields);
            TextInputLayout wrapper = new TextInputLayout(fragmentView.getContext());
            wrapper.addView(editText);
            // Types other than Date, FreeText and Location get no view and use up no id.
            switch (customFieldViewModel.Type) {
                case CustomFieldTypes.Date:
                    editText.setInputType(InputType.TYPE_CLASS_DATETIME);
                    editText.setKeyListener(null);
                    // Not focusable and without a key listener, so the field reacts only through
                    // the click and focus handlers below.
                    editText.setFocusable(false);
                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                showDatePickerDialog((EditText) v);
                            }
                        }
                    });
                    editText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDatePickerDialog((EditText) v);
                        }
                    });
                    generatedView = wrapper;
                    break;
                case CustomFieldTypes.FreeText:
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    generatedView = wrapper;
                    break;
                case CustomFieldTypes.Location:
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    editText.setKeyListener(null);
                    editText.setFocusable(false);
                    editText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLocationDialog((EditText) v);
                        }
                    });
                    LinearLayout linearLayout = new LinearLayout(fragmentView.getContext());
                    LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    LLParams.gravity = Gravity.BOTTOM;
                    wrapper.setLayoutParams(LLParams);
                    linearLayout.setLayoutParams(LLParams);
                    linearLayout.addView(wrapper);
                    ImageButton navigationImageButton = new ImageButton(fragmentView.getContext());
                    navigationImageButton.setImageDrawable(ContextCompat.getDrawable(fragmentView.getContext(), R.drawable.ic_navigate));
                    navigationImageButton.setBackgroundColor(Color.TRANSPARENT);
                    linearLayout.addView(navigationImageButton);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) navigationImageButton.getLayoutParams();
                    lp.gravity = Gravity.BOTTOM;
                    navigationImageButton.setLayoutParams(lp);
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                            ProjectFragmentsManager.this
                                    .getResources()
                                    .getDisplayMetrics());
                    navigationImageButton.setPadding(padding, padding, padding, padding);
                    navigationImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (editText != null && !editText.getText().toString().isEmpty()) {
                                // The field text is placed unencoded as the query of a geo URI
                                // with 0,0 coordinates.
                                Uri navigationUri = Uri.parse(String.format(Locale.US, "geo:0,0?q=%s", editText.getText().toString()));
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigationUri);
                                // Restricted to the Google Maps package; the intent is started
                                // only when the field is not empty.
                                mapIntent.setPackage("com.google.android.apps.maps");
                                getActivity().startActivity(mapIntent);
                            }
                        }
                    });
                    generatedView = linearLayout;
                    break;
            }

            // Margins are set after addView because a child added without LinearLayout params
            // receives them from stackView at that point. This makes the cast hold for both the
            // plain wrapper and the location row.
            if (generatedView != null) {
                stackView.addView(generatedView);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) generatedView.getLayoutParams();
                layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, ProjectFragmentsManager.this.
                        getResources().getDisplayMetrics());
                layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, ProjectFragmentsManager.this.
                        getResources().getDisplayMetrics());
                generatedView.setLayoutParams(layoutParams);
                // Incremented together with addView so the ids stay aligned with the fields that
                // savePlanningInformation reads.
                EditTextId++;
            }
        }
    }

    /**
     * Confirm dialog that writes the last location fix into the given field. It does not request a
     * new fix.
     */
    private void showLocationDialog(final EditText editText) {
        editTextToSetDate = editText;
        new MaterialDialog.Builder(getActivity())
                .title(R.string.LocationSetter)
                .content(R.string.ConfirmSelectLocation)
                .positiveText(R.string.agree)
                .negativeText(R.string.disagree)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // If no fix has arrived yet, the field is left unchanged.
                        if (currentLocation != null) {
                            editTextToSetDate.setText(LocationHelper.getStringLocation(currentLocation));
                        }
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
     * Used for the start date field; generated date fields set the same click handling inline.
     */
    public void addEventListenerToEditDate(EditText targetEditText) {
        targetEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog((EditText) v);
            }
        });
    }

    /**
     * Builds the dialog first so the picker inside its custom view can be stored in datePicker
     * before the dialog is shown. The positive callback reads that field.
     */
    public void showDatePickerDialog(final EditText targetEditText) {
        editTextToSetDate = targetEditText;
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.SelectDate)
                .customView(R.layout.date_picker, true)
                .positiveText(R.string.OkButton)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // DatePicker months are zero-based, so one is added before day, month and
                        // year are passed as strings to DateFormat.getDateFormatted. For the start
                        // date, the assignments list later parses this text as dd/MM/yyyy.
                        editTextToSetDate.setText(DateFormat.getDateFormatted(String.valueOf(datePicker.getDayOfMonth()), String.valueOf(datePicker.getMonth() + 1), String.valueOf(datePicker.getYear())));
                        dialog.hide();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .build();
        // Must run before show, because the positive callback reads datePicker.
        datePicker = (DatePicker) dialog.getCustomView().findViewById(R.id.datePicker);
        dialog.show();
    }

    /**
     * Fills the information tab. Template and customer names arrive later from separate requests,
     * and the status history is shown as one text row per entry.
     */
    private void fillProjectInformation() {
        TextView txtProjectName = (TextView) fragmentView.findViewById(R.id.txtProjectName);
        txtProjectName.setText(projectInformationViewModel.Name);
        TextView txtProjectCode = (TextView) fragmentView.findViewById(R.id.txtProjectCode);
        txtProjectCode.setText(projectInformationViewModel.Code);

        txtProjectTemplate = (TextView) fragmentView.findViewById(R.id.txtProjectTemplate);
        // txtProjectTemplate is assigned first because the reply writes into it.
        getTemplatesList();

        TextView txtProjectLocation = (TextView) fragmentView.findViewById(R.id.txtProjectLocation);
        txtProjectLocation.setText(projectInformationViewModel.Location);

        TextView txtBaslineDuration = (TextView) fragmentView.findViewById(R.id.txtProjectDurationBaseline);
        View baselineDurationContainer = fragmentView.findViewById(R.id.txtProjectDurationBaselineContainer);
        // The baseline duration is shown for every status except CREATED.
        if (projectInformationViewModel.Status != ProjectStatuses.CREATED.getValue()) {
            baselineDurationContainer.setVisibility(View.VISIBLE);
            txtBaslineDuration.setText(String.valueOf(projectInformationViewModel.BaselineDurationInDays));
        } else {
            baselineDurationContainer.setVisibility(View.GONE);
        }

        TextView txtDuration = (TextView) fragmentView.findViewById(R.id.txtProjectDuration);
        txtDuration.setText(String.valueOf(projectInformationViewModel.DurationInDays));

        txtCustomerName = (TextView) fragmentView.findViewById(R.id.txtProjectCustomer);
        getCustomerData();

        TextView txtOwnerName = (TextView) fragmentView.findViewById(R.id.txtProjectOwner);
        txtOwnerName.setText(projectInformationViewModel.OwnerName);

        TextView txtProjectMangerName = (TextView) fragmentView.findViewById(R.id.txtProjectManager);
        txtProjectMangerName.setText(projectInformationViewModel.PMName);

        // Each name is followed by "; ", so two coordinators named A and B show as "A; B; ".
        String PCsNames = "";
        for (PCViewModel pc : projectInformationViewModel.PCs) {
            PCsNames += String.format("%s; ", pc.FullName);
        }
        TextView txtProjectCoordinator = (TextView) fragmentView.findViewById(R.id.txtProjectCoordinator);
        txtProjectCoordinator.setText(PCsNames);

        TextView txtProjectNotes = (TextView) fragmentView.findViewById(R.id.txtProjectNotes);
        txtProjectNotes.setText(projectInformationViewModel.Note);

        /* Prepare History Information */
        historyListView = (LinearListView) fragmentView.findViewById(R.id.HistoryList);
        List<String> ItemNames = new ArrayList<>();
        for (ProjectStatusHistoryView historyView : projectInformationViewModel.StatusHistory) {
            ItemNames.add(historyView.getString(getActivity()));
        }
        // toArray fills the presized array and returns it.
        String[] items = new String[ItemNames.size()];
        items = ItemNames.toArray(items);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(fragmentView.getContext(), R.layout.row_view, R.id.row_title, items);
        historyListView.setAdapter(adapter);
    }

    /**
     * Fetches all templates and shows the name of the first one whose Id equals the project's
     * TemplateId. On failure or no match, the label keeps whatever text it already had.
     */
    public void getTemplatesList() {
        try {
            TemplatesServicesAPI templatesApiService = APIHandler.getTemplatesApiInterfaceWithToken();
            templatesApiService.getTemplatesInformation("", new Callback<List<ProjectTemplateViewModel>>() {
                @Override
                public void success(List<ProjectTemplateViewModel> projectTemplateViewModels, Response response) {
                    for (ProjectTemplateViewModel templateViewModel : projectTemplateViewModels) {
                        if (projectInformationViewModel.TemplateId == templateViewModel.Id) {
                            txtProjectTemplate.setText(templateViewModel.Name);
                            break;
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Fetches all customers and writes the name of each one whose Id matches, so with duplicate
     * ids the last match is shown. Failures leave the label unchanged.
     */
    private void getCustomerData() {
        try {
            CustomersServicesAPI usersAPI = APIHandler.getCustomerApiInterfaceWithToken();
            usersAPI.getAllCustomers(new Callback<List<CustomerViewModel>>() {
                @Override
                public void success(List<CustomerViewModel> customerViewModels, Response response) {
                    for (CustomerViewModel customer : customerViewModels) {
                        if (customer.Id == projectInformationViewModel.CustomerId) {
                            txtCustomerName.setText(customer.Name);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Copies the start date and the custom field texts back into the project model, checks
     * required fields, then sends the model to the server.
     */
    private void savePlanningInformation() {
        projectInformationViewModel.PlannedStartDate = txtStartDate.getText().toString();
        LinearLayout stackView = (LinearLayout) fragmentView.findViewById(R.id.PlanningLinerLayout);
        int EditTextId = 0;
        for (CustomFieldViewModel customFieldViewModel : projectInformationViewModel.CustomFields) {
            // Only types 1, 2 and 3 got a field and an id in fillPlanningInformation.
            if (!customFieldViewModel.Type.equals(CustomFieldTypes.FreeText) && !customFieldViewModel.Type.equals(CustomFieldTypes.Date) && !customFieldViewModel.Type.equals(CustomFieldTypes.Location)) {
                continue;
            }
            // Finds the field by the id assigned in fillPlanningInformation, which depends on
            // CustomFields keeping the same order.
            EditText editText = (EditText) stackView.findViewById(EditTextId);
            customFieldViewModel.Value = editText.getText().toString();
            EditTextId++;
            // Stops at the first required field that is empty, without sending. Values copied
            // before this point, including the start date, stay in the model.
            if (customFieldViewModel.Value.trim().isEmpty() && customFieldViewModel.Required) {
                DialogsHelper.showErrorDialog(getActivity(), String.format(getString(R.string.lbl_is_required), customFieldViewModel.Name));
                return;
            }
        }

        try {
            // Built after validation, so no loader appears when a required field is missing.
            loaderDialog = LoaderDialogBuilder.build();
            loaderDialog.show();

            ProjectsServicesAPI projectService = APIHandler.getProjectsApiInterfaceWithToken();
            projectService.saveProject(new ProjectSaveModel(projectInformationViewModel),
                    new Callback<ProjectViewModel>() {
                        @Override
                        public void success(ProjectViewModel projectViewModel, Response response) {
                            Log.i("success", "saved");
                            // A successful save only closes the loader; the screen is not
                            // reloaded.
                            loaderDialog.dismiss();
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            Log.i("Error", String.valueOf(retrofitError.getMessage()));
                            loaderDialog.dismiss();
                            DialogsHelper.showErrorDialog(getActivity());
                        }
                    });


        } catch (Exception e) {
            // Also reached when the request fails to start; the loader is closed, but no error
            // dialog is shown on this path.
            Log.i("Error", String.valueOf(e.getMessage()));
            loaderDialog.dismiss();
        }
    }

    /**
     * Reads the project and template ids from the host activity, then fetches the project. On
     * reply it stores the model, sets the title and the activity's template id, fills this tab and
     * refreshes the activity's action menu.
     */
    private void getProjectInfoFromServer() {
        try {
            // The host must be a ProjectInformationView. Otherwise the cast throws, the exception
            // is swallowed and no request is sent.
            projectID = ((ProjectInformationView) getActivity()).projectID;
            templateId = ((ProjectInformationView) getActivity()).projectTemplateID;
            ProjectsServicesAPI projectService = APIHandler.getProjectsApiInterfaceWithToken();
            projectService.getProject(projectID,
                    new Callback<ProjectViewModel>() {
                        @Override
                        public void success(ProjectViewModel projectViewModel, Response response) {
                            // If the reply comes after the fragment has left its activity, or has
                            // an empty body, the fill is skipped and the error branch runs.
                            if (getActivity() != null && projectViewModel != null) {
                                ((ProjectInformationView) getActivity()).projectTemplateID = projectViewModel.TemplateId;
                                getActivity().setTitle(projectViewModel.Name);
                                projectInformationViewModel = projectViewModel;
                                prepareFragments();
                                ((ProjectInformationView) getActivity()).setupActionsMenu(projectInformationViewModel);
                            } else {
                                DialogsHelper.showErrorDialog(getActivity());
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            DialogsHelper.showErrorDialog(getActivity());
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Fills only the tab whose tag matches. Any exception while filling is swallowed, which can
     * leave the tab partly filled.
     */
    private void prepareFragments() {
        try {
            if (fragmentView.getTag() != null) {
                if (fragmentView.getTag().toString().contains("project_information")) {
                    fillProjectInformation();
                }

                if (fragmentView.getTag().toString().contains("project_planning")) {
                    fillPlanningInformation();
                    Button btnSaveInfo = (Button) fragmentView.findViewById(R.id.btnSavePlanning);
                    // Save is offered in CREATED status to users who may either set project
                    // information or provide the start date; one permission is enough.
                    if (projectInformationViewModel.Status == ProjectStatuses.CREATED.getValue() && (AppConfiguration.getUser().canDo(PermissionCodes.CanSetProjectInformation) || AppConfiguration.getUser().canDo(PermissionCodes.CanProvideProjectStartDate))) {
                        btnSaveInfo.setVisibility(View.VISIBLE);
                    } else {
                        btnSaveInfo.setVisibility(View.INVISIBLE);
                    }
                    btnSaveInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            savePlanningInformation();
                        }
                    });
                }

                if (fragmentView.getTag().toString().contains("project_schedule")) {
                    fillScheduleData();
                }

                if (fragmentView.getTag().toString().contains("project_assignments")) {
                    fillAssignmentsData();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens the image viewer at the tapped index with the full image list. Editing is allowed
     * under the same rule as the upload button.
     */
    @Override
    public void onImageSelected(int position) {
        boolean isEditable = (projectInformationViewModel.Status == ProjectStatuses.CREATED.getValue() && AppConfiguration.getUser().canDo(PermissionCodes.CanSetProjectInformation));
        Intent imageViewer = new Intent(getActivity(), ImageViewerActivity.class);
        imageViewer.putExtra("SelectedImageIndex", position);
        imageViewer.putExtra("Images", projectInformationViewModel.Images);
        imageViewer.putExtra("EntityId", projectInformationViewModel.Id);
        imageViewer.putExtra("AttachmentType", AttachmentTypes.PROJECT);
        imageViewer.putExtra("Editable", isEditable);
        // The request code is 0; onActivityResult tells results apart by result code only.
        startActivityForResult(imageViewer, 0);
    }
}
