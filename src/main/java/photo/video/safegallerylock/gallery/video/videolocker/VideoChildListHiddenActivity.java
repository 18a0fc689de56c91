/*
 * Shows the hidden videos of one locked folder in a grid and lets the user play, delete, unlock or
 * move the ones they select. onCreate binds the views and reads the folder name, the list of other
 * folders and the stored password type. onStart then fills allVideos from the lockedfiles table
 * and refreshes the grid. Tapping the edit button switches into selecting mode, where grid taps
 * build selectedVideos; the delete, unlock and move actions all read that list. Delete and unlock
 * run as AsyncTasks and end by finishing with result 1111, while move runs on a plain thread and
 * reloads the grid. onPause finishes the activity with result 1234 unless a flow here cleared
 * isHomePress just before the pause.
 */
package photo.video.safegallerylock.gallery.video.videolocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.view.CheckableRelativeLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.demo.RippleView;
import com.rey.material.widget.ImageButton;
import com.rey.material.widget.ListView;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.gallery.commonutils.DBCommunicator;
import photo.video.safegallerylock.gallery.commonutils.EPreferences;
import photo.video.safegallerylock.gallery.commonutils.FileUtils;
import photo.video.safegallerylock.gallery.commonutils.ThemeColorUtils;
import photo.video.safegallerylock.gallery.commonutils.Utils;
import photo.video.safegallerylock.gallery.gallerylock.TopParentActivity;
import photo.video.safegallerylock.gallery.video.datasources.VideoListBean;
import photo.video.safegallerylock.gallery.video.utils.BitmapUtils;
import photo.video.safegallerylock.gallery.video.utils.GetVideoFiles;
import photo.video.safegallerylock.gallery.video.utils.OpenFilesInDefaultView;

/**
 * Serves as its own click listener for the back and edit buttons, and as the ripple-complete
 * listener for the empty-folder add prompt.
 */
