/*
 * Song play record whose fields are all strings, filled by Gson from JSON and passed between
 * components as a Parcelable. Fields with @SerializedName read prefixed JSON keys such as
 * video_id, and the others read keys equal to their field names. writeToParcel and the Parcel
 * constructor handle 23 fields, from videoId to categoryId, in one fixed order that must stay the
 * same in both.
 */
package com.cyvonex.song.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.cyvonex.song.proguard.NoProguard;

public class PlayInfo implements NoProguard, Parcelable {
    /**
     * String constants, so they can be compared directly with the String media field; nothing in
     * this class checks media against them.
     */
    public static final String MEDIA_VIDEO = "1";
    public static final String MEDIA_AUDIO = "2";

    private String eventID;
    private String songID; // 歌曲id
    /**
     * Gson maps the JSON key video_id onto this field; without the annotation it would look for
     * videoId.
     */
    @SerializedName("video_id")
    private String videoId;
    /**
     * The JSON key carries a video_ prefix in front of videoUrl; the field name keeps both parts.
     */
    @SerializedName("video_videoUrl")
    private String videoVideoUrl;
    /**
     * Same pattern as the video URL: JSON key audio_audioUrl.
     */
    @SerializedName("audio_audioUrl")
    private String audioAudioUrl;
    private String id;
    private String media;
    private String coverFid;
    private String tab;
    private String title;
    @SerializedName("audio_id")
    private String audioId;
    @SerializedName("audio_lyricId")
    private String audioLyricId;
    /**
     * Time values are kept as the raw strings from JSON; this class never parses them.
     */
    @SerializedName("video_updateTime")
    private String videoUpdateTime;
    private String status;
    private String route;
    @SerializedName("audio_updateTime")
    private String audioUpdateTime;
    @SerializedName("video_status")
    private String videoStatus;
    private String updateTime;
    private String subtab;
    private String coverUrl;
    private String serialNumber;
    private String createTime;
    @SerializedName("audio_createTime")
    private String audioCreateTime;
    @SerializedName("video_createTime")
    private String videoCreateTime;
    /**
     * Plain field name, so the JSON key is categoryId.
     */
    private String categoryId;

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getSongID() {
        return songID;
    }

