package ev.player.model;

import eldenex.common.model.PlayBackInfo;

/**
 * Answer of a catch-up request: the playback entry of an EPG slot.
 */
public class PlayBackResp {
    private int ret_code;
    private PlayBackInfo data;

    public int getRet_code() {
        return ret_code;
    }

    public PlayBackInfo getData() {
        return data;
    }

    public void setData(PlayBackInfo data) {
        this.data = data;
    }
}
