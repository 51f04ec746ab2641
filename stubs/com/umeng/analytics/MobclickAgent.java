// Plain stand-in for Umeng analytics (a closed service, not rebuilt): records nothing remotely.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onProfileSignIn(String id) {
    }
}
