/*
 * Shows an app update prompt that compares the installed version with the version in a
 * DownloadInfo, and records whether the user accepted. The constructor inflates the layout and
 * wires both buttons to one click handler and to a focus listener that restyles them.
 * show(DownloadInfo) fills in the text and displays the dialog. A button press sets isConfirm and
 * dismisses, after which the caller can read isConfirm and getDownloadInfo.
 */
package com.solvetia.ai.iplay.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvetia.ai.iplay.model.DownloadInfo;
import com.solvetia.ai.iplay.util.DeviceUtil;
import com.solvetia.ai.livetv.R;

public class AppUpdateDialog extends BaseDialog implements View.OnClickListener{
	private Button bt_submit;
	private Button bt_cancal;
	private TextView txt_update_info;
	private DownloadInfo downloadInfo;
	private boolean isConfirm=false;
	private Context mContext;

	public AppUpdateDialog(Context context,int requestId) {
		super(context,R.style.Dialog,requestId);
		mContext=context;
		setContentView(R.layout.app_updata_dialog);
		txt_update_info=(TextView)findViewById(R.id.txt_update_info);
		bt_submit=(Button)findViewById(R.id.bt_submit);
		bt_cancal=(Button)findViewById(R.id.bt_cancal);
		bt_submit.setOnClickListener(this);
		bt_cancal.setOnClickListener(this);
		bt_submit.setOnFocusChangeListener(myOnFocusChangeListener);
		bt_cancal.setOnFocusChangeListener(myOnFocusChangeListener);
	}
	
	/**
	 * 焦点改变事件
	 */
	private View.OnFocusChangeListener myOnFocusChangeListener=new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			Button bt=(Button)v;
			// The focused button gets the selected drawable with white text and the unfocused one
			// the normal drawable with black text, so the highlight follows focus between the two
			// buttons.
			if(hasFocus){
				bt.setBackground(mContext.getResources().getDrawable(R.drawable.bt_shape_sel2));
				bt.setTextColor(Color.parseColor("#FFFFFF"));
			}else{
				bt.setBackground(mContext.getResources().getDrawable(R.drawable.bt_shape_nor2));
				bt.setTextColor(Color.parseColor("#000000"));
			}
		}
	};
	
	public void show(DownloadInfo downloadInfo){
		this.downloadInfo=downloadInfo;
		StringBuffer update_info=new StringBuffer();
		
		// Builds two lines: the old-version label with DeviceUtil.getVersionCode(), a newline,
		// then the new-version label with the DownloadInfo's version code.
		update_info.append(mContext.getResources().getString(R.string.old_version) + " " + DeviceUtil.getVersionCode() + "\n")
						.append(mContext.getResources().getString(R.string.new_version) + " " + downloadInfo.getVersioncode());
		
		txt_update_info.setText(update_info.toString());
		
		show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			// The flag is set before dismiss so that code reacting to the dismissal already sees
			// the user's choice.
			isConfirm=true;
			dismiss();
			break;
		case R.id.bt_cancal:
			isConfirm=false;
			dismiss();
		default:
			break;
		}
	}
	public DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}
	public boolean isConfirm() {
		return isConfirm;
	}
}
