package eldenex.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

public class AppUtils {
    /**
     * True when the device has no phone radio (phone type none). False when the telephony lookup
     * throws, including when no service is returned.
     */
    public static boolean isTablet4(Activity activity) {
        int type = 0;
        try {
            type = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                    .getPhoneType();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return (type == TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * 判断应用是否已经安装
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 是否安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // Only the thrown NameNotFoundException marks the package as missing; the returned
            // info is unused.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            installed = false;
        }
        return installed;
    }

    /**
     * 检测平板设备  并非检测当前APP是否是以平板模式打开
     */
    public static boolean isTabletDevice(Context context) {
        // A screen size class of LARGE or above counts as a tablet, so XLARGE also qualifies.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
