/*
 * One entry in a message list as parsed by Gson. Ids, dates and type are kept as strings,
 * attachmentSize as a nullable Integer, and the read and urgent flags as primitive booleans. The
 * boolean accessors use isX and setX names, which do not affect the JSON mapping because Gson
 * binds fields directly.
 */
package com.calvemex.betterleasing.attachment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageItem {
    @Expose
    @SerializedName("attachmentSize")
    private Integer attachmentSize;
    @Expose
    @SerializedName("createDate")
    private String createDate;
    @Expose
    @SerializedName("id")
    private String id;
    /**
     * Primitive, so a missing "isRead" key leaves false, and the JSON value must be a boolean
     * rather than a number, unlike the Integer isUrgent in MessageContent and ResidentMessage.
     */
    @Expose
    @SerializedName("isRead")
    private boolean isRead;
    @Expose
    @SerializedName("isUrgent")
    private boolean isUrgent;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("messageModel")
    private String messageModel;
    @Expose
    @SerializedName("messageType")
    private String messageType;
    @Expose
    @SerializedName("subject")
    private String subject;
    @Expose
    @SerializedName("updateDate")
    private String updateDate;

    /**
     * Null when the key is absent, unlike the boolean flags, so callers that unbox it must check
     * first.
     */
    public Integer getAttachmentSize() {
        return attachmentSize;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageModel() {
        return messageModel;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getSubject() {
        return subject;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isUrgent() {
        return isUrgent;
    }

    public void setAttachmentSize(Integer attachmentSize) {
        this.attachmentSize = attachmentSize;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageModel(String messageModel) {
        this.messageModel = messageModel;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setUrgent(boolean urgent) {
        isUrgent = urgent;
    }
}
