/*
 * Holds one rental site's display data (name, logo URL, text, accent and background colours,
 * phone), which Gson maps from the JSON keys in each @SerializedName. The object can travel
 * between Android components either through a Parcel or by Java serialization. writeToParcel and
 * the private Parcel constructor are a matched pair: they must write and read the same fields in
 * the same order. Within that pair, rentalSiteId is carried behind a one-byte presence flag. The
 * getters and setters are plain field reads and writes with no validation.
 */
package com.calvemex.betterleasing.attachment;

import com.google.gson.annotations.SerializedName;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Apartment implements Parcelable, Serializable {
    /**
     * Parcelable contract: Android finds this static CREATOR by reflection and uses it to rebuild
     * Apartment objects and arrays from a parcel.
     */
    public static final Creator<Apartment> CREATOR = new Creator<Apartment>() {
        @Override
        public Apartment createFromParcel(Parcel in) {
            return new Apartment(in);
        }

        @Override
        public Apartment[] newArray(int size) {
            return new Apartment[size];
        }
    };
    @SerializedName("rentalSiteId")
    private Integer rentalSiteId;
    @SerializedName("name")
    private String apartmentName;
    @SerializedName("logoUrl")
    private String apartmentLogo;
    @SerializedName("textColor")
    private String apartmentTextColor;
    @SerializedName("accentColor")
    private String apartmentAccentColor;
    @SerializedName("bgColor")
    private String apartmentBackgroundColor;
    @SerializedName("phone")
    private String phone;

    public Apartment() {
    }

    /**
     * Mirrors writeToParcel step for step. A flag byte of 0 means the id was null and no int
     * follows; any other value means an int follows, so bytes 1 then 42 give rentalSiteId 42.
     */
    private Apartment(Parcel in) {
        if (in.readByte() == 0) {
            rentalSiteId = null;
        } else {
            rentalSiteId = in.readInt();
        }
        // Parcel strings carry their own null marker, so these six fields need no presence byte,
        // but they must be read in exactly the order written.
        apartmentName = in.readString();
        apartmentLogo = in.readString();
        apartmentTextColor = in.readString();
        apartmentAccentColor = in.readString();
        apartmentBackgroundColor = in.readString();
        phone = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getApartmentAccentColor() {
        return apartmentAccentColor;
    }

    public String getApartmentBackgroundColor() {
        return apartmentBackgroundColor;
    }

    public String getApartmentLogo() {
        return apartmentLogo;
    }

    public String getApartmentName() {
        return apartmentName;
    }

    public String getApartmentTextColor() {
        return apartmentTextColor;
    }

    public String getPhone() {
        return phone;
    }

    public Integer getRentalSiteId() {
        return rentalSiteId;
    }

    public void setApartmentAccentColor(String apartmentAccentColor) {
        this.apartmentAccentColor = apartmentAccentColor;
    }

    public void setApartmentBackgroundColor(String apartmentBackgroundColor) {
        this.apartmentBackgroundColor = apartmentBackgroundColor;
    }

    public void setApartmentLogo(String apartmentLogo) {
        this.apartmentLogo = apartmentLogo;
    }

    public void setApartmentName(String apartmentName) {
        this.apartmentName = apartmentName;
    }

    public void setApartmentTextColor(String apartmentTextColor) {
        this.apartmentTextColor = apartmentTextColor;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRentalSiteId(Integer rentalSiteId) {
        this.rentalSiteId = rentalSiteId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Integer needs the flag because writeInt cannot carry null, and unboxing a null here
        // would throw.
        if (rentalSiteId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(rentalSiteId);
        }
        // The strings follow in a fixed order: name, logo, text colour, accent colour, background
        // colour, phone.
        dest.writeString(apartmentName);
        dest.writeString(apartmentLogo);
        dest.writeString(apartmentTextColor);
        dest.writeString(apartmentAccentColor);
        dest.writeString(apartmentBackgroundColor);
        dest.writeString(phone);
    }
}
