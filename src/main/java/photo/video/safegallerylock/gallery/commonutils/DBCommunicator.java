/*
 * Wraps the SQLite database "filelock" and its one table, lockedfiles, which holds a row per
 * locked file: its id, folder path, name, thumbnail path, duration, size, media type and password
 * type TAG. Each method takes the table name from the caller, runs one insert, update or delete,
 * and then closes the database, so the next call opens it again through the helper. Failures are
 * caught and printed, never rethrown, so callers cannot tell whether a row changed.
 */
package photo.video.safegallerylock.gallery.commonutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import photo.video.safegallerylock.gallery.gallerylock.Log;

public class DBCommunicator {
    /**
     * Built in the constructor; the database file and its table are created on the first
     * getWritableDatabase call, when onCreate runs.
     */
    public DBhelper dbhelper;

    public DBCommunicator(Context context) {
        this.dbhelper = new DBhelper(context);
    }

    public void insertvalues(ContentValues values, String tableName) {
        try {
            this.dbhelper.getWritableDatabase().insert(tableName, null, values);
            // SQLiteOpenHelper returns its cached open database, so this second call closes the
            // same connection the insert used.
            this.dbhelper.getWritableDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteTableRow(String tableName, String fileId) {
        try {
            // Matches every row whose fileid equals the argument: duplicate ids are all removed,
            // and an unknown id deletes nothing.
            this.dbhelper.getWritableDatabase().delete(tableName, "fileid=?", new String[]{fileId});
            this.dbhelper.getWritableDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateFolderValues(String folderName, String fileId, String tableName) {
        try {
            ContentValues values = new ContentValues();
            values.put("filepath", folderName);
            // Only filepath changes, so the row moves to another folder and keeps its type and
            // TAG.
            this.dbhelper.getWritableDatabase().update(tableName, values, "fileid=?", new String[]{fileId});
            this.dbhelper.getWritableDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Renames one folder of one type ("image" or "video") and one password type (TAG) only. */
    public void updateRenameFolder(String newFolderName, String oldFolderName, String tableName, String type, int tag) {
        try {
            ContentValues values = new ContentValues();
            values.put("filepath", newFolderName);
            // TAG is bound as its decimal string; the column's integer affinity makes SQLite
            // compare it as a number.
            this.dbhelper.getWritableDatabase().update(tableName, values, "filepath=? AND type=? AND TAG=?",
                    new String[]{oldFolderName, type, String.valueOf(tag)});
            this.dbhelper.getWritableDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateThumbnailPath(String newPath, String oldPath, String tableName) {
        try {
            ContentValues values = new ContentValues();
            values.put("thumbnailpath", newPath);
            // Every row that shares the old thumbnail path is rewritten, not just one.
            this.dbhelper.getWritableDatabase().update(tableName, values, "thumbnailpath=?", new String[]{oldPath});
            Log.d("update", "PAth NEW  UPDATED :::: " + newPath);
            Log.d("update", "PAth OLD UPDATED :::: " + oldPath);
            Log.d("update", "PAth TABLE NAME UPDATED :::: " + tableName);
            this.dbhelper.getWritableDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteTable(String tableName) {
        try {
            // A null where clause removes all rows but keeps the table.
            this.dbhelper.getWritableDatabase().delete(tableName, null, null);
            this.dbhelper.getWritableDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Deletes the rows of one folder of one type ("image" or "video") and one password type (TAG) only. */
    public void deleteTableFolder(String tableName, String folderName, String type, int tag) {
        try {
            this.dbhelper.getWritableDatabase().delete(tableName, "filepath=? AND type=? AND TAG=?",
                    new String[]{folderName, type, String.valueOf(tag)});
            this.dbhelper.getWritableDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class DBhelper extends SQLiteOpenHelper {
        /**
         * Empty while the version stays 1, so a schema change in onCreate would not reach a
         * database that already exists.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        public DBhelper(Context context) {
            super(context, "filelock", null, 1);
        }

        public void onCreate(SQLiteDatabase db) {
            // "if not exists" makes the statement harmless when the table is already there; every
            // column but TAG is text, so sizes and durations are stored as strings.
            db.execSQL("create table if not exists lockedfiles(fileid text, filepath text, filename text, thumbnailpath text, duration text, filesize text, type text,TAG integer);");
        }
    }
}
