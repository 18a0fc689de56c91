/*
 * Shows the locked video folders of the current password type as a grid and lets the user open,
 * rename, unlock or delete a folder. onStart runs LoadingTask, which reads the lockedfiles table
 * into fresh lists off the UI thread, swaps them in, then calls updateGridView to create or notify
 * the adapter and update the count in MainActivity. A tap opens VideoChildListHiddenActivity for
 * that folder. A long press opens a menu whose choices go through doLongClick to a confirm dialog
 * and then to a rename, UnLockingTask or DeleteTask. Every path that changes data ends by running
 * LoadingTask again. allFolders and allVideos are kept parallel by index, and allFolders is
 * static, so it is shared by every instance of this fragment.
 */
package photo.video.safegallerylock.gallery.gallerylock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.gallery.commonutils.BitmapUtils;
import photo.video.safegallerylock.gallery.commonutils.Common;
import photo.video.safegallerylock.gallery.commonutils.DBCommunicator;
import photo.video.safegallerylock.gallery.commonutils.EPreferences;
import photo.video.safegallerylock.gallery.commonutils.FileUtils;
import photo.video.safegallerylock.gallery.commonutils.Utils;
import photo.video.safegallerylock.gallery.image.utils.GetImageFiles;
import photo.video.safegallerylock.gallery.video.datasources.AllVideoListBean;
import photo.video.safegallerylock.gallery.video.datasources.VideoListBean;
import photo.video.safegallerylock.gallery.video.utils.GetVideoFiles;
import photo.video.safegallerylock.gallery.video.videolocker.VideoChildListHiddenActivity;

/**
 * Fragment whose grid shows one cell per locked video folder, filled from the lockedfiles rows
 * that match the saved password type.
 */
public class VideoFragment extends Fragment{

    /**
     * Created by updateGridView the first time folders exist for the current grid view, and only
     * notified on later loads.
     */
    VideoListAdapter adapter;
    SharedPreferences prefs;
    BitmapUtils bitmapUtils;
    FileUtils fileUtils;
    DBCommunicator dbCommunicator;
    GridView imageGrid;
    final String TAG = "VideoFragment";
    private int spaceValue, imageWidth, deviceModel;
    /**
     * Read once in onCreateView. It filters the database query, picks the hint text and scopes
     * folder renames and deletes.
     */
    private int passwordType;
    private MainActivity mainActivity;
    private LinearLayout llAddFolder;
    /**
     * Shared by UnLockingTask and DeleteTask so that onPause can dismiss whichever dialog is open,
     * and it is set to null there. Both tasks check for null before they touch it.
     */
    private ProgressDialog progressDialog;
    private DisplayMetrics displayMetrics;
    ProgressView progressWheel;
    /**
     * Replaced with a new anonymous builder each time the rename or unlock dialog is built.
     */
    private SimpleDialog.Builder builder;
    private TextView tvAddImageFolder;
    /**
     * Static, so init resets these to empty lists for each new view, and every LoadingTask then
     * replaces the references with its own lists.
     */
    static ArrayList<String> allFiles;
    static ArrayList<String> allFolders;
    /**
     * Parallel to allFolders: entry k holds the folder named allFolders.get(k) and its child
     * videos. The grid position is an index into this list.
     */
    ArrayList<AllVideoListBean> allVideos = new ArrayList<>();
    static int videocount;
    /**
     * Root view from onCreateView. bindView and addListener look up their views in it.
     */
    View inflate;
    /**
     * Created with the fragment and used only to hide a cell's touch overlay after a short delay.
     */
    private Handler handler = new Handler();

    public VideoFragment() {
    }

    /**
     * @return A new instance of VideoFragment.
     */
    public static VideoFragment newInstance() {
        // Takes no arguments, so all state comes from preferences and the database once the view
        // is created.
        return new VideoFragment();
    }

