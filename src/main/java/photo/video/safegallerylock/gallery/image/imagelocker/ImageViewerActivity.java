/*
 * Full-screen black pager with one ImageView for each bean in the list passed in; pages are
 * created and destroyed as the pager moves. The adapter and options are set before setCurrentItem,
 * so the start page can be selected. Each page loads its file through ImageLoader, scaled to the
 * view in RGB_565, and shows ic_image if loading fails.
 */
package photo.video.safegallerylock.gallery.image.imagelocker;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.gallery.gallerylock.TopParentActivity;
import photo.video.safegallerylock.gallery.image.datasources.ImageListBean;
import photo.video.safegallerylock.gallery.image.utils.HackyViewPager;

/**
 * Pages through the locked images of a folder, from the "childlist" extra, starting at the
 * "position" extra. Each image is read from its locked file, its thumbnailpath.
 */
public class ImageViewerActivity extends TopParentActivity {
    /**
     * Read from the intent once. Its order is the page order, so the "position" extra counts from
     * 0 in this list.
     */
    private ArrayList<ImageListBean> allImages;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HackyViewPager viewPager = new HackyViewPager(this);
        viewPager.setBackgroundColor(Color.BLACK);
        viewPager.setFitsSystemWindows(true);
        setContentView(viewPager);
        allImages = (ArrayList<ImageListBean>) getIntent().getSerializableExtra("childlist");
        options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_image)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        viewPager.setAdapter(new ImagePagerAdapter());
        // Without the extra, the pager opens at the first image.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Going back to the folder is not leaving the app.
        isLock = true;
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return allImages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImageViewerActivity.this);
            // Each page gets a new ImageView, added to the container here and returned as the page
            // key that isViewFromObject compares.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader.getInstance().displayImage("file://" + allImages.get(position).getThumbnailpath(), imageView, options);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned; the pager only keeps pages near the
            // current one.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
