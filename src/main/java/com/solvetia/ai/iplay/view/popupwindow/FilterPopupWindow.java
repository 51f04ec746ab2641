/*
 * Builds three ListViews from the popup layout, one per filter column, each backed by a
 * FilterAdapter over its own list in choices. setVodFilterDataResp replaces the three lists with
 * "All" plus the service's entries and redraws the selection, and setFilterEvent redraws it from a
 * given filter. A click marks that row in its column, reads the selected row of every column into
 * a new FilterEvent and posts it on the EventBus; pageNo of the posted event stays 0. The popup is
 * focusable and closes when touched outside.
 */
package com.solvetia.ai.iplay.view.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanvelor.model.FilterCategory;
import com.lanvelor.model.FilterRdate;
import com.lanvelor.model.FilterRegion;
import com.lanvelor.model.VodFilterDataResp;
import com.solvetia.ai.iplay.adapter.FilterAdapter;
import com.solvetia.ai.iplay.model.FilterEvent;
import com.solvetia.ai.iplay.model.FilterInfo;
import com.solvetia.ai.livetv.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters a category's list by category, region and release year: a column each, "All" (0) first.
 * Each pick posts a FilterEvent with the three chosen ids.
 */
public class FilterPopupWindow extends PopupWindow {
    private final Context context;
    /**
     * Index 0 is category, 1 is region and 2 is release year, the same order used by choices and
     * by the ids in showSelection.
     */
    private final ListView[] lists = new ListView[3];
    private final List<List<FilterInfo>> choices = new ArrayList<>();
    /**
     * Starts as an empty filter with every id 0, so each column shows "All" until setFilterEvent
     * is called.
     */
    private FilterEvent filterEvent = new FilterEvent();

    public FilterPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_filter, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        View view = getContentView();
        lists[0] = view.findViewById(R.id.filter_category_lv);
        lists[1] = view.findViewById(R.id.filter_region_lv);
        lists[2] = view.findViewById(R.id.filter_rdate_lv);
        for (int i = 0; i < lists.length; i++) {
            final int column = i;
            choices.add(new ArrayList<FilterInfo>());
            // Each adapter starts on the empty list held in choices; later lists reach it through
            // notifyDataSetChanged in showSelection and pick.
            lists[i].setAdapter(new FilterAdapter(context, choices.get(i), 0));
            // column is a final copy of i for the lambda, and position is the clicked row within
            // that column.
            lists[i].setOnItemClickListener((parent, v, position, id) -> pick(column, position));
        }
        // A background drawable is needed for an outside touch to dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0xE0101018));
        setOutsideTouchable(true);
    }

    public void setVodFilterDataResp(VodFilterDataResp data) {
        // Each list is built fresh with "All" at index 0, so a null response or a null section
        // leaves only "All" in that column.
        List<FilterInfo> categories = start();
        List<FilterInfo> regions = start();
        List<FilterInfo> dates = start();
        if (data != null) {
            if (data.getCategory() != null) {
                for (FilterCategory c : data.getCategory()) {
                    categories.add(new FilterInfo(c.getCateid(), c.getCatename()));
                }
            }
            if (data.getRegion() != null) {
                for (FilterRegion r : data.getRegion()) {
                    regions.add(new FilterInfo(r.getRegionid(), r.getRegion()));
                }
            }
            if (data.getRdate() != null) {
                for (FilterRdate d : data.getRdate()) {
                    dates.add(new FilterInfo(d.getRdateid(), d.getRdate()));
                }
            }
        }
        // The new lists replace the old ones in choices, and showSelection below hands them to the
        // adapters.
        choices.set(0, categories);
        choices.set(1, regions);
        choices.set(2, dates);
        showSelection();
    }

    /** The filter now in force; its ids are shown as selected. */
    public void setFilterEvent(FilterEvent filterEvent) {
        this.filterEvent = filterEvent;
        showSelection();
    }

    private List<FilterInfo> start() {
        List<FilterInfo> list = new ArrayList<>();
        list.add(new FilterInfo(0, context.getString(R.string.filter_all)));
        return list;
    }

    private void showSelection() {
        // Each id is looked up in its column's list; an id that is not there, such as a category
        // missing from new data, falls back to row 0, "All".
        int[] ids = {filterEvent.cateid, filterEvent.regionid, filterEvent.rdateid};
        for (int i = 0; i < lists.length; i++) {
            int selected = 0;
            for (int j = 0; j < choices.get(i).size(); j++) {
                // The loop does not stop at the first match, so if two rows share an id the later
                // one is selected.
                if (choices.get(i).get(j).getId() == ids[i]) {
                    selected = j;
                }
            }
            ((FilterAdapter) lists[i].getAdapter()).notifyDataSetChanged(selected, choices.get(i));
        }
    }

    private void pick(int column, int position) {
        FilterAdapter adapter = (FilterAdapter) lists[column].getAdapter();
        // The clicked row is marked before the ids are read, so selectedId sees the new pick.
        adapter.notifyDataSetChanged(position, choices.get(column));
        // A fresh event is posted instead of the stored filterEvent, so its pageNo starts at 0 and
        // the stored filter is left as it was.
        FilterEvent event = new FilterEvent();
        event.cateid = selectedId(0);
        event.regionid = selectedId(1);
        event.rdateid = selectedId(2);
        EventBus.getDefault().post(event);
    }

    private int selectedId(int column) {
        FilterAdapter adapter = (FilterAdapter) lists[column].getAdapter();
        // Math.max turns a selection of -1 into row 0, "All". For example, with regions All, A (id
        // 5) and B (id 7) and row 2 selected, this returns 7.
        return choices.get(column).get(Math.max(0, adapter.getSelectPosition())).getId();
    }
}
