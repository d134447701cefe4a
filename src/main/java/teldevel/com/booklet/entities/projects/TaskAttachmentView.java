/*
 * Attachment on a task: URL, note, upload date, uploader id and owning task id.
 */
package teldevel.com.booklet.entities.projects;

import java.util.Date;

public class TaskAttachmentView {
    public int Id ;
    public String Url;
    public String Note;
    public Date UploadDate;
    public int UploadedBy;
    public int TaskId;
}
