/*
 * Models the live TV response: a return code string and a data block holding two lists, channel
 * categories and channels. These classes only keep what is set on them and do no validation or
 * filling.
 */
package com.lanvelor.model;

import java.util.List;

/**
 * 电视直播的分类和频道
 */
public class TvInfoResp {
    private String ret_code;
    private TVAllInfo data;

    public String getRet_code() {
        return ret_code;
    }

    public void setRet_code(String ret_code) {
        this.ret_code = ret_code;
    }

    public TVAllInfo getData() {
        return data;
    }

    public void setData(TVAllInfo data) {
        this.data = data;
    }

    /**
     * Nested holder for the data part. Either list stays null until it is set.
     */
    public static class TVAllInfo {
        private List<CateChannelResp> cate_info;
        private List<ChannelInfoResp> tv_info;

        public List<CateChannelResp> getCate_info() {
            return cate_info;
        }

        public void setCate_info(List<CateChannelResp> cate_info) {
            this.cate_info = cate_info;
        }

        public List<ChannelInfoResp> getTv_info() {
            return tv_info;
        }

        public void setTv_info(List<ChannelInfoResp> tv_info) {
            this.tv_info = tv_info;
        }
    }
}
