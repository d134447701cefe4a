/*
 * Lists permission codes numbered 1 to 18 in declaration order. Gson maps each constant to and
 * from its annotated string, such as CanSendExternalReports and "9". getValue returns the same
 * number as an int, so a constant can be compared with an integer code. A code outside 1 to 18 has
 * no matching constant, and Gson reads it as null.
 */
package teldevel.com.booklet.enums;

import com.google.gson.annotations.SerializedName;

public enum PermissionCodes {
    @SerializedName("1") CanAdministrateSystem(1),
    @SerializedName("2") CanManageTemplate(2),
    @SerializedName("3") CanAddTemplateItems(3),
    @SerializedName("4") CanCreateProjects(4),
    @SerializedName("5") CanAssignOthers(5),
    @SerializedName("6") CanManageAllProjects(6),
    @SerializedName("7") CanArchiveProjects(7),
    @SerializedName("8") CanPlanProjects(8),
    @SerializedName("9") CanSendExternalReports(9),
    @SerializedName("10") CanCoordinateProjects(10),
    @SerializedName("11") CanAddTask(11),
    @SerializedName("12") CanSkipUnskipTasks(12),
    @SerializedName("13") CanDeleteTask(13),
    @SerializedName("14") CanOrderTasks(14),
    @SerializedName("15") CanDragDropDays(15),
    @SerializedName("16") CanUpdateTasks(16),
    @SerializedName("17") CanProvideProjectStartDate(17),
    @SerializedName("18") CanSetProjectInformation(18);

    private final int id;

    PermissionCodes(int id) {
        this.id = id;
    }

    public int getValue() { return id; }
}
