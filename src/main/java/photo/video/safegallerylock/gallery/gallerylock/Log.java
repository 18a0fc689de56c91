/*
 * Static wrapper that forwards debug output unchanged.
 */
package photo.video.safegallerylock.gallery.gallerylock;

/**
 * Passes the app's debug messages on to android.util.Log.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
