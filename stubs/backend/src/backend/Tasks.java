// Stand-in for the app's REST backend, for tests and local runs: a project's tasks, their daily
// assignments and its skipped days. Dates follow the plan in Projects.replan.
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import teldevel.com.booklet.entities.constants.TaskTypes;
import teldevel.com.booklet.entities.projects.ProjectTaskGroup;
import teldevel.com.booklet.entities.projects.Task;
import teldevel.com.booklet.entities.projects.TaskGroupViewModel;
import teldevel.com.booklet.entities.projects.TaskViewModel;
import teldevel.com.booklet.entities.projects.UnitOfMeasurmentView;
import teldevel.com.booklet.entities.requests.AssignmentUpdateRequest;
import teldevel.com.booklet.entities.requests.SkipDayRequest;
import teldevel.com.booklet.entities.requests.TaskRequest;

class Tasks {

    static void register(final Backend b, final Projects ps) {
        b.post("/api/Tasks/ProjectWBS", r -> ps.wbs(ps.project(r, r.intHeader("projectid"))));

        b.get("/api/Tasks/Tasks", r -> {
            List<Task> out = new ArrayList<>();
            for (ProjectTaskGroup g : ps.wbs(ps.project(r, r.intHeader("projectid"))))
                for (TaskViewModel tv : g.Tasks) {
                    Task t = new Task();
                    t.Id = tv.Id;
                    t.GroupName = g.Name;
                    t.Name = tv.Name;
                    out.add(t);
                }
            return out;
        });

        b.post("/api/Tasks/AddNewTask", r -> {
            TaskRequest in = r.body(TaskRequest.class);
            Projects.Project p = ps.project(r, in.ProjectId);
            Projects.Task t = new Projects.Task();
            t.Project = p;
            fill(b, ps, t, in);
            p.Tasks.add(t);
            Projects.replan(p);
            return ps.taskView(t);
        });

        b.post("/api/Tasks/EditTask", r -> {
            TaskRequest in = r.body(TaskRequest.class);
            Projects.Task t = Projects.task(ps.project(r, in.ProjectId), in.Id);
            if (t == null)
                throw new Backend.Refusal(404, "No such task.");
            fill(b, ps, t, in);
            Projects.replan(t.Project);
            return ps.taskView(t);
        });

        b.post("/api/Tasks/Delete", r -> {
            UUID id;
            try {
                id = UUID.fromString(r.header("id").trim());
            } catch (Exception e) {
                throw new Backend.Refusal(400, "The id header is missing or not a task id.");
            }
            for (Projects.Project p : ps.visible(r.user)) {
                Projects.Task t = Projects.task(p, id);
                if (t != null) {
                    remove(t);
                    return null;
                }
            }
            throw new Backend.Refusal(404, "No such task.");
        });

        b.post("/api/Tasks/ProjectTasks", r -> ps.assignments(ps.project(r, r.intHeader("projectid"))));

        // Removes one day of a task; a task left with none goes too.
        b.post("/api/Tasks/DeleteTask", r -> {
            Projects.Assignment a = ps.assignment(r, r.intHeader("taskid"));
            a.Task.Assignments.remove(a);
            if (a.Task.Assignments.isEmpty())
                remove(a.Task);
            return null;
        });

        // The assignment keeps the working day it is given and takes the done flag.
        b.post("/api/Tasks/Task", r -> {
            AssignmentUpdateRequest in = r.body(AssignmentUpdateRequest.class);
            Projects.Assignment a = ps.assignment(r, in.Id);
            Projects.Project p = a.Task.Project;
            String sent = in.PlannedDate == null || in.PlannedDate.isEmpty() ? null : in.PlannedDate.get(0);
            if (sent != null && !sent.trim().isEmpty()) {
                LocalDate day = Projects.parseDay(sent);
                if (p.PlannedStart == null || day.isBefore(p.PlannedStart))
                    throw new Backend.Refusal(400, "The day is before the project's planned start.");
                if (!Projects.working(p, day))
                    throw new Backend.Refusal(400, "The day is not a working day.");
                a.Pinned = day;
            }
            a.Done = in.Done;
            return null;
        });

        b.post("/api/Tasks/Skip", r -> {
            SkipDayRequest in = r.body(SkipDayRequest.class);
            Projects.Project p = ps.project(r, in.ProjectId);
            LocalDate day = Projects.parseDay(in.Day == null ? "" : in.Day);
            if (in.Skip)
                p.Skipped.add(day);
            else
                p.Skipped.remove(day);
            return null;
        });
    }

    /** Takes a TaskRequest: an existing group or a new group's name, a unit name that may be new. */
    private static void fill(Backend b, Projects ps, Projects.Task t, TaskRequest in) {
        Projects.Project p = t.Project;
        if (in.Name == null || in.Name.trim().isEmpty())
            throw new Backend.Refusal(400, "The task needs a name.");
        if (in.TaskTypeId != TaskTypes.Labor && in.TaskTypeId != TaskTypes.Material)
            throw new Backend.Refusal(400, "The task must be Labor or Material.");
        TaskGroupViewModel g = in.TaskGroupId > 0 ? Projects.group(p, in.TaskGroupId) : null;
        if (g == null && in.TaskGroupId <= 0 && in.TaskGroup != null && !in.TaskGroup.trim().isEmpty()) {
            for (TaskGroupViewModel e : p.Groups)
                if (e.Name.equalsIgnoreCase(in.TaskGroup.trim()))
                    g = e;
            if (g == null) {
                g = new TaskGroupViewModel();
                g.Id = b.nextId();
                g.Name = in.TaskGroup.trim();
                for (TaskGroupViewModel e : p.Groups)
                    g.Order = Math.max(g.Order, e.Order);
                g.Order++;
                p.Groups.add(g);
            }
        }
        if (g == null)
            throw new Backend.Refusal(400, "The task needs a group of the project.");
        Projects.Task pred = Projects.task(p, in.PredecessorId);
        if (in.PredecessorId != null && pred == null)
            throw new Backend.Refusal(400, "The task it starts after is not in the project.");
        for (Projects.Task x = pred; x != null; x = Projects.task(p, x.PredecessorId))
            if (x == t)
                throw new Backend.Refusal(400, "A task cannot start after itself or after a task that follows it.");
        String unit = in.UnitOfMeasurmentName == null ? "" : in.UnitOfMeasurmentName.trim();
        boolean known = unit.isEmpty();
        for (UnitOfMeasurmentView u : ps.units(p))
            known |= u.TaskTypeId == in.TaskTypeId && u.Name.equalsIgnoreCase(unit);
        if (!known) {
            UnitOfMeasurmentView u = new UnitOfMeasurmentView();
            u.Id = b.nextId();
            u.Name = unit;
            u.TaskTypeId = in.TaskTypeId;
            p.Units.add(u);
        }
        t.GroupId = g.Id;
        t.Name = in.Name.trim();
        t.Description = in.Description;
        t.TaskTypeId = in.TaskTypeId;
        t.Unit = unit;
        t.Quantity = in.UnitOfMeasurmentValue;
        t.PredecessorId = in.PredecessorId;
        ps.resize(t, in.Duration);
    }

    /** Removes a task; the tasks that started after it start after its predecessor. */
    private static void remove(Projects.Task t) {
        t.Project.Tasks.remove(t);
        for (Projects.Task o : t.Project.Tasks)
            if (t.Id.equals(o.PredecessorId))
                o.PredecessorId = t.PredecessorId;
    }
}
