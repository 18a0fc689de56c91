/*
 * Lets the user set a recovery email address and a security question with its answer, and saves
 * them through EPreferences. onCreate binds the views and fills the question spinner from the
 * security_question array. init then either prefills the saved values (when the intent has a
 * "coming_from" extra) or leaves the form blank. It also lists the device's configured accounts,
 * and tapping one copies it into the email field. The Done button validates the input, stores it,
 * closes the screen and shows an interstitial if one has finished loading.
 */
package photo.video.safegallerylock.gallery.gallerylock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ListView;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.gallery.commonutils.Common;
import photo.video.safegallerylock.gallery.commonutils.EPreferences;

public class PasswordRecoveryActivity extends TopParentActivity implements View.OnClickListener
{
	EditText email_edittext;
	private Typeface tf;
	private EPreferences epref;
	private ListView email_listview;
	private EditText etAnswer;
	/**
	 * isFromSettings is true only when the launching intent carries a "coming_from" extra; it
	 * gates the prefill in init and whether onBackPressed leaves the screen.
	 */
	private boolean isFromSettings,isRestoreClick=false;
	private InterstitialAd mInterstitialAd;
	/**
	 * Addresses returned by Common.getConfiguredAccounts, backing the suggestion list under the
	 * email field.
	 */
	private ArrayList<String> configuredAccounts;
	private Spinner spSecurityQuestion;

	/**
	 * Replaced by the security_question array whenever the spinner is filled. onClick indexes it
	 * with the spinner position, so it must hold the same strings in the same order as the
	 * installed adapter.
	 */
	private String[] qustions = new String[9];

	private void addListener()
	{
		findViewById(R.id.btnDone).setOnClickListener(this);
	}

	private void bindView()
	{
		email_edittext=(EditText) findViewById(R.id.email_edittext);
		email_listview=(ListView) findViewById(R.id.mailids_listview);
		etAnswer = (EditText) findViewById(R.id.etAnswer);
		spSecurityQuestion=(Spinner) findViewById(R.id.spSecurityQuestion);
	}

	@SuppressWarnings("deprecation")
	private void init()
	{
		epref=EPreferences.getInstance(this);

		setTitle(getString(R.string.recovery_email));

		// SettingActivity starts this screen with this extra, so editing from settings shows the
		// saved email, answer and question instead of an empty form.
		if(getIntent().hasExtra("coming_from"))
		{
			isFromSettings=true;
			email_edittext.setText(epref.getPreferencesStr("recovery_mail", ""));
			etAnswer.setText(epref.getPreferencesStr(EPreferences.KEY_RECOVERY_ANS, ""));
			secondloadSpinnerData();
		}
		else
		{
			isFromSettings=false;
		}


		tf = Typeface.createFromAsset(getAssets(), "MUSEOSANSCYRL.OTF");

		configuredAccounts=Common.getConfiguredAccounts(PasswordRecoveryActivity.this); //getting all email address
		// Each row copies its address into email_edittext when tapped, so the user can pick an
		// account instead of typing it.
		email_listview.setAdapter(new AllEmailAdd(configuredAccounts));
	}

