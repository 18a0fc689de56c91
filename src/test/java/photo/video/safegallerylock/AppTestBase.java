/*
 * Gives every test a fresh device and the helpers to drive it. Before each test, setUpDevice
 * grants the permissions the app requests and starts the two local servers once per JVM. It then
 * points the app's static URLs at those servers and clears the static state the app keeps between
 * tests. Tests seed a PIN with savePin or setUpUser, open screens with start or launch, follow the
 * app's own intents with next, and press keys with tapKeys. Each step runs the main looper with
 * idle, so posted work ends before the next assertion, and waitFor covers results that come from
 * other threads.
 */
package photo.video.safegallerylock;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import photo.video.safegallerylock.aaaaaaaa.parser.Globals;
import photo.video.safegallerylock.gallery.commonutils.DBLoginCommunicator;
import photo.video.safegallerylock.gallery.commonutils.EPreferences;
import photo.video.safegallerylock.gallery.gallerylock.MainActivity;
import photo.video.safegallerylock.gallery.gallerylock.RecoveryMailSendingTask;
import photo.video.safegallerylock.gallery.gallerylock.TopParentActivity;
import photo.video.safegallerylock.gallery.image.utils.GetImageFiles;
import photo.video.safegallerylock.gallery.video.utils.GetVideoFiles;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: the two server stand-ins on 127.0.0.1, a fresh device for each test
 * (the app's static state reset, the user's permissions granted), a saved PIN, the keypad, and
 * screens started from the intents the app itself sends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Zero until startServers runs; once appListPort is nonzero, the servers are known to be
     * running for this JVM, so later tests reuse both ports.
     */
    protected static int appListPort;
    protected static int mailPort;
    /**
     * Handed to the mail server process as its argument; the path is relative to the working
     * directory the tests run in.
     */
    protected static File outbox;

    protected Application app;
    protected File root;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Grants exactly the permissions listed in the app's PackageInfo, read from its manifest,
        // so the app's permission checks pass under Robolectric.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Must come before the two URLs below, because they are built from the ports this call
        // picks.
        startServers();
        Globals.strURL = "http://127.0.0.1:" + appListPort + "/dj/service";
        RecoveryMailSendingTask.mailerUrl = "http://127.0.0.1:" + mailPort + "/verify/forgetpassword.php";
        // A device of its own for each test: Robolectric keeps the app's classes loaded between tests.
        root = Environment.getExternalStorageDirectory();
        // Nulls the static pref, so no object built for an earlier test's application is reused in
        // this one.
        setStatic(EPreferences.class, "pref", null);
        // The image and video scanners keep their storage root in statics; each test points them
        // at its own external storage and drops any sdcards list found before.
        setStatic(GetImageFiles.class, "mSdCard", root);
        setStatic(GetImageFiles.class, "sdcards", null);
        setStatic(GetVideoFiles.class, "mSdCard", root);
        setStatic(GetVideoFiles.class, "sdcards", null);
        // Empty strings and a new list, so a test that waits for the app to fill them sees values
        // loaded in this run and not left over from an earlier one.
        Globals.privacyPolicy = "";
        Globals.accountLink = "";
        Globals.exitAppLists = new ArrayList<>();
        // A task's background part runs at once on the thread that starts it, so no screen lays out
        // a list while a task is refilling it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These lifecycle flags are static, so a locked, resumed or home-pressed state would
        // otherwise carry into the next test.
        TopParentActivity.isResume = false;
        TopParentActivity.isLock = false;
        MainActivity.isHomePress = false;
    }

    /**
     * Synchronized with an early return, so the servers start only once even if two tests reach
     * this at the same time.
     */
    private static synchronized void startServers() throws Exception {
        if (appListPort != 0) {
            return;
        }
        // Both ports are picked before either server starts, and they stay fixed for the rest of
        // the JVM.
        appListPort = freePort();
        mailPort = freePort();
        outbox = new File("target/outbox");
        // Each server is a single Java source file run directly by the JDK's java launcher; the
        // third argument is the data file for the app list, or the outbox path for mail.
        start("stubs/AppListServer.java", appListPort, "stubs/applist.json");
        start("stubs/MailServer.java", mailPort, outbox.getPath());
    }

    /**
     * Runs the java binary under java.home with the source, port and argument, with the child's
     * output on the test console. A shutdown hook kills the child when the JVM exits. It then
     * tries to connect every 100 ms and returns on the first success; it fails the test after 30
     * seconds, or at once if the process has died.
     */
    private static void start(String server, int port, String argument) throws Exception {
        final Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                server, String.valueOf(port), argument).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (java.net.Socket ignored = new java.net.Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException notYet) {
                assertTrue(server + " did not start", System.currentTimeMillis() < end && process.isAlive());
                Thread.sleep(100);
            }
        }
    }

    /**
     * Binding port 0 makes the system pick an unused port; the socket closes on return and only
     * the number is kept.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Writes a static field even if it is private; the null target works only for static fields,
     * and a wrong name throws NoSuchFieldException.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Saves a PIN the way the app stores it: a logininfo row, TAG 0 for the real PIN, 1 for the fake one. */
    protected void savePin(String pin, int tag) {
        ContentValues values = new ContentValues();
        values.put("password", pin);
        values.put("datetxt", "");
        values.put("TAG", tag);
        // Goes through the app's own DBLoginCommunicator, so the row lands in the same database
        // and table that the login code reads.
        new DBLoginCommunicator(app).insertvalues(values, "logininfo");
    }

    /** The saved PINs as "pin/TAG", the real one first. */
    protected String savedPins() {
        // Ordering by TAG puts the real PIN (0) before the fake one (1). For example, rows 9999/1
        // and 4321/0 give "4321/0 9999/1", and an empty table gives "".
        Cursor cursor = new DBLoginCommunicator(app).dbhelper.getReadableDatabase()
                .rawQuery("select password, TAG from logininfo order by TAG", null);
        StringBuilder pins = new StringBuilder();
        while (cursor.moveToNext()) {
            pins.append(cursor.getString(0)).append('/').append(cursor.getInt(1)).append(' ');
        }
        cursor.close();
        return pins.toString().trim();
    }

    /** The state after the first launch: a PIN and a recovery address. */
    protected void setUpUser(String pin) {
        savePin(pin, 0);
        // Stored under the app's own key, so screens that need a recovery address find one.
        EPreferences.getInstance(app).setPreferencesStr(EPreferences.KEY_RECOVERY_MAIL, "user@example.com");
    }

    /**
     * setup() runs create, start, postCreate, resume and visible in order; idle then runs whatever
     * those steps posted.
     */
    protected <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    protected <T extends Activity> T start(Class<T> type) {
        return launch(type, new Intent(app, type)).get();
    }

    /** Starts the screen that the given one asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so a later call sees another one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return launch(expected, intent).get();
    }

    /** Taps keypad keys by their labels' places: digits, 'N' for the next/OK key, 'C' for the back/clear key. */
    protected static void tapKeys(View screen, String keys) {
        ViewGroup keypad = (ViewGroup) screen.findViewById(R.id.keyContainer);
        for (char key : keys.toCharArray()) {
            // Digits 1 to 9 map to tags 1 to 9 through key - '0', while '0' maps to 11, 'C' to 10
            // and 'N' to 12. For example, "40N" taps tags 4, 11 and 12.
            int tag = key == 'N' ? 12 : key == 'C' ? 10 : key == '0' ? 11 : key - '0';
            keypad.findViewWithTag(tag).performClick();
            // Idling after each key makes the screen handle one key fully before the next, such as
            // a wrong-PIN reset before the digits that follow.
            idle();
        }
    }

    protected static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the background work of a task or thread shows its result. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked first, so one that is already true returns at once. Otherwise
        // it polls every 20 ms for up to 20 seconds, running the looper between checks so that
        // results posted from other threads arrive.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }
}
