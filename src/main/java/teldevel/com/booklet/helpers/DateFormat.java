/*
 * Holds date pattern strings and builds day/month/year text from separate parts.
 */
package teldevel.com.booklet.helpers;

public class DateFormat {
    public static final String DateOnly = "dd/MM/yyyy";
    public static final String DateTime = "dd/MM/yyyy hh:mm tt";

    public static String getDateFormatted(String days, String months, String year) {
        // A one-character day or month gains a leading zero, so "7" becomes "07" and "12" stays
        // the same; the year is used unchanged.
        if (days.length() < 2) {
            days = "0" + days;
        }
        if (months.length() < 2) {
            months = "0" + months;
        }

        return String.format("%s/%s/%s", days, months, year);
    }
}
