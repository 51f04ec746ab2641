/*
 * Static helpers that build an Intent and start a screen. Each call builds a fresh Intent and
 * nothing is kept between calls. The target is an in-app class, another package's launch entry, or
 * a class with one extra attached. One further helper hides the system bars on an activity's
 * window.
 */
package com.solvetia.ai.iplay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.solvetia.ai.livetv.R;

import java.io.Serializable;
import java.util.List;

public class ActivityUtils {

    public static void startActivity(Activity activity, Class cls) {
        Intent intent=new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(activity, cls);
        activity.startActivity(intent);
    }

    public static void startActivity(Context context, String pkg){
        PackageManager packageManager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry, which sends the call to the toast branch instead of failing.
        Intent intent=packageManager.getLaunchIntentForPackage(pkg);
        if (intent != null) {
            // With NEW_TASK, the other app opens in its own task rather than on top of this app's
            // back stack, and its task is reset when the system decides that is needed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent);
        }else{
            Toast.makeText(context, R.string.app_not_found,Toast.LENGTH_LONG).show();
        }
    }

    public static void startActivityForResult(Activity activity, Class cls, String name, String param) {
        Intent localIntent = new Intent();
        localIntent.setClass(activity, cls);
        Bundle data = new Bundle();
        data.putString(name, param);
        localIntent.putExtras(data);
        // The request code is fixed at 0, so onActivityResult cannot tell this launch apart from
        // other launches that also use 0 by the code alone.
        activity.startActivityForResult(localIntent, 0);
    }

    public static void startActivityForResult(Activity activity, Class cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls),requestCode);
    }

    public static void startActivity(Activity activity,  Class<?> cls, String name, List list) {
        Intent intent = new Intent();
        intent.setClass(activity, cls);
        // list.toArray() yields an Object[], which Java passes to the Serializable overload of
        // putExtra. The receiver therefore reads an array back with getSerializableExtra, not a
        // List, and every element must itself be serializable.
        intent.putExtra(name, list.toArray());
        activity.startActivity(intent);
    }

    public static void startActivity(Activity activity,Class<?> cls, String name, Serializable serializable) {
        Intent intent = new Intent();
        intent.setClass(activity, cls);
        intent.putExtra(name, serializable);
        activity.startActivity(intent);
    }

    public static void hideBottomNavigationBar(Activity act){
        // IMMERSIVE_STICKY lets a swipe show the bars only briefly before they hide again. Without
        // it, the first touch would bring the navigation bar back and it would stay.
        int uiOptions=View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        View decorView = act.getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setBackgroundColor(Color.TRANSPARENT);
    }
}