    /**
     * The order matters. passwordType must be loaded before addListener picks the hint text, and
     * bindView must run before init sets the column width on imageGrid.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        this.inflate = layoutInflater.inflate(R.layout.imagelist_hidden_activity, viewGroup, false);
        loadSavePrefUser();
        bindView();
        init();
        addListener();

        return this.inflate;
    }

    private void loadSavePrefUser() {
        // passwordType defaults to 0. It picks both which rows are loaded and which hint text is shown.
        passwordType = EPreferences.getInstance(getActivity()).getPreferencesInt("check_password_type", 0);
    }

    /**
     * Finds the grid, the empty-folder hint container and its text inside the inflated root. This
     * must run before init and addListener use them.
     */
    private void bindView() {
        imageGrid = (GridView) inflate.findViewById(R.id.imageGrid);
        llAddFolder = (LinearLayout) inflate.findViewById(R.id.llAddFolder);
        tvAddImageFolder = (TextView) inflate.findViewById(R.id.tvAddImageFolder);
    }

    /**
     * Sets up helpers and sizes the grid from the screen width and the device class that
     * Common.getDeviceModel returns.
     */
    private void init() {
        builder = new SimpleDialog.Builder();
        bitmapUtils = new BitmapUtils(getActivity());
        dbCommunicator = new DBCommunicator(getActivity());
        fileUtils = new FileUtils();
        // The host activity must be a MainActivity, because updateGridView writes the file count
        // into its tvVideoCount.
        mainActivity = ((MainActivity) getActivity());
        allFiles = new ArrayList<String>();
        allFolders = new ArrayList<String>();
        deviceModel = Common.getDeviceModel(getActivity());
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);

        // The device class chooses 2, 3 or 4 cells across the screen. Any other value leaves
        // imageWidth at 0, so the column width and spacing also become 0.
        if (deviceModel == 1) {
            imageWidth = displayMetrics.widthPixels / 2;
        } else if (deviceModel == 2) {
            imageWidth = displayMetrics.widthPixels / 3;
        } else if (deviceModel == 3) {
            imageWidth = displayMetrics.widthPixels / 4;
        }

        // Worked example: deviceModel 1 on a 1080-pixel-wide screen gives 540. spaceValue is then
        // 540 / 4 = 135, imageWidth becomes 405, and the vertical spacing is 67.
        spaceValue = imageWidth / 4;

        // The cell shrinks by the spacing so the columns and their gaps still fit across the
        // screen.
        imageWidth -= spaceValue;

        imageGrid.setColumnWidth(imageWidth);

