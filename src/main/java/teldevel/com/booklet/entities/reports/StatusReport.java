/*
 * Models one status report with its receivers and attachments, and turns its creation timestamp
 * from UTC into the device's time zone for display. getReportLocalDate parses and formats with a
 * single formatter and changes only its time zone between the two steps.
 */
package teldevel.com.booklet.entities.reports;

import teldevel.com.booklet.entities.projects.ProjectAttachementView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StatusReport implements Serializable{
    public String CreateDate;
    public int Id;
    public int CreatedBy;
    public boolean IsDraft ;
    public int ProjectId ;
    public String CreatedByFullName;
    public String StatusSummary;
    public boolean Urgent;
    public ArrayList<StatusReportReceiver> StatusReportRecievers;
    public ArrayList<ProjectAttachementView> StatusReportAttachements;

    public String getReportLocalDate(){
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date value = null;
        try {
            // A null or unparseable CreateDate throws here. The exception is swallowed, so value
            // stays null and an empty string is returned.
            value = formatter.parse(this.CreateDate);
        } catch (Exception e) {
        }
        if (value == null)
            return "";
        // Same pattern in a new zone, so on a device at UTC+2 a stored 02:30 PM prints as 04:30
        // PM.
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(value);
    }

}
