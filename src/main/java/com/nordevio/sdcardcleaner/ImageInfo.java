/*
 * Plain holder for one row of the image summary: a folder label, how many entries fell into that
 * group, and their summed size, filled through setters and read back through getters.
 */
package com.nordevio.sdcardcleaner;

public class ImageInfo {

    String folderName;
    long fileNumber;
    long fileSize;

    public long getFileNumber() {
        return fileNumber;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFileNumber(long fileNumber) {
        this.fileNumber = fileNumber;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
}
