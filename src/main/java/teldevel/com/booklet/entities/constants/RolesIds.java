/*
 * Integer ids 6, 8 and 10 for three role kinds, with no lookup.
 */
package teldevel.com.booklet.entities.constants;

public class RolesIds {
    public static final int CanManageAllProjects = 6;
    public static final int CanPlanProjects = 8;
    public static final int CanCoordinateProjects = 10;
}
