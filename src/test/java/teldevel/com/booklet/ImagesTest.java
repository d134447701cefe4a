/*
 * Robolectric tests of image attachments. Images are added through ImageUploadActivity from camera
 * or gallery to a project, an assignment and a new report, then viewed, re-noted and deleted in
 * ImageViewerActivity. villa creates projects through the backend's HTTP endpoints. The helpers
 * click, find and openProject reach screens by looking for shown text. sendBack passes a finished
 * screen's result code and intent to the screen that started it. Before each source choice,
 * MediaScanner is registered under the "media" authority so a camera output file gets a Uri. The
 * asserts compare the backend's stored state with the lists and result codes the screens show.
 */
package teldevel.com.booklet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import teldevel.com.booklet.entities.projects.ProjectSaveModel;
import teldevel.com.booklet.entities.requests.ProjectStatusUpdateRequest;
import teldevel.com.booklet.enums.WorkflowActions;
import backend.Projects;
import backend.Reports;
import teldevel.com.booklet.entities.projects.ProjectAttachementView;
import teldevel.com.booklet.entities.projects.TaskAssignment;
import teldevel.com.booklet.ui.activities.EditAssignment;
import teldevel.com.booklet.ui.activities.ImageViewerActivity;
import teldevel.com.booklet.ui.activities.ReportDetailsActivity;
import teldevel.com.booklet.ui.activities.ReportsListActivity;

public class ImagesTest extends BackendTestBase {

    @Test
    public void addImagesToProjectAndAssignment() throws Exception {
        // With false the project is not started, so its images stay editable in the viewer.
        villa("Villa Nile", false);
        ProjectInformationView project = openProject(signIn("admin@example.com", "admin123"), "Villa Nile");

        // Planning page: the camera writes the picture where the app asked.
        ((ViewPager) project.findViewById(R.id.pager)).setCurrentItem(1);
        final View uploadButton = project.findViewById(R.id.btnUploadNewImage);
        // The click waits until the page has enabled the upload button.
        waitFor(uploadButton::isEnabled);
        uploadButton.performClick();
        ImageUploadActivity upload = next(project, ImageUploadActivity.class);
        // Backing out of the camera leaves no picture: upload offers the sources again.
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        ListView sources = ((MaterialDialog) dialogWith("Gallery")).getListView();
        sources.performItemClick(sources.getAdapter().getView(0, null, sources), 0, 0);
        // The result is received for the very intent the upload screen started, so the screen
        // takes it as the answer to its own request.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // With no picture loaded, the upload button opens the source dialog again; pick then
        // answers it through the camera.
        upload.findViewById(R.id.btnUploadImage).performClick();
        pick(upload, 0);
        // upload returns the finished screen, and sendBack hands its 3008 result to the project,
        // whose images list must then hold one item.
        sendBack(upload("Foundation pit", upload), project);
        assertEquals(1, ((RecyclerView) project.findViewById(R.id.images_list)).getAdapter().getItemCount());
        List<ProjectAttachementView> stored = backend.projects.list.get(0).Images;
        assertEquals("[Foundation pit]", notes(stored));
        // The stored thumbnail must decode as an image and must sit at a different URL from the
        // full picture.
        assertNotNull(ImageIO.read(new java.io.ByteArrayInputStream(backend.file(stored.get(0).ThumbUrl))));
        assertNotEquals(stored.get(0).Url, stored.get(0).ThumbUrl);

        // Tasks page: an assignment's image from the gallery.
        ((ViewPager) project.findViewById(R.id.pager)).setCurrentItem(3);
        // click waits until the assignment's text is shown on the tasks page.
        click(project.findViewById(R.id.assignments_list), "Foundations - Excavation");
        EditAssignment assignment = next(project, EditAssignment.class);
        assignment.findViewById(R.id.btnUploadNewImage).performClick();
        upload = next(assignment, ImageUploadActivity.class);
        pick(upload, 1);
        sendBack(upload("First day", upload), assignment);
        assertEquals(1, ((RecyclerView) assignment.findViewById(R.id.images_list)).getAdapter().getItemCount());
        // After an upload, the assignment screen sets result 3001 for its own parent.
        assertEquals(3001, shadowOf(assignment).getResultCode());
        // The opened assignment's Id comes from its intent; only that assignment may carry the
        // note, and every other one must have no images.
        int day = ((TaskAssignment) assignment.getIntent().getSerializableExtra("TaskAssignment")).Id;
        for (Projects.Task t : backend.projects.list.get(0).Tasks)
            for (Projects.Assignment a : t.Assignments)
                assertEquals(a.Id == day ? "[First day]" : "[]", notes(a.Images));
    }

