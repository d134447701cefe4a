/*
 * Shows one project as four swipeable tabbed pages and turns the project's status plus the current
 * user's ownership and permissions into a menu of workflow actions. onCreate wires the pager and
 * reads the project id from the launching intent, and onCreateOptionsMenu only captures an empty
 * menu; setupActionsMenu must be called after that, once a ProjectViewModel is known, and it both
 * fills the menu and stores the view model that createNewTask and
 * startUpdateProjectMembersActivity read. Each chosen action asks for confirmation, shows the
 * shared progress dialog, sends a Retrofit request with the project id, and closes the screen on
 * success or shows an error dialog on failure. Results from launched activities come back through
 * onActivityResult and are passed on to the pages the adapter has kept references to.
 */
package teldevel.com.booklet;

import teldevel.com.booklet.adapters.CustomFragmentPagerAdapter;
import teldevel.com.booklet.entities.ErrorResponse;
import teldevel.com.booklet.entities.projects.ProjectViewModel;
import teldevel.com.booklet.entities.requests.ProjectStatusUpdateRequest;
import teldevel.com.booklet.enums.AttachmentTypes;
import teldevel.com.booklet.enums.PermissionCodes;
import teldevel.com.booklet.enums.ProjectStatuses;
import teldevel.com.booklet.enums.WorkflowActions;
import teldevel.com.booklet.fragments.ProjectFragmentsManager;
import teldevel.com.booklet.helpers.AppConfiguration;
import teldevel.com.booklet.helpers.DialogsHelper;
import teldevel.com.booklet.misc.Constants;
import teldevel.com.booklet.services.APIHandler;
import teldevel.com.booklet.ui.activities.BaseActivity;
import teldevel.com.booklet.ui.activities.UpdateProjectMembersActivity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.astuetz.PagerSlidingTabStrip;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProjectInformationView extends BaseActivity {

    private final Handler handler = new Handler();
    private int currentColor = 0xFF666666;
    private ViewPager pager;
    private MyPagerAdapter adapter;
    private PagerSlidingTabStrip tabs;
    private Drawable oldBackground = null;
    /**
     * Taken from the "ProjectID" intent extra, or 0 when the extra is missing; every server
     * request and launched activity here uses it.
     */
    public int projectID;
    public int projectTemplateID;
    /**
     * Captured empty in onCreateOptionsMenu; setupActionsMenu adds items to it, so it must run
     * after the menu has been created.
     */
    protected Menu mMenu;
    /**
     * One field shared by all three requests: each new request overwrites it, and each callback
     * dismisses whichever dialog is stored at that moment if it is still showing.
     */
    protected MaterialDialog mProgressDialog = null;
    /**
     * Makes setupActionsMenu act once per activity instance; later calls are ignored entirely,
     * including their view model.
     */
    protected boolean isMenuSetup = false;
    /**
     * Null until setupActionsMenu stores it.
     */
    ProjectViewModel projectInformationViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_project_information_view);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        // With four pages and a limit of 3, every page is within reach of any other, so once
        // created all pages stay alive and the adapter's stored references remain usable.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);

        // Converts 4 dp to pixels for the current screen; at a density of 2.0 this gives 8 px, and
        // the cast truncates any fraction.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // The tab strip reads page count and titles from the pager's adapter, so the adapter is
        // set before binding.
        tabs.setViewPager(pager);

        projectID = getIntent().getIntExtra("ProjectID", 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        // No items are inflated here; the menu stays empty until setupActionsMenu adds the actions
        // allowed for the project.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean returnValue = true;
        // These ids are the same constants setupActionsMenu uses when adding items, so only items
        // it added can match.
        int id = item.getItemId();

        if (id == Constants.MENU_ITEM_ACTION_DELETE) {
            this.deleteProject();
        } else if (id == Constants.MENU_ITEM_ACTION_START) {
            this.updateProjectStatus(WorkflowActions.START);
        } else if (id == Constants.MENU_ITEM_ACTION_PAUSE) {
            this.updateProjectStatus(WorkflowActions.PAUSE);
        } else if (id == Constants.MENU_ITEM_ACTION_RESUME) {
            this.updateProjectStatus(WorkflowActions.RESUME);
        } else if (id == Constants.MENU_ITEM_ACTION_CANCEL) {
            this.updateProjectStatus(WorkflowActions.CANCEL);
        } else if (id == Constants.MENU_ITEM_ACTION_SUBMIT) {
            this.updateProjectStatus(WorkflowActions.SUBMIT);
        } else if (id == Constants.MENU_ITEM_ACTION_APPROVE) {
            this.updateProjectStatus(WorkflowActions.APPROVE);
        } else if (id == Constants.MENU_ITEM_ACTION_REJECT) {
            this.updateProjectStatus(WorkflowActions.REJECT);
        } else if (id == Constants.MENU_ITEM_ACTION_RESET_BASELINE) {
            this.resetProjectBaseline();
        } else if (id == Constants.MENU_ITEM_ACTION_REASSIGN_MEMBERS) {
            this.startUpdateProjectMembersActivity();
        } else {
            // Any other id, such as the home button, is left to the base activity.
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result first reaches the page the adapter reports as current, with its original
        // code.
        adapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);

        // Codes 3002, 3003 and 3004 reach both the tracking and information pages as 3010. A plain
        // 3010 reaches only the information page, and only when another page got it above.
        if (resultCode == Constants.RESULT_TASK_ADDED || resultCode == Constants.RESULT_TASK_UPDATED || resultCode == Constants.RESULT_TASK_DELETED) {

            // Page 3 gets the task results only if getItem has already created it. If page 3 is
            // the current page, it receives such a result twice: once above with the original code
            // and once here with the project-updated code.
            if (adapter.mTrackingFragment != null) {
                adapter.mTrackingFragment.onActivityResult(requestCode, Constants.RESULT_PROJECT_INFO_UPDATED, data);
            }
            if (adapter.mProjectInfoFragment != null) {
                adapter.mProjectInfoFragment.onActivityResult(requestCode, Constants.RESULT_PROJECT_INFO_UPDATED, data);
            }
        } else if (resultCode == Constants.RESULT_PROJECT_INFO_UPDATED) {
            if (adapter.mProjectInfoFragment != null && adapter.mProjectInfoFragment != adapter.getCurrentFragment()) {
                adapter.mProjectInfoFragment.onActivityResult(requestCode, Constants.RESULT_PROJECT_INFO_UPDATED, data);
            }
        }
    }

    /**
     * Takes a View so it can serve as a click handler; the view itself is not read. The upload
     * screen's result returns through onActivityResult.
     */
    public void UploadNewImage(View Sender) {

        Intent addAttachmentActionIntent = new Intent(this, ImageUploadActivity.class);
        addAttachmentActionIntent.putExtra("EntityId", projectID);
        addAttachmentActionIntent.putExtra("AttachmentType", AttachmentTypes.PROJECT);
        startActivityForResult(addAttachmentActionIntent, 0);

    }

    /**
     * Reads Status from the stored view model, so setupActionsMenu must already have run;
     * projectTemplateID is not assigned anywhere in this class.
     */
    public void createNewTask(View Sender) {

        Intent addCreateTaskActivity = new Intent(this, CreateTask.class);
        addCreateTaskActivity.putExtra("projectId", projectID);
        addCreateTaskActivity.putExtra("projectTemplate", projectTemplateID);
        addCreateTaskActivity.putExtra("ProjectStatus", projectInformationViewModel.Status);
        startActivityForResult(addCreateTaskActivity, 0);

    }

    /**
     * Stores the view model and adds only the actions that fit the project's current status and
     * the user's rights; statuses without a branch here add nothing.
     */
    public void setupActionsMenu(ProjectViewModel projectInformationViewModel) {
        if (!this.isMenuSetup) {
            this.isMenuSetup = true;
            this.projectInformationViewModel = projectInformationViewModel;
            // Status is used as an ordinal into ProjectStatuses, so it must lie between 0 and the
            // number of constants minus one, or indexing throws.
            ProjectStatuses projectStatus = ProjectStatuses.values()[projectInformationViewModel.Status];

            if (projectStatus == ProjectStatuses.CREATED) {
                // Deleting needs ownership or the manage-all permission; the planning permission
                // alone is not enough.
                if ((projectInformationViewModel.OwnerId == AppConfiguration.getUserID()) || AppConfiguration.getUser().canDo(PermissionCodes.CanManageAllProjects)) {
                    mMenu.add(Menu.NONE, Constants.MENU_ITEM_ACTION_DELETE, Menu.NONE, getString(R.string.action_delete));
                }

                // Starting and reassigning members are also open to users with the planning
                // permission.
                if ((projectInformationViewModel.OwnerId == AppConfiguration.getUserID()) || AppConfiguration.getUser().canDo(PermissionCodes.CanManageAllProjects) || AppConfiguration.getUser().canDo(PermissionCodes.CanPlanProjects)) {
                    mMenu.add(Menu.NONE, Constants.MENU_ITEM_ACTION_START, Menu.NONE, getString(R.string.action_wf_start));
                    mMenu.add(Menu.NONE, Constants.MENU_ITEM_ACTION_REASSIGN_MEMBERS, Menu.NONE, getString(R.string.action_wf_update_project_members));
                }
            } else if (projectStatus == ProjectStatuses.STARTED) {
                if ((projectInformationViewModel.OwnerId == AppConfiguration.getUserID()) || AppConfiguration.getUser().canDo(PermissionCodes.CanManageAllProjects) || AppConfiguration.getUser().canDo(PermissionCodes.CanPlanProjects)) {
                    mMenu.add(Menu.NONE, Constants.MENU_ITEM_ACTION_PAUSE, Menu.NONE, getString(R.string.action_wf_pause));
                    mMenu.add(Menu.NONE, Constants.MENU_ITEM_ACTION_CANCEL, Menu.NONE, getString(R.string.action_wf_cancel));
                    mMenu.add(Menu.NONE, Constants.MENU_ITEM_ACTION_SUBMIT, Menu.NONE, getString(R.string.action_wf_submit));
                    mMenu.add(Menu.NONE, Constants.MENU_ITEM_ACTION_REASSIGN_MEMBERS, Menu.NONE, getString(R.string.action_wf_update_project_members));
                }

                // Resetting the baseline depends only on the manage-all permission, not on
                // ownership.
                if (AppConfiguration.getUser().canDo(PermissionCodes.CanManageAllProjects)) {
                    mMenu.add(Menu.NONE, Constants.MENU_ITEM_ACTION_RESET_BASELINE, Menu.NONE, getString(R.string.action_wf_reset_baseline));
                }
            } else if (projectStatus == ProjectStatuses.SUBMITTED) {
                // Approve and reject need the manage-all permission; being the owner does not add
                // them.
                if (AppConfiguration.getUser().canDo(PermissionCodes.CanManageAllProjects)) {
                    mMenu.add(Menu.NONE, Constants.MENU_ITEM_ACTION_APPROVE, Menu.NONE, getString(R.string.action_wf_approve));
                    mMenu.add(Menu.NONE, Constants.MENU_ITEM_ACTION_REJECT, Menu.NONE, getString(R.string.action_wf_reject));
                }
            } else if (projectStatus == ProjectStatuses.ONHOLD) {
                // Resume uses the same owner, manage-all or planning test as starting.
                if ((projectInformationViewModel.OwnerId == AppConfiguration.getUserID()) || AppConfiguration.getUser().canDo(PermissionCodes.CanManageAllProjects) || AppConfiguration.getUser().canDo(PermissionCodes.CanPlanProjects)) {
                    mMenu.add(Menu.NONE, Constants.MENU_ITEM_ACTION_RESUME, Menu.NONE, getString(R.string.action_wf_resume));
                }
            }
        }
    }

    /**
     * Sends the delete request only after the user confirms.
     */
    protected void deleteProject() {
        new MaterialDialog.Builder(this).title(R.string.lbl_confirm).content(R.string.lbl_delete_project_confirm).positiveText(R.string.OkButton).negativeText(R.string.CancelButton).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // delete event
                mProgressDialog = new MaterialDialog.Builder(ProjectInformationView.this)
                        .title(R.string.lbl_deleting)
                        .content(R.string.please_wait)
                        .progress(true, 0)
                        .build();
                // Shown before the request starts; both callbacks below dismiss it.
                mProgressDialog.show();

                // send request to the server
                APIHandler.getProjectsApiInterfaceWithToken().deleteProject("", projectID, new Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {

                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        // The project is gone, so the screen closes without setting a result.
                        ProjectInformationView.this.finish();
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // Shows a generic error; unlike updateProjectStatus, the response body is
                        // not read.
                        DialogsHelper.showErrorDialog(ProjectInformationView.this);
                    }
                });
            }

            // Neutral and negative do nothing, so cancelling just closes the confirmation.
            @Override
            public void onNeutral(MaterialDialog dialog) {
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
            }
        }).show();
    }

    /**
     * Asks for a note and sends it with the chosen action. The false argument to input disallows
     * empty input, so OK stays disabled until some text is typed.
     */
    protected void updateProjectStatus(final WorkflowActions action) {
        new MaterialDialog.Builder(this)
                .title(R.string.lbl_action_confirm)
                .content(R.string.lbl_add_notes_to_action)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.OkButton)
                .negativeText(R.string.CancelButton)
                .input(getString(R.string.hint_notes), "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        mProgressDialog = new MaterialDialog.Builder(ProjectInformationView.this)
                                .title(R.string.ConnectingServer)
                                .content(R.string.please_wait)
                                .progress(true, 0)
                                .build();
                        mProgressDialog.show();

                        // send request to the server
                        APIHandler.getProjectsApiInterfaceWithToken().updateProjectStatus(new ProjectStatusUpdateRequest(projectID, action, input.toString()), new Callback<Object>() {
                            @Override
                            public void success(Object o, Response response) {

                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }

                                // On success the screen closes instead of reloading.
                                ProjectInformationView.this.finish();
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                // Parses the error body into ErrorResponse; the checks that follow
                                // fall back to the generic dialog when nothing was parsed or the
                                // message is absent or empty.
                                ErrorResponse errorResponse = (ErrorResponse) retrofitError.getBodyAs(ErrorResponse.class);
                                if (errorResponse != null && errorResponse.message != null && !errorResponse.message.isEmpty()) {
                                    // Shows the server's own message, such as the reason a
                                    // transition was refused.
                                    DialogsHelper.showErrorDialog(ProjectInformationView.this, errorResponse.message);
                                } else {
                                    DialogsHelper.showErrorDialog(ProjectInformationView.this);
                                }
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Same confirm, progress and finish flow as deleteProject, but calls the baseline reset with
     * the project id.
     */
    protected void resetProjectBaseline() {
        new MaterialDialog.Builder(this).title(R.string.lbl_confirm).content(R.string.lbl_reset_project_baseline_confirm).positiveText(R.string.OkButton).negativeText(R.string.CancelButton).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                mProgressDialog = new MaterialDialog.Builder(ProjectInformationView.this)
                        .title(R.string.ConnectingServer)
                        .content(R.string.please_wait)
                        .progress(true, 0)
                        .build();
                mProgressDialog.show();

                // send request to the server
                APIHandler.getProjectsApiInterfaceWithToken().resetProjectBaseline("", projectID, new Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {

                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        // Closes the screen after a successful reset.
                        ProjectInformationView.this.finish();
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // Shows a generic error without reading the response body.
                        DialogsHelper.showErrorDialog(ProjectInformationView.this);
                    }
                });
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
     * Does nothing until setupActionsMenu has stored the view model; otherwise passes that view
     * model as the "Project" extra.
     */
    protected void startUpdateProjectMembersActivity() {
        if (this.projectInformationViewModel != null) {
            Intent addUpdateProjectMembersActivity = new Intent(this, UpdateProjectMembersActivity.class);
            addUpdateProjectMembersActivity.putExtra("Project", projectInformationViewModel);
            startActivityForResult(addUpdateProjectMembersActivity, 0);
        }

    }

    /**
     * Creates the four pages by position and keeps references to pages 0, 2 and 3 so
     * onActivityResult can forward results to them. As an inner class it can call the activity's
     * getResources when its titles are built.
     */
    public class MyPagerAdapter extends CustomFragmentPagerAdapter {
        /**
         * Page 0; set in getItem and null before that page has been created.
         */
        public ProjectFragmentsManager mProjectInfoFragment;
        public ProjectFragmentsManager mSchedulingFragment;
        /**
         * Page 3, the page titled Tasks.
         */
        public ProjectFragmentsManager mTrackingFragment;

        /**
         * The order here fixes the positions: 0 Information, 1 Planning, 2 Schedule, 3 Tasks.
         */
        private final String[] TITLES = {getResources().getString(R.string.Information), getResources().getString(R.string.Planning), getResources().getString(R.string.Schedule), getResources().getString(R.string.Tasks)};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Valid only for positions 0 to 3; anything else throws.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            // Four pages, which the offscreen limit of 3 in onCreate relies on to keep every page
            // alive.
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {

            // A new page is made on each call, and the stored reference is replaced with it; page
            // 1 is created but not stored.
            ProjectFragmentsManager fragment = ProjectFragmentsManager.newInstance(position);

            if (position == 0) {
                mProjectInfoFragment = fragment;
            } else if (position == 2) {
                mSchedulingFragment = fragment;
            } else if (position == 3) {
                mTrackingFragment = fragment;
            }

            return fragment;
        }

    }
}
