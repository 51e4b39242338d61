/*
 * Tests the service's watchers under Robolectric: a boot broadcast starts the service, a new
 * screenshot in MediaStore posts notification 0, and a new file under Download posts notification
 * 5 and is saved as latest_download_file. After destroy, neither watcher posts. Images reach the
 * service through ImagesProvider, which is registered as the MediaStore authority. imageAdded puts
 * a path there and sends the change notice that the service observes.
 */
package com.nordevio.sdcardcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // paths is static, so it is emptied before each test to keep an earlier test's images out.
        ImagesProvider.paths.clear();
        Robolectric.setupContentProvider(ImagesProvider.class, MediaStore.AUTHORITY);
        // Makes sure the Download folder exists before any service is created, even in tests that
        // write there only later.
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
    }

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    void imageAdded(String relativePath) {
        // Added at index 0 so the newest image comes first; the screenshot test compares the
        // notification text with paths.get(0).
        ImagesProvider.paths.add(0, new File(Environment.getExternalStorageDirectory(), relativePath).getPath());
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Idling the main looper delivers the change notice queued on it before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootBroadcastStartsTheService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot receiver's startService call is recorded rather than run, so the next started
        // intent names the service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SDScanningService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void newScreenshotPostsNotificationAndOtherImagesDoNot() {
        ServiceController<SDScanningService> service = Robolectric.buildService(SDScanningService.class).create().startCommand(0, 1);
        imageAdded("Pictures/Screenshots/shot.png");
        Notification notification = notifications().getNotification(0);
        assertEquals("New screenshot found", title(notification));
        assertEquals(ImagesProvider.paths.get(0), text(notification));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        imageAdded("DCIM/Camera/photo.jpg");
        assertEquals(0, notifications().size());
        service.destroy();
    }

    @Test
    public void newDownloadPostsNotificationAndIsSaved() throws Exception {
        ServiceController<SDScanningService> service = Robolectric.buildService(SDScanningService.class).create().startCommand(0, 1);
        File download = TestSupport.write("Download/new.zip", 10);
        // The download is noticed away from the test thread, so the test waits until its path has
        // been saved.
        TestSupport.waitFor(() -> !Utility.getData(app, "latest_download_file").isEmpty());
        assertEquals("New download found", title(notifications().getNotification(5)));
        assertEquals(download.getPath(), text(notifications().getNotification(5)));
        assertEquals(download.getPath(), Utility.getData(app, "latest_download_file"));
        service.destroy();
    }

    @Test
    public void destroyStopsBothWatchersAndTheLoop() throws Exception {
        ServiceController<SDScanningService> service = Robolectric.buildService(SDScanningService.class).create().startCommand(0, 1);
        service.destroy();
        assertFalse(service.get().isServiceRunning);
        TestSupport.write("Download/late.zip", 10);
        imageAdded("Pictures/Screenshots/late.png");
        // The sleep and the idle give any late post time to arrive before the notifications are
        // counted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications().size());
    }
}
