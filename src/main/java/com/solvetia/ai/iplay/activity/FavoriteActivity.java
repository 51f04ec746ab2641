/*
 * Lists the user's favorite dramas in a grid, with filter tabs by video type and a delete mode. A
 * single-thread executor runs LoadFavoriteAsyncTask and DeleteFavoriteAsyncTask, so reads and
 * deletes happen in submission order; each rebuilds favoritesMap through initData off the main
 * thread and then hands the list for currentVideoType to the adapter. Tabs set currentVideoType
 * and currentVideoTitle, and a long-press or MENU toggles the delete menu. While that menu is
 * visible, item clicks mark entries in the adapter instead of opening details, and BACK leaves
 * delete mode before finishing the screen.
 */
package com.solvetia.ai.iplay.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelor.model.DramaInfo;
import com.solvetia.ai.iplay.adapter.FavoriteAdapter;
import com.solvetia.ai.iplay.dao.FavoriteDao;
import com.solvetia.ai.iplay.model.DramaFavorite;
import com.solvetia.ai.iplay.util.DramaUtil;
import com.solvetia.ai.iplay.view.TitleBar;
import com.solvetia.ai.livetv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.annotation.view.ViewInject;

public class FavoriteActivity extends BaseActivity {

    /**
     * Fields marked ViewInject are bound by the FinalActivity base from their ids, and the click
     * names route taps to onDeleteClick or onClick.
     */
    @ViewInject(id = R.id.fav_menu_ll)
    private LinearLayout fav_menu_ll;
    @ViewInject(id = R.id.delete_menu_ll)
    private LinearLayout delete_rl;

    @ViewInject(id = R.id.delete_type_tv)
    private TextView delete_type_tv;
    @ViewInject(click = "onDeleteClick", id = R.id.delete_all_tv)
    private TextView delete_all_tv;
    @ViewInject(click = "onDeleteClick", id = R.id.delete_tv)
    private TextView delete_tv;
    @ViewInject(click = "onDeleteClick", id = R.id.delete_back_tv)
    private TextView delete_back_tv;

    @ViewInject(click = "onClick", id = R.id.all_tv)
    private TextView all_tv;
    @ViewInject(click = "onClick", id = R.id.movies_tv)
    private TextView movies_tv;
    @ViewInject(click = "onClick", id = R.id.series_tv)
    private TextView series_tv;
    @ViewInject(click = "onClick", id = R.id.anime_tv)
    private TextView anime_tv;
    @ViewInject(id = R.id.fav_gridView)
    private GridView fav_gridView;
    @ViewInject(id = R.id.titlebar)
    protected TitleBar titlebar;
    @ViewInject(id = R.id.loading_iv)
    private ImageView mLoadingAnim;

