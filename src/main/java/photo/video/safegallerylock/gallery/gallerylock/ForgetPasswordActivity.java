/*
 * Recovers access by checking the saved security question and answer, or by mailing the main PIN
 * to the saved recovery address. On Done, the spinner's selected question must match the stored
 * recovery_que ignoring case, and the typed answer must equal KEY_RECOVERY_ANS exactly. On success
 * the screen finishes and opens LoginActivity with the From_Forget_activity extra. Send mail reads
 * the TAG 0 row and passes the address and PIN to RecoveryMailSendingTask. onCreate binds views
 * before loadSpinnerData because that method uses the spinner field.
 */
package photo.video.safegallerylock.gallery.gallerylock;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.gallery.commonutils.DBLoginCommunicator;
import photo.video.safegallerylock.gallery.commonutils.EPreferences;

public class ForgetPasswordActivity extends TopParentActivity	implements View.OnClickListener {
	private EPreferences epref;
	@SuppressWarnings("unused")
	private InterstitialAd interstitialAd;
	private Spinner spSecurityQuestion;
	private boolean isRestoreClick = false;
	private EditText etAnswer;
	private Typeface tf;
	/**
	 * loadSpinnerData replaces this array with the resource array, so the initial size of 9 sets
	 * no limit.
	 */
	private String[] qustions = new String[9];

	private void addListener() 
	{
		findViewById(R.id.btnDone).setOnClickListener(this);
		findViewById(R.id.btnSendMail).setOnClickListener(this);
	}

	private void bindView() {
		etAnswer = (EditText) findViewById(R.id.etAnswer);
		spSecurityQuestion = (Spinner) findViewById(R.id.spSecurityQuestion);
	}

	private void init() {
		epref = EPreferences.getInstance(this);
		setTitle(getString(R.string.recovery_email));
		// Loaded once here and applied to each row by the custom adapter's views.
		tf = Typeface.createFromAsset(this.getAssets(), "MUSEOSANSCYRL.OTF");
	}

	/**
	 * The spinner is given adapter1, which is built from R.array.security_question with the
	 * row_spn layouts.
	 */
	public void loadSpinnerData() {

		List<String> spinnerArrays = Arrays.asList(getResources().getStringArray(R.array.security_question));
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ForgetPasswordActivity.this, android.R.layout.simple_list_item_1,
				spinnerArrays) {

			@Override
			public View getDropDownView(int position, View convertView,
					android.view.ViewGroup parent) {
				// Dropdown rows are built through super.getView, so they use the
				// simple_list_item_1 layout with a white background.
				TextView dropItems = (TextView) super.getView(position, convertView, parent);
				dropItems.setTypeface(tf);
				dropItems.setBackgroundColor(getResources().getColor(R.color.white));
				dropItems.setTextSize(16);
				dropItems.setGravity(Gravity.CENTER_VERTICAL);
				dropItems.setPadding(5, 5, 5, 5);
				return dropItems;

			}

			@Override
			public View getView(int position, View convertView,
					android.view.ViewGroup parent) {
				TextView items = (TextView) super.getView(position, convertView, parent);
				items.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.down_arrow), null);
				items.setTypeface(tf);
				items.setTextColor(Color.BLACK);
				items.setTextSize(18);
				items.setGravity(Gravity.CENTER_VERTICAL);
				items.setPadding(5, 5, 5, 5);
				return items;
			}
		};
		qustions = getResources().getStringArray(R.array.security_question);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(ForgetPasswordActivity.this, R.layout.row_spn, qustions);
		adapter1.setDropDownViewResource(R.layout.row_spn_dropdown);
		spSecurityQuestion.setAdapter(adapter1);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isLock = false;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDone:
			String savedAns = epref.getPreferencesStr(
					EPreferences.KEY_RECOVERY_ANS, "");

			// The question is matched ignoring case, but the answer comparison below is
			// case-sensitive.
			if (spSecurityQuestion.getSelectedItem().toString()
					.equalsIgnoreCase(
							epref.getPreferencesStr(
									"recovery_que", ""))) 
			{
				if (etAnswer.getText().toString().equals(savedAns))
				{
					// Finishes before starting LoginActivity; CLEAR_TOP removes any activities
					// above an existing LoginActivity.
					finish();
					isLock = true;
					Intent newIntent=new Intent(ForgetPasswordActivity.this,LoginActivity.class);
					newIntent.putExtra("From_Forget_activity", true);
					newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(newIntent);
				} else {
					Toast.makeText(getApplicationContext(), "Answer is Wrong", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Question is Wroung", Toast.LENGTH_SHORT).show();
			}
			
			
			break;
		case R.id.btnSendMail:
			// The query is parameterized on TAG 0; pin becomes "" when no row is found, and the
			// cursor is closed before the task starts.
			Cursor cursor = new DBLoginCommunicator(this).dbhelper.getReadableDatabase()
					.rawQuery("select password from logininfo where TAG = ?", new String[]{"0"});
			String pin = cursor.moveToFirst() ? cursor.getString(0) : "";
			cursor.close();
			new RecoveryMailSendingTask(this, epref.getPreferencesStr(EPreferences.KEY_RECOVERY_MAIL, ""), pin).execute();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		
		setContentView(R.layout.forget_password_activity);
		isLock = true;
		bindView();
		init();
		addListener();
		loadSpinnerData();
	}

 
	@Override
	public void onPause() {
		super.onPause();
		// Set on every pause. isRestoreClick starts false here, so onResume skips its reset of
		// isResume.
		isResume = true;
	}

	@Override
	public void onResume() {
		if (isRestoreClick) {
			isRestoreClick = false;
			isResume = false;
		}
		super.onResume();

	}
}
