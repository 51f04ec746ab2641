/*
 * Stores and queries watch history (DramaHistory) in the local FinalDb store through a lazily
 * created singleton whose constructor takes the database handle from FinalDbUtil.
 * saveOrUpdateDramaHistory updates by primary key when the id is set. Otherwise it looks up a row
 * with the same drama id, so each drama keeps one history row, and it logs which path ran. Single
 * lookups return the first match or null, list queries never return null, and the full list is
 * sorted by date. Deletes run by name, drama id, primary key, type, comma-separated id lists, a
 * date prefix, or over the whole table.
 */
package com.solvetia.ai.iplay.dao;

import android.text.TextUtils;

import com.solvetia.ai.iplay.model.DramaHistory;
import com.solvetia.ai.iplay.util.FinalDbUtil;
import com.solvetia.ai.iplay.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class HistoryDao {
    private Logger logger = Logger.getInstance();
    /**
     * 数据库访问
     */
    private FinalDb db = null;
    private static HistoryDao historyDao;

    private HistoryDao() {
        db = FinalDbUtil.getInstance().getDb();
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public synchronized static HistoryDao getInstance() {

        if (historyDao == null) {
            historyDao = new HistoryDao();
        }
        return historyDao;
    }

    public FinalDb getDb() {
        return db;
    }

    /**
     * 保存或更新一条电影历史记录
     *
     * @param dramaHistory
     */
    public void saveOrUpdateDramaHistory(DramaHistory dramaHistory) {
        logger.i("dramaHistory id=" + dramaHistory.getId());
        // A positive id means the record already has a row, so it is updated directly by primary
        // key.
        if (dramaHistory.getId() > 0) {
            db.update(dramaHistory);
        } else {
            // For an unsaved record, an existing row for the same drama is reused by copying its
            // id, so replaying a drama refreshes its row instead of adding another.
            DramaHistory ret = getDramaHistoryByDramaId(dramaHistory.getDramaid());
            if (ret == null) {
                db.save(dramaHistory);
                logger.i("dramaHistory save");
            } else {
                dramaHistory.setId(ret.getId());
                db.update(dramaHistory);
                logger.i("dramaHistory update");
            }
        }
    }

    /**
     * 在数据库中查询剧集的历史记录
     *
     * @param videoName 剧集名称
     * @return 剧集数据
     */
    public DramaHistory getDramaHistoryByName(String videoName) {
        // 转义单引号，避免拼接SQL出错
        List<DramaHistory> list = db.findAllByWhere(
                DramaHistory.class, " dramaname=" + "'" + String.valueOf(videoName).replace("'", "''") + "'");
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 通过剧集（电影或电视因）ID查找历史记录
     *
     * @param dramaId 剧集ID
     * @return 剧集数据
     */
    public DramaHistory getDramaHistoryByDramaId(int dramaId) {
        // With no database handle the lookup reports no match.
        if (db == null) return null;
        List<DramaHistory> list = db.findAllByWhere(
                DramaHistory.class, " dramaid=" + dramaId);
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
    public List<DramaHistory> getDramaHistoryByType(int videoType) {
        List<DramaHistory> list = db.findAllByWhere(DramaHistory.class, " videotype=" + videoType);
        if (list != null && list.size() > 0) {
            return list;
        }
        return new ArrayList<DramaHistory>();
    }

    /**
     * 历史记录中查询所有电影或者电视剧
     *
     * @return 影片列表
     */
    public List<DramaHistory> getAllDramaHistory() {
        List<DramaHistory> list = db.findAll(DramaHistory.class);

        if (list != null && list.size() > 0) {
            // Sorted in descending order of getDate(), because right is compared to left;
            // findAll's list is reordered in place and returned.
            Collections.sort(list, new Comparator<DramaHistory>() {

                @Override
                public int compare(DramaHistory left, DramaHistory right) {
                    return right.getDate().compareTo(left.getDate());
                }
            });
            return list;
        }
        return new ArrayList<DramaHistory>();
    }

    /**
     * 根据剧集名称删除剧集
     *
     * @param videoName 剧集名称
     */
    public void deleteDramaHistoryByName(String videoName) {
        // A null name becomes the text "null", and single quotes are doubled, so a'b is matched as
        // 'a''b'.
        db.deleteByWhere(DramaHistory.class, " dramaname=" + "'" + String.valueOf(videoName).replace("'", "''") + "'");
    }

    /**
     * 根据剧集（电影或电视因）ID删除影片
     *
     * @param dramaId 影片ID
     */
    public void deleteDramaHistoryByDramaId(int dramaId) {
        db.deleteByWhere(DramaHistory.class, " dramaid=" + dramaId);
    }


    /**
     * 根据剧集（电影或电视因）ID列表删除影片
     *
     * @param dramaIds 影片ID列表
     */
    public void deleteDramaHistoryByDramaIds(String dramaIds) {
        // Empty or null input does nothing. Otherwise each comma-separated piece gets its own
        // delete, so "3,7" deletes dramaid=3 and then dramaid=7.
        if (TextUtils.isEmpty(dramaIds)) return;
        String ids[] = dramaIds.split(",");
        for (int i = 0; i < ids.length; i++) {
            db.deleteByWhere(DramaHistory.class, " dramaid=" + ids[i]);
        }
    }

    /**
     * 根据剧集id删除影片
     *
     * @param id 影片ID
     */
    public void deleteDramaHistoryById(int id) {
        db.deleteByWhere(DramaHistory.class, " id=" + id);
    }

    /**
     * 根据剧集（电影或电视因）ID列表删除影片
     *
     * @param ids 影片ID列表
     */
    public void deleteDramaHistoryByIds(String ids) {
        if (TextUtils.isEmpty(ids)) return;
        // The whole list goes into one IN clause, so "3,7" becomes " id in(3,7)" and runs as a
        // single delete.
        db.deleteByWhere(DramaHistory.class, " id in(" + ids + ")");
    }

    /**
     * 根据视频类型确定删除电影或者电视剧
     *
     * @param videoType 1-电影 2-电视剧
     */
    public void deleteDramaHistoryByType(int videoType) {
        db.deleteByWhere(DramaHistory.class, " videotype=" + videoType);
    }

    /**
     * 根据指定日期清理剧集
     *
     * @param date 日期
     */
    public void deleteDramaHistoryByDate(String date) {
        // Deletes rows whose date text starts with the given prefix: "abc" becomes " date like
        // 'abc%'", with single quotes doubled as in the name queries.
        db.deleteByWhere(DramaHistory.class, " date like '" + String.valueOf(date).replace("'", "''") + "%'");
    }

    /**
     * 删除所有历史记录
     */
    public void deleteAllDramaHistory() {
        db.deleteAll(DramaHistory.class);
    }
}
