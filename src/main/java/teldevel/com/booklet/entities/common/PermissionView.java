/*
 * Serializable permission entry with an id and a name; UserViewModel.canDo compares the Id against
 * permission codes.
 */
package teldevel.com.booklet.entities.common;

import java.io.Serializable;

public class PermissionView implements Serializable {
    public int Id;
    public String Name;
}
