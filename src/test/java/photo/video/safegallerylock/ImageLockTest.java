/*
 * Drives the image-folder screens end to end under Robolectric. Each test seeds a PIN with
 * setUpUser and places loose files under root or locked entries via lock. It then opens
 * ImageChildListHiddenActivity with the extras the Images tab sends and works the grid, the
 * selection toolbar and the confirm dialog. Every outcome is checked in three places: files under
 * .GalleryLocker/Images, lockedfiles rows read back through rows, and toasts. The private helpers
 * share no state; they only turn view IDs into clicks, and results that arrive later are awaited
 * with waitFor or idle before any assertion.
 */
package photo.video.safegallerylock;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import photo.video.safegallerylock.gallery.image.datasources.ImageListBean;
import photo.video.safegallerylock.gallery.image.imagelocker.CameraPreviewActivity;
import photo.video.safegallerylock.gallery.image.imagelocker.ImageChildListActivity;
import photo.video.safegallerylock.gallery.image.imagelocker.ImageChildListHiddenActivity;
import photo.video.safegallerylock.gallery.image.imagelocker.ImageListActivity;
import photo.video.safegallerylock.gallery.image.imagelocker.ImageViewerActivity;
import photo.video.safegallerylock.gallery.video.videolocker.VideoChildListHiddenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photo.video.safegallerylock.ImageFolderTest.confirm;
import static photo.video.safegallerylock.ImageFolderTest.lock;
import static photo.video.safegallerylock.ImageFolderTest.rows;
import static photo.video.safegallerylock.ImageFolderTest.tap;
import static photo.video.safegallerylock.ImageFolderTest.write;

/** Inside an image folder: locking from the phone and the camera, viewing, unlocking, deleting, moving. */
public class ImageLockTest extends AppTestBase {

    /** Opens a folder with the intent the Images tab sends. */
    private ImageChildListHiddenActivity open(String folder, String... all) {
        // foldername picks the folder shown, and allfolders feeds the move dialog. In these tests
        // the dialog's first entry is the first name in allfolders other than the open folder:
        // open("Trips", "Trips", "Other") moves to Other, and open("Other", "Other", "Trips")
        // moves to Trips.
        Intent intent = new Intent(app, ImageChildListHiddenActivity.class).putExtra("foldername", folder)
                .putStringArrayListExtra("allfolders", new ArrayList<>(Arrays.asList(all)));
        // launch hands back a controller, and get() returns the activity it built.
        return launch(ImageChildListHiddenActivity.class, intent).get();
    }

    /**
     * An AdapterView keeps child views only for visible rows, so the position is shifted by
     * getFirstVisiblePosition to find the cell.
     */
    private static void click(AdapterView<?> grid, int position) {
        View item = grid.getChildAt(position - grid.getFirstVisiblePosition());
        // When the cell is not laid out, getChildAt gives null, and a view built by the adapter is
        // passed instead so performItemClick still reaches the item listener.
        grid.performItemClick(item != null ? item : grid.getAdapter().getView(position, null, grid), position, 0);
        // Lets posted work run, so the caller can assert straight after the click.
        idle();
    }

    private static AdapterView<?> grid(ImageChildListHiddenActivity folder) {
        // Cast to AdapterView so the result feeds straight into click.
        return (AdapterView<?>) folder.findViewById(R.id.imageGrid);
    }

    /** Enters selection mode and selects these cells. */
    private static void select(ImageChildListHiddenActivity folder, int... positions) {
        // Switches the folder into selection mode first. Without it, a cell tap opens the viewer
        // instead of toggling selection, as the viewer test shows.
        folder.findViewById(R.id.ibtnEdit).performClick();
        for (int position : positions) {
            click(grid(folder), position);
        }
    }

    private File images(String path) {
        // Locked files are stored under their fileid, not their original name. For example,
        // images("Trips/101") is root/.GalleryLocker/Images/Trips/101.
        return new File(root, ".GalleryLocker/Images/" + path);
    }

    /** Presses capture and lets the focus pass fail, as it often does in low light. */
    private static void capture(CameraPreviewActivity preview) throws Exception {
        // The click only starts the capture; the picture is taken inside the autofocus callback,
        // which the shadow camera runs only when told.
        preview.findViewById(R.id.ivTakepicture).performClick();
        // The Camera is reached by reflection because mCamera is not public.
        Field field = CameraPreviewActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(preview);
        // Passing false makes the focus pass report failure, so the capture must still go ahead
        // without focus.
        shadowOf(camera).invokeAutoFocusCallback(false, camera);
    }

