/*
 * IntentService that asks InstanceID for a GCM token for the sender id in gcm_defaultSenderId. It
 * stores true under Globals.TOKEN only when that call returns without an IOException. The work
 * runs on the service's worker thread, which keeps the blocking token call off the main thread.
 */
package photo.video.safegallerylock.aaaaaaaa.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.aaaaaaaa.parser.Globals;

/**
 * Obtains a push registration token in the background. Once one is obtained the TOKEN flag is set,
 * so LoginActivity stops starting this service.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The returned token itself is not kept; only the fact that the call succeeded is
            // recorded.
            InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Globals.setPrefBoolean(this, Globals.TOKEN, true);
        } catch (IOException e) {
            // Without a token the flag stays false, so the next start of the login screen tries
            // again.
            Log.d(TAG, "Failed to get the registration token", e);
        }
    }
}
