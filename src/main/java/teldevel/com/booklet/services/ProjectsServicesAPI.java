package teldevel.com.booklet.services;

import teldevel.com.booklet.entities.projects.ProjectSaveModel;
import teldevel.com.booklet.entities.projects.ProjectTaskGroup;
import teldevel.com.booklet.entities.projects.ProjectViewModel;
import teldevel.com.booklet.entities.projects.ProjectsList;
import teldevel.com.booklet.entities.projects.Task;
import teldevel.com.booklet.entities.projects.TaskGroupViewModel;
import teldevel.com.booklet.entities.projects.UnitOfMeasurmentView;
import teldevel.com.booklet.entities.reports.SendReportContact;
import teldevel.com.booklet.entities.reports.StatusReport;
import teldevel.com.booklet.entities.reports.StatusReportReceiver;
import teldevel.com.booklet.entities.requests.AssignmentUpdateRequest;
import teldevel.com.booklet.entities.requests.ProjectStatusUpdateRequest;
import teldevel.com.booklet.entities.requests.ReportRequest;
import teldevel.com.booklet.entities.requests.SendReportRequest;
import teldevel.com.booklet.entities.requests.SkipDayRequest;
import teldevel.com.booklet.entities.requests.TaskRequest;
import teldevel.com.booklet.entities.responses.ProjectAssignments;
import teldevel.com.booklet.entities.responses.ProjectsReportsResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;

/**
 * Retrofit declarations for projects, task groups, tasks, units of measurement, schedules and
 * status reports. Every method is asynchronous and hands its decoded result or its error to the
 * callback. Many POSTs carry a plain String body and put the real key, such as the project, task
 * or report id, in a header; Gson sends that String as a JSON string value. Calls whose reply body
 * goes unused declare Callback<Object>, so the reply is parsed generically.
 */
public interface ProjectsServicesAPI {
	@POST("/api/Projects/Projects")
	void getAllProjects(@Body String request,Callback<ProjectsList> callback);
	/**
	 * Uses the same path as the overload above, but the caller passes the Authorization value
	 * itself, so a proxy from the plain adapter can make an authenticated call.
	 */
	@POST("/api/Projects/Projects")
	void getAllProjects(@Header ("Authorization") String token,@Body String request,Callback<ProjectsList> callback);
	/**
	 * Posts the save model and receives a ProjectViewModel in the callback.
	 */
	@POST("/api/Projects/Project")
	void saveProject(@Body ProjectSaveModel projectViewModel,Callback<ProjectViewModel> callback);
	
    /**
     * A GET has no body, so the id travels only in the "projectid" header.
     */
    @GET("/api/Projects/Project")
    void getProject(@Header("projectid") int projectId,Callback<ProjectViewModel> callback);

    @POST("/api/Projects/ProjectGroups")
    void getProjectTaskGroups(@Body String object, @Header("projectid") int projectId, Callback<ArrayList<TaskGroupViewModel>> taskGroupViewModels);

    /**
     * Returns the tasks of one project, chosen by the "projectid" header, as a ProjectAssignments
     * object.
     */
    @POST("/api/Tasks/ProjectTasks")
	void getAssignments(@Body String object,@Header("projectid") int projectId,Callback<ProjectAssignments> callback);

    @POST("/api/Tasks/AddNewTask")
    void addTask(@Body TaskRequest request,Callback<Object> callback);

    @POST("/api/Tasks/EditTask")
    void updateTask(@Body TaskRequest request,Callback<Object> callback);

    /**
     * Posts to DeleteTask with an int "taskid" header; deleteTask further down posts to a
     * different path with a UUID "id" header, so the two are not interchangeable.
     */
    @POST("/api/Tasks/DeleteTask")
    void deleteAssignment(@Body String object,@Header("taskid") int taskId,Callback<Object> callback);

    @POST("/api/Tasks/Task")
    void updateAssignment(@Body AssignmentUpdateRequest request,Callback<Object> callback);

    @POST("/api/Projects/ProjectStatus")
    void updateProjectStatus(@Body ProjectStatusUpdateRequest request,Callback<Object> callback);

    /**
     * Takes no id and reads units from the general data path, whereas getProjectUnitsOfMeasurement
     * narrows the result to one project through a header.
     */
    @POST("/api/Data/UnitOfMeasurment")
    void getTaskUnitsOfMeasurement(@Body String object,Callback<List<UnitOfMeasurmentView>> callback);

    @POST("/api/Projects/UnitsOfMeasurement")
    void getProjectUnitsOfMeasurement(@Body String object,@Header("projectid") int projectId,Callback<List<UnitOfMeasurmentView>> callback);

    @POST("/api/Tasks/Skip")
    void skipDays(@Body SkipDayRequest request,Callback<Object> callback);

    @POST("/api/Projects/DeleteProject")
    void deleteProject(@Body String object,@Header("projectid") int projectId,Callback<Object> callback);

    @POST("/api/Projects/Rebaseline")
    void resetProjectBaseline(@Body String object,@Header("projectid") int projectId,Callback<Object> callback);

    @POST("/api/Tasks/ProjectWBS")
    void getProjectSchedule(@Body String object,@Header("projectid") int projectId,Callback<List<ProjectTaskGroup>> callback);

    @GET("/api/Tasks/Tasks")
    void getTasks(@Header("projectid") int projectId,Callback<List<Task>> callback);

    /**
     * The UUID is sent in its text form in the "id" header.
     */
    @POST("/api/Tasks/Delete")
    void deleteTask(@Body String object,@Header("id") UUID id,Callback<Object> callback);

    /**
     * One call serves both adding and updating a report, and the callback receives the resulting
     * StatusReport.
     */
    @POST("/api/Reports/Report")
    void addUpdateReport(@Body ReportRequest request,Callback<StatusReport> callback);

    @GET("/api/Reports/ReportContacts")
    void getReportContacts(Callback<ArrayList<SendReportContact>> callback);

    /**
     * The callback receives the list of receivers that the report was sent to.
     */
    @POST("/api/Reports/SendReport")
    void sendReport(@Body SendReportRequest request,Callback<ArrayList<StatusReportReceiver>> callback);

    @GET("/api/Reports/Reports")
    void getReports(Callback<ProjectsReportsResponse> callback);

    @POST("/api/Reports/SetReportCreated")
    void setReportCreated(@Body ReportRequest request,Callback<Object> callback);

    @POST("/api/Reports/DeleteReport")
    void deleteReport(@Body String object,@Header("reportid") int reportId,Callback<Object> callback);
}
