/*
 * Folder picker over the phone's images. A background task gets image paths and folders from
 * GetImageFiles and groups each file under its folder. The grid then shows one cell per folder,
 * with its first image and its file count. A tap passes that folder's list, its name and the
 * target locked folder to ImageChildListActivity and waits for the result code, which decides
 * whether only this screen or the whole chain closes. Column width depends on the device class
 * that Common.getDeviceModel returns.
 */
package photo.video.safegallerylock.gallery.image.imagelocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.util.ArrayList;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.gallery.commonutils.Common;
import photo.video.safegallerylock.gallery.gallerylock.TopParentActivity;
import photo.video.safegallerylock.gallery.image.datasources.AllImageListBean;
import photo.video.safegallerylock.gallery.image.datasources.ImageListBean;
import photo.video.safegallerylock.gallery.image.utils.GetImageFiles;

/**
 * "Add from phone" for images: the phone's image folders in a grid. A tap opens the folder's
 * images in ImageChildListActivity, which locks the chosen ones into the "folder" extra's folder.
 */
public class ImageListActivity extends TopParentActivity implements View.OnClickListener
{
	private GetImageFiles getImageFiles;
	/**
	 * Cell width in pixels and the gap derived from it. Both are set once in init and read by the
	 * adapter for every cell.
	 */
	private int imageWidth,spaceValue;
	/**
	 * One entry per folder, in the order of allFolders. prepareData fills it on the background
	 * thread; the adapter reads it on the UI thread only after onPostExecute.
	 */
	private ArrayList<AllImageListBean> allImages=new ArrayList<>();
	/**
	 * allFolders holds folder paths as getAllFolders returns them; allFiles holds full image
	 * paths.
	 */
	private ArrayList<String> allFolders,allFiles;
	private int deviceModel;
	private ImageListAdapter adapter;
	private DisplayMetrics displayMetrics;
	private ProgressDialog progressDialog;
	private GridView imageGrid;
	private TextView tvHeader,tvAddImageFolder;
	/**
	 * Name of the locked folder the images will go into, read from the "folder" extra and passed
	 * on as "outputFolder".
	 */
	private String folderName;
	/**
	 * Created on the UI thread, so the delayed hiding of the overlay also runs there.
	 */
	private Handler handler=new Handler();
	private boolean isHomePress;
	private DisplayImageOptions options;
	ProgressView progressWheel;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagelist_activity);
		isLock=true;
		bindView();
		init();
		addListener();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1111 closes only this screen. Result 1234 is passed on to the caller so the whole
		// chain closes.
		if (resultCode == 1111)
		{
			finish();
		}
		if(resultCode == 1234)
		{
			setResult(1234, new Intent());
			finish();
		}
	}
	class GridItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,long id)
		{
			// Cleared so onUserLeaveHint, fired while the child screen opens, does not finish
			// this activity. onStart sets it back to true on return.
			isHomePress=false;
			AllImageListBean bean=allImages.get(position);
			isLoaded=false;
			Intent intent = new Intent(ImageListActivity.this, ImageChildListActivity.class);
			intent.putExtra("childlist",bean.getChildList());
			intent.putExtra("foldername", bean.getFoldername());
			intent.putExtra("outputFolder",folderName);
			// The request code is never checked in onActivityResult; only the result code matters.
			startActivityForResult(intent, 0);
		}
	}
	private void addListener()
	{
		imageGrid.setOnItemClickListener(new GridItemClickListener());
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	private void bindView()
	{
		imageGrid = (GridView) findViewById(R.id.imageGrid);
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		tvAddImageFolder = (TextView) findViewById(R.id.tvAddImageFolder);
	}

	private void init()
	{
		folderName=getIntent().getStringExtra("folder");
		getImageFiles=new GetImageFiles();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_image)
				.showImageForEmptyUri(R.drawable.ic_image).showImageOnFail(R.drawable.ic_image).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Started before the column width is computed. The grid adapter is only attached in
		// onPostExecute, which runs on the UI thread after init has returned, so every cell sees
		// the final width.
		new LoadingTask().execute();
		deviceModel=Common.getDeviceModel(ImageListActivity.this);
		displayMetrics= new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Two, three or four columns as in VideoListActivity, minus a quarter as spacing.
		if(deviceModel==1)
		{
			imageWidth=displayMetrics.widthPixels/2;
		}else if(deviceModel==2)
		{
			imageWidth=displayMetrics.widthPixels/3;
		}else if(deviceModel==3)
		{
			imageWidth=displayMetrics.widthPixels/4;
		}
		// Example on a 1080 px wide screen with device model 2: 1080 / 3 = 360, spacing 360 / 4 =
		// 90, column width 270, vertical spacing 45.
		spaceValue=imageWidth/4;
		imageWidth=imageWidth-spaceValue;
		imageGrid.setColumnWidth(imageWidth);
		imageGrid.setVerticalSpacing(spaceValue/2);
		tvHeader.setText(getResources().getString(R.string.phone_sdcard_images));
	}
	private class LoadingTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			// Non-cancelable dialog with a custom layout. setContentView comes after show, so the
			// custom layout replaces the content ProgressDialog sets up when first shown.
			progressDialog = new ProgressDialog(ImageListActivity.this,R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			TextView dialogtext=(TextView)progressDialog.findViewById(R.id.tvPdMessage);
			progressWheel=(ProgressView)progressDialog.findViewById(R.id.progress_wheel);
			progressWheel.start();
			dialogtext.setText(getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
		}
		@Override
		protected Void doInBackground(Void... params)
		{
			// Runs off the UI thread and touches only the lists, never any view.
			prepareData();
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// The dialog can already be null if onUserLeaveHint dismissed it while loading.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			// Runs on the UI thread, after prepareData has filled allImages.
			updateGridView();
		}
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		// Set again each time the screen becomes visible, including on return from the child
		// screen. The next leave then counts as a home press unless a grid tap clears it first.
		isHomePress=true;
	}

	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		if(progressDialog!=null)
		{
			progressDialog.dismiss();
		}
		// Setting it to null lets onPostExecute skip the dismiss.
		progressDialog=null;
		// Only a leave not caused by our own navigation, such as pressing home, finishes with
		// result 1234 so callers close too.
		if(isHomePress)
		{
			setResult(1234, new Intent());
			finish();
		}
		// Set again in case the screen stays, so a later leave is again treated as a home press
		// even if a grid tap had cleared the flag.
		isHomePress = true;
		isResume=true;
	}

	private void prepareData()
	{
		allFiles=getImageFiles.getFileList();
		allFolders=getImageFiles.getAllFolders();
		// Cleared before refilling, so running the task again does not duplicate folders.
		allImages.clear();
		for(String s:allFolders)
		{
			// A path such as /storage/emulated/0/DCIM/Camera becomes an entry named Camera, with
			// an empty child list so far.
			AllImageListBean bean=new AllImageListBean();
			// Only the last path segment is shown as the folder name.
			bean.setFoldername(s.substring(s.lastIndexOf("/")+1));
			allImages.add(bean);
		}
		for(String s:allFiles)
		{
			File file=new File(s);
			ImageListBean bean=new ImageListBean();
			// The folderName field holds the full image path, which ImageChildListActivity
			// shows and moves when locking.
			bean.setFolderName(s);
			bean.setFilename(file.getName());
			// Each file's parent is one of allFolders, in the same string form.
			allImages.get(allFolders.indexOf(file.getParent())).getChildList().add(bean);
		}
	}
	private void updateGridView()
	{
		// An empty result shows the "no images" text instead of the grid. The adapter is created
		// once and reused after that.
		if(allImages.size()>0)
		{
			if(adapter==null)
			{
				adapter=new ImageListAdapter(ImageListActivity.this);
				imageGrid.setAdapter(adapter);
			}else
			{
				adapter.notifyDataSetChanged();
			}
			tvAddImageFolder.setVisibility(View.GONE);
		}else
		{
			tvAddImageFolder.setText(getResources().getString(R.string.no_any_images_avaliable_sdcard));
			tvAddImageFolder.setVisibility(View.VISIBLE);
		}
	}
	/* grid adapter showing one cell per image folder */

	class ImageListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private class ViewHolder
		{
			TextView folderNameText;
			TextView folderSizeText;
			ImageView thumbnailView;
			RelativeLayout overallParent,overlayParent,imageParent;
		}
		public ImageListAdapter(Activity activity)
		{
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holderRef;

			if (convertView == null)
			{
				holderRef = new ViewHolder();
				convertView = inflater.inflate(R.layout.imagelist_folder_items, null);
				holderRef.overallParent=(RelativeLayout)convertView.findViewById(R.id.overall_relative_parent);
				holderRef.imageParent=(RelativeLayout)convertView.findViewById(R.id.image_relative_parent);
				holderRef.thumbnailView = (ImageView) convertView.findViewById(R.id.imageview1);
				holderRef.folderNameText = (TextView) convertView.findViewById(R.id.folderNameDisplay);
				holderRef.folderSizeText = (TextView) convertView.findViewById(R.id.folderImageSize);
				holderRef.overlayParent=(RelativeLayout)convertView.findViewById(R.id.overall_relative_parent_overlay);
				convertView.setTag(holderRef);
			} else
			{
				holderRef = (ViewHolder) convertView.getTag();
			}
			AllImageListBean bean=allImages.get(position);
			holderRef.folderNameText.setText(String.valueOf(bean.getFoldername()));
			holderRef.folderSizeText.setText(String.valueOf(bean.getChildList().size()));
			holderRef.folderNameText.setSelected(true);
			// The cell is 20% taller than it is wide, leaving room for the text under the square
			// image; a 270 px column gives a 324 px cell.
			int overlayHeight = (int) (imageWidth+imageWidth*0.2);
			holderRef.overlayParent.getLayoutParams().width=imageWidth;
			holderRef.overlayParent.getLayoutParams().height=overlayHeight;
			holderRef.overallParent.getLayoutParams().width=imageWidth;
			holderRef.overallParent.getLayoutParams().height=overlayHeight;
			holderRef.imageParent.getLayoutParams().width=imageWidth;
			holderRef.imageParent.getLayoutParams().height=imageWidth;
			holderRef.thumbnailView.getLayoutParams().width=imageWidth;
			holderRef.thumbnailView.getLayoutParams().height=imageWidth;
			// The folder's first image is its thumbnail.
			ImageLoader.getInstance().displayImage("file://" + bean.getChildList().get(0).getFolderName(), holderRef.thumbnailView, options);
			holderRef.overlayParent.setVisibility(View.GONE);
			// The overlay only flashes for 100 ms as press feedback; the grid still gets the click.
			convertView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						holderRef.overlayParent.setVisibility(View.VISIBLE);
						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								holderRef.overlayParent.setVisibility(View.GONE);
							}
						}, 100);
					}
					return false;
				}
			});
			return convertView;
		}
		@Override
		public int getCount()
		{
			return allImages.size();
		}

		@Override
		public Object getItem(int position)
		{
			return allImages.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every id is 0; the click listener uses only the position.
			return 0;
		}
	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		isLock = true;
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnBack:
			finish();
			isLock = true;
			break;
		default:
			break;
		}
	}
}
