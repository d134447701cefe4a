/*
 * Lets a user create, view, update or delete one task of a project, talking to the project API
 * through Retrofit callbacks. onCreate binds the form, turns the group, category, unit and
 * predecessor fields into pickers that open single-choice dialogs, and fills the form when a task
 * arrives in the intent. Each picker records its choice in two view tags: SelectionIndex holds the
 * dialog position and SelectionValue holds the chosen id. Later dialogs and the save path read
 * those tags back. saveTask runs the annotation checks declared on the fields, copies the form
 * into the shared taskViewModel, then sends an add or an update depending on whether that model
 * has an Id. Save and delete report back to the caller through setResult codes before finishing.
 */
package teldevel.com.booklet;

import teldevel.com.booklet.entities.constants.TaskTypes;
import teldevel.com.booklet.entities.projects.ProjectTaskGroup;
import teldevel.com.booklet.entities.projects.Task;
import teldevel.com.booklet.entities.projects.TaskGroupViewModel;
import teldevel.com.booklet.entities.projects.TaskViewModel;
import teldevel.com.booklet.entities.projects.UnitOfMeasurmentView;
import teldevel.com.booklet.entities.requests.TaskRequest;
import teldevel.com.booklet.entities.templates.ProjectTemplateViewModel;
import teldevel.com.booklet.enums.PermissionCodes;
import teldevel.com.booklet.enums.ProjectStatuses;
import teldevel.com.booklet.helpers.AppConfiguration;
import teldevel.com.booklet.helpers.DialogsHelper;
import teldevel.com.booklet.misc.Constants;
import teldevel.com.booklet.services.APIHandler;
import teldevel.com.booklet.ui.activities.BaseActivity;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.annotations.Joined;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;
import eu.inmite.android.lib.validations.form.validators.BaseValidator;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Edit rights depend on both the ProjectStatus intent extra and the CanPlanProjects permission.
 * The same status test appears in onCreate and onCreateOptionsMenu, so both must change together.
 */
public class CreateTask extends BaseActivity {
    /**
     * Template id from the projectTemplate extra, 0 when absent. Only showTaskGroupDialogObsolete
     * reads it, to pick that template's groups.
     */
    public int templateID;
    /**
     * Wraps the custom unit field; showUnitsDialog makes it visible only when the trailing New
     * entry is picked.
     */
    View mCustomUnitContainerView;
    /**
     * Duration is shown for Labor tasks and quantity for all other types. onCreate and the
     * category dialog keep exactly one of these two containers visible.
     */
    View mDurationContainerView;
    View mQuantityContainerView;
    EditText txtTaskDescription;
    /**
     * FormValidator.validate(this, ...) in saveTask reads these annotations from the activity's
     * fields. Each Joined validator receives the texts of the listed views in the listed order,
     * and order ranks the checks. Here the texts are the group field and the custom group name.
     */
    @Joined(value = {R.id.txtTaskGroup, R.id.txtCustomTaskGroupName},
            messageId = R.string.TaskCustomGroupIsRequired,
            order = 3,
            validator = CustomTaskGroupValidator.class)
    EditText txtCustomGroup;
    @NotEmpty(messageId = R.string.TaskGroupIsRequired, order = 2)
    EditText txtTaskGroup;
    @NotEmpty(messageId = R.string.TaskNameIsRequired, order = 1)
    EditText txtTaskName;
    /**
     * Joined to the category text so that a duration is required only when the category reads
     * Labor.
     */
    @Joined(value = {R.id.txtTaskCategory, R.id.txtDuration},
            messageId = R.string.TaskDurationIsRequired,
            order = 5,
            validator = TaskDurationValidator.class)
    EditText txtDuration;
    /**
     * The predecessor field is required even though its first choice only means starting with the
     * project; it is checked last.
     */
    @NotEmpty(messageId = R.string.PlannedDateIsRequired, order = 7)
    EditText txtStartsAfter;
    @NotEmpty(messageId = R.string.TaskTypeIsRequired, order = 4)
    EditText txtTaskCategory;
    /**
     * Unit and quantity share one validator, so each is required only when the category text is
     * Material.
     */
    @Joined(value = {R.id.txtTaskCategory, R.id.txtUnitValue},
            messageId = R.string.TaskUnitIsRequired,
            order = 5,
            validator = TaskUnitAndQuantityValidator.class)
    EditText txtUnit;
    @Joined(value = {R.id.txtTaskCategory, R.id.txtQuantity},
            messageId = R.string.TaskQuantityIsRequired,
            order = 5,
            validator = TaskUnitAndQuantityValidator.class)
    EditText txtQuantity;
    /**
     * Passes the category, the picked unit and the custom unit text; the custom name is required
     * only for Material with New picked.
     */
    @Joined(value = {R.id.txtTaskCategory, R.id.txtUnitValue, R.id.txtUnitValueCustom},
            messageId = R.string.TaskUnitIsRequired,
            order = 5,
            validator = CustomTaskUnitValidator.class)
    EditText txtUnitCustom;
    /**
     * Groups from the last loaded group dialog, null until one loads. collectTaskInformation
     * treats the position equal to its size as the New entry.
     */
    private List<TaskGroupViewModel> TaskGroups;
    private TextInputLayout ilCustomTaskGroupName;
    private int projectId;
    /**
     * Holds either the task being edited or a fresh one, and a null Id is what makes saveTask add
     * instead of update. collectTaskInformation writes the form into this same object.
     */
    private TaskViewModel taskViewModel = new TaskViewModel();
    private MaterialDialog unitLoaderDialog;
    /**
     * Units of the chosen category, in the same order as the unit dialog entries, so a picked
     * position indexes straight into this list.
     */
    private List<UnitOfMeasurmentView> unitOfMeasurmentView;
    private Button btnSaveTask;
    /**
     * Loader shared by saveTask and deleteTask.
     */
    private MaterialDialog savingLoader;
    private DatePicker datePicker;
    private List<ProjectTaskGroup> _mProjectSchedule;
    private MaterialDialog taskGroupLoaderDialog;
    private MaterialDialog scheduleLoaderDialog;

