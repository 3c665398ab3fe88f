/*
 * Holds one file attached to a reply, with id, file name, type, size, link and creation date,
 * filled from JSON by Gson through the @SerializedName keys. Unlike MessageReply, which holds a
 * list of these, it does not implement Parcelable, so that list does not survive when a
 * MessageReply is parcelled.
 */
package com.calvemex.betterleasing.parcel.reply;

public class ReplyAttachment {
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("id")
    private String id;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("fileName")
    private String fileName;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("fileType")
    private String fileType;
    /**
     * An Integer rather than an int, so it stays null when the JSON omits the key or sends null,
     * and getFileSizeKB can return null.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("fileSizeKB")
    private Integer fileSizeKB;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("url")
    private String url;
    /**
     * Kept as the raw JSON string; nothing here parses or checks its format.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("createDate")
    private String createDate;

    public String getCreateDate() {
        return createDate;
    }

    public String getFileName() {
        return fileName;
    }

    public Integer getFileSizeKB() {
        return fileSizeKB;
    }

    public String getFileType() {
        return fileType;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSizeKB(Integer fileSizeKB) {
        this.fileSizeKB = fileSizeKB;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
