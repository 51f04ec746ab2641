/*
 * Holds one favorite-drama record as a plain bean. afinal's SQLite annotations map it to the
 * DramaFavorite table, with id as the key. The same record can also travel between Android
 * components as a Parcelable. writeToParcel flattens the fields in a fixed order, and CREATOR
 * builds a new instance by reading that same order back. The getters and setters only store and
 * return values, so no field is checked, and only seek gets a starting value.
 */
package com.solvetia.ai.iplay.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "DramaFavorite")
public class DramaFavorite implements Parcelable {
    /**
     * afinal's Id annotation makes this field the primary key of the DramaFavorite table.
     */
    @Id()
    private int id;
    private int dramaid;
    private String dramaname;
    private String image;
    private int videotype;
    private float score;
    /**
     * A new record starts at 0. createFromParcel replaces this with whatever value was written
     * into the parcel.
     */
    private int seek = 0;
    private int cateid;
    private String cate;
    private String date;
    private int season;
    private int num;
    private String rtval;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDramaid() {
        return dramaid;
    }

    public void setDramaid(int dramaid) {
        this.dramaid = dramaid;
    }

    public String getDramaname() {
        return dramaname;
    }

    public void setDramaname(String dramaname) {
        this.dramaname = dramaname;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getVideotype() {
        return videotype;
    }

    public void setVideotype(int videotype) {
        this.videotype = videotype;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getSeek() {
        return seek;
    }

    public void setSeek(int seek) {
        this.seek = seek;
    }

    public int getCateid() {
        return cateid;
    }

    public void setCateid(int cateid) {
        this.cateid = cateid;
    }

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getRtval() {
        return rtval;
    }

    public void setRtval(String rtval) {
        this.rtval = rtval;
    }

    /**
     * Android finds this creator by the static field name CREATOR when it turns parcels back into
     * DramaFavorite objects or arrays. The field must stay public, static and named exactly this
     * way.
     */
    public static final Parcelable.Creator<DramaFavorite> CREATOR = new Parcelable.Creator<DramaFavorite>() {
        public DramaFavorite[] newArray(int size) {

            return new DramaFavorite[size];
        }


        public DramaFavorite createFromParcel(Parcel source) {

            // The reads assign fields directly, bypassing the setters, in exactly the order
            // writeToParcel wrote them. Swapping or skipping one read would push every later value
            // into the wrong field.
            DramaFavorite dh = new DramaFavorite();
            dh.id = source.readInt();
            dh.dramaid = source.readInt();
            dh.dramaname = source.readString();
            dh.image = source.readString();
            dh.videotype = source.readInt();
            dh.score = source.readFloat();
            dh.seek = source.readInt();
            dh.cateid = source.readInt();
            dh.cate = source.readString();
            dh.date = source.readString();
            dh.season = source.readInt();
            dh.num = source.readInt();
            dh.rtval = source.readString();

            return dh;

        }

    };


    /**
     * Returns 0 because no field holds a file descriptor, so no special contents flag applies.
     */
    public int describeContents() {

        return 0;

    }

    /**
     * Writes all thirteen fields in the order that createFromParcel reads them back. A new field
     * has to be added at the same position in both methods. The flags argument is not used.
     */
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);
        dest.writeInt(dramaid);
        dest.writeString(dramaname);
        dest.writeString(image);
        dest.writeInt(videotype);
        dest.writeFloat(score);
        dest.writeInt(seek);
        dest.writeInt(cateid);
        dest.writeString(cate);
        dest.writeString(date);
        dest.writeInt(season);
        dest.writeInt(num);
        dest.writeString(rtval);

    }

}
