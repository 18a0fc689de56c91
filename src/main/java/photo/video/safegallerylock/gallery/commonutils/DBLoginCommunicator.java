/*
 * Keeps a second SQLite database, "dbLogin", with a logininfo table for a password and its date
 * text and a passwordrecovery table for question and answer pairs, each row tagged with TAG.
 * Callers insert rows or empty a whole table; the database is closed after each call, and errors
 * are printed and logged, never rethrown.
 */
package photo.video.safegallerylock.gallery.commonutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBLoginCommunicator {
    public DBhelper dbhelper;
    public DBLoginCommunicator(Context context) {
        this.dbhelper = new DBhelper(context);
    }

    public void insertvalues(ContentValues values, String tableName) {
        try {
            this.dbhelper.getWritableDatabase().insert(tableName, null, values);
            this.dbhelper.getWritableDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("DB Error", e.toString());
        }
    }
    public void deleteTable(String tableName) {
        try {
            // A null where clause empties the table, which stays in place for later inserts.
            this.dbhelper.getWritableDatabase().delete(tableName, null, null);
            this.dbhelper.getWritableDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("DB Error", e.toString());
        }
    }

    public class DBhelper extends SQLiteOpenHelper {
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
        public DBhelper(Context context) {
            super(context, "dbLogin", null, 1);
        }
        /**
         * Both tables are created together on first open; with version 1 and an empty onUpgrade,
         * their columns are never changed after that.
         */
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists logininfo(password text, datetxt text,TAG integer);");
            db.execSQL("create table if not exists passwordrecovery(question text, answer text,TAG integer);");
        }
    }
}