    /** Moves the selection to the first folder the move dialog offers. */
    private static void moveToFirstFolder(ImageChildListHiddenActivity folder) {
        // Opens the dialog listing target folders for the current selection.
        folder.findViewById(R.id.move_images_but).performClick();
        ListView targets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvAddFolder);
        // Row 0 is built straight from the dialog's adapter and its row_spn_tv view is clicked.
        // That click is enough to start the move; the grid shrinking afterwards shows it ran.
        targets.getAdapter().getView(0, null, targets).findViewById(R.id.row_spn_tv).performClick();
    }

    @Test
    public void imagesChosenFromThePhoneAreLockedIntoTheFolder() throws Exception {
        setUpUser("1234");
        File beach = new File(root, "DCIM/Beach");
        // Two images share one DCIM folder, and notes.txt is not an image. The picker must
        // therefore list exactly one folder.
        write(new File(beach, "sea.jpg"));
        write(new File(beach, "sun.png"));
        write(new File(root, "notes.txt"));
        ImageChildListHiddenActivity folder = open("Trips", "Trips");
        folder.findViewById(R.id.add_from_phone_but).performClick();
        ImageListActivity phone = next(folder, ImageListActivity.class);
        AdapterView<?> folders = (AdapterView<?>) phone.findViewById(R.id.imageGrid);
        // The picker's folder list fills in later, so the test waits for an adapter before
        // counting.
        waitFor(() -> folders.getAdapter() != null);
        assertEquals(1, folders.getCount());

        click(folders, 0);
        ImageChildListActivity pick = next(phone, ImageChildListActivity.class);
        AdapterView<?> grid = (AdapterView<?>) pick.findViewById(R.id.imageGrid);
        // Both the .jpg and the .png are offered.
        assertEquals(2, grid.getCount());
        // Kept before locking: getFolderName holds the file's full original path and getFilename
        // its name, and both are checked after the lock.
        ImageListBean chosen = (ImageListBean) grid.getItemAtPosition(0);
        click(grid, 0);
        // tap finds the control by its Lock text, and confirm(null) answers the dialog that
        // follows.
        tap(pick.getWindow().getDecorView(), app.getString(R.string.lock));
        confirm(null);
        waitFor(pick::isFinishing);
        assertEquals(app.getString(R.string.successfully_locked), ShadowToast.getTextOfLatestToast());
        // No toast carrying this text may appear after a lock.
        assertFalse(ShadowToast.showedToast("showAdmobIntrestitial"));

        // rows joins columns with "|". With one locked file there is one row, so the parts come
        // back as filepath, filename and thumbnailpath, in that order.
        String[] row = rows("select filepath, filename, thumbnailpath from lockedfiles").split("\\|");
        assertEquals("Trips", row[0]);
        assertEquals(chosen.getFilename(), row[1]);
        // The stored copy sits directly in the folder's hidden directory, Images/Trips.
        assertEquals(images("Trips").getPath(), new File(row[2]).getParent());
        assertTrue(new File(row[2]).exists());
        // The records of hidden files are the app's own: no other app can read them from shared storage.
        assertTrue(app.getDatabasePath("filelock").exists());
        assertFalse(new File(root, ".GalleryLockerDB").exists());
        // The original is gone from DCIM, leaving only sun.png.
        assertFalse(new File(chosen.getFolderName()).exists());
        assertEquals(1, beach.list().length);
        // The media store gets one delete for exactly the old path, so gallery apps drop it. URI
        // and where clause are compared as a single string.
        ShadowContentResolver.DeleteStatement delete = shadowOf(app.getContentResolver()).getDeleteStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " _data='" + chosen.getFolderName() + "'",
                delete.getUri() + " " + delete.getWhere());
        // Reopening reads the folder afresh: one cell, and the empty-folder prompt rlAddImg is
        // hidden.
        folder = open("Trips", "Trips");
        assertEquals(1, grid(folder).getCount());
        assertEquals(View.GONE, folder.findViewById(R.id.rlAddImg).getVisibility());
    }

    @Test
    public void aPhotoTakenIsLockedIntoTheFolder() throws Exception {
        setUpUser("1234");
        ImageChildListHiddenActivity folder = open("Trips", "Trips");
        folder.findViewById(R.id.add_from_camera_but).performClick();
        CameraPreviewActivity preview = next(folder, CameraPreviewActivity.class);
        // The preview takes the picture even though focusing failed.
        capture(preview);
        waitFor(preview::isFinishing);
        // The preview must finish with result code 1111.
        assertEquals(1111, shadowOf(preview).getResultCode());

        // For a photo, the stored file is named by fileid inside Images/Trips, and the row's type
        // is image.
        String[] row = rows("select filepath, fileid, thumbnailpath, type from lockedfiles").split("\\|");
        assertEquals("Trips", row[0]);
        assertEquals(images("Trips/" + row[1]).getAbsolutePath(), row[2]);
        assertEquals("image", row[3]);
        // The stored file is not empty.
        assertTrue(new File(row[2]).length() > 0);
        // The picture exists only in the hidden store; no .jpg is left at the storage root.
        assertEquals(0, root.list((dir, name) -> name.endsWith(".jpg")).length);
    }

    @Test
    public void aLockedImageOpensInTheViewerAndALockedVideoInThePlayer() throws Exception {
        setUpUser("1234");
        lock("image", "Trips", "101", "a.jpg");
        lock("image", "Trips", "102", "b.jpg");
        ImageChildListHiddenActivity folder = open("Trips", "Trips");
        // Outside selection mode, a tap opens the viewer at the tapped cell.
        click(grid(folder), 1);
        ImageViewerActivity viewer = next(folder, ImageViewerActivity.class);
        // The pager is the content view's first child. It pages through both locked images and
        // starts at index 1, the one tapped.
        ViewPager pager = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        File video = lock("video", "Clips", "201", "party.MOV");
        Intent intent = new Intent(app, VideoChildListHiddenActivity.class).putExtra("foldername", "Clips")
                .putStringArrayListExtra("allfolders", new ArrayList<>(Arrays.asList("Clips")));
        VideoChildListHiddenActivity clips = launch(VideoChildListHiddenActivity.class, intent).get();
        click((AdapterView<?>) clips.findViewById(R.id.imageList), 0);
        Intent chooser = shadowOf(clips).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(Uri.fromFile(video), play.getData());
    }

    @Test
    public void selectedImagesAreMovedUnlockedAndDeleted() throws Exception {
        setUpUser("1234");
        for (int i = 1; i <= 4; i++) {
            // Makes fileids 101 to 104 in Trips.
            lock("image", "Trips", "10" + i, "t" + i + ".jpg");
        }
        lock("image", "Other", "201", "o.jpg");
        ImageChildListHiddenActivity folder = open("Trips", "Trips", "Other");
        // Cells 0 and 1 are 101 and 102, as the row check below confirms.
        select(folder, 0, 1);
        moveToFirstFolder(folder);
        ImageChildListHiddenActivity moving = folder;
        // The move ends later; the grid drops from 4 to 2 once both files have left.
        waitFor(() -> grid(moving).getCount() == 2);
        // The selection count resets to 0 after a move, so pressing unlock next only raises the
        // select_img_to_unlock toast.
        assertEquals(String.format(app.getString(R.string.no_of_items_selected), 0), text(folder.getWindow().getDecorView(), R.id.tvTitle));
        folder.findViewById(R.id.unlockimages_but).performClick();
        assertEquals(app.getString(R.string.select_img_to_unlock), ShadowToast.getTextOfLatestToast());
        // The moved rows keep their fileid and thumbnail name but now point into Other.
        // Images/Other holds them beside 201, which makes 3 files.
        assertEquals("101|Other|" + images("Other/101") + " 102|Other|" + images("Other/102"),
                rows("select fileid, filepath, thumbnailpath from lockedfiles where fileid in ('101', '102')"));
        assertEquals(3, images("Other").list().length);

        folder = open("Trips", "Trips", "Other");
        // After the move, cell 0 is 103, which is then unlocked into
        // GalleryLocker_UnLocked_Pic/Images/Trips.
        select(folder, 0);
        folder.findViewById(R.id.unlockimages_but).performClick();
        // Lets the confirm dialog show before confirm answers it.
        idle();
        confirm(null);
        waitFor(folder::isFinishing);
        assertEquals(app.getString(R.string.successfully_unlocked), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new File(root, "GalleryLocker_UnLocked_Pic/Images/Trips").list().length);
        assertFalse(images("Trips/103").exists());

        folder = open("Trips", "Trips", "Other");
        // Cell 0 is now 104, the last file left in Trips, and it is deleted.
        select(folder, 0);
        folder.findViewById(R.id.delete_but).performClick();
        idle();
        confirm(null);
        waitFor(folder::isFinishing);
        assertFalse(images("Trips/104").exists());
        // Only the three rows in Other remain (201, 101, 102); Trips has none.
        assertEquals("Other Other Other", rows("select filepath from lockedfiles"));

        folder = open("Trips", "Trips", "Other");
        // With Trips empty, the add prompt rlAddImg shows again.
        assertEquals(View.VISIBLE, folder.findViewById(R.id.rlAddImg).getVisibility());
    }

    @Test
    public void aMoveThatEndsAfterAPauseEmptiesTheFolder() throws Exception {
        setUpUser("1234");
        lock("image", "Trips", "101", "a.jpg");
        lock("image", "Trips", "102", "b.jpg");
        // The controller is kept so the lifecycle can be driven while the move runs.
        ActivityController<ImageChildListHiddenActivity> screen = launch(ImageChildListHiddenActivity.class,
                new Intent(app, ImageChildListHiddenActivity.class).putExtra("foldername", "Trips")
                        .putStringArrayListExtra("allfolders", new ArrayList<>(Arrays.asList("Trips", "Other"))));
        ImageChildListHiddenActivity folder = screen.get();
        select(folder, 0, 1);
        moveToFirstFolder(folder);
        // Home is pressed while the files are moving.
        screen.pause();
        // The move still completes after the pause, and the grid refreshes to empty.
        waitFor(() -> grid(folder).getCount() == 0);
        assertEquals("Other Other", rows("select filepath from lockedfiles"));
        // Other held no stored files before, so exactly the two moved ones are there.
        assertEquals(2, images("Other").list().length);
    }

    @Test
    public void failedMovesKeepTheImagesWhereTheyAreAndShowNoSuccess() throws Exception {
        setUpUser("1234");
        // Files stand where the folder Trips and the unlock folder would go, so nothing can be moved into them.
        write(images("Trips"));
        // A file also blocks the unlock folder, so unlocking fails later in this test.
        write(new File(root, "GalleryLocker_UnLocked_Pic"));
        File photo = new File(root, "DCIM/sea.jpg");
        write(photo);
        // The picker is opened directly with one bean, skipping the phone's folder list;
        // outputFolder names the target folder.
        ImageListBean bean = new ImageListBean();
        bean.setFolderName(photo.getPath());
        bean.setFilename(photo.getName());
        ImageChildListActivity pick = launch(ImageChildListActivity.class, new Intent(app, ImageChildListActivity.class)
                .putExtra("childlist", new ArrayList<>(Arrays.asList(bean))).putExtra("foldername", "DCIM")
                .putExtra("outputFolder", "Trips")).get();
        click((AdapterView<?>) pick.findViewById(R.id.imageGrid), 0);
        tap(pick.getWindow().getDecorView(), app.getString(R.string.lock));
        confirm(null);
        waitFor(pick::isFinishing);
        // The lock failed, so the original stays and no media-store delete is issued.
        assertTrue(photo.exists());
        assertTrue(shadowOf(app.getContentResolver()).getDeleteStatements().isEmpty());

        CameraPreviewActivity preview = launch(CameraPreviewActivity.class,
                new Intent(app, CameraPreviewActivity.class).putExtra("outputFolder", "Trips")).get();
        capture(preview);
        // The capture cannot be stored under the blocked Trips. The test only waits for the latest
        // dialog to close.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // A real locked image in Other; moving it to Trips, the dialog's first entry, must fail.
        lock("image", "Other", "201", "o.jpg");
        ImageChildListHiddenActivity folder = open("Other", "Other", "Trips");
        select(folder, 0);
        moveToFirstFolder(folder);
        String none = String.format(app.getString(R.string.no_of_items_selected), 0);
        // The count falling back to 0 marks the end of the failed move.
        waitFor(() -> none.equals(text(folder.getWindow().getDecorView(), R.id.tvTitle)));
        // Selects the image again to try an unlock into the blocked unlock folder.
        click(grid(folder), 0);
        folder.findViewById(R.id.unlockimages_but).performClick();
        idle();
        confirm(null);
        waitFor(folder::isFinishing);
        // Both the file and its row are unchanged after the failed move and the failed unlock.
        assertTrue(images("Other/201").exists());
        assertEquals("201|Other", rows("select fileid, filepath from lockedfiles"));
        // Across the whole test, neither success toast was ever shown.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.successfully_locked))
                || ShadowToast.showedToast(app.getString(R.string.successfully_unlocked)));
    }
}
