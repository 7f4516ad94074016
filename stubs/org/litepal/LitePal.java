// Stand-in for LitePal, which no registry serves: a small ORM over Android's SQLite with only the
// members this app calls. This class owns the database file (countdown.db); the CRUD is in
// org.litepal.crud.DataSupport.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LitePal {
    /**
     * Name and version 1 are fixed in this stub. LitePal itself reads the database name and
     * version from the app's litepal.xml.
     */
    static final String DATABASE_NAME = "countdown.db";

    private static Context context;
    private static SQLiteOpenHelper helper;

    static synchronized void useContext(Context ctx) {
        if (ctx == context) {
            return;
        }
        if (helper != null) {
            helper.close();
            helper = null;
        }
        context = ctx;
    }

    /**
     * Opens (creating if needed) and returns the writable database, or null when
     * LitePalApplication.initialize(Context) has not run yet.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (context == null) {
            return null;
        }
        if (helper == null) {
            // Tables are created per model on first use (see DataSupport), so nothing is
            // done at create or upgrade time.
            helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    private LitePal() {
    }
}
