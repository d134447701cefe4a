/*
 * Logged-in user data: identity, company key, active and customer flags, contact records and a
 * permission list. canDo answers permission checks by scanning that list, so Permissions must be
 * set before it is called.
 */
package teldevel.com.booklet.entities.common;

import teldevel.com.booklet.enums.PermissionCodes;

import java.io.Serializable;
import java.util.List;

public class UserViewModel implements Serializable {
    public List<PermissionView> Permissions;
    public int Id;
    public String Username;
    public int RoleId;
    public String CompanyKey;
    public ContactView Contact;
    public boolean Active;
    public boolean IsCustomer;
    public CustomerContactViewModel CustomerContact;

    /**
     * Returns true as soon as any entry's Id equals the requested code's value or the
     * CanManageAllProjects value; an empty list gives false. Example: Ids [2, 5] checked against a
     * code whose value is 5 return true at the second entry. A null Permissions list throws
     * NullPointerException in the loop.
     */
    public boolean canDo(PermissionCodes permissionCode) {
        // CanManageAllProjects grants every permission
        boolean canDo = false;
        for (PermissionView p : Permissions) {
            if (p.Id == permissionCode.getValue()|| p.Id== PermissionCodes.CanManageAllProjects.getValue()) {
                canDo = true;
                break;
            }

        }
        return canDo;
    }
}
