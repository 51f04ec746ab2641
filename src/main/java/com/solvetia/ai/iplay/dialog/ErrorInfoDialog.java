/*
 * Shows an error message that can be closed only with its sure button, since the dialog is not
 * cancelable. showDialog clears isConfirm and sets the text before showing, and the button sets
 * isConfirm to true before dismissing.
 */
package com.solvetia.ai.iplay.dialog;

import android.content.Context;
import android.widget.TextView;

import com.solvetia.ai.livetv.R;

public class ErrorInfoDialog extends BaseDialog {
    private boolean isConfirm;
    private TextView tvErrorInfo;


    public ErrorInfoDialog(Context context) {
        super(context, R.style.Dialog, -1);
        setContentView(R.layout.dialog_error_info);
        setCancelable(false);
        tvErrorInfo = findViewById(R.id.tv_errorInfo);
        findViewById(R.id.btn_sure).setOnClickListener(view->{
            isConfirm = true;
            this.dismiss();
        });
    }

    public boolean isConfirm() {
        return isConfirm;
    }

    public void showDialog(String msg) {
        isConfirm = false;
        tvErrorInfo.setText(msg);
        show();
    }
}
