/*
 * Shows the TV-series page: an "all" tile that starts CategoryActivity, and three big tiles filled
 * with the first three hottest series. After binding the views, onCreateView registers a sticky
 * main-thread EventBus subscriber. The latest VodRecmdDataResp therefore fills the tiles at once,
 * and each later post refills them from MyApplication's cache. A tile click opens its DramaInfo's
 * details, and onDestroyView ends the subscription.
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
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.activity.CategoryActivity;
import com.solvetia.ai.iplay.util.DramaUtil;
import com.solvetia.ai.iplay.view.BigMainFrameLayout;
import com.solvetia.ai.iplay.view.roundimage.EasyRoundImageView;
import com.solvetia.ai.livetv.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SeriesFragment extends BaseFragment implements View.OnClickListener {

    private Context context;

    /**
     * Becomes true once the views are bound and registered; lazyLoad only checks it.
     */
    private boolean isPrepared;

    private HorizontalScrollView series_scrollView;

    /**
     * Opens the full series category rather than a single drama.
     */
    private FrameLayout series_all_fl;
    private BigMainFrameLayout series_banner;
    private BigMainFrameLayout series_zero_fl;
    private BigMainFrameLayout series_one_fl;

    private EasyRoundImageView ivAllSeries;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = LayoutInflater.from(context).inflate(R.layout.fragment_series, null);
        title = getResources().getString(R.string.main_title_tv_serials);

        initView();
        initListener();

        // 注册EventBus事件 (after the views exist: a sticky event is delivered during register)
        EventBus.getDefault().register(this);

        isPrepared = true;

        return view;
    }

    private void initView() {

        series_all_fl = (FrameLayout) view.findViewById(R.id.series_all_fl);
        series_banner = (BigMainFrameLayout) view.findViewById(R.id.series_banner);
        series_zero_fl = (BigMainFrameLayout) view.findViewById(R.id.series_zero_fl);
        series_one_fl = (BigMainFrameLayout) view.findViewById(R.id.series_one_fl);
        series_scrollView = (HorizontalScrollView) view.findViewById(R.id.series_scrollView);

        ivAllSeries = (EasyRoundImageView)view.findViewById(R.id.series_all_iv);
    }

    private void initListener() {

        series_all_fl.setOnClickListener(this);
        series_banner.setOnClickListener(this);
        series_zero_fl.setOnClickListener(this);
        series_one_fl.setOnClickListener(this);
    }

    @Override
    public void scrollViewScrollUp() {
        super.scrollViewScrollUp();
        if (series_scrollView != null) {
            series_scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void scrollViewScrollDown() {
        super.scrollViewScrollDown();
        if (series_scrollView != null) {
            series_scrollView.fullScroll(View.FOCUS_RIGHT);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the "all" tile builds an Intent; CategoryActivity receives this page's title and
        // videoType 2.
        switch (view.getId()) {
            case R.id.series_all_fl: {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title", title);
                intent.putExtra("videoType", 2);
                intent.setClass(context, CategoryActivity.class);
                context.startActivity(intent);
                break;
            }
            case R.id.series_banner:
                showDetails(series_banner.getDramaInfo());
                break;
            case R.id.series_zero_fl:
                showDetails(series_zero_fl.getDramaInfo());
                break;
            case R.id.series_one_fl:
                showDetails(series_one_fl.getDramaInfo());
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing beyond the readiness check; the tiles are filled only by the event handler.
     */
    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky, so it also fires during register with the last posted event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VodRecmdDataResp vodRecmdDataResp) {
        initSeriesRecommend();
    }

    /**
     * 录播剧推荐-热播电视 series_banner
     */
    private void initSeriesRecommend() {
        // Skips the update once the fragment is detached from its activity.
        if (isDetached()) {
            return;
        }
        VodRecmdDataResp dataResp = MyApplication.getInstance().getVodRecmdDataResp();
        if (dataResp == null) return;

        // Uses only the hottest list. Up to three items map in order to the banner, zero and one;
        // for example, two items set the banner and zero and leave one unchanged.
        List<DramaInfo> recommendInfos = dataResp.getSeries().getHottest();
        if (recommendInfos != null) {
            if (recommendInfos.size() > 2) {
                series_banner.setDramaInfo(recommendInfos.get(0));
                series_zero_fl.setDramaInfo(recommendInfos.get(1));
                series_one_fl.setDramaInfo(recommendInfos.get(2));
            } else if (recommendInfos.size() > 1) {
                series_banner.setDramaInfo(recommendInfos.get(0));
                series_zero_fl.setDramaInfo(recommendInfos.get(1));
            } else if (recommendInfos.size() > 0) {
                series_banner.setDramaInfo(recommendInfos.get(0));
            }
        }
    }


    /*
     * 显示详细信息
     */
    private void showDetails(DramaInfo recommendInfo) {
        // An empty tile yields null, and then no details are shown.
        if (recommendInfo == null) return;
        DramaUtil.showDramaDetails(context, recommendInfo, title, recommendInfo.getMtype());
    }
}
