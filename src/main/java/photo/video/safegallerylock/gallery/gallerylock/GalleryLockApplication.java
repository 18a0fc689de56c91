/*
 * Application subclass whose onCreate gives ImageLoader its default configuration. Every later
 * ImageLoader.getInstance() call in any screen then finds it set up.
 */
package photo.video.safegallerylock.gallery.gallerylock;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Initialises Universal Image Loader once per process, before any screen clears its cache or
 * displays an image through it.
 */
public class GalleryLockApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