    @Test
    public void addImageToNewReportSavesItFirst() throws Exception {
        // With true, the project is also moved on through the status endpoint with START.
        villa("Villa Delta", true);
        MainContainer main = signIn("admin@example.com", "admin123");
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        click(main.findViewById(R.id.reportsListView), "Villa Delta");
        ReportsListActivity reports = next(main, ReportsListActivity.class);
        reports.findViewById(R.id.fab).performClick();
        ReportDetailsActivity details = next(reports, ReportDetailsActivity.class);
        ((TextView) details.findViewById(R.id.txtExecSummary)).setText("Slab poured");
        // Adding an image to a report never saved before first stores it as a draft with the
        // summary typed so far. The upload screen receives that draft's Id as "EntityId".
        details.findViewById(R.id.btn_add_image).performClick();
        ImageUploadActivity upload = next(details, ImageUploadActivity.class);
        List<Reports.Report> saved = backend.reports;
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).IsDraft);
        assertEquals("Slab poured", saved.get(0).StatusSummary);
        // getIntExtra falls back to 0, and that cannot match a stored Id.
        assertEquals(saved.get(0).Id, upload.getIntent().getIntExtra("EntityId", 0));
        pick(upload, 1);
        sendBack(upload("Slab", upload), details);
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.images_list)).getAdapter().getItemCount());
        // After an upload the report screen sets 3007, and the note is stored on the report's
        // first attachment.
        assertEquals(3007, shadowOf(details).getResultCode());
        assertEquals("Slab", saved.get(0).Attachments.get(0).Note);
    }

    @Test
    public void viewRenoteAndDeleteImages() throws Exception {
        villa("Villa Nile", false);
        villa("Villa Delta", true);
        // The images are put straight into the backend's state: two on this project and one on the
        // second.
        final Projects.Project created = backend.projects.list.get(0);
        created.Images.add(picture("North wall"));
        created.Images.add(picture("South wall"));
        backend.projects.list.get(1).Images.add(picture("Roof"));
        MainContainer main = signIn("admin@example.com", "admin123");

        // A Created project's images are editable: swipe, re-note, delete.
        ProjectInformationView project = openProject(main, "Villa Nile");
        // The viewer turns while a note is on its way: its answer comes to the viewer left behind.
        ImageViewerActivity turned = openImage(project, 2);
        // While the backend lock is held, the note request is sent with its text unchanged and the
        // viewer is recreated before the answer can come.
        turnBeforeAnswer(turned, () -> {
            shadowOf(turned).clickMenuItem(R.id.action_edit);
            ((MaterialDialog) dialogWith(turned.getString(R.string.lbl_edit_img_note_title))).getActionButton(DialogAction.POSITIVE).performClick();
        });
        // A new viewer is opened on the same two images. Its title counts from 1, so the first
        // page shows "1 / 2".
        final ImageViewerActivity viewer = openImage(project, 2);
        assertEquals("1 / 2", viewer.getTitle().toString());
        assertTrue(viewText(viewer.findViewById(R.id.pager)).contains("North wall"));
        // Two items, edit and delete, appear because this project's images are editable.
        assertEquals(2, menu(viewer).size());
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("2 / 2", viewer.getTitle().toString());
        shadowOf(viewer).clickMenuItem(R.id.action_edit);
        MaterialDialog edit = (MaterialDialog) dialogWith(viewer.getString(R.string.lbl_edit_img_note_title));
        assertEquals("South wall", edit.getInputEditText().getText().toString());
        edit.getInputEditText().setText("South wall, plastered");
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        // A swipe before the answer comes leaves the note, and then the deletion, to the image
        // they were asked for.
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(0);
        // The note reaches the image it was asked for even though the pager moved on; both the
        // backend and the viewer's "Attachments" result extra must hold it.
        waitFor(() -> viewText(viewer.findViewById(R.id.pager)).contains("South wall, plastered"));
        assertEquals("[North wall, South wall, plastered]", notes(created.Images));
        assertEquals("[North wall, South wall, plastered]", notes((List<ProjectAttachementView>) shadowOf(viewer).getResultIntent().getSerializableExtra("Attachments")));

        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        // The deletion is asked for on the second page. After the swipe back, the title shows "1 /
        // 1" only once that image is gone.
        delete(viewer);
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(0);
        waitFor(() -> "1 / 1".equals(viewer.getTitle().toString()));
        assertEquals("[North wall]", notes(created.Images));
        assertEquals("[North wall]", notes((List<ProjectAttachementView>) shadowOf(viewer).getResultIntent().getSerializableExtra("Attachments")));
        // Deleting the last image closes the viewer.
        delete(viewer);
        // Deleting the only image left finishes the viewer, closes its confirmation dialog and
        // sets result 3009.
        waitFor(viewer::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[]", notes(created.Images));
        assertEquals(3009, shadowOf(viewer).getResultCode());
        // Given 3009, the project's images list must become empty.
        sendBack(viewer, project);
        assertEquals(0, ((RecyclerView) project.findViewById(R.id.images_list)).getAdapter().getItemCount());

        // A Started project's images are only shown.
        ImageViewerActivity readOnly = openImage(openProject(main, "Villa Delta"), 1);
        // Opened with a count of 1, since this project holds a single image.
        assertEquals("1 / 1", readOnly.getTitle().toString());
        // This viewer offers no menu items because the project's images are not editable.
        assertEquals(0, menu(readOnly).size());
    }

    // ---- helpers ----

    /** A stored picture attached with a note. */
    private ProjectAttachementView picture(String note) throws Exception {
        // A JPEG written by writeImage is stored by the backend. Its ThumbUrl is set to the same
        // URL, so list and viewer both load that one file.
        ProjectAttachementView a = new ProjectAttachementView(backend.saveFile(Files.readAllBytes(new File(writeImage(0).getPath()).toPath()), "jpg"), note);
        a.ThumbUrl = a.Url;
        return a;
    }

    /** Taps the first of the planning page's images once it shows them all. */
    private static ImageViewerActivity openImage(ProjectInformationView project, final int count) {
        ((ViewPager) project.findViewById(R.id.pager)).setCurrentItem(1);
        final RecyclerView images = (RecyclerView) project.findViewById(R.id.images_list);
        // This waits until the list shows exactly count rows; any other count ends in the
        // 15-second timeout of waitFor.
        waitFor(() -> images.getChildCount() == count);
        // Tapping the first row opens the viewer on its first page.
        images.getChildAt(0).findViewById(R.id.image).performClick();
        return next(project, ImageViewerActivity.class);
    }

    /** The options menu the viewer offers. */
    private static Menu menu(Activity activity) {
        // The menu is filled by the activity's own onCreateOptionsMenu, so its size shows which
        // items the viewer offers.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static void delete(ImageViewerActivity viewer) {
        // Only the confirmation is pressed here; callers wait for the outcome themselves.
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        ((MaterialDialog) dialogWith(viewer.getString(R.string.lbl_delete_image_confirm))).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static String notes(List<ProjectAttachementView> images) {
        List<String> notes = new ArrayList<>();
        for (ProjectAttachementView a : images)
            notes.add(a.Note);
        // Notes in list order, formatted by List.toString, for example "[North wall]".
        return notes.toString();
    }

    /** A Villa planned from today, made (and started) through the backend's endpoints as the app sends them. */
    private int villa(String name, boolean start) throws Exception {
        // These fields go in the project creation request, and the Id in its answer is returned.
        ProjectSaveModel m = new ProjectSaveModel();
        m.TemplateId = 1;
        m.Name = name;
        m.CustomerId = 1;
        m.PMId = 2;
        m.PlannedStartDate = Backend.day(new Date());
        // The request goes out as the admin user with a bearer token issued by the backend, and
        // post requires status 200.
        int id = post("admin@example.com", "/api/Projects/Project", m).get("Id").getAsInt();
        if (start)
            post("admin@example.com", "/api/Projects/ProjectStatus", new ProjectStatusUpdateRequest(id, WorkflowActions.START, null));
        return id;
    }

    /** Opens a project from the Projects tab, its status group expanded. */
    private static ProjectInformationView openProject(MainContainer main, String name) {
        final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.projectsListView);
        // Once the adapter has at least one group, every group is expanded so projects of any
        // status can be found.
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
            list.expandGroup(g);
        click(list, name);
        return next(main, ProjectInformationView.class);
    }

    /** Waits for a shown text under the view and clicks the nearest view that takes clicks. */
    private static void click(final View root, final String text) {
        final View[] found = new View[1];
        // find is repeated on each waiting step until the text is shown.
        waitFor(() -> (found[0] = find(root, text)) != null);
        View v = found[0];
        // The search climbs from the found text to the nearest ancestor with a click listener, so
        // a row whose container takes the click still gets it.
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Depth-first search in child order. The first shown TextView whose text contains the string
     * wins, so a partial match is enough.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    /** Chooses the camera (0) or the gallery (1) in the upload screen and answers it with a picture. */
    private static void pick(ImageUploadActivity upload, int source) throws Exception {
        // The provider is registered before the choice so the camera path can resolve its output
        // file.
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        ListView items = ((MaterialDialog) dialogWith("Gallery")).getListView();
        // A view freshly made by the adapter stands in as the clicked row; position and id are
        // both the source index.
        items.performItemClick(items.getAdapter().getView(source, null, items), source, source);
        Intent request = shadowOf(upload).getNextStartedActivity();
        Uri picture = writeImage(0);
        // For the camera, the picture is copied to the EXTRA_OUTPUT path and the result carries no
        // data. For the gallery, the request must be ACTION_PICK and is answered with the
        // picture's Uri.
        if (source == 0) {
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.copy(new File(picture.getPath()).toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            shadowOf(upload).receiveResult(request, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, request.getAction());
            shadowOf(upload).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
        }
    }

    /** Checks the preview, comments and uploads; the screen closes with 3008. */
    private static ImageUploadActivity upload(String comment, ImageUploadActivity upload) {
        // Once a picture is loaded, the title switches to the add-comment title and the preview
        // has a drawable.
        assertEquals(upload.getString(R.string.title_activity_image_upload_add_comment), upload.getTitle().toString());
        assertNotNull(((ImageView) upload.findViewById(R.id.uploadImage)).getDrawable());
        ((TextView) upload.findViewById(R.id.txtImageComment)).setText(comment);
        upload.findViewById(R.id.btnUploadImage).performClick();
        waitFor(upload::isFinishing);
        // The upload screen closes with 3008 only after the upload has been answered.
        assertEquals(3008, shadowOf(upload).getResultCode());
        return upload;
    }

    /** Hands a finished screen's result to the one that started it. */
    private static void sendBack(Activity child, Activity parent) {
        waitFor(child::isFinishing);
        // The child's own intent stands for the request, and its shadow supplies the result code
        // and intent.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // A wait that always holds idles the main looper once, so the parent handles the result
        // before the caller goes on.
        waitFor(() -> true);
    }

    /** The device's media scanner, asked about a camera's output file: answers the file's own Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // The path arrives as arg, and its file Uri is returned under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The other methods give empty answers: true from onCreate, null or 0 from the rest.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}

