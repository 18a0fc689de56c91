// Stand-in for GCM's GoogleCloudMessaging: only the scope a registration token is asked for.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
