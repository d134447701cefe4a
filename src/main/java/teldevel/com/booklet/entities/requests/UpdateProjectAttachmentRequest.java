/*
 * Builds a request that attaches one image, given by URL and note, to a project. It fills the
 * inherited Images list with exactly one new entry.
 */
package teldevel.com.booklet.entities.requests;

import teldevel.com.booklet.entities.projects.ProjectAttachementView;

import java.util.ArrayList;

public class UpdateProjectAttachmentRequest extends UpdateAttachmentRequest {
    protected int ProjectId;

    public UpdateProjectAttachmentRequest(int projectId, String url, String note){
        this.ProjectId = projectId;
        this.Images = new ArrayList<ProjectAttachementView>();
        this.Images.add(new ProjectAttachementView(url, note));
    }

}
