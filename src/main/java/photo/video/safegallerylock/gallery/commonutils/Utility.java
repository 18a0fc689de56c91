/*
 * Holds an intent extra name shared across screens.
 */
package photo.video.safegallerylock.gallery.commonutils;

public class Utility {
    /**
     * Extra name that tells a folder screen where it was opened from.
     */
    public static final String FOLDER_KEY = "folder_key";
}
