/*
 * Main screen of a gallery locker: a two-page pager for hidden images and videos, with a tab
 * indicator, a navigation drawer and a floating add-folder button. onCreate binds the views and
 * starts loading Facebook and AdMob interstitials. It creates the hidden root under external
 * storage and fetches an app list when online. It then applies the saved language, wires the
 * listeners, moves files from the hidden root into the "lockedfiles" table, and may open password
 * recovery. Adding a folder opens a dialog, but the folder row, its directory and its child screen
 * are only created in the AdMob ad-closed callback. The page listener keeps currentPosition in
 * step, and onClick uses it to choose between the image and video dialogs.
 */
package photo.video.safegallerylock.gallery.gallerylock;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.demo.CustomViewPager;
import com.rey.material.widget.EditText;
import com.rey.material.widget.FloatingActionButton;
import com.rey.material.widget.SnackBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.aaaaaaaa.activities.ExitActivity;
import photo.video.safegallerylock.aaaaaaaa.activities.WebActivity;
import photo.video.safegallerylock.aaaaaaaa.model.AppList;
import photo.video.safegallerylock.aaaaaaaa.parser.AppListJSONParser;
import photo.video.safegallerylock.aaaaaaaa.parser.Globals;
import photo.video.safegallerylock.gallery.commonutils.DBCommunicator;
import photo.video.safegallerylock.gallery.commonutils.EPreferences;
import photo.video.safegallerylock.gallery.commonutils.FileUtils;
import photo.video.safegallerylock.gallery.commonutils.Utils;
import photo.video.safegallerylock.gallery.image.imagelocker.ImageChildListHiddenActivity;
import photo.video.safegallerylock.gallery.video.videolocker.VideoChildListHiddenActivity;

/**
 * Acts as the click listener for the add-folder button and as the callback that receives the
 * parsed app list started by requestAppList.
 */
