/*
 * Reacts to changes in the images content. For each reported URI it queries the newest row by date
 * taken and reads its file path. If the path contains either of two folder names, ignoring case,
 * it posts a notification with that path. Callbacks run on the Handler given to the constructor.
 */
package com.nordevio.sdcardcleaner;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

public class ScreenshotObserver extends ContentObserver {
    Context mContext;

    public ScreenshotObserver(Context context, Handler handler) {
        super(handler);
        this.mContext = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Adds nothing to the base behaviour; the URI-aware overload below does the work.
        super.onChange(selfChange);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        Log.d("SDCARD", "uri = " + uri.toString());
        Cursor cursor = null;
        try {
            // A null projection returns all columns, and the descending sort puts the most
            // recently taken image first.
            cursor = mContext.getContentResolver().query(uri, null, null,
                    null, "datetaken desc");
            // The query may return null, and then there is nothing to inspect.
            if (cursor == null) {
                return;
            }
            if (cursor.moveToNext()) {
                String fileName = cursor.getString(cursor.getColumnIndex("_data"));
                Log.d("SDCARD", "fileName = " + fileName);
                // Case-insensitive path match against IMAGES_FOLDERS[1] or "Captured Images/". A row
                // whose path is still null is skipped.
                if (fileName != null && ((fileName.toLowerCase().contains(Utility.IMAGES_FOLDERS[1].toLowerCase())) || (fileName.toLowerCase().contains("Captured Images/".toLowerCase())))) {
                    Utility.showNotification(mContext, 0, mContext.getResources().getString(R.string.screenshot_found), fileName);
                }
            }
        } catch (IllegalStateException e) {
            // A failure while reading the cursor is only logged, not passed to the caller.
            e.printStackTrace();
        } finally {
            // Closes the cursor on every exit after a non-null query, including the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
