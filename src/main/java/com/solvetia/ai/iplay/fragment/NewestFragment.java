/*
 * Fills a horizontal strip of seven drama tiles with the newest titles and opens a title's details
 * when its tile is clicked. The strip has one big banner, four small tiles and two big tiles.
 * onCreateView builds and wires the views, then registers a sticky main-thread subscriber for
 * VodRecmdDataResp events. Each delivery rereads the recommendation data cached in MyApplication
 * rather than the event's payload. The fragment argument "type" picks the source: "recommend"
 * mixes newest movies and newest series, while "movies", "series" or "anime" use that category's
 * newest list, topped up from its recommend list.
 */
package com.solvetia.ai.iplay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VodRecmdDataResp;
import com.lanvelor.model.VodRecmdTypeResp;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.util.DramaUtil;
import com.solvetia.ai.iplay.view.BigMainFrameLayout;
import com.solvetia.ai.iplay.view.SmallMainFrameLayout;
import com.solvetia.ai.livetv.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewestFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Activity captured in onCreateView; used to inflate the layout and to start the details
     * screen.
     */
    private Context context;

    /**
     * Becomes true only after the views are bound and the EventBus registration is made; lazyLoad
     * returns early until then.
     */
    private boolean isPrepared;
    private boolean mHasLoadedOnce;

    /**
     * It is null until onCreateView has run, which is why both scroll overrides check it first.
     */
    private HorizontalScrollView newest_scrollView;

    /**
     * Each tile keeps the DramaInfo last set on it, and onClick reads that back. Which list item
     * lands in which tile is decided in initMovieRecommend.
     */
    private BigMainFrameLayout newest_banner;
    private SmallMainFrameLayout newest_one_fl;
    private SmallMainFrameLayout newest_two_fl;
    private SmallMainFrameLayout newest_three_fl;
    private SmallMainFrameLayout newest_four_fl;
    private BigMainFrameLayout newest_five_fl;
    private BigMainFrameLayout newest_six_fl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Inflated with a null root, so LayoutInflater does not apply the root element's layout_
        // attributes at this point.
        view = LayoutInflater.from(context).inflate(R.layout.fragment_newest, null);
        // This title is also passed to the details screen by showDetails.
        title = getResources().getString(R.string.main_title_newest);

        logger.i("NewZZJ onCreateView");

        // The views and listeners must exist before the EventBus registration below, because a
        // sticky subscriber is called during register and initMovieRecommend writes straight into
        // the tiles.
        initView();
        initListener();

        // 注册EventBus事件
        EventBus.getDefault().register(this);
        isPrepared = true;

        return view;
    }

    /**
     * Binds each field to its layout id; a cast fails with ClassCastException if the layout
     * declares a different view type at that id.
     */
    private void initView() {

        newest_banner = (BigMainFrameLayout) view.findViewById(R.id.newest_banner);
        newest_one_fl = (SmallMainFrameLayout) view.findViewById(R.id.newest_one_fl);
        newest_two_fl = (SmallMainFrameLayout) view.findViewById(R.id.newest_two_fl);
        newest_three_fl = (SmallMainFrameLayout) view.findViewById(R.id.newest_three_fl);
        newest_four_fl = (SmallMainFrameLayout) view.findViewById(R.id.newest_four_fl);
        newest_five_fl = (BigMainFrameLayout) view.findViewById(R.id.newest_five_fl);
        newest_six_fl = (BigMainFrameLayout) view.findViewById(R.id.newest_six_fl);
        newest_scrollView = (HorizontalScrollView) view.findViewById(R.id.newest_scrollView);
    }

    /**
     * One listener, this fragment, serves all seven tiles, and onClick tells them apart by view
     * id.
     */
    private void initListener() {

        newest_banner.setOnClickListener(this);
        newest_one_fl.setOnClickListener(this);
        newest_two_fl.setOnClickListener(this);
        newest_three_fl.setOnClickListener(this);
        newest_four_fl.setOnClickListener(this);
        newest_five_fl.setOnClickListener(this);
        newest_six_fl.setOnClickListener(this);
    }

    /**
     * Returns the strip to its left edge, x = 0.
     */
    @Override
    public void scrollViewScrollUp() {
        super.scrollViewScrollUp();
        if (newest_scrollView != null) {
            newest_scrollView.scrollTo(0, 0);
        }
    }

    /**
     * fullScroll(FOCUS_RIGHT) jumps to the right end of the strip and moves focus toward the
     * rightmost child.
     */
    @Override
    public void scrollViewScrollDown() {
        super.scrollViewScrollDown();
        if (newest_scrollView != null) {
            newest_scrollView.fullScroll(View.FOCUS_RIGHT);
        }
    }

    /**
     * Opens the details of whatever DramaInfo the clicked tile currently holds; a tile holding
     * null is ignored by showDetails.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.newest_banner:
                showDetails(newest_banner.getDramaInfo());
                break;
            case R.id.newest_one_fl:
                showDetails(newest_one_fl.getDramaInfo());
                break;
            case R.id.newest_two_fl:
                showDetails(newest_two_fl.getDramaInfo());
                break;
            case R.id.newest_three_fl:
                showDetails(newest_three_fl.getDramaInfo());
                break;
            case R.id.newest_four_fl:
                showDetails(newest_four_fl.getDramaInfo());
                break;
            case R.id.newest_five_fl:
                showDetails(newest_five_fl.getDramaInfo());
                break;
            case R.id.newest_six_fl:
                showDetails(newest_six_fl.getDramaInfo());
                break;
            default:
                break;
        }
    }


    /**
     * Only checks readiness and visibility; the tiles are filled by the event handler, not here.
     */
    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
    }

    /**
     * Pairs with the register call in onCreateView, so a recreated view can register again without
     * EventBus rejecting a duplicate subscriber.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky, so it runs once during register with the last posted event and again on every later
     * post. It always runs on the UI thread, which the tile updates need.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VodRecmdDataResp vodRecmdDataResp) {
        logger.i("NewZZJ onEventMainThread");
        initMovieRecommend();
    }

    /**
     * 电影推荐-新上线
     */
    private void initMovieRecommend() {
        // Nothing is shown until the application-wide cache holds the data.
        VodRecmdDataResp dataResp = MyApplication.getInstance().getVodRecmdDataResp();
        if (dataResp == null) return;

        // The "type" argument must be supplied when the fragment is created; it selects between
        // the two filling modes below.
        String videoType = getArguments().getString("type");
        if (videoType.equals("recommend")) {
            List<DramaInfo> newestMovies = dataResp.getMovies().getNewest();
            if (newestMovies != null) {
                // The cascade fills as many leading tiles as there are items, up to four. For
                // example, 2 movies set the banner and tile one and leave tiles two and three as
                // they were. Items past the fourth are ignored.
                if (newestMovies.size() > 3) {
                    newest_banner.setDramaInfo(newestMovies.get(0));
                    newest_one_fl.setDramaInfo(newestMovies.get(1));
                    newest_two_fl.setDramaInfo(newestMovies.get(2));
                    newest_three_fl.setDramaInfo(newestMovies.get(3));
                } else if (newestMovies.size() > 2) {
                    newest_banner.setDramaInfo(newestMovies.get(0));
                    newest_one_fl.setDramaInfo(newestMovies.get(1));
                    newest_two_fl.setDramaInfo(newestMovies.get(2));
                } else if (newestMovies.size() > 1) {
                    newest_banner.setDramaInfo(newestMovies.get(0));
                    newest_one_fl.setDramaInfo(newestMovies.get(1));
                } else if (newestMovies.size() > 0) {
                    newest_banner.setDramaInfo(newestMovies.get(0));
                }
            }

            List<DramaInfo> newestSeries = dataResp.getSeries().getNewest();
            if (newestSeries != null) {
                // Two or three series go to tiles four onward. A single series goes to tile three
                // instead, replacing the fourth movie if one was placed there.
                if (newestSeries.size() > 2) {
                    newest_four_fl.setDramaInfo(newestSeries.get(0));
                    newest_five_fl.setDramaInfo(newestSeries.get(1));
                    newest_six_fl.setDramaInfo(newestSeries.get(2));
                } else if (newestSeries.size() > 1) {
                    newest_four_fl.setDramaInfo(newestSeries.get(0));
                    newest_five_fl.setDramaInfo(newestSeries.get(1));
                } else if (newestSeries.size() > 0) {
                    newest_three_fl.setDramaInfo(newestSeries.get(0));
                }
            }
        } else {
            // The list stays null if the type matches none of the three category names, and then
            // no tile changes.
            List<DramaInfo> newestInfos = null;
            //电影类型
            if (videoType.equals("movies")){
                VodRecmdTypeResp movies = dataResp.getMovies();

                // Copied into a new ArrayList, so the top-up below adds to this copy and not to
                // the cached list.
                newestInfos = new ArrayList<>(movies.getNewest());

                // With fewer than six newest items, the first two recommend items are appended, so
                // recommend must then hold at least two entries.
                if (newestInfos.size()< 6){
                    newestInfos.add(movies.getRecommend().get(0));
                    newestInfos.add(movies.getRecommend().get(1));
                }


                logger.e("-----movies newest.size()"+newestInfos.size());

            }
            //连续剧
            if (videoType.equals("series")){
                VodRecmdTypeResp series = dataResp.getSeries();

                newestInfos = new ArrayList<>(series.getNewest());

                if (newestInfos.size()< 6){
                    newestInfos.add(series.getRecommend().get(0));
                    newestInfos.add(series.getRecommend().get(1));
                }

                logger.e("-----series newest.size()"+newestInfos.size());
            }
            //动漫
            if (videoType.equals("anime")){
                VodRecmdTypeResp anime = dataResp.getAnimes();

                newestInfos = new ArrayList<>(anime.getNewest());

                if (newestInfos.size()< 6){
                    newestInfos.add(anime.getRecommend().get(0));
                    newestInfos.add(anime.getRecommend().get(1));
                }

                logger.e("-----anime newest.size()"+newestInfos.size());
            }
            // 七个位置都需要数据
            if (newestInfos != null && newestInfos.size() > 6) {
                newest_banner.setDramaInfo(newestInfos.get(0));
                newest_one_fl.setDramaInfo(newestInfos.get(1));
                newest_two_fl.setDramaInfo(newestInfos.get(2));
                newest_three_fl.setDramaInfo(newestInfos.get(3));
                newest_four_fl.setDramaInfo(newestInfos.get(4));
                newest_five_fl.setDramaInfo(newestInfos.get(5));
                newest_six_fl.setDramaInfo(newestInfos.get(6));
            }
        }
    }

    /**
     * 录播剧推荐-新上线
     */
    private void initSeriesRecommend() {
        // Same series-to-tile mapping as the "recommend" branch of initMovieRecommend, without the
        // movie part.
        VodRecmdDataResp dataResp = MyApplication.getInstance().getVodRecmdDataResp();
        if (dataResp == null) return;
        List<DramaInfo> newestSeries = dataResp.getSeries().getNewest();
        if (newestSeries != null) {
            if (newestSeries.size() > 2) {
                newest_four_fl.setDramaInfo(newestSeries.get(0));
                newest_five_fl.setDramaInfo(newestSeries.get(1));
                newest_six_fl.setDramaInfo(newestSeries.get(2));
            } else if (newestSeries.size() > 1) {
                newest_four_fl.setDramaInfo(newestSeries.get(0));
                newest_five_fl.setDramaInfo(newestSeries.get(1));
            } else if (newestSeries.size() > 0) {
                newest_three_fl.setDramaInfo(newestSeries.get(0));
            }
        }
    }


    /*
     * 显示详细信息
     */
    private void showDetails(DramaInfo recommendInfo) {
        // A tile without data yields null, and the click then does nothing.
        if (recommendInfo == null) return;
        // Passes the fragment title and the item's own mtype along with the item.
        DramaUtil.showDramaDetails(context, recommendInfo, title, recommendInfo.getMtype());
    }
}
