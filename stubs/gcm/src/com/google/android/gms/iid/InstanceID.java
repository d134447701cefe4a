// Stand-in for Google Cloud Messaging's InstanceID, written for this app: not the original library.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * This install's identity for push messages. The token is a random UUID made on first use and
 * kept in the app's shared preferences, so every later call returns the same one.
 */
public class InstanceID {

    private static final String PREFERENCES = "InstanceID";
    private static final String KEY_TOKEN = "Token";

    private final SharedPreferences mPreferences;

    private InstanceID(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * @param authorizedEntity The sender the token is for.
     * @param scope The token's scope, such as GoogleCloudMessaging.INSTANCE_ID_SCOPE.
     * @param extras Further options; none are read.
     * @return This install's token.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        synchronized (InstanceID.class) {
            String token = mPreferences.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                if (!mPreferences.edit().putString(KEY_TOKEN, token).commit()) {
                    throw new IOException("Cannot keep the token");
                }
            }
            return token;
        }
    }

    /** Drops the kept token, so the next getToken makes a new one. */
    void forgetToken() {
        synchronized (InstanceID.class) {
            mPreferences.edit().remove(KEY_TOKEN).commit();
        }
    }
}
