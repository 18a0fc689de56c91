package photo.video.safegallerylock;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import photo.video.safegallerylock.gallery.commonutils.DBCommunicator;
import photo.video.safegallerylock.gallery.commonutils.EPreferences;
import photo.video.safegallerylock.gallery.video.datasources.VideoListBean;
import photo.video.safegallerylock.gallery.video.videolocker.VideoCaptureActivity;
import photo.video.safegallerylock.gallery.video.videolocker.VideoChildListActivity;
import photo.video.safegallerylock.gallery.video.videolocker.VideoChildListHiddenActivity;
import photo.video.safegallerylock.gallery.video.videolocker.VideoListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A locked video folder: locking from the phone and the camera, then unlock, delete and move. */
public class VideoFolderTest extends AppTestBase {

    private File video(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(file.getName().getBytes());
        }
        return file;
    }

    private File locked(String folder, String id) {
        return new File(root, ".GalleryLocker/Videos/" + folder + "/" + id);
    }

    /** A video as LockingTask leaves it: the file under its id and a lockedfiles row. */
    private void lock(String folder, String id, String name, int tag) throws Exception {
        ContentValues values = new ContentValues();
        values.put("fileid", id);
        values.put("filepath", folder);
        values.put("filename", name);
        values.put("thumbnailpath", video(locked(folder, id)).getAbsolutePath());
        values.put("duration", "");
        values.put("filesize", "1 KB");
        values.put("type", "video");
        values.put("TAG", tag);
        new DBCommunicator(app).insertvalues(values, "lockedfiles");
    }

    /** Each lockedfiles row as "fileid filepath filename thumbnailpath TAG", sorted. */
    private ArrayList<String> rows() {
        Cursor cursor = new DBCommunicator(app).dbhelper.getReadableDatabase()
                .rawQuery("select fileid, filepath, filename, thumbnailpath, TAG from lockedfiles", null);
        ArrayList<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2) + " "
                    + cursor.getString(3) + " " + cursor.getInt(4));
        }
        cursor.close();
        Collections.sort(rows);
        return rows;
    }

    /** A folder of the Videos tab opened as VideoFragment opens it. */
    private ActivityController<VideoChildListHiddenActivity> open(String folder, String... all) {
        Intent intent = new Intent(app, VideoChildListHiddenActivity.class);
        intent.putExtra("foldername", folder);
        intent.putStringArrayListExtra("allfolders", new ArrayList<>(Arrays.asList(all)));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return launch(VideoChildListHiddenActivity.class, intent);
    }

    private static void tapItem(Activity screen, int grid, int position) {
        GridView list = (GridView) screen.findViewById(grid);
        list.performItemClick(list.getChildAt(position), position, 0);
        idle();
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Taps the positive action of the confirmation the screen shows. */
    private static void confirm(FragmentActivity screen) {
        idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("a");
        dialog.getDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    /** Moves the selection to the first folder the move dialog offers. */
    private static void moveToFirstFolder(VideoChildListHiddenActivity folder) {
        tap(folder, R.id.move_images_but);
        ListView targets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvAddFolder);
        targets.getAdapter().getView(0, null, targets).findViewById(R.id.row_spn_tv).performClick();
    }

    private static int count(Activity screen, int grid) {
        GridView list = (GridView) screen.findViewById(grid);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void videosFromThePhoneAreLockedIntoAnEmptyFolder() throws Exception {
        File a = video(new File(root, "Movies/a.mp4"));
        File b = video(new File(root, "Movies/b.mp4"));
        ActivityController<VideoChildListHiddenActivity> folderScreen = open("Trip", "Trip");
        VideoChildListHiddenActivity folder = folderScreen.get();
        assertEquals(View.VISIBLE, folder.findViewById(R.id.rlAddImg).getVisibility());
        tap(folder, R.id.rlAddImg);
        VideoListActivity phone = next(folder, VideoListActivity.class);
        waitFor(() -> count(phone, R.id.imageGrid) == 1);
        tapItem(phone, R.id.imageGrid, 0);
        VideoChildListActivity child = next(phone, VideoChildListActivity.class);
        assertEquals(2, count(child, R.id.imageList));
        child.getWindow().getDecorView().findViewWithTag("1").performClick();
        assertEquals(String.format(app.getString(R.string.no_of_items_selected), 2), text(child.getWindow().getDecorView(), R.id.tvTitle));
        ArrayList<View> lock = new ArrayList<>();
        child.getWindow().getDecorView().findViewsWithText(lock, app.getString(R.string.lock), View.FIND_VIEWS_WITH_TEXT);
        lock.get(0).performClick();
        confirm(child);
        waitFor(child::isFinishing);
        assertEquals(1111, shadowOf(child).getResultCode());
        assertFalse(a.exists() || b.exists());
        ArrayList<String> names = new ArrayList<>();
        for (String row : rows()) {
            String[] r = row.split(" ");
            names.add(r[2]);
            assertEquals(Arrays.asList("Trip", locked("Trip", r[0]).getAbsolutePath(), "0"), Arrays.asList(r[1], r[3], r[4]));
            assertTrue(new File(r[3]).exists());
        }
        Collections.sort(names);
        assertEquals(Arrays.asList("a.mp4", "b.mp4"), names);
        assertEquals(2, shadowOf(app.getContentResolver()).getDeleteStatements().size());
        folderScreen.pause().stop().start().resume();
        idle();
        assertEquals(2, count(folder, R.id.imageList));
        assertEquals(View.GONE, folder.findViewById(R.id.rlAddImg).getVisibility());
    }

    @Test
    public void aRecordedVideoIsLockedIntoTheFolder() throws Exception {
        VideoChildListHiddenActivity folder = open("Trip", "Trip").get();
        tap(folder, R.id.add_from_camera_but);
        VideoCaptureActivity capture = next(folder, VideoCaptureActivity.class);
        Intent camera = shadowOf(capture).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        File recorded = video(new File(root, "DCIM/VID_1.mp4"));
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));
        waitFor(capture::isFinishing);
        assertEquals(1111, shadowOf(capture).getResultCode());
        assertFalse(recorded.exists());
        String[] row = rows().get(0).split(" ");
        assertEquals(Arrays.asList("Trip", "VID_1.mp4", locked("Trip", row[0]).getAbsolutePath(), "0"),
                Arrays.asList(row).subList(1, 5));
        assertTrue(locked("Trip", row[0]).exists());
        ShadowContentResolver.DeleteStatement delete = shadowOf(app.getContentResolver()).getDeleteStatements().get(0);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, delete.getUri());
        assertEquals(recorded.getPath(), delete.getSelectionArgs()[0]);
    }

    @Test
    public void aCancelledRecordingOnlyFinishes() throws Exception {
        Intent intent = new Intent(app, VideoCaptureActivity.class).putExtra("outputFolder", "Trip");
        VideoCaptureActivity capture = launch(VideoCaptureActivity.class, intent).get();
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void theSelectedVideoIsUnlockedAndTheOtherStays() throws Exception {
        lock("Trip", "1", "a.mp4", 0);
        lock("Trip", "2", "b.mp4", 0);
        VideoChildListHiddenActivity folder = open("Trip", "Trip").get();
        tap(folder, R.id.ibtnEdit);
        tapItem(folder, R.id.imageList, 0);
        tap(folder, R.id.unlockimages_but);
        confirm(folder);
        waitFor(folder::isFinishing);
        assertEquals(1111, shadowOf(folder).getResultCode());
        assertEquals(1, rows().size());
        assertTrue(rows().get(0).startsWith("2 "));
        assertFalse(locked("Trip", "1").exists());
        assertEquals(1, new File(root, "GalleryLocker_UnLocked_Pic/Videos/Trip").list().length);
        assertTrue(locked("Trip", "2").exists());
    }

    @Test
    public void allSelectedVideosAreDeleted() throws Exception {
        lock("Trip", "1", "a.mp4", 0);
        lock("Trip", "2", "b.mp4", 0);
        VideoChildListHiddenActivity folder = open("Trip", "Trip").get();
        tap(folder, R.id.ibtnEdit);
        tap(folder, R.id.selectAllBut);
        tap(folder, R.id.delete_but);
        confirm(folder);
        waitFor(folder::isFinishing);
        assertEquals(1111, shadowOf(folder).getResultCode());
        assertTrue(rows().isEmpty());
        assertFalse(locked("Trip", "1").exists() || locked("Trip", "2").exists());
    }

    @Test
    public void twoVideosAreMovedToAnotherFolder() throws Exception {
        lock("Trip", "1", "a.mp4", 0);
        lock("Trip", "2", "b.mp4", 0);
        VideoChildListHiddenActivity folder = open("Trip", "Trip", "Home").get();
        tap(folder, R.id.ibtnEdit);
        tap(folder, R.id.selectAllBut);
        tap(folder, R.id.move_images_but);
        ListView targets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvAddFolder);
        assertEquals(1, targets.getCount());
        targets.getAdapter().getView(0, null, targets).findViewById(R.id.row_spn_tv).performClick();
        waitFor(() -> folder.findViewById(R.id.rlAddImg).getVisibility() == View.VISIBLE);
        assertEquals(String.format(app.getString(R.string.no_of_items_selected), 0), text(folder.getWindow().getDecorView(), R.id.tvTitle));
        tap(folder, R.id.unlockimages_but);
        assertEquals(app.getString(R.string.select_video_to_unlock), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1 Home a.mp4 " + locked("Home", "1").getAbsolutePath() + " 0",
                "2 Home b.mp4 " + locked("Home", "2").getAbsolutePath() + " 0"), rows());
        assertTrue(locked("Home", "1").exists() && locked("Home", "2").exists());
        assertEquals(0, new File(root, ".GalleryLocker/Videos/Trip").list().length);
        assertEquals(2, count(open("Home", "Trip", "Home").get(), R.id.imageList));
    }

    @Test
    public void actionsWithoutASelectionOrAnotherFolderAreRefused() throws Exception {
        lock("Trip", "1", "a.mp4", 0);
        VideoChildListHiddenActivity folder = open("Trip", "Trip").get();
        tap(folder, R.id.ibtnEdit);
        tap(folder, R.id.selectAllBut);
        tap(folder, R.id.move_images_but);
        assertEquals(app.getString(R.string.no_other_folder_to_move) + " " + app.getString(R.string.videos),
                ShadowToast.getTextOfLatestToast());
        // Leaving edit mode drops the selection.
        tap(folder, R.id.ibtnEdit);
        tap(folder, R.id.ibtnEdit);
        tap(folder, R.id.unlockimages_but);
        assertEquals(app.getString(R.string.select_video_to_unlock), ShadowToast.getTextOfLatestToast());
        tap(folder, R.id.delete_but);
        assertEquals(app.getString(R.string.select_video_to_delete), ShadowToast.getTextOfLatestToast());
        tap(folder, R.id.move_images_but);
        assertEquals(app.getString(R.string.select_video_to_move), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows().size());
        assertFalse(folder.isFinishing());
    }

    @Test
    public void theDecoyLockerListsOnlyItsOwnVideos() throws Exception {
        lock("Trip", "1", "real.mp4", 0);
        lock("Trip", "2", "decoy.mp4", 1);
        EPreferences.getInstance(app).setPreferencesInt("check_password_type", 1);
        VideoChildListHiddenActivity folder = open("Trip", "Trip").get();
        GridView grid = (GridView) folder.findViewById(R.id.imageList);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("decoy.mp4", text(grid.getChildAt(0), R.id.titleTxt));
    }

    @Test
    public void aMoveThatEndsAfterAPauseEmptiesTheFolder() throws Exception {
        lock("Trip", "1", "a.mp4", 0);
        lock("Trip", "2", "b.mp4", 0);
        ActivityController<VideoChildListHiddenActivity> screen = open("Trip", "Trip", "Home");
        VideoChildListHiddenActivity folder = screen.get();
        tap(folder, R.id.ibtnEdit);
        tap(folder, R.id.selectAllBut);
        moveToFirstFolder(folder);
        // Home is pressed while the videos are moving.
        screen.pause();
        GridView grid = (GridView) folder.findViewById(R.id.imageList);
        waitFor(() -> grid.getCount() == 0);
        assertTrue(locked("Home", "1").exists() && locked("Home", "2").exists());
    }

    @Test
    public void failedMovesKeepTheVideosWhereTheyAreAndShowNoSuccess() throws Exception {
        // Files stand where the folder Trip and the unlock folder would go, so nothing can be moved into them.
        video(locked("Trip", ""));
        video(new File(root, "GalleryLocker_UnLocked_Pic"));
        File clip = video(new File(root, "Movies/a.mp4"));
        VideoListBean bean = new VideoListBean();
        bean.setFolderName(clip.getPath());
        bean.setFilename(clip.getName());
        VideoChildListActivity child = launch(VideoChildListActivity.class, new Intent(app, VideoChildListActivity.class)
                .putExtra("childlist", new ArrayList<>(Arrays.asList(bean))).putExtra("foldername", "Movies")
                .putExtra("outputFolder", "Trip")).get();
        child.getWindow().getDecorView().findViewWithTag("1").performClick();
        ArrayList<View> lock = new ArrayList<>();
        child.getWindow().getDecorView().findViewsWithText(lock, app.getString(R.string.lock), View.FIND_VIEWS_WITH_TEXT);
        lock.get(0).performClick();
        confirm(child);
        waitFor(child::isFinishing);
        Intent intent = new Intent(app, VideoCaptureActivity.class).putExtra("outputFolder", "Trip");
        VideoCaptureActivity capture = launch(VideoCaptureActivity.class, intent).get();
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(clip)));
        waitFor(capture::isFinishing);
        assertTrue(clip.exists());
        assertTrue(shadowOf(app.getContentResolver()).getDeleteStatements().isEmpty());

        lock("Home", "1", "b.mp4", 0);
        VideoChildListHiddenActivity folder = open("Home", "Home", "Trip").get();
        tap(folder, R.id.ibtnEdit);
        tapItem(folder, R.id.imageList, 0);
        moveToFirstFolder(folder);
        String none = String.format(app.getString(R.string.no_of_items_selected), 0);
        waitFor(() -> none.equals(text(folder.getWindow().getDecorView(), R.id.tvTitle)));
        tapItem(folder, R.id.imageList, 0);
        tap(folder, R.id.unlockimages_but);
        confirm(folder);
        waitFor(folder::isFinishing);
        assertTrue(locked("Home", "1").exists());
        assertEquals(Arrays.asList("1 Home b.mp4 " + locked("Home", "1").getAbsolutePath() + " 0"), rows());
        assertFalse(ShadowToast.showedToast(app.getString(R.string.successfully_locked))
                || ShadowToast.showedToast(app.getString(R.string.successfully_unlocked)));
    }
}
