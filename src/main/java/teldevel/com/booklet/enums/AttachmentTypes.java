/*
 * Lists attachment kinds. Gson reads and writes each one by its annotated code, and getValue
 * returns the same number, so TASK is 2.
 */
package teldevel.com.booklet.enums;

import com.google.gson.annotations.SerializedName;

public enum AttachmentTypes {
    @SerializedName("1") PROJECT(1),
    @SerializedName("2") TASK(2),
    @SerializedName("3") REPORT(3);

    private final int id;

    AttachmentTypes(int id) {
        this.id = id;
    }

    public int getValue() { return id; }
}
