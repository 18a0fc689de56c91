/*
 * Covers the main screen's navigation drawer and leaving the app through the exit screen. drawer
 * fires a menu item and returns the intent that was started, without taking it from the record.
 * The privacy URL and the exit app list come from the local app-list server, so tests wait for
 * them to arrive. The exit screen is started for result with request code 1010, and each test
 * hands its result back to the main screen to see whether the main screen finishes.
 */
package photo.video.safegallerylock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import photo.video.safegallerylock.aaaaaaaa.activities.ExitActivity;
import photo.video.safegallerylock.aaaaaaaa.activities.WebActivity;
import photo.video.safegallerylock.aaaaaaaa.parser.Globals;
import photo.video.safegallerylock.gallery.gallerylock.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's drawer entries, and leaving through the exit screen. */
public class DrawerAndExitTest extends AppTestBase {

    /**
     * The store URI that the rate item must open.
     */
    private static final String STORE = "market://details?id=photo.video.safegallerylock";

    private MainActivity main() {
        setUpUser("1234");
        return start(MainActivity.class);
    }

    private static Intent drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        // Runs the main looper 100 ms ahead, so steps the menu posts with a short delay also run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // peek leaves the intent recorded, so next can still take it afterwards, as the privacy
        // step does.
        return shadowOf(main).peekNextStartedActivity();
    }

    @Test
    public void theDrawerOpensThePrivacyPageSharesRatesAndLikes() throws Exception {
        // Cleared again, so the wait below can only end once this main screen's server request has
        // filled them.
        Globals.privacyPolicy = "";
        Globals.accountLink = "";
        MainActivity main = main();
        // Waits on accountLink; privacyPolicy is expected to be set by then as well, built on the
        // app-list server's port.
        waitFor(() -> !Globals.accountLink.isEmpty());
        assertEquals("http://127.0.0.1:" + appListPort + "/privacy/559", Globals.privacyPolicy);
        drawer(main, R.id.drawer_privacy);
        WebActivity web = next(main, WebActivity.class);
        // WebActivity's content root holds the WebView as its first child.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Globals.privacyPolicy, shadowOf(page).getLastLoadedUrl());

        Intent chooser = drawer(main, R.id.drawer_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share attaches an image written to the external cache as image.png; it must exist
        // and be non-empty.
        File banner = new File(main.getExternalCacheDir(), "image.png");
        assertTrue(banner.length() > 0);
        assertEquals(Uri.fromFile(banner), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("https://play.google.com/store/apps/details?id=photo.video.safegallerylock",
                share.getStringExtra(Intent.EXTRA_TEXT));

        Intent rate = drawer(main, R.id.drawer_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());
        Intent like = drawer(main, R.id.drawer_like);
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        assertEquals("market://search?q=pub:Example%20Apps", like.getDataString());
    }

    /**
     * Back on the main screen must start ExitActivity for a result, with request code 1010, and
     * not close the screen directly.
     */
    private ShadowActivity.IntentForResult back(MainActivity main) {
        main.onBackPressed();
        ShadowActivity.IntentForResult exit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());
        assertEquals(1010, exit.requestCode);
        return exit;
    }

    @Test
    public void backShowsTheServersExitAppsAndYesLeavesTheApp() throws Exception {
        Globals.exitAppLists = new ArrayList<>();
        MainActivity main = main();
        ShadowActivity.IntentForResult request = back(main);
        ExitActivity exit = launch(ExitActivity.class, request.intent).get();
        GridView apps = (GridView) exit.findViewById(R.id.gvExitApps);
        // Counts laid-out children rather than the adapter, so all three entries the server lists
        // must have views before their names are read.
        waitFor(() -> apps.getChildCount() == 3);
        assertEquals("Video Trimmer", text(apps.getChildAt(0), R.id.tvAppName));
        assertEquals("File Manager", text(apps.getChildAt(2), R.id.tvAppName));
        // Tapping the second entry opens that app's store page.
        apps.performItemClick(apps.getChildAt(1), 1, 1);
        assertEquals("market://details?id=com.example.musicplayer", shadowOf(exit).getNextStartedActivity().getDataString());
        exit.findViewById(R.id.btnOk).performClick();
        assertTrue(exit.isFinishing());
        // Hands the exit screen's result code back to the main screen, as the system would; the OK
        // result must make the main screen finish.
        shadowOf(main).receiveResult(request.intent, shadowOf(exit).getResultCode(), null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void noOnTheExitScreenKeepsTheMainScreen() throws Exception {
        MainActivity main = main();
        ShadowActivity.IntentForResult request = back(main);
        ExitActivity exit = launch(ExitActivity.class, request.intent).get();
        exit.findViewById(R.id.btnCancle).performClick();
        assertTrue(exit.isFinishing());
        // Cancel sets RESULT_CANCELED, and handing that back must leave the main screen running.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());
        shadowOf(main).receiveResult(request.intent, shadowOf(exit).getResultCode(), null);
        assertFalse(main.isFinishing());
    }
}
