/*
 * Runs a two-pane TV browsing screen, with a category list on the left and a five-column grid of
 * dramas on the right, plus search and filter actions. Categories come from the application cache
 * or, when the cache is empty, from CategoryAsyncTask, which also seeds each category's first page
 * into that cache. Choosing a category goes through mHandler messages, and the grid then reloads
 * from the cache or through DramaAsyncTask. Paging is triggered by grid scrolling and by D-pad
 * down on the last row, and uses FilterDramaListAsyncTask when a filter is active. All four tasks
 * queue on one single-thread executor, and the static isLoading flag set around each task blocks
 * key, click and paging input until the task finishes.
 */
package com.solvetia.ai.iplay.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvelor.model.CateDramaInfo;
import com.lanvelor.model.CateDramaResp;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.DramaListResp;
import com.lanvelor.model.DramaRating;
import com.lanvelor.model.DramaResp;
import com.lanvelor.model.VodCateInfo;
import com.lanvelor.model.VodFilterDataResp;
import com.lanvelor.model.VodFilterResp;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.adapter.CateListViewAdapter;
import com.solvetia.ai.iplay.adapter.DramaInfoAdapter;
import com.solvetia.ai.iplay.dao.FavoriteDao;
import com.solvetia.ai.iplay.model.DramaFavorite;
import com.solvetia.ai.iplay.model.FavoriteSeriesEvent;
import com.solvetia.ai.iplay.model.FilterEvent;
import com.solvetia.ai.iplay.util.CommonConstant;
import com.solvetia.ai.iplay.util.DramaUtil;
import com.solvetia.ai.iplay.view.TitleBar;
import com.solvetia.ai.iplay.view.popupwindow.FilterPopupWindow;
import com.solvetia.ai.livetv.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.annotation.view.ViewInject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategoryActivity extends BaseActivity {

    /**
     * Items per grid row; the key listener uses it to find the left column and the last row, so
     * the arithmetic only holds if the grid lays out this many items per row.
     */
    private static final int VOD_GRID_COLUMN = 5;
    @ViewInject(id = R.id.category_menu_listView)
    private ListView cateListView;
    @ViewInject(id = R.id.category_gridView)
    private GridView mGridVodShow;
    @ViewInject(id = R.id.loading_iv)
    private ImageView mLoadingAnim;
    @ViewInject(id = R.id.category_ll)
    private LinearLayout cateGoryView;
    @ViewInject(click = "onClick", id = R.id.filter_ll)
    private LinearLayout filterView;
    @ViewInject(id = R.id.filter_tv)
    private TextView filterText;
    @ViewInject(click = "onClick", id = R.id.search_ll)
    private LinearLayout searchView;
    @ViewInject(id = R.id.iv_arrow_down)
    private ImageView iv_arrow_down;//下箭头
    private Context context;
    /**
     * Category row that D-pad left restores focus to; it starts at open_index and is updated when
     * D-pad right leaves the list.
     */
    private int curSelectIndex;
    @ViewInject(id = R.id.left_search_tv)
    private TextView searchText;
    @ViewInject(id = R.id.titlebar)
    protected TitleBar titlebar;
    /**
     * Static, so it is shared by every instance of this screen; only setViewVisible writes it, and
     * most input handlers return early while it is true.
     */
    public static boolean isLoading = false; //数据加载中

    private List<VodCateInfo> categoryList = new ArrayList<>();
    private List<DramaInfo> dramaInfoList = new ArrayList<>();
    private CateListViewAdapter cateListViewAdapter;
    private DramaInfoAdapter dramaInfoAdapter;
    /**
     * A single-thread executor despite the name, so category, drama, filter and filter-list
     * requests run one after another, never in parallel.
     */
    private ExecutorService mCachedThreadPool = Executors.newSingleThreadExecutor();
    private VodCateInfo cateInfo;//当前选择的分类信息
    private FilterEvent filterEvent = new FilterEvent();
    private FilterPopupWindow filterPopupWindow;
    private VodFilterDataResp vodFilterDataResp;//筛选对象
    /**
     * Pages already loaded for the current category, read from the application cache just before
     * each DramaAsyncTask request, which asks for pageNo + 1.
     */
    private int pageNo = 0;
    /**
     * Set when a response is empty or shorter than CommonConstant.pageSize; pageNext then shows a
     * toast instead of loading, and new categories or new filters reset it to false.
     */
    private boolean isLoadFinish = false;//是否加载完成
    private int videoType = 1; //视频类型
    /**
     * Used both as the initial list selection and as an index into categoryList, so it must be
     * within the list's size after the favorites entry is prepended.
     */
    private int open_index = 0; //启动的时候选择的序列
    /**
     * Sentinel id of the synthetic favorites category; initDramaList fills the grid from
     * favoriteSeries for it instead of making a request.
     */
    private final int FAVORITE_SERIES_CATE_ID = -1;
    //收藏的电视剧
    private List<DramaInfo> favoriteSeries;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because the injected views are used immediately
        // there.
        setContentView(R.layout.activity_category);
        context = this;
        initView();
        // initView runs first because initData may fill the adapters that initView creates.
        initData();
    }

    private void initView() {
        iv_arrow_down.setVisibility(View.INVISIBLE);
        ((AnimationDrawable) mLoadingAnim.getBackground()).start();
        // Hiding the loading view through setViewVisible also resets the static isLoading flag,
        // which another instance may have left set to true.
        setViewVisible(mLoadingAnim, false);
        dramaInfoAdapter = new DramaInfoAdapter(this, dramaInfoList);
        mGridVodShow.setAdapter(dramaInfoAdapter);
        mGridVodShow.setOnKeyListener(new OnGridVodKeyListener());
        mGridVodShow.setOnItemClickListener(new OnGridVodOnItemClickListener());
        // Two triggers request the next page: scrolling comes to rest on the last item, or the
        // last item becomes visible while pages remain; pageNext ignores repeated calls while a
        // request is running.
        mGridVodShow.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                //判断滚动到底部
                if (scrollState == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
                    pageNext();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //判断滚动到底部
                if (!isLoadFinish) {
                    // No category is chosen until the category list has loaded, so early scroll
                    // callbacks must not start a request.
                    if (cateInfo == null) {
                        return;
                    }
                    if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
                        pageNext();
                    }
                }

            }

        });
        //选择框
        cateListViewAdapter = new CateListViewAdapter(this, categoryList);
        cateListView.setAdapter(cateListViewAdapter);
        cateListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The down arrow is hidden once the last category is selected, because nothing
                // more lies below it.
                if (position >= categoryList.size() - 1) {
                    updateUpAndDonwArrow(false);
                } else {
                    updateUpAndDonwArrow(true);
                }
                Message message = new Message();
                message.what = MSG_CATE_FOCUS_CHANGE;
                message.arg1 = position;
                // Removing the pending message before posting a new one with a 300 ms delay means
                // fast D-pad moves only load the category the cursor finally stops on.
                mHandler.removeMessages(MSG_CATE_FOCUS_CHANGE);
                mHandler.sendMessageDelayed(message, 300);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        cateListView.setOnKeyListener(new OnCateListener());
        cateListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Keeps the down arrow in step with scrolling: it shows only while the last
                // category row is still off screen.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    updateUpAndDonwArrow(false);
                } else {
                    updateUpAndDonwArrow(true);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
        // A click posts the category change at once, without the 300 ms delay used for selection,
        // but still cancels any pending selection message first.
        cateListView.setOnItemClickListener((adapterView, view, pos, l) -> {
            Message message = new Message();
            message.what = MSG_CATE_FOCUS_CHANGE;
            message.arg1 = pos;
            mHandler.removeMessages(MSG_CATE_FOCUS_CHANGE);
            mHandler.sendMessage(message);
        });

    }

    private void initData() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        videoType = intent.getIntExtra("videoType", 1);
        // Also copied to curSelectIndex so that D-pad left from the grid returns to the category
        // the screen opened on.
        open_index = intent.getIntExtra("open_index",0);
        curSelectIndex = open_index;
        // Favorites are built before categories because initCateInfoList may call initDramaList,
        // which reads favoriteSeries for the favorites category.
        initFavoriteSeries();
        initCateInfoList();
    }

    /**
     * Clears every filter criterion and the filter page counter, so later paging uses
     * DramaAsyncTask whenever FilterEvent.isFilter reports no active filter.
     */
    private void initFilterEvent() {
        filterEvent.cateid = 0;
        filterEvent.regionid = 0;
        filterEvent.rdateid = 0;
        filterEvent.pageNo = 0;
    }

    //初始化分类目录
    private void initCateInfoList() {
        // The cache path and CategoryAsyncTask.onPostExecute do the same work: search and filter
        // are made unfocusable, open_index is selected, its dramas are loaded, and focusability
        // comes back 500 ms later.
        categoryList = MyApplication.getInstance().getCateList(videoType);
        if (categoryList == null || categoryList.size() == 0) {
            new CategoryAsyncTask().executeOnExecutor(mCachedThreadPool);
        } else {
            setUnFocusAble();
            cateListViewAdapter.notifyDataSetChanged(categoryList);
            cateListView.setSelection(open_index);
            cateInfo = categoryList.get(open_index);
            initDramaList();
            mHandler.sendEmptyMessageDelayed(MSG_SET_FOCUS, 500);
        }
    }

    /**
     * Rebuilds favoriteSeries in place from every stored favorite whose video type is 2,
     * converting each with DramaUtil; nothing happens for other video types or when the DAO
     * returns null.
     */
    private void initFavoriteSeries(){
        if(videoType == 2){
            List<DramaFavorite> favorites = FavoriteDao.getInstance().getAllDramaFavorite();
            if(favorites != null){
                if(favoriteSeries == null){
                    favoriteSeries = new ArrayList<>();
                }
                favoriteSeries.clear();
                for(DramaFavorite dramaFavorite:favorites){
                    if (dramaFavorite.getVideotype() == 2) {
                        favoriteSeries.add(DramaUtil.changeToDramaFavorite(dramaFavorite));
                    }
                }
            }
        }
    }

    //根据分类Id获取电影
    // 换分类了
    private void initDramaList() {
        // Sets cateInfo's drama list as the grid's content from one of three sources:
        // favoriteSeries for the sentinel id, the application cache for categories already
        // fetched, or a new DramaAsyncTask when the cache has nothing.
        if (cateInfo == null) {
            return;
        }
        isLoadFinish = false;
        titlebar.setTitle(title + " --> " + cateInfo.getCatename());
        //收藏分类
        if (cateInfo.getCateid() == FAVORITE_SERIES_CATE_ID) {
            dramaInfoList.clear();
            dramaInfoList.addAll(favoriteSeries);
            dramaInfoAdapter.notifyDataSetChanged(dramaInfoList);
            mGridVodShow.setSelection(0);
            isLoadFinish = true;
        } else {
            //已经加载过了，直接用现有数据
            List<DramaInfo> dramaList = MyApplication.getInstance().getDramaList(cateInfo.getCateid());
            if (dramaList == null || dramaList.size() == 0) {
                new DramaAsyncTask().executeOnExecutor(mCachedThreadPool);
            } else {
                dramaInfoList.clear();
                dramaInfoList.addAll(dramaList);
                dramaInfoAdapter.notifyDataSetChanged(dramaInfoList);
                mGridVodShow.setSelection(0);
                // A cached list shorter than one full page means the last page has already been
                // fetched; a list that is a whole number of pages keeps paging open.
                if (dramaInfoList.size() < CommonConstant.pageSize) {
                    isLoadFinish = true;
                }
            }
        }
    }

    /**
     * Runs from the debounced message. It does nothing while loading, and resets the filter colour
     * and the filter state even when the same category is chosen again.
     */
    private void cateIdChange(int index) {
        if (isLoading) {
            return;
        }
        filterText.setTextColor(getResources().getColor(R.color.color_F1F1F1));
        initFilterEvent();

        //切换的是同一个分类
        if (cateInfo.getCateid() == cateListViewAdapter.getItem(index).getCateid()) {
            return;
        }
        initDramaGridView();
        cateListViewAdapter.focusSet(true, index);
        cateInfo = cateListViewAdapter.getItem(index);
        // The list load is posted 20 ms later, and any pending load is removed first, so only the
        // most recent category is fetched.
        mHandler.removeMessages(MSG_DRAMA_LIST_INIT);
        mHandler.sendEmptyMessageDelayed(MSG_DRAMA_LIST_INIT, 20);
    }

    private void initDramaGridView() {
        mGridVodShow.setSelection(0);
        mGridVodShow.scrollTo(0, 0);
    }

    /**
     * Search and filter stay unfocusable while the category list is filled; MSG_SET_FOCUS restores
     * them 500 ms after the list is filled.
     */
    private void setUnFocusAble() {
        searchView.setFocusable(false);
        filterView.setFocusable(false);
    }

    private void setFocusAble() {
        searchView.setFocusable(true);
        searchView.setFocusableInTouchMode(true);
        filterView.setFocusable(true);
        filterView.setFocusableInTouchMode(true);
    }

    /**
     * Puts the favorites entry at index 0, only for video type 2 and only when the first entry is
     * not already favorites, so repeated calls do not add duplicates.
     */
    private void addFavoriteCate() {
        if (videoType == 2 && categoryList.get(0).getCateid() != FAVORITE_SERIES_CATE_ID) {
            VodCateInfo cateInfo = new VodCateInfo();
            cateInfo.setCatename(getString(R.string.favorite));
            cateInfo.setCateid(FAVORITE_SERIES_CATE_ID);
            categoryList.add(0,cateInfo);
        }
    }

    private void gotoSearchActivity() {
        Intent intent = new Intent();
        intent.setClass(context, SearchActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is set; the title and video type travel as extras so the search
        // screen can use the same context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//新建任务栈ACTIVITY
        intent.putExtra("title", title);
        intent.putExtra("videoType", videoType);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed while a request is running, so input cannot start a second load or
        // leave the screen.
        if (isLoading) {
            return true;
        }
        // KEYCODE_ZOOM_OUT opens search. The grid key listener handles the same code.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ZOOM_OUT) {
            gotoSearchActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //下一页
    private void pageNext() {
        if (isLoading) {
            return;
        }
        if (isLoadFinish) {
            Toast.makeText(context, R.string.video_no_more_date, Toast.LENGTH_SHORT).show();
            return;
        }
        if (filterEvent.isFilter()) {
            new FilterDramaListAsyncTask().executeOnExecutor(mCachedThreadPool);
        } else {
            new DramaAsyncTask().executeOnExecutor(mCachedThreadPool);
        }
    }

    private void play(DramaInfo dramaInfo) {
        // Builds the same source label that the title bar shows for the current category.
        String source_title = title + " --> " + cateInfo.getCatename();
        DramaUtil.showDramaDetails(context, dramaInfo, source_title, dramaInfo.getMtype());
    }

    /**
     * The only place isLoading changes: the flag follows the visibility of the view passed in,
     * whichever view that is.
     */
    public void setViewVisible(View v, boolean flag) {
        if (flag) {
            isLoading = true;
            v.setVisibility(View.VISIBLE);
        } else {
            isLoading = false;
            v.setVisibility(View.GONE);
        }
    }

    public void onClick(View v) {
        if (isLoading) {
            return;
        }
        switch (v.getId()) {
            case R.id.search_ll:
                gotoSearchActivity();
                break;
            case R.id.filter_ll:
                // Filter options are cached per video type; on a cache miss FilterAsyncTask
                // fetches them and opens the window when it succeeds.
                vodFilterDataResp = MyApplication.getInstance().getFilterMap(videoType);
                if (vodFilterDataResp == null) {
                    new FilterAsyncTask().executeOnExecutor(mCachedThreadPool);
                } else {
                    showFilterWindow();
                }
                break;
        }
    }

    //更新上下箭头
    private void updateUpAndDonwArrow(boolean flag) {
        if (flag) {
            iv_arrow_down.setVisibility(View.VISIBLE);
        } else {
            iv_arrow_down.setVisibility(View.INVISIBLE);
        }
    }

    //筛选窗口
    private void showFilterWindow() {
        // The popup is created once and reused; it receives the activity's own filterEvent object,
        // and the category highlight is cleared while it is open.
        if (filterPopupWindow == null) {
            filterPopupWindow = new FilterPopupWindow(context);
        }
        filterPopupWindow.setVodFilterDataResp(vodFilterDataResp);
        filterPopupWindow.setFilterEvent(filterEvent);
        filterPopupWindow.showAtLocation(filterView, Gravity.BOTTOM, 0, 0);
        filterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // When the popup closes with no filter chosen, the highlight returns to the
                // selected category; with a filter, the FilterEvent subscriber has already taken
                // over the grid.
                if (!filterEvent.isFilter()) {//如果没有过滤则恢复现场
                    cateListViewAdapter.focusSet(true, cateListView.getSelectedItemPosition());
                }
            }
        });
        cateListViewAdapter.focusSet(false, cateListView.getSelectedItemPosition());
    }

    //分类选择框
    private class OnCateListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (isLoading) {
                return true;
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                    curSelectIndex = cateListView.getSelectedItemPosition();
                    if(curSelectIndex == 0){
                        curSelectIndex = 0;
                    }
                    mGridVodShow.requestFocus();
                    mGridVodShow.setSelected(true); //设置高亮颜色,焦点选中步骤1
                    mGridVodShow.setSelection(0);
                }
                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns true only for keys it handled itself: search, leaving through the left column, or
     * paging from the last row. Other keys keep their default grid navigation.
     */
    private class OnGridVodKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (isLoading) {
                return true;
            }
            boolean focusFlag = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ZOOM_OUT:
                        gotoSearchActivity();
                        focusFlag = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Positions 0, 5, 10 and so on are the first column, so D-pad left there
                        // goes back to the category row stored in curSelectIndex.
                        if (mGridVodShow.getSelectedItemPosition() % VOD_GRID_COLUMN == 0) {
                            cateListView.requestFocus();
                            cateListView.setSelected(true); //高亮
                            cateListView.setSelection(curSelectIndex);
                            cateListViewAdapter.focusSet(true, curSelectIndex);
                            focusFlag = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        //最后一排判断
                        if ((dramaInfoList.size() % VOD_GRID_COLUMN == 0 && mGridVodShow.getSelectedItemPosition() >= dramaInfoList.size() - VOD_GRID_COLUMN)
                                || (dramaInfoList.size() % VOD_GRID_COLUMN != 0 && mGridVodShow.getSelectedItemPosition() >= dramaInfoList.size() - dramaInfoList.size() % VOD_GRID_COLUMN)) {
                            pageNext();
                            focusFlag = true;
                        }
                        break;
                    default:
                        break;
                }
            }
            return focusFlag;
        }
    }

    /**
     * Codes for mHandler: debounced category change, restoring search and filter focus, and the
     * deferred drama list load.
     */
    private static final int MSG_CATE_FOCUS_CHANGE = 1002;
    private static final int MSG_SET_FOCUS = 1003;
    private static final int MSG_DRAMA_LIST_INIT = 1004;

    @Override
    protected void onDestroy() {
        if (titlebar != null) {
            // The title bar's receiver is unregistered before the activity is torn down.
            titlebar.unregReceiver();
        }
        super.onDestroy();
    }

    /**
     * Created while the activity is constructed on the main thread, so every message runs on the
     * main thread and can touch views directly.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            logger.i("handle msg:" + msg.what);
            switch (msg.what) {
                case MSG_CATE_FOCUS_CHANGE:
                    cateIdChange(msg.arg1);
                    break;
                case MSG_SET_FOCUS:
                    setFocusAble();
                    break;
                case MSG_DRAMA_LIST_INIT:
                    // Loads the new category's dramas first, then resets the grid position to the
                    // top.
                    initDramaList();
                    initDramaGridView();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Copies the chosen criteria into this screen's own filterEvent rather than keeping the posted
     * object, and shows the filter state in the title and filter text colour.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FilterEvent filterEvent) {
        titlebar.setTitle(title + " --> " + getResources().getString(R.string.category_filter));
        filterText.setTextColor(getResources().getColor(R.color.colorPrimary));
        this.filterEvent.cateid = filterEvent.cateid;
        this.filterEvent.regionid = filterEvent.regionid;
        this.filterEvent.rdateid = filterEvent.rdateid;
        // A new filter always restarts from the first page, with paging open again.
        this.filterEvent.pageNo = 0;
        isLoadFinish = false;
        // Choosing no criteria leaves an empty grid, not the category's list, until another
        // category is picked.
        if (!this.filterEvent.isFilter()) {//没有过滤条件则清空列表
            dramaInfoList.clear();
            dramaInfoAdapter.notifyDataSetChanged(dramaInfoList);
            return;
        }
        new FilterDramaListAsyncTask().executeOnExecutor(mCachedThreadPool);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DramaRating dramaRating) {
        if (dramaInfoList == null || dramaInfoList.size() == 0) {
            return;
        }
        if (dramaRating.getDramaid() == null) {
            return;
        }
        for (DramaInfo temp : dramaInfoList) {
            if (temp.getDid() == dramaRating.getDramaid().intValue()) {
                temp.setRtval(dramaRating.getRatingval());
                dramaInfoAdapter.notifyDataSetChanged(dramaInfoList);
                return;
            }
        }
    }

    //收藏最爱的电视剧
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FavoriteSeriesEvent event){
        initFavoriteSeries();
    }

    //点击的时候根据条件获取电视剧
    class FilterDramaListAsyncTask extends AsyncTask<Void, Void, List<DramaInfo>> {
        @Override
        protected void onPreExecute() {
            setViewVisible(mLoadingAnim, true);
            //重新计算
            if(filterEvent.pageNo == 0) {
                dramaInfoList.clear();
                dramaInfoAdapter.notifyDataSetChanged(dramaInfoList);
            }
            super.onPreExecute();
        }

        @Override
        protected List<DramaInfo> doInBackground(Void... params) {
            DramaResp vodDramaListResp = MyApplication.getInstance().getApi().getVodDramaFilterList(videoType, filterEvent.cateid, filterEvent.regionid, filterEvent.rdateid, filterEvent.pageNo + 1, CommonConstant.pageSize);
            // A null response posts this code on EventBus; a non-zero ret_code is posted as it
            // stands, and in both cases no dramas are returned.
            Integer errorCode = 302;
            if (vodDramaListResp == null) {
                EventBus.getDefault().post(errorCode);
                return null;
            } else if (vodDramaListResp.getRet_code() != 0) {
                EventBus.getDefault().post(vodDramaListResp.getRet_code());
                return null;
            }
            //电影时可能存在list不存在
            DramaListResp vodDramaList = vodDramaListResp.getData();
            if (vodDramaList == null || vodDramaList.getDrama_list() == null || vodDramaList.getDrama_list().size() == 0) {
                // Written from the background thread: an empty page ends paging and leads to the
                // no-result toast in onPostExecute.
                isLoadFinish = true;
                return null;
            }
            List<DramaInfo> dramaInfoList = vodDramaListResp.getData().getDrama_list();
            if (dramaInfoList.size() < CommonConstant.pageSize) {
                isLoadFinish = true;
            }
            return dramaInfoList;
        }

        @Override
        protected void onPostExecute(List<DramaInfo> dramaList) {
            super.onPostExecute(dramaList);
            setViewVisible(mLoadingAnim, false);
            if (dramaList == null || dramaList.size() == 0) {
                Toast.makeText(context, getResources().getString(R.string.vodfind_no_result), Toast.LENGTH_SHORT).show();
                return;
            }
            // Results that arrive after the filter was cleared are dropped, so they cannot mix
            // into a category list.
            if(!filterEvent.isFilter()){
                return;
            }

            dramaInfoList.addAll(dramaList);
            filterEvent.pageNo++; //每一页都成功获取数据就加1
            dramaInfoAdapter.notifyDataSetChanged(dramaInfoList);
        }
    }

    /**
     * Fetches the filter options for this video type, caches them in the application, then opens
     * the filter window; a failure only shows a no-data toast.
     */
    class FilterAsyncTask extends AsyncTask<Void, Void, VodFilterDataResp> {
        @Override
        protected void onPreExecute() {
            setViewVisible(mLoadingAnim, true);
            super.onPreExecute();
        }

        @Override
        protected VodFilterDataResp doInBackground(Void... params) {
            VodFilterResp vodFilterResp = MyApplication.getInstance().getApi().getVodDramaFilter(videoType);
            Integer errorCode = 302;
            if (vodFilterResp == null) {
                EventBus.getDefault().post(errorCode);
                return null;
            } else if (vodFilterResp.getRet_code() != 0) {
                EventBus.getDefault().post(vodFilterResp.getRet_code());
                return null;
            }
            return vodFilterResp.getData();
        }

        @Override
        protected void onPostExecute(VodFilterDataResp vodFilterResp) {
            super.onPostExecute(vodFilterResp);
            setViewVisible(mLoadingAnim, false);
            if (vodFilterResp == null) {
                Toast.makeText(context, context.getResources().getString(com.solvetia.aitv.lib.R.string.no_data), Toast.LENGTH_LONG).show();
                return;
            }
            vodFilterDataResp = vodFilterResp;
            MyApplication.getInstance().setFilterMap(videoType, vodFilterDataResp);
            showFilterWindow();
        }
    }

    /**
     * Loads the next page of the current category. The page count read from the cache decides the
     * request, and success saves the new count and appends the page to the cache, so initDramaList
     * can reuse it later.
     */
    class DramaAsyncTask extends AsyncTask<Void, Void, List<DramaInfo>> {
        //分类ID
        private int cateId = 0;

        @Override
        protected void onPreExecute() {
            setViewVisible(mLoadingAnim, true);
            // The category id is captured on the main thread before the request starts, so a later
            // category change cannot alter which category this task requests or caches.
            cateId = cateInfo.getCateid();
            pageNo = MyApplication.getInstance().getPageNum(cateId);
            if (pageNo == 0) {
                dramaInfoList.clear();
                dramaInfoAdapter.notifyDataSetChanged(dramaInfoList);
            }
            super.onPreExecute();
        }

        @Override
        protected List<DramaInfo> doInBackground(Void... params) {
            logger.i("pageNo=" + pageNo);
            //获取分类下的所有电影，电视剧
            Integer errorCode = 302;
            DramaResp vodDramaListResp = MyApplication.getInstance()
                    .getApi()
                    .getVodDramaList(videoType, cateId, CommonConstant.pageSize, pageNo + 1, "");
            if (vodDramaListResp == null) {
                EventBus.getDefault().post(errorCode);
                return null;
            } else if (vodDramaListResp.getRet_code() != 0) {
                EventBus.getDefault().post(vodDramaListResp.getRet_code());
                return null;
            }
            //电影时可能存在list不存在
            DramaListResp vodDramaList = vodDramaListResp.getData();
            if (vodDramaList == null || vodDramaList.getDrama_list() == null || vodDramaList.getDrama_list().size() == 0) {
                isLoadFinish = true;
                return null;
            }
            List<DramaInfo> dramaInfoList = vodDramaListResp.getData().getDrama_list();
            logger.i("loadFinish size=" + dramaInfoList.size());
            if (dramaInfoList.size() < CommonConstant.pageSize) {
                isLoadFinish = true;
            }
            //一次有保存
            MyApplication.getInstance().setPageNum(cateId, pageNo + 1);
            MyApplication.getInstance().addDramaList(cateId, dramaInfoList);
            return dramaInfoList;
        }

        @Override
        protected void onPostExecute(List<DramaInfo> dramaList) {
            super.onPostExecute(dramaList);
            setViewVisible(mLoadingAnim, false);
            if (dramaList == null || dramaList.size() == 0) {
                Toast.makeText(context, getResources().getString(R.string.vodfind_no_result), Toast.LENGTH_SHORT).show();
                return;
            }
            // If the category changed while loading, the page is already in the cache but is not
            // added to the grid now showing another category.
            if (cateId != cateInfo.getCateid()) {
                return;
            }
            //刚加载，直接响应，否则加载
            if (dramaInfoList.size() == 0) {
                dramaInfoList.addAll(dramaList);
                cateListView.setSelected(true); //设置选中的颜色灰色 加载完解决选中的问题
            } else {
                dramaInfoList.addAll(dramaList);
            }
            dramaInfoAdapter.notifyDataSetChanged(dramaInfoList);
        }
    }

    /**
     * Fetches every category together with its first page of dramas. Error code 303 is posted for
     * a null response or an empty category list.
     */
    class CategoryAsyncTask extends AsyncTask<Void, Void, List<VodCateInfo>> {
        @Override
        protected void onPreExecute() {
            setViewVisible(mLoadingAnim, true);
            super.onPreExecute();
        }

        @Override
        protected List<VodCateInfo> doInBackground(Void... params) {
            CateDramaResp vodCateDramas = MyApplication.getInstance()
                    .getApi()
                    .getVodCateDramaList(videoType);
            Integer errorCode = 303;
            if (vodCateDramas == null) {
                EventBus.getDefault().post(errorCode);
                return null;
            } else if (vodCateDramas.getRet_code() != 0) {
                EventBus.getDefault().post(vodCateDramas.getRet_code());
                return null;
            }

            CateDramaInfo cateDramaInfo = vodCateDramas.getData();
            if (cateDramaInfo == null || cateDramaInfo.getAll_drama_list() == null
                    || cateDramaInfo.getAll_drama_list().size() == 0) {
                EventBus.getDefault().post(errorCode);
                return null;
            }
            return cateDramaInfo.getAll_drama_list();
        }

        @Override
        protected void onPostExecute(List<VodCateInfo> cateList) {
            super.onPostExecute(cateList);
            setViewVisible(mLoadingAnim, false);
            if (cateList == null) {
                Toast.makeText(context, context.getResources().getString(com.solvetia.aitv.lib.R.string.no_data), Toast.LENGTH_LONG).show();
                return;
            }
            setUnFocusAble();
            for (VodCateInfo cate : cateList) {
                List<DramaInfo> dramaInfoList = cate.getDrama_list();
                //此处过滤没有电影的分类
                if (dramaInfoList != null && dramaInfoList.size() > 0) {
                    MyApplication.getInstance().setPageNum(cate.getCateid(), 1);
                    MyApplication.getInstance().addDramaList(cate.getCateid(), dramaInfoList);
                    categoryList.add(cate);
                }
            }
            // Sorts by seq in ascending order; equal seq values compare as 0, so those categories
            // keep their relative order.
            Collections.sort(categoryList, (first, second) -> first.getSeq() < second.getSeq() ? -1 : first.getSeq() == second.getSeq() ? 0 : 1);
            MyApplication.getInstance().addCateMap(videoType, categoryList);
            // The favorites entry is added after the list is cached, which shifts every other
            // category down by one before open_index is applied.
            addFavoriteCate();
            cateListViewAdapter.notifyDataSetChanged(categoryList);
            cateListView.setSelection(open_index);
            cateInfo = categoryList.get(open_index);
            initDramaList();
            mHandler.sendEmptyMessageDelayed(MSG_SET_FOCUS, 500);
        }
    }

    /**
     * Ignores taps while loading; otherwise opens the details of the drama at the tapped position.
     */
    private class OnGridVodOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isLoading) {
                return;
            }
            DramaInfo dramaInfo = dramaInfoAdapter.getItem(position);
            play(dramaInfo);
        }
    }
}
