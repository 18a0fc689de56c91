/*
 * Builds a 4 by 3 on-screen keypad for setting a second, decoy PIN. The decoy is stored in the
 * logininfo table as a row with TAG 1, next to the main PIN's TAG 0 row. init sizes the keys from
 * the display width and a drawable's aspect ratio, then creates twelve buttons tagged 1 to 12.
 * ButtonClick collects digits into passwordEntries and calls validateLogin on Done. validateLogin
 * keeps the first entry in newPassword, asks for it again, and on a match writes the row and
 * returns to MainActivity. onCreate must run getPasswordFromDB before any Done press, because
 * validateLogin dereferences password.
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
import android.view.animation.Animation;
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

public class FakePasscode extends TopParentActivity {
	/**
	 * Starts true; validateLogin treats false as a mismatch and restarts entry.
	 */
	private boolean flag = true;
	DisplayMetrics metrics;
	EditText editPwd;
	TextView txtDisplay;
	/**
	 * tagValues is the tag and label index for the next button created; init sets it to 1 and
	 * createButton advances it.
	 */
	int butHeight, butWidth, spaceValue, tagValues, indicator;
	RelativeLayout keyContainer;
	/**
	 * The digits typed so far, as text; cleared after every validation attempt.
	 */
	public String passwordEntries;

	/**
	 * Deletes every logininfo row whose TAG matches the argument, compared as quoted text, and
	 * returns true in every case.
	 */
	public boolean deleteFakePassword(int delete_tag1) {
		String str = "DELETE FROM logininfo WHERE TAG = '" + delete_tag1 + "'";
		SQLiteDatabase database1 = dbCom.dbhelper.getReadableDatabase();
		database1.execSQL(str);
		return true;
	}

	/**
	 * Selects the branch taken in ButtonClick and validateLogin; it is false by default, which is
	 * the create-and-confirm path.
	 */
	private boolean isPasswordCreated;
	private String[] keyLabels;
	private int tag;
	boolean isHomePress = false;
	/**
	 * Counts wrong entries in the isPasswordCreated branch; init resets it to 0.
	 */
	private int noOfAttempt;
	private EPreferences epref;
	private boolean isRestoreClick = true;
	DBLoginCommunicator dbCom;
	/**
	 * password holds the TAG 0 PIN read by getPasswordFromDB; newPassword holds the first entry
	 * while it waits to be confirmed.
	 */
	String password, newPassword;

	private void bindView() {
		keyContainer = (RelativeLayout) findViewById(R.id.keyContainer);
		editPwd = (EditText) findViewById(R.id.editPwd);
		txtDisplay = (TextView) findViewById(R.id.txtDisplay);
	}

	private void createButton(int leftMargin, int topMargin, String s) {
		Button button = new Button(this);
		button.setTag(tagValues);
		button.applyStyle(R.style.RaiseColorButtonRippleStyle);
		keyLabels = getResources().getStringArray(R.array.number);
		// The label comes from R.array.number at index tagValues - 1, so that array needs at least
		// twelve entries.
		button.setText(keyLabels[tagValues - 1]);
		button.setTextColor(Color.WHITE);
		button.setTextSize(18);
		button.setBackgroundColor(ThemeColorUtils.getColorPrimaryDark(this));
		button.setTypeface(null, Typeface.BOLD);
		button.setOnClickListener(new ButtonClick());
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
				butWidth, butHeight);
		layoutparams.leftMargin = leftMargin;
		layoutparams.topMargin = topMargin;
		button.setLayoutParams(layoutparams);
		keyContainer.addView(button);
		// Advancing here is what gives the next button the next tag and label, so buttons must be
		// created in order.
		tagValues++;
	}

	/**
	 * Tags run row by row, so 10 is bottom-left, 11 is bottom-middle and 12 is bottom-right. Each
	 * x is j*butWidth + spaceValue*(1+j): with butWidth 270 and spaceValue 3, column 2 sits at 540
	 * + 9 = 549.
	 */
	private void createKeys() {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 3; j++)
				createButton(j * butWidth + spaceValue * (1 + j),
						i * butHeight + spaceValue * (i + 1), i + "," + j);

		}
	}

	/**
	 * Decodes only the bounds of R.drawable.one, so no pixels are loaded, and scales i by height
	 * over width. For example, a 200-wide, 100-high image with i = 270 gives 135.
	 */
	private float getHeightWithRatio(int i) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.one, options);
		return ((float) options.outHeight / (float) options.outWidth) * i;
	}

	/**
	 * Reads column 0 as the password and column 2 as the tag, so it relies on logininfo's column
	 * order. If several TAG 0 rows exist, the last one read wins. It returns false for an empty
	 * table or any exception.
	 */
	private boolean getPasswordFromDB() {
		boolean flag = false;
		SQLiteDatabase database = dbCom.dbhelper.getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery("select * from logininfo", null);
			int i = cursor.getCount();
			for (int j = 0; j < i; j++) {
				cursor.moveToNext();
				tag = cursor.getInt(2);
				if (tag == 0) {
					password = cursor.getString(0);
				}
				flag = true;
			}

			cursor.close();
			database.close();
		} catch (Exception exception) {
			flag = false;
		}
		return flag;
	}

	private void init() {
		epref = EPreferences.getInstance(this);
		dbCom = new DBLoginCommunicator(this);
		metrics = getResources().getDisplayMetrics();

		// This local metrics shadows the field and is the one used for sizing.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		spaceValue = 0;
		String dpiIndicator = getResources().getString(R.string.dpi_indicator);
		// The dpi_indicator resource selects the divisor and gap. For "1" or "2", a 1080-pixel
		// screen gives keys 1080/4 = 270 wide; for "3" to "5" it gives 1080/3.5 = 308. Any other
		// value leaves the sizes and gap at 0.
		if( dpiIndicator.equals("1") || dpiIndicator.equals("2"))
		{
			spaceValue = 3;
			butWidth = (int) (metrics.widthPixels / 4.0F);
			butHeight = (int) (getHeightWithRatio(butWidth));
		}
		else if( dpiIndicator.equals("3"))
		{
			spaceValue = 4;
			butWidth = (int) (metrics.widthPixels / 3.5F);
			butHeight = (int) (getHeightWithRatio(butWidth));
		}
		else if( dpiIndicator.equals("4"))
		{
			butWidth = (int) (metrics.widthPixels / 3.5F);
			butHeight = (int) (getHeightWithRatio(butWidth));
			spaceValue = 4;
		}
		else if( dpiIndicator.equals("5"))
		{
			butWidth = (int) (metrics.widthPixels / 3.5F);
			butHeight = (int) (getHeightWithRatio(butWidth));
			spaceValue = 4;
		}

		passwordEntries = "";
		tagValues = 1;
		noOfAttempt = 0;
		indicator = 1;
		// Must come after the sizes and tagValues = 1 are set, since createButton reads both.
		createKeys();
	}

	private void loadSavePrefUser() {
		epref.getPreferencesBoolean("FIRSTCALLFAKE", false);
	}

	/**
	 * Static setter that the inner ButtonClick uses to replace the entry.
	 */
	static void setPasswordEntries(
			FakePasscode fakepasscode, String s) {
		fakepasscode.passwordEntries = s;
	}

	private void openMainScreen() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void validateLogin() {
		// On the second Done, newPassword holds the first entry. If that equals the main PIN,
		// passwordEntries is cleared here, the confirmation below fails, and the decoy is refused.
		if (password.equals(newPassword)) {
			passwordEntries = "";
			txtDisplay.setText("Enter Another Password ! ");
		}
		if (!isPasswordCreated) {
			// The first Done stores the entry as newPassword and asks for it again without saving.
			if (TextUtils.isEmpty(newPassword)) {
				newPassword = passwordEntries;
				passwordEntries = "";
				editPwd.setText(passwordEntries);
				txtDisplay.setText(getString(R.string.fake_re_enter_password));
				return;
			}
			if (!newPassword.equals(passwordEntries) || !flag) {
				
				Toast.makeText(this, getString(R.string.fake_incorrect), Toast.LENGTH_SHORT).show();
				newPassword = "";
				passwordEntries = "";
				editPwd.setText(passwordEntries);
				txtDisplay
						.setText(getString(R.string.fake_create_password_4_8));
			} else {
				String currentDateTimeString = DateFormat
						.getDateTimeInstance().format(new Date());
				// When a decoy already exists, its TAG 1 rows are deleted first, so saving
				// replaces it rather than adding another.
				if (epref.getPreferencesBoolean("FIRSTCALLFAKE", false)) {
					deleteFakePassword(1);
					ContentValues values = new ContentValues();
					values.put("password", passwordEntries);
					values.put("datetxt", currentDateTimeString);
					values.put("TAG", 1);
					epref.setPreferencesInt(
							"check_password_type", 1);
					epref.setPreferencesBoolean("FIRSTCALLFAKE",
							true);
					dbCom.insertvalues(values, "logininfo");
					Toast.makeText(this,
							getString(R.string.password_fake_saved),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					return;
				} else {
					ContentValues values1 = new ContentValues();
					values1.put("password", passwordEntries);
					values1.put("datetxt", currentDateTimeString);
					values1.put("TAG", 1);
					epref.setPreferencesInt(
							"check_password_type", 1);
					epref.setPreferencesBoolean("FIRSTCALLFAKE",
							true);
					dbCom.insertvalues(values1, "logininfo");
					Toast.makeText(this, getString(R.string.password_fake_saved), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					return;
				}
			}
		} else {
			if (password.equals(passwordEntries)) {
				if (!passwordEntries.equals(password)) {
					openMainScreen();
					return;
				} else {
					txtDisplay.setText("Enter Another Password ! ");
					passwordEntries = "";
					editPwd.setText(passwordEntries);
				}
			}
			passwordEntries = "";
			editPwd.setText(passwordEntries);
			noOfAttempt = noOfAttempt + 1;
			txtDisplay.setText(getString(R.string.fake_wrong_password));
		}
		// Reached by every path that does not return: a failed confirmation and every outcome of
		// the isPasswordCreated branch. It shakes the keypad, vibrates for 400 ms and restarts
		// entry from the create prompt.
		Toast.makeText(this,getString(R.string.incorrect) , Toast.LENGTH_SHORT).show();
		YoYo.with(Techniques.Shake).duration(600).playOn(findViewById(R.id.keyContainer));
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(400);
		newPassword = "";
		passwordEntries = "";
		editPwd.setText(passwordEntries);
		txtDisplay.setText(getString(R.string.fake_create_password_4_8));
	}

	@Override
	public void onBackPressed() {
		finish();
		// Sets the inherited isLock flag after finishing.
		isLock = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_change_activity);
		bindView();
		init();
		if (epref.getPreferencesBoolean("FIRSTCALLFAKE",
				false))
			txtDisplay.setText(getResources().getString(
					R.string.change_fake_paasword));
		getPasswordFromDB();
	}

	@Override
	public void onPause() {
		super.onPause();
		// onStart always sets isHomePress, so every pause finishes this screen with result code
		// 1234.
		if (isHomePress) {
			setResult(1234, new Intent());
			finish();
		}
		isHomePress = true;

	}

	@Override
	public void onResume() {
		// isRestoreClick starts true, so only the first onResume clears the inherited isResume
		// before super runs.
		if (isRestoreClick) {
			isRestoreClick = false;
			isResume = false;
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		isHomePress = true;
	}

	/**
	 * Tags 1 to 9 append their own digit, and 11 appends "0". Tag 10 deletes the last digit or
	 * goes home, and 12 is Done.
	 */
	class ButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int i = Integer.parseInt(v.getTag().toString());
			switch (i) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 11: // for 0 entry
				// Appending is allowed only up to length 3, so four digits is the cap; a fifth
				// press plays the scale animation instead.
				if (passwordEntries.length() <= 3) {
					if (i != 11)
						setPasswordEntries(FakePasscode.this, passwordEntries + i);
					else
						setPasswordEntries(FakePasscode.this, passwordEntries + "0");
				} else {
					Animation shake1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_scale_in);
					editPwd.startAnimation(shake1);
					return;
				}
				break;
			 
			case 10:
				// With nothing typed, key 10 opens the home screen through CATEGORY_HOME with
				// NEW_TASK.
				if (isPasswordCreated || passwordEntries.length() <= 0) {
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
				} else {
					setPasswordEntries(
							FakePasscode.this,
							passwordEntries.substring(0, passwordEntries.length() - 1));
				}
				break;
			case 12://Done
				if (!isPasswordCreated) {
					// Only an entry of exactly four digits reaches validateLogin. Something
					// shorter, such as "123", is cleared and the 4-digit prompt is shown again.
					if (passwordEntries.length() > 3
							&& passwordEntries.length() < 5) {
						if (passwordEntries.length() <= 4) {
							validateLogin();
						} else {
							Animation shake1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_scale_in);
							editPwd.startAnimation(shake1);
							return;
						}
					} else {
						
						
						setPasswordEntries(FakePasscode.this, "");
						editPwd.setText(passwordEntries);
						if (!isPasswordCreated)
							txtDisplay
									.setText(getString(R.string.fake_create_password_4_8));
					}
				} else {
					if (passwordEntries.length() > 0) {
						setPasswordEntries(
								FakePasscode.this,
								passwordEntries.substring(0, passwordEntries.length() - 1));
					}
				}
				break;
				default:
				break;

			}
			// Refreshes the field after every key. In created mode, entry is checked automatically
			// once its length equals the stored PIN's length.
			editPwd.setText(passwordEntries);
			if (isPasswordCreated
					&& password.length() == passwordEntries.length())
				validateLogin();
		}
	}
}
