/*
 * String keys for the stored language and style settings.
 */
package photo.video.safegallerylock.gallery.commonutils;

public class Key {
    public static final String PREF_KEY_LANGUAGE = "pref_key_language";
    public static final String PREF_KEY_SYTLE = "pref_key_style";
}
