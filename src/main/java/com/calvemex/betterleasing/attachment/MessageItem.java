package com.calvemex.betterleasing.attachment;

/**
 * One entry of the dashboard's message list (Dashboard.messages).
 */
public class MessageItem {
    /**
     * attachmentSize is a nullable Integer, unlike the two booleans.
     */
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "attachmentSize")
    private Integer attachmentSize;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "createDate")
    private String createDate;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "id")
    private String id;
    /**
     * isRead and isUrgent are primitive booleans, so an absent value reads as false, never null.
     * Their setters are named setRead and setUrgent.
     */
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "isRead")
    private boolean isRead;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "isUrgent")
    private boolean isUrgent;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "message")
    private String message;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "messageModel")
    private String messageModel;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "messageType")
    private String messageType;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "subject")
    private String subject;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "updateDate")
    private String updateDate;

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
