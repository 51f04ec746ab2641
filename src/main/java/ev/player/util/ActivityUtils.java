/*
 * Offers static helpers that build an explicit Intent for a target activity class and start it.
 * Depending on the overload, the intent carries no extra, one extra, or a request code for a
 * result. Only the Serializable and Parcelable overloads add FLAG_ACTIVITY_NEW_TASK. One more
 * helper hides the system bars of an activity's window.
 */
package ev.player.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import java.io.Serializable;
import java.util.List;

public class ActivityUtils {
	/**
	 * 跳转窗口,不带参数.
	 * 
	 * @param thisActivity
	 *            当前窗口
	 * @param goalActivity
	 *            目标窗口
	 */
	public static void startActivity(Activity thisActivity, Class goalActivity) {
		Intent intent = new Intent();
		intent.setClass(thisActivity, goalActivity);
		thisActivity.startActivity(intent);
	}
	
	public static void startActivity(Context context, Class goalActivity) {
		Intent intent = new Intent();
		intent.setClass(context, goalActivity);
		context.startActivity(intent);
	}
	public static void startActivityForResult(Activity thisActivity, Class goalActivity,
			String key,String value) {
		Intent intent = new Intent();
		
		intent.setClass(thisActivity, goalActivity);
		// Puts the single key/value pair in a Bundle and always uses request code 0, so the result
		// arrives in onActivityResult with request code 0.
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		intent.putExtras(bundle);
		thisActivity.startActivityForResult(intent,0);
	}

	

	/**
	 * 跳转窗口,带有请求结果的跳转
	 * 
	 * @param thisActivity
	 *            当前窗口
	 * @param goalActivity
	 *            目标窗口
	 * @param requestCode
	 *            请求码
	 */
	public static void startActivityForResult(Activity thisActivity, Class goalActivity,
			int requestCode) {
		// The Intent(Context, Class) constructor sets the same explicit target that setClass sets
		// in the other overloads.
		Intent intent = new Intent(thisActivity, goalActivity);
		thisActivity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 传值跳转窗口
	 * @param thisActivity
	 *            当前窗口
	 * @param goalActivity
	 *            目标窗口
	 * @param key
	 * @param value  
	 */
	public static void startActivity(Activity thisActivity, Class<?> goalActivity,
			String key, List value) {
		
		Intent intent = new Intent();
		intent.setClass(thisActivity, goalActivity);
		// toArray returns an Object[], which resolves to putExtra(String, Serializable). The
		// receiver gets an array, not a List, and every element must be serializable.
		intent.putExtra(key,value.toArray());
		thisActivity.startActivity(intent);
	}
	/**
	 * 传值跳转窗口
	 * @param thisActivity
	 *            当前窗口
	 * @param goalActivity
	 *            目标窗口
	 * @param key
	 * @param value  
	 */
	public static void startActivity(Activity thisActivity, Class<?> goalActivity,
			String key, Serializable value) {
		
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(thisActivity, goalActivity);
		intent.putExtra(key,value);
		thisActivity.startActivity(intent);
	}
	/**
	 * 传值跳转窗口
	 * @param context
	 *            当前窗口
	 * @param goalActivity
	 *            目标窗口
	 * @param key
	 * @param value 
	 */
	public static void startActivity(Context context, Class<?> goalActivity,
			String key, Parcelable value) {
		Intent intent = new Intent();
		intent.setClass(context, goalActivity);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(key, value);
		context.startActivity(intent);

	}

    public static void hideBottomNavigationBar(Activity activity) {
        // Hides the navigation and status bars. With IMMERSIVE_STICKY, a swipe shows them only
        // briefly before they hide again.
        int uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiFlags);

        View v = activity.getWindow().getDecorView();
        // 0x00000000 has alpha 0, so the decor view's background becomes fully transparent.
        v.setBackgroundColor(0x00000000);
    }
}
