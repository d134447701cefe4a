// Stand-in for Google Cloud Messaging's GoogleCloudMessaging, written for this app: not the original library.
package com.google.android.gms.gcm;

/**
 * Holds the scope under which push tokens are requested.
 */
public class GoogleCloudMessaging {

    /** Scope of a token that receives push messages. */
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
