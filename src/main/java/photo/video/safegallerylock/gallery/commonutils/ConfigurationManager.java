/*
 * Keeps language and style color settings in an EPreferences store. Init must run first, since
 * getInstance throws IllegalStateException until it has. Each Init call replaces both the instance
 * and the store.
 */
package photo.video.safegallerylock.gallery.commonutils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class ConfigurationManager {
    private static ConfigurationManager configurationManager = null;
    private static EPreferences preferences;

    public static void Init(Context mContext) {
        configurationManager = new ConfigurationManager();
        preferences = EPreferences.getInstance(mContext);
    }

    public static ConfigurationManager getInstance() {
        if (configurationManager == null) {
            throw new IllegalStateException(String.format("%s is not initialized, call Init(..) method first.", new Object[]{ConfigurationManager.class.getSimpleName()}));
        } else {
            return configurationManager;
        }
    }

    public String getLanguage() {
        Locale locale = Locale.getDefault();
        Configuration c = new Configuration();
        c.locale = locale;
        String systemLanguage = c.locale.getLanguage();
        // The Configuration only carries the default locale. For Chinese the fallback is the full
        // locale string, such as "zh_CN", which keeps the variants apart. For other languages the
        // fallback is the language code alone, such as "en".
        return systemLanguage.equals("zh") ? preferences.getPreferencesStr("pref_key_language", locale.toString()) : preferences.getPreferencesStr("pref_key_language", systemLanguage);
    }

    public int getStyleColor() {
        // -26624 is the fallback when no style has been stored.
        return preferences.getPreferencesInt("pref_key_style", -26624);
    }

    public void setLanguage(String language) {
        preferences.setPreferencesStr("pref_key_language", language);
    }

    public void setStyleColor(int color) {
        preferences.setPreferencesInt("pref_key_style", color);
    }
}
