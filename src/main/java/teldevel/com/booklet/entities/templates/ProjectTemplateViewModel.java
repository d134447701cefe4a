/*
 * Describes a project template by id and name, along with its task templates and task groups.
 */
package teldevel.com.booklet.entities.templates;

import teldevel.com.booklet.entities.projects.TaskGroupViewModel;

import java.util.List;

public class ProjectTemplateViewModel {

    public int Id;
    public String Name;
    public List<TaskTemplateView> TemplateTasks;
    public List<TaskGroupViewModel> TaskGroups;
}
