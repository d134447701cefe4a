/*
 * Builds Retrofit service proxies for the backend and hands them out through static getters. Two
 * lazily created adapters share the endpoint and a Gson converter with a day/month/year date
 * pattern. One is plain; the other has an interceptor that adds an Authorization header to each
 * request and logs requests at basic level. Each getter creates its adapter on first use and then
 * asks it for a proxy of the requested interface. Any exception is printed and the getter returns
 * null, so callers must check the result. The adapters sit in unsynchronized static fields that
 * all getters share.
 */
package teldevel.com.booklet.services;

import teldevel.com.booklet.helpers.AppConfiguration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class APIHandler {

	// The "booklet.api.url" system property points the app at another backend (a local one in runs and tests).
	private static final String API_URL = System.getProperty("booklet.api.url", "https://api.backend.example");
	
	/**
	 * Shared by the getters without "WithToken"; it stays null until the first of them runs.
	 */
	private static RestAdapter restAdapter;
	/**
	 * Shared by every "WithToken" getter and built once, so a later token change reaches requests
	 * through the interceptor rather than through a rebuild.
	 */
	private static RestAdapter restAdapterWithToken;
	
	private static RestAdapter getRestAdapter(){
		if(restAdapter == null){
			// Gson reads and writes Date fields as day/month/year text with a two-digit day and
			// month, so dates sent and received must follow that pattern.
			Gson gson = new GsonBuilder().setDateFormat("dd/MM/yyyy").create();
			restAdapter = new RestAdapter.Builder().setEndpoint(API_URL).setConverter(new GsonConverter(gson)).build();	
			return restAdapter;
		}else
			return restAdapter;
	}
	private static RestAdapter getRestAdapterWithToken(){

        // Uses the same date pattern as the plain adapter, so both adapters parse dates the same
        // way.
        final Gson gson = new GsonBuilder().setDateFormat("dd/MM/yyyy").create();
        RestAdapter.Builder builder = new RestAdapter.Builder().setRequestInterceptor(new RequestInterceptor() {

			//Implementing the interceptor to add authorization header
			@Override
			public void intercept(RequestFacade request) {
				// Runs for each request, so the token is read from the configuration every time; a
				// token saved after login applies to the next call without building a new adapter.
				request.addHeader("Authorization", getToken());
			}
        }).setEndpoint(API_URL).setConverter(new GsonConverter(gson)).setLogLevel(RestAdapter.LogLevel.BASIC);

        // Each call overwrites the cached field; the getters call this only when that field is
        // null.
        restAdapterWithToken = builder.build();
        
		return restAdapterWithToken;
	}
	
	/**
	 * Uses the plain adapter, so requests from this proxy carry no Authorization header.
	 */
	public static UserAccountsServiceAPI getAccountsApiInterface(){
		UserAccountsServiceAPI userAccountApi = null;
		try {
			if(restAdapter == null)
				restAdapter = getRestAdapter();
				// Runs whether or not the adapter was just built; only the assignment above
				// depends on the null check.
				userAccountApi = restAdapter.create(UserAccountsServiceAPI.class);
		} catch (Exception e) {
			// A failure here is only printed, and the method then returns null.
			e.printStackTrace();
		}
		return userAccountApi;
	}
	public static UserAccountsServiceAPI getAccountsApiInterfaceWithToken(){
		UserAccountsServiceAPI userAccountApi = null;
		try {
			if(restAdapterWithToken == null)
				restAdapterWithToken = getRestAdapterWithToken();
				userAccountApi = restAdapterWithToken.create(UserAccountsServiceAPI.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userAccountApi;
	}
	public static ProjectsServicesAPI getProjectsApiInterface(){
		ProjectsServicesAPI projectsServicesAPI=null;
		try {
			if(restAdapter == null)
				restAdapter = getRestAdapter();
			projectsServicesAPI = restAdapter.create(ProjectsServicesAPI.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return projectsServicesAPI;
	}
	public static ProjectsServicesAPI getProjectsApiInterfaceWithToken(){
		ProjectsServicesAPI projectsServicesAPI=null;
		try {
			if(restAdapterWithToken == null)
				restAdapterWithToken = getRestAdapterWithToken();
			projectsServicesAPI = restAdapterWithToken.create(ProjectsServicesAPI.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return projectsServicesAPI;
	}
	public static TemplatesServicesAPI getTemplatesApiInterface(){
		TemplatesServicesAPI templatesServicesAPI=null;
		try {
			if(restAdapter == null)
				restAdapter = getRestAdapter();
			templatesServicesAPI = restAdapter.create(TemplatesServicesAPI.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return templatesServicesAPI;
	}
	public static TemplatesServicesAPI getTemplatesApiInterfaceWithToken(){
		TemplatesServicesAPI templatesServicesAPI=null;
		try {
			if(restAdapterWithToken == null)
				restAdapterWithToken = getRestAdapterWithToken();
			templatesServicesAPI = restAdapterWithToken.create(TemplatesServicesAPI.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return templatesServicesAPI;
	}
	public static UsersServiceAPI getUsersApiInterfaceWithToken(){
		UsersServiceAPI usersServiceAPI=null;
		try {
			if(restAdapterWithToken == null)
				restAdapterWithToken = getRestAdapterWithToken();
			usersServiceAPI = restAdapterWithToken.create(UsersServiceAPI.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return usersServiceAPI;
	}
	public static ImageUploadServiceAPI getImageUploadApiInterfaceWithToken(){
		ImageUploadServiceAPI servicesAPI=null;
		try {
			if(restAdapterWithToken == null)
				restAdapterWithToken = getRestAdapterWithToken();
			servicesAPI = restAdapterWithToken.create(ImageUploadServiceAPI.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return servicesAPI;
	}
	public static CustomersServicesAPI getCustomerApiInterfaceWithToken(){
		CustomersServicesAPI customersServicesAPI = null;
		try {
			if(restAdapterWithToken == null)
				restAdapterWithToken = getRestAdapterWithToken();
			customersServicesAPI = restAdapterWithToken.create(CustomersServicesAPI.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return customersServicesAPI;
	}

    public static NotificationServicesAPI getNotificationServicesAPIWithToken(){
        NotificationServicesAPI servicesAPI = null;
        try{
            if(restAdapterWithToken == null)
                restAdapterWithToken = getRestAdapterWithToken();
            servicesAPI = restAdapterWithToken.create(NotificationServicesAPI.class);
        }catch( Exception e ){
            e.printStackTrace();
        }
        return  servicesAPI;
    }
	
	private static String getToken(){
		// Builds the header value as "bearer", a space, then the stored user token; for example, a
		// token abc becomes "bearer abc".
		return "bearer "+AppConfiguration.getUserToken();
	}
	
	private static boolean isUserLoggedIn()
	{
		return true;
	}
}
