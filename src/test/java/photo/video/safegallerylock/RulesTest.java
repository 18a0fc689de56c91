/*
 * Checks the helper classes the screens rely on, grouped by class. It covers the app-list parser
 * and its Globals, Common's size and duration text, Utils date strings, file-type detection by
 * name, DefCleanUs language codes, the image and video folder scans, FileUtils moves and
 * DBCommunicator updates. Several tests overwrite static Globals fields, so restoreGlobals resets
 * them after every test. The file tests write under root, and the app-list tests talk to the
 * server on appListPort.
 */
package photo.video.safegallerylock;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import photo.video.safegallerylock.aaaaaaaa.model.AppList;
import photo.video.safegallerylock.aaaaaaaa.parser.AppListJSONParser;
import photo.video.safegallerylock.aaaaaaaa.parser.Globals;
import photo.video.safegallerylock.gallery.commonutils.Common;
import photo.video.safegallerylock.gallery.commonutils.DBCommunicator;
import photo.video.safegallerylock.gallery.commonutils.FileUtils;
import photo.video.safegallerylock.gallery.commonutils.Utils;
import photo.video.safegallerylock.gallery.gallerylock.DefCleanUs;
import photo.video.safegallerylock.gallery.gallerylock.LoginActivity;
import photo.video.safegallerylock.gallery.image.utils.GetImageFiles;
import photo.video.safegallerylock.gallery.video.utils.GetVideoFiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the jobs rest on, grouped by class. */
public class RulesTest extends AppTestBase {
    /**
     * These bytes are written to every test file and compared after moves to show that the content
     * arrived unchanged.
     */
    private static final byte[] DATA = {1, 2, 3};

    /**
     * Runs after each test because the Globals fields are static and would otherwise carry one
     * test's values, such as a changed AppId or a null list, into the next test.
     */
    @After
    public void restoreGlobals() {
        Globals.AppId = "559";
        Globals.splashAppLists = new ArrayList<>();
        Globals.splashAppListsRev = new ArrayList<>();
        Globals.privacyPolicy = "";
        Globals.accountLink = "";
    }

    /** Asks the app-list server with LoginActivity as the listener, as the app does, and waits for its answer. */
    private ArrayList<AppList> askAppList(String half, boolean isExit) throws Exception {
        // An activity built without setup is never created, but it is still enough to serve as the
        // parser's listener.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).get();
        // The list is set to null so that waitFor can tell when the parser has stored its result.
        // It stores a list even on failure, as the error test's empty list shows.
        Globals.splashAppLists = null;
        new AppListJSONParser().SelectAllApps(login, half, isExit);
        waitFor(() -> Globals.splashAppLists != null);
        return Globals.splashAppLists;
    }

    @Test
    public void appListGoodReplyGivesTheListAndTheLinks() throws Exception {
        Globals.privacyPolicy = "";
        Globals.accountLink = "";
        ArrayList<AppList> list = askAppList(Globals.strURLSplashHalf, false);
        String server = "http://127.0.0.1:" + appListPort;
        assertEquals(2, list.size());
        assertEquals("Notes Keeper", list.get(0).getAppName());
        assertEquals("market://details?id=com.example.photoframes", list.get(1).getAppUrl());
        assertEquals(server + "/icon/e53935.png", list.get(1).getAppImage());
        assertEquals(server + "/privacy/559", Globals.privacyPolicy);
        assertEquals("market://search?q=pub:Example%20Apps", Globals.accountLink);
        assertTrue(Globals.getPrefString(app, Globals.SPLASH_JSON).contains("Photo Frames"));
    }

    @Test
    public void appListStatusFalseGivesNoListButIsCached() throws Exception {
        // With AppId 1 the reply cached is just {"status":false}. It gives an empty list and goes
        // under EXIT_JSON because isExit is true, while SPLASH_JSON stays empty and privacyPolicy
        // keeps its earlier value.
        Globals.AppId = "1";
        Globals.privacyPolicy = "kept";
        assertTrue(askAppList(Globals.strURLExitHalf, true).isEmpty());
        assertEquals("{\"status\":false}", Globals.getPrefString(app, Globals.EXIT_JSON));
        assertEquals("", Globals.getPrefString(app, Globals.SPLASH_JSON));
        assertEquals("kept", Globals.privacyPolicy);
    }

