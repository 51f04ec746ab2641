/*
 * Splash screen that starts the live TV session: it checks network and permissions, then chooses a
 * server host from AIConfig's domain and spare lists. Blocking API calls (init, device id, login)
 * run on a background HandlerThread through videoHandler, and each result is posted as a message
 * code to videoResultHandler on the main thread. That handler updates the status text, shows the
 * login dialog, starts ForceTV and TVBus, retries the next host on code 101, or moves on to
 * LiveIndexActivity. EventBus events (network, user info, credentials) feed into the same flow,
 * and the host-tracking sets and status flags are the state the steps share.
 */
package com.solvetia.ai.iplay.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.lanvelor.jni.AIConfig;
import com.lanvelor.model.UserInfo;
import com.lanvelor.model.UserResp;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.dialog.ErrorInfoDialog;
import com.solvetia.ai.iplay.model.FinishEvent;
import com.solvetia.ai.iplay.model.NetworkEvent;
import com.solvetia.ai.iplay.model.UserEvent;
import com.solvetia.ai.iplay.service.IPlayService;
import com.solvetia.ai.iplay.util.CommonConstant;
import com.solvetia.ai.iplay.util.DeviceUtil;
import com.solvetia.ai.iplay.util.NetworkUtil;
import com.solvetia.ai.livetv.R;
import com.drarilin.android.ForceTV;
import com.umeng.analytics.MobclickAgent;

