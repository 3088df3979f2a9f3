/*
 * Update notice data: version, title, detail text, download URL, a force-update flag and a remind
 * count, passed between components as a Parcelable. The only declared constructor reads from a
 * Parcel, so outside the package and subclasses instances come from CREATOR or framework
 * reflection.
 */
package com.cyvonex.song.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvonex.song.proguard.NoProguard;

public class UpdateBean implements NoProguard, Parcelable {
    private String lastestVersion;
    private String updateTitle;
    private String updateDetail;
    private String downloadUrl;
    /**
     * Stored in the parcel as a single byte rather than a boolean.
     */
    private boolean forceUpdate;
    /**
     * Written and read as a 32-bit int, so its range is that of int.
     */
    private int remindNum;

    /**
     * The reads follow writeToParcel's order: four strings, one byte and one int.
     */
    protected UpdateBean(Parcel in) {
        lastestVersion = in.readString();
        updateTitle = in.readString();
        updateDetail = in.readString();
        downloadUrl = in.readString();
        // Any non-zero byte reads as true; writeToParcel only writes 1 or 0, so true goes out as 1
        // and comes back true.
        forceUpdate = in.readByte() != 0;
        remindNum = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lastestVersion);
        dest.writeString(updateTitle);
        dest.writeString(updateDetail);
        dest.writeString(downloadUrl);
        // Encodes the flag as 1 for true and 0 for false, which the constructor decodes with a
        // non-zero test.
        dest.writeByte((byte) (forceUpdate ? 1 : 0));
        dest.writeInt(remindNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray returns an array of
     * nulls of the requested size.
     */
    public static final Creator<UpdateBean> CREATOR = new Creator<UpdateBean>() {
        @Override
        public UpdateBean createFromParcel(Parcel in) {
            return new UpdateBean(in);
        }

        @Override
        public UpdateBean[] newArray(int size) {
            return new UpdateBean[size];
        }
    };

    /**
     * The getter and setter keep the field's spelling lastestVersion, so any caller or property
     * mapping must use that exact name.
     */
    public String getLastestVersion() {
        return lastestVersion;
    }

    public void setLastestVersion(String lastestVersion) {
        this.lastestVersion = lastestVersion;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public void setUpdateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
    }

    public String getUpdateDetail() {
        return updateDetail;
    }

    public void setUpdateDetail(String updateDetail) {
        this.updateDetail = updateDetail;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public int getRemindNum() {
        return remindNum;
    }

    public void setRemindNum(int remindNum) {
        this.remindNum = remindNum;
    }

    @Override
    public String toString() {
        // Lists all six fields, including the flag and the count.
        return "UpdateBean{" +
                "lastestVersion='" + lastestVersion + '\'' +
                ", updateTitle='" + updateTitle + '\'' +
                ", updateDetail='" + updateDetail + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", forceUpdate=" + forceUpdate +
                ", remindNum=" + remindNum +
                '}';
    }
}
