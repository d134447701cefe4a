/*
 * Checks the reports screens end to end under Robolectric against the backend replacement from
 * BackendTestBase. Each test puts projects and reports straight into the backend's state, signs in
 * as the manager through reportsTab, then drives the app's views and checks both what they show
 * and what the backend holds afterwards. The row, tap and expand helpers find list rows by the
 * text they show, and they lay the list out on every poll so that its rows exist as children.
 * Because seeding goes around the app, anything added after a screen has loaded shows up only when
 * that screen reloads. The tests cause that reload by selecting the reports tab again or by
 * handing the list screen a 3007 result. Several tests also recreate or destroy a screen while a
 * request is still pending, so that its answer reaches a screen that is gone.
 */
package teldevel.com.booklet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Projects;
import backend.Reports;
import teldevel.com.booklet.adapters.ReportsListAdapter;
import teldevel.com.booklet.entities.common.NotificationViewModel;
import teldevel.com.booklet.entities.constants.ProjectStatuses;
import teldevel.com.booklet.entities.reports.StatusReport;
import teldevel.com.booklet.entities.reports.StatusReportReceiver;
import teldevel.com.booklet.ui.activities.ReportDetailsActivity;
import teldevel.com.booklet.ui.activities.ReportsListActivity;

public class ReportsTest extends BackendTestBase {

    /** A project owned by the admin and managed by the manager. */
    private Projects.Project project(String name, int status) {
        // The project is written into the backend directly, so a screen sees it only on its next
        // load. Code comes from the id: with Id 7 it is "P-7". OwnerId 1 and PMId 2 are the users
        // the tests expect to be notified, and only projects with PMId 2 show on the manager's
        // tab.
        Projects.Project p = new Projects.Project();
        p.Id = backend.nextId();
        p.Name = name;
        p.Code = "P-" + p.Id;
        p.TemplateId = 1;
        p.OwnerId = 1;
        p.PMId = 2;
        p.Status = status;
        backend.projects.list.add(p);
        return p;
    }

    /** A report written by the manager. */
    private Reports.Report report(Projects.Project p, boolean draft, boolean urgent, String summary) {
        // CreatedBy 2 is the user whose name the rows show as "Mona Manager". Seed the report
        // before the screen that lists it loads, or that screen has to reload first.
        Reports.Report r = new Reports.Report();
        r.Id = backend.nextId();
        r.Project = p;
        r.CreatedBy = 2;
        r.IsDraft = draft;
        r.Urgent = urgent;
        r.StatusSummary = summary;
        backend.reports.add(r);
        return r;
    }

    /** The row of a list (or expandable list) that shows the text. */
    private static View row(final ViewGroup list, final String text) {
        // The match is kept in a one-element array because the lambda can only capture effectively
        // final locals.
        final View[] found = new View[1];
        waitFor(() -> {
            // The list is measured and laid out by hand at a fixed 480 by 1600 so that its
            // adapter's rows exist as children. Only rows that fit in that height can be found,
            // and a row below it makes the wait fail after 15 seconds.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            // This is a substring match on the first child that contains the text, so "Draft"
            // finds whichever draft row comes first. The assignment inside the return always gives
            // true, because a child is never null.
            for (int i = 0; i < list.getChildCount(); i++)
                if (viewText(list.getChildAt(i)).contains(text))
                    return (found[0] = list.getChildAt(i)) != null;
            return false;
        });
        return found[0];
    }

    /** Taps the item of a list that shows the text. */
    private static void tap(ListView list, String text) {
        View v = row(list, text);
        // getPositionForView turns the row into its adapter position. performItemClick goes to the
        // list's item click listener, not to the row's own click handler.
        list.performItemClick(v, list.getPositionForView(v), 0);
    }

    /** Taps a group header of an expandable list and waits for its rows. */
    private static void expand(ExpandableListView list, String header) {
        // For an expandable list, getCount counts the visible group and child rows, so it grows
        // only when the tapped group opens. A header that was already open would fold instead, and
        // the wait would time out.
        int count = list.getCount();
        tap(list, header);
        waitFor(() -> list.getCount() > count);
    }

