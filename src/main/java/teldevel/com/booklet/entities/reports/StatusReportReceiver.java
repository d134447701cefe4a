/*
 * Records one delivery of a status report to a contact, and turns its send timestamp from UTC into
 * the device's time zone. The pattern is month-first and includes seconds, unlike the day-first
 * pattern in StatusReport.
 */
package teldevel.com.booklet.entities.reports;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StatusReportReceiver implements Serializable {
    public int StatusReportId;
    public int ContactId;
    public int SenderId;
    public String SendDate;
    public boolean IsCustomerContact;
    public String ContactFullName;
    public String SenderFullName;

    public String getSendLocalDate(){
        SimpleDateFormat formatter = new SimpleDateFormat("M/d/yyyy hh:mm:ss a", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date value = null;
        try {
            // A null or unparseable SendDate is swallowed here and yields an empty string.
            value = formatter.parse(this.SendDate);
        } catch (Exception e) {
        }
        if (value == null)
            return "";
        // Output reuses the parse pattern, so month and day print without zero padding, and hours
        // print as 01 to 12 with AM or PM.
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(value);
    }

}
