/*
 * Notification record whose one method turns the stored NotificationDate text, read as UTC, into
 * the same pattern in the device's default time zone; the other fields are plain data.
 */
package teldevel.com.booklet.entities.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NotificationViewModel {
    public int Id;
    public String Platfom;
    public String Text;
    public boolean Viewed;
    public int PushMessageType;
    public int ProjectId;
    public int ReportId;
    public String NotificationDate;

    /**
     * Uses a 12-hour pattern with the US locale, so the AM/PM marker must be English. Example:
     * "02:30 PM" read as UTC prints as "04:30 PM" when the default zone is two hours ahead, and
     * the day part can roll over near midnight. A null or non-matching NotificationDate throws
     * inside parse, the exception is swallowed, and "" is returned.
     */
    public String getNotificationLocalDate() {
        SimpleDateFormat LocalFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US);
        // Setting UTC before parsing is what makes the stored text count as UTC; swapping this
        // with the later zone change would skip the conversion.
        LocalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = null;

        try {
            date = LocalFormat.parse(NotificationDate);
        } catch (Exception e) {

        }

        if (date == null) {
            return "";
        }

        // Same formatter in a new zone, so the output keeps the input's pattern but shows local
        // time.
        LocalFormat.setTimeZone(TimeZone.getDefault());

        return LocalFormat.format(date);
    }
}