    /**
     * Key into favoritesMap and the type passed to deletes: 0 for all, 1 movies, 2 series, 4
     * anime, matching DramaFavorite.getVideotype.
     */
    private int currentVideoType = 0;
    /**
     * String resource id of the current tab, shown as the delete menu's label.
     */
    private int currentVideoTitle = R.string.fav_all;
    private FavoriteAdapter favoriteAdapter;
    private List<DramaFavorite> allFavorites = new ArrayList<>();
    private Map<Integer, List<DramaFavorite>> favoritesMap = new HashMap<>();
    /**
     * One worker thread, so a reload queued after deletes always sees their result.
     */
    private ExecutorService mCachedThreadPool = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        context = this;
        initView();
        // initView must run first, because the task touches mLoadingAnim and favoriteAdapter.
        new LoadFavoriteAsyncTask().executeOnExecutor(mCachedThreadPool);
    }

    private void initView() {
        // The loading view's background must be an AnimationDrawable, or this cast fails.
        AnimationDrawable anim = (AnimationDrawable) mLoadingAnim.getBackground();
        anim.start();

        all_tv.setOnFocusChangeListener(mFocusChangeListener);
        movies_tv.setOnFocusChangeListener(mFocusChangeListener);
        series_tv.setOnFocusChangeListener(mFocusChangeListener);
        anime_tv.setOnFocusChangeListener(mFocusChangeListener);

        // The adapter starts with the still-empty list; real data arrives in the task's
        // onPostExecute.
        favoriteAdapter = new FavoriteAdapter(context, allFavorites);
        fav_gridView.setAdapter(favoriteAdapter);
        fav_gridView.setOnItemClickListener(mItemClickListener);
        fav_gridView.setOnItemLongClickListener(mItemLongClickListener);

        hideDeleteMenu();

        // With an extra "title" of "Home", the title becomes "Home --> " followed by the
        // main_favorite string.
        String titleFromIntent = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(titleFromIntent)) {
            title = getResources().getString(R.string.main_favorite);
        } else {
            title = titleFromIntent + " --> " + getResources().getString(R.string.main_favorite);
        }
        titlebar.setTitle(title + " " + getResources().getString(R.string.history_delete_remind));

        //不显示动漫分类
        anime_tv.setVisibility(View.GONE);
    }

    /**
     * Rebuilds every list each call: key 0 holds the full list and the other keys are refilled by
     * type. Favorites of types 1, 2 and 1 give key 1 two entries, key 2 one entry and key 0 all
     * three.
     */
    private void initData() {
        allFavorites = FavoriteDao.getInstance().getAllDramaFavorite();
        favoritesMap.put(0, allFavorites);
        favoritesMap.put(1, new ArrayList<DramaFavorite>());
        favoritesMap.put(2, new ArrayList<DramaFavorite>());
        favoritesMap.put(4, new ArrayList<DramaFavorite>());

        for (DramaFavorite favorite : allFavorites) {
            List<DramaFavorite> favorites = favoritesMap.get(favorite.getVideotype());
            favorites.add(favorite);
            favoritesMap.put(favorite.getVideotype(), favorites);
        }
    }

    public void onClick(View v) {
        reSetTitleState();
        switch (v.getId()) {
            case R.id.all_tv:
                currentVideoType = 0;
                currentVideoTitle = R.string.fav_all;
                break;
            case R.id.movies_tv:
                currentVideoType = 1;
                currentVideoTitle = R.string.fav_movies;
                break;
            case R.id.series_tv:
                currentVideoType = 2;
                currentVideoTitle = R.string.fav_series;
                break;
            case R.id.anime_tv:
                currentVideoType = 4;
                currentVideoTitle = R.string.fav_anime;
                break;
        }

        // A type with no entry gets an empty list, so the adapter is never given null.
        List<DramaFavorite> favorites = favoritesMap.get(currentVideoType);
        if (favorites == null) {
            favorites = new ArrayList<>();
            favoritesMap.put(currentVideoType, favorites);
        }
        favoriteAdapter.notifyDataSetChanged(favoritesMap.get(currentVideoType));

        ((TextView) v).setSelected(true);
    }

    public void onDeleteClick(View v) {
        switch (v.getId()) {
            case R.id.delete_all_tv:
                // Deletes all favorites of the current tab in the background, then reloads.
                new DeleteFavoriteAsyncTask().executeOnExecutor(mCachedThreadPool);
                break;
            case R.id.delete_tv:
                // Deletes only the entries marked in the adapter, one id at a time, then queues a
                // reload; with nothing marked it returns at once.
                Set<Integer> ids = favoriteAdapter.getDeleteDramaIdSet();
                if (ids.isEmpty()) {
                    return;
                }
                for (Integer id : ids) {
                    FavoriteDao.getInstance().deleteDramaFavoriteById(id);
                }
                new LoadFavoriteAsyncTask().executeOnExecutor(mCachedThreadPool);
                break;
            case R.id.delete_back_tv:
                hideDeleteMenu();
                break;
        }
    }

    /**
     * Clears the selected look of every tab before one is marked again.
     */
    private void reSetTitleState() {
        all_tv.setSelected(false);
        movies_tv.setSelected(false);
        series_tv.setSelected(false);
        anime_tv.setSelected(false);
    }

    @Override
    protected void onDestroy() {
        if (null != titlebar) {
            titlebar.unregReceiver();
        }
        super.onDestroy();
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            logger.i("gridview onItemClick,pos:" + position);
            DramaFavorite favorite = favoriteAdapter.getItem(position);
            // In delete mode a click toggles the item's mark instead of opening it.
            if (delete_rl.getVisibility() == View.VISIBLE) {
                favoriteAdapter.updateView(view, favorite);
            } else {
                // Converts the favorite to a DramaInfo and opens its details, passing this
                // screen's title along.
                DramaInfo info = DramaUtil.changeToDramaFavorite(favorite);
                DramaUtil.showDramaDetails(context, info, title, info.getMtype());
            }
        }

    };

    private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press, so no item click follows it.
            initMenuStatus();
            return true;
        }

    };

    /**
     * Losing focus leaves the tab marked selected; gaining focus runs onClick to switch the grid
     * to that tab and then clears every tab's selected state.
     */
    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                TextView tv = (TextView) v;
                tv.setSelected(true);
                return;
            }
            onClick(v);
            reSetTitleState();
        }
    };

    class LoadFavoriteAsyncTask extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            mLoadingAnim.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        protected Void doInBackground(Void... arg0) {
            initData();
            return null;
        }

        protected void onPostExecute(Void result) {
            mLoadingAnim.setVisibility(View.GONE);
            favoriteAdapter.notifyDataSetChanged(favoritesMap.get(currentVideoType));
            super.onPostExecute(result);
        }
    }

    class DeleteFavoriteAsyncTask extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            mLoadingAnim.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        protected Void doInBackground(Void... arg0) {
            // Type 0 clears every favorite; any other type removes only that type before initData
            // reloads.
            if (currentVideoType == 0) {
                FavoriteDao.getInstance().deleteAllDramaFavorite();
            } else {
                FavoriteDao.getInstance().deleteDramaFavoriteByType(currentVideoType);
            }
            initData();
            return null;
        }

        protected void onPostExecute(Void result) {
            mLoadingAnim.setVisibility(View.GONE);
            favoriteAdapter.notifyDataSetChanged(favoritesMap.get(currentVideoType));
            super.onPostExecute(result);
        }
    }

    /**
     * The delete menu replaces the tab row and is labeled with the current tab's title.
     */
    private void showDeleteMenu() {
        delete_rl.setVisibility(View.VISIBLE);
        fav_menu_ll.setVisibility(View.INVISIBLE);
        delete_type_tv.setText(currentVideoTitle);
    }

    private void hideDeleteMenu() {
        delete_rl.setVisibility(View.GONE);
        fav_menu_ll.setVisibility(View.VISIBLE);

        // Leaving delete mode also drops any marks made in the adapter.
        favoriteAdapter.clearDeleteState();
    }

    private void initMenuStatus() {
        if (delete_rl.getVisibility() != View.VISIBLE) {
            showDeleteMenu();
        } else {
            hideDeleteMenu();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // MENU toggles delete mode; BACK first leaves delete mode and only finishes the screen
        // when it is already hidden.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                initMenuStatus();
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (delete_rl.getVisibility() == View.VISIBLE) {
                    hideDeleteMenu();
                } else {
                    this.finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
