/*
 * Checks MainActivity and LoginActivity against state placed directly on disk and in the
 * lockedfiles table. The private lock writes rows through DBCommunicator. The private rows reads
 * them back as filepath/filename=thumbnailpath with root cut out, so expected strings do not
 * depend on where test storage lives. Counts and grids are awaited with waitFor, since the main
 * screen fills them after it starts.
 */
package photo.video.safegallerylock;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

import photo.video.safegallerylock.aaaaaaaa.gcm.RegistrationIntentService;
import photo.video.safegallerylock.aaaaaaaa.parser.Globals;
import photo.video.safegallerylock.gallery.commonutils.DBCommunicator;
import photo.video.safegallerylock.gallery.gallerylock.LoginActivity;
import photo.video.safegallerylock.gallery.gallerylock.MainActivity;
import photo.video.safegallerylock.gallery.gallerylock.VideoFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs and counts, the move of old loose files, and the push token. */
public class MainScreenTest extends AppTestBase {

    private void lock(String folder, String name, String type, int tag) {
        ContentValues row = new ContentValues();
        // fileid is folder plus name, so each call gets a distinct id.
        row.put("fileid", folder + name);
        row.put("filepath", folder);
        row.put("filename", name);
        // An empty name gives an empty thumbnailpath, the form of a folder's own row.
        row.put("thumbnailpath", name.isEmpty() ? "" : root + "/.GalleryLocker/" + folder + "/" + name);
        row.put("type", type);
        // TAG is stored as given; the first test uses 1 for a row the counts must skip.
        row.put("TAG", tag);
        new DBCommunicator(app).insertvalues(row, "lockedfiles");
    }

    private String rows() {
        SQLiteDatabase db = new DBCommunicator(app).dbhelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select filepath, filename, thumbnailpath from lockedfiles", null);
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            // Each row becomes filepath/filename=thumbnailpath, e.g.
            // OldImages/photo.png=/.GalleryLocker/Images/OldImages/photo.png, and rows are joined
            // by spaces.
            rows.append(cursor.getString(0)).append('/').append(cursor.getString(1)).append('=')
                    .append(cursor.getString(2).replace(root.getPath(), "")).append(' ');
        }
        cursor.close();
        db.close();
        return rows.toString().trim();
    }

    @Test
    public void bothTabsShowTheirFoldersAndCountTheLockedFiles() throws Exception {
        setUpUser("1234");
        lock("Trip", "a.jpg", "image", 0);
        lock("Trip", "b.jpg", "image", 0);
        lock("Home", "c.jpg", "image", 0);
        lock("Home", "", "image", 0); // the folder's own row
        lock("Decoy", "d.jpg", "image", 1); // the fake passcode's
        lock("Clips", "e.mp4", "video", 0);
        MainActivity main = start(MainActivity.class);
        View screen = main.getWindow().getDecorView();
        // The image count is 3: Trip's two plus Home's c.jpg. The Home folder row and the TAG 1
        // row are not counted, and the video count is 1.
        waitFor(() -> text(screen, R.id.tvImageCount).equals("3") && text(screen, R.id.tvVideoCount).equals("1"));
        // The tab strip's first child holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tpi)).getChildAt(0);
        assertEquals("IMAGES", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("VIDEOS", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        idle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_vp)).getCurrentItem());
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            GridView grid = (GridView) tab.getView().findViewById(R.id.imageGrid);
            // The image tab lists 2 folders (Trip, Home) and the video tab 1 (Clips), so Decoy is
            // not listed.
            assertEquals(tab instanceof VideoFragment ? 1 : 2, grid.getAdapter().getCount());
        }
    }

    @Test
    public void oldLooseFilesMoveIntoTheOldFolders() throws Exception {
        setUpUser("1234");
        File locker = new File(root, ".GalleryLocker");
        locker.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(locker, "photo.png"));
        // A real PNG, so the file can be read as an image.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        out = new FileOutputStream(new File(locker, "clip.mp4"));
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        out.close();
        MainActivity main = start(MainActivity.class);
        // On start, loose files at the top of .GalleryLocker move into Images/OldImages and
        // Videos/OldVideo by kind.
        assertTrue(new File(locker, "Images/OldImages/photo.png").isFile());
        assertTrue(new File(locker, "Videos/OldVideo/clip.mp4").isFile());
        assertFalse(new File(locker, "photo.png").exists() || new File(locker, "clip.mp4").exists());
        String moved = "OldImages/photo.png=/.GalleryLocker/Images/OldImages/photo.png"
                + " OldVideo/clip.mp4=/.GalleryLocker/Videos/OldVideo/clip.mp4";
        // Each moved file gets a row in its old folder, with a thumbnail path at its new place.
        assertEquals(moved, rows());
        View screen = main.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.tvImageCount).equals("1") && text(screen, R.id.tvVideoCount).equals("1"));
        // The next start finds nothing loose and adds no rows.
        start(MainActivity.class);
        // The rows are unchanged after the second start.
        assertEquals(moved, rows());
    }

    @Test
    public void theLoginScreenAsksForAPushTokenUntilOneIsSaved() throws Exception {
        start(LoginActivity.class);
        // With no token saved, starting the login screen starts RegistrationIntentService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        assertFalse(Globals.getPrefBoolean(app, Globals.TOKEN));
        // Running the service's handleIntent saves the TOKEN flag.
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        assertTrue(Globals.getPrefBoolean(app, Globals.TOKEN));
        start(LoginActivity.class);
        // Once the flag is set, a later start launches no service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
