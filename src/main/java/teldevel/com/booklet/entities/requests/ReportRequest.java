/*
 * Request body for a status report, with its id, project, summary, urgency flag and attachment
 * list.
 */
package teldevel.com.booklet.entities.requests;

import teldevel.com.booklet.entities.reports.StatusReportAttachement;

import java.util.List;

public class ReportRequest {
    public int Id;
    public int ProjectId;
    public String StatusSummary;
    public boolean Urgent;
    public List<StatusReportAttachement> StatusReportAttachements;
}