    @Test
    public void appListMalformedEntrySpoilsTheWholeList() throws Exception {
        AppListJSONParser parser = new AppListJSONParser();
        // An empty array gives an empty list, but a single entry without icon_link turns the whole
        // result into null rather than dropping just that entry.
        assertTrue(parser.SetAppListPropertiesFromJSONArray(new JSONArray()).isEmpty());
        assertNull(parser.SetAppListPropertiesFromJSONArray(new JSONArray("[{\"application_name\":\"A\","
                + "\"application_link\":\"a\",\"icon_link\":\"i\"},{\"application_name\":\"B\",\"application_link\":\"b\"}]")));
    }

    @Test
    public void appListErrorGivesNoList() throws Exception {
        // Port 0 gets a free port, and closing the socket when the try block ends leaves nothing
        // listening there. The request therefore fails, and the parser stores an empty list and
        // caches nothing.
        try (ServerSocket closed = new ServerSocket(0)) {
            Globals.strURL = "http://127.0.0.1:" + closed.getLocalPort() + "/dj/service";
        }
        assertTrue(askAppList(Globals.strURLSplashHalf, false).isEmpty());
        assertEquals("", Globals.getPrefString(app, Globals.SPLASH_JSON));
    }

    /** Counts the retrievers let go, the release that frees a real one's native resources. */
    @Implements(MediaMetadataRetriever.class)
    public static class CountingRetriever extends ShadowMediaMetadataRetriever {
        /**
         * Static because Robolectric creates the shadow instances itself. The test zeroes it
         * before counting.
         */
        static int released;

        @Implementation
        protected void release() {
            released++;
        }
    }

    @Test
    @Config(shadows = CountingRetriever.class)
    public void commonFormatsSizesAndDurations() {
        // 1536 bytes reads as 1.5 KB, and 3 << 20 reads as 3 MB with no decimal. Durations come
        // from metadata key 9 in milliseconds: 3725000 ms is 1 h 2 min 5 s, giving 1:02:05; 125000
        // ms gives 02:05; 999 ms gives "0". The .avi and the unregistered path both give an empty
        // string. Five calls are made but only four releases are expected.
        CountingRetriever.released = 0;
        assertEquals("0", Common.getReadableFileSize(0));
        assertEquals("500 B", Common.getReadableFileSize(500));
        assertEquals("1.5 KB", Common.getReadableFileSize(1536));
        assertEquals("3 MB", Common.getReadableFileSize(3 << 20));
        ShadowMediaMetadataRetriever.addMetadata("/v/long.mp4", 9, "3725000");
        ShadowMediaMetadataRetriever.addMetadata("/v/short.3GP", 9, "125000");
        ShadowMediaMetadataRetriever.addMetadata("/v/blink.mp4", 9, "999");
        ShadowMediaMetadataRetriever.addMetadata("/v/other.avi", 9, "125000");
        assertEquals("1:02:05", Common.getVideoDuration("/v/long.mp4"));
        assertEquals("02:05", Common.getVideoDuration("/v/short.3GP"));
        assertEquals("0", Common.getVideoDuration("/v/blink.mp4"));
        assertEquals("", Common.getVideoDuration("/v/other.avi"));
        assertEquals("", Common.getVideoDuration("/v/unknown.mp4"));
        assertEquals(4, CountingRetriever.released);
    }

    @Test
    public void datesComeBackFromTheirStringsAsTheyWent() {
        // The time carries milliseconds so that the round trip is shown to keep them as well.
        Calendar afternoon = new GregorianCalendar(2024, Calendar.MARCH, 5, 15, 4, 5);
        afternoon.set(Calendar.MILLISECOND, 678);
        assertEquals(afternoon.getTime(), Utils.ConvertStringToDate(Utils.ConvertDateToString(afternoon.getTime())));
    }

