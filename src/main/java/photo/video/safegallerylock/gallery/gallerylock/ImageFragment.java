/*
 * Shows the locked image folders as a grid and lets the user open, rename, unlock or delete a
 * folder. On start, LoadingTask reads the lockedfiles rows whose type is image and whose TAG
 * equals passwordType off the UI thread. It groups those rows into one AllImageListBean per
 * folder, then swaps the new lists into the fields and refreshes the grid. A long press opens a
 * menu that routes to doLongClick, whose dialogs start DeleteTask, UnLockingTask or an in-place
 * rename, each followed by a fresh LoadingTask. The two work tasks share the progressDialog field,
 * which onPause dismisses and clears.
 */
package photo.video.safegallerylock.gallery.gallerylock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.gallery.commonutils.Common;
import photo.video.safegallerylock.gallery.commonutils.DBCommunicator;
import photo.video.safegallerylock.gallery.commonutils.EPreferences;
import photo.video.safegallerylock.gallery.commonutils.FileUtils;
import photo.video.safegallerylock.gallery.commonutils.Utility;
import photo.video.safegallerylock.gallery.commonutils.Utils;
import photo.video.safegallerylock.gallery.image.datasources.AllImageListBean;
import photo.video.safegallerylock.gallery.image.datasources.ImageListBean;
import photo.video.safegallerylock.gallery.image.imagelocker.ImageChildListHiddenActivity;
import photo.video.safegallerylock.gallery.image.utils.GetImageFiles;

public class ImageFragment extends Fragment {
	GridView imageGrid;
	ImageListAdapter adapter;
	/**
	 * One entry per folder, in the order its first row came from the database; a grid position is
	 * an index into this list and into allFolders.
	 */
	ArrayList<AllImageListBean> allImages;
	private ImageListBean imageListBean;
	private SimpleDialog.Builder builder;
	final String TAG = "ImageListHiddenActivity";
	private ProgressDialog progressDialog;
	/**
	 * Static, so every instance shares these lists; init() replaces them, and each reload hands
	 * over the new ones that loadHiddenFilesFromDB() filled.
	 */
	static ArrayList<String> allFiles;
	static ArrayList<String> allFolders;
	DBCommunicator dbCommunicator;
	public ArrayList<String> oldVideoFiles;

	DisplayImageOptions options;
	private int deviceModel;
	private DisplayMetrics displayMetrics;
	private int imageWidth;
	private int spaceValue;
	/**
	 * Read from the check_password_type preference (default 0); it filters every query by the TAG
	 * column and is passed to the rename and delete database calls.
	 */
	private int passwordType;
	private LinearLayout llAddFolder;
	ProgressView progressWheel;
	View inflate;
private	TextView tvAddImageFolder;

	FileUtils fileUtils;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Posts the delayed overlay hide in the adapter's touch listener.
	 */
	Handler handler;

	/**
	 * Clears the image loader's memory cache for each new instance; allImages starts empty so the
	 * grid and click handlers see zero folders before the first load.
	 */
	public ImageFragment() {
		imageLoader.clearMemoryCache();
		allImages = new ArrayList<AllImageListBean>();
		handler = new Handler();
	}

	/** click event listener bind */
	private void addListener() {

		// A tap opens the folder, and a long press opens the rename, unlock and delete menu.
		imageGrid.setOnItemClickListener(new GridItemClickListener());
		imageGrid.setOnItemLongClickListener(new GridItemLongClickListener());
		inflate.findViewById(R.id.btnAddImgSymbol)
				.setBackgroundDrawable(Utils.getTintDrawable(getActivity(), R.drawable.ic_add,getResources().getColor(R.color.gray_300)));

		// passwordType is read in loadSavePrefUser(), which must run before this method.
		if(passwordType==1){
			tvAddImageFolder.setText(getResources().getString(R.string.create_new_folder_lets_start_import_your_fake_images));
		}

	}

