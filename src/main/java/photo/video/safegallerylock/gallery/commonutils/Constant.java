/*
 * Static helper that reads the platform's status bar height.
 */
package photo.video.safegallerylock.gallery.commonutils;

import android.content.res.Resources;

public class Constant {

    /**
     * Height in pixels of the system's status bar, or 0 when the system has no such dimension.
     */
    public static int getStatusBarHeight() {
        // Looked up by name in the system resources. getIdentifier returns 0 for an unknown name,
        // so only a positive id is read.
        int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? Resources.getSystem().getDimensionPixelSize(resourceId) : 0;
    }
}
