/*
 * Covers the Images and Videos tabs of MainActivity: adding folders, the counts shown, and a
 * folder's long-press menu of rename, unlock and delete. Static helpers build the state the lock
 * screens leave, a file under .GalleryLocker plus its lockedfiles row, and read rows back as text
 * so assertions compare whole tables. tab finds a tab's fragment, while onlyFolder and folderAt
 * read its grid. Some tests collect the AsyncTask work in a list instead of running it at once, so
 * background reads end exactly when the test chooses, before or after the grids are laid out
 * again.
 */
package photo.video.safegallerylock;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import photo.video.safegallerylock.gallery.commonutils.DBCommunicator;
import photo.video.safegallerylock.gallery.gallerylock.ImageFragment;
import photo.video.safegallerylock.gallery.gallerylock.MainActivity;
import photo.video.safegallerylock.gallery.gallerylock.VideoFragment;
import photo.video.safegallerylock.gallery.image.datasources.AllImageListBean;
import photo.video.safegallerylock.gallery.image.imagelocker.ImageChildListHiddenActivity;
import photo.video.safegallerylock.gallery.video.videolocker.VideoChildListHiddenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The folders of the Images tab: creating them from the main screen, and the long-press menu. */
public class ImageFolderTest extends AppTestBase {

    /** A file locked as the lock screens leave it: <root>/.GalleryLocker/<Images|Videos>/<folder>/<id>, and its row. */
    static File lock(String type, String folder, String id, String name) throws Exception {
        // The file is named by its id; the user-visible name lives only in the row. Rows get TAG
        // 0, so they show under the real PIN.
        File file = new File(Environment.getExternalStorageDirectory(), ".GalleryLocker/"
                + (type.equals("image") ? "Images/" : "Videos/") + folder + "/" + id);
        write(file);
        ContentValues values = new ContentValues();
        values.put("fileid", id);
        values.put("filepath", folder);
        values.put("filename", name);
        values.put("thumbnailpath", file.getAbsolutePath());
        values.put("type", type);
        values.put("TAG", 0);
        new DBCommunicator(RuntimeEnvironment.getApplication()).insertvalues(values, "lockedfiles");
        return file;
    }

    static void write(File file) throws Exception {
        // Creates any missing parent folders; the three bytes make the file non-empty.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
    }

