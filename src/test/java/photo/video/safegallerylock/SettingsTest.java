/*
 * Tests the language and theme-colour settings and the help screen. Both settings flows click a
 * choice and then go through confirm, which taps OK on the latest dialog. After that the language
 * is stored in EPreferences and the colour in ConfigurationManager, and the next MainActivity
 * shows the choice. The colour test leaves TopParentActivity.flagthemecolor behind, so it sets it
 * back to 0 at the end. The swatch test checks that every colour on the settings screen resolves
 * to a theme of exactly that colour.
 */
package photo.video.safegallerylock;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import photo.video.safegallerylock.gallery.commonutils.ConfigurationManager;
import photo.video.safegallerylock.gallery.commonutils.EPreferences;
import photo.video.safegallerylock.gallery.commonutils.ThemeColorUtils;
import photo.video.safegallerylock.gallery.gallerylock.DefCleanUs;
import photo.video.safegallerylock.gallery.gallerylock.HelpActivity;
import photo.video.safegallerylock.gallery.gallerylock.MainActivity;
import photo.video.safegallerylock.gallery.gallerylock.SettingActivity;
import photo.video.safegallerylock.gallery.gallerylock.TopParentActivity;
import photo.video.safegallerylock.gallery.language.LanguageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Settings: language and theme colour; and the help screen. */
public class SettingsTest extends AppTestBase {

    /**
     * Taps OK on the most recent dialog, the confirmation that both the language and the colour
     * choice raise, then idles so the result is applied before the caller checks it.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        idle();
    }

    private static ListView languages(Activity screen) {
        return (ListView) screen.findViewById(R.id.language_list);
    }

    @Test
    public void choosingALanguageTranslatesTheScreensAndIsCheckedNextTime() throws Exception {
        setUpUser("1234");
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.rlChooseLanguage).performClick();
        LanguageActivity language = next(settings, LanguageActivity.class);
        ListView list = languages(language);
        // English in row 0 is checked when the list first opens.
        assertTrue(list.isItemChecked(0));
        // French is row 3; tapping it again keeps it the one checked row.
        list.performItemClick(list.getChildAt(3), 3, 3);
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertEquals(1, list.getCheckedItemCount());
        // Done and then OK store "fr". The next MainActivity shows the French text, and a reopened
        // list checks only row 3.
        language.findViewById(R.id.btn_done).performClick();
        confirm();
        assertEquals("fr", EPreferences.getInstance(app).getPreferencesStr(EPreferences.KEY_LANGUAGE, ""));
        MainActivity main = next(language, MainActivity.class);
        assertEquals("Vid\u00e9os", text(main.getWindow().getDecorView(), R.id.tvHiddenVideoMsg));
        list = languages(start(LanguageActivity.class));
        assertTrue(list.isItemChecked(3));
        assertEquals(1, list.getCheckedItemCount());
    }

    /** Each language the list offers has texts of its own. */
    @Test
    public void everyOfferedLanguageHasItsTranslation() {
        Set<String> texts = new HashSet<>();
        for (int language : DefCleanUs.LANGS) {
            Configuration config = new Configuration(app.getResources().getConfiguration());
            config.setLocale(new Locale(DefCleanUs.getLanguageString(language)));
            // Gathering the texts in a set means two languages sharing a text make the set
            // smaller, so the size check fails whenever any locale falls back to another
            // language's strings.
            texts.add(app.createConfigurationContext(config).getString(R.string.hint_select_language));
        }
        assertEquals(DefCleanUs.LANGS.length, texts.size());
    }

    @Test
    public void aThemeColourIsSavedAndTheScreensTakeItsTheme() throws Exception {
        setUpUser("1234");
        SettingActivity settings = start(SettingActivity.class);
        // Tapping the purple swatch and confirming stores the colour #ff3f51b5 and finishes the
        // settings screen. The next MainActivity then reads purple_500 as its primary colour.
        settings.findViewById(R.id.ivPurple).performClick();
        confirm();
        assertEquals(Color.parseColor("#ff3f51b5"), ConfigurationManager.getInstance().getStyleColor());
        assertTrue(settings.isFinishing());
        MainActivity main = next(settings, MainActivity.class);
        assertEquals(app.getColor(R.color.purple_500), ThemeColorUtils.getColorPrimary(main));
        // Reset because this static value would otherwise carry the chosen theme into later tests.
        TopParentActivity.flagthemecolor = 0;
    }

    /** Each swatch's colour must lead to the theme of that colour, not to the fallback. */
    @Test
    public void everySwatchMapsToTheThemeOfItsColour() throws Exception {
        SettingActivity settings = start(SettingActivity.class);
        int[] swatches = {R.id.ivGreen, R.id.ivRed, R.id.ivPurple, R.id.ivBlue, R.id.ivBlack, R.id.ivOrange};
        for (int id : swatches) {
            // Each swatch carries its colour as a tag string. Storing that colour and applying
            // getStyle to a new theme must give a colorPrimary equal to the same value.
            int colour = Color.parseColor(settings.findViewById(id).getTag().toString());
            ConfigurationManager.getInstance().setStyleColor(colour);
            Resources.Theme theme = app.getResources().newTheme();
            theme.applyStyle(TopParentActivity.getStyle(app), true);
            TypedArray a = theme.obtainStyledAttributes(new int[]{R.attr.colorPrimary});
            assertEquals(colour, a.getColor(0, 0));
            a.recycle();
        }
    }

    @Test
    public void aHelpSectionExpandsAndTheOpenOneCollapses() throws Exception {
        HelpActivity help = start(HelpActivity.class);
        View video = help.findViewById(R.id.llSubVideoInfo);
        View settings = help.findViewById(R.id.llSubSetting);
        // The video section starts hidden, and tapping its header shows it.
        assertEquals(View.GONE, video.getVisibility());
        help.findViewById(R.id.llMainVideoInfo).performClick();
        assertEquals(View.VISIBLE, video.getVisibility());
        help.findViewById(R.id.llMainSetting).performClick();
        // Opening the settings section hides the open video section. Idling for two seconds lets
        // any delayed work in that change finish before both views are checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, settings.getVisibility());
        assertEquals(View.GONE, video.getVisibility());
    }
}
