/*
 * Lets the user type a query with on-screen keys or hardware letter and digit keys, then runs a
 * paged drama search against the application's API and shows the results in a grid. Input collects
 * in the buffer sb: doClick and onKeyUp extend it, deleteChar, deleteAllChar and the clear keys
 * shrink it, and updateInputStr copies it into the text field. readyToSearch resets the paging
 * state and starts a DramaAsyncTask, which fetches page pageNo + 1 in the background and then
 * appends the items to dramaInfos, the list the adapter shows. Scrolling to the bottom, or
 * pressing down on the last row, calls pageNext for the following page until isLoadFinish is set.
 * Rating events update matching items in place.
 */
package com.solvetia.ai.iplay.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.DramaListResp;
import com.lanvelor.model.DramaRating;
import com.lanvelor.model.DramaResp;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.adapter.DramaInfoAdapter;
import com.solvetia.ai.iplay.util.CommonConstant;
import com.solvetia.ai.iplay.util.DramaUtil;
import com.solvetia.ai.iplay.view.TitleBar;
import com.solvetia.ai.livetv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.annotation.view.ViewInject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Search Activity
 *
 */

public class SearchActivity extends BaseActivity {
    @ViewInject(id = R.id.titlebar)
    protected TitleBar titlebar;
    /**
     * A single worker thread, so pages run one at a time in the order they were submitted.
     */
    private ExecutorService mCachedThreadPool = Executors.newSingleThreadExecutor();
    @ViewInject(id = R.id.search_result)
    private GridView mGridVodShow;
    private DramaInfoAdapter dramaInfoAdapter;
    @ViewInject(id = R.id.loading_iv)
    private ImageView mLoadingAnim;
    /**
     * Row width the key listener uses to decide whether the selection is on the last row of the
     * grid.
     */
    public static final int VOD_GRID_COLUMN = 4;
    /**
     * The same list is handed to the adapter. readyToSearch clears it and each loaded page is
     * appended to it, all on the UI thread.
     */
    private List<DramaInfo> dramaInfos = new ArrayList<>();
    @ViewInject(id = R.id.search_keybord_input)
    private EditText search_keybord_input;
    @ViewInject(id = R.id.search_empty_text)
    private TextView tv_search_empty_text;

