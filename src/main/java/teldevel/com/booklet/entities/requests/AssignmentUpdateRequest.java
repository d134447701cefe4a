/*
 * Request body that updates one assignment's planned dates, held as strings, and its done flag.
 */
package teldevel.com.booklet.entities.requests;

import java.util.List;

public class AssignmentUpdateRequest {
    public int Id;
    public List<String> PlannedDate;

    public boolean Done;
}
