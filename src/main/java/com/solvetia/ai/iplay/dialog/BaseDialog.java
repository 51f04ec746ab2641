/*
 * Base for the app's dialogs. It keeps the context and a requestId, which defaults to -1, so a
 * caller can tell which request a dialog belongs to; the two-argument constructor applies the
 * R.style.Dialog theme.
 */
package com.solvetia.ai.iplay.dialog;

import android.app.Dialog;
import android.content.Context;

import com.solvetia.ai.livetv.R;

public class BaseDialog extends Dialog {
	protected String showMsg="";
	protected int requestId = -1;
	protected Context context;
	protected BaseDialog(Context context,int requestId){
		this(context,R.style.Dialog,requestId);
		this.context=context;
		this.requestId = requestId;
	}
	protected BaseDialog(Context context, int theme,int requestId) {
		super(context, theme);
		this.context = context;
		this.requestId=requestId;
	}

	public int getRequestId() {
		return requestId;
	}
}
