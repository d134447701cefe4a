package teldevel.com.booklet.services.notifs;

import teldevel.com.booklet.entities.requests.NotificationsTokenUpdateRequest;
import teldevel.com.booklet.services.APIHandler;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * This class is responsible to registering new registration token for the app instance
 * and hand this token to the server.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegisterIntentSvc";

    public RegistrationIntentService() {
        // The name given here is used for the IntentService worker thread.
        super(TAG);
    }

    /**
     * A new registration token is created to the application to be able to receive
     * and send some push notifications.
     * @param intent The intent associated with this.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // onHandleIntent runs on a worker thread, so the blocking getToken and server calls are
        // allowed here.
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            Log.i(TAG, "GCM Registration Token obtained");

            APIHandler.getAccountsApiInterfaceWithToken().updateToken(new NotificationsTokenUpdateRequest(token));

        } catch (Exception e) {
            // Any failure is only logged; nothing here schedules a retry.
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }
}
