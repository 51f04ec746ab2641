/*
 * Holds one section of the recommend page: three DramaInfo lists, recommended, hottest and newest,
 * plus the prefix type_dm. VodRecmdDataResp.initData prepends that prefix to the covers and
 * records it by section number.
 */
package com.lanvelor.model;

import java.util.List;

/*
电影、连续剧、动画等推荐分类
 */
public class VodRecmdTypeResp {
    private List<DramaInfo> recommend;
    private List<DramaInfo> hottest;
    private List<DramaInfo> newest;
    /**
     * One prefix serves all three lists. It is only stored here and is applied elsewhere.
     */
    private String type_dm;

    public List<DramaInfo> getRecommend() {
        return recommend;
    }

    public void setRecommend(List<DramaInfo> recommend) {
        this.recommend = recommend;
    }

    public List<DramaInfo> getHottest() {
        return hottest;
    }

    public void setHottest(List<DramaInfo> hottest) {
        this.hottest = hottest;
    }

    public List<DramaInfo> getNewest() {
        return newest;
    }

    public void setNewest(List<DramaInfo> newest) {
        this.newest = newest;
    }

    public String getType_dm() {
        return type_dm;
    }

    public void setType_dm(String type_dm) {
        this.type_dm = type_dm;
    }
}
