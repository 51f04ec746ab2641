/*
 * Measures and deletes the app's own storage: cache, external cache, databases, shared
 * preferences, files, and caller-given paths. All deletes go through one recursive deleteDir.
 * getTotalCacheSize sums the caches with getFolderSize and turns the byte count into text with
 * getFormatSize. cleanApplicationData runs every clean step in turn. External cache is touched
 * only when external storage reports mounted.
 */
package com.solvetia.ai.iplay.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class DataCleanManager {

    private static Logger logger = Logger.getInstance();

    /**
     * 获取应用程序缓存
     * @param context
     * @return
     * @throws Exception
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        // For example, 3,000,000 bytes of cache in total is formatted as 2.86M.
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    /**
     * 清除缓存
     * @param context
     */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    // 递归删除目录及其下所有文件
    private static boolean deleteDir(File dir) {
        // Children are deleted first because File.delete removes only an empty directory. The walk
        // stops at the first child that cannot be deleted, leaving the rest of the tree and the
        // parent in place.
        if (dir != null && dir.isDirectory()) {
            String[] childrens = dir.list();
            if (childrens != null) {
                for (String element : childrens) {
                    boolean success = deleteDir(new File(dir, element));
                    if (!success) {
                        return false;
                    }
                }
            }
        }

        // A null directory, such as getExternalCacheDir returning null, counts as deleted, so
        // callers carry on.
        if (dir == null)
            return true;
        return dir.delete();
    }

    /**
     * 获取文件大小
     * @param file
     * @return
     * @throws Exception
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            // listFiles returns null for a path that is not a readable directory. The resulting
            // exception is caught, and the size gathered so far, 0 in that case, is returned.
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    // Subdirectories are summed recursively. Directory entries add nothing
                    // themselves; only file lengths count.
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 格式化单位
     * @param size
     * @return
     */
    public static String getFormatSize(double size) {
        // Each step divides by 1024 and returns at the first unit where the value is below 1. For
        // example, 1,536 bytes gives 1.5, printed as 1.50K, while anything under 1,024 bytes
        // prints 0K.
        size = size / 1024;
        if (size < 1) {
            return "0K";
        }
        double kiloByte = size;
        size = size / 1024;
        if (size < 1) {
            // Going through Double.toString keeps the short decimal form, so HALF_UP rounds the
            // value as printed. For example, 2.345 becomes 2.35.
            BigDecimal result2 = new BigDecimal(Double.toString(kiloByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "K";
        }
        double megaByte = size;
        size = size / 1024;
        if (size < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "M";

        }
        double gigaByte = size;
        size = size / 1024;
        if (size < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(gigaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        // Anything of 1024 GB or more is shown in TB, with no larger unit.
        double teraBytes = size;
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    public static void cleanInternalCache(Context context) {
        logger.e("DataCleanManager cleanInternalCache");
        deleteDir(context.getCacheDir());
    }

    public static void cleanDatabases(Context context) {
        logger.e("DataCleanManager cleanDatabases");
        // The path is built from the fixed /data/data/<package> root. deleteDir removes the
        // databases directory itself as well as its contents.
        deleteDir(new File("/data/data/" + context.getPackageName() + "/databases"));
    }

    public static void cleanSharedPreference(Context context) {
        logger.e("DataCleanManager cleanSharedPreference");
        deleteDir(new File("/data/data/" + context.getPackageName() + "/shared_prefs"));
    }

    /**
     * 按名字清除本应用数据库
     */
    public static void cleanDatabaseByName(Context context, String dbName) {
        // Context.deleteDatabase removes the named database by name rather than walking a
        // directory tree.
        context.deleteDatabase(dbName);
    }

    /**
     * 清除/data/data/com.xxx.xxx/files下的内容
     * @param context
     */
    public static void cleanFiles(Context context) {
        logger.e("DataCleanManager cleanFiles");
        deleteDir(context.getFilesDir());
    }

    /**
     * 清除外部cache下的内容(/mnt/sdcard/android/data/com.xxx.xxx/cache)
     *
     */
    public static void cleanExternalCache(Context context) {
        logger.e("DataCleanManager cleanExternalCache");
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * 清除自定义路径下的文件，使用需小心，请不要误删
     * @param filePath
     */
    public static void cleanCustomCache(String filePath) {
        // Accepts any path: a plain file is deleted directly, and a directory is deleted
        // recursively.
        deleteDir(new File(filePath));
    }

    /**
     * 清除本应用内部缓存(/data/data/com.xxx.xxx/cache)
     * 清除本应用所有数据库(/data/data/com.xxx.xxx/databases)
     * 清除本应用SharedPreference(/data/data/com.xxx.xxx/shared_prefs)
     * 清除/data/data/com.xxx.xxx/files下的内容
     * 清除外部cache下的内容(/mnt/sdcard/android/data/com.xxx.xxx/cache)
     * 清除自定义目录下的文件
     * @param context
     * @param filePath
     */
    public static void cleanApplicationData(Context context, String... filePath) {
        // Each step ignores the result of the previous one, so a failed delete does not stop the
        // steps after it. Caller-given paths run last.
        cleanInternalCache(context);
        cleanExternalCache(context);
        cleanDatabases(context);
        cleanSharedPreference(context);
        cleanFiles(context);
        // A null array ends the call after the built-in steps. Passing no paths gives an empty
        // array, and the loop then does nothing.
        if (filePath == null)
            return;

        for (String path : filePath) {
            cleanCustomCache(path);
        }
    }
}
