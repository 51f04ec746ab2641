/*
 * Shows the detail screen for one drama passed in the launching intent, then fills it from a
 * single background request that returns its episodes, description fields, score, star-rating
 * counts and a row of recommendations. That request, and any rating the viewer sends by pressing
 * one of four star buttons, run as AsyncTasks on one shared single-thread executor, so they run
 * one after another. Each task hands its result back on the main thread to the init methods that
 * fill the views. Playback starts from the first video or a tapped episode, picks the player
 * screen from DeviceUtil.vodPlayerType and stamps a history record, while the favorite button
 * toggles a stored favorite. Server errors are posted as integers on the EventBus, and each
 * TimeReport event received sends a view report.
 */
package com.solvetia.ai.iplay.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.DramaRating;
import com.lanvelor.model.DramaRatingResp;
import com.lanvelor.model.DramaVideoResp;
import com.lanvelor.model.Stars;
import com.lanvelor.model.VideoInfo;
import com.lanvelor.model.VodDramaRecmdInfo;
import com.lanvelor.model.VodDramaRecmdResp;
import com.lanvelor.model.VodDramaViewResp;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.adapter.DramaInfoAdapter;
import com.solvetia.ai.iplay.adapter.EpisodesGridAdapter;
import com.solvetia.ai.iplay.dao.FavoriteDao;
import com.solvetia.ai.iplay.dao.HistoryDao;
import com.solvetia.ai.iplay.model.DramaFavorite;
import com.solvetia.ai.iplay.model.DramaHistory;
import com.solvetia.ai.iplay.util.DeviceUtil;
import com.solvetia.ai.iplay.util.DramaUtil;
import com.solvetia.ai.iplay.util.GlideUtils;
import com.solvetia.ai.iplay.util.PreferencesUtils;
import com.solvetia.ai.iplay.view.MyScrollView;
import com.solvetia.ai.iplay.view.TitleBar;
import com.solvetia.ai.iplay.view.roundimage.EasyRoundImageView;
import com.solvetia.ai.iplay.util.CommonConstant;
import com.solvetia.ai.livetv.R;
import com.google.gson.Gson;

