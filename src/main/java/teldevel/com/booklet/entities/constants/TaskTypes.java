/*
 * Integer codes for the two task types, with lookups in both directions between code and name.
 */
package teldevel.com.booklet.entities.constants;

public class TaskTypes {
    public static final int Labor = 1;
    public static final int Material = 2;
    /**
     * Code to name: 1 gives "Labor", 2 gives "Material", anything else "".
     */
    public static String GetName(int value) {
        String taskTypeName = "";
        switch (value) {
            case Labor:
                taskTypeName = "Labor";
                break;
            case Material:
                taskTypeName = "Material";
                break;
        }

        return taskTypeName;
    }
    /**
     * Name to code, ignoring case, so "LABOR" gives 1; unknown names give 0, and a null name
     * throws NullPointerException at toLowerCase.
     */
    public static int getID(String taskName) {
        int taskType;
        switch (taskName.toLowerCase()) {
            case "labor":
                taskType = Labor;
                break;
            case "material":
                taskType = Material;
                break;
            default:

                taskType = 0;
        }
        return taskType;
    }

}
