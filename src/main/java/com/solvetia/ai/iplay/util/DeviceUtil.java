package com.solvetia.ai.iplay.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.lanvelor.jni.AIConfig;
import com.solvetia.ai.iplay.MyApplication;

import ev.player.util.MD5Util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The device's and the app's identity for the services, and the player choices of this run.
 * init() runs at start; the getters read what it found.
 */
public class DeviceUtil {
    /** Format of the dates stored with the history and favourites; it starts with "yyyy-MM-dd". */
    public static final SimpleDateFormat DEFAULT_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /** Package of the launcher (home screen) of this device; the services sign with it. */
    public static String launcherPkgName = "";
    /** mtype of the catch-up (playback) requests. */
    public static int videoType = AIConfig.VideoType.PLAYBACK;
    /** Live player: 18 forces the ijk player. */
    public static int playerType = 0;
    /** VOD player: 17 ExoPlayer, 18 ijk (the default). */
    public static int vodPlayerType = CommonConstant.PlayerType.IJK_PLAYER;
    private static String channel = "";

    public static void init(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, 0);
        launcherPkgName = info != null && info.activityInfo != null ? info.activityInfo.packageName : "";
    }

    private static PackageInfo packageInfo() {
        Context context = MyApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionCode() {
        return String.valueOf(packageInfo().versionCode);
    }

    public static String getVersionName() {
        String name = packageInfo().versionName;
        return name == null ? "" : name;
    }

    public static String getPackageName() {
        return MyApplication.getInstance().getPackageName();
    }

    public static String getMac() {
        return MACUtils.getMac();
    }

    public static String getWifiMac() {
        return MACUtils.getMac2();
    }

    public static String getSerial() {
        return Build.SERIAL;
    }

    /** MD5 of the app's signing certificate, "" when it has none. */
    public static String getSign() {
        PackageInfo info = packageInfo();
        if (info.signatures == null || info.signatures.length == 0) {
            return "";
        }
        return MD5Util.getStringMD5_32(info.signatures[0].toCharsString());
    }

    /** The account (channel) the ad service names. */
    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String accountId) {
        channel = accountId == null ? "" : accountId;
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
