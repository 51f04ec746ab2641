/*
 * Holds one category page of on-demand titles: a prefix string in type_dm and a list of
 * VodCateInfo groups, each holding DramaInfo items. initData drops groups that hold no items and
 * prepends the prefix to the cover path of every item it keeps.
 */
package com.lanvelor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 电影分类下的电影信息
 */
public class CateDramaInfo {
    private String type_dm;
    private List<VodCateInfo> all_drama_list;

    public String getType_dm() {
        return type_dm;
    }

    public void setType_dm(String type_dm) {
        this.type_dm = type_dm;
    }

    public List<VodCateInfo> getAll_drama_list() {
        return all_drama_list;
    }

    public void setAll_drama_list(List<VodCateInfo> all_drama_list) {
        this.all_drama_list = all_drama_list;
    }

    /*
    去掉剧集列表为空的分类，并为封面拼接完整路径
     */
    public void initData() {
        // A null or empty list is left as it is, and no cover gets a prefix.
        if (all_drama_list == null || all_drama_list.size() == 0) {
            return;
        }

        List<VodCateInfo> result = new ArrayList<VodCateInfo>();
        for (VodCateInfo info : all_drama_list) {
            List<DramaInfo> list = info.getDrama_list();
            if (list == null || list.size() == 0) {
                continue;
            } else {
                for (DramaInfo dm : list) {
                    // Each call prepends the prefix again: with type_dm "P", the cover "c.jpg"
                    // becomes "Pc.jpg" after one call and "PPc.jpg" after a second.
                    dm.setImage(type_dm + dm.getImage());
                }
                result.add(info);
            }
        }

        // Kept groups stay in their original order, and the DramaInfo objects are changed in
        // place, not copied.
        all_drama_list = result;

    }
}
