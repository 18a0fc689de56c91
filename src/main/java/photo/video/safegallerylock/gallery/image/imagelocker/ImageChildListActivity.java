/*
 * Shows the images passed in by the launching intent in a grid of square cells, lets the user
 * select cells one at a time or all at once, and moves the chosen images into a hidden directory
 * while recording each one in a "lockedfiles" table. Selection is kept in two places that must
 * stay in step: the selected flag on each ImageListBean, and membership in selectedImages, which
 * holds the same objects as allImages. The adapter draws each cell from the flag, while the click
 * listener and select-all update both the flag and the list. Confirming the lock dialog runs
 * LockingTask, which moves files off the UI thread, removes their media store entries, asks for a
 * rescan and finishes with result 1111. A pause while isHomePress is true finishes the activity
 * with result 1234 instead.
 */
package photo.video.safegallerylock.gallery.image.imagelocker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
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
import photo.video.safegallerylock.gallery.image.datasources.ImageListBean;
import photo.video.safegallerylock.gallery.image.utils.GetImageFiles;

/**
 * 
 * 
 * Image Child List Activity shows the images of one folder and locks the
 * selected ones
 * 
 * 
 */
public class ImageChildListActivity extends TopParentActivity implements View.OnClickListener {

    /**
     * Replaced in init by the list from the "childlist" extra; the adapter and the click listener
     * index into it by grid position.
     */
    private ArrayList<ImageListBean> allImages = new ArrayList<ImageListBean>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in init; cacheInMemory keeps decoded thumbnails in the loader's memory cache
     * until onStop clears it.
     */
    private DisplayImageOptions options;
    private DBCommunicator dbCommunicator;
    private FileUtils fileUtils;
    private String titleTxt, outputFolderName;
    private ImageListAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Read and reset in onResume.
     */
    private boolean isRestoreClick =false;
    
    // Grid view
    private GridView imageGrid;
    
    // Title Text View
    private TextView tvTitle;
    
    // List - Selected images
    private ArrayList<ImageListBean> selectedImages = new ArrayList<ImageListBean>();
    
    // Progress Wheel
    private ProgressView progressWheel;
    
    /**
     * Value from Common.getDeviceModel; init maps 1, 2 and 3 to a column count, and any other
     * value leaves imageWidth at 0.
     */
    private int deviceModel;
    /**
     * Side in pixels of each square cell, used both as the grid column width and as the cell
     * layout width and height.
     */
    private int imageWidth;
    private DisplayMetrics displayMetrics;

    
    /**
     * Add Listener for GridViews
     */
    private void addListener() {
        // The back button is wired here, while bindView wires the delete button, so both methods
        // must run before either button works.
        imageGrid.setOnItemClickListener(new GridItemClickListener());
        findViewById(R.id.btnBack).setOnClickListener(this);
    }
    
    /**
     * Bind all the XML
     */
    private void bindView(){
        // Must run before init, which sets text on tvTitle and sets the column width on imageGrid.
        imageGrid = (GridView) findViewById(R.id.imageGrid);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        
        findViewById(R.id.btnDelete).setOnClickListener(this);
    }
    
    
    /**
     * Clears every bean's flag and drops each from selectedImages, so after this the list is empty
     * and the title falls back to the folder name. The select-all button's tag and icon are not
     * reset here.
     */
    private void close_but_click() {
        for (ImageListBean selectedImage : allImages) {
            selectedImage.setSelected(false);
            selectedImages.remove(selectedImage);
        }

        adapter.notifyDataSetChanged();

        setTitle(titleTxt);
        tvTitle.setText(titleTxt);
    }


    private boolean isHomePress;

    /**
     * Lets code holding only an instance reference, such as the dialog callback, set the flag that
     * onPause checks.
     */
    static void imageChildHomePress(ImageChildListActivity imageChildListActivity, boolean b) {
        imageChildListActivity.isHomePress = b;
    }

    /**
     * Required init. BASE ADAPTER intiated from here.
     */

