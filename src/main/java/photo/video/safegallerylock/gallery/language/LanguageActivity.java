/*
 * Lets the user choose the app language from a list kept to one checked item and applies it after
 * confirmation. onCreate saves "en" when no language is stored, builds one LanguageItem per
 * DefCleanUs.LANGS entry with the saved code marked selected, and mirrors that in the list's
 * checked states. The Done button opens a dialog whose OK saves the selected code, makes it the
 * default locale and resource configuration, then starts MainActivity with CLEAR_TOP.
 */
package photo.video.safegallerylock.gallery.language;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.Button;
import com.rey.material.widget.ListView;

import java.util.Locale;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.gallery.commonutils.Constant;
import photo.video.safegallerylock.gallery.commonutils.EPreferences;
import photo.video.safegallerylock.gallery.gallerylock.DefCleanUs;
import photo.video.safegallerylock.gallery.gallerylock.MainActivity;
import photo.video.safegallerylock.gallery.gallerylock.TopParentActivity;

public class LanguageActivity extends TopParentActivity {
	
	private TextView statusBarView;
	
	private LanguageAdapter adapter = null;
	
	private EPreferences epref = null;
	
	private ListView listView = null;
	
	private boolean isRestoreClick = false;
	
	private Button btnDone;

	@Override
	public void onBackPressed() {
	
		finish();
		isLock = true;
		isLoaded=false;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// On KitKat and later the system bars are made translucent, so an orange view of
		// status-bar height is added to the decor view to paint the area behind the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window win = getWindow();
			win.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			win.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			
			statusBarView=new TextView(this);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Constant.getStatusBarHeight());
			statusBarView.setBackgroundColor(getResources().getColor(R.color.orange_500));
			statusBarView.setLayoutParams(params);
			((ViewGroup) getWindow().getDecorView()).addView(statusBarView);
			
		}
        setContentView(R.layout.activity_language);	
        epref = EPreferences.getInstance(this);
        btnDone = (Button) findViewById(R.id.btn_done);
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showConfirmDialog();
				
			}
		});	
        // Ensures a saved code exists before the loop compares items against it.
        if(epref.getPreferencesStr(EPreferences.KEY_LANGUAGE,"").equals("")){
        	
        	epref.setPreferencesStr(EPreferences.KEY_LANGUAGE,"en");
        } 
        adapter = new LanguageAdapter(this, R.layout.row_language_list);
        Locale locale = Locale.getDefault();
		Configuration config = new Configuration();
		config.locale = locale;
        String currentAppLang = epref.getPreferencesStr(EPreferences.KEY_LANGUAGE,config.locale.getLanguage());
        // Each LANGS entry serves both as the index for getLanguage and as the input to
        // getLanguageString; the item whose code equals the saved one is marked selected.
        for (int i = 0; i < DefCleanUs.LANGS.length; i++) {
        	LanguageItem lItem = new LanguageItem();
        	lItem.language = getLanguage(DefCleanUs.LANGS[i]);
        	lItem.keyLang=DefCleanUs.getLanguageString(DefCleanUs.LANGS[i]);
        	if(lItem.keyLang.equals(currentAppLang))
    		{
        		lItem.selected=true;
    		}
        	else
        	{
        		lItem.selected=false;	
        	}
        	adapter.add(lItem);
        }
       
        listView=(ListView)findViewById(R.id.language_list);
        listView.setAdapter(adapter);
        listView.setScrollingCacheEnabled(false);
        listView.setItemsCanFocus(false);    
        // Multiple mode toggles a row on every tap; itemClickListener undoes this to keep one row
        // checked.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(itemClickListener);
        // Copies each item's selected flag into the list so the saved language appears checked on
        // open.
        for(int pos=0; pos < listView.getCount(); pos++) {
        	if(adapter.getItem(pos).selected){
        		listView.setItemChecked(pos, true);
        	} else{
        		listView.setItemChecked(pos, false);
        	}
        }
    }

	// keeps exactly one language checked
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Under multiple mode a tap on the selected row would uncheck it, so it is re-checked;
			// a tap on another row clears every row and checks only the tapped one.
			if(adapter.getItem(position).selected){
			listView.setItemChecked(position, adapter.getItem(position).selected);
			}else{
				for(int pos=0; pos < adapter.getCount(); pos++) {
					adapter.getItem(pos).selected = false;
					listView.setItemChecked(pos, adapter.getItem(pos).selected);
	        	}
				adapter.getItem(position).selected = true;
				listView.setItemChecked(position, adapter.getItem(position).selected);
			}
		}
	};
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void showConfirmDialog(){
		final Dialog dialog = new Dialog(LanguageActivity.this);
		
		// requestFeature must run before setContentView, or the platform throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setContentView(R.layout.custom_exit_dialogue);

		TextView tvMsg = (TextView) dialog.findViewById(R.id.tvMsg);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.tvFileNameForDeteleConfirmDialog);
		
		tvTitle.setText(getResources().getString(R.string.hint_select_language));
		tvMsg.setText(getResources().getString(R.string.lan_msg));

	
		View btnCancle = dialog.findViewById(R.id.btnCancle);
		View btnOk = dialog.findViewById(R.id.btnOk);

		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Applies the selected item; with the click listener keeping one selection, the
				// body runs once.
				for(int pos=0; pos < adapter.getCount(); pos++) {
					if(adapter.getItem(pos).selected){
					  epref.setPreferencesStr(EPreferences.KEY_LANGUAGE,adapter.getItem(pos).keyLang);
					// The code is read back into a Locale and stored again as locale.toString(),
					// which for a plain code such as "fr" is again "fr".
					Locale locale = new Locale(epref.getPreferencesStr(
							EPreferences.KEY_LANGUAGE, ""));
					Locale.setDefault(locale);
					epref.setPreferencesStr(EPreferences.KEY_LANGUAGE, locale+"");
					Configuration config = new Configuration();
					config.locale = locale;					       
					// Strings loaded after this use the new language; CLEAR_TOP closes activities
					// stacked above an existing MainActivity.
					getResources().updateConfiguration(config, null);
					finish();
					Intent returnIntent = new Intent(
							LanguageActivity.this,
							MainActivity.class);
					returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(returnIntent);
					dialog.dismiss();
				  }
				}
			
			}
		});
		dialog.show();
		
		
	}
	
	@Override
	public void onResume() {
		// The flags change before super.onResume so the parent activity sees the updated isResume.
		if(isRestoreClick){
			isRestoreClick = false;
			isResume=false;
		}
		super.onResume();
	}

	@Override
	protected void onUserLeaveHint() {

		super.onUserLeaveHint();
		// Leaving the app, e.g. with Home, closes this screen unless the inherited isLoaded flag
		// is set.
		if (!isLoaded) {
			finish();
		}
	}
	
	/**
	 * Maps a LANGS value to its localized name; values outside 0 to 6 give an empty string.
	 */
	private String getLanguage(int index) {
		String language = "";
		switch (index) {
		case 0:
			language = getString(R.string.lang_english);
			break;
		case 1:
			language = getString(R.string.lang_catalan);
			break;
		case 2:
			language = getString(R.string.lang_danish);
			break;
		case 3:
			language = getString(R.string.lang_french);
			break;
		case 4:
			language = getString(R.string.lang_hindi);
			break;
		case 5:
			language = getString(R.string.lang_indonesia);
			break;
		case 6:
			language = getString(R.string.lang_japanese);
			break;
		}
		return language;
	}
}
