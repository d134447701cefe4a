/*
 * One task id paired with a date string.
 */
package teldevel.com.booklet.entities.projects;

public class TaskUpdateBulkItem {
    public int Id;
    public String Date;
}
