/*
 * Gson model for one page returned by loadAnnouncements: the page's announcements and the flag a
 * caller checks before asking for the next page.
 */
package com.calvemex.betterleasing.message;

import com.calvemex.betterleasing.attachment.Announcement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of announcements; last is true on the final page.
 */
public class MessagePage {
    @Expose
    @SerializedName("content")
    private List<Announcement> content;
    @Expose
    @SerializedName("last")
    private boolean last;

    public List<Announcement> getContent() {
        return content;
    }

    public boolean getLast() {
        return last;
    }
}
