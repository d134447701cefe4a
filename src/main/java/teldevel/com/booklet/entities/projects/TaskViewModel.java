/*
 * Serializable task with identity, completion, type, measurement, dates, attachments and group
 * fields. ProjectScheduleViewModel.setProjectScheduleViewModel overwrites its group name, id and
 * completion and fills PredecessorDisplayName.
 */
package teldevel.com.booklet.entities.projects;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class TaskViewModel implements Serializable {
    public UUID Id;
    public String Name;
    public String Note;
    public int Completion;
    public String Description;
    public String PredecessorDisplayName;
    /**
     * Compared with other tasks' Id using equals; null means no predecessor and leads to an empty
     * display name.
     */
    public UUID PredecessorId;
    public int TaskTypeId;
    public String UnitOfMeasurment;
    public boolean Done;
    public double UnitOfMeasurmentValue;
    public int Order;
    public Long TaskGroupOrder;
    public int TaskGroupCompletion;
    public int ProjectId;
    public String TaskGroupName;
    public int TaskGroupId;
    public List<TaskAttachmentView> TaskAttachments;
    public int DurationInDays;
    public String ActualDate;
    /**
     * A list of date strings, while ActualDate and BaselineDate are single strings.
     */
    public List<String> PlannedDate;
    public String BaselineDate;
    public int ProgressStatus;

}
