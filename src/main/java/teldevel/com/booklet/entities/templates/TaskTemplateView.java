/*
 * Describes one task template entry with its type, group, unit and planned dates.
 */
package teldevel.com.booklet.entities.templates;

import android.support.annotation.Nullable;

import java.util.List;

public class TaskTemplateView {
    public int Id;
    public String Description;
    public int TaskTypeId;
    @Nullable
    public int TaskGroupId;
    public int ProjectId;
    public int TemplateId;
    @Nullable
    public int UnitOfMeasurmentId;
    public String TaskGroup;
    public String Name;
    @Nullable
    public double UnitOfMeasurmentValue;
    public String UnitOfMeasurmentName;
    public boolean AddToTemplate;
    public List<String> PlannedDate;
}