        imageGrid.setVerticalSpacing(spaceValue / 2);
    }

    private void addListener() {
        imageGrid.setOnItemClickListener(new GridItemClickListener());
        imageGrid.setOnItemLongClickListener(new GridItemLongClickListener());

        ((View) this.inflate.findViewById(R.id.btnAddImgSymbol)).setBackgroundDrawable(Utils.getTintDrawable(getActivity(), R.drawable.ic_add, getResources().getColor(R.color.gray_300)));

        // Only types 1 and 0 set the hint text. Any other type keeps the text from the layout.
        if (passwordType == 1) {
            tvAddImageFolder.setText(getResources().getString(R.string.create_new_folder_lets_start_import_your_fake_video));
        } else if (passwordType == 0) {
            tvAddImageFolder.setText(getResources().getString(R.string.create_new_folder_lets_start_import_your_video));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the hint on each resume. The LoadingTask started in onStart shows it again once it
        // finds no folders.
        if (llAddFolder.getVisibility() == View.VISIBLE) {
            llAddFolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads from the database. The notify call redraws at once with the lists
        // from the previous load, before the new ones arrive.
        new LoadingTask().execute();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the tapped folder's contents in VideoChildListHiddenActivity.
     */
    class GridItemClickListener implements OnItemClickListener {
        GridItemClickListener() {
        }

        public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
            // The shared MainActivity flag is cleared before this fragment opens its own screen or
            // dialog. The long-press menu sets it back to true once an option is picked.
            MainActivity.isHomePress = false;
            // The grid position maps straight onto allVideos, the same list the adapter counts.
            AllVideoListBean allVideoBean = allVideos.get(i);
            Intent intent = new Intent(getActivity(), VideoChildListHiddenActivity.class);
            intent.putExtra("foldername", allVideoBean.getFoldername());
            // Sends every current folder name along with the chosen folder.
            intent.putStringArrayListExtra("allfolders", allFolders);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Shows a menu with rename, unlock and delete for the pressed folder. Each option closes the
     * menu and passes the captured bean on to doLongClick.
     */
    class GridItemLongClickListener implements OnItemLongClickListener {
        GridItemLongClickListener() {
        }

        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i,
                                       long j) {
            final AllVideoListBean bean = allVideos.get(i);
            MainActivity.isHomePress = false;
            final android.app.Dialog dialog = new android.app.Dialog(getActivity(), R.style.dialog);
            // Android requires the no-title feature to be requested before setContentView, so
            // these two calls cannot swap places.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.item_long_click_custom_dialog);
            dialog.show();
            final com.rey.material.widget.TextView tvUnlock = (com.rey.material.widget.TextView) dialog.findViewById(R.id.tvUnloclFolder);
            final com.rey.material.widget.TextView tvDelete = (com.rey.material.widget.TextView) dialog.findViewById(R.id.tvDelete);
            final com.rey.material.widget.TextView tvRename = (com.rey.material.widget.TextView) dialog.findViewById(R.id.tvRename);
            tvRename.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    doLongClick("Rename Folder", bean);
                    dialog.dismiss();
                    MainActivity.isHomePress = true;
                }
            });

            tvUnlock.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    doLongClick("UnLock Folder", bean);
                    dialog.dismiss();
                    MainActivity.isHomePress = true;
                }
            });

            tvDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    doLongClick("Delete Folder", bean);
                    dialog.dismiss();
                    MainActivity.isHomePress = true;
                }
            });
            // Returning true consumes the long press, so no item click is delivered after it.
            return true;
        }
    }

    /**
     * Dispatches on the exact label strings passed by the long-press menu, so a label must match
     * one of the three literals here or nothing happens. Each branch builds a confirm dialog and
     * shows it with the tag "a". Only the positive action starts any work.
     */
    private void doLongClick(String method, AllVideoListBean bean) {
        if (method.equals("Delete Folder")) {
            SimpleDialog.Builder deleteBuilder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    // DeleteTask receives the folder's child list and its name. The name is what
                    // it uses to delete the database rows.
                    new DeleteTask(bean.getChildList(), bean.getFoldername()).execute();
                    super.onPositiveActionClicked(fragment);
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };
            // The message reads as the delete question, the folder name and the word for folder,
            // with spaces in between.
            deleteBuilder.message(getResources().getString(R.string.are_you_sure_u_want_to_delete) + " " + bean.getFoldername() + " " + getResources().getString(R.string.folder)).positiveAction(getResources().getString(R.string.delete)).negativeAction(getResources().getString(R.string.cancel));

            DialogFragment fragment = DialogFragment.newInstance(deleteBuilder);
            fragment.show(getFragmentManager(), "a");
        }
        if (method.equals("Rename Folder")) {
            // The rename dialog shows the layout_dialog_custom view, whose custom_et_password
            // field holds the new name.
            this.builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                @Override
                protected void onBuildDone(Dialog dialog) {
                    // Stretches the dialog to full width while keeping its height fitted to the
                    // content.
                    dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    EditText editText = (EditText) fragment.getDialog()
                            .findViewById(R.id.custom_et_password);
                    String newFolderName = editText.getText().toString();
                    // A name that is only whitespace shows the enter-name toast and leaves the
                    // dialog open. If the name is unchanged, the already-exists toast is shown. If
                    // another folder has the trimmed name, nothing is changed. Otherwise the
                    // database, the thumbnail paths and the directory are renamed, using the name
                    // as typed.
                    if (editText.getText().toString().trim().length() > 0) {
                        if (newFolderName.equals(bean.getFoldername())) {
                            Toast.makeText(getActivity(), getString(R.string.folder_already_exists),
                                    Toast.LENGTH_SHORT).show();
                        } else if (newFolderName.length() != 0) {
                            if (allFolders.contains(newFolderName.trim())) {
                            } else {

                                // Renames the folder in the lockedfiles rows of type video that
                                // belong to the current password type.
                                dbCommunicator.updateRenameFolder(newFolderName, bean.getFoldername(), "lockedfiles", "video", passwordType);

                                for (int i = 0; i < bean.getChildList().size(); i++) {

                                    // Each child's thumbnail path is rewritten to point into the
                                    // renamed folder. Rows are matched by their old absolute path.
                                    File file = new File(bean.getChildList().get(i).getThumbnailpath());

                                    // Example: /sdcard/.GalleryLocker/Videos/Old/a.jpg goes up two
                                    // levels to /sdcard/.GalleryLocker/Videos and becomes
                                    // /sdcard/.GalleryLocker/Videos/New/a.jpg.
                                    String newPath = new File(file.getParentFile().getParentFile(), newFolderName + File.separator + file.getName()).getAbsolutePath();

                                    dbCommunicator.updateThumbnailPath(newPath, file.getAbsolutePath(), "lockedfiles");
                                }

                                // Renames the folder directory under the external storage root.
                                // The boolean result of renameTo is not checked.
                                new File(Environment.getExternalStorageDirectory() + "/.GalleryLocker/Videos/" + bean.getFoldername()).renameTo(new File(Environment.getExternalStorageDirectory() + "/.GalleryLocker/Videos/" + newFolderName));
                                // Reloads, so the grid and allFolders show the new name.
                                new LoadingTask().execute();
                            }
                            if (newFolderName.equals(bean.getFoldername())) {
                                Toast.makeText(getActivity(), getString(R.string.folder_already_exists),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Any non-empty name closes the dialog, including the unchanged and
                        // duplicate cases.
                        super.onPositiveActionClicked(fragment);
                    } else {
                        // Empty name: keep the dialog open
                        Toast.makeText(getActivity(), getResources().getString(R.string.enter_folder_name), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };

            this.builder.title(getResources().getString(R.string.rename_folder))
                    .positiveAction(getResources().getString(R.string.rename))
                    .negativeAction(getResources().getString(R.string.cancel))
                    .contentView(R.layout.layout_dialog_custom);


            DialogFragment fragment = DialogFragment.newInstance(builder);
            fragment.show(getFragmentManager(), "a");
        }
        if (method.equals("UnLock Folder")) {
            // Confirms and then moves every file of the folder out of the locked area with
            // UnLockingTask.
            this.builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    new UnLockingTask(bean.getChildList()).execute();
                    super.onPositiveActionClicked(fragment);
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };
            this.builder.message(getResources().getString(R.string.are_you_sure_u_want_to_unlock_folder) + "  " + bean.getFoldername() + " ?")
                    .positiveAction(getResources().getString(R.string.unlock)).negativeAction(getResources().getString(R.string.cancel));
            DialogFragment fragment = DialogFragment.newInstance(this.builder);
            fragment.show(getFragmentManager(), "a");
        }
    }

    /**
     * Reads the database into its own lists on a background thread, then hands them over and
     * refreshes the grid on the UI thread.
     */
    class LoadingTask extends AsyncTask<Void, Void, Void> {
        /**
         * Kept apart from the fragment's lists until onPostExecute, so the adapter never reads a
         * list that is only half filled.
         */
        ArrayList<String> files = new ArrayList<>();
        ArrayList<String> folders = new ArrayList<>();
        ArrayList<AllVideoListBean> videos = new ArrayList<>();

        LoadingTask() {
        }

        protected void onPreExecute() {
        }

        /**
         * Runs on the worker thread and only fills this task's own lists.
         */
        public Void loadInBackground(Void... voidArr) {
            loadHiddenFilesFromDB(files, folders, videos);
            return null;
        }

        /**
         * Runs on the UI thread. It swaps the three fragment references at once and then refreshes
         * the grid and the count.
         */
        protected void refreshGrid(Void result) {
            super.onPostExecute(result);
            allFiles = files;
            allFolders = folders;
            allVideos = videos;
            updateGridView();
        }

        @Override
        protected Void doInBackground(Void... param) {
            loadInBackground(param);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            refreshGrid(result);
        }

    }

    /**
     * Rebuilds the given allFiles, allFolders and allVideos from the lockedfiles table (LoadingTask
     * passes its own, so the grid never reads a list while it is refilled). allFolders and
     * allVideos stay parallel: a folder's index in allFolders is the index of its entry in
     * allVideos, which is what the indexOf lookup below relies on. Columns are read by position: 0
     * file id, 1 folder, 2 file name, 3 thumbnail path, 4 TAG. Any exception is printed, and the
     * lists keep whatever was added before it.
     */
    private void loadHiddenFilesFromDB(ArrayList<String> allFiles, ArrayList<String> allFolders,
                                       ArrayList<AllVideoListBean> allVideos) {
        allFiles.clear();
        allFolders.clear();
        allVideos.clear();
        // The readable database comes from DBCommunicator's helper and is closed again after the
        // cursor.
        SQLiteDatabase db = this.dbCommunicator.dbhelper.getReadableDatabase();
        try {
            // Only video rows whose TAG equals passwordType are read, so each password type sees its own
            // set.
            Cursor cursor = db.rawQuery("select * from lockedfiles where type='video' AND  TAG = '" + passwordType + "'", null);
            // The count check keeps moveToFirst and the do-while loop from running on an empty
            // result.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {

                    VideoListBean videoListBean = new VideoListBean();
                    videoListBean.setFileid(cursor.getString(0));
                    videoListBean.setFolderName(cursor.getString(1));
                    videoListBean.setFilename(cursor.getString(2));
                    videoListBean.setThumbnailpath(cursor.getString(3));
                    videoListBean.setTAG(cursor.getInt(4));
                    // A row with an empty file name marks the folder itself: it creates the folder
                    // entry but is not counted in allFiles and never becomes a child.
                    if (!TextUtils.isEmpty(cursor.getString(2))) {
                        allFiles.add(cursor.getString(2));
                    }
                    // An already-seen folder is found through its index in allFolders, which
                    // matches its index in allVideos.
                    if (allFolders.contains(cursor.getString(1))) {
                        if (!TextUtils.isEmpty(cursor.getString(2))) {
                            allVideos.get(allFolders.indexOf(cursor.getString(1))).getChildList().add(videoListBean);
                        }
                    } else {
                        allFolders.add(cursor.getString(1));
                        AllVideoListBean allVideoListBean = new AllVideoListBean();
                        allVideoListBean.setFoldername(cursor.getString(1));
                        ArrayList<VideoListBean> childList = new ArrayList<>();
                        if (!TextUtils.isEmpty(cursor.getString(2))) {

                            childList.add(videoListBean);

                        }
                        allVideoListBean.setChildList(childList);
                        allVideos.add(allVideoListBean);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no folders the add-folder hint is shown and the grid is told. The first load into a new
     * grid view creates the adapter, and later loads only notify it.
     */
    private void updateGridView() {
        // A null grid or an empty list counts as having no folders. The hint is shown, and any
        // existing adapter is notified so it redraws with zero cells.
        if (this.imageGrid == null || this.allVideos == null || this.allVideos.size() <= 0) {
            if (this.llAddFolder != null) {
                this.llAddFolder.setVisibility(View.VISIBLE);
            }
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        } else if (this.adapter == null || this.imageGrid.getAdapter() == null) {
            this.adapter = new VideoListAdapter(getActivity());
            this.imageGrid.setAdapter(this.adapter);
            this.llAddFolder.setVisibility(View.GONE);
        } else {
            this.adapter.notifyDataSetChanged();
            this.llAddFolder.setVisibility(View.GONE);
        }

        // The count is allFiles, the number of video files across all folders. Marker rows without
        // a file name are not counted.
        mainActivity.tvVideoCount.setText(String.valueOf(allFiles.size()));
    }


    /**
     * Builds one grid cell per entry of allVideos. The cell shows the folder name, its child count
     * and a thumbnail, sized from imageWidth.
     */
    class VideoListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public VideoListAdapter(Activity activity) {
            this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            // Reads the fragment's current allVideos each time, so swapping the list and then
            // notifying is enough to show new data.
            return allVideos.size();
        }

        public Object getItem(int i) {
            return allVideos.get(i);
        }

        public long getItemId(int i) {
            // Every item has id 0, so the grid cannot tell items apart by id.
            return 0;
        }

        @SuppressLint("ClickableViewAccessibility")
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                // Inflated with a null parent, and the size is set below from imageWidth on every
                // bind.
                view = this.inflater.inflate(R.layout.videolist_items, null);
                viewHolder.overallParent = (RelativeLayout) view.findViewById(R.id.overall_relative_parent);
                viewHolder.imageParent = (RelativeLayout) view.findViewById(R.id.image_relative_parent);
                viewHolder.thumbnail = (ImageView) view.findViewById(R.id.imageview1);
                viewHolder.folderNameText = (TextView) view.findViewById(R.id.folderNameDisplay);
                viewHolder.overlay = (RelativeLayout) view.findViewById(R.id.overall_relative_parent_overlay);
                viewHolder.imageSizeText = (TextView) view.findViewById(R.id.tvfolderImageSize);
                // The holder is stored in the tag so a recycled view skips the findViewById calls.
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // When there are no folders the view is returned without binding, so a recycled view
            // keeps its old content.
            if (allVideos.size() > 0) {

                AllVideoListBean item = allVideos.get(i);

                viewHolder.folderNameText.setText(String.valueOf(item.getFoldername()));
                // The count shown is the number of child videos, without the folder's marker row.
                viewHolder.imageSizeText.setText(String.valueOf(item.getChildList().size()));

                viewHolder.folderNameText.setSelected(true);

                // The cell is 20% taller than it is wide to make room for the text. With
                // imageWidth 405, (int)(405 + 81.0) gives 486.
                int itemHeight = (int) (imageWidth + imageWidth * 0.2);

                viewHolder.overlay.getLayoutParams().width = imageWidth;
                viewHolder.overlay.getLayoutParams().height = itemHeight;

                viewHolder.overallParent.getLayoutParams().width = imageWidth;
                viewHolder.overallParent.getLayoutParams().height = itemHeight;

                viewHolder.imageParent.getLayoutParams().width = imageWidth;
                viewHolder.imageParent.getLayoutParams().height = imageWidth;

                viewHolder.thumbnail.getLayoutParams().width = imageWidth;
                viewHolder.thumbnail.getLayoutParams().height = imageWidth;

                // Each child in turn sets the same ImageView, so later children set it after
                // earlier ones.
                for (int l = 0; l < item.getChildList().size(); l++) {

                    if (item.getChildList().size() > 0) {
                        // The storage prefix comes from the file id, and the paths below are built
                        // as prefix/.GalleryLocker/Videos/folder/name.
                        String fileLocation = GetVideoFiles.getFileLocation(item.getChildList().get(l).getFileid());
                        String fullPath = fileLocation + "/.GalleryLocker/Videos/" + item.getFoldername() + "/" + item.getChildList().get(l).getFilename();
                        File file = new File(fileLocation + "/.GalleryLocker/Videos/" + item.getFoldername() + "/" +
                                item.getChildList().get(l).getThumbnailpath());

                        // An existing thumbnail file is decoded right away on the UI thread.
                        if (file.exists()) {

                            Bitmap myBitmap = BitmapFactory.decodeFile(fileLocation + "/.GalleryLocker/Videos/" + item.getFoldername() + "/" +
                                    item.getChildList().get(l).getThumbnailpath());

                            viewHolder.thumbnail.setImageBitmap(myBitmap);

                        } else if (fullPath.contains(".mp4") || fullPath.contains(".3gp") || fullPath.contains(".m4v") || fullPath.contains(".flv") ||
                                fullPath.contains(".avi") || fullPath.contains(".wmv") || fullPath.contains(".mkv") || fullPath.contains(".mpeg") || fullPath.contains(".VOB") || fullPath.contains(".MOV") || fullPath.contains(".MPEG4") || fullPath.contains(".DivX")) {
                            bitmapUtils.loadBitmap(getActivity(), fileLocation + "/.GalleryLocker/Videos/" + item.getFoldername() + "/" + item.getChildList().get(l).getFileid(), viewHolder.thumbnail);
                        } else {
                            bitmapUtils.loadBitmap(getActivity(), fullPath, viewHolder.thumbnail);
                        }
                    } else {
                        new DeleteFolderTask(item.getChildList(), item.getFoldername()).execute();
                    }

                }

                // Recycled views may still show the pressed overlay, so each bind hides it.
                viewHolder.overlay.setVisibility(View.GONE);
                // Touching down shows the overlay, and it is hidden again after 100 ms. Returning
                // false lets the grid still deliver the click and the long press.
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                viewHolder.overlay.setVisibility(View.VISIBLE);
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        viewHolder.overlay.setVisibility(View.GONE);
                                    }
                                }, 100L);
                                break;
                        }
                        return false;
                    }
                });
            }
            return view;
        }

        /**
         * Holds the views found once per inflated cell, so that they can be reused when the cell
         * is recycled.
         */
        private class ViewHolder {
            RelativeLayout imageParent;
            ImageView thumbnail;
            RelativeLayout overallParent;
            RelativeLayout overlay;
            TextView imageSizeText;
            TextView folderNameText;

            private ViewHolder() {
            }
        }
    }

    /**
     * Unlocks every file in one folder. For each file it creates the target directory, moves the
     * file, removes the row once the move succeeded and asks the media scanner to index the file.
     */
    class UnLockingTask extends AsyncTask<Void, String, Void> {
        private ArrayList<VideoListBean> listBeans;
        private File movePath;
        /**
         * Starts at 1 so the first message reads as item 1 of N.
         */
        private int count = 1;
        /**
         * Set if any move throws, and only then is the success toast skipped. The other files are
         * still processed.
         */
        private boolean failed;

        public UnLockingTask(ArrayList<VideoListBean> listBeans) {
            this.listBeans = listBeans;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Stored in the fragment field so onPause can dismiss it, and the tasks' own null
            // checks then skip it.
            progressDialog = new ProgressDialog(getActivity(), R.style.dialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.show();
            // The custom content is set after show, and the message and spinner views are looked
            // up in it.
            progressDialog.setContentView(R.layout.progress_dialog);
            TextView progressMessage = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
            progressWheel = (ProgressView) progressDialog.findViewById(R.id.progress_wheel);
            progressWheel.start();
            progressMessage.setText(getActivity().getString(R.string.loading));
            // The dialog cannot be cancelled while the files are moved.
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (VideoListBean listBean : listBeans) {

                // Posts text such as item 3 of 10 to onProgressUpdate on the UI thread.
                publishProgress(String.format(getString(R.string.unlocking_items), count++, listBeans.size()));

                // The directory created here and the path scanned below are built from the file's own
                // location prefix. The move destination below is built from the external storage root
                // instead.
                new File(GetVideoFiles.getFileLocation(listBean.getFileid()) + "/GalleryLocker_UnLocked_Pic/" + "Videos/" + listBean.getFolderName()).mkdirs();
                movePath = new File(GetVideoFiles.getFileLocation(listBean.getFileid()) + "/GalleryLocker_UnLocked_Pic/" + "Videos/" + listBean.getFolderName());
                try {

                    fileUtils.moveFile(new File(listBean.getThumbnailpath()).getAbsolutePath(),
                            new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                    + "/."
                                    + "/GalleryLocker_UnLocked_Pic/"
                                    + "/" + "Videos/" + File.separator
                                    + listBean.getFolderName() + File.separator
                                    + listBean.getFilename() + ".mp4").getAbsolutePath());
                    // The row is deleted only after moveFile returns without an exception.
                    dbCommunicator.deleteTableRow("lockedfiles", listBean.getFileid());

                } catch (IOException e) {
                    // A failed move keeps the row, so the video stays locked and no success is
                    // reported.
                    e.printStackTrace();
                    failed = true;
                }
                // The moved file is scanned, and the scan result is ignored.
                MediaScannerConnection.scanFile(getActivity(), new String[]{new File(movePath, listBean.getFilename() + ".mp4").getAbsolutePath()},
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String s, Uri uri) {

                            }
                        });
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            onUnlockDone(aVoid);
        }

        /**
         * Dismisses the dialog, shows success only if no move failed, and reloads the list. The
         * notify call redraws with the current lists before the reload finishes.
         */
        void onUnlockDone(Void aVoid){
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (!failed) {
                Toast.makeText(getActivity(), getString(R.string.successfully_unlocked), Toast.LENGTH_SHORT).show();
            }
            new LoadingTask().execute();
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            updateProgressMessage(values);
        }

        /**
         * Only the first string of each progress update is shown, as the dialog message.
         */
        void updateProgressMessage(String... str){
            if (progressDialog != null) {
                progressDialog.setMessage(str[0]);
            }
        }


    }

    /**
     * Deletes a whole folder. All its rows (this video folder's, for this password type) are
     * removed from the database by folder name first, then each file is deleted by its id under
     * <prefix>/.GalleryLocker/Videos/<folder>/, and finally the folder directory itself.
     */
    class DeleteTask extends AsyncTask<Void, String, Void> {
        /**
         * Folder name used to delete the database rows and to remove the folder directory.
         */
        private ArrayList<VideoListBean> listBeans;
        private String folderName;
        private int count = 1;

        public DeleteTask(ArrayList<VideoListBean> listBeans, String folderName) {
            this.listBeans = listBeans;
            this.folderName = folderName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity(), R.style.dialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
            TextView progressMessage = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
            progressWheel = (ProgressView) progressDialog.findViewById(R.id.progress_wheel);
            progressWheel.start();
            progressMessage.setText(getActivity().getString(R.string.deleting));
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The rows are deleted by folder name, type video and passwordType before any file is
            // touched. A file that fails to delete is therefore still left without a row.
            dbCommunicator.deleteTableFolder("lockedfiles", folderName, "video", passwordType);
            for (VideoListBean listBean : listBeans) {
                publishProgress(String.format(getString(R.string.deleting_items), count++, listBeans.size()));

                // The path takes its prefix from GetImageFiles and uses the file id as the file
                // name.
                fileUtils.deleteFile(GetImageFiles.getFileLocation(listBean.getFileid())
                        + "/." + "GalleryLocker" + "/" + "Videos/" + listBean.getFolderName() + "/" + listBean.getFileid());
            }

            // File.delete removes a directory only when it is empty, and its result is ignored.
            new File(Environment.getExternalStorageDirectory() + "/.GalleryLocker/Videos/" + folderName).delete();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            onDeleteDone(aVoid);
        }

        /**
         * Always shows the success toast and then reloads the list. The notify call redraws with
         * the old lists in the meantime.
         */
        void onDeleteDone(Void aVoid){
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(getActivity(), getString(R.string.successfully_deleted), Toast.LENGTH_SHORT).show();
            new LoadingTask().execute();
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            updateProgressMessage(values);
        }

        void updateProgressMessage(String... str){
            if (progressDialog != null) {
                progressDialog.setMessage(str[0]);
            }
        }
    }

    /**
     * Deletes a folder's rows and its files like DeleteTask, but shows no dialog or toast and
     * leaves the folder directory in place.
     */
    class DeleteFolderTask extends AsyncTask<Void, String, Void> {
        private ArrayList<VideoListBean> listBeans;
        private String folderName;
        private int count = 1;

        public DeleteFolderTask(ArrayList<VideoListBean> listBeans, String folderName) {
            this.listBeans = listBeans;
            this.folderName = folderName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            dbCommunicator.deleteTableFolder("lockedfiles", folderName, "video", passwordType);
            for (VideoListBean listBean : listBeans) {
                // The progress text is still built and published, but ignoreProgress discards it.
                publishProgress(String.format(getString(R.string.deleting_items), count++, listBeans.size()));

                fileUtils.deleteFile(GetImageFiles.getFileLocation(listBean.getFileid())
                        + "/." + "GalleryLocker" + "/" + "Videos/" + listBean.getFolderName() + "/" + listBean.getFileid());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            onDeleteFolderDone(aVoid);
        }

        /**
         * Reloads the list so the grid drops the deleted folder, and notifies the adapter in the
         * meantime.
         */
        void onDeleteFolderDone(Void aVoid){
            new LoadingTask().execute();
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            ignoreProgress(values);
        }

        /**
         * Left empty, because this task has no progress dialog to update.
         */
        void ignoreProgress(String... str){

        }
    }

}
