/*
 * Has no layout of its own. onCreate hands off to the camera app, and onActivityResult turns the
 * returned Uri into a file path. LockingTask then moves that file into the hidden video folder,
 * writes its database row and removes it from MediaStore while a dialog blocks the screen. Any
 * failure before the task starts simply finishes the screen.
 */
package photo.video.safegallerylock.gallery.video.videolocker;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;

import photo.video.safegallerylock.R;
import photo.video.safegallerylock.gallery.commonutils.Common;
import photo.video.safegallerylock.gallery.commonutils.DBCommunicator;
import photo.video.safegallerylock.gallery.commonutils.EPreferences;
import photo.video.safegallerylock.gallery.commonutils.FileUtils;
import photo.video.safegallerylock.gallery.image.utils.GetImageFiles;
import photo.video.safegallerylock.gallery.video.utils.GetVideoFiles;

/**
 * Records one video with the device's camera app, then moves it into the locked folder named by
 * the "outputFolder" extra and records it in "lockedfiles", as VideoChildListActivity locks a
 * video from the phone. Ends with result 1111; a cancelled recording just finishes.
 */
public class VideoCaptureActivity extends AppCompatActivity {
    /**
     * Request code for the capture; onActivityResult ignores a result that carries any other code.
     */
    private static final int REQUEST_VIDEO_CAPTURE = 1;
    private String outputFolderName;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        outputFolderName = getIntent().getStringExtra("outputFolder");
        // No output Uri is given, so the camera app picks where to save and returns the location
        // as the result's data.
        startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any missing piece, whether a wrong code, a cancel, no data or no Uri, falls through to
        // finish with no result set.
        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = getPath(data.getData());
            if (path != null) {
                new LockingTask().execute(path);
                return;
            }
        }
        finish();
    }

    /**
     * A file Uri gives its path; a content Uri the path MediaStore holds for it, or null.
     */
    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first row's DATA column is read; a Uri that MediaStore cannot resolve
                // leaves the path null.
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    class LockingTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(VideoCaptureActivity.this, R.style.dialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
            TextView tvPdMessage = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
            ((ProgressView) progressDialog.findViewById(R.id.progress_wheel)).start();
            tvPdMessage.setText(getString(R.string.saving));
            progressDialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(String... params) {
            String path = params[0];
            File file = new File(path);
            GetImageFiles.createParentDirectorys();
            // Same row as VideoChildListActivity.LockingTask writes. The id is also the locked
            // file's name, and the TAG is the password type the locker was opened with.
            String newFileName = "" + System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("fileid", newFileName);
            values.put("filepath", outputFolderName);
            values.put("filename", file.getName());
            values.put("duration", Common.getVideoDuration(path));
            values.put("filesize", Common.getReadableFileSize(file.length()));
            values.put("type", "video");
            values.put("TAG", EPreferences.getInstance(VideoCaptureActivity.this).getPreferencesInt("check_password_type", 0));
            // The locked file goes under the location GetVideoFiles.getFileLocation returns for
            // the source path, in .GalleryLocker/Videos/ and the output folder. It is named by the
            // id with no extension, and thumbnailpath stores this full path.
            File newFile = new File(GetVideoFiles.getFileLocation(path) + "/." + "GalleryLocker" + "/Videos/" + outputFolderName + "/" + newFileName);
            values.put("thumbnailpath", newFile.getAbsolutePath());
            try {
                // Move first, then insert. If the move throws, no row is written and the
                // MediaStore entry is kept.
                new FileUtils().moveFile(path, newFile.getAbsolutePath());
                new DBCommunicator(VideoCaptureActivity.this).insertvalues(values, "lockedfiles");
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            // The recording leaves the phone's media list, as a video locked from the phone does.
            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.DATA + "=?", new String[]{path});
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs once doInBackground returns, on either of its paths, then ends with result
            // 1111.
            progressDialog.dismiss();
            setResult(1111, new Intent());
            finish();
        }
    }
}
