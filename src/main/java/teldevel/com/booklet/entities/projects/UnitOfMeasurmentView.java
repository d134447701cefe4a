/*
 * Unit of measurement with an id, name, description and the task type id it belongs to.
 */
package teldevel.com.booklet.entities.projects;

public class UnitOfMeasurmentView {
    public int Id;
    public String Name;
    public String Description;
    public int TaskTypeId;
}
