/*
 * Drives a project's planning, schedule and tasks pages end to end against the test backend. Each
 * test first creates a project through CreateProject, changes its stored record as needed,
 * relaunches into the projects tab and opens the project. It then selects a pager page and acts on
 * it through taps, list pickers, date pickers and dialogs. Results are checked both in the shown
 * text and in backend.projects, whose records the screens load and save. Child screens are taken
 * from their started intents, and their results are handed back to the project screen by hand so
 * it reloads.
 */
package teldevel.com.booklet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Projects;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import teldevel.com.booklet.entities.projects.CustomFieldViewModel;
import teldevel.com.booklet.entities.projects.ProjectAttachementView;
import teldevel.com.booklet.fragments.ProjectsListView;
import teldevel.com.booklet.ui.activities.EditAssignment;

/** Jobs 15, 17-20: a project's planning, schedule and tasks pages, CreateTask and EditAssignment. */
// A tall screen, so every row of a page is laid out without scrolling.
@Config(qualifiers = "h1600dp")
public class PlanningAndTasksTest extends BackendTestBase {
    /**
     * Two-digit day and month and a four-digit year, split by slashes: the form the date fields
     * show and the custom field values are stored in.
     */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * Fixed once when the class loads; every expected date below is an offset from this one day.
     */
    static final LocalDate TODAY = LocalDate.now();

