/*
 * A message record holding its sender's first and last name and residentId, its rentalSiteId, and
 * its subject, body, type, urgency, creation date and attachments, all mapped by Gson from the
 * listed keys. Every numeric field is a boxed Integer, so an absent key stays null, and unboxing
 * it without a check throws. attachments is typed Object, which leaves its shape to whatever the
 * JSON holds.
 */
package com.calvemex.betterleasing.attachment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResidentMessage {

    /**
     * With an Object target, Gson builds generic values: a JSON array becomes a List, an object a
     * Map and a number a Double. Callers must therefore inspect the runtime type before using the
     * value.
     */
    @Expose
    @SerializedName("attachments")
    private Object attachments;
    @Expose
    @SerializedName("createDate")
    private String createDate;
    @Expose
    @SerializedName("firstName")
    private String firstName;
    @Expose
    @SerializedName("id")
    private String id;
    /**
     * A numeric flag here, as in MessageContent, whereas MessageItem reads the same key as a
     * boolean.
     */
    @Expose
    @SerializedName("isUrgent")
    private Integer isUrgent;
    @Expose
    @SerializedName("lastName")
    private String lastName;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("messageType")
    private String messageType;
    @Expose
    @SerializedName("rentalSiteId")
    private Integer rentalSiteId;
    @Expose
    @SerializedName("residentId")
    private Integer residentId;
    @Expose
    @SerializedName("subject")
    private String subject;

    public Object getAttachments() {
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

    public Integer getRentalSiteId() {
        return rentalSiteId;
    }

    public Integer getResidentId() {
        return residentId;
    }

    public String getSubject() {
        return subject;
    }

    public void setAttachments(Object attachments) {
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

    public void setRentalSiteId(Integer rentalSiteId) {
        this.rentalSiteId = rentalSiteId;
    }

    public void setResidentId(Integer residentId) {
        this.residentId = residentId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