import ev.player.dialog.LoginDialog;
import ev.player.model.TVBusEvent;
import com.solvetia.ai.iplay.util.MACUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    @ViewInject(id = R.id.welcome_logo)
    private ImageView ivWelcomeLogo;
    @ViewInject(id = R.id.loading_iv)
    private ImageView mLoadingAnim;
    @ViewInject(id = R.id.txt_network_error)
    private TextView networkError;
    /**
     * Registered in onStart and unregistered in onDestroy.
     */
    private WifiBroadCastReceiver wifiBroadCastReceiver;

    @ViewInject(id = R.id.welcome_bg)
    private ImageView welcomeBg;
    @ViewInject(id = R.id.main_relative)
    private RelativeLayout mMainRela;
    @ViewInject(id = R.id.text_version)
    private TextView text_version;
    @ViewInject(id = R.id.text_mac)
    private TextView text_mac;
    @ViewInject(id = R.id.text_info)
    private TextView text_info;
    @ViewInject(id=R.id.btn_checkVersion,click = "checkVersion")
    private Button checkVersion_button;
    /**
     * Set in onCreate and used by the callbacks and handlers as their Context.
     */
    private Activity mContext;

    private AnimationDrawable animationDrawable;

    /**
     * Runs its messages on handlerThread's looper, so the blocking API calls stay off the UI
     * thread; onStart creates both, and the domainCheck callbacks rebuild them if videoHandler is
     * null.
     */
    private VideoHandler videoHandler;
    private HandlerThread handlerThread;

    /**
     * Filled by videoHandler message 5; getFreeAccount falls back to the MAC address while it is
     * still empty.
     */
    private String deviceId = "";

    /**
     * The last credentials received; the wifi receiver posts them again when wifi becomes enabled
     * so the relogin runs once more.
     */
    private UserEvent userEvent;

    private boolean isNetWorkConnect = false;

    /**
     * Set only after getLogin returns 0; exit calls quit only when this is true.
     */
    private boolean isLogin = false;

    private boolean hasOkTvCore = false;
    /**
     * Set by the back key; once true, both handlers drop every message and gotoHome does nothing.
     */
    private boolean isExit = false;
    /**
     * Set by openWifi (server code 107), so that onStop switches wifi off again.
     */
    private boolean isChangeWifiState = false;

    /**
     * Hosts already tried in the first pass of initHost, where a domain is used as it stands.
     */
    private Set<String> domainSet = new HashSet<>();
    /**
     * Domains already tried in the second pass, where each is first resolved through domainCheck.
     */
    private Set<String> domainIpSet = new HashSet<>();
    /**
     * Addresses already used as host, either returned by domainCheck or taken from the spare list,
     * so the spare pass skips them.
     */
    private Set<String> ipSet = new HashSet<>();
    /**
     * Spare list entries already visited by the third pass of initHost.
     */
    private Set<String> spareDomain = new HashSet<>();

    /**
     * -1 means no UserInfo has arrived; a value from 0 to 3 makes MSG_GOTO_PLAY show the expiry
     * warning.
     */
    private int remainderDays = -1;


    /**
     * Index into GET_ACCOUNT_DOMAINS; each failed request advances it, and the next getFreeAccount
     * call wraps it back to 0.
     */
    private int getAccountHostIndex;


    /**
     * Message codes for videoResultHandler. They sit at 1000 and above, apart from the server
     * return codes (such as 10, 101 or 224) that the same handler receives as what.
     */
    private final int MSG_GET_CHANNELLIST_START = 1000;
    private final int MSG_GET_CHANNELLIST_SUCCESS = 1001;
    private final int MSG_INIT_FORCETV = 1002;
    private final int MSG_INIT_TVBUS = 1003;
    private final int MSG_GOTO_PLAY = 1004;
    private final int MSG_SHOW_USER_LOGIN = 1005;
    private final int MSG_TV_BUS_INIT_TIMEOUT = 1006;
    private final int MSG_SHOW_TV_BUS_INIT_TIMEOUT = 1007;
    private final int MSG_SHOW_GET_ACCOUNT = 1008;
    private final int MSG_SHOW_GET_ACCOUNT_FAILED = 1009;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        // initWidget reads views from the layout, so it runs after setContentView.
        initWidget();
        showVersion();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The thread and handler must exist before myPermission, because startTv leads to
        // initHost, which posts to videoHandler.
        handlerThread = new HandlerThread("Video_Handler");
        handlerThread.start();
        videoHandler = new VideoHandler(handlerThread.getLooper());
        // requestPower and myPermission both use request code 1, so onRequestPermissionsResult
        // treats either grant the same way and calls startTv.
        requestPower();
        registerWifiReceiver();
        myPermission();
    }

    /**
     * Stops at once when offline; a later NetworkEvent calls this again. When online it loads app
     * data, starts IPlayService and begins host selection.
     */
    private void startTv(){
        doCheckNet();
        if (!isNetWorkConnect) {
            return;
        }
        text_info.setText(getResources().getString(R.string.logining));
        //初始化数据信息
        MyApplication.getInstance().initData();
        Intent intent = new Intent(context, IPlayService.class);
        context.startService(intent);
        initHost();

    }


    /**
     * Starts right away if storage write is already granted; otherwise startTv waits for
     * onRequestPermissionsResult.
     */
    public void myPermission() {
            int i=ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (i != PackageManager.PERMISSION_GRANTED) {
            //如果 没有写sd卡权限
            ActivityCompat.requestPermissions(this, CommonConstant.PERMISSIONS_STORAGE, 1);
        }else {
            startTv();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Only the first result is checked; a denial leaves the screen waiting with
                // nothing started.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)//选择了“始终允许”
                {
                    startTv();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Three passes, each tried only when the one before is exhausted: random DOMAIN entries used
     * directly, then random DOMAIN entries resolved through domainCheck, then SPAREDOMAIN entries
     * in order. It is called again whenever the server returns code 101.
     */
    private void initHost() {
        logger.i("domainSet.size()=" + domainSet.size());
        logger.i("domainIpSet.size()=" + domainIpSet.size());
        logger.i("spareDomain.size()=" + spareDomain.size());
        if (domainSet.size() != AIConfig.DOMAIN.length) {
            //先随机取一个ip
            int index = new Random().nextInt(AIConfig.DOMAIN.length);
            String domain = AIConfig.DOMAIN[index];
            logger.i("domain=" + domain);
            if (domainSet.contains(domain)) {
                initHost();
            } else {
                AIConfig.INIT_HOST = domain;
                domainSet.add(domain);
                // Drops any pending init, so only the newest host is initialised.
                videoHandler.removeMessages(0);
                videoHandler.sendEmptyMessage(0);
            }
        } else if (domainIpSet.size() != AIConfig.DOMAIN.length) {
            int index = new Random().nextInt(AIConfig.DOMAIN.length);
            String domainIp = AIConfig.DOMAIN[index];
            logger.i("domainIp=" + domainIp);
            if (domainIpSet.contains(domainIp)) {
                initHost();
            } else {
                AIConfig.INIT_HOST = domainIp;
                domainIpSet.add(domainIp);
                // INIT_HOST holds the domain name here; domainCheck may replace it with the
                // resolved address before posting message 0.
                domainCheck();
            }
        } else if (spareDomain.size() != AIConfig.SPAREDOMAIN.length) {
            // Entries already in ipSet, for example an address returned by the DNS lookup, are
            // marked visited but not used again.
            for (int i = 0; i < AIConfig.SPAREDOMAIN.length; i++) {
                String spareIp = AIConfig.SPAREDOMAIN[i];
                logger.i("Ip=" + spareIp);
                if (spareDomain.contains(spareIp)) {
                    continue;
                }
                spareDomain.add(spareIp);
                if (!ipSet.contains(spareIp)) {
                    ipSet.add(spareIp);
                    AIConfig.INIT_HOST = spareIp;
                    videoHandler.sendEmptyMessage(0);
                    return;
                }
            }
            // Reached when every remaining spare entry was already used as a host.
            text_info.setText(AIConfig.getErrorCodeDes(mContext, 101));
        } else {
            text_info.setText(AIConfig.getErrorCodeDes(mContext, 101));
        }
    }


    /**
     * Queries the DNS URL for INIT_HOST with a 15 s timeout and 2 retries. Whether the lookup
     * fails or succeeds, message 0 is posted, so init runs with the resolved address when there is
     * one and with the domain name otherwise.
     */
    private void domainCheck() {
        String url = CommonConstant.URL.DomainDNS + AIConfig.INIT_HOST;
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(15000);
        finalHttp.configRequestExecutionRetryCount(2);
        finalHttp.get(url, new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (videoHandler == null) {
                    handlerThread = new HandlerThread("Video_Handler");
                    handlerThread.start();
                    videoHandler = new VideoHandler(handlerThread.getLooper());
                }
                videoHandler.removeMessages(0);
                videoHandler.sendEmptyMessage(0);
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject obj = new JSONObject(s);
                        JSONArray jsonArray = obj.getJSONArray("Answer");
                        // Only the first answer is used; an empty or missing Answer array throws
                        // JSONException, which is caught, and INIT_HOST stays the domain name.
                        JSONObject resultJson = jsonArray.getJSONObject(0);
                        AIConfig.INIT_HOST = resultJson.getString("data");
                        ipSet.add(AIConfig.INIT_HOST);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                if (videoHandler == null) {
                    handlerThread = new HandlerThread("Video_Handler");
                    handlerThread.start();
                    videoHandler = new VideoHandler(handlerThread.getLooper());
                }
                videoHandler.removeMessages(0);
                videoHandler.sendEmptyMessage(0);
            }
        });
    }

    private void initWidget() {
        // The loading view's background must be an AnimationDrawable, or this cast throws.
        animationDrawable = (AnimationDrawable) mLoadingAnim.getBackground();
        animationDrawable.start();
        // Hidden until the server returns code 224.
        checkVersion_button.setVisibility(View.GONE);
    }


    private void showVersion() {
        String versionName = DeviceUtil.getVersionName();//获取版本名
        // append adds to the label text already in the layout, so the views show a label followed
        // by the value.
        text_version.append(versionName);
        String macStr = MACUtils.getMac();
        if (TextUtils.isEmpty(macStr)) {
            text_mac.append(getString(R.string.unknown));
        } else {
            text_mac.append(macStr);
        }
    }
    /**
     * Click handler bound through the ViewInject click attribute of checkVersion_button.
     */
    public void checkVersion(View view) {
        MyApplication.getInstance().getAppVersion();
    }

    private void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiBroadCastReceiver = new WifiBroadCastReceiver();
        registerReceiver(wifiBroadCastReceiver, intentFilter);
    }

    private void openWifi() {
        logger.i("openWifi....");
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        // Makes onStop switch wifi off again when the activity stops.
        isChangeWifiState = true;
    }

    private void closeWifi() {
        logger.i("closeWifi....");
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
    }

    /**
     * When wifi reports enabled and credentials are stored, it posts them again, which runs the
     * relogin in onEventMainThread(UserEvent).
     */
    class WifiBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                    logger.i("onReceive...wifiState=" + wifiState);
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_ENABLED:
                            if (userEvent != null) {
                                EventBus.getDefault().post(userEvent);
                            }
                            break;
                    }
                    break;
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        if (isChangeWifiState) {
            closeWifi();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(wifiBroadCastReceiver);
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
            animationDrawable = null;
        }
        // Clears queued work on both handlers so no message runs against the destroyed activity.
        videoHandler.removeCallbacksAndMessages(null);
        if (videoResultHandler != null) {
            videoResultHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Runs on handlerThread and calls the blocking API. what 0 runs init, 1 logs in, 3 quits, 4
     * fetches the channel list and 5 reads the CPU id. Each result goes to videoResultHandler as a
     * what code.
     */
    class VideoHandler extends Handler {
        VideoHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logger.i("videoHandler what=" + msg.what);
            // Each guard drops the message after back is pressed, when a handler is missing, or
            // while the activity is finishing.
            if(isExit){
                return;
            }
            if (videoResultHandler == null) {
                return;
            }
            if (videoHandler == null) {
                return;
            }

            if (isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 0:
                    // Builds {"s_dm": [every DOMAIN], "s_ip": [every SPAREDOMAIN]} for the init
                    // call.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        JSONArray dmArray = new JSONArray();
                        for (int i = 0; i < AIConfig.DOMAIN.length; i++) {
                            dmArray.put(AIConfig.DOMAIN[i]);
                        }
                        jsonObject.put("s_dm", dmArray);
                        JSONArray ipArray = new JSONArray();
                        for (int i = 0; i < AIConfig.SPAREDOMAIN.length; i++) {
                            ipArray.put(AIConfig.SPAREDOMAIN[i]);
                        }
                        jsonObject.put("s_ip", ipArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Queued before init runs and before message 1 is queued, so the device id is
                    // read after init and before login, because the looper handles messages one at
                    // a time.
                    this.sendEmptyMessage(5);
                    //初始化交换机
                    int initResult = MyApplication.getInstance().getApi().init(jsonObject.toString(), "18907", true);
                    logger.i("initResult=" + initResult);
                    // 0 means success. Any other value is forwarded as a what code; for example,
                    // 101 makes the result handler call initHost for the next host.
                    if (initResult == 0) {
                        videoResultHandler.sendEmptyMessage(MSG_INIT_FORCETV);
                        this.sendEmptyMessage(1);
                    } else {
                        videoResultHandler.sendEmptyMessage(initResult);
                    }
                    break;
                case 1:
                    logger.i("Login....");
                    videoResultHandler.sendEmptyMessage(MSG_SHOW_USER_LOGIN);
                    UserResp userResp = MyApplication.getInstance().getApi().getLogin();
                    if (userResp.getRet_code() == 0) {
                        isLogin = true;
                        checkVersion_button.setVisibility(View.GONE);
                        videoResultHandler.sendEmptyMessage(MSG_INIT_TVBUS);
                        videoResultHandler.sendEmptyMessageDelayed(MSG_GOTO_PLAY, 100L);
                    } else {
                        // A nonzero code goes to the result handler; for example, 10 starts the
                        // free-account request unless the intent marks a relogin.
                        videoResultHandler.sendEmptyMessage(userResp.getRet_code());
                    }

                    break;

                case 3:
                    int result = MyApplication.getInstance().getApi().quit();
                    logger.i("videoHandler what=" + msg.what + ", quitResult=" + result);
                    break;
                case 4:
                    videoResultHandler.sendEmptyMessage(MSG_GET_CHANNELLIST_START);
                    String tvList = MyApplication.getInstance().getApi().getLiveTvList(1);
                    Message liveTvMessage = new Message();
                    liveTvMessage.what = MSG_GET_CHANNELLIST_SUCCESS;
                    // The channel list string travels as obj; the result handler's
                    // MSG_GET_CHANNELLIST_SUCCESS case takes no action on it.
                    liveTvMessage.obj = tvList;
                    videoResultHandler.sendMessage(liveTvMessage);
                    break;
                case 5:
                    //获取设备cpuId
                    deviceId = MyApplication.getInstance().getApi().getDeviceCpuId();
                    break;
            }
        }
    }

    //================================Eventbus=============================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkEvent event) {
        // Restarts the startup flow; startTv returns early while the network is still down.
        startTv();
    }

    /**
     * 保存用户信息并记录账户剩余天数
     *
     * @param userInfo
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfo userInfo) {
        if (userInfo != null) {
            // Kept for MSG_GOTO_PLAY, which decides between the expiry warning and going straight
            // home.
            remainderDays = userInfo.getVdays();
            MyApplication.getInstance().setUserInfo(userInfo);
            if (!TextUtils.isEmpty(userInfo.getUsername())) {
                // Registers the sign-in with the analytics SDK only when a username is present.
                MobclickAgent.onProfileSignIn(userInfo.getUsername());
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TVBusEvent tvBusEvent) {
        if (videoResultHandler == null || videoHandler == null) {
            return;
        }

        if (isFinishing()) {
            return;
        }
    }

    /**
     * BACKGROUND mode keeps the blocking getReLogin call off the main thread. The event is stored
     * before the guard, so the wifi receiver can still post it again even if this call returns
     * early.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMainThread(UserEvent userEvent) {
        this.userEvent = userEvent;
        if (videoResultHandler == null || videoHandler == null) {
            return;
        }

        videoResultHandler.sendEmptyMessage(MSG_SHOW_USER_LOGIN);
        UserResp userResp = MyApplication.getInstance().getApi().getReLogin(userEvent.name, userEvent.passwd);
        if (userResp.getRet_code() == 0) {
            // This path skips message 0, so the ForceTV init is sent here before the TVBus init
            // and the move to play.
            videoResultHandler.sendEmptyMessage(MSG_INIT_FORCETV);
            videoResultHandler.sendEmptyMessage(MSG_INIT_TVBUS);
            videoResultHandler.sendEmptyMessageDelayed(MSG_GOTO_PLAY, 100L);
        } else {
            videoResultHandler.sendEmptyMessage(userResp.getRet_code());
        }
    }

    /**
     * 显示账户剩余的天数
     */
    private void showRemainderDaysDialog() {
        // Dismissing the warning continues to the home screen.
        ErrorInfoDialog dialog = new ErrorInfoDialog(context);
        dialog.showDialog(getResources().getString(R.string.account_expire_warning));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                gotoHome();
            }
        });
    }

    /**
     * 请求权限
     */
    private void requestPower() {
        // Asks for the wifi permissions only when CHANGE_WIFI_STATE is not granted and no
        // rationale is due.
        if (!selfPermissionGranted(mContext, Manifest.permission.CHANGE_WIFI_STATE)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CHANGE_WIFI_STATE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE},
                    1);
        }

    }

    /**
     * 判断权限是否允许
     * @param context
     * @param permission
     * @return
     */
    private boolean selfPermissionGranted(Context context, String permission) {
        // From Android M on this uses Context.checkSelfPermission; below that it uses
        // PermissionChecker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }


    /**
     * POSTs to the free-account URL built from the current domain, deviceId and 1, with a 10 s
     * timeout and 1 retry. A successful response posts a UserEvent, which triggers the relogin.
     * For example, with 3 domains and a start at 0, failures at 0 and 1 lead to tries at 1 and 2;
     * a failure at 2 moves the index to 3 and shows the failure message.
     */
    private void getFreeAccount() {
        if (getAccountHostIndex >= CommonConstant.GET_ACCOUNT_DOMAINS.length) {
            getAccountHostIndex = 0;
        }
        String domain = CommonConstant.GET_ACCOUNT_DOMAINS[getAccountHostIndex];
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceUtil.getMac();
        }
        String urlFormat = String.format(Locale.US, CommonConstant.URL.GET_FREE_ACCOUNT_URL, domain, deviceId, 1);
        logger.i("getFreeAccount url=" + urlFormat);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10000);
        finalHttp.configRequestExecutionRetryCount(1);
        finalHttp.post(urlFormat, new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                logger.i("getFree ErrorNo=" + errorNo + ", strMsg=" + strMsg);

                getAccountHostIndex = getAccountHostIndex + 1;
                if (getAccountHostIndex < CommonConstant.GET_ACCOUNT_DOMAINS.length) {
                    getFreeAccount();
                } else {
                    videoResultHandler.sendEmptyMessage(MSG_SHOW_GET_ACCOUNT_FAILED);
                }

            }

            @Override
            public void onSuccess(String responseString) {
                super.onSuccess(responseString);
                logger.i("getFreeAccount response:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int code = json.getInt("code");
                    if (code == 200) {
                        String data = json.getString("data");
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject dataJson = new JSONObject(data);
                            String account = dataJson.getString("name");
                            String password = dataJson.getString("pwd");
                            // Throws JSONException if bindId is absent, which skips posting the
                            // credentials; the exception is only printed.
                            dataJson.getInt("bindId");
                            logger.i("account=" + account);
                            EventBus.getDefault().post(new UserEvent(account, password));
                        }
                    } else {
                        // A code other than 200 shows the failure text and the login dialog.
                        videoResultHandler.sendEmptyMessage(MSG_SHOW_GET_ACCOUNT_FAILED);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing after back has been pressed. Otherwise it starts LiveIndexActivity in a new
     * task and finishes this screen.
     */
    private void gotoHome() {
        logger.i("gotoHome...");
        if(isExit){
            return;
        }
        MyApplication.getInstance().checkDelayTimer();
        Intent intent = new Intent();
        intent.setClass(mContext, LiveIndexActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        logger.i("onBackPressed... ");
        isExit = true;
        exit();
    }

    /**
     * Called on back press and on the TVBus init timeout. It shuts down TVBus, quits the session
     * only if logged in, waits, posts FinishEvent and then kills the process.
     */
    private void exit(){
        MyApplication.getInstance().unInitTVBus();
        if (isLogin) {
            MyApplication.getInstance().getApi().quit();
        }
        try {
            // Blocks the calling thread, here the main thread, for 500 ms before FinishEvent is
            // posted and the process is killed.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new FinishEvent());
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Sets isNetWorkConnect and switches the screen between the loading state and the no-network
     * background and message.
     */
    private void doCheckNet() {
        logger.i("doCheckNet...");
        text_info.setTextColor(getResources().getColor(R.color.white));
        text_version.setTextColor(getResources().getColor(R.color.white));
        if (NetworkUtil.isConnectingToInternet(mContext)) {
            isNetWorkConnect = true;
            text_info.setVisibility(View.VISIBLE);
            networkError.setVisibility(View.INVISIBLE);
            mLoadingAnim.setVisibility(View.VISIBLE);
            welcomeBg.setBackground(mContext.getResources().getDrawable(R.drawable.main_bg));
        } else {
            isNetWorkConnect = false;
            text_info.setVisibility(View.INVISIBLE);
            networkError.setVisibility(View.VISIBLE);
            mLoadingAnim.setVisibility(View.INVISIBLE);
            welcomeBg.setBackground(mContext.getResources().getDrawable(R.drawable.no_network));
        }

    }

    /**
     * Created with no Looper argument while the activity is being constructed, so it handles
     * messages on that thread's looper. This is where the UI updates happen. Server codes not
     * listed below fall to default, which shows their error description.
     */
    private Handler videoResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logger.i("videoResultHandler what=" + msg.what);
            if(isExit){
                return;
            }
            if (videoResultHandler == null) {
                return;
            }

            if (videoHandler == null) {
                return;
            }

            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                // The current host was rejected, so initHost tries the next one.
                case 101:
                    initHost();
                    break;
                // These codes show their error text and open the login dialog, which is created
                // once and reused.
                case 50:
                case 105:
                case 106:
                case 202:
                case 203:
                case 204:
                case 205:
                case 206:
                case 207:
                case 208:
                case 209:
                case 210:
                case 211:
                case 212:
                case 213:
                case 215:
                case 216:
                case 217:
                case 221:
                case 226:
                case 231:
                    text_info.setText(AIConfig.getErrorCodeDes(mContext, msg.what));
                    //登录失败跳转到测试登陆界面
                    if (loginDialog == null) {
                        loginDialog = new LoginDialog(mContext, -1);
                    }
                    if (!loginDialog.isShowing()) {
                        loginDialog.show();
                    }
                    break;
                // Shows the check-version button along with the error text.
                case 224:
                    checkVersion_button.setVisibility(View.VISIBLE);
                    text_info.setText(AIConfig.getErrorCodeDes(mContext, msg.what));
                    break;
                // Code 10 opens the login dialog when the intent marks a relogin; otherwise it
                // shows the device-info text and requests a free account.
                case 10:
                    if (getIntent().getBooleanExtra("isReLogin", false)) {
                        text_info.setText(AIConfig.getErrorCodeDes(mContext, msg.what));
                        //登录失败跳转到测试登陆界面
                        if (loginDialog == null) {
                            loginDialog = new LoginDialog(mContext, -1);
                        }
                        if (!loginDialog.isShowing()) {
                            loginDialog.show();
                        }
                    } else {
                        sendEmptyMessage(MSG_SHOW_GET_ACCOUNT);
                        getFreeAccount();
                    }
                    break;
                case 107:
                    // Turns wifi on; once it reports enabled, the receiver posts the stored
                    // credentials again.
                    openWifi();
                    break;
                case MSG_INIT_FORCETV:
                    // The application-wide flag limits ForceTV client init to once per process.
                    if (!MyApplication.getInstance().isInitForceTv()) {
                        MyApplication.getInstance().setInitForceTv(true);
                        ForceTV forceTV = new ForceTV();
                        forceTV.initForceClient();
                    }
                    break;
                case MSG_INIT_TVBUS:
                    text_info.setText("TV " + getResources().getString(R.string.loading));
                    if (!hasOkTvCore) {
                        MyApplication.getInstance().initTvBus();
                    }
                    break;
                case MSG_SHOW_USER_LOGIN:
                    text_info.setText(getResources().getString(R.string.logining));
                    break;
                case MSG_SHOW_TV_BUS_INIT_TIMEOUT:
                    text_info.setText(getResources().getString(R.string.init_live_modular_failed));
                    // Shows the failure text, then exits the app 3 s later through
                    // MSG_TV_BUS_INIT_TIMEOUT.
                    sendEmptyMessageDelayed(MSG_TV_BUS_INIT_TIMEOUT, 3000);
                    break;
                case MSG_SHOW_GET_ACCOUNT:
                    text_info.setText(getResources().getString(R.string.init_device_info));
                    break;
                case MSG_SHOW_GET_ACCOUNT_FAILED:
                    text_info.setText(getResources().getString(R.string.get_account_failed));
                    if (loginDialog == null) {
                        loginDialog = new LoginDialog(mContext, -1);
                    }
                    if (!loginDialog.isShowing()) {
                        loginDialog.show();
                    }
                    break;
                case MSG_TV_BUS_INIT_TIMEOUT:
                    exit();
                    break;
                case MSG_GOTO_PLAY:
                    // service type 4 does not leave this screen here
                    if (MyApplication.getInstance().getUserInfo() != null && MyApplication.getInstance().getUserInfo().getSvctype() == 4) {
                        break;
                    }
                    logger.i("remainderDays =" + remainderDays);
                    // For example, vdays of 2 shows the warning, and the home screen opens when it
                    // is dismissed; -1 (no user info) or 10 goes straight home.
                    if (remainderDays >= 0 && remainderDays <= 3) {
                        showRemainderDaysDialog();
                    } else {
                        gotoHome();
                    }
                    break;

                case MSG_GET_CHANNELLIST_SUCCESS:
                    break;

                default:
                    text_info.setText(AIConfig.getErrorCodeDes(mContext, msg.what));
                    break;
            }
        }
    };
}
