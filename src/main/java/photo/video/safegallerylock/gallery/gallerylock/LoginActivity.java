/*
 * A numeric keypad lock screen that either checks a 4-digit entry against the rows of the
 * logininfo table or, when no row is usable, has the user type a new 4-digit password twice.
 * onCreate binds the views, sizes and builds a 4×3 key grid, and picks the mode. It then loads the
 * stored logins, asks for runtime permissions and starts network requests when online. Every key
 * press goes through ButtonClick, which edits the shared passwordEntries string and calls
 * validateLogin. A confirmed new password is saved from the interstitial ad's close callback,
 * which is also invoked directly when no ad is loaded, before MainActivity is opened.
 */
package photo.video.safegallerylock.gallery.gallerylock;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rey.material.widget.Button;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.aaaaaaaa.gcm.RegistrationIntentService;
import photo.video.safegallerylock.aaaaaaaa.model.AppList;
import photo.video.safegallerylock.aaaaaaaa.parser.AppListJSONParser;
import photo.video.safegallerylock.aaaaaaaa.parser.Globals;
import photo.video.safegallerylock.aaaaaaaa.parser.NetworkChangeReceiver;
import photo.video.safegallerylock.gallery.commonutils.DBLoginCommunicator;
import photo.video.safegallerylock.gallery.commonutils.EPreferences;
import photo.video.safegallerylock.gallery.commonutils.ThemeColorUtils;
import photo.video.safegallerylock.gallery.image.datasources.Login;
import photo.video.safegallerylock.gallery.image.utils.GetImageFiles;

public class LoginActivity extends TopParentActivity implements AppListJSONParser.AppListListener {

    /**
     * Request code for the single READ_EXTERNAL_STORAGE request handled in
     * onRequestPermissionsResult; it is re-requested under the same code while it stays denied.
     */
    private static final int MY_REQUEST_CODE_SHARE = 1;
    /**
     * Set by validateLogin to the stored password that matched, so other classes can read it
     * without a reference to this activity.
     */
    public static String CurrentPassword;
    /**
     * Holds the twelve keys at index tag - 1, filled by createButton. Index 9 is the tag-10 key
     * and index 11 is the tag-12 key; init and validateLogin relabel these two.
     */
    private final Button[] btnArray = new Button[12];
    private TextView forget_password;
    /**
     * spaceValue, butWidth and butHeight are set in init from the screen width and the
     * dpi_indicator resource, and createKeys reads them to size and place each key.
     */
    private int spaceValue;
    private int butWidth;
    private int butHeight;
    private RelativeLayout keyContainer;
    private EditText editPwd;
    /**
     * Incremented on every failed unlock in validateLogin and reset to 0 in init.
     */
    private int noOfAttempt;
    private ArrayList<Login> loginData;
    private String password;
    /**
     * Selects the mode: true means the keypad unlocks against stored passwords, false means it
     * creates one. init sets it from getPasswordFromDB, and onAdClosed sets it after saving.
     */
    private boolean isPasswordCreated = false;
    private DBLoginCommunicator dbcom;
    private ContentValues contentValues;
    private TextView appNameDisplay;
    private String format;
    /**
     * Digits typed so far, never longer than four. It is cleared in init, in onResume, after a
     * wrong password and whenever the create flow moves to a new step.
     */
    private String passwordEntries;
    /**
     * Overwritten with R.array.number on every createButton call; entry tagValues - 1 labels the
     * key being built.
     */
    private String[] keyLabels = new String[12];

    private TextView txtDisplay;
    /**
     * First entry of the create flow. Empty or null means the user is still on the first entry;
     * validateLogin compares the second entry against it.
     */
    private String newPassword;
    private NetworkChangeReceiver mNetworkBroadcastReceiver;
    private AppListJSONParser objAppListParser;

    private boolean isRestoreClick = false;
    /**
     * Running 1-based key number. init sets it to 1 before createKeys, and createButton uses and
     * then increments it, so keys get tags 1 to 12 in build order.
     */
    private int tagValues;
    private Animation zoomin, zoomout;
    private TextView txtAutoStart;
    private InterstitialAd mInterstitialAd;
    private AdListener mAdListener;
    EPreferences epref;
    /**
     * Integer extra "activity" from the starting intent, 0 when absent.
     */
    int activity;

