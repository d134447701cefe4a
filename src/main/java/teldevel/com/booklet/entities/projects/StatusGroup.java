/*
 * Named group of projects with a count. Only the name-and-list constructor derives ProjectsCount
 * from the list; the others set what they receive and leave the rest null or 0.
 */
package teldevel.com.booklet.entities.projects;

import java.util.List;

public class StatusGroup {
    public int ProjectsCount;
    public String GroupName;
    public List<ProjectViewModel> Projects;

    public StatusGroup(String groupName) {
        GroupName = groupName;
    }

    /**
     * Leaves GroupName null and ProjectsCount 0 even when the list is non-empty.
     */
    public StatusGroup(List<ProjectViewModel> projects) {
        Projects = projects;

    }

    public StatusGroup(String groupName, int projectsCount) {
        GroupName = groupName;
        ProjectsCount = projectsCount;
    }

    /**
     * The count is the list size at construction; later changes to the shared list don't update
     * it, and a null list throws NullPointerException.
     */
    public StatusGroup(String groupName, List<ProjectViewModel> Projects) {
        GroupName = groupName;
        this.Projects = Projects;
        ProjectsCount = Projects.size();
    }
}
