/*
 * Request that applies one workflow action to a project with a free-text reason; Gson writes
 * Action as its numeric code, so PAUSE goes out as "2".
 */
package teldevel.com.booklet.entities.requests;

import teldevel.com.booklet.enums.WorkflowActions;

public class ProjectStatusUpdateRequest {
    public int ProjectId;
    public WorkflowActions Action;
    public String Reason;

    public ProjectStatusUpdateRequest(int projectId, WorkflowActions action, String reason) {
        ProjectId = projectId;
        Action = action;
        Reason = reason;
    }
}