public class MainActivity extends TopParentActivity implements View.OnClickListener,
        AppListJSONParser.AppListListener {
    /**
     * Static, so it is shared by every instance. Each folder dialog sets it to true on a non-empty
     * name, and each ad-closed callback sets it to false just before the child screen opens.
     */
    public static boolean isHomePress = false;
    /**
     * Bound in bindView and recoloured by the page listener. Being static, they point at the views
     * of the most recently created instance.
     */
    public static TextView tvImageCount, tvVideoCount;
    boolean Flag = true;
    ArrayList<String> allFolders;
    FileUtils fileUtils;
    DBCommunicator dbCommunicator;
    private AppListJSONParser objAppListJSONParser;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * The listener installed by the last confirmed folder dialog. showAdmobIntrestitial calls its
     * onAdClosed directly when no ad has loaded, so it must be set before that call, as both
     * dialogs do.
     */
    private AdListener mAdListener;
    private NavigationView navigationView;
    private DrawerLayout dl_navigator;
    private EPreferences epref;
    private Toolbar mToolbar;
    private PagerAdapter mPagerAdapter;
    private TabPageIndicator tpi;
    private CustomViewPager vp;
    /**
     * Read from the "check_password_type" preference, with 0 as the default. A value of 1 hides
     * the third drawer entry in setData, and the value is stored as TAG in every folder row the
     * dialogs create.
     */
    private int passwordType;
    private FloatingActionButton btnAddFolder;
    private SnackBar mSnackBar;
    private ImageView ivVideo, ivImg;
    private TextView tvHiddenVideoMsg, tvHiddenImageMsg;
    /**
     * 0 is the image page and 1 the video page, following the order of mPager. The page listener
     * updates it, and onClick reads it to pick the dialog.
     */
    protected int currentPosition = 0;
    /**
     * Both flags start false, and the page listener sets exactly one of them to true on each
     * selection of page 0 or 1.
     */
    protected boolean FLAG_IMAGE = false;
    protected boolean FLAG_VIDEO = false;
    private ActionBarDrawerToggle actionBarToggle;
    /**
     * Overwritten by selectDrawerItem with the id of the menu entry at the given position.
     */
    private int lastItemId = R.id.drawer_home;


    /**
     * Holds FragmentManagerImpl's active-fragment field, or null when the lookup failed. In the
     * null case the PagerAdapter constructor's get call throws inside its try, so no fragments are
     * reused.
     */
    private static final Field sActiveField;

    static {

        // Starts as null so that the single assignment to the final field below happens whether or
        // not the lookup throws.
        Field field = null;

        try {
            // FragmentManagerImpl is package-private, so its active fragment list is read via reflection.
            final Class<?> fragmentManagerClass = Class.forName("android.support.v4.app.FragmentManagerImpl");
            field = fragmentManagerClass.getDeclaredField("mActive");
            field.setAccessible(true);
        } catch (Exception ignored) {
        }

        sActiveField = field;
    }

    private InterstitialAd interstitialAdFB;
    private File noMediaFile;
    /**
     * Drawer item id that openSelectedScreen dispatches on. It is set only by the help and
     * settings cases of selectItem, so on a fresh activity it holds 0 and matches no case.
     */
    private int id;

    private File[] listoldFile;
    private ArrayList<String> oldImageFiles;
    private ArrayList<String> oldVideoFiles;
    /**
     * Reused as the destination folder: first for migrated images, then overwritten for migrated
     * videos.
     */
    private String path;
    /**
     * Hidden root scanned by getFromSdcard, set at the start of loadOldImages.
     */
    private String oldpath;
    /**
     * Localised "videos" label, set in setData after init has applied the locale.
     */
    static String video;

    /**
     * Expects bindView to have run. It sets up the toolbar and button, attaches the adapter and
     * indicator, registers the page listener and builds the drawer toggle. setUpNavigationView is
     * called twice; the second call re-reads the view and replaces the listener set by the first.
     */
    private void addListener() {
        setUpToolBar();
        btnAddFolder.setOnClickListener(this);
        // The image page shows first, so the video icon starts dimmed in the white_text colour.
        if (ivVideo != null) {
            ivVideo.setBackgroundDrawable(Utils.getTintDrawable(MainActivity.this,
                    R.drawable.ic_main_video, MainActivity.this.getResources().getColor(R.color.white_text)));
        }

        // mPager is a field initialiser, so it is already filled when onCreate runs. Its order
        // makes position 0 images and position 1 videos.
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), mPager);

        vp.setAdapter(mPagerAdapter);
        tpi.setViewPager(vp);

        tpi.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Position 0 highlights the image label, count and icon in pure white and dims the
                // video ones to white_text. Position 1 does the reverse.
                if (currentPosition == 0) {
                    // Keeps the drawer selection in step with the page: menu entry 0 for images,
                    // entry 1 for videos.
                    navigationView.getMenu().getItem(0).setChecked(true);
                    FLAG_IMAGE = true;
                    FLAG_VIDEO = false;
                    tvHiddenImageMsg.setTextColor(Color.WHITE);
                    tvImageCount.setTextColor(Color.WHITE);
                    ivImg.setBackgroundDrawable(Utils.getTintDrawable(MainActivity.this,
                            R.drawable.gallery_main, Color.WHITE));
                    tvHiddenVideoMsg.setTextColor(getResources().getColor(R.color.white_text));
                    tvVideoCount.setTextColor(getResources().getColor(R.color.white_text));
                    ivVideo.setBackgroundDrawable(Utils.getTintDrawable(MainActivity.this,
                            R.drawable.ic_main_video, MainActivity.this.getResources().getColor(R.color.white_text)));
                } else if (currentPosition == 1) {
                    navigationView.getMenu().getItem(1).setChecked(true);
                    FLAG_VIDEO = true;
                    FLAG_IMAGE = false;
                    tvHiddenVideoMsg.setTextColor(Color.WHITE);
                    tvVideoCount.setTextColor(Color.WHITE);
                    ivVideo.setBackgroundDrawable(Utils.getTintDrawable(MainActivity.this,
                            R.drawable.ic_main_video, Color.WHITE));
                    tvHiddenImageMsg.setTextColor(getResources().getColor(R.color.white_text));
                    tvImageCount.setTextColor(getResources().getColor(R.color.white_text));
                    ivImg.setBackgroundDrawable(Utils.getTintDrawable(MainActivity.this,
                            R.drawable.gallery_main, getResources().getColor(R.color.white_text)));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts on the image page, which matches the initial currentPosition of 0.
        vp.setCurrentItem(0);

        if (navigationView != null) {
            setUpNavigationView();
        }

        // Refreshes the options menu each time the drawer finishes opening or closing. The
        // framework call is used on Honeycomb and later, the support call before that.
        actionBarToggle = new ActionBarDrawerToggle(this, dl_navigator, R.string.drawer_open, R.string.drawer_close) {

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    invalidateOptionsMenu();
                } else {
                    supportInvalidateOptionsMenu();
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    invalidateOptionsMenu();
                } else {
                    supportInvalidateOptionsMenu();
                }
            }
        };
        // The toggle becomes the drawer's listener, and syncState then aligns its indicator with
        // the drawer's current open or closed state.
        dl_navigator.setDrawerListener(actionBarToggle);
        actionBarToggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        if (navigationView != null) {
            setUpNavigationView();
        }
    }

    /**
     * Looks up every view used later and must run before addListener and setData. A missing id
     * leaves the field null; only ivVideo and navigationView are null-checked afterwards.
     */
    private void bindView() {
        dl_navigator = (DrawerLayout) findViewById(R.id.main_dl);
        mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        tpi = (TabPageIndicator) findViewById(R.id.main_tpi);
        vp = (CustomViewPager) findViewById(R.id.main_vp);
        tvImageCount = (TextView) findViewById(R.id.tvImageCount);
        tvVideoCount = (TextView) findViewById(R.id.tvVideoCount);
        tvHiddenImageMsg = (TextView) findViewById(R.id.tvHiddenImageMsg);
        tvHiddenVideoMsg = (TextView) findViewById(R.id.tvHiddenVideoMsg);
        ivVideo = (ImageView) findViewById(R.id.ivVideo);
        ivImg = (ImageView) findViewById(R.id.ivImg);
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        btnAddFolder = (FloatingActionButton) findViewById(R.id.btnAddFolder);

    }


    /**
     * Decodes only the image header, because inJustDecodeBounds makes BitmapFactory skip the
     * pixels. outMimeType is filled only for formats BitmapFactory recognises. A JPEG gives
     * "image/jpeg", while a video, an unreadable file or a failed open leaves it null.
     * getFromSdcard uses null to mean "not an image".
     */
    public static String getMimeTypeOfUri(Context context, Uri uri) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, opt);
            // Reached only when opening succeeded; an open failure jumps to the catch with is
            // still null.
            is.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return opt.outMimeType;
    }

    /**
     * Creates the database helper, preferences, file helper and folder list. It then sets the
     * default locale and the application resources to the saved language code.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init() {

        dbCommunicator = new DBCommunicator(this);
        epref = EPreferences.getInstance(this);
        fileUtils = new FileUtils();
        allFolders = new ArrayList<>();


        // Falls back to the device's language when no language has been saved.
        Locale locale = new Locale(epref.getPreferencesStr(EPreferences.KEY_LANGUAGE, Locale.getDefault().getLanguage()));
        Locale.setDefault(locale);
        // A fresh Configuration with only the locale set is applied to the application context's
        // resources, keeping the current display metrics.
        Configuration config = new Configuration();
        config.locale = locale;
        getApplicationContext().getResources().updateConfiguration(config, getBaseContext()
                .getResources().getDisplayMetrics());

    }

    /**
     * Builds the AdMob interstitial with the ad unit from resources. This listener only requests a
     * new ad after each close; the folder dialogs replace it with listeners that also reload.
     */
    private void initAdmobInterstitial(Context mContext) {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(mContext.getResources().getString(R.string.Admob_Interestrial));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                loadAdmobInterstitial();
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * Dispatches on the id field: help and settings open their screens, while home and share do
     * nothing here.
     */
    private void openSelectedScreen() {
        switch (id) {
            case R.id.drawer_home:
                break;
            case R.id.drawer_help:
                loadHelp();
                break;
            case R.id.drawer_setting:
                loadSetting();
                break;
            case R.id.drawer_share:
                break;

        }
    }

    /**
     * Does nothing before initAdmobInterstitial has run. Otherwise each call issues a fresh ad
     * request, so a closed ad is replaced for the next show.
     */
    private void loadAdmobInterstitial() {
        if (mInterstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Creates and loads the Facebook interstitial, and loads a new one each time the shown ad is
     * dismissed. showFBInterstitial shows it only once it reports loaded.
     */
    private void loadFBInterstitialAd() {
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        // Set a listener to get notified on changes or when the user complete the ad.
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAdFB.loadAd();
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("abc", "bu" + adError.getErrorCode() + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        interstitialAdFB.loadAd();

    }

    /**
     * CLEAR_TOP means that when a HelpActivity is already in the task, the activities above it are
     * cleared instead of another copy stacking up.
     */
    private void loadHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * getFromSdcard splits the loose files in the hidden root into image and video lists. Each
     * list is moved into its own subfolder, with one "lockedfiles" row per file. A file whose move
     * throws an IOException gets no row, and the loop goes on with the next file.
     */
    private void loadOldImages() {
        ContentValues contentValues;

        oldImageFiles = new ArrayList<String>();
        oldVideoFiles = new ArrayList<String>();
        File oldFile;
        File newVideoFile;
        File oldFilesDir;
        // For example, a storage root of /storage/emulated/0 gives
        // /storage/emulated/0/.GalleryLocker/. Subfolders such as Images, Videos and .nomedia are
        // directories, so getFromSdcard skips them.
        oldpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/." + "GalleryLocker" + "/";
        oldImageFiles.clear();
        oldVideoFiles.clear();
        getFromSdcard();
        if (oldImageFiles.size() > 0) {
            // The doubled separator after "Images/" is collapsed by java.io.File's path
            // normalisation, so the directory created is Images/ plus Utils.OLD_IMAGES.
            oldFilesDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "."
                    + "GalleryLocker" + File.separator + "Images/" + "/" + Utils.OLD_IMAGES);
            if (!oldFilesDir.exists()) {
                oldFilesDir.mkdirs();
            }

            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/."
                    + "GalleryLocker" + "/" + "Images/" + File.separator + Utils.OLD_IMAGES;

            // Every row uses Utils.OLD_IMAGES as its folder name (filepath) and the moved file's
            // absolute path as thumbnailpath.
            for (int i = 0; i < oldImageFiles.size(); i++) {
                try {
                    oldFile = new File(oldImageFiles.get(i));
                    File newImageFile = new File(path, oldFile.getName());
                    fileUtils.moveFileOld(oldFile.getAbsolutePath(), newImageFile.getAbsolutePath());
                    contentValues = new ContentValues();
                    // The id is the current time in milliseconds, so files handled within the same
                    // millisecond share a fileid.
                    contentValues.put("fileid", System.currentTimeMillis());
                    contentValues.put("filepath", Utils.OLD_IMAGES);
                    contentValues.put("filename", oldFile.getName());
                    contentValues.put("thumbnailpath", newImageFile.getAbsolutePath());
                    contentValues.put("type", "image");
                    // Migrated files get TAG 0, unlike folders created from the dialogs, which
                    // store passwordType.
                    contentValues.put("TAG", 0);
                    dbCommunicator.insertvalues(contentValues, "lockedfiles");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        if (oldVideoFiles.size() > 0) {
            oldFilesDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "."
                    + "GalleryLocker" + File.separator + "Videos/" + "/" + Utils.OLD_VIDEO);
            if (!oldFilesDir.exists()) {
                oldFilesDir.mkdirs();
            }


            // Built the same way as the image path, ending in Videos plus Utils.OLD_VIDEO. new
            // File(path, name) normalises the doubled separator.
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/."
                    + "GalleryLocker" + "/" + "Videos/" + File.separator + Utils.OLD_VIDEO;

            for (int i = 0; i < oldVideoFiles.size(); i++) {
                try {
                    oldFile = new File(oldVideoFiles.get(i));
                    newVideoFile = new File(path, oldFile.getName());
                    fileUtils.moveFileOld(oldFile.getAbsolutePath(), newVideoFile.getAbsolutePath());
                    contentValues = new ContentValues();
                    contentValues.put("fileid", System.currentTimeMillis());
                    contentValues.put("filepath", Utils.OLD_VIDEO);
                    contentValues.put("filename", oldFile.getName());
                    contentValues.put("thumbnailpath", newVideoFile.getAbsolutePath());
                    contentValues.put("type", "video");
                    contentValues.put("TAG", 0);
                    dbCommunicator.insertvalues(contentValues, "lockedfiles");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Must run before setData, which uses passwordType to decide whether to hide a drawer entry.
     */
    private void loadSavePrefUser() {
        passwordType = EPreferences.getInstance(this).getPreferencesInt("check_password_type", 0);
    }

    /**
     * After SettingActivity starts, the Facebook interstitial is shown only if it has finished
     * loading. Otherwise the call is a no-op.
     */
    private void loadSetting() {
        isLoaded = false;
        Intent intent = new Intent(this, SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        showFBInterstitial();
    }

    /**
     * The parsed result comes back through OnAppListReceived.
     */
    private void requestAppList() {
        objAppListJSONParser.SelectAllApps(MainActivity.this, Globals.strURLSplashHalf, false);
    }

    /**
     * Help and settings also record their id in the id field. Like and rate open a view intent,
     * and a missing handler (ActivityNotFoundException) becomes a long toast instead of a crash.
     * Home and unknown ids do nothing.
     */
    private void selectItem(int itemId) {

        switch (itemId) {
            case R.id.drawer_home:
                break;
            case R.id.drawer_help:
                id = R.id.drawer_help;
                loadHelp();
                break;
            case R.id.drawer_like:
                Uri uri = Uri.parse(Globals.accountLink);
                Intent likeIntent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(likeIntent);

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.drawer_privacy:
                startActivity(new Intent(this, WebActivity.class));
                break;
            case R.id.drawer_rate:
                // The market URI carries this app's package name, so the store opens on this app's
                // own listing.
                Uri rateUri = Uri.parse("market://details?id=" + getPackageName());
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, rateUri);
                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.drawer_setting:
                id = R.id.drawer_setting;
                loadSetting();
                break;
            case R.id.drawer_share:
                share();
                break;
            default:
                break;

        }
    }

    /**
     * Must run after init so that getString uses the applied locale, and after loadSavePrefUser so
     * that passwordType is set.
     */
    private void setData() {
        if (passwordType == 1) {
            // A passwordType of 1 hides the third drawer entry (index 2). Any other value leaves
            // the menu as inflated.
            navigationView.getMenu().getItem(2).setVisible(false);
        }

        video = getResources().getString(R.string.videos);

        // Only turns a stored or defaulted true into false; the value is not otherwise used here.
        if (epref.getPreferencesBoolean(EPreferences.KEY_IS_FIRST_TIME, true)) {
            epref.setPreferencesBoolean(EPreferences.KEY_IS_FIRST_TIME, false);
        }
        // Until a "recovery_mail" preference exists, every creation of this screen opens the
        // recovery screen on top of it.
        if (!epref.contains("recovery_mail")) {
            Intent intent = new Intent(this, PasswordRecoveryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }


        try {
            // Force the overflow menu to show even on devices with a hardware menu key
            ViewConfiguration config = ViewConfiguration.get(this);
            // getDeclaredField throws NoSuchFieldException rather than returning null when the
            // field is absent, so that case ends in the catch.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }
    }

    /**
     * On selection, the entry is checked, the drawers close, selectItem is posted with a 100 ms
     * delay, and a message carrying the item id goes to mHandler.
     */
    private void setUpNavigationView() {
        navigationView
                .setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(final MenuItem menuItem) {
                        menuItem.setChecked(true);
                        dl_navigator.closeDrawers();
                        Message message = new Message();
                        message.what = menuItem.getItemId();
                        // Delay the action so the drawer can start closing first
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                selectItem(menuItem.getItemId());
                            }
                        }, 100);
                        // Its handleMessage has an empty body, so this message has no effect; the
                        // delayed runnable does the actual work.
                        mHandler.sendMessage(message);

                        return true;
                    }
                });
    }

    /**
     * Created during construction with the no-argument Handler, so it is bound to the constructing
     * thread's Looper. The delayed selectItem runnables therefore run on the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * The menu icon opens the drawer from the start edge on ICE_CREAM_SANDWICH and later, and from
     * the left edge before that.
     */
    private void setUpToolBar() {
        mToolbar.setNavigationIcon(R.drawable.ic_menu);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    dl_navigator.openDrawer(GravityCompat.START);
                } else {
                    dl_navigator.openDrawer(Gravity.LEFT);
                }
            }
        });
        mToolbar.setTitle(getResources().getString(R.string.app_name));
    }

    /**
     * The bundled banner is rendered to image.png in the external cache, overwriting any earlier
     * copy. It is then shared with a Play Store link to this package as text. Any failure while
     * writing becomes a RuntimeException.
     */
    private void share() {
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.banner);
        File file = new File(this.getExternalCacheDir() + "/image.png");
        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value of 100 for this
            // format.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();

        } catch (Exception e) {

            throw new RuntimeException(e);
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + this.getPackageName());
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        this.startActivity(Intent.createChooser(intent, "Share "
                + "Image using"));
    }

    /**
     * Shows the ad only when it has finished loading; otherwise runs the folder dialog's ad-closed
     * action at once.
     */
    private void showAdmobIntrestitial() {
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                mAdListener.onAdClosed();
            }
        }
    }

    /**
     * Does nothing if the ad was never created or has not finished loading; no retry is scheduled
     * here.
     */
    private void showFBInterstitial() {
        if (interstitialAdFB != null) {
            if (interstitialAdFB.isAdLoaded()) {
                interstitialAdFB.show();
            }
        }
    }

    /**
     * A non-empty result is shared by both globals as the same list object. A null or empty result
     * gives each global its own new empty list.
     */
    @Override
    public void OnAppListReceived(ArrayList<AppList> arrayList, boolean isError) {
        if (arrayList != null && arrayList.size() > 0) {
            Globals.splashAppLists = arrayList;
            Globals.splashAppListsRev = Globals.splashAppLists;
        } else {
            Globals.splashAppLists = new ArrayList<AppList>();
            Globals.splashAppListsRev = new ArrayList<AppList>();
        }
    }

    /**
     * Request code 1010 comes only from onBackPressed, so only a RESULT_OK from ExitActivity ends
     * this screen. Request code 0 from the folder child screens is not handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1010) {
            finish();
        }

    }

    /**
     * super is not called, so back never closes this screen directly; closing goes through
     * ExitActivity's result.
     */
    @Override
    public void onBackPressed() {
        startActivityForResult(new Intent(MainActivity.this, ExitActivity.class), 1010);
    }

    /**
     * Only the add-folder button is handled. Page 0 opens the image dialog and page 1 the video
     * dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddFolder:
                if (currentPosition == 0) {
                    addNewFolderClick();
                } else if (currentPosition == 1) {
                    addVideoNewFolderClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The order matters. bindView must come before any view is touched. loadSavePrefUser sets
     * passwordType before setData reads it. init creates dbCommunicator and fileUtils, which
     * loadOldImages needs, and applies the locale before setData reads strings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_custom_actionbar);


        objAppListJSONParser = new AppListJSONParser();
        bindView();
        loadFBInterstitialAd();
        initAdmobInterstitial(this);
        loadAdmobInterstitial();
        // mkdirs also creates the hidden .GalleryLocker root, which later holds the Images and
        // Videos folders.
        noMediaFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "."
                + "GalleryLocker" + File.separator + ".nomedia" );
        if (!noMediaFile.exists()) {
            noMediaFile.mkdirs();
        }
        // Runs first so the app-list request starts before the slower setup below.
        setNetworkdetail();
        loadSavePrefUser();
        init();
        addListener();
        // Uses the dbCommunicator and fileUtils that init has just created.
        loadOldImages();
        setData();
        openSelectedScreen();

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Records the id of the checked entry in lastItemId. itemPosition must be a valid index into the
     * navigation menu.
     */
    public void selectDrawerItem(int itemPosition) {
        if (navigationView != null) {
            Menu menu = navigationView.getMenu();
            lastItemId = menu.getItem(itemPosition).getItemId();
            menu.getItem(itemPosition).setChecked(true);
        }
        setHeaderTitle(R.string.app_name);
    }

    public void setHeaderTitle(@StringRes int res) {
    }

    public void setHeaderTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void setNetworkdetail() {
        if (Globals.CheckNet(this)) {
            requestAppList();
        }
    }


    /**
     * Positions follow this order: 0 is Image and 1 is Video. The page listener, onClick and
     * PagerAdapter all rely on it.
     */
    private Tab[] mPager = {Tab.Image, Tab.Video};

    /**
     * Caches one fragment per tab in an array indexed by page position. getCount is fixed at 2 by
     * the array, so tabs must have exactly two entries.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {


        Fragment[] fragments = new Fragment[2];

        Tab[] tabs;

        public PagerAdapter(FragmentManager fm, Tab[] tabs) {
            super(fm);
            this.tabs = tabs;

            // Reuse fragments the fragment manager still holds (e.g. after recreation)
            try {
                // Any failure here, whether a null sActiveField or a value that is not an
                // ArrayList, is caught and ignored. getItem then creates the fragments fresh.
                ArrayList<Fragment> activeList = (ArrayList<Fragment>) sActiveField.get(fm);

                if (activeList != null) {
                    for (final Fragment fragment : activeList) {

                        if (fragment instanceof ImageFragment) {
                            setFragment(Tab.Image, fragment);
                        } else if (fragment instanceof VideoFragment) {
                            setFragment(Tab.Video, fragment);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Stores the fragment at the first index whose tab matches. A tab missing from tabs is
         * ignored.
         */
        private void setFragment(Tab tab, Fragment fragment) {
            for (int i = 0; i < tabs.length; i++) {
                if (tabs[i] == tab) {
                    fragments[i] = fragment;
                    return;
                }
            }
        }

        String getResString(int id) {
            return MainActivity.this.getString(id);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        /**
         * Creates a fragment the first time its position is requested, unless the constructor
         * already stored one that the manager still held.
         */
        @Override
        public Fragment getItem(int position) {
            if (fragments[position] == null) {
                switch (tabs[position]) {
                    case Video:
                        fragments[position] = VideoFragment.newInstance();
                        break;
                    case Image:
                        fragments[position] = ImageFragment.newInstance();
                        break;
                    default:
                        break;
                }
            }

            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Upper-cased with the default locale, which init has set to the saved language.
            return getResString(tabs[position].getName()).toUpperCase();
        }
    }

    /**
     * Each constant carries the string resource id used as its page title.
     */
    public enum Tab {
        Video(R.string.videos),
        Image(R.string.images);

        /**
         * This default is always replaced by the constructor argument.
         */
        private int name = R.string.images;

        Tab(int name) {
            this.name = name;
        }

        /**
         * Compares resource ids, not the text they resolve to.
         */
        public boolean equalsName(int otherName) {
            return name == otherName;
        }

        public int getName() {
            return name;
        }
    }

    /**
     * Shows a dialog asking for a folder name. A blank or whitespace-only name shows a toast. A
     * trimmed name already in ImageFragment.allFolders shows another toast. Any other name
     * installs an ad listener and shows the interstitial, or runs onAdClosed at once when none is
     * loaded.
     */
    public void addNewFolderClick() {
        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.dismiss();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(final DialogFragment fragment) {
                final EditText editText = (EditText) fragment.getDialog().findViewById(R.id.custom_et_password);
                // The name is trimmed first, so "   " counts as empty.
                if (editText.getText().toString().trim().length() <= 0) {
                    Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getResources().getString(R.string.enter_folder_name), Toast.LENGTH_SHORT).show();
                } else {
                    if (!TextUtils.isEmpty(editText.getText())) {
                        // The match is exact and case-sensitive on the trimmed text, so "Trip" and
                        // "trip" count as different folders.
                        if (ImageFragment.allFolders.contains(editText.getText().toString().trim())) {
                            Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.folder_already_exists), Toast.LENGTH_SHORT).show();
                        } else {
                            // The folder is created once the interstitial is closed, or at once when none is loaded
                            mInterstitialAd.setAdListener(mAdListener = new AdListener() {
                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                }

                                @Override
                                public void onAdClosed() {
                                    loadAdmobInterstitial();
                                    super.onAdClosed();
                                    // A row with an empty filename and an empty thumbnailpath
                                    // records the folder itself, tagged with the current password
                                    // type passwordType.
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("fileid", System.currentTimeMillis());
                                    contentValues.put("filepath", editText.getText().toString().trim());
                                    contentValues.put("filename", "");
                                    contentValues.put("thumbnailpath", "");
                                    contentValues.put("type", "image");
                                    contentValues.put("TAG", passwordType);
                                    dbCommunicator.insertvalues(contentValues, "lockedfiles");
                                    // After a shown ad, onAdClosed runs after onPositiveActionClicked
                                    // has set isHomePress to true, so this false is the value left
                                    // once the child screen opens.
                                    isHomePress = false;
                                    isLoaded = false;
                                    Intent intent = new Intent(MainActivity.this,
                                            ImageChildListHiddenActivity.class);
                                    intent.putExtra("foldername", editText.getText().toString().trim());
                                    // Passes the current image folder names to the child screen
                                    // along with the new name.
                                    intent.putStringArrayListExtra("allfolders", ImageFragment.allFolders);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    startActivityForResult(intent, 0);

                                    // Resolves to the Images folder under the hidden root plus the
                                    // trimmed name; File normalises the doubled separator.
                                    File imageFiles = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "."
                                            + "GalleryLocker" + File.separator + "Images/" + File.separator + editText.getText().toString().trim());
                                    if (!imageFiles.exists()) {
                                        imageFiles.mkdirs();
                                        // Runs the dialog's negative action only when the
                                        // directory did not exist before and mkdirs was called.
                                        onNegativeActionClicked(fragment);
                                    }
                                }

                                @Override
                                public void onAdFailedToLoad(int i) {
                                    super.onAdFailedToLoad(i);
                                }

                                @Override
                                public void onAdImpression() {
                                    super.onAdImpression();
                                }

                                @Override
                                public void onAdLeftApplication() {
                                    super.onAdLeftApplication();
                                }

                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                }

                                @Override
                                public void onAdOpened() {
                                    super.onAdOpened();
                                }
                            });
                            showAdmobIntrestitial();

                        }
                    }
                    // Runs for every non-empty name, duplicates included. When no ad was loaded,
                    // onAdClosed has already run inside showAdmobIntrestitial, so this true
                    // replaces its false.
                    isHomePress = true;
                    super.onPositiveActionClicked(fragment);
                }
            }
        };
        builder.title(getResources().getString(R.string.create_new_folder))
                .positiveAction(getResources().getString(R.string.create))
                .negativeAction(getResources().getString(R.string.cancel))
                .contentView(R.layout.layout_dialog_custom);
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), "aa");
    }

    /**
     * Mirrors addNewFolderClick for videos. It checks VideoFragment.allFolders, stores type
     * "video", opens VideoChildListHiddenActivity and creates the directory under Videos.
     */
    public void addVideoNewFolderClick() {
        final Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            // Set only inside the ad-closed callback, to the directory for the confirmed name.
            private File videoFiles;

            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.dismiss();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(final DialogFragment fragment) {
                final EditText editText = (EditText) fragment.getDialog().findViewById(R.id.custom_et_password);
                // Trimmed before the length check, so a name of spaces only is rejected with a
                // toast.
                if (editText.getText().toString().trim().length() <= 0) {
                    Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getResources().getString(R.string.enter_folder_name), Toast.LENGTH_SHORT).show();
                } else {
                    if (!TextUtils.isEmpty(editText.getText())) {
                        // Compares the trimmed text against the video folder list,
                        // case-sensitively.
                        if (VideoFragment.allFolders.contains(editText.getText().toString().trim())) {
                            Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.folder_already_exists), Toast.LENGTH_SHORT).show();
                        } else {
                            // The folder is created once the interstitial is closed, or at once when none is loaded
                            mInterstitialAd.setAdListener(mAdListener = new AdListener() {
                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                }

                                @Override
                                public void onAdClosed() {
                                    loadAdmobInterstitial();
                                    super.onAdClosed();
                                    // An empty filename and an empty thumbnailpath mark this row
                                    // as the video folder itself, tagged with passwordType.
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("fileid", System.currentTimeMillis());
                                    contentValues.put("filepath", editText.getText().toString().trim());
                                    contentValues.put("filename", "");
                                    contentValues.put("thumbnailpath", "");
                                    contentValues.put("type", "video");
                                    contentValues.put("TAG", passwordType);
                                    dbCommunicator.insertvalues(contentValues, "lockedfiles");

                                    // After a shown ad, onAdClosed runs after onPositiveActionClicked
                                    // sets isHomePress to true, so this false replaces it.
                                    isHomePress = false;

                                    isLoaded = false;
                                    Intent intent = new Intent(MainActivity.this,
                                            VideoChildListHiddenActivity.class);
                                    intent.putExtra("foldername", editText.getText().toString().trim());
                                    // The child screen receives the current video folder names
                                    // along with the new one.
                                    intent.putStringArrayListExtra("allfolders", VideoFragment.allFolders);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    startActivityForResult(intent, 0);

                                    // Unlike the image path, this one has no trailing slash after
                                    // "Videos", so no separator is doubled.
                                    videoFiles = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "."
                                            + "GalleryLocker" + File.separator + "Videos" + File.separator + editText.getText().toString().trim());
                                    if (!videoFiles.exists()) {
                                        videoFiles.mkdirs();
                                        // Reached only when the video directory was absent and has
                                        // just been created.
                                        onNegativeActionClicked(fragment);
                                    }
                                }

                                @Override
                                public void onAdFailedToLoad(int i) {
                                    super.onAdFailedToLoad(i);
                                }

                                @Override
                                public void onAdImpression() {
                                    super.onAdImpression();
                                }

                                @Override
                                public void onAdLeftApplication() {
                                    super.onAdLeftApplication();
                                }

                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                }

                                @Override
                                public void onAdOpened() {
                                    super.onAdOpened();
                                }
                            });
                            showAdmobIntrestitial();

                        }

                    }
                    // A non-empty name always ends here. When no ad was loaded, the synchronous
                    // onAdClosed call has already set it to false, and this true is what remains.
                    isHomePress = true;
                    super.onPositiveActionClicked(fragment);
                }
            }
        };
        builder.title(getResources().getString(R.string.create_new_folder))
                .positiveAction(getResources().getString(R.string.create))
                .negativeAction(getResources().getString(R.string.cancel))
                .contentView(R.layout.layout_dialog_custom);
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), "aa");

    }

    /**
     * Requires oldpath and both lists to be set up first, as loadOldImages does. Only files
     * directly inside oldpath are checked, and subdirectories are skipped.
     */
    public void getFromSdcard() {
        File f = new File(oldpath);
        if (f.isDirectory()) {
            listoldFile = f.listFiles();

            // Files that decode as images go to the image list, everything else is treated as video
            for (int j = 0; j < listoldFile.length; j++) {
                if (listoldFile[j].isFile()) {
                    String mimeType = MainActivity.getMimeTypeOfUri(MainActivity.this, Uri.fromFile(listoldFile[j]));

                    if (mimeType != null) {
                        oldImageFiles.add(listoldFile[j].getAbsolutePath());
                    } else {
                        oldVideoFiles.add(listoldFile[j].getAbsolutePath());
                    }
                }
            }
        }
    }

    public SnackBar getSnackBar() {
        return mSnackBar;
    }
}
