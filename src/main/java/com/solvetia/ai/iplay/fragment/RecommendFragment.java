/*
 * Shows a recommendations page with three shortcut tiles that start search, favorites and history,
 * plus a banner and five drama tiles. Movies feed the banner and tiles one and two; series feed
 * tiles three to five. Each group's list starts with the category's recommend list and is topped
 * up from newest, then hottest, while it holds fewer than three items. The tiles are filled by
 * lazyLoad once the view is bound and visible, and again on every VodRecmdDataResp posted while
 * registered. Both paths reread the data cached in MyApplication.
 */
package com.solvetia.ai.iplay.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VodRecmdDataResp;
import com.lanvelor.model.VodRecmdTypeResp;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.activity.FavoriteActivity;
import com.solvetia.ai.iplay.activity.HistoryActivity;
import com.solvetia.ai.iplay.activity.SearchActivity;
import com.solvetia.ai.iplay.util.DramaUtil;
import com.solvetia.ai.iplay.view.BigMainFrameLayout;
import com.solvetia.ai.iplay.view.SmallMainFrameLayout;
import com.solvetia.ai.livetv.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendFragment extends BaseFragment implements View.OnClickListener {

    private Context context;

    /**
     * Becomes true once the views are bound; lazyLoad returns early until then.
     */
    private boolean isPrepared;
    private boolean mHasLoadedOnce;

    /**
     * Shortcut tiles that start other activities rather than showing a DramaInfo.
     */
    private FrameLayout recommend_search_fl;
    private FrameLayout recommend_fav_fl;
    private FrameLayout recommend_history_fl;

    private HorizontalScrollView recommend_scrollView;

    /**
     * Drama tiles: the banner, one and two take movies; three, four and five take series.
     */
    private BigMainFrameLayout recommend_banner;
    private SmallMainFrameLayout recommend_one_fl;
    private SmallMainFrameLayout recommend_two_fl;
    private SmallMainFrameLayout recommend_three_fl;
    private SmallMainFrameLayout recommend_four_fl;
    private BigMainFrameLayout recommend_five_fl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = LayoutInflater.from(context).inflate(R.layout.fragment_recommend, null);
        title = getResources().getString(R.string.main_title_recommend);

        // 注册EventBus事件
        EventBus.getDefault().register(this);

        // Registering before initView works here only because the subscriber is not sticky, so
        // nothing is delivered during register, only on later posts.
        initView();
        initListener();

        isPrepared = true;
        // If data was cached before this view existed, this call is what shows it, since the event
        // handler only sees later posts. It fills only if the inherited isVisible flag is already
        // set.
        lazyLoad();

        return view;
    }

    private void initView() {
        recommend_search_fl = (FrameLayout) view.findViewById(R.id.recommend_search_fl);
        recommend_fav_fl = (FrameLayout) view.findViewById(R.id.recommend_fav_fl);
        recommend_history_fl = (FrameLayout) view.findViewById(R.id.recommend_history_fl);

        recommend_banner = (BigMainFrameLayout) view.findViewById(R.id.recommend_banner);
        recommend_one_fl = (SmallMainFrameLayout) view.findViewById(R.id.recommend_one_fl);
        recommend_two_fl = (SmallMainFrameLayout) view.findViewById(R.id.recommend_two_fl);
        recommend_three_fl = (SmallMainFrameLayout) view.findViewById(R.id.recommend_three_fl);
        recommend_four_fl = (SmallMainFrameLayout) view.findViewById(R.id.recommend_four_fl);
        recommend_five_fl = (BigMainFrameLayout) view.findViewById(R.id.recommend_five_fl);
        recommend_scrollView = (HorizontalScrollView) view.findViewById(R.id.recommend_scrollView);
    }

    /**
     * All nine views share this fragment as their click listener.
     */
    private void initListener() {
        recommend_search_fl.setOnClickListener(this);
        recommend_fav_fl.setOnClickListener(this);
        recommend_history_fl.setOnClickListener(this);

        recommend_banner.setOnClickListener(this);
        recommend_one_fl.setOnClickListener(this);
        recommend_two_fl.setOnClickListener(this);
        recommend_three_fl.setOnClickListener(this);
        recommend_four_fl.setOnClickListener(this);
        recommend_five_fl.setOnClickListener(this);
    }

    @Override
    public void scrollViewScrollUp() {
        super.scrollViewScrollUp();
        if (recommend_scrollView != null) {
            recommend_scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void scrollViewScrollDown() {
        super.scrollViewScrollDown();
        if (recommend_scrollView != null) {
            recommend_scrollView.fullScroll(View.FOCUS_RIGHT);
        }
    }

    /**
     * One Intent with FLAG_ACTIVITY_NEW_TASK and the title extra is built on every click. Only the
     * three shortcut cases start it, with search also getting videoType 0; tile clicks go to
     * showDetails instead.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", title);
        switch (view.getId()) {
            case R.id.recommend_search_fl:
                intent.putExtra("videoType", 0);
                intent.setClass(context, SearchActivity.class);
                context.startActivity(intent);
                break;
            case R.id.recommend_fav_fl:
                intent.setClass(context, FavoriteActivity.class);
                context.startActivity(intent);
                break;
            case R.id.recommend_history_fl:
                intent.setClass(context, HistoryActivity.class);
                context.startActivity(intent);
                break;
            case R.id.recommend_banner:
                showDetails(recommend_banner.getDramaInfo());
                break;
            case R.id.recommend_one_fl:
                showDetails(recommend_one_fl.getDramaInfo());
                break;
            case R.id.recommend_two_fl:
                showDetails(recommend_two_fl.getDramaInfo());
                break;
            case R.id.recommend_three_fl:
                showDetails(recommend_three_fl.getDramaInfo());
                break;
            case R.id.recommend_four_fl:
                showDetails(recommend_four_fl.getDramaInfo());
                break;
            case R.id.recommend_five_fl:
                showDetails(recommend_five_fl.getDramaInfo());
                break;
            default:
                break;
        }
    }

    /**
     * Both fill methods return without changes while no data is cached, so calling them early is
     * harmless.
     */
    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }

        initMovieRecommend();
        initSeriesRecommend();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Not sticky: it runs on the main thread for each event posted after registration and refills
     * both tile groups from the cache.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VodRecmdDataResp vodRecmdDataResp) {
        initMovieRecommend();
        initSeriesRecommend();
    }

    /**
     * 电影推荐
     */
    private void initMovieRecommend() {
        VodRecmdDataResp dataResp = MyApplication.getInstance().getVodRecmdDataResp();
        if (dataResp == null) return;

        VodRecmdTypeResp movies = dataResp.getMovies();
        List<DramaInfo> recommendInfos = new ArrayList<>();
        List<DramaInfo> recmdList = movies.getRecommend();
        if (recmdList != null)
            recommendInfos.addAll(recmdList);
        // Newest and then hottest are added whole, and only while fewer than three items have been
        // gathered. For example, 1 recommended + 4 newest = 5 items; hottest is skipped and the
        // first three go to the banner, one and two.
        if (recommendInfos.size() < 3 && movies.getNewest() != null)
            recommendInfos.addAll(movies.getNewest());
        if (recommendInfos.size() < 3 && movies.getHottest() != null)
            recommendInfos.addAll(movies.getHottest());
        // With fewer than three items, only the leading tiles are set and the rest keep what they
        // showed before.
        if (recommendInfos.size() > 2) {
            recommend_banner.setDramaInfo(recommendInfos.get(0));
            recommend_one_fl.setDramaInfo(recommendInfos.get(1));
            recommend_two_fl.setDramaInfo(recommendInfos.get(2));
        } else if (recommendInfos.size() > 1) {
            recommend_banner.setDramaInfo(recommendInfos.get(0));
            recommend_one_fl.setDramaInfo(recommendInfos.get(1));
        } else if (recommendInfos.size() > 0) {
            recommend_banner.setDramaInfo(recommendInfos.get(0));
        }
    }

    /**
     * 录播剧推荐
     */
    private void initSeriesRecommend() {
        VodRecmdDataResp dataResp = MyApplication.getInstance().getVodRecmdDataResp();
        if (dataResp == null) return;
        VodRecmdTypeResp series = dataResp.getSeries();
        // Same order and top-up as for movies, for the three series tiles (three to five).
        List<DramaInfo> recommendInfos = new ArrayList<>();
        List<DramaInfo> recmdList = series.getRecommend();
        if (recmdList != null)
            recommendInfos.addAll(recmdList);
        if (recommendInfos.size() < 3 && series.getNewest() != null)
            recommendInfos.addAll(series.getNewest());
        if (recommendInfos.size() < 3 && series.getHottest() != null)
            recommendInfos.addAll(series.getHottest());
        // The series group starts at tile three, so a single item sets only tile three.
        if (recommendInfos.size() > 2) {
            recommend_three_fl.setDramaInfo(recommendInfos.get(0));
            recommend_four_fl.setDramaInfo(recommendInfos.get(1));
            recommend_five_fl.setDramaInfo(recommendInfos.get(2));
        } else if (recommendInfos.size() > 1) {
            recommend_three_fl.setDramaInfo(recommendInfos.get(0));
            recommend_four_fl.setDramaInfo(recommendInfos.get(1));
        } else if (recommendInfos.size() > 0) {
            recommend_three_fl.setDramaInfo(recommendInfos.get(0));
        }
    }

    /**
     * 动漫推荐
     */
    private void initAnimeRecommend() {
        // There is no null check on the cached data here, so it must be stored before this runs.
        VodRecmdTypeResp anime = MyApplication.getInstance().getVodRecmdDataResp().getAnimes();
        List<DramaInfo> recommendInfos = new ArrayList<>();
        List<DramaInfo> recmdList = anime.getRecommend();
        if (recmdList != null)
            recommendInfos.addAll(recmdList);
        // The threshold is one: newest and hottest are tried only while the list is empty. Only
        // the first item is used, for tile five, which initSeriesRecommend also writes.
        if (recommendInfos.size() < 1 && anime.getNewest() != null)
            recommendInfos.addAll(anime.getNewest());
        if (recommendInfos.size() < 1 && anime.getHottest() != null)
            recommendInfos.addAll(anime.getHottest());
        if (recommendInfos.size() > 0) {
            recommend_five_fl.setDramaInfo(recommendInfos.get(0));
        }
    }

    /*
     * 显示详细信息
     */
    private void showDetails(DramaInfo recommendInfo) {
        // An empty tile yields null, and the click then does nothing.
        if (recommendInfo == null) return;
        DramaUtil.showDramaDetails(context, recommendInfo, title, recommendInfo.getMtype());
    }
}
