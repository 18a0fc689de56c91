/*
 * Lazily created singleton that reads strings from the preference file named after the app_name
 * resource. Globals' app_name helpers write to that same file.
 */
package photo.video.safegallerylock.aaaaaaaa.parser;

import android.content.Context;

import photo.video.safegallerylock.R;

public class PreferencesUtils {

    private static Context mContext;
    private static PreferencesUtils preferencesUtils = null;
    public static String PREF_NAME;

    /**
     * Each call replaces the stored context and file name, even when the instance already exists,
     * so the latest caller's context serves all later reads.
     */
    public static PreferencesUtils getInstance(Context context) {
        mContext = context;
        PREF_NAME = context.getString(R.string.app_name);
        if (preferencesUtils == null) {
            preferencesUtils = new PreferencesUtils();
        }
        return preferencesUtils;
    }

    public String getPrefString(String key) {
        // A missing key, or no context yet, gives "".
        return mContext != null ? mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "") : "";
    }
}
