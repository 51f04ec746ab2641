/*
 * Holds only a lazily created singleton that takes the FinalDb handle from FinalDbUtil at
 * construction and hands it out through getDb; it defines no queries of its own.
 */
package com.solvetia.ai.iplay.dao;

import com.solvetia.ai.iplay.util.FinalDbUtil;
import com.solvetia.ai.iplay.util.Logger;

import net.tsz.afinal.FinalDb;

public class RecommendDao {
    private Logger logger = Logger.getInstance();
    /**
     * 数据库访问
     */
    private FinalDb db = null;
    private static RecommendDao favoriteDao;

    private RecommendDao() {
        db = FinalDbUtil.getInstance().getDb();
    }

    public synchronized static RecommendDao getInstance() {

        if (favoriteDao == null) {
            favoriteDao = new RecommendDao();
        }
        return favoriteDao;
    }

    public FinalDb getDb() {
        return db;
    }
}
