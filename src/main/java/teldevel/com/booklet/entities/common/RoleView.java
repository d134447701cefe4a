/*
 * Role with a name, its PermissionView list, and create and update dates with the ids of who made
 * them; no logic.
 */
package teldevel.com.booklet.entities.common;

import java.util.Date;
import java.util.List;

public class RoleView {
    public int Id;
    public String Name;
    public List<PermissionView> Permissions;
    public Date CreateDate;
    public int CreatedBy;
    public Date UpdateDate;
    public int Updatedby;
}
