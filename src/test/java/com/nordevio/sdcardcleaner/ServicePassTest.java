/*
 * Runs one full background pass of SDScanningService over files written to external storage: a
 * song, an APK and a zip under Download, and a file in a cache folder. The saved latest download
 * and the current hour are set first, so the pass both reannounces the download and posts the
 * daily summaries. The test then gives it 20 seconds of real time and drives the main looper until
 * today's date is saved as next_notification_date.
 */
package com.nordevio.sdcardcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.Calendar;

/** The service's 20-second pass; a class of its own, so that no other test's service wakes beside it. */
@RunWith(RobolectricTestRunner.class)
public class ServicePassTest {

    @Test
    public void passReannouncesRescansAndPostsTheDailySummariesOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ImagesProvider.class, MediaStore.AUTHORITY);
        File song = TestSupport.write("Music/song.mp3", 40);
        TestSupport.write("Download/app.apk", 50);
        TestSupport.write("Android/data/x/cache/tmp.bin", 30);
        File download = TestSupport.write("Download/file.zip", 10);
        Utility.saveData(app, "latest_download_file", download.getPath());
        // The pass must fall in the hour that is saved now.
        while (Calendar.getInstance().get(Calendar.MINUTE) == 59 && Calendar.getInstance().get(Calendar.SECOND) >= 30) {
            // For example, if the hour were saved at 59:45, the 20-second wait would end in the
            // next hour.
            Thread.sleep(1000);
        }
        Utility.saveData(app, "next_notification_time", String.valueOf(Utility.getCurrentHour()));
        // Emptied so that the song found in key 2 afterwards can only come from the pass's own
        // rescan.
        Utility.filesHashMap.clear();

        ServiceController<SDScanningService> service = Robolectric.buildService(SDScanningService.class).create().startCommand(0, 1);
        Thread.sleep(20000);
        TestSupport.waitFor(() -> Utility.getTodate().equals(Utility.getData(app, "next_notification_date")));
        service.destroy();

        // Empty once the pass has read the saved download, because checkLatestDownloadFile gives a
        // path only once.
        assertEquals("", Utility.getData(app, "latest_download_file"));
        assertTrue(Utility.filesHashMap.get(2).contains(song.getPath()));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        String[] expected = {"Music files", "1 files use 40 B", "APK files", "1 files use 50 B",
                "Downloaded files", "2 files use 60 B", "Cache folders", "1 folders use 30 B"};
        // Downloaded counts app.apk as well: 50 B plus 10 B for file.zip gives 60 B over 2 files.
        int[] ids = {2, 4, 5, 8};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[2 * i], ServiceTest.title(notifications.getNotification(ids[i])));
            assertEquals(expected[2 * i + 1], ServiceTest.text(notifications.getNotification(ids[i])));
        }
    }
}
