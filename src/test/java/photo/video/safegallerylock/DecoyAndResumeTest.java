/*
 * Covers the fake PIN, stored with TAG 1, and the PIN dialog shown when the main screen comes back
 * to the front. Tests write logininfo and lockedfiles rows directly. They then move MainActivity
 * and the folder screen through their lifecycle with ActivityController calls, in the order the
 * system uses. pinDialog finds the dialog by its keypad. The check_password_type preference shows
 * which PIN was accepted last: 0 for the real one, 1 for the fake one.
 */
package photo.video.safegallerylock;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import photo.video.safegallerylock.gallery.commonutils.DBCommunicator;
import photo.video.safegallerylock.gallery.commonutils.EPreferences;
import photo.video.safegallerylock.gallery.gallerylock.LoginActivity;
import photo.video.safegallerylock.gallery.gallerylock.MainActivity;
import photo.video.safegallerylock.gallery.image.datasources.AllImageListBean;
import photo.video.safegallerylock.gallery.image.imagelocker.ImageChildListHiddenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The decoy locker behind the fake PIN, and the PIN dialog shown when the user comes back to the app. */
public class DecoyAndResumeTest extends AppTestBase {

    /** The row a lock writes for one image in a folder, under the password type that was unlocked. */
    private void lockImage(String folder, int tag) {
        // System.nanoTime gives each call its own fileid. The thumbnail file is never written, and
        // TAG decides which locker lists the row.
        ContentValues values = new ContentValues();
        values.put("fileid", String.valueOf(System.nanoTime()));
        values.put("filepath", folder);
        values.put("filename", folder + ".jpg");
        values.put("thumbnailpath", root + "/" + folder + ".jpg");
        values.put("type", "image");
        values.put("TAG", tag);
        new DBCommunicator(app).insertvalues(values, "lockedfiles");
    }

    private static GridView folders(Activity main) throws Exception {
        GridView grid = main.findViewById(R.id.imageGrid);
        // The adapter is filled after the screen starts, so this waits until it lists at least one
        // folder.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return grid;
    }

    /** The PIN dialog of TopParentActivity while it shows, else null. */
    private static Dialog pinDialog() {
        // Idles first, so a dialog shown by a posted step is already up when the list is read.
        idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also returns dialogs shown earlier, so only one still showing and
            // holding a keypad counts.
            if (dialog.isShowing() && dialog.findViewById(R.id.keyContainer) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Real PIN 4321, fake PIN 9999, and one image in folder "Real" under the real PIN. The main
     * screen is then launched directly, as if it were already unlocked.
     */
    private ActivityController<MainActivity> unlocked() {
        setUpUser("4321");
        savePin("9999", 1);
        lockImage("Real", 0);
        return launch(MainActivity.class, new Intent(app, MainActivity.class));
    }

    /** Taps the first folder on the main screen and opens it as the system would, the main screen paused behind it. */
    private ActivityController<ImageChildListHiddenActivity> openFolder(ActivityController<MainActivity> main) throws Exception {
        // Pausing the main screen before the folder screen launches, and stopping it after,
        // matches the order the system uses when one screen starts another.
        folders(main.get()).performItemClick(null, 0, 0);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        ActivityController<ImageChildListHiddenActivity> folder = launch(ImageChildListHiddenActivity.class, intent);
        main.stop();
        return folder;
    }

    /** The folder screen goes away (home key or back), then the user returns to the main screen. */
    private void comeBack(ActivityController<MainActivity> main, ActivityController<?> folder) {
        folder.pause();
        // Whichever way the folder screen is left, it must already be finishing by the time it is
        // paused.
        assertTrue(folder.get().isFinishing());
        folder.stop().destroy();
        // restart then resume runs onRestart, onStart and onResume on the main screen, which is
        // where the return is detected.
        main.restart().resume();
        idle();
    }

    @Test
    public void theFakePinOpensTheDecoyLockerWithItsOwnFolders() throws Exception {
        setUpUser("4321");
        savePin("9999", 1);
        lockImage("Real", 0);
        lockImage("Decoy", 1);
        LoginActivity login = start(LoginActivity.class);
        tapKeys(login.getWindow().getDecorView(), "9999");
        // The default is 0, so reading 1 proves the login stored the fake type.
        assertEquals(1, EPreferences.getInstance(app).getPreferencesInt("check_password_type", 0));
        GridView grid = folders(next(login, MainActivity.class));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((AllImageListBean) grid.getAdapter().getItem(i)).getFoldername());
        }
        // The "Real" row has TAG 0, so under the fake PIN only "Decoy" is listed.
        assertEquals(Collections.singletonList("Decoy"), names);
    }

