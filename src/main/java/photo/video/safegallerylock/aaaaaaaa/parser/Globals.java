/*
 * Shared static settings and helpers: the URL parts and app id used by AppListJSONParser, links
 * that parser fills in, in-memory app lists, a connectivity check, and shared-preference getters
 * and setters. The preference helpers use two separate files, one named after the package and one
 * named after the app_name string resource. A value must be read through the same family of
 * helpers that wrote it. PreferencesUtils reads the app_name file too.
 */
package photo.video.safegallerylock.aaaaaaaa.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.aaaaaaaa.model.AppList;

public class Globals {

    /**
     * Preference keys; SPLASH_JSON and EXIT_JSON hold the raw replies cached by AppListJSONParser.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String TOKEN = "token";
    public static final String SPLASH_JSON = "splash_json";
    public static final String EXIT_JSON = "exit_json";

    public static ArrayList<AppList> splashAppLists = new ArrayList<>();
    public static ArrayList<AppList> splashAppListsRev = new ArrayList<>();
    public static ArrayList<AppList> exitAppLists = new ArrayList<>();

    /**
     * Appended last to the request URL after a slash; the two Half strings go between strURL and
     * it.
     */
    public static String AppId = "559";
    public static String strURL = "http://apps-service.example/dj/service";
    public static String bannerImage = "http://apps-service.example/dj/images";
    public static String strURLSplashHalf = "/app_link/photo_video_developer_splash";
    public static String strURLExitHalf = "/app_link/photo_video_developer_exit";
    /**
     * Empty until a successful app-list reply sets them from its privacy_link and ac_link fields.
     */
    public static String privacyPolicy = "";
    public static String accountLink = "";

    /*Check Network Connectivity */
    public static Boolean CheckNet(Context context) {
        // True only when an active network exists and reports connected; no active network gives
        // false.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null
                && activeNetwork.isConnected();
    }

    /**
     * Reads the package-named file; a missing key gives false.
     */
    public static boolean getBoolPref(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    /**
     * Reads the package-named file; a missing key gives 1, not 0.
     */
    public static int getPref(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getInt(key, 1);
    }

    /**
     * Reads the app_name-named file; a null context gives false instead of throwing.
     */
    public static boolean getPrefBoolean(Context context, String key) {
        return context != null ? context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean(key, false) : false;
    }

    /**
     * A null context or a missing key gives an empty string.
     */
    public static String getPrefString(Context context, String key) {
        return context != null ? context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getString(key, "") : "";
    }

    public static void setBoolPref(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        // apply returns at once and writes to disk in the background.
        editor.apply();
    }

    public static void setPref(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setPrefBoolean(Context context, String key, boolean result) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, result);
        // commit writes synchronously on the calling thread, so these app_name setters block until
        // the file is saved.
        editor.commit();

    }

    public static void setPrefString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }
}
