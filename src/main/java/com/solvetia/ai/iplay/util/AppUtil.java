/*
 * Looks up installed apps and launches them. getLauncherPkg scans the activities shown in the
 * launcher and caches a comma-separated list of package names that contain "launch". getByteLength
 * measures a string's width, counting characters outside ASCII twice. startActivity opens a SysApp
 * either as an in-app class or as a component of another package. The cached list sits in the
 * public static launchPkg and is shared by every caller.
 */
package com.solvetia.ai.iplay.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.model.SysApp;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

public class AppUtil {

    /**
     * Cache for getLauncherPkg. An empty value means the scan has not run yet, so a scan that
     * finds nothing is repeated on every call.
     */
    public static String launchPkg = "";

    public static String getLauncherPkg() {

        if (!TextUtils.isEmpty(launchPkg))
            return launchPkg;

        launchPkg = "";
        StringBuffer buffer = new StringBuffer("");

        PackageManager pm = MyApplication.getInstance().getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(mainIntent, 0);
        // Sorting by display label orders the joined list by app name, so the same set of apps
        // with the same labels yields the same string.
        Collections.sort(resolveInfoList, new ResolveInfo.DisplayNameComparator(pm));
        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            for (ResolveInfo rInfo : resolveInfoList) {
                String activityName = rInfo.activityInfo.packageName;
                // Matches on the package name, ignoring case, not on the label. For example,
                // com.example.mylauncher is kept, while a package without the substring "launch"
                // is skipped.
                if (!activityName.toLowerCase().contains("launch"))
                    continue;
                buffer.append(activityName);
                buffer.append(",");
            }
        }

        launchPkg = buffer.toString();
        // Drops the trailing separator: matches a and b build "a,b," and end up as "a,b".
        if (launchPkg.endsWith(",")) {
            launchPkg = launchPkg.substring(0, launchPkg.lastIndexOf(","));
        }

        return launchPkg;
    }

    public static int getByteLength(String str) {
        int length = 0;
        if (TextUtils.isEmpty(str))
            return length;

        try {
            // Encoding to ASCII turns each character outside ASCII into a single '?' byte, giving
            // one byte per character. For example, "ab中" encodes to a, b, ? and returns 1 + 1 + 2
            // = 4.
            byte[] b = str.getBytes("ASCII");
            for (int i = 0; i <= b.length - 1; i++) {
                // characters not representable in ASCII become '?' and count twice
                if (b[i] == ('?'))
                    length++;
                ++length;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return length;
    }

    public static boolean startActivity(Context context, SysApp app) {
        if (app == null)
            return false;

        try {
            String activityName = app.getActivityInfoName();
            // A name starting with "class " matches the form Class.toString() produces. The prefix
            // is six characters, so substring(6) leaves the fully qualified name for
            // Class.forName.
            if (activityName.startsWith("class ")) {
                String nameStr = activityName.substring(6);
                Class cls = Class.forName(nameStr);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, cls);
                context.startActivity(intent);
                return true;
            }

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Otherwise the name is taken as an activity class inside the app's package and
            // launched through an explicit component, so no intent matching takes place.
            ComponentName cn = new ComponentName(app.getPkgName(), activityName);
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
