/*
 * Describes one episode or video of a drama, with its play link, subtitle, language, bitrate and
 * last stop position, and carries it between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel handle all ten fields in the order they are declared. The two must stay
 * in step, so a new field has to be written and read at the same position in both.
 */
package com.lanvelor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 剧集下的每集信息
 */
public class VideoInfo implements Parcelable {
    private int videoid;
    private String videoname;
    private int dramaid;
    private int season; //第几季
    private int episode; //第几集
    private String p2purl;
    private String subtitle;
    /**
     * This is held as int milliseconds, so a position above 2,147,483,647 ms, about 24.8 days,
     * would overflow.
     */
    private int prograss; //上次播放停止的位置，毫秒
    private String language;
    private int ratekbps; //码率

    public int getVideoid() {
        return videoid;
    }

    public void setVideoid(int videoid) {
        this.videoid = videoid;
    }

    public String getVideoname() {
        return videoname;
    }

    public void setVideoname(String videoname) {
        this.videoname = videoname;
    }

    public int getDramaid() {
        return dramaid;
    }

    public void setDramaid(int dramaid) {
        this.dramaid = dramaid;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public int getEpisode() {
        return episode;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public String getP2purl() {
        return p2purl;
    }

    public void setP2purl(String p2purl) {
        this.p2purl = p2purl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getPrograss() {
        return prograss;
    }

    public void setPrograss(int prograss) {
        this.prograss = prograss;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getRatekbps() {
        return ratekbps;
    }

    public void setRatekbps(int ratekbps) {
        this.ratekbps = ratekbps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoid);
        dest.writeString(videoname);
        dest.writeInt(dramaid);
        dest.writeInt(season);
        dest.writeInt(episode);
        dest.writeString(p2purl);
        dest.writeString(subtitle);
        dest.writeInt(prograss);
        dest.writeString(language);
        dest.writeInt(ratekbps);
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {

        @Override
        public VideoInfo[] newArray(int size) {
            // The framework calls this to build typed arrays when it reads lists, and every slot
            // starts as null.
            return new VideoInfo[size];
        }

        @Override
        public VideoInfo createFromParcel(Parcel source) {
            // Starts from a blank object and sets each field from the parcel in the order it was
            // written. Reading in any other order would put values into the wrong fields or read
            // the wrong types.
            VideoInfo video = new VideoInfo();
            video.setVideoid(source.readInt());
            video.setVideoname(source.readString());
            video.setDramaid(source.readInt());
            video.setSeason(source.readInt());
            video.setEpisode(source.readInt());
            video.setP2purl(source.readString());
            video.setSubtitle(source.readString());
            video.setPrograss(source.readInt());
            video.setLanguage(source.readString());
            video.setRatekbps(source.readInt());
            return video;
        }
    };
}
