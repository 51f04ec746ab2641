/*
 * Describes one title shown in lists. It is stored as a row of the afinal-mapped table DramaInfo
 * and passed between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order, id, did, dname, image, rtval,
 * mtype, or values land in the wrong fields. The response classes in this package change image in
 * place by prepending a server prefix to it.
 */
package com.lanvelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "DramaInfo")
public class DramaInfo implements Parcelable {
    @Id
    private int id;
    private int did;
    //剧集ID直接点开播放当前剧集最新的资源//电影ID本身就是一个资源
    //drama
    private String dname;
    //影片名//drama_name
    private String image;//包含完整的头部路径，可以直接显示
    //封面图片URL//image
    private int mtype;
    private String rtval; //rating1；rating2；评分信息，需转变为数组
    //影片类型

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getMtype() {
        return mtype;
    }

    public void setMtype(int mtype) {
        this.mtype = mtype;
    }

    public String getRtval() {
        return rtval;
    }

    public void setRtval(String rtval) {
        this.rtval = rtval;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(did);
        dest.writeString(dname);
        dest.writeString(image);
        // rtval is written before mtype, which is not the order the fields are declared in, and
        // the reader below follows the same order.
        dest.writeString(rtval);
        dest.writeInt(mtype);

    }

    /**
     * Rebuilds a DramaInfo by reading the parcel in the order writeToParcel wrote it.
     * describeContents returns 0 because no file descriptors are carried.
     */
    public static final Creator<DramaInfo> CREATOR = new Creator<DramaInfo>() {

        @Override
        public DramaInfo[] newArray(int size) {
            return new DramaInfo[size];
        }

        @Override
        public DramaInfo createFromParcel(Parcel source) {
            DramaInfo dram = new DramaInfo();
            dram.setId(source.readInt());
            dram.setDid(source.readInt());
            dram.setDname(source.readString());
            dram.setImage(source.readString());
            dram.setRtval(source.readString());
            dram.setMtype(source.readInt());
            return dram;
        }
    };
}
