/*
 * Wraps a list of DramaInfo returned by a request. initData looks up a prefix in
 * AIConfig.imageServer by each item's mtype and prepends it to that item's image.
 */
package com.lanvelor.model;

import com.lanvelor.jni.AIConfig;

import java.util.List;

/**
 * 请求返回的剧集信息
 */
public class DramaListResp {
    private String type_dm; //<mediaType>// <image>：封面图片URL，需从<mediaType>转换为http url路径<image>，然后拼接完整路径<image>
    private List<DramaInfo> drama_list;

    public String getType_dm() {
        return type_dm;
    }

    public void setType_dm(String type_dm) {
        this.type_dm = type_dm;
    }

    public List<DramaInfo> getDrama_list() {
        return drama_list;
    }

    public void setDrama_list(List<DramaInfo> drama_list) {
        this.drama_list = drama_list;
    }


    public void initData() {
        if (drama_list == null || drama_list.size() == 0) {
            return;
        }

        for (DramaInfo kk : drama_list) {
            // type_dm is overwritten on each pass, so afterwards it holds the prefix of the last
            // item.
            type_dm = AIConfig.imageServer.get(kk.getMtype());
            kk.setImage(type_dm + kk.getImage());
        }
    }
}
