/*
 * Forwards each received broadcast to the activity given in its constructor. It calls
 * setNetworkdetail on an ExitActivity or LoginActivity and ignores any other context.
 */
package photo.video.safegallerylock.aaaaaaaa.parser;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import photo.video.safegallerylock.aaaaaaaa.activities.ExitActivity;
import photo.video.safegallerylock.gallery.gallerylock.LoginActivity;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {

    /**
     * Null when the receiver is built with the no-argument constructor, in which case onReceive
     * does nothing.
     */
    Context context = null;

    public NetworkChangeReceiver() {
    }

    public NetworkChangeReceiver(Context context) {
        this.context = context;
    }

    /**
     * The broadcast's own context argument is ignored; only the stored context decides the target.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        if (this.context instanceof ExitActivity) {
            ((ExitActivity) this.context).setNetworkdetail();
        } else if (this.context instanceof LoginActivity){
            ((LoginActivity) this.context).setNetworkdetail();
        }
    }
}
