/*
 * Converts between the server-side DramaInfo and the locally stored favorite and history records,
 * and opens the matching details screen for a drama. Converting to a stored record resets the
 * playback position, while converting back restores only the id, name, image, type and rating.
 */
package com.solvetia.ai.iplay.util;

import android.content.Context;
import android.content.Intent;

import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VideoInfo;
import com.solvetia.ai.iplay.activity.MovieDetailsActivity;
import com.solvetia.ai.iplay.activity.SeriesDetailsActivity;
import com.solvetia.ai.iplay.model.DramaFavorite;
import com.solvetia.ai.iplay.model.DramaHistory;

public class DramaUtil {
    /**
     * A new favorite always starts at episode 1, season 1, seek 0, whatever the drama's own data.
     */
    public static DramaFavorite changeToDramaFavorite(DramaInfo dramaInfo){
        DramaFavorite dramaFavorite=new DramaFavorite();
        dramaFavorite.setDramaid(dramaInfo.getDid());
        dramaFavorite.setDramaname(dramaInfo.getDname());
        dramaFavorite.setImage(dramaInfo.getImage());
        dramaFavorite.setRtval(dramaInfo.getRtval());
        dramaFavorite.setNum(1);
        dramaFavorite.setSeason(1);
        dramaFavorite.setSeek(0);
        dramaFavorite.setVideotype(dramaInfo.getMtype());
        return dramaFavorite;
    }

    public static DramaInfo changeToDramaFavorite(DramaFavorite dramaFavorite){
        DramaInfo dramaInfo=new DramaInfo();
        dramaInfo.setDid(dramaFavorite.getDramaid());
        dramaInfo.setDname(dramaFavorite.getDramaname());
        dramaInfo.setImage(dramaFavorite.getImage());
        dramaInfo.setMtype(dramaFavorite.getVideotype());
        dramaInfo.setRtval(dramaFavorite.getRtval());
        return dramaInfo;
    }

    /**
     * Episode and season come from videoInfo and seek starts at 0; Float.parseFloat throws when
     * rtval is null or not numeric, e.g. "8.5" parses but "N/A" does not.
     */
    public static DramaHistory changeToDramaHistory(DramaInfo dramaInfo, VideoInfo videoInfo){
        DramaHistory dramaFavorite=new DramaHistory();
        dramaFavorite.setDramaid(dramaInfo.getDid());
        dramaFavorite.setDramaname(dramaInfo.getDname());
        dramaFavorite.setImage(dramaInfo.getImage());
        dramaFavorite.setScore(Float.parseFloat(dramaInfo.getRtval()));
        dramaFavorite.setNum(videoInfo.getEpisode());
        dramaFavorite.setSeason(videoInfo.getSeason());
        dramaFavorite.setSeek(0);
        dramaFavorite.setVideotype(dramaInfo.getMtype());
        return dramaFavorite;
    }

    public static DramaInfo changeToDramaHistory(DramaHistory dramaFavorite,VideoInfo videoInfo){
        DramaInfo dramaInfo=new DramaInfo();
        dramaInfo.setDid(dramaFavorite.getDramaid());
        dramaInfo.setDname(dramaFavorite.getDramaname());
        dramaInfo.setImage(dramaFavorite.getImage());
        // String.valueOf on the float turns a stored score of 8 into "8.0", so the rating text can
        // differ from what was first saved.
        dramaInfo.setRtval(String.valueOf(dramaFavorite.getScore()));
        dramaInfo.setMtype(dramaFavorite.getVideotype());
        return dramaInfo;
    }

    public static void showDramaDetails(Context context, DramaInfo dramaInfo, String title, int mtype){
        Intent intent=new Intent();
        // Type 1 opens the movie screen; every other type, including 0 or unknown values, opens
        // the series screen.
        if (dramaInfo.getMtype()==1){
            intent.setClass(context, MovieDetailsActivity.class);
        }else {
            intent.setClass(context, SeriesDetailsActivity.class);
        }
        intent.putExtra("dramaInfo",dramaInfo);
        intent.putExtra("title",title);
        // videoType is taken from dramaInfo, not from the mtype argument.
        intent.putExtra("videoType",dramaInfo.getMtype());
        context.startActivity(intent);
    }

}
