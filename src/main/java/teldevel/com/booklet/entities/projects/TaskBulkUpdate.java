/*
 * Bulk task change: per-task date items, skip-day flags and a project id.
 */
package teldevel.com.booklet.entities.projects;

import java.util.List;

public class TaskBulkUpdate {
   public List<TaskUpdateBulkItem> TaskUpdateBulkItems;
   public List<SkipDay> DaysDate;
   public int ProjectId;
}
