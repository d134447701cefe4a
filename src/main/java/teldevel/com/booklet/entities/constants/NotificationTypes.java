/*
 * Integer codes for six notification kinds, numbered 1 through 6, with no lookup method.
 */
package teldevel.com.booklet.entities.constants;

public class NotificationTypes
{
    public static final int ProjectAssignment = 1;
    public static final int ProjectStatus = 2;
    public static final int TaskDelay = 3;
    public static final int ReportCreated = 4;
    public static final int ProjectCreationMessageToDP = 5;
    public static final int ProjectStartReminder = 6;
}
