/*
 * Full-screen camera screen that takes one photo and files it into a hidden folder under the
 * output folder named by the launching intent. The camera is opened in onResume and released in
 * onPause, and the Preview view is bound to whichever camera is current. A shutter tap applies the
 * saved flash mode and focuses when possible. It then hands the JPEG to jpegCallback, which
 * decodes, rotates and writes it on a worker thread before lockPicture moves it and records a row.
 */
package photo.video.safegallerylock.gallery.image.imagelocker;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.gallery.commonutils.ConfigurationManager;
import photo.video.safegallerylock.gallery.commonutils.DBCommunicator;
import photo.video.safegallerylock.gallery.commonutils.EPreferences;
import photo.video.safegallerylock.gallery.commonutils.FileUtils;
import photo.video.safegallerylock.gallery.gallerylock.TopParentActivity;
import photo.video.safegallerylock.gallery.image.utils.GetImageFiles;

@SuppressLint("NewApi")
public class CameraPreviewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Flash states in the order the flash button cycles through them: ON to OFF, OFF to AUTO, AUTO
     * back to ON; the number is what gets saved under the flash preference.
     */
    private static final int FLASH_AUTO = 3;
    private static final int FLASH_OFF = 2;
    private static final int FLASH_ON = 1;
    public static int camerawidth;
    public static int cameraheight;
    private Camera mCamera;
    private Preview mPreview;
    private String outputFolderName;

    private ImageView ivTakepicture, ivLight;
    /**
     * Set after a photo is stored, so the next onResume clears TopParentActivity.isResume once and
     * resets this flag.
     */
    private boolean isRestoreClick;
    private DBCommunicator dbCommunicator;
    private FrameLayout flPreviewlayout;
    private ProgressDialog progressDialog;
    private ProgressView progressWheel;
    private EPreferences preferences;
    /**
     * Value of the check_password_type preference, stored as the TAG column of each row this
     * screen inserts.
     */
    private int passwordType;
    private FileUtils fileUtils;
    List<String> focuslist;
    /**
     * Becomes true in onResume when the camera lists auto focus, which makes takePicture focus
     * before shooting.
     */
    boolean canfocus = false;
    private boolean isFlashAvailable = true;
    /**
     * Starts as FLASH_OFF, but init replaces it with the saved flash preference, which defaults to
     * FLASH_ON.
     */
    int flashMode = FLASH_OFF;
    public int currentColor;
    public ConfigurationManager configurationManager;

    /**
     * Receives the JPEG bytes and shows a non-cancelable saving dialog, then decodes and writes on
     * a new thread so the bitmap work stays off the thread that delivered the callback. The dialog
     * is dismissed by lockPicture on success or by the catch block below on a write error.
     */
    public Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        public void onPictureTaken(final byte[] data, final Camera camera) {
            progressDialog = new ProgressDialog(CameraPreviewActivity.this, R.style.dialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
            TextView tvPdMessage = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
            progressWheel = (ProgressView) progressDialog.findViewById(R.id.progress_wheel);
            progressWheel.start();
            tvPdMessage.setText(getString(R.string.saving));
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
            new Thread(new Runnable() {
                public void run() {
                    Bitmap bitmap = getPicFromBytes(data);
                    // Landscape frames are turned 90 degrees clockwise into portrait, e.g. a
                    // 2000x1500 bitmap becomes 1500x2000; square and portrait frames are kept as
                    // decoded.
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90f);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                    // Named after the current time in milliseconds, the JPEG is first written to
                    // the external storage root at quality 80, and only then does lockPicture move
                    // it.
                    File file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
                    try {
                        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                        lockPicture(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                    }
                    bitmap.recycle();
                }
            }).start();
        }
    };

    public Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };

    private void addListener() {
        ivTakepicture.setOnClickListener(this);
        ivLight.setOnClickListener(this);
        // Tapping the preview only focuses; the focus callback is empty and no picture is taken.
        mPreview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCamera != null)
                    mCamera.autoFocus(new Camera.AutoFocusCallback() {
                        public void onAutoFocus(boolean success, Camera camera) {
                        }
                    });
            }
        });
    }

    private void bindView() {
        ivLight = (ImageView) findViewById(R.id.ivFlashLight);
        ivTakepicture = (ImageView) findViewById(R.id.ivTakepicture);
        flPreviewlayout = (FrameLayout) findViewById(R.id.flPreviewlayout);
        mPreview = new Preview(this);
    }

    /**
     * Decodes in two passes. The first reads only the image bounds, and the second decodes with a
     * sample size that brings the longer side near 2048. For 4000x3000 the width is longer,
     * 4000/2048 rounds to 2, and the result is 2000x1500; a longer side under 2048 keeps size 1.
     * Null input returns null.
     */
    public static Bitmap getPicFromBytes(final byte[] bytes) {
        int targetSide = 2048;
        if (bytes == null) {
            return null;
        }
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, newOpts);
        int size;
        if (newOpts.outWidth < newOpts.outHeight) {
            size = newOpts.outHeight < targetSide ? 1 : Math.round(newOpts.outHeight / (float) targetSide);
        } else {
            size = newOpts.outWidth < targetSide ? 1 : Math.round(newOpts.outWidth / (float) targetSide);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = size;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private void init() {
        outputFolderName = getIntent().getStringExtra("outputFolder");
        dbCommunicator = new DBCommunicator(this);
        fileUtils = new FileUtils();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The display height goes to camerawidth and the width minus 100 goes to cameraheight; a
        // 1080x1920 portrait display gives 1920 and 980.
        camerawidth = metrics.heightPixels;
        cameraheight = metrics.widthPixels - 100;
        preferences = new EPreferences(this, "lock_pattern", Context.MODE_PRIVATE);
        flashMode = preferences.getPreferencesInt("flash", FLASH_ON);
    }

    /**
     * Initialises the ConfigurationManager singleton only when this activity holds no reference
     * yet, then takes its style colour for setStyle.
     */
    private void initTop() {
        if (configurationManager == null) {
            ConfigurationManager.Init(this);
            configurationManager = ConfigurationManager.getInstance();
        }
        currentColor = configurationManager.getStyleColor();
    }

    private void loadSavePrefUser() {
        passwordType = EPreferences.getInstance(this).getPreferencesInt("check_password_type",
                0);
    }

    /**
     * Runs on the worker thread. It moves the file, inserts the row once the move succeeded, then
     * dismisses the dialog on the UI thread.
     */
    private void lockPicture(File file) {
        ContentValues cv = new ContentValues();
        String fileId = String.valueOf(System.currentTimeMillis());
        // The destination path is the location returned for the external storage directory's name,
        // then a dot-prefixed GalleryLocker folder, Images, the output folder, and the numeric
        // file id as a file name with no extension.
        String thumnail = GetImageFiles.getFileLocation(Environment.getExternalStorageDirectory().getName()) + "/." + "GalleryLocker" + "/" + "Images/" + outputFolderName + "/" + fileId;
        cv.put("fileid", fileId);
        // The filepath column holds the output folder name, not a full path, and filename keeps
        // the original timestamped jpg name.
        cv.put("filepath", outputFolderName);
        cv.put("filename", file.getName());
        cv.put("thumbnailpath", thumnail);
        cv.put("type", "image");
        cv.put("TAG", passwordType);
        try {
            // If the move throws, the insert, the result and finish are all skipped, and the
            // dialog is still dismissed below.
            fileUtils.moveFile(file.getAbsolutePath(), thumnail);
            dbCommunicator.insertvalues(cv, "lockedfiles");
            Intent intent = new Intent();
            // Result code 1111 tells the caller a picture was locked; the intent carries no
            // extras.
            setResult(1111, intent);
            isRestoreClick = true;
            finish();
            TopParentActivity.isLock = false;
        } catch (IOException e) {
            e.printStackTrace();
        }

        runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Picks a theme by comparing the style colour with each palette resource; any colour that
     * matches none of them gets the green theme.
     */
    private void setStyle(int color) {
        if (color == getResources().getColor(R.color.black_500)) {
            setTheme(R.style.AppTheme_Black);
        } else if (color == getResources().getColor(R.color.green_500)) {
            setTheme(R.style.AppTheme_Green);
        } else if (color == getResources().getColor(R.color.red_500)) {
            setTheme(R.style.AppTheme_red);
        } else if (color == getResources().getColor(R.color.blue_500)) {
            setTheme(R.style.AppTheme_blue);
        } else if (color == getResources().getColor(R.color.orange_500)) {
            setTheme(R.style.AppTheme_orange);
        } else if (color == getResources().getColor(R.color.purple_500)) {
            setTheme(R.style.AppTheme_purple);
        } else {
            setTheme(R.style.AppTheme_Green);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        TopParentActivity.isLock = false;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTakepicture:
                takePicture();
                break;
            case R.id.ivFlashLight:
                if (isFlashAvailable) {
                    // Each tap advances the cycle, shows the icon for the new mode and saves it,
                    // so onResume and later launches show the same mode.
                    switch (flashMode) {
                        case FLASH_ON:
                            ivLight.setImageResource(R.drawable.flash_selector2);
                            preferences.setPreferencesInt("flash", FLASH_OFF);
                            flashMode = FLASH_OFF;
                            break;
                        case FLASH_OFF:
                            ivLight.setImageResource(R.drawable.flash_selector3);
                            preferences.setPreferencesInt("flash", FLASH_AUTO);
                            flashMode = FLASH_AUTO;
                            break;
                        case FLASH_AUTO:
                            ivLight.setImageResource(R.drawable.flash_selector);
                            preferences.setPreferencesInt("flash", FLASH_ON);
                            flashMode = FLASH_ON;
                            break;
                    }
                }
                break;
        }
    }

    protected void onCreate(Bundle icicle) {
        // The theme is chosen before super.onCreate and setContentView, because setTheme has no
        // effect on views that are already inflated.
        initTop();
        setStyle(currentColor);
        super.onCreate(icicle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.preview);
        // isLock stays true while this screen is open; leaving by back, leaving the app, or
        // storing a photo sets it false.
        TopParentActivity.isLock = true;
        bindView();
        loadSavePrefUser();
        init();
        addListener();
        flPreviewlayout.addView(mPreview);
        // Without a flash, the button is hidden and isFlashAvailable stops both the flash cycling
        // and the flash parameters in takePicture.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            ivLight.setVisibility(View.GONE);
            isFlashAvailable = false;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        // The preview is detached before release so it holds no released camera; clearing mCamera
        // makes taps and takePicture do nothing until onResume reopens it.
        if (mCamera != null) {
            mPreview.setCamera(null);
            mCamera.release();
            mCamera = null;
        }
    }

    protected void onResume() {
        if (isRestoreClick) {
            isRestoreClick = false;
            TopParentActivity.isResume = false;
        }
        super.onResume();
        mCamera = Camera.open();
        mPreview.setCamera(mCamera);
        Camera.Parameters param = mCamera.getParameters();
        focuslist = param.getSupportedFocusModes();
        // Auto focus is set only if the camera lists the auto mode; otherwise the camera's current
        // focus mode is left as it is.
        for (int i = 0; i < focuslist.size(); i++) {
            if (focuslist.get(i).equals("auto")) {
                canfocus = true;
                param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                mCamera.setParameters(param);
                break;
            }
        }
        // Icons match the cycle in onClick: flash_selector for ON, flash_selector2 for OFF and
        // flash_selector3 for AUTO.
        switch (flashMode) {
            case FLASH_ON:
                ivLight.setImageResource(R.drawable.flash_selector);
                break;
            case FLASH_OFF:
                ivLight.setImageResource(R.drawable.flash_selector2);
                break;
            case FLASH_AUTO:
                ivLight.setImageResource(R.drawable.flash_selector3);
                break;
        }
        /* Delete leftover files from the external cache */
        new Thread(new Runnable() {
            public void run() {
                File cacheFiles[] = getExternalCacheDir().listFiles();
                for (File image : cacheFiles)
                    FileUtils.deleteFile(image);
            }
        }).start();
    }

    /**
     * Leaving for another app closes this screen instead of keeping it in the back stack, clears
     * isLock and sets isResume.
     */
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finish();
        TopParentActivity.isLock = false;
        TopParentActivity.isResume = true;
    }


    public void takePicture() {
        if (mCamera != null) {
            // Flash parameters are applied right before each shot, so a change made with the flash
            // button takes effect on the next picture.
            if (isFlashAvailable) {
                switch (flashMode) {
                    case FLASH_ON:
                        Camera.Parameters param = mCamera.getParameters();
                        param.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        mCamera.setParameters(param);
                        break;
                    case FLASH_OFF:
                        param = mCamera.getParameters();
                        param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(param);
                        break;
                    case FLASH_AUTO:
                        param = mCamera.getParameters();
                        param.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                        mCamera.setParameters(param);
                        break;
                }
            }

            // On API level 17 the picture is taken with no focus pass; on other levels auto focus
            // runs first when canfocus is set.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mCamera.takePicture(null, rawCallback, jpegCallback);
            } else if (canfocus) {
                mCamera.autoFocus(new Camera.AutoFocusCallback() {

                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // A failed focus pass still takes the picture.
                        camera.takePicture(null, rawCallback, jpegCallback);
                    }
                });
            } else {
                mCamera.takePicture(null, rawCallback, jpegCallback);
            }
        }
    }
}
