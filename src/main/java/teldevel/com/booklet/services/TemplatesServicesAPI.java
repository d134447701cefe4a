package teldevel.com.booklet.services;

import teldevel.com.booklet.entities.templates.ProjectTemplateViewModel;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Retrofit declaration that fetches project templates asynchronously; the request string is posted
 * as the JSON body and a list comes back.
 */
public interface TemplatesServicesAPI {
	@POST("/api/ProjectTemplates/ProjectTemplates")
	void getTemplatesInformation(@Body String request,Callback<List<ProjectTemplateViewModel>> callback );
}
