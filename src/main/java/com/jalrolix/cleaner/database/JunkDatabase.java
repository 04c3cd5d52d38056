/*
 * Wraps a prebuilt SQLite file, junkdb, that ships in the app's assets and is copied into the
 * databases folder on first use, then read and updated through static methods. It serves a
 * residual table that maps package names to names and paths. It also serves two whitelists, one of
 * package names and one of junk paths, each row carrying a user flag. getInstance must run first:
 * it copies the asset if needed and creates the helper that openDatabase uses to open the one
 * shared handle.
 */
package com.jalrolix.cleaner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalrolix.cleaner.model2.TaggedItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Database residual
 */
public final class JunkDatabase extends SQLiteOpenHelper {
    private static JunkDatabase instance;
    /**
     * Public and shared by every static method; opened lazily by openDatabase.
     */
    public static SQLiteDatabase database;
    public Context context;

    private JunkDatabase(Context context) {
        // onCreate and onUpgrade add no tables, so every table used here must already be in the
        // file copied from the assets.
        super(context, "junkdb", null, 2);
        this.context = context;
    }

    /**
     * Thêm dòng package vào bảng pkg_whitelist
     * @param packageName
     * @return long
     */
    public static long insertPkgWhitelist(String packageName) {
        openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("pkg", packageName);
        // The user column is set to true for every package added through this method.
        contentValues.put("user", true);
        return database.insert("pkg_whitelist", null, contentValues);
    }

    /**
     * Thêm dòng name vào bảng junk_whitelist
     * @param dir
     * @param name
     * @return long
     */
    public static long insertJunkWhitelist(String dir, String name, boolean user) {
        openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", dir);
        contentValues.put("path", name);
        contentValues.put("user", user);
        // With CONFLICT_REPLACE, a row that breaks one of the table's unique or primary-key
        // constraints replaces the old row instead of failing.
        return database.insertWithOnConflict("junk_whitelist", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Synchronized, so two first callers cannot both run the copy. When the database file is
     * absent the asset is copied before the helper is built, and a failed copy surfaces as an
     * Error rather than an IOException.
     */
    public static synchronized JunkDatabase getInstance(Context context) {
        if (instance == null) {
            if (!new File(context.getApplicationInfo().dataDir + "/databases/junkdb").exists()) {
                try {
                    copyDatabaseFromAssets(context);
                } catch (IOException e) {
                    throw new Error("ErrorCopyingDataBase");
                }
            }
            instance = new JunkDatabase(context);
        }
        return instance;
    }

    /**
     * Reads every residual row into a TaggedItem of name, package and path in cursor order; an
     * empty table gives an empty list.
     */
    public static List<TaggedItem> getResidualList() {
        openDatabase();
        Cursor cursor = database.query("residual", null, null, null, null, null, null);
        int nameIdx = cursor.getColumnIndex("name");
        int pkgIdx = cursor.getColumnIndex("pkg");
        int pathIdx = cursor.getColumnIndex("path");
        List<TaggedItem> arrayList = new ArrayList();
        while (cursor.moveToNext()) {
            String name = cursor.getString(nameIdx);
            String packageName = cursor.getString(pkgIdx);
            String path = cursor.getString(pathIdx);
            arrayList.add(new TaggedItem(name, packageName, path));
        }
        cursor.close();
        return arrayList;
    }

    /**
     * xóa trong bảng pkg_whitelist
     * @param packageName
     * @return
     */
    public static long deletePkgWhitelist(String packageName) {
        openDatabase();
        return database.delete("pkg_whitelist", "pkg=?", new String[]{packageName});
    }

    /**
     * Closes the shared helper when this object is finalized.
     */
    protected final void finalize() throws Throwable {
        if (instance != null) {
            instance.close();
        }
        super.finalize();
    }

    public final void onCreate(SQLiteDatabase db) {
    }

    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Uses instance, so getInstance must have run first. It returns true in every case.
     */
    public static boolean openDatabase() {
        if (database == null || !database.isOpen()) {
            database = instance.getWritableDatabase();
        }
        return true;
    }

    public static boolean isPkgWhitelisted(String packageName) {
        boolean whitelisted;
        openDatabase();
        Cursor query = database.query("pkg_whitelist", null, "pkg=?", new String[]{packageName}, null, null, null);
        // True when at least one row holds this package name; duplicates still count as one
        // answer.
        if (query.getCount() > 0) {
            whitelisted = true;
        } else {
            whitelisted = false;
        }
        query.close();
        return whitelisted;
    }

    public static long deleteJunkWhitelist(String path) {
        openDatabase();
        return database.delete("junk_whitelist", "path=?", new String[]{path});
    }

    /**
     * Any error while querying is printed and treated as not whitelisted.
     */
    public static boolean isJunkWhitelisted(String path) {
        openDatabase();
        try {
            Cursor query = database.query("junk_whitelist", null, "path=?", new String[]{path}, null, null, null);
            if (query.getCount() > 0) {
                query.close();
                return true;
            }
            query.close();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the first residual row for the package, or null when there is none; the cursor is
     * closed on both paths.
     */
    public static TaggedItem getResidual(String pkg) {
        openDatabase();
        Cursor query = database.query("residual", null, "pkg=?", new String[]{pkg}, null, null, null);
        int nameIdx = query.getColumnIndex("name");
        int pkgIdx = query.getColumnIndex("pkg");
        int pathIdx = query.getColumnIndex("path");
        if (query.moveToFirst()) {
            String name = query.getString(nameIdx);
            String packageName = query.getString(pkgIdx);
            String path = query.getString(pathIdx);
            TaggedItem taggedItem = new TaggedItem(name, packageName, path);
            query.close();
            return taggedItem;
        } else {
            query.close();
            return null;
        }
    }

    /**
     * Streams the asset in 1 KB chunks into dataDir/databases/junkdb, creating the folder first
     * when it does not exist.
     */
    private static void copyDatabaseFromAssets(Context context) throws IOException {
        InputStream in = context.getAssets().open("junkdb");

        String outFileName = context.getApplicationInfo().dataDir + "/databases/";
        File f = new File(outFileName);
        if (!f.exists()) {
            f.mkdirs();
        }
        outFileName += "junkdb";

        OutputStream out = new FileOutputStream(outFileName);
        try {
            final byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.flush();
        } catch (IOException e) {
            // A partial copy is removed, so the next getInstance copies the asset again.
            new File(outFileName).delete();
            throw e;
        } finally {
            // Both streams are closed whether the copy succeeds or fails.
            out.close();
            in.close();
        }
    }
}
