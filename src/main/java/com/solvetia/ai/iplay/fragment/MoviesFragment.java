/*
 * Movies tab of the home screen: a banner and two tiles show up to three of the hottest movies
 * from the application's cached recommendation response. Clicking a tile opens that item's
 * details, and the "all" tile opens CategoryActivity with videoType 1. Because the subscription is
 * sticky, registering in onCreateView delivers any response already posted, and a later event
 * fills the tiles again. The scroll hooks jump the horizontal scroller to its start or its end.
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

public class MoviesFragment extends BaseFragment  implements View.OnClickListener{

    private boolean isPrepared;
    private  Context context;
    private EasyRoundImageView ivAllMovies;
    private FrameLayout movies_all_fl;
    private BigMainFrameLayout movies_banner;
    private BigMainFrameLayout movies_zero_fl;
    private BigMainFrameLayout movies_one_fl;
    private HorizontalScrollView movies_scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = LayoutInflater.from(context).inflate(R.layout.fragment_movies, null);
        // The title is passed as an extra to CategoryActivity and to the detail screens.
        title = getResources().getString(R.string.main_title_movies);
        initView();
        initListener();
        // Because the subscriber is sticky, registering here delivers any VodRecmdDataResp already
        // posted at once; onDestroyView unregisters.
        EventBus.getDefault().register(this);
        // Read by lazyLoad together with isVisible.
        isPrepared = true;
        return view;
    }

    private void initView() {
        movies_banner = view.findViewById(R.id.movies_banner);
        movies_zero_fl = view.findViewById(R.id.movies_zero_fl);
        movies_one_fl = view.findViewById(R.id.movies_one_fl);

        movies_scrollView = view.findViewById(R.id.movies_scrollView);
        movies_all_fl = view.findViewById(R.id.movies_all_fl);
        ivAllMovies = view.findViewById(R.id.iv_allMovies);
    }
    private void initListener() {
        movies_all_fl.setOnClickListener(this);
        movies_banner.setOnClickListener(this);
        movies_zero_fl.setOnClickListener(this);
        movies_one_fl.setOnClickListener(this);
    }

    @Override
    public void scrollViewScrollUp() {
        super.scrollViewScrollUp();
        // The null check covers calls made before onCreateView has found the scroller.
        if(null != movies_scrollView){
            movies_scrollView.scrollTo(0,0);
        }
    }

    @Override
    public void scrollViewScrollDown() {
        super.scrollViewScrollDown();
        if(null != movies_scrollView){
            movies_scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.movies_all_fl:
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title",title);
                // videoType 1 selects the movie category in CategoryActivity.
                intent.putExtra("videoType", 1);
                intent.setClass(context, CategoryActivity.class);
                context.startActivity(intent);
                break;
            case R.id.movies_banner:
                showDetails(movies_banner.getDramaInfo());
                break;
            case R.id.movies_zero_fl:
                showDetails(movies_zero_fl.getDramaInfo());
                break;
            case R.id.movies_one_fl:
                showDetails(movies_one_fl.getDramaInfo());
                break;
        }
    }


    @Override
    protected void lazyLoad() {
        if(isPrepared && isVisible){

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logger.i("movieFragment onDestroyView");
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VodRecmdDataResp resp) {
        initMovieRecommend();
    }

    private void initMovieRecommend() {
        VodRecmdDataResp dataResp = MyApplication.getInstance().getVodRecmdDataResp();
        // If no response has been cached yet, the tiles are left unchanged until a later event
        // arrives.
        if(null == dataResp){
            return;
        }
        List<DramaInfo> movieList = dataResp.getMovies().getHottest();
        if(null != movieList){
            // Fills as many slots as there are items, up to three. With one item, only the banner
            // is set; an empty list changes nothing.
            if(movieList.size() > 2){
                movies_banner.setDramaInfo(movieList.get(0));
                movies_zero_fl.setDramaInfo(movieList.get(1));
                movies_one_fl.setDramaInfo(movieList.get(2));
            }else if(movieList.size() > 1){
                movies_banner.setDramaInfo(movieList.get(0));
                movies_zero_fl.setDramaInfo(movieList.get(1));
            }else if(movieList.size() > 0){
                movies_banner.setDramaInfo(movieList.get(0));
            }
        }

    }

    private void showDetails(DramaInfo dramaInfo){
        // A click is ignored on a tile with no item or with a did of zero or less.
        if (null == dramaInfo || dramaInfo.getDid() <= 0) {
            return;
        }
        DramaUtil.showDramaDetails(context, dramaInfo, title, dramaInfo.getMtype());
    }

}
