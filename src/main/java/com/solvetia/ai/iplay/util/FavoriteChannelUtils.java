/*
 * Keeps the user's favorite live channels in two places at once: a set of channel names persisted
 * as JSON in shared preferences, and the in-memory channel list stored under key 1001 of
 * MyApplication.tvListProMap. Each change rewrites the whole JSON set and then updates the list.
 * initFavoriteChannelSet has to run first for the set to reflect earlier sessions.
 */
package com.solvetia.ai.iplay.util;

import android.text.TextUtils;

import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ev.player.util.SharedPreferencesUtils;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FavoriteChannelUtils {

    public static Set<String> favoriteSet=new HashSet<>();

    public static void initFavoriteChannelSet(){
        String value_str=new SharedPreferencesUtils(MyApplication.getInstance().getContext()).getStringData("favorite_channel_key_set");
        // An empty stored value, including the "" written by cleanFavoriteChannelHistory, leaves
        // the current set untouched.
        if (!TextUtils.isEmpty(value_str)){
            Type favoriteSetType=new TypeToken<HashSet<String>>(){}.getType();
            favoriteSet=new Gson().fromJson(value_str,favoriteSetType);
        }
    }

    public static void cleanFavoriteChannelHistory(){
        SharedPreferencesUtils sharedPreferencesUtils=new SharedPreferencesUtils(MyApplication.getInstance().getContext());
        if (sharedPreferencesUtils.containsKey("favorite_channel_key_set")) {
            // Writes an empty string rather than removing the key, and only when the key already
            // exists.
            sharedPreferencesUtils.saveData("favorite_channel_key_set", "");
        }

        favoriteSet.clear();
        if(MyApplication.tvListProMap!=null && MyApplication.tvListProMap.get(1001)!=null) {
            MyApplication.tvListProMap.get(1001).clear();
        }

    }

    public static void addFavoriteChannel(LiveChannelInfo liveChannelInfo){
        if (favoriteSet!=null){
            favoriteSet.add(liveChannelInfo.getDname());
            // Re-adding a name already in the set leaves the set unchanged but still appends the
            // channel to the list.
            new SharedPreferencesUtils(MyApplication.getInstance().getContext()).saveData("favorite_channel_key_set",new Gson().toJson(favoriteSet));
            if(MyApplication.tvListProMap!=null && MyApplication.tvListProMap.get(1001)!=null) {
                MyApplication.tvListProMap.get(1001).add(liveChannelInfo);
                // Sorts by seq as a number, so "3" comes before "10", the reverse of string order;
                // a non-numeric seq makes parseInt throw.
                Collections.sort(MyApplication.tvListProMap.get(1001), (o1, o2) -> {
                    int seq1 = Integer.parseInt(o1.getSeq());
                    int seq2 = Integer.parseInt(o2.getSeq());

                    return Integer.compare(seq1, seq2);
                });
            }
        }



    }

    public static void deleteFavoriteChannel(LiveChannelInfo liveChannelInfo){
        if (favoriteSet!=null){
            favoriteSet.remove(liveChannelInfo.getDname());
            new SharedPreferencesUtils(MyApplication.getInstance().getContext()).saveData("favorite_channel_key_set",new Gson().toJson(favoriteSet));

            if(MyApplication.tvListProMap!=null && MyApplication.tvListProMap.get(1001)!=null) {
                // Only the first list entry with the same name is removed.
                for (int i = 0; i < MyApplication.tvListProMap.get(1001).size(); i++) {
                    if (MyApplication.tvListProMap.get(1001).get(i).getDname().equals(liveChannelInfo.getDname())){
                        MyApplication.tvListProMap.get(1001).remove(i);
                        break;
                    }
                }
            }
        }

    }
}
