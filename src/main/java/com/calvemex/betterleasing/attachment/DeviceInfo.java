/*
 * Plain holder that pairs a device's carrier, model, Google account and a timestamp string with
 * the User it belongs to. With no Gson annotations here, serializing it through Gson uses the
 * field names themselves as JSON keys, while the nested User keeps its own @SerializedName keys.
 * getUser returns the stored reference itself.
 */
package com.calvemex.betterleasing.attachment;

public class DeviceInfo {

    private String carrier;
    private String model;
    private String googleAccount;
    private String timeStamp;
    private User user;

    public DeviceInfo(String carrier, String model, String googleAccount,
                      String timeStamp, User user) {
        this.carrier = carrier;
        this.model = model;
        this.googleAccount = googleAccount;
        this.timeStamp = timeStamp;
        this.user = user;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getGoogleAccount() {
        return googleAccount;
    }

    public String getModel() {
        return model;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public User getUser() {
        return user;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setGoogleAccount(String googleAccount) {
        this.googleAccount = googleAccount;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
