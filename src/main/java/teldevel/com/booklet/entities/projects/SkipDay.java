/*
 * A day's date string and a flag saying whether to skip that day.
 */
package teldevel.com.booklet.entities.projects;

public class SkipDay {
    public String DayDate;
    public boolean Skip;
}
