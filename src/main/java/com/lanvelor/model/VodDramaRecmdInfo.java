/*
 * Holds related-title recommendations as a prefix string, type_dm, and a DramaInfo list. Unlike
 * the other response wrappers here, it has no initData, so this class puts no prefix on any cover.
 */
package com.lanvelor.model;

import java.util.List;

/*
影片关联推荐
 */
public class VodDramaRecmdInfo {
    private String type_dm;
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
}
