package photo.video.safegallerylock.gallery.commonutils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class EPreferences {
    public static final int MODE_PRIVATE = 0;

    public static final String CHECK_PASSWORD_TYPE = "check_password_type";
    public static final String KEY_FIRSTCALLFAKE = "FIRST_CALL_FAKE";
    public static String IS_FIRST_TIME = "IS_FIRST_TIME";
    public static final String KEY_FLASH = "flash";
    public static String KEY_IS_FIRST_TIME = "isFirstTime";
    public static String KEY_LANGUAGE = Key.PREF_KEY_LANGUAGE;
    public static String KEY_RECOVERY_ANS = "recovery_ans";
    public static final String KEY_RECOVERY_ANS_SEC = "recovery_ans_sec";
    public static final String KEY_RECOVERY_MAIL = "recovery_mail";
    public static final String KEY_RECOVERY_QUE = "recovery_que";
    public static final String KEY_RECOVERY_QUE_SEC = "recovery_que_sec";
    public static final String PREF_NAME = "lock_pattern";
    private static EPreferences pref = null;
    private SharedPreferences m_csPref = null;

    public EPreferences(Activity activity, String str, int i) {
        this.m_csPref = activity.getSharedPreferences(str, i);
    }

    public EPreferences(Context context, String str, int i) {
        this.m_csPref = context.getSharedPreferences(str, i);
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
        this.m_csPref.edit().clear().commit();
    }

    public boolean contains(String str) {
        return this.m_csPref.contains(str);
    }

    public int setPreferencesStr(String str, String str2) {
        SharedPreferences.Editor edit = this.m_csPref.edit();
        edit.putString(str, str2);
        edit.commit();
        return 0;
    }

    public int setPreferencesInt(String str, int i) {
        SharedPreferences.Editor edit = this.m_csPref.edit();
        edit.putInt(str, i);
        edit.commit();
        return 0;
    }

    public int setPreferencesBoolean(String str, boolean z) {
        SharedPreferences.Editor edit = this.m_csPref.edit();
        edit.putBoolean(str, z);
        edit.commit();
        return 0;
    }

    public int setPreferencesLong(String str, long j) {
        SharedPreferences.Editor edit = this.m_csPref.edit();
        edit.putLong(str, j);
        edit.commit();
        return 0;
    }

    public String getPreferencesStr(String str, String str2) {
        return this.m_csPref.getString(str, str2);
    }

    public int getPreferencesInt(String str, int i) {
        return this.m_csPref.getInt(str, i);
    }

    public boolean getPreferencesBoolean(String str, boolean z) {
        return this.m_csPref.getBoolean(str, z);
    }

    public long getPreferencesLong(String str, long j) {
        return this.m_csPref.getLong(str, j);
    }
}
