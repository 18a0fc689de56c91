/*
 * Moves, copies and deletes files and folders on disk, and reads a pattern stored as a serialized
 * char array in the app's files directory. moveFileOld tries a cheap rename first and falls back
 * to moveFile, which copies through copyFile and deletes the source only after that.
 */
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
    public void deleteFile(String path) {
        // The result of delete is dropped, so a missing or undeletable path fails without any
        // sign.
        new File(path).delete();
    }

    public void moveFile(String sourcePath, String targetPath) throws IOException {
        File target = new File(targetPath);
        // Missing parent folders are created first because FileOutputStream cannot create
        // directories.
        if (!target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }
        // If the copy throws, the delete below never runs and the source stays in place.
        copyFile(new File(sourcePath), target);
        File source = new File(sourcePath);
        if (source.exists()) {
            source.delete();
        }
    }

    public void moveFileOld(String sourcePath, String targetPath) throws IOException {
        Log.d("filepath", "input File targetLocation__" + sourcePath + "\ntarget File :::" + targetPath);
        Log.d("filepath", "input File sourceLocation__" + sourcePath + "\ntarget File :::" + sourcePath);
        // renameTo returns false rather than throwing, for example when source and target are on
        // different file systems.
        if (new File(sourcePath).renameTo(new File(targetPath))) {
            Log.d("filepath", "target File Rename SuccessFully :::" + targetPath);
            return;
        }
        // Rename failed: fall back to copying and deleting the source
        moveFile(sourcePath, targetPath);
    }

    public static void copyFile(File source, File target) throws IOException {
        InputStream fileInputStream = new FileInputStream(source);
        OutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(target);
            // Copies 1024 bytes at a time until read returns -1 at end of file.
            byte[] buffer = new byte[1024];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read > 0) {
                    fileOutputStream.write(buffer, 0, read);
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
        boolean deleted = false;
        if (file != null && file.exists()) {
            // Children are deleted first because File.delete fails on a directory that still has
            // entries.
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                if (listFiles != null && listFiles.length > 0) {
                    for (File child : listFiles) {
                        deleteFile(child);
                    }
                }
                // Only this top-level delete decides the result; if any child could not be
                // deleted, the directory is not empty and this returns false.
                deleted = file.delete();
            } else {
                deleted = file.delete();
            }
        }
        return deleted;
    }

    public static char[] readPatternData(Activity activity) {
        try {
            // Any failure, including a missing file or data that is not a char array, gives null.
            if (new File(activity.getFilesDir() + "/pattern").exists()) {
                ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(activity.getFilesDir() + "/pattern"));
                char[] pattern = (char[]) objectInputStream.readObject();
                objectInputStream.close();
                return pattern;
            }
        } catch (Exception e) {
        }
        return null;
    }
}
