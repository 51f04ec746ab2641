/*
 * Looks up the device's advertising id on a background thread and stores it under the preference
 * key "GAID", falling back to the Android id when the lookup fails.
 */
package com.solvetia.ai.iplay.util;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GaidUtils {


    // Stores the advertising id (or the Android id as fallback) asynchronously; always returns ""
    public static String initGaid(Context context){
        // getAdvertisingIdInfo blocks and may not be called on the main thread, so callers read
        // "GAID" from preferences once this thread has finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    String  deviceId = adInfo.getId();
                    PreferencesUtils.getInstance().putString("GAID",deviceId);


                } catch (Exception e) {
                    String ANDROID_ID = getAndroidId(context);
                    PreferencesUtils.getInstance().putString("GAID",ANDROID_ID);
                }


            }
        }
        ).start();

        return "";
    }


    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    }
}
