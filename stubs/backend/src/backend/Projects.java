// Stand-in for the app's REST backend, for tests and local runs: projects, their workflow and the
// day-by-day plan of their tasks (the plan rule is in replan). The task endpoints are in Tasks.
package backend;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import teldevel.com.booklet.entities.common.PCViewModel;
import teldevel.com.booklet.entities.constants.ProjectStatuses;
import teldevel.com.booklet.entities.constants.TaskTypes;
import teldevel.com.booklet.entities.projects.CustomFieldViewModel;
import teldevel.com.booklet.entities.projects.ProjectAttachementView;
import teldevel.com.booklet.entities.projects.ProjectSaveModel;
import teldevel.com.booklet.entities.projects.ProjectStatusHistoryView;
import teldevel.com.booklet.entities.projects.ProjectTaskGroup;
import teldevel.com.booklet.entities.projects.ProjectViewModel;
import teldevel.com.booklet.entities.projects.ProjectsList;
import teldevel.com.booklet.entities.projects.TaskAssignment;
import teldevel.com.booklet.entities.projects.TaskGroupViewModel;
import teldevel.com.booklet.entities.projects.TaskViewModel;
import teldevel.com.booklet.entities.projects.UnitOfMeasurmentView;
import teldevel.com.booklet.entities.requests.ProjectStatusUpdateRequest;
import teldevel.com.booklet.entities.responses.ProjectAssignments;
import teldevel.com.booklet.enums.PermissionCodes;
import teldevel.com.booklet.enums.PushTypes;
import teldevel.com.booklet.enums.WorkflowActions;

public class Projects {

    /** A project as kept. Images hold ProjectAttachementView (Url, ThumbUrl, Note). */
    public static class Project {
        public int Id, TemplateId, OwnerId, PMId, CustomerId, Status;
        public String Name, Code, Note, Location, AreaMeasurement, ProjectHandlingDate, ShopDrawingApprovalDate, AsBuiltDrawingDate;
        public double LocationLongitude, LocationLatitude;
        public boolean Archived;
        public List<Integer> PCs = new ArrayList<>();
        public LocalDate PlannedStart, Start;
        public int BaselineDuration;
        public List<CustomFieldViewModel> CustomFields = new ArrayList<>();
        public ArrayList<ProjectAttachementView> Images = new ArrayList<>();
        public List<ProjectStatusHistoryView> StatusHistory = new ArrayList<>();
        public List<TaskGroupViewModel> Groups = new ArrayList<>();
        public List<Task> Tasks = new ArrayList<>();
        /** Units first named by this project's tasks. */
        public List<UnitOfMeasurmentView> Units = new ArrayList<>();
        /** Days made non-working by Tasks/Skip. */
        public TreeSet<LocalDate> Skipped = new TreeSet<>();
        /** Pause and resume days, paired by index. */
        public List<LocalDate> Pauses = new ArrayList<>(), Resumes = new ArrayList<>();
    }

    /** A task: one assignment per working day (Labor) or a single one (Material). */
    public static class Task {
        public UUID Id = UUID.randomUUID();
        public Project Project;
        public int GroupId, TaskTypeId;
        public String Name, Description, Unit;
        public double Quantity;
        public UUID PredecessorId;
        public List<Assignment> Assignments = new ArrayList<>();
    }

