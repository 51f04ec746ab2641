/*
 * Shows a short toast with a custom layout, inflated with the application context, placed at the
 * bottom and raised by a dimension resource; the two overloads differ only in taking literal text
 * or a string resource id.
 */
package com.solvetia.ai.iplay.util;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.livetv.R;

public class ToastUtils {

	public static void showToast(String str){
		View layout = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.custom_toast_layout, null);
		TextView toastText = layout.findViewById(R.id.custom_toast_text);
		toastText.setText(str);
		Toast toast = new Toast(MyApplication.getInstance());
		// getDimension returns pixels as a float, and the cast truncates it to the int offset from
		// the bottom edge.
		toast.setGravity(Gravity.BOTTOM | Gravity.CLIP_HORIZONTAL, 0, (int) MyApplication.getInstance().getResources().getDimension(R.dimen._20px_in720p));
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	public static void showToast(int res){
		View layout = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.custom_toast_layout, null);
		TextView toastText = layout.findViewById(R.id.custom_toast_text);
		// The int argument is treated as a string resource id, not a number to display.
		toastText.setText(res);
		Toast toast = new Toast(MyApplication.getInstance());
		toast.setGravity(Gravity.BOTTOM | Gravity.CLIP_HORIZONTAL, 0, (int) MyApplication.getInstance().getResources().getDimension(R.dimen._20px_in720p));
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
}
