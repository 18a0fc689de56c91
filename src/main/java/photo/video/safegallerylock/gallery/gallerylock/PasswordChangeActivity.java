/*
 * Lets the user change the numeric PIN stored in the logininfo table in three steps on a generated
 * keypad: enter the current PIN, enter a new one, then enter the new one again. init sizes twelve
 * buttons, adds them to keyContainer and loads the stored real and fake PINs. Each key press goes
 * through ButtonClick, which edits passwordEntries and, on submit, hands it to validateLogin.
 * validateLogin uses indicator (1 for the old PIN, 2 for the new one) and newPassword to move
 * between steps, and on success replaces the TAG 0 row and returns to LoginActivity. isHomePress,
 * set in onStart and cleared by onBackPressed, makes onPause finish the screen when it is left any
 * other way.
 */
package photo.video.safegallerylock.gallery.gallerylock;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.rey.material.widget.Button;

import java.text.DateFormat;
import java.util.Date;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.gallery.commonutils.DBLoginCommunicator;
import photo.video.safegallerylock.gallery.commonutils.EPreferences;
import photo.video.safegallerylock.gallery.commonutils.ThemeColorUtils;

public class PasswordChangeActivity extends TopParentActivity {
    boolean isHomePress;
    DisplayMetrics metrics;

    /**
     * spaceValue is the pixel gap between keys; indicator is the current step.
     */
    int spaceValue, indicator, butWidth, butHeight;
    int[] numbers;
    /**
     * Next tag for createButton; it starts at 1 and reaches 13 once all twelve keys exist.
     */
    int tagValues; // Tag Value.
    String passwordEntries;
    private String fakepassword;
    String newPassword;
    private boolean isRestoreClick = false;

    RelativeLayout keyContainer;
    String password;
    EditText editPwd;
    private int tag;
    DBLoginCommunicator dbcom;
    private String[] keyLabels;
    TextView txtDisplay;

    private void bindView() {
        keyContainer = (RelativeLayout) findViewById(R.id.keyContainer);
        editPwd = (EditText) findViewById(R.id.editPwd);
        txtDisplay = (TextView) findViewById(R.id.txtDisplay);
    }

    // Button Click Events.
    class ButtonClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag is the Integer set in createButton, 1 to 12 in row-major order: 10 deletes
            // the last digit, 1 to 9 and 11 add a digit (11 adds "0"), and 12 submits.
            int tagId = Integer.parseInt(view.getTag().toString());
            switch (tagId) {
            case 10:

                if (passwordEntries.length() > 0) {
                    // Checks length for text.
                    passwordEntries = passwordEntries.substring(0,
                            passwordEntries.length() - 1);
                }
                break;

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
                // Entries are capped at four digits. At length 4 a further digit only plays the
                // scale animation and returns before the text is refreshed.
                if (passwordEntries.length() > 3) {
                    editPwd.startAnimation(AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.anim_scale_in));
                    return;
                }
                if (tagId != 11) {
                    passwordEntries = passwordEntries + String.valueOf(tagId);
                } else {
                    passwordEntries = passwordEntries + "0";
                }
                break;

