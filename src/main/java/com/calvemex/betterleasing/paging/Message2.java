/*
 * Gson model of one message in a page of results. Each field is marked @Expose, so a Gson instance
 * that excludes unexposed fields still maps all of them, and @SerializedName ties each field to
 * its JSON key. Gson sets the fields directly by reflection, so the setters matter only to
 * application code. Dates are kept as raw strings and are never parsed here.
 */
package com.calvemex.betterleasing.paging;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Message2 {

    @Expose
    @SerializedName("buildingNumber")
    private String buildingNumber;
    @Expose
    @SerializedName("createDate")
    private String createDate;
    /**
     * Boxed, so a missing key leaves it null; unboxing getHasAttachment() in a condition would
     * then throw a NullPointerException.
     */
    @Expose
    @SerializedName("hasAttachment")
    private Boolean hasAttachment;
    /**
     * Kept as a string, so ids are compared as text, not as numbers.
     */
    @Expose
    @SerializedName("id")
    private String id;
    /**
     * Primitive, so a missing or null key leaves it false; an absent value cannot be told apart
     * from an explicit false.
     */
    @Expose
    @SerializedName("isArchivedByResident")
    private boolean isArchivedByResident;
    @Expose
    @SerializedName("isRead")
    private boolean isRead;
    @Expose
    @SerializedName("isUrgent")
    private boolean isUrgent;
    @Expose
    @SerializedName("message")
    private String message;
    /**
     * Raw string; FirebaseMessaging passes the push data value with the same key to Home as the
     * "messageModel" extra.
     */
    @Expose
    @SerializedName("messageModel")
    private String messageModel;
    @Expose
    @SerializedName("messageType")
    private String messageType;
    @Expose
    @SerializedName("readDate")
    private String readDate;
    /**
     * Boxed Integer: null when the key is absent, not 0.
     */
    @Expose
    @SerializedName("replyCount")
    private Integer replyCount;
    @Expose
    @SerializedName("senderName")
    private String senderName;
    @Expose
    @SerializedName("subject")
    private String subject;
    @Expose
    @SerializedName("unitNumber")
    private String unitNumber;
    @Expose
    @SerializedName("updateDate")
    private String updateDate;

    public String getBuildingNumber() {
        return buildingNumber;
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

    public boolean isArchivedByResident() {
        return isArchivedByResident;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isUrgent() {
        return isUrgent;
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

    public String getReadDate() {
        return readDate;
    }

    public Integer getReplyCount() {
        return replyCount;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSubject() {
        return subject;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    /**
     * The setter is named without the "is" prefix, but Gson reads and writes the field itself, so
     * this name does not affect JSON mapping.
     */
    public void setArchivedByResident(boolean isArchivedByResident) {
        this.isArchivedByResident = isArchivedByResident;
    }

    public void setBuildingNumber(String buildingNumber) {
        this.buildingNumber = buildingNumber;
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

    public void setReadDate(String readDate) {
        this.readDate = readDate;
    }

    public void setReplyCount(Integer replyCount) {
        this.replyCount = replyCount;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setUrgent(boolean isUrgent) {
        this.isUrgent = isUrgent;
    }

}
