/*
 * Runs once per process as the Application and holds state the screens share: static live-channel
 * tables, the service client, the signed-in account, VOD caches and the TVBus engine. onCreate
 * sets the singleton first, then prepares storage, device settings, favourites and downloads. It
 * also registers a receiver that posts NetworkEvent only when connectivity comes back. api stays
 * null until initData runs, so getApi is usable only after that. Engine callbacks, account expiry
 * and the loaded recommendations all reach the screens through EventBus.
 */
package com.solvetia.ai.iplay;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.lanvelor.jni.AIConfig;
import com.lanvelor.jni.ApiClient;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.UserInfo;
import com.lanvelor.model.VodCateInfo;
import com.lanvelor.model.VodFilterDataResp;
import com.lanvelor.model.VodRecmdDataResp;
import com.lanvelor.model.VodRecmdResp;
import com.solvetia.ai.iplay.model.AppInfo;
import com.solvetia.ai.iplay.model.LiveCateInfo;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.iplay.model.NetworkEvent;
import com.solvetia.ai.iplay.model.StateEvent;
import com.solvetia.ai.iplay.util.DeviceUtil;
import com.solvetia.ai.iplay.util.DownLoadManage;
import com.solvetia.ai.iplay.util.FavoriteChannelUtils;
import com.solvetia.ai.iplay.util.FinalDbUtil;
import com.solvetia.ai.iplay.util.NetworkUtil;
import com.solvetia.ai.iplay.view.AppDownLoadView;
import com.tvbus.engine.TVCore;
import com.tvbus.engine.TVListener;
import com.tvbus.engine.TVService;

import org.greenrobot.eventbus.EventBus;

import ev.player.model.TVBusEvent;
import ev.player.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: start-up work, the service client, the account, the live channel tables that
 * LiveIndexActivity fills, the VOD caches, and the TVBus engine.
 */
public class MyApplication extends Application {
    /** Index in classifyList of the "all channels" category (0 and 1 are favourites and playback). */
    public static int DEFAULT_CLASSIFY_INDEX = 2;
    public static int ALL_CLASSIFY_ID;
    /** cateid to its channels; 1001 favourites, 1002 playback. */
    public static Map<Integer, List<LiveChannelInfo>> tvListProMap = new HashMap<>();
    /**
     * initData empties these together with tvListProMap and channelPwdMap, so they are refilled
     * from scratch on each start.
     */
    public static List<LiveCateInfo> classifyList = new ArrayList<>();
    public static List<LiveChannelInfo> allChannelInfo = new ArrayList<>();
    /** Channel seq to the password of its category. */
    public static Map<String, String> channelPwdMap = new HashMap<>();

