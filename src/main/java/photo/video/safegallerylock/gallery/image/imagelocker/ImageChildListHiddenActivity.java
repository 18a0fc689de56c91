/*
 * Shows the hidden images of one folder in a grid, read from the lockedfiles table by folder name
 * and stored password type, and lets the user view, select, unlock, delete or move them. onCreate
 * binds the views, starts loading an interstitial ad, reads the intent extras and sizes the cells.
 * onStart reloads the rows from the database every time the screen becomes visible. Selection
 * lives in two places that must agree: each ImageListBean's selected flag drives the overlay drawn
 * by ImageListAdapter, and selectedImages is the list that unlock, delete and move walk. Unlock
 * and delete run in AsyncTasks that close the screen with result 1111, while a move runs on a
 * plain thread and refreshes the grid on the UI thread.
 */
package photo.video.safegallerylock.gallery.image.imagelocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.view.CheckableRelativeLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.demo.RippleView;
import com.rey.material.widget.ImageButton;
import com.rey.material.widget.ListView;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.gallery.commonutils.Common;
import photo.video.safegallerylock.gallery.commonutils.DBCommunicator;
import photo.video.safegallerylock.gallery.commonutils.EPreferences;
import photo.video.safegallerylock.gallery.commonutils.FileUtils;
import photo.video.safegallerylock.gallery.commonutils.ThemeColorUtils;
import photo.video.safegallerylock.gallery.commonutils.Utils;
import photo.video.safegallerylock.gallery.gallerylock.TopParentActivity;
import photo.video.safegallerylock.gallery.image.datasources.ImageListBean;
import photo.video.safegallerylock.gallery.image.utils.GetImageFiles;
import photo.video.safegallerylock.gallery.image.utils.OpenFilesInDefaultView;

