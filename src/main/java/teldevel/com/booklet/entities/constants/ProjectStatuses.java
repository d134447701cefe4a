/*
 * Integer project status codes 0 to 6 and a lookup that turns a code into display text.
 */
package teldevel.com.booklet.entities.constants;

public class ProjectStatuses {
    public static final int Created = 0;
    public static final int Started = 1;
    public static final int Submitted = 2;
    public static final int Closed = 3;
    public static final int OnHold = 4;
    public static final int Canceled = 5;
    public static final int Modified = 6;

    /**
     * Most names match their constant, but OnHold gives "On Hold" and Modified gives "Extension
     * Requested". Any code outside 0 to 6, such as 9, yields "". ProjectStatusHistoryView
     * upper-cases these names, so 4 shows as "ON HOLD".
     */
    public static String GetStatusName(int status) {
        String statusName = "";
        switch (status) {
            case Created:
                statusName = "Created";
                break;
            case Started:
                statusName = "Started";
                break;
            case Submitted:
                statusName = "Submitted";
                break;
            case Closed:
                statusName = "Closed";
                break;
            case OnHold:
                statusName = "On Hold";
                break;
            case Canceled:
                statusName = "Canceled";
                break;
            case Modified:
                statusName = "Extension Requested";
                break;
        }
        return statusName;
    }
}
