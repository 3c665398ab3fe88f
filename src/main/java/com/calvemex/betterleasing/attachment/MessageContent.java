/*
 * Carries a message's urgency, body, type and subject, which Gson maps from the listed JSON keys.
 * With only the implicit no-argument constructor, a new instance starts with every field null.
 */
package com.calvemex.betterleasing.attachment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageContent {

    /**
     * Integer rather than boolean here, so the JSON value for this key must be a number or null;
     * MessageItem maps the same key to a boolean.
     */
    @Expose
    @SerializedName("isUrgent")
    private Integer isUrgent;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("messageType")
    private String messageType;
    @Expose
    @SerializedName("subject")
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
