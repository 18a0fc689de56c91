/*
 * Settings screen with four rows (change password, recovery mail, fake passcode and language) plus
 * a back button. A completed ripple on a row either shows the interstitial, if one is loaded, or
 * starts the matching activity. onCreate marks the current theme colour: it resets all six
 * swatches to 46dp and enlarges the one picked by TopParentActivity.flagthemecolor to 60dp.
 * isHomePress ties the lifecycle together: onStart sets it, each navigation clears it, and onPause
 * finishes the screen with result 1234 whenever it is still set.
 */
package photo.video.safegallerylock.gallery.gallerylock;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.view.CheckableRelativeLayout;
import com.google.android.gms.ads.InterstitialAd;
import com.rey.material.demo.RippleView;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.gallery.commonutils.DBCommunicator;
import photo.video.safegallerylock.gallery.commonutils.EPreferences;
import photo.video.safegallerylock.gallery.language.LanguageActivity;

/**
 * This class is used to set setting for application
 * 
 */
public class SettingActivity extends TopParentActivity implements View.OnClickListener, RippleView.OnRippleCompleteListener {

	/** The id. */
	private int id;
	private InterstitialAd interstitial;
	DBCommunicator dbcom;
	/**
	 * True while the screen is visible and no in-app navigation has started; onPause reads it to
	 * decide whether to close.
	 */
	boolean isHomePress;
	/**
	 * Static, and reassigned on every onCreate, so they refer to the views of the most recently
	 * created instance.
	 */
	public static ImageView ivBlue, ivGreen, ivBlack, ivRed, ivOrange, ivPurple;
	private boolean isRestoreClick = false, hasFakePasscode;
	/**
	 * Filled from the first logininfo row by getPasswordFromDB.
	 */
	String password, passwordtime;

