/*
 * Finds launcher-category activities whose package name contains "launch" in any letter case and
 * joins those package names into a comma-separated string. The result is cached in the static
 * launchPkg field.
 */
package eldenex.common.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.solvetia.ai.iplay.MyApplication;

import java.util.Collections;
import java.util.List;

public class AppUtil {
    /**
     * An empty value means no result is cached yet. If no package matches, the empty result causes
     * the query to run again on every call.
     */
    public static String launchPkg = "";

    public static String getLauncherPkg() {
        if (!TextUtils.isEmpty(launchPkg)) {
            return launchPkg;
        }
        launchPkg = "";
        StringBuffer sb_launchPkg = new StringBuffer("");
        PackageManager pm = MyApplication.getInstance().getPackageManager();
        Intent intentMainFilter = new Intent(Intent.ACTION_MAIN, null);
        intentMainFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> homeApps = pm.queryIntentActivities(intentMainFilter, 0);
        // The list is sorted by display label, so the joined names follow label order. A package
        // with several launcher activities appears once per activity.
        Collections.sort(homeApps, new ResolveInfo.DisplayNameComparator(pm));
        if (homeApps != null && homeApps.size() > 0) {
            for (ResolveInfo resInfo :
                    homeApps) {
                String tmp_pkg = resInfo.activityInfo.packageName;
                if (!TextUtils.isEmpty(tmp_pkg) && tmp_pkg.toLowerCase().contains("launch")) {
                    sb_launchPkg.append(tmp_pkg).append(",");
                }
            }
        }
        launchPkg = sb_launchPkg.toString();
        // Drops the trailing separator, so "a,b," becomes "a,b".
        if (launchPkg.endsWith(",")) {
            launchPkg = launchPkg.substring(0, launchPkg.lastIndexOf(","));
        }
        return launchPkg;
    }
}