    @Test
    public void fileTypesGoByTheNameEnding() {
        // The ending is matched whatever its case, as .PNG and .MP3 show. xhtml gives 4, image
        // endings give 1, .3gpp gives 2, .mp3 gives 3, and both .Mp4 and .doc give 5. The two
        // classes of the same name in the image and video packages must return the same type for
        // every name.
        String[] names = {"page.xhtml", "a.jpeg", "b.PNG", "clip.3gpp", "song.MP3", "clip.Mp4", "notes.doc"};
        int[] types = {4, 1, 1, 2, 3, 5, 5};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], types[i],
                    new photo.video.safegallerylock.gallery.image.utils.OpenFilesInDefaultView().getFileType(names[i]));
            assertEquals(names[i], types[i],
                    new photo.video.safegallerylock.gallery.video.utils.OpenFilesInDefaultView().getFileType(names[i]));
        }
    }

    @Test
    public void aTextFileOpensFromItsFileUriAsText() throws Exception {
        // An activity built without setup still records the intents it starts, so the next started
        // activity can be read back from its shadow.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).get();
        File notes = put("Docs/notes.json");
        new photo.video.safegallerylock.gallery.image.utils.OpenFilesInDefaultView().openFile(screen, notes.getPath());
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + Uri.fromFile(notes) + " text/*",
                view.getAction() + " " + view.getData() + " " + view.getType());
    }

    @Test
    public void languagesMapBothWays() {
        // Every LANGS value must map to a code and back to itself, and the joined codes fix both
        // the set of codes and their order.
        StringBuilder codes = new StringBuilder();
        for (int lang : DefCleanUs.LANGS) {
            String code = DefCleanUs.getLanguageString(lang);
            codes.append(code).append(' ');
            assertEquals(lang, DefCleanUs.getLanguageInt(code));
        }
        assertEquals("en ca da fr hi in ja ", codes.toString());
        // An index just past the end of LANGS gives null, a code that is not listed gives -1, and
        // a Japanese locale still maps to English.
        assertNull(DefCleanUs.getLanguageString(DefCleanUs.LANGS.length));
        assertEquals(-1, DefCleanUs.getLanguageInt("de"));
        assertEquals(DefCleanUs.LANG_ENGLISH, DefCleanUs.getLanguage(Locale.JAPANESE));
    }

    private File put(String path) throws IOException {
        // Creates any missing parent folders before writing DATA, so callers can name nested paths
        // directly.
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), DATA);
        return file;
    }

    /**
     * Expected paths are collected as an absolute-path set, so the comparisons ignore the order in
     * which the scans return them.
     */
    private Set<String> paths(String... paths) {
        Set<String> set = new HashSet<>();
        for (String path : paths) {
            set.add(new File(root, path).getAbsolutePath());
        }
        return set;
    }

    @Test
    public void scansSkipHiddenAndAndroidFoldersAndGoByExtension() throws Exception {
        // Image endings are found in all lower or all upper case, so c.Jpg is left out, while the
        // dot-named file .b.PNG is kept. Folders whose names start with a dot are skipped, and so
        // is any folder named Android at any depth. Videos cover mp4, MP4, mkv, 3gp and MOV but
        // not a file without an ending. getAllFolders lists each folder holding a match once, two
        // folders for each scan here.
        for (String path : new String[]{"DCIM/a.jpg", "DCIM/.b.PNG", "DCIM/c.Jpg", "DCIM/Sub/d.jpeg", ".hide/e.jpg",
                "Android/f.jpg", "Pics/Android/g.png", "Movies/a.mp4", "Movies/b.MP4", "Movies/c.mkv", "DCIM/d.3gp", "DCIM/e.MOV",
                ".hide/e.mp4", "Android/f.mp4", "Movies/noext"}) {
            put(path);
        }
        GetImageFiles images = new GetImageFiles();
        assertEquals(paths("DCIM/a.jpg", "DCIM/.b.PNG", "DCIM/Sub/d.jpeg"), new HashSet<>(images.getFileList()));
        assertEquals(Arrays.asList(2, paths("DCIM", "DCIM/Sub")), Arrays.asList(images.getAllFolders().size(),
                new HashSet<>(images.getAllFolders())));
        GetVideoFiles videos = new GetVideoFiles();
        assertEquals(paths("Movies/a.mp4", "Movies/b.MP4", "Movies/c.mkv", "DCIM/d.3gp", "DCIM/e.MOV"), new HashSet<>(videos.getFileList()));
        assertEquals(Arrays.asList(2, paths("Movies", "DCIM")), Arrays.asList(videos.getAllFolders().size(),
                new HashSet<>(videos.getAllFolders())));
    }

    @Test
    public void movesCreateTheDestinationFolder() throws Exception {
        FileUtils files = new FileUtils();
        File source = put("DCIM/a.jpg");
        File moved = new File(root, ".GalleryLocker/Images/New/a.jpg");
        // The first move creates the missing New folder and removes the source.
        files.moveFile(source.getPath(), moved.getPath());
        assertFalse(source.exists());
        // Repeating the move once the source is gone throws IOException and leaves the moved file
        // and its bytes intact.
        assertThrows(IOException.class, () -> files.moveFile(source.getPath(), moved.getPath()));
        assertArrayEquals(DATA, Files.readAllBytes(moved.toPath()));
        // moveFileOld renames within a folder, and copies where the rename fails for want of a folder.
        File renamed = new File(moved.getParentFile(), "b.jpg");
        files.moveFileOld(moved.getPath(), renamed.getPath());
        File copied = new File(root, ".GalleryLocker/OldImages/c.jpg");
        files.moveFileOld(renamed.getPath(), copied.getPath());
        // Neither earlier name remains, so the copying path also deletes its source.
        assertFalse(moved.exists() || renamed.exists());
        assertArrayEquals(DATA, Files.readAllBytes(copied.toPath()));
    }

    /**
     * Adds one lockedfiles row whose filepath column holds a folder name, with TAG always 0, which
     * is the tag the rename below matches.
     */
    private static void row(DBCommunicator db, String id, String folder, String thumbnail, String type) {
        ContentValues values = new ContentValues();
        values.put("fileid", id);
        values.put("filepath", folder);
        values.put("thumbnailpath", thumbnail);
        values.put("type", type);
        values.put("TAG", 0);
        db.insertvalues(values, "lockedfiles");
    }

    @Test
    public void dbUpdatesChangeOnlyTheMatchingRows() {
        DBCommunicator db = new DBCommunicator(app);
        // Row 1 is renamed through both its folder and its thumbnail path, row 2 moves by id, row
        // 3 is untouched, and row 4 is the video row.
        row(db, "1", "Old", "/t/Old/a.jpg", "image");
        row(db, "2", "Old", "/t/Old/b.jpg", "image");
        row(db, "3", "Other", "/t/Other/c.jpg", "image");
        // A video folder of the same name is another folder.
        row(db, "4", "Old", "/v/Old/4", "video");
        // The rename touches only image rows in folder Old with tag 0, so the video row 4 keeps
        // Old and row 2 is renamed before it is moved on.
        db.updateRenameFolder("New", "Old", "lockedfiles", "image", 0);
        // The thumbnail update matches the whole old path, so only row 1 changes.
        // updateFolderValues then moves row 2 by its fileid to Other and leaves its thumbnail
        // alone.
        db.updateThumbnailPath("/t/New/a.jpg", "/t/Old/a.jpg", "lockedfiles");
        db.updateFolderValues("Other", "2", "lockedfiles");
        // The stored rows are read straight through dbhelper and ordered by fileid so that the
        // joined string is fixed. The cursor and the helper are closed before the assertion.
        Cursor cursor = db.dbhelper.getReadableDatabase()
                .rawQuery("select fileid, filepath, thumbnailpath from lockedfiles order by fileid", null);
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            rows.append(cursor.getString(0)).append(' ').append(cursor.getString(1)).append(' ')
                    .append(cursor.getString(2)).append(", ");
        }
        cursor.close();
        db.dbhelper.close();
        assertEquals("1 New /t/New/a.jpg, 2 Other /t/Old/b.jpg, 3 Other /t/Other/c.jpg, 4 Old /v/Old/4, ",
                rows.toString());
    }
}
