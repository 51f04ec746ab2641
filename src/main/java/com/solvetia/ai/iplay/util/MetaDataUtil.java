/*
 * Reads meta-data values declared in the app manifest for the application, an activity, a receiver
 * or a service. Each method asks PackageManager for that component's info with GET_META_DATA and
 * looks the name up in its metaData Bundle, returning an empty string when the package or
 * component is not found.
 */
package com.solvetia.ai.iplay.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public class MetaDataUtil {
    public static String getDataFromApplication(Context context, String metaDataName) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            // Reads the value as an int, so a key that is absent or not an integer gives Bundle's
            // default 0, returned as "0", while a value of 3 comes back as "3".
            int versionCode = appInfo.metaData.getInt(metaDataName);
            return String.valueOf(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
    public static String getDataFromActivity(Activity activity, String metaDataName) {
        ActivityInfo aInfo;
        String myData = "";
        try {
            // Uses the passed activity's own ComponentName, so only that activity's meta-data is
            // searched.
            aInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            myData = aInfo.metaData.getString(metaDataName);
            return myData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
    
    public static String getDataFromReceiver(Context context,@SuppressWarnings("rawtypes") Class clazz, String metaDataName) {
        ComponentName cn = new ComponentName(context, clazz);
        ActivityInfo info;
        String myData = "";
        try {
            // The receiver and service lookups locate the component by class; getString gives null
            // for a missing key, so callers can receive null rather than the empty string.
            info = context.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA);
            myData = info.metaData.getString(metaDataName);
            return myData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getDataFromService(Context context,@SuppressWarnings("rawtypes") Class clazz,String metaDataName){
        ComponentName cn=new ComponentName(context,clazz);
        ServiceInfo info;
        String myData="";
        try {
            info=context.getPackageManager().getServiceInfo(cn,PackageManager.GET_META_DATA);
            myData=info.metaData.getString(metaDataName);
            return myData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
