/*
 * Exit-confirmation screen. It shows a grid of apps drawn from Globals.exitAppLists, refreshes
 * that shared list from the network while it is open, and opens a tapped app's link with
 * ACTION_VIEW. onCreate wires the views, builds the image options and the adapter, then asks for
 * the list. OnAppListReceived replaces the shared list and redraws the grid. A connectivity
 * receiver is registered in onResume and removed in onPause, so it only lives while the screen is
 * in front.
 */
package photo.video.safegallerylock.aaaaaaaa.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.aaaaaaaa.model.AppList;
import photo.video.safegallerylock.aaaaaaaa.parser.AppListJSONParser;
import photo.video.safegallerylock.aaaaaaaa.parser.Globals;
import photo.video.safegallerylock.aaaaaaaa.parser.NetworkChangeReceiver;
import photo.video.safegallerylock.gallery.gallerylock.TopParentActivity;

/**
 * Shown when back is pressed on the main screen. It lists the exit apps from the app-list service
 * and asks whether to leave. Yes returns RESULT_OK, which finishes MainActivity; no goes back.
 */
public class ExitActivity extends TopParentActivity implements View.OnClickListener,
        AppListJSONParser.AppListListener {
    private GridView gvExitApps;
    private AppAdapter adapter;
    private NetworkChangeReceiver mNetworkBroadcastReceiver;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        // Order matters. init uses the grid found by bindView, and addListener needs the grid and
        // buttons. setNetworkdetail can lead to OnAppListReceived calling
        // adapter.notifyDataSetChanged, so the adapter must exist first.
        bindView();
        init();
        addListener();
        setNetworkdetail();
    }

    private void bindView() {
        gvExitApps = (GridView) findViewById(R.id.gvExitApps);
    }

    private void init() {
        ((TextView) findViewById(R.id.tvFileNameForDeteleConfirmDialog)).setText(getString(R.string.app_name));
        ((TextView) findViewById(R.id.tvMsg)).setText(getString(R.string.are_u_sure_u_want_to_exit));
        // Built once and reused by every cell. Each icon shows ic_image while loading, for an
        // empty address and on failure, and is kept in memory.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_image)
                .showImageForEmptyUri(R.drawable.ic_image).showImageOnFail(R.drawable.ic_image)
                .cacheInMemory(true).build();
        // The adapter reads Globals.exitAppLists directly, so a saved list shows until the new
        // one arrives.
        adapter = new AppAdapter(this);
        gvExitApps.setAdapter(adapter);
    }

    private void addListener() {
        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnCancle).setOnClickListener(this);
        gvExitApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same Globals.exitAppLists the adapter draws from, so
                // the link of the tapped cell is the one opened.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Globals.exitAppLists.get(position).getAppUrl()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Thrown when no installed activity can handle the link; the user sees a toast
                    // and stays on this screen.
                    Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The exit list is requested only while the device is online; the result arrives in
     * OnAppListReceived. NetworkChangeReceiver calls this again when the connection changes.
     */
    public void setNetworkdetail() {
        if (Globals.CheckNet(this)) {
            new AppListJSONParser().SelectAllApps(this, Globals.strURLExitHalf, true);
        }
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> arrAppList, boolean isExit) {
        // A null or empty reply still replaces the list, with a new empty one. The grid then
        // clears instead of keeping the old apps, and this method never leaves the list null.
        if (arrAppList != null && arrAppList.size() > 0) {
            Globals.exitAppLists = arrAppList;
        } else {
            Globals.exitAppLists = new ArrayList<>();
        }
        // Needed because the adapter reads the global list on each call and has no copy to update.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver on each resume, kept in the field so onPause unregisters exactly the
        // instance registered here.
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(ExitActivity.this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Going back to the main screen is not leaving the app.
        isLock = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                // RESULT_OK tells the caller to finish too. Cancel finishes with no result set, so
                // the caller gets RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btnCancle:
                finish();
                isLock = true;
                break;
            default:
                break;
        }
    }

    /* grid adapter showing each exit app's icon and name */
    class AppAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public AppAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Count, item and view all read Globals.exitAppLists at call time, so replacing the
            // list and calling notifyDataSetChanged is enough to redraw.
            return Globals.exitAppLists.size();
        }

        @Override
        public Object getItem(int position) {
            return Globals.exitAppLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position; the click listener uses the position, not the id.
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as is. Name and icon are set on every call, so a reused
            // cell never keeps the app it showed before.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_exit_app, null);
            }
            AppList appList = Globals.exitAppLists.get(position);
            ((TextView) convertView.findViewById(R.id.tvAppName)).setText(appList.getAppName());
            ImageLoader.getInstance().displayImage(appList.getAppImage(), (ImageView) convertView.findViewById(R.id.ivAppIcon), options);
            return convertView;
        }
    }
}
