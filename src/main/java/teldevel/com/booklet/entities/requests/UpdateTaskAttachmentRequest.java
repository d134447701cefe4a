/*
 * Builds a request that attaches one image, given by URL and note, to a task, putting a single
 * entry in the inherited Images list.
 */
package teldevel.com.booklet.entities.requests;

import teldevel.com.booklet.entities.projects.ProjectAttachementView;

import java.util.ArrayList;

public class UpdateTaskAttachmentRequest extends UpdateAttachmentRequest {
    protected int TaskId;

    public UpdateTaskAttachmentRequest(int taskId, String url, String note){
        this.TaskId = taskId;
        this.Images = new ArrayList<ProjectAttachementView>();
        this.Images.add(new ProjectAttachementView(url, note));
    }
}
