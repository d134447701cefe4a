/*
 * A task's UUID, group name and name, with no logic.
 */
package teldevel.com.booklet.entities.projects;

import java.util.UUID;

public class Task {
    public UUID Id;
    public String GroupName;
    public String Name;
}
