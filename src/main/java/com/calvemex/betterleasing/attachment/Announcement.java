/*
 * Gson model of one announcement: each field is filled from the JSON key named in its
 * SerializedName and stays null when that key is missing. createDate stays a raw string, which
 * AnnouncementAdapter converts and parses when it shows it.
 */
package com.calvemex.betterleasing.attachment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One announcement, as listed in the dashboard and in the announcement pages.
 */
public class Announcement {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("subject")
    private String subject;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("createDate")
    private String createDate;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getCreateDate() {
        return createDate;
    }
}
