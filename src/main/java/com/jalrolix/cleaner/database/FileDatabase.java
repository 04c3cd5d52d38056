/*
 * Keeps a SQLite index of scanned files, with path, name, size, crc32 and time, plus a table of
 * apk paths, and finds files that share a crc32. The static insert, delete and lookup methods
 * share one static database handle. openDatabase opens that handle lazily from the singleton
 * helper, so getInstance must have been called first. findDuplicateCrcs returns the crc32 values
 * stored more than once. getFilesByCrc32 turns the rows for one such value into AppInfo entries
 * for files still on disk, picking an icon from the MIME type guessed from each path.
 */
package com.jalrolix.cleaner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.ApplicationEx;
import com.jalrolix.cleaner.model2.AppInfo;
import com.jalrolix.cleaner.logging.Logger;
import com.jalrolix.cleaner.common.PreferenceHelper;
import com.jalrolix.cleaner.scan.StorageUtils;
import com.jalrolix.cleaner.utils.FileSizeFormatter;

import java.io.File;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class FileDatabase extends SQLiteOpenHelper {

    /**
     * Column names matching the file and apk tables created in onCreate.
     */
    public static final String[] FILE_COLUMNS = {BaseColumns._ID, "path", "name", "size", "crc32", "time"};
    public static final String[] APK_COLUMNS = {BaseColumns._ID, "path", "name"};
    /**
     * One handle shared by every static method and reopened whenever it is found closed.
     */
    private static SQLiteDatabase database;
    private static FileDatabase instance;

    private Context context;

    /**
     * Database file files.bin at schema version 2; an existing file with a lower version goes
     * through onUpgrade.
     */
    private FileDatabase(Context context) {
        super(context, "files.bin", null, 2);
        this.context = context;
    }

    /**
     * Thêm dòng path vào bảng apk
     * @param path đường dẫn
     * @return long
     */
    public static long insertApk(String path) {
        openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("path", path);
        // A plain insert: path is UNIQUE, so a path already present makes SQLiteDatabase.insert
        // return -1 rather than a row id.
        return database.insert("apk", null, contentValues);
    }

    /**
     * Thêm dòng path vào bảng file
     * @param path đường dẫn
     * @return long
     */
    public static long insertFile(String path, String name, long size, String crc, long time) {
        openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("path", path);
        contentValues.put("name", name);
        contentValues.put("size", size);
        contentValues.put("crc32", crc);
        contentValues.put("time", time);
        // path is UNIQUE, so re-indexing a known path replaces the old row with the new size,
        // crc32 and time instead of failing.
        return database.insertWithOnConflict("file", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The first caller's Context is stored and kept; later contexts are ignored.
     */
    public static FileDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new FileDatabase(context);
        }
        return instance;
    }

    public static int deleteFile(String path) {
        openDatabase();
        // Returns the number of rows removed, 0 when the path was not indexed.
        return database.delete("file", "path=?", new String[]{path});
    }

    public static Set<String> findDuplicateCrcs() {
        Set<String> hashSet = new HashSet();
        openDatabase();
        // The inner query counts rows per crc32 and the outer keeps counts above one; for example
        // crc32 X on three paths and Y on one path gives {X}.
        Cursor cursor = database.rawQuery("SELECT crc32 FROM (SELECT crc32, count(_id) AS count FROM file GROUP BY crc32) WHERE count > 1", null);
        while (cursor.moveToNext()) {
            hashSet.add(cursor.getString(0));
        }
        cursor.close();
        return hashSet;
    }

    public static boolean isFileExists(String crc32, String path) {
        openDatabase();
        // Needs both crc32 and path to match, so a known path whose checksum changed counts as
        // absent.
        Cursor cursor = database.query("file", new String[]{BaseColumns._ID}, "crc32=? AND path=?", new String[]{crc32, path}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    public static int deleteApk(String path) {
        openDatabase();
        return database.delete("apk", "path=?", new String[]{path});
    }

    /**
     * Reopens through instance, so it depends on getInstance having run. It returns true in every
     * case.
     */
    private static boolean openDatabase() {
        if (database == null || !database.isOpen()) {
            database = instance.getWritableDatabase();
        }
        return true;
    }

    public final ArrayList<AppInfo> getFilesByCrc32(String crc32) {
        openDatabase();
        ArrayList<AppInfo> appInfoArrayList = new ArrayList();
        Cursor cursor = database.query("file", null, "crc32=?", new String[]{crc32}, null, null, null);
        int pathIndex = cursor.getColumnIndex("path");
        // Read with a default of true; when on, every entry built below gets isSystem set.
        boolean chooseNewestFile = PreferenceHelper.getValue("chooseNewestFile", true, context);
        // Rows are read only while ApplicationEx's scanning flag stays true, so a stopped scan
        // returns the entries built so far. Rows whose file no longer exists are skipped.
        while (cursor.moveToNext() && (ApplicationEx.getInstance()).scanning) {
            String path = cursor.getString(pathIndex);
            File file = new File(path);
            if (file.exists()) {
                // Name, size and modification time come from the file on disk, not from the stored
                // row.
                AppInfo appInfo = new AppInfo(cursor.getString(pathIndex),file.getName(),
                        file.length(), FileSizeFormatter.formatSize(file.length()),
                        crc32, file.lastModified());
                appInfo.versionName = new SimpleDateFormat("dd-MM-yyy HH:mm").format(new Date(appInfo.lastUsed));
                if (chooseNewestFile) {
                    appInfo.isSystem = true;
                }
                appInfo.isChecked = false;
                // The type is guessed from the file name alone, and the first matching branch
                // wins; for example notes.txt gives text/plain, which takes format_text.
                String type = URLConnection.guessContentTypeFromName(path);
                int typeIcon;
                if (type == null) {
                    typeIcon = R.drawable.format_unkown;
                } else if (type.indexOf("text/plain") == 0 || type.contains("text/") || type.contains("/xhtml") || type.contains("/xml")) {
                    typeIcon = R.drawable.format_text;
                } else if (type.indexOf("audio") == 0 || type.contains("ogg")) {
                    typeIcon = R.drawable.format_music;
                } else if (type.indexOf("video") == 0) {
                    typeIcon = R.drawable.format_media;
                } else if (type.equals("application/vnd.android.package-archive") && path.endsWith(".apk")) {
                    // -1 marks an APK, whose own icon is loaded below instead of a drawable.
                    typeIcon = -1;
                } else if (type.contains("zip") || type.contains("rar") || type.contains("x-tar") || type.contains("x-7z")) {
                    typeIcon = R.drawable.format_zip;
                } else if (type.contains("pdf")) {
                    typeIcon = R.drawable.format_pdf;
                } else if (type.contains("msword")) {
                    typeIcon = R.drawable.format_word;
                } else if (type.contains("vnd.ms-powerpoint")) {
                    typeIcon = R.drawable.format_ppt;
                } else if (type.contains("vnd.ms-excel") || type.contains("officedocument.spreadsheetml.sheet")) {
                    typeIcon = R.drawable.format_excel;
                } else {
                    // 0 marks a type with no icon of its own; its MIME string is kept in sourceDir
                    // below.
                    typeIcon = 0;
                }
                appInfo.type = typeIcon;

                if(typeIcon == 0){
                    appInfo.sourceDir = URLConnection.guessContentTypeFromName(path);
                }else if(typeIcon == -1) {
                    // APK file: load its icon
                    appInfo.icon = StorageUtils.iconFor(context, path);
                }
                appInfoArrayList.add(appInfo);
            }
        }
        cursor.close();
        return appInfoArrayList;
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
        try {
            // Both tables make path UNIQUE, which the replace-on-conflict insert of file rows
            // relies on.
            db.execSQL("CREATE TABLE IF NOT EXISTS file (_id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT UNIQUE,name TEXT,size INTEGER,crc32 TEXT,time INTEGER);");
            db.execSQL("CREATE TABLE IF NOT EXISTS apk (_id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT UNIQUE,name TEXT);");
        } catch (Exception ignored) {
        }
    }

    /**
     * Drops only the file table before onCreate runs; CREATE TABLE IF NOT EXISTS leaves the apk
     * table and its rows as they were.
     */
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        try {
            database.execSQL("DROP TABLE IF EXISTS file");
        } catch (Exception ex) {
            Logger.errorWithCause("Erase error table: " + ex.getMessage(), ex);
        }
        onCreate(database);
    }
}
