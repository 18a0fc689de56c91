/*
 * Exercises the recovery details kept in EPreferences under recovery_mail, recovery_que and
 * recovery_ans. They are tested both where they are set, in PasswordRecoveryActivity on first
 * launch or from settings, and where they are used, in ForgetPasswordActivity reached from the
 * login screen. forgotPin seeds the preferences directly and fill drives either form. The mail
 * tests compare the outbox folder before and after a send to find what was written. A right answer
 * leads back to the login screen in its create step, while sending mail ends in either a dialog or
 * a failure toast.
 */
package photo.video.safegallerylock;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import photo.video.safegallerylock.gallery.commonutils.EPreferences;
import photo.video.safegallerylock.gallery.gallerylock.ForgetPasswordActivity;
import photo.video.safegallerylock.gallery.gallerylock.LoginActivity;
import photo.video.safegallerylock.gallery.gallerylock.MainActivity;
import photo.video.safegallerylock.gallery.gallerylock.PasswordRecoveryActivity;
import photo.video.safegallerylock.gallery.gallerylock.SettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The recovery address and question, and the forgotten PIN recovered by the question or by mail. */
public class RecoveryTest extends AppTestBase {

    /**
     * The stored question is compared as the spinner's text, so the tests read the same entry from
     * the array by index instead of repeating its wording.
     */
    private String question(int index) {
        return app.getResources().getStringArray(R.array.security_question)[index];
    }

    /**
     * Gives null for a key that was never stored, which the refusal test uses to show that nothing
     * was saved.
     */
    private String pref(String key) {
        return EPreferences.getInstance(app).getPreferencesStr(key, null);
    }

    /** Picks the question, types the answer (and the address, if given) and taps Done. */
    private static void fill(Activity screen, String mail, int question, String answer) {
        // A null address leaves the address field untouched, which is how the forgotten-PIN tests
        // fill their form.
        if (mail != null) {
            ((TextView) screen.findViewById(R.id.email_edittext)).setText(mail);
        }
        ((Spinner) screen.findViewById(R.id.spSecurityQuestion)).setSelection(question);
        ((TextView) screen.findViewById(R.id.etAnswer)).setText(answer);
        // idle follows the click so that toasts, finishing and stored values are in place before
        // the caller asserts on them.
        screen.findViewById(R.id.btnDone).performClick();
        idle();
    }

