package teldevel.com.booklet.services;

import teldevel.com.booklet.entities.common.NotificationViewModel;
import teldevel.com.booklet.entities.responses.NotificationViewResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

/**
 * Retrofit declarations for reading the user's notifications and marking one as viewed; both are
 * asynchronous POSTs.
 */
public interface NotificationServicesAPI {

    /**
     * The count limit goes in a "top" header, and the body string is sent as JSON alongside it.
     */
    @POST("/api/Users/UserNotifications")
    void getAllNotifications(@Body String request, @Header("top")int top , Callback<List<NotificationViewModel>> callback);

    /**
     * The notification id goes in an "nid" header.
     */
    @POST("/api/Users/SetNotificationViewed")
    void setNotificationViewed(@Body String request, @Header("nid")int id , Callback<NotificationViewResponse> callback);

}