	/**
	 * This method registers the click listeners
	 */
	private void addListener() {
		((CheckableRelativeLayout) findViewById(R.id.rlChangePassword)).setOnRippleCompleteListener(this);
		((CheckableRelativeLayout) findViewById(R.id.rlRecoveryMail)).setOnRippleCompleteListener(this);
		((CheckableRelativeLayout) findViewById(R.id.rlFakePasscode)).setOnRippleCompleteListener(this);
		((CheckableRelativeLayout) findViewById(R.id.rlChooseLanguage)).setOnRippleCompleteListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	/**
	 * This method get password from database
	 * 
	 * @return true successfully fetch password from database otherwise false
	 */
	private boolean getPasswordFromDB() {
		boolean isPasswordFind = true;
		// Only the first row is read, by column index: column 0 into password and column 1 into
		// passwordtime. The table's column order must therefore put those two first.
		SQLiteDatabase sq = dbcom.dbhelper.getReadableDatabase();
		try {
			Cursor c = sq.rawQuery("select * from logininfo", null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				password = c.getString(0);
				passwordtime = c.getString(1);
			} else
				isPasswordFind = false;
			c.close();
			sq.close();

		} catch (Exception e) {
			isPasswordFind = false;

		}
		return isPasswordFind;
	}

	/**
	 * This method initialize the objects
	 */
	private void init() {
		dbcom = new DBCommunicator(SettingActivity.this);

	}

	private void openSelectedScreen() {
		// Routes the stored row id to its launcher; an id matching no row, including the field's
		// initial 0, does nothing.
		switch (id) {

		case R.id.rlChangePassword:
			loadPassChange();
			break;
		case R.id.rlRecoveryMail:
			loadRecoveryMail();
			break;
		case R.id.rlChooseLanguage:
			loadChangeLanguage();
			break;
		case R.id.rlFakePasscode:
			loadFakePass();
			break;

		default:
			break;
		}
	}

	private void loadChangeLanguage() {
		// Clearing isHomePress first keeps onPause from finishing this screen when the new
		// activity covers it.
		isHomePress = false;
		TopParentActivity.isLoaded = false;
		Intent i = new Intent(SettingActivity.this, LanguageActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		startActivity(i);
		overridePendingTransition(0, 0);
	}

	private void loadFakePass() {
		isHomePress = false;
		startActivity(new Intent(this, FakePasscode.class));
		overridePendingTransition(0, 0);
	}

	/**
	 * This method used to load Change PAssword activity
	 */
	private void loadPassChange() {
		isHomePress = false;
		Intent i = new Intent(SettingActivity.this, PasswordChangeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		i.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		startActivity(i);
		overridePendingTransition(0, 0);
	}

	/**
	 * This method used to load recovery mail activity
	 */
	private void loadRecoveryMail() {
		isHomePress = false;
		// The "coming_from" extra makes PasswordRecoveryActivity prefill the saved values and lets
		// back leave that screen.
		TopParentActivity.isLoaded = false;
		Intent i = new Intent(SettingActivity.this, PasswordRecoveryActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		i.putExtra("coming_from", "settings");
		startActivity(i);
		overridePendingTransition(0, 0);
	}




	/**
	 * This method reads the fake call preference
	 */
	private void loadSavePrefUser() {
		// Only a stored true changes the fake passcode label; a missing key reads as false.
		hasFakePasscode = EPreferences.getInstance(this).getPreferencesBoolean("FIRSTCALLFAKE", false);
	}

	/**
	 * This method used to reset theme
	 */
	private void resetTheme() {
		// Every swatch returns to 46dp so that only the one enlarged afterwards in onCreate stands
		// out.
		ivGreen.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPixel(46, this), convertDpToPixel(46, this)));
		ivRed.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPixel(46, this), convertDpToPixel(46, this)));
		ivBlack.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPixel(46, this), convertDpToPixel(46, this)));
		ivBlue.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPixel(46, this), convertDpToPixel(46, this)));
		ivOrange.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPixel(46, this), convertDpToPixel(46, this)));
		ivPurple.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPixel(46, this), convertDpToPixel(46, this)));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clearing the flag means the pause caused by closing does not also call setResult(1234).
		isHomePress = false;
		finish();
		TopParentActivity.isLock = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnBack:
			// Unlike onBackPressed, this leaves isHomePress set, so the pause that follows still
			// calls setResult(1234) before finishing.
			finish();
			TopParentActivity.isLock = true;
			break;

		default:
			break;
		}
	}

	@Override
	public void onComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
		case R.id.rlChangePassword:
			id = R.id.rlChangePassword;
			// id records the tapped row before the ad is shown; when no interstitial is loaded,
			// the target screen opens at once.
			if (interstitial != null && interstitial.isLoaded())
				interstitial.show();
			else
				loadPassChange();
			break;
		case R.id.rlRecoveryMail:

			id = R.id.rlRecoveryMail;

			if (interstitial != null && interstitial.isLoaded())
				interstitial.show();
			else
				loadRecoveryMail();
			break;
		case R.id.rlChooseLanguage:

			id = R.id.rlChooseLanguage;
			if (interstitial != null && interstitial.isLoaded())
				interstitial.show();
			else
				loadChangeLanguage();
			break;
		case R.id.rlFakePasscode:

			id = R.id.rlFakePasscode;
			if (interstitial != null && interstitial.isLoaded())
				interstitial.show();
			else
				loadFakePass();
			break;

		default:
			break;
		}

	}

	/** This method is called when activity is created */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		ivGreen = (ImageView) findViewById(R.id.ivGreen);
		ivRed = (ImageView) findViewById(R.id.ivRed);
		ivPurple = (ImageView) findViewById(R.id.ivPurple);
		ivBlue = (ImageView) findViewById(R.id.ivBlue);
		ivBlack = (ImageView) findViewById(R.id.ivBlack);
		ivOrange = (ImageView) findViewById(R.id.ivOrange);
		init();
		addListener();

		// Must run before the label check below, which reads hasFakePasscode.
		loadSavePrefUser();

		openSelectedScreen();

		TextView tvFakePasscode = (TextView) findViewById(R.id.tvfakePassword);
		if (hasFakePasscode) {
			tvFakePasscode.setText(getResources().getString(R.string.change_fake_passcode));
		}
		// Mapping: 0 green, 1 red, 2 purple, 3 blue, 4 black, 5 orange; any other value skips the
		// reset and leaves every swatch at its layout size.
		if (TopParentActivity.flagthemecolor == 0) {
			resetTheme();
			ivGreen.setLayoutParams(
					new LinearLayout.LayoutParams(TopParentActivity.convertDpToPixel(60, this), TopParentActivity.convertDpToPixel(60, this)));
		} else if (TopParentActivity.flagthemecolor == 1) {
			resetTheme();
			ivRed.setLayoutParams(
					new LinearLayout.LayoutParams(TopParentActivity.convertDpToPixel(60, this), TopParentActivity.convertDpToPixel(60, this)));
		} else if (TopParentActivity.flagthemecolor == 2) {
			resetTheme();
			ivPurple.setLayoutParams(
					new LinearLayout.LayoutParams(TopParentActivity.convertDpToPixel(60, this), TopParentActivity.convertDpToPixel(60, this)));
		} else if (TopParentActivity.flagthemecolor == 3) {
			resetTheme();
			ivBlue.setLayoutParams(
					new LinearLayout.LayoutParams(TopParentActivity.convertDpToPixel(60, this), TopParentActivity.convertDpToPixel(60, this)));
		} else if (TopParentActivity.flagthemecolor == 4) {
			resetTheme();
			ivBlack.setLayoutParams(
					new LinearLayout.LayoutParams(TopParentActivity.convertDpToPixel(60, this), TopParentActivity.convertDpToPixel(60, this)));
		} else if (TopParentActivity.flagthemecolor == 5) {
			resetTheme();
			ivOrange.setLayoutParams(
					new LinearLayout.LayoutParams(TopParentActivity.convertDpToPixel(60, this), TopParentActivity.convertDpToPixel(60, this)));
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (isHomePress) {

			// Example: pressing Home leaves isHomePress true from onStart, so this pause sets
			// result 1234 and finishes. Tapping a row clears the flag first, so the screen
			// survives and the flag is set back to true just below.
			setResult(1234, new Intent());
			finish();

		}
		isHomePress = true;

	}

	@Override
	public void onResume() {
		if (isRestoreClick) {
			isRestoreClick = false;
			isResume = false;
		}
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set on every start, so a return from a launched screen re-arms the close-on-pause check;
		// password and passwordtime are also refreshed from the database.
		isHomePress = true;
		getPasswordFromDB();

	}

}
