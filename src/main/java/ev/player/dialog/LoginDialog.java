/*
 * Collects a user name and password and passes them to other components as a UserEvent on the
 * default EventBus, then closes. Touches outside the dialog are ignored. The exit button, the
 * back-press handler and the back key all finish the hosting Activity, so the dialog cannot be
 * left behind while that Activity stays open.
 */
package ev.player.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solvetia.ai.iplay.dialog.BaseDialog;
import com.solvetia.ai.iplay.model.UserEvent;
import com.solvetia.ai.livetv.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Login Dialog
 */
public class LoginDialog extends BaseDialog {

    private EditText uName, uPwd;
    private Button mBtSubmit;
    private Activity mContext;
    public LoginDialog(Activity context, int type) {
        super(context, R.style.Dialog, type);
        mContext = context;
        setContentView(R.layout.activity_login_acticity2);
        initWeight();
        setCanceledOnTouchOutside(false);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Both fields are trimmed before the empty check, so input made only of spaces is
                // rejected, and leading or trailing spaces never reach the event.
                case R.id.bt_submit:
                    String name = uName.getText().toString().trim();
                    String pwd = uPwd.getText().toString().trim();
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
                        Toast.makeText(mContext, "please check your input", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    EventBus.getDefault().post(new UserEvent(name, pwd));
                    dismiss();
                    break;
                // Exit finishes the Activity that was passed to the constructor, which is why that
                // field is typed Activity.
                case R.id.bt_exit:
                    mContext.finish();
                    break;
            }
        }
    };

    private void initWeight() {
        mBtSubmit = (Button) findViewById(R.id.bt_submit);
        mBtSubmit.setOnClickListener(mOnClickListener);
        // Swaps the background and text colour to keep the focused submit button readable: white
        // text on the selected shape, black text on the normal shape.
        mBtSubmit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mBtSubmit.setBackground(mContext.getResources().getDrawable(R.drawable.bt_shape_sel2));
                mBtSubmit.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                mBtSubmit.setBackground(mContext.getResources().getDrawable(R.drawable.bt_shape_nor2));
                mBtSubmit.setTextColor(Color.parseColor("#000000"));
            }
        });
        findViewById(R.id.bt_exit).setOnClickListener(mOnClickListener);
        uName = (EditText) findViewById(R.id.username);
        uPwd = (EditText) findViewById(R.id.userpwd);
        Typeface typeface=Typeface.DEFAULT;  ///DEFAULT是普通的字体,包括英文，数字和中文，你也可以选择Typeface.SANS_SERIF等。

        uPwd.setTypeface(typeface);
        uPwd.setTransformationMethod(new PasswordTransformationMethod());  //将输入框中的改为密码框 点可以
    }

    @Override
    public void onBackPressed() {
        // Finishes the Activity as well as closing the dialog, matching what the exit button does.
        dismiss();
        mContext.finish();
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also finishes the Activity here, and the event is still passed on to the
        // base class afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.dismiss();
            mContext.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
