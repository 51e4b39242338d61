/*
 * Robolectric tests of the screens opened from the home list: the image bucket list, the
 * per-category file list with its checks and delete dialog, and the file details screen. Each test
 * writes files into emulated external storage with TestSupport.write and scans them with
 * TestSupport.scannedHome. It then follows the same intents a tap would start, so the scan maps in
 * Utility carry data from screen to screen. The helpers tap a row and catch the intent it started,
 * build the target activity from that intent, wait for its list, and build row views to read their
 * text.
 */
package com.nordevio.sdcardcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FoldersActivityTest {

    /** Taps a row of the list and returns the intent it starts for a result. */
    static ShadowActivity.IntentForResult tapRow(Activity activity, ListView list, int position) {
        // Passes the position as both position and id, with no view; this is enough for click
        // listeners that read only those two values.
        list.performItemClick(null, position, position);
        // Returns the intent the click started for a result, or null if it started none.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    static FoldersActivity openList(ShadowActivity.IntentForResult tap) throws InterruptedException {
        // setup runs the activity through create, start and resume, with the tapped intent as its
        // launch intent.
        final FoldersActivity folders = Robolectric.buildActivity(FoldersActivity.class, tap.intent).setup().get();
        // The adapter may not be set yet when setup returns, so the test waits for it before
        // reading any row.
        TestSupport.waitFor(() -> folders.lvFiles.getAdapter() != null);
        return folders;
    }

    static View row(FoldersActivity folders, int position) {
        // No recycled view is passed, so each call inflates a fresh row that reflects the current
        // data.
        return folders.filesAdapter.getView(position, null, folders.lvFiles);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void answerDeleteDialog(FoldersActivity folders, int button) {
        // Each call presses Delete again, so a new dialog opens and getLatestDialog returns it
        // rather than an earlier one.
        folders.btnDelete.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
    }

    @Test
    public void imagesRowShowsTheBucketsAndEachBucketItsFiles() throws Exception {
        // Camera holds 300 bytes in two files and Screenshots holds 30 in one. Pictures/c.jpg
        // matches neither folder, so it lands under Other images.
        TestSupport.write("DCIM/Camera/a.jpg", 100);
        TestSupport.write("DCIM/Camera/b.jpg", 200);
        TestSupport.write("Pictures/Screenshots/s.png", 30);
        TestSupport.write("Pictures/c.jpg", 5);
        MainActivity home = TestSupport.scannedHome();

        // Row 0 of the home list is the images category.
        ShadowActivity.IntentForResult tap = tapRow(home, home.lvFiles, 0);
        ImagesMainActivity images = Robolectric.buildActivity(ImagesMainActivity.class, tap.intent).setup().get();
        // Each bucket row shows the bucket name, then the count and size separated by three
        // spaces.
        String[] expected = {"Camera", "2 files   300 B", "Screenshots", "1 files   30 B", "Other images", "1 files   5 B"};
        for (int i = 0; i < 3; i++) {
            View view = images.filesAdapter.getView(i, null, null);
            assertEquals(expected[2 * i], text(view, R.id.tv_file_type));
            assertEquals(expected[2 * i + 1], text(view, R.id.tv_file_size));
        }

        ListView list = (ListView) images.findViewById(R.id.lv_files);
        // Tapping bucket row 1 opens its files, and the title carries the file count in
        // parentheses.
        FoldersActivity folders = openList(tapRow(images, list, 1));
        assertEquals("Screenshots (1)", folders.getSupportActionBar().getTitle());
        assertEquals("s.png", text(row(folders, 0), R.id.tv_folder_name));
    }

    @Test
    public void categoryListShowsFilesLargestFirstWithChecks() throws Exception {
        // The two files hold 1000 and 3000 bytes, so the row order proves the list is sorted by
        // size, largest first.
        TestSupport.write("Movies/small.mp4", 1000);
        TestSupport.write("Movies/big.mp4", 3000);
        MainActivity home = TestSupport.scannedHome();
        final FoldersActivity folders = openList(tapRow(home, home.lvFiles, 1));

        assertEquals("Videos (2)", folders.getSupportActionBar().getTitle());
        View first = row(folders, 0);
        assertEquals("big.mp4", text(first, R.id.tv_folder_name));
        // The expected path assumes the emulated storage root is /sdcard.
        assertEquals("/sdcard/Movies/big.mp4", text(first, R.id.tv_folder_path));
        // 3000 / 1024 = 2.9297, which prints with two decimals as 2.93 KB.
        assertEquals("2.93 KB", text(first, R.id.tv_folder_size));
        assertEquals("small.mp4", text(row(folders, 1), R.id.tv_folder_name));
        // With fewer than twenty entries every row starts checked, so Delete counts both files.
        assertTrue(((CheckBox) first.findViewById(R.id.cb_select)).isChecked());
        assertEquals("Delete (2)", folders.btnDelete.getText().toString());
        assertEquals(View.VISIBLE, folders.findViewById(R.id.admainLayout).getVisibility());

        // The thumbnail loads after the list is shown, so the test waits for it before checking
        // the play badge on the video row.
        TestSupport.waitFor(() -> folders.fileInfoList.get(0).getFileDrawable() != null);
        assertEquals(View.VISIBLE, row(folders, 0).findViewById(R.id.iv_file_play).getVisibility());

        // With all rows checked, the select action unchecks them all, and checking one row brings
        // the count back to 1.
        shadowOf(folders).clickMenuItem(R.id.action_select);
        assertEquals("Delete (0)", folders.btnDelete.getText().toString());
        CheckBox check = (CheckBox) row(folders, 1).findViewById(R.id.cb_select);
        check.performClick();
        assertEquals("Delete (1)", folders.btnDelete.getText().toString());
    }

    @Test
    public void firstCheckStatesChangeAtTwentyEntries() throws Exception {
        // Nineteen and twenty entries sit on either side of the limit: below twenty every row
        // starts checked, at twenty none do, and the select icon follows.
        for (int count : new int[]{19, 20}) {
            // Resets the shared maps so each round holds only its own entries.
            Utility.initialFilesHashMap();
            for (int i = 0; i < count; i++) {
                // These paths do not exist on disk, yet the list is still built from the map
                // entries.
                Utility.filesHashMap.get(3).add("/missing/doc" + i + ".txt");
            }
            // Builds the launch intent directly, with request code 100, instead of tapping a home
            // row.
            Intent intent = new Intent().putExtra("item", 3).putExtra("item_type", -1);
            FoldersActivity folders = openList(new ShadowActivity.IntentForResult(intent, 100, null));
            boolean checked = count < 20;
            assertEquals(checked, folders.fileInfoList.get(0).isChecked());
            assertEquals("Delete (" + (checked ? count : 0) + ")", folders.btnDelete.getText().toString());
            assertEquals(checked ? R.mipmap.checkbox96 : R.mipmap.uncheckbox96, folders.selectedDrawableResourceId);
        }
    }

    @Test
    public void deletingCheckedFilesDropsThemEverywhere() throws Exception {
        // Both APKs sit in Download/, so the scan lists them under APK files (4) and Downloads
        // (5).
        File kept = TestSupport.write("Download/app.apk", 50);
        File deleted = TestSupport.write("Download/old.apk", 70);
        MainActivity home = TestSupport.scannedHome();
        ShadowActivity.IntentForResult tap = tapRow(home, home.lvFiles, 4);
        // Largest first puts old.apk (70 B) in row 0. Unchecking row 1 leaves only old.apk
        // selected.
        FoldersActivity folders = openList(tap);
        ((CheckBox) row(folders, 1).findViewById(R.id.cb_select)).performClick();

        answerDeleteDialog(folders, DialogInterface.BUTTON_POSITIVE);
        // The delete does not finish at once, so the test waits for the toast reporting one file
        // and 70 bytes.
        TestSupport.waitFor(() -> "1 deleted, 70 B freed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(deleted.exists());
        assertTrue(kept.exists());
        // Both categories drop from 120 to 50 bytes, so deleting updates every list that holds the
        // path, not only the open one.
        for (int category : new int[]{4, 5}) {
            assertFalse(Utility.filesHashMap.get(category).contains(deleted.getPath()));
            assertEquals(50L, (long) Utility.sizesHashMap.get(category));
        }
        assertEquals(1, folders.filesAdapter.getCount());
        assertEquals("APK files (1)", folders.getSupportActionBar().getTitle());

        // Handing the cancelled result back to the home screen makes it redraw row 4 with the new
        // count and size.
        shadowOf(home).receiveResult(tap.intent, Activity.RESULT_CANCELED, null);
        assertEquals("1 files   50 B", MainActivityTest.rowText(home, 4, R.id.tv_file_size));
    }

    @Test
    public void deleteDialogNoKeepsAndEmptyFoldersAreCounted() throws Exception {
        // An empty folder at the storage root is the only entry expected in Empty folders (9).
        File empty = new File(Environment.getExternalStorageDirectory(), "Empty");
        empty.mkdirs();
        MainActivity home = TestSupport.scannedHome();
        FoldersActivity folders = openList(tapRow(home, home.lvFiles, 9));
        assertTrue(folders.fileInfoList.get(0).isChecked());

        // Answering No leaves the folder on disk.
        answerDeleteDialog(folders, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(empty.exists());

        answerDeleteDialog(folders, DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> "1 folders deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(empty.exists());

        // A further confirm, with the folder already gone, reports 0 rather than failing.
        answerDeleteDialog(folders, DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> "0 folders deleted".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fileDetailsOpenShareAndDelete() throws Exception {
        // 2048 bytes is exactly 2 KB, so the size line shows no decimals.
        File report = TestSupport.write("Documents/report.pdf", 2048);
        MainActivity home = TestSupport.scannedHome();
        final FoldersActivity folders = openList(tapRow(home, home.lvFiles, 3));
        ShadowActivity.IntentForResult tap = tapRow(folders, folders.lvFiles, 0);
        // The details screen receives the path in the filePath extra.
        assertEquals(report.getPath(), tap.intent.getStringExtra("filePath"));

        FileInfoActivity info = Robolectric.buildActivity(FileInfoActivity.class, tap.intent).setup().get();
        assertEquals("report.pdf", ((TextView) info.findViewById(R.id.file_name_textView)).getText().toString());
        assertEquals(report.getPath(), ((TextView) info.findViewById(R.id.file_path_textView)).getText().toString());
        assertEquals("2 KB", ((TextView) info.findViewById(R.id.file_size_textView)).getText().toString());
        assertEquals(Utility.getDate(report.lastModified()),
                ((TextView) info.findViewById(R.id.file_date_textView)).getText().toString());

        info.findViewById(R.id.open_button).performClick();
        Intent open = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The MIME type follows from the pdf extension.
        assertEquals("application/pdf", open.getType());
        assertEquals(Uri.fromFile(report), open.getData());

        // With no app to view it, opening tells the user instead of failing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A fresh activity is built for each button, so each action starts from an untouched
        // screen.
        info = Robolectric.buildActivity(FileInfoActivity.class, tap.intent).setup().get();
        info.findViewById(R.id.open_button).performClick();
        assertEquals("No app can open this", ShadowToast.getTextOfLatestToast());
        // Intent resolution checking is switched off again, so later starts are recorded even with
        // no handler.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        info = Robolectric.buildActivity(FileInfoActivity.class, tap.intent).setup().get();
        info.findViewById(R.id.share_button).performClick();
        // Sharing goes through a chooser titled Share to, which wraps an ACTION_SEND carrying the
        // file URI.
        Intent chooser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share to", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(report), share.getParcelableExtra(Intent.EXTRA_STREAM));

        info = Robolectric.buildActivity(FileInfoActivity.class, tap.intent).setup().get();
        info.findViewById(R.id.delete_button).performClick();
        // Delete removes the file, its entry and its bytes from category 3, and sets RESULT_OK.
        assertFalse(report.exists());
        assertFalse(Utility.filesHashMap.get(3).contains(report.getPath()));
        assertEquals(0L, (long) Utility.sizesHashMap.get(3));
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // Forwarding that result to the list makes it drop the row and update its title.
        shadowOf(folders).receiveResult(tap.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        TestSupport.waitFor(() -> "Documents (0)".equals(folders.getSupportActionBar().getTitle()));
        assertEquals(0, folders.filesAdapter.getCount());
    }
}