    /** One day of a task. Images hold ProjectAttachementView (Url, ThumbUrl, Note). */
    public static class Assignment {
        public int Id;
        public Task Task;
        public boolean Done;
        /** The day given through Tasks/Task; null follows the plan. */
        public LocalDate Pinned;
        public LocalDate Baseline;
        /** The planned day, set by replan. */
        public LocalDate Date;
        public ArrayList<ProjectAttachementView> Images = new ArrayList<>();
    }

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.US);

    final Backend b;
    public final List<Project> list = new ArrayList<>();

    Projects(Backend b) {
        this.b = b;
    }

    void register() {
        b.post("/api/Projects/Projects", r -> {
            ProjectsList out = new ProjectsList();
            out.badge = b.unread(r.user.Id);
            out.projects = new ArrayList<>();
            for (Project p : visible(r.user))
                out.projects.add(view(p));
            return out;
        });

        b.post("/api/Projects/Project", r -> {
            ProjectSaveModel in = r.body(ProjectSaveModel.class);
            Project p;
            if (in.Id == 0) {
                Backend.Template t = b.template(in.TemplateId);
                if (t == null)
                    throw new Backend.Refusal(400, "Choose the project's template.");
                if (in.Name == null || in.Name.trim().isEmpty())
                    throw new Backend.Refusal(400, "The project needs a name.");
                p = create(t, r.user);
            } else
                p = project(r, in.Id);
            update(p, in);
            if (in.Id == 0) {
                Set<Integer> people = new LinkedHashSet<>(p.PCs);
                people.add(p.PMId);
                for (int id : people)
                    if (b.user(id) != null)
                        b.notify(id, PushTypes.ProjectAssignment.getValue(), "You were assigned to the project " + p.Name + ".", p.Id, 0);
            }
            return view(p);
        });

        b.get("/api/Projects/Project", r -> view(project(r, r.intHeader("projectid"))));

        b.post("/api/Projects/ProjectStatus", r -> {
            ProjectStatusUpdateRequest in = r.body(ProjectStatusUpdateRequest.class);
            move(r.user, project(r, in.ProjectId), in.Action, in.Reason);
            return null;
        });

        b.post("/api/Projects/DeleteProject", r -> {
            Project p = project(r, r.intHeader("projectid"));
            if (p.Status != ProjectStatuses.Created)
                throw new Backend.Refusal(400, "Only a project that is still Created can be deleted.");
            list.remove(p);
            return null;
        });

        b.post("/api/Projects/Rebaseline", r -> {
            baseline(project(r, r.intHeader("projectid")));
            return null;
        });

        b.post("/api/Projects/ProjectGroups", r -> groups(project(r, r.intHeader("projectid"))));

        b.post("/api/Projects/UnitsOfMeasurement", r -> units(project(r, r.intHeader("projectid"))));

        Tasks.register(b, this);
    }

    // ---- lookups ----
    /** All projects for CanManageAllProjects; else those the user owns, manages or coordinates. */
    public boolean canSee(Backend.User u, Project p) {
        return u.can(PermissionCodes.CanManageAllProjects.getValue()) || p.OwnerId == u.Id || p.PMId == u.Id || p.PCs.contains(u.Id);
    }

    public List<Project> visible(Backend.User u) {
        List<Project> out = new ArrayList<>();
        for (Project p : list)
            if (canSee(u, p))
                out.add(p);
        return out;
    }

    /** The project the signed-in user may see, else 404. */
    public Project project(Backend.Request r, int id) {
        for (Project p : list)
            if (p.Id == id && canSee(r.user, p))
                return p;
        throw new Backend.Refusal(404, "No such project.");
    }

    /** The assignment, in a project the signed-in user may see, else 404. */
    public Assignment assignment(Backend.Request r, int id) {
        for (Project p : visible(r.user))
            for (Task t : p.Tasks)
                for (Assignment a : t.Assignments)
                    if (a.Id == id)
                        return a;
        throw new Backend.Refusal(404, "No such assignment.");
    }

    static Task task(Project p, UUID id) {
        if (id != null)
            for (Task t : p.Tasks)
                if (t.Id.equals(id))
                    return t;
        return null;
    }

    static TaskGroupViewModel group(Project p, int id) {
        for (TaskGroupViewModel g : p.Groups)
            if (g.Id == id)
                return g;
        return null;
    }

    List<TaskGroupViewModel> groups(Project p) {
        List<TaskGroupViewModel> out = new ArrayList<>(p.Groups);
        Collections.sort(out, new Comparator<TaskGroupViewModel>() {
            public int compare(TaskGroupViewModel x, TaskGroupViewModel y) {
                return Integer.compare(x.Order, y.Order);
            }
        });
        return out;
    }

    /** The seed's units and the project's own. */
    List<UnitOfMeasurmentView> units(Project p) {
        List<UnitOfMeasurmentView> out = new ArrayList<>(b.units);
        out.addAll(p.Units);
        return out;
    }

    String fullName(int userId) {
        Backend.User u = b.user(userId);
        return u == null ? null : u.Contact.FullName;
    }

    // ---- saving ----
    /** A new Created project with the template's groups, tasks and custom fields. */
    private Project create(Backend.Template t, Backend.User user) {
        Project p = new Project();
        p.Id = b.nextId();
        p.TemplateId = t.Id;
        p.OwnerId = user.Id;
        p.Status = ProjectStatuses.Created;
        Map<Integer, Integer> groupIds = new HashMap<>();
        for (TaskGroupViewModel tg : t.TaskGroups) {
            TaskGroupViewModel g = new TaskGroupViewModel();
            g.Id = b.nextId();
            g.Name = tg.Name;
            g.Order = tg.Order;
            groupIds.put(tg.Id, g.Id);
            p.Groups.add(g);
        }
        for (Backend.TemplateTask tt : t.TemplateTasks) {
            Task task = new Task();
            task.Project = p;
            task.GroupId = groupIds.get(tt.TaskGroupId);
            task.Name = tt.Name;
            task.Description = tt.Description;
            task.TaskTypeId = tt.TaskTypeId;
            for (UnitOfMeasurmentView u : b.units)
                if (u.Id == tt.UnitOfMeasurmentId)
                    task.Unit = u.Name;
            task.Quantity = tt.UnitOfMeasurmentValue;
            resize(task, tt.Duration);
            p.Tasks.add(task);
        }
        for (CustomFieldViewModel f : t.CustomFields)
            p.CustomFields.add(Backend.GSON.fromJson(Backend.GSON.toJson(f), CustomFieldViewModel.class));
        list.add(p);
        return p;
    }

    /** Gives the task its days: Labor its duration (at least one), Material one. */
    void resize(Task t, int duration) {
        int days = t.TaskTypeId == TaskTypes.Labor ? Math.max(1, duration) : 1;
        while (t.Assignments.size() < days) {
            Assignment a = new Assignment();
            a.Id = b.nextId();
            a.Task = t;
            t.Assignments.add(a);
        }
        while (t.Assignments.size() > days)
            t.Assignments.remove(t.Assignments.size() - 1);
    }

    /** Takes what the request sends; a field left null or 0 keeps its stored value. */
    private void update(Project p, ProjectSaveModel in) {
        if (in.Name != null) p.Name = in.Name;
        if (in.Code != null) p.Code = in.Code;
        if (in.Note != null) p.Note = in.Note;
        if (in.Location != null) p.Location = in.Location;
        if (in.AreaMeasurement != null) p.AreaMeasurement = in.AreaMeasurement;
        if (in.ProjectHandlingDate != null) p.ProjectHandlingDate = in.ProjectHandlingDate;
        if (in.ShopDrawingApprovalDate != null) p.ShopDrawingApprovalDate = in.ShopDrawingApprovalDate;
        if (in.AsBuiltDrawingDate != null) p.AsBuiltDrawingDate = in.AsBuiltDrawingDate;
        if (in.OwnerId != 0) p.OwnerId = in.OwnerId;
        if (in.PMId != 0) p.PMId = in.PMId;
        if (in.CustomerId != 0) p.CustomerId = in.CustomerId;
        if (in.LocationLongitude != 0) p.LocationLongitude = in.LocationLongitude;
        if (in.LocationLatitude != 0) p.LocationLatitude = in.LocationLatitude;
        if (in.Archived) p.Archived = true;
        if (in.PCs != null) p.PCs = new ArrayList<>(in.PCs);
        if (in.PlannedStartDate != null && !in.PlannedStartDate.trim().isEmpty())
            p.PlannedStart = parseDay(in.PlannedStartDate);
        if (in.CustomFields != null)
            for (CustomFieldViewModel f : p.CustomFields)
                for (CustomFieldViewModel sent : in.CustomFields)
                    if (f.Name.equals(sent.Name))
                        f.Value = sent.Value;
    }

    // ---- workflow ----
    /** The status an action leads to from a status, or -1 when the status does not allow it. */
    static int target(int action, int status) {
        if (action == WorkflowActions.START.getValue() && status == ProjectStatuses.Created) return ProjectStatuses.Started;
        if (action == WorkflowActions.PAUSE.getValue() && status == ProjectStatuses.Started) return ProjectStatuses.OnHold;
        if (action == WorkflowActions.RESUME.getValue() && status == ProjectStatuses.OnHold) return ProjectStatuses.Started;
        if (action == WorkflowActions.CANCEL.getValue() && (status == ProjectStatuses.Created || status == ProjectStatuses.Started || status == ProjectStatuses.OnHold))
            return ProjectStatuses.Canceled;
        if (action == WorkflowActions.SUBMIT.getValue() && status == ProjectStatuses.Started) return ProjectStatuses.Submitted;
        if (action == WorkflowActions.APPROVE.getValue() && status == ProjectStatuses.Submitted) return ProjectStatuses.Closed;
        if (action == WorkflowActions.REJECT.getValue() && status == ProjectStatuses.Submitted) return ProjectStatuses.Started;
        return -1;
    }

    private void move(Backend.User user, Project p, WorkflowActions action, String reason) {
        if (action == null)
            throw new Backend.Refusal(400, "Unknown workflow action.");
        int to = target(action.getValue(), p.Status);
        String name = WorkflowActions.getActionName(action.getValue());
        if (to < 0)
            throw new Backend.Refusal(400, "A project that is " + ProjectStatuses.GetStatusName(p.Status) + " cannot take the " + name + " action.");
        if (action == WorkflowActions.START && p.PlannedStart == null)
            throw new Backend.Refusal(400, "Set the project's planned start date before starting it.");
        LocalDate today = today();
        ProjectStatusHistoryView h = new ProjectStatusHistoryView();
        if (action == WorkflowActions.PAUSE)
            p.Pauses.add(today);
        if (action == WorkflowActions.RESUME) {
            h.Days = (int) ChronoUnit.DAYS.between(p.Pauses.get(p.Pauses.size() - 1), today);
            p.Resumes.add(today);
        }
        h.OldStatus = p.Status;
        h.NewStatus = to;
        h.Action = action.getValue();
        h.Reason = reason;
        h.ChangedBy = user.Id;
        h.ChangedByFullName = user.Contact.FullName;
        h.StatusChangeDate = DAY.format(today);
        p.StatusHistory.add(h);
        p.Status = to;
        if (action == WorkflowActions.START) {
            p.Start = today;
            baseline(p);
        }
        Set<Integer> people = new LinkedHashSet<>();
        people.add(p.OwnerId);
        people.add(p.PMId);
        people.addAll(p.PCs);
        for (int id : people)
            if (b.user(id) != null)
                b.notify(id, PushTypes.ProjectStatus.getValue(), "The project " + p.Name + " is now " + ProjectStatuses.GetStatusName(to) + " (" + name + ").", p.Id, 0);
    }

    /** The baseline becomes the current plan. */
    void baseline(Project p) {
        replan(p);
        for (Task t : p.Tasks)
            for (Assignment a : t.Assignments)
                a.Baseline = a.Date;
        p.BaselineDuration = duration(p);
    }

    // ---- the plan ----
    static LocalDate today() {
        return LocalDate.now();
    }

    static LocalDate parseDay(String s) {
        try {
            return LocalDate.parse(s.trim(), DAY);
        } catch (Exception e) {
            throw new Backend.Refusal(400, "A date must read dd/MM/yyyy: " + s);
        }
    }

    /** Paused from a pause day to the day before its resume; a hold not yet resumed runs to today. */
    static boolean onHold(Project p, LocalDate d) {
        for (int i = 0; i < p.Pauses.size(); i++) {
            LocalDate to = i < p.Resumes.size() ? p.Resumes.get(i).minusDays(1) : today();
            if (!d.isBefore(p.Pauses.get(i)) && !d.isAfter(to))
                return true;
        }
        return false;
    }

    static boolean working(Project p, LocalDate d) {
        return !p.Skipped.contains(d) && !onHold(p, d);
    }

    /** The first working day from d on. */
    static LocalDate firstWorking(Project p, LocalDate d) {
        while (!working(p, d))
            d = d.plusDays(1);
        return d;
    }

    static int countWorking(Project p, LocalDate from, LocalDate to) {
        int n = 0;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1))
            if (working(p, d))
                n++;
        return n;
    }

    /**
     * The plan rule: a task starts on the first working day after the day its predecessor ends on,
     * or on the planned start (today while none is set); each of its assignments takes the next
     * working day, except one given a working day through Tasks/Task, which keeps it. Skipped and
     * on-hold days are not working days.
     */
    static void replan(Project p) {
        LocalDate start = firstWorking(p, p.PlannedStart != null ? p.PlannedStart : today());
        Map<UUID, LocalDate> next = new HashMap<>();
        for (Task t : p.Tasks)
            place(p, t, start, next);
    }

    /** Places the task's days; answers the first day its successors may take. */
    private static LocalDate place(Project p, Task t, LocalDate start, Map<UUID, LocalDate> next) {
        if (next.containsKey(t.Id))
            return next.get(t.Id);
        Task pred = task(p, t.PredecessorId);
        LocalDate day = pred == null ? start : place(p, pred, start, next);
        LocalDate first = day, end = null;
        for (Assignment a : t.Assignments) {
            if (a.Pinned != null && working(p, a.Pinned)) {
                a.Date = a.Pinned;
            } else {
                a.Date = day;
                day = firstWorking(p, day.plusDays(1));
            }
            if (end == null || a.Date.isAfter(end))
                end = a.Date;
        }
        LocalDate after = end == null ? first : firstWorking(p, end.plusDays(1));
        next.put(t.Id, after);
        return after;
    }

    /** Working days from the planned start to the last planned day. */
    static int duration(Project p) {
        LocalDate start = p.PlannedStart != null ? p.PlannedStart : today(), end = null;
        for (Task t : p.Tasks)
            for (Assignment a : t.Assignments)
                if (end == null || a.Date.isAfter(end))
                    end = a.Date;
        return end == null ? 0 : countWorking(p, start, end);
    }

    /** 0 on time; not done and its day passed: 1 one day late, 2 more. */
    static int progress(Assignment a) {
        long late = a.Done ? 0 : ChronoUnit.DAYS.between(a.Date, today());
        return late <= 0 ? 0 : late == 1 ? 1 : 2;
    }

    static int percent(int done, int all) {
        return all == 0 ? 0 : Math.round(done * 100f / all);
    }

    static Date date(LocalDate d) {
        return d == null ? null : Date.from(d.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant());
    }

    // ---- answers ----
    /** The project as ProjectViewModel; PlannedStartDate is "" while unset (the app parses it). */
    ProjectViewModel view(Project p) {
        replan(p);
        ProjectViewModel v = new ProjectViewModel();
        v.Id = p.Id;
        v.Name = p.Name == null ? "" : p.Name;
        v.Code = p.Code == null ? "" : p.Code;
        v.TemplateId = p.TemplateId;
        v.CustomerId = p.CustomerId;
        v.OwnerId = p.OwnerId;
        v.OwnerName = fullName(p.OwnerId);
        v.PMId = p.PMId;
        v.PMName = fullName(p.PMId);
        v.PCs = new ArrayList<>();
        for (int id : p.PCs) {
            PCViewModel pc = new PCViewModel();
            pc.Id = id;
            pc.FullName = fullName(id);
            v.PCs.add(pc);
        }
        v.Note = p.Note;
        v.Status = (short) p.Status;
        v.Archived = p.Archived;
        v.PlannedStartDate = p.PlannedStart == null ? "" : DAY.format(p.PlannedStart);
        v.StartDate = p.Start == null ? null : DAY.format(p.Start);
        v.AreaMeasurement = p.AreaMeasurement;
        v.ProjectHandlingDate = p.ProjectHandlingDate;
        v.ShopDrawingApprovalDate = p.ShopDrawingApprovalDate;
        v.AsBuiltDrawingDate = p.AsBuiltDrawingDate;
        v.Location = p.Location;
        v.LocationLongitude = p.LocationLongitude;
        v.LocationLatitude = p.LocationLatitude;
        v.DurationInDays = duration(p);
        v.BaselineDurationInDays = p.BaselineDuration;
        v.ElapsedDuration = p.Start == null ? 0 : countWorking(p, p.Start, today());
        int all = 0, done = 0;
        for (Task t : p.Tasks)
            for (Assignment a : t.Assignments) {
                all++;
                done += a.Done ? 1 : 0;
                v.ProgressStatus = Math.max(v.ProgressStatus, progress(a));
            }
        v.Completion = percent(done, all);
        v.AllTasksDone = all > 0 && done == all;
        v.Images = p.Images;
        v.StatusHistory = p.StatusHistory;
        v.CustomFields = p.CustomFields;
        return v;
    }

    /** Tasks/ProjectWBS: the groups in order with their tasks. */
    List<ProjectTaskGroup> wbs(Project p) {
        replan(p);
        List<ProjectTaskGroup> out = new ArrayList<>();
        for (TaskGroupViewModel g : groups(p)) {
            ProjectTaskGroup pg = new ProjectTaskGroup();
            pg.Id = g.Id;
            pg.Name = g.Name;
            pg.Order = g.Order;
            pg.Tasks = new ArrayList<>();
            int all = 0, done = 0;
            for (Task t : p.Tasks)
                if (t.GroupId == g.Id) {
                    TaskViewModel tv = taskView(t);
                    tv.Order = pg.Tasks.size() + 1;
                    tv.TaskGroupName = g.Name;
                    tv.TaskGroupOrder = (long) g.Order;
                    pg.Tasks.add(tv);
                    for (Assignment a : t.Assignments) {
                        all++;
                        done += a.Done ? 1 : 0;
                    }
                }
            pg.Completion = percent(done, all);
            for (TaskViewModel tv : pg.Tasks)
                tv.TaskGroupCompletion = pg.Completion;
            out.add(pg);
        }
        return out;
    }

    /** The task as TaskViewModel; the plan must be current. */
    TaskViewModel taskView(Task t) {
        TaskViewModel v = new TaskViewModel();
        v.Id = t.Id;
        v.ProjectId = t.Project.Id;
        v.Name = t.Name;
        v.Description = t.Description;
        v.TaskTypeId = t.TaskTypeId;
        v.TaskGroupId = t.GroupId;
        v.PredecessorId = t.PredecessorId;
        v.UnitOfMeasurment = t.Unit;
        v.UnitOfMeasurmentValue = t.Quantity;
        v.DurationInDays = t.Assignments.size();
        v.PlannedDate = new ArrayList<>();
        List<LocalDate> days = new ArrayList<>();
        LocalDate baseline = null;
        int done = 0;
        for (Assignment a : t.Assignments) {
            days.add(a.Date);
            if (a.Baseline != null && (baseline == null || a.Baseline.isBefore(baseline)))
                baseline = a.Baseline;
            done += a.Done ? 1 : 0;
            v.ProgressStatus = Math.max(v.ProgressStatus, progress(a));
        }
        Collections.sort(days);
        if (t.Project.PlannedStart != null)
            for (LocalDate d : days)
                v.PlannedDate.add(DAY.format(d));
        v.BaselineDate = baseline == null ? null : DAY.format(baseline);
        v.Completion = percent(done, t.Assignments.size());
        v.Done = !t.Assignments.isEmpty() && done == t.Assignments.size();
        return v;
    }

    /** Tasks/ProjectTasks: each task's assignments, Labor ones in Labor and Material ones in Warehouse. */
    ProjectAssignments assignments(Project p) {
        replan(p);
        boolean dated = p.PlannedStart != null;
        ProjectAssignments out = new ProjectAssignments();
        out.Tasks = new ArrayList<>();
        for (ProjectTaskGroup g : wbs(p))
            for (TaskViewModel tv : g.Tasks) {
                Task t = task(p, tv.Id);
                ProjectAssignments.DailyTaskAssignments d = out.new DailyTaskAssignments();
                d.Customer = new ArrayList<>();
                d.Warehouse = new ArrayList<>();
                d.Labor = new ArrayList<>();
                for (Assignment a : t.Assignments) {
                    TaskAssignment ta = new TaskAssignment();
                    ta.Id = a.Id;
                    ta.TaskGroupName = g.Name;
                    ta.Name = t.Name;
                    ta.Description = t.Description;
                    ta.TaskTypeId = t.TaskTypeId;
                    ta.Done = a.Done;
                    ta.PlannedDate = dated ? date(a.Date) : null;
                    ta.BaselineDate = date(a.Baseline);
                    ta.ProgressStatus = progress(a);
                    ta.TaskAttachments = a.Images;
                    (t.TaskTypeId == TaskTypes.Labor ? d.Labor : d.Warehouse).add(ta);
                }
                out.Tasks.add(d);
            }
        out.SkippedDays = new ArrayList<>();
        for (LocalDate d : p.Skipped)
            out.SkippedDays.add(date(d));
        out.PauseDates = new ArrayList<>();
        for (LocalDate d : p.Pauses)
            out.PauseDates.add(date(d));
        out.ResumeDates = new ArrayList<>();
        for (LocalDate d : p.Resumes)
            out.ResumeDates.add(date(d));
        return out;
    }
}