    public void setSongID(String songID) {
        this.songID = songID;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoVideoUrl() {
        return videoVideoUrl;
    }

    public void setVideoVideoUrl(String videoVideoUrl) {
        this.videoVideoUrl = videoVideoUrl;
    }

    public String getAudioAudioUrl() {
        return audioAudioUrl;
    }

    public void setAudioAudioUrl(String audioAudioUrl) {
        this.audioAudioUrl = audioAudioUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the raw string exactly as received, with no check against MEDIA_VIDEO or
     * MEDIA_AUDIO.
     */
    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getCoverFid() {
        return coverFid;
    }

    public void setCoverFid(String coverFid) {
        this.coverFid = coverFid;
    }

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getAudioLyricId() {
        return audioLyricId;
    }

    public void setAudioLyricId(String audioLyricId) {
        this.audioLyricId = audioLyricId;
    }

    public String getVideoUpdateTime() {
        return videoUpdateTime;
    }

    public void setVideoUpdateTime(String videoUpdateTime) {
        this.videoUpdateTime = videoUpdateTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getAudioUpdateTime() {
        return audioUpdateTime;
    }

    public void setAudioUpdateTime(String audioUpdateTime) {
        this.audioUpdateTime = audioUpdateTime;
    }

    public String getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(String videoStatus) {
        this.videoStatus = videoStatus;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getSubtab() {
        return subtab;
    }

    public void setSubtab(String subtab) {
        this.subtab = subtab;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAudioCreateTime() {
        return audioCreateTime;
    }

    public void setAudioCreateTime(String audioCreateTime) {
        this.audioCreateTime = audioCreateTime;
    }

    public String getVideoCreateTime() {
        return videoCreateTime;
    }

    public void setVideoCreateTime(String videoCreateTime) {
        this.videoCreateTime = videoCreateTime;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public String toString() {
        // Prints the same 23 fields in parcel order; a null field prints as 'null' inside the
        // quotes.
        return "PlayInfo{" +
                "videoId='" + videoId + '\'' +
                ", videoVideoUrl='" + videoVideoUrl + '\'' +
                ", audioAudioUrl='" + audioAudioUrl + '\'' +
                ", id='" + id + '\'' +
                ", media='" + media + '\'' +
                ", coverFid='" + coverFid + '\'' +
                ", tab='" + tab + '\'' +
                ", title='" + title + '\'' +
                ", audioId='" + audioId + '\'' +
                ", audioLyricId='" + audioLyricId + '\'' +
                ", videoUpdateTime='" + videoUpdateTime + '\'' +
                ", status='" + status + '\'' +
                ", route='" + route + '\'' +
                ", audioUpdateTime='" + audioUpdateTime + '\'' +
                ", videoStatus='" + videoStatus + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", subtab='" + subtab + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", createTime='" + createTime + '\'' +
                ", audioCreateTime='" + audioCreateTime + '\'' +
                ", videoCreateTime='" + videoCreateTime + '\'' +
                ", categoryId='" + categoryId + '\'' +
                '}';
    }

    /**
     * Used by Android to rebuild instances from a Parcel; it delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<PlayInfo> CREATOR = new Creator<PlayInfo>() {
        @Override
        public PlayInfo createFromParcel(Parcel in) {
            return new PlayInfo(in);
        }

        @Override
        public PlayInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable arrays expect.
            return new PlayInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field is written with writeString, which also handles null; the Parcel constructor
        // must read back in exactly this order, because a read follows a position and not a name.
        dest.writeString(this.videoId);
        dest.writeString(this.videoVideoUrl);
        dest.writeString(this.audioAudioUrl);
        dest.writeString(this.id);
        dest.writeString(this.media);
        dest.writeString(this.coverFid);
        dest.writeString(this.tab);
        dest.writeString(this.title);
        dest.writeString(this.audioId);
        dest.writeString(this.audioLyricId);
        dest.writeString(this.videoUpdateTime);
        dest.writeString(this.status);
        dest.writeString(this.route);
        dest.writeString(this.audioUpdateTime);
        dest.writeString(this.videoStatus);
        dest.writeString(this.updateTime);
        dest.writeString(this.subtab);
        dest.writeString(this.coverUrl);
        dest.writeString(this.serialNumber);
        dest.writeString(this.createTime);
        dest.writeString(this.audioCreateTime);
        dest.writeString(this.videoCreateTime);
        dest.writeString(this.categoryId);
    }

    /**
     * Declared explicitly because the Parcel constructor means Java provides no default one; Gson
     * and plain new PlayInfo() both rely on it.
     */
    public PlayInfo() {
    }

    /**
     * Reads in the same order writeToParcel wrote; swapping two lines would put, for example, the
     * video URL into videoId.
     */
    protected PlayInfo(Parcel in) {
        this.videoId = in.readString();
        this.videoVideoUrl = in.readString();
        this.audioAudioUrl = in.readString();
        this.id = in.readString();
        this.media = in.readString();
        this.coverFid = in.readString();
        this.tab = in.readString();
        this.title = in.readString();
        this.audioId = in.readString();
        this.audioLyricId = in.readString();
        this.videoUpdateTime = in.readString();
        this.status = in.readString();
        this.route = in.readString();
        this.audioUpdateTime = in.readString();
        this.videoStatus = in.readString();
        this.updateTime = in.readString();
        this.subtab = in.readString();
        this.coverUrl = in.readString();
        this.serialNumber = in.readString();
        this.createTime = in.readString();
        this.audioCreateTime = in.readString();
        this.videoCreateTime = in.readString();
        this.categoryId = in.readString();
    }
}
