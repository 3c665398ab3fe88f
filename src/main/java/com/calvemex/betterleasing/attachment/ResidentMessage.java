package com.calvemex.betterleasing.attachment;

/**
 * A message with its sender's names, resident and site ids, and attachments.
 */
public class ResidentMessage {

    /**
     * Typed as Object, so whatever value is assigned is kept as is. Callers must check its runtime
     * type before use.
     */
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "attachments")
    private Object attachments;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "createDate")
    private String createDate;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "firstName")
    private String firstName;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "id")
    private String id;
    /**
     * Integer rather than boolean, so an absent value stays null and is not false.
     */
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "isUrgent")
    private Integer isUrgent;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "lastName")
    private String lastName;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "message")
    private String message;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "messageType")
    private String messageType;
    /**
     * rentalSiteId and residentId are nullable Integers; unset values stay null.
     */
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "rentalSiteId")
    private Integer rentalSiteId;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "residentId")
    private Integer residentId;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "subject")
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
