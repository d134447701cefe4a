/*
 * Groups project report entries under a display name, and can take the group's count from the list
 * it is given.
 */
package teldevel.com.booklet.entities.reports;

import java.util.List;

public class ReportStatusGroup {

    public String GroupName;
    public List<ProjectReports> Reports;
    public int ReportsCount;

    /**
     * Leaves Reports null and ReportsCount at 0.
     */
    public ReportStatusGroup(String groupName) {
        this.GroupName = groupName;
    }

    public ReportStatusGroup(String groupName, List<ProjectReports> reports) {
        this.GroupName = groupName;
        this.Reports = reports;
        // Throws NullPointerException for a null list, and the count is not updated if the list
        // changes later.
        this.ReportsCount = reports.size();
    }
}
