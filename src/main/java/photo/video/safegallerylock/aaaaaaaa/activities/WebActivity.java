/*
 * Full-screen WebView built in code with no layout file, loading the address held in
 * Globals.privacyPolicy.
 */
package photo.video.safegallerylock.aaaaaaaa.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import photo.video.safegallerylock.aaaaaaaa.parser.Globals;
import photo.video.safegallerylock.gallery.gallerylock.TopParentActivity;

/**
 * Shows the privacy policy page whose address the app-list reply set.
 */
public class WebActivity extends TopParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Keeps the page below the translucent status bar that TopParentActivity sets.
        webView.setFitsSystemWindows(true);
        setContentView(webView);
        // Links open inside this view instead of in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The address is read once, when the screen is created. A later change to
        // Globals.privacyPolicy does not change the page already shown.
        webView.loadUrl(Globals.privacyPolicy);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Going back to the main screen is not leaving the app.
        isLock = true;
    }
}
