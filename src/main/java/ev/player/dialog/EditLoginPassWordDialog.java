/*
 * Changes a locally stored login password after checking the old one. The submit button reads
 * three fields and checks the old entry against the value saved under "pwd" through
 * SharedPreferencesUtils, falling back to the password given to the constructor. The new password
 * is saved only when both new entries match. Each outcome is reported with a toast, and the dialog
 * closes only on success.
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

public class EditLoginPassWordDialog extends BaseDialog {
    public Button mBtSubmit;
    private Context mContext;
    /**
     * Fallback used while nothing has been saved under "pwd".
     */
    private String defPwd;
    /**
     * These fields are public, so callers can read or prefill them.
     */
    public EditText oldPwd;
    public EditText newPwd1;
    public EditText newPwd2;

    public EditLoginPassWordDialog(Context context,int style,String pwd) {
        super(context, R.style.Dialog, style);
        mContext = context;
        defPwd = pwd;
        setContentView(R.layout.editpassword_dialog);
        initWeight();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.setting_button) {
                String oldPassword = oldPwd.getText().toString();
                String newPwdone = newPwd1.getText().toString();
                String newPwdtwo = newPwd2.getText().toString();
                // Any empty field stops here with one message, before storage is read.
                if ((TextUtils.isEmpty(oldPassword))
                        || (TextUtils.isEmpty(newPwdone))
                        || (TextUtils.isEmpty(newPwdtwo))) {
                    Toast.makeText(mContext, R.string.txt_pwd, Toast.LENGTH_SHORT).show();
                    return ;
                }

                SharedPreferencesUtils share = new SharedPreferencesUtils(mContext);
                // Read on each submit, so a password saved by an earlier change is the one
                // checked.
                String sysPwd = share.getStringData("pwd", defPwd);

                if (oldPassword.equals(sysPwd)) {
                    // Mismatched new entries keep the dialog open with an error toast.
                    if ((newPwdone.equals(newPwdtwo)) && (newPwdone.length() != 0)) {
                        share.saveData("pwd", newPwdone);
                        Toast.makeText(getContext(),getContext().getResources().getString(R.string.editpwdsuccess), Toast.LENGTH_SHORT).show();
                        dismiss();
                    } else {
                        Toast.makeText(getContext(),getContext().getResources().getString(R.string.pwderror1), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A wrong old password leaves all fields as typed.
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.pwderror2),Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private void initWeight() {
        mBtSubmit = (Button) findViewById(R.id.setting_button);
        mBtSubmit.setOnClickListener(mOnClickListener);
        mBtSubmit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    // Focus swaps the button between selected and normal backgrounds, with white
                    // text when focused and black otherwise.
                    if (hasFocus) {
                        mBtSubmit.setBackground(mContext.getResources().getDrawable(R.drawable.bt_shape_sel2));
                        mBtSubmit.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        mBtSubmit.setBackground(mContext.getResources().getDrawable(R.drawable.bt_shape_nor2));
                        mBtSubmit.setTextColor(Color.parseColor("#000000"));
                    }
                }
            });


            // Looked up after the listener is attached; they are read only when submit is clicked.
            oldPwd = (EditText) findViewById(R.id.pwd_0);
            newPwd1 = (EditText) findViewById(R.id.pwd_1);
            newPwd2 = (EditText) findViewById(R.id.pwd_2);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the dialog here, and the event still goes on to the base handler.
        if(keyCode == KeyEvent.KEYCODE_BACK && isShowing())
            dismiss();
        return super.onKeyDown(keyCode, event);
    }
}
