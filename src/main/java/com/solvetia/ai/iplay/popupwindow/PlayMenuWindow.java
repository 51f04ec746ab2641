/*
 * Popup menu with a row of four radio buttons that pick a project (0 zimu, 1 yingui, 2 speed, 3
 * feedback) and a flexbox RecyclerView below that shows the chosen project's options. When a
 * button's focus changes, the adapter gets that project's list and the position remembered for it
 * in selectIndexArray. Clicking an option stores the new position and reports the option through
 * PlayMenuItemClickLis, with any "_cur" or "_Dolby" marker cut off. showAtLocation must supply the
 * zimu and yingui lists before focus moves, because onFocusChange reads them. Each focus change or
 * item selection restarts a ten-second timer that dismisses the window.
 */
package com.solvetia.ai.iplay.popupwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solvetia.ai.iplay.adapter.PlayMenuAdapter;
import com.solvetia.ai.iplay.view.TvRecyclerView;
import com.solvetia.ai.livetv.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class PlayMenuWindow extends PopupWindow implements View.OnFocusChangeListener, View.OnClickListener {

    private Context context;
    private View mContentView;
    private LayoutInflater mInflater;
    private PlayMenuAdapter playMenuAdapter;
    private RadioButton tv_zimu;
    private RadioButton tv_yingui;
    private RadioButton tv_speed;
    private RadioButton tv_feedback;
    private RadioGroup rg_project;
    private TvRecyclerView rv_item;

    private DefaultTrackSelector trackSelector;
    /**
     * Options for project 0. This is the list passed to the first showAtLocation that gets a
     * non-empty list, with a close entry appended. An entry ending in "_cur" marks the position to
     * preselect.
     */
    private List<String> mZimuDatas;
    private List<String> mYinguiDatas;
    private List<String> mSpeedDatas;

    /**
     * Project of the radio button that last had a focus change: 0 zimu, 1 yingui, 2 speed, 3
     * feedback. It indexes selectIndexArray and decides which list an item click reads.
     */
    private int curSelectProject;
    /**
     * Remembered option position for each project, in the same 0 to 3 order. Feedback has no
     * option list.
     */
    private int[] selectIndexArray = new int[]{0,0,0,0};

    private PlayMenuItemClickLis playMenuItemClickLis;
    /**
     * Created on the constructing thread, so closeRunnable's dismiss runs on that thread's looper.
     */
    private Handler mHandler = new Handler();
    private Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * project is the 0 to 3 index. Feedback clicks arrive as project 3 with an empty name.
     */
    public interface PlayMenuItemClickLis {
        void itemClick(int project, String name);
    }

    public PlayMenuWindow(Context context, PlayMenuItemClickLis playMenuItemClickLis) {
        super(context);
        this.context = context;
        this.playMenuItemClickLis = playMenuItemClickLis;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the popup's own setWidth and setHeight decide its size.
        mContentView = mInflater.inflate(R.layout.popup_play_menu, null);
        setContentView(mContentView);
        tv_zimu = (RadioButton)mContentView.findViewById(R.id.tv_zimu);
        tv_zimu.setOnFocusChangeListener(this);
        tv_yingui = (RadioButton)mContentView.findViewById(R.id.tv_yingui);
        tv_yingui.setOnFocusChangeListener(this);
        tv_speed = (RadioButton)mContentView.findViewById(R.id.tv_speed);
        tv_speed.setOnFocusChangeListener(this);
        tv_feedback = (RadioButton)mContentView.findViewById(R.id.tv_feedback);
        tv_feedback.setOnFocusChangeListener(this);
        tv_feedback.setOnClickListener(this);
        rg_project = (RadioGroup)mContentView.findViewById(R.id.rg_project);
        rv_item = (TvRecyclerView)mContentView.findViewById(R.id.rv_item);

        // setCompoundDrawables draws each icon with the bounds already set on it, so every icon
        // gets explicit square bounds here. The zimu icon uses the 18px dimension and the other
        // three use 15px.
        Drawable drawable = context.getDrawable(R.drawable.play_menu_zimu);
        drawable.setBounds(0, 0,
                (int)context.getResources().getDimension(R.dimen._18px_in720p),
                (int)context.getResources().getDimension(R.dimen._18px_in720p));
        tv_zimu.setCompoundDrawables(drawable, null, null, null);

        Drawable drawable_yingui = context.getDrawable(R.drawable.play_menu_yingui);
        drawable_yingui.setBounds(0, 0,
                (int)context.getResources().getDimension(R.dimen._15px_in720p),
                (int)context.getResources().getDimension(R.dimen._15px_in720p));
        tv_yingui.setCompoundDrawables(drawable_yingui, null, null, null);

        Drawable drawable_speed = context.getDrawable(R.drawable.play_menu_speed);
        drawable_speed.setBounds(0, 0,
                (int)context.getResources().getDimension(R.dimen._15px_in720p),
                (int)context.getResources().getDimension(R.dimen._15px_in720p));
        tv_speed.setCompoundDrawables(drawable_speed, null, null, null);

        Drawable drawable_feedback = context.getDrawable(R.drawable.play_menu_feedback);
        drawable_feedback.setBounds(0, 0,
                (int)context.getResources().getDimension(R.dimen._15px_in720p),
                (int)context.getResources().getDimension(R.dimen._15px_in720p));
        tv_feedback.setCompoundDrawables(drawable_feedback, null, null, null);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight((int)context.getResources().getDimension(R.dimen._300px_in720p));
        setAnimationStyle(R.style.PlayMenuPopupWindow);
        this.setBackgroundDrawable(mContentView.getResources().getDrawable(R.drawable.play_menu_bg));
        // Focusable so D-pad key events reach the buttons and options inside the popup.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        // 拦截窗口外的触摸事件
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes ACTION_OUTSIDE before the popup's own touch handling. An
                // outside tap therefore does not close the window even though outside touches are
                // enabled, and the timer or an explicit dismiss closes it instead.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });

        mSpeedDatas = new ArrayList<>();
        mSpeedDatas.add("0.25x");
        mSpeedDatas.add("0.5x");
        mSpeedDatas.add("0.75x");
        mSpeedDatas.add("1.0x");
        mSpeedDatas.add("1.25x");
        mSpeedDatas.add("1.5x");
        mSpeedDatas.add("1.75x");
        mSpeedDatas.add("2.0x");

        playMenuAdapter = new PlayMenuAdapter();
        playMenuAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The chosen position is highlighted, remembered for the current project and
                // refocused after the adapter redraws.
                playMenuAdapter.setSelectPosition(position);
                selectIndexArray[curSelectProject] = position;
                rvItemFocus(selectIndexArray[curSelectProject]);
                if (curSelectProject == 0) {
                    String selectKey = mZimuDatas.get(position);
                    // A "_cur" marker is cut before reporting, so "A_cur" is reported as "A".
                    if (selectKey.contains("_cur")) {
                        selectKey = selectKey.substring(0, selectKey.indexOf("_cur"));
                    }
                    playMenuItemClickLis.itemClick(curSelectProject, selectKey);
                } else if (curSelectProject == 1) {
                    String selectKey = mYinguiDatas.get(position);
                    if (selectKey.contains("_cur")) {
                        selectKey = selectKey.substring(0, selectKey.indexOf("_cur"));
                    }
                    // "_Dolby" is cut after "_cur", so "B_Dolby_cur" becomes "B_Dolby" and then
                    // "B".
                    if (selectKey.contains("_Dolby")) {
                        selectKey = selectKey.substring(0, selectKey.indexOf("_Dolby"));
                    }
                    playMenuItemClickLis.itemClick(curSelectProject, selectKey);
                } else if (curSelectProject == 2) {
                    // Speed labels go out unchanged, for example "1.25x".
                    playMenuItemClickLis.itemClick(curSelectProject, mSpeedDatas.get(position));
                }
            }
        });
        selectIndexArray[2] = 3;
        // Moving the selection between options restarts the close timer, so browsing keeps the
        // menu open.
        playMenuAdapter.setOnSelectedListener(new PlayMenuAdapter.OnRecyclerViewItemSelectListener() {
            @Override
            public void onSelected(View view, int pos) {
                startAutoCloseTime();
            }
        });
        // A ROW flexbox wraps the options onto as many lines as they need.
        rv_item.setLayoutManager(new FlexboxLayoutManager(context, FlexDirection.ROW));
        rv_item.setAdapter(playMenuAdapter);
        rv_item.setOnInterceptListener(new TvRecyclerView.OnInterceptListener() {
            @Override
            public boolean onIntercept(KeyEvent keyEvent) {
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        View view = rv_item.findFocus();
                        FocusFinder focusFinder = FocusFinder.getInstance();
                        // When no focusable view lies below the current option inside rv_item,
                        // focus goes back to the current project's button. This relies on
                        // rg_project's children being in project order 0 to 3.
                        View nextView = focusFinder.findNextFocus(rv_item, view, View.FOCUS_DOWN);
                        if (nextView == null) {
                            rg_project.getChildAt(curSelectProject).requestFocus();
                        }
                    }
                }
                // Always false, so TvRecyclerView still handles the key normally.
                return false;
            }
        });

    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * Shows the window at offset 0,0 with the given gravity, then sets up data and focus.
     */
    public void showAtLocation(View anchor, int gravity, List<String> mZimuDatas, List<String> mYinguiDatas) {
        super.showAtLocation(anchor, gravity, 0, 0);
        // A list is adopted only while the stored one is null or empty, so later calls keep the
        // first non-empty list. The close string is appended to the caller's own list object, so
        // ["A","B_cur"] becomes ["A","B_cur",close].
        if (this.mZimuDatas == null || this.mZimuDatas.size() == 0) {
            this.mZimuDatas = mZimuDatas;
            if (this.mZimuDatas.size() > 0) {
                this.mZimuDatas.add(context.getResources().getString(R.string.close));
            }
        }
        if (this.mYinguiDatas == null || this.mYinguiDatas.size() == 0) {
            this.mYinguiDatas = mYinguiDatas;
        }
        // These loops read the parameters, not the stored fields. The first "_cur" entry sets the
        // remembered position, so "B_cur" at index 1 gives selectIndexArray[0] = 1. If there is no
        // marker, the old value stays.
        for (int i = 0; i < mZimuDatas.size(); i++) {
            String name = mZimuDatas.get(i);
            if (name.contains("_cur")) {
                selectIndexArray[0] = i;
                break;
            }
        }
        for (int i = 0; i < mYinguiDatas.size(); i++) {
            String name = mYinguiDatas.get(i);
            if (name.contains("_cur")) {
                selectIndexArray[1] = i;
                break;
            }
        }

        // Focus returns to the last used project. requestFocus fires onFocusChange, which loads
        // that project's list.
        if (curSelectProject == 0) {
            tv_zimu.requestFocus();
        } else if (curSelectProject == 1){
            tv_yingui.requestFocus();
        } else if (curSelectProject == 2) {
            tv_speed.requestFocus();
        } else if (curSelectProject == 3) {
            tv_feedback.requestFocus();
        }
    }

    @Override
    public void onClick(View view) {
        // Registered only on tv_feedback, so each click reports the feedback project.
        playMenuItemClickLis.itemClick(3, "");
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        rv_item.setVisibility(View.VISIBLE);
        if (view.getId() == R.id.tv_zimu) {
            curSelectProject = 0;
            // An empty list hides the option area instead of showing an empty row.
            if (mZimuDatas.size() > 0) {
                rv_item.setVisibility(View.VISIBLE);
            } else {
                rv_item.setVisibility(View.GONE);
            }
            playMenuAdapter.setNewData(mZimuDatas);
        } else if (view.getId() == R.id.tv_yingui) {
            curSelectProject = 1;
            if (mYinguiDatas.size() > 0) {
                rv_item.setVisibility(View.VISIBLE);
            } else {
                rv_item.setVisibility(View.GONE);
            }
            playMenuAdapter.setNewData(mYinguiDatas);
        } else if (view.getId() == R.id.tv_speed) {
            curSelectProject = 2;
            if (mSpeedDatas.size() > 0) {
                rv_item.setVisibility(View.VISIBLE);
            } else {
                rv_item.setVisibility(View.GONE);
            }
            playMenuAdapter.setNewData(mSpeedDatas);
        } else if (view.getId() == R.id.tv_feedback) {
            curSelectProject = 3;
            rv_item.setVisibility(View.GONE);
        }
        ((RadioButton)view).setChecked(true);
        // Highlights the remembered option for the project just set, for example position 3
        // ("1.0x") for speed.
        playMenuAdapter.setSelectPosition(selectIndexArray[curSelectProject]);
        startAutoCloseTime();
    }

    private void rvItemFocus(int position) {
        final int finalPosition = position;
        // Posting waits until the refreshed adapter has laid out. findViewByPosition returns null
        // for a position with no view yet, and focus then stays where it is.
        rv_item.post(new Runnable() {
            @Override
            public void run() {
                if (rv_item.getLayoutManager().findViewByPosition(finalPosition) != null) {
                    rv_item.getLayoutManager().findViewByPosition(finalPosition).requestFocus();
                }
            }
        });
    }

    private void startAutoCloseTime() {
        // Removing first keeps only one close pending. The window dismisses 10 s (10 * 1000 ms)
        // after the latest activity.
        mHandler.removeCallbacks(closeRunnable);
        mHandler.postDelayed(closeRunnable, 10 * 1000);
    }
}
