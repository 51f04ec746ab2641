/*
 * Shows the logged-in account's name, masked password, remaining validity and app version, and
 * lets the user reveal the password, cycle the VOD player choice, contact support, check for a new
 * version or unbind the account. onCreateView inflates the layout, then runs initView, initLister
 * and initData, and every later step reads the views found in initView. The player choice is saved
 * as a string under "vod_player_type" and, on each click, also copied into
 * DeviceUtil.vodPlayerType. Unbinding runs UnbindAsyncTask on a single-thread executor, and the
 * isLoading flag stops repeat clicks while a request is in progress. A successful unbind clears
 * the saved credentials and favourites, then posts a ReLoginEvent.
 */
package com.solvetia.ai.iplay.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvelor.jni.AIConfig;
import com.lanvelor.model.UserInfo;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.activity.ContactUSActivity;
import com.solvetia.ai.iplay.activity.MainActivity;
import com.solvetia.ai.iplay.model.ReLoginEvent;
import com.solvetia.ai.iplay.model.VodPlayerBean;
import com.solvetia.ai.iplay.util.DeviceUtil;
import com.solvetia.ai.iplay.util.FavoriteChannelUtils;
import com.solvetia.ai.iplay.util.CommonConstant;
import com.solvetia.ai.livetv.R;

