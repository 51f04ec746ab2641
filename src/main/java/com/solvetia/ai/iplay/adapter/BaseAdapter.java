package com.solvetia.ai.iplay.adapter;

import android.content.Context;

import ev.player.adapter.BaseViewAdapter;

import java.util.List;

/**
 * The VOD screens' name for the list adapter base.
 */
public abstract class BaseAdapter<T> extends BaseViewAdapter<T> {

    public BaseAdapter(Context context, List<T> list) {
        super(context, list);
    }
}
