/*
 * Serves downloaded APK files read-only under the authority that UpdateDownloadDialog builds its
 * install URI from. Every other provider operation does nothing and returns null or 0.
 */
package com.elnetro.mdb.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.elnetro.mdb.constant.AppConstant;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the installer read a downloaded APK: a file:// URI may not leave the app.
 */
public class ApkFileProvider extends ContentProvider {

    public static final String AUTHORITY = "com.elnetro.mdb.apk";

    @Override
    public boolean onCreate() {
        // Nothing to prepare: every file lookup happens in openFile.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the last path segment is kept, so a URI ending in /app.apk maps to app.apk inside
        // the download directory that UpdateHelper writes to. The requested mode is ignored and
        // the file always opens read-only. A missing file surfaces as FileNotFoundException.
        File file = new File(AppConstant.APP_ROOT_PATH + AppConstant.DOWNLOAD_DIR, new File(uri.getPath()).getName());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.android.package-archive";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