    @Test
    public void planningPageSetsStartDateAndCustomFieldsAndSaves() {
        // The extra field goes in at index 0, so the assertions below find it first, with the
        // page's three fields after it at indexes 1 to 3.
        ProjectInformationView view = openNewProject(p -> {
            p.Images.add(new ProjectAttachementView(backend.saveFile(new byte[]{1}, "jpg"), "Site"));
            // A field of a type the page does not show, ahead of the others.
            p.CustomFields.add(0, new CustomFieldViewModel("Inspection", "IR-5", "4"));
        });
        // The last location fix, as the device's location service reports it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(31.25);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The shadow location manager now reports this fix as the last known location, which the
        // Site location field reads below.
        shadowOf(locations).simulateLocation(fix);
        // Index 1 is the planning page (tag project_planning in showPage).
        View page = showPage(view, 1);
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.images_list)).getAdapter().getItemCount());
        assertTrue(page.findViewById(R.id.btnUploadNewImage).isEnabled());

        // The first save comes before the required permit is filled in, so it only raises the
        // error dialog, which is cancelled rather than confirmed.
        page.findViewById(R.id.btnSavePlanning).performClick();
        dialogWith("Building permit is required").cancel();
        ((TextView) withHint(page, "Building permit")).setText("BP-77");
        pickDate(withHint(page, "Handover date"), TODAY.plusDays(40));
        // Tapping the location field asks first; confirming fills it as "latitude,longitude" from
        // the simulated fix, giving "30.5,31.25".
        withHint(page, "Site location").performClick();
        ok(dialogWith(view.getString(R.string.ConfirmSelectLocation)));
        assertEquals("30.5,31.25", ((TextView) withHint(page, "Site location")).getText().toString());
        pickDate(page.findViewById(R.id.txtStartDate), TODAY.plusDays(3));
        // This save carries the start date and all three page fields, now filled in.
        page.findViewById(R.id.btnSavePlanning).performClick();

        Projects.Project p = backend.projects.list.get(0);
        // The save lands asynchronously, so the test polls until the stored planned start has
        // moved to three days from now.
        waitFor(() -> TODAY.plusDays(3).equals(p.PlannedStart));
        // The field the page does not show keeps its value, and the three shown fields follow it
        // in page order.
        assertEquals("IR-5", p.CustomFields.get(0).Value);
        assertEquals("BP-77", p.CustomFields.get(1).Value);
        assertEquals(TODAY.plusDays(40).format(DAY), p.CustomFields.get(2).Value);
        assertEquals("30.5,31.25", p.CustomFields.get(3).Value);

        // A save the server refuses (the project is gone) says so.
        backend.projects.list.remove(p);
        // The same save now targets a project missing from the store, so the reply is a failure.
        page.findViewById(R.id.btnSavePlanning).performClick();
        dialogWith(view.getString(R.string.ErrorMessage));
    }

    @Test
    public void schedulePageListsTasksUnderGroupsAndOpensCreateTask() {
        // Marking every assignment of the first task done should put that task and its group at
        // 100%.
        ProjectInformationView view = openNewProject(p -> {
            for (Projects.Assignment a : p.Tasks.get(0).Assignments)
                a.Done = true;
        });
        View page = showPage(view, 2);
        waitFor(() -> viewText(page).contains("Ceiling installation"));
        String shown = viewText(page);
        // Group headers show only a percentage, while task rows show their duration in days or
        // their quantity and unit, then a percentage.
        assertTrue(shown, shown.contains("Preparation\n100%"));
        assertTrue(shown, shown.contains("Fit-out\n0%"));
        assertTrue(shown, shown.contains("Demolition\n2 days  100%"));
        assertTrue(shown, shown.contains("Gypsum boards\n120 pcs  0%"));
        // Only the finished task shows the done mark; the other keeps it hidden as INVISIBLE.
        assertEquals(View.VISIBLE, row(page, "Demolition").findViewById(R.id.imageDone).getVisibility());
        assertEquals(View.INVISIBLE, row(page, "Gypsum boards").findViewById(R.id.imageDone).getVisibility());

        assertEquals(View.VISIBLE, page.findViewById(R.id.fab).getVisibility());
        // The add button opens CreateTask empty, in create mode.
        page.findViewById(R.id.fab).performClick();
        CreateTask create = next(view, CreateTask.class);
        assertEquals("", ((TextView) create.findViewById(R.id.txtTaskName)).getText().toString());
        // Tapping an existing task opens CreateTask in update mode, with the title, name, group
        // and duration filled in from that task.
        row(page, "Ceiling installation").performClick();
        CreateTask update = next(view, CreateTask.class);
        assertEquals(update.getString(R.string.title_activity_update_task), update.getTitle());
        assertEquals("Ceiling installation", ((TextView) update.findViewById(R.id.txtTaskName)).getText().toString());
        assertEquals("Fit-out", ((TextView) update.findViewById(R.id.txtTaskGroup)).getText().toString());
        assertEquals("3", ((TextView) update.findViewById(R.id.txtDuration)).getText().toString());
    }

    @Test
    public void createTaskAddsEditsAndDeletesTasks() {
        ProjectInformationView view = openNewProject(p -> { });
        Projects.Project p = backend.projects.list.get(0);
        View page = showPage(view, 2);
        waitFor(() -> viewText(page).contains("Ceiling installation"));

        page.findViewById(R.id.fab).performClick();
        CreateTask create = next(view, CreateTask.class);
        // Saving with no name is refused on the name field and nothing is sent.
        create.findViewById(R.id.btnSaveTask).performClick();
        assertEquals(create.getString(R.string.TaskNameIsRequired), String.valueOf(((TextView) create.findViewById(R.id.txtTaskName)).getError()));
        ((TextView) create.findViewById(R.id.txtTaskName)).setText("Tiling");
        // Choosing New for the group lets a custom group name be typed instead of an existing
        // group.
        pick(create.findViewById(R.id.txtTaskGroup), "New");
        ((TextView) create.findViewById(R.id.txtCustomTaskGroupName)).setText("Finishing");
        // Before a category is chosen the units list offers only New.
        pick(create.findViewById(R.id.txtUnitValue), "New");
        // With only material units left, New is past the end of the whole list.
        backend.units.removeIf(u -> u.TaskTypeId == 1);
        // With type-1 units removed, picking the Material category fills the units list with the
        // remaining units, and New then adds the custom unit "box".
        pick(create.findViewById(R.id.txtTaskCategory), "Material");
        pick(create.findViewById(R.id.txtUnitValue), "New");
        ((TextView) create.findViewById(R.id.txtUnitValueCustom)).setText("box");
        ((TextView) create.findViewById(R.id.txtQuantity)).setText("40");
        // Predecessors are listed as "group: task", so this picks the third template task.
        pick(create.findViewById(R.id.txtStartAfter), "Fit-out: Ceiling installation");
        create.findViewById(R.id.btnSaveTask).performClick();
        // 3002 is the result code the create screen returns; the update and delete screens below
        // return 3003 and 3004.
        finish(view, create, "Task created successfully", 3002);
        waitFor(() -> viewText(page).contains("Finishing\n0%"));
        assertTrue(viewText(page).contains("Tiling\n40 box  0%"));
        // The new task is appended after the three template tasks Demolition, Gypsum boards and
        // Ceiling installation (indexes 0, 1 and 2), so it sits at index 3, and its predecessor is
        // the task at index 2.
        Projects.Task tiling = p.Tasks.get(3);
        assertEquals("box", tiling.Unit);
        assertEquals(p.Tasks.get(2).Id, tiling.PredecessorId);
        // The custom unit is stored on the project under TaskTypeId 2, the Material category
        // chosen above.
        assertTrue(backend.projects.list.get(0).Units.stream().anyMatch(u -> u.Name.equals("box") && u.TaskTypeId == 2));

        // Demolition, listed before the task it is set to start after.
        row(page, "Demolition").performClick();
        CreateTask update = next(view, CreateTask.class);
        ((TextView) update.findViewById(R.id.txtDuration)).setText("4");
        // Demolition is at index 0 and Gypsum boards at index 1, so the predecessor asserted below
        // is the task at index 1.
        pick(update.findViewById(R.id.txtStartAfter), "Fit-out: Gypsum boards");
        update.findViewById(R.id.btnSaveTask).performClick();
        finish(view, update, "Task updated successfully", 3003);
        waitFor(() -> viewText(page).contains("Demolition\n4 days  0%"));
        assertEquals(p.Tasks.get(1).Id, p.Tasks.get(0).PredecessorId);

        row(page, "Tiling").performClick();
        CreateTask delete = next(view, CreateTask.class);
        // Deleting goes through the action bar menu item of the opened task, not a button.
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        finish(view, delete, "Task deleted successfully", 3004);
        waitFor(() -> !viewText(page).contains("Tiling"));
        // Only the three template tasks are left once Tiling is gone.
        assertEquals(3, p.Tasks.size());
    }

    @Test
    public void tasksPageListsDaysHoldsAndSkipsAndDeletesAssignments() {
        // The project began two days ago, was paused yesterday and resumed today; see
        // heldProjectTasksPage.
        View page = heldProjectTasksPage();
        Projects.Project p = backend.projects.list.get(0);
        String shown = viewText(page);
        // Day numbers count only working days: two days ago is Day 1, yesterday is shown as an ON
        // HOLD span with no number, today is Day 2 and tomorrow is Day 3.
        assertTrue(shown, shown.contains(day(1, TODAY.minusDays(2)) + "\n3 tasks"));
        assertTrue(shown, shown.contains("ON HOLD: " + TODAY.minusDays(1).format(DAY) + " - " + TODAY.minusDays(1).format(DAY)));
        assertTrue(shown, shown.contains(day(2, TODAY) + "\n2 tasks"));
        assertTrue(shown, shown.contains(day(3, TODAY.plusDays(1)) + "\n1 task"));
        assertTrue(shown, shown.contains("Fit-out - Gypsum boards"));

        // A long press on a day header offers to make that date a non-working day.
        header(page, day(3, TODAY.plusDays(1))).performLongClick();
        pick("Make " + TODAY.plusDays(1).format(DAY) + " a non-working day");
        // Newlines on both sides match only a header that is the weekday and date alone, with no
        // "#Day n" before it.
        String skipped = "\n" + weekday(TODAY.plusDays(1)) + "\n";
        waitFor(() -> viewText(page).contains(skipped));
        // Once tomorrow is skipped, Day 3 moves on to the day after tomorrow.
        assertTrue(viewText(page).contains(day(3, TODAY.plusDays(2))));
        assertTrue(p.Skipped.contains(TODAY.plusDays(1)));

        // The skipped day's header now offers the reverse choice, and taking it empties the
        // project's skipped dates.
        header(page, weekday(TODAY.plusDays(1))).performLongClick();
        pick("Make " + TODAY.plusDays(1).format(DAY) + " a working day");
        waitFor(() -> viewText(page).contains(day(3, TODAY.plusDays(1))));
        assertTrue(p.Skipped.isEmpty());

        // Index 2 takes the third row showing this text, counting from 0.
        row(page, "Fit-out - Ceiling installation", 2).performLongClick();
        pick("Delete Ceiling installation");
        waitFor(() -> viewText(page).contains(day(3, TODAY.plusDays(1)) + "\n0 task"));
        // The third task held three assignments, and the long-press delete removed one of them.
        assertEquals(2, p.Tasks.get(2).Assignments.size());
    }

    @Test
    @Config(qualifiers = "h400dp")
    public void onHoldHeaderPinnedOnTopOffersNoSkip() {
        // On this short screen the list scrolls, so a day header stays pinned at the top.
        View page = heldProjectTasksPage();
        StickyListHeadersListView list = (StickyListHeadersListView) page.findViewById(R.id.assignments_list);
        // The list opens with today's header pinned on top; one row back, the hold's takes its place.
        list.setSelection(list.getFirstVisiblePosition() - 1);
        // A second visible ON HOLD text (skip index 1) means both the list's own header and the
        // pinned copy are on screen; per header's rule the pinned one comes last.
        waitFor(() -> withText(page, "ON HOLD", new int[]{1}) != null);
        header(page, "ON HOLD", 1).performLongClick();
        // An always-true wait gives any dialog opened by the long press a turn to appear.
        waitFor(() -> true);
        // The latest dialog is still one already confirmed while the project was being set up, so
        // not showing means the long press opened no menu.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void editAssignmentMovesItAndMarksItDone() {
        // Starting the project today makes today Day 1.
        ProjectInformationView view = openNewProject(p -> {
            p.PlannedStart = TODAY;
            p.Status = 1;
        });
        // The first assignment of the second task, Gypsum boards; the same object is checked after
        // the save.
        Projects.Assignment gypsum = backend.projects.list.get(0).Tasks.get(1).Assignments.get(0);
        View page = showPage(view, 3);
        waitFor(() -> viewText(page).contains("#Day 3"));
        // The device turns while a save is on its way: its answer comes to the page left behind.
        row(page, "Fit-out - Gypsum boards").performClick();
        EditAssignment turned = next(view, EditAssignment.class);
        turnBeforeAnswer(turned, () -> turned.findViewById(R.id.btnSave).performClick());
        row(page, "Fit-out - Gypsum boards").performClick();
        EditAssignment edit = next(view, EditAssignment.class);
        assertEquals("Gypsum boards", ((TextView) edit.findViewById(R.id.txtTaskName)).getText().toString());
        assertEquals(TODAY.format(DAY), ((TextView) edit.findViewById(R.id.txtPlannedDate)).getText().toString());
        // The assignment moves from today to tomorrow and is ticked as completed in the same save.
        pickDate(edit.findViewById(R.id.txtPlannedDate), TODAY.plusDays(1));
        edit.findViewById(R.id.chkCompleted).performClick();
        edit.findViewById(R.id.btnSave).performClick();
        // 3001 is the result code the assignment editor returns on success.
        finish(view, edit, edit.getString(R.string.lbl_assignment_updated_successfully), 3001);

        // The new date is kept on the assignment as Pinned, and the tick is kept as Done.
        assertEquals(TODAY.plusDays(1), gypsum.Pinned);
        assertTrue(gypsum.Done);
        // Tomorrow is Day 2 for a project started today, and the moved assignment now counts among
        // its tasks.
        waitFor(() -> viewText(page).contains(day(2, TODAY.plusDays(1)) + "\n3 tasks"));
        assertEquals(View.VISIBLE, row(page, "Fit-out - Gypsum boards").findViewById(R.id.imageDone).getVisibility());
    }

    // ---- helpers ----

    /**
     * Creates an Apartment fit-out project through CreateProject as the manager, lets the caller
     * change its stored state, relaunches the app and opens the project from the projects tab.
     */
    private ProjectInformationView openNewProject(Consumer<Projects.Project> change) {
        // Only the manager account is used to create projects here.
        MainContainer main = signIn("manager@example.com", "manager123");
        projectsTab(main).findViewById(R.id.fab).performClick();
        CreateProject create = next(main, CreateProject.class);
        ((TextView) create.findViewById(R.id.txtProjectName)).setText("Nile Tower");
        ((TextView) create.findViewById(R.id.txtProjectLocation)).setText("Cairo");
        pick(create.findViewById(R.id.txtProjectTemplate), "Apartment fit-out");
        pick(create.findViewById(R.id.txtProjectCustomer), "Nile Developments");
        pick(create.findViewById(R.id.txtProjectManager), "Mona Manager");
        create.findViewById(R.id.btnCreateProject).performClick();
        // The creation is confirmed before the record is changed, so the change lands on the
        // stored project rather than on the form.
        ok(dialogWith(create.getString(R.string.ProjectCreatedSuccessfully)));
        // The change goes straight into the backend's record; the relaunch below makes the screens
        // load it fresh.
        change.accept(backend.projects.list.get(0));

        // A new LoginActivity is built, and here it goes straight on to MainContainer, which
        // replaces the first one.
        main = next(Robolectric.buildActivity(LoginActivity.class).setup().get(), MainContainer.class);
        View tab = projectsTab(main);
        ExpandableListView list = (ExpandableListView) tab.findViewById(R.id.projectsListView);
        // Row 0 of the expandable list is a group header; it is tapped only if it is collapsed,
        // because another tap would close it again.
        waitFor(() -> list.getChildCount() > 0);
        if (!list.isGroupExpanded(0))
            list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        waitFor(() -> list.getChildCount() > 1);
        // Once the group is open, row 1 is its first project, the one just created.
        list.getChildAt(1).performClick();
        ProjectInformationView view = next(main, ProjectInformationView.class);
        // The title turns into the project name only once the project has loaded.
        waitFor(() -> "Nile Tower".equals(String.valueOf(view.getTitle())));
        return view;
    }

    /** The tasks page of a project started two days ago, paused yesterday and resumed today. */
    private View heldProjectTasksPage() {
        ProjectInformationView view = openNewProject(p -> {
            p.PlannedStart = TODAY.minusDays(2);
            p.Status = 1;
            p.Pauses.add(TODAY.minusDays(1));
            p.Resumes.add(TODAY);
        });
        View page = showPage(view, 3);
        waitFor(() -> viewText(page).contains("#Day 3"));
        return page;
    }

    /**
     * Finds the projects fragment among the main screen's fragments and returns its view; the test
     * fails if there is no such fragment.
     */
    private static View projectsTab(MainContainer main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ProjectsListView)
                return f.getView();
        throw new AssertionError("no projects tab");
    }

    /** Shows a page of the project the way a tab tap does, and waits for it to fill. */
    private static View showPage(ProjectInformationView view, int index) {
        // Selecting the page in code takes the place of a tap on its tab.
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setCurrentItem(index);
        waitFor(() -> true);
        // The index picks the page's tag: 0 information, 1 planning, 2 schedule, 3 assignments; an
        // index past 3 throws.
        return pager.findViewWithTag(new String[]{"project_information", "project_planning", "project_schedule", "project_assignments"}[index]);
    }

    /** Opens a list picker with a tap on the field and picks the item showing the text. */
    private static void pick(View field, String item) {
        // The tap opens the picker, and the one-argument pick then chooses the item by its text.
        field.performClick();
        pick(item);
    }

    /**
     * Fills a date field through its picker dialog and checks that the field then shows the day in
     * DAY form.
     */
    private static void pickDate(View field, LocalDate day) {
        field.performClick();
        MaterialDialog dialog = (MaterialDialog) dialogWith(field.getContext().getString(R.string.SelectDate));
        ((DatePicker) dialog.getCustomView().findViewById(R.id.datePicker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        ok(dialog);
        assertEquals(day.format(DAY), ((TextView) field).getText().toString());
    }

    /**
     * Taps the positive button of a MaterialDialog and then waits once; any other dialog type
     * fails the cast.
     */
    private static void ok(android.app.Dialog dialog) {
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** The text field under the floating hint. */
    private static View withHint(View root, String hint) {
        if (root instanceof TextInputLayout && hint.equals(String.valueOf(((TextInputLayout) root).getHint())))
            return ((TextInputLayout) root).getEditText();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withHint(((ViewGroup) root).getChildAt(i), hint);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Confirms the child's success dialog and hands its result back to the project screen. */
    private static void finish(ProjectInformationView view, Activity child, String message, int result) {
        ok(dialogWith(message));
        assertTrue(child.isFinishing());
        assertEquals(result, shadowOf(child).getResultCode());
        // The child's intent and result are delivered to the project screen as the framework would
        // on return, which makes the project screen reload.
        shadowOf(view).receiveResult(child.getIntent(), result, shadowOf(child).getResultIntent());
    }
    /**
     * The US locale keeps the weekday in English whatever the device's locale is, giving the form
     * "EEE: dd/MM/yyyy", with the weekday first.
     */
    private static String weekday(LocalDate day) {
        return day.format(DateTimeFormatter.ofPattern("EEE: dd/MM/yyyy", Locale.US));
    }

    /**
     * Builds the day header text, "#Day " followed by the number and the weekday with its date.
     */
    private static String day(int number, LocalDate day) {
        return "#Day " + number + " " + weekday(day);
    }

    /** The list row showing the text (the n-th such row). */
    private static View row(View root, String text, int n) {
        View v = withText(root, text, new int[]{n});
        assertNotNull(text, v);
        while (!(v.getParent() instanceof se.emilsjolander.stickylistheaders.WrapperView))
            v = (View) v.getParent();
        return v;
    }

    private static View row(View root, String text) {
        return row(root, text, 0);
    }

    /** The day header showing the text (the n-th such header; a pinned one comes last). */
    private static View header(View root, String text, int n) {
        View v = withText(root, text, new int[]{n});
        assertNotNull(text, v);
        while (v.getId() != R.id.rowContainer)
            v = (View) v.getParent();
        return v;
    }

    private static View header(View root, String text) {
        return header(root, text, 0);
    }

    /**
     * The skip count sits in a one-element array shared across the recursion, so it keeps counting
     * down across branches.
     */
    private static View withText(View root, String text, int[] skip) {
        // Only shown TextViews whose text starts with the given text count, and the post-decrement
        // returns the match found when the count was 0: with skip 1, the first match lowers it to
        // 0 and the second is returned.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().startsWith(text) && skip[0]-- == 0)
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text, skip);
                if (found != null)
                    return found;
            }
        return null;
    }
}
