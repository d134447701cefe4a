/*
 * Request body describing a task. Gson writes both UUID fields in their standard string form, and
 * with its default settings it omits a null PredecessorId.
 */
package teldevel.com.booklet.entities.requests;

import java.util.UUID;

public class TaskRequest {
    public UUID Id;
    public int ProjectId;
    public int TaskTypeId;
    public int TaskGroupId;
    public String TaskGroup;
    public String Name;
    public String Description;
    public double UnitOfMeasurmentValue;
    public String UnitOfMeasurmentName;
    public int Duration;
    public UUID PredecessorId;
}
