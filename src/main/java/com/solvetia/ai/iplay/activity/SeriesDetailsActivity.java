/*
 * Shows the details of one drama passed in through the launching Intent: its poster, metadata,
 * seasons, episodes, recommendations and star ratings, with controls to favourite, rate and play.
 * Each resume runs initView, which wires the listeners and hides the data sections, and then
 * initData, which reads the Intent, sets the favourite icon and loads history. initData then
 * starts RecommendAsyncTask, and its result fills the season map, season grid, episode grid, info
 * texts, recommendation row and star breakdown in that order. Ratings go through ReviewsAsyncTask
 * on the same single-thread executor. Playback builds a play queue from the sorted season map and
 * records watch history.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.solvetia.ai.iplay.adapter.SeasonGridViewAdapter;
import com.solvetia.ai.iplay.adapter.SeriesGridAdapter;
import com.solvetia.ai.iplay.dao.FavoriteDao;
import com.solvetia.ai.iplay.dao.HistoryDao;
import com.solvetia.ai.iplay.model.DramaFavorite;
import com.solvetia.ai.iplay.model.DramaHistory;
import com.solvetia.ai.iplay.model.FavoriteSeriesEvent;
import com.solvetia.ai.iplay.model.SeasonInfo;
import com.solvetia.ai.iplay.util.DeviceUtil;
import com.solvetia.ai.iplay.util.DramaUtil;
import com.solvetia.ai.iplay.util.GlideUtils;
import com.solvetia.ai.iplay.util.PreferencesUtils;
import com.solvetia.ai.iplay.view.MyScrollView;
import com.solvetia.ai.iplay.view.TitleBar;
import com.solvetia.ai.iplay.view.roundimage.EasyRoundImageView;
import com.solvetia.ai.iplay.util.CommonConstant;
import com.solvetia.ai.livetv.R;

import ev.player.model.TimeReport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.annotation.view.ViewInject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SeriesDetailsActivity extends BaseActivity {
	/**
	 * ViewInject binds each field to the view with the given id; a click attribute names the
	 * public method of this activity that handles taps on that view.
	 */
	@ViewInject(id = com.proxy.client.R.id.scrollView)
	private MyScrollView scrollView;
	@ViewInject(id = R.id.reviews_status_ll)
	private LinearLayout reviews_status_ll;
	/**
	 * All four star images route to AddReviews, which maps the clicked view's id to a rating of 1
	 * to 4.
	 */
	@ViewInject(id = R.id.stars_one,click = "AddReviews")
	private ImageView stars_one;
	@ViewInject(id = R.id.stars_two,click = "AddReviews")
	private ImageView stars_two;
	@ViewInject(id = R.id.stars_three,click = "AddReviews")
	private ImageView stars_three;
	@ViewInject(id = R.id.stars_four,click = "AddReviews")
	private ImageView stars_four;
	@ViewInject(id = R.id.stars_one_tv)
	private TextView stars_one_tv;
	@ViewInject(id = R.id.stars_two_tv)
	private TextView stars_two_tv;
	@ViewInject(id = R.id.stars_three_tv)
	private TextView stars_three_tv;
	@ViewInject(id = R.id.stars_four_tv)
	private TextView stars_four_tv;

	/**
	 * Taps toggle the favourite state through addFavorite; the icon shows favorite or favorited to
	 * match dramaFavorite.
	 */
	@ViewInject(id = R.id.fav_status,click = "addFavorite")
	private ImageView fav_status;
	/**
	 * Taps play the first episode of the lowest season through playVideo.
	 */
	@ViewInject(id = R.id.play_status, click = "playVideo")
	private ImageView play_status;
	@ViewInject(id = R.id.video_iv)
	private EasyRoundImageView img_mv;

	@ViewInject(id = R.id.loading_iv)
	private ImageView mLoadingAnim;
	@ViewInject(id = R.id.video_info_score_tv)
	private TextView video_info_score_tv;
	@ViewInject(id = R.id.video_name_tv)
	private TextView video_name_tv;
	@ViewInject(id = R.id.video_score_tv)
	private TextView video_score_tv;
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
	@ViewInject(id = R.id.vod_video_des)
	private TextView tv_description;
	@ViewInject(id = R.id.recommend_more)
	private GridView recommend_more;
	@ViewInject(id = R.id.recommend_ll)
	private LinearLayout recommend_ll;
	@ViewInject(id = R.id.recommend_hsv)
	private HorizontalScrollView recommend_hsv;
	@ViewInject(id = R.id.season_list)
	private GridView seasonGridView;
	@ViewInject(id = R.id.season_hsv)
	private HorizontalScrollView season_hsv;
	@ViewInject(id = R.id.concatenation_grid)
	private GridView mConcatGridShow;
	@ViewInject(id = R.id.titlebar)
	private TitleBar titlebar;
	@ViewInject(id = R.id.more_video_des)
	private ImageView more_video_des;
	@ViewInject(id = R.id.video_des)
	private TextView video_des;

	@ViewInject(id = R.id.ll_season_navigation)
	private RelativeLayout ll_season_navigation;

	@ViewInject(id = R.id.ll_arrow_left)
	private ImageView ll_arrow_left;
	@ViewInject(id = R.id.ll_arrow_right)
	private ImageView ll_arrow_right;

	/**
	 * Drama passed in the Intent under "dramaInfo"; if it is absent, initData finishes the
	 * activity before any load starts.
	 */
	private DramaInfo dramaInfo;
	private DramaInfoAdapter videoInfoAdapter;
	private SeasonGridViewAdapter seasonAdapter;
	/**
	 * One entry per distinct season, sorted ascending by season number once initSeasonDate has
	 * run; indexes in the season grid refer to this list.
	 */
	private List<SeasonInfo> seasonInfos = new ArrayList<SeasonInfo>();
	private SeriesGridAdapter mConcatGridAdapter;
	/**
	 * Episodes of the currently selected season; changeSeasonMenu refills this same list object
	 * rather than replacing it.
	 */
	private ArrayList<VideoInfo> mConcatVideos = new ArrayList<VideoInfo>();
	/**
	 * Single-thread executor shared by the load task and the rating task, so they run one after
	 * another in submission order.
	 */
	private ExecutorService mCachedThreadPool = Executors.newSingleThreadExecutor();
	/**
	 * Maps a season number to its episodes, sorted by episode number; every list holds at least
	 * one episode because a key is only added together with its first episode.
	 */
	private Map<Integer, List<VideoInfo>> seasonMap = new HashMap<>();
	private List<DramaInfo> vodVideos = new ArrayList<DramaInfo>();
	private DramaFavorite dramaFavorite;
	private DramaHistory dramaHistory;
	/**
	 * Index into seasonInfos of the selected season; it keeps its value across resumes and is
	 * reset only by a click or by a history match.
	 */
	private int seasonListPrePosition = 0;
	/**
	 * Horizontal step in pixels for the recommendation row, set by setRecommendGridView; while it
	 * is zero, the selection scroll stays at 0.
	 */
	private int recommendScrollWidth = 0;
	private int seasonScrollWidth = 0;
	/**
	 * Fixed column count of the episode grid, so episodes wrap into rows of 15.
	 */
	private static final int DOG_GRID_COLUMN = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_series_details);
	}

	/**
	 * Runs on every resume before initData, because the load started by initData ends in
	 * changeSeasonMenu, which needs the episode grid adapter created here.
	 */
	private void initView() {
		((AnimationDrawable) mLoadingAnim.getBackground()).start();

		seasonGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click makes the tapped season current, redraws the season highlight and swaps
				// the episode grid to that season.
				seasonListPrePosition = position;
				seasonAdapter.notifyDataSetChanged(seasonListPrePosition, seasonInfos);
				changeSeasonMenu();
			}
		});
		seasonGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The first four positions keep the row at its start; from position 3 on, the row
				// shifts one column step per position, so position 5 scrolls by 2 ×
				// seasonScrollWidth.
				if (position >= 3) {
					season_hsv.scrollTo(seasonScrollWidth * (position - 3), 0);
				} else {
					season_hsv.scrollTo(0, 0);
				}

				// The right arrow hides once the last season is selected, since nothing lies
				// further right.
				if (position == seasonInfos.size() - 1) {
					ll_arrow_right.setVisibility(View.INVISIBLE);
				} else {
					ll_arrow_right.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		seasonGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b) {
					// On regaining focus, the same scroll rule is applied to the current
					// selection, so the selected season is back in view.
					if (seasonGridView.getSelectedItemPosition() >= 3) {
						season_hsv.scrollTo(seasonScrollWidth * (seasonGridView.getSelectedItemPosition() - 3), 0);
					} else {
						season_hsv.scrollTo(0, 0);
					}
				}
			}
		});

		// The episode grid is backed by mConcatVideos, so any change to that list shows here after
		// the adapter is notified.
		mConcatGridShow.setNumColumns(DOG_GRID_COLUMN);
		mConcatGridAdapter = new SeriesGridAdapter(this, mConcatVideos);
		mConcatGridShow.setAdapter(mConcatGridAdapter);
		mConcatGridShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				logger.i("OnConcatGridItemClickListener");
				// Plays the tapped episode of the currently shown season.
				VideoInfo info = mConcatVideos.get(position);
				logger.i("selectpos:" + position);
				startPlay(info);
			}
		});
		scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
			@Override
			public void onScroll(int scrollY) {
				// Once the page is back at the top, the description button may take focus again
				// after the recommendation row made it unfocusable.
				if (scrollY == 0) {
					more_video_des.setFocusable(true);
					more_video_des.setFocusableInTouchMode(true);
				}
			}
		});
		recommend_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Opens the details of the chosen recommendation, labelled with the recommend
				// title, then closes this screen, so back from the new screen does not return
				// here.
				DramaInfo dramaInfo = videoInfoAdapter.getItem(position);
				String title = getResources().getString(R.string.main_title_recommend);
				DramaUtil.showDramaDetails(context, dramaInfo, title, dramaInfo.getMtype());
				SeriesDetailsActivity.this.finish();
			}
		});
		recommend_more.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int offset, long id) {
				// From offset 3 on, the row shifts one item width per step; offset 4 scrolls by
				// one recommendScrollWidth.
				if (offset >= 3) {
					recommend_hsv.scrollTo(recommendScrollWidth * (offset - 3), 0);
				}
				// While the recommendation row is in use, the description button is kept out of
				// focus.
				more_video_des.setFocusable(false);

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		recommend_more.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int i, KeyEvent keyEvent) {
				more_video_des.setFocusable(false);
				// D-pad up from the recommendations scrolls the page to the top, and the button
				// becomes focusable again through the scroll listener; returning false lets the
				// grid still handle the key.
				if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
					scrollView.scrollTo(0, 0);
				}
				return false;
			}
		});

		more_video_des.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// Focusing the description button expands the full description, and losing focus
				// collapses it.
				if (b) {
					video_des.setVisibility(View.VISIBLE);
				} else {
					video_des.setVisibility(View.GONE);
				}

			}
		});
		more_video_des.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A click toggles the full description between shown and gone.
				if (video_des.getVisibility() == View.GONE) {
					video_des.setVisibility(View.VISIBLE);
				} else {
					video_des.setVisibility(View.GONE);
				}
			}
		});

		// These sections stay hidden until the load result fills them, so empty widgets are never
		// shown.
		ll_season_navigation.setVisibility(View.INVISIBLE);
		mConcatGridShow.setVisibility(View.INVISIBLE);
		reviews_status_ll.setVisibility(View.INVISIBLE);
		more_video_des.setVisibility(View.INVISIBLE);
		video_info_score_tv.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back first closes the expanded description
			if (video_des.getVisibility() == View.VISIBLE) {
				video_des.setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initData() {
		Intent intent = getIntent();
		// A null drama ends the activity at once, before any view is filled or a load is started.
		dramaInfo = intent.getParcelableExtra("dramaInfo");
		String tempTitle = intent.getStringExtra("title");
		if (null == dramaInfo) {
			finish();
			return;
		}
		// With a title extra such as "Movies", the bar reads "Movies --> " followed by the drama
		// name; without it, only the drama name shows.
		if (TextUtils.isEmpty(tempTitle)) {
			title = dramaInfo.getDname();
		} else {
			title = tempTitle + " --> " + dramaInfo.getDname();
		}
		titlebar.setTitle(title);

		// Starts the asynchronous load that fills seasons, info, recommendations and stars.
		getSeasonInfo();

		// A stored favourite for this drama id decides the initial icon and which branch
		// addFavorite takes.
		dramaFavorite = FavoriteDao.getInstance().getDramaFavoriteByDramaId(dramaInfo.getDid());
		if (dramaFavorite == null) {
			fav_status.setImageResource(R.drawable.favorite);
		} else {
			fav_status.setImageResource(R.drawable.favorited);
		}

		// History is loaded here so setSeasondGridView can preselect the season watched last.
		dramaHistory = HistoryDao.getInstance().getDramaHistoryByDramaId(dramaInfo.getDid());

		GlideUtils.loadImage(context, img_mv, dramaInfo.getImage(), R.drawable.pic_loading);
		video_name_tv.setText(dramaInfo.getDname());

	}

	/**
	 * Toggles the favourite: with no record, it builds and saves one and shows favorited; with a
	 * record, it deletes it by drama id and clears the field.
	 */
	public void addFavorite(View v) {
		if (dramaInfo == null) {
			return;
		}
		if (dramaFavorite == null) {
			dramaFavorite = DramaUtil.changeToDramaFavorite(dramaInfo);
			dramaFavorite.setCateid(1);
			dramaFavorite.setCate("");
			// The saved favourite carries category 1, an empty category name and the current local
			// time as "yyyy-MM-dd HH:mm:ss".
			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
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
		// The event is posted in both branches, so listeners refresh after either an add or a
		// removal.
		EventBus.getDefault().post(new FavoriteSeriesEvent());
	}

	public void AddReviews(View v) {
		// Stars are made unfocusable after a rating attempt, so this guard ignores further taps
		// during the rest of the visit.
		if(!v.isFocusable())return;

		int rating;
		switch (v.getId()) {
			case R.id.stars_one:
				rating = 1;
				break;
			case R.id.stars_two:
				rating = 2;
				break;
			case R.id.stars_three:
				rating = 3;
				break;
			case R.id.stars_four:
				rating = 4;
				break;
			default:
				return;
		}
		// The rating goes to ReviewsAsyncTask as its single parameter and runs on the shared
		// executor, after any pending load.
		new ReviewsAsyncTask().executeOnExecutor(mCachedThreadPool,rating);

	}

	public void playVideo(View v) {
		// Does nothing until seasons are loaded; then it plays episode one of the lowest season,
		// since both lists are sorted ascending.
		if (seasonInfos == null || seasonInfos.size() == 0) {
			return;
		}
		SeasonInfo season = seasonInfos.get(0);
		VideoInfo video = seasonMap.get(season.getSeason()).get(0);
		startPlay(video);
	}


	/**
	 * Flag true shows the view; false sets it to GONE, so it takes no layout space.
	 */
	public void setViewVisible(View view, boolean flag) {
		if (flag) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	private void changeSeasonMenu() {
		// Refills mConcatVideos in place with the selected season's sorted episodes and passes the
		// drama id to the adapter before it redraws.
		SeasonInfo seasonInfo = seasonInfos.get(seasonListPrePosition);
		mConcatVideos.clear();
		mConcatVideos.addAll(seasonMap.get(seasonInfo.getSeason()));
		logger.e("1111111111111111111changeSeasonMenu");
		if (null != dramaInfo) {
			mConcatGridAdapter.setDramaId(dramaInfo.getDid());
		}
		mConcatGridAdapter.notifyDataSetChanged(mConcatVideos);
	}

	private void getSeasonInfo() {
		// Runs the load on the shared single-thread executor, not the default AsyncTask executor.
		new RecommendAsyncTask().executeOnExecutor(mCachedThreadPool);
	}

	private void setRecommendGridView() {
		recommend_ll.setVisibility(View.VISIBLE);
		// The grid gets one column per recommendation and a fixed width of count × step, so the
		// row scrolls inside its HorizontalScrollView instead of wrapping.
		int seriesCount = vodVideos.size();
		int recommendW = DeviceUtil.px2dp(context, getResources().getDimension(R.dimen._193px_in720p));
		int recommendM = DeviceUtil.px2dp(context, getResources().getDimension(R.dimen._10px_in720p));
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Column width is the converted dimension times the screen density, and the step adds the
		// margin; if px2dp gave 193 and 10 at density 1, the step is 203 and five items make a
		// width of 1015.
		float columnWidth = recommendW * dm.density;
		float scrollWidth = columnWidth + recommendM;
		recommendScrollWidth = (int) scrollWidth;
		int columnWidth1 = (int) (seriesCount * scrollWidth);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth1, LinearLayout.LayoutParams.MATCH_PARENT);
		recommend_more.setLayoutParams(params);
		recommend_more.setColumnWidth((int) columnWidth);
		recommend_more.setHorizontalSpacing(recommendM);
		recommend_more.setStretchMode(GridView.NO_STRETCH);
		// One column per item keeps all recommendations in a single row.
		recommend_more.setNumColumns(seriesCount);
		videoInfoAdapter = new DramaInfoAdapter(context, vodVideos);
		recommend_more.setAdapter(videoInfoAdapter);
		videoInfoAdapter.notifyDataSetChanged(vodVideos);
		// The description button becomes focusable again after the row is built.
		more_video_des.setFocusable(true);
		more_video_des.setFocusableInTouchMode(true);
	}

	private void setSeasondGridView(){
		ll_season_navigation.setVisibility(View.VISIBLE);
		mConcatGridShow.setVisibility(View.VISIBLE);
		// The season row is sized the same way as the recommendations: one column per season and a
		// total width of seasons × step.
		int seasonSize = seasonInfos.size();
		int seasonW = DeviceUtil.px2dp(context, getResources().getDimension(R.dimen._90px_in720p));
		int seasonM = DeviceUtil.px2dp(context, getResources().getDimension(R.dimen._15px_in720p));
		DisplayMetrics densityM = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(densityM);
		float colW = seasonW * densityM.density;
		float scrollWidth = colW + seasonM;
		seasonScrollWidth = (int) scrollWidth;
		int colMW = (int) (seasonSize * scrollWidth);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(colMW, RelativeLayout.LayoutParams.MATCH_PARENT);
		seasonGridView.setLayoutParams(params);
		seasonGridView.setColumnWidth((int) colW);
		seasonGridView.setHorizontalSpacing(seasonM);
		seasonGridView.setStretchMode(GridView.NO_STRETCH);
		seasonGridView.setNumColumns(seasonSize);
		// Looks history up again if initData found none, so an entry written by startPlay is also
		// used.
		if (dramaHistory == null) {
			dramaHistory = HistoryDao.getInstance().getDramaHistoryByDramaId(dramaInfo.getDid());
		}
		// Preselect the season last watched
		if (dramaHistory != null) {
			// Selects the first season whose number equals the history's season; with no match,
			// the previous index is kept.
			for (int i = 0; i < seasonInfos.size(); i++) {
				if (dramaHistory.getSeason() == seasonInfos.get(i).getSeason().intValue()) {
					seasonListPrePosition = i;
					break;
				}
			}
		}
		// The adapter highlights seasonListPrePosition, the grid selection is moved to it, and its
		// episodes are loaded into the episode grid.
		seasonAdapter = new SeasonGridViewAdapter(context, seasonInfos);
		seasonGridView.setAdapter(seasonAdapter);
		seasonAdapter.notifyDataSetChanged(seasonListPrePosition, seasonInfos);
		seasonGridView.setSelection(seasonListPrePosition);
		changeSeasonMenu();
	}

	private void initSeasonDate(DramaVideoResp dramaVideoResp) {
		List<VideoInfo> videoInfos = dramaVideoResp.getDrama_info();
		seasonMap.clear();
		seasonInfos.clear();
		// Group episodes by season
		for (int i = 0; i < videoInfos.size(); i++) {
			// Episodes with seasons 2, 1, 2 give the map {2: [first, third], 1: [second]} and
			// season entries 2 then 1, before sorting; each name is the number followed by the
			// season string.
			int season = videoInfos.get(i).getSeason();
			if (seasonMap.containsKey(season)) {
				List<VideoInfo> videoTemps = seasonMap.get(season);
				videoTemps.add(videoInfos.get(i));
			} else {
				List<VideoInfo> videoTemps = new ArrayList<>();
				videoTemps.add(videoInfos.get(i));
				seasonMap.put(season, videoTemps);
				SeasonInfo info = new SeasonInfo();
				info.setSeason(season);
				info.setSeasonName(season + getResources().getString(R.string.season));
				seasonInfos.add(info);
			}

		}

		// With no episodes, nothing is sorted and setSeasondGridView is never called, so the
		// season bar and episode grid stay hidden.
		if (seasonInfos != null && seasonInfos.size() > 0) {
			Collections.sort(seasonInfos, new Comparator<SeasonInfo>() {
				@Override
				public int compare(SeasonInfo seasonInfo, SeasonInfo t1) {
					int tem = 0;
					tem = seasonInfo.getSeason().compareTo(t1.getSeason());
					return tem;
				}
			});

			for (SeasonInfo info : seasonInfos) {
				List<VideoInfo> videoTemps = seasonMap.get(info.getSeason());
				// Each season's episodes are sorted ascending by episode number, which the play
				// queue in startPlay relies on.
				Collections.sort(videoTemps, new Comparator<VideoInfo>() {
					@Override
					public int compare(VideoInfo videoInfo, VideoInfo t1) {
						int tem = 0;
						tem = Integer.valueOf(videoInfo.getEpisode()).compareTo(Integer.valueOf(t1.getEpisode()));
						return tem;
					}
				});
				seasonMap.put(info.getSeason(), videoTemps);
			}
			setSeasondGridView();
		}
	}

	private void initDramaInfo(DramaVideoResp dramaVideoResp) {
		// The description fills both the short and the expanded text; without one, the button that
		// expands it is removed.
		if (!TextUtils.isEmpty(dramaVideoResp.getDesc())) {
			tv_description.setText(dramaVideoResp.getDesc());
			video_des.setText(dramaVideoResp.getDesc());
			more_video_des.setVisibility(View.VISIBLE);
		} else {
			more_video_des.setVisibility(View.GONE);
		}
		// Each label is filled through its format string; an empty value is replaced by a single
		// space, so the label text still shows.
		String releaseTime = dramaVideoResp.getRdate();
		if (!TextUtils.isEmpty(releaseTime)) {
			String releaseTimeTemp = String.format(getResources().getString(R.string.video_release_time), releaseTime);
			release_time_tv.setText(releaseTimeTemp);
		} else {
			String releaseTimeTemp = String.format(getResources().getString(R.string.video_release_time), " ");
			release_time_tv.setText(releaseTimeTemp);
		}

		String duration = dramaVideoResp.getDuration() ;
		if (!TextUtils.isEmpty(duration)) {
			String durTmp = String.format(getResources().getString(R.string.video_long2), duration);
			video_long_tv.setText(durTmp);
		} else {
			String durTmp = String.format(getResources().getString(R.string.video_long2), " ");
			video_long_tv.setText(durTmp);
		}

		String director = dramaVideoResp.getDirector();
		if (!TextUtils.isEmpty(director)) {
			String directorTemp = String.format(getResources().getString(R.string.video_director), director);
			video_director_tv.setText(directorTemp);
		} else {
			String directorTemp = String.format(getResources().getString(R.string.video_director), " ");
			video_director_tv.setText(directorTemp);
		}

		String area = dramaVideoResp.getCountry();
		if (!TextUtils.isEmpty(area)) {
			String areaTemp = String.format(getResources().getString(R.string.video_area), area);
			video_area_tv.setText(areaTemp);
		} else {
			String areaTemp = String.format(getResources().getString(R.string.video_area), " ");
			video_area_tv.setText(areaTemp);
		}

		String typeTemp = dramaVideoResp.getCatename();
		if (!TextUtils.isEmpty(typeTemp)) {
			String typeTemp2 = String.format(getResources().getString(R.string.video_type), typeTemp);
			video_type_tv.setText(typeTemp2);
		} else {
			String typeTemp2 = String.format(getResources().getString(R.string.video_type), " ");
			video_type_tv.setText(typeTemp2);
		}

		String actors = dramaVideoResp.getActors();
		if (!TextUtils.isEmpty(actors)) {
			String actorsTemp = String.format(getResources().getString(R.string.video_star), actors);
			video_star_tv.setText(actorsTemp);
		} else {
			String actorsTemp = String.format(getResources().getString(R.string.video_star), " ");
			video_star_tv.setText(actorsTemp);
		}

		String score = dramaVideoResp.getRtval();
		// The rating text from the response feeds the score badge and score label.
		initRantingval(score);
	}

	private void initRantingval(String score) {
		// The score is shown only when non-empty and above zero; otherwise the badge is hidden and
		// the score label is left as it was.
		if (!TextUtils.isEmpty(score) && !(Float.valueOf(score) <= 0)) {
			// The badge is capped at "10", so "12.5" shows 10, while the score label still gets
			// the unclamped "12.5".
			if (Float.valueOf(score) >= 10) {
				video_info_score_tv.setText("10");
			} else {
				video_info_score_tv.setText(score);
			}
			if (!TextUtils.isEmpty(score)) {
				String scoreTemp = String.format(getResources().getString(R.string.video_score), score);
				video_score_tv.setText(scoreTemp);
			} else {
				String scoreTemp = String.format(getResources().getString(R.string.video_score), " ");
				video_score_tv.setText(scoreTemp);
			}
			video_info_score_tv.setVisibility(View.VISIBLE);
		} else {
			video_info_score_tv.setVisibility(View.INVISIBLE);
		}

	}

	private void initRecommendView(DramaVideoResp dramaVideoResp) {
		VodDramaRecmdInfo vodDramaRecmdInfo = dramaVideoResp.getDrama_recmd_info();
		// Null or empty recommendation data leaves the row hidden, as initView set it.
		if (vodDramaRecmdInfo == null) return;
		List<DramaInfo> dramaInfos = vodDramaRecmdInfo.getDrama_list();
		if (dramaInfos == null) return;
		if (dramaInfos.size() == 0) return;
		// Leave the current drama out of its own recommendations
		for (int i = 0; i < dramaInfos.size(); i++) {
			// Only the first entry with the current drama's id is removed.
			if (dramaInfo.getDid() == dramaInfos.get(i).getDid()) {
				dramaInfos.remove(i);
				break;
			}
		}
		// The filtered list replaces vodVideos and becomes the data of a new adapter in
		// setRecommendGridView.
		vodVideos = dramaInfos;
		setRecommendGridView();
	}

	private void initStarsView(Stars stars) {
		// A null stars object hides the rating panel.
		if (stars != null) {
			reviews_status_ll.setVisibility(View.VISIBLE);
			double star1 = stars.getStars1();
			double star2 = stars.getStars2();
			double star3 = stars.getStars3();
			double star4 = stars.getStars4();

			double total = star1 + star2 + star3 + star4;
			// With no votes at all, each label shows its raw count as an integer instead of a
			// percentage, which avoids dividing by zero.
			if (total == 0) {
				stars_one_tv.setText(String.valueOf((int)star1));
				stars_two_tv.setText(String.valueOf((int)star2));
				stars_three_tv.setText(String.valueOf((int)star3));
				stars_four_tv.setText(String.valueOf((int)star4));
			} else {
				// Each share is rounded to the nearest whole percent: counts 3, 1, 0, 0 give 75%,
				// 25%, 0%, 0%, while 1, 1, 1, 0 give 33% each, so the sum can miss 100.
				int s1 = (int) (star1 * 100 / total + 0.5);
				int s2 = (int) (star2 * 100 / total + 0.5);
				int s3 = (int) (star3 * 100 / total + 0.5);
				int s4 = (int) (star4 * 100 / total + 0.5);

				String percent1 = s1 + "%";
				String percent2 = s2 + "%";
				String percent3 = s3 + "%";
				String percent4 = s4 + "%";
				// Labels show the raw count followed by its percentage in parentheses.
				stars_one_tv.setText(stars.getStars1() + "(" + percent1 + ")");
				stars_two_tv.setText(stars.getStars2() + "(" + percent2 + ")");
				stars_three_tv.setText(stars.getStars3() + "(" + percent3 + ")");
				stars_four_tv.setText(stars.getStars4() + "(" + percent4 + ")");
			}


		} else {
			reviews_status_ll.setVisibility(View.INVISIBLE);
		}

	}

	private void startPlay(VideoInfo videoInfo) {
		try {
			// The episode's rate is stored in preferences before the URL check, so it is written
			// even when playback is refused for an empty URL.
			String url = videoInfo.getP2purl();
			PreferencesUtils.getInstance().putInt("sp_ratekbps", videoInfo.getRatekbps());
			if (TextUtils.isEmpty(url)) {
				Toast.makeText(context, context.getResources().getString(com.solvetia.aitv.lib.R.string.no_data), Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("dramaInfo", dramaInfo);
			intent.putExtra("videoInfo", videoInfo);
			// Builds the queue from seasonInfos and seasonMap, both sorted: playing season 2
			// episode 3 of seasons 1 to 3 gives episodes 3 onward of season 2, then all of season
			// 3.
			if (seasonInfos != null) {
				// Play queue: this episode and everything after it
				List<VideoInfo> videoInfos = new ArrayList<>();
				for (int i = 0; i < seasonInfos.size(); i++) {
					if (seasonInfos.get(i).getSeason() >= videoInfo.getSeason()) {
						List<VideoInfo> seasons = seasonMap.get(seasonInfos.get(i).getSeason());
						for (VideoInfo info : seasons) {
							if (info.getSeason() == videoInfo.getSeason()) {
								if (info.getEpisode() < videoInfo.getEpisode()) {
									continue;
								}
							}
							videoInfos.add(info);
						}
					}
				}
				intent.putParcelableArrayListExtra("series_season", (ArrayList<VideoInfo>) videoInfos);
			}
			// The player also receives the episode list of the season currently shown in the grid.
			if (mConcatVideos != null) {
				intent.putParcelableArrayListExtra("episodes_list", mConcatVideos);
			}
			// The player activity is chosen by the configured player type, EXO_PLAYER or
			// IJK_PLAYER.
			if(DeviceUtil.vodPlayerType == CommonConstant.PlayerType.EXO_PLAYER){
				intent.setClass(this, VodPlayerActivity.class);
			}else if(DeviceUtil.vodPlayerType == CommonConstant.PlayerType.IJK_PLAYER){
				intent.setClass(this, IjkVodPlayerActivity.class);
			}
			startActivity(intent);
			// After launch, history is reread by drama id; a new record is built from this drama
			// and episode only if none exists, and an existing record only gets a new date here.
			String date = DeviceUtil.DEFAULT_SDF.format(new Date(System.currentTimeMillis()));
			dramaHistory = HistoryDao.getInstance().getDramaHistoryByDramaId(dramaInfo.getDid());
			if (dramaHistory == null) {
				dramaHistory = DramaUtil.changeToDramaHistory(dramaInfo, videoInfo);
			}
			dramaHistory.setDate(date);
			HistoryDao.getInstance().saveOrUpdateDramaHistory(dramaHistory);
		} catch (Exception e) {
			// Any exception, including one from a null episode, is logged and swallowed, so a
			// failed start leaves the screen as it was.
			logger.e(e.toString());
		}

	}

	/**
	 * On each TimeReport event, which is delivered on the main thread, a view of this drama is
	 * reported in the background.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)

	public void onEventMainThread(TimeReport timeReport) {
		new TimeReportAsyncTask().execute();
	}

	class TimeReportAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Makes up to three attempts, repeating while the response is null or has a non-zero
			// return code; the last result is ignored.
			VodDramaViewResp vodDramaViewResp = MyApplication.getInstance().getApi().setVodDramaView(dramaInfo.getMtype(), dramaInfo.getDid());
			if (vodDramaViewResp == null || vodDramaViewResp.getRet_code() != 0) {
				vodDramaViewResp = MyApplication.getInstance().getApi().setVodDramaView(dramaInfo.getMtype(), dramaInfo.getDid());
			}
			if (vodDramaViewResp == null || vodDramaViewResp.getRet_code() != 0) {
				MyApplication.getInstance().getApi().setVodDramaView(dramaInfo.getMtype(), dramaInfo.getDid());
			}
			return null;
		}
	}

	class ReviewsAsyncTask extends AsyncTask<Integer, Void, DramaRating> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setViewVisible(mLoadingAnim, true);
		}

		@Override
		protected DramaRating doInBackground(Integer... params) {
			// Up to three attempts are made with the same rating, repeating while the response is
			// null or has a non-zero return code.
			DramaRatingResp resp = MyApplication.getInstance().getApi().setVodDramaRating(dramaInfo.getMtype(), dramaInfo.getDid(), params[0]);
			if (resp == null || resp.getRet_code() != 0) {
				resp = MyApplication.getInstance().getApi().setVodDramaRating(dramaInfo.getMtype(), dramaInfo.getDid(), params[0]);
			}

			if (resp == null || resp.getRet_code() != 0) {
				resp = MyApplication.getInstance().getApi().setVodDramaRating(dramaInfo.getMtype(), dramaInfo.getDid(), params[0]);
			}
			// Failures are posted on the EventBus: the integer 303 for a missing response or
			// missing data, or the server's own return code.
			if (resp == null) {
				EventBus.getDefault().post(303);
				return null;
			}
			if (resp.getRet_code() != 0) {
				EventBus.getDefault().post(resp.getRet_code());
				return null;
			}

			DramaRating data = resp.getData();
			if (data == null) {
				EventBus.getDefault().post(303);
				return null;
			}
			return data;
		}

		@Override
		protected void onPostExecute(DramaRating dramaRating) {
			super.onPostExecute(dramaRating);
			setViewVisible(mLoadingAnim, false);
			// On success, the rating is tagged with this drama id, refreshes the score and star
			// breakdown, and is posted for other listeners.
			if (dramaRating != null) {

				dramaRating.setDramaid(dramaInfo.getDid());
				initRantingval(dramaRating.getRatingval());
				initStarsView(dramaRating.getStars());
				Toast.makeText(context, context.getResources().getString(R.string.reviews_success), Toast.LENGTH_LONG).show();
				EventBus.getDefault().post(dramaRating);
			} else {
				Toast.makeText(context, context.getResources().getString(R.string.reviews_fail), Toast.LENGTH_LONG).show();
			}
			// Only one rating per visit
			stars_one.setFocusable(false);
			stars_two.setFocusable(false);
			stars_three.setFocusable(false);
			stars_four.setFocusable(false);
		}
	}

	class RecommendAsyncTask extends AsyncTask<Void, Void, DramaVideoResp> {
		@Override
		protected void onPreExecute() {
			setViewVisible(mLoadingAnim, true);
			super.onPreExecute();

		}

		@Override
		protected DramaVideoResp doInBackground(Void... params) {
			// Without an API client or a drama, it posts 303 and returns null, which makes
			// onPostExecute show the no-data toast.
			if (MyApplication.getInstance().getApi() == null || dramaInfo == null) {
				EventBus.getDefault().post(303);
				return null;
			} else {
				VodDramaRecmdResp resp = MyApplication.getInstance().getApi().getVodDramaRecmdList(dramaInfo.getMtype(), dramaInfo.getDid());

				if (resp == null) {
					EventBus.getDefault().post(303);
					return null;
				}

				// A non-zero return code is posted as is; a null response or null data posts 303.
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
		}

		@Override
		protected void onPostExecute(DramaVideoResp dramaVideoResp) {
			super.onPostExecute(dramaVideoResp);
			setViewVisible(mLoadingAnim, false);

			// Hiding the loader happens first, so it stops even when the load failed.
			if (dramaVideoResp == null) {
				Toast.makeText(context, context.getResources().getString(com.solvetia.aitv.lib.R.string.no_data), Toast.LENGTH_LONG).show();
				return;
			}
			// Seasons are set up first, so the episode grid and preselected season exist before
			// the info, recommendation and star sections are filled.
			initSeasonDate(dramaVideoResp);
			initDramaInfo(dramaVideoResp);
			initRecommendView(dramaVideoResp);
			initStarsView(dramaVideoResp.getStars());
		}
	}

	@Override
	protected void onDestroy() {
		// The title bar's receiver is unregistered before the activity is torn down.
		if (titlebar != null) {

			titlebar.unregReceiver();
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both run on every resume, so listeners are rewired and the data is fetched again each
		// time the screen returns to the foreground.
		initView();
		initData();
	}
}
