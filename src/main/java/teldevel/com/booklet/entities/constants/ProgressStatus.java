/*
 * Integer codes 0 to 2 for schedule progress: on time, one day late, more than one day late.
 */
package teldevel.com.booklet.entities.constants;

public class ProgressStatus {
    public static final int OnTime = 0;
    public static final int DelayedOneDay = 1;
    public static final int DelayedMoreThanOneDay = 2;
}