    /** Signs in as the manager and opens the reports tab. */
    private MainContainer reportsTab() {
        MainContainer main = signIn("manager@example.com", "manager123");
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.reportsListView);
        waitFor(() -> list.getExpandableListAdapter() != null);
        // The first adapter is kept so that the wait below can tell the reload apart. The reload
        // is seen only if it sets a new adapter instance.
        ExpandableListAdapter first = list.getExpandableListAdapter();
        // Showing the tab loads the reports again.
        main.getSupportActionBar().setSelectedNavigationItem(3);
        waitFor(() -> list.getExpandableListAdapter() != first);
        return main;
    }

    /** From the reports tab, the reports of the project. */
    private ReportsListActivity openReports(MainContainer main, String project) {
        // This is a click on the row view itself. next then waits for the intent that the click
        // starts.
        row((ViewGroup) main.findViewById(R.id.reportsListView), project).performClick();
        return next(main, ReportsListActivity.class);
    }

    @Test
    public void reportsTabGroupsProjectsWithCountsSearchesAndOpensOne() {
        Projects.Project tower = project("Nile Tower", ProjectStatuses.Started);
        project("Delta Villa", ProjectStatuses.Created);
        // This project is managed by user 1, so it is left off the manager's tab, and each group
        // counts one project.
        project("Admin's own", ProjectStatuses.Started).PMId = 1;
        report(tower, true, false, "Slab poured");
        report(tower, false, false, "Walls up");

        MainContainer main = reportsTab();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.reportsListView);
        // The "Other projects" header appearing means the tab has loaded its data.
        row(list, "Other projects");
        // The current group starts unfolded and the other group folded. The 2 beside Nile Tower
        // counts both of its reports, the draft included.
        assertEquals("Current projects\n(1)\nNile Tower\n2\nOther projects\n(1)\n", viewText(list));
        expand(list, "Other projects");
        row(list, "Delta Villa");
        assertTrue(viewText(list).endsWith("Other projects\n(1)\nDelta Villa\n0\n"));

        // The search keeps the projects whose name holds the text.
        ((TextView) main.findViewById(R.id.reports_search_view)).setText("TOWER");
        // The search ignores case: "TOWER" keeps Nile Tower, and the other group drops out because
        // it has no match.
        waitFor(() -> !viewText(list).contains("Other projects"));
        // It shows the groups folded; a tap on a header unfolds it.
        expand(list, "Current projects");
        ReportsListActivity reports = openReports(main, "Nile Tower");
        // The list screen titles itself with the project's name.
        assertEquals("Reports of Nile Tower", reports.getTitle().toString());
    }

    @Test
    public void reportsArrivingAfterTheMainScreenIsLeftAreLetGo() {
        report(project("Nile Tower", ProjectStatuses.Started), false, false, "Walls up");
        MainContainer main = reportsTab();
        // The main screen opened again, its reports tab shown and left before the reports arrive.
        ActivityController<MainContainer> left = Robolectric.buildActivity(MainContainer.class).setup();
        ExpandableListView leftList = (ExpandableListView) left.get().findViewById(R.id.reportsListView);
        waitFor(() -> leftList.getExpandableListAdapter() != null);
        left.get().getSupportActionBar().setSelectedNavigationItem(3);
        // The second screen is destroyed before its reports answer arrives. The waits below idle
        // the main looper, so that late answer is delivered during them, and any exception it
        // throws fails this test.
        left.pause().stop().destroy();

        // The first one's reports, asked for after that, still come.
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.reportsListView);
        ExpandableListAdapter before = list.getExpandableListAdapter();
        // Going to tab 0 first makes the selection of tab 3 a change of tab, so the reports are
        // loaded again.
        main.getSupportActionBar().setSelectedNavigationItem(0);
        main.getSupportActionBar().setSelectedNavigationItem(3);
        waitFor(() -> list.getExpandableListAdapter() != before);
        row(list, "Nile Tower");
    }

    @Test
    public void projectReportsMarkDraftsAndUrgentDeleteADraftAndReloadOn3007() {
        Projects.Project tower = project("Nile Tower", ProjectStatuses.Started);
        Reports.Report created = report(tower, false, true, "Walls up");
        Reports.Report draft = report(tower, true, false, "Slab poured");
        ReportsListActivity reports = openReports(reportsTab(), "Nile Tower");
        ListView list = (ListView) reports.findViewById(R.id.reportsListView);

        // The draft shows first here, and the test takes the created report to be the second
        // child.
        View draftRow = row(list, "Draft");
        View createdRow = list.getChildAt(1);
        // Only the urgent, created report shows the urgent icon. The draft hides it with GONE. The
        // created row keeps the space of its colour indicator (INVISIBLE, not GONE).
        assertEquals(View.GONE, draftRow.findViewById(R.id.imgUrgent).getVisibility());
        assertEquals(View.VISIBLE, createdRow.findViewById(R.id.imgUrgent).getVisibility());
        assertEquals(View.INVISIBLE, createdRow.findViewById(R.id.colorIndicator).getVisibility());
        assertTrue(viewText(createdRow).contains("Mona Manager"));

        // A tap opens the report; the add button opens a new one.
        createdRow.performClick();
        ReportDetailsActivity opened = next(reports, ReportDetailsActivity.class);
        // An existing report travels to the details screen as the serializable "ProjectReport". A
        // new one carries no report, only "ProjectID".
        assertEquals(created.Id, ((StatusReport) opened.getIntent().getSerializableExtra("ProjectReport")).Id);
        reports.findViewById(R.id.fab).performClick();
        ReportDetailsActivity added = next(reports, ReportDetailsActivity.class);
        assertNull(added.getIntent().getSerializableExtra("ProjectReport"));
        assertEquals(tower.Id, added.getIntent().getIntExtra("ProjectID", 0));

        // A long press on the draft offers its deletion.
        draftRow.performLongClick();
        // The long-press menu is a MaterialDialog list, so its entry is tapped through the
        // dialog's ListView.
        tap(((MaterialDialog) dialogWith("Delete the draft")).getListView(), "Delete the draft");
        // The count drops from 2 to 1 only after the server deletes the draft and the list
        // reloads.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertFalse(backend.reports.contains(draft));
        // The list screen itself returns 3007, so the screen that opened it also learns that the
        // reports changed.
        assertEquals(3007, shadowOf(reports).getResultCode());

        // A report saved elsewhere shows once the details screen answers 3007.
        report(tower, true, false, "Roof");
        // The Roof draft was seeded after the load, so it appears only once this 3007 result makes
        // the list reload: the count goes from 1 to 2.
        shadowOf(reports).receiveResult(added.getIntent(), 3007, null);
        waitFor(() -> list.getAdapter().getCount() == 2);

        // The screen turns while Roof is deleted: the answer comes to the screen left behind.
        row(list, "Draft").performLongClick();
        // turnBeforeAnswer holds the backend's lock while the delete is asked for and the screen
        // is recreated, so the answer comes after the turn.
        turnBeforeAnswer(reports, () -> tap(((MaterialDialog) dialogWith("Delete the draft")).getListView(), "Delete the draft"));
        waitFor(() -> backend.reports.size() == 1);
        // The main looper is kept idling for half a second so that the late answer reaches the old
        // screen. The test passes only if that throws nothing.
        long answered = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > answered);
    }

    @Test
    public void writeAReportSavesADraftThenCreatesIt() {
        Projects.Project tower = project("Nile Tower", ProjectStatuses.Started);
        ReportsListActivity reports = openReports(reportsTab(), "Nile Tower");
        reports.findViewById(R.id.fab).performClick();
        ReportDetailsActivity details = next(reports, ReportDetailsActivity.class);

        // With an empty summary, Create stops at a validation dialog and sends nothing, which the
        // empty backend list confirms.
        details.findViewById(R.id.btnCreate).performClick();
        dialogWith("The executive summary is required").dismiss();
        assertTrue(backend.reports.isEmpty());

        ((TextView) details.findViewById(R.id.txtExecSummary)).setText("Slab poured");
        // performClick toggles the box, which starts unchecked for a new report.
        details.findViewById(R.id.chkUrgent).performClick();
        details.findViewById(R.id.btnSave).performClick();
        waitFor(details::isFinishing);
        // This is the only report in the backend, so index 0 is the saved draft.
        Reports.Report saved = backend.reports.get(0);
        assertTrue(saved.IsDraft && saved.Urgent);
        assertEquals("Slab poured", saved.StatusSummary);
        assertEquals(3007, shadowOf(details).getResultCode());

        shadowOf(reports).receiveResult(details.getIntent(), 3007, null);
        row((ListView) reports.findViewById(R.id.reportsListView), "Draft").performClick();
        ReportDetailsActivity draft = next(reports, ReportDetailsActivity.class);
        TextView summary = (TextView) draft.findViewById(R.id.txtExecSummary);
        assertEquals("Slab poured", summary.getText().toString());
        // Create is still offered on a draft.
        assertTrue(draft.findViewById(R.id.btnCreate).isShown());
        summary.setText("Slab poured and cured");
        // Creating a draft updates the same record rather than adding one: the count stays 1 and
        // the saved object itself loses IsDraft.
        draft.findViewById(R.id.btnCreate).performClick();
        waitFor(draft::isFinishing);
        assertEquals(1, backend.reports.size());
        assertFalse(saved.IsDraft);
        assertEquals("Slab poured and cured", saved.StatusSummary);
        assertEquals(3007, shadowOf(draft).getResultCode());
        // The owner (admin) and the manager hear of it.
        for (int user : new int[]{1, 2}) {
            List<NotificationViewModel> n = backend.notificationsOf(user);
            // Only the newest notification of each user is checked, for its type and for the
            // report it names.
            assertEquals(4, n.get(n.size() - 1).PushMessageType);
            assertEquals(saved.Id, n.get(n.size() - 1).ReportId);
        }
    }

    @Test
    public void aCreatedReportIsReadOnlyShowsRecipientsIsSentAndCopied() {
        Projects.Project tower = project("Nile Tower", ProjectStatuses.Started);
        Reports.Report created = report(tower, false, false, "Walls up");
        StatusReportReceiver earlier = new StatusReportReceiver();
        earlier.ContactFullName = "Omar Saleh";
        earlier.SendDate = "3/4/2024 09:15:00 AM";
        // The receiver is added straight to the report, so the list shows it without anyone
        // sending.
        created.Receivers.add(earlier);
        ReportsListActivity reports = openReports(reportsTab(), "Nile Tower");
        ListView list = (ListView) reports.findViewById(R.id.reportsListView);
        row(list, "Mona Manager").performClick();
        ReportDetailsActivity details = next(reports, ReportDetailsActivity.class);
        // The device turns while the contacts load: their answer comes to the screen left behind.
        row(list, "Mona Manager").performClick();
        ReportDetailsActivity turned = next(reports, ReportDetailsActivity.class);
        turnBeforeAnswer(turned, () -> turned.findViewById(R.id.btnSendReport).performClick());

        // A created report opens read-only: both inputs are disabled and Save is hidden.
        assertFalse(details.findViewById(R.id.txtExecSummary).isEnabled());
        assertFalse(details.findViewById(R.id.chkUrgent).isEnabled());
        assertFalse(details.findViewById(R.id.btnSave).isShown());
        TextView receivers = (TextView) details.findViewById(R.id.txtReceivers);
        assertEquals("Omar Saleh", receivers.getText().toString());
        receivers.performClick();
        // Tapping the receivers text lists them in a dialog.
        dialogWith("Omar Saleh").dismiss();

        // Send to two contacts picked from the server's list: a user and a customer's contact.
        details.findViewById(R.id.btnSendReport).performClick();
        // The dialog listing the customer's contact means the server's contact list has arrived.
        MaterialDialog pick = (MaterialDialog) dialogWith("Dina Fathy");
        tap(pick.getListView(), "Adam Admin");
        tap(pick.getListView(), "Dina Fathy");
        // The picks are confirmed with the dialog's positive button, and the send then closes the
        // screen with 3007.
        pick.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(details::isFinishing);
        assertEquals(3007, shadowOf(details).getResultCode());
        // The picks are appended after the earlier receiver in the order they were tapped: 1 + 2 =
        // 3.
        assertEquals(3, created.Receivers.size());
        StatusReportReceiver admin = created.Receivers.get(1), customer = created.Receivers.get(2);
        assertEquals("Adam Admin", admin.ContactFullName);
        assertFalse(admin.IsCustomerContact);
        assertEquals("Dina Fathy", customer.ContactFullName);
        assertTrue(customer.IsCustomerContact);
        assertEquals(2, customer.SenderId);

        // Reopened, it lists its recipients; a copy opens as a new editable draft.
        shadowOf(reports).receiveResult(details.getIntent(), 3007, null);
        // The field name is spelled StatusReportRecievers. The wait ends when the reload shows all
        // three receivers on the first report.
        waitFor(() -> ((ReportsListAdapter) list.getAdapter()).getItem(0).StatusReportRecievers.size() == 3);
        row(list, "Mona Manager").performClick();
        details = next(reports, ReportDetailsActivity.class);
        // The receivers are joined with ", " in their stored order.
        assertEquals("Omar Saleh, Adam Admin, Dina Fathy", ((TextView) details.findViewById(R.id.txtReceivers)).getText().toString());
        details.findViewById(R.id.btnCreateCopy).performClick();
        ReportDetailsActivity copy = next(details, ReportDetailsActivity.class);
        // A copy opens as an editable new draft with no Send button. Saving it adds a second
        // record and leaves the original created.
        assertTrue(copy.findViewById(R.id.txtExecSummary).isEnabled());
        assertFalse(copy.findViewById(R.id.btnSendReport).isShown());
        copy.findViewById(R.id.btnSave).performClick();
        waitFor(copy::isFinishing);
        Reports.Report copied = backend.reports.get(1);
        assertTrue(copied.IsDraft);
        assertEquals("Walls up", copied.StatusSummary);
        assertFalse(created.IsDraft);

        // Back from the copy, the report itself is still the one sent.
        details.findViewById(R.id.btnSendReport).performClick();
        pick = (MaterialDialog) dialogWith("Dina Fathy");
        tap(pick.getListView(), "Adam Admin");
        pick.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(details::isFinishing);
        // Adam Admin was already a receiver and is added again, so the same contact can appear
        // twice: the count goes from 3 to 4.
        assertEquals(4, created.Receivers.size());
    }
}
