/*
 * Reads and writes typed values in a SharedPreferences file, by default the private file
 * "lock_pattern", and names the keys stored there for first-run flags, recovery questions and
 * answers, the flash setting and the language. A static instance made by the first getInstance
 * call is shared from then on, while the public constructors open any other file. Each setter
 * commits synchronously before it returns.
 */
package photo.video.safegallerylock.gallery.commonutils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class EPreferences {
    /**
     * Same value as Context.MODE_PRIVATE, so only this app can read the file.
     */
    public static final int MODE_PRIVATE = 0;

    public static final String CHECK_PASSWORD_TYPE = "check_password_type";
    public static final String KEY_FIRSTCALLFAKE = "FIRST_CALL_FAKE";
    public static String IS_FIRST_TIME = "IS_FIRST_TIME";
    public static final String KEY_FLASH = "flash";
    public static String KEY_IS_FIRST_TIME = "isFirstTime";
    /**
     * Uses the same string as Key, so both names refer to the same stored entry.
     */
    public static String KEY_LANGUAGE = Key.PREF_KEY_LANGUAGE;
    public static String KEY_RECOVERY_ANS = "recovery_ans";
    public static final String KEY_RECOVERY_ANS_SEC = "recovery_ans_sec";
    public static final String KEY_RECOVERY_MAIL = "recovery_mail";
    public static final String KEY_RECOVERY_QUE = "recovery_que";
    public static final String KEY_RECOVERY_QUE_SEC = "recovery_que_sec";
    public static final String PREF_NAME = "lock_pattern";
    /**
     * Built once by whichever getInstance overload runs first; later calls ignore their argument
     * and return this instance.
     */
    private static EPreferences pref = null;
    private SharedPreferences m_csPref = null;

    public EPreferences(Activity activity, String name, int mode) {
        this.m_csPref = activity.getSharedPreferences(name, mode);
    }

    public EPreferences(Context context, String name, int mode) {
        this.m_csPref = context.getSharedPreferences(name, mode);
    }

    public static EPreferences getInstance(Activity activity) {
        if (pref == null) {
            pref = new EPreferences(activity, PREF_NAME, MODE_PRIVATE);
        }
        return pref;
    }

    public static EPreferences getInstance(Context context) {
        if (pref == null) {
            pref = new EPreferences(context, PREF_NAME, MODE_PRIVATE);
        }
        return pref;
    }

    public void clear() {
        // commit writes to disk before it returns, so the cleared file stays cleared even if the
        // process ends right after.
        this.m_csPref.edit().clear().commit();
    }

    public boolean contains(String key) {
        return this.m_csPref.contains(key);
    }

    public int setPreferencesStr(String key, String value) {
        SharedPreferences.Editor edit = this.m_csPref.edit();
        edit.putString(key, value);
        edit.commit();
        // Always returns 0, whatever commit reported.
        return 0;
    }

    public int setPreferencesInt(String key, int value) {
        SharedPreferences.Editor edit = this.m_csPref.edit();
        edit.putInt(key, value);
        edit.commit();
        return 0;
    }

    public int setPreferencesBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = this.m_csPref.edit();
        edit.putBoolean(key, value);
        edit.commit();
        return 0;
    }

    public int setPreferencesLong(String key, long value) {
        SharedPreferences.Editor edit = this.m_csPref.edit();
        edit.putLong(key, value);
        edit.commit();
        return 0;
    }

    public String getPreferencesStr(String key, String defValue) {
        // Returns defValue when the key is absent; if a value of another type is stored under the
        // key, SharedPreferences throws ClassCastException.
        return this.m_csPref.getString(key, defValue);
    }

    public int getPreferencesInt(String key, int defValue) {
        return this.m_csPref.getInt(key, defValue);
    }

    public boolean getPreferencesBoolean(String key, boolean defValue) {
        return this.m_csPref.getBoolean(key, defValue);
    }

    public long getPreferencesLong(String key, long defValue) {
        return this.m_csPref.getLong(key, defValue);
    }
}