	private void initAdmobInterstitial(final Context context)
	{
		// Kept in mInterstitialAd so that loadAdmobInterstitial and showAdmobIntrestitial can
		// reach it later; both do nothing while it is null.
		mInterstitialAd = new InterstitialAd(context);
		// set the ad unit ID
		mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.Admob_Interestrial));


		// Only onAdClosed adds behaviour; every other callback just forwards to AdListener.
		mInterstitialAd.setAdListener(new AdListener()
		{
			public void onAdClosed()
			{
				// preload the next interstitial
				loadAdmobInterstitial();
				super.onAdClosed();
			}

			@Override
			public void onAdClicked() {
				super.onAdClicked();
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

		} );
	}

	private void loadAdmobInterstitial()
	{


		if(mInterstitialAd!=null)
			mInterstitialAd.loadAd(new AdRequest.Builder().build());

	}

	/**
	 * Shows the ad only if a load has already completed; otherwise the call returns at once
	 * without waiting.
	 */
	private void showAdmobIntrestitial() {


		if(mInterstitialAd!=null)
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}

	}

	public  <ViewGroup> void loadSpinnerData() {
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(PasswordRecoveryActivity.this,
				android.R.layout.simple_list_item_1,
				Arrays.asList( getResources().getStringArray(R.array.security_question)))
		{



			public View getDropDownView(int position, View convertView,
										ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, (android.view.ViewGroup) parent);

				v.setTypeface(tf);
				v.setBackgroundColor(getResources().getColor(R.color.white));
				v.setTextSize(16);
				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setPadding(5, 5, 5, 5);


				return v;
			}

			public View getView(final int position, final View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, (android.view.ViewGroup) parent);

				v.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.down_arrow), null);
				v.setTypeface(tf);
				v.setTextColor(Color.BLACK);
				v.setTextSize(18);
				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setPadding(5, 5, 5, 5);

				return v;
			}
		};
		// The field is refreshed here so onClick's lookup by position matches the adapter built
		// from the same array below.
		qustions =  getResources().getStringArray(R.array.security_question);

		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Rows use row_spn for the closed spinner and row_spn_dropdown for the open list.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(PasswordRecoveryActivity.this,R.layout.row_spn,qustions);
		adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
		spSecurityQuestion.setAdapter(adapter);
	}

	/**
	 * Back is ignored unless the screen was opened with the "coming_from" extra, so without it the
	 * screen stays in place until Done succeeds.
	 */
	public void onBackPressed() {
		if(isFromSettings)
		{
			super.onBackPressed();
			TopParentActivity.isLock=true;
		}
	}


	@Override
	public void onClick(View v)
	{
		String answer;
		String selectedQuestion ;
		switch (v.getId())
		{
			// Both values are read before validation; qustions must already be filled, which
			// onCreate ensures by calling loadSpinnerData before addListener.
			case R.id.btnDone:
				answer = etAnswer.getText().toString();
				selectedQuestion = qustions[spSecurityQuestion.getSelectedItemPosition()];
			if(TextUtils.isEmpty(email_edittext.getText()))
			{
				Toast.makeText(PasswordRecoveryActivity.this, getString(R.string.email_is_empty), Toast.LENGTH_SHORT).show();
			}
			else if(etAnswer.getText().toString().length()<=0)
			{
				Toast.makeText(PasswordRecoveryActivity.this, getString(R.string.sequrity_ans_is_empty), Toast.LENGTH_SHORT).show();
			} else if(Patterns.EMAIL_ADDRESS.matcher(email_edittext.getText()).matches())
			{
					// The question and answer are each written under two keys. recovery_que comes
					// from the spinner item and recovery_que_sec from qustions at the same
					// position; they hold the same string because the adapter is built from
					// qustions.
					epref.setPreferencesStr("recovery_mail", email_edittext.getText().toString());
					epref.setPreferencesStr(EPreferences.KEY_RECOVERY_ANS, etAnswer.getText().toString());
					epref.setPreferencesStr("recovery_que", spSecurityQuestion.getSelectedItem().toString());
					epref.setPreferencesStr("recovery_ans_sec",answer);
					epref.setPreferencesStr("recovery_que_sec", selectedQuestion);

					// finish() only schedules the close, so the interstitial call that follows
					// still runs from this activity before the shared isLock flag is set.
					finish();
					showAdmobIntrestitial();

					TopParentActivity.isLock=true;
			}
			else if (answer == null || answer.trim().length() == 0)
			{
				Toast.makeText(PasswordRecoveryActivity.this, getString(R.string.toastPleaseEnterSecurityQuestionAnswer), Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(PasswordRecoveryActivity.this, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recovery_email_activity);

		// The interstitial is created and its load requested before any view work; Done shows it
		// later only if that load has completed.
		initAdmobInterstitial(PasswordRecoveryActivity.this);
		loadAdmobInterstitial();

		TopParentActivity.isLock=true;

		// Order matters: bindView must find spSecurityQuestion before loadSpinnerData fills it,
		// and loadSpinnerData runs before init, whose settings branch replaces the adapter and
		// reselects the saved question.
		bindView();
		loadSpinnerData();
		init();
		addListener();
	}

	/**
	 * Same spinner setup as loadSpinnerData, followed by restoring the question saved under
	 * "recovery_que".
	 */
	public  <ViewGroup> void secondloadSpinnerData() {
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(PasswordRecoveryActivity.this,
				android.R.layout.simple_list_item_1,
				Arrays.asList( getResources().getStringArray(R.array.security_question)))
		{



			public View getDropDownView(int position, View convertView,
										ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, (android.view.ViewGroup) parent);

				v.setTypeface(tf);
				v.setBackgroundColor(getResources().getColor(R.color.white));
				v.setTextSize(16);
				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setPadding(5, 5, 5, 5);


				return v;
			}

			public View getView(final int position, final View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, (android.view.ViewGroup) parent);

				v.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.down_arrow), null);
				v.setTypeface(tf);
				v.setTextColor(Color.BLACK);
				v.setTextSize(18);
				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setPadding(5, 5, 5, 5);

				return v;
			}
		};
		qustions =  getResources().getStringArray(R.array.security_question);

		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(PasswordRecoveryActivity.this,R.layout.row_spn,qustions);
		adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
		spSecurityQuestion.setAdapter(adapter);
		// Example: if the saved question equals the third array entry, getPosition returns 2 and
		// the spinner selects it. If no entry matches, the selection is left unchanged.
		for(String s:qustions)
		{
			if(s.equals(epref.getPreferencesStr("recovery_que", "")))
			{
				spSecurityQuestion.setSelection(adapter.getPosition(epref.getPreferencesStr("recovery_que", "")));
			}
		}
	}

	/**
	 * Empty override; pointer capture changes are ignored here.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

	/**
	 * Adapter over the configured account addresses; each row view uses this adapter as its click
	 * listener and reports its position through the view tag.
	 */
	class AllEmailAdd extends BaseAdapter implements View.OnClickListener
	{
		private ArrayList<String> Data;

		public AllEmailAdd(ArrayList<String> data)
		{
			this.Data=data;
		}

		@Override
		public int getCount() {
			return Data.size();
		}

		@Override
		public Object getItem(int position) {
			return Data.get(position);
		}

		/**
		 * Every row reports id 0.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent)
		{
			View v=convertView;
			// The listener is attached only when a row is inflated, but the tag is rewritten on
			// every bind, so a recycled row reports its current position. The cast below requires
			// row_drawer's root view to be a TextView.
			if(v==null)
			{
				v=LayoutInflater.from(PasswordRecoveryActivity.this).inflate(R.layout.row_drawer, null);

				v.setOnClickListener(this);
			}

			v.setTag(position);

			((TextView)v).setText(Data.get(position));

			return v;
		}

		@Override
		public void onClick(View v)
		{
			// Reads the position stored by getView and copies that address into the email field;
			// the user can still edit it before pressing Done.
			email_edittext.setText(Data.get(((Integer)v.getTag())));
		}
	}

	@Override
	public void onResume()
	{
		if(isRestoreClick)
		{
			isRestoreClick=false;
			isResume=false;
		}
		super.onResume();
	}




	@Override
	protected void onUserLeaveHint() {
		// the user is leaving the app, e.g. with the home button
		super.onUserLeaveHint();
		// Sets the inherited isResume flag after the superclass has handled the hint.
		isResume=true;
	}
}
