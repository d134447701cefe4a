/*
 * Flattens a project's task groups into one task list for schedule display.
 * setProjectScheduleViewModel copies group data onto each task and then resolves predecessor
 * names; getTasksArray returns an empty array until it has run.
 */
package teldevel.com.booklet.entities.projects;

import java.util.ArrayList;
import java.util.List;

public class ProjectScheduleViewModel {
    public List<TaskViewModel> ScheduleTasks;

    /**
     * Starts empty so the setter can append without a null check.
     */
    public ProjectScheduleViewModel() {
        ScheduleTasks = new ArrayList<>();
    }

    /**
     * Mutates the passed-in TaskViewModel objects rather than copying them, and appends, so
     * calling it twice lists every task twice. A null group list or a null Tasks list in any group
     * throws NullPointerException.
     */
    public void setProjectScheduleViewModel(List<ProjectTaskGroup> TaskGroups) {
        //create list of all tasks from groups;
        for (ProjectTaskGroup TaskGroup : TaskGroups) {
            for (TaskViewModel task : TaskGroup.Tasks) {
                // Stamping group name, id and completion must finish for all tasks before the
                // predecessor pass, which reads TaskGroupName from the matched task.
                task.TaskGroupName = TaskGroup.Name;
                task.TaskGroupId = TaskGroup.Id;
                task.TaskGroupCompletion = TaskGroup.Completion;
                ScheduleTasks.add(task);

            }
        }
        //set PredecessorName
        for (TaskViewModel task : ScheduleTasks) {
            // Matches by UUID equals across every group; break leaves only the inner loop, so a
            // later group holding the same Id overwrites the name. Example: a predecessor named
            // "Walls" in group "Framing" gives "Framing: Walls". With no match,
            // PredecessorDisplayName keeps its prior value.
            if (task.PredecessorId != null) {
                for (ProjectTaskGroup TaskGroup : TaskGroups) {
                    for (TaskViewModel taskGroupTask : TaskGroup.Tasks) {
                        if (taskGroupTask.Id != null) {
                            if (taskGroupTask.Id.equals(task.PredecessorId)) {
                                task.PredecessorDisplayName = String.format("%s: %s", taskGroupTask.TaskGroupName, taskGroupTask.Name);
                                break;
                            }
                        }
                    }
                }
            } else {
                // Tasks without a predecessor get "" rather than null.
                task.PredecessorDisplayName = "";
            }
        }
    }

    /**
     * Passing a zero-length array makes toArray allocate a new array of the list's size.
     */
    public TaskViewModel[] getTasksArray() {
        TaskViewModel[] Tasks = {};
        return ScheduleTasks.toArray(Tasks);
    }
}