import ev.player.model.TimeReport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.annotation.view.ViewInject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MovieDetailsActivity extends BaseActivity {
    @ViewInject(id = R.id.video_iv)
    private EasyRoundImageView img_mv;

    @ViewInject(id = R.id.video_name_tv)
    private TextView video_name_tv;

    @ViewInject(id = R.id.vod_video_des)
    private TextView tv_description;

    /**
     * The click attribute names playVideo as a string, so this button is tied to that method name
     * rather than to a listener set in code.
     */
    @ViewInject(click = "playVideo", id = R.id.play_status)
    private ImageView play_status;

    @ViewInject(click = "addFavorite", id = R.id.fav_status)
    private ImageView fav_status;

    @ViewInject(id = R.id.release_time_tv)
    private TextView release_time_tv;

    @ViewInject(id = R.id.video_long_tv)
    private TextView video_long_tv;

    @ViewInject(id = R.id.video_director_tv)
    private TextView video_director_tv;

    @ViewInject(id = R.id.video_area_tv)
    private TextView video_area_tv;

    @ViewInject(id = R.id.video_type_tv)
    private TextView video_type_tv;

    @ViewInject(id = R.id.video_star_tv)
    private TextView video_star_tv;

    @ViewInject(id = R.id.video_score_tv)
    private TextView video_score_tv;

    @ViewInject(id = R.id.video_info_score_tv)
    private TextView video_info_score_tv;

    @ViewInject(id = R.id.stars_one_tv)
    private TextView stars_one_tv;
    /**
     * All four star buttons share the AddReviews handler, which tells them apart by view id.
     */
    @ViewInject(click = "AddReviews", id = R.id.stars_one)
    private ImageView stars_one;

    @ViewInject(id = R.id.stars_two_tv)
    private TextView stars_two_tv;
    @ViewInject(click = "AddReviews", id = R.id.stars_two)
    private ImageView stars_two;

    @ViewInject(id = R.id.stars_three_tv)
    private TextView stars_three_tv;
    @ViewInject(click = "AddReviews", id = R.id.stars_three)
    private ImageView stars_three;

    @ViewInject(id = R.id.stars_four_tv)
    private TextView stars_four_tv;
    @ViewInject(click = "AddReviews", id = R.id.stars_four)
    private ImageView stars_four;

    @ViewInject(id = R.id.video_des)
    private TextView video_des;

    @ViewInject(id = R.id.video_language_grid)
    private GridView videoLanguageGrid;

    /**
     * Holds the drama's playable videos in server order. The episode grid adapter is built on this
     * same list, so the list is filled with addAll rather than replaced, and playVideo treats
     * element 0 as the default.
     */
    private List<VideoInfo> mConcatVideos = new ArrayList<>();
    private EpisodesGridAdapter episodesGridAdapter;

    /**
     * Null means the drama is not a favorite. addFavorite uses this field as its toggle state, and
     * initData seeds it from the stored record.
     */
    private DramaFavorite dramaFavorite;

    private DramaHistory dramaHistory;

    /**
     * A single-thread executor, so the recommend request and any rating request queue and run
     * strictly one at a time.
     */
    private ExecutorService mCachedThreadPool = Executors.newSingleThreadExecutor();

    @ViewInject(id = R.id.recommend_more)
    private GridView recommend_more;

    @ViewInject(id = R.id.recommend_hsv)
    private HorizontalScrollView recommend_hsv;

    @ViewInject(id = R.id.recommend_ll)
    private LinearLayout recommend_ll;


    @ViewInject(id = R.id.ll_arrow_left)
    private ImageView ll_arrow_left;

    @ViewInject(id = R.id.ll_arrow_right)
    private ImageView ll_arrow_right;

    @ViewInject(id = com.proxy.client.R.id.scrollView)
    private MyScrollView scrollView;

    @ViewInject(id = R.id.reviews_status_ll)
    private LinearLayout reviews_status_ll;

    @ViewInject(id = R.id.more_video_des)
    private ImageView more_video_des;

    private DramaInfo dramaInfo;

    private DramaInfoAdapter videoInfoAdapter;

    private List<DramaInfo> vodVideos = new ArrayList<>();

    @ViewInject(id = R.id.titlebar)
    private TitleBar titlebar;

    @ViewInject(id = R.id.loading_iv)
    private ImageView mLoadingAnim;

    /**
     * Pixel step for scrolling the recommend strip by one column. It stays 0 until
     * setRecommendGridView has measured, so a selection before that scrolls to x = 0.
     */
    private int recommendScrollWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_details);
        initView();
        initData();
    }

    /**
     * Wires the listeners, then hides the episode grid, ratings row, description toggle and score
     * badge until the server reply decides which to show. The loading animation started here is
     * shown and hidden by the async tasks.
     */
    private void initView() {
        ((AnimationDrawable) mLoadingAnim.getBackground()).start();
        videoLanguageGrid.setNumColumns(5);
        episodesGridAdapter = new EpisodesGridAdapter(this, mConcatVideos);
        videoLanguageGrid.setAdapter(episodesGridAdapter);
        videoLanguageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                logger.i("OnConcatGridItemClickListener");
                // position indexes mConcatVideos directly because the grid adapter is built on
                // that list.
                VideoInfo mVideoInfo = mConcatVideos.get(position);
                logger.i("selectpos:" + position);
                startPlay(mVideoInfo);
            }
        });
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // The description toggle becomes focusable again only at the very top of the
                // scroll. The recommend listeners below clear it again.
                if (scrollY == 0 ) {
                    more_video_des.setFocusable(true);
                    more_video_des.setFocusableInTouchMode(true);
                }
            }
        });

        recommend_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opens the picked drama's details under the recommend title and finishes this
                // screen, so back does not return to the previous drama.
                final DramaInfo dramaInfo = videoInfoAdapter.getItem(position);
                String typeTitle = getResources().getString(R.string.main_title_recommend);
                DramaUtil.showDramaDetails(context, dramaInfo, typeTitle, dramaInfo.getMtype());
                finish();
            }
        });

        recommend_more.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The first three items are visible without scrolling. From index 3 on, the strip
                // moves one column per step: with recommendScrollWidth 299, position 5 scrolls to x
                // = 598.
                if (position >= 3 ){
                    recommend_hsv.scrollTo(recommendScrollWidth*(position-3),0);
                }
                more_video_des.setFocusable(false);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        recommend_more.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                more_video_des.setFocusable(false);
                // DPAD_UP resets the outer scroll to the top. Both paths return false, so the key
                // still gets its normal focus handling.
                if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    scrollView.scrollTo(0,0);
                    return false;
                }
                return false;
            }
        });

        more_video_des.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus alone expands or collapses the full description, and a click toggles it as
                // well. Back in onKeyDown also collapses it.
                if (hasFocus) {
                    video_des.setVisibility(View.VISIBLE);
                }else{
                    video_des.setVisibility(View.GONE);
                }
            }
        });

        more_video_des.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video_des.getVisibility() == View.GONE ){
                    video_des.setVisibility(View.VISIBLE);
                }else {
                    video_des.setVisibility(View.GONE);
                }
            }
        });

        videoLanguageGrid.setVisibility(View.GONE);
        reviews_status_ll.setVisibility(View.INVISIBLE);
        more_video_des.setVisibility(View.INVISIBLE);
        video_info_score_tv.setVisibility(View.INVISIBLE);

    }

    /**
     * Back first collapses an expanded description and consumes the key. Only a later back, with
     * the description hidden, reaches the default handling that closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if (video_des.getVisibility() == View.VISIBLE){
                video_des.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initData() {
        Intent intent = getIntent();
        // The drama must arrive as a Parcelable extra named dramaInfo. Without it the screen
        // closes before any task starts, so the tasks never read a null dramaInfo.
        dramaInfo = intent.getParcelableExtra("dramaInfo");
        String type = intent.getStringExtra("title");

        if (dramaInfo == null) {
            finish();
            return;
        }
        // The optional title extra is a section name put in front of the drama name: "Movies" and
        // drama "X" give the title "Movies --> X".
        if(TextUtils.isEmpty(type)){
            this.title = dramaInfo.getDname();
        }else {
            this.title = type + " --> " + dramaInfo.getDname();
        }
        titlebar.setTitle(title);
        // Queues the background load before the local favorite and history lookups. Its results
        // land later, in onPostExecute.
        getSeasonInfo();
        dramaFavorite = FavoriteDao.getInstance().getDramaFavoriteByDramaId(dramaInfo.getDid());
        if (dramaFavorite == null) {
            fav_status.setImageResource(R.drawable.favorite);
        } else {
            fav_status.setImageResource(R.drawable.favorited);
        }
        dramaHistory = HistoryDao.getInstance().getDramaHistoryByDramaId(dramaInfo.getDid());
        GlideUtils.loadImage(context, img_mv, dramaInfo.getImage(), R.drawable.pic_loading);
        video_name_tv.setText(dramaInfo.getDname());
    }

    /**
     * When no favorite is stored, this builds one from dramaInfo with category id 1, an empty
     * category and the current local time, saves it and shows the filled icon. Otherwise it
     * deletes the stored record by drama id and resets the field to null.
     */
    public void addFavorite(View v) {
        if (dramaInfo == null) return;
        if (dramaFavorite == null) {
            dramaFavorite = DramaUtil.changeToDramaFavorite(dramaInfo);
            dramaFavorite.setCateid(1);
            dramaFavorite.setCate("");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String date = sdf.format(new Date(System.currentTimeMillis()));
            dramaFavorite.setDate(date);
            FavoriteDao.getInstance().saveOrUpdateDramaFavorite(dramaFavorite);
            fav_status.setImageResource(R.drawable.favorited);
            Toast.makeText(context, R.string.video_add_favorite, Toast.LENGTH_LONG).show();
        } else {
            dramaFavorite = null;
            FavoriteDao.getInstance().deleteDramaFavoriteByDramaId(dramaInfo.getDid());
            fav_status.setImageResource(R.drawable.favorite);
            Toast.makeText(context, R.string.video_cancel_favorite, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the pressed star button to a rating from 1 to 4 and sends it on the shared executor.
     * ReviewsAsyncTask makes all four buttons unfocusable when it ends, whether it succeeds or
     * fails, and this check then ignores further presses, so one rating can be sent per visit to
     * the screen.
     */
    public void AddReviews(View v) {
        if (!v.isFocusable()) return;
        int stars = 0;
        switch (v.getId()) {
            case R.id.stars_one:
                stars = 1;
                break;
            case R.id.stars_two:
                stars = 2;
                break;
            case R.id.stars_three:
                stars = 3;
                break;
            case R.id.stars_four:
                stars = 4;
                break;
            default:
                return;
        }
        new ReviewsAsyncTask().executeOnExecutor(mCachedThreadPool, stars);
    }

    /**
     * Plays the drama's first video. It does nothing while the list is empty, which holds until
     * the recommend request succeeds with at least one video.
     */
    public void playVideo(View v) {
        if (mConcatVideos != null && mConcatVideos.size() != 0) {
            startPlay(mConcatVideos.get(0));
        }
    }

    public void setViewVisible(View v, boolean visible) {
        if (visible) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Starts RecommendAsyncTask, whose one reply carries the episodes, details, star counts and
     * recommendations together.
     */
    private void getSeasonInfo() {
        new RecommendAsyncTask().executeOnExecutor(mCachedThreadPool);
    }

    /**
     * Sizes the recommend strip as one row with a column per item. The dimensions go through px2dp
     * and are then multiplied by the display density. With 193 from px2dp, density 1.5 and spacing
     * 10, a column is 289.5 px (cast to 289) and each step is 299.5, so recommendScrollWidth
     * becomes 299 and five items give a grid 1497 px wide.
     */
    private void setRecommendGridView( ){
        recommend_ll.setVisibility(View.VISIBLE);
        int size = vodVideos.size();
        int mVideoHeightWidth = DeviceUtil.px2dp(context, getResources().getDimension(R.dimen._193px_in720p));
        int mVideoGvHorizontalSpacing = DeviceUtil.px2dp(context, getResources().getDimension(R.dimen._10px_in720p));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float desity = dm.density;
        float height = mVideoHeightWidth*desity;
        float mHeight = height+ mVideoGvHorizontalSpacing;
        recommendScrollWidth = (int) mHeight;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (mHeight*size), ViewGroup.LayoutParams.MATCH_PARENT);
        recommend_more.setLayoutParams(params);

        recommend_more.setColumnWidth((int) height);
        recommend_more.setHorizontalSpacing(mVideoGvHorizontalSpacing);
        recommend_more.setStretchMode(GridView.NO_STRETCH);
        recommend_more.setNumColumns(size);
        videoInfoAdapter = new DramaInfoAdapter(context, vodVideos);
        recommend_more.setAdapter(videoInfoAdapter);
        videoInfoAdapter.notifyDataSetChanged(vodVideos);

        // Lets D-pad focus reach the description toggle again once the strip is built.
        more_video_des.setFocusable(true);
        more_video_des.setFocusableInTouchMode(true);


    }

    /**
     * Fetches the recommend reply for the drama's mtype and did. Any failure returns null, which
     * shows the no-data toast and leaves the details unfilled.
     */
    class RecommendAsyncTask extends AsyncTask<Void, Void, DramaVideoResp> {
        @Override
        protected void onPreExecute() {
            setViewVisible(mLoadingAnim, true);
            super.onPreExecute();
        }

        @Override
        protected DramaVideoResp doInBackground(Void... params) {
            logger.i("detail=" + new Gson().toJson(dramaInfo));
            VodDramaRecmdResp resp = MyApplication.getInstance().getApi().getVodDramaRecmdList(dramaInfo.getMtype(), dramaInfo.getDid());

            // A missing reply and a reply without data both post 303, while a nonzero ret_code is
            // posted as that code, so subscribers see the server's own error value.
            if (resp == null) {
                EventBus.getDefault().post(303);
                return null;
            }
            if (resp.getRet_code() != 0) {
                EventBus.getDefault().post(resp.getRet_code());
                return null;
            }
            DramaVideoResp dramaVideoResp = resp.getData();
            if (dramaVideoResp == null) {
                EventBus.getDefault().post(303);
                return null;
            }
            return dramaVideoResp;
        }

        @Override
        protected void onPostExecute(DramaVideoResp result) {
            super.onPostExecute(result);
            // The loading animation is hidden before the null check, so it also stops on failure.
            setViewVisible(mLoadingAnim, false);
            if (result == null) {
                Toast.makeText(context,context.getResources().getString(com.solvetia.aitv.lib.R.string.no_data),Toast.LENGTH_LONG).show();
                return;
            }
            initDramaInfo(result);
            initRecommendView(result);
            initStarsView(result.getStars());
        }
    }

    /**
     * Fills the detail labels from the reply. The episode grid shows only with two or more videos,
     * but a single video is still added so the play button can start it. When a field is empty,
     * its label format gets a blank, so the label text still shows without a value.
     */
    private void initDramaInfo(DramaVideoResp result) {
        List<VideoInfo> videos = result.getDrama_info();
        if (videos != null && videos.size() > 0) {
            if (videos.size() > 1) videoLanguageGrid.setVisibility(View.VISIBLE);
            else videoLanguageGrid.setVisibility(View.GONE);
            // This appends rather than replaces. The task runs once per screen, so the list holds
            // one copy of the videos.
            mConcatVideos.addAll(videos);
            episodesGridAdapter.notifyDataSetChanged(mConcatVideos);
        } else {
            videoLanguageGrid.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(result.getDesc())){
            tv_description.setText(result.getDesc());
            video_des.setText(result.getDesc());
            more_video_des.setVisibility(View.VISIBLE);
        }else {
            more_video_des.setVisibility(View.GONE);
        }
        String releasetime = result.getRdate();
        if(!TextUtils.isEmpty(releasetime)){
            String release = String.format(getResources().getString(R.string.video_release_time), releasetime);
            release_time_tv.setText(release);
        }else {
            String release = String.format(getResources().getString(R.string.video_release_time), " ");
            release_time_tv.setText(release);
        }

        String longTime = result.getDuration();
        if(!TextUtils.isEmpty(longTime)){
            longTime = String.format(getResources().getString(R.string.video_long2),longTime);
        }else {
            longTime = String.format(getResources().getString(R.string.video_long2)," ");
        }
        video_long_tv.setText(longTime);


        String director = result.getDirector();
        if(!TextUtils.isEmpty(director)){
            director = String.format(getResources().getString(R.string.video_director),director);
        }else {
            director = String.format(getResources().getString(R.string.video_director)," ");
        }
        video_director_tv.setText(director);

        String area = result.getCountry();
        if(!TextUtils.isEmpty(area)){
            area = String.format(getResources().getString(R.string.video_area),area);
            video_area_tv.setText(area);
        }else {
            area = String.format(getResources().getString(R.string.video_area)," ");
            video_area_tv.setText(area);
        }


        String type = result.getCatename();
        if(!TextUtils.isEmpty(type)){
            type = String.format(getResources().getString(R.string.video_type),type);
            video_type_tv.setText(type);
        }else {
            type = String.format(getResources().getString(R.string.video_type)," ");
            video_type_tv.setText(type);
        }


        String actors = result.getActors();

        if(!TextUtils.isEmpty(actors)){
            actors = String.format(getResources().getString(R.string.video_star),actors);
            video_star_tv.setText(actors);

        }else {
            actors = String.format(getResources().getString(R.string.video_star)," ");
            video_star_tv.setText(actors);
        }


        String score = result.getRtval();

        initRantingval(score);

    }

    /**
     * Shows the score badge only for a positive value and caps its text at "10": "8.7" shows 8.7,
     * "12" shows 10, and "0" or an empty score hides it. The score must parse as a float, since
     * Float.valueOf throws NumberFormatException otherwise. video_score_tv gets the uncapped score
     * in its format string, and the rating task calls this again with the new value.
     */
    private void initRantingval(String score){
        if(TextUtils.isEmpty(score) || Float.valueOf(score)  <=  0 ){
            video_info_score_tv.setVisibility(View.INVISIBLE);
        }else {

            if(Float.valueOf(score) >= 10.0f){

                video_info_score_tv.setText("10");
            }else {
                video_info_score_tv.setText(score);


            }

            if(!TextUtils.isEmpty(score)){
                score = String.format(getResources().getString(R.string.video_score),score);

                video_score_tv.setText(score);
            }else {
                score = String.format(getResources().getString(R.string.video_score)," ");

                video_score_tv.setText(score);
            }

            video_info_score_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops the current drama from the recommendations, stopping at the first match, then adopts
     * the reply's list as vodVideos and builds the strip. A missing or empty list leaves the
     * recommend row untouched.
     */
    private void initRecommendView(DramaVideoResp result){
        VodDramaRecmdInfo recmdResp = result.getDrama_recmd_info();
        if (recmdResp == null) return;
        List<DramaInfo> recommends = recmdResp.getDrama_list();
        // remove local series
        if (recommends == null || recommends.size() ==0){
            return;
        }
        for (int i = 0; i < recommends.size(); i++) {
            if (dramaInfo.getDid() == recommends.get(i).getDid()) {
                // The break ends the loop right after the removal, so the shifted indexes are
                // never read.
                recommends.remove(i);
                break;
            }
        }


        vodVideos = recommends;
        setRecommendGridView();
    }

    /**
     * Shows each star count with its share of the total, rounded to a whole percent by adding 0.5
     * before the int cast. Counts 3, 1, 0, 0 give 75%, 25%, 0%, 0%, while 1, 1, 1, 0 give 33%
     * each, so the shares need not add up to 100. With a zero total only the counts are shown,
     * which avoids dividing by zero. A null stars object hides the row.
     */
    private void initStarsView(Stars stars) {
        if(stars != null){
            reviews_status_ll.setVisibility(View.VISIBLE);
        }else{
            reviews_status_ll.setVisibility(View.INVISIBLE);
            return;
        }
        double stars1 = stars.getStars1();
        double stars2 = stars.getStars2();
        double stars3 = stars.getStars3();
        double stars4 = stars.getStars4();
        double total = stars1 + stars2 + stars3 + stars4;
        if (total == 0) {
            stars_one_tv.setText(String.valueOf((int) stars1));
            stars_two_tv.setText(String.valueOf((int) stars2));
            stars_three_tv.setText(String.valueOf((int) stars3));
            stars_four_tv.setText(String.valueOf((int) stars4));
        } else {
            // 四舍五入
            String percent1 = (int) (stars1 * 100 / total + 0.5) + "%";
            String percent2 = (int) (stars2 * 100 / total + 0.5) + "%";
            String percent3 = (int) (stars3 * 100 / total + 0.5) + "%";
            String percent4 = (int) (stars4 * 100 / total + 0.5) + "%";
            stars_one_tv.setText(stars.getStars1() + "(" + percent1 + ")");
            stars_two_tv.setText(stars.getStars2() + "(" + percent2 + ")");
            stars_three_tv.setText(stars.getStars3() + "(" + percent3 + ")");
            stars_four_tv.setText(stars.getStars4() + "(" + percent4 + ")");
        }
    }


    /**
     * Sends the chosen rating, trying up to three times while the reply is null or has a nonzero
     * ret_code, then reports failure the same way RecommendAsyncTask does.
     */
    class ReviewsAsyncTask extends AsyncTask<Integer, Void, DramaRating> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setViewVisible(mLoadingAnim, true);
        }

        @Override
        protected DramaRating doInBackground(Integer... params) {
            DramaRatingResp resp = MyApplication.getInstance().getApi().setVodDramaRating(dramaInfo.getMtype(), dramaInfo.getDid(), params[0]);
            if(resp == null || resp.getRet_code() != 0 ){
                resp = MyApplication.getInstance().getApi().setVodDramaRating(dramaInfo.getMtype(), dramaInfo.getDid(), params[0]);
            }
            if(resp == null || resp.getRet_code() != 0 ){
                resp = MyApplication.getInstance().getApi().setVodDramaRating(dramaInfo.getMtype(), dramaInfo.getDid(), params[0]);
            }
            if (resp == null) {
                EventBus.getDefault().post(303);
                return null;
            }
            if (resp.getRet_code() != 0) {
                EventBus.getDefault().post(resp.getRet_code());
                return null;
            }
            DramaRating dramaRating = resp.getData();
            if (dramaRating == null) {
                EventBus.getDefault().post(303);
                return null;
            }
            return dramaRating;
        }

        @Override
        protected void onPostExecute(DramaRating result) {
            super.onPostExecute(result);
            setViewVisible(mLoadingAnim, false);
            if (result != null) {
                // On success, the returned score and star counts replace the shown ones. The
                // rating object, tagged with this drama's id, is then posted on the EventBus for
                // other subscribers.
                result.setDramaid(dramaInfo.getDid());
                initRantingval(result.getRatingval());
                initStarsView(result.getStars());
                Toast.makeText(context, context.getResources().getString(R.string.reviews_success), Toast.LENGTH_LONG).show();
                EventBus.getDefault().post(result);

            } else {
                Toast.makeText(context, context.getResources().getString(R.string.reviews_fail), Toast.LENGTH_LONG).show();
            }

            stars_one.setFocusable(false);
            stars_two.setFocusable(false);
            stars_three.setFocusable(false);
            stars_four.setFocusable(false);
        }
    }

    /**
     * Starts playback of one video: stores its ratekbps in preferences, refuses a video without a
     * p2p url, opens the player activity chosen by DeviceUtil.vodPlayerType and stamps a history
     * record. Any exception is caught and printed, which also skips the history update.
     */
    private void startPlay(VideoInfo videoInfo) {
        try {
            // The bitrate is saved before the url check, so it changes even when nothing plays.
            PreferencesUtils.getInstance().putInt("sp_ratekbps", videoInfo.getRatekbps());
            // play
            if (TextUtils.isEmpty(videoInfo.getP2purl())) {
                Toast.makeText(context, context.getResources().getString(com.solvetia.aitv.lib.R.string.no_data), Toast.LENGTH_LONG).show();
                return;
            }
            Intent mIntent = new Intent();
            // This sets mtype on the shared dramaInfo, so later rating and view reports also send
            // mtype 1.
            dramaInfo.setMtype(1);
            mIntent.putExtra("dramaInfo", dramaInfo);
            mIntent.putExtra("videoInfo", videoInfo);
            logger.i("vodPlayerType=" + DeviceUtil.vodPlayerType);
            // 17: system player, 18: ijk player
            if (DeviceUtil.vodPlayerType == CommonConstant.PlayerType.EXO_PLAYER) {
                mIntent.setClass(this, VodPlayerActivity.class);
            } else if (DeviceUtil.vodPlayerType == CommonConstant.PlayerType.IJK_PLAYER) {
                mIntent.setClass(this, IjkVodPlayerActivity.class);
            }
            // When vodPlayerType matches neither constant, the intent reaches this call with no
            // target class.
            startActivity(mIntent);

            // add lookhistory
            SimpleDateFormat sdf = DeviceUtil.DEFAULT_SDF;
            String date = sdf.format(new Date(System.currentTimeMillis()));
            // History is re-read here rather than taken from the field set in initData. An
            // existing record keeps its stored video and only gets the new date, while a new
            // record is built from this video.
            dramaHistory = HistoryDao.getInstance().getDramaHistoryByDramaId(dramaInfo.getDid());
            if (dramaHistory == null) {
                dramaHistory = DramaUtil.changeToDramaHistory(dramaInfo, videoInfo);
            }
            dramaHistory.setDate(date);
            HistoryDao.getInstance().saveOrUpdateDramaHistory(dramaHistory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each TimeReport event, handled on the main thread, starts a view report. The report uses
     * AsyncTask's default executor rather than mCachedThreadPool, so it does not wait behind a
     * pending load or rating.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TimeReport evt) {
        new TimeReportAsyncTask().execute();
    }

    /**
     * Reports a view of the drama, trying up to three times while the reply is null or has a
     * nonzero ret_code. The third call's reply is discarded, and the task posts nothing back to
     * the screen.
     */
    class TimeReportAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            VodDramaViewResp resp = MyApplication.getInstance().getApi().setVodDramaView(dramaInfo.getMtype(), dramaInfo.getDid());
            if(resp == null || resp.getRet_code() != 0 ){
                resp = MyApplication.getInstance().getApi().setVodDramaView(dramaInfo.getMtype(), dramaInfo.getDid());
            }
            if(resp == null || resp.getRet_code() != 0 ){
                 MyApplication.getInstance().getApi().setVodDramaView(dramaInfo.getMtype(), dramaInfo.getDid());
            }
            return null;
        }
    }

    /**
     * Lets the title bar unregister its receiver before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if(titlebar != null){
            titlebar.unregReceiver();
        }
        super.onDestroy();
    }
}
