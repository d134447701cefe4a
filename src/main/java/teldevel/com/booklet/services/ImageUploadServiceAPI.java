package teldevel.com.booklet.services;

import teldevel.com.booklet.entities.projects.ProjectAttachementView;
import teldevel.com.booklet.entities.requests.DeleteAttachmentRequest;
import teldevel.com.booklet.entities.requests.UpdateAttachmentRequest;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedByteArray;

/**
 * Retrofit declarations for sending image files as multipart bodies and for editing or deleting
 * stored attachments. Uploads put the bytes in a part named "myfile", while the target id and the
 * note ride in headers.
 */
public interface ImageUploadServiceAPI {
	@Multipart
    @POST("/api/Images/ProfilePicture")
	void upload(@Part("myfile") TypedByteArray file,Callback<Response> callback);
	/**
	 * The project, task and report uploads differ only in path and in the name of the id header;
	 * each callback receives the attachment as a ProjectAttachementView.
	 */
	@Multipart
	@POST("/api/Images/ProjectImages")
    void uploadProjectImages(@Part("myfile") TypedByteArray file,@Header("projectid") int id,@Header("note") String note,Callback<ProjectAttachementView> callback);
	@Multipart
	@POST("/api/Images/TaskImages")
    void uploadTaskImages(@Part("myfile") TypedByteArray file,@Header("taskid") int id,@Header("note") String note,Callback<ProjectAttachementView> callback);
    @Multipart
    @POST("/api/Reports/AddReportImage")
    void uploadReportImage(@Part("myfile") TypedByteArray file,@Header("reportid") int id,@Header("note") String note,Callback<ProjectAttachementView> callback);
    /**
     * Note edits and deletes send JSON request bodies and parse the reply as a generic Object, so
     * callers learn only success or failure.
     */
    @POST("/api/Images/EditImages")
    void updateImageNote(@Body UpdateAttachmentRequest request, Callback<Object> callback);

    @POST("/api/Images/DeleteAttachment")
    void deleteImage(@Body DeleteAttachmentRequest request, Callback<Object> callback);
}
