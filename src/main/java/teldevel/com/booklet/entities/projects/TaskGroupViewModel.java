/*
 * Task group id, name and order, without its tasks.
 */
package teldevel.com.booklet.entities.projects;

public class TaskGroupViewModel {
    public int Id;
    public String Name;
    public int Order;
}
