/*
 * Fetches a JSON list of apps with a Volley GET request, caches the raw reply in shared
 * preferences, and turns its "data" array into AppList objects. SelectAllApps builds and queues
 * the request, and SetAppListPropertiesFromJSONArray maps each entry. The result goes back to the
 * calling context, which must implement AppListListener. Failures reach that listener as a null
 * list, together with the same isExit flag the caller passed. A successful reply also sets the
 * shared privacy and account links in Globals.
 */
package photo.video.safegallerylock.aaaaaaaa.parser;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import photo.video.safegallerylock.aaaaaaaa.model.AppList;

public class AppListJSONParser {

    private AppListListener objAppListListener = null;

    /**
     * The URL is Globals.strURL, then apiHalf, then "/" and Globals.AppId, so passing
     * strURLSplashHalf or strURLExitHalf selects the endpoint. isExit only picks the cache key and
     * is echoed back to the listener.
     */
    public void SelectAllApps(final Context context, String apiHalf, final boolean isExit) {
        try {

            // A new request queue is made on every call. The request runs asynchronously, and its
            // callbacks arrive later on the main thread.
            RequestQueue queue = Volley.newRequestQueue(context);
            String URL = Globals.strURL + apiHalf + "/" + Globals.AppId;
            JSONObject jsonBody = new JSONObject();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.e("reponse1", response.toString());
                        // The raw reply is cached before its status is checked, so a reply with
                        // status false still replaces the stored splash or exit JSON.
                        if (response !=null) {
                            if (isExit) {
                                Globals.setPrefString(context, Globals.EXIT_JSON, response.toString());
                            } else {
                                Globals.setPrefString(context, Globals.SPLASH_JSON, response.toString());
                            }

                            // Only a true "status" reads the links and the list. A missing
                            // "status", "privacy_link", "ac_link" or "data" key throws and ends in
                            // the catch below, which reports null.
                            if (response.getBoolean("status")) {
                                Globals.privacyPolicy = response.getString("privacy_link");
                                Globals.accountLink = response.getString("ac_link");
                                JSONArray jAppList = response.getJSONArray("data");
                                if (jAppList != null) {
                                    // The listener is the context itself, so the caller of
                                    // SelectAllApps must implement AppListListener.
                                    objAppListListener = (AppListListener) context;
                                    // If any entry fails to map, the listener receives null here
                                    // rather than a partial list.
                                    objAppListListener.OnAppListReceived(SetAppListPropertiesFromJSONArray(jAppList), isExit);
                                }
                            } else {
                                objAppListListener = (AppListListener) context;
                                objAppListListener.OnAppListReceived(null, isExit);
                            }
                        }else {
                            objAppListListener = (AppListListener) context;
                            objAppListListener.OnAppListReceived(null, isExit);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        objAppListListener = (AppListListener) context;
                        objAppListListener.OnAppListReceived(null, isExit);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP errors are reported the same way as a bad reply: a null
                    // list with the original isExit.
                    objAppListListener = (AppListListener) context;
                    objAppListListener.OnAppListReceived(null, isExit);
                }
            });

            queue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
            objAppListListener = (AppListListener) context;
            objAppListListener.OnAppListReceived(null, isExit);
        }
    }

    /**
     * Maps each entry's application_name, application_link and icon_link into an AppList, in array
     * order. An empty array gives an empty list. One entry lacking any of the three keys discards
     * the whole list and returns null.
     */
    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray jAppList) {
        ArrayList<AppList> appLists = new ArrayList<AppList>();

        try {
            for (int i = 0; i < jAppList.length(); i++) {
                AppList appList = new AppList();
                appList.setAppName(jAppList.getJSONObject(i).getString("application_name"));
                appList.setAppUrl(jAppList.getJSONObject(i).getString("application_link"));
                appList.setAppImage(jAppList.getJSONObject(i).getString("icon_link"));

                appLists.add(appList);
            }
        } catch (Exception e) {
            appLists = null;
            return appLists;
        }

        return appLists;
    }

    /**
     * Implemented by the context passed to SelectAllApps. lists is null on any failure, and isExit
     * echoes the request's flag.
     */
    public interface AppListListener {
        void OnAppListReceived(ArrayList<AppList> lists, boolean isExit);
    }
}
