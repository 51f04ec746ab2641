/*
 * Holds a recorded programme's id, name and p2purl, each read and written unchanged; videoid is 0
 * and the strings are null until they are set.
 */
package eldenex.common.model;

/**
 * The recorded programme of an EPG slot.
 */
public class PlayBackInfo {
    private int videoid;
    private String videoname;
    private String p2purl;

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

    public String getP2purl() {
        return p2purl;
    }

    public void setP2purl(String p2purl) {
        this.p2purl = p2purl;
    }
}
