// Stand-in for the app's REST backend, for tests and local runs: image attachments of projects,
// assignments and reports. Each upload is stored with a smaller thumbnail; notes change and
// attachments go by their Url.
package backend;

import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import teldevel.com.booklet.entities.projects.ProjectAttachementView;
import teldevel.com.booklet.entities.reports.StatusReportAttachement;
import teldevel.com.booklet.entities.requests.DeleteAttachmentRequest;
import teldevel.com.booklet.enums.AttachmentTypes;

class Images {

    /** The longer side of a thumbnail, in pixels. */
    static final int THUMB = 160;

    static void register(final Backend b) {
        final Projects ps = b.projects;

        b.post("/api/Images/ProjectImages", r -> add(ps.project(r, r.intHeader("projectid")).Images, store(b, r)));

        b.post("/api/Images/TaskImages", r -> add(ps.assignment(r, r.intHeader("taskid")).Images, store(b, r)));

        // A report keeps its attachments as StatusReportAttachement.
        b.post("/api/Reports/AddReportImage", r -> {
            List<StatusReportAttachement> list = Reports.report(b, r, r.intHeader("reportid")).Attachments;
            ProjectAttachementView a = store(b, r);
            list.add(Backend.GSON.fromJson(Backend.GSON.toJson(a), StatusReportAttachement.class));
            return a;
        });

        // The request names its item by ProjectId, TaskId or ReportId and sends one image: its Url and new note.
        b.post("/api/Images/EditImages", r -> {
            JsonObject in = r.json().getAsJsonObject();
            if (!in.has("Images") || in.getAsJsonArray("Images").size() != 1)
                throw new Backend.Refusal(400, "Send the one image whose note changes.");
            ProjectAttachementView sent = Backend.GSON.fromJson(in.getAsJsonArray("Images").get(0), ProjectAttachementView.class);
            if (in.has("ProjectId"))
                find(ps.project(r, in.get("ProjectId").getAsInt()).Images, sent.Url).Note = sent.Note;
            else if (in.has("TaskId"))
                find(ps.assignment(r, in.get("TaskId").getAsInt()).Images, sent.Url).Note = sent.Note;
            else if (in.has("ReportId")) {
                for (StatusReportAttachement a : Reports.report(b, r, in.get("ReportId").getAsInt()).Attachments)
                    if (a.Url.equals(sent.Url)) {
                        a.Note = sent.Note;
                        return null;
                    }
                throw new Backend.Refusal(404, "No such attachment.");
            } else
                throw new Backend.Refusal(400, "The request names no project, task or report.");
            return null;
        });

        // Only the Url and the kind of item are sent: the attachment is looked for in every such item the user may see.
        b.post("/api/Images/DeleteAttachment", r -> {
            DeleteAttachmentRequest in = r.body(DeleteAttachmentRequest.class);
            if (in.Type == AttachmentTypes.PROJECT) {
                for (Projects.Project p : ps.visible(r.user))
                    if (p.Images.removeIf(a -> a.Url.equals(in.Url)))
                        return null;
            } else if (in.Type == AttachmentTypes.TASK) {
                for (Projects.Project p : ps.visible(r.user))
                    for (Projects.Task t : p.Tasks)
                        for (Projects.Assignment a : t.Assignments)
                            if (a.Images.removeIf(x -> x.Url.equals(in.Url)))
                                return null;
            } else if (in.Type == AttachmentTypes.REPORT) {
                for (Reports.Report rep : b.reports)
                    if (ps.canSee(r.user, rep.Project) && rep.Attachments.removeIf(a -> a.Url.equals(in.Url)))
                        return null;
            } else
                throw new Backend.Refusal(400, "Unknown attachment type.");
            throw new Backend.Refusal(404, "No such attachment.");
        });
    }

    /** Adds the attachment to the item's list and answers it. */
    static ProjectAttachementView add(List<ProjectAttachementView> list, ProjectAttachementView a) {
        list.add(a);
        return a;
    }

    /** Stores the "myfile" part and its thumbnail: the attachment with the note header. */
    static ProjectAttachementView store(Backend b, Backend.Request r) throws Exception {
        Backend.Part file = r.part("myfile");
        BufferedImage image = file == null ? null : ImageIO.read(new ByteArrayInputStream(file.data));
        if (image == null)
            throw new Backend.Refusal(400, "No picture was sent.");
        ProjectAttachementView a = new ProjectAttachementView(b.saveFile(file.data, "jpg"), r.header("note"));
        a.ThumbUrl = b.saveFile(thumbnail(image), "jpg");
        return a;
    }

    /** The picture scaled down to THUMB pixels on its longer side, as JPEG. */
    static byte[] thumbnail(BufferedImage image) throws Exception {
        double scale = Math.min(1.0, (double) THUMB / Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        return out.toByteArray();
    }

    static ProjectAttachementView find(List<ProjectAttachementView> list, String url) {
        for (ProjectAttachementView a : list)
            if (a.Url.equals(url))
                return a;
        throw new Backend.Refusal(404, "No such attachment.");
    }
}