    @Test
    public void leavingFromAFolderAndComingBackAsksForThePin() throws Exception {
        ActivityController<MainActivity> main = unlocked();
        ActivityController<ImageChildListHiddenActivity> folder = openFolder(main);
        // Moving into the app's own folder screen must not raise the dialog.
        assertNull(pinDialog());
        comeBack(main, folder);
        Dialog dialog = pinDialog();
        assertNotNull("no PIN dialog", dialog);
        assertEquals(app.getString(R.string.enter_password), text(dialog.getWindow().getDecorView(), R.id.txtDisplay));
        tapKeys(dialog.getWindow().getDecorView(), "4321");
        assertNull(pinDialog());
        assertTrue(!main.get().isFinishing());
        // The default here is -1, so a 0 can only come from the dialog accepting the real PIN.
        assertEquals(0, EPreferences.getInstance(app).getPreferencesInt("check_password_type", -1));
    }

    @Test
    public void theResumeDialogRefusesAWrongPinAndTheFakePinSwitchesToTheDecoy() throws Exception {
        ActivityController<MainActivity> main = unlocked();
        // Leaves and returns without passing through the folder screen, as when the user switches
        // to another app and back.
        main.pause().stop();
        main.restart().resume();
        idle();
        Dialog dialog = pinDialog();
        assertNotNull("no PIN dialog", dialog);
        tapKeys(dialog.getWindow().getDecorView(), "1111");
        // A wrong PIN changes the prompt to the wrong-password text and keeps the dialog open for
        // another try.
        assertEquals(app.getString(R.string.wrong_password), text(dialog.getWindow().getDecorView(), R.id.txtDisplay));
        assertTrue(dialog.isShowing());
        tapKeys(dialog.getWindow().getDecorView(), "9999");
        assertNull(pinDialog());
        assertEquals(1, EPreferences.getInstance(app).getPreferencesInt("check_password_type", 0));
        // Accepting the fake PIN must start a new MainActivity, and next fails the test if none
        // was started.
        next(main.get(), MainActivity.class);
    }

    @Test
    public void aSecondReturnUnlocksWithThePinTypedOnce() throws Exception {
        ActivityController<MainActivity> main = unlocked();
        // The first return types 1111, which is refused, and then 4321 in the same dialog. The
        // second return must unlock with just 4321.
        for (String typed : new String[]{"11114321", "4321"}) {
            main.pause().stop();
            main.restart().resume();
            Dialog dialog = pinDialog();
            assertNotNull("no PIN dialog", dialog);
            assertEquals(app.getString(R.string.enter_password), text(dialog.getWindow().getDecorView(), R.id.txtDisplay));
            // The field is empty each time the dialog shows, so no digits carry over from the
            // previous return.
            assertEquals("", text(dialog.getWindow().getDecorView(), R.id.editPwd));
            tapKeys(dialog.getWindow().getDecorView(), typed);
            assertNull(pinDialog());
        }
        assertEquals(0, EPreferences.getInstance(app).getPreferencesInt("check_password_type", -1));
    }

    @Test
    public void comingBackFromTheAppsOwnScreenDoesNotAsk() throws Exception {
        ActivityController<MainActivity> main = unlocked();
        ActivityController<ImageChildListHiddenActivity> folder = openFolder(main);
        // Back from the folder screen is the app's own navigation, so the main screen must come
        // back without a dialog.
        folder.get().onBackPressed();
        comeBack(main, folder);
        assertNull(pinDialog());
    }
}