    private void init() {
        dbCommunicator = new DBCommunicator(this);
        fileUtils = new FileUtils();
        // Every placeholder is the same drawable. RGB_565 and power-of-two sampling reduce the
        // memory each grid thumbnail uses.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_image)
                .showImageForEmptyUri(R.drawable.ic_image).showImageOnFail(R.drawable.ic_image).cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        Intent intent = getIntent();
        // The caller must supply "childlist"; if it is missing, allImages becomes null and the
        // adapter's getCount throws.
        allImages = (ArrayList<ImageListBean>) intent.getSerializableExtra("childlist");
        titleTxt = intent.getStringExtra("foldername");
        outputFolderName = intent.getStringExtra("outputFolder");
        tvTitle.setText(titleTxt);
        
        // Get Device display width
        deviceModel = Common.getDeviceModel(this);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
        // Divides the screen width into equal columns. For example, a 1080-pixel-wide display with
        // deviceModel 1 gives 1080 / 3 = 360-pixel cells.
        if (deviceModel == 1) {
            imageWidth = displayMetrics.widthPixels / 3;
        } else if (deviceModel == 2) {
            imageWidth = displayMetrics.widthPixels / 4;
        } else if (deviceModel == 3) {
            imageWidth = displayMetrics.widthPixels / 7;
        }
        
        imageGrid.setColumnWidth(imageWidth);
        // On the first call adapter is null, so this creates and attaches the adapter; later calls
        // only refresh it.
        updateGridView();
    }

    private InterstitialAd mInterstitialAd;


