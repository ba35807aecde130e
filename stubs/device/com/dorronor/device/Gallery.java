// Stands in for the phone's gallery (the media store, authority "media"): each image the app saves
// through MediaStore lands in a file of its own.
package com.dorronor.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Gallery extends ContentProvider {

    /** The saved images, in the order saved. */
    public static final List<File> images = new ArrayList<>();

    @Override
    public boolean onCreate() {
        images.clear();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            images.add(File.createTempFile("gallery", ".jpg"));
        } catch (IOException e) {
            return null;
        }
        return ContentUris.withAppendedId(uri, images.size());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(images.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Always returns null in this stub, unlike the platform media store, which answers a query
        // with a cursor over its matching rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports zero rows in this stub, while the saved file stays in
        // images; the platform media store removes a matched row.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
