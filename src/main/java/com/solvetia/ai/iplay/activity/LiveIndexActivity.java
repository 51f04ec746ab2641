/*
 * Splash screen that fetches the live TV channel list, builds the shared channel and category
 * tables held in MyApplication, and then opens the next screen. Blocking API calls and the data
 * build run on a HandlerThread through VideoHandler, while videoResultHandler runs on the main
 * thread to update the status text, check the response, show the login dialog and navigate.
 * Control goes from onCreate (message 4, fetch) to MSG_GET_CHANNELLIST_SUCCESS on the main thread
 * (getChannelList), then MSG_INIT_CHANNELDATA on the worker (initChannelData), and finally
 * MSG_GOTO_PLAY back on the main thread (gotoLivePlay). allLiveTvList and channelList are written
 * on the main thread and read on the worker, and isExit stops both handlers. A successful login
 * event starts the fetch again.
 */
package com.solvetia.ai.iplay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelor.jni.AIConfig;
import com.lanvelor.model.CateChannelResp;
import com.lanvelor.model.CateResp;
import com.lanvelor.model.ChannelInfoResp;
import com.lanvelor.model.TvInfoResp;
import com.lanvelor.model.UserInfo;
import com.lanvelor.model.UserResp;
import com.lanvelor.model.VodCateInfo;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.model.ChannelUrlItem;
import com.solvetia.ai.iplay.model.FinishEvent;
import com.solvetia.ai.iplay.model.LiveCateInfo;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.iplay.model.UserEvent;
import com.solvetia.ai.iplay.util.DeviceUtil;
import com.solvetia.ai.iplay.util.FavoriteChannelUtils;
import com.solvetia.ai.iplay.util.Logger;
import com.solvetia.ai.livetv.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import ev.player.MyPhonePlayerActivity;
import ev.player.dialog.LoginDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class LiveIndexActivity extends BaseActivity {
    private Logger logger = Logger.getInstance();
    private ImageView mImageLoad;
    private AnimationDrawable animationDrawable;
    private Activity mContext;
    private TextView mtv_info;
    private HandlerThread handlerThread;
    private VideoHandler videoHandler;
    /**
     * Categories from the last accepted response. getChannelList sets this on the main thread and
     * initChannelData reads it on the worker thread.
     */
    private List<CateChannelResp> allLiveTvList=null;
    /**
     * Channels from the last accepted response. initChannelData sorts this list in place and
     * numbers it.
     */
    private List<ChannelInfoResp> channelList=null;
    /**
     * Playback ids already taken into the playback category. It is kept for the life of this
     * activity, so each pbid is added at most once.
     */
    private Set<Integer> playbackIdSet=new HashSet<Integer>();
    /**
     * Message codes shared by both handlers. VideoHandler also uses the literal codes 4 and 3, and
     * its literal case 1006 has the same value as MSG_INIT_CHANNELDATA.
     */
    private final int MSG_GET_CHANNELLIST_START = 1000;
    private final int MSG_GET_CHANNELLIST_SUCCESS = 1001;
    private final int MSG_INIT_TVBUS= 1003;
    private final int MSG_GOTO_PLAY= 1004;
    private final int MSG_SHOW_USER_LOGIN= 1005;
    private final int MSG_INIT_CHANNELDATA= 1006;
    private final int MSG_WRITE_CHANNEL_DATA_FILE= 1007;
    /**
     * Set by a back press. Once it is true, both handlers drop every message they receive.
     */
    private boolean isExit=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);
        mContext = this;
        initView();

        // The worker thread keeps the blocking network calls off the main thread. Message 4 starts
        // the first fetch.
        handlerThread = new HandlerThread("Video_Handler");
        handlerThread.start();
        videoHandler = new VideoHandler(handlerThread.getLooper());
        videoHandler.sendEmptyMessage(4);
    }

    private void initView() {
        mtv_info = findViewById(R.id.text_info);
        mImageLoad = (ImageView)findViewById(R.id.loading_iv2);
        // The cast fails unless the view's background is an AnimationDrawable.
        animationDrawable = (AnimationDrawable) mImageLoad.getBackground();
        animationDrawable.start();
    }

    @Override
    protected void onDestroy() {
        if(animationDrawable!=null&&animationDrawable.isRunning()) {
            animationDrawable.stop();
            animationDrawable = null;
        }
        // Clearing both queues stops a pending fetch, data build or navigation from running after
        // the activity is gone.
        videoHandler.removeCallbacksAndMessages(null);
        videoResultHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    //删除单个文件
    @Override
    public boolean deleteFile(String filePath) {
        // This override takes a full path instead of a name in the app's private directory. It
        // returns true only when the path is an existing regular file and the delete succeeds.
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Bound to handlerThread's looper, so messages run one at a time in the order they were sent,
     * and a blocking API call stalls only this thread.
     */
    class VideoHandler extends Handler {
        VideoHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logger.i("videoHandler what=" + msg.what);
            // The same guard as in videoResultHandler. A message that arrives after exit or finish
            // does nothing.
            if(isExit||videoResultHandler==null||videoHandler==null||isFinishing()){
                return;
            }
            switch (msg.what) {
                // The status text is posted first, then getLiveTvList blocks. The raw response
                // text, which may be null, travels as obj to the main thread.
                case 4:
                    videoResultHandler.sendEmptyMessage(MSG_GET_CHANNELLIST_START);
                    String liveTvInfo = MyApplication.getInstance().getApi().getLiveTvList(1);
                    Message msg1=new Message();
                    msg1.what=MSG_GET_CHANNELLIST_SUCCESS;
                    msg1.obj=liveTvInfo;
                    videoResultHandler.sendMessage(msg1);
                    break;
                // Ends the API session and only logs the result code.
                case 3:
                    int quitRet=MyApplication.getInstance().getApi().quit();
                    logger.i("videoHandler what=" + msg.what + ", quitResult=" + quitRet);
                    break;
                // The data build runs here on the worker thread, after getChannelList has checked
                // both lists on the main thread.
                case 1006:
                    initChannelData();
                    break;
            }
        }
    }

    /**
     * Built with the no-argument constructor while the activity is being created, so it uses the
     * main looper and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private  final Handler videoResultHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            logger.i("videoResultHandler what=" + message.what);
            if(isExit||videoResultHandler==null||videoHandler==null||isFinishing()){
                return;
            }
            switch (message.what) {
                case MSG_GET_CHANNELLIST_START:
                    mtv_info.setText(getResources().getString(R.string.init));
                    break;
                case MSG_GET_CHANNELLIST_SUCCESS:
                    getChannelList(message.obj);
                    break;
                // Each code in this group shows its description and the login dialog. The dialog
                // is created once, reused, and shown only if it is not already visible.
                case 202:
                case 203:
                case 204:
                case 205:
                case 206:
                case 207:
                case 208:
                case 209:
                case 211:
                case 212:
                case 213:
                case 10:
                case 50:
                case 105:
                case 106:
                case 215:
                case 216:
                case 231:
                    // Non-zero ret codes from getChannelList and from a failed re-login also land
                    // in this switch.
                    mtv_info.setText(AIConfig.getErrorCodeDes(mContext, message.what));
                    if(loginDialog==null) {
                        loginDialog = new LoginDialog(mContext,-1);
                    }
                    if(!loginDialog.isShowing()){
                        loginDialog.show();
                    }
                    break;
                case MSG_INIT_TVBUS:
                    MyApplication.getInstance().initTvBus();
                    break;
                case MSG_GOTO_PLAY:
                    gotoLivePlay();
                    break;
                case MSG_SHOW_USER_LOGIN:
                    mtv_info.setText(getResources().getString(R.string.logining));
                    break;
                // Any code not listed above, such as an unlisted ret code, shows only its
                // description and no dialog.
                default:
                    mtv_info.setText(AIConfig.getErrorCodeDes(mContext, message.what));
                    break;
            }
        }
    };

    /**
     * Runs on the main thread with the raw response text. A null or empty response, one that does
     * not parse, missing data, or an empty category or channel list shows error 303 and stops here.
     */
    private void getChannelList(final Object obj) {
        logger.i("getChannelList...");
        mtv_info.setText("");
        if(obj!=null) {
            String infoString =(String)obj;
            if(!TextUtils.isEmpty(infoString)) {
                Message msg=videoHandler.obtainMessage();
                msg.what=MSG_WRITE_CHANNEL_DATA_FILE;
                msg.obj=obj;
                videoHandler.sendMessage(msg);
                Gson gson = new Gson();
                TvInfoResp tvInfoResp;
                int retCode;
                // ret_code is expected as a decimal string; zero is success and any other value is
                // posted back as a message code. A body that is no such JSON shows error 303.
                try {
                    tvInfoResp = gson.fromJson(infoString, TvInfoResp.class);
                    // For example, a body with ret_code "0" continues, "205" is posted and opens
                    // the login dialog, and "abc" shows 303.
                    retCode = Integer.parseInt(tvInfoResp.getRet_code());
                } catch (JsonSyntaxException | NumberFormatException e) {
                    mtv_info.setText(AIConfig.getErrorCodeDes(mContext, 303));
                    return;
                }
                if(retCode != 0){
                    // Sending the server code back through this handler lets the switch choose
                    // between the login dialog and a plain message.
                    videoResultHandler.sendEmptyMessage(retCode);
                    return;
                }

                if(tvInfoResp.getData()==null)
                {
                    mtv_info.setText(AIConfig.getErrorCodeDes(mContext, 303));
                    return;
                }
                // Both lists are kept in fields because initChannelData reads them later on the
                // other thread.
                allLiveTvList=tvInfoResp.getData().getCate_info();
                channelList = tvInfoResp.getData().getTv_info();
                if(allLiveTvList==null||allLiveTvList.isEmpty())
                {
                    mtv_info.setText(AIConfig.getErrorCodeDes(mContext, 303));
                    return;
                }
                if(channelList==null||channelList.isEmpty())
                {
                    mtv_info.setText(AIConfig.getErrorCodeDes(mContext, 303));
                    return;
                }
                // A response passes only if it parses, carries ret_code 0 and data, and has
                // non-empty category and channel lists.
                videoHandler.sendEmptyMessage(MSG_INIT_CHANNELDATA);
            }else{
                mtv_info.setText(AIConfig.getErrorCodeDes(mContext, 303));
                return;
            }
        }else {
            mtv_info.setText(AIConfig.getErrorCodeDes(mContext, 303));
        }
    }
    private void writeStringToFile(String writeToStorageStr,String foldername)
    {
        try
        {
            if((new File(foldername)).exists())
            {
                deleteFile(foldername);
            }
            File f0=new File(foldername);
            logger.i("create file="+f0.createNewFile());
            File f=new File(foldername);
            PrintStream p = new PrintStream(new FileOutputStream(f));
            p.println (writeToStorageStr);
        }
        catch (IOException exception)
        {
            exception.printStackTrace();
        }
    }



    /**
     * Runs on the worker thread. It turns the parsed response into MyApplication's tables: a
     * channel list per category in tvListProMap, the deduplicated allChannelInfo, the ordered
     * classifyList with favourite (1001) and playback (1002) pseudo-categories, and channelPwdMap.
     * It ends by asking the main thread to navigate.
     */
    private void initChannelData() {
        logger.i("initChannelData...");
        // Only the upper-cased first letter is compared, and Collections.sort is stable, so
        // channels that share a letter keep their server order. Every dname needs at least one
        // character.
        Collections.sort(channelList, (o1, o2) -> o1.getDname().substring(0, 1).toUpperCase().compareTo(o2.getDname().substring(0, 1).toUpperCase()));
        Map<String, LiveChannelInfo> allChannelMap = new HashMap<String, LiveChannelInfo>();
        int j = 0;
        for (ChannelInfoResp channelInfo : channelList) {
            // seq is the 1-based position after sorting. For example, "beta", "Alpha", "bravo"
            // become Alpha=1, beta=2, bravo=3.
            channelInfo.setSeq(String.valueOf(++j));

            LiveChannelInfo liveChannelInfo=new LiveChannelInfo();
            liveChannelInfo.setDname(channelInfo.getDname());
            liveChannelInfo.setAlias(channelInfo.getAlias());
            liveChannelInfo.setId(channelInfo.getId());
            liveChannelInfo.setPbid(channelInfo.getPbid());
            liveChannelInfo.setSeq(channelInfo.getSeq());
            liveChannelInfo.setIco(channelInfo.getIcon());
            liveChannelInfo.setEpgurl(channelInfo.getEpgurl());
            liveChannelInfo.setHd(String.valueOf(channelInfo.getHd()));
            liveChannelInfo.setClassifyId(channelInfo.getClassifyId());
            liveChannelInfo.setNote(channelInfo.getNote());
            liveChannelInfo.setType(channelInfo.getType());

            List<ChannelUrlItem> urlList=null;
            try {
                // The url field holds a JSON array in a string. Any parse failure leaves the
                // channel with a null url list.
                urlList=new Gson().fromJson(channelInfo.getUrl(),new TypeToken<List<ChannelUrlItem>>() {
                }.getType());
            } catch (Exception e) {
                urlList=null;
            }
            liveChannelInfo.setUrl(urlList);
            // Keyed by channel id, so a later channel with the same id replaces an earlier one.
            allChannelMap.put(channelInfo.getId(), liveChannelInfo);
        }
        // Each category keeps only ids that are found in allChannelMap. The same LiveChannelInfo
        // object is shared between categories, so its classifyId ends up as the last category that
        // lists it.
        for (CateChannelResp cateChannelRsp : allLiveTvList) {
            if (!cateChannelRsp.getList().isEmpty()) {
                List<LiveChannelInfo> channelInfoDList = new ArrayList<LiveChannelInfo>();
                for (int i = 0; i < cateChannelRsp.getList().size(); i++) {
                    if (allChannelMap.containsKey(cateChannelRsp.getList().get(i).getId())) {
                        LiveChannelInfo liveChannelInfoD = allChannelMap.get(cateChannelRsp.getList().get(i).getId());
                        liveChannelInfoD.setClassifyId(Integer.parseInt(cateChannelRsp.getCateid()));
                        channelInfoDList.add(liveChannelInfoD);
                    }
                }
                // Orders a category's channels by their numeric seq, which is the alphabetical
                // position given above.
                Collections.sort(channelInfoDList, (o1, o2) -> Integer.parseInt(o1.getSeq()) <= Integer.parseInt(o2.getSeq()) ? -1 : Integer.parseInt(o1.getSeq()) == Integer.parseInt(o2.getSeq()) ? 0 : 1);
                // Categories whose list is empty are never put in the map. The pruning loop below
                // relies on this.
                MyApplication.tvListProMap.put(Integer.parseInt(cateChannelRsp.getCateid()), channelInfoDList);
            }
        }

        //添加所有分类
        Map<String, LiveChannelInfo> temAllChannelMap = new HashMap<String, LiveChannelInfo>();
        // Merges every category list by id, so a channel listed in several categories is added
        // once. HashMap iteration leaves the order of allChannelInfo unspecified.
        for (Integer key : MyApplication.tvListProMap.keySet()) {
            if (!MyApplication.tvListProMap.get(key).isEmpty()) {
                for (LiveChannelInfo liveChannelInfo : MyApplication.tvListProMap.get(key)) {
                    temAllChannelMap.put(liveChannelInfo.getId(), liveChannelInfo);
                }
            }
        }
        for (String key : temAllChannelMap.keySet()) {
            MyApplication.allChannelInfo.add(temAllChannelMap.get(key));
        }
        logger.i("++++++++++++++++++++++++"+MyApplication.allChannelInfo.size());

        // A favourites pseudo-category. The password "0" counts as unprotected in the check below.
        LiveCateInfo favoriteCateInfo = new LiveCateInfo();
        favoriteCateInfo.setCateid(1001);
        favoriteCateInfo.setClassify(getResources().getString(R.string.favorite_program));
        favoriteCateInfo.setPwd("0");
        MyApplication.classifyList.add(favoriteCateInfo);
        // Matches favourites against the merged list and stores the result under key 1001.
        getFavoriteChannelList(MyApplication.allChannelInfo);

        LiveCateInfo playbackCateInfo = new LiveCateInfo();
        playbackCateInfo.setCateid(1002);
        playbackCateInfo.setClassify(getResources().getString(R.string.playback_program));
        playbackCateInfo.setPwd("0");
        MyApplication.classifyList.add(playbackCateInfo);
        // The playback pseudo-category gets its own copied channel objects under key 1002.
        MyApplication.tvListProMap.put(1002, getPlaybackList(MyApplication.allChannelInfo));



        logger.i("allLiveTvList size=" + allLiveTvList.size());
        for (CateChannelResp cateChannelRsp : allLiveTvList) {
            LiveCateInfo liveCateInfo = new LiveCateInfo();
            liveCateInfo.setCateid(Integer.parseInt(cateChannelRsp.getCateid()));
            liveCateInfo.setClassify(cateChannelRsp.getClassify());
            liveCateInfo.setPwd(cateChannelRsp.getPwd());
            liveCateInfo.setSeq(cateChannelRsp.getSeq());
            // Channels of a password-protected category are keyed by seq in channelPwdMap. A
            // category with no channels has no map entry and nothing to key.
            if (!(TextUtils.isEmpty(liveCateInfo.getPwd())) && !liveCateInfo.getPwd().equals("0")) {
                List<LiveChannelInfo> channelList = MyApplication.tvListProMap.get(liveCateInfo.getCateid());
                for (int i = 0; channelList != null && i < channelList.size(); i++) {
                    MyApplication.channelPwdMap.put(channelList.get(i).getSeq(), liveCateInfo.getPwd());
                }
            }
            MyApplication.classifyList.add(liveCateInfo);
        }
        // Server categories and the two pseudo-categories are interleaved by seq.
        Collections.sort(MyApplication.classifyList, (o1, o2) ->Integer.compare(o1.getSeq(),o2.getSeq()));
        for (LiveCateInfo liveCateInfo : MyApplication.classifyList) {
            logger.i("cateInfo="+liveCateInfo.getSeq()+",name=" + liveCateInfo.getClassify() + ",id=" + liveCateInfo.getCateid());
        }
        // The category at the default index after sorting becomes the "all" category, but only
        // when the list is long enough.
        if(MyApplication.classifyList.size()>MyApplication.DEFAULT_CLASSIFY_INDEX) {
            MyApplication.ALL_CLASSIFY_ID = MyApplication.classifyList.get(MyApplication.DEFAULT_CLASSIFY_INDEX).getCateid();
        }

        // Removing through the iterator lets entries be dropped while walking the list. Playback
        // (1002) is always kept, favourites (1001) stay even when empty, and any other category
        // without a non-empty list is removed, for example one whose list was empty at the put
        // above.
        Iterator<LiveCateInfo> it = MyApplication.classifyList.iterator();
        while(it.hasNext()){
            LiveCateInfo x = it.next();
            int key = x.getCateid();
            if((key!=1002&&!MyApplication.tvListProMap.containsKey(key))
                    ||(key!=1002&&MyApplication.tvListProMap.get(key)==null)
                    ||(key!=1001&&key!=1002&&MyApplication.tvListProMap.get(key).isEmpty())) {
                it.remove();
            }
        }
        // Navigation must happen on the main thread, so it goes back through videoResultHandler.
        videoResultHandler.sendEmptyMessage(MSG_GOTO_PLAY);
    }
    /**
     * Copies every channel with a positive pbid not yet seen into a new object tagged with
     * classifyId 1002, so the category objects are not changed. When several channels share a
     * pbid, the first one in tvList's order wins.
     */
    private List<LiveChannelInfo> getPlaybackList(List<LiveChannelInfo> tvList)
    {
        List<LiveChannelInfo> list=new ArrayList<LiveChannelInfo>();
        for(LiveChannelInfo liveChannelInfo:tvList)
        {
            if(liveChannelInfo.getPbid()>0&&!playbackIdSet.contains(liveChannelInfo.getPbid()))
            {
                LiveChannelInfo playbackInfo=new LiveChannelInfo();
                playbackInfo.setDname(liveChannelInfo.getDname());
                playbackInfo.setPbid(liveChannelInfo.getPbid());
                playbackInfo.setAlias(liveChannelInfo.getAlias());
                playbackInfo.setId(liveChannelInfo.getId());
                playbackInfo.setSeq(liveChannelInfo.getSeq());
                playbackInfo.setType(liveChannelInfo.getType());
                playbackInfo.setEpgurl(liveChannelInfo.getEpgurl());
                playbackInfo.setHd(liveChannelInfo.getHd());
                playbackInfo.setIco(liveChannelInfo.getIco());
                playbackInfo.setIndex(liveChannelInfo.getIndex());
                playbackInfo.setNote(liveChannelInfo.getNote());
                playbackInfo.setUrl(liveChannelInfo.getUrl());
                playbackInfo.setClassifyId(1002);
                list.add(playbackInfo);
                playbackIdSet.add(liveChannelInfo.getPbid());
            }
        }
        // Sorts by the full display name with String.compareTo, which is case-sensitive, so "Zed"
        // comes before "alpha".
        Collections.sort(list, new Comparator<LiveChannelInfo>() {
            @Override
            public int compare(LiveChannelInfo o1, LiveChannelInfo o2) {
                // 实现根据name的字母的升序进行排列
                return o1.getDname().compareTo(o2.getDname());

            }

        });
        logger.i("playbackIdSet size ="+playbackIdSet.size());
        return list;
    }
    /**
     * For each favourite name, takes the first channel whose dname matches exactly. Names with no
     * match are skipped. The list is sorted by seq and stored under 1001 even when it is empty or
     * the favourite set is null.
     */
    private void getFavoriteChannelList(List<LiveChannelInfo> tvList) {
        List<LiveChannelInfo> sortedList = new ArrayList<>();
        if (FavoriteChannelUtils.favoriteSet != null && tvList != null) {
            for (String str : FavoriteChannelUtils.favoriteSet) {
                for (int i = 0; i < tvList.size(); i++) {
                    if (str.equals(tvList.get(i).getDname())) {
                        sortedList.add(tvList.get(i));
                        break;
                    }
                }
            }
        }
        Collections.sort(sortedList, (o1, o2) -> Integer.parseInt(o1.getSeq()) < Integer.parseInt(o2.getSeq()) ? -1 : Integer.parseInt(o1.getSeq()) == Integer.parseInt(o2.getSeq()) ? 0 : 1);
        MyApplication.tvListProMap.put(1001, sortedList);
        logger.i("favorite size="+sortedList.size());
    }


    /**
     * With svctype 1 the home screen opens, and otherwise the player opens directly. Finishing
     * this activity keeps the user from coming back to the splash screen.
     */
    private void gotoLivePlay() {
        if(isExit||MyApplication.tvListProMap==null)
        {
            return;
        }
        Intent intent = new Intent();
        if(isHasVodServer()){
            intent.setClass(mContext, HomeActivity.class);
        }else {
            intent.setClass(mContext, MyPhonePlayerActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void getCategoryInfo(){
        CateResp cateResp =  MyApplication.getInstance().getApi().getVodCateList(DeviceUtil.videoType);
        if(cateResp.getRet_code() != 0)
            return;
        List<VodCateInfo> cateInfoList = cateResp.getData();
        if(cateInfoList == null || cateInfoList.size() == 0)
            return;
        MyApplication.getInstance().setCateInfo(cateInfoList);
    }
    /**
     * True only when user info exists and its svctype is 1.
     */
    private boolean isHasVodServer(){
       UserInfo userInfo = MyApplication.getInstance().getUserInfo();
       if(userInfo==null)
       {
           return false;
       }
       if(userInfo.getSvctype() == 1)
           return true;
       return false;
    }

    /**
     * A login from this screen's dialog: on success the channel list is loaded again, otherwise
     * the refusal is shown (with the dialog).
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMainThread(UserEvent userEvent) {
        UserResp userResp = MyApplication.getInstance().getApi().getReLogin(userEvent.name, userEvent.passwd);
        if (userResp.getRet_code() == 0) {
            videoHandler.sendEmptyMessage(4);
        } else {
            videoResultHandler.sendEmptyMessage(userResp.getRet_code());
        }
    }

    @Override
    public void onBackPressed() {
        // isExit is set before teardown so that both handlers ignore any message still queued.
        isExit = true;
        exit();
    }

    /**
     * Shuts down the TV bus and the API session, blocks the calling thread for 500 ms, and posts
     * FinishEvent before it ends the whole process. Nothing runs after killProcess.
     */
    protected void exit()
    {
        MyApplication.getInstance().unInitTVBus();

        MyApplication.getInstance().getApi().quit();

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new FinishEvent());
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
