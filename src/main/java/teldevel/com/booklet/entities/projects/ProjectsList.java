/*
 * A project list plus an integer badge count.
 */
package teldevel.com.booklet.entities.projects;

import java.util.List;

public class ProjectsList {
   public int badge;
   public List<ProjectViewModel> projects;
}
