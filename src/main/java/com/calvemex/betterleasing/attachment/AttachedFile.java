/*
 * Value object for one row of the new-message file list. NewMessageFragment creates it unuploaded,
 * with the file name's extension as type, and replaces it with an uploaded copy holding the stored
 * file's URL.
 */
package com.calvemex.betterleasing.attachment;

/**
 * A file picked for a new message: its type ("pdf" or an image type), its path or URI, and
 * whether its upload has finished.
 */
public class AttachedFile {
    private String fileType;
    private String file;
    private boolean fileUploaded;

    public AttachedFile(String fileType, String file, boolean fileUploaded) {
        this.fileType = fileType;
        this.file = file;
        this.fileUploaded = fileUploaded;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFile() {
        return file;
    }

    public boolean isFileUploaded() {
        return fileUploaded;
    }
}
