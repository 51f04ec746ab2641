/*
 * Stores and queries drama favorites (DramaFavorite) in the local FinalDb store through a lazily
 * created singleton whose constructor takes the database handle from FinalDbUtil. Writes go
 * through saveOrUpdateDramaFavorite. It updates by primary key when the id is set; otherwise it
 * looks for an existing row with the same drama id, so that drama keeps a single row. Single
 * lookups return the first match or null, list queries never return null, and the full list comes
 * back sorted by date. Deletes run by name, drama id, primary key, video type, comma-separated id
 * lists, or over the whole table.
 */
package com.solvetia.ai.iplay.dao;

import android.text.TextUtils;

import com.solvetia.ai.iplay.model.DramaFavorite;
import com.solvetia.ai.iplay.util.FinalDbUtil;
import com.solvetia.ai.iplay.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class FavoriteDao {
    private Logger logger = Logger.getInstance();
    /**
     * 数据库访问
     */
    private FinalDb db = null;
    private static FavoriteDao favoriteDao;

    private FavoriteDao() {
        db = FinalDbUtil.getInstance().getDb();
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public synchronized static FavoriteDao getInstance() {

        if (favoriteDao == null) {
            favoriteDao = new FavoriteDao();
        }
        return favoriteDao;
    }

    public FinalDb getDb() {
        return db;
    }

    /**
     * 保存或更新一条电影喜爱信息
     *
     * @param dramaFavorite
     */
    public void saveOrUpdateDramaFavorite(DramaFavorite dramaFavorite) {
        // A positive id means the object already has a row, so it is updated by primary key
        // without any lookup.
        if (dramaFavorite.getId() > 0) {
            db.update(dramaFavorite);
        } else {
            // For an unsaved object, an existing row with the same drama id is reused. Its id is
            // copied over so the update overwrites that row instead of adding a duplicate.
            DramaFavorite favorite = getDramaFavoriteByDramaId(dramaFavorite.getDramaid());
            if (favorite == null) {
                db.save(dramaFavorite);
            } else {
                dramaFavorite.setId(favorite.getId());
                db.update(dramaFavorite);
            }
        }
    }

    /**
     * 在数据库中查询剧集喜爱
     *
     * @param videoName 剧集名称
     * @return 剧集数据
     */
    public DramaFavorite getDramaFavoriteByName(String videoName) {
        // 转义单引号，避免拼接SQL出错
        List<DramaFavorite> list = db.findAllByWhere(
                DramaFavorite.class, " dramaname=" + "'" + String.valueOf(videoName).replace("'", "''") + "'");
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 通过剧集（电影或电视因）ID查找喜爱
     *
     * @param dramaId 喜爱ID
     * @return 剧集数据
     */
    public DramaFavorite getDramaFavoriteByDramaId(int dramaId) {
        // With no database handle the lookup simply reports no match.
        if (db == null) return null;
        List<DramaFavorite> list = db.findAllByWhere(
                DramaFavorite.class, " dramaid=" + dramaId);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 根据视频类型确定返回电影列表或者电视剧列表
     *
     * @param videoType 1-电影 2-电视剧
     * @return 影片列表
     */
    public List<DramaFavorite> getDramaFavoriteByType(int videoType) {
        List<DramaFavorite> list = db.findAllByWhere(DramaFavorite.class, " videotype=" + videoType);
        if (list != null && list.size() > 0) {
            return list;
        }
        return new ArrayList<DramaFavorite>();
    }

    /**
     * 查询所有电影或者电视剧
     *
     * @return 影片列表
     */
    public List<DramaFavorite> getAllDramaFavorite() {
        List<DramaFavorite> list = db.findAll(DramaFavorite.class);

        if (list != null && list.size() > 0) {
            // Sorted in descending order of getDate(), because right is compared to left; the list
            // returned by findAll is reordered in place and handed back.
            Collections.sort(list, new Comparator<DramaFavorite>() {

                @Override
                public int compare(DramaFavorite left, DramaFavorite right) {
                    return right.getDate().compareTo(left.getDate());
                }
            });
            return list;
        }
        return new ArrayList<DramaFavorite>();
    }

    /**
     * 根据剧集名称删除剧集
     *
     * @param videoName 剧集名称
     */
    public void deleteDramaFavoriteByName(String videoName) {
        // String.valueOf turns a null name into the text "null", and every single quote is
        // doubled, so a name such as a'b is matched as 'a''b'.
        db.deleteByWhere(DramaFavorite.class, " dramaname=" + "'" + String.valueOf(videoName).replace("'", "''") + "'");
    }

    /**
     * 根据剧集（电影或电视因）ID删除影片
     *
     * @param dramaId 影片ID
     */
    public void deleteDramaFavoriteByDramaId(int dramaId) {
        db.deleteByWhere(DramaFavorite.class, " dramaid=" + dramaId);
    }

    /**
     * 根据剧集ID列表删除影片
     *
     * @param dramaIds 影片ID列表
     */
    public void deleteDramaFavoriteByDramaIds(String dramaIds) {
        // An empty or null string does nothing. Otherwise one delete runs per comma-separated
        // piece, so "3,7" issues dramaid=3 and then dramaid=7.
        if (TextUtils.isEmpty(dramaIds)) return;
        String ids[] = dramaIds.split(",");
        for (int i = 0; i < ids.length; i++) {
            db.deleteByWhere(DramaFavorite.class, " dramaid=" + ids[i]);
        }
    }

    /**
     * 根据id删除剧集
     *
     * @param id 剧集Id
     */
    public void deleteDramaFavoriteById(int id) {
        db.deleteByWhere(DramaFavorite.class, " id=" + id);
    }

    /**
     * 根据剧集ID列表删除影片
     *
     * @param ids 影片ID列表
     */
    public void deleteDramaFavoriteByIds(String ids) {
        if (TextUtils.isEmpty(ids)) return;
        // Unlike the drama-id variant, the whole list goes into one IN clause, so "3,7" becomes "
        // id in(3,7)" and runs as a single delete.
        db.deleteByWhere(DramaFavorite.class, " id in(" + ids + ")");
    }

    /**
     * 根据视频类型确定删除电影或者电视剧
     *
     * @param videoType 1-电影 2-电视剧
     */
    public void deleteDramaFavoriteByType(int videoType) {
        // Deletes every favorite of the given type, for example all movies when videoType is 1.
        db.deleteByWhere(DramaFavorite.class, " videotype=" + videoType);
    }

    /**
     * 删除所有电影和电视剧
     */
    public void deleteAllDramaFavorite() {
        db.deleteAll(DramaFavorite.class);
    }
}
