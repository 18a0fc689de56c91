/*
 * Loads video thumbnails into ImageViews off the main thread, saves them as PNG files, and offers
 * sizing helpers for decoding large images. loadBitmap shows a placeholder AsyncDrawable that
 * holds a weak link to its BitmapWorkerTask, then starts the task. The task makes the thumbnail in
 * the background. If the view still shows that same drawable's task, the task sets the image and
 * hands it to ThumbnailCreator for saving. cancelPotentialWork uses the same
 * view-to-drawable-to-task link to cancel work left on a reused view.
 */
package photo.video.safegallerylock.gallery.commonutils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.gallery.image.utils.GetImageFiles;

public class BitmapUtils {

   public BitmapUtils(Activity activity) {
   }

   /**
    * Returns the smaller of the height and width ratios, or 1 when the image fits both bounds. The
    * division is integer, so ratios are truncated. A 3000 by 4000 image against 1080 by 1920 gives
    * 4000/1920 = 2 and 3000/1080 = 2, so 2. reqWidth and reqHeight must be nonzero, since they are
    * divisors.
    */
   public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
      int height = options.outHeight;
      int width = options.outWidth;
      int inSampleSize = 1;
      if (height > reqHeight || width > reqWidth) {
         int heightRatio = Math.round((float)(height / reqHeight));
         int widthRatio = Math.round((float)(width / reqWidth));
         inSampleSize = heightRatio;
         if (heightRatio >= widthRatio) {
            inSampleSize = widthRatio;
         }
      }

      return inSampleSize;
   }

   /**
    * Returns false, keeping the running task, when the view's task holds the same data reference.
    * Otherwise it cancels that task and returns true. A task's data is "" until its background
    * step starts, and a view with no AsyncDrawable also gives true.
    */
   public static boolean cancelPotentialWork(String data, ImageView imageView) {
      BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
      if (bitmapWorkerTask != null) {
         if (bitmapWorkerTask.data == data) {
            return false;
         }

         bitmapWorkerTask.cancel(true);
      }

      return true;
   }

   /**
    * Decodes in two passes. The first reads only the bounds; the second decodes with a sample size
    * fitted to the screen's width and height in pixels. An unreadable file makes the final decode
    * return null.
    */
   public static Bitmap decodeSampledBitmap(Activity act, String filePath) {
      DisplayMetrics dm = new DisplayMetrics();
      act.getWindowManager().getDefaultDisplay().getMetrics(dm);
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(filePath, options);
      options.inSampleSize = calculateInSampleSize(options, dm.widthPixels, dm.heightPixels);
      options.inJustDecodeBounds = false;
      return BitmapFactory.decodeFile(filePath, options);
   }

   /**
    * Returns null when no frame can be taken; showBitmap then leaves the placeholder in place.
    */
   public static Bitmap createVideoThumbnail(String imagePath) {
      return ThumbnailUtils.createVideoThumbnail(imagePath, MediaStore.Images.Thumbnails.MICRO_KIND);
   }

   private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
      if (imageView != null) {
         Drawable drawable = imageView.getDrawable();
         if (drawable instanceof AsyncDrawable) {
            return ((AsyncDrawable)drawable).getBitmapWorkerTask();
         }
      }

      return null;
   }

   /**
    * Does nothing when the view is already loading this data. Otherwise the placeholder bitmap is
    * decoded from R.drawable.ic_video_back on every call before the task starts.
    */
   public void loadBitmap(Context context, String data, ImageView imageView) {
      if (cancelPotentialWork(data, imageView)) {
         BitmapWorkerTask task = new BitmapWorkerTask(imageView);
         AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_video_back), task);
         imageView.setImageDrawable(asyncDrawable);
         task.execute(data);
      }

   }

   class BitmapWorkerTask extends AsyncTask<String, Integer, Bitmap> {
      private String data = "";
      /**
       * Weak, so a task outliving its view does not keep the view alive; a collected view simply
       * gets nothing.
       */
      private final WeakReference<ImageView> imageViewReference;

      public BitmapWorkerTask(ImageView imageView) {
         this.imageViewReference = new WeakReference<>(imageView);
      }

      protected Bitmap decodeBitmap(String... params) {
         this.data = params[0];
         return BitmapUtils.createVideoThumbnail(this.data);
      }

      /**
       * Drops the result if the task was cancelled or the view was collected. It sets the result
       * only when the view's drawable still points to this task, so a view reused for other data
       * never shows a late, stale thumbnail.
       */
      protected void showBitmap(Bitmap b) {
         if (this.isCancelled()) {
            b = null;
         }

         if (this.imageViewReference != null && b != null) {
            ImageView imageView = this.imageViewReference.get();
            BitmapWorkerTask bitmapWorkerTask = BitmapUtils.getBitmapWorkerTask(imageView);
            if (this == bitmapWorkerTask && imageView != null) {
               imageView.setImageBitmap(b);
               new ThumbnailCreator(this.data).execute(b);
            }
         }
      }

      @Override
      protected void onPostExecute(Bitmap bitmap) {
         this.showBitmap(bitmap);
      }

      @Override
      protected Bitmap doInBackground(String... params) {
         return this.decodeBitmap(params);
      }
   }

   class ThumbnailCreator extends AsyncTask<Bitmap, Void, Void> {
      String imagePath;

      public ThumbnailCreator(String imagePath) {
         this.imagePath = imagePath;
      }

      protected Void saveThumbnail(Bitmap... params) {
         try {
            // The file name is the video path without its extension and with slashes removed:
            // "/sdcard/v/clip.mp4" becomes "sdcardvclip" under the .thumbnails folder. Any
            // failure, such as a missing folder or a path without a dot, is swallowed and nothing
            // is saved.
            FileOutputStream fos = new FileOutputStream(GetImageFiles.getFileLocation(this.imagePath) + "/." + "GalleryLocker" + "/" + "/.thumbnails/" + this.imagePath.substring(0, this.imagePath.lastIndexOf(".")).replace("/", ""));
            params[0].compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
         } catch (Exception e) {
         }

         return null;
      }

      @Override
      protected Void doInBackground(Bitmap... params) {
         return this.saveThumbnail(params);
      }
   }

   static class AsyncDrawable extends BitmapDrawable {
      /**
       * Weak, so the drawable does not keep a finished task alive; getBitmapWorkerTask then
       * returns null and the view counts as free.
       */
      private final WeakReference<BitmapUtils.BitmapWorkerTask> bitmapWorkerTaskReference;

      public AsyncDrawable(Resources res, Bitmap bitmap, BitmapUtils.BitmapWorkerTask bitmapWorkerTask) {
         super(res, bitmap);
         this.bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
      }

      public BitmapUtils.BitmapWorkerTask getBitmapWorkerTask() {
         return this.bitmapWorkerTaskReference.get();
      }
   }
}
