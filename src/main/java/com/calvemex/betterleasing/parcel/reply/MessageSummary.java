/*
 * Holds a message as shown in a summary, with sender and company ids and names, two type strings,
 * attachment, read and archived flags and an attachment list, mapped from JSON by Gson and passed
 * between Android components as a Parcelable. writeToParcel flattens the fields in a fixed order
 * and the Parcel constructor, reached through CREATOR, reads them back in that order. Strings go
 * directly, nullable Integers behind a presence byte, nullable Booleans as a three-state byte, and
 * the attachment list through Attachment.CREATOR. Both methods must change together, since a
 * Parcel stores values without names.
 */
package com.calvemex.betterleasing.parcel.reply;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvemex.betterleasing.attachment.Attachment;

import java.util.List;

public class MessageSummary implements Parcelable {
    /**
     * Android finds this creator by name; createFromParcel defers to the protected constructor and
     * newArray only allocates an array of the requested size.
     */
    public static final Creator<MessageSummary> CREATOR = new Creator<MessageSummary>() {
        @Override
        public MessageSummary createFromParcel(Parcel source) {
            return new MessageSummary(source);
        }

        @Override
        public MessageSummary[] newArray(int size) {
            return new MessageSummary[size];
        }
    };
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("id")
    private String id;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("message")
    private String message;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("subject")
    private String subject;
    /**
     * Separate from messageType below; each is read from its own JSON key and parcelled as its own
     * string, type first.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("type")
    private String type;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("messageType")
    private String messageType;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("senderId")
    private Integer senderId;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("senderName")
    private String senderName;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("companyId")
    private Integer companyId;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("companyName")
    private String companyName;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("createDate")
    private String createDate;
    /**
     * Filled from its own JSON key independently of the attachments list; nothing in this class
     * keeps the flag and the list in agreement.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("hasAttachment")
    private Boolean hasAttachment;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("isRead")
    private Boolean isRead;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("isArchivedByResident")
    private Boolean isArchivedByResident;
    /**
     * Starts null rather than empty, and a null list survives parcelling as null, so
     * getAttachments can return null.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("attachments")
    private List<Attachment> attachments = null;

    /**
     * Reads in the exact order writeToParcel wrote: five strings, senderId, senderName, companyId,
     * two strings, three flag bytes, then the attachment list.
     */
    protected MessageSummary(Parcel in) {
        this.id = in.readString();
        this.message = in.readString();
        this.subject = in.readString();
        this.type = in.readString();
        this.messageType = in.readString();
        // Presence byte: 0 means null and no int follows, anything else means an int follows; for
        // companyId 12 the stream holds 1 then 12.
        if (in.readByte() == 0) {
            senderId = null;
        } else {
            senderId = in.readInt();
        }
        this.senderName = in.readString();
        if (in.readByte() == 0) {
            companyId = null;
        } else {
            companyId = in.readInt();
        }
        this.companyName = in.readString();
        this.createDate = in.readString();
        // Three-state decode: 0 gives null, 1 gives true, any other byte, normally 2, gives false.
        // For hasAttachment true, isRead null and isArchivedByResident false the three bytes are
        // 1, 0, 2.
        byte b = in.readByte();
        this.hasAttachment = b == 0 ? null : (b == 1);
        byte b1 = in.readByte();
        this.isRead = b1 == 0 ? null : (b1 == 1);
        byte b2 = in.readByte();
        this.isArchivedByResident = b2 == 0 ? null : (b2 == 1);
        // Read last because the list is written last; a count of -1 gives null rather than an
        // empty list.
        this.attachments = in.createTypedArrayList(Attachment.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public Boolean getHasAttachment() {
        return hasAttachment;
    }

    public String getId() {
        return id;
    }

    public Boolean getIsArchivedByResident() {
        return isArchivedByResident;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageType() {
        return messageType;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSubject() {
        return subject;
    }

    public String getType() {
        return type;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setHasAttachment(Boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsArchivedByResident(Boolean isArchivedByResident) {
        this.isArchivedByResident = isArchivedByResident;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Must mirror the constructor field for field; flags is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.message);
        dest.writeString(this.subject);
        dest.writeString(this.type);
        dest.writeString(this.messageType);
        // writeInt cannot carry null, so null becomes a lone 0 byte and a value becomes 1 followed
        // by the int.
        if (this.senderId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.senderId);
        }
        dest.writeString(this.senderName);
        if (this.companyId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.companyId);
        }
        dest.writeString(this.companyName);
        dest.writeString(this.createDate);
        // Nullable booleans: 0 = null, 1 = true, 2 = false
        dest.writeByte((byte) (hasAttachment == null ? 0 : hasAttachment ? 1 : 2));
        dest.writeByte((byte) (isRead == null ? 0 : isRead ? 1 : 2));
        dest.writeByte((byte) (isArchivedByResident == null ? 0 : isArchivedByResident ? 1 : 2));
        // Writes -1 for a null list, otherwise the count followed by each Attachment's own parcel
        // form.
        dest.writeTypedList(this.attachments);
    }
}
