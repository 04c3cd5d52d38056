package com.jalrolix.cleaner.ui.fragment;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;

import java.io.File;

/**
 * A stand-in, for the tests, of the system's external-storage documents provider behind a granted
 * document tree (Robolectric has none): document "<volume>:<path>" is the file at that path.
 */
public class StorageDocuments extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    @Override public int delete(Uri uri, String where, String[] args) { return 0; }

    @Override public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        if (file(uri).exists()) cursor.addRow(new Object[]{DocumentsContract.getDocumentId(uri)});
        return cursor;
    }

    /** DocumentsContract.deleteDocument: the document's URI comes as the "uri" extra. */
    @Override public Bundle call(String method, String arg, Bundle extras) {
        File file = file((Uri) extras.getParcelable("uri"));
        for (File child : file.listFiles()) child.delete();
        file.delete();
        return null;
    }

    private static File file(Uri uri) {
        // documentFileFor keeps the whole path of a volume that is not under /storage, as here.
        String id = DocumentsContract.getDocumentId(uri);
        return new File(id.substring(id.indexOf(':') + 1));
    }
}
