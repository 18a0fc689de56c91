/*
 * Lists the device's videos grouped by folder and opens a folder's videos in
 * VideoChildListActivity when a cell is tapped. On create, LoadingTask shows a loading dialog and
 * builds allVideos off the main thread from GetVideoFiles' file and folder lists. When the task
 * finishes, it fills the grid, whose cells show the folder name, the video count and the first
 * video's thumbnail. The isHomePress flag is set in onStart and cleared before the child screen
 * starts, so onUserLeaveHint finishes this screen with result 1234 only when the user leaves for
 * some other reason. Results 1111 and 1234 from the child also close this screen, and 1234 is
 * passed on to the caller.
 */
package photo.video.safegallerylock.gallery.video.videolocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.rey.material.widget.ProgressView;

import java.io.File;
import java.util.ArrayList;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.gallery.commonutils.Common;
import photo.video.safegallerylock.gallery.gallerylock.TopParentActivity;
import photo.video.safegallerylock.gallery.video.datasources.AllVideoListBean;
import photo.video.safegallerylock.gallery.video.datasources.VideoListBean;
import photo.video.safegallerylock.gallery.video.utils.BitmapUtils;
import photo.video.safegallerylock.gallery.video.utils.GetVideoFiles;

public class VideoListActivity extends TopParentActivity implements View.OnClickListener
{
	private GetVideoFiles getVideoFiles;        
	private int imageWidth,spaceValue;
	/**
	 * One entry per folder, in the same order as allFolders, so a folder's index in allFolders is
	 * also its index here.
	 */
	private ArrayList<AllVideoListBean> allVideos=new ArrayList<>();
	private ArrayList<String> allFolders,allFiles;	
	private BitmapUtils bitmapUtils;
	private int deviceModel;	
	private VideoListAdapter adapter;
	private DisplayMetrics displayMetrics;
	private ProgressDialog progressDialog;	
	private GridView imageGrid;	
	private TextView tvHeader,tvAddImageFolder;
	private String folderName;
	private Handler handler=new Handler();
	private boolean isHomePress;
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
		// Result 1111 just closes this screen; 1234 is also handed back to this screen's own
		// caller before closing.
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
			// Cleared so that leaving for the child screen is not treated as a home press in
			// onUserLeaveHint.
			videoListHomePress(VideoListActivity.this, false);
			AllVideoListBean bean=allVideos.get(position);
			isLoaded=false;
			Intent intent = new Intent(VideoListActivity.this, VideoChildListActivity.class);
			intent.putExtra("childlist",bean.getChildList());
			intent.putExtra("foldername", bean.getFoldername());
			intent.putExtra("outputFolder",folderName);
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
		bitmapUtils=new BitmapUtils(VideoListActivity.this);
		getVideoFiles=new GetVideoFiles();
		// The task fills the grid in onPostExecute, which runs on the UI thread after init
		// returns, so imageWidth below is already set when cells are first drawn.
		new LoadingTask().execute();
		deviceModel=Common.getDeviceModel(VideoListActivity.this);
		displayMetrics= new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Device models 1, 2 and 3 give 2, 3 and 4 columns; any other value leaves imageWidth at
		// 0.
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
		// A quarter of the column is taken as spacing, e.g. 1080 px wide with model 2: 360 per
		// column, spaceValue 90, cell width 270, vertical spacing 45.
		spaceValue=imageWidth/4;
		imageWidth=imageWidth-spaceValue;	
		imageGrid.setColumnWidth(imageWidth);
		imageGrid.setVerticalSpacing(spaceValue/2);
		tvHeader.setText(getResources().getString(R.string.phone_sdcard_videos));
	}
	private class LoadingTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			// Modal, non-cancellable loading dialog built from a custom layout with a spinning
			// ProgressView.
			progressDialog = new ProgressDialog(VideoListActivity.this,R.style.dialog);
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
			// Runs on a worker thread; the adapter reads allVideos only after onPostExecute, on
			// the UI thread.
			prepareData();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			// May already be null if onUserLeaveHint dismissed and cleared the dialog while
			// loading.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}			
			updateGridView();			
		}
	}
	ProgressView progressWheel;
	@Override
	protected void onStart()
	{
		super.onStart();
		// Re-armed every time the screen becomes visible, including on return from the child
		// screen.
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
		progressDialog=null;
		// Leaving by Home (or anything other than opening a folder) closes this screen and reports
		// 1234 to the caller.
		if(isHomePress)
		{
			setResult(1234, new Intent());
			finish();
		}
		isHomePress = true;
		isResume=true;
	}
	/**
	 * Lets the item click listener clear or set the flag before starting the child screen.
	 */
	static void videoListHomePress(VideoListActivity videoListActivity,boolean isHomePress) 
	{
		videoListActivity.isHomePress=isHomePress;
	}

	private void prepareData()
	{
		// Folder beans are created first, so each file can be placed by looking up its parent path
		// in allFolders; every file's parent must appear there, or indexOf gives -1 and get fails.
		allFiles=getVideoFiles.getFileList();
		allFolders=getVideoFiles.getAllFolders();
		allVideos.clear();
		for(String s:allFolders)
		{
			AllVideoListBean bean=new AllVideoListBean();
			// Shows only the last path segment, e.g. "/sdcard/Movies" becomes "Movies".
			bean.setFoldername(s.substring(s.lastIndexOf("/")+1));
			bean.setChildList(new ArrayList<VideoListBean>());
			allVideos.add(bean);
		}
		for(String s:allFiles)
		{
			File file=new File(s);
			VideoListBean bean=new VideoListBean();
			// The full video path is stored here; the adapter later passes it to bitmapUtils to
			// build a thumbnail.
			bean.setFolderName(s);
			// Path without extension and without slashes, e.g. "/sdcard/Movies/a.mp4" gives
			// "/.thumbnails/sdcardMoviesa"; a path with no dot makes lastIndexOf return -1 and
			// substring throw.
			bean.setThumbnailpath("/.thumbnails/"+s.substring(0,s.lastIndexOf(".")).replace("/", ""));
			bean.setFilename(file.getName());
			bean.setFilesize(Common.getReadableFileSize(file.length()));
			bean.setDuration(Common.getVideoDuration(file.toString()));
			allVideos.get(allFolders.indexOf(file.getParent())).getChildList().add(bean);
		}
	}
	private void updateGridView()
	{
		// The adapter is created once; later loads only notify it, and an empty result shows the
		// no-videos message instead.
		if(allVideos!=null&&allVideos.size()>0)
		{
			if(adapter==null)
			{
				adapter=new VideoListAdapter(VideoListActivity.this);
				imageGrid.setAdapter(adapter);	
			}else
			{
				adapter.notifyDataSetChanged();
			}
			tvAddImageFolder.setVisibility(View.GONE);
		}else
		{			
			tvAddImageFolder.setText(getResources().getString(R.string.no_any_images_avaliable_video_sdcard));		
			tvAddImageFolder.setVisibility(View.VISIBLE);
		}		
	}
	/* grid adapter showing one cell per video folder */

	class VideoListAdapter extends BaseAdapter 
	{
		private LayoutInflater inflater;
		/**
		 * Caches the cell's views in the view tag so recycled cells skip findViewById.
		 */
		private class ViewHolder
		{
			TextView folderNameText;
			TextView folderSizeText;
			ImageView thumbnailView;
			RelativeLayout overallParent,overlayParent,imageParent;
		}
		public VideoListAdapter(Activity activity) 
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
            AllVideoListBean bean=allVideos.get(position);
            holderRef.folderNameText.setText(String.valueOf(bean.getFoldername()));
            holderRef.folderSizeText.setText(String.valueOf(bean.getChildList().size()));
            holderRef.folderNameText.setSelected(true);
            // Cells are 20% taller than wide to leave room for the text, e.g. width 270 gives
            // height 324, while the image area stays square.
            int overlayHeight = (int) (imageWidth+imageWidth*0.2);
            holderRef.overlayParent.getLayoutParams().width=imageWidth;
            holderRef.overlayParent.getLayoutParams().height=overlayHeight;
            holderRef.overallParent.getLayoutParams().width=imageWidth;
            holderRef.overallParent.getLayoutParams().height=overlayHeight;
            holderRef.imageParent.getLayoutParams().width=imageWidth;
            holderRef.imageParent.getLayoutParams().height=imageWidth;            
			holderRef.thumbnailView.getLayoutParams().width=imageWidth;
			holderRef.thumbnailView.getLayoutParams().height=imageWidth;
            // Only the first video in the folder is used for the cell thumbnail.
            if(bean.getChildList().size()>=1)
            {
            	String filePath=GetVideoFiles.getFileLocation(bean.getChildList().get(0).getThumbnailpath());
    			// A stored thumbnail under .GalleryLocker/Videos/<folder>/ is decoded directly if
    			// it exists; otherwise bitmapUtils builds one from the video file itself.
    			if(new File(filePath+"/.GalleryLocker/Videos/"+bean.getFoldername()+"/"+bean.getChildList().get(0).getThumbnailpath()).exists())
    			{
	            	Bitmap original=BitmapFactory.decodeFile(filePath+"/.GalleryLocker/Videos/"+bean.getFoldername()+"/"+bean.getChildList().get(0).getThumbnailpath());
	    			holderRef.thumbnailView.setImageBitmap(original);	            	
    			}else
    			{
    				bitmapUtils.loadBitmap(VideoListActivity.this, bean.getChildList().get(0).getFolderName(), holderRef.thumbnailView);
    			}
            }else
            {
            	// Empty folders show a placeholder image.
            	holderRef.thumbnailView.setImageResource(R.drawable.ic_video_back);
    		}
            holderRef.overlayParent.setVisibility(View.GONE);
            // Pressing briefly shows the overlay for 100 ms; returning false leaves the event
            // unconsumed, so the grid's item click still fires.
            convertView.setOnTouchListener(new View.OnTouchListener() 
            {	
  				@Override
  				public boolean onTouch(View v, MotionEvent event) {
  					switch (event.getAction())
  					{
  					case MotionEvent.ACTION_DOWN:
  						holderRef.overlayParent.setVisibility(View.VISIBLE);
  						handler.postDelayed(new Runnable() 
  						{
  							@Override
  							public void run()
  							{
  								holderRef.overlayParent.setVisibility(View.GONE);
  							}
  						}, 100);
  						break;
  					default:
  						break;
  					}
  					return false;
  				}
  			});
            return convertView;
		}
		@Override
		public int getCount() 
		{
			return allVideos.size();
		}

		@Override
		public Object getItem(int position)  
		{
			return allVideos.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every item reports the same id, 0.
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
			// finish only schedules teardown, so the inherited flag is still set after it.
			isLock = true;
			break;
		default:
			break;
		}
	}
}
