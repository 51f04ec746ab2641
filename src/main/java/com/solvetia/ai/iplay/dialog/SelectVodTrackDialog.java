/*
 * Lets the user pick an audio track or subtitle from a list of names and keeps the chosen name for
 * the caller. selectList is the same list the adapter was built with, so each showDialog refills
 * it, optionally puts a clear entry first for subtitles, refreshes the adapter, and shows the
 * dialog. The row for the default name is selected in a posted runnable. A row click stores its
 * name in selectTrack and dismisses the dialog, after which the caller reads getSelectTrack and
 * getTrackType.
 */
package com.solvetia.ai.iplay.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.solvetia.ai.iplay.adapter.SelectVodTrackAdapter;
import com.solvetia.ai.livetv.R;

import java.util.ArrayList;
import java.util.List;

public class SelectVodTrackDialog extends BaseDialog {
    private TextView tvTitle;
    private ListView trackListView;
    private SelectVodTrackAdapter trackAdapter;
    private int trackType;
    private List<String> selectList = new ArrayList<>();
    private String selectTrack = "";

    public SelectVodTrackDialog(Context context, int requestId) {
        super(context, requestId);
        setContentView(R.layout.dialog_select_vod_track);
        tvTitle = findViewById(R.id.tv_title);
        trackListView = findViewById(R.id.trackListView);
        trackAdapter = new SelectVodTrackAdapter(getContext(), selectList);

        trackListView.setAdapter(trackAdapter);

        // The position indexes selectList, the list the adapter shows, so it lines up with the
        // visible rows, including an inserted clear entry.
        trackListView.setOnItemClickListener((parent, view, position, id) -> {
            selectTrack = selectList.get(position);
            this.dismiss();
        });
    }


    public void showDialog(int type, List<String> list, String defaultTrack) {
        trackType = type;
        selectList.clear();
        selectList.addAll(list);

        trackAdapter.notifyDataSetChanged(selectList);

        // In this variant nothing is inserted into the list, so the index can be computed before
        // the posted selection runs.
        int curIndex = getCurIndex(defaultTrack);

        if (trackType == 1) {
            tvTitle.setText("Audio Track");
        } else {
            trackAdapter.notifyDataSetChanged(selectList);
            tvTitle.setText("Subtitle");
        }

        // Posted so that setSelection runs on the UI thread after this method returns and show()
        // has run.
        tvTitle.post(new Runnable() {
            @Override
            public void run() {
                trackListView.setSelection(curIndex);
            }
        });

        show();
    }

    public void showDialog(int type, List<String> list, String defaultLanguage, boolean isExistsClose) {
        trackType = type;
        selectList.clear();
        selectList.addAll(list);

        trackAdapter.notifyDataSetChanged(selectList);

        if (trackType == 1) {
            tvTitle.setText("Audio Track");
        } else {
            if (isExistsClose) {
                // The clear entry goes first and shifts every track down by one. For that reason,
                // this variant looks up the default index inside the posted runnable, after the
                // insert.
                selectList.add(0, getContext().getResources().getString(R.string.clear));
            }
            trackAdapter.notifyDataSetChanged(selectList);
            tvTitle.setText("Subtitle");
        }

        tvTitle.post(new Runnable() {
            @Override
            public void run() {
                trackListView.setSelection(getCurIndex(defaultLanguage));
            }
        });

        show();
    }

    /**
     * Returns the index of the first exact match; a null or empty name, or no match, gives 0. With
     * [clear, eng, chi] and "chi" it returns 2.
     */
    private int getCurIndex(String defaultTrack) {
        if (TextUtils.isEmpty(defaultTrack)) return 0;
        int curIndex = 0;
        for (int i = 0; i < selectList.size(); i++) {
            String track = selectList.get(i);
            if (defaultTrack.equals(track)) {
                curIndex = i;
                break;
            }
        }
        return curIndex;
    }

    public String getSelectTrack() {
        return selectTrack;
    }

    public int getTrackType() {
        return trackType;
    }
}
