/*
 * Describes one file attachment (id, download URL, name, size in kilobytes, type and creation
 * date), which Gson fills from the listed JSON keys and which is passed between Android components
 * as a Parcelable. The parcel layout is id, url, fileName, a flag byte with an optional int size,
 * fileType, then a flag byte with an optional createDate string. The protected constructor reads
 * exactly that layout, so any new field must be written and read at the same position.
 */
package com.calvemex.betterleasing.attachment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import android.os.Parcel;
import android.os.Parcelable;

public class Attachment implements Parcelable {
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("fileName")
    private String fileName;
    @Expose
    @SerializedName("fileSizeKB")
    private Integer fileSizeKB;
    @Expose
    @SerializedName("fileType")
    private String fileType;
    @Expose
    @SerializedName("createDate")
    private String createDate;

    public Attachment() {
    }

    protected Attachment(Parcel in) {
        id = in.readString();
        url = in.readString();
        fileName = in.readString();
        // Example: a 512 KB file was written as byte 1 then int 512, while a null size was written
        // as byte 0 alone, so no int is read.
        if (in.readByte() == 0) {
            fileSizeKB = null;
        } else {
            fileSizeKB = in.readInt();
        }
        fileType = in.readString();
        // Unlike the other strings, createDate is preceded by a flag byte; reader and writer must
        // keep agreeing on that extra byte.
        if (in.readByte() == 0) {
            createDate = null;
        } else {
            createDate = in.readString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getFileName() {
        return fileName;
    }

    public Integer getFileSizeKB() {
        return fileSizeKB;
    }

    public String getFileType() {
        return fileType;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSizeKB(Integer fileSizeKB) {
        this.fileSizeKB = fileSizeKB;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(fileName);
        if (fileSizeKB == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(fileSizeKB);
        }
        dest.writeString(fileType);
        if (createDate == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(createDate);
        }
    }
}
