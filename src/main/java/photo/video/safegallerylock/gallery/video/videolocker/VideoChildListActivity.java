/*
 * Shows a grid of the videos passed in the launching intent and lets the user mark them by
 * tapping, with select all, or clear them all, while the title shows the count. After the user
 * confirms, LockingTask moves each selected file into a hidden
 * ".GalleryLocker/Videos/<outputFolder>" folder, inserts a "lockedfiles" row, removes the
 * MediaStore entry, asks for a media scan and finishes with result 1111. allVideos and
 * selectedVideos hold the same bean objects, and each bean's selected flag must match its
 * membership in selectedVideos. onCreate must bind views before init, because init writes the
 * title and attaches the adapter to the grid.
 */
package photo.video.safegallerylock.gallery.video.videolocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.ImageButton;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.gallery.commonutils.Common;
import photo.video.safegallerylock.gallery.commonutils.DBCommunicator;
import photo.video.safegallerylock.gallery.commonutils.EPreferences;
import photo.video.safegallerylock.gallery.commonutils.FileUtils;
import photo.video.safegallerylock.gallery.gallerylock.TopParentActivity;
import photo.video.safegallerylock.gallery.image.utils.GetImageFiles;
import photo.video.safegallerylock.gallery.video.datasources.VideoListBean;
import photo.video.safegallerylock.gallery.video.utils.BitmapUtils;
import photo.video.safegallerylock.gallery.video.utils.GetVideoFiles;

