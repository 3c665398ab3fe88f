/*
 * Holds one reply to a message, with sender id, names and role, reply text, creation date and a
 * list of reply attachments, mapped by Gson and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor, reached through CREATOR, move only the six scalar
 * fields, in the same order. An instance rebuilt from a parcel therefore has replyAttachments null
 * whatever the original held. ResidentMessage parcels its list of replies through
 * MessageReply.CREATOR, so these bytes sit inside its stream.
 */
package com.calvemex.betterleasing.parcel.reply;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MessageReply implements Parcelable {
    /**
     * Android finds this creator by name; ResidentMessage also passes it to createTypedArrayList
     * to rebuild its reply list.
     */
    public static final Creator<MessageReply> CREATOR = new Creator<MessageReply>() {
        @Override
        public MessageReply createFromParcel(Parcel source) {
            return new MessageReply(source);
        }

        @Override
        public MessageReply[] newArray(int size) {
            return new MessageReply[size];
        }
    };
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("senderId")
    private Integer senderId;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("senderFirstName")
    private String senderFirstName;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("senderLastName")
    private String senderLastName;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("senderRole")
    private String senderRole;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("replyMessage")
    private String replyMessage;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("createDate")
    private String createDate;
    /**
     * Null until Gson or setReplyAttachments fills it; ReplyAttachment does not implement
     * Parcelable, so it cannot go through writeTypedList.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("replyAttachments")
    private List<ReplyAttachment> replyAttachments = null;

    // Reply attachments are not part of the parcel
    protected MessageReply(Parcel in) {
        // Consumes bytes in the order writeToParcel produced them: a presence byte with an
        // optional int for senderId, then five strings.
        if (in.readByte() == 0) {
            senderId = null;
        } else {
            senderId = in.readInt();
        }
        this.senderFirstName = in.readString();
        this.senderLastName = in.readString();
        this.senderRole = in.readString();
        this.replyMessage = in.readString();
        this.createDate = in.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCreateDate() {
        return createDate;
    }

    public List<ReplyAttachment> getReplyAttachments() {
        return replyAttachments;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    public String getSenderFirstName() {
        return senderFirstName;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public String getSenderLastName() {
        return senderLastName;
    }

    public String getSenderRole() {
        return senderRole;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setReplyAttachments(List<ReplyAttachment> replyAttachments) {
        this.replyAttachments = replyAttachments;
    }

    public void setReplyMessage(String replyMessage) {
        this.replyMessage = replyMessage;
    }

    public void setSenderFirstName(String senderFirstName) {
        this.senderFirstName = senderFirstName;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public void setSenderLastName(String senderLastName) {
        this.senderLastName = senderLastName;
    }

    public void setSenderRole(String senderRole) {
        this.senderRole = senderRole;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A lone 0 byte stands for a null senderId; otherwise 1 then the int. For senderId 7 the
        // stream holds 1, 7, and the constructor reads it back the same way.
        if (this.senderId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.senderId);
        }
        // These five strings must keep this order; inside a parcelled ResidentMessage a mismatch
        // here would also corrupt the read and isRead bytes that follow the reply list.
        dest.writeString(this.senderFirstName);
        dest.writeString(this.senderLastName);
        dest.writeString(this.senderRole);
        dest.writeString(this.replyMessage);
        dest.writeString(this.createDate);
    }
}
