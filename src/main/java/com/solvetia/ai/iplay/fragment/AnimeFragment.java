/*
 * Anime tab of the home screen: a banner and two tiles show up to three of the hottest anime from
 * the application's cached recommendation response. Clicking a tile opens that item's details, and
 * the "all" tile opens CategoryActivity with videoType 4. The tiles are filled when a sticky
 * VodRecmdDataResp event arrives on the main thread; the handler reads the data from
 * MyApplication, not from the event itself. The scroll hooks jump the horizontal scroller to its
 * start or its end.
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
import com.solvetia.ai.livetv.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AnimeFragment extends BaseFragment implements View.OnClickListener{

    private boolean isPrepared;
    private Context context;
    private boolean mHasLoadedOnce;
    private FrameLayout anime_all_fl;
    private BigMainFrameLayout anime_banner;
    private BigMainFrameLayout anime_zero_fl;
    private BigMainFrameLayout anime_one_fl;
    private HorizontalScrollView anime_scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = LayoutInflater.from(context).inflate(R.layout.fragment_anime, null);
        // The title is passed as an extra to CategoryActivity and to the detail screens.
        title = getResources().getString(R.string.main_title_anime);
        initView();
        initListener();
        // Registered here, after the views exist, and unregistered in onDestroyView, so events reach
        // this fragment only while its view exists.
        EventBus.getDefault().register(this);
        // Set only once the views and listeners exist; lazyLoad checks it together with isVisible
        // and mHasLoadedOnce.
        isPrepared = true;
        lazyLoad();
        return view;
    }

    private void initView() {
        anime_all_fl = view.findViewById(R.id.anime_all_fl);
        anime_banner = view.findViewById(R.id.anime_banner);
        anime_zero_fl = view.findViewById(R.id.anime_zero_fl);
        anime_one_fl = view.findViewById(R.id.anime_one_fl);
        anime_scrollView = view.findViewById(R.id.anime_scrollView);
    }

    private void initListener() {
        anime_all_fl.setOnClickListener(this);
        anime_banner.setOnClickListener(this);
        anime_zero_fl.setOnClickListener(this);
        anime_one_fl.setOnClickListener(this);
    }

    @Override
    public void scrollViewScrollUp() {
        super.scrollViewScrollUp();
        // The null check covers calls made before onCreateView has found the scroller.
        if(null != anime_scrollView){
            anime_scrollView.scrollTo(0,0);
        }
    }

    @Override
    public void scrollViewScrollDown() {
        super.scrollViewScrollDown();
        if(null != anime_scrollView){
            // Scrolls to the right end of the row of tiles.
            anime_scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.anime_all_fl:
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title",title);
                // videoType 4 selects the anime category in CategoryActivity; MoviesFragment
                // passes 1.
                intent.putExtra("videoType", 4);
                intent.setClass(context, CategoryActivity.class);
                context.startActivity(intent);
                break;
            case R.id.anime_banner:
                // A tile that never received a DramaInfo returns null, and showDetails then
                // ignores the click.
                showDetails(anime_banner.getDramaInfo());
                break;
            case R.id.anime_zero_fl:
                showDetails(anime_zero_fl.getDramaInfo());
                break;
            case R.id.anime_one_fl:
                showDetails(anime_one_fl.getDramaInfo());
                break;
        }
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible || !mHasLoadedOnce) {
            return;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky, like the other tabs: a response posted before registration is delivered when the
     * fragment registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VodRecmdDataResp resp) {
        // The event's payload is not used; initAnimeRecommend reads the cached response from
        // MyApplication instead.
        initAnimeRecommend();
    }

    private void initAnimeRecommend() {
        List<DramaInfo> animeList = MyApplication.getInstance().getVodRecmdDataResp().getAnimes().getHottest();
        if(null != animeList){
            // Fills as many slots as there are items, up to three. With two items, the banner and
            // the first tile are set and the second tile keeps its previous content; an empty list
            // changes nothing.
            if(animeList.size() > 2){
                anime_banner.setDramaInfo(animeList.get(0));
                anime_zero_fl.setDramaInfo(animeList.get(1));
                anime_one_fl.setDramaInfo(animeList.get(2));
            }else if(animeList.size() > 1){
                anime_banner.setDramaInfo(animeList.get(0));
                anime_zero_fl.setDramaInfo(animeList.get(1));
            }else if(animeList.size() > 0){
                anime_banner.setDramaInfo(animeList.get(0));
            }
        }
    }

    private void showDetails(DramaInfo dramaInfo){
        if (null == dramaInfo) {
            return;
        }
        // Passes the tab title and the item's mtype along with the item.
        DramaUtil.showDramaDetails(context, dramaInfo, title, dramaInfo.getMtype());
    }
}
