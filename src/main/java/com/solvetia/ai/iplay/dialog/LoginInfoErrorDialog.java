/*
 * Shows a login error whose text comes from the StateEvent given at construction; showDialog fills
 * the view first and then displays the dialog. The event's return code is converted with
 * Integer.valueOf and passed to AIConfig.getErrorCodeDes to get the description, and the single
 * button only dismisses the dialog.
 */
package com.solvetia.ai.iplay.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvelor.jni.AIConfig;
import com.solvetia.ai.iplay.model.StateEvent;
import com.solvetia.ai.livetv.R;

public class LoginInfoErrorDialog extends BaseDialog {

    private TextView txt_loginerror_title;
    private TextView txt_info;
    private StateEvent stateEvent;
    private Button checkappversion;

    public LoginInfoErrorDialog(Context context, int requestId, StateEvent stateEvent) {
        super(context, R.style.Dialog, requestId);
        setContentView(R.layout.login_error_info_dialog);
        txt_loginerror_title = (TextView) findViewById(R.id.txt_about_title);
        txt_info = (TextView) findViewById(R.id.txt_version);
        checkappversion = (Button) findViewById(R.id.checkappverion);
        this.stateEvent = stateEvent;
    }

    public void showDialog() {
        initData();
        show();
    }

    private void initData() {
        // Runs on every showDialog call, so the text is rebuilt each time and the click listener
        // is set again, replacing the earlier one.
        txt_info.setText(AIConfig.getErrorCodeDes(context,Integer.valueOf(stateEvent.retCode).intValue()));
        checkappversion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginInfoErrorDialog.this.dismiss();
            }
        });

    }
}