	/** Bind view component into class */
	private void bindView() {

		imageGrid = (GridView) inflate.findViewById(R.id.imageGrid);
		llAddFolder=(LinearLayout)inflate.findViewById(R.id.llAddFolder);
		tvAddImageFolder = (TextView)inflate.findViewById(R.id.tvAddImageFolder);

	}

	/** do long click event */
	private void doLongClick(String method, AllImageListBean allImageListBean) {
		// The method strings must match exactly the ones GridItemLongClickListener passes:
		// "Delete", "Rename" and "UnLock Folder".
		if (method.equals("Delete")) {

			SimpleDialog.Builder deleteBuilder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
				@Override
				public void onNegativeActionClicked(DialogFragment fragment) {

					super.onNegativeActionClicked(fragment);
				}

				@Override
				public void onPositiveActionClicked(DialogFragment fragment) {

					// Nothing is deleted until the user confirms; the task gets the folder's child
					// list and name as they were when the menu opened.
					DeleteTask deleteTask = new DeleteTask(
							allImageListBean.getChildList(),
							allImageListBean.getFoldername());
					deleteTask.execute();

					super.onPositiveActionClicked(fragment);
				}
			};

			deleteBuilder
					.message(getResources().getString(R.string.are_you_sure_u_want_to_delete)
							+ " "
							+ allImageListBean.getFoldername()
							+ " "
							+ getResources().getString(R.string.folder))
					.positiveAction(
							getResources().getString(R.string.delete))
					.negativeAction(
							getResources().getString(R.string.cancel));

			// Every dialog in this method is shown with the same tag "a".
			DialogFragment fragment = DialogFragment.newInstance(deleteBuilder);
			fragment.show(getFragmentManager(), "a");
		} else if (method.equals("Rename")) {
			builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

				@Override
				protected void onBuildDone(Dialog dialog) {
					// Stretches the rename dialog to full width so the name field fits.
					dialog.layoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);

				}

				@Override
				public void onNegativeActionClicked(DialogFragment fragment) {

					super.onNegativeActionClicked(fragment);

				}

