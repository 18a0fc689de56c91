/*
 * Gives every subclass a theme based on a stored colour and guards it with a full-screen numeric
 * PIN dialog. onCreate loads the saved colour, picks a matching theme style, and tints a strip
 * drawn over the status bar. It then applies the saved language and builds the lock dialog: it
 * binds the views, lays out a 4x3 key grid, reads the stored PINs and attaches listeners.
 * ButtonClick collects digits in passwordEntries and calls validateLogin, which compares them with
 * the real PIN or the decoy PIN from the logininfo table and records which one was used. The
 * static flags isResume and isLock are shared by all subclasses, and onPause and onResume use them
 * to decide whether returning to a screen shows the dialog again.
 */
package photo.video.safegallerylock.gallery.gallerylock;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.rey.material.widget.Button;

import java.lang.reflect.Field;
import java.util.Locale;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.gallery.commonutils.ConfigurationManager;
import photo.video.safegallerylock.gallery.commonutils.DBLoginCommunicator;
import photo.video.safegallerylock.gallery.commonutils.EPreferences;
import photo.video.safegallerylock.gallery.commonutils.ThemeColorUtils;

public abstract class TopParentActivity extends AppCompatActivity {
    public ConfigurationManager configurationManager;
    public int currentColor;
    /**
     * Set to true in onPause unless isLock is set. onResume shows the lock dialog only when it is
     * true, and validateLogin reads it to skip openMainScreen when the dialog came from a resume.
     */
    public static boolean isResume = false;
    private String TAG = "Tessa";
    /**
     * Holds the index 0 to 5 of the swatch last confirmed in onColorClicked.
     */
    public static int flagthemecolor = 0;
    public boolean isSupported = false;
    private int butHeight;
    private int butWidth;
    private String[] keyLabels;
    /**
     * Holds the pixel gap between keys and around the grid, chosen in init from the density
     * indicator.
     */
    private int spaceValue;
    private TextView statusBarView;
    /**
     * Holds the PIN from a logininfo row whose TAG is 1. It stays null when no such row exists,
     * which is why every use checks it against null first.
     */
    private String fakepassword;
    private TextView appNameDisplay;
    private DBLoginCommunicator dbcom;
    private TextView forget_password;
    private Dialog builder;
    private EditText editPwd;
    private RelativeLayout keyContainer;
    private TextView txtDisplay;
    /**
     * Becomes true only when getPasswordFromDB finds at least one row. It switches the back and
     * clear keys between their lock behaviour and their setup behaviour.
     */
    private boolean isPasswordCreated;
    private String password;
    /**
     * Holds the digits typed so far as a string of at most four characters.
     */
    private String passwordEntries;
    /**
     * Holds check_password_type from the last login: 0 after the real PIN and 1 after the decoy
     * PIN.
     */
    private int passwordType;
    /**
     * Counts from 1 to 12 while keys are created, and each key takes the current value as its tag.
     */
    private int tagValues;
    private int tag;
    public static boolean isLoaded = false;
    /**
     * A subclass sets this before an expected pause so that the pause does not arm the relock.
     * onPause clears it every time, so it covers a single pause only.
     */
    public static boolean isLock = false;
    SharedPreferences sharedpreferences;


    /**
     * Maps the stored colour to a theme resource by comparing it with each palette colour. A
     * colour that matches nothing keeps the Green default. setStyle does the same mapping but
     * applies the theme instead of returning it.
     */
    public static int getStyle(Context context) {
        int theme = R.style.AppTheme_Green;
        ConfigurationManager.Init(context);
        ConfigurationManager manager = ConfigurationManager.getInstance();
        int currentColor = manager.getStyleColor();
        if (currentColor == context.getResources().getColor(R.color.black_500)) {
            theme = R.style.AppTheme_Black;
        } else if (currentColor == context.getResources().getColor(R.color.green_500)) {
            theme = R.style.AppTheme_Green;
        } else if (currentColor == context.getResources().getColor(R.color.red_500)) {
            theme = R.style.AppTheme_red;
        } else if (currentColor == context.getResources().getColor(R.color.blue_500)) {
            theme = R.style.AppTheme_blue;
        } else if (currentColor == context.getResources().getColor(R.color.orange_500)) {
            theme = R.style.AppTheme_orange;
        } else if (currentColor == context.getResources().getColor(R.color.purple_500)) {
            theme = R.style.AppTheme_purple;
        }
        return theme;
    }