    private void initAdmobInterstitial(final Context context) {
        mInterstitialAd = new InterstitialAd(context);

        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.Admob_Interestrial));

        // Only onAdClosed adds behaviour: it requests a new ad so one may be ready for the next
        // lock. The other overrides just call super.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                loadAdmobInterstitial();
                super.onAdClosed();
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
     * Guards against being called before initAdmobInterstitial has created the ad.
     */
    private void loadAdmobInterstitial() {
        if (mInterstitialAd!=null)
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Copied into the "TAG" column of each locked row; it defaults to 0 when the preference is
     * absent.
     */
    private int passwordType;
    private void loadSavePrefUser() {

        EPreferences es = EPreferences.getInstance(this);
        passwordType = es.getPreferencesInt("check_password_type", 0);
    }

    private void showAdmobIntrestitial() {
        // Shows nothing when no ad has finished loading yet, so locking never waits on an ad.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Update Grid view
     */
    private void updateGridView() {
        if (adapter == null) {
            adapter = new ImageListAdapter(ImageChildListActivity.this);
            imageGrid.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Update Title TextView
     */
    private void updateTitleTextView() {
        // The plural string takes the count as its argument, so three selections format it with 3.
        // With none selected, both titles revert to the folder name.
        if (selectedImages.size() > 0) {
            tvTitle.setText(String.format(getString(R.string.no_of_items_selected), selectedImages.size()));
            setTitle(String.format(getString(R.string.no_of_items_selected), selectedImages.size()));
        } else {
            setTitle(titleTxt);
            tvTitle.setText(titleTxt);
        }
    }

    public void imageLockClicked(View view) {
        // With nothing selected the user only gets a toast and no dialog is built; the size is
        // never negative, so the else-if branch covers every other case.
        if (selectedImages.size() == 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_img_to_lock), Toast.LENGTH_SHORT).show();
        } else if (selectedImages.size() > 0) {

            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    // The task starts before the flag is cleared and the ad is shown. Clearing
                    // isHomePress lets the next onPause pass without finishing with result 1234,
                    // and onPause then sets the flag back to true.
                    new LockingTask().execute();
                    imageChildHomePress(ImageChildListActivity.this, false);
                    super.onPositiveActionClicked(fragment);
                    showAdmobIntrestitial();
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };

            // The message embeds the current selection count, for example "... 3 ...", read when
            // the dialog is built.
            builder.message(getResources().getString(R.string.you_are_selected) + " "
                    + selectedImages.size() + " " + getResources().getString(R.string.images_do_u_want_to_lock_it) + " ")
                    .positiveAction(getResources().getString(R.string.lock))
                    .negativeAction(getResources().getString(R.string.cancel));

            DialogFragment fragment = DialogFragment.newInstance(builder);
            fragment.show(getSupportFragmentManager(), "a");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Sets the inherited isLock flag after finishing, the same as the back button and the end
        // of LockingTask do.
        isLock = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // Back click
                finish();
                isLock = true;
                break;

            case R.id.btnDelete:
                // Close Button
                close_but_click();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagechildlist_activity);
        // Runs before any view or task work, so the parent directories exist before LockingTask
        // moves files into them.
        GetImageFiles.createParentDirectorys();
        // The order matters: views are bound before init uses them, and the ad is created before
        // it is loaded.
        bindView();
        initAdmobInterstitial(this);
        loadAdmobInterstitial();
        loadSavePrefUser();
        init();
        addListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here avoids a dialog outliving the window. Nulling the field makes
        // LockingTask's progress updates skip it afterwards.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        // isHomePress is true after onStart and after every pause, so a pause finishes the
        // activity unless something cleared the flag first.
        if (isHomePress){
            Intent intent = new Intent();
            setResult(1234, intent);
            finish();
        }

        isHomePress = true;
    }

    @Override
    public void onResume() {
        // Only when isRestoreClick was set: it is reset together with the inherited isResume
        // before super.onResume runs.
        if(isRestoreClick)
        {
            isRestoreClick = false;
            isResume = false;
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-arms the check made in onPause each time the activity becomes visible.
        isHomePress = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Frees the thumbnails held by cacheInMemory while the grid is not visible; they are
        // decoded again when the cells redraw.
        imageLoader.clearMemoryCache();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Sets the inherited isResume flag when the user leaves the activity, for example with the
        // home key.
        isResume = true;
    }

    /**
     * Select All Button click listener
     */
    public void selectAllClicked(View view) {
        ImageButton button = (ImageButton) view;
        // The button's tag must parse as an integer: 1 means select all, any other value means
        // clear all. The tag flips between 1 and 2 along with the icon.
        if (Integer.parseInt(button.getTag().toString()) == 1) {
            // Clearing first keeps the list free of duplicates when some beans were already
            // selected one by one.
            selectedImages.clear();
            for (ImageListBean imageListBean : allImages) {
                imageListBean.setSelected(true);
                selectedImages.add(imageListBean);
            }
            button.setTag(2);
            button.setImageResource(R.drawable.unselect_all);
        } else {
            for (ImageListBean imageListBean : allImages) {
                imageListBean.setSelected(false);
                selectedImages.remove(imageListBean);
            }
            button.setTag(1);
            button.setImageResource(R.drawable.select_all);
        }
        // A full redraw is needed here because many cells change at once, unlike a single tap,
        // which edits one visible view.
        adapter.notifyDataSetChanged();
        updateTitleTextView();
    }
    
    /**
     * Locking Task for each images
     */
    class LockingTask extends AsyncTask<Void, String, Void> {
        /**
         * Set on any failed move. It only suppresses the success toast; the activity still returns
         * result 1111.
         */
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ImageChildListActivity.this, R.style.dialog);
            // The feature request must come before show and setContentView, because a window
            // rejects feature requests once it has content.
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
            TextView tvPdMessage = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
            progressWheel = (ProgressView) progressDialog.findViewById(R.id.progress_wheel);
            progressWheel.start();
            tvPdMessage.setText(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int k = 0; k < selectedImages.size(); k++) {
                // Reports one-based progress, for example "1" and "3" for the first of three
                // images.
                publishProgress(String.format(getString(R.string.locking_items), (k + 1), selectedImages.size()));
                // Stores the item in the outer public field, which is shared with the activity.
                imageListBean = selectedImages.get(k);
                ContentValues values = new ContentValues();
                long time = System.currentTimeMillis();
                // The ID concatenates the time and the loop index as text. For example, time 5000
                // and k 12 give "500012"; the index keeps IDs distinct within one run.
                String ID = "" + time;
                ID = ID + k;
                values.put("fileid", ID);
                values.put("filepath", outputFolderName);
                values.put("filename", imageListBean.getFilename());
                values.put("type", "image");
                values.put("TAG", passwordType);
                // Destination is the location GetImageFiles returns for the image path, plus
                // "/.GalleryLocker/Images/", the output folder and the ID. The leading dot marks
                // the directory as hidden, and the file is named by the ID alone.
                String locathumb = GetImageFiles.getFileLocation(imageListBean.getFolderName()) + "/." + "GalleryLocker" + "/"
                        + "Images/" + outputFolderName + File.separator + ID;
                File dest = new File(locathumb);
                values.put("thumbnailpath", dest.getAbsolutePath());
                try {
                    // The row is inserted only after the move returns without an IOException. A
                    // failed move is logged; that image gets no "lockedfiles" row and keeps its
                    // media entry.
                    fileUtils.moveFile(imageListBean.getFolderName(), dest.getAbsolutePath());
                    dbCommunicator.insertvalues(values, "lockedfiles");
                } catch (IOException e) {
                    e.printStackTrace();
                    failed = true;
                    continue;
                }
                // Applies from KitKat upward. Paths containing an apostrophe are skipped because
                // the path is quoted directly into the selection, and a quote would end the
                // literal early.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (!imageListBean.getFolderName().contains("'")) {
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Images.Media.DATA + "='" + imageListBean.getFolderName() + "'", null);
                    }
                }
            }
            // One scan request is sent after the loop: KitKat and later ask to scan the external
            // storage root, while older versions send the mounted broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File file = Environment.getExternalStorageDirectory();
                Uri contentUri = Uri.fromFile(file);
                scanIntent.setData(contentUri);
                sendBroadcast(scanIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            updateProgressMessage(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showLockResult(aVoid);
        }

        protected void updateProgressMessage(String... values) {
            // progressDialog may already be null if onPause ran while the task was still working.
            if (progressDialog != null) {
                ((TextView) progressDialog.findViewById(R.id.tvPdMessage)).setText(values[0]);
            }
        }

        /**
         * To show locking result message
         * 
         * @param result
         */
        protected void showLockResult(Void result) {
            // Runs on the UI thread after every item has been processed, whether or not any move
            // failed.
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (!failed)
                Toast.makeText(ImageChildListActivity.this, getString(R.string.successfully_locked), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            // Result 1111 is returned to the caller whether or not any move failed.
            setResult(1111, intent);
            finish();
            isLock = true;
        }
    }

    /**
     * Written by LockingTask on its background thread for each item it processes.
     */
    public ImageListBean imageListBean;

    /**
     * 
     * Base adapter for GridView
     * 
     * 
     */

    public class ImageListAdapter extends BaseAdapter {

        public Activity context;
        public LayoutInflater inflater;

        public ImageListAdapter(Activity a) {
            context = a;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads allImages live, so notifyDataSetChanged reflects changes to beans in place.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A recycled view reuses its cached holder, avoiding repeated findViewById calls on
            // each scroll.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.imagechildlist_items, null);

                holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.parent_layout);
                holder.thumbnailView = (ImageView) convertView.findViewById(R.id.imageview1);
                holder.indicatorView = (ImageView) convertView.findViewById(R.id.indicatorImg);
                holder.dullOverlay = (ImageView) convertView.findViewById(R.id.dullOverlay);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            
            ImageListBean bean = allImages.get(position);
            // The cell size is set on every bind, so each cell is square at the width computed in
            // init.
            holder.parentLayout.getLayoutParams().width = imageWidth;
            holder.parentLayout.getLayoutParams().height = imageWidth;
            
            imageLoader.displayImage("file://" + bean.getFolderName(), holder.thumbnailView, options);

            // Both branches set visibility because a recycled view still shows the previous item's
            // state.
            if (bean.isSelected()) {
                holder.indicatorView.setVisibility(View.VISIBLE);
                holder.dullOverlay.setVisibility(View.VISIBLE);
            } else {
                holder.indicatorView.setVisibility(View.GONE);
                holder.dullOverlay.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {
            RelativeLayout parentLayout;
            ImageView thumbnailView, indicatorView, dullOverlay;
        }
    }

    /**
     * Gridview click listener.
     * 
     */
    class GridItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The visible cell is updated directly instead of refreshing the whole grid. Because
            // the bean flag changes too, the adapter will draw the same state when the cell is
            // rebound.
            ImageListBean imageListBean = allImages.get(position);

            ImageView indicatorView = (ImageView) view.findViewById(R.id.indicatorImg);
            ImageView dullOverlayView = (ImageView) view.findViewById(R.id.dullOverlay);

            if (imageListBean.isSelected()) {
                imageListBean.setSelected(false);
                indicatorView.setVisibility(View.GONE);
                dullOverlayView.setVisibility(View.GONE);
                // Removal is by object identity, matching the bean that was added when this cell
                // was selected.
                selectedImages.remove(imageListBean);
                updateTitleTextView();
            } else {
                imageListBean.setSelected(true);
                indicatorView.setVisibility(View.VISIBLE);
                dullOverlayView.setVisibility(View.VISIBLE);
                selectedImages.add(imageListBean);
                updateTitleTextView();
            }
        }
    }

}
