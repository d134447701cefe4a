package teldevel.com.booklet.services;

import teldevel.com.booklet.entities.accounts.GenericContactViewModel;
import teldevel.com.booklet.entities.accounts.LoginResponseData;
import teldevel.com.booklet.entities.accounts.LoginViewModel;
import teldevel.com.booklet.entities.accounts.RegisterationViewModel;
import teldevel.com.booklet.entities.accounts.RegistrationResponse;
import teldevel.com.booklet.entities.accounts.UpdateProfileModel;
import teldevel.com.booklet.entities.common.UsersInvitationViewModel;
import teldevel.com.booklet.entities.requests.NotificationsTokenUpdateRequest;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

/**
 * Retrofit declarations for login, registration, profile updates, email checks, contacts, password
 * recovery and notification token updates. Extra inputs such as the app key, an email address or a
 * contact type travel in headers next to the body.
 */
public interface UserAccountsServiceAPI 
{
	@POST("/api/Accounts/Login")
	void Login(@Body LoginViewModel loginViewModel,Callback<LoginResponseData> callback);
	
	/**
	 * Registration and email validation both send the app key in an "appkey" header.
	 */
	@POST("/api/Accounts/Register")
	void RegisterProfileInfo(@Body RegisterationViewModel registerationViewModel,@Header("appkey") String appkey,Callback<RegistrationResponse> callback);
	
	@POST("/api/Accounts/Update")
	void UpdateProfileInfo(@Body UpdateProfileModel updateProfileModel,Callback<UpdateProfileModel> callback);
	
	@POST("/api/Accounts/Validate")
	void ValidateEmailAddress(@Body String header,@Header("appkey") String appkey,@Header("email") String email,Callback<UsersInvitationViewModel> callback);
	
	@POST("/api/Users/AllContacts")
	void getAllContacts(@Body String object,Callback<List<GenericContactViewModel>> callback);
	
	@POST("/api/Accounts/ForgotPassword")
	void ForgetPassword(@Body String request,@Header("email") String email,Callback<Object> callback);
	
	/**
	 * The integer contact type goes in a "ContactType" header, and the same path serves both
	 * create and update.
	 */
	@POST("/api/Users/Contact")
	void CreateUpdateContact(@Body GenericContactViewModel model,@Header("ContactType") int type,Callback<Object> callback);

    /**
     * Unlike the other methods, this one has no callback and returns the reply, so it runs
     * synchronously. It blocks the calling thread, and a failure is thrown as a RetrofitError
     * instead of being passed to a callback.
     */
    @POST("/api/Accounts/UpdateToken")
    Object updateToken(@Body NotificationsTokenUpdateRequest request);
}
