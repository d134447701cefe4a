/*
 * Lists push notification kinds coded 1 to 6. Gson maps each one by its annotated code, and
 * getValue returns the matching int, so ReportCreated is 4.
 */
package teldevel.com.booklet.enums;

import com.google.gson.annotations.SerializedName;

public enum PushTypes {
    @SerializedName("1") ProjectAssignment(1),
    @SerializedName("2") ProjectStatus(2),
    @SerializedName("3") TaskDelay(3),
    @SerializedName("4") ReportCreated(4),
    @SerializedName("5") ProjectCreationMessageToPD(5),
    @SerializedName("6") ProjectStartReminder(6);

    private final int id;

    PushTypes(int id) {
        this.id = id;
    }

    public int getValue() { return id; }
}
