/*
 * Status change entry from a project's history, with one method that builds a readable line from
 * the app's HistoryTemplate string resource.
 */
package teldevel.com.booklet.entities.projects;

import teldevel.com.booklet.R;
import teldevel.com.booklet.entities.constants.ProjectStatuses;
import teldevel.com.booklet.enums.WorkflowActions;

import android.content.Context;

import java.io.Serializable;

public class ProjectStatusHistoryView implements Serializable {
    public String Reason;
    public int Action;
    public String StatusChangeDate;
    public int ChangedBy;
    public String ChangedByFullName;
    public int OldStatus;
    public int NewStatus;
    public int Days;

    /**
     * Fills the template with six values in this order: old and new status names upper-cased via
     * ProjectStatuses.GetStatusName, the changer's full name, the change date text, the action
     * name from WorkflowActions, and the reason. An unknown status code becomes "", and the
     * template's placeholders must follow this argument order.
     */
    public String getString(Context c){
        String templateString=c.getResources().getString(R.string.HistoryTemplate);
        return String.format(templateString,ProjectStatuses.GetStatusName(OldStatus).toUpperCase(),ProjectStatuses.GetStatusName(NewStatus).toUpperCase(),ChangedByFullName,StatusChangeDate,WorkflowActions.getActionName(Action),Reason);
    }

    @Override
    public String toString() {
        // Delegates to Object.toString, so the result is the class name and hash, not the history
        // text.
        return super.toString();
    }

}
