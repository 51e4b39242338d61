/*
 * Keeps the scan results in two static maps keyed by category, one of path lists and one of byte
 * totals, along with helpers that fill, prune, size, delete and present them. initialFilesHashMap
 * must run before the fillers, because addFile, readSDFiles, getAllImages and getCachedFoldersSize
 * read lists from the maps without checking for null. readSDFiles and getAllImages add paths and
 * sizes through addFile, getCachedFoldersSize sums category 8 on its own, and verifyFiles removes
 * paths that have vanished. The other helpers format sizes and dates, read storage space, keep
 * strings in shared preferences, post notifications, and load icons and thumbnails.
 */
package com.nordevio.sdcardcleaner;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Shared scan results and helpers. Categories are keyed 0 to 9 in the order of the
 * file_extension_summary array: images, videos, music, documents, APK files, downloads, large
 * files, other files, cache folders and empty folders. A path may stand in more than one category.
 */
public class Utility {

    /**
     * Maps a category key to the paths found for it. One path can sit in several lists, so the
     * lists together may hold the same path more than once.
     */
    public static HashMap<Integer, List<String>> filesHashMap = new HashMap<>();
    /**
     * Maps a category key to the summed byte size of its paths. Nothing in this class adds to
     * category 9, so it stays 0 after initialFilesHashMap.
     */
    public static HashMap<Integer, Long> sizesHashMap = new HashMap<>();

    /**
     * Folder fragments for the image buckets. In the folders test, images in neither folder fall
     * under Other images.
     */
    public static final String[] IMAGES_FOLDERS = {"DCIM/Camera/", "Screenshots/"};

    /**
     * Icons indexed by category key, so their order must stay the order of the categories.
     */
    public static final int[] FILE_EXTENSION_IMAGES = {
            R.mipmap.extension_image,
            R.mipmap.extension_video,
            R.mipmap.extension_music,
            R.mipmap.extension_word,
            R.mipmap.extension_apk,
            R.mipmap.extension_download,
            R.mipmap.extension_large_file,
            R.mipmap.extension_other,
            R.mipmap.extension_cache,
            R.mipmap.extension_empty_folder};

