/*
 * Lists user roles coded 1 to 5; Gson maps each one by its annotated code, and getValue returns
 * that int.
 */
package teldevel.com.booklet.enums;

import com.google.gson.annotations.SerializedName;

public enum RoleCodes {
    @SerializedName("1") Admin(1),
    @SerializedName("2") Customer(2),
    @SerializedName("3") PC(3),
    @SerializedName("4") PM(4),
    @SerializedName("5") PD(5);

    private final int id;

    RoleCodes(int id) {
        this.id = id;
    }

    public int getValue() { return id; }
}
