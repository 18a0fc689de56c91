/*
 * Runs the app once under Robolectric rather than testing it. It reads the two server addresses
 * from system properties, grants every permission the manifest requests and launches the activity
 * named by the launcher intent. It then saves a PNG of that activity's window to target/start.png
 * and prints every visible non-empty text. Native graphics mode is what lets draw put real pixels
 * into the bitmap.
 */
package photo.video.safegallerylock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import photo.video.safegallerylock.aaaaaaaa.parser.Globals;
import photo.video.safegallerylock.gallery.gallerylock.RecoveryMailSendingTask;

/**
 * The start, not a test: does the host's part. It points the app at the stand-in servers
 * (-Dapplist.url, -Dmailer.url), grants the permissions the user would allow, starts the
 * launcher activity named in the manifest, draws its window into target/start.png and prints
 * the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Both addresses must be set before the activity starts, because its requests read these
        // fields.
        Globals.strURL = System.getProperty("applist.url", "http://127.0.0.1:8080/dj/service");
        RecoveryMailSendingTask.mailerUrl = System.getProperty("mailer.url", "http://127.0.0.1:8081/forgetpassword");
        Application app = RuntimeEnvironment.getApplication();
        // Granting the full requested list up front means no permission prompt interrupts the
        // launch.
        Shadows.shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest's intent instead of being named here. This
        // cast is the unchecked one the annotation silences.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling runs the posted work so the window is laid out and has a size before the bitmap
        // is created from its width and height.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(new File("target/start.png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Started " + launcher.getName() + "; screen drawn to target/start.png");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with all of its children, so hidden parts of
        // the screen print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Children are visited in order, depth-first, so texts print roughly in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
