/*
 * Asks for a password and compares it with the stored value. On a match it sets the public isTrue
 * flag and closes. The expected password comes from the "pwd" preference, and the defPwd given to
 * the constructor is used when nothing is stored. showDialog resets the flag, and callers read
 * isTrue once the dialog is gone. The edit button instead opens an EditLoginPassWordDialog that
 * gets the same default.
 */
package ev.player.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solvetia.ai.iplay.dialog.BaseDialog;
import com.solvetia.ai.livetv.R;

import ev.player.util.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;

public class NewPwdDialog extends BaseDialog {

    /**
     * Stays false until authPwd accepts a password. showDialog resets it, so it only reflects the
     * latest display.
     */
    public boolean isTrue = false;
    public Button mBtEdit;
    public Button mBtSubmit;
    public EditText uPwd;
    private Context mContext;
    private String defPwd;

    public NewPwdDialog(Context context, int type, String defPwd) {
        super(context, R.style.Dialog, type);
        mContext = context;
        this.defPwd = defPwd;
        setContentView(R.layout.new_pwd_dialog);
        initWeight();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.isShowing()) {
                // The back KeyEvent itself is posted on the EventBus before closing, and isTrue
                // stays false, so listeners can tell the dialog was cancelled.
                EventBus.getDefault().post(event);
                this.dismiss();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private View.OnClickListener mOnClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_submit:
                    String pwd = uPwd.getText().toString();
                    // Unlike the login dialog, the input is not trimmed, so spaces count as part
                    // of the password.
                    if (TextUtils.isEmpty(pwd)) {
                        Toast.makeText(mContext, R.string.txt_pwd, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    authPwd(pwd);
                    break;
                case R.id.editpassword:
                    showEditLoginPassWordDialog();
                    break;
            }
        }
    };

    private void initWeight() {
        mBtSubmit = (Button) findViewById(R.id.bt_submit);
        mBtEdit = (Button) findViewById(R.id.editpassword);
        mBtSubmit.setOnClickListener(mOnClickListener);
        mBtEdit.setOnClickListener(mOnClickListener);

        // Both buttons share the same focus styling: white text on the selected shape when
        // focused, black text on the normal shape otherwise.
        mBtSubmit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){
                    view.setBackground(mContext.getResources().getDrawable(R.drawable.bt_shape_sel2));
                    ((Button)view).setTextColor(Color.parseColor("#FFFFFF"));
                }else{
                    view.setBackground(mContext.getResources().getDrawable(R.drawable.bt_shape_nor2));
                    ((Button)view).setTextColor(Color.parseColor("#000000"));
                }
            }
        });
        mBtEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){
                    view.setBackground(mContext.getResources().getDrawable(R.drawable.bt_shape_sel2));
                    ((Button)view).setTextColor(Color.parseColor("#FFFFFF"));
                }else{
                    view.setBackground(mContext.getResources().getDrawable(R.drawable.bt_shape_nor2));
                    ((Button)view).setTextColor(Color.parseColor("#000000"));
                }
            }
        });
        uPwd = (EditText) findViewById(R.id.userpwd);
    }

    private void authPwd(String pwd) {
        SharedPreferencesUtils preferencesUtils = new SharedPreferencesUtils(mContext);
        // The local defPwd shadows the field: the stored preference is used first and the
        // constructor value is the fallback. For example, with nothing stored and a defPwd of
        // "0000", typing "0000" succeeds.
        String defPwd = preferencesUtils.getStringData("pwd", this.defPwd);
        if (pwd.equals(defPwd)) {
            isTrue = true;
            // Clears the field before closing, so the typed password is not shown the next time
            // the dialog opens.
            uPwd.setText("");
            uPwd.requestFocus();
            this.dismiss();
        } else {
            Toast.makeText(getContext(), R.string.pwd_error, Toast.LENGTH_SHORT).show();
        }
    }

    public void showDialog() {
        isTrue = false;
        uPwd.setText("");
        uPwd.requestFocus();
        show();
    }

    public void showEditLoginPassWordDialog() {
        // A new edit dialog is created on each click, and it receives the same default password
        // that authPwd falls back to.
        EditLoginPassWordDialog dialog = new EditLoginPassWordDialog(mContext, -1, defPwd);
        dialog.show();
    }
}