import ev.player.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class AboutFragment extends BaseFragment implements View.OnClickListener {
    private Button btnUntied, btnAppVersion, btnService;
    private TextView txtAccountvalue, txtPwdvalue, txtValiditydayvalue, txtAppversionvalue;
    private Context context;
    /**
     * Single-thread executor, so unbind requests run one after another off the main thread.
     */
    private ExecutorService mCachedThreadPool = Executors.newSingleThreadExecutor();//线程池
    /**
     * Set true in onPreExecute and false in onPostExecute; onClick starts no new unbind while it
     * is true.
     */
    private boolean isLoading = false;//是否正在解绑
    private ImageView mLoadingAnim, img_eye;
    /**
     * Read by setUserPwd. It goes back to false when the eye icon loses focus, in onInvisible and
     * in initData, so the password is masked again.
     */
    private boolean isShowPwd = false;

    private TextView tvPlayerTypeValue,tvSelectPlayerWarning;

    /**
     * Player options in the order clicks cycle through them; entry 0 is used when nothing has been
     * saved.
     */
    private List<VodPlayerBean> selectPlayerList = new ArrayList<VodPlayerBean>();
    private int selectPlayerIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Stored in the inherited view field, which initView, initLister and
        // BaseFragment.onVisible read.
        view = LayoutInflater.from(context).inflate(R.layout.fragment_about, null);
        // initView must run first because initLister and initData use the views it finds.
        initView();
        initLister();
        initData();
        return view;
    }

    private void initData() {
        isShowPwd = false;
        setUserInfo();
// 选择播放器类型
        selectPlayerList.add(new VodPlayerBean(CommonConstant.PlayerType.IJK_PLAYER, getString(R.string.player1)));
        selectPlayerList.add(new VodPlayerBean(CommonConstant.PlayerType.EXO_PLAYER, getString(R.string.player2)));
        // With no saved key the first entry is used. Otherwise the saved string is parsed and the
        // loop picks the entry with the same player type; for example, a saved EXO_PLAYER type
        // gives index 1. If no entry matches, the index stays at its initial 0. A non-numeric
        // stored value makes Integer.parseInt throw.
        if(!new SharedPreferencesUtils(context).containsKey("vod_player_type")){
            selectPlayerIndex = 0;
        }else {
            int saveType = Integer.parseInt(new SharedPreferencesUtils(context).getStringData("vod_player_type"));
            logger.i("saveType ="+saveType);
            for(int i=0;i<selectPlayerList.size();i++){
                if(saveType == selectPlayerList.get(i).getPlayerType()){
                    selectPlayerIndex = i;
                }
            }
        }
        tvPlayerTypeValue.setText(selectPlayerList.get(selectPlayerIndex).getPlayerName());

    }

    private void initLister() {
        btnUntied.setOnClickListener(this);
        btnAppVersion.setOnClickListener(this);
        btnService.setOnClickListener(this);
        img_eye.setOnClickListener(this);
        // When the eye icon loses focus, the password is masked again and the closed-eye image is
        // restored.
        img_eye.setOnFocusChangeListener((view, b) -> {
            if(!b){
                isShowPwd = false;
                img_eye.setImageResource(R.drawable.eye_close);
                setUserPwd();
            }
        });
        tvPlayerTypeValue.setOnClickListener(this);
        view.findViewById(R.id.rl_selectPlayer).setOnClickListener(this);
        // The warning text is visible only while the player-select row has focus.
        view.findViewById(R.id.rl_selectPlayer).setOnFocusChangeListener((view, b) -> {
            tvSelectPlayerWarning.setVisibility(b?View.VISIBLE:View.GONE);
        });

    }


    /**
     * 刷新用户信息
     */
    private void setUserInfo() {
        // Without user info, the user is sent to MainActivity, this activity is finished, and no
        // fields are filled.
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        if (null == userInfo) {
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();
        } else {
            txtAppversionvalue.setText(DeviceUtil.getVersionName());
            txtAccountvalue.setText(userInfo.getUsername());
            setUserPwd();
            // A validity of 1000 days or more shows the unlimited text; 30 days shows "30"
            // followed by the days string.
            if (userInfo.getVdays() >= 1000) {
                txtValiditydayvalue.setText(getResources().getString(R.string.unlimited));
            } else {
                txtValiditydayvalue.setText(userInfo.getVdays() + getResources().getString(R.string.days));
            }
            // The unbind button appears only when getUnbind_enable() returns 1; initView hides it
            // until this check runs.
            if (userInfo.getUnbind_enable() == 1) {//是否允许解绑
                btnUntied.setVisibility(View.VISIBLE);
            } else {
                btnUntied.setVisibility(View.GONE);
            }
        }
    }

    private void setUserPwd(){
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        if(isShowPwd){
            txtPwdvalue.setText(userInfo.getPwd());
        }else {
            // A fixed string of twelve asterisks is shown, so the masked text does not reveal the
            // real password's length.
            txtPwdvalue.setText("************");
        }
    }


    private void initView() {
        txtAccountvalue = view.findViewById(R.id.txt_accountvalue);
        txtPwdvalue = view.findViewById(R.id.txt_pwdvalue);
        txtValiditydayvalue = view.findViewById(R.id.txt_validitydayvalue);
        txtAppversionvalue = view.findViewById(R.id.txt_appversionvalue);
        btnUntied = view.findViewById(R.id.btn_unbind);
        btnAppVersion = view.findViewById(R.id.btn_checkVersion);
        mLoadingAnim = view.findViewById(R.id.loading_iv);
        img_eye = view.findViewById(R.id.img_eye);
        tvPlayerTypeValue = view.findViewById(R.id.tv_playerTypeValue);
        tvSelectPlayerWarning = view.findViewById(R.id.tv_selectPlayerWarning);


        btnService = view.findViewById(R.id.btn_service);
        btnUntied.setVisibility(View.GONE);
        mLoadingAnim.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_unbind:
                if (!isLoading) {
                    // executeOnExecutor runs onPreExecute on this thread before returning, so
                    // isLoading is already true when a second click arrives.
                    new UnbindAsyncTask().executeOnExecutor(mCachedThreadPool);
                }
                break;

            case R.id.btn_checkVersion:
                // The version check is handled entirely by the application object.
                MyApplication.getInstance().getAppVersion();
                break;

            case R.id.btn_service:
            Intent contactIntent = new Intent(context, ContactUSActivity.class);
            contactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(contactIntent);
                break;
            case R.id.img_eye:
                if(isShowPwd){
                    isShowPwd = false;
                    img_eye.setImageResource(R.drawable.eye_close);
                }else {
                    isShowPwd = true;
                    img_eye.setImageResource(R.drawable.eye_open);
                }
                setUserPwd();
                break;
            case R.id.tv_playerTypeValue:
            case R.id.rl_selectPlayer:
                // Cycles through the options and wraps around; with two entries the index goes 0,
                // 1, 0.
                selectPlayerIndex++;
                if(selectPlayerIndex >= selectPlayerList.size()){
                    selectPlayerIndex = 0;
                }

                tvPlayerTypeValue.setText(selectPlayerList.get(selectPlayerIndex).getPlayerName());
                // Saved as a string so that initData can parse it back. DeviceUtil.vodPlayerType
                // applies the choice for the current session.
                new SharedPreferencesUtils(context).saveData("vod_player_type",String.valueOf(selectPlayerList.get(selectPlayerIndex).getPlayerType()));
                DeviceUtil.vodPlayerType = selectPlayerList.get(selectPlayerIndex).getPlayerType();
                break;
        }
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // img_eye is still null if the visibility hint arrives before onCreateView has run.
        if(null != img_eye) {
            isShowPwd = false;
            img_eye.setImageResource(R.drawable.eye_close);
            setUserPwd();
        }
    }

    /**
     * doInBackground returns the API's result code. 0 means success; any other value is turned
     * into a message by AIConfig.getErrorCodeDes and shown as a toast.
     */
    class UnbindAsyncTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            mLoadingAnim.setVisibility(View.VISIBLE);
            ((AnimationDrawable) mLoadingAnim.getBackground()).start();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return MyApplication.getInstance().getApi().userb_unbind();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            isLoading = false;
            mLoadingAnim.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) mLoadingAnim.getBackground()).stop();
            if (result != 0) {
                Toast.makeText(context, AIConfig.getErrorCodeDes(context,result), Toast.LENGTH_LONG).show();
            } else {
                // On success the saved account and password are overwritten with empty strings and
                // favourite history is cleared. The ReLoginEvent is then left for subscribers to
                // handle.
                new SharedPreferencesUtils(getContext()).saveData("user_account", "");
                new SharedPreferencesUtils(getContext()).saveData("user_pwd", "");
                FavoriteChannelUtils.cleanFavoriteChannelHistory();
                EventBus.getDefault().post(new ReLoginEvent());
            }
        }
    }
}
