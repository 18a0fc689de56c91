/*
 * Static helpers for the gallery: account e-mails, date and file-size text, video duration text, a
 * network check, a device class from a resource, and a file holding one serialized string in app
 * storage. Besides two thumbnail size fields and some constants, the helpers keep no shared state.
 * Errors in the file and media reads are swallowed and turned into empty results.
 */
package photo.video.safegallerylock.gallery.commonutils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.util.Log;
import android.util.Patterns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import photo.video.safegallerylock.R;

@SuppressLint({"NewApi"})
public class Common {

    public static int thumbHeight = 120;
    public static int thumbWidth = 120;

    // Keeps only account names that match the platform's e-mail pattern, in the order
    // AccountManager returns them; no matching accounts gives an empty list.
    public static ArrayList<String> getConfiguredAccounts(Context activity) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(activity).getAccounts();
        ArrayList<String> emails = new ArrayList<>();

        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                emails.add(account.name);
            }
        }

        return emails;
    }

    // Calendar.MONTH is zero-based, hence the +1. The parts are joined as month/day/year with no
    // zero padding.
    public static String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int year = c.get(Calendar.YEAR);
        return month + "/" + day + "/" + year;
    }

    // Maps the dpi_indicator string: "2" or "3" gives 1, "4" gives 2, "5" gives 3, and anything
    // else keeps the default 2.
    public static int getDeviceModel(Activity act) {
        int model = 2;
        String dpi = act.getResources().getString(R.string.dpi_indicator);
        if (dpi.equals("2") || dpi.equals("3")) {
            model = 1;
        }

        if (dpi.equals("4")) {
            model = 2;
        }

        if (dpi.equals("5")) {
            model = 3;
        }

        return model;
    }

    // The unit index is the base-1024 log of size, truncated. 1536 gives index 1, so 1536/1024 =
    // 1.5 and "1.5 KB"; 500 gives "500 B". Zero or negative sizes give "0" with no unit.
    public static String getReadableFileSize(long size) {
        if (size <= 0) {
            return "0";
        } else {
            String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            int digitGroups = (int)(Math.log10(size) / Math.log10(1024.0));
            return new DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, digitGroups)) + " " + units[digitGroups];
        }
    }

    // Only paths ending in mp4, MP4, 3gp or 3GP are probed. Other paths, a missing duration or any
    // error give "", and a length under one second gives "0". Otherwise 3725000 ms is 3725 s,
    // which gives 5 s, 62 % 60 = 2 min and 1 h, so "1:02:05". With zero hours, 125000 ms gives
    // just "02:05".
    public static String getVideoDuration(String path) {
        String timeStr = "";
        if (path.endsWith("mp4") || path.endsWith("MP4") || path.endsWith("3gp") || path.endsWith("3GP")) {
            try {
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(path);
                timeStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                metaRetriever.release();
                long duration;
                if (timeStr == null) {
                    timeStr = "";
                } else {
                    duration = Long.parseLong(timeStr);
                    if (duration < 1000) {
                        timeStr = "0";
                    } else {
                        long totalSeconds = duration / 1000;
                        long seconds = totalSeconds % 60;
                        long minutes = totalSeconds / 60 % 60;
                        long hours = totalSeconds / 3600;
                        if (hours == 0) {
                            timeStr = putPrefixZero(minutes) + ":" + putPrefixZero(seconds);
                        } else {
                            timeStr = String.valueOf(hours) + ":" + putPrefixZero(minutes) + ":" + putPrefixZero(seconds);
                        }
                    }
                }
            } catch (Exception e) {
                timeStr = "";
            }
        }

        return timeStr;
    }

    public static boolean isNetworkAvailable(Context contx) {
        ConnectivityManager manager = (ConnectivityManager)contx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Requires an active network that is both available and connected; no active network gives
        // false.
        return manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isAvailable() && manager.getActiveNetworkInfo().isConnected();
    }

    public static void logI(String tag, String msg) {
        Log.i(tag, msg);
    }

    // Pads to two digits: 5 becomes "05", and 12 stays "12".
    private static String putPrefixZero(long d) {
        String s = "";
        if (d >= 10) {
            s = String.valueOf(d);
        } else {
            s = "0" + d;
        }

        return s;
    }

    // Reads the single String object that writeInAppData serialized into files/data3. A missing
    // file or any read or cast error gives "".
    public static String readInAppData(Activity act) {
        String secretPassword = "";

        try {
            File file = new File(act.getFilesDir() + "/data3");
            if (file.exists()) {
                ObjectInputStream inputStream = new ObjectInputStream(new FileInputStream(act.getFilesDir() + "/data3"));
                secretPassword = (String)inputStream.readObject();
                inputStream.close();
            }
        } catch (Exception e) {
        }

        return secretPassword;
    }

    // Overwrites files/data3 with data as a serialized Java object. Errors are swallowed, so the
    // caller gets no sign of a failed write.
    public static void writeInAppData(String data, Activity act) {
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(act.getFilesDir() + "/data3"));
            outputStream.writeObject(data);
            outputStream.close();
        } catch (Exception e) {
        }

    }

    public static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }

    public static class Extra {
        public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
        public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
    }
}