    /**
     * Shrinks all six swatch views, which are static fields of SettingActivity, back to 46dp. The
     * caller can then enlarge only the chosen swatch to 60dp. Those views must already exist.
     */
    private void resetTheme() {
        SettingActivity.ivGreen.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPixel(46, this), convertDpToPixel(46, this)));
        SettingActivity.ivRed.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPixel(46, this), convertDpToPixel(46, this)));
        SettingActivity.ivBlack.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPixel(46, this), convertDpToPixel(46, this)));
        SettingActivity.ivBlue.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPixel(46, this), convertDpToPixel(46, this)));
        SettingActivity.ivOrange.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPixel(46, this), convertDpToPixel(46, this)));
        SettingActivity.ivPurple.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPixel(46, this), convertDpToPixel(46, this)));
    }

    /**
     * Ignores its context and always returns the same ripple style.
     */
    public static int setSelector(Context context) {
        return R.style.RaiseColorBlueLoginButtonRippleStyle;
    }

    protected int getButtonRippleStyle() {
        return R.style.RaiseColorBlueLoginButtonRippleStyle;
    }

    /**
     * Both lock flags are cleared on every creation, so a fresh screen never starts in relock
     * mode.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CALL", "TOP onCreate CALL");
        isResume = false;
        isLock = false;
        // Translucent status and navigation bars need KitKat or later, so the coloured strip is
        // created only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            statusBarView = new TextView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight());
            // currentColor has not been loaded yet at this point because initTop runs afterwards.
            // changeColor replaces this background.
            statusBarView.setBackgroundColor(currentColor);
            statusBarView.setLayoutParams(lp);
            ViewGroup contentView = (ViewGroup) getWindow().getDecorView();
            // Adding the strip to the decor view draws it above the content at the top, under the
            // translucent status bar.
            contentView.addView(statusBarView);
        }
        initTop(); // load the saved theme color
        setStyle(currentColor); // apply the theme for the saved color
        // changeColor tests for versions above JELLY_BEAN_MR2, which is exactly the range where
        // statusBarView was created above.
        changeColor(currentColor); // tint the status bar view
        // apply the language chosen by the user, else the device's
        String lang = EPreferences.getInstance(this)
                .getPreferencesStr(EPreferences.KEY_LANGUAGE, Locale.getDefault().getLanguage());
        // Changing both the default locale and the application resources means later string
        // lookups, including the lock dialog built next, use the chosen language.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getApplicationContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // The dialog is built on every creation but shown only from onResume, when isResume is
        // set.
        createPasswordScreenDialog();
    }

    /**
     * Looks up the platform's internal status_bar_height dimension id by reflection. Any failure
     * is caught and the method returns 0, which gives a strip of zero height.
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Creates the manager only once per instance, then rereads the stored colour on every call.
     */
    private void initTop() { // load the configuration and the saved theme color
        if (configurationManager == null) {
            ConfigurationManager.Init(this);
            configurationManager = ConfigurationManager.getInstance();
        }
        currentColor = configurationManager.getStyleColor();
    }

    /**
     * Falls back to the Green theme when the colour matches no palette entry.
     */
    private void setStyle(int currentColor) {     // set current user theme color through out app
        if (currentColor == getResources().getColor(R.color.black_500)) {
            setTheme(R.style.AppTheme_Black);
        } else if (currentColor == getResources().getColor(R.color.green_500)) {
            setTheme(R.style.AppTheme_Green);
        } else if (currentColor == getResources().getColor(R.color.red_500)) {
            setTheme(R.style.AppTheme_red);
        } else if (currentColor == getResources().getColor(R.color.blue_500)) {
            setTheme(R.style.AppTheme_blue);
        } else if (currentColor == getResources().getColor(R.color.orange_500)) {
            setTheme(R.style.AppTheme_orange);
        } else if (currentColor == getResources().getColor(R.color.purple_500)) {
            setTheme(R.style.AppTheme_purple);
        } else {
            setTheme(R.style.AppTheme_Green);
        }

    }

    private void changeColor(int color) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            statusBarView.setBackgroundColor(ThemeColorUtils.getColorPrimaryDark(TopParentActivity.this));
        }
    }

    /**
     * The swatch view v carries a colour string as its tag. Cancel only closes the dialog. OK
     * enlarges the matching swatch in SettingActivity, stores the colour and restarts MainActivity
     * so the new theme takes effect.
     */
    public void onColorClicked(final View v) {
        final Dialog dialog = new Dialog(TopParentActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_exit_dialogue);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tvMsg);
        TextView tvHeading = (TextView) dialog.findViewById(R.id.tvFileNameForDeteleConfirmDialog);
        tvHeading.setText(getResources().getString(R.string.apply_theme));
        tvMsg.setText(getResources().getString(R.string.are_u_sure_u_want_to_apply_this_theme));
        dialog.findViewById(R.id.btnCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each recognised tag sets its own flagthemecolor index and enlarges one swatch to
                // 60dp after resetTheme has shrunk them all. A tag that matches none of these
                // still gets stored below.
                if (v.getTag().toString().equals("#ff009688")) {
                    Log.e(TAG, "onClick: green_500");
                    resetTheme();
                    SettingActivity.ivGreen.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPixel(60, TopParentActivity.this), convertDpToPixel(60, TopParentActivity.this)));
                    flagthemecolor = 0;
                } else if (v.getTag().toString().equals("#ffe48a2a")) {
                    Log.e(TAG, "onClick: red_500");
                    resetTheme();
                    SettingActivity.ivRed.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPixel(60, TopParentActivity.this), convertDpToPixel(60, TopParentActivity.this)));
                    flagthemecolor = 1;
                } else if (v.getTag().toString().equals("#ff3f51b5")) {
                    Log.e(TAG, "onClick: purple_500");
                    resetTheme();
                    SettingActivity.ivPurple.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPixel(60, TopParentActivity.this), convertDpToPixel(60, TopParentActivity.this)));
                    flagthemecolor = 2;
                } else if (v.getTag().toString().equals("#ff4caf50")) {
                    Log.e(TAG, "onClick: blue_500");
                    flagthemecolor = 3;
                    resetTheme();
                    SettingActivity.ivBlue.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPixel(60, TopParentActivity.this), convertDpToPixel(60, TopParentActivity.this)));
                } else if (v.getTag().toString().equals("#ff607d8b")) {
                    Log.e(TAG, "onClick: black_500");
                    flagthemecolor = 4;
                    resetTheme();
                    SettingActivity.ivBlack.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPixel(60, TopParentActivity.this), convertDpToPixel(60, TopParentActivity.this)));
                } else if (v.getTag().toString().equals("#ffff9800")) {
                    Log.e(TAG, "onClick: orange_500");
                    flagthemecolor = 5;
                    resetTheme();
                    SettingActivity.ivOrange.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPixel(60, TopParentActivity.this), convertDpToPixel(60, TopParentActivity.this)));
                }
                // Color.parseColor turns the "#AARRGGBB" tag into an int colour. getStyle later
                // compares that int with the resource colours, so a colour with no matching
                // resource falls back to Green.
                configurationManager.setStyleColor(Color.parseColor(v.getTag().toString()));
                setTheme(getStyle(TopParentActivity.this));
                // This screen finishes and MainActivity is restarted with CLEAR_TOP. The new
                // instance runs setStyle with the stored colour and so shows the new theme.
                TopParentActivity.this.finish();
                Intent intent = new Intent(TopParentActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Lays out the grid row by row. For example, with butWidth 270 and spaceValue 4, the key at
     * row 1, column 2 is placed at x = 270*2 + 4*3 = 552 and y = butHeight + 8. Because
     * createButton increments tagValues, tags run from 1 at the top left to 12 at the bottom
     * right.
     */
    private void createKeys() {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                createButton(butWidth * j + spaceValue * (j + 1), (butHeight) * (i) + (spaceValue * (i + 1)),
                        i + "," + j);
            }
        }
    }

    private void addListener() {
        forget_password.setOnClickListener(new ForgetPasswordEvent());
    }

    /**
     * Closes this screen and opens the password-recovery screen in its place.
     */
    class ForgetPasswordEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            finish();
            Intent intent = new Intent(TopParentActivity.this, ForgetPasswordActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * The key's tag is tagValues, and its label is keyLabels[tag - 1]. The labels for tags 10 and
     * 12 are replaced with back and clear. Tag 11, the bottom middle key, keeps its label from the
     * array, and ButtonClick treats it as the digit 0.
     */
    private void createButton(int x, int y, String data) {
        Button btn2 = new Button(this);
        btn2.setTag(tagValues);
        btn2.applyStyle(R.style.FullRipple);
        keyLabels = getResources().getStringArray(R.array.number);
        keyLabels[9] = getResources().getString(R.string.back);
        keyLabels[11] = getResources().getString(R.string.clear);
        btn2.setText(keyLabels[tagValues - 1]);
        btn2.setTextColor(Color.WHITE);
        btn2.setTextSize(18);
        btn2.setBackgroundColor(ThemeColorUtils.getColorPrimaryDark(TopParentActivity.this));
        btn2.setTypeface(null, Typeface.BOLD);
        btn2.setOnClickListener(new ButtonClick());
        RelativeLayout.LayoutParams pars = new RelativeLayout.LayoutParams(butWidth, butHeight);
        pars.leftMargin = x;
        pars.topMargin = y;
        btn2.setLayoutParams(pars);
        keyContainer.addView(btn2);
        tagValues++;

    }

    /**
     * Decodes only the bounds of drawable one, so no pixels are loaded, and scales the given width
     * by that image's height-to-width ratio. For example, a 200x150 image with width 270 gives 270
     * * 0.75 = 202.5, which the caller truncates to 202.
     */
    private float getHeightWithRatio(int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.one, options);
        float ratio = (float) options.outHeight
                / (float) options.outWidth;
        return width * ratio;
    }


    /**
     * Must run after the dialog's setContentView, because these lookups go through builder. init
     * then uses the views.
     */
    private void bindView() {
        keyContainer = (RelativeLayout) builder.findViewById(R.id.keyContainer);
        editPwd = (EditText) builder.findViewById(R.id.editPwd);
        txtDisplay = (TextView) builder.findViewById(R.id.txtDisplay);
        appNameDisplay = (TextView) builder.findViewById(R.id.appNameDisplay);
        forget_password = (TextView) builder.findViewById(R.id.forget_password);
    }

    /**
     * The dpi_indicator resource chooses the key width as a fraction of the screen width. For
     * example, indicator "2" on a 1080-pixel-wide screen gives 1080 / 4.0 = 270. Any other value
     * leaves the width, height and gap at 0.
     */
    private void init() {

        appNameDisplay.setVisibility(View.GONE);
        dbcom = new DBLoginCommunicator(TopParentActivity.this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        spaceValue = 0;
        String dpiValue = getResources().getString(R.string.dpi_indicator);
        if (dpiValue.equals("1")) {
            spaceValue = 3;
            butWidth = (int) (metrics.widthPixels / 4.7f);
            butHeight = (int) getHeightWithRatio(butWidth);
        } else if (dpiValue.equals("2")) {
            spaceValue = 3;
            butWidth = (int) (metrics.widthPixels / 4.0f);
            butHeight = (int) getHeightWithRatio(butWidth);
        } else if (dpiValue.equals("3")) {
            spaceValue = 4;
            butWidth = (int) (metrics.widthPixels / 3.5f);
            butHeight = (int) getHeightWithRatio(butWidth);
        } else if (dpiValue.equals("4")) {
            // Indicators "4" and "5" use the same sizes as "3".
            butWidth = (int) (metrics.widthPixels / 3.5f);
            butHeight = (int) getHeightWithRatio(butWidth);
            spaceValue = 4;
        } else if (dpiValue.equals("5")) {
            butWidth = (int) (metrics.widthPixels / 3.5f);
            butHeight = (int) getHeightWithRatio(butWidth);
            spaceValue = 4;
        }

        // When no login row exists, the screen stays in setup mode: isPasswordCreated stays false
        // and the forgot-password link keeps its layout visibility.
        if (getPasswordFromDB()) {
            txtDisplay.setText(getString(R.string.enter_password));
            isPasswordCreated = true;
            forget_password.setVisibility(View.VISIBLE);
        }
        passwordEntries = "";
        // tagValues must restart at 1 before createKeys, because key tags and label indexes are
        // taken from it.
        tagValues = 1;
        createKeys(); // create button for password screen

    }

    /**
     * Scales by density relative to 160dpi and truncates the result. For example, 46dp at 480dpi
     * gives 46 * 3 = 138 px.
     */
    public static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * Reads which PIN type was used at the last login, defaulting to 0, the real PIN.
     * validateLogin compares against it.
     */
    private void loadSavePrefUser() {
        passwordType = EPreferences.getInstance(this).getPreferencesInt("check_password_type", 0);
    }


    /**
     * Routes each press by the key's tag. Tags 1 to 9 append that digit, tag 11 appends "0", tag
     * 10 is back and tag 12 is clear. After each press the field is refreshed and the entry may be
     * checked automatically.
     */
    class ButtonClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int value = Integer.parseInt(v.getTag().toString());
            switch (value) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                    // At most four digits are accepted. A fifth press only fades the field and
                    // returns before the display update and the automatic check.
                    if (passwordEntries.length() <= 3) {
                        if (value != 11)
                            passwordEntries = passwordEntries + value;
                        else
                            passwordEntries = passwordEntries + "0";
                    } else {
                        editPwd.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                android.R.anim.fade_in));
                        return;
                    }
                    break;
                case 10:
                    // When a PIN exists, back always sends the user to the home screen and never
                    // deletes a digit. In setup mode it deletes the last digit, or goes home when
                    // nothing has been typed.
                    if (isPasswordCreated || passwordEntries.length() <= 0) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        passwordEntries = passwordEntries.substring(0, passwordEntries.length() - 1);
                    }
                    break;
                case 12:
                    // When a PIN exists, clear deletes one digit at a time. In setup mode, exactly
                    // four digits lead to validateLogin. Any other length empties the entry,
                    // shakes the centre layout and vibrates for 400 ms.
                    if (isPasswordCreated) {
                        if (passwordEntries.length() > 0)
                            passwordEntries = passwordEntries.substring(0, passwordEntries.length() - 1);


                    } else if (passwordEntries.length() > 3 && passwordEntries.length() < 5) {
                        if (passwordEntries.length() <= 4) {
                            validateLogin();  // check valid user or invalide
                        } else {
                            editPwd.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                    android.R.anim.fade_in));
                            return;
                        }

                    } else {
                        passwordEntries = "";
                        editPwd.setText(passwordEntries);
                        if (!isPasswordCreated) {
                            YoYo.with(Techniques.Shake)
                                    .duration(600)
                                    .playOn(builder.findViewById(R.id.rlCenter));
                            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(400);
                        }
                    }
                    break;
                default:
                    break;
            }
            editPwd.setText(passwordEntries);
            // Checks the entry as soon as its length equals a stored PIN's length. For example,
            // with the PIN "1234", the fourth digit triggers validation without a confirm key. A
            // decoy PIN of a different length is checked when its own length is reached.
            if (isPasswordCreated && password.length() == passwordEntries.length()) {
                // check valid user or not
                validateLogin();
            } else if (isPasswordCreated && fakepassword != null && fakepassword.length() == passwordEntries.length()) {
                // check valid user or not
                validateLogin();
            }
        }
    }

    /**
     * Does nothing unless a PIN has been read. A match with the real PIN stores type 0 and a match
     * with the decoy stores type 1. Any other entry clears the field, shows the wrong-password
     * message, shakes and vibrates.
     */
    private void validateLogin() {
        if (isPasswordCreated) {
            if (password.equals(passwordEntries)) {
                // On a first creation a correct PIN opens MainActivity and finishes this screen.
                // When the dialog was shown by onResume, the screen stays and the dialog is simply
                // dismissed.
                if (!isResume) {
                    openMainScreen();
                }
                isResume = false;
                EPreferences.getInstance(this).setPreferencesInt("check_password_type", 0);
                // When the last login used the other PIN type, MainActivity is restarted with
                // CLEAR_TOP. The screen then reloads after a switch between the real and decoy
                // PINs.
                if (passwordType != 0 && !isFinishing()) {
                    Intent intent = new Intent(TopParentActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                builder.dismiss();
            } else if (fakepassword != null && fakepassword.equals(passwordEntries)) {
                if (!isResume) {
                    openMainScreen();
                }
                isResume = false;
                // Storing 1 records that the decoy PIN was used, so the next login can detect a
                // switch back to the real PIN.
                EPreferences.getInstance(this).setPreferencesInt("check_password_type", 1);
                if (passwordType != 1 && !isFinishing()) {
                    Intent intent = new Intent(TopParentActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                builder.dismiss();
            } else {

                passwordEntries = "";
                editPwd.setText(passwordEntries);
                // wrong password: show the message, shake and vibrate
                txtDisplay.setText(getString(R.string.wrong_password));
                YoYo.with(Techniques.Shake)
                        .duration(600)
                        .playOn(builder.findViewById(R.id.rlCenter));
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(400);
            }
        }

    }

    /**
     * Finishes this screen before starting MainActivity, so the lock screen is not kept underneath
     * it.
     */
    private void openMainScreen() {
        finish();
        Intent intent = new Intent(TopParentActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Reads every logininfo row. Column 0 holds the PIN and column 2 holds its TAG: 0 for the real
     * PIN and 1 for the decoy. A later row with the same TAG overwrites an earlier one. The method
     * returns true if any row exists, and false after any exception.
     */
    private boolean getPasswordFromDB() {
        SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
        boolean found = false;
        try {
            Cursor cursor = db.rawQuery("select * from logininfo", null);
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToNext();
                tag = cursor.getInt(2);
                if (tag == 0) {
                    password = cursor.getString(0);
                } else if (tag == 1) {
                    fakepassword = cursor.getString(0);
                }
                found = true;
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            found = false;
        }
        return found;
    }


    /**
     * Returns the TAG of the last row whose PIN equals the argument, or 0 when no row matches. A
     * real match and no match therefore both return 0.
     */
    public int tagValue(String password) {
        int tagValue = 0;
        SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
        String query = "select TAG from logininfo where password = ?";
        Cursor cursor = db.rawQuery(query, new String[]{password});
        if (cursor.getCount() != 0 && cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                tagValue = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
            return tagValue;
        }
        cursor.close();
        return tagValue;
    }

    /**
     * The order of these steps matters: content must be set before bindView looks up views, and
     * bindView must run before init uses them. init creates dbcom, which getPasswordFromDB needs.
     * Making the dialog non-cancelable stops the back key from dismissing the lock.
     */
    private void createPasswordScreenDialog() {
        builder = new Dialog(TopParentActivity.this, R.style.dialog);
        // no title bar
        builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(R.layout.login_activity);
        builder.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(builder.getWindow().getAttributes());
        // The width and height are set to full screen so the lock covers the whole activity once
        // applied below.
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        bindView(); // bind the views of the dialog layout
        init(); // initialize different type of variable
        addListener(); // stores different type of listners
        loadSavePrefUser(); // load the password type used last time
        builder.getWindow().setAttributes(lp);
        // Reads the table again after setup and refreshes password and fakepassword. init has
        // already set isPasswordCreated from its own read.
        getPasswordFromDB();
    }

    /**
     * Arms the relock for the next onResume unless isLock was set for this pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!isLock) {
            isResume = true;
        }
        isLock = false;
    }

    /**
     * Clears any partly typed PIN and resets the prompt before showing the lock again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isResume) {
            passwordEntries = "";
            editPwd.setText(passwordEntries);
            txtDisplay.setText(getString(R.string.enter_password));
            builder.show();
        }
    }
}