    /** A user with a PIN, a recovery address and question 2 answered "Rex", who taps "forgot PIN". */
    private ForgetPasswordActivity forgotPin(String mail) {
        // The fake PIN is stored first so the recovery test can show that it survives next to the
        // newly chosen real PIN.
        savePin("9999", 1);
        setUpUser("4321");
        EPreferences prefs = EPreferences.getInstance(app);
        prefs.setPreferencesStr("recovery_mail", mail);
        prefs.setPreferencesStr("recovery_que", question(2));
        prefs.setPreferencesStr("recovery_ans", "Rex");
        // The forgotten-PIN screen is reached only through the login screen's forget_password
        // link, as a user would reach it.
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.forget_password).performClick();
        return next(login, ForgetPasswordActivity.class);
    }

    private File[] mails() {
        // listFiles returns null when the folder is missing or unreadable, so an empty array is
        // returned in its place and callers can loop and count safely.
        File[] files = outbox.listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void theRightAnswerLetsTheUserCreateANewPin() throws Exception {
        ForgetPasswordActivity forget = forgotPin("user@example.com");
        fill(forget, null, 2, "Rex");
        assertTrue(forget.isFinishing());
        LoginActivity login = next(forget, LoginActivity.class);
        View screen = login.getWindow().getDecorView();
        assertEquals(app.getString(R.string.create_password_4_8), text(screen, R.id.txtDisplay));
        tapKeys(screen, "5678N5678N");
        assertEquals("5678/0 9999/1", savedPins());
        next(login, MainActivity.class);
    }

    @Test
    public void aWrongQuestionOrAnswerIsRefused() throws Exception {
        ForgetPasswordActivity forget = forgotPin("user@example.com");
        // The question is checked before the answer, and the toast texts are literal strings
        // rather than resources.
        fill(forget, null, 1, "Rex");
        assertEquals("Question is Wroung", ShadowToast.getTextOfLatestToast());
        // "rex" fails against the stored "Rex", so the answer comparison is case-sensitive.
        fill(forget, null, 2, "rex");
        assertEquals("Answer is Wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(forget.isFinishing());
    }

    @Test
    public void sendMailMailsTheRealPinToTheRecoveryAddress() throws Exception {
        // The files present beforehand are remembered so that the one file the send adds can be
        // told apart from older mails.
        List<File> before = Arrays.asList(mails());
        ForgetPasswordActivity forget = forgotPin("user@example.com");
        forget.findViewById(R.id.btnSendMail).performClick();
        // The dialog appears only after the send completes off the click, so waitFor polls until
        // the latest dialog is an AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(app.getString(R.string.password_sent_to_your_mailid), text(info.getWindow().getDecorView(), android.R.id.message));
        String sent = null;
        for (File mail : mails()) {
            if (!before.contains(mail)) {
                // Requiring sent to still be null here makes the test fail if more than one new
                // file appears.
                assertEquals(null, sent);
                sent = new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8);
            }
        }
        // The file must begin with a To header for the stored address and must carry the real PIN
        // 4321, not the fake one.
        assertTrue(sent, sent.startsWith("To: user@example.com\n"));
        assertTrue(sent, sent.contains("passcode is: 4321\n"));
    }

    @Test
    public void aMailTheMailerRefusesShowsSendingFailed() throws Exception {
        // An address the mailer refuses ends in the sending-failed toast, and the count taken here
        // shows that no file was added.
        int before = mails().length;
        ForgetPasswordActivity forget = forgotPin("user at example");
        forget.findViewById(R.id.btnSendMail).performClick();
        waitFor(() -> app.getString(R.string.sending_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, mails().length);
    }

    @Test
    public void theFirstLaunchAsksForTheRecoveryAddressAndSettingsChangesIt() throws Exception {
        // With only a PIN saved, MainActivity sends a first-time user straight to the recovery
        // form, and Done stores all three values.
        savePin("4321", 0);
        PasswordRecoveryActivity recovery = next(start(MainActivity.class), PasswordRecoveryActivity.class);
        fill(recovery, "me@example.com", 3, "Paris");
        assertTrue(recovery.isFinishing());
        assertEquals("me@example.com", pref("recovery_mail"));
        assertEquals(question(3), pref("recovery_que"));
        assertEquals("Paris", pref("recovery_ans"));

        // Opening the form again from settings shows the stored address, answer and question. A
        // second fill then overwrites all three.
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.rlRecoveryMail).performClick();
        recovery = next(settings, PasswordRecoveryActivity.class);
        assertEquals("me@example.com", text(recovery.getWindow().getDecorView(), R.id.email_edittext));
        assertEquals("Paris", text(recovery.getWindow().getDecorView(), R.id.etAnswer));
        assertEquals(question(3), ((Spinner) recovery.findViewById(R.id.spSecurityQuestion)).getSelectedItem());
        fill(recovery, "new@example.com", 5, "Oslo");
        assertTrue(recovery.isFinishing());
        assertEquals("new@example.com", pref("recovery_mail"));
        assertEquals(question(5), pref("recovery_que"));
        assertEquals("Oslo", pref("recovery_ans"));
    }

    @Test
    public void anEmptyOrInvalidAddressOrAnEmptyAnswerIsRefused() throws Exception {
        savePin("4321", 0);
        PasswordRecoveryActivity recovery = next(start(MainActivity.class), PasswordRecoveryActivity.class);
        // Each refusal is checked in turn: an empty address, an empty answer, then an address
        // without the expected form. Each gives its own toast.
        fill(recovery, "", 3, "Paris");
        assertEquals(app.getString(R.string.email_is_empty), ShadowToast.getTextOfLatestToast());
        fill(recovery, "me@example.com", 3, "");
        assertEquals(app.getString(R.string.sequrity_ans_is_empty), ShadowToast.getTextOfLatestToast());
        fill(recovery, "me at example", 3, "Paris");
        assertEquals(app.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        // Back is refused too while nothing has been saved, and recovery_mail stays unset.
        recovery.onBackPressed();
        assertFalse(recovery.isFinishing());
        assertEquals(null, pref("recovery_mail"));
    }
}
