/*
 * Holds one message record, with sender names, read state, attachments and replies, as both a
 * Gson-mapped bean and an Android Parcelable. Gson maps each @Expose field to the JSON key named
 * in its @SerializedName. To move an instance between components, writeToParcel flattens the
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order. Nullable Integers carry a presence byte before the value and nullable Booleans
 * a three-state byte, while the attachment and reply lists are handed to the Attachment and
 * MessageReply creators, so every change to one side must be mirrored on the other.
 */
package com.calvemex.betterleasing.parcel.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.calvemex.betterleasing.attachment.Attachment;
import com.calvemex.betterleasing.parcel.reply.MessageReply;

import java.util.List;

public class ResidentMessage implements Parcelable {
    /**
     * Android looks up this static field by name to rebuild instances; createFromParcel defers to
     * the protected constructor, and newArray only allocates an array of the requested length with
     * every slot null.
     */
    public static final Creator<ResidentMessage> CREATOR = new Creator<ResidentMessage>() {
        @Override
        public ResidentMessage createFromParcel(Parcel source) {
            return new ResidentMessage(source);
        }

        @Override
        public ResidentMessage[] newArray(int size) {
            return new ResidentMessage[size];
        }
    };
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("subject")
    private String subject;
    @Expose
    @SerializedName("residentId")
    private Integer residentId;
    @Expose
    @SerializedName("messageType")
    private String messageType;
    @Expose
    @SerializedName("isUrgent")
    private Integer isUrgent;
    @Expose
    @SerializedName("createDate")
    private String createDate;
    @Expose
    @SerializedName("rentalSiteId")
    private Integer rentalSiteId;
    @Expose
    @SerializedName("firstName")
    private String firstName;
    @Expose
    @SerializedName("lastName")
    private String lastName;
    @Expose
    @SerializedName("readBy")
    private String readBy;
    @Expose
    @SerializedName("readDate")
    private String readDate;
    /**
     * Starts null rather than empty, and a null list written by writeTypedList comes back null, so
     * callers of getAttachments must handle null.
     */
    @Expose
    @SerializedName("attachments")
    private List<Attachment> attachments = null;
    /**
     * Each reply is parcelled by MessageReply, which leaves out its reply attachments, so replies
     * in an unparcelled copy have null replyAttachments.
     */
    @Expose
    @SerializedName("inquiryReplies")
    private List<MessageReply> inquiryReplies = null;
    /**
     * Kept apart from isRead below: each comes from its own JSON key and is parcelled as its own
     * byte, so setting one never changes the other.
     */
    @Expose
    @SerializedName("read")
    private Boolean read;
    @Expose
    @SerializedName("isRead")
    private Boolean isRead;

    /**
     * Reads in exactly the order writeToParcel wrote; a Parcel stores no field names, so one
     * skipped or reordered read shifts every later value.
     */
    protected ResidentMessage(Parcel in) {
        this.id = in.readString();
        this.message = in.readString();
        this.subject = in.readString();
        // Presence byte: 0 means the writer had null and no int follows; any other value means an
        // int follows. For residentId 42 the stream holds 1 then 42.
        if (in.readByte() == 0) {
            residentId = null;
        } else {
            residentId = in.readInt();
        }
        this.messageType = in.readString();
        if (in.readByte() == 0) {
            isUrgent = null;
        } else {
            isUrgent = in.readInt();
        }
        this.createDate = in.readString();
        if (in.readByte() == 0) {
            rentalSiteId = null;
        } else {
            rentalSiteId = in.readInt();
        }
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.readBy = in.readString();
        this.readDate = in.readString();
        // Count -1, which writeTypedList writes for a null list, gives null here instead of an
        // empty list; otherwise each element is rebuilt by Attachment.CREATOR.
        this.attachments = in.createTypedArrayList(Attachment.CREATOR);
        this.inquiryReplies = in.createTypedArrayList(MessageReply.CREATOR);
        // Decodes the three-state byte: 0 gives null, 1 gives true, and any other value, normally
        // 2, gives false.
        byte readBoolean = in.readByte();
        this.read = readBoolean == 0 ? null : (readBoolean == 1);
        byte isReadBoolean = in.readByte();
        this.isRead = isReadBoolean == 0 ? null : (isReadBoolean == 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getId() {
        return id;
    }

    public List<MessageReply> getInquiryReplies() {
        return inquiryReplies;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public Integer getIsUrgent() {
        return isUrgent;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageType() {
        return messageType;
    }

    public Boolean getRead() {
        return read;
    }

    public String getReadBy() {
        return readBy;
    }

    public String getReadDate() {
        return readDate;
    }

    public Integer getRentalSiteId() {
        return rentalSiteId;
    }

    public Integer getResidentId() {
        return residentId;
    }

    public String getSubject() {
        return subject;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInquiryReplies(List<MessageReply> inquiryReplies) {
        this.inquiryReplies = inquiryReplies;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public void setIsUrgent(Integer isUrgent) {
        this.isUrgent = isUrgent;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public void setReadBy(String readBy) {
        this.readBy = readBy;
    }

    public void setReadDate(String readDate) {
        this.readDate = readDate;
    }

    public void setRentalSiteId(Integer rentalSiteId) {
        this.rentalSiteId = rentalSiteId;
    }

    public void setResidentId(Integer residentId) {
        this.residentId = residentId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Must stay field for field in step with the Parcel constructor; flags is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.message);
        dest.writeString(this.subject);
        // writeInt cannot carry null, so null is written as a lone 0 byte and a value as 1
        // followed by the int.
        if (this.residentId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.residentId);
        }
        dest.writeString(this.messageType);
        if (this.isUrgent == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.isUrgent);
        }
        dest.writeString(this.createDate);
        if (this.rentalSiteId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.rentalSiteId);
        }
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.readBy);
        dest.writeString(this.readDate);
        // Writes -1 for a null list, otherwise the count followed by each element through its own
        // writeToParcel; the reply list must follow the attachment list to match the reads.
        dest.writeTypedList(this.attachments);
        dest.writeTypedList(this.inquiryReplies);
        // Nullable booleans: 0 = null, 1 = true, 2 = false
        dest.writeByte((byte) (read == null ? 0 : read ? 1 : 2));
        dest.writeByte((byte) (isRead == null ? 0 : isRead ? 1 : 2));
    }
}
