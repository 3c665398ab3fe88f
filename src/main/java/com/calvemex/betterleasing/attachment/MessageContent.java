package com.calvemex.betterleasing.attachment;

/**
 * Message body fields without sender or attachment data. isUrgent is a nullable Integer here,
 * unlike the boolean in MessageItem.
 */
public class MessageContent {

    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "isUrgent")
    private Integer isUrgent;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "message")
    private String message;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "messageType")
    private String messageType;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "subject")
    private String subject;

    public Integer getIsUrgent() {
        return isUrgent;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getSubject() {
        return subject;
    }

    public void setIsUrgent(Integer isUrgent) {
        this.isUrgent = isUrgent;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
