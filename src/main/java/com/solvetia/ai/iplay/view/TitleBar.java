/*
 * Builds a title row from include_title with title text, a page label and one network icon whose
 * drawable switches between Wi-Fi and LAN. The constructor reads the network type once and
 * registers a connectivity receiver that re-reads it on every change, passing the code through
 * netStatus to setNetStatus. The owner must call unregReceiver to release the receiver.
 */
package com.solvetia.ai.iplay.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvetia.ai.livetv.R;

public class TitleBar extends RelativeLayout {

    private Context mContext;
    private View view;
    private TextView title_type_tv, page_tv;
    private View line_view;
    private ImageView delete_iv;
    private ImageView net_status_iv;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // inflate attaches the layout to this view and returns it, so view is this TitleBar.
        view = LayoutInflater.from(getContext()).inflate(R.layout.include_title, this);
        initView();
        initStatus();
        regReceiver();
    }

    private void initView() {
        net_status_iv = view.findViewById(R.id.net_status_iv);
        delete_iv = view.findViewById(R.id.delete_iv);
        title_type_tv = view.findViewById(R.id.title_type_tv);
        page_tv = view.findViewById(R.id.page_tv);
    }

    public void setTitle(String title) {
        // Null and empty titles both show as empty text.
        if (TextUtils.isEmpty(title)) {
            title_type_tv.setText("");
        } else {
            title_type_tv.setText(title);
        }
    }

    public void setPage(String page) {
        if (TextUtils.isEmpty(page)) {
            // INVISIBLE keeps the page label's space, so neighbouring views do not shift when the
            // page is cleared.
            page_tv.setVisibility(INVISIBLE);
            page_tv.setText("");
        } else {
            page_tv.setVisibility(VISIBLE);
            page_tv.setText(page);
        }
    }


    private void regReceiver() {

        IntentFilter netFilter = new IntentFilter();
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(networkReceiver, netFilter);
    }

    /**
     * Calling this twice throws IllegalArgumentException, since the receiver is then no longer
     * registered.
     */
    public void unregReceiver() {
        mContext.unregisterReceiver(networkReceiver);
    }

    /**
     * 获取网络的状态
     */
    private void initStatus() {
        netStatus = getNetworkConnect(mContext);
        setNetStatus();
    }

    private void setNetStatus() {
        // If include_title has no net_status_iv, findViewById returned null and the network status
        // is simply not shown.
        if(net_status_iv == null){
            return;
        }
        // One icon serves both links: codes 1 and 2 set the Wi-Fi or LAN drawable as its
        // background, and code 0 hides it.
        switch (netStatus) {
            case 0:
                net_status_iv.setVisibility(View.GONE);
                break;
            case 1:
                net_status_iv.setVisibility(View.VISIBLE);
                net_status_iv.setBackgroundResource(R.drawable.wifi_ico);
                break;
            case 2:
                net_status_iv.setVisibility(View.VISIBLE);
                net_status_iv.setBackgroundResource(R.drawable.lan_ico);
                break;
        }

    }

    private int netStatus;
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                initStatus();
            }
        }
    };

    private int getNetworkConnect(Context context) {
        // Unlike the StatusBar copy, any exception here is logged and reported as 0, the same as
        // no network.
        try {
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
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
