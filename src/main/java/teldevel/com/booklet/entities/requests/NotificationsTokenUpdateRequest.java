/*
 * Request carrying a device notification token; the constructor always sets Platform to "gcm".
 */
package teldevel.com.booklet.entities.requests;

public class NotificationsTokenUpdateRequest {
    /**
     * These fields are package-private, yet Gson still serializes them because it reflects over
     * non-transient fields.
     */
    String DeviceToken;
    String Platform;

    public NotificationsTokenUpdateRequest(String token){
        this.DeviceToken = token;
        this.Platform = "gcm";
    }
}
