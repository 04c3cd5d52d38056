/*
 * Collects static storage helpers: removing a file's MediaStore entry, sizing and deleting
 * directory trees, choosing icons by MIME type, and building DocumentFile handles for external
 * volumes. It also checksums files and finds and media-scans storage roots. deleteMediaEntry goes
 * through findOrInsertMediaUri, which finds the file's row or inserts one, so a row exists to
 * delete even for a file that was never indexed. forceDelete runs the rm command first and falls
 * back to the recursive deleteTree if the path remains. directorySize and fileChecksum supply the
 * sizes and checksums that the scanners record.
 */
package com.jalrolix.cleaner.scan;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.common.PreferenceHelper;
import com.jalrolix.cleaner.logging.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public final class StorageUtils {

    /**
     * Returns true only when the resolver reports at least one deleted row; a null URI or any
     * Throwable gives false.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean deleteMediaEntry(Context context, String filename) {
        Uri uri = findOrInsertMediaUri(context, filename);
        if (uri != null) {
            try {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                // The row's media type is set to image in a separate update before the delete, and
                // a failure in either call is swallowed.
                values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                resolver.update(uri, values, null, null);
                int rows = resolver.delete(uri, null, null);
                if (rows > 0) {
                    return true;
                }
            } catch (Throwable e) {
            }
        }
        return false;
    }

    /**
     * Looks up the external Files row whose DATA equals filename, ordered by _ID, and returns its
     * content URI. With no match, it inserts a row holding only the path and returns the new URI.
     * Returns null for a null resolver, a null cursor, a first row with another path, or any
     * Throwable.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static Uri findOrInsertMediaUri(Context context, String filename) {
        try {
            ContentResolver resolver = context.getContentResolver();

            if (resolver == null) {
                return null;
            }

            Uri uri = MediaStore.Files.getContentUri("external");

            Cursor query = resolver.query(uri,
                    new String[]{MediaStore.Files.FileColumns._ID,
                            MediaStore.Files.FileColumns.DATA},
                    MediaStore.Files.FileColumns.DATA + " = ? ",
                    new String[]{filename},
                    MediaStore.Files.FileColumns._ID
            );

            if (query != null) {
                try {
                    if (query.getCount() > 0) {
                        query.moveToFirst();
                        String currFilename = query.getString(query.getColumnIndex(
                                MediaStore.Files.FileColumns.DATA
                        ));
                        // The first row's path is compared again, and a different path returns
                        // null rather than another file's URI.
                        if (currFilename.equals(filename)) {
                            long id = query.getLong(query.getColumnIndex(
                                    MediaStore.Files.FileColumns._ID
                            ));
                            return MediaStore.Files.getContentUri("external", id);
                        } else {
                            return null;
                        }
                    } else {
                        // With no existing row, inserting one gives deleteMediaEntry a URI it can
                        // delete.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Files.FileColumns.DATA, filename);
                        return resolver.insert(MediaStore.Files.getContentUri("external"), values);
                    }
                } catch (Throwable th) {
                } finally {
                    // Closes the cursor on every way out of the try, including the returns above.
                    query.close();
                }
            } else {
                // With a null cursor no row is known; the base URI would stand for every row.
                return null;
            }
        } catch (Throwable th) {
        }
        return null;
    }

    /**
     * Recursive sum. A file gives its length, and a directory gives 4096 plus its children. For
     * example, files of 100 and 200 bytes plus one empty subdirectory total 4096 + 100 + 200 +
     * 4096 = 8492. A missing path also gives 4096, since listFiles returns null.
     */
    public static long directorySize(File dir) {
        if (dir.isFile())
            return dir.length();
        // each directory itself is counted as one 4 KiB block
        long size = 4096;
        File[] fileList = dir.listFiles();
        if (fileList != null) {
            for (File file : fileList) {
                size += directorySize(file);
            }
        }
        return size;
    }

    /**
     * Picks a drawable from the MIME type guessed from the file name alone, trying the branches in
     * order. For example, a.pdf guessed as application/pdf gets the pdf icon. A null guess gives
     * the unknown-format icon, and a type that matches no branch gives null.
     */
    public static Drawable iconFor(Context context, String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);

        if (mimeType == null) {
            return context.getResources().getDrawable(R.drawable.format_unkown);
        } else if (mimeType.indexOf("text/plain") == 0
                || mimeType.contains("text/")
                || mimeType.contains("/xhtml")
                || mimeType.contains("/xml")) {
            return context.getResources().getDrawable(R.drawable.format_text);
        } else if (mimeType.indexOf("audio") == 0 || mimeType.contains("ogg")) {
            return context.getResources().getDrawable(R.drawable.format_music);
        } else if (mimeType.indexOf("video") == 0) {
            return context.getResources().getDrawable(R.drawable.format_media);
        } else if (path.endsWith(".apk")) {
            return apkIcon(context, path);
        } else if (mimeType.contains("zip") || mimeType.contains("rar") || mimeType.contains("x-tar") || mimeType.contains("x-7z")) {
            return context.getResources().getDrawable(R.drawable.format_zip);
        } else if (mimeType.contains("pdf")) {
            return context.getResources().getDrawable(R.drawable.format_pdf);
        } else if (mimeType.contains("msword")) {
            return context.getResources().getDrawable(R.drawable.format_word);
        } else if (mimeType.contains("vnd.ms-powerpoint")) {
            return context.getResources().getDrawable(R.drawable.format_ppt);
        } else if (mimeType.contains("vnd.ms-excel")) {
            return context.getResources().getDrawable(R.drawable.format_excel);
        } else {
            return null;
        }
    }

    /**
     * Parses an uninstalled APK and points its ApplicationInfo source paths at the file so that
     * loadIcon reads the archive's resources. An empty path returns null. A failed parse or a null
     * icon falls back to the system default app icon.
     */
    private static Drawable apkIcon(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Drawable dr = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_META_DATA);
            if (pi != null) {
                ApplicationInfo appInfo = pi.applicationInfo;

                if (Build.VERSION.SDK_INT >= 8) {
                    appInfo.sourceDir = path;
                    appInfo.publicSourceDir = path;
                }

                dr = appInfo.loadIcon(context.getPackageManager());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dr == null) {
            return context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        }

        return dr;
    }

    /**
     * Deletes the package's external cache, e.g. com.example.app gives <external
     * storage>/Android/data/com.example.app/cache; the whole string is used as the format pattern.
     */
    public static void clearAppCache(String packageName) {
        forceDelete(String.format(Environment.getExternalStorageDirectory() + "/Android/data/%s/cache", packageName));
    }

    /**
     * Waits for rm and releases its process; a Java recursive delete runs if the path remains
     * after a further 50 ms.
     */
    public static void forceDelete(String path) {
        File fileToDelete = new File(path);
        if (fileToDelete.exists()) {
            Logger.debug("xxxxxx", fileToDelete.getPath());
            // Passing an argument array runs rm without a shell, so spaces in path need no
            // quoting.
            String[] command = {"rm", "-r", path};
            Runtime runtime = Runtime.getRuntime();
            try {
                Process process = runtime.exec(command);
                process.waitFor();
                process.destroy();
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
            SystemClock.sleep(50);
            // rm's exit status is not read; only whether the path still exists decides the
            // fallback, and a path missing at the start does nothing.
            if (fileToDelete.exists()) {
                deleteTree(fileToDelete);
            }
        }
    }

    /**
     * Turns an absolute path on a removable volume into a DocumentFile under the URI prefix
     * extRoot. It strips the volume prefix and URL-encodes the rest, and returns null before
     * KitKat.
     */
    public static DocumentFile documentFileFor(Context context, String extRoot, String theFile) {
        String externalRoot = PreferenceHelper.getValue("ROOT_EXTERNAL_STORAGE", "", context);

        // make the path relative to the storage volume it lives on
        if (theFile.toLowerCase().startsWith("/storage/extsdcard/")) {
            // 19 is the length of /storage/extsdcard/, and the prefix test ignores case, so
            // /storage/extSdCard/DCIM/a.jpg becomes DCIM/a.jpg.
            theFile = theFile.substring(19);
        } else if (theFile.toLowerCase().startsWith("/storage/" + externalRoot.toLowerCase() + "/")) {
            // Cuts /storage/<root>/ by the stored root's length, e.g. root ABCD-1234 turns
            // /storage/ABCD-1234/Music/x.mp3 into Music/x.mp3.
            theFile = theFile.substring(("/storage/" + externalRoot + "/").length());
        }
        // Uri.encode also escapes the slashes, so the relative path is appended to extRoot as one
        // encoded segment.
        Uri uri = Uri.parse(extRoot + Uri.encode(theFile));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return DocumentFile.fromSingleUri(context, uri);
        } else {
            return null;
        }
    }

    /**
     * Children are deleted first because File.delete removes only empty directories; the return
     * value reflects only the top-level delete.
     */
    private static boolean deleteTree(File fileToDelete) {
        try {
            if (fileToDelete.isDirectory()) {
                File[] listFile = fileToDelete.listFiles();
                if (listFile != null) {
                    for (File aListFile : listFile) {
                        deleteTree(aListFile);
                    }
                }
            }

            return fileToDelete.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String fileChecksum(String path) { // CRC32 of the whole file as a hex string
        // Returns null on any read error; an empty file gives "0", and the hex is not
        // zero-padded. The stream is closed on errors too.
        try (InputStream stream = new BufferedInputStream(new FileInputStream(new File(path)))) {
            CRC32 crc = new CRC32();
            // Reads in 64 KiB chunks.
            byte[] buffer = new byte[0x10000];
            int len;
            while ((len = stream.read(buffer)) > 0) {
                crc.update(buffer, 0, len);
            }
            return Long.toHexString(crc.getValue());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns one root per volume that currently has an app files directory and skips null entries
     * for unavailable volumes. For example, /storage/emulated/0/Android/data/<pkg>/files climbs
     * four parents to /storage/emulated/0.
     */
    public static List<File> getStorageRoots(Context context) {
        // each app-specific files dir is four levels below its volume root
        File[] volumes = ContextCompat.getExternalFilesDirs(context, null);
        ArrayList<File> volumesPaths = new ArrayList<>();

        try {
            for (File volume : volumes) {
                if (volume != null)
                    volumesPaths.add(volume.getParentFile().getParentFile().getParentFile().getParentFile());
            }
        } catch (Exception e) {
            // A missing parent ends the loop here; roots found before it are kept and /sdcard is
            // appended.
            volumesPaths.add(new File("/sdcard"));
        }
        return volumesPaths;
    }

    public static void scanStorageRoots(Context context) { // for getting into the MediaStore of Android
        for (File f : getStorageRoots(context)) {
            // From API 14, each root goes to the media scanner with a listener that only logs;
            // older releases get a media-mounted broadcast for the root instead.
            if (Build.VERSION.SDK_INT >= 14) {
                MediaScannerConnection.scanFile(context, new String[]{f.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                        Logger.debug("ExternalStorage", "Scanned " + path + ":");
                        Logger.debug("ExternalStorage", "-> uri=" + uri);
                    }
                });
            }
            else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + f)));
            }
        }
    }

}
