/*
 * Shows a customer-service screen: after the base setup it inflates the layout and loads a QR code
 * image through GlideUtils when a connection is reported, otherwise it shows the library's network
 * error text instead.
 */
package com.solvetia.ai.iplay.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvetia.ai.iplay.util.GlideUtils;
import com.solvetia.ai.iplay.util.NetworkUtil;
import com.solvetia.ai.livetv.R;

public class ContactUSActivity extends BaseActivity {
    private ImageView ivQrCode;
    private TextView tvInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);

        this.ivQrCode = (ImageView) findViewById(R.id.img_qrcode);
        this.tvInfo = (TextView) findViewById(R.id.txt_info);

        // Must run after the views are bound, since it writes into them.
        initData();
    }

    private void initData() {
        if (NetworkUtil.isConnectingToInternet(context)) {
            String iconUrl = "http://cdn.example/ad/image/20211112164427.png";
            GlideUtils.loadImage(context, ivQrCode, iconUrl);
        } else {
            tvInfo.setText(getResources().getString(com.solvetia.aitv.lib.R.string.network_error));
        }
    }
}
