/*
 * Builds a request that attaches one image, given by URL and note, to a report. It fills the
 * inherited Images list with exactly one new entry.
 */
package teldevel.com.booklet.entities.requests;

import teldevel.com.booklet.entities.projects.ProjectAttachementView;

import java.util.ArrayList;

public class UpdateReportAttachmentRequest extends UpdateAttachmentRequest {
    protected int ReportId;

    public UpdateReportAttachmentRequest(int reportId, String url, String note){
        this.ReportId = reportId;
        this.Images = new ArrayList<ProjectAttachementView>();
        this.Images.add(new ProjectAttachementView(url, note));
    }

}