@SuppressLint("NewApi")
public class ImageChildListHiddenActivity extends TopParentActivity implements
		View.OnClickListener, RippleView.OnRippleCompleteListener {

	private ImageButton btnAddImgSymbol;
	/**
	 * Read in loadSavePrefUser and compared with the TAG column, so only rows stored under this
	 * password type are listed.
	 */
	private int passwordType;

	/**
	 * Controls
	 */
	GridView imageGrid;

	ImageButton unLockImageBut, deleteBut, moveBut, selectAllBut, addFromPhoneBut,
			addFromCameraBut;
	MenuItem editBut, cancelBut;
	ProgressView progressWheel;
	/**
	 * Labels for the move dialog, rebuilt from allFolders each time moveButtonClick opens it.
	 * FolderAdapter reads it by row position.
	 */
	private CharSequence folderNames[];
	private LinearLayout llAddImg,llEditImgLock;
	private CheckableRelativeLayout rlAddImg;
	private ImageButton ibtnEdit;
	private TextView tvTitle;
	/**
	 * True while the add bar is shown. The edit button in onClick flips it together with
	 * selecting.
	 */
	private boolean browsing = true;

	private Dialog moveDialog;
	private ProgressDialog progressDialog;

	final String TAG = "ImageChildListHiddenActivity";
	/**
	 * Folder names from the "allfolders" extra with this folder removed in init. These are the
	 * targets a move can choose from.
	 */
	ArrayList<String> allFolders = new ArrayList<String>();
	/**
	 * Backing list of ImageListAdapter, cleared and refilled by loadHiddenFilesFromDB. Grid
	 * positions index straight into it.
	 */
	ArrayList<ImageListBean> allImages = new ArrayList<ImageListBean>();
	OpenFilesInDefaultView openFile;
	DBCommunicator dbCommunicator;
	ImageListAdapter adapter;
	DisplayImageOptions options;
	FileUtils fileUtils;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private InterstitialAd mInterstitialAd;
	String titleTxt;
	/**
	 * selecting switches the grid between opening the viewer and toggling selection. isHomePress
	 * decides whether onPause closes the screen.
	 */
	boolean selecting, isHomePress = false;

	/**
	 * Holds the same bean objects as allImages. Unlock, delete and move all iterate over this
	 * list.
	 */
	ArrayList<ImageListBean> selectedImages = new ArrayList<ImageListBean>();
	private int deviceModel;
	/**
	 * Side of each square cell in pixels, set in init from the screen width. For example, a
	 * 1080-pixel screen with device model 2 gives 1080 / 4 = 270.
	 */
	private int imageWidth;
	private DisplayMetrics displayMetrics;

	private boolean isRestoreClick;

	/** Bind the view to their xml ScreenIds **/
	private void bindView() {
		imageGrid = (GridView) findViewById(R.id.imageGrid);
		unLockImageBut = (ImageButton) findViewById(R.id.unlockimages_but);
		deleteBut = (ImageButton) findViewById(R.id.delete_but);
		moveBut = (ImageButton) findViewById(R.id.move_images_but);
		selectAllBut = (ImageButton) findViewById(R.id.selectAllBut);
		addFromPhoneBut = (ImageButton) findViewById(R.id.add_from_phone_but);
		addFromCameraBut = (ImageButton) findViewById(R.id.add_from_camera_but);
		llAddImg = (LinearLayout) findViewById(R.id.llAddImg);
		llEditImgLock = (LinearLayout) findViewById(R.id.llEditImgLock);
		ibtnEdit = (ImageButton) findViewById(R.id.ibtnEdit);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnAddImgSymbol = (ImageButton) findViewById(R.id.btnAddImgSymbol);
		rlAddImg = (CheckableRelativeLayout) findViewById(R.id.rlAddImg);
	}

	@Override
	public void onBackPressed() {
		// isHomePress is left as it is here, so the onPause that follows also takes its finishing
		// branch.
		finish();
		isLock = true;
	}

	/** Add the event listener and handlers **/
	private void addListener() {
		imageGrid.setOnItemClickListener(new GridItemClickListener());
		ibtnEdit.setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		rlAddImg.setOnRippleCompleteListener(this);
	}

	public void addFromCamreaImageClicked(View view) {
		// Cleared so the pause caused by opening the camera screen does not finish this one. The
		// outputFolder extra names this folder as the destination.
		isHomePress = false;
		Intent i = new Intent(this, CameraPreviewActivity.class);
		isLock = true;
		i.putExtra("outputFolder", titleTxt);
		startActivityForResult(i, 0);
	}

	public void addFromPhoneImageClicked(View view) {
		isHomePress = false;
		// The picker is given this folder's name. The interstitial is shown only if one has
		// already loaded.
		isLoaded = false;
		Intent i = new Intent(this, ImageListActivity.class);
		i.putExtra("folder", titleTxt);
		startActivityForResult(i, 0);
		showAdmobIntrestitial();
	}

	public void backButClick(View view) {
		isLock = true;
		finish();
	}

	public void deleteClick(View view) {
		deleteProcess();
	}

	/** AsynTask to Delete the Hidden Files **/
	private class DeleteTask extends AsyncTask<Void, String, Void> {

		/**
		 * 1-based counter used in the progress text. With five selected images, the third pass
		 * formats 3 and 5 into the deleting_items string.
		 */
		int processedCount = 1;

		/**
		 * Runs on the background thread. For each selected bean it removes the database row first,
		 * then deletes the file at getFileLocation(fileid) +
		 * "/.GalleryLocker/Images/<folder>/<fileid>".
		 */
		protected Void deleteFiles(Void... params) {
			for (ImageListBean cf : selectedImages) {
				publishProgress(String.format(
						getString(R.string.deleting_items), processedCount++,
						selectedImages.size()));
				dbCommunicator.deleteTableRow("lockedfiles", cf.getFileid());
				fileUtils.deleteFile(GetImageFiles
						.getFileLocation(cf.getFileid())
						+ "/."
						+ "GalleryLocker"
						+ "/"
						+ "Images/"
						+ cf.getFolderName()
						+ "/"
						+ cf.getFileid());
			}
			return null;
		}

		/**
		 * Runs on the UI thread through onPostExecute. It closes the screen with result 1111
		 * instead of refreshing the grid in place.
		 */
		protected void finishDelete(Void results) {
			super.onPostExecute(results);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(ImageChildListHiddenActivity.this,
					getString(R.string.successfully_deleted), Toast.LENGTH_SHORT)
					.show();
			setResult(1111, new Intent());
			finish();
			adapter.notifyDataSetChanged();
			isLock = true;
		}

		/**
		 * values[0] is the single string passed to publishProgress in deleteFiles.
		 */
		protected void showProgressMessage(String... values) {
			if (progressDialog != null) {
				progressDialog.setMessage(values[0]);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			return deleteFiles(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			finishDelete(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Built on the UI thread before the background loop starts. It is stored in the shared
			// progressDialog field, which onPause dismisses and sets to null; that is why the
			// later callbacks check for null.
			progressDialog = new ProgressDialog(
					ImageChildListHiddenActivity.this,R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			// The custom layout's views only exist after setContentView, so the lookups below must
			// follow this call.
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
		protected void onProgressUpdate(String... values) {
			showProgressMessage(values);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Any open progress dialog is dismissed and dropped when the screen pauses. A running
		// task's later callbacks then see null and skip it.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		// isHomePress is still true only if nothing cleared it before this pause, such as opening
		// the camera, picker or viewer. In that case the screen closes with result 1234.
		if (isHomePress) {
			setResult(1234, new Intent());
			finish();
		}
		// Set again after every pause, so a path that should not close the screen must clear it
		// just before starting the other activity.
		isHomePress = true;
		isLock = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen that ends with 1234 passes the same code upward and closes this screen
		// too, so the chain of screens unwinds.
		if (resultCode == 1234) {
			setResult(1234, new Intent());
			finish();
		}
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set before reloading, so any pause from here on closes the screen unless a navigation
		// path clears the flag.
		isHomePress = true;
		// Reloading on every start picks up images that were added or changed by the camera,
		// picker or viewer screens.
		loadHiddenFilesFromDB();
		updateGridView();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Frees the loader's memory cache. The thumbnails are fetched again through displayImage
		// when the grid redraws.
		imageLoader.clearMemoryCache();
	}

	public void imageUnLockButtonClick(View view) {
		imageUnlockProcess();
	}

	/** Image Unlock Process by unlocking the Hidden Files **/
	private void imageUnlockProcess() {
		// With nothing selected, only a toast is shown and no dialog opens.
		if (selectedImages.size() == 0) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.select_img_to_unlock),
					Toast.LENGTH_SHORT).show();
		} else if (selectedImages.size() > 0) {
			SimpleDialog.Builder builder = new SimpleDialog.Builder(
					R.style.SimpleDialogLight) {

				@Override
				public void onPositiveActionClicked(DialogFragment fragment) {
					// The task starts first. isHomePress is then cleared so the next onPause does
					// not take its finishing branch.
					new UnLockingTask().execute();
					isHomePress = false;
					super.onPositiveActionClicked(fragment);
				}

				@Override
				public void onNegativeActionClicked(DialogFragment fragment) {
					super.onNegativeActionClicked(fragment);
				}

			};

			// With three images selected, the message reads the confirm string, then " 3 ", then
			// the images string and " ?".
			builder.message(
					getResources().getString(R.string.are_u_sure_u_want_to_unlock)
							+ " "
							+ selectedImages.size()
							+ " "
							+ getResources().getString(R.string.images) + " ?")
					.positiveAction(
							getResources().getString(R.string.unlock))
					.negativeAction(
							getResources().getString(R.string.cancel));

			DialogFragment fragment = DialogFragment.newInstance(builder);
			fragment.show(getSupportFragmentManager(),
					"a");
		}
	}

	public void moveButtonClick(View view) {
		if (selectedImages.size() == 0) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.select_images_to_move),
					Toast.LENGTH_SHORT).show();
		} else {
			// The array is built from allFolders just before the adapter is created, so
			// folderNames[position] and adata.get(position) name the same folder.
			folderNames = allFolders
					.toArray(new CharSequence[allFolders.size()]);
			// The array is empty when the intent listed no folder other than this one.
			if (folderNames.length == 0) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.no_other_folder_to_move),
						Toast.LENGTH_SHORT).show();
			} else {
				moveDialog=new Dialog(this,R.style.dialog);
				moveDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				moveDialog.setContentView(R.layout.move_folder_custom_dialog);
				ListView lv=(ListView) moveDialog.findViewById(R.id.lvAddFolder);
				// The adapter gets the live selectedImages list, not a copy. The move thread walks
				// it, and the UI runnable clears it afterwards.
				lv.setAdapter(new FolderAdapter(allFolders, selectedImages));
				moveDialog.show();
			}
		}
	}

	/**
	 * One row per target folder. Tapping a row moves every selected image into that folder on a
	 * background thread.
	 */
	class FolderAdapter extends ArrayAdapter<String> {

		private ArrayList<String> adata;
		private ArrayList<ImageListBean> selectedImg;

		public FolderAdapter(ArrayList<String> data,ArrayList<ImageListBean> selectedImages) {
			// Rows are not built from the layout passed here, because getView inflates row_spn
			// itself.
			super(ImageChildListHiddenActivity.this, R.layout.move_folder_custom_dialog, data);
			adata = data;
			selectedImg=selectedImages;
		}

		/**
		 * Called on every getView, so the label and click listener are rebound each time a row
		 * view is reused.
		 */
		private void bindView(final int position, View view) {
			com.rey.material.widget.TextView tv=(com.rey.material.widget.TextView) view.findViewById(R.id.row_spn_tv);
			tv.setText(folderNames[position]);
			tv.setTextColor(Color.BLACK);
			tv.setOnClickListener(new View.OnClickListener() {
				
				private ImageListBean imageListBean;

				@Override
				public void onClick(View v) {
					// Closes the folder picker, shows a progress dialog, and hands the work to a
					// new thread so the UI thread is not blocked.
					moveDialog.dismiss();
					progressDialog = new ProgressDialog(
							ImageChildListHiddenActivity.this,R.style.dialog);
					progressDialog
							.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog.show();
					progressDialog.setContentView(R.layout.progress_dialog);
					TextView tv = (TextView) progressDialog
							.findViewById(R.id.tvPdMessage);
					progressWheel = (ProgressView) progressDialog
							.findViewById(R.id.progress_wheel);
					progressWheel.start();
					tv.setText("Move Images");
					progressDialog.setCancelable(false);
					progressDialog.setProgress(0);
				    final int position_=position;
					// Each file moves from its thumbnail path into a sibling folder under the same
					// grandparent. For example, .../Images/Trips/abc moved to Family becomes
					// .../Images/Family/abc. The database row's path is then updated, with the new
					// path first and the old path second.
					Thread th = new Thread(new Runnable() {
						private File file;

						@Override
						public void run() {
							for (ImageListBean imageListBean2 : selectedImg) {
								// The current bean is kept in the listener's field so the folder
								// update after the try block sees it.
								imageListBean = imageListBean2;
									try {
										file = new File(imageListBean.getThumbnailpath());
										fileUtils.moveFile(file
												.getAbsolutePath(), new File(
										file.getParentFile()
												.getParentFile(),
												adata.get(position_)+File.separator
														+file.getName())
										.getAbsolutePath());
										dbCommunicator.updateThumbnailPath(
												new File(file.getParentFile()
														.getParentFile(),
														adata.get(position_)+File.separator
																+file.getName())
														.getAbsolutePath(),
														file.getAbsolutePath(),
												"lockedfiles");
									} catch (IOException e) {
										e.printStackTrace();
										// On failure the folder update is skipped, so that image
										// keeps its old folder value and stays listed here.
										continue;
									}
								// After the file is moved, the row's folder value is set to the
								// chosen folder, so the image leaves this folder's query.
								dbCommunicator.updateFolderValues(adata.get(position_),
										imageListBean.getFileid(), "lockedfiles");
							}
							// Grid and title changes must run on the UI thread. The reload drops
							// the moved rows. If selection mode is still on, the title then shows
							// a count of zero.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									loadHiddenFilesFromDB();
									updateGridView();
									selectedImages.clear();
									updateTitleTextView();
									// The dialog may already be null if onPause ran while the
									// thread was working.
									if (progressDialog != null)
										progressDialog.dismiss();
								}
							});
						}
					});
					th.start();
				
				
				}
			});
		}

		private View newView(ViewGroup parent) {
			return (getLayoutInflater().inflate(R.layout.row_spn, parent, false));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and only a missing one is inflated.
			View row = convertView;
			if (row == null)
				row = newView(parent);
			bindView(position, row);
			return (row);
		}
	};

	/** AsynTask for the unlock Hidden Files **/
	private class UnLockingTask extends AsyncTask<Void, String, Void> {

		/**
		 * Drives the "n of total" progress text, counting from 1.
		 */
		int processedCount = 1;
		/**
		 * Set when any move throws. It only suppresses the success toast; the screen still closes.
		 */
		boolean failed;

		@SuppressLint("StringFormatInvalid")
		protected Void unlockFiles(Void... params) {
			for (final ImageListBean imageListBean : selectedImages) {
				publishProgress(String.format(
						getString(R.string.unlocking_items), processedCount++,
						selectedImages.size()));
				// The row is removed only after the move. A move that throws keeps the row, and the
				// loop goes on with the next image.
				new File(
						GetImageFiles.getFileLocation(imageListBean.getFileid())
						+ "/GalleryLocker_UnLocked_Pic/"
						+ "Images/" + imageListBean.getFolderName()).mkdirs();
				// The target is under the external storage root, in
				// GalleryLocker_UnLocked_Pic/Images/<folder>, named by the bean's filename plus
				// ".jpg". For example, filename beach in folder Trips becomes
				// .../Images/Trips/beach.jpg.
				try {
					fileUtils.moveFile(new File(imageListBean.getThumbnailpath())
							.getAbsolutePath(), new File(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/."
									+ "/GalleryLocker_UnLocked_Pic/"
									+ "/"
									+ "Images/"
									+ File.separator
									+ imageListBean.getFolderName()
									+ File.separator
									+ imageListBean.getFilename()+".jpg")
							.getAbsolutePath());
					dbCommunicator.deleteTableRow("lockedfiles",
							imageListBean.getFileid());
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
				}
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(
					ImageChildListHiddenActivity.this,R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			TextView tv = (TextView) progressDialog
					.findViewById(R.id.tvPdMessage);
			progressWheel = (ProgressView) progressDialog
					.findViewById(R.id.progress_wheel);
			progressWheel.start();
			// This label stays until the first onProgressUpdate sets the per-item message.
			tv.setText(getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);

		}

		@Override
		protected void onProgressUpdate(String... values) {
			showProgressMessage(values);
		}

		protected void showProgressMessage(String... values) {
			if (progressDialog != null) {
				progressDialog.setMessage(values[0]);
			}
		}

		/**
		 * Runs on the UI thread once all selected images have been processed. It closes the screen
		 * with result 1111, the same code as delete.
		 */
		protected void finishUnlock(Void results) {
			super.onPostExecute(results);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (!failed)
				Toast.makeText(ImageChildListHiddenActivity.this,
						getString(R.string.successfully_unlocked),
						Toast.LENGTH_SHORT).show();
			setResult(1111, new Intent());
			finish();
			adapter.notifyDataSetChanged();
			isLock = true;
		}

		@SuppressLint("StringFormatInvalid")
		@Override
		protected Void doInBackground(Void... params) {
			return unlockFiles(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			finishUnlock(result);
		}

	}

	/** Inner Class for the Grid Item View **/
	public class ImageListAdapter extends BaseAdapter {

		public Activity context;
		public LayoutInflater inflater;

		public ImageListAdapter(Activity context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public Object getItem(int position) {
			return allImages.get(position);
		}

		@Override
		public int getCount() {
			return allImages.size();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated without a parent. Its size is set below from imageWidth rather than
				// from layout parameters.
				convertView = inflater.inflate(R.layout.imagechildlist_items,
						null);
				holder.parentLayout = (RelativeLayout) convertView
						.findViewById(R.id.parent_layout);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageview1);
				holder.indicatorView = (ImageView) convertView
						.findViewById(R.id.indicatorImg);
				holder.overlayView = (ImageView) convertView
						.findViewById(R.id.dullOverlay);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ImageListBean imageListBean = allImages.get(position);
			// Width and height both use imageWidth, so every cell is square and matches the grid's
			// column width set in init.
			holder.parentLayout.getLayoutParams().width = imageWidth;
			holder.parentLayout.getLayoutParams().height = imageWidth;
			imageLoader.displayImage("file://"+imageListBean.getThumbnailpath(),
					holder.imageView, options);
			// Views are recycled, so both branches set visibility explicitly. The overlay shows
			// only in selection mode on a selected bean.
			if (!selecting) {
				holder.indicatorView.setVisibility(View.GONE);
				holder.overlayView.setVisibility(View.GONE);
			} else {
				if (imageListBean.isSelected()) {
					holder.indicatorView.setVisibility(View.VISIBLE);
					holder.overlayView.setVisibility(View.VISIBLE);
				} else {
					holder.indicatorView.setVisibility(View.GONE);
					holder.overlayView.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		private class ViewHolder {
			RelativeLayout parentLayout;
			ImageView imageView;
			ImageView indicatorView, overlayView;
		}
	}

	/**
	 * Must run after bindView, because it writes to tvTitle and imageGrid.
	 */
	private void init() {
		openFile = new OpenFilesInDefaultView();
		dbCommunicator = new DBCommunicator(this);
		fileUtils = new FileUtils();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_image)
				.showImageForEmptyUri(R.drawable.ic_image)
				.showImageOnFail(R.drawable.ic_image).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		allFolders = getIntent().getStringArrayListExtra("allfolders");
		// Concatenating with "" turns a missing extra into the text "null" instead of a null
		// reference.
		titleTxt = getIntent().getStringExtra("foldername") + "";
		tvTitle.setText(getIntent().getStringExtra("foldername"));
		// The current folder is removed so it cannot be offered as a move target.
		allFolders.remove(titleTxt);
		deviceModel = Common.getDeviceModel(this);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Device model picks the column count: 3, 4 or 7. For example, a 1080-pixel width with
		// model 1 gives 360. Any other model leaves imageWidth at 0.
		if (deviceModel == 1) {
			imageWidth = displayMetrics.widthPixels / 3;
		} else if (deviceModel == 2) {
			imageWidth = displayMetrics.widthPixels / 4;
		} else if (deviceModel == 3) {
			imageWidth = displayMetrics.widthPixels / 7;
		}
		imageGrid.setColumnWidth(imageWidth);
	}

	/**
	 * With nothing selected, only a toast is shown. Otherwise a confirm dialog starts DeleteTask
	 * on its positive action.
	 */
	private void deleteProcess() {
		if (selectedImages.size() == 0) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.select_images_to_delete),
					Toast.LENGTH_SHORT).show();
		} else {

			SimpleDialog.Builder builder = new SimpleDialog.Builder(
					R.style.SimpleDialogLight) {

				@Override
				public void onPositiveActionClicked(DialogFragment fragment) {
					new DeleteTask().execute();
					super.onPositiveActionClicked(fragment);
				}

				@Override
				public void onNegativeActionClicked(DialogFragment fragment) {
					super.onNegativeActionClicked(fragment);
				}

			};

			builder.message(
					getResources().getString(R.string.are_you_sure_u_want_to_delete) + " "
							+ selectedImages.size()
							+ " "
							+ getResources().getString(R.string.images) + " ?")
					.positiveAction(
							getResources().getString(R.string.delete))
					.negativeAction(
							getResources().getString(R.string.cancel));

			DialogFragment fragment = DialogFragment.newInstance(builder);
			fragment.show(getSupportFragmentManager(),
					"a");
			
		}

	}

	/** Update Grid view **/
	private void updateGridView() {
		// The adapter is created and attached once; later calls only notify it. An empty list
		// shows the add-image panel and switches the edit icon.
		if (allImages != null && allImages.size() > 0) {
			if (adapter == null) {
				adapter = new ImageListAdapter(this);
				imageGrid.setAdapter(adapter);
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

	/** Load Saved Preference User **/
	private void loadSavePrefUser() {
		// Defaults to 0 when no preference is stored.
		passwordType=EPreferences.getInstance(this).getPreferencesInt(
				"check_password_type", 0);
		}

	/** Load the hidden images of this folder from the database **/
	private void loadHiddenFilesFromDB() {
		allImages.clear();
		SQLiteDatabase mydb = dbCommunicator.dbhelper.getReadableDatabase();
		try {
			// Rows are matched on filepath against this folder's name and on TAG against the
			// password type. Because the query selects all columns, the reads below depend on
			// column order: id, folder, filename, thumbnail path, tag.
			Cursor cursor = mydb.rawQuery(
					"select * from lockedfiles where type='image' and filepath=? AND  TAG = ?",
					new String[] { titleTxt, String.valueOf(passwordType) });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					ImageListBean imageListBean = new ImageListBean();
					imageListBean.setFileid(cursor.getString(0));
					imageListBean.setFolderName(cursor.getString(1));
					imageListBean.setFilename(cursor.getString(2));
					imageListBean.setThumbnailpath(cursor.getString(3));
					imageListBean.setTAG(cursor.getInt(4));
					// Rows with an empty filename are left out of the grid.
					if (!TextUtils.isEmpty(cursor.getString(2)))
						allImages.add(imageListBean);
				} while (cursor.moveToNext());
			}
			cursor.close();
			mydb.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Inner Class for the grid item click
	 */
	private class GridItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {

			// Outside selection mode, a tap opens the viewer. In selection mode it toggles the
			// bean and updates the tapped cell's views directly, without redrawing the grid.
			ImageListBean listBean = allImages.get(position);
			final ImageView indicatorView = (ImageView) view
					.findViewById(R.id.indicatorImg);
			final ImageView overlayView = (ImageView) view
					.findViewById(R.id.dullOverlay);
			if (!selecting) {
				isHomePress = false;
				Intent i = new Intent(ImageChildListHiddenActivity.this,
						ImageViewerActivity.class);
				isResume = false;
				// The whole list goes as a Serializable extra, together with the tapped position,
				// so the viewer can page through every image.
				i.putExtra("childlist", allImages);
				i.putExtra("position", position);
				startActivityForResult(i, 0);

			} else {
				if (listBean.isSelected()) {
					listBean.setSelected(false);
					indicatorView.setVisibility(View.GONE);
					overlayView.setVisibility(View.GONE);
					selectedImages.remove(listBean);
					updateTitleTextView();
				} else {
					listBean.setSelected(true);
					indicatorView.setVisibility(View.VISIBLE);
					overlayView.setVisibility(View.VISIBLE);
					selectedImages.add(listBean);
					updateTitleTextView();
				}
			}

		}
	}

	/**
	 * Select or unselect all images
	 */
	public void selectAllClicked(View view) {
		// The button's tag must hold integer text. Tag 1 means the next tap selects all; tag 2
		// means it clears all.
		final ImageButton imageButton = (ImageButton) view;
		int tag = Integer.parseInt(imageButton.getTag().toString());
		if (tag == 1) {
			// Cleared first so selecting all twice does not add duplicates.
			selectedImages.clear();
			for (ImageListBean bean : allImages) {
				bean.setSelected(true);
				selectedImages.add(bean);
			}
			imageButton.setTag(2);
			imageButton.setImageResource(R.drawable.unselect_all);
		} else {
			for (ImageListBean bean : allImages) {
				bean.setSelected(false);
				selectedImages.remove(bean);
			}
			imageButton.setTag(1);
			imageButton.setImageResource(R.drawable.select_all);
		}
		// Redraws the grid so every cell's overlay matches its bean's new flag.
		updateGridView();
		updateTitleTextView();
	}

	/**
	 * Update the title text view
	 */
	private void updateTitleTextView() {
		// While selecting, or whenever something is selected, the title shows the count. Otherwise
		// it shows the folder name.
		if (selectedImages.size() > 0 || selecting) {
			tvTitle.setText(String.format(
					getString(R.string.no_of_items_selected),
					selectedImages.size()));
			setTitle(String.format(getString(R.string.no_of_items_selected),
					selectedImages.size()));
		} else {
			setTitle(titleTxt);
			tvTitle.setText(titleTxt);
		}
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen. The edit button toggles between browsing and selection mode.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			isLock = true;
			break;

		case R.id.ibtnEdit:
			// While browsing, the tap enters selection mode and
			// swaps the add bar for the edit bar.
			if (browsing) {
				selecting = true;
				llAddImg.setVisibility(View.GONE);
				llEditImgLock.setVisibility(View.VISIBLE);
				ibtnEdit.setImageResource(R.drawable.close);
				browsing = false;
				tvTitle.setText(String.format(
						getString(R.string.no_of_items_selected),
						selectedImages.size()));
			} else {
				selecting = false;
				llAddImg.setVisibility(View.VISIBLE);
				llEditImgLock.setVisibility(View.GONE);
				setTitle(titleTxt);
				tvTitle.setText(titleTxt);
				// Leaving selection mode clears every bean's flag and removes it from
				// selectedImages.
				for (ImageListBean bean : allImages) {
					bean.setSelected(false);
					selectedImages.remove(bean);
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

	@Override
	public void onComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
		case R.id.rlAddImg:
			addFromPhoneImageClicked(null);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagechildlist_hidden_activity);
		bindView();
		initAdmobInterstitial(this);
		loadAdmobInterstitial();
		init();
		addListener();
		// Must run before onStart, whose query filters rows by passwordType. With no stored preference
		// the value is 0.
		loadSavePrefUser();
		// The symbol is tinted with the theme's accent colour.
		btnAddImgSymbol.setBackgroundDrawable(Utils.getTintDrawable(this,
				R.drawable.from_phone_msg, ThemeColorUtils.getColorAccent(this)));
	}

	/**
	 * Admob adding
	 * 
	 * @param context
	 */
	private void initAdmobInterstitial(Context context) {
		// Creates the interstitial with the ad unit id from resources. Loading starts separately
		// in loadAdmobInterstitial.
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
				super.onAdClosed();
				// A new ad is requested after each close, so a later showAdmobIntrestitial has one
				// ready.
				loadAdmobInterstitial();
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
		if (mInterstitialAd != null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
		}
	}

	private void showAdmobIntrestitial() {
		// Nothing happens if no ad has loaded yet.
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

}