    /**
     * Request code for the combined camera and storage request made by checkMultiplePermissions.
     */
    private static final int REQ_CODE_GALLERY_CAMERA = 124;

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    /**
     * Below API 23 this always returns true and adds nothing. From API 23 a permission that isn't
     * granted is appended to the list. The method returns false only when that permission isn't
     * granted and no rationale should be shown.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }

        }
        return true;
    }

    /**
     * Collects every permission that isn't yet granted and asks for all of them in one system
     * dialog. The answer arrives in onRequestPermissionsResult under REQ_CODE_GALLERY_CAMERA.
     */
    private void checkMultiplePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList<String>();
            final List<String> permissionsList = new ArrayList<String>();
            if (!addPermission(permissionsList, Manifest.permission.CAMERA))
                permissionsNeeded.add("camera");
            if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Storage");
            if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Storage");
            // The request is made only when at least one permission is missing, so a device that
            // already granted all three sees no dialog.
            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQ_CODE_GALLERY_CAMERA);
            } else {
                Log.d("ABSOLUTE", "c");
            }
        }
    }


    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQ_CODE_GALLERY_CAMERA: {

                // Pre-filling all three entries as granted lets permissions that were already
                // granted, and so left out of the request, pass the check. For example, if only
                // CAMERA was requested and denied, the map holds CAMERA=denied and both storage
                // entries granted, so the else branch shows the toast and finishes.
                Map<String, Integer> permissionResults = new HashMap<String, Integer>();

                // initial
                permissionResults.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                permissionResults.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                permissionResults.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // fill with actual results from user
                for (int i = 0; i < permissions.length; i++)
                    permissionResults.put(permissions[i], grantResults[i]);

                // check that camera and storage permissions are all granted
                if (permissionResults.get(Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED
                        && permissionResults.get(Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && permissionResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {

                    Log.d("ABSOLUTE", "d");
                    // process the normal flow


                } else {
                    // At least one permission is denied
                    // Toast the neccesity of given permissions
                    // close the app
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
                        // Any denial among camera, read storage or write storage closes the lock
                        // screen.
                        finish();
                    }
                }
                return;
            }

            case MY_REQUEST_CODE_SHARE:

                // grantResults[0] is the answer for READ_EXTERNAL_STORAGE. The request is repeated
                // under the same code while it is still not granted, so this loops until the user
                // allows it.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                MY_REQUEST_CODE_SHARE);
                    }
                }
                break;
            default:
                // Request codes not handled here go to the parent implementation.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // isLock is an inherited flag; it is set before the layout is inflated.
        super.onCreate(savedInstanceState);
        GetImageFiles.getStorageDirectories();
        isLock = true;
        setContentView(R.layout.login_activity);
        objAppListParser = new AppListJSONParser();

        activity = getIntent().getIntExtra("activity", 0);
        // Order matters: bindView must run before init and addListener, which use the bound views.
        // init creates dbcom, which getLoginDataNew and getPasswordFromDB query through.
        bindView();
        init();
        addListener();
        loadSavePrefUser();
        getLoginDataNew();
        // Compares the "From_Forget_activity" extra (default true) with whether a usable password
        // exists, and on a match reads the table again. That read only refreshes the password
        // field.
        if (getIntent().getBooleanExtra("From_Forget_activity", true) == getPasswordFromDB()) {
            getPasswordFromDB();
        }
        // Token registration and the app list request run only when Globals.CheckNet reports a
        // connection.
        setNetworkdetail();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkMultiplePermissions();
        }
        // The auto-start dialog appears only on the listed manufacturers and only until its OK
        // button stores "isPermission" as true. After that it never shows again.
        if (!Globals.getPrefBoolean(LoginActivity.this, "isPermission")) {
            if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")
                    || Build.MANUFACTURER.equalsIgnoreCase("Letv")
                    || Build.MANUFACTURER.equalsIgnoreCase("oppo")
                    || Build.MANUFACTURER.equalsIgnoreCase("vivo")
                    || Build.MANUFACTURER.equalsIgnoreCase("huawei") || Build.MANUFACTURER.equalsIgnoreCase("Honor")) {
                ShowDialog(LoginActivity.this);
            }

        }

    }


    /**
     * Shows a full-screen, non-cancellable dialog, so OK is its only exit. OK tries the
     * manufacturer-specific auto-start settings screen and, in finally, always dismisses the
     * dialog and stores the "isPermission" flag, whether or not a screen opened.
     */
    private void ShowDialog(LoginActivity loginActivity) {
        final Dialog mDailog = new Dialog(loginActivity, android.R.style.Theme_Translucent);

        mDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDailog.setContentView(R.layout.dailog_permission);
        mDailog.setCancelable(false);
        zoomin = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        zoomout = AnimationUtils.loadAnimation(this, R.anim.zoomout);
        txtAutoStart = (TextView) mDailog.findViewById(R.id.textView);
        // zoomin starts at once, and its end starts zoomout. zoomout's end does nothing, so the
        // text pulses a single time.
        txtAutoStart.startAnimation(zoomin);
        zoomin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                txtAutoStart.startAnimation(zoomout);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        zoomout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        TextView txtDescription2 = (TextView) mDailog.findViewById(R.id.txtDescription2);

        // description2 is a format string whose placeholder takes the app name.
        String str = String.format(getString(R.string.description2), getString(R.string.app_name));
        txtDescription2.setText(str);

        TextView txtOk = (TextView) mDailog.findViewById(R.id.txtOk);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override


            public void onClick(View v) {
                try {
                    // The first three branches match on BRAND and the last two on MANUFACTURER,
                    // and they are tested in this order. A device matching none of them only
                    // dismisses the dialog and stores the flag.
                    if (Build.BRAND.equalsIgnoreCase("xiaomi")) {

                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                        startActivity(intent);
                    } else if (Build.BRAND.equalsIgnoreCase("Letv")) {

                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
                        startActivity(intent);
                    } else if (Build.BRAND.equalsIgnoreCase("Honor")) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                        startActivity(intent);
                    } else if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
                        // Each failed launch falls through to the next known component name. If
                        // the last one fails, the exception is dropped and nothing opens.
                        try {
                            Intent intent = new Intent();
                            intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                            startActivity(intent);
                        } catch (Exception e) {
                            try {
                                Intent intent = new Intent();
                                intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
                                startActivity(intent);
                            } catch (Exception ex) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
                                    startActivity(intent);
                                } catch (Exception exx) {

                                }
                            }
                        }

                    } else if (Build.MANUFACTURER.contains("vivo")) {
                        try {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
                            startActivity(intent);
                        } catch (Exception ignored) {
                            try {

                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));

                                startActivity(intent);


                            } catch (Exception ex) {
                                try {


                                    Intent intent = new Intent();
                                    intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");

                                    startActivity(intent);


                                } catch (Exception exx) {

                                    ex.printStackTrace();

                                }
                            }
                        }

                    }

                } catch (ActivityNotFoundException e) {
                    // An ActivityNotFoundException from the first three branches, which have no
                    // inner try, lands here and is only logged.
                    Log.e(" ", "Failed to launch AutoStart Screen ", e);
                } catch (Exception e) {
                    Log.e(" ", "Failed to launch AutoStart Screen ", e);
                } finally {
                    mDailog.dismiss();
                    Globals.setPrefBoolean(LoginActivity.this, "isPermission", true);
                }

            }


        });
        mDailog.show();
    }


    private void loadSavePrefUser() {

        EPreferences epref = EPreferences.getInstance(this);
        epref.getPreferencesInt("check_password_type", 0);


    }

    /**
     * Hides the app name, creates the database helper, sizes and builds the keypad, and then sets
     * the mode and key labels from whether a stored password is usable.
     */
    private void init() {
        epref = EPreferences.getInstance(this);
        appNameDisplay.setVisibility(View.GONE);
        dbcom = new DBLoginCommunicator(this);

        int screenWidth;

        DisplayMetrics displaymetrics = new DisplayMetrics();

        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        screenWidth = displaymetrics.widthPixels;

        spaceValue = 0;
        // dpi_indicator selects the divisor and spacing. For example, a 1080 px wide screen with
        // "3" gives butWidth = (int)(1080 / 3.5f) = 308 and spaceValue = 4. A value outside "1" to
        // "5" leaves width, height and spacing at 0.
        String data = getResources().getString(R.string.dpi_indicator);

        if (data.equals("1")) {
            spaceValue = 3;
            butWidth = (int) (screenWidth / 4.7f);
            butHeight = (int) getHeightWithRatio(butWidth);

        } else if (data.equals("2")) {
            spaceValue = 3;
            butWidth = (int) (screenWidth / 4.0f);
            butHeight = (int) getHeightWithRatio(butWidth);

        } else if (data.equals("3")) {
            spaceValue = 4;
            butWidth = (int) (screenWidth / 3.5f);
            butHeight = (int) getHeightWithRatio(butWidth);
        } else if (data.equals("4")) {

            butWidth = (int) (screenWidth / 3.5f);
            butHeight = (int) getHeightWithRatio(butWidth);
            spaceValue = 4;
        } else if (data.equals("5")) {
            butWidth = (int) (screenWidth / 3.5f);
            butHeight = (int) getHeightWithRatio(butWidth);
            spaceValue = 4;
        }

        passwordEntries = "";
        // tagValues has to be 1 before createKeys, because createButton writes btnArray[tagValues
        // - 1] and 13 or more would go past the 12-slot array.
        tagValues = 1;
        noOfAttempt = 0;

        createKeys();

        // In unlock mode the tag-12 key reads "clear" and works as backspace, and the tag-10 key
        // reads "back". In create mode the tag-12 key reads "next" and submits, and the tag-10 key
        // reads "clear" and works as backspace.
        if (getPasswordFromDB()) { //valid user
            txtDisplay.setText(getString(R.string.enter_password));
            this.isPasswordCreated = true;
            btnArray[11].setText(getResources().getString(R.string.clear));
            btnArray[9].setText(getResources().getString(R.string.back));
            forget_password.setVisibility(View.VISIBLE);
        } else {
            txtDisplay.setText(getString(R.string.create_password_4_8));
            this.isPasswordCreated = false;
            btnArray[11].setText(getResources().getString(R.string.next));
            btnArray[9].setText(getResources().getString(R.string.clear));
            forget_password.setVisibility(View.GONE);
        }

    }

    /**
     * Decodes only the bounds of R.drawable.one, without loading pixels, and scales the requested
     * width by that image's height-to-width ratio. For example, a 200×150 image and expWidth 308
     * give 0.75 × 308 = 231.
     */
    private float getHeightWithRatio(int expWidth) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.one, options);
        float actWidth = options.outWidth;
        float actHeight = options.outHeight;

        float ratio = actHeight / actWidth;


        return ratio * expWidth;
    }

    /**
     * Builds four rows of three keys row by row, so tags 1 to 12 run in reading order. Each key is
     * offset by the keys before it plus one spacing gap before each. For row 1, column 2 with
     * 308×231 keys and spacing 4, the result is left 616 + 12 = 628 and top 231 + 8 = 239.
     */
    private void createKeys() {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {

                int leftMargin = (butWidth * j) + ((j + 1) * spaceValue);
                int topMargin = (butHeight * i) + ((i + 1) * spaceValue);

                String tag = i + "," + j;
                createButton(leftMargin, topMargin, tag);
            }
        }
    }

    private void createButton(int leftMargin, int topMargin, String tag) {

        Button btn = new Button(this);

        // The tag and id are both the 1-based key number, and ButtonClick parses the tag back into
        // an int to decide what the key does.
        btn.setTag(tagValues);
        btn.setId(tagValues);
        btn.applyStyle(R.style.FullRipple);
        keyLabels = getResources().getStringArray(R.array.number);
        btn.setText(keyLabels[tagValues - 1]);
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(18);
        btn.setBackgroundColor(ThemeColorUtils.getColorPrimaryDark(this));
        btn.setTypeface(null, Typeface.BOLD);
        btn.setOnClickListener(new ButtonClick());
        RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(butWidth, butHeight);
        imgParam.leftMargin = leftMargin;
        imgParam.topMargin = topMargin;

        btn.setLayoutParams(imgParam);

        // The key is added to the layout and stored in btnArray, so init and validateLogin can
        // relabel it later.
        keyContainer.addView(btn);
        btnArray[tagValues - 1] = btn;
        tagValues++;
    }

    private void bindView() {
        keyContainer = (RelativeLayout) findViewById(R.id.keyContainer);
        editPwd = (EditText) findViewById(R.id.editPwd);
        txtDisplay = (TextView) findViewById(R.id.txtDisplay);
        appNameDisplay = (TextView) findViewById(R.id.appNameDisplay);
        forget_password = (TextView) findViewById(R.id.forget_password);


    }


    /**
     * Returns true only when logininfo has at least one row and the activity wasn't opened with
     * From_Forget_activity true. In that case column 0 of the first row is copied into password.
     * Any exception while querying returns false.
     */
    public boolean getPasswordFromDB() {
        SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
        boolean passwordFound = false;
        try {
            Cursor cursor = db.rawQuery("select * from logininfo", null);
            int recourdCount = cursor.getCount();
            // coming from the forget-password screen, the stored password is ignored
            if (getIntent().getBooleanExtra("From_Forget_activity", false))
                recourdCount = 0;
            if (recourdCount > 0) {
                cursor.moveToFirst();
                password = cursor.getString(0);
                password = cursor.getString(0);
                passwordFound = true;
            }

            // The cursor and database are closed only on the normal path, after the result is set.
            cursor.close();
            db.close();
        } catch (Exception ex) {
            passwordFound = false;
        }


        return passwordFound;

    }

    /**
     * Deletes every logininfo row whose TAG equals the argument; the int is spliced into the SQL
     * text. It always returns true.
     */
    public boolean deleteOriginalPassword(int TAG) {
        SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
        db.execSQL("DELETE FROM logininfo" + " WHERE " + "TAG" + " = '" + TAG + "'");
        return true;
    }

    /**
     * Returns the TAG of the last row whose password equals the argument, since each loop pass
     * overwrites tag. It returns 0 when no row matches.
     */
    @Override
    public int tagValue(String password) {
        SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
        int tag = 0;
        Cursor cursor = db.rawQuery("select TAG from logininfo where password = ?", new String[]{password});

        if (cursor.getCount() != 0) {
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    tag = cursor.getInt(0);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }

        return tag;
    }

    /**
     * Rebuilds loginData from every logininfo row: column 0 is the password, column 1 the date
     * text and column 2 the TAG. It also copies the first row's password into the password field.
     * Each call runs the query again, so callers that call it once per loop pass re-read the table
     * each time.
     */
    public ArrayList<Login> getLoginDataNew() {
        loginData = new ArrayList<Login>();

        SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();


        Cursor cursor = db.rawQuery("select * from logininfo", null);
        int recourdCount = 0;
        recourdCount = cursor.getCount();
        if (recourdCount > 0) {
            cursor.moveToFirst();
            password = cursor.getString(0);
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    Login objLogin = new Login();
                    objLogin.setPassword(cursor.getString(0));
                    objLogin.setDate(cursor.getString(1));
                    objLogin.setTAG(cursor.getInt(2));
                    loginData.add(objLogin);
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();

        return loginData;
    }

    private void openMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP plus finish keeps this lock screen from staying in the back stack under
        // MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        isLock = true;
    }

    private void addListener() {


        // Opens ForgetPasswordActivity on top of this screen without finishing it.
        forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });
    }

    /**
     * Back goes to the launcher home screen and finishes this activity, instead of returning to
     * whatever activity is below it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();


    }

    /**
     * Called on every onResume, so each resume builds a new ad object and listener. The listener
     * is kept in mAdListener so showAdmobIntrestitial can run the save path without showing an ad.
     */
    private void initAdmobInterstitial(Context activity) {
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(activity.getResources().getString(R.string.Admob_Interestrial));

        mInterstitialAd.setAdListener(mAdListener = new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            // Closing the ad completes password creation. It requests a fresh ad, removes any
            // TAG-0 row, inserts passwordEntries (equal to the confirmed newPassword at this
            // point) with the current date and TAG 0, and then opens MainActivity.
            @Override
            public void onAdClosed() {
                loadAdmobInterstitial();
                super.onAdClosed();

                // Deleting first keeps a single TAG-0 row, so a new password replaces the previous
                // one instead of being added next to it.
                deleteOriginalPassword(0);
                isPasswordCreated = true;
                // Formatted with the default locale's date-time style and stored as plain text in
                // the datetxt column.
                format = DateFormat.getDateTimeInstance().format(new Date());  //getting the system date
                contentValues = new ContentValues();
                contentValues.put("password", passwordEntries);
                contentValues.put("datetxt", format);
                contentValues.put("TAG", 0);
                dbcom.insertvalues(contentValues, "logininfo");

                Toast.makeText(LoginActivity.this, getString(R.string.password_saved), Toast.LENGTH_SHORT).show();

                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
                isLock = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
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

    private void loadAdmobInterstitial() {


        // Does nothing until initAdmobInterstitial has created the ad object.
        if (mInterstitialAd != null) {

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mInterstitialAd.loadAd(adRequest);
        }

    }

    /**
     * mAdListener is set by initAdmobInterstitial from onResume, so it exists whenever a key press
     * can reach this method.
     */
    private void showAdmobIntrestitial() {


        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            // no ad to show: save the password now, as closing the ad would
            mAdListener.onAdClosed();
        }
    }

    /**
     * In unlock mode the entry is compared with every stored password. In create mode the first
     * call stores the entry as newPassword, and the second call either confirms it or starts over.
     */
    private void validateLogin() {
        boolean validUser = false;
        //valid user
        if (this.isPasswordCreated) {

            for (int k = 0; k < getLoginDataNew().size(); k++) {
                if (getLoginDataNew().get(k).getPassword().equals(passwordEntries)) {

                    // On a match, that row's TAG is saved as "check_password_type" before
                    // MainActivity opens. For example, a row ("1234", date, 0) stores 0.
                    CurrentPassword = getLoginDataNew().get(k).getPassword();
                    epref.setPreferencesInt("check_password_type", tagValue(CurrentPassword));
                    validUser = true;
                    openMainScreen();
                    break;
                }
            }
            if (!validUser) {

                passwordEntries = "";
                editPwd.setText(passwordEntries);
                // A failed unlock clears the entry, counts the attempt, shakes the centre layout
                // for 600 ms and vibrates for 400 ms.
                noOfAttempt = noOfAttempt + 1;

                txtDisplay.setText(getString(R.string.wrong_password));
                YoYo.with(Techniques.Shake).duration(600).playOn(findViewById(R.id.rlCenter));
                ((Vibrator) this.getSystemService(VIBRATOR_SERVICE)).vibrate(400);
            }
        } else {

            // An empty newPassword means this is the first entry. It is kept, the field is cleared
            // and the key relabelled so the user types it again.
            if (TextUtils.isEmpty(newPassword)) {

                newPassword = passwordEntries;
                passwordEntries = "";


                btnArray[11].setText(getResources().getString(R.string.Ok));
                editPwd.setText(passwordEntries);
                txtDisplay.setText(getString(R.string.re_enter_password));
            } else {

                if (newPassword.equals(passwordEntries)) {

                    // Both branches go to the ad path, and its close callback saves the password.
                    if (getIntent().getBooleanExtra("From_Forget_activity", true)) {


                        showAdmobIntrestitial();


                    } else {

                        showAdmobIntrestitial();
                    }


                } else {


                    btnArray[11].setText(getResources().getString(R.string.next));

                    Toast.makeText(LoginActivity.this, getString(R.string.incorrect),
                            Toast.LENGTH_SHORT).show();

                    YoYo.with(Techniques.Shake).duration(600).playOn(findViewById(R.id.rlCenter));
                    ((Vibrator) this.getSystemService(VIBRATOR_SERVICE)).vibrate(400);

                    // Resetting newPassword to empty sends the next submit back to the first-entry
                    // step.
                    newPassword = "";
                    passwordEntries = "";
                    editPwd.setText(passwordEntries);
                    txtDisplay.setText(getString(R.string.create_password_4_8));


                }
            }
        }
    }

    /**
     * Handles all twelve keys by the integer in their tag. It changes passwordEntries, shows it in
     * editPwd and, in unlock mode, checks the entry on its own as soon as its length matches a
     * stored password.
     */
    class ButtonClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Button btn = (Button) v;
            String tag = v.getTag().toString();
            int tagNum = Integer.parseInt(tag);
            switch (tagNum) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                // Tag 9 falls through to the tag-11 code; tag 10 has its own case below.
                case 9:

                case 11:
                    // Appending only while the length is at most 3 caps the entry at four digits.
                    // A fifth press only fades in the field and returns before the display update
                    // and auto-check.
                    if ((passwordEntries.length() <= 3)) {

                        if (tagNum == 11) {
                            // The tag-11 key is the zero key, so it appends "0" instead of its tag
                            // number.
                            passwordEntries = passwordEntries + "0";
                        } else {
                            passwordEntries = passwordEntries + tagNum;
                        }
                    } else {

                        editPwd.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));

                        return;
                    }


                    break;


                case 10: //back button


                    // Acts as backspace only in create mode with at least one digit typed. In
                    // unlock mode, or with an empty entry, it opens the home screen in a new task
                    // without finishing this activity.
                    if (!isPasswordCreated && passwordEntries.length() > 0)
                        passwordEntries = passwordEntries.substring(0, passwordEntries.length() - 1);
                    else {
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                    break;

                case 12:
                    if (!isPasswordCreated) {
                        // In create mode a submit needs exactly four digits. Any other length
                        // clears the entry, shows the create prompt again and shakes and vibrates,
                        // and the break skips validateLogin.
                        if (passwordEntries.length() > 3 && passwordEntries.length() < 5) {
                            btn.setText("Ok");
                        } else {
                            passwordEntries = "";
                            editPwd.setText(passwordEntries);
                            if (!isPasswordCreated) {
                                txtDisplay.setText(getString(R.string.create_password_4_8));
                                YoYo.with(Techniques.Shake).duration(600).playOn(findViewById(R.id.rlCenter));
                                ((Vibrator) LoginActivity.this.getSystemService(VIBRATOR_SERVICE)).vibrate(400);
                            }

                            break;
                        }
                        if (passwordEntries.length() <= 4) {
                            validateLogin();
                        } else {

                            editPwd.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));

                            return;
                        }
                    } else {

                        // In unlock mode this key removes the last digit and does nothing on an
                        // empty entry.
                        if (passwordEntries.length() > 0) {
                            passwordEntries = passwordEntries.substring(0, passwordEntries.length() - 1);
                        }
                    }
                    break;


                default:
                    break;
            }
            // Every path that reaches here, including backspace and clear, refreshes the displayed
            // entry.
            editPwd.setText(passwordEntries);
            //for checking
            for (int j = 0; j < getLoginDataNew().size(); j++) {
                if (isPasswordCreated && getLoginDataNew().get(j).getPassword().length() == passwordEntries.length()) {
                    validateLogin();
                }
            }
        }
    }

    @Override
    public void onResume() {

        // isRestoreClick only resets isResume here and is itself cleared.
        if (isRestoreClick) {
            isRestoreClick = false;
            isResume = false;
        }
        // The ad is created and loaded on every resume, so one may be ready by the time a new
        // password is confirmed.
        initAdmobInterstitial(this);
        loadAdmobInterstitial();
        super.onResume();
        // Clearing on resume means leaving and returning to the screen always starts from an empty
        // entry.
        passwordEntries = "";
        editPwd.setText(passwordEntries);
        // This registration is paired with the unregisterReceiver in onPause, and both run on
        // every resume and pause cycle.
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(LoginActivity.this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();

        // isResume is inherited and is set to true only when this screen was opened with the
        // From_Forget_activity or from_password_change extra.
        isResume = false;
        if (getIntent().getBooleanExtra("From_Forget_activity", false)) {

            isResume = true;
        } else if (getIntent().getBooleanExtra("from_password_change", false)) {

            isResume = true;
        }
        unregisterReceiver(mNetworkBroadcastReceiver);

    }

    /**
     * Called once from onCreate, so both requests are made at most once per creation and only when
     * a connection is available.
     */
    public void setNetworkdetail() {
        if (Globals.CheckNet(LoginActivity.this)) {
            // request token
            requestToken();
            // request app lists
            requestAppList();

        }
    }


    private void requestToken() {

        // The registration service starts only until the "token" preference is true.
        if (!Globals.getPrefBoolean(LoginActivity.this, "token")) {
            startService(new Intent(LoginActivity.this, RegistrationIntentService.class));
        }
    }

    /**
     * The parser answers through OnAppListReceived, since this activity is its AppListListener.
     */
    private void requestAppList() {
        objAppListParser.SelectAllApps(LoginActivity.this, Globals.strURLSplashHalf, false);

    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> arrAppList, boolean isSucess) {
        // A non-empty result is stored in both globals, which then refer to the same list. A null
        // or empty result replaces both with new empty lists, so readers never see null after this
        // callback.
        if (arrAppList != null && arrAppList.size() > 0) {
            Globals.splashAppLists = arrAppList;
            Globals.splashAppListsRev = Globals.splashAppLists;
        } else {
            Globals.splashAppLists = new ArrayList<>();
            Globals.splashAppListsRev = new ArrayList<>();
        }
    }

}
