/*
 * Holds one project's code, name, int status and status reports, along with a report count that is
 * stored separately from the list.
 */
package teldevel.com.booklet.entities.reports;

import java.io.Serializable;
import java.util.ArrayList;

public class ProjectReports implements Serializable {
    public int ProjectId;
    public String ProjectCode;
    public String ProjectName;
    public int Status;
    /**
     * Kept as received; nothing in this class keeps it equal to the size of Reports.
     */
    public int ReportsCount;
    public ArrayList<StatusReport> Reports;
}
