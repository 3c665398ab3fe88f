/*
 * Holds eight plain strings describing a device and a message: subject, id, description,
 * timestamp, model, Google account, blAccount and carrier, with no JSON or Parcel mapping of its
 * own. Fields are set either by the eight-argument constructor or by the empty constructor
 * followed by setters.
 */
package com.calvemex.betterleasing.report;

public class DeviceReport
{
    private String messaageSubject;
    private String messaageId;
    private String messageDesc;
    private String timeStamp;
    private String model;
    private String googleAccount;
    private String blAccount;
    private String carrier;

    /**
     * Parameters come in a different order from the fields, carrier first and message id last, so
     * new DeviceReport(c, b, g, m, t, d, s, i) sets carrier c, blAccount b, googleAccount g, model
     * m, timeStamp t, messageDesc d, messaageSubject s and messaageId i.
     */
    public DeviceReport(String carrer, String blAccnt, String gglAccnt, String mdl,
                        String timeStp, String msgDesc,
                        String msgSbjt, String msgId)
    {

        this.messaageSubject = msgSbjt;
        this.messaageId = msgId;
        this.messageDesc = msgDesc;
        this.timeStamp = timeStp;
        this.model = mdl;
        this.googleAccount = gglAccnt;
        this.blAccount = blAccnt;
        this.carrier = carrer;
    }


    /**
     * Leaves every field null until the setters are called.
     */
    public DeviceReport() {}


    public String getBlAccount() {
        return blAccount;
    }


    public String getCarrier() {
        return carrier;
    }


    public String getGoogleAccount() {
        return googleAccount;
    }


    public String getMessaageId() {
        return messaageId;
    }


    public String getMessaageSubject() {
        return messaageSubject;
    }


    public String getMessageDesc() {
        return messageDesc;
    }


    public String getModel() {
        return model;
    }


    public String getTimeStamp() {
        return timeStamp;
    }


    public void setBlAccount(String blAccount) {
        this.blAccount = blAccount;
    }


    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }


    public void setGoogleAccount(String googleAccount) {
        this.googleAccount = googleAccount;
    }


    public void setMessaageId(String messaageId) {
        this.messaageId = messaageId;
    }


    public void setMessaageSubject(String messaageSubject) {
        this.messaageSubject = messaageSubject;
    }


    public void setMessageDesc(String messageDesc) {
        this.messageDesc = messageDesc;
    }


    public void setModel(String model) {
        this.model = model;
    }


    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

}
