/*
 * Checks Utility's storage scan and helpers on files written to external storage. It covers the
 * category lists in filesHashMap and the totals in sizesHashMap, merging MediaStore images, size
 * formatting, recursive folder size and deletion, and the one-time latest download. scan calls
 * initialFilesHashMap before readSDFiles walks the storage root.
 */
package com.nordevio.sdcardcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    static void scan() {
        Utility.initialFilesHashMap();
        Utility.readSDFiles(Environment.getExternalStorageDirectory(), null);
    }

    static String path(String relativePath) {
        return new File(Environment.getExternalStorageDirectory(), relativePath).getPath();
    }

    @Test
    public void scanSortsPathsIntoCategories() throws Exception {
        // Upper-case extensions still match: PHOTO.JPG lands in key 0 and clip.MP4 in key 1, and
        // clip.MP4 is also in key 5 because it sits under a subfolder of Download.
        TestSupport.write("Pictures/PHOTO.JPG", 1);
        TestSupport.write("web/page.htm", 2);
        TestSupport.write("Download/sub/clip.MP4", 3);
        // 10485760 is 10 × 1024 × 1024. exact.bin, at exactly that size, enters key 6, while
        // below.bin, one byte short, does not.
        TestSupport.write("exact.bin", 10485760L);
        TestSupport.write("below.bin", 10485759L);
        TestSupport.write("noextension", 4);
        TestSupport.write("Android/.cache/inside.txt", 5);
        new File(Environment.getExternalStorageDirectory(), "outer/inner").mkdirs();
        scan();
        // Called after the scan; key 8 then totals 5 B, the size of inside.txt in Android/.cache.
        Utility.getCachedFoldersSize();

        assertEquals(List.of(path("Pictures/PHOTO.JPG")), Utility.filesHashMap.get(0));
        assertEquals(List.of(path("Download/sub/clip.MP4")), Utility.filesHashMap.get(1));
        assertEquals(List.of(path("web/page.htm")), Utility.filesHashMap.get(3));
        assertEquals(List.of(path("Download/sub/clip.MP4")), Utility.filesHashMap.get(5));
        assertEquals(List.of(path("exact.bin")), Utility.filesHashMap.get(6));
        // Key 7 holds exactly these three files, so none of the other written files are in it.
        assertEquals(3, Utility.filesHashMap.get(7).size());
        assertTrue(Utility.filesHashMap.get(7).containsAll(List.of(path("exact.bin"), path("below.bin"), path("noextension"))));
        assertEquals(List.of(path("Android/.cache")), Utility.filesHashMap.get(8));
        assertEquals(5L, (long) Utility.sizesHashMap.get(8));
        // outer holds only inner, and only inner is expected here.
        assertEquals(List.of(path("outer/inner")), Utility.filesHashMap.get(9));
    }

    @Test
    public void mediaStoreImagesAreAddedOnceAndVanishedPathsDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File listed = TestSupport.write("DCIM/listed.jpg", 7);
        File hidden = TestSupport.write(".hidden/seen.jpg", 9);
        scan();
        // Leaves key 0 with only listed.jpg at 7 bytes, whatever the scan made of the hidden
        // folder.
        Utility.filesHashMap.get(0).remove(hidden.getPath());
        Utility.sizesHashMap.put(0, 7L);

        Utility.getAllImages(app);
        // No images provider is registered yet in this test, and key 0 keeps its single path.
        assertEquals(1, Utility.filesHashMap.get(0).size());

        ImagesProvider.paths.clear();
        ImagesProvider.paths.add(listed.getPath());
        ImagesProvider.paths.add(hidden.getPath());
        Robolectric.setupContentProvider(ImagesProvider.class, MediaStore.AUTHORITY);
        Utility.getAllImages(app);
        // listed.jpg is already present and is not added again. seen.jpg is appended, and the size
        // grows by its 9 bytes: 7 + 9 = 16.
        assertEquals(List.of(listed.getPath(), hidden.getPath()), Utility.filesHashMap.get(0));
        assertEquals(16L, (long) Utility.sizesHashMap.get(0));

        assertTrue(listed.delete());
        // verifyFiles drops listed.jpg because its file is gone.
        Utility.verifyFiles();
        assertEquals(List.of(hidden.getPath()), Utility.filesHashMap.get(0));
    }

    @Test
    public void fileSizeFormatChangesUnitAt1024() {
        assertEquals("1023 B", Utility.fileSizeFormat(1023));
        assertEquals("1 KB", Utility.fileSizeFormat(1024));
        // 1572864 is 1.5 × 1048576, so it is shown as 1.5 MB.
        assertEquals("1.5 MB", Utility.fileSizeFormat(1572864));
    }

    @Test
    public void folderSizeAndDeletionAreRecursive() throws Exception {
        TestSupport.write("tree/a.bin", 100);
        TestSupport.write("tree/sub/b.bin", 20);
        new File(Environment.getExternalStorageDirectory(), "tree/empty").mkdirs();
        // 100 B plus 20 B; the empty folder adds nothing.
        assertEquals(120L, Utility.getFolderSize(path("tree")));
        // deleteFile returns the bytes removed; on the path that is now missing it returns 0.
        assertEquals(120L, Utility.deleteFile(path("tree")));
        assertFalse(new File(path("tree")).exists());
        assertEquals(0L, Utility.deleteFile(path("tree")));
    }

    @Test
    public void latestDownloadIsGivenOnceAndOnlyWhileItExists() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File download = TestSupport.write("Download/a.zip", 1);
        Utility.saveData(app, "latest_download_file", download.getPath());
        assertEquals(download.getPath(), Utility.checkLatestDownloadFile(app));
        // The saved path is given on the first call only.
        assertEquals("", Utility.checkLatestDownloadFile(app));

        Utility.saveData(app, "latest_download_file", download.getPath());
        assertTrue(download.delete());
        // A saved path whose file no longer exists is not given.
        assertEquals("", Utility.checkLatestDownloadFile(app));
    }
}
