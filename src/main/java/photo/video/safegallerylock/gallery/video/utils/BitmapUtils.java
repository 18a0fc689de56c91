/*
 * Loads video thumbnails into ImageViews off the UI thread and can save a thumbnail as PNG under a
 * hidden folder on the video's storage root. loadBitmap gives the view a placeholder AsyncDrawable
 * that weakly holds a new BitmapWorkerTask and then runs that task; the task builds a micro
 * thumbnail in the background and shows it only if the view still holds that same task.
 */
package photo.video.safegallerylock.gallery.video.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import photo.video.safegallerylock.R;

public class BitmapUtils {
	class BitmapWorkerTask extends AsyncTask {
		private String data;
		/**
		 * Weak, so a pending task does not keep a view alive after it has gone; the view may be
		 * gone by the time the result arrives.
		 */
		private final WeakReference imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			this.data = "";
			this.imageViewReference = new WeakReference(imageView);
		}

		protected Bitmap loadThumbnail(String... params) {
			this.data = params[0];
			return BitmapUtils.createVideoThumbnail(this.data);
		}

		protected void showBitmap(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null;
			}
			if (this.imageViewReference != null && bitmap != null) {
				ImageView imageView = (ImageView) this.imageViewReference.get();
				// Only the task currently attached to the view may set its image; an older task
				// whose view has since been given another path drops its result.
				if (this == BitmapUtils.getBitmapWorkerTask(imageView) && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}

		protected Object doInBackground(Object[] params) {
			return loadThumbnail((String[]) params);
		}

		protected void onPostExecute(Object object) {
			showBitmap((Bitmap) object);
		}
	}

	class ThumbnailCreator extends AsyncTask {
		String thumbnailPath;
		String videoPath;

		public ThumbnailCreator(String videoPath) {
			// Builds the storage root, then "/.GalleryLocker//.thumbnails/", then the video path
			// without its extension and with every slash removed; for "/sdcard/Movies/a.mp4" on
			// root "/sdcard" the file name is "sdcardMoviesa". The path must contain a dot, or
			// substring(0, -1) throws.
			this.thumbnailPath = GetVideoFiles.getFileLocation(videoPath) + "/." + "GalleryLocker" + "/"
					+ "/.thumbnails/" + videoPath.substring(0, videoPath.lastIndexOf(".")).replace("/", "");
			this.videoPath = videoPath;
			File file = new File(this.thumbnailPath);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
		}

		protected Void saveThumbnail(Bitmap... params) {
			try {
				FileOutputStream fos = new FileOutputStream(this.thumbnailPath);
				try {
					// Writes the first bitmap as PNG at quality 100; the finally block closes the
					// stream even when compress throws.
					params[0].compress(CompressFormat.PNG, 100, fos);
				} finally {
					fos.close();
				}
			} catch (Exception e) {
			}
			return null;
		}

		protected Object doInBackground(Object[] params) {
			return saveThumbnail((Bitmap[]) params);
		}

		public String getVideoThumbPath() {
			return this.thumbnailPath;
		}
	}

	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			this.bitmapWorkerTaskReference = new WeakReference(bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return (BitmapWorkerTask) this.bitmapWorkerTaskReference.get();
		}
	}

	public BitmapUtils(Activity act) {
	}

	public static int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// Integer division runs before rounding: a 1000-wide, 3000-high image for a 480x800
			// request gives 3000/800 = 3 and 1000/480 = 2, and the smaller value, 2, is kept.
			inSampleSize = Math.round(height / reqHeight);
			int widthRatio = Math.round(width / reqWidth);
			if (inSampleSize >= widthRatio) {
				inSampleSize = widthRatio;
			}
		}
		return inSampleSize;
	}

	public static boolean cancelPotentialWork(String data, ImageView imageView) {
		BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask == null) {
			return true;
		}
		// If the attached task is already loading the same path (compared with ==), it keeps
		// running and no new task starts; any other attached task is cancelled.
		if (bitmapWorkerTask.data == data) {
			return false;
		}
		bitmapWorkerTask.cancel(true);
		return true;
	}

	public static Bitmap decodeSampledBitmap(Activity act, String videopath) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(videopath, options);
		options.inSampleSize = calculateInSampleSize(options, dm.widthPixels, dm.heightPixels);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(videopath, options);
	}

	public static Bitmap createVideoThumbnail(String videopath) {
		return ThumbnailUtils.createVideoThumbnail(videopath, Images.Thumbnails.MICRO_KIND);
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				return ((AsyncDrawable) drawable).getBitmapWorkerTask();
			}
		}
		return null;
	}

	public void loadBitmap(Context ctx, String videoPath, ImageView imageView) {
		if (cancelPotentialWork(videoPath, imageView)) {
			BitmapWorkerTask task = new BitmapWorkerTask(imageView);
			// The placeholder must be set before execute so that getBitmapWorkerTask can find this
			// task on the view, both for later cancels and for the check in showBitmap.
			imageView.setImageDrawable(new AsyncDrawable(ctx.getResources(), BitmapFactory
					.decodeResource(ctx.getResources(), R.drawable.ic_video_back), task));
			task.execute(new String[] { videoPath });
		}
	}
}
