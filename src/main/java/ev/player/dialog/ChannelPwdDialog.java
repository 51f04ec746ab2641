/*
 * Asks for a password before a locked channel or category is opened. showDialog loads the expected
 * password, show resets the result, and the confirm button compares the typed text. Callers read
 * isTrue after the dialog closes to learn whether the entry matched.
 */
package ev.player.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.dialog.BaseDialog;
import com.solvetia.ai.iplay.model.LiveCateInfo;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.livetv.R;

public class ChannelPwdDialog extends BaseDialog {
    private Button btn_confirm;
    private EditText edit_passwd;
    private String pwd = "";
    /**
     * True only after a correct entry since the last show, which resets it.
     */
    private boolean isTrue = false;

    public ChannelPwdDialog(Context context,int style) {
        super(context, R.style.Dialog, style);
        setContentView(R.layout.channel_pwd_dialog);
        initView();
    }

    private void initView() {
        edit_passwd = (EditText)findViewById(R.id.edit_passwd);
        btn_confirm = (Button)findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(mOnClickListener);
        edit_passwd.setFocusable(true);
        edit_passwd.setFocusableInTouchMode(true);
        edit_passwd.requestFocus();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Exact, case-sensitive match; if no password was found for the channel, pwd is null
            // and no input matches.
            if (edit_passwd.getText().toString().equals(pwd) ){
                isTrue = true;
                dismiss();
            } else
                Toast.makeText(context, context.getResources().getString(R.string.pwd_error), Toast.LENGTH_LONG).show();
        }
    };

    public void showDialog(LiveChannelInfo info){
        // Looks the password up by the channel's sequence number in the shared map.
        pwd = MyApplication.channelPwdMap.get(info.getSeq());
        show();
    }

    public void showDialog(LiveCateInfo info){
        pwd = info.getPwd();
        show();
    }

    @Override
    public void show() {
        edit_passwd.requestFocus();
        isTrue = false;
        super.show();
    }

    @Override
    public void dismiss() {
        // Clears the entry on every close so the next prompt starts empty.
        edit_passwd.setText("");
        super.dismiss();
    }

    public boolean isTrue() {
        return isTrue;
    }
}
