/*
 * Shared static helpers: date conversion in one fixed format, bitmap decoding that saves memory,
 * the dialog style that matches the chosen theme color, drawable tinting with the theme's primary
 * color, a right-to-left language check, and slide animations for list rows. The string constants
 * name folders and packages. No method keeps any state besides these constants.
 */
package photo.video.safegallerylock.gallery.commonutils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import photo.video.safegallerylock.R;

public class Utils {
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String EMPTY_FOLDER_PACKAGE = "empty_folder_package";
    public static final String EXTRA_CACHE_PACKAGE = "extra_cache_package";
    public static final String FOLDER_NAME_IMG = "Images/";
    public static final String FOLDER_NAME_VIDEO = "Videos/";
    public static final String MAIN_FOLDER_NAME = "GalleryLocker";
    public static String OLD_IMAGES = "OldImages";
    public static String OLD_VIDEO = "OldVideo";
    public static final String ROOTOUTFOLDER = "/GalleryLocker_UnLocked_Pic/";
    public static final String SYSTEM_PACKAGE = "system_package";
    public static final String THUMB_PACKAGE = "thumb_package";

    public static String ConvertDateToString(Date date) {
        // Locale.US keeps digits and separators the same whatever the device language, so a string
        // written here always parses back in ConvertStringToDate.
        return String.format("%s", new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date));
    }

    public static Date ConvertStringToDate(String str) {
        Date date = null;
        try {
            // A string that does not match DATE_FORMAT is printed and null is returned, so callers
            // must check the result.
            date = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Picks one ratio by the image's longer side: width against the requested width when the image
     * is at least as wide as it is high, otherwise height against the requested height. For
     * example, 4000×3000 with 1000×1000 requested gives round(4000/1000) = 4, and 3000×4000 gives
     * 4 through the height branch. A 300-wide image with 1000 requested rounds 0.3 to 0, which
     * BitmapFactory treats as 1, so the image is not scaled.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        if (imageWidth >= options.outHeight) {
            return Math.round(((float) imageWidth) / ((float) width));
        }
        return Math.round(((float) imageHeight) / ((float) height));
    }


    public static Bitmap decodeBitmapFromResource(Resources resources, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // This must be reset, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    public static int getDailogTheme(Context context) {
        Resources resources = context.getResources();
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        // If getInstance returns null, ConfigurationManager is initialized with this context
        // before its style color is read.
        if (configurationManager == null) {
            ConfigurationManager.Init(context);
            configurationManager = ConfigurationManager.getInstance();
        }
        return getDailogTheme(resources, configurationManager.getStyleColor());
    }

    public static int getDailogTheme(Resources resources, int color) {
        // Compares the exact color int with each palette color in turn: black, green, red, blue,
        // orange, purple. A color that matches none of them, such as a custom one, falls back to
        // the orange dialog style.
        if (color != resources.getColor(R.color.black_500)) {
            if (color != resources.getColor(R.color.green_500)) {
                if (color != resources.getColor(R.color.red_500)) {
                    if (color != resources.getColor(R.color.blue_500)) {
                        if (color == resources.getColor(R.color.orange_500)) {
                            return R.style.AppDialog_ORANGE;
                        }
                        if (color == resources.getColor(R.color.purple_500)) {
                            return R.style.AppDialog_PURPLE;
                        }
                        return R.style.AppDialog_ORANGE;

                    } else {
                        return R.style.AppDialog_BLUE;
                    }
                } else {
                    return R.style.AppDialog_RED;
                }
            } else {
                return R.style.AppDialog_GREEN;

            }
        } else {
            return R.style.AppDialog_BLACK;
        }
    }

    public static Drawable getTintDrawable(Context context, @DrawableRes int resId) {
        return getTintDrawable(context, context.getResources().getDrawable(resId));
    }


    public static Drawable getTintDrawable(Context context, @DrawableRes int resId, int color) {
        // The context is used only to load the drawable; the color is applied as given and is not
        // taken from the theme.
        return getTintDrawable(context.getResources().getDrawable(resId), color);
    }

    public static Drawable getTintDrawable(Context context, Drawable drawable) {
        TypedValue value = new TypedValue();
        // Reads the theme's colorPrimary; the resolved int is used as the tint color directly.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        int iPrimaryColor = value.data;
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, iPrimaryColor);
        // SRC_IN keeps the drawable's shape and alpha but replaces its colors with the tint.
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN);
        wrapped.setColorFilter(iPrimaryColor, PorterDuff.Mode.SRC_IN);
        return wrapped;
    }

    public static Drawable getTintDrawable(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, color);
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN);
        wrapped.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return wrapped;
    }

    public static Drawable getTintTransperantDrawable(Context context, @DrawableRes int resId) {
        return getTintTransperantDrawable(context, context.getResources().getDrawable(resId));
    }

    public static Drawable getTintTransperantDrawable(Context context, Drawable drawable) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        int color = value.data + 0x66000000;
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, color);
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN);
        wrapped.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return wrapped;
    }



    public static boolean needRotateUI() {
        // Arabic and Persian are written right to left; only these two language codes return true.
        return Locale.getDefault().getLanguage().equals("ar") || Locale.getDefault().getLanguage().equals("fa");
    }

    public static void setSlideInAnimation(final ListView listView) {
        // Below Ice Cream Sandwich the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            listView.setLayoutAnimation(null);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(250);
            alphaAnimation.setStartOffset(500);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(alphaAnimation);
            // Each row starts one own-width to its right and slides into place while fading in,
            // over 250 ms after a 500 ms offset.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation.setDuration(250);
            translateAnimation.setStartOffset(500);
            animationSet.addAnimation(translateAnimation);
            // The delay of 0.5 is a fraction of the set's 250 ms duration, so each row starts 125
            // ms after the one before it.
            listView.setLayoutAnimation(new LayoutAnimationController(animationSet, 0.5f));
            // The posted Runnable starts the animation on a later pass of the calling thread's
            // message loop, so this thread must have a Looper.
            new Handler().post(new Runnable() {
                public void run() {
                    listView.startLayoutAnimation();
                    listView.invalidate();
                }
            });
        }
    }

    /**
     * Mirror of setSlideInAnimation: rows fade out while moving left by their own width, with the
     * same timings and without the version check.
     */
    public static void setSlideOutAnimation(final ListView listView) {
        listView.setLayoutAnimation(null);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(250);
        alphaAnimation.setStartOffset(500);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(250);
        translateAnimation.setStartOffset(500);
        animationSet.addAnimation(translateAnimation);
        listView.setLayoutAnimation(new LayoutAnimationController(animationSet, 0.5f));
        new Handler().post(new Runnable() {
            public void run() {
                listView.startLayoutAnimation();
                listView.invalidate();
            }
        });
    }
}
