package photo.video.safegallerylock.gallery.commonutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import photo.video.safegallerylock.gallery.gallerylock.Log;

public class DBCommunicator {
    public DBhelper dbhelper;

    public DBCommunicator(Context context) {
        this.dbhelper = new DBhelper(context);
    }

    public void insertvalues(ContentValues values, String str) {
        try {
            this.dbhelper.getWritableDatabase().insert(str, null, values);
            this.dbhelper.getWritableDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteTableRow(String str, String str2) {
        try {
            this.dbhelper.getWritableDatabase().delete(str, "fileid=?", new String[]{str2});
            this.dbhelper.getWritableDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateFolderValues(String str, String str2, String str3) {
        try {
            ContentValues values = new ContentValues();
            values.put("filepath", str);
            this.dbhelper.getWritableDatabase().update(str3, values, "fileid=?", new String[]{str2});
            this.dbhelper.getWritableDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Renames one folder of one type ("image" or "video") and one password type (TAG) only. */
    public void updateRenameFolder(String str, String str2, String str3, String type, int tag) {
        try {
            ContentValues values = new ContentValues();
            values.put("filepath", str);
            this.dbhelper.getWritableDatabase().update(str3, values, "filepath=? AND type=? AND TAG=?",
                    new String[]{str2, type, String.valueOf(tag)});
            this.dbhelper.getWritableDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateThumbnailPath(String str, String str2, String str3) {
        try {
            ContentValues values = new ContentValues();
            values.put("thumbnailpath", str);
            this.dbhelper.getWritableDatabase().update(str3, values, "thumbnailpath=?", new String[]{str2});
            Log.d("update", "PAth NEW  UPDATED :::: " + str);
            Log.d("update", "PAth OLD UPDATED :::: " + str2);
            Log.d("update", "PAth TABLE NAME UPDATED :::: " + str3);
            this.dbhelper.getWritableDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteTable(String str) {
        try {
            this.dbhelper.getWritableDatabase().delete(str, null, null);
            this.dbhelper.getWritableDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Deletes the rows of one folder of one type ("image" or "video") and one password type (TAG) only. */
    public void deleteTableFolder(String str, String str2, String type, int tag) {
        try {
            this.dbhelper.getWritableDatabase().delete(str, "filepath=? AND type=? AND TAG=?",
                    new String[]{str2, type, String.valueOf(tag)});
            this.dbhelper.getWritableDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class DBhelper extends SQLiteOpenHelper {
        public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        }

        public DBhelper(Context context) {
            super(context, "filelock", null, 1);
        }

        public void onCreate(SQLiteDatabase sQLiteDatabase) {
            sQLiteDatabase.execSQL("create table if not exists lockedfiles(fileid text, filepath text, filename text, thumbnailpath text, duration text, filesize text, type text,TAG integer);");
        }
    }
}
