/*
 * Builds the status strip from view_status, sets the MAC text once, then keeps the network icons,
 * storage icon and clock current. Network and storage state are re-read in full on each matching
 * broadcast, and the network type passes through the netStatus field from getNetworkConnect to
 * setNetStatus. A Timer thread ticks each second and hands the tick to a Handler, so the clock
 * text is set on the thread that built the view. The two updateText overloads pad short messages
 * and restart the marquee with different timing.
 */
package com.solvetia.ai.iplay.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvetia.ai.iplay.activity.QRCodePhoneLoginActivity;
import com.solvetia.ai.iplay.util.AppUtil;
import com.solvetia.ai.iplay.util.CheckSdcard;
import com.solvetia.ai.iplay.util.GlideUtils;
import com.solvetia.ai.livetv.R;

import com.solvetia.ai.iplay.util.MACUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Status strip showing a logo, network and storage icons, the MAC, a clock and a scrolling message
 * line. The constructor registers two receivers and starts the clock timer, and the owner must
 * call unregReceiver to release them.
 */
public class StatusBar extends LinearLayout {

    private ImageView imgLogo, imgLan, imgWifi, imgUsb;
    private TextView txtMac, txtTime;
    private MarqueeTextView marqueeTextView;
    private Context mContext;
    private View view;
    private Timer time;
    /**
     * Used only in handleMessage, so it is touched on the handler's thread and not the Timer
     * thread.
     */
    private SimpleDateFormat fmMinute = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
    /**
     * A no-argument Handler binds to the Looper of the thread running the constructor; every
     * message, whatever its what value, sets the clock to the current minute.
     */
    private Handler timehander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Date currentDate = new Date();
            String dateString = fmMinute.format(currentDate);
            txtTime.setText(dateString);
            super.handleMessage(msg);
        }
    };

    public StatusBar(Context context) {
        this(context, null);
    }

    public StatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // With a non-null root the layout is attached to this view and inflate returns that root,
        // so view is this StatusBar itself.
        view = LayoutInflater.from(getContext()).inflate(R.layout.view_status, this);
        // initView must run first, because the status, timer and storage steps after it all write
        // to the views it looks up.
        initView();
        initStatus();
        regReceiver();
        timerStart();
        setSdcardStatus();
    }

    private void timerStart() {
        time = new Timer();
        // The first tick comes after 1000 ms and then every 1000 ms, so the clock shows the
        // layout's own text for the first second.
        time.schedule(new TimerTask() {

            @Override
            public void run() {
                timehander.sendEmptyMessage(1);
            }
        }, 1000, 1000);
    }

    /**
     * Any running scroll is stopped before the text changes; null or empty text clears and hides
     * the line.
     */
    public void updateText(String msg, int duration) {
        marqueeTextView.stopScroll();
        if (TextUtils.isEmpty(msg)) {
            marqueeTextView.setText("");
            marqueeTextView.setVisibility(INVISIBLE);
        } else {
            int byteLeng = AppUtil.getByteLength(msg);
            // When the byte length is 40 or more, space is zero or negative and the loop adds
            // nothing; a byte length of 14 gets 26 full-width spaces appended.
            int space = 40 - byteLeng;
            if (msg.length() < 40) {
                for (int i = 0; i < space; i++) {
                    msg += "　";
                }
            }
            marqueeTextView.setText(msg);
            marqueeTextView.setVisibility(VISIBLE);
            marqueeTextView.setScrollMode(100);
            // Durations under 10000 are raised to 10000: 3000 becomes 10000, while 20000 stays
            // 20000.
            if(duration<10000){
                marqueeTextView.setRndDuration(10000);
            }else{
                marqueeTextView.setRndDuration(duration);
            }

            marqueeTextView.setScrollFirstDelay(2000);
            marqueeTextView.startScroll();
        }
    }

    /**
     * Same padding as the two-argument form, but with a fixed 15000 duration and scrolling that
     * starts at once.
     */
    public void updateText(String msg) {
        marqueeTextView.stopScroll();
        if (TextUtils.isEmpty(msg)) {
            marqueeTextView.setText("");
            marqueeTextView.setVisibility(INVISIBLE);
        } else {
            int byteLeng = AppUtil.getByteLength(msg);
            int space = 40 - byteLeng;
            if (msg.length() < 40) {
                for (int i = 0; i < space; i++) {
                    msg += "　";
                }
            }
            marqueeTextView.setText(msg);
            marqueeTextView.setVisibility(VISIBLE);
            marqueeTextView.setScrollMode(100);
            marqueeTextView.setRndDuration(15000);
            marqueeTextView.setScrollFirstDelay(0);
            marqueeTextView.startScroll();
        }
    }

    public void updateLogo(String url) {
        // A null or empty url leaves the current logo in place.
        if (!TextUtils.isEmpty(url))
            GlideUtils.loadImage(mContext, imgLogo, url, R.drawable.pic_loading);
    }

    private void initView() {
        imgLogo = view.findViewById(R.id.img_logo);
        imgLan = view.findViewById(R.id.status_lan);
        imgWifi = view.findViewById(R.id.status_wifi);
        imgUsb = view.findViewById(R.id.status_usb);
        txtMac = view.findViewById(R.id.status_mac);
        txtTime = view.findViewById(R.id.status_time);
        // The cast holds only if the logo's parent in view_status is a LinearLayout; the margin is
        // set to the negative of the dimension on the existing params object, pulling the logo up
        // by that amount.
        LinearLayout.LayoutParams lp = (LayoutParams) imgLogo.getLayoutParams();
        lp.topMargin = (int) getResources().getDimension(R.dimen._30px_in720p);
        lp.topMargin = lp.topMargin * -1;
        String mac = MACUtils.getMac();
        if (TextUtils.isEmpty(mac)) {
            txtMac.setText(R.string.unknown);
        } else {
            txtMac.setText(mac);
        }
        marqueeTextView = view.findViewById(R.id.txt_msg);
        marqueeTextView.setVisibility(INVISIBLE);

        view.findViewById(R.id.status_phone).setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), QRCodePhoneLoginActivity.class);
            // The context may not be an Activity, and starting an activity from a non-Activity
            // context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        });
    }

    private void regReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_CHECKING);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry a file URI, so without this data scheme the filter would not
        // match them.
        filter.addDataScheme("file");
        mContext.registerReceiver(mReceiver, filter);
        IntentFilter netFilter = new IntentFilter();
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(networkReceiver, netFilter);
    }

    /**
     * Call once: unregistering a receiver that is no longer registered throws
     * IllegalArgumentException. After cancel no further ticks are scheduled.
     */
    public void unregReceiver() {
        mContext.unregisterReceiver(mReceiver);
        mContext.unregisterReceiver(networkReceiver);
        time.cancel();
    }

    private void setSdcardStatus() {
        // GONE rather than INVISIBLE, so a missing storage icon takes no space.
        int usb = CheckSdcard.isHasExtendStorage(mContext) ? View.VISIBLE : View.GONE;
        imgUsb.setVisibility(usb);
    }

    /**
     * 获取网络的状态
     */
    private void initStatus() {
        netStatus = getNetworkConnect(mContext);
        setNetStatus();
    }

    private void setNetStatus() {
        // Codes come from getNetworkConnect: 0 for no or another network, 1 for Wi-Fi, 2 for
        // Ethernet; both icons are hidden for 0.
        switch (netStatus) {
            case 0:
                imgLan.setVisibility(View.GONE);
                imgWifi.setVisibility(View.GONE);
                break;
            case 1:
                imgLan.setVisibility(View.GONE);
                imgWifi.setVisibility(View.VISIBLE);
                break;
            case 2:
                imgLan.setVisibility(View.VISIBLE);
                imgWifi.setVisibility(View.GONE);
                break;
        }

    }

    private int netStatus;
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        // Each connectivity change re-queries the active network instead of reading the intent
        // extras.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                initStatus();
            }
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            setSdcardStatus();
        }
    };

    /**
     * Compares the active network's type name case-insensitively: "WIFI" gives 1, "ETH" or
     * "ETHERNET" gives 2; no active network or any other type, such as mobile, gives 0.
     */
    private int getNetworkConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (null != info) {
            String type = info.getTypeName();
            if (type.equalsIgnoreCase("wifi")) {
                return 1;
            } else if (type.equalsIgnoreCase("ETH") || type.equalsIgnoreCase("ETHERNET")) {
                return 2;
            }
        }
        return 0;
    }

}
