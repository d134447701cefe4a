/*
 * Request to mark or unmark one day of a project as skipped.
 */
package teldevel.com.booklet.entities.requests;

public class SkipDayRequest {
    public int ProjectId;
    public String Day;
    public boolean Skip;
}
