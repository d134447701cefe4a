/*
 * Serializable task assignment with done flag, type, progress, attachments, and planned and
 * baseline dates held as java.util.Date values, unlike TaskViewModel's strings.
 */
package teldevel.com.booklet.entities.projects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class TaskAssignment implements Serializable {
    public int Id;
    public String TaskGroupName;
    public String Name;
    public boolean Done;
    public Date PlannedDate;
    public Date BaselineDate;
    public String Description;
    public int TaskTypeId;
    public int ProgressStatus;
    public ArrayList<ProjectAttachementView> TaskAttachments;
}
