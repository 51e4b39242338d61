/*
 * Robolectric tests of the home screen: the ten category rows after a scan, the warning colours on
 * their size text, the storage permission flow, the Start button during and after a scan, the
 * space lines, the menu and back handling. Most tests get a finished home screen from
 * TestSupport.scannedHome and read rows through rowText and rowView, which build fresh row views
 * from the adapter. Tests that need a scan still running hold it back, either with a paused
 * AsyncTask executor or with ImagesProvider's gate. They clear Utility.filesHashMap first, so an
 * empty map shows that no scan has run.
 */
package com.nordevio.sdcardcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static String rowText(MainActivity activity, int position, int id) {
        return rowView(activity, position, id).getText().toString();
    }

    /**
     * Inflates a fresh row for the given position, with no recycled view, and returns the TextView
     * with the given id.
     */
    static TextView rowView(MainActivity activity, int position, int id) {
        View row = activity.filesAdapter.getView(position, null, activity.lvFiles);
        return (TextView) row.findViewById(id);
    }

    @Test
    public void scanFillsTheTenRows() throws Exception {
        // Each file is chosen to give its row a known count and size.
        TestSupport.write("DCIM/Camera/a.jpg", 100);
        TestSupport.write("DCIM/Camera/b.jpg", 200);
        TestSupport.write("Movies/clip.mp4", 11 * 1024 * 1024);
        TestSupport.write("Music/song.mp3", 40);
        TestSupport.write("Documents/report.pdf", 20);
        TestSupport.write("Download/app.apk", 50);
        // tmp.bin sits inside a cache folder, which is listed whole and not walked, so its 30
        // bytes count under Cache folders and not under Other files.
        TestSupport.write("Android/data/x/cache/tmp.bin", 30);
        // readme has no extension, so it counts as an other file.
        TestSupport.write("notes/readme", 10);
        // An empty folder fills the last row, which shows a count but no size.
        new File(Environment.getExternalStorageDirectory(), "Empty").mkdirs();

        MainActivity activity = TestSupport.scannedHome();

        // Download/app.apk appears under both APK files and Downloads, and clip.mp4 under both
        // Videos and Large files. 11 × 1024 × 1024 bytes prints as 11 MB.
        String[] expected = {"2 files   300 B", "1 files   11 MB", "1 files   40 B", "1 files   20 B",
                "1 files   50 B", "1 files   50 B", "1 files   11 MB", "1 files   10 B", "1 folders   30 B",
                "1 folders"};
        assertEquals(10, activity.filesAdapter.getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], rowText(activity, i, R.id.tv_file_size));
        }
        assertEquals("Cache folders", rowText(activity, 8, R.id.tv_file_type));
        // The processing line keeps the last path the walk reported.
        assertTrue(((TextView) activity.findViewById(R.id.tv_processing)).getText().toString().startsWith(
                Environment.getExternalStorageDirectory().getPath()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.admainLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_start).getVisibility());
        // Finishing the scan starts SDScanningService.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(SDScanningService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void warningColoursFollowTheThresholds() throws Exception {
        MainActivity activity = TestSupport.scannedHome();
        int gray = activity.getResources().getColor(R.color.colorTextGray);
        int yellow = activity.getResources().getColor(R.color.colorYellow);
        int darkYellow = activity.getResources().getColor(R.color.colorDarkYellow);
        int red = activity.getResources().getColor(R.color.colorRed);
        // Each large-file size sits at a limit or one byte above it: exactly 10 × 1024 × 1024
        // stays gray, one byte more is yellow, above 100 × 1024 × 1024 is dark yellow, and above
        // 1024 × 1024 × 1024 is red.
        long[] sizes = {10485760L, 10485761L, 104857601L, 1073741825L};
        int[] colours = {gray, yellow, darkYellow, red};
        for (int i = 0; i < sizes.length; i++) {
            Utility.sizesHashMap.put(6, sizes[i]);
            assertEquals(colours[i], rowView(activity, 6, R.id.tv_file_size).getCurrentTextColor());
        }
        // The video row has its own limit and turns yellow above 512 × 1024 × 1024 bytes.
        Utility.sizesHashMap.put(1, 536870913L);
        assertEquals(yellow, rowView(activity, 1, R.id.tv_file_size).getCurrentTextColor());
        // Counts can trigger warnings too: 21 empty folders, or 501 images, turn their row yellow.
        for (int i = 0; i < 21; i++) {
            Utility.filesHashMap.get(9).add("/folder" + i);
        }
        assertEquals(yellow, rowView(activity, 9, R.id.tv_file_size).getCurrentTextColor());
        for (int i = 0; i < 501; i++) {
            Utility.filesHashMap.get(0).add("/image" + i);
        }
        assertEquals(yellow, rowView(activity, 0, R.id.tv_file_size).getCurrentTextColor());
    }

    @Test
    public void permissionIsAskedWith102AndGrantingStartsTheScan() throws Exception {
        // Clearing the map lets the test see whether a scan ran.
        Utility.filesHashMap.clear();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Launching without the permission makes the activity request it with code 102.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, request.requestCode);

        activity.onRequestPermissionsResult(102, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial asks again, so a new request is recorded, and no scan runs.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        assertTrue(Utility.filesHashMap.isEmpty());

        // The grant is set in Robolectric as well as passed to the callback, so later permission
        // checks also pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(102, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // isScanning turns false when the scan ends, and all ten categories exist by then.
        TestSupport.waitFor(() -> !activity.isScanning);
        assertEquals(10, Utility.filesHashMap.size());
    }

    @Test
    public void startHidesTheIntroAndToastsWhenTheScanEnds() throws Exception {
        Utility.filesHashMap.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The scan waits until the test lets it run, so Start is pressed while it is going on.
        PausedExecutorService scan = new PausedExecutorService();
        // Holds AsyncTask work on the paused executor until runAll is called.
        ShadowPausedAsyncTask.overrideExecutor(scan);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The action bar stays hidden while the intro with its Start button is shown.
        assertFalse(activity.getSupportActionBar().isShowing());
        View start = activity.findViewById(R.id.button_start);
        start.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_start).getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());

        Thread.sleep(20);
        scan.runAll();
        TestSupport.waitFor(() -> !activity.isScanning);
        // The end toast gives the elapsed seconds with two decimals.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Scan finished in \\d+\\.\\d\\d seconds"));

        TestSupport.waitFor(() -> activity.llProgress.getVisibility() == View.GONE);
        // Once the progress bar is gone, Start only reports that the scan has finished.
        start.performClick();
        assertEquals("Scan finished", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startWhileTheScanRunsKeepsTheListUntilItEnds() throws Exception {
        Utility.filesHashMap.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final File song = TestSupport.write("Music/song.mp3", 40);
        // The scan stops in its MediaStore query, after the walk has filled the maps.
        ImagesProvider.gate = new CountDownLatch(1);
        Robolectric.setupContentProvider(ImagesProvider.class, MediaStore.AUTHORITY);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The processing line showing song.mp3 proves the walk has reached it, so the scan is now
        // held in the MediaStore query.
        TestSupport.waitFor(() -> song.getPath().equals(activity.tvProcessing.getText().toString()));
        activity.findViewById(R.id.button_start).performClick();
        // Waits for layout to settle, so the list count reflects what Start did.
        TestSupport.waitFor(() -> !activity.getWindow().getDecorView().isLayoutRequested());
        // While the scan is held, the list stays empty instead of showing partial results.
        assertEquals(0, activity.lvFiles.getCount());

        // Releasing the gate lets the scan finish and fill all ten rows.
        ImagesProvider.gate.countDown();
        TestSupport.waitFor(() -> !activity.isScanning);
        assertEquals(10, activity.lvFiles.getCount());
    }

    @Test
    public void resumeShowsTheSpaceLines() throws Exception {
        MainActivity activity = TestSupport.scannedHome();
        File root = Environment.getExternalStorageDirectory();
        String total = ((TextView) activity.findViewById(R.id.tv_total_space)).getText().toString();
        String available = ((TextView) activity.findViewById(R.id.tv_available_space)).getText().toString();
        assertEquals("Total space: " + Utility.fileSizeFormat(root.getTotalSpace()), total);
        // Free space can differ from run to run, so only the text's format is checked.
        assertTrue(available.matches("Available space: [\\d.,]+ [KMGT]?B"));
        int percent = ((ProgressBar) activity.findViewById(R.id.pb_storage)).getProgress();
        // The bar shows the available percentage, which must be above 0 and at most 100.
        assertTrue(percent > 0 && percent <= 100);
    }

    @Test
    public void menuSendsMarketIntentsAndOpensAbout() throws Exception {
        MainActivity activity = TestSupport.scannedHome();
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the store page for this package.
        assertEquals("market://details?id=com.nordevio.sdcardcleaner", rate.getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_more);
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().startsWith("market://search?q=pub:"));

        // With intent resolution checked and no store app present, both menu items show a toast
        // instead of throwing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals("No app can open this", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.action_more);
        assertEquals("No app can open this", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        shadowOf(activity).clickMenuItem(R.id.action_about);
        Intent about = shadowOf(activity).getNextStartedActivity();
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Version 1.0", ((TextView) aboutActivity.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void backTwiceExits() throws Exception {
        MainActivity activity = TestSupport.scannedHome();
        // The first back press only shows a warning toast.
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // A second back press finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
