/*
 * Task group with name, order, completion and its tasks; ProjectScheduleViewModel copies Name, Id
 * and Completion onto each task.
 */
package teldevel.com.booklet.entities.projects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProjectTaskGroup {
    /**
     * Gson reads and writes this field under the JSON key "TaskGroupId" instead of "Id".
     */
    @SerializedName("TaskGroupId")
    public int Id;
    public String Name;
    public int Order;
    public int Completion;
    public List<TaskViewModel> Tasks;
}