            case 12:
                // Only an entry of exactly four digits is validated. A shorter one is cleared; at
                // the new-PIN step the prompt is reset, while at the old-PIN step validateLogin
                // compares the empty entry with the stored PIN.
                if (passwordEntries.length() > 3
                        && passwordEntries.length() < 5) {
                    if (passwordEntries.length() > 4) {
                        editPwd.startAnimation(AnimationUtils.loadAnimation(
                                getApplicationContext(), R.anim.anim_scale_in));
                        return;
                    } else {
                        validateLogin();
                    }
                } else {
                    passwordEntries = "";
                    editPwd.setText(passwordEntries);
                    if (indicator == 2) {
                        txtDisplay
                                .setText(getString(R.string.create_password_4_8));
                    } else {
                        validateLogin();
                    }
                }
                break;
            }
            // set text value to Text Edit Control

            editPwd.setText(passwordEntries);
        }
    }

    /**
     * Reads every logininfo row, taking column 2 as the tag and column 0 as the PIN. Tag 1 fills
     * fakepassword and tag 0 fills password, and a later row with the same tag overwrites an
     * earlier one. Returns true when at least one row was read; a thrown exception yields false
     * and leaves the fields as they were.
     */
    private boolean getPasswordFromDB() { // get password from database
        int count = 0;
        boolean passwordFound = false;
        SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();

        try {
            Cursor dbCursor = db.rawQuery("select * from logininfo", null);
            count = dbCursor.getCount();
            for (int j = 0; j < count; j++) {
                dbCursor.moveToNext();
                tag = dbCursor.getInt(2);
                if (tag == 1) {
                    fakepassword = dbCursor.getString(0);
                } else if (tag == 0) {
                    password = dbCursor.getString(0);
                }
                passwordFound = true;
            }

            dbCursor.close();
            db.close();
        } catch (Exception e) {
            passwordFound = false;
        }
        return passwordFound;
    }

    /**
     * Decodes only the drawable's bounds, so no pixels are loaded, and scales its height to the
     * given width. For example, a 200 x 150 drawable at width 270 gives 270 * 0.75 = 202.5, which
     * callers truncate to 202.
     */
    private float getHeightWithRatio(int newWidth) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(getResources(), R.drawable.one, o);
        int height = o.outHeight;
        int width = o.outWidth;

        float ratio = (float) height / width;
        return (newWidth * ratio);
    }

    /**
     * Method for creating number buttons and adding click listener.
     * 
     * @param leftMargin
     * @param topMargin
     * @param ids
     */
    private void createButton(int leftMargin, int topMargin, String ids) {
        // The current tagValues serves both as the button's tag and as the 1-based index of its
        // label in the number array, and is incremented at the end, so calls must run in key
        // order.
        Button btnDyn = new Button(this);
        // adding tag to button
        btnDyn.setTag(this.tagValues);
        btnDyn.applyStyle(R.style.FullRipple);
        this.keyLabels = this.getResources().getStringArray(R.array.number);
        btnDyn.setText(keyLabels[tagValues - 1]);
        btnDyn.setTextColor(Color.WHITE);
        btnDyn.setTextSize(18);
        btnDyn.setBackgroundColor(ThemeColorUtils
                .getColorPrimaryDark(PasswordChangeActivity.this));

        btnDyn.setTypeface(null, Typeface.BOLD);
        btnDyn.setOnClickListener(new ButtonClick());
        RelativeLayout.LayoutParams lprams = new RelativeLayout.LayoutParams(
                butWidth, butHeight);
        lprams.leftMargin = leftMargin;
        lprams.topMargin = topMargin;
        btnDyn.setLayoutParams(lprams);
        keyContainer.addView(btnDyn);
        tagValues += 1;// Increment the Tag.

    }

    /**
     * Method for creating view required for creating buttons.
     * 
     */
    private void createKeys() {
        // Lays out 4 rows of 3 keys with left = j*butWidth + (j+1)*spaceValue and the same rule
        // vertically. With butWidth 270 and spaceValue 3, the third column starts at 540 + 9 = 549
        // px. Row-major order gives the bottom row tags 10, 11 and 12.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                createButton((j * butWidth) + (j + 1) * spaceValue,
                        (i * butHeight) + (i + 1) * spaceValue, i + "," + j);
            }
        }
    }

    private void init() {
        dbcom = new DBLoginCommunicator(this);
        metrics = this.getResources().getDisplayMetrics();

        // Full display width from the window's default display. Dividing it gives the key width:
        // 1080 px / 4 = 270 under indicator "1" or "2", and 1080 / 3.5 = 308 under "3" to "5". For
        // any other value the width, height and gap all stay 0.
        DisplayMetrics metrics1 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics1);

        spaceValue = 0;
        String dpiIndicator = getResources().getString(R.string.dpi_indicator);
        // key size and spacing depend on the density indicator resource
        if (dpiIndicator.equals("1") || dpiIndicator.equals("2")) {
            spaceValue = 3;
            butWidth = (int) (metrics1.widthPixels / 4.0f);
            butHeight = (int) getHeightWithRatio(butWidth);
        }
        else if (dpiIndicator.equals("3")) {
            spaceValue = 4;
            butWidth = (int) (metrics1.widthPixels / 3.5f);
            butHeight = (int) getHeightWithRatio(butWidth);

        }
        else if (dpiIndicator.equals("4")) {

            butWidth = (int) (metrics1.widthPixels / 3.5f);
            butHeight = (int) getHeightWithRatio(butWidth);
            spaceValue = 4;
        }
        else if (dpiIndicator.equals("5")) {

            butWidth = (int) (metrics1.widthPixels / 3.5f);
            butHeight = (int) getHeightWithRatio(butWidth);
            spaceValue = 4;
        }
        passwordEntries = "";// initialising password field to empty
        // Start Tag Value
        tagValues = 1;
        createKeys(); // calling the method for creating numerical keys
        // Needs dbcom, created above, and fills password and fakepassword for validateLogin; the
        // step is set to 1 only after the keypad exists.
        getPasswordFromDB();
        txtDisplay.setText(getString(R.string.enter_old_password));
        indicator = 1;
    }

    private void loadSavePrefUser() {
        EPreferences ePreferences = EPreferences.getInstance(this);
        ePreferences.getPreferencesInt("check_password_type", 0);

    }

    private void validateLogin() {
        // Step 1 passes only when the entry equals the stored PIN, which moves indicator to 2. At
        // step 2 the first entry is kept in newPassword and the second must match it.
        if (password.equals(passwordEntries) && indicator == 1) {
            indicator++;
            txtDisplay.setText(getString(R.string.create_password_4_8));
            passwordEntries = "";
            editPwd.setText(passwordEntries);
        } else {
            if (indicator == 2) {
                // TextUtils.isEmpty treats both null and "" as empty, so after a mismatch resets
                // newPassword to "" the next entry again counts as a first entry.
                if (TextUtils.isEmpty(newPassword)) {
                    newPassword = passwordEntries;
                    passwordEntries = "";
                    editPwd.setText(passwordEntries);
                    txtDisplay.setText(getString(R.string.re_enter_password));
                } else {
                    // On a mismatch the message, a 600 ms keypad shake and a 400 ms vibration
                    // play, and both entries are reset to the first-entry prompt.
                    if (!newPassword.equals(passwordEntries)) {
                        Toast.makeText(PasswordChangeActivity.this,
                                getString(R.string.incorrect), Toast.LENGTH_SHORT)
                                .show();
                        YoYo.with(Techniques.Shake).duration(600)
                                .playOn(findViewById(R.id.keyContainer));
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(400);
                        newPassword = "";
                        passwordEntries = "";
                        editPwd.setText(passwordEntries);
                        txtDisplay
                                .setText(getString(R.string.create_password_4_8));
                    } else {
                        // A new PIN equal to the stored fake PIN is refused.
                        if (passwordEntries.equals(fakepassword)) {
                            txtDisplay
                                    .setText(getString(R.string.create_password_4_8));
                            Toast.makeText(
                                    PasswordChangeActivity.this,
                                    getResources().getString(
                                            R.string.same_password_incorrect),
                                    Toast.LENGTH_SHORT).show();
                            passwordEntries = "";
                            editPwd.setText(passwordEntries);
                        } else {
                            DateFormat dateFormat = DateFormat
                                    .getDateTimeInstance();
                            Date date = new Date();
                            String DateTimeVal = dateFormat.format(date);

                            // removing the original password
                            deleteOriginalPassword(0);
                            // inserting the Entered password
                            ContentValues values = new ContentValues();
                            values.put("password",
                                    passwordEntries);
                            values.put("datetxt", DateTimeVal);
                            values.put("TAG", 0);
                            dbcom.insertvalues(values,
                                    "logininfo");
                            Toast.makeText(PasswordChangeActivity.this,
                                    getString(R.string.change_password_saved),
                                    Toast.LENGTH_SHORT).show();
                            // FLAG_ACTIVITY_CLEAR_TOP reuses a LoginActivity already on the stack
                            // and removes the activities above it; the extra
                            // from_password_change=true is passed along.
                            Intent intent = new Intent(
                                    PasswordChangeActivity.this,
                                    LoginActivity.class);
                            intent.putExtra(
                                    "from_password_change",
                                    true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            } else {
                // Wrong old PIN: the entry is cleared, the prompt is prefixed with "Wrong PIN!",
                // and the keypad shakes while the device vibrates.
                passwordEntries = "";
                editPwd.setText(passwordEntries);
                txtDisplay.setText("Wrong PIN! "
                        + getString(R.string.enter_old_password));
                YoYo.with(Techniques.Shake).duration(600)
                        .playOn(findViewById(R.id.keyContainer));
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrate for 400 milliseconds
                v.vibrate(400);
            }
        }
    }

    /**
     * Deletes every logininfo row whose TAG equals the argument and always returns true.
     */
    public boolean deleteOriginalPassword(int tag) {
        SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
        db.execSQL("DELETE FROM logininfo WHERE TAG = '" + tag + "'");
        return true;
    }

    @Override
    public void onBackPressed() {
        // Clearing isHomePress first stops onPause from also setting result 1234. SettingActivity
        // is then opened with CLEAR_TOP and no transition animation.
        isHomePress = false;
        finish();
        isLock = true;
        Intent homeIntent = new Intent(PasswordChangeActivity.this,
                SettingActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        overridePendingTransition(0, 0);
        startActivity(homeIntent);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_change_activity);
        bindView();
        loadSavePrefUser();
        init();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause not preceded by a back press, such as pressing Home, finishes the screen with
        // result 1234. The flag is then re-armed.
        if (isHomePress) {
            Intent intent = new Intent();
            setResult(1234, intent);
            finish();
        }
        isHomePress = true;
    }

    @Override
    public void onResume() {

        // When isRestoreClick is set, it and the inherited isResume are cleared before
        // super.onResume runs.
        if (isRestoreClick) {
            isRestoreClick = false;
            isResume = false;
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Arming the flag on every start keeps onPause's check in force until a back press clears
        // it.
        isHomePress = true;
    }

}
