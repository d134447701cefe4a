package teldevel.com.booklet.services;

import teldevel.com.booklet.entities.common.UserViewModel;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

/**
 * Retrofit declaration that lists users holding a given permission; the permission id goes in a
 * "permissionid" header, and the result arrives asynchronously.
 */
public interface UsersServiceAPI {
	@POST("/api/Users/UsersWhoCan")
	void getUsersWhoCan(@Body String request,@Header("permissionid") int permissionId,Callback<List<UserViewModel>> callback);
}
