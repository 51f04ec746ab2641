/*
 * Inspects storage volumes through StorageManager's non-public getVolumePaths and getVolumeState
 * methods, reached by reflection. One method counts mounted volumes to decide whether extra
 * storage exists. The other finds a mounted volume holding an ailog directory. Any reflection or
 * invocation failure is printed, and the result reflects only the volumes read before it.
 */
package com.solvetia.ai.iplay.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;

public class CheckSdcard {

    public static boolean isHasExtendStorage(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        int count = 0;
        try {
            Method getVolumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
            String[] paths = (String[])getVolumePathsMethod.invoke(storageManager);
            for (int i = 0; i < paths.length; i++) {
                Logger.getInstance().i("CheckSdcard paths" + i +"=" + paths[i]);
                Method getVolumeStateMethod = storageManager.getClass().getMethod("getVolumeState", String.class);
                String state = (String) getVolumeStateMethod.invoke(storageManager, paths[i]);
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Built-in storage is itself a mounted volume, so more than one is needed to mean extra
        // storage. For example, internal plus an SD card gives 2 and true; internal alone gives 1
        // and false.
        return count > 1;
    }

    public static String getExtendStorage(Context context) {
        // Stays empty when no volume matches or reflection fails, so callers can test the result
        // with isEmpty.
        String path = "";
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method getVolumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
            String[] paths = (String[])getVolumePathsMethod.invoke(storageManager);
            for (int i = 0; i < paths.length; i++) {
                Logger.getInstance().i("CheckSdcard paths" + i +"=" + paths[i]);
                Method getVolumeStateMethod = storageManager.getClass().getMethod("getVolumeState", String.class);
                String state = (String) getVolumeStateMethod.invoke(storageManager, paths[i]);
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    // Each mounted volume with an ailog directory overwrites path, so when several
                    // have one, the last in volume order wins. A plain file named ailog is
                    // ignored.
                    String tmpPath = paths[i] + "/ailog";
                    File file = new File(tmpPath);
                    if (file.exists()) {
                        if (file.isDirectory()) {
                            path = tmpPath;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(path))
            path = "";
        return path;
    }
}
