/*
 * Drives the project screens end to end against the in-process backend that BackendTestBase
 * exposes as backend. Each test seeds projects through the backend's HTTP endpoints as the admin,
 * using the project and move helpers. It then signs in as some user and asserts on the rendered
 * views, badge counts and the backend's own records. The act helper opens a project's information
 * screen on its own with a ProjectID extra, then picks a menu item and confirms it. Menu ids are
 * plain numbers, so the expected status after each id is the reference for what each action does.
 */
package teldevel.com.booklet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Projects;
import teldevel.com.booklet.entities.constants.ProjectStatuses;
import teldevel.com.booklet.entities.projects.ProjectSaveModel;
import teldevel.com.booklet.entities.requests.ProjectStatusUpdateRequest;
import teldevel.com.booklet.enums.WorkflowActions;
import teldevel.com.booklet.ui.activities.UpdateProjectMembersActivity;

public class ProjectsTest extends BackendTestBase {
    /**
     * Formatted the way the app shows planned start and history dates, so expected strings can
     * embed it; a project given a null planned start has none.
     */
    static final String TODAY = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());

    @Test
    public void projectsTabGroupsByStatusSearchesAndOpensAProject() throws Exception {
        // Coordinator 3 is on the first three projects, so those three are all the coordinator
        // sees.
        project("Villa Nile", "VN-01", null, 3);
        Projects.Project tower = project("Delta Tower", "DT-07", TODAY, 3);
        move(tower, WorkflowActions.START);
        int done = 0;
        // The counter runs across every assignment of every task, so exactly the first seven
        // assignments become done (0..6 pass the test, 7 onward do not), giving 7 of 14 days, or
        // 50% progress.
        for (Projects.Task t : tower.Tasks)
            for (Projects.Assignment a : t.Assignments)
                a.Done = done++ < 7; // 7 of the Villa's 14 days
        // START, SUBMIT and APPROVE end in Closed, matching menu ids 7005 then 7006 in the
        // workflow test.
        move(project("Old Mall", "OM-03", TODAY, 3), WorkflowActions.START, WorkflowActions.SUBMIT, WorkflowActions.APPROVE);
        project("Hidden Villa", "HV-09", null); // not the coordinator's

        MainContainer main = signIn("coordinator@example.com", "coord123");
        ViewGroup list = (ViewGroup) main.findViewById(R.id.projectsListView);
        // Progress is loaded after the list, so the test waits for the percentage before comparing
        // the whole text.
        waitFor(() -> viewText(list).contains("50%"));
        // Groups appear in status order with their counts; of the three rows, only the Started
        // project's row and percentage appear in the rendered text.
        assertEquals("Created\n(1)\nStarted\n(1)\nDelta Tower\n50%\nClosed\n(1)\n", viewText(list));
        assertEquals(50, ((com.daimajia.numberprogressbar.NumberProgressBar) row(list, "Delta Tower").findViewById(R.id.number_progress_bar)).getProgress());
        assertEquals(View.GONE, main.findViewById(R.id.fab).getVisibility()); // no CanCreateProjects
        TextView badge = (TextView) main.getSupportActionBar().getTabAt(1).getCustomView().findViewById(R.id.tab_badge);
        // Villa Nile, Delta Tower and Old Mall each assign coordinator 3 once; Delta's START and
        // Old Mall's three moves make the four status notices.
        assertEquals(7, backend.unread(3)); // three assignments, four status moves
        assertEquals("7", badge.getText().toString());

        row(list, "Delta Tower").performClick();
        // Tapping a row starts ProjectInformationView with the project's id.
        assertEquals(tower.Id, next(main, ProjectInformationView.class).projectID);

        TextView search = (TextView) main.findViewById(R.id.project_search_view);
        // Search is case-insensitive and also matches codes: "dt-0" hits only DT-07, and a group
        // with no match disappears entirely.
        search.setText("dt-0");
        waitFor(() -> viewText(list).equals("Started\n(1)\n"));
        // Hidden Villa also contains the word, but it is not on this user's list, so one Created
        // project remains.
        search.setText("VILLA");
        waitFor(() -> viewText(list).equals("Created\n(1)\n"));
    }

    @Test
    public void notificationTapMarksItViewedUpdatesBadgesAndOpensItsProject() throws Exception {
        Projects.Project p = project("Villa Nile", "VN-01", TODAY);
        move(p, WorkflowActions.START);

        MainContainer main = signIn("manager@example.com", "manager123");
        ListView list = (ListView) main.findViewById(R.id.ListNotifications);
        // The manager (user 2) has exactly two notices: the assignment at creation and the START
        // move.
        waitFor(() -> list.getChildCount() == 2);
        // The list shows the newest first, so the status notice is row 0 and the assignment row 1.
        View started = list.getChildAt(0), assigned = list.getChildAt(1);
        assertEquals("You were assigned to the project Villa Nile.\nThe project Villa Nile is now Started (Start).\n",
                text(assigned, R.id.txtNotificationView) + "\n" + text(started, R.id.txtNotificationView) + "\n");
        assertEquals(R.drawable.ic_notif_assign_project, icon(assigned));
        assertEquals(R.drawable.ic_notif_status, icon(started));
        assertTrue(bold(assigned) && bold(started));

        assigned.performClick();
        assertEquals(p.Id, next(main, ProjectInformationView.class).projectID);
        // The backend keeps notices oldest first, so index 0 is the tapped assignment.
        assertTrue(backend.notificationsOf(2).get(0).Viewed);
        // Two unread minus the one just viewed leaves 1, which the tab badge and the launcher
        // broadcast must both show.
        assertEquals(1, backend.unread(2));
        assertEquals("1", ((TextView) main.getSupportActionBar().getTabAt(1).getCustomView().findViewById(R.id.tab_badge)).getText().toString());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.get(sent.size() - 1).getIntExtra("badge_count", -1)); // the launcher badge
        // Only the tapped row drops its bold style once the list refreshes.
        waitFor(() -> !bold(list.getChildAt(1)) && bold(list.getChildAt(0)));
    }

    @Test
    public void createProjectFromTheAddButtonOpensTheNewProject() {
        MainContainer main = signIn("manager@example.com", "manager123");
        View add = main.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        CreateProject form = next(main, CreateProject.class);
        form.findViewById(R.id.btnCreateProject).performClick();
        // Submitting an empty form must stop at validation and set the field error instead of
        // calling the backend.
        assertEquals("Project name is required", String.valueOf(((TextView) form.findViewById(R.id.txtProjectName)).getError()));

        type(form, R.id.txtProjectName, "Garden Villa");
        type(form, R.id.txtProjectCode, "GV-11");
        type(form, R.id.txtProjectLocation, "New Cairo");
        type(form, R.id.txtProjectNotes, "Two floors");
        form.findViewById(R.id.txtProjectTemplate).performClick();
        pick("Villa");
        form.findViewById(R.id.txtProjectCustomer).performClick();
        pick("Delta Homes");
        form.findViewById(R.id.txtProjectOwner).performClick();
        pick("Adam Admin");
        form.findViewById(R.id.txtProjectManager).performClick();
        pick("Mona Manager");
        form.findViewById(R.id.txtProjectCoordinator).performClick();
        pick("Carl Coordinator");
        // The coordinator field lists each picked name followed by "; ", and texts adds a '|'
        // after every field.
        assertEquals("Villa|Delta Homes|Adam Admin|Mona Manager|Carl Coordinator; |", texts(form.findViewById(android.R.id.content),
                R.id.txtProjectTemplate, R.id.txtProjectCustomer, R.id.txtProjectOwner, R.id.txtProjectManager, R.id.txtProjectCoordinator));

        form.findViewById(R.id.btnCreateProject).performClick();
        ((MaterialDialog) dialogWith(form.getString(R.string.ProjectCreatedSuccessfully))).getActionButton(DialogAction.POSITIVE).performClick();
        // 3000 is the result code that tells the main screen a project was created.
        assertEquals(3000, shadowOf(form).getResultCode());
        // No project exists before this test, so the new one is first in the list.
        Projects.Project p = backend.projects.list.get(0);
        assertEquals(p.Id, shadowOf(form).getResultIntent().getIntExtra("ProjectID", 0));
        // The picked names resolve to ids: template 1, customer 2, owner 1, manager 2 and the
        // single coordinator 3.
        assertEquals("Garden Villa GV-11 New Cairo Two floors 1 2 1 2 [3]", p.Name + " " + p.Code + " " + p.Location + " " + p.Note + " "
                + p.TemplateId + " " + p.CustomerId + " " + p.OwnerId + " " + p.PMId + " " + p.PCs);
        // The new coordinator (user 3) gets a notice at once, with push type 1.
        assertEquals(1, backend.notificationsOf(3).get(0).PushMessageType);

        // Handing the result back to the main screen must open the created project's information
        // screen.
        shadowOf(main).receiveResult(form.getIntent(), 3000, shadowOf(form).getResultIntent());
        ProjectInformationView screen = next(main, ProjectInformationView.class);
        assertEquals(p.Id, screen.projectID);
        waitFor(() -> "Garden Villa".equals(String.valueOf(screen.getTitle())));
    }

    @Test
    public void informationPageShowsTheProjectAndItsHistory() throws Exception {
        Projects.Project p = project("Delta Tower", "DT-07", TODAY, 3);
        move(p, WorkflowActions.START, WorkflowActions.PAUSE, WorkflowActions.RESUME);
        // Chaining task 5 after task 4 lengthens the current plan to 7 days while the stored
        // baseline stays 4.
        p.Tasks.get(5).PredecessorId = p.Tasks.get(4).Id; // painting after brickwork: the plan outgrows its baseline

        MainContainer main = signIn("manager@example.com", "manager123");
        ViewGroup list = (ViewGroup) main.findViewById(R.id.projectsListView);
        waitFor(() -> row(list, "Delta Tower") != null);
        row(list, "Delta Tower").performClick();
        ProjectInformationView screen = next(main, ProjectInformationView.class);
        View info = screen.getWindow().getDecorView().findViewWithTag("project_information");
        // Template and customer names come from separate lookups after the project loads, so the
        // test waits for both.
        waitFor(() -> text(info, R.id.txtProjectTemplate).length() > 0 && text(info, R.id.txtProjectCustomer).length() > 0);
        assertEquals("Delta Tower|DT-07|Villa|Nile Developments|Zamalek, Cairo|7|4|Adam Admin|Mona Manager|Carl Coordinator; |Corner plot|",
                texts(info, R.id.txtProjectName, R.id.txtProjectCode, R.id.txtProjectTemplate, R.id.txtProjectCustomer, R.id.txtProjectLocation,
                        R.id.txtProjectDuration, R.id.txtProjectDurationBaseline, R.id.txtProjectOwner, R.id.txtProjectManager,
                        R.id.txtProjectCoordinator, R.id.txtProjectNotes));
        String by = " by Adam Admin on " + TODAY;
        // Each history entry reads old status, new status, actor, date, the action's label and the
        // note that move sent.
        assertEquals("CREATED to STARTED" + by + " (Start): as planned\nSTARTED to ON HOLD" + by + " (Pause): as planned\n"
                + "ON HOLD to STARTED" + by + " (Resume): as planned\n", viewText(info.findViewById(R.id.HistoryList)));
    }

    @Test
    public void workflowMenuSendsEachActionAndUpdatesMembers() throws Exception {
        Projects.Project p = project("Delta Tower", "DT-07", TODAY), q = project("Annex", "AX-02", null), r = project("Kiosk", "KS-05", TODAY, 3);
        signIn("admin@example.com", "admin123");

        // Start needs a planned start date: the server's refusal is shown and the screen stays.
        ProjectInformationView screen = act(q, 7001);
        dialogWith("Set the project's planned start date before starting it.");
        assertFalse(screen.isFinishing());
        assertEquals(ProjectStatuses.Created, q.Status);

        screen = act(r, 7009);
        // Menu id 7009 opens the members screen directly, with no confirmation dialog.
        UpdateProjectMembersActivity members = next(screen, UpdateProjectMembersActivity.class);
        assertEquals("Mona Manager", text(members.findViewById(android.R.id.content), R.id.txtProjectManager));
        members.findViewById(R.id.txtProjectManager).performClick();
        pick("Adam Admin");
        members.findViewById(R.id.txtProjectCoordinator).performClick();
        // The coordinator picker adds to the current selection, so both users end up ticked: ids
        // [1, 3].
        pick("Adam Admin"); // added to Carl, who is ticked already
        members.findViewById(R.id.btnSaveMembers).performClick();
        waitFor(members::isFinishing);
        // 3010 is the result that makes the information screen reload its members.
        assertEquals(3010, shadowOf(members).getResultCode());
        assertEquals("1 [1, 3]", r.PMId + " " + r.PCs);
        shadowOf(screen).receiveResult(members.getIntent(), 3010, null);
        View info = screen.getWindow().getDecorView().findViewWithTag("project_information");
        waitFor(() -> texts(info, R.id.txtProjectManager, R.id.txtProjectCoordinator).equals("Adam Admin|Adam Admin; Carl Coordinator; |"));

        // Each row is a project, a menu id and the status expected afterwards; -1 stands for the
        // project being gone from the backend (7000 on q).
        Object[][] steps = {{p, 7001, ProjectStatuses.Started}, {p, 7002, ProjectStatuses.OnHold}, {p, 7003, ProjectStatuses.Started},
                {p, 7005, ProjectStatuses.Submitted}, {p, 7007, ProjectStatuses.Started}, {p, 7005, ProjectStatuses.Submitted},
                {p, 7006, ProjectStatuses.Closed}, {r, 7001, ProjectStatuses.Started}, {r, 7008, ProjectStatuses.Started},
                {r, 7004, ProjectStatuses.Canceled}, {q, 7000, -1}};
        for (Object[] step : steps) {
            Projects.Project x = (Projects.Project) step[0];
            // Rebaselining (7008) keeps the status, so the plan is changed first to make the new
            // baseline observable.
            if ((int) step[1] == 7008)
                x.Tasks.get(5).PredecessorId = x.Tasks.get(4).Id; // the plan grows, so the new baseline differs
            ProjectInformationView s = act(x, (int) step[1]);
            // A successful action closes the information screen, so finishing marks that the
            // backend answered.
            waitFor(s::isFinishing);
            assertEquals("action " + step[1], step[2], backend.projects.list.contains(x) ? x.Status : -1);
        }
        // After 7008 the baseline equals the grown plan of 7 days rather than the earlier value.
        assertEquals(7, r.BaselineDuration);
    }

    // ---- helpers ----

    /** Opens the project's screen as the projects list does, picks the menu action and confirms it with a note. */
    private ProjectInformationView act(Projects.Project p, int menuId) {
        // Same extra key that the list and notifications use to open a project.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectInformationView.class).putExtra("ProjectID", p.Id);
        ProjectInformationView screen = Robolectric.buildActivity(ProjectInformationView.class, intent).setup().get();
        // The options menu is built after the project loads, and which items exist depends on the
        // project's status, so the test waits for this particular item.
        waitFor(() -> screen.mMenu != null && screen.mMenu.findItem(menuId) != null);
        screen.onOptionsItemSelected(screen.mMenu.findItem(menuId));
        // Every other action asks for confirmation; some dialogs also take a note, which ends up
        // in the history text.
        if (menuId != 7009) {
            MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
            if (confirm.getInputEditText() != null)
                confirm.getInputEditText().setText("as planned");
            confirm.getActionButton(DialogAction.POSITIVE).performClick();
        }
        return screen;
    }
    /** A Villa project for Nile Developments managed by Mona, made by the admin through the backend's endpoint. */
    private Projects.Project project(String name, String code, String plannedStart, Integer... coordinators) throws Exception {
        ProjectSaveModel m = new ProjectSaveModel();
        m.Name = name;
        m.Code = code;
        m.TemplateId = 1;
        m.CustomerId = 1;
        m.PMId = 2;
        m.Location = "Zamalek, Cairo";
        m.Note = "Corner plot";
        m.PlannedStartDate = plannedStart;
        m.PCs = Arrays.asList(coordinators);
        post("admin@example.com", "/api/Projects/Project", m);
        // The backend appends new projects, so the last entry is the one just posted.
        return backend.projects.list.get(backend.projects.list.size() - 1);
    }

    /**
     * Each action is a separate request with the note "as planned", applied in the given order, so
     * illegal sequences fail just as they would in the app.
     */
    private void move(Projects.Project p, WorkflowActions... actions) throws Exception {
        for (WorkflowActions a : actions)
            post("admin@example.com", "/api/Projects/ProjectStatus", new ProjectStatusUpdateRequest(p.Id, a, "as planned"));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String texts(View parent, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids)
            s.append(text(parent, id)).append('|');
        return s.toString();
    }

    /** The list row showing the text, or null. */
    private static View row(ViewGroup list, String shown) {
        // Returns the first child whose text contains the string, so the string must be unique
        // among the rows.
        for (int i = 0; i < list.getChildCount(); i++)
            if (viewText(list.getChildAt(i)).contains(shown))
                return list.getChildAt(i);
        return null;
    }

    private static int icon(View row) {
        // The resource id the drawable was inflated from, as recorded by Robolectric's shadow.
        return shadowOf(((ImageView) row.findViewById(R.id.imgListItemIcon)).getDrawable()).getCreatedFromResId();
    }

    private static boolean bold(View row) {
        Typeface t = ((TextView) row.findViewById(R.id.txtNotificationView)).getTypeface();
        // A row without an explicit typeface counts as not bold.
        return t != null && (t.getStyle() & Typeface.BOLD) != 0;
    }
}
