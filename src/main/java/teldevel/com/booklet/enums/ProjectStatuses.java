/*
 * Lists project statuses coded 0 to 6. Gson uses each annotated code, and getValue returns it as
 * an int, so ONHOLD is 4.
 */
package teldevel.com.booklet.enums;

import com.google.gson.annotations.SerializedName;

public enum ProjectStatuses {
    @SerializedName("0") CREATED(0),
    @SerializedName("1") STARTED(1),
    @SerializedName("2") SUBMITTED(2),
    @SerializedName("3") CLOSED(3),
    @SerializedName("4") ONHOLD(4),
    @SerializedName("5") CANCELLED(5),
    @SerializedName("6") MODIFIED(6);

    private final int id;

    ProjectStatuses(int id) {
        this.id = id;
    }

    public int getValue() { return id; }
}