public class VideoChildListHiddenActivity extends TopParentActivity
		implements View.OnClickListener, RippleView.OnRippleCompleteListener {

	/**
	 * Set to true on every grid tap, whether the tap opens a video or toggles its selection.
	 */
	public boolean isVideo = false;

	final String TAG = "ImageChildListHiddenActivity";
	DBCommunicator dbCommunicator;
	FileUtils fileUtils;
	private Dialog moveDialog;
	String titleTxt;
	/**
	 * Replaced in init by the "allfolders" Intent extra, minus the current folder, so it holds
	 * only the folders the move dialog can offer.
	 */
	ArrayList<String> allFolders = new ArrayList<String>();
	/**
	 * Holds the rows loaded for this folder. VideoListAdapter reads it directly, and each load
	 * clears and refills it in place.
	 */
	ArrayList<VideoListBean> allVideos = new ArrayList<VideoListBean>();
	/**
	 * Holds the same bean objects as allVideos, so a bean's selected flag and its membership here
	 * have to change together. The delete, unlock and move workers iterate this list off the UI
	 * thread.
	 */
	ArrayList<VideoListBean> selectedVideos = new ArrayList<VideoListBean>();
	ImageButton unLockImageBut, deleteBut, moveBut, selectAllBut;
	MenuItem editBut;
	GridView imageList;
	/**
	 * True in edit mode. It decides whether a grid tap opens or toggles a video and whether
	 * selection indicators are drawn.
	 */
	boolean selecting;
	/**
	 * Set to true by onStart and onPause. Flows that open another screen or start a task clear it,
	 * so the pause that follows does not finish the activity.
	 */
	boolean isHomePress;
	/**
	 * Set by a grid tap and consumed once by the next onResume.
	 */
	private boolean isRestoreClick = false;
	private ProgressDialog progressDialog;
	ProgressView progressWheel;
	VideoListAdapter adapter;
	MenuItem cancelBut;
	BitmapUtils bitmapUtils;
	OpenFilesInDefaultView openFile;
	private ImageButton ibtnEdit;
	private TextView tvTitle;
	/**
	 * Always the opposite of selecting. Both flip together in onClick.
	 */
	private boolean browsing = true;
	/**
	 * An array copy of allFolders, taken each time the move dialog opens. FolderAdapter rows take
	 * their labels from it by position.
	 */
	private CharSequence[] folderNames;
	private LinearLayout llEditVideoLock;
	private LinearLayout llAddVideo;
	ImageButton addFromCameraBut, addFromPhoneBut;
	private ImageButton btnAddImgSymbol;

	private InterstitialAd mInterstitialAd;

	private CheckableRelativeLayout rlAddImg;
	/**
	 * Matched against the TAG column as a string, so only rows stored under the current password
	 * type are listed.
	 */
	private int passwordType;

	/**
	 * Must run after bindView, because every view it touches is a field that bindView fills.
	 */
	private void addListener() {
		imageList.setOnItemClickListener(new GridItemClickListener());
		ibtnEdit.setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		rlAddImg.setOnRippleCompleteListener(this);
	}

	/**
	 * Runs first in onCreate, because init and addListener use tvTitle, btnAddImgSymbol, imageList
	 * and rlAddImg.
	 */
	private void bindView() {
		imageList = (GridView) findViewById(R.id.imageList);
		unLockImageBut = (ImageButton) findViewById(R.id.unlockimages_but);
		deleteBut = (ImageButton) findViewById(R.id.delete_but);
		moveBut = (ImageButton) findViewById(R.id.move_images_but);
		selectAllBut = (ImageButton) findViewById(R.id.selectAllBut);
		addFromPhoneBut = (ImageButton) findViewById(R.id.add_from_phone_but);
		addFromCameraBut = (ImageButton) findViewById(R.id.add_from_camera_but);
		llAddVideo = (LinearLayout) findViewById(R.id.llAddVideo);
		llEditVideoLock = (LinearLayout) findViewById(R.id.llEditVideoLock);
		ibtnEdit = (ImageButton) findViewById(R.id.ibtnEdit);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnAddImgSymbol = (ImageButton) findViewById(R.id.btnAddVideoSymbol);
		rlAddImg = (CheckableRelativeLayout) findViewById(R.id.rlAddImg);

	}

	/**
	 * With nothing selected, only a toast appears. Otherwise a confirm dialog counts the
	 * selection, for example "…delete 3 videos ?", and only its positive action starts DeleteTask.
	 */
	private void deleteProcess() {

		if (selectedVideos.size() == 0) {
			Toast.makeText(getApplicationContext(),
					getResources()
							.getString(R.string.select_video_to_delete),
					Toast.LENGTH_SHORT).show();
		} else {
			SimpleDialog.Builder builder = new SimpleDialog.Builder(
					R.style.SimpleDialogLight) {
				@Override
				public void onPositiveActionClicked(DialogFragment fragment) {
					new DeleteTask().execute();
					// Cleared so that the next onPause, while the task runs, does not finish the
					// activity with result 1234.
					isHomePress = false;
				}

				@Override
				public void onNegativeActionClicked(DialogFragment fragment) {
					super.onNegativeActionClicked(fragment);
				}
			};
			builder.message(getResources().getString(
					R.string.are_you_sure_u_want_to_delete)
					+ " "
					+ selectedVideos.size()
					+ " "
					+ getResources().getString(R.string.videos) + " ?")
					.positiveAction(
							getResources().getString(R.string.delete))
					.negativeAction(
							getResources().getString(R.string.cancel));

			DialogFragment fragment = DialogFragment.newInstance(builder);
			fragment.show(getSupportFragmentManager(), "a");
		}
	}

	/**
	 * Requires the launching Intent to carry the "allfolders" list, because that list is changed
	 * in place below.
	 */
	private void init() {
		bitmapUtils = new BitmapUtils(this);
		openFile = new OpenFilesInDefaultView();
		dbCommunicator = new DBCommunicator(this);
		fileUtils = new FileUtils();
		allFolders = getIntent().getStringArrayListExtra("allfolders");
		String folderName = getIntent().getStringExtra("foldername");
		// The concatenation turns a missing folder-name extra into the text "null", and that text
		// is what the database query and file paths then use.
		titleTxt = "" + folderName;

		setTitle(folderName);
		tvTitle.setText(titleTxt);

		// Drops the current folder so the move dialog offers only the other folders.
		// ArrayList.remove drops only the first equal entry.
		allFolders.remove(titleTxt);

		btnAddImgSymbol.setBackgroundDrawable(Utils.getTintDrawable(this,
				R.drawable.from_phone_video,
				ThemeColorUtils.getColorAccent(this)));

	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

	/**
	 * Lists the move targets. Tapping a row moves every selected video into that folder. Labels
	 * come from folderNames and targets from adata; both are taken from allFolders in the same
	 * order, so a position names the same folder in each.
	 */
	class FolderAdapter extends ArrayAdapter<String> {

		private ArrayList<String> adata;

		public FolderAdapter(ArrayList<String> adata) {
			super(VideoChildListHiddenActivity.this,
					R.layout.move_folder_custom_dialog, adata);
			this.adata = adata;
		}

		/**
		 * Reuses the recycled row when the list offers one and inflates a new row only when it
		 * does not. Either way the row is rebound.
		 */
		@Override
		public View getView(int position, View cnvtView, ViewGroup prnt) {
			View view;
			if (cnvtView == null) {
				view = newView(prnt);
			} else {
				view = cnvtView;
			}
			bindView(position, view);
			return view;
		}

		private View newView(ViewGroup parent) {
			return (getLayoutInflater().inflate(R.layout.row_spn, parent, false));
		}

		/**
		 * A new click listener is attached on every bind, so a recycled row always acts for its
		 * current position.
		 */
		private void bindView(final int position, View row) {
			com.rey.material.widget.TextView tvRowSpn = (com.rey.material.widget.TextView) row
					.findViewById(R.id.row_spn_tv);
			tvRowSpn.setText(folderNames[position]);
			tvRowSpn.setTextColor(Color.BLACK);

			tvRowSpn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// The move dialog is dismissed first so the progress dialog is the only dialog
					// left on screen.
					moveDialog.dismiss();

					progressDialog = new ProgressDialog(
							VideoChildListHiddenActivity.this, R.style.dialog);
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog.show();
					progressDialog.setContentView(R.layout.progress_dialog);
					TextView tv = (TextView) progressDialog
							.findViewById(R.id.tvPdMessage);
					progressWheel = (ProgressView) progressDialog
							.findViewById(R.id.progress_wheel);
					progressWheel.start();
					tv.setText("Move Video");

					progressDialog.setCancelable(false);
					progressDialog.setProgress(0);

					// Copied to a final local so the worker thread can read the tapped position.
					final int index = position;
					// The worker reads selectedVideos while the progress dialog, which cannot be
					// cancelled, blocks the UI. The list is cleared only afterwards, on the UI
					// thread.
					new Thread(new Runnable() {

						private VideoListBean mediaBean;

						@Override
						public void run() {
							Iterator<VideoListBean> it = selectedVideos
									.iterator();
							while (it.hasNext()) {
								mediaBean = it.next();
									try {
										new File(Environment
												.getExternalStorageDirectory()
												.getAbsolutePath()
												+ "/."
												+ "GalleryLocker"
												+ File.separator + "Videos/"
												+ File.separator
												+ mediaBean.getFolderName()
												+ File.separator
												+ mediaBean.getFileid());
										new File(Environment
												.getExternalStorageDirectory()
												.getAbsolutePath()
												+ "/."
												+ "GalleryLocker"
												+ File.separator + "Videos/"
												+ File.separator
												+ adata.get(index)
												+ File.separator
												+ mediaBean.getFileid());
										// The thumbnailpath column holds the full path of the
										// locked video file, and that path is what gets moved.
										File outputPathTH = new File(
												mediaBean.getThumbnailpath());
										// The locked video, which the thumbnail path names, moves
										// to the folder beside its current one, keeping its file
										// name. For example, /s/Videos/A/1 goes to /s/Videos/B/1,
										// because the grandparent /s/Videos is joined with B.
										fileUtils.moveFile(outputPathTH
												.getAbsolutePath(),
												new File(
														outputPathTH
																.getParentFile()
																.getParentFile(),
														(adata.get(index))
																+ File.separator
																+ outputPathTH
																		.getName())
														.getAbsolutePath());
										// Passes the new path first and the old path second, so
										// the row that pointed at the old location is rewritten to
										// the new one.
										dbCommunicator.updateThumbnailPath(
												new File(
														outputPathTH
																.getParentFile()
																.getParentFile(),
														(adata.get(index))
																+ File.separator
																+ outputPathTH
																		.getName())
														.getAbsolutePath(),
												outputPathTH.getAbsolutePath(),
												"lockedfiles");
									} catch (IOException e) {

										// On a failed move, continue skips the folder update
										// below, so that video's row keeps its current folder
										// name.
										e.printStackTrace();
										continue;
									}
								// Reassigns the row, matched by its file id, to the target folder
								// name.
								dbCommunicator.updateFolderValues(adata
										.get(index), mediaBean.getFileid(),
										"lockedfiles");
							}
							// Refreshes the UI on the main thread: it reloads rows for this
							// folder, updates the grid, empties the selection, resets the title
							// and closes the dialog. The dialog is null-checked because onPause
							// may already have dismissed it and cleared the field.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									loadHiddenFilesFromDB();
									updateGridView();
									selectedVideos.clear();
									updateTitleTextView();
									if (progressDialog != null)
										progressDialog.dismiss();
								}
							});

						}
					}).start();

				}
			});
		}
	}

	/**
	 * The listener's only added behavior is in onAdClosed, which requests a new ad so a later show
	 * call has one ready.
	 */
	private void initAdmobInterstitial(Context context) {

		mInterstitialAd = new InterstitialAd(context);

		mInterstitialAd.setAdUnitId(context.getResources().getString(
				R.string.Admob_Interestrial));

		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				super.onAdClosed();
				loadAdmobInterstitial();
			}

			@Override
			public void onAdClicked() {
				super.onAdClicked();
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
	 * Does nothing until initAdmobInterstitial has created the ad object.
	 */
	private void loadAdmobInterstitial() {

		if (mInterstitialAd != null) {

			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);

		}
	}

	/**
	 * Selects the rows whose type is video, whose filepath equals the folder name and whose TAG
	 * equals the password type. Columns are read by position 0 to 5, so the mapping depends on the
	 * table's column order. Rows with an empty column 2 (the file name) are skipped. Any exception
	 * is only printed, which leaves allVideos empty or holding only the rows read before it.
	 */
	private void loadHiddenFilesFromDB() {
		allVideos.clear();
		SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();

		try {
			Cursor cur = db.rawQuery(
					"select * from lockedfiles where type='video' and filepath=? AND  TAG = ?",
					new String[] { titleTxt, String.valueOf(passwordType) });
			// The count check guarantees that moveToFirst lands on a row before the do-while reads
			// it.
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				do {
					VideoListBean videoListBean = new VideoListBean();
					videoListBean.setFileid(cur.getString(0));
					videoListBean.setFolderName(cur.getString(1));
					videoListBean.setFilename(cur.getString(2));
					videoListBean.setThumbnailpath(cur.getString(3));
					videoListBean.setDuration(cur.getString(4));
					videoListBean.setFilesize(cur.getString(5));
					if (!TextUtils.isEmpty(cur.getString(2)))
						allVideos.add(videoListBean);
				} while (cur.moveToNext());
			}

			cur.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Defaults to 0 when the preference has never been stored.
	 */
	private void loadSavePrefUser() {

		passwordType = EPreferences.getInstance(this).getPreferencesInt("check_password_type", 0);

	}

	/**
	 * Shows nothing if the ad has not finished loading. The call never waits for it.
	 */
	private void showAdmobIntrestitial() {

		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

	/**
	 * The adapter is created only once the first non-empty list arrives; later calls just notify
	 * it. An empty list shows the add prompt and the lock icon. When called from onClick, the icon
	 * chosen here replaces the one onClick set just before.
	 */
	private void updateGridView() {

		if (allVideos != null && allVideos.size() > 0) {
			if (adapter == null) {
				adapter = new VideoListAdapter(this);
				imageList.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			rlAddImg.setVisibility(View.GONE);
			ibtnEdit.setImageResource(R.drawable.ic_unlock);
		} else {
			if (adapter != null)
				adapter.notifyDataSetChanged();
			rlAddImg.setVisibility(View.VISIBLE);
			ibtnEdit.setImageResource(R.drawable.ic_lock);
		}
	}

	/**
	 * In selecting mode the count shows even at zero. For example, right after entering edit mode,
	 * the format string gets 0.
	 */
	private void updateTitleTextView() {

		if (selectedVideos.size() > 0 || selecting) {
			tvTitle.setText(String.format(getString(R.string.no_of_items_selected), selectedVideos.size()));
			setTitle(String.format(getString(R.string.no_of_items_selected), selectedVideos.size()));
		} else {
			setTitle(titleTxt);
			tvTitle.setText(titleTxt);
		}
	}

	/**
	 * Public so that it can serve as a View click handler.
	 */
	public void videoUnLockButtonClick(View view) {
		videoUnlockProcess();
	}

	/**
	 * The else-if test always holds when reached, since the size is not zero there.
	 */
	private void videoUnlockProcess() {
		if (selectedVideos.size() == 0) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.select_video_to_unlock),
					Toast.LENGTH_SHORT).show();
		} else if (selectedVideos.size() > 0) {
			SimpleDialog.Builder builder = new SimpleDialog.Builder(
					R.style.SimpleDialogLight) {
				@Override
				public void onPositiveActionClicked(DialogFragment fragment) {
					new UnLockingTask().execute();
					isHomePress=false;
					super.onPositiveActionClicked(fragment);
				}

				@Override
				public void onNegativeActionClicked(DialogFragment fragment) {
					super.onNegativeActionClicked(fragment);
				}
			};
			builder.message(getResources().getString(
					R.string.are_u_sure_u_want_to_unlock)
					+ " "
					+ selectedVideos.size()
					+ " "
					+ getResources().getString(R.string.videos) + " ?")
					.positiveAction(
							getResources().getString(R.string.unlock))
					.negativeAction(
							getResources().getString(R.string.cancel));

			DialogFragment fragment = DialogFragment.newInstance(builder);
			fragment.show(getSupportFragmentManager(), "a");
		}
	}

	/**
	 * The chooser child receives this folder name as "outputFolder". A result of 1234 from it is
	 * handled in onActivityResult.
	 */
	public void addFromCamreaVideoClicked(View view) {
		isHomePress = false;
		isLock = true;
		Intent intent = new Intent(this, VideoCaptureActivity.class);
		intent.putExtra("outputFolder", titleTxt);
		startActivityForResult(intent, 0);
	}

	/**
	 * The interstitial is shown only after the picker activity has started, and only if an ad has
	 * loaded.
	 */
	public void addFromPhoneVideoClicked(View view) {
		isHomePress = false;
		isLoaded = false;
		Intent intent = new Intent(this, VideoListActivity.class);
		intent.putExtra("folder", titleTxt);
		startActivityForResult(intent, 0);
		showAdmobIntrestitial();
	}

	/**
	 * Finishes this screen without setting a result.
	 */
	public void backButClick(View view) {
		this.finish();
		isLock = true;
	}

	public void deleteClick(View view) {
		deleteProcess();
	}

	/**
	 * Checks that there is a selection first, then that some other folder exists, and opens the
	 * picker dialog only when both hold.
	 */
	public void moveButtonClick(View view) {

		if (selectedVideos.size() == 0) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.select_video_to_move),
					Toast.LENGTH_SHORT).show();
		} else {

			folderNames = allFolders
					.toArray(new CharSequence[allFolders.size()]);
			if (folderNames.length == 0) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.no_other_folder_to_move)
								+ " "
								+ getResources().getString(
										R.string.videos), Toast.LENGTH_SHORT)
						.show();
			} else {
				moveDialog = new Dialog(this,
						R.style.dialog);
				moveDialog.getWindow().requestFeature(
						Window.FEATURE_NO_TITLE);
				moveDialog.setContentView(R.layout.move_folder_custom_dialog);
				ListView lvAddFolder = (ListView) moveDialog
						.findViewById(R.id.lvAddFolder);
				FolderAdapter folderAdapter = new FolderAdapter(allFolders);
				lvAddFolder.setAdapter(folderAdapter);
				moveDialog.show();
			}
		}
	}

	/**
	 * Result 1234 from any child is passed up unchanged and this screen finishes too, so the whole
	 * chain of screens closes. The request code is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1234) {
			Intent intent = new Intent();
			setResult(1234, intent);
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isLock = true;
	}

	/**
	 * The button's tag holds the mode as text: "1" selects every video and sets the tag to 2; any
	 * other value unselects them and sets it back to 1. Clearing selectedVideos before the select
	 * loop keeps a bean from being added twice.
	 */
	public void selectAllClicked(View view) {
		ImageButton b = (ImageButton) view;
		if (Integer.parseInt(b.getTag().toString()) == 1) {
			selectedVideos.clear();
			for (VideoListBean ib : allVideos) {
				ib.setSelected(true);
				selectedVideos.add(ib);
			}
			b.setTag(2);
			b.setImageResource(R.drawable.unselect_all);
		} else {
			for (VideoListBean ib : allVideos) {
				ib.setSelected(false);
				selectedVideos.remove(ib);
			}
			b.setTag(1);
			b.setImageResource(R.drawable.select_all);
		}
		updateGridView();
		updateTitleTextView();
	}

	/**
	 * Binds each grid cell straight from the outer allVideos list. getItemId returns 0 for every
	 * position.
	 */
	public class VideoListAdapter extends BaseAdapter {

		private class ViewHolder {
			TextView titleTxt, timeTxt, filesizeTxt;
			ImageView thumbnailImg, indicatorImg;
		}

		public LayoutInflater inflater;
		public Activity context;

		public VideoListAdapter(Activity context) {
			this.context = context;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Checks only the exact suffixes in lowercase or uppercase. For example, "clip.Mp4"
		 * returns false.
		 */
		private boolean isSupportedVideo(String filePath) {
			if (filePath.endsWith("mp4") || filePath.endsWith("MP4")
					|| filePath.endsWith("3gp") || filePath.endsWith("3GP")) {
				return true;
			} else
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
			return 0;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.videochildlist_items,
						null);
				holder.thumbnailImg = (ImageView) convertView
						.findViewById(R.id.imageview1);
				holder.indicatorImg = (ImageView) convertView
						.findViewById(R.id.indicatorImg);
				holder.titleTxt = (TextView) convertView
						.findViewById(R.id.titleTxt);
				holder.timeTxt = (TextView) convertView
						.findViewById(R.id.timeTxt);
				holder.filesizeTxt = (TextView) convertView
						.findViewById(R.id.filesizeTxt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			VideoListBean mediaBean = allVideos.get(position);
			holder.titleTxt.setText(mediaBean.getFilename());
			holder.titleTxt.setSelected(true);
			holder.timeTxt.setText(mediaBean.getDuration());
			holder.filesizeTxt.setText(mediaBean.getFilesize());

			// Gives the storage root that holds this file id. All three thumbnail paths below are
			// built on it.
			String fileLocated = GetVideoFiles.whereFileLocated(mediaBean
					.getFileid());
			String originalPath = fileLocated + "/.GalleryLocker/Videos/"
					+ titleTxt + "/" + mediaBean.getFilename();
			File generatedThumbnail = new File(fileLocated
					+ "/.GalleryLocker/Videos/" + titleTxt + "/"
					+ mediaBean.getThumbnailpath());
			if (generatedThumbnail.exists()) {
				holder.thumbnailImg
						.setImageBitmap(BitmapFactory
								.decodeFile(fileLocated
										+ "/.GalleryLocker/Videos/" + titleTxt
										+ "/" + mediaBean.getThumbnailpath()));
			} else if (originalPath.contains(".mp4")
					|| originalPath.contains(".3gp")
					|| originalPath.contains(".m4v")
					|| originalPath.contains(".flv")
					|| originalPath.contains(".avi")
					|| originalPath.contains(".wmv")
					|| originalPath.contains(".mkv")
					|| originalPath.contains(".mpeg")
					|| originalPath.contains(".VOB")
					|| originalPath.contains(".MOV")
					|| originalPath.contains(".MPEG4")
					|| originalPath.contains(".DivX")) {
				bitmapUtils.loadBitmap(
						VideoChildListHiddenActivity.this,
						fileLocated + "/.GalleryLocker/Videos/" + titleTxt
								+ "/" + mediaBean.getFileid(),
						holder.thumbnailImg);
			} else {
				bitmapUtils.loadBitmap(VideoChildListHiddenActivity.this,
						originalPath, holder.thumbnailImg);
			}

			// Indicators show only in selecting mode and only on selected beans, so leaving edit
			// mode hides them all on the next redraw.
			if (!selecting)
				holder.indicatorImg.setVisibility(View.GONE);
			else {
				if (mediaBean.isSelected()) {
					holder.indicatorImg.setVisibility(View.VISIBLE);
				} else
					holder.indicatorImg.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * index counts from 1 and feeds the progress text. For example, the second of five videos
	 * publishes the format with 2 and 5.
	 */
	private class DeleteTask extends AsyncTask<Void, String, Void> {

		int index = 1;

		@Override
		protected void onProgressUpdate(String... values) {
			updateProgressMessage(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(
					VideoChildListHiddenActivity.this, R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			TextView tv = (TextView) progressDialog
					.findViewById(R.id.tvPdMessage);
			progressWheel = (ProgressView) progressDialog
					.findViewById(R.id.progress_wheel);
			progressWheel.start();
			tv.setText(getString(R.string.deleting));
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return deleteFiles(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onDeleteFinished(result);
		}

		/**
		 * Each row is deleted before its file, and the file path is built from the row's folder
		 * name and file id. The loop runs on the background thread.
		 */
		private Void deleteFiles(Void[] params) {
			for (VideoListBean currVideo : selectedVideos) {
				publishProgress(String.format(
						getString(R.string.deleting_items), index++,
						selectedVideos.size()));
				dbCommunicator.deleteTableRow("lockedfiles",
						currVideo.getFileid());
				fileUtils.deleteFile(GetVideoFiles.getFileLocation(currVideo
						.getFileid())
						+ "/."
						+ "GalleryLocker"
						+ "/"
						+ "Videos/"
						+ currVideo.getFolderName()
						+ "/"
						+ currVideo.getFileid());
			}
			return null;
		}

		/**
		 * Result 1111 is set before finish. isLock is raised after finish is requested.
		 */
		protected void onDeleteFinished(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(VideoChildListHiddenActivity.this,
					getString(R.string.successfully_deleted),
					Toast.LENGTH_SHORT).show();

			setResult(1111, new Intent());
			finish();
			adapter.notifyDataSetChanged();
			isLock = true;
		}

		protected void updateProgressMessage(String... values) {
			if (progressDialog != null) {
				progressDialog.setMessage(values[0]);
			}
		}
	}

	/**
	 * failed stays true once any move throws. That suppresses the success toast, but the task
	 * still finishes with result 1111.
	 */
	private class UnLockingTask extends AsyncTask<Void, String, Void> {

		int index = 1;
		private File mainDir;
		boolean failed;

		@Override
		protected void onProgressUpdate(String... values) {
			updateProgressMessage(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(
					VideoChildListHiddenActivity.this, R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			TextView tv = (TextView) progressDialog
					.findViewById(R.id.tvPdMessage);
			progressWheel = (ProgressView) progressDialog
					.findViewById(R.id.progress_wheel);
			progressWheel.start();
			tv.setText(getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return unlockFiles(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onUnlockFinished(result);
		}

		private Void unlockFiles(Void[] params) {

			for (VideoListBean currVideo : selectedVideos) {

				publishProgress(String.format(
						getString(R.string.unlocking_items), index++,
						selectedVideos.size()));

				// The table row is deleted only after the file is moved, so a move that throws
				// keeps it.
				new File(GetVideoFiles.getFileLocation(currVideo.getFileid())
						+ "/GalleryLocker_UnLocked_Pic/" + "Videos/"
						+ currVideo.getFolderName()).mkdirs();
				// The directory handed to the media scanner after each video.
				mainDir = new File(
						GetVideoFiles.getFileLocation(currVideo.getFileid())
						+ "/GalleryLocker_UnLocked_Pic/" + "Videos/"
						+ currVideo.getFolderName());
				try {
					// The destination is built from the external storage root and always appends
					// ".mp4" to the stored file name. For folder "A" and name "clip", the path
					// after normalization ends in /./GalleryLocker_UnLocked_Pic/Videos/A/clip.mp4.
					fileUtils.moveFile(
							new File(currVideo.getThumbnailpath())
									.getAbsolutePath(),
							new File(Environment.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/."
									+ "/GalleryLocker_UnLocked_Pic/"
									+ "/"
									+ "Videos/"
									+ File.separator
									+ currVideo.getFolderName()
									+ File.separator
									+ currVideo.getFilename()
									+ ".mp4").getAbsolutePath());
					dbCommunicator.deleteTableRow("lockedfiles",
							currVideo.getFileid());
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
				}

				// A scan is requested for every video, including one whose move failed. The
				// completion callback does nothing.
				MediaScannerConnection.scanFile(
						VideoChildListHiddenActivity.this, new String[] { mainDir.getAbsolutePath() },
						null, new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {

							}
						});

			}
			return null;
		}

		/**
		 * Dismisses the dialog, shows the toast only when no move failed, then returns 1111 and
		 * finishes.
		 */
		protected void onUnlockFinished(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (!failed)
				Toast.makeText(VideoChildListHiddenActivity.this,
						getString(R.string.successfully_unlocked),
						Toast.LENGTH_SHORT).show();

			setResult(1111, new Intent());
			finish();
			isLock = true;
		}

		protected void updateProgressMessage(String... values) {
			if (progressDialog != null) {
				progressDialog.setMessage(values[0]);
			}
		}
	}

	/**
	 * In browsing mode a tap opens the locked file in a video chooser. In selecting mode it
	 * toggles the tapped bean's selection and its indicator.
	 */
	private class GridItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			VideoListBean videoListBean = allVideos.get(position);
			ImageView indicatorImg = (ImageView) view
					.findViewById(R.id.indicatorImg);
			// Read by the next onResume, which clears it and resets isResume.
			isRestoreClick = true;
			isVideo = true;

			if (!selecting) {

				// Keeps the pause caused by the player opening from finishing this screen.
				isHomePress = false;
				String filePath = GetVideoFiles
						.getFileLocation(videoListBean.getFileid())
						+ "/."
						+ "GalleryLocker"
						+ "/"
						+ "Videos/"
						+ titleTxt
						+ "/"
						+ videoListBean.getFileid();

				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(filePath)),
						"video/*");
				// The Intent is wrapped in a chooser, so the user picks the player each time.
				startActivity(Intent.createChooser(intent, "Choose Options"));

			} else {
				if (videoListBean.isSelected()) {
					videoListBean.setSelected(false);
					indicatorImg.setVisibility(View.GONE);
					selectedVideos.remove(videoListBean);
					updateTitleTextView();
				} else {
					videoListBean.setSelected(true);
					indicatorImg.setVisibility(View.VISIBLE);
					selectedVideos.add(videoListBean);
					updateTitleTextView();
				}
			}

		}

	}

	/**
	 * Runs on first start and on every return from a child screen, so the list always reflects the
	 * current database rows.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		isHomePress = true;
		loadHiddenFilesFromDB();
		updateGridView();
	}

	/**
	 * The call order matters: views are bound before init and addListener use them, and the
	 * interstitial is created before its first load.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.videochildlist_hidden_activity);

		bindView();
		initAdmobInterstitial(this);
		loadAdmobInterstitial();
		init();
		addListener();
		// passwordType must be set before onStart runs the first query. onCreate always finishes before
		// onStart, so reading it last here is still in time.
		loadSavePrefUser();
	}

	/**
	 * The progress dialog is dismissed to keep it from outliving the window, and the field is
	 * nulled so later callbacks skip it. isHomePress is set back to true at the end, so each clear
	 * covers exactly one pause.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		if (isHomePress) {
			Intent intent = new Intent();
			setResult(1234, intent);
			finish();
		}
		isHomePress=true;
		isLock = false;

	}

	/**
	 * isResume is cleared before super.onResume runs, so the parent sees the cleared value in this
	 * resume.
	 */
	@Override
	public void onResume() {
		if (isRestoreClick) {
			isRestoreClick = false;
			isResume = false;
		}
		super.onResume();
	}

	/**
	 * Handles the back and edit buttons. Other ids fall through to default and are ignored.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			isLock = true;
			break;

		case R.id.ibtnEdit:

			// While browsing, edit mode is off. Each tap flips between browsing and selecting.
			if (browsing) {
				selecting = true;
				llAddVideo.setVisibility(View.GONE);
				llEditVideoLock.setVisibility(View.VISIBLE);
				ibtnEdit.setImageResource(R.drawable.close);
				browsing = false;
				tvTitle.setText(String.format(getString(R.string.no_of_items_selected), selectedVideos.size()));
			} else {
				selecting = false;
				llAddVideo.setVisibility(View.VISIBLE);
				llEditVideoLock.setVisibility(View.GONE);
				setTitle(titleTxt);
				tvTitle.setText(titleTxt);

				// Leaving edit mode clears every bean's flag and removes it from the selection, so
				// no selection carries into the next edit session.
				for (VideoListBean videoListBean : allVideos) {
					videoListBean.setSelected(false);
					selectedVideos.remove(videoListBean);
				}
				ibtnEdit.setImageResource(R.drawable.edit);
				browsing = true;
			}
			updateGridView();
			updateTitleTextView();

			break;
		default:
			break;
		}

	}

	/**
	 * The ripple finishing on the empty-folder prompt opens the phone picker. The null view is
	 * acceptable because addFromPhoneVideoClicked never reads its argument.
	 */
	@Override
	public void onComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
		case R.id.rlAddImg:
			addFromPhoneVideoClicked(null);
			break;

		default:
			break;
		}

	}

}
