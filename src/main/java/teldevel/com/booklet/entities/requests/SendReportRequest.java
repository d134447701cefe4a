/*
 * Request to send an existing report, given by id, to a list of contacts.
 */
package teldevel.com.booklet.entities.requests;

import teldevel.com.booklet.entities.reports.SendReportContact;

import java.util.ArrayList;

public class SendReportRequest {
    public int ReportId;
    public ArrayList<SendReportContact> SendReportContacts;
}
