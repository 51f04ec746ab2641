/*
 * Wraps a single FinalDb database for two record types, saved dramas and watch history, with the
 * same lookup, listing, save-or-update and delete operations for each. initFinalDb must run before
 * any other call, because every query goes through the db field, which stays null until then.
 * Lookups by drama id also prune duplicate rows, and saveOrUpdate relies on that lookup to choose
 * between update and insert, so each drama id ends up with one row.
 */
package com.solvetia.ai.iplay.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.solvetia.ai.iplay.model.MyDramaInfo;
import com.solvetia.ai.iplay.model.MyDramaInfoOfHistory;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class FinalDbUtil {
    private static FinalDbUtil finalDbUtil;
    private Logger logger = Logger.getInstance();
    private Context context;
    private FinalDb db = null;



    private FinalDbUtil(){

    }

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public synchronized static FinalDbUtil getInstance(){
        if (finalDbUtil == null) {
            finalDbUtil = new FinalDbUtil();
        }
        return finalDbUtil;
    }


    public void initFinalDb(Context context){
        this.context=context;
        // Opens vod.db at version 1; the upgrade listener below only logs the old and new
        // versions.
        db = FinalDb.create(this.context, "vod.db", false, 1, dbUpdateListener);
    }

    public FinalDb getDb() {
        return db;
    }

    public Context getContext() {
        return context;
    }

    //#################################MyDramaInfo######################start
    public MyDramaInfo getMyDramaInfoByDramaId(int dramaId){
        MyDramaInfo result=null;
        // E.g. dramaId 42 builds the clause dramaid='42'.
        String where=" dramaid='"+dramaId+"'";
        List<MyDramaInfo> data = db.findAllByWhere(MyDramaInfo.class,where);
        if (data != null && data.size() > 0) {
            result=data.get(0);
            // remove duplicate rows, keep the first one
            if (data.size() > 1) {
                // Index 0 is returned, so deletion starts at 1; with three matching rows, two are
                // deleted.
                for (int i=1;i<data.size();i++){
                    db.delete(data.get(i));
                }
            }
        }
        return result;
    }

    private FinalDb.DbUpdateListener dbUpdateListener = new FinalDb.DbUpdateListener() {

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            logger.i("oldVersion="+oldVersion+", newVersion="+newVersion);
        }
    };




    public List<MyDramaInfo> getMyDramaInfos(){
        // Newest rows first by descending id; rows with an empty drama name are deleted from the
        // table, but the returned list still contains them.
        List<MyDramaInfo> data = db.findAll(MyDramaInfo.class,"id desc");
        if (data != null && data.size() > 0) {
            for (MyDramaInfo myDramaInfo:data){
                if (TextUtils.isEmpty(myDramaInfo.getDramaname())){
                    db.delete(myDramaInfo);
                }
            }

        }else {
           // An empty table yields a fresh empty list, never null.
           return new ArrayList<>();
        }
        return data;
    }

    public void saveOrUpdateMyDramaInfo(MyDramaInfo myDramaInfo){
        MyDramaInfo tempMyDramaInfo=getMyDramaInfoByDramaId(myDramaInfo.getDramaid());
        if (tempMyDramaInfo!=null){
            // Copying the stored row's id onto the incoming object makes update overwrite that row
            // instead of adding another.
            myDramaInfo.setId(tempMyDramaInfo.getId());
            db.update(myDramaInfo);
        }else {
            db.save(myDramaInfo);
        }
    }

    public void deleteMyDramaInfoByDramaId(int dramaId){
        String where=" dramaid='"+dramaId+"'";
        // Deletes every row for that drama id, duplicates included.
        db.deleteByWhere(MyDramaInfo.class,where);
    }

    //#################################MyDramaInfo######################end



    //#################################MyDramaInfoOfHistory######################start
    public MyDramaInfoOfHistory getMyDramaInfoOfHistoryByDramaId(int dramaId){
        MyDramaInfoOfHistory result=null;
        String where=" dramaid='"+dramaId+"'";
        List<MyDramaInfoOfHistory> data = db.findAllByWhere(MyDramaInfoOfHistory.class,where);
        if (data != null && data.size() > 0) {
            result=data.get(0);
            // remove duplicate rows, keep the first one
            if (data.size() > 1) {
                for (int i=1;i<data.size();i++){
                    db.delete(data.get(i));
                }
            }
        }
        return result;
    }

    public List<MyDramaInfoOfHistory> getMyDramaInfoOfHistorys(){
        // Same pruning as getMyDramaInfos: empty-name rows are deleted but still returned.
        List<MyDramaInfoOfHistory> data = db.findAll(MyDramaInfoOfHistory.class,"id desc");
        if (data != null && data.size() > 0) {
            for (MyDramaInfoOfHistory myDramaInfoOfHistory:data){
                if (TextUtils.isEmpty(myDramaInfoOfHistory.getDramaname())){
                    db.delete(myDramaInfoOfHistory);
                }
            }

        }else {
            return new ArrayList<>();
        }
        return data;
    }

    public void saveOrUpdateMyDramaInfoOfHistory(MyDramaInfoOfHistory MyDramaInfoOfHistory){
        // Same as saveOrUpdateMyDramaInfo: reuses the id of the existing history row, or inserts
        // when none exists.
        MyDramaInfoOfHistory tempMyDramaInfoOfHistory=getMyDramaInfoOfHistoryByDramaId(MyDramaInfoOfHistory.getDramaid());
        if (tempMyDramaInfoOfHistory!=null){
            MyDramaInfoOfHistory.setId(tempMyDramaInfoOfHistory.getId());
            db.update(MyDramaInfoOfHistory);
        }else {
            db.save(MyDramaInfoOfHistory);
        }
    }

    public void deleteMyDramaInfoOfHistoryByDramaId(int dramaId){
        String where=" dramaid='"+dramaId+"'";
        db.deleteByWhere(MyDramaInfoOfHistory.class,where);
    }

    //#################################MyDramaInfoOfHistory######################end
}
