/*
 * Shows account details and the app version, with buttons to check for a newer version or to
 * unbind. Use showDialog rather than show alone: initData fills the text, wires both buttons and
 * sets the unbind button's visibility from the current user on every opening.
 */
package ev.player.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvelor.model.UserInfo;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.dialog.BaseDialog;
import com.solvetia.ai.iplay.model.UnBindEvent;
import com.solvetia.ai.iplay.util.DeviceUtil;
import com.solvetia.ai.livetv.R;

import org.greenrobot.eventbus.EventBus;

public class AboutInfoDialog extends BaseDialog {

    private TextView txt_about_title;
    private TextView txt_version;
    private Button checkappversion;
    private Button btn_unbind;
    public AboutInfoDialog(Context context,int style) {
        super(context, R.style.Dialog, style);
        setContentView(R.layout.about_info_dialog);
        txt_about_title = (TextView)findViewById(R.id.txt_about_title);
        txt_version = (TextView)findViewById(R.id.txt_version);
        checkappversion=(Button)findViewById(R.id.checkappverion);
        btn_unbind=(Button)findViewById(R.id.btn_unbind);
    }

    public void showDialog(){
        initData();
        show();
    }

    private void initData(){
        // When no user is stored, the text view keeps its layout text; the buttons are still wired
        // and unbind is hidden.
        UserInfo userInfo= MyApplication.getInstance().getUserInfo();
        if(userInfo!=null){
            StringBuffer sb=new StringBuffer();
            sb.append(context.getResources().getString(R.string.account));//Account
            sb.append(" ");
            sb.append(userInfo.getUsername());
            sb.append("\n");
            sb.append(context.getResources().getString(R.string.pwd));//Password
            sb.append(" ");
            sb.append(userInfo.getPwd());
            sb.append("\n");
            sb.append(context.getResources().getString(R.string.remaining));//Remaining
            sb.append(" ");
            // Remaining days of 1000 or more show as unlimited; 30, for example, shows as 30
            // followed by the days label.
            if(userInfo.getVdays()>=1000)
                sb.append(context.getResources().getString(R.string.unlimited));
            else{
                sb.append(userInfo.getVdays());
                sb.append(context.getResources().getString(R.string.days));
            }
            sb.append("\n");

            sb.append(context.getResources().getString(R.string.version));//Version
            sb.append(" ");
            sb.append(DeviceUtil.getVersionCode());
            sb.append("\n");

            txt_version.setText(sb.toString());
        }

        // Listeners are replaced on every showDialog, so repeated openings don't stack them.
        checkappversion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the application object to run the version check, then closes this dialog.
                MyApplication.getInstance().getAppVersion();
                dismiss();
            }
        });

        btn_unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unbinding is not done here: an UnBindEvent is posted on the default EventBus for
                // subscribers, and the dialog closes.
                EventBus.getDefault().post(new UnBindEvent());
                dismiss();
            }
        });
        // Only an unbind_enable value of exactly 1 shows the button.
        if(userInfo!=null && userInfo.getUnbind_enable()==1){
            btn_unbind.setVisibility(View.VISIBLE);
        }else{
            btn_unbind.setVisibility(View.GONE);
        }
    }
}