    /** The rows a query gives, columns joined by '|', rows by ' '. */
    static String rows(String sql, String... args) {
        // Opens the database for each call and closes it after. Cells are joined by '|' and rows
        // by a space, then trimmed, so no rows gives "" and a null cell prints as "null". For
        // example, rows (Trips, image, "") and (Clips, video, "") give "Trips|image|
        // Clips|video|".
        SQLiteDatabase db = new DBCommunicator(RuntimeEnvironment.getApplication()).dbhelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                rows.append(i == 0 ? "" : "|").append(cursor.getString(i));
            }
            rows.append(' ');
        }
        cursor.close();
        db.close();
        return rows.toString().trim();
    }

    /** Taps the visible view showing exactly this text. */
    static void tap(View screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitive substrings, so the loop keeps only a view
        // whose whole text matches, ignoring case, and clicks the first one.
        screen.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equalsIgnoreCase(text)) {
                view.performClick();
                idle();
                return;
            }
        }
        fail("nothing shows " + text);
    }

    /** Types into the dialog on top, if text is given, and taps its positive action. */
    static Dialog confirm(String text) {
        // custom_et_password is the dialog's text field, used for folder names as well. With a
        // null text nothing is typed, which suits plain confirmations; button1 is the positive
        // button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            ((TextView) dialog.findViewById(R.id.custom_et_password)).setText(text);
        }
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
        return dialog;
    }

    private File images(String path) {
        return new File(root, ".GalleryLocker/Images/" + path);
    }

    @Test
    public void imageAndVideoFoldersAreCreatedAndAnEmptyNameIsRefused() throws Exception {
        setUpUser("1234");
        MainActivity main = start(MainActivity.class);
        View tab = tab(main, ImageFragment.class).getView();
        // The add-folder panel shows once the empty tab has finished loading.
        waitFor(() -> tab.findViewById(R.id.llAddFolder).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.btnAddFolder).performClick();
        idle();
        // A name of only spaces is refused: a toast appears, the dialog stays open and no row is
        // written.
        Dialog dialog = confirm("  ");
        assertEquals(app.getString(R.string.enter_folder_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("", rows("select * from lockedfiles"));

        confirm("Trips");
        // A new folder opens its own screen, titled with the name and with the add-image button
        // showing, and its directory is created.
        ImageChildListHiddenActivity trips = next(main, ImageChildListHiddenActivity.class);
        assertEquals("Trips", text(trips.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals(View.VISIBLE, trips.findViewById(R.id.rlAddImg).getVisibility());
        assertTrue(images("Trips").isDirectory());

        // With the Videos tab selected, the same button creates a video folder.
        tap(main.findViewById(R.id.main_tpi), app.getString(R.string.videos));
        main.findViewById(R.id.btnAddFolder).performClick();
        idle();
        confirm("Clips");
        VideoChildListHiddenActivity clips = next(main, VideoChildListHiddenActivity.class);
        assertEquals(View.VISIBLE, clips.findViewById(R.id.rlAddImg).getVisibility());
        assertTrue(new File(root, ".GalleryLocker/Videos/Clips").isDirectory());
        // Folder rows have an empty filename, hence the trailing '|' on each.
        assertEquals("Trips|image| Clips|video|", rows("select filepath, type, filename from lockedfiles"));

        // Back on the main screen both show, empty, and their names are taken.
        MainActivity again = start(MainActivity.class);
        assertEquals("Trips 0", onlyFolder(again, ImageFragment.class, R.id.folderImageSize));
        again.findViewById(R.id.btnAddFolder).performClick();
        idle();
        confirm("Trips");
        assertEquals(app.getString(R.string.folder_already_exists), ShadowToast.getTextOfLatestToast());
        tap(again.findViewById(R.id.main_tpi), app.getString(R.string.videos));
        assertEquals("Clips 0", onlyFolder(again, VideoFragment.class, R.id.tvfolderImageSize));
        again.findViewById(R.id.btnAddFolder).performClick();
        idle();
        confirm("Clips");
        assertEquals("Trips|image| Clips|video|", rows("select filepath, type, filename from lockedfiles"));
        // Folder rows are not counted as files, so both counts stay 0.
        assertEquals("0", MainActivity.tvImageCount.getText().toString());
        assertEquals("0", MainActivity.tvVideoCount.getText().toString());
    }

    @Test
    public void foldersAreCreatedWhenNoAdIsLoaded() throws Exception {
        setUpUser("1234");
        MainActivity main = start(MainActivity.class);
        View tab = tab(main, ImageFragment.class).getView();
        waitFor(() -> tab.findViewById(R.id.llAddFolder).getVisibility() == View.VISIBLE);
        LoginTest.noAdLoaded(main);
        main.findViewById(R.id.btnAddFolder).performClick();
        idle();
        confirm("Trips");
        next(main, ImageChildListHiddenActivity.class);
        assertTrue(images("Trips").isDirectory());

        tap(main.findViewById(R.id.main_tpi), app.getString(R.string.videos));
        LoginTest.noAdLoaded(main);
        main.findViewById(R.id.btnAddFolder).performClick();
        idle();
        confirm("Clips");
        next(main, VideoChildListHiddenActivity.class);
        assertTrue(new File(root, ".GalleryLocker/Videos/Clips").isDirectory());
        // The filename column is left out of this query, so there is no trailing '|'.
        assertEquals("Trips|image Clips|video", rows("select filepath, type from lockedfiles"));
    }

    @Test
    public void aFolderRowAfterFilesMovedIntoItIsNoFile() throws Exception {
        setUpUser("1234");
        lock("image", "Trips", "11", "a.jpg");
        lock("video", "Clips", "21", "c.mp4");
        // The folders' own rows, as MainActivity writes them, come after the files moved in.
        for (String type : new String[]{"image", "video"}) {
            ContentValues values = new ContentValues();
            // Using the type as fileid keeps the two folder rows apart.
            values.put("fileid", type);
            values.put("filepath", type.equals("image") ? "Trips" : "Clips");
            values.put("filename", "");
            values.put("thumbnailpath", "");
            values.put("type", type);
            values.put("TAG", 0);
            new DBCommunicator(app).insertvalues(values, "lockedfiles");
        }
        MainActivity main = start(MainActivity.class);
        // Each folder counts only its moved-in file, so the folder row after it adds nothing: 1
        // each.
        assertEquals("Trips 1", onlyFolder(main, ImageFragment.class, R.id.folderImageSize));
        assertEquals("Clips 1", onlyFolder(main, VideoFragment.class, R.id.tvfolderImageSize));
        assertEquals("1", MainActivity.tvImageCount.getText().toString());
        assertEquals("1", MainActivity.tvVideoCount.getText().toString());
    }

    /** The name and count shown on the only folder of a tab. */
    private static String onlyFolder(MainActivity main, Class<? extends Fragment> tab, int count) throws Exception {
        View view = tab(main, tab).getView();
        AdapterView<?> grid = (AdapterView<?>) view.findViewById(R.id.imageGrid);
        // Waits for the laid-out child as well as the adapter count, so getChildAt(0) has a view
        // to read.
        waitFor(() -> grid.getCount() == 1 && grid.getChildCount() == 1);
        return text(grid.getChildAt(0), R.id.folderNameDisplay) + " " + text(grid.getChildAt(0), count);
    }

    private static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Fails the test if no fragment of that class is attached to the screen.
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static String folderAt(AdapterView<?> grid, int position) {
        return ((AllImageListBean) grid.getItemAtPosition(position)).getFoldername();
    }

    /** Long-presses a folder of the grid and picks an entry of its menu. */
    private static void longPress(AdapterView<?> grid, int position, int entry) {
        // Calls the grid's long-click listener directly, with the child view at that position,
        // then clicks the chosen entry in the dialog that appears.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, 0);
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        idle();
    }

    @Test
    public void aLongPressedFolderIsRenamedUnlockedAndDeleted() throws Exception {
        setUpUser("1234");
        lock("image", "A", "11", "a1.jpg");
        lock("image", "A", "12", "a2.jpg");
        lock("image", "B", "21", "b1.jpg");
        // A video folder of the same name is another folder: deleting the image one keeps it.
        lock("video", "B", "31", "v.mp4");
        MainActivity main = start(MainActivity.class);
        View tab = tab(main, ImageFragment.class).getView();
        AdapterView<?> grid = (AdapterView<?>) tab.findViewById(R.id.imageGrid);
        // Only image folders A and B are listed; video folder B belongs to the other tab.
        waitFor(() -> grid.getAdapter() != null && grid.getCount() == 2);
        assertEquals("A", folderAt(grid, 0));
        // Image files 11, 12 and 21: three.
        assertEquals("3", MainActivity.tvImageCount.getText().toString());

        // Another folder's name is refused: nothing moves.
        longPress(grid, 0, R.id.tvRename);
        // Renaming A to an existing name must change nothing: folder A's rows (fileids 11 and 12)
        // keep their folder and paths.
        confirm("B");
        assertEquals("A|" + images("A/11") + " A|" + images("A/12"),
                rows("select filepath, thumbnailpath from lockedfiles where fileid like '1%'"));
        assertTrue(images("A/11").exists() && images("B/21").exists());

        longPress(grid, 0, R.id.tvRename);
        confirm("Holiday");
        // A rename moves the files into the new directory and rewrites both filepath and
        // thumbnailpath; the old directory is removed.
        assertEquals("Holiday|" + images("Holiday/11") + " Holiday|" + images("Holiday/12"),
                rows("select filepath, thumbnailpath from lockedfiles where fileid like '1%'"));
        assertTrue(images("Holiday/11").exists() && !images("A").exists());
        waitFor(() -> "Holiday".equals(folderAt(grid, 0)));

        longPress(grid, 0, R.id.tvUnloclFolder);
        // Unlock asks only for a yes, so nothing is typed.
        confirm(null);
        waitFor(() -> app.getString(R.string.successfully_unlocked).equals(ShadowToast.getTextOfLatestToast()));
        // Unlocked images land under GalleryLocker_UnLocked_Pic/Images/<folder>, here both files
        // of Holiday.
        assertEquals(2, new File(root, "GalleryLocker_UnLocked_Pic/Images/Holiday").list().length);
        assertFalse(images("Holiday/11").exists() || images("Holiday/12").exists());
        // Only folder B's image rows remain after the unlock.
        assertEquals("B", rows("select distinct filepath from lockedfiles where type='image'"));
        waitFor(() -> grid.getCount() == 1 && "B".equals(folderAt(grid, 0)));

        longPress(grid, 0, R.id.tvDelete);
        confirm(null);
        waitFor(() -> app.getString(R.string.successfully_deleted).equals(ShadowToast.getTextOfLatestToast()));
        // Deleting image folder B removes its row and directory, while video 31, in a folder also
        // named B, stays.
        assertEquals("31|video", rows("select fileid, type from lockedfiles"));
        assertFalse(images("B").exists());
        waitFor(() -> tab.findViewById(R.id.llAddFolder).getVisibility() == View.VISIBLE);
        assertEquals("0", MainActivity.tvImageCount.getText().toString());
    }

    @Test
    public void theLastFolderDeletedOrUnlockedLeavesNoTile() throws Exception {
        setUpUser("1234");
        lock("image", "A", "11", "a.jpg");
        lock("video", "V", "21", "v.mp4");
        MainActivity main = start(MainActivity.class);
        // Each task's reads outlast a frame, as on a phone: the grids are laid out again before
        // a task's result comes.
        ArrayList<Runnable> background = new ArrayList<>();
        // From here each task's background part is only queued; the loop below decides when it
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        for (Class<? extends Fragment> type : Arrays.asList(ImageFragment.class, VideoFragment.class)) {
            View tab = tab(main, type).getView();
            AdapterView<?> grid = (AdapterView<?>) tab.findViewById(R.id.imageGrid);
            waitFor(() -> grid.getCount() == 1 && grid.getChildCount() == 1);
            longPress(grid, 0, type == ImageFragment.class ? R.id.tvDelete : R.id.tvUnloclFolder);
            confirm(null);
            // Runs queued reads one at a time and idles after each, so its result is delivered; a
            // result may queue another task, which this loop also runs.
            while (!background.isEmpty()) {
                background.remove(0).run();
                idle();
            }
            // With its last folder gone, the tab shows the add-folder panel again and the grid has
            // no items.
            assertEquals(View.VISIBLE, tab.findViewById(R.id.llAddFolder).getVisibility());
            assertEquals(0, grid.getCount());
        }
        assertEquals("", rows("select * from lockedfiles"));
        // The unlocked video keeps its stored name with ".mp4" added: v.mp4 becomes v.mp4.mp4.
        assertTrue(new File(root, "GalleryLocker_UnLocked_Pic/Videos/V/v.mp4.mp4").exists());
    }

    @Test
    public void aFolderWhoseFilesCannotBeMovedOutStaysLocked() throws Exception {
        setUpUser("1234");
        File image = lock("image", "A", "11", "a.jpg");
        File video = lock("video", "V", "21", "v.mp4");
        // Nothing can be written where unlocked files go: a file stands in the folder's place.
        write(new File(root, "GalleryLocker_UnLocked_Pic"));
        MainActivity main = start(MainActivity.class);
        for (Class<? extends Fragment> type : Arrays.asList(ImageFragment.class, VideoFragment.class)) {
            AdapterView<?> grid = (AdapterView<?>) tab(main, type).getView().findViewById(R.id.imageGrid);
            waitFor(() -> grid.getCount() == 1 && grid.getChildCount() == 1);
            longPress(grid, 0, R.id.tvUnloclFolder);
            confirm(null);
        }
        // No success toast is shown, and both rows and both files remain.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.successfully_unlocked)));
        // Ordered by fileid, the remaining rows read "11 21".
        assertEquals("11 21", rows("select fileid from lockedfiles order by fileid"));
        assertTrue(image.exists() && video.exists());
    }

    @Test
    public void aReloadChangesNoFolderListBeforeTheGridIsTold() throws Exception {
        setUpUser("1234");
        lock("image", "A", "11", "a.jpg");
        lock("video", "V", "21", "v.mp4");
        ActivityController<MainActivity> controller = launch(MainActivity.class, new Intent(app, MainActivity.class));
        AdapterView<?> images = (AdapterView<?>) tab(controller.get(), ImageFragment.class).getView().findViewById(R.id.imageGrid);
        AdapterView<?> videos = (AdapterView<?>) tab(controller.get(), VideoFragment.class).getView().findViewById(R.id.imageGrid);
        waitFor(() -> images.getCount() == 1 && videos.getCount() == 1);
        lock("image", "B", "12", "b.jpg");
        lock("video", "W", "22", "w.mp4");
        // Back on the screen the tabs reload; as on a phone, the reads end before the main
        // thread takes their result, and meanwhile the grids still show what they were told.
        ArrayList<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Bringing the screen back through stop and start queues the tabs' reloads.
        controller.pause().stop().start();
        // Iterates over a copy of the list, and runs each read on the test thread without idling,
        // so their results are posted but not yet delivered.
        for (Runnable read : new ArrayList<>(background)) {
            read.run();
        }
        // Before the looper runs, the adapters still report the single folder they were last
        // given.
        assertEquals(1, images.getAdapter().getCount());
        assertEquals(1, videos.getAdapter().getCount());
        // Idling delivers the reload results, and each grid then shows both folders.
        idle();
        assertEquals(2, images.getCount());
        assertEquals(2, videos.getCount());
    }
}
