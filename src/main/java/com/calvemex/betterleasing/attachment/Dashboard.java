/*
 * Groups the lists a dashboard response carries (announcements, message items, payments and
 * maintenance requests), which Gson fills from the matching JSON keys. Every field starts as null,
 * so any key missing from the JSON leaves its list null and callers must check before iterating.
 */
package com.calvemex.betterleasing.attachment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Dashboard implements Parcelable {
    public static final Creator<Dashboard> CREATOR = new Creator<Dashboard>() {
        @Override
        public Dashboard createFromParcel(Parcel in) {
            return new Dashboard(in);
        }

        @Override
        public Dashboard[] newArray(int size) {
            return new Dashboard[size];
        }
    };
    @Expose
    @SerializedName("announcements")
    private List<Announcement> announcements = null;
    @Expose
    @SerializedName("messages")
    private List<MessageItem> messages = null;
    /**
     * Payments and maintenance requests are typed List<Object>, so Gson fills them with generic
     * values (maps, lists, strings, doubles, booleans) rather than model classes.
     */
    @Expose
    @SerializedName("payments")
    private List<Object> payments = null;
    @Expose
    @SerializedName("maintenanceRequests")
    private List<Object> maintenanceRequests = null;

    public Dashboard() {
    }

    private Dashboard(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Announcement> getAnnouncements() {
        return announcements;
    }

    /**
     * Declared to return Object, so a caller must cast to List before using list operations, even
     * though the setter takes a List<Object>.
     */
    public Object getMaintenanceRequests() {
        return maintenanceRequests;
    }

    public List<MessageItem> getMessages() {
        return messages;
    }

    public Object getPayments() {
        return payments;
    }

    public void setAnnouncements(List<Announcement> announcements) {
        this.announcements = announcements;
    }

    public void setMaintenanceRequests(List<Object> maintenanceRequests) {
        this.maintenanceRequests = maintenanceRequests;
    }

    public void setMessages(List<MessageItem> messages) {
        this.messages = messages;
    }

    public void setPayments(List<Object> payments) {
        this.payments = payments;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
