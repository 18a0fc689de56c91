/*
 * Drives the PIN-change and fake-PIN screens from the settings screen, tapping their keypads and
 * checking three things: the prompt text, the latest toast and the stored PINs as savedPins
 * renders them. Each test first gives the user a real PIN with setUpUser, then opens
 * SettingActivity, clicks one row and takes the activity that click launched through next. In a
 * string such as "4321/0 9999/1", each saved PIN is followed by the number savePin was given with
 * it: 0 for the real PIN and 1 for the fake one. The prompt shown tells which step a screen has
 * reached.
 */
package photo.video.safegallerylock;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import photo.video.safegallerylock.gallery.commonutils.EPreferences;
import photo.video.safegallerylock.gallery.gallerylock.FakePasscode;
import photo.video.safegallerylock.gallery.gallerylock.LoginActivity;
import photo.video.safegallerylock.gallery.gallerylock.MainActivity;
import photo.video.safegallerylock.gallery.gallerylock.PasswordChangeActivity;
import photo.video.safegallerylock.gallery.gallerylock.SettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Changing the PIN and setting the fake PIN from the settings screen. */
public class PinSettingsTest extends AppTestBase {

    /**
     * Reads the keypad screen's prompt from txtDisplay. The tests compare it with string resources
     * to tell which step the screen is on.
     */
    private String display(View screen) {
        return text(screen, R.id.txtDisplay);
    }

    /**
     * Starts the settings screen, clicks the given row and returns the activity that click
     * started, typed as the caller expects, so each test begins on the screen under test.
     */
    private <T extends Activity> T openFromSettings(int row, Class<T> type) {
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(row).performClick();
        return next(settings, type);
    }

    /**
     * Walks the three steps: old PIN, new PIN, then the new PIN again. Only after the repeat
     * matches is 4321 replaced by 5678, which keeps its 0 marker, and the login screen that
     * follows accepts 5678 by finishing.
     */
    @Test
    public void settingsChangesThePin() throws Exception {
        setUpUser("4321");
        PasswordChangeActivity change = openFromSettings(R.id.rlChangePassword, PasswordChangeActivity.class);
        View screen = change.getWindow().getDecorView();
        assertEquals(app.getString(R.string.enter_old_password), display(screen));
        tapKeys(screen, "4321N");
        assertEquals(app.getString(R.string.create_password_4_8), display(screen));
        tapKeys(screen, "5678N");
        assertEquals(app.getString(R.string.re_enter_password), display(screen));
        tapKeys(screen, "5678N");
        assertEquals(app.getString(R.string.change_password_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("5678/0", savedPins());
        LoginActivity login = next(change, LoginActivity.class);
        tapKeys(login.getWindow().getDecorView(), "5678");
        assertTrue(login.isFinishing());
    }

    /**
     * The fake PIN 9999 is stored beforehand so that the test can later try to reuse it as the
     * real PIN.
     */
    @Test
    public void aWrongOldPinAMismatchOrTheFakePinIsRefused() throws Exception {
        setUpUser("4321");
        savePin("9999", 1);
        PasswordChangeActivity change = openFromSettings(R.id.rlChangePassword, PasswordChangeActivity.class);
        View screen = change.getWindow().getDecorView();
        tapKeys(screen, "1111N");
        // A wrong old PIN keeps the screen on its first step, with the prompt prefixed by the
        // literal "Wrong PIN! ".
        assertEquals("Wrong PIN! " + app.getString(R.string.enter_old_password), display(screen));
        // The right old PIN is followed by a new PIN and a different repeat; that gives the
        // incorrect toast and returns to the create step, not to the old-PIN step.
        tapKeys(screen, "4321N5678N1234N");
        assertEquals(app.getString(R.string.incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.create_password_4_8), display(screen));
        // Choosing the existing fake PIN as the new real PIN is refused with its own toast. The
        // stored pair stays as it was and the screen stays open.
        tapKeys(screen, "9999N9999N");
        assertEquals(app.getString(R.string.same_password_incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals("4321/0 9999/1", savedPins());
        assertFalse(change.isFinishing());
    }

    /**
     * Entering 9999 twice stores it beside the real PIN with marker 1 and moves on to
     * MainActivity. A fresh settings screen then labels the row as changing the fake passcode
     * rather than setting it.
     */
    @Test
    public void settingsSetsTheFakePinAndThenOffersToChangeIt() throws Exception {
        setUpUser("4321");
        FakePasscode fake = openFromSettings(R.id.rlFakePasscode, FakePasscode.class);
        View screen = fake.getWindow().getDecorView();
        tapKeys(screen, "9999N");
        assertEquals(app.getString(R.string.fake_re_enter_password), display(screen));
        tapKeys(screen, "9999N");
        assertEquals(app.getString(R.string.password_fake_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("4321/0 9999/1", savedPins());
        next(fake, MainActivity.class);
        SettingActivity settings = start(SettingActivity.class);
        assertEquals(app.getString(R.string.change_fake_passcode), text(settings.getWindow().getDecorView(), R.id.tvfakePassword));
    }

    @Test
    public void changingTheFakePinReplacesTheOldOne() throws Exception {
        setUpUser("4321");
        savePin("9999", 1);
        // An existing fake PIN together with the FIRSTCALLFAKE flag puts the screen in its change
        // mode, as the asserted prompt shows.
        EPreferences.getInstance(app).setPreferencesBoolean("FIRSTCALLFAKE", true);
        FakePasscode fake = openFromSettings(R.id.rlFakePasscode, FakePasscode.class);
        View screen = fake.getWindow().getDecorView();
        assertEquals(app.getString(R.string.change_fake_paasword), display(screen));
        // The new fake PIN 7777 replaces 9999 in the stored list instead of being added as a third
        // entry.
        tapKeys(screen, "7777N7777N");
        assertEquals("4321/0 7777/1", savedPins());
    }

    /**
     * Entering the real PIN twice as the fake one leaves the screen on its create step: nothing
     * new is stored and the activity does not finish.
     */
    @Test
    public void theRealPinIsRefusedAsTheFakePin() throws Exception {
        setUpUser("4321");
        FakePasscode fake = openFromSettings(R.id.rlFakePasscode, FakePasscode.class);
        View screen = fake.getWindow().getDecorView();
        tapKeys(screen, "4321N4321N");
        assertEquals(app.getString(R.string.fake_create_password_4_8), display(screen));
        assertEquals("4321/0", savedPins());
        assertFalse(fake.isFinishing());
    }
}
