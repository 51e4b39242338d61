/*
 * Runs in the background to watch external storage. On each start it watches the Download folder
 * for new entries, registers a ScreenshotObserver on the external images content, and starts a
 * thread that rescans storage through Utility every 20 seconds. The thread and onDestroy share
 * isServiceRunning: clearing it ends the loop after its current sleep. The file observer is
 * static, so a later start stops the earlier one before replacing it.
 */
package com.nordevio.sdcardcleaner;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;

public class SDScanningService extends Service {
    Context mContext;
    ScreenshotObserver mScreenshotObserver;
    boolean isServiceRunning = false;
    static SDFilesObserver fileObserver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start this service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = this;
        // Must be true before startPeriodicRescan runs, or the loop condition fails at once.
        isServiceRunning = true;
        // Take screenshot action
        registerContentObserver();
        // Downloaded File
        String pathToWatch = Environment.getExternalStorageDirectory().getPath() + "/Download";
        // Stops the observer left by an earlier start so only one watches Download.
        if (fileObserver != null) {
            fileObserver.stopWatching();
        }
        // CREATE limits events to new entries in the folder, not changes to existing files.
        fileObserver = new SDFilesObserver (pathToWatch, FileObserver.CREATE, this);
        fileObserver.startWatching();
        startPeriodicRescan();
        return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
    }



    /**
     * Each call starts its own thread, and every such thread ends once isServiceRunning is false.
     */
    private void startPeriodicRescan(){
        // Periodically rescan storage while the service is running
        new Thread() {
            @Override

            public void run() {
                while (isServiceRunning) {
                    try {
                        // The sleep comes first, so the first scan runs 20 seconds after start.
                        Thread.sleep(20000);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("SDCARD","Running ... "+Utility.filesHashMap.size());


                    // Download
                    String downloadedFile = Utility.checkLatestDownloadFile(mContext);
                    // An empty result means no new download, so nothing is posted.
                    if(!downloadedFile.isEmpty()){
                        Utility.showNotification(mContext, 5, mContext.getResources().getString(R.string.download_found), downloadedFile);
                    }

                    // Rescan storage
                    Utility.initialFilesHashMap();
                    Utility.readSDFiles(Environment.getExternalStorageDirectory(), null );
                    Utility.getAllImages(mContext);
                    Utility.verifyFiles();
                    Utility.getCachedFoldersSize();

                    // The summary notifications fire at most once a day. If the saved hour is "14"
                    // and the current hour is 14, the first pass in that hour posts them and saves
                    // today's date, and later passes that day skip them.
                    if(!Utility.getData(mContext, "next_notification_date").equals(Utility.getTodate())){
                        if(Utility.getData(mContext, "next_notification_time").equals(String.valueOf(Utility.getCurrentHour()))){
                            Utility.showMusicFilesNotification(mContext);
                            Utility.showDownloadFilesNotification(mContext);
                            Utility.showApkFilesNotification(mContext);
                            Utility.showCachedFilesNotification(mContext);
                            Utility.saveData(mContext, "next_notification_date", Utility.getTodate());
                        }
                    }
                }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        // The rescan thread sees this only after its current sleep of up to 20 seconds ends.
        isServiceRunning = false;
        fileObserver.stopWatching();
        getContentResolver().unregisterContentObserver(mScreenshotObserver);
    }

    /**
     * Unregistering first keeps a single observer registered across repeated starts.
     */
    private void registerContentObserver () {
        if (mScreenshotObserver != null) {
            getContentResolver().unregisterContentObserver(mScreenshotObserver);
        }
        mScreenshotObserver = new ScreenshotObserver(this, new Handler());
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // With false, changes notified only for descendant URIs of the images URI are not
        // delivered.
        getContentResolver().registerContentObserver(imageUri, false, mScreenshotObserver);
    }
}