    /**
     * Extensions are matched without the dot against a lower-cased file name, so every entry in
     * these lists must be lower case.
     */
    public static final String[] APK_EXTENSIONS = {"apk"};
    public static final String[] IMAGES_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    public static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "mkv", "avi", "mov", "webm"};
    public static final String[] AUDIO_EXTENSIONS = {"mp3", "wav", "ogg", "m4a", "aac", "flac", "amr"};
    public static final String[] DOC_EXTENSIONS = {"doc", "docx"};
    public static final String[] PPT_EXTENSIONS = {"ppt", "pptx"};
    public static final String[] EXCEL_EXTENSIONS = {"xls", "xlsx"};
    public static final String[] TEXT_EXTENSIONS = {"txt"};
    public static final String[] PDF_EXTENSIONS = {"pdf"};
    public static final String[] HTML_EXTENSIONS = {"html", "htm"};
    public static final String[] XML_EXTENSIONS = {"xml"};

    /**
     * Number of category keys; initialFilesHashMap creates keys 0 to CATEGORIES - 1.
     */
    static final int CATEGORIES = 10;
    /**
     * Equals 10 × 1024 × 1024 bytes. readSDFiles compares with >=, so a file of exactly this size
     * counts as large, and fileSizeFormat shows that size as 10 MB.
     */
    static final long LARGE_FILE_SIZE = 10485760L;
    /**
     * Width and height in pixels of image thumbnails.
     */
    static final int THUMBNAIL_SIZE = 96;
    /**
     * Channel id shared by every notification this class posts.
     */
    static final String CHANNEL_ID = "sdcardcleaner";

    /**
     * Puts a new empty list and a zero total under each key, replacing any earlier results, so
     * each scan starts from nothing.
     */
    public static void initialFilesHashMap() {
        for (int i = 0; i < CATEGORIES; i++) {
            filesHashMap.put(i, new ArrayList<String>());
            sizesHashMap.put(i, 0L);
        }
    }

    /**
     * Walks directory and sorts each entry into the categories. Cache folders are listed as they
     * are and not walked into; their size is summed by getCachedFoldersSize.
     */
    public static void readSDFiles(File directory, MainActivity.GetSDCardFilesAsyncTask task) {
        // listFiles returns null for an unreadable folder or a non-folder, and then this level is
        // skipped.
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String filePath = file.getAbsolutePath();
            // Folders are sorted out before files are counted, and no folder is passed to
            // doProgress.
            if (file.isDirectory()) {
                // list() may be null for an unreadable folder. Such a folder is neither cached nor
                // empty, so it is walked, and the null from listFiles ends that branch.
                String[] children = file.list();
                // The name check comes first, so an empty folder named cache or .cache counts as a
                // cache folder, not an empty one.
                if (file.getName().equals("cache") || file.getName().equals(".cache")) {
                    filesHashMap.get(8).add(filePath);
                } else if (children != null && children.length == 0) {
                    filesHashMap.get(9).add(filePath);
                } else {
                    readSDFiles(file, task);
                }
                // Skips the file steps below for every folder.
                continue;
            }
            // task may be null, which scans without progress reports.
            if (task != null) {
                task.doProgress(filePath);
            }
            long size = file.length();
            // Lower-casing lets IMG.JPG match jpg. A name without a dot gives "", which falls
            // through to other files (7).
            String extension = getFileExtension(filePath.toLowerCase());
            // The checks run in order and the first match wins, so each file lands in exactly one
            // of categories 0 to 4 or 7.
            int type = 7;
            if (Arrays.asList(IMAGES_EXTENSIONS).contains(extension)) {
                type = 0;
            } else if (Arrays.asList(VIDEO_EXTENSIONS).contains(extension)) {
                type = 1;
            } else if (Arrays.asList(AUDIO_EXTENSIONS).contains(extension)) {
                type = 2;
            } else if (isDocument(extension)) {
                type = 3;
            } else if (Arrays.asList(APK_EXTENSIONS).contains(extension)) {
                type = 4;
            }
            addFile(type, filePath, size);
            // Downloads and large files are added on top of the type category. For example, a 20
            // MB video in Download/ goes into lists 1, 5 and 6, and its size is counted in each.
            if (filePath.startsWith(Environment.getExternalStorageDirectory().getPath() + "/Download/")) {
                addFile(5, filePath, size);
            }
            if (size >= LARGE_FILE_SIZE) {
                addFile(6, filePath, size);
            }
        }
    }

    /**
     * Returns true when the extension is in any of these lists, which together make up category 3:
     * Word, PowerPoint, Excel, text, PDF, HTML and XML.
     */
    static boolean isDocument(String extension) {
        for (String[] extensions : new String[][]{DOC_EXTENSIONS, PPT_EXTENSIONS, EXCEL_EXTENSIONS,
                TEXT_EXTENSIONS, PDF_EXTENSIONS, HTML_EXTENSIONS, XML_EXTENSIONS}) {
            if (Arrays.asList(extensions).contains(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the path and adds size to the category total. Both maps must already hold the key,
     * or get returns null and this throws.
     */
    static void addFile(int category, String filePath, long size) {
        filesHashMap.get(category).add(filePath);
        sizesHashMap.put(category, sizesHashMap.get(category) + size);
    }

    /**
     * Adds the images that MediaStore knows and the walk did not list.
     */
    public static void getAllImages(Context context) {
        // Reads only the DATA column, which holds each image's file path, from the external images
        // table.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // A null cursor leaves the lists unchanged.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String filePath = cursor.getString(0);
            // Skips null paths and paths the walk already listed, so a photo found both ways is
            // counted once.
            if (filePath != null && !filesHashMap.get(0).contains(filePath)) {
                // A path MediaStore still lists but that is gone from disk adds 0 bytes, because
                // File.length returns 0 for a missing file.
                addFile(0, filePath, new File(filePath).length());
            }
        }
        cursor.close();
    }

    /**
     * Drops listed paths that no longer exist on disk.
     */
    public static void verifyFiles() {
        // Iterator.remove is used because removing from a list inside a for-each loop would throw
        // ConcurrentModificationException.
        for (List<String> filePaths : filesHashMap.values()) {
            for (Iterator<String> iterator = filePaths.iterator(); iterator.hasNext(); ) {
                if (!new File(iterator.next()).exists()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Sets the category 8 total from the current cache folder list, replacing it rather than
     * adding to it, so this can be rerun after the list changes.
     */
    public static void getCachedFoldersSize() {
        long size = 0;
        for (String filePath : filesHashMap.get(8)) {
            size += getFolderSize(filePath);
        }
        sizesHashMap.put(8, size);
    }

    /**
     * Returns true when storage may be read and written; otherwise asks for it with request code
     * 102, which MainActivity.onRequestPermissionsResult answers.
     */
    public static boolean checkSDCardPermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is asynchronous: false is returned at once, and the answer arrives later in
        // the activity's callback.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        return false;
    }

    public static String fileSizeFormat(long size) {
        // Each loop step divides by 1024 and moves up one unit, stopping at TB however large the
        // value. 3000 gives 2.93 KB, and 11534336 gives 11 MB.
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // The pattern keeps at most two decimals and drops trailing zeros, so 2048 bytes prints as
        // 2 KB, not 2.00 KB.
        return new DecimalFormat("0.##").format(value) + " " + units[unit];
    }

    public static String getExternalTotalSpace() {
        return fileSizeFormat(Environment.getExternalStorageDirectory().getTotalSpace());
    }

    public static String getExternalAvailableSpace() {
        // getUsableSpace counts only the bytes this app may write, which can be less than the free
        // space.
        return fileSizeFormat(Environment.getExternalStorageDirectory().getUsableSpace());
    }

    public static int getExternalAvailableSpacePercent() {
        File root = Environment.getExternalStorageDirectory();
        long total = root.getTotalSpace();
        // Multiplying before dividing keeps the percentage exact to the whole number. 25 GB usable
        // of 100 GB gives 25, and a total of 0 gives 0 instead of dividing by zero.
        return total == 0 ? 0 : (int) (root.getUsableSpace() * 100 / total);
    }

    public static void saveData(Context context, String key, String value) {
        // Stores the value in a private preferences file named after the package. apply writes in
        // the background without waiting.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getData(Context context, String key) {
        // A missing key reads as the empty string.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Posts a notification under id; tapping it opens the home screen.
     */
    public static void showNotification(Context context, int id, String title, String text) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0 (O), and creating one with an existing
        // id is allowed, so this runs on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, MainActivity.class);
        // id doubles as the request code, so notifications with different ids keep separate
        // pending intents. FLAG_UPDATE_CURRENT refreshes the intent for a reused id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Posting again under the same id replaces the earlier notification instead of adding a
        // second one.
        notificationManager.notify(id, builder.build());
    }

    /**
     * Returns the saved latest download once, while it still exists; otherwise "".
     */
    public static String checkLatestDownloadFile(Context context) {
        // The preference holds "" when nothing was saved, which ends the check at once.
        String filePath = getData(context, "latest_download_file");
        if (filePath.isEmpty()) {
            return "";
        }
        // The key is cleared before the existence test, so a saved path is reported at most once,
        // even when the file is already gone.
        saveData(context, "latest_download_file", "");
        return new File(filePath).exists() ? filePath : "";
    }

    public static String getTodate() {
        // Today's date in the device's time zone, with year first and month and day zero-padded.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static int getCurrentHour() {
        // Hour of the day, 0 to 23, in the device's time zone.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static void showMusicFilesNotification(Context context) {
        showSummaryNotification(context, 2, R.string.music_files_found, R.string.files_summary);
    }

    public static void showDownloadFilesNotification(Context context) {
        showSummaryNotification(context, 5, R.string.download_files_found, R.string.files_summary);
    }

    public static void showApkFilesNotification(Context context) {
        showSummaryNotification(context, 4, R.string.apk_files_found, R.string.files_summary);
    }

    /**
     * Cache folders use the folders text because their count is of folders, not files.
     */
    public static void showCachedFilesNotification(Context context) {
        showSummaryNotification(context, 8, R.string.cached_files_found, R.string.folders_summary);
    }

    /**
     * The category doubles as the notification id, so each category has a single notification that
     * a later post replaces.
     */
    static void showSummaryNotification(Context context, int category, int titleId, int textId) {
        // The text resource gets the list size and the formatted byte total, such as 3 and 1.5 MB.
        showNotification(context, category, context.getString(titleId), context.getString(textId,
                filesHashMap.get(category).size(), fileSizeFormat(sizesHashMap.get(category))));
    }

    /**
     * The text after the last dot of the file name, as written; "" when the name has none.
     */
    public static String getFileExtension(String filePath) {
        // Cuts at the last slash first, so a dot in a folder name does not yield an extension:
        // a.b/readme gives "".
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        int dot = fileName.lastIndexOf(".");
        // A trailing dot also gives "", and a leading dot makes the rest the extension: .nomedia
        // gives nomedia, and photo.tar.gz gives gz.
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    public static Drawable getApkIcon(PackageManager packageManager, String filePath) {
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(filePath, 0);
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            // Files that cannot be parsed as a package get the system's default activity icon.
            return packageManager.getDefaultActivityIcon();
        }
        // The archive is not installed, so its icon is read from the file itself.
        packageInfo.applicationInfo.sourceDir = filePath;
        packageInfo.applicationInfo.publicSourceDir = filePath;
        return packageInfo.applicationInfo.loadIcon(packageManager);
    }

    public static Bitmap getImageThumbnailIcon(String filePath) {
        // The whole image is decoded at full size, then scaled and centre-cropped to 96 × 96.
        return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath), THUMBNAIL_SIZE, THUMBNAIL_SIZE);
    }

    public static Bitmap getVideoThumbnailIcon(String filePath) {
        // MINI_KIND asks the platform for its smaller thumbnail of a video frame.
        return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /**
     * A file's length, or the summed length of everything inside a folder.
     */
    public static long getFolderSize(String filePath) {
        File file = new File(filePath);
        // listFiles is null for plain files and for folders that cannot be read; both count as
        // their own length.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            // Recurses into every child, so the total covers all nested files.
            size += getFolderSize(child.getPath());
        }
        return size;
    }

    /**
     * Deletes a file, or a folder with everything in it, and returns the bytes freed.
     */
    public static long deleteFile(String filePath) {
        File file = new File(filePath);
        File[] children = file.listFiles();
        // The size is read before deleting because length is 0 once the file is gone. A failed
        // delete frees 0.
        if (children == null) {
            long size = file.length();
            return file.delete() ? size : 0;
        }
        long size = 0;
        for (File child : children) {
            size += deleteFile(child.getPath());
        }
        // The folder itself is deleted once emptied. Its result does not change the count, which
        // covers only the bytes of files.
        file.delete();
        return size;
    }

    public static String getDate(long time) {
        // Date and time to the minute in the default time zone. The details screen's date line is
        // expected to match this format.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }
}
