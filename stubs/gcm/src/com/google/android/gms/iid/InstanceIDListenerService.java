// Stand-in for Google Cloud Messaging's InstanceIDListenerService, written for this app: not the original library.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started when this install's token has to be fetched again: each start drops the kept token, so
 * the next one differs, and calls onTokenRefresh.
 */
public abstract class InstanceIDListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        InstanceID.getInstance(this).forgetToken();
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * The token should be fetched again with InstanceID.getToken and handed to the server.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
