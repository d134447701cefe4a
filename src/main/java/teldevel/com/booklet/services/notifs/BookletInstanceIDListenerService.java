package teldevel.com.booklet.services.notifs;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * This class is responsible to creating a registration token and hand it to the server so that if
 * any notification appeared to the user it arrived and shown to the user.
 */
public class BookletInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "InstanceIDListenerSvc";

    /**
     * A new registration token is created for the device.
     */
    @Override
    public void onTokenRefresh() {
        // Fetching the token does blocking network work, so it is handed to an IntentService,
        // which runs it on a worker thread.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