    /**
     * Order matters here. View lookups must come before the listeners are attached, and the
     * default -1 and 0 tags must be set before the intent values, which overwrite them for an
     * existing task.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_task);
        txtDuration = (EditText) findViewById(R.id.txtDuration);
        txtTaskDescription = (EditText) findViewById(R.id.txtTaskDescription);
        txtQuantity = (EditText) findViewById(R.id.txtQuantity);
        txtCustomGroup = (EditText) findViewById(R.id.txtCustomTaskGroupName);
        ilCustomTaskGroupName = (TextInputLayout) findViewById(R.id.ilCustomTaskGroupName);
        txtTaskGroup = (EditText) findViewById(R.id.txtTaskGroup);
        txtTaskName = (EditText) findViewById(R.id.txtTaskName);
        txtTaskDescription = (EditText) findViewById(R.id.txtTaskDescription);
        txtUnit = (EditText) findViewById(R.id.txtUnitValue);
        txtStartsAfter = (EditText) findViewById(R.id.txtStartAfter);
        txtTaskCategory = (EditText) findViewById(R.id.txtTaskCategory);
        mDurationContainerView = findViewById(R.id.durationContainer);
        mQuantityContainerView = findViewById(R.id.llQuantityContainer);
        txtUnitCustom = (EditText) findViewById(R.id.txtUnitValueCustom);
        mCustomUnitContainerView = findViewById(R.id.txtUnitValueCustomContainer);
        btnSaveTask = (Button) findViewById(R.id.btnSaveTask);
        // selection fields open dialogs instead of accepting typed input
        txtTaskGroup.setKeyListener(null);
        // Both a click and gaining focus open the dialog, so reaching the field without tapping it
        // still shows the picker.
        txtTaskGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTaskGroupDialog();
            }
        });
        txtTaskGroup.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    showTaskGroupDialog();
                }
            }
        });

        txtTaskCategory.setKeyListener(null);
        txtTaskCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTaskCategoriesDialog();
            }
        });
        txtTaskCategory.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    showTaskCategoriesDialog();
                }
            }
        });

        txtUnit.setKeyListener(null);
        // -1 preselects nothing in the unit dialog until a unit has been picked.
        txtUnit.setTag(R.string.SelectionIndex, -1);
        txtUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnitsDialog();
            }
        });
        txtUnit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showUnitsDialog();
                }
            }
        });
        txtStartsAfter.setKeyListener(null);
        txtStartsAfter.setTag(R.string.SelectionIndex, -1);
        txtStartsAfter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTaskToStartAfter();
            }
        });
        txtStartsAfter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showTaskToStartAfter();
                }
            }
        });

        // Group and category need the same -1 starting index as unit and predecessor. Category 0
        // matches no unit, so the units list offers only "New" until a category is chosen.
        txtTaskGroup.setTag(R.string.SelectionIndex, -1);
        txtTaskCategory.setTag(R.string.SelectionIndex, -1);
        txtTaskCategory.setTag(R.string.SelectionValue, 0);
        //initial values
        templateID = getIntent().getIntExtra("projectTemplate", 0);
        // Defaults to 0 when the extra is missing; every API request on this screen passes this
        // id.
        projectId = getIntent().getIntExtra("projectId", 0);
        // A serialized task in the Task extra switches the screen to edit mode. Without it, a new
        // empty model is used.
        taskViewModel = (TaskViewModel) getIntent().getSerializableExtra("Task");
        if (taskViewModel == null) {
            taskViewModel = new TaskViewModel();
        } else {
            setTitle(R.string.title_activity_update_task);
            txtTaskName.setText(taskViewModel.Name);
            txtTaskDescription.setText(taskViewModel.Description);
            txtUnit.setText(taskViewModel.UnitOfMeasurment);
            // Quantity is shown with two decimals, so 3.5 becomes 3.50. Locale.US keeps the point
            // as separator, so Double.parseDouble in collectTaskInformation can read the text
            // back.
            txtQuantity.setText(String.format(Locale.US, "%.2f", taskViewModel.UnitOfMeasurmentValue));
            txtDuration.setText(String.format(Locale.US, "%d", taskViewModel.DurationInDays));
            txtTaskCategory.setText(TaskTypes.GetName(taskViewModel.TaskTypeId));
            // The category dialog position is derived as TaskTypeId - 1, so id 2 maps to the
            // second entry of the task type list.
            txtTaskCategory.setTag(R.string.SelectionIndex, (taskViewModel.TaskTypeId - 1));
            txtTaskCategory.setTag(R.string.SelectionValue, taskViewModel.TaskTypeId);
            // The category of an existing task cannot change. The field is disabled and its
            // listeners are replaced by ones that do nothing.
            txtTaskCategory.setEnabled(false);
            txtTaskCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            txtTaskCategory.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                }
            });

            // Labor tasks show duration instead of quantity, matching what the category dialog
            // does on a new pick.
            if (taskViewModel.TaskTypeId == TaskTypes.Labor) {
                mQuantityContainerView.setVisibility(View.GONE);
                mDurationContainerView.setVisibility(View.VISIBLE);
            } else {
                mQuantityContainerView.setVisibility(View.VISIBLE);
                mDurationContainerView.setVisibility(View.GONE);

            }
            txtTaskGroup.setText(taskViewModel.TaskGroupName);
            // Only the id is stored, not the index. The group dialog therefore opens with nothing
            // preselected while the saved id still applies.
            txtTaskGroup.setTag(R.string.SelectionValue, taskViewModel.TaskGroupId);
            // No predecessor maps to the first list entry, index 0, which saveTask turns back into
            // a null PredecessorId.
            if (taskViewModel.PredecessorId == null) {
                txtStartsAfter.setText(getString(R.string.lbl_after_project_start));
                txtStartsAfter.setTag(R.string.SelectionValue, null);
                txtStartsAfter.setTag(R.string.SelectionIndex, 0);
            } else {
                txtStartsAfter.setText(taskViewModel.PredecessorDisplayName);
                // The index stays -1 here, so saveTask parses this id as a UUID instead of
                // treating it as starting after the project start.
                txtStartsAfter.setTag(R.string.SelectionValue, taskViewModel.PredecessorId);

            }

        }
        // A missing extra yields Short.MAX_VALUE, and the screen is editable only when the value
        // equals the CREATED, MODIFIED or STARTED status.
        int status = getIntent().getShortExtra("ProjectStatus", Short.MAX_VALUE);
        boolean canEditMode = false;
        if (status == ProjectStatuses.CREATED.getValue() || status == ProjectStatuses.MODIFIED.getValue() ||
                status == ProjectStatuses.STARTED.getValue())
            canEditMode = true;
        else {
            btnSaveTask.setVisibility(View.INVISIBLE);

        }

        // Even in an editable status, saving and editing also need the CanPlanProjects permission.
        // canEditMode is narrowed to that check so the field disabling below also applies to users
        // without it.
        if (canEditMode) {
            btnSaveTask.setVisibility(AppConfiguration.getUser().canDo(PermissionCodes.CanPlanProjects)
                    ? View.VISIBLE : View.INVISIBLE);
            canEditMode = AppConfiguration.getUser().canDo(PermissionCodes.CanPlanProjects);
        }
        //ConfigureEditMode
        if (!canEditMode) {
            txtStartsAfter.setEnabled(false);
            txtTaskGroup.setEnabled(false);
            txtTaskName.setEnabled(false);
            txtTaskDescription.setEnabled(false);
            txtQuantity.setEnabled(false);
            txtTaskCategory.setEnabled(false);
            txtUnitCustom.setEnabled(false);
            txtUnit.setEnabled(false);
            txtCustomGroup.setEnabled(false);
            txtDuration.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Delete is offered only for an existing task, with the planning permission, in the same
        // editable statuses that onCreate uses. True is returned either way, so an empty menu is
        // still accepted.
        int status = getIntent().getShortExtra("ProjectStatus", Short.MAX_VALUE);
        if (getIntent().getSerializableExtra("Task") != null && AppConfiguration.getUser().canDo(PermissionCodes.CanPlanProjects))
            if (status == ProjectStatuses.CREATED.getValue() ||
                    status == ProjectStatuses.MODIFIED.getValue() || status == ProjectStatuses.STARTED.getValue()) {
                getMenuInflater().inflate(R.menu.menu_update_task, menu);

            }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        // Only the delete action is handled here; all other items go to BaseActivity.
        if (item.getItemId() == R.id.action_delete) {
            deleteTask();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Fetches the project's tasks each time the picker opens and offers them as predecessors, with
     * the project start entry first. Picking entry 0 stores value 0, and picking entry n stores
     * the Id of the n-th remaining task.
     */
    private void showTaskToStartAfter() {
        try {
            scheduleLoaderDialog = DialogsHelper.getLoaderDialog(CreateTask.this);
            scheduleLoaderDialog.show();
            APIHandler.getProjectsApiInterfaceWithToken().getTasks(projectId, new retrofit.Callback<List<Task>>() {
                @Override
                public void success(final List<Task> tasks, Response response) {
                    scheduleLoaderDialog.dismiss();
                    ArrayList<CharSequence> taskNames = new ArrayList<CharSequence>();
                    taskNames.add(getString(R.string.lbl_after_project_start));
                    // Example: tasks A, B and C, with B being edited, give the entries project
                    // start, A and C, and tasks shrinks to A and C. Entry 2 then maps to
                    // tasks.get(1), which is C. The i-- after remove makes the loop recheck the
                    // index the next task slid into.
                    for (int i = 0; i < tasks.size(); i++) {
                        // The task being edited is left out of the list of its own possible
                        // predecessors, and out of tasks, so a picked index finds its task.
                        if (taskViewModel == null || !tasks.get(i).Id.equals(taskViewModel.Id))
                            taskNames.add(String.format("%s: %s", tasks.get(i).GroupName, tasks.get(i).Name));
                        else
                            tasks.remove(i--);
                    }

                    // The String array is sized exactly to the entries, so toArray fills it
                    // instead of allocating another.
                    CharSequence taskNamesArray[] = new String[taskNames.size()];
                    taskNamesArray = taskNames.toArray(taskNamesArray);
                    new MaterialDialog.Builder(CreateTask.this)
                            .title(getString(R.string.lbl_predecessors))
                            .items(taskNamesArray)
                            .itemsCallbackSingleChoice(Integer.parseInt(txtStartsAfter.getTag(R.string.SelectionIndex).toString()), new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    // A negative which means no entry is chosen, so the field
                                    // keeps its previous text and tags.
                                    if (which >= 0) {
                                        txtStartsAfter.setText(text);
                                        txtStartsAfter.setTag(R.string.SelectionIndex, which);
                                        // Index 0 stores 0 as the value. saveTask checks the index
                                        // rather than this value, so the 0 is never parsed as a
                                        // UUID.
                                        if (which == 0) {
                                            txtStartsAfter.setTag(R.string.SelectionValue, 0);
                                        } else {
                                            // which - 1 skips the leading project start entry.
                                            txtStartsAfter.setTag(R.string.SelectionValue, tasks.get(which - 1).Id);
                                        }
                                    }
                                    return false;
                                }
                            })
                            .positiveText(R.string.OkButton)
                            .negativeText(R.string.CancelButton)
                            .show();
                }

                @Override
                public void failure(RetrofitError error) {
                    // The loader is closed on failure too, before the error dialog appears.
                    scheduleLoaderDialog.dismiss();
                    DialogsHelper.showErrorDialog(CreateTask.this);
                }
            });

        } catch (Exception e) {
            DialogsHelper.showErrorDialog(CreateTask.this);
        }

    }

    /**
     * Loads the project's units and offers only those whose TaskTypeId matches the chosen
     * category. "New" is always the last entry, and the only one before a category is chosen.
     */
    private void showUnitsDialog() {
        // The loader is created before the try so the catch block can always dismiss it.
        unitLoaderDialog = DialogsHelper.getLoaderDialog(CreateTask.this);
        unitLoaderDialog.show();
        try {
            // The request asks for all units of the project, and the category filter is applied
            // below on the device.
            APIHandler.getProjectsApiInterfaceWithToken()
                    .getProjectUnitsOfMeasurement("", projectId, new retrofit.Callback<List<UnitOfMeasurmentView>>() {
                        @Override
                        public void success(final List<UnitOfMeasurmentView> _unitOfMeasurmentView, Response response) {
                            // Only the listed units are kept, so a picked position finds its unit.
                            unitOfMeasurmentView = new ArrayList<UnitOfMeasurmentView>();
                            final List<CharSequence> unites = new ArrayList<CharSequence>();
                            for (int i = 0; i < _unitOfMeasurmentView.size(); i++) {
                                // Example: with category id 2 and units Bag (type 2), Hour (type
                                // 1) and Lot (type 2), only Bag and Lot are kept, and the dialog
                                // shows Bag, Lot and New. Before any category pick the tag holds
                                // 0.
                                if (_unitOfMeasurmentView.get(i).TaskTypeId == Integer.parseInt(txtTaskCategory
                                        .getTag(R.string.SelectionValue).toString())) {
                                    unites.add(_unitOfMeasurmentView.get(i).Name);
                                    unitOfMeasurmentView.add(_unitOfMeasurmentView.get(i));
                                }
                            }

                            // The one-slot array only gives toArray its element type. toArray
                            // returns a new array of the right size whenever the list holds more
                            // than one entry.
                            CharSequence unitsArray[] = new CharSequence[1];
                            unites.add(getString(R.string.New));
                            unitLoaderDialog.dismiss();
                            new MaterialDialog.Builder(CreateTask.this)
                                    .title(R.string.lbl_units)
                                    .items(unites.toArray(unitsArray))
                                    .itemsCallbackSingleChoice(Integer.parseInt(txtUnit.getTag(R.string.SelectionIndex).toString()), new MaterialDialog.ListCallbackSingleChoice() {
                                        @Override
                                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                            if (which >= 0) {
                                                txtUnit.setText(text);
                                                txtUnit.setTag(R.string.SelectionIndex, which);
                                                // The trailing "New" entry has no unit and stores 0.
                                                txtUnit.setTag(R.string.SelectionValue, which < unitOfMeasurmentView.size()
                                                        ? unitOfMeasurmentView.get(which).Id : 0);
                                                // A unit named lot, in any case, fixes the quantity
                                                // at 0 and locks the field. Any other unit unlocks
                                                // it again.
                                                if (text.toString().toLowerCase().equals("lot")) {
                                                    txtQuantity.setText("0");
                                                    txtQuantity.setEnabled(false);
                                                } else {
                                                    txtQuantity.setEnabled(true);
                                                }

                                                // The last entry is always New, so the custom unit
                                                // field appears only for it. In the example above,
                                                // which 2 shows the field, and which 0 or 1 hides
                                                // it.
                                                if (which == unites.size() - 1) {
                                                    mCustomUnitContainerView.setVisibility(View.VISIBLE);
                                                } else {
                                                    mCustomUnitContainerView.setVisibility(View.GONE);
                                                }
                                            }
                                            return false;
                                        }
                                    })
                                    .positiveText(R.string.OkButton)
                                    .negativeText(R.string.CancelButton)
                                    .show();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            unitLoaderDialog.dismiss();
                            DialogsHelper.showErrorDialog(CreateTask.this);
                        }
                    });
        } catch (Exception ex) {
            // If starting the request throws, the loader is closed and no error dialog is shown.
            unitLoaderDialog.dismiss();
        }
    }

    /**
     * Shows the fixed task type list from resources, so unlike the other pickers it needs no
     * request. Picking Labor shows duration and hides quantity. Any other type resets duration to
     * 0 and shows quantity.
     */
    private void showTaskCategoriesDialog() {
        new MaterialDialog.Builder(CreateTask.this)
                .title(R.string.lbl_task_categories)
                .items(R.array.TaskTypes)
                .itemsCallbackSingleChoice(Integer.parseInt(txtTaskCategory.getTag(R.string.SelectionIndex).toString()), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which >= 0) {
                            txtTaskCategory.setText(text);
                            txtTaskCategory.setTag(R.string.SelectionIndex, which);
                            // The id comes from the display text through TaskTypes.getID, not from
                            // the position, so the stored value follows the name mapping in
                            // TaskTypes.
                            int taskTypeId = TaskTypes.getID(text.toString());
                            txtTaskCategory.setTag(R.string.SelectionValue, taskTypeId);
                            if (taskTypeId == TaskTypes.Labor) {
                                mDurationContainerView.setVisibility(View.VISIBLE);
                                mQuantityContainerView.setVisibility(View.GONE);
                            } else {
                                // This 0 reaches collectTaskInformation. Material then overrides
                                // it with one day, while other non-Labor types are saved with a
                                // duration of 0.
                                txtDuration.setText("0");
                                mDurationContainerView.setVisibility(View.GONE);
                                mQuantityContainerView.setVisibility(View.VISIBLE);

                            }
                        }
                        return false;
                    }
                }).positiveText(R.string.OkButton)
                .negativeText(R.string.CancelButton)
                .show();

    }

    /**
     * Builds the group list from the template matching templateID among all fetched templates. If
     * none matches, the list is empty and only New is offered. Selection then behaves as in
     * showTaskGroupDialog.
     */
    public void showTaskGroupDialogObsolete() {
        try {
            taskGroupLoaderDialog = DialogsHelper.getLoaderDialog(CreateTask.this);
            taskGroupLoaderDialog.show();
            APIHandler.getTemplatesApiInterfaceWithToken()
                    .getTemplatesInformation("", new retrofit.Callback<List<ProjectTemplateViewModel>>() {
                        @Override
                        public void success(List<ProjectTemplateViewModel> projectTemplateViewModels, Response response) {
                            TaskGroups = new ArrayList<TaskGroupViewModel>();
                            for (ProjectTemplateViewModel projectTemplateViewModel : projectTemplateViewModels) {
                                if (projectTemplateViewModel.Id == templateID) {
                                    TaskGroups = projectTemplateViewModel.TaskGroups;
                                }
                            }
                            // One slot more than the number of groups, for the trailing New entry.
                            String[] taskGroup = new String[TaskGroups.size() + 1];
                            for (int i = 0; i < TaskGroups.size(); i++) {
                                taskGroup[i] = TaskGroups.get(i).Name;
                            }
                            taskGroup[taskGroup.length - 1] = getResources().getString(R.string.New);
                            taskGroupLoaderDialog.dismiss();
                            new MaterialDialog.Builder(CreateTask.this)
                                    .title(R.string.lbl_task_groups)
                                    .items(taskGroup)
                                    .itemsCallbackSingleChoice(Integer.parseInt(txtTaskGroup.getTag(R.string.SelectionIndex).toString()), new MaterialDialog.ListCallbackSingleChoice() {
                                        @Override
                                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                            if (which >= 0) {
                                                txtTaskGroup.setText(text);
                                                txtTaskGroup.setTag(R.string.SelectionIndex, which);

                                                if (which < TaskGroups.size()) {
                                                    ilCustomTaskGroupName.setVisibility(View.GONE);
                                                    txtTaskGroup.setTag(R.string.SelectionValue, TaskGroups.get(which).Id);
                                                } else {
                                                    ilCustomTaskGroupName.setVisibility(View.VISIBLE);
                                                    txtCustomGroup.requestFocus();
                                                }
                                            }
                                            return false;
                                        }
                                    })
                                    .positiveText(R.string.OkButton)
                                    .negativeText(R.string.CancelButton)
                                    .show();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            taskGroupLoaderDialog.dismiss();
                            DialogsHelper.showErrorDialog(CreateTask.this);
                        }
                    });
        } catch (Exception e) {
            taskGroupLoaderDialog.dismiss();
            DialogsHelper.showErrorDialog(CreateTask.this);
        }
    }


    /**
     * Fetches the project's groups and shows them with New appended. A real group stores its Id in
     * the tag. New leaves the stored id as it was and reveals the custom name field, and
     * collectTaskInformation recognises New by its position. Example: groups Foundation and Roof
     * give entries 0 and 1, with New at 2, which equals TaskGroups.size().
     */
    public void showTaskGroupDialog() {
        try {
            taskGroupLoaderDialog = DialogsHelper.getLoaderDialog(CreateTask.this);
            taskGroupLoaderDialog.show();
            APIHandler.getProjectsApiInterfaceWithToken()
                    .getProjectTaskGroups("", projectId, new retrofit.Callback<ArrayList<TaskGroupViewModel>>() {
                        @Override
                        public void success(ArrayList<TaskGroupViewModel> taskGroups, Response response) {
                            // Kept in the field so collectTaskInformation can later tell whether
                            // the chosen position is New.
                            TaskGroups = taskGroups;
                            String[] taskGroup = new String[TaskGroups.size() + 1];
                            for (int i = 0; i < TaskGroups.size(); i++) {
                                taskGroup[i] = TaskGroups.get(i).Name;
                            }
                            taskGroup[taskGroup.length - 1] = getResources().getString(R.string.New);
                            taskGroupLoaderDialog.dismiss();
                            new MaterialDialog.Builder(CreateTask.this)
                                    .title(R.string.lbl_task_groups)
                                    .items(taskGroup)
                                    .itemsCallbackSingleChoice(Integer.parseInt(txtTaskGroup.getTag(R.string.SelectionIndex).toString()), new MaterialDialog.ListCallbackSingleChoice() {
                                        @Override
                                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                            if (which >= 0) {
                                                txtTaskGroup.setText(text);
                                                txtTaskGroup.setTag(R.string.SelectionIndex, which);

                                                // Positions below the list size are real groups; the
                                                // one equal to it is New, whose name must be typed
                                                // into the custom field that gets focus.
                                                if (which < TaskGroups.size()) {
                                                    ilCustomTaskGroupName.setVisibility(View.GONE);
                                                    txtTaskGroup.setTag(R.string.SelectionValue, TaskGroups.get(which).Id);
                                                } else {
                                                    ilCustomTaskGroupName.setVisibility(View.VISIBLE);
                                                    txtCustomGroup.requestFocus();
                                                }
                                            }
                                            return false;
                                        }
                                    })
                                    .positiveText(R.string.OkButton)
                                    .negativeText(R.string.CancelButton)
                                    .show();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            taskGroupLoaderDialog.dismiss();
                            DialogsHelper.showErrorDialog(CreateTask.this);
                        }
                    });
        } catch (Exception e) {
            taskGroupLoaderDialog.dismiss();
            DialogsHelper.showErrorDialog(CreateTask.this);
        }
    }

    /**
     * Copies the form into taskViewModel and returns that same object; saveTask ignores the return
     * value and reads the field. Group fields change only when a group list was loaded on this
     * screen, so an edited task whose group dialog was never opened keeps its original group name
     * and id.
     */
    private TaskViewModel collectTaskInformation() {
        if (TaskGroups != null) {
            // An index equal to the list size means New, so the typed name is sent with id 0.
            // Example: with 2 groups, index 2 takes the text of txtCustomGroup.
            if (Integer.parseInt(txtTaskGroup.getTag(R.string.SelectionIndex).toString()) == TaskGroups.size()) {
                taskViewModel.TaskGroupName = txtCustomGroup.getText().toString();
                taskViewModel.TaskGroupId = 0;
            } else {
                taskViewModel.TaskGroupName = txtTaskGroup.getText().toString();
                taskViewModel.TaskGroupId = Integer.parseInt(txtTaskGroup.getTag(R.string.SelectionValue).toString());
            }
        }
        taskViewModel.Name = txtTaskName.getText().toString();
        taskViewModel.Description = txtTaskDescription.getText().toString();
        taskViewModel.TaskTypeId = Integer.parseInt(txtTaskCategory.getTag(R.string.SelectionValue).toString());
        // When New was picked, the unit dialog put the text New into the field, so the custom unit
        // text is used instead. The comparison ignores case.
        taskViewModel.UnitOfMeasurment = txtUnit.getText().toString().equalsIgnoreCase(getString(R.string.New))
                ? txtUnitCustom.getText().toString()
                : txtUnit.getText().toString();
        // An empty quantity counts as 0.
        taskViewModel.UnitOfMeasurmentValue = (txtQuantity.getText().toString().isEmpty()) ? 0d
                : Double.parseDouble(txtQuantity.getText().toString());
        taskViewModel.ProjectId = projectId;
        // Material always gets one day. Other types use the entered duration, or one day when it
        // is empty.
        if (taskViewModel.TaskTypeId == TaskTypes.Material) {
            taskViewModel.DurationInDays = 1;
        } else {
            taskViewModel.DurationInDays = txtDuration.getText().toString().isEmpty() ? 1 : Integer.parseInt(txtDuration.getText().toString());
        }
        // PlannedDate is created once and then appended to, so each call adds another entry with
        // the predecessor text and keeps the earlier ones.
        if (taskViewModel.PlannedDate == null) {
            taskViewModel.PlannedDate = new ArrayList<String>();

        }
        taskViewModel.PlannedDate.add(txtStartsAfter.getText().toString());
        return taskViewModel;
    }

    /**
     * Proceeds only if every annotated field passes; SimpleErrorPopupCallback shows the failures.
     * The view argument is not used.
     */
    public void saveTask(View view) {
        if (FormValidator.validate(this, new SimpleErrorPopupCallback(this))) {
            collectTaskInformation();

            try {
                savingLoader = DialogsHelper.getLoaderDialog(CreateTask.this);
                savingLoader.show();
                // The request is filled from the collected model, with projectId taken from the
                // field, which collectTaskInformation has also copied into the model.
                TaskRequest taskRequest = new TaskRequest();
                taskRequest.Id = taskViewModel.Id;
                taskRequest.TaskTypeId = taskViewModel.TaskTypeId;
                taskRequest.TaskGroupId = taskViewModel.TaskGroupId;
                taskRequest.Description = taskViewModel.Description;
                taskRequest.UnitOfMeasurmentValue = taskViewModel.UnitOfMeasurmentValue;
                taskRequest.UnitOfMeasurmentName = taskViewModel.UnitOfMeasurment;
                taskRequest.Name = taskViewModel.Name;
                // TaskGroup carries the group name. For New, this is the typed custom name paired
                // with TaskGroupId 0.
                taskRequest.TaskGroup = taskViewModel.TaskGroupName;
                taskRequest.Duration = taskViewModel.DurationInDays;
                taskRequest.ProjectId = projectId;
                // Index 0 is the project start entry and sends no predecessor. Any other index,
                // including -1 for an existing task's untouched predecessor, parses the stored
                // value as a UUID.
                if (txtStartsAfter.getTag(R.string.SelectionIndex) == Integer.valueOf(0)) {
                    taskRequest.PredecessorId = null;
                } else {
                    taskRequest.PredecessorId = UUID.fromString(txtStartsAfter.getTag(R.string.SelectionValue).toString());
                }
                // A missing Id means the task is new, so it is added; otherwise it is updated.
                // Both paths close the loader, and on success they wait for OK before returning
                // their result code and finishing.
                if (taskViewModel.Id == null) {
                    APIHandler.getProjectsApiInterfaceWithToken().addTask(taskRequest, new retrofit.Callback<Object>() {
                        @Override
                        public void success(Object _taskViewModel, Response response) {
                            savingLoader.dismiss();
                            Log.i("Success", "Done");
                            new MaterialDialog.Builder(CreateTask.this)
                                    .content(R.string.lbl_task_created_successfully)
                                    .positiveText(R.string.OkButton)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            setResult(Constants.RESULT_TASK_ADDED);
                                            finish();
                                        }

                                        @Override
                                        public void onNeutral(MaterialDialog dialog) {

                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {

                                        }
                                    })
                                    .show();

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            savingLoader.dismiss();
                            Log.i("Exception", error.getMessage());
                            DialogsHelper.showErrorDialog(CreateTask.this);
                        }
                    });
                } else {
                    APIHandler.getProjectsApiInterfaceWithToken().updateTask(taskRequest, new retrofit.Callback<Object>() {
                        @Override
                        public void success(Object _taskViewModel, Response response) {
                            savingLoader.dismiss();
                            Log.i("Success", "Done");
                            new MaterialDialog.Builder(CreateTask.this)
                                    .content(R.string.lbl_task_updated_successfully)
                                    .positiveText(R.string.OkButton)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            setResult(Constants.RESULT_TASK_UPDATED);
                                            finish();
                                        }

                                        @Override
                                        public void onNeutral(MaterialDialog dialog) {

                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {

                                        }
                                    })
                                    .show();

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            savingLoader.dismiss();
                            Log.i("Exception", error.getMessage());
                            DialogsHelper.showErrorDialog(CreateTask.this);
                        }
                    });
                }
            } catch (Exception ex) {
                // Reached when building the request throws, for example when the stored
                // predecessor value is not a valid UUID and UUID.fromString throws
                // IllegalArgumentException.
                savingLoader.dismiss();
                Log.i("Exception", ex.getMessage());
                DialogsHelper.showErrorDialog(CreateTask.this);
            }
        }
    }

    /**
     * Sends the delete at once, without asking first. The only shown caller is the delete menu
     * item, which onCreateOptionsMenu adds only when a task was passed in, so taskViewModel comes
     * from the intent.
     */
    public void deleteTask() {
        try {
            savingLoader = DialogsHelper.getLoaderDialog(CreateTask.this);
            savingLoader.show();
            APIHandler.getProjectsApiInterfaceWithToken()
                    .deleteTask("", taskViewModel.Id, new retrofit.Callback<Object>() {
                        @Override
                        public void success(Object _taskViewModel, Response response) {
                            savingLoader.dismiss();
                            new MaterialDialog.Builder(CreateTask.this)
                                    .content(R.string.lbl_task_deleted_successfully)
                                    .positiveText(R.string.OkButton)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            // Success waits for OK, then returns
                                            // RESULT_TASK_DELETED to the caller and closes the
                                            // screen.
                                            setResult(Constants.RESULT_TASK_DELETED);
                                            finish();
                                        }

                                        @Override
                                        public void onNeutral(MaterialDialog dialog) {

                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {

                                        }
                                    })
                                    .show();

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            savingLoader.dismiss();
                            Log.i("Exception", error.getMessage());
                            DialogsHelper.showErrorDialog(CreateTask.this);
                        }
                    });
        } catch (Exception ex) {
            savingLoader.dismiss();
            Log.i("Exception", ex.getMessage());
            DialogsHelper.showErrorDialog(CreateTask.this);
        }
    }

    /**
     * Passes when the custom group name has non-blank text, or when the group tag holds an id
     * above 0. Example: a blank name with tag 0 shows the validation dialog and returns false,
     * while a blank name with tag 7 passes.
     */
    private boolean validateCustomTaskGroup() {
        // Integer.parseInt needs the group tag to hold a value. onCreate sets it for an existing
        // task, and the group dialog sets it when a real group is picked.
        int taskGroupId = Integer.parseInt(txtTaskGroup.getTag(R.string.SelectionValue).toString());
        boolean res = true;
        if (txtCustomGroup.getText().toString().trim().equals(""))
            if (taskGroupId <= 0) {
                DialogsHelper.showInformationDialog(CreateTask.this, R.string.Validation,
                        R.string.TaskCustomGroupIsRequired);
                res = false;

            }
        return res;
    }

    /**
     * Fails in one case only: category Material, unit New and an empty custom unit, with the first
     * two compared ignoring case. Example: Material, New and an empty name fail, while Labor, New
     * and an empty name pass.
     */
    public static class CustomTaskUnitValidator extends BaseValidator<String[]> {
        @Override
        public boolean validate(Annotation annotation, String[] strings) {
            return !strings[0].equalsIgnoreCase("Material")
                    || !strings[1].equalsIgnoreCase("New")
                    || !strings[2].isEmpty();
        }
    }

    /**
     * Serves both unit and quantity: the second text is required only when the category is
     * Material. Any other category with an empty second text passes.
     */
    public static class TaskUnitAndQuantityValidator extends BaseValidator<String[]> {
        @Override
        public boolean validate(Annotation annotation, String[] strings) {
            return !strings[0].equalsIgnoreCase("Material") || !strings[1].isEmpty();
        }
    }

    /**
     * Requires a duration only when the category is Labor. An empty duration with any other
     * category text passes.
     */
    public static class TaskDurationValidator extends BaseValidator<String[]> {
        @Override
        public boolean validate(Annotation annotation, String[] strings) {
            return !strings[0].equalsIgnoreCase("Labor") || !strings[1].isEmpty();
        }
    }

    /**
     * Fails only when the group text is New and the custom name is empty. The group text is
     * compared with the literal New, ignoring case.
     */
    public static class CustomTaskGroupValidator extends BaseValidator<String[]> {
        @Override
        public boolean validate(Annotation annotation, String[] strings) {
            return !strings[0].equalsIgnoreCase("New") || !strings[1].isEmpty();
        }
    }
}
