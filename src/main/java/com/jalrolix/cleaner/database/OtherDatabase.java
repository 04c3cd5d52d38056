/*
 * Keeps one SQLite table, other, in a database file named "other", holding unique paths tagged
 * with an integer type. getInstance creates the singleton helper. insertOther opens the shared
 * static handle from it on demand, so getInstance must be called first.
 */
package com.jalrolix.cleaner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.jalrolix.cleaner.logging.Logger;

public final class OtherDatabase extends SQLiteOpenHelper {

    public static final String[] COLUMNS = {BaseColumns._ID, "path"};

    private static OtherDatabase instance;

    private static SQLiteDatabase database;
    private OtherDatabase(Context context) {
        super(context, "other", null, 1);
    }

    /**
     * path is UNIQUE, so a repeated path is not stored and SQLiteDatabase.insert returns -1;
     * otherwise it returns the new row id.
     */
    public static long insertOther(String path, int type) {
        if (database == null || !database.isOpen()) {
            database = instance.getWritableDatabase();
        }
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("path", path);
        contentvalues.put("type", type);
        return database.insert("other", null, contentvalues);
    }

    public static OtherDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new OtherDatabase(context);
        }
        return instance;
    }

    protected final void finalize() throws Throwable {
        if (instance != null) {
            instance.close();
        }
        super.finalize();
    }

    public final void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS other (_id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT UNIQUE,type INTEGER);");
        } catch (Exception ignored) {
        }
    }

    /**
     * Drops and recreates the table when the stored version is lower, so every stored path is lost
     * on upgrade.
     */
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS other");
        } catch (Exception e) {
            Logger.errorWithCause("Erase error table: " + e.getMessage(), e);
        }
        onCreate(db);
    }
}
