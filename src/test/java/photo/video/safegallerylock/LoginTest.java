/*
 * Drives the PIN screen by feeding key strings to tapKeys. Each test then checks the prompt in
 * txtDisplay, the latest toast, the stored PIN read back by savedPins, and which screen opens
 * next. Creating a PIN takes two matching entries, each written here with a trailing N. An
 * existing PIN is entered as bare digits.
 */
package photo.video.safegallerylock;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import photo.video.safegallerylock.gallery.gallerylock.LoginActivity;
import photo.video.safegallerylock.gallery.gallerylock.MainActivity;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PIN screen: first launch and unlocking. */
public class LoginTest extends AppTestBase {

    /** Puts an ad that never loaded into the screen, as when the device is offline. */
    static void noAdLoaded(Activity screen) throws Exception {
        // Replaces mInterstitialAd with a fresh InterstitialAd that was never asked to load, so
        // the save path runs with no loaded ad.
        Field field = screen.getClass().getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        field.set(screen, new InterstitialAd(screen));
    }

    @Test
    public void firstLaunchCreatesThePinAndOpensTheMainScreen() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        assertEquals(app.getString(R.string.create_password_4_8), text(login.getWindow().getDecorView(), R.id.txtDisplay));
        tapKeys(login.getWindow().getDecorView(), "1234N");
        assertEquals(app.getString(R.string.re_enter_password), text(login.getWindow().getDecorView(), R.id.txtDisplay));
        tapKeys(login.getWindow().getDecorView(), "1234N");
        // After two matching entries, savedPins must read 1234/0.
        assertEquals("1234/0", savedPins());
        assertEquals(app.getString(R.string.password_saved), ShadowToast.getTextOfLatestToast());
        next(login, MainActivity.class);
    }

    @Test
    public void theNewPinIsSavedWhenNoAdIsLoaded() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        noAdLoaded(login);
        // Both entries are sent in one call, with no pause between them.
        tapKeys(login.getWindow().getDecorView(), "1234N1234N");
        assertEquals("1234/0", savedPins());
        next(login, MainActivity.class);
    }

    @Test
    public void aMismatchedReEntryIsRefused() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // A second entry that differs is refused.
        tapKeys(login.getWindow().getDecorView(), "1234N5678N");
        assertEquals(app.getString(R.string.incorrect), ShadowToast.getTextOfLatestToast());
        // The prompt returns to the first create step, and nothing is saved.
        assertEquals(app.getString(R.string.create_password_4_8), text(login.getWindow().getDecorView(), R.id.txtDisplay));
        assertEquals("", savedPins());
    }

    @Test
    public void theSavedPinUnlocksAndAWrongOneIsRefused() throws Exception {
        setUpUser("4321");
        LoginActivity login = start(LoginActivity.class);
        // A wrong PIN leaves the screen open and shows wrong_password.
        tapKeys(login.getWindow().getDecorView(), "1111");
        assertEquals(app.getString(R.string.wrong_password), text(login.getWindow().getDecorView(), R.id.txtDisplay));
        // Passes if nothing was started, or if the screen is still open.
        assertTrue(shadowOf(login).getNextStartedActivity() == null || !login.isFinishing());
        tapKeys(login.getWindow().getDecorView(), "4321");
        // The right PIN closes the login screen and opens MainActivity.
        assertTrue(login.isFinishing());
        next(login, MainActivity.class);
    }
}