public class VideoChildListActivity extends TopParentActivity implements
		View.OnClickListener {
	/**
	 * Read from the "check_password_type" preference, or 0 when it is unset, and stored as the TAG
	 * column of every row the lock task inserts.
	 */
	private int passwordType;
	/**
	 * init replaces this list with the intent's "childlist" extra, and the adapter reads it
	 * directly.
	 */
	private ArrayList<VideoListBean> allVideos = new ArrayList<VideoListBean>();
	private GridView imageList;
	private DBCommunicator dbCommunicator;
	private FileUtils fileUtils;
	private String titleTxt;
	private TextView tvTitle;
	private ProgressDialog progressDialog;
	private VideoListAdapter adapter;
	private BitmapUtils bitmapUtils;
	private boolean isRestoreClick = false;
	/**
	 * When this is true, onPause finishes the screen with result 1234. Only a pause that comes
	 * right after videoChildListHomePress(false) keeps the screen open.
	 */
	private boolean isHomePress;
	/**
	 * Filled in tap order, and the lock task processes it in that order. Taps check isSelected
	 * before adding, and select all clears the list first, so a bean is not added twice.
	 */
	private ArrayList<VideoListBean> selectedVideos = new ArrayList<VideoListBean>();
	/**
	 * Names the subfolder under ".GalleryLocker/Videos" where stored thumbnails are looked up and
	 * locked files are written. It is also saved as the row's filepath.
	 */
	private String outputFolderName;
	private InterstitialAd mInterstitialAd;
	private ProgressView progressWheel;
	private void addListener() {
		imageList.setOnItemClickListener(new GridItemClickListener());
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	/**
	 * Must run before init, which writes tvTitle and sets the adapter on imageList.
	 */
	private void bindView() {
		imageList = (GridView) findViewById(R.id.imageList);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		findViewById(R.id.btnDelete).setOnClickListener(this);
	}

	/**
	 * Despite the button id, this only deselects. It does not change the select-all button's tag,
	 * so that button may still show "unselect" afterwards.
	 */
	private void close_but_click() {
		for (VideoListBean videoBean : allVideos) {
			videoBean.setSelected(false);
			selectedVideos.remove(videoBean);
		}
		adapter.notifyDataSetChanged();
		setTitle(titleTxt);
		tvTitle.setText(titleTxt);
	}

	/**
	 * Static so that the dialog's anonymous builder can clear the flag before LockingTask runs.
	 * The next onPause then does not finish the screen with 1234 while the task is working.
	 */
	static void videoChildListHomePress(
			VideoChildListActivity videoChildListActivity, boolean isHomePress) {
		videoChildListActivity.isHomePress = isHomePress;
	}

	/**
	 * The intent must carry "childlist", because every adapter call reads allVideos.size().
	 */
	private void init() {
		bitmapUtils = new BitmapUtils(this);
		dbCommunicator = new DBCommunicator(this);
		fileUtils = new FileUtils();
		allVideos = (ArrayList<VideoListBean>) getIntent()
				.getSerializableExtra("childlist");
		titleTxt = getIntent().getStringExtra("foldername");
		outputFolderName = getIntent().getStringExtra("outputFolder");
		setTitle(titleTxt);
		tvTitle.setText(titleTxt);
		updateGridView();
	}
	/**
	 * Does nothing until the Context overload has created the ad. That is why onCreate calls the
	 * two overloads in that order.
	 */
	private void initAdmobInterstitial() {
		if (mInterstitialAd != null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
		}
	}

	/**
	 * onAdClosed calls the no-argument overload, so a new request starts after each ad is
	 * dismissed.
	 */
	private void initAdmobInterstitial(Context context) {
		mInterstitialAd = new InterstitialAd(context);
		mInterstitialAd.setAdUnitId(context.getResources().getString(
				R.string.Admob_Interestrial));

		mInterstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClicked() {
				super.onAdClicked();
			}

			@Override
			public void onAdClosed() {
				// load the next ad once this one is dismissed
				initAdmobInterstitial();
				super.onAdClosed();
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

	private void loadSavePrefUser() {
		passwordType = EPreferences.getInstance(VideoChildListActivity.this)
				.getPreferencesInt("check_password_type", 0);
	}

	/**
	 * Shows the ad only once it has loaded. Otherwise the call returns without doing anything.
	 */
	private void showAdmobIntrestitial() {

		if (mInterstitialAd != null) {
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
		}
	}

	/**
	 * The first call creates the adapter over allVideos. Later calls only refresh the grid,
	 * because the adapter reads the list live.
	 */
	private void updateGridView() {
		if (adapter == null) {
			adapter = new VideoListAdapter(VideoChildListActivity.this);
			imageList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * With 3 selections, both the screen title and the text view show no_of_items_selected
	 * formatted with 3. With none, the folder name comes back.
	 */
	private void updateTitleTextView() {
		if (selectedVideos.size() > 0) {
			String format = getString(R.string.no_of_items_selected);
			tvTitle.setText(String.format(format, selectedVideos.size()));
			setTitle(String.format(format, selectedVideos.size()));
		} else {
			setTitle(titleTxt);
			tvTitle.setText(titleTxt);
		}
	}

	/**
	 * Sets the inherited isLock flag after finishing, the same as the back button in onClick.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		isLock = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnDelete:
			close_but_click();
			break;
		case R.id.btnBack:
			finish();
			isLock = true;
			break;

		default:
			break;
		}
	}

	/**
	 * The ad setup order matters: the Context overload must create mInterstitialAd before the
	 * no-argument overload can load it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videochildlist_activity);
		isLock = true;
		bindView();
		init();
		initAdmobInterstitial(this);
		initAdmobInterstitial();
		addListener();
		loadSavePrefUser();
	}

	/**
	 * Any pause while isHomePress is true finishes the screen with result 1234. onStart and every
	 * onPause set it back to true, so only a pause right after videoChildListHomePress(false)
	 * keeps the screen open.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
		if (isHomePress) {
			Intent intent = new Intent();
			setResult(1234, intent);
			finish();
		}
		isHomePress = true;
	}

	/**
	 * When isRestoreClick is set, the inherited isResume flag is cleared before super.onResume
	 * runs.
	 */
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
		isHomePress = true;
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		isResume = true;
	}

	/**
	 * The button's tag must be an integer: 1 means select all, anything else means clear. For
	 * example, tag 1 with 4 videos fills selectedVideos with all 4 and sets the tag to 2. The next
	 * click empties the list and sets it back to 1.
	 */
	public void selectAllClicked(View v) {
		ImageButton selectButton = (ImageButton) v;
		if (Integer.parseInt(selectButton.getTag().toString()) == 1) {
			selectedVideos.clear();
			for (VideoListBean videoBean : allVideos) {
				videoBean.setSelected(true);
				selectedVideos.add(videoBean);
			}
			selectButton.setTag(2);
			selectButton.setImageResource(R.drawable.unselect_all);
		} else {
			for (VideoListBean videoBean : allVideos) {
				videoBean.setSelected(false);
				selectedVideos.remove(videoBean);
			}
			selectButton.setTag(1);
			selectButton.setImageResource(R.drawable.select_all);
		}
		adapter.notifyDataSetChanged();
		updateTitleTextView();
	}

	/**
	 * An empty selection only shows a short toast. Otherwise the
	 * user must confirm before locking.
	 */
	public void videoLockClicked(View view) {
		if (selectedVideos.size() == 0) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.select_video_to_lock), Toast.LENGTH_SHORT)
					.show();
		} else if (selectedVideos.size() > 0) {		
			
			SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
			}

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				// The task starts first, then the home-press flag is cleared, so pauses during
				// locking do not end the screen early.
				new LockingTask().execute();
				videoChildListHomePress(
						VideoChildListActivity.this, false);
				super.onPositiveActionClicked(fragment);
			}

		};

		// With 3 selections, the message reads the question text, then " 3 ", then the "videos"
		// string, then "  ?".
		builder.message(getResources().getString(R.string.are_u_sure_u_want_to_lock)+" "+selectedVideos.size()+" "+getResources().getString(R.string.videos)+"  ?")
		.positiveAction(getResources().getString(R.string.lock))
		.negativeAction(getResources().getString(R.string.cancel));
		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), "a");
			}
	}

	/**
	 * Reads allVideos directly rather than keeping a copy, so changes to beans show up after
	 * notifyDataSetChanged.
	 */
	public class VideoListAdapter extends BaseAdapter {

		public Activity context;

		public LayoutInflater inflater;

		public VideoListAdapter(Activity context) {
			super();
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Matches the suffix only in all-lower or all-upper case and without a dot: "a.MP4"
		 * passes, while "a.Mp4" goes on to the extension checks in getView.
		 */
		private boolean isSupportedVideo(String path) {
			if (path.endsWith("mp4") || path.endsWith("MP4")
					|| path.endsWith("3gp") || path.endsWith("3GP")) {
				return true;
			}
			return false;
		}

		@Override
		public int getCount() {
			return allVideos.size();
		}

		@Override
		public Object getItem(int position) {
			return allVideos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the click listener locates beans by position, not by id.
			return 0;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.videochildlist_items, null);

				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.imageview1);
				holder.indicator = (ImageView) convertView
						.findViewById(R.id.indicatorImg);
				holder.title = (TextView) convertView.findViewById(R.id.titleTxt);
				holder.timeText = (TextView) convertView.findViewById(R.id.timeTxt);
				holder.fileSizeText = (TextView) convertView
						.findViewById(R.id.filesizeTxt);
				// Selecting the title lets a marquee-ellipsized TextView scroll long names.
				holder.title.setSelected(true);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			final VideoListBean videoBean = allVideos.get(position);
			holder.title.setText(videoBean.getFilename());
			holder.timeText.setText(videoBean.getDuration());
			holder.fileSizeText.setText(videoBean.getFilesize());
			Common.logI("ImageChildListActivity", "@@@@@@@@@@@ bean.getFolderName()::"+videoBean.getFolderName());
			// getFolderName holds the video's full path here. The lock task also uses it as the
			// move source and as the MediaStore DATA value.
			String fileLocation = GetVideoFiles.getFileLocation(videoBean
					.getFolderName());
			// Thumbnail order: a stored thumbnail file in the locker folder, then a frame loaded
			// through bitmapUtils for mp4/3gp, then an icon chosen by extension. For example,
			// "clip.MKV" gives "mkv" and ic_image, while "clip.wmv" gives ic_video_back. A path
			// with no dot compares the whole lowercased path.
			if (new File(fileLocation + "/.GalleryLocker/Videos/"
					+ outputFolderName + "/" + videoBean.getThumbnailpath())
					.exists()) {

				holder.thumbnail
						.setImageBitmap(BitmapFactory.decodeFile(fileLocation
								+ "/.GalleryLocker/Videos/" + outputFolderName
								+ "/" + videoBean.getThumbnailpath()));

			} else if (isSupportedVideo(videoBean.getFolderName())) {
				Common.logI("ImageChildListActivity", "@@@@@@@@@@@ true bean.getFolderName()::"+videoBean.getFolderName());
				bitmapUtils.loadBitmap(VideoChildListActivity.this,
						videoBean.getFolderName(), holder.thumbnail);
			} else {
				if ((videoBean.getFolderName())
						.substring(
								videoBean.getFolderName().lastIndexOf(".") + 1,
								videoBean.getFolderName().length())
						.toLowerCase().equals("avi")) {
					holder.thumbnail.setImageResource(R.drawable.ic_image);
				} else if ((videoBean.getFolderName())
						.substring(
								videoBean.getFolderName().lastIndexOf(".") + 1,
								videoBean.getFolderName().length())
						.toLowerCase().equals("mkv")) {
					holder.thumbnail.setImageResource(R.drawable.ic_image);
				} else if ((videoBean.getFolderName())
						.substring(
								videoBean.getFolderName().lastIndexOf(".") + 1,
								videoBean.getFolderName().length())
						.toLowerCase().equals("mpeg4")) {
					holder.thumbnail.setImageResource(R.drawable.ic_image);
				} else {
					holder.thumbnail.setImageResource(R.drawable.ic_video_back);
				}
			}
			// Both branches must set visibility, because a recycled row can still carry the
			// previous bean's indicator state.
			if (videoBean.isSelected()) {
				holder.indicator.setVisibility(View.VISIBLE);
			} else {
				holder.indicator.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView thumbnail;
			ImageView indicator;
			TextView timeText;
			TextView fileSizeText;
			TextView title;
		}
	}

	/**
	 * Toggles the tapped bean and its indicator view directly, without refreshing the adapter,
	 * then updates the title count.
	 */
	class GridItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos,
				long id) {

			final VideoListBean videoBean = allVideos.get(pos);

			ImageView indicator = (ImageView) view
					.findViewById(R.id.indicatorImg);

			if (videoBean.isSelected()) {
				videoBean.setSelected(false);
				indicator.setVisibility(View.GONE);
				selectedVideos.remove(videoBean);
				updateTitleTextView();
			} else {
				videoBean.setSelected(true);
				indicator.setVisibility(View.VISIBLE);
				selectedVideos.add(videoBean);
				updateTitleTextView();
			}
		}
	}

	/**
	 * failed becomes true when any item's move or insert throws IOException. The task still
	 * finishes all the remaining items.
	 */
	class LockingTask extends
			AsyncTask<Void, String, Void> {
		boolean failed;

		/**
		 * Finishes with result 1111 even after a failure. Only the success toast depends on
		 * failed.
		 */
		protected void showResult(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.dismiss();
			if (!failed)
				Toast.makeText(VideoChildListActivity.this,
						getString(R.string.successfully_locked), Toast.LENGTH_SHORT).show();
			setResult(1111, new Intent());
			finish();
			isLock = true;
		}

		@Override
		protected void onPostExecute(Void result) {
			showResult(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < selectedVideos.size(); i++) {
				publishProgress(String.format(
						getString(R.string.locking_items), i + 1,
						selectedVideos.size()));

				VideoListBean videoBean = selectedVideos.get(i);
				// Called for every item before anything is written, so the parent locker
				// directories exist.
				GetImageFiles.createParentDirectorys();
				ContentValues values = new ContentValues();

				// rename the new file

				String newFileName = "" + System.currentTimeMillis() + (i);
				values.put("fileid", newFileName);
				values.put("filepath", outputFolderName);
				values.put("filename", videoBean.getFilename());
				values.put("duration", videoBean.getDuration());
				values.put("filesize", videoBean.getFilesize());
				values.put("type", "video");
				values.put("TAG", passwordType);
				// thumbnail path to be stored in db
	
				File newFile = new File(GetVideoFiles
							.getFileLocation(videoBean.getFolderName())
							+ "/."
							+ "GalleryLocker"
							+ "/Videos/"
							+ outputFolderName + "/" + newFileName);
			
				// The thumbnailpath column stores the locked file's own absolute path, not a
				// separate image.
				values.put("thumbnailpath", newFile.getAbsolutePath());

				// An IOException skips the database row and the MediaStore delete below. The rest
				// of the loop still runs.
				try {

					// move the video into the hidden locker folder
					fileUtils.moveFile(videoBean.getFolderName(),
							newFile.getAbsolutePath());

					dbCommunicator.insertvalues(values,
							"lockedfiles");
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
					continue;
				}

				Common.logI("ImageChildListActivity",
						"@@@@@@@@@@@@@ above kitkat");
				// paths containing a quote are skipped since the selection is built by concatenation
				if (!videoBean.getFolderName().contains("'")) {
					getContentResolver()
							.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									MediaStore.Video.Media.DATA + "='"
											+ videoBean.getFolderName()
											+ "'", null);
				}
			}
			// Runs once after the loop: a scan request for the storage root on KitKat and later,
			// and a media-mounted broadcast on older releases.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				File file = Environment.getExternalStorageDirectory();
				Uri contentUri = Uri.fromFile(file);
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);

			} else {
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://"
								+ Environment.getExternalStorageDirectory())));

			}

			return null;
		}

		/**
		 * The dialog must be shown before setContentView and findViewById, so that its custom
		 * layout's views exist. It is not cancelable, so it stays until showResult or onPause
		 * dismisses it.
		 */
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progressDialog = new ProgressDialog(VideoChildListActivity.this,R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			TextView progressDialogText = (TextView) progressDialog
					.findViewById(R.id.tvPdMessage);
			progressWheel  = (ProgressView) progressDialog
					.findViewById(R.id.progress_wheel);
			progressWheel.start();
			progressDialogText.setText(getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			updateProgressMessage(values);
		}

		/**
		 * values[0] is the formatted locking_items text, such as item 2 of 5. The null check
		 * covers onPause having already dismissed and cleared the dialog.
		 */
		protected void updateProgressMessage(String... values) {
			if (progressDialog != null) {
				((TextView) progressDialog.findViewById(R.id.tvPdMessage)).setText(values[0]);
			}
		}

	}
}
