/*
 * Lists project workflow actions with the numeric codes Gson uses for each constant; the codes go
 * from 1 to 8 but skip 4.
 */
package teldevel.com.booklet.enums;

import com.google.gson.annotations.SerializedName;

public enum WorkflowActions {
    @SerializedName("1") START(1),
    @SerializedName("2") PAUSE(2),
    @SerializedName("3") CANCEL(3),
    @SerializedName("5") SUBMIT(5),
    @SerializedName("6") RESUME(6),
    @SerializedName("7") APPROVE(7),
    @SerializedName("8") REJECT(8);

    private final int id;

    WorkflowActions(int id) {
        this.id = id;
    }

    public int getValue() { return id; }

    /**
     * Compares the given int with each constant's code in turn and returns a capitalised label, so
     * 7 gives "Approve". Any unmatched value, such as 4 or 0, returns an empty string.
     */
    public static String getActionName(int status) {
        String result = "";
        if (status == START.getValue()) {
            result = "Start";
        } else if (status == APPROVE.getValue()) {
            result = "Approve";
        } else if (status == REJECT.getValue()) {
            result = "Reject";
        } else if (status == PAUSE.getValue()) {
            result = "Pause";
        } else if (status == RESUME.getValue()) {
            result = "Resume";
        } else if (status == CANCEL.getValue()) {
            result = "Cancel";
        }  else if (status == SUBMIT.getValue()) {
            result = "Submit";
        }

        return result;
    }
}
