/*
 * Keeps advertisement records (AdInfo) in the local FinalDb store through a lazily created
 * singleton. The constructor takes the database handle from FinalDbUtil once, and every query or
 * write goes through that handle. Single lookups return the first matching row or null. List
 * queries return an empty list instead of null. The save path picks insert or update by checking
 * for a stored row with the same id.
 */
package com.solvetia.ai.iplay.dao;

import com.solvetia.ai.iplay.model.AdInfo;
import com.solvetia.ai.iplay.util.FinalDbUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class AdsDao {

    /**
     * 数据库访问
     */
    private FinalDb db = null;
    private static AdsDao adsDao;

    private AdsDao() {
        db = FinalDbUtil.getInstance().getDb();
    }

    /**
     * Synchronized so that two threads calling at once cannot each build a separate instance.
     */
    public synchronized static AdsDao getInstance() {

        if (adsDao == null) {
            adsDao = new AdsDao();
        }
        return adsDao;
    }

    public FinalDb getDb() {
        return db;
    }

    /**
     * 保存或更新一条广告信息
     *
     * @param adInfo
     */
    public void saveOrUpdateADInfo(AdInfo adInfo) {
        // A positive id whose row exists is updated in place; one that is not stored yet is saved.
        if (adInfo.getId() > 0 && getADInfoById(adInfo.getId()) != null) {
            db.update(adInfo);
        } else {
            // Reached when the id is zero or negative, or positive with no stored row; a miss here
            // saves the object as a new row.
            AdInfo favorite = getADInfoById(adInfo.getId());
            if (favorite == null) {
                db.save(adInfo);
            } else {
                adInfo.setId(favorite.getId());
                db.update(adInfo);
            }
        }
    }

    /**
     * 根据Id获取广告信息
     *
     * @param id ID
     * @return 广告信息
     */
    public AdInfo getADInfoById(int id) {
        if (db == null) return null;
        // The id is joined straight into the where clause, so id 5 becomes " id=5".
        List<AdInfo> list = db.findAllByWhere(
                AdInfo.class, " id=" + id);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }


    /**
     * 获取所有广告信息
     *
     * @return
     */
    public List<AdInfo> getAllAdInfo() {

        List<AdInfo> list = db.findAll(AdInfo.class);
        if (list != null && list.size() > 0) {
            return list;
        }
        // Callers get an empty list rather than null when the table has no rows.
        return new ArrayList<AdInfo>();
    }


    /**
     * 根据类型获取广告信息
     *
     * @return
     */
    public List<AdInfo> getAdListByType(int adId) {
        List<AdInfo> list = db.findAllByWhere(AdInfo.class, " type=" + adId);
        if (list != null && list.size() > 0) {
            return list;
        }
        return new ArrayList<AdInfo>();
    }


    /**
     * 删除所有广告信息
     */
    public void deleteAll() {
        db.deleteAll(AdInfo.class);
    }
}
