/*
 * Watches one directory and, when an entry is created in it, posts a notification and saves the
 * path under latest_download_file. The event is masked with ALL_EVENTS to drop flag bits before it
 * is compared with CREATE. The reported name is joined onto the Download folder under the external
 * storage root, whatever path the observer was given.
 */
package com.nordevio.sdcardcleaner;

import android.content.Context;
import android.os.Environment;
import android.os.FileObserver;
import android.util.Log;

public class SDFilesObserver extends FileObserver {
    Context mContext;

    public SDFilesObserver(String path) {
        super(path);
    }
    public SDFilesObserver(String path, int mask, Context context) {
        super(path, mask);
        this.mContext = context;
    }

    @Override
    public void onEvent(int event, String path) {
        int action = event & FileObserver.ALL_EVENTS;
        switch (action) {
            case FileObserver.CREATE:
                Log.d("SDCARD", "SDFilesObserver = " + path);
                String filePath = Environment.getExternalStorageDirectory().getPath() + "/Download/" + path;
                Utility.showNotification(mContext, 5, mContext.getResources().getString(R.string.download_found), filePath);
                Utility.saveData(mContext, "latest_download_file", filePath);
                break;
        }
    }
}
