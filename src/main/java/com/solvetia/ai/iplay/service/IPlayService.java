/*
 * Background service that, on each start, fetches ad configuration at once and checks for an app
 * update 30 seconds later. Both go through a Handler that ignores messages after onDestroy. Each
 * request is a FinalHttp POST whose JSON reply carries a code and an encrypted content field,
 * which is decrypted with CryptUtil and parsed with Gson. On failure the request is retried
 * against the next entry of CommonConstant.appDomains, and a set of failed domains serves as the
 * index. The service also listens on EventBus: AppInfo starts the version check, and FinishEvent
 * clears cached data when more than 12 hours separate it from the stored time, then kills the
 * process.
 */
package com.solvetia.ai.iplay.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import com.solvetia.ai.iplay.dao.AdsDao;
import com.solvetia.ai.iplay.model.AdInfo;
import com.solvetia.ai.iplay.model.AppInfo;
import com.solvetia.ai.iplay.model.FinishEvent;
import com.solvetia.ai.iplay.model.FirstPageAdInfo;
import com.solvetia.ai.iplay.util.CommonConstant;
import com.solvetia.ai.iplay.util.DataCleanManager;
import com.solvetia.ai.iplay.util.DeviceUtil;
import com.solvetia.ai.iplay.util.DownLoadManage;
import com.solvetia.ai.iplay.util.FileUtil;
import com.solvetia.ai.iplay.util.Logger;
import com.solvetia.ai.iplay.util.PreferencesUtils;
import com.solvetia.ai.iplay.util.UrlBuilder;
import com.common.util.CryptUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iplay.iptv.R;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import ev.player.model.CheckAppVersionEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class IPlayService extends Service {

    private Logger logger = Logger.getInstance();
    private String TAG = "IPlayService";
    private Context mContext;
    /**
     * 12 h * 60 min * 60 s * 1000 ms = 43,200,000 ms.
     */
    private final long split = 43200000;// 12小时
    private final int MSG_CHECK_APP_VERSION = 10001;
    private final int MSG_GET_AD_INFO = 10002;
    /**
     * Set false by initData and true by onDestroy. handleMessage drops every message while it is
     * true.
     */
    private boolean isDestroy = false;

    /**
     * Domains that failed for the update request. Its size is the index of the next appDomains
     * entry to try.
     */
    private Set<String> updateDomain = new HashSet<>();
    /**
     * Same failover bookkeeping as updateDomain, used by the ad request.
     */
    private Set<String> adDomains = new HashSet<>();
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.v(TAG + " startCommand");
        initData();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        // Registered before any start command, so AppInfo and FinishEvent posts reach this
        // service.
        EventBus.getDefault().register(this);
        super.onCreate();
    }

    private void initData() {
        isDestroy = false;
        mContext = getApplicationContext();
        // The ad fetch runs immediately. The version check is first removed and then re-queued, so
        // repeated starts leave a single check 30 s after the latest start.
        mHandler.sendEmptyMessage(MSG_GET_AD_INFO);
        mHandler.removeMessages(MSG_CHECK_APP_VERSION);
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_APP_VERSION, 30 * 1000);
    }

    private Handler mHandler = new Handler() {
        @Override
        public synchronized void handleMessage(Message msg) {
            super.handleMessage(msg);
            logger.i(TAG + " handler msg.what=" + msg.what);
            if (isDestroy) {
                return;
            }
            switch (msg.what) {
                case MSG_CHECK_APP_VERSION:
                    // The version check goes through EventBus: this AppInfo is received by
                    // onEventMainThread(AppInfo) below, which calls getAppVersion.
                    EventBus.getDefault().post(new AppInfo());
                    break;
                case MSG_GET_AD_INFO:
                    getADInfo();
                    break;
                default:
                    break;
            }
            logger.i(TAG + " handler end....");
        }
    };

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        isDestroy = true;
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppInfo appInfo) {
        getAppVersion();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishEvent event) {
        Long lastTime = PreferencesUtils.getInstance().getLong("lastTime", 0L);
        Date curDate =  new Date();
        long curTime = curDate.getTime();
        // Worked example: stored 08:00 and now 21:00 is 13 h, which exceeds split, so the cache
        // and files are cleared and 21:00 is stored. A 5 h gap does nothing and keeps the old
        // time, so the window runs from the last clean. A clock moved back more than 12 h also
        // cleans.
        if (0 != lastTime && (((curTime - lastTime) > split) || ((lastTime - curTime) > split))) {// 时间差超过12小时
            DataCleanManager.cleanInternalCache(mContext);
            DataCleanManager.cleanFiles(mContext);
            PreferencesUtils.getInstance().putLong("lastTime", curTime);
        } else if(0 == lastTime) {
            // A stored time of 0 means no time has been stored yet, so the first finish only
            // records the time.
            PreferencesUtils.getInstance().putLong("lastTime", curTime);
        }
        stopSelf();
        Process.killProcess(Process.myPid());
    }

    private void getAppVersion() {
        // The domain used is appDomains[updateDomain.size()]. The argument order must match the
        // placeholders in UPDATE_APP_INFO.
        String url = String.format(Locale.US, CommonConstant.URL.UPDATE_APP_INFO,
                CommonConstant.appDomains[updateDomain.size()],
                UrlBuilder.getInstance().getJsonSecretParam(),
                DeviceUtil.getSign(),
                DeviceUtil.getPackageName(),
                DeviceUtil.getVersionCode(),
                DeviceUtil.getChannel());
        logger.i(TAG + " getAppVersion--->url=" + url);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(30 * 1000);
        fh.configRequestExecutionRetryCount(0);
        fh.post(url, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                logger.i(TAG + " respone:" + response);
                // Any successful HTTP reply resets failover, even a non-zero code, so the next
                // check starts at the first domain.
                updateDomain.clear();
                JSONObject jobj = new JSONObject();
                try {
                    jobj = new JSONObject(response);
                    int errorCode = jobj.getInt("code");
                    logger.i(TAG + " response errorCode=" + errorCode);
                    if (errorCode == 0) {
                        String appInfoStr = null;
                        try {
                            appInfoStr = jobj.getString("content");
                            CryptUtil mCu = new CryptUtil();
                            appInfoStr = mCu.ifc_decrypt(appInfoStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A decrypt or content failure ends this check silently, with no
                            // domain retry.
                            return;
                        }

                        if (TextUtils.isEmpty(appInfoStr)) {
                            return;
                        }
                        logger.i("updateApp response content=" + appInfoStr);
                        Type seriesType = new TypeToken<List<AppInfo>>(){}.getType();
                        List<AppInfo> list = new Gson().fromJson(appInfoStr, seriesType);
                        if (list != null && list.size() > 0) {
                            for (AppInfo mInfo : list) {
                                // Only the first entry whose package is "com.iplay.iptv" is
                                // checked.
                                if (mInfo.getPkgname().equals("com.iplay.iptv")) {
                                    checkAppVersion(mInfo);
                                    break;
                                }
                            }
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                logger.i(TAG + " panxin, strMsg=" + strMsg);
                // With three domains: index 0 fails and the size becomes 1, index 1 fails and the
                // size becomes 2, index 2 fails and the size becomes 3. That equals the length, so
                // the set is cleared and retrying stops until the next check.
                updateDomain.add(CommonConstant.appDomains[updateDomain.size()]);
                if (updateDomain.size() < CommonConstant.appDomains.length) {
                    getAppVersion();
                } else {
                    updateDomain.clear();
                }
            }

        });
    }

    private void checkAppVersion(AppInfo info) {
        int countryVersionCode =   info.getVersioncode();
        // Installed 105 against server 106 starts a download. 106 against 106, or a newer install,
        // deletes any downloaded package and posts CheckAppVersionEvent.
        int curVersionCode = Integer.parseInt(DeviceUtil.getVersionCode());
        if (curVersionCode >= countryVersionCode) {
            // 当前版本号不低于更新版本号，删除已下载的安装包
            FileUtil.deleteDir(DownLoadManage.getInstance().getDownLoadPath(info.getPkgname()));
            EventBus.getDefault().post(new CheckAppVersionEvent());
        } else {
            // The app name and the "update" text come from two different resource classes.
            String toast = mContext.getResources().getString(R.string.app_name) + " "
                    + mContext.getResources().getString(com.solvetia.ai.livetv.R.string.update);
            Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
            DownLoadManage.getInstance().startDownLoad(info);
        }
    }

    private void getADInfo() {
        // Final so the anonymous callback can decrypt with it.
        final CryptUtil cryptApi = new CryptUtil();
        // Same failover scheme as updates: the domain index is adDomains.size().
        String adUrl = String.format(Locale.US, CommonConstant.URL.adUrl,
                CommonConstant.appDomains[adDomains.size()],
                UrlBuilder.getInstance().getJsonSecretParam(),
                DeviceUtil.getSign(), "com.iplay.iptv", 20251227, DeviceUtil.getChannel());
        logger.i("adUrl =" + adUrl);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(30 * 1000);
        fh.configRequestExecutionRetryCount(0);
        fh.post(adUrl, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                logger.i("get ad onSuccess =" + response);
                // Success resets failover so the next fetch starts at the first domain.
                adDomains.clear();
                JSONObject jobj = new JSONObject();
                try {
                    jobj = new JSONObject(response);
                    int errorCode = jobj.getInt("code");
                    if (errorCode == 0) {
                        String adStr = jobj.getString("content");
                        adStr = cryptApi.ifc_decrypt(adStr);
                        logger.i("ad content =" + adStr);
                        FirstPageAdInfo adInfo = new Gson().fromJson(adStr, FirstPageAdInfo.class);
                        if (adInfo != null) {
                            // The channel is replaced by the reply's account id before ads are
                            // stored. DeviceUtil.getChannel feeds later request URLs.
                            DeviceUtil.setChannel(adInfo.getAccountId());
                            logger.i("adList size 1=" + AdsDao.getInstance().getAllAdInfo().size());
                            List<AdInfo> adList = adInfo.getList();
                            // Stored ads are replaced as a whole: everything is deleted first, so
                            // a null list leaves the store empty.
                            AdsDao.getInstance().deleteAll();
                            logger.i("adList size 2=" + AdsDao.getInstance().getAllAdInfo().size());
                            if (adList != null) {
                                for (AdInfo info : adList) {
                                    AdsDao.getInstance().saveOrUpdateADInfo(info);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                logger.i("get ad errorNo =" + errorNo + ",strMsg =" + strMsg);
                // Advances to the next domain exactly as in the update request, and stops after
                // every domain has failed once.
                adDomains.add(CommonConstant.appDomains[adDomains.size()]);
                if (adDomains.size() < CommonConstant.appDomains.length) {
                    getADInfo();
                } else {
                    adDomains.clear();
                }
            }
        });

    }
}