				@Override
				public void onPositiveActionClicked(DialogFragment fragment) {
					// The name field comes from layout_dialog_custom, set as contentView below.
					EditText editText = (EditText) fragment.getDialog()
							.findViewById(R.id.custom_et_password);
					String foldername = editText.getText().toString();
					// Blank or whitespace-only input goes to the else branch, which shows
					// enter_folder_name and skips the super call.
					if (editText.getText().toString().trim().length() > 0) {
						// Compares the untrimmed input with the current name, so "Trip " and
						// "Trip" count as different here.
						if (foldername.equals(allImageListBean
								.getFoldername()))
							Toast.makeText(
									getActivity(),
									getString(R.string.folder_already_exists),
									Toast.LENGTH_SHORT).show();

						else {
							if (foldername.length() != 0) {

								// The folder row, its thumbnail paths and its directory are
								// renamed only if the trimmed name is not already a folder.
								if (!allFolders.contains(foldername.trim())) {
									dbCommunicator.updateRenameFolder(
											foldername, allImageListBean
													.getFoldername(),
											"lockedfiles", "image", passwordType);

								// Each thumbnail keeps its file name but moves under the new
								// folder name. For example, X/Trip/a.jpg renamed to Beach: parent
								// of parent is X, giving X/Beach/a.jpg.
								for (int i = 0; i < allImageListBean
										.getChildList().size(); i++) {
									File image = new File(allImageListBean
											.getChildList().get(i)
											.getThumbnailpath());

									File newThumbnail = new File(image.getParentFile()
											.getParentFile(), foldername
											+ File.separator + image.getName());

									String newPath = newThumbnail.getAbsolutePath();
									dbCommunicator.updateThumbnailPath(newPath,
											image.getAbsolutePath(),
											"lockedfiles");
								}
								// The directory moved is external storage plus
								// /.GalleryLocker/Images/ plus the old name; f2 is the same path
								// with the new name.
								File f = new File(
										Environment
												.getExternalStorageDirectory()
												+ "/.GalleryLocker/Images/"
												+ allImageListBean
														.getFoldername());
								File f2 = new File(
										Environment
												.getExternalStorageDirectory()
												+ "/.GalleryLocker/Images/"
												+ foldername);
								f.renameTo(f2);
								}
							}

							// Reloads whether or not a rename happened, so the grid reflects the
							// database as it now stands.
							LoadingTask task = new LoadingTask();
							task.execute();


							for (int i = 0; i < allImageListBean
									.getChildList().size(); i++) {
								if (foldername.equals(allImageListBean
										.getFoldername()))
									Toast.makeText(
											getActivity(),
											getString(R.string.folder_already_exists),
											Toast.LENGTH_SHORT).show();
							}
						}

						// Only reached for non-blank input.
						super.onPositiveActionClicked(fragment);
					} else {
						Toast.makeText(getActivity(),
								getResources().getString(R.string.enter_folder_name),
								Toast.LENGTH_SHORT).show();

					}

				}
			};

			builder.title(getResources().getString(R.string.rename_folder))
					.positiveAction(
							getResources().getString(R.string.rename))
					.negativeAction(
							getResources().getString(R.string.cancel))
					.contentView(R.layout.layout_dialog_custom);

			DialogFragment fragment = DialogFragment.newInstance(builder);
			fragment.show(getFragmentManager(), "a");
		}
		// A separate if, not an else-if, but the method strings are distinct, so only one dialog
		// is built per call.
		if (method.equals("UnLock Folder")) {
			builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
				@Override
				public void onNegativeActionClicked(DialogFragment fragment) {

					super.onNegativeActionClicked(fragment);
				}

				@Override
				public void onPositiveActionClicked(DialogFragment fragment) {

					// The unlock task works on the folder's child list as captured when the menu
					// opened.
					UnLockingTask unLockingTask = new UnLockingTask(
							allImageListBean.getChildList());
					unLockingTask.execute();

					super.onPositiveActionClicked(fragment);
				}
			};

			builder.message(getResources().getString(R.string.are_you_sure_u_want_to_unlock_folder) + " "
					+ allImageListBean.getFoldername() + " ?")
					.positiveAction(getResources().getString(R.string.unlock))
					.negativeAction(getResources().getString(R.string.cancel));

			DialogFragment fragment = DialogFragment.newInstance(builder);
			fragment.show(getFragmentManager(), "a");
		}

	}

	/**
	 * Lets code holding a fragment instance give it a dialog, which onPause will then dismiss.
	 */
	static void fragmentProgressDilaog(ImageFragment imageFragment,
			ProgressDialog progressDilaog) {
		imageFragment.progressDialog = progressDilaog;
	}

	/** initialize component into class */
	private void init() {

		// A placeholder; doLongClick replaces it with a specific dialog builder each time.
		builder = new SimpleDialog.Builder();
		dbCommunicator = new DBCommunicator(getActivity());
		fileUtils = new FileUtils();

		// Folder covers show ic_image while loading, for an empty URI and on failure; they are
		// cached in memory and decoded with power-of-two downsampling in RGB_565, two bytes per
		// pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_image)
				.showImageForEmptyUri(R.drawable.ic_image)
				.showImageOnFail(R.drawable.ic_image).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Fresh empty lists until the first LoadingTask hands over its filled ones.
		allFiles = new ArrayList<String>();
		allFolders = new ArrayList<String>();

		// Device models 1, 2 and 3 split the screen width by 2, 3 and 4; any other value leaves
		// imageWidth at 0.
		deviceModel = Common.getDeviceModel(getActivity());

		displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		if (deviceModel == 1) {
			imageWidth = (displayMetrics.widthPixels / 2);
		} else if (deviceModel == 2) {
			imageWidth = (displayMetrics.widthPixels / 3);
		} else if (deviceModel == 3) {
			imageWidth = (displayMetrics.widthPixels / 4);
		}

		// A quarter of the cell goes to spacing. With widthPixels 1080 and model 2: 360 per cell,
		// spaceValue 90, column width 270, vertical spacing 45.
		spaceValue = imageWidth / 4;

		imageWidth = imageWidth - spaceValue;

		imageGrid.setColumnWidth(imageWidth);
		imageGrid.setVerticalSpacing(spaceValue / 2);
		dbCommunicator = new DBCommunicator(getActivity());

	}

	/**
	 * get all image file data with DB, into the given lists: LoadingTask fills its own off the UI
	 * thread, so the grid never reads a list while it is refilled
	 */
	private void loadHiddenFilesFromDB(ArrayList<String> allFiles, ArrayList<String> allFolders,
			ArrayList<AllImageListBean> allImages) {
		// Clears all three lists so a reused list starts empty.
		allFiles.clear();
		allFolders.clear();
		allImages.clear();

		SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();
		try {

			// Columns are read by index: 0 file id, 1 folder name, 2 file name, 3 thumbnail path,
			// 4 TAG; passwordType is compared as text.
			Cursor cursor = db
					.rawQuery(
							"select * from lockedfiles where type='image' AND  TAG = '"+passwordType+"'",
							null);

			// No matching rows leaves all three lists empty, which shows the add-folder prompt.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					// A new bean per row, so each child list entry is a distinct object even
					// though the field is overwritten.
					imageListBean = new ImageListBean();
					imageListBean.setFileid(cursor.getString(0));
					imageListBean.setFolderName(cursor.getString(1));
					imageListBean.setFilename(cursor.getString(2));
					imageListBean.setThumbnailpath(cursor.getString(3));
					imageListBean.setTAG(cursor.getInt(4));




					// A row with an empty filename marks the folder itself: it registers its folder
					// but adds no file to any list.
					if (!TextUtils.isEmpty(cursor.getString(2)))
						allFiles.add(cursor.getString(2));
					// The first row of a folder creates its entry; allFolders and allImages grow
					// together, so a folder's index is the same in both.
					if (!allFolders.contains(cursor.getString(1))) {

						AllImageListBean allImageListBean = new AllImageListBean();

						allFolders.add(cursor.getString(1));
						allImageListBean.setFoldername(cursor
								.getString(1));

						ArrayList<ImageListBean> childList = new ArrayList<ImageListBean>();
						if (!TextUtils.isEmpty(cursor.getString(2))) {
							childList.add(imageListBean);
						}
						allImageListBean.setChildList(childList);

						allImages.add(allImageListBean);
					} else if (!TextUtils.isEmpty(cursor.getString(2))) {

						// Later rows of a known folder are appended by index. Rows (A,f1), (B,f2),
						// (A,f3) give folders [A,B] with A holding f1 and f3.
						allImages.get(
								allFolders.indexOf(cursor.getString(1)))
								.getChildList().add(imageListBean);
					}

				} while (cursor.moveToNext());

			}
			// Any exception is only printed; the lists keep whatever was added before it.
			cursor.close();

			db.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadSavePrefUser() {
		passwordType = EPreferences.getInstance(getActivity()).getPreferencesInt(
				"check_password_type", 0);
	}

	public static ImageFragment newInstance() {
		return new ImageFragment();
	}

	/** set data into grid view */
	private void updateGridView() {
		
		// The adapter is created for each new grid view. Later loads only notify it, because it
		// reads allImages directly.
		if (imageGrid != null && !(allImages == null) && allImages.size() > 0) {
			// A new view from onCreateView has no adapter, so one is created and bound; otherwise
			// the existing adapter is notified.
			if (adapter == null || imageGrid.getAdapter() == null) {
				adapter = new ImageListAdapter(getActivity());
				imageGrid.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// Hides the empty-state prompt once at least one folder exists.
			llAddFolder.setVisibility(View.GONE);
		} else {
			if(llAddFolder !=null)
			
			llAddFolder.setVisibility(View.VISIBLE);
			// A grid that still shows the last folder is told that none is left.
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		// The count is the number of rows with a non-empty file name, shown through MainActivity's
		// static text view.
		MainActivity.tvImageCount.setText(String.valueOf(allFiles.size()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflate = inflater.inflate(R.layout.imagelist_hidden_activity,
				container, false);

		// The order matters. passwordType must be read before addListener(), and bindView() must run
		// before init() sets the grid's column width.
		loadSavePrefUser();
		bindView();
		init();
		addListener();


		return inflate;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses any task's progress dialog and clears the field; the tasks' done handlers
		// check for null before dismissing.
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;

	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads each time the fragment starts, which includes coming back from the folder
		// activity.
		LoadingTask task = new LoadingTask();
		task.execute();
		// Notifies the adapter on the current list while the new load is still running.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	class GridItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Guards the position lookup when no folder has loaded.
			if (allImages.size() > 0) {
				AllImageListBean allImageBean = allImages.get(position);
				Intent intent = new Intent(getActivity(),
						ImageChildListHiddenActivity.class);
				// The child activity receives the MAIN key, the chosen folder name and the full
				// list of folder names.
				intent.putExtra(Utility.FOLDER_KEY, "MAIN");
				intent.putExtra("foldername", allImageBean.getFoldername());
				intent.putStringArrayListExtra("allfolders", allFolders);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivityForResult(intent, 0);

			}

		}
	}

	class GridItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Captured final so the three menu listeners act on the folder that was pressed.
			final AllImageListBean allImageListBean = allImages.get(position);

			final android.app.Dialog dialog = new android.app.Dialog(
					getActivity(), R.style.dialog);
			// requestFeature must be called before setContentView, which Android requires before
			// content is added.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.item_long_click_custom_dialog);
			dialog.show();

			com.rey.material.widget.TextView tvUnlock = (com.rey.material.widget.TextView) dialog
					.findViewById(R.id.tvUnloclFolder);
			com.rey.material.widget.TextView tvDelete = (com.rey.material.widget.TextView) dialog.findViewById(R.id.tvDelete);

			com.rey.material.widget.TextView tvRename = (com.rey.material.widget.TextView) dialog.findViewById(R.id.tvRename);

			tvRename.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					doLongClick("Rename", allImageListBean);
					dialog.dismiss();
				}
			});

			tvUnlock.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doLongClick("UnLock Folder", allImageListBean);
					dialog.dismiss();
				}
			});
			tvDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					doLongClick("Delete", allImageListBean);
					dialog.dismiss();
				}
			});

			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			return true;
		}
	}

	class DeleteTask extends AsyncTask<Void, String, Void> {
		ArrayList<ImageListBean> listBeans;
		/**
		 * Starts at 1 so the progress text reads 1 of n, 2 of n and so on.
		 */
		int count = 1;
		String folderName;

		public DeleteTask(ArrayList<ImageListBean> childList, String foldername) {
			listBeans = childList;
			folderName = foldername;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return deleteItems(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onDeleteDone(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A new dialog each run replaces the shared field, and is not cancelable while files
			// are removed.
			progressDialog = new ProgressDialog(getActivity(),
					R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);

			TextView tvPdMessage = (TextView) progressDialog
					.findViewById(R.id.tvPdMessage);
			progressWheel = (ProgressView) progressDialog
					.findViewById(R.id.progress_wheel);
			progressWheel.start();
			tvPdMessage.setText(getActivity().getString(R.string.deleting));
			progressDialog.setCancelable(false);

			progressDialog.setProgress(0);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			updateProgressMessage(values);
		}

		private Void deleteItems(Void... params) {

			// All of the folder's rows are removed first, in one call, before any file is touched.
			dbCommunicator.deleteTableFolder("lockedfiles", folderName, "image", passwordType);
			for (ImageListBean l : listBeans) {

				// For three files, the message gets (1,3), (2,3) and (3,3) in turn.
				publishProgress(String.format(
						getString(R.string.deleting_items), count++, listBeans.size()));

				// Locked files are stored under the location root plus
				// /.GalleryLocker/Images/<folder>/, named by file id.
				fileUtils
						.deleteFile(GetImageFiles.getFileLocation(l.getFileid()) + "/." + "GalleryLocker" + "/" + "Images/" + l.getFolderName()+ "/" + l.getFileid());
			}
			File f = new File(
					Environment.getExternalStorageDirectory()
							+ "/.GalleryLocker/Images/" + folderName);
			// File.delete removes a directory only when it is empty, so the folder goes only if
			// every file inside was deleted.
			f.delete();
			return null;
		}

		private void onDeleteDone(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.dismiss();
			Toast.makeText(getActivity(),
					getString(R.string.successfully_deleted),
					Toast.LENGTH_SHORT).show();
			// Reloads so the deleted folder leaves the grid, and notifies the adapter on the
			// current list meanwhile.
			LoadingTask task = new LoadingTask();
			task.execute();
			adapter.notifyDataSetChanged();
		}

		protected void updateProgressMessage(String... values) {
			if (progressDialog != null)
				progressDialog.setMessage(values[0]);
		}

	}

	class ImageListAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public ImageListAdapter(Activity activity) {
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			// Reads the field on each call, so after LoadingTask swaps in a new allImages,
			// notifyDataSetChanged shows the new list.
			return allImages.size();

		}

		@Override
		public Object getItem(int position) {

			return allImages.get(position);

		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Inflates and looks up the item views once, then reuses them through the tag when the
			// grid recycles a row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.imagelist_folder_items,
						null);
				holder.overallParent = (RelativeLayout) convertView
						.findViewById(R.id.overall_relative_parent);

				holder.imageParent = (RelativeLayout) convertView
						.findViewById(R.id.image_relative_parent);

				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.imageview1);

				holder.folderName = (TextView) convertView
						.findViewById(R.id.folderNameDisplay);

				holder.imageSizeText = (TextView) convertView
						.findViewById(R.id.folderImageSize);

				holder.overlay = (RelativeLayout) convertView
						.findViewById(R.id.overall_relative_parent_overlay);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final AllImageListBean item = allImages.get(position);

			if (allImages.size() > 0) {
				// Shows the folder name and the number of files in it.
				holder.folderName.setText(item.getFoldername() + "");
				holder.imageSizeText.setText(item.getChildList().size()
						+ "");

				// The first child's thumbnail is the folder cover; a folder without files gets no
				// image load.
				if (item.getChildList().size() > 0) {
					imageLoader.displayImage("file://"
							+ item.getChildList().get(0).getThumbnailpath(),
							holder.thumbnail, options);
				}
				holder.folderName.setSelected(true);
				holder.overlay.setVisibility(View.GONE);

				// A new touch listener on each bind flashes the overlay on press and hides it 100
				// ms later through the handler.
				convertView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						switch (event.getAction()) {

						case MotionEvent.ACTION_DOWN:

							holder.overlay.setVisibility(View.VISIBLE);

							handler.postDelayed(new Runnable() {
								@Override
								public void run() {

									holder.overlay.setVisibility(View.GONE);

								}
							}, 100L);

						}
						// Returning false leaves the touch unconsumed, so the grid's click and
						// long-click listeners still run.
						return false;
					}

				});
			}

			return convertView;
		}

		private class ViewHolder {
			RelativeLayout overallParent;
			RelativeLayout imageParent;
			ImageView thumbnail;
			TextView imageSizeText;
			TextView folderName;
			RelativeLayout overlay;

		}

	}

	/**
	 * Reads the database into its own lists off the UI thread, then hands them over and refreshes
	 * the grid on the UI thread in onPostExecute.
	 */
	class LoadingTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Filled off the UI thread, then swapped into the fields in onPostExecute, so the adapter
		 * never sees a half-filled list.
		 */
		ArrayList<String> files = new ArrayList<String>();
		ArrayList<String> folders = new ArrayList<String>();
		ArrayList<AllImageListBean> images = new ArrayList<AllImageListBean>();

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {

			return loadFromDb(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			refreshGrid(result);
		}

		protected Void loadFromDb(Void... params) {
			loadHiddenFilesFromDB(files, folders, images);
			return null;
		}

		protected void refreshGrid(Void result) {
			super.onPostExecute(result);
			allFiles = files;
			allFolders = folders;
			allImages = images;
			updateGridView();
		}

	}

	/**
	 * Unlocking moves each file out to the public unlocked folder, removes its row once the move
	 * succeeded and asks the media scanner to index it.
	 */
	class UnLockingTask extends AsyncTask<Void, String, Void> {
		ArrayList<ImageListBean> listBeans;
		int count = 1;
		/**
		 * Reassigned for each file; the media scan below uses the value for the current file.
		 */
		private File movePath;
		boolean failed;

		public UnLockingTask(ArrayList<ImageListBean> childList) {
			listBeans = childList;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return unlockItems(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onUnlockDone(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(getActivity(),
					R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);

			TextView tvPdMessage = (TextView) progressDialog
					.findViewById(R.id.tvPdMessage);
			progressWheel = (ProgressView) progressDialog
					.findViewById(R.id.progress_wheel);
			progressWheel.start();
			tvPdMessage.setText(getActivity().getString(R.string.loading));
			progressDialog.setCancelable(false);

			progressDialog.setProgress(0);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			updateProgressMessage(values);
		}

		private Void unlockItems(Void... params) {

			for (ImageListBean l : listBeans) {

				publishProgress(String.format(
						getString(R.string.unlocking_items), count++,
						listBeans.size()));
				// Creates the destination folder under the file's location root plus
				// /GalleryLocker_UnLocked_Pic/Images/<folder>.
				File folder = new File(
						GetImageFiles.getFileLocation(l.getFileid())
								+ "/GalleryLocker_UnLocked_Pic/" + "Images/"
								+ l.getFolderName());
				folder.mkdirs();

				movePath = new File(
						GetImageFiles.getFileLocation(l.getFileid())
								+ "/GalleryLocker_UnLocked_Pic/" + "Images/"
								+ l.getFolderName());
				try {

					// The source is the thumbnail path. The target is external storage, then
					// /GalleryLocker_UnLocked_Pic/Images/<folder>/<filename>.jpg; the "/." and
					// doubled separators name the same directory.
					fileUtils.moveFile(
							new File(l.getThumbnailpath()).getAbsolutePath(),
							new File(
									Environment
											.getExternalStorageDirectory()
											.getAbsolutePath()
											+ "/."
											+ "/GalleryLocker_UnLocked_Pic/"
											+ "/"
									+ "Images/"
											+ File.separator
											+ l.getFolderName()
											+ File.separator + l.getFilename() + ".jpg")
									.getAbsolutePath());
					// The row is removed only after moveFile returns without an IOException.
					dbCommunicator.deleteTableRow("lockedfiles", l.getFileid());
				} catch (IOException e) {
					// A failed move keeps its row, so the file stays locked, and no success is
					// reported. The loop goes on to the next file.
					e.printStackTrace();
					failed = true;
				}

				// Scans the moved file so gallery apps can pick it up. The completion callback does
				// nothing.
				MediaScannerConnection.scanFile(getActivity(), new String[] {
						new File(movePath, l.getFilename() + ".jpg").getAbsolutePath(), }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {

							}
						});
			}

			return null;
		}

		private void onUnlockDone(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.dismiss();
			// The success toast is shown only when every move succeeded; the grid is reloaded in
			// either case.
			if (!failed)
				Toast.makeText(getActivity(),
						getString(R.string.successfully_unlocked),
						Toast.LENGTH_SHORT).show();
			LoadingTask task = new LoadingTask();
			task.execute();

			// Notifies the adapter on the current list while the new load is running.
			adapter.notifyDataSetChanged();

		}

		protected void updateProgressMessage(String... values) {
			// values[0] is the formatted "unlocking n of m" text from publishProgress.
			if (progressDialog != null)
				progressDialog.setMessage(values[0]);
		}
	}
}
