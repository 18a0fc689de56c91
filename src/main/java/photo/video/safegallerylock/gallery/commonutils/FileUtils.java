package photo.video.safegallerylock.gallery.commonutils;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;

public class FileUtils {
    public void deleteFile(String str) {
        new File(str).delete();
    }

    public void moveFile(String str, String str2) throws IOException {
        File file = new File(str2);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        copyFile(new File(str), file);
        File file2 = new File(str);
        if (file2.exists()) {
            file2.delete();
        }
    }

    public void moveFileOld(String str, String str2) throws IOException {
        Log.d("filepath", "input File targetLocation__" + str + "\ntarget File :::" + str2);
        Log.d("filepath", "input File sourceLocation__" + str + "\ntarget File :::" + str);
        if (new File(str).renameTo(new File(str2))) {
            Log.d("filepath", "target File Rename SuccessFully :::" + str2);
            return;
        }
        // Rename failed: fall back to copying and deleting the source
        moveFile(str, str2);
    }

    public static void copyFile(File file, File file2) throws IOException {
        InputStream fileInputStream = new FileInputStream(file);
        OutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file2);
            byte[] bArr = new byte[1024];
            while (true) {
                int read = fileInputStream.read(bArr);
                if (read > 0) {
                    fileOutputStream.write(bArr, 0, read);
                } else {
                    fileInputStream.close();
                    fileOutputStream.close();
                    return;
                }
            }
        } finally {
            // Also closes both streams when a read or write fails part way.
            fileInputStream.close();
            if (fileOutputStream != null)
                fileOutputStream.close();
        }
    }

    public static boolean deleteFile(File file) {
        boolean z = false;
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                if (listFiles != null && listFiles.length > 0) {
                    for (File file2 : listFiles) {
                        deleteFile(file2);
                    }
                }
                z = file.delete();
            } else {
                z = file.delete();
            }
        }
        return z;
    }

    public static char[] readPatternData(Activity activity) {
        try {
            if (new File(activity.getFilesDir() + "/pattern").exists()) {
                ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(activity.getFilesDir() + "/pattern"));
                char[] cArr = (char[]) objectInputStream.readObject();
                objectInputStream.close();
                return cArr;
            }
        } catch (Exception e) {
        }
        return null;
    }
}