    // Number of pages loaded so far
    private int pageNo = 0;
    /**
     * Set in onPreExecute and cleared in onPostExecute, so only one page request runs at a time. A
     * cancelled AsyncTask never reaches onPostExecute, which is why readyToSearch clears this flag
     * itself.
     */
    private boolean isLoading = false;
    private DramaAsyncTask searchTask;
    /**
     * Set from the background thread once a page comes back short or empty. After that,
     * getDramaSearchListByPage and pageNext stop requesting.
     */
    private boolean isLoadFinish = false;
    /**
     * Query buffer. The clear paths replace it with a new instance instead of emptying it.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * Read from the intent in initData and passed as the first argument of every search request.
     */
    private int videoType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        context = this;
        initView();
        initData();
    }

    /**
     * Initialize interface controls
     */
    private void initView() {
        sb = new StringBuilder();
        tv_search_empty_text.setVisibility(View.GONE);
        // The loading view's background must be an AnimationDrawable, or this cast throws. The
        // animation is started once here, and after that only the view's visibility changes.
        AnimationDrawable loadAnim = (AnimationDrawable) mLoadingAnim.getBackground();
        loadAnim.start();
        dramaInfoAdapter = new DramaInfoAdapter(this, dramaInfos);
        mGridVodShow.setAdapter(dramaInfoAdapter);
        mGridVodShow.setOnItemClickListener(new OnGridVodItemClickListener());
        mGridVodShow.setOnKeyListener(new OnGridVodKeyListener());
        mGridVodShow.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Fires when scrolling settles at the last item. This path does not check
            // isLoadFinish, so an idle stop at the bottom lets pageNext show its no-more-data
            // toast.
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                //Scroll to the bottom of the list box to automatically load the next page of information
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    pageNext();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires very often, so returning early here keeps a finished search from
                // repeating the toast on every callback.
                if (isLoadFinish) {
                    return;
                }
                // On an empty grid both sides are -1, so this also matches. In that case
                // pageNext's checks on the buffer and the flags decide whether anything loads.
                if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    //Scroll to the bottom of the list box to automatically load the next page of information
                    pageNext();
                }
            }
        });
        // Hidden until a DramaAsyncTask starts.
        setViewVisible(mLoadingAnim, false);
    }

    /**
     * Initialize interface data
     */
    private void initData() {
        Intent intent = getIntent();
        // Optional caller context. For example, an extra of "Movies" gives a title of "Movies -->
        // " followed by the search string. The title is also passed on to the details screen when
        // an item is clicked.
        String strTitle = intent.getStringExtra("title");
        if (TextUtils.isEmpty(strTitle)) {
            title = getResources().getString(R.string.main_search);
        } else {
            title = strTitle + " --> " + getResources().getString(R.string.main_search);
        }
        titlebar.setTitle(title);
        // Defaults to 1 when the caller sends no videoType.
        videoType = intent.getIntExtra("videoType", 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        logger.i("onKeyDown keycode=" + keyCode);
        // Handled keys return true to consume the event. Any other key returns false without
        // calling the base class's onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ZOOM_OUT:// search
                readyToSearch();
                return true;
            case KeyEvent.KEYCODE_DEL:// deleteChar
                deleteChar();
                return true;
            case KeyEvent.KEYCODE_PERIOD:// Clear all
                deleteAllChar();
                return true;
            case KeyEvent.KEYCODE_BACK:// Return
                this.finish();
                return true;
        }
        return false;
    }

    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.search_keybord_full_clear:// Clear all
                deleteAllChar();
                break;
            case R.id.search_keybord_full_del:// deleteChar
                deleteChar();
                break;
            case R.id.search_keybord_sp:// search
                readyToSearch();
                break;
            default:
                // Each on-screen character key carries its text as a tag. A view with no tag would
                // append the text "null", because StringBuilder.append(Object) writes that for
                // null.
                Object tag = v.getTag();
                sb.append(tag);
                updateInputStr();
                break;
        }
    }

    /**
     * deleteChar
     */
    private void deleteChar() {
        // Does nothing on an empty buffer, so repeated deletes cannot go below zero length.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            updateInputStr();
        }
    }

    /**
     * Clear all
     */
    private void deleteAllChar() {
        sb = new StringBuilder();
        updateInputStr();
    }

    /**
     * Update the input box after each input
     */
    private void updateInputStr() {
        String str = sb.toString();
        search_keybord_input.setText(str);
        logger.v("search str:" + str);
    }

    /**
     * search
     */
    private void readyToSearch() {
        // The search uses the whole buffer. An empty buffer only shows the hint toast and changes
        // nothing else.
        String key = sb.toString();
        if (TextUtils.isEmpty(key)) {
            Toast.makeText(this, R.string.keyboard_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // Moves the grid back to the top before the old results are removed, so the new first page
        // starts at the top.
        mGridVodShow.setSelection(0);
        mGridVodShow.scrollTo(0, 0);
        dramaInfos.clear();
        dramaInfoAdapter.notifyDataSetChanged(dramaInfos);
        search_keybord_input.setText(key);
        // pageNo, isLoadFinish and isLoading are reset before the fetch so the guard in
        // getDramaSearchListByPage lets it through; a page still loading for the previous search
        // is cancelled, so its results are dropped.
        pageNo = 0;
        isLoadFinish = false;
        if (searchTask != null) searchTask.cancel(false);
        isLoading = false;
        logger.v("search str:" + key);
        getDramaSearchListByPage(key);
    }

    /**
     * Show or hide a view
     *
     * @param view
     * @param isInvisibility false - GONE; true - VISIBLE
     */
    public void setViewVisible(View view, boolean isInvisibility) {
        // The parameter name is inverted: true makes the view VISIBLE, false makes it GONE.
        if (isInvisibility) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    class DramaAsyncTask extends AsyncTask<String, Void, List<DramaInfo>> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the flag is already set when the
            // task is queued on the executor.
            isLoading = true;
            setViewVisible(mLoadingAnim, true);
            super.onPreExecute();
        }

        @Override
        protected List<DramaInfo> doInBackground(String... params) {
            // The list is cleared by readyToSearch and filled in onPostExecute, on the UI thread.
            // Requests the page after those already loaded. With pageNo at 2 it asks for page 3,
            // and the result is appended to the list.
            DramaResp dramaResp = MyApplication.getInstance().getApi().getVodDramaList(videoType, 0, CommonConstant.pageSize, pageNo + 1, params[0]);
            // Checked after the request returns, so a search that has been replaced neither posts
            // an event nor advances pageNo.
            if (isCancelled()) return null;
            if (null == dramaResp) {
                // A null response is reported as the integer event 302 on the default EventBus,
                // and the task returns no items.
                EventBus.getDefault().post(302);
                return null;
            }
            if (0 != dramaResp.getRet_code()) {
                // A nonzero ret_code is posted as-is as an integer event.
                EventBus.getDefault().post(dramaResp.getRet_code());
                return null;
            }
            DramaListResp dramaListRe = dramaResp.getData();
            if (null != dramaListRe && null != dramaListRe.getDrama_list() && dramaListRe.getDrama_list().size() != 0) {
                List<DramaInfo> strings = dramaResp.getData().getDrama_list();
                // A short page ends paging. For example, with a page size of 20, a page of 13
                // items sets isLoadFinish, so the 13 are still shown but no further page is
                // requested.
                if (strings.size() < CommonConstant.pageSize) {
                    isLoadFinish = true;
                }
                // one more page loaded
                pageNo++;
                return strings;
            }
            // An empty or missing drama list also ends paging.
            isLoadFinish = true;
            return null;
        }

        @Override
        protected void onPostExecute(List<DramaInfo> dramaResp) {
            super.onPostExecute(dramaResp);
            // Clearing the flag lets the next scroll or key press request the following page.
            isLoading = false;
            setViewVisible(mLoadingAnim, false);
            // Any page that returns nothing shows the no-result toast, including pages after the
            // first. The list grows and the adapter is refreshed only when items arrive.
            if (null == dramaResp || 0 == dramaResp.size()) {
                Toast.makeText(context, getResources().getString(R.string.vodfind_no_result), Toast.LENGTH_SHORT).show();
                return;
            }
            dramaInfos.addAll(dramaResp);
            dramaInfoAdapter.notifyDataSetChanged(dramaInfos);
        }
    }

    /**
     * Get drama script list by page number
     */
    private void getDramaSearchListByPage(String key) {
        // Requests stop while a page is loading or after the last page. readyToSearch clears both
        // flags first so that a fresh search gets through.
        if (key == null || isLoading || isLoadFinish) {
            return;
        }
        searchTask = new DramaAsyncTask();
        // Starts a single request for page pageNo + 1 on the single-thread executor.
        searchTask.executeOnExecutor(mCachedThreadPool,key);
    }

    /**
     * Click drama script
     */
    private class OnGridVodItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
            logger.i("gridview onItemClick,pos:" + pos);
            // pos indexes dramaInfos directly, because the adapter is built on this same list.
            DramaInfo dramaInfo = dramaInfos.get(pos);
            DramaUtil.showDramaDetails(context,dramaInfo,title,dramaInfo.getMtype());
        }

    }

    /**
     * Next page
     */
    private void pageNext() {
        if (!isLoading) {
            // The next page uses whatever is in the buffer now, with the current pageNo.
            String str = sb.toString();
            if (TextUtils.isEmpty(str)) {
                return;
            } else {
                if (isLoadFinish) {
                    Toast.makeText(context, R.string.video_no_more_date, Toast.LENGTH_SHORT).show();
                    return;
                }
                getDramaSearchListByPage(str);
            }
        }
    }

    /**
     * Grid key handling: pressing down on the last row loads the next page
     */
    private class OnGridVodKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
            // Only key-down events are acted on, so each press triggers at most one page request.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    String str = sb.toString();
                    search_keybord_input.setText(str);
                    logger.v("search str:" + str);
                    // Tests whether the selection is on the last row. With 12 items, 12 % 4 is 0
                    // and positions 8 to 11 qualify. With 10 items, 10 % 4 is 2, the threshold is
                    // 10 - 2 = 8, and positions 8 and 9 qualify. Returning true consumes the down
                    // press at the bottom.
                    if ((dramaInfos.size() % VOD_GRID_COLUMN == 0) && mGridVodShow.getSelectedItemPosition() >= (dramaInfos.size() - VOD_GRID_COLUMN)) {
                        pageNext();
                        return true;
                    } else if ((dramaInfos.size() % VOD_GRID_COLUMN != 0) && mGridVodShow.getSelectedItemPosition() >= (dramaInfos.size() - (dramaInfos.size() % VOD_GRID_COLUMN))) {
                        pageNext();
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Simulated keypad input
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Hardware letter keys are added as uppercase and digit keys as digits. Other key codes
        // leave the buffer unchanged (DEL is handled once, in onKeyDown).
        switch (keyCode) {
            // PERIOD also clears the buffer in onKeyDown, so one press clears it on both down and
            // up.
            case KeyEvent.KEYCODE_PERIOD:
                sb = new StringBuilder();
                break;
            case KeyEvent.KEYCODE_A:
                sb.append("A");
                break;
            case KeyEvent.KEYCODE_B:
                sb.append("B");
                break;
            case KeyEvent.KEYCODE_C:
                sb.append("C");
                break;
            case KeyEvent.KEYCODE_D:
                sb.append("D");
                break;
            case KeyEvent.KEYCODE_E:
                sb.append("E");
                break;
            case KeyEvent.KEYCODE_F:
                sb.append("F");
                break;
            case KeyEvent.KEYCODE_G:
                sb.append("G");
                break;
            case KeyEvent.KEYCODE_H:
                sb.append("H");
                break;
            case KeyEvent.KEYCODE_I:
                sb.append("I");
                break;
            case KeyEvent.KEYCODE_J:
                sb.append("J");
                break;
            case KeyEvent.KEYCODE_K:
                sb.append("K");
                break;
            case KeyEvent.KEYCODE_L:
                sb.append("L");
                break;
            case KeyEvent.KEYCODE_M:
                sb.append("M");
                break;
            case KeyEvent.KEYCODE_N:
                sb.append("N");
                break;
            case KeyEvent.KEYCODE_O:
                sb.append("O");
                break;
            case KeyEvent.KEYCODE_P:
                sb.append("P");
                break;
            case KeyEvent.KEYCODE_Q:
                sb.append("Q");
                break;
            case KeyEvent.KEYCODE_R:
                sb.append("R");
                break;
            case KeyEvent.KEYCODE_S:
                sb.append("S");
                break;
            case KeyEvent.KEYCODE_T:
                sb.append("T");
                break;
            case KeyEvent.KEYCODE_U:
                sb.append("U");
                break;
            case KeyEvent.KEYCODE_V:
                sb.append("V");
                break;
            case KeyEvent.KEYCODE_W:
                sb.append("W");
                break;
            case KeyEvent.KEYCODE_X:
                sb.append("X");
                break;
            case KeyEvent.KEYCODE_Y:
                sb.append("Y");
                break;
            case KeyEvent.KEYCODE_Z:
                sb.append("Z");
                break;
            case KeyEvent.KEYCODE_0:
                sb.append("0");
                break;
            case KeyEvent.KEYCODE_1:
                sb.append("1");
                break;
            case KeyEvent.KEYCODE_2:
                sb.append("2");
                break;
            case KeyEvent.KEYCODE_3:
                sb.append("3");
                break;
            case KeyEvent.KEYCODE_4:
                sb.append("4");
                break;
            case KeyEvent.KEYCODE_5:
                sb.append("5");
                break;
            case KeyEvent.KEYCODE_6:
                sb.append("6");
                break;
            case KeyEvent.KEYCODE_7:
                sb.append("7");
                break;
            case KeyEvent.KEYCODE_8:
                sb.append("8");
                break;
            case KeyEvent.KEYCODE_9:
                sb.append("9");
                break;
            case KeyEvent.KEYCODE_CLEAR:// 清除
                sb = new StringBuilder();
                break;
        }
        // Runs for every key released, including keys that changed nothing, so the text field
        // always matches the buffer.
        updateInputStr();
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy, with a null check in case the title bar was never
        // injected.
        if (null != titlebar) {
            titlebar.unregReceiver();
        }
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, the same thread that changes dramaInfos and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DramaRating ratingevent) {
        // The null check on the drama id comes before intValue, which would otherwise throw on
        // unboxing.
        if (dramaInfos == null || dramaInfos.size() == 0 || ratingevent.getDramaid() == null) {
            return;
        }
        for (DramaInfo dramaInfo : dramaInfos) {
            // Only the first item with a matching id is updated, and the adapter is refreshed once
            // before the loop exits.
            if (dramaInfo.getDid() == ratingevent.getDramaid().intValue()) {
                dramaInfo.setRtval(ratingevent.getRatingval());
                dramaInfoAdapter.notifyDataSetChanged(dramaInfos);
                break;
            }
        }
    }
}
