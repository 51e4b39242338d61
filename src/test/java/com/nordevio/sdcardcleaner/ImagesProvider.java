package com.nordevio.sdcardcleaner;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Stands for the MediaStore images table in tests: its "_data" paths, newest first. */
public class ImagesProvider extends ContentProvider {

    static final List<String> paths = new ArrayList<>();
    /** When set, a query waits until it is opened, to hold a scan between its walk and its end. */
    static CountDownLatch gate;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            if (gate != null) {
                gate.await();
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
        for (String path : paths) {
            cursor.addRow(new Object[]{path});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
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
