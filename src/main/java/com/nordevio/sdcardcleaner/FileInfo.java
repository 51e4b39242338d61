/*
 * Holds one file's path, checked flag, icon and size for display, plus a comparator that orders
 * such entries by size, largest first.
 */
package com.nordevio.sdcardcleaner;

import android.graphics.drawable.Drawable;

import java.util.Comparator;

public class FileInfo {
    String filePath;
    boolean isChecked;
    Drawable fileDrawable;
    long size;

    public boolean isChecked() {
        return isChecked;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
        // A new path drops any size kept for the old one, leaving -1 until setSize is called
        // again.
        setSize(-1);
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public Drawable getFileDrawable() {
        return fileDrawable;
    }

    public void setFileDrawable(Drawable fileDrawable) {
        this.fileDrawable = fileDrawable;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public static class SizeComparator implements Comparator<FileInfo> {

        @Override
        public int compare(FileInfo p1, FileInfo p2) {
            // Arguments are swapped to sort descending: sizes 5 and 9 give a positive result, so
            // the 9 entry comes first and -1 entries sort last.
            return Long.compare(p2.getSize(), p1.getSize());
        }
    }

}