    /**
     * Set first thing in onCreate, so getInstance returns null only before the Application is
     * created.
     */
    private static MyApplication instance;
    private ApiClient api;
    private UserInfo userInfo;
    private TVCore tvCore;
    private boolean initForceTv;
    private VodRecmdDataResp vodRecmdDataResp;
    /**
     * setCateInfo replaces this map whole rather than filling it in place, so a map handed out
     * earlier by getCateInfo keeps its old contents.
     */
    private Map<String, Integer> cateInfo = new HashMap<>();
    /**
     * Session caches: cateMap and filterMap are keyed by video type, dramaMap and pageMap by
     * category id; initUserData clears all four.
     */
    private final Map<Integer, List<VodCateInfo>> cateMap = new HashMap<>();
    private final Map<Integer, List<DramaInfo>> dramaMap = new HashMap<>();
    private final Map<Integer, Integer> pageMap = new HashMap<>();
    private final Map<Integer, VodFilterDataResp> filterMap = new HashMap<>();
    /**
     * Bound to the main looper, so the expiry post runs on the UI thread whichever thread called
     * checkDelayTimer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so removeCallbacks can cancel a pending expiry post.
     */
    private final Runnable expiryCheck = () -> EventBus.getDefault().post(new StateEvent(AIConfig.ErrorCode.LOGIN_ERR_USER_EXPIRED));
    /**
     * The progress bar currently attached, or null; it sits in one activity's content view at a
     * time.
     */
    private AppDownLoadView downLoadView;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FinalDbUtil.getInstance().initFinalDb(this);
        DeviceUtil.init(this);
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(this);
        // The preference is stored as text and parsed to the int player type; without the key, the
        // field is left as it is.
        if (prefs.containsKey("vod_player_type")) {
            DeviceUtil.vodPlayerType = Integer.parseInt(prefs.getStringData("vod_player_type"));
        }
        FavoriteChannelUtils.initFavoriteChannelSet();
        DownLoadManage.getInstance().init(this);
        registerReceiver(new BroadcastReceiver() {
            // Seeded with the state at registration, so an initial broadcast while already online
            // posts nothing.
            private boolean connected = NetworkUtil.isConnectingToInternet(MyApplication.this);

            @Override
            public void onReceive(Context context, Intent intent) {
                boolean now = NetworkUtil.isConnectingToInternet(context);
                // Posts only on an offline-to-online change; repeated broadcasts while online or
                // while offline post nothing.
                if (now && !connected) {
                    EventBus.getDefault().post(new NetworkEvent());
                }
                connected = now;
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public Context getContext() {
        return getApplicationContext();
    }

    /** Called at each start: empties the live tables and makes a new service client. */
    public void initData() {
        tvListProMap.clear();
        classifyList.clear();
        allChannelInfo.clear();
        channelPwdMap.clear();
        api = new ApiClient();
    }

    public ApiClient getApi() {
        return api;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** Forgets the account and the VOD data of the session (before logging in again). */
    public void initUserData() {
        userInfo = null;
        vodRecmdDataResp = null;
        cateMap.clear();
        dramaMap.clear();
        pageMap.clear();
        filterMap.clear();
        // Cancels any pending expiry post so it cannot end the next session.
        handler.removeCallbacks(expiryCheck);
    }

    /**
     * After login: ends the session with the expiry message when the account's days run out
     * (1000 days or more is unlimited, as the about screens show it).
     */
    public void checkDelayTimer() {
        // Clearing first means calling this twice leaves only one pending post.
        handler.removeCallbacks(expiryCheck);
        // A vdays of 1000 or more schedules nothing, and a negative count is clamped to 0 and
        // posts at once. The 24L keeps the product long: 999 days is 86,313,600,000 ms, beyond int
        // range.
        if (userInfo != null && userInfo.getVdays() < 1000) {
            handler.postDelayed(expiryCheck, Math.max(0, userInfo.getVdays()) * 24L * 60 * 60 * 1000);
        }
    }

    public boolean isInitForceTv() {
        return initForceTv;
    }

    public void setInitForceTv(boolean initForceTv) {
        this.initForceTv = initForceTv;
    }

    /** Starts the TVBus engine; its callbacks are posted as TVBusEvent. */
    public void initTvBus() {
        tvCore = TVCore.getInstance();
        // Each callback is forwarded as a TVBusEvent named after its method, carrying the engine's
        // result text unchanged; subscribers tell the callbacks apart by that name.
        tvCore.setTVListener(new TVListener() {
            @Override
            public void onInited(String result) {
                EventBus.getDefault().post(new TVBusEvent("onInited", result));
            }

            @Override
            public void onStart(String result) {
                EventBus.getDefault().post(new TVBusEvent("onStart", result));
            }

            @Override
            public void onPrepared(String result) {
                EventBus.getDefault().post(new TVBusEvent("onPrepared", result));
            }

            @Override
            public void onInfo(String result) {
                EventBus.getDefault().post(new TVBusEvent("onInfo", result));
            }

            @Override
            public void onStop(String result) {
                EventBus.getDefault().post(new TVBusEvent("onStop", result));
            }

            @Override
            public void onQuit(String result) {
                EventBus.getDefault().post(new TVBusEvent("onQuit", result));
            }
        });
        startService(new Intent(this, TVService.class));
    }

    public void unInitTVBus() {
        stopService(new Intent(this, TVService.class));
    }

    public TVCore getTVCore() {
        // Takes the engine instance lazily when initTvBus has not run.
        if (tvCore == null) {
            tvCore = TVCore.getInstance();
        }
        return tvCore;
    }

    /** Asks IPlayService for an update check. */
    public void getAppVersion() {
        // An empty AppInfo serves as the request; the subscriber to AppInfo does the actual check.
        EventBus.getDefault().post(new AppInfo());
    }

    /** Shows the update download's progress ("NN%") at the bottom of the activity. */
    public void showDownloadProgressInfo(Context context, String progress) {
        // An activity is needed to reach its content view; any other context shows nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        // A new bar is made when none exists or the old one sits in another activity's content;
        // the old one is removed first.
        if (downLoadView == null || downLoadView.getParent() != content) {
            dismissDownloadProgressInfo();
            downLoadView = new AppDownLoadView(context);
            content.addView(downLoadView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // Strips the percent sign and spaces, so "42%" becomes 42.
        downLoadView.updateDownLoadProgress(Integer.parseInt(progress.replace("%", "").trim()));
    }

    public void dismissDownloadProgressInfo() {
        // Does nothing when no bar is shown; the field is cleared either way.
        if (downLoadView != null && downLoadView.getParent() != null) {
            ((ViewGroup) downLoadView.getParent()).removeView(downLoadView);
        }
        downLoadView = null;
    }

    /** Catch-up categories by name. */
    public Map<String, Integer> getCateInfo() {
        return cateInfo;
    }

    public void setCateInfo(List<VodCateInfo> list) {
        // Builds a fresh map; for two categories with the same name, the later id wins, so names
        // A, A with ids 5, 7 give A=7.
        Map<String, Integer> map = new HashMap<>();
        for (VodCateInfo info : list) {
            map.put(info.getCatename(), info.getCateid());
        }
        cateInfo = map;
    }

    public VodRecmdDataResp getVodRecmdDataResp() {
        return vodRecmdDataResp;
    }

    /**
     * Fetches the home recommendations (blocking), keeps them and posts them sticky for the tabs.
     * Returns the service's code, or AIConfig.ErrorCode.RET_ERR_NODATA without data.
     */
    public int loadVodRecmdDataResp() {
        // A blocking call; HomeActivity runs it on its own thread.
        VodRecmdResp resp = api.getVodRecmdList();
        // A null answer maps to RET_ERR_NODATA. An answer without data returns its own code and
        // leaves the earlier recommendations and sticky post untouched.
        if (resp == null || resp.getData() == null) {
            return resp == null ? AIConfig.ErrorCode.RET_ERR_NODATA : resp.getRet_code();
        }
        vodRecmdDataResp = resp.getData();
        // Sticky, so tabs that register later still receive the latest recommendations.
        EventBus.getDefault().postSticky(vodRecmdDataResp);
        return resp.getRet_code();
    }

    /** The VOD categories of a type loaded so far (empty, never null). */
    public List<VodCateInfo> getCateList(int videoType) {
        List<VodCateInfo> list = cateMap.get(videoType);
        // The empty list is new on each call and is not stored, so adding to it changes nothing
        // cached.
        return list == null ? new ArrayList<>() : list;
    }

    public void addCateMap(int videoType, List<VodCateInfo> list) {
        cateMap.put(videoType, list);
    }

    /** The titles of a category loaded so far (null when none). */
    public List<DramaInfo> getDramaList(int cateId) {
        return dramaMap.get(cateId);
    }

    public void addDramaList(int cateId, List<DramaInfo> list) {
        // Pages accumulate with no de-duplication, so each page must be added only once.
        List<DramaInfo> all = dramaMap.get(cateId);
        if (all == null) {
            dramaMap.put(cateId, all = new ArrayList<>());
        }
        all.addAll(list);
    }

    /** Pages of a category loaded so far (0 when none). */
    public int getPageNum(int cateId) {
        Integer pages = pageMap.get(cateId);
        return pages == null ? 0 : pages;
    }

    /**
     * Stores the count as given; it is not derived from dramaMap.
     */
    public void setPageNum(int cateId, int pages) {
        pageMap.put(cateId, pages);
    }

    public VodFilterDataResp getFilterMap(int videoType) {
        return filterMap.get(videoType);
    }

    public void setFilterMap(int videoType, VodFilterDataResp filter) {
        filterMap.put(videoType, filter);
    }

    /** HTTP data sources for ExoPlayer. */
    public DataSource.Factory buildDataSourceFactory() {
        // Wraps the HTTP source with a user agent built from the app name "iPlay".
        return new DefaultDataSourceFactory(this,
                new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(this, "iPlay")));
    }
}
