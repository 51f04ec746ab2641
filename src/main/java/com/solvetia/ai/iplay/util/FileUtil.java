/*
 * File helpers for downloads and app identity: shareable URIs, recursive folder deletion, reading
 * the app's signing certificate, and MD5 handling. getMd5FromFileName extracts an expected hash
 * from a name, while getFileMD5 with bytesToHexString yields the 32-character lowercase hash of
 * the contents, so the two compare directly.
 */
package com.solvetia.ai.iplay.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.List;

public class FileUtil {
    public static Uri getUri(Context mContext,String authority, File file) {
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= 24) {
            fileUri = FileProvider.getUriForFile(mContext, authority, file);

        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    public static void deleteDir(String path) {
        File dir = new File(path);
        deleteDirWithFile(dir);
    }

    public static void deleteDirWithFile(File dir) {
        // A missing path or a plain file is ignored; children go first because File.delete fails
        // on a non-empty folder.
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWithFile(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }

    // 获取签名信息
    public static String getSign(Context context) {
        // 包管理操作管理类
        PackageManager pm = context.getPackageManager();
        // 获取到所有已安装应用程序的签名信息
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
        // 遍历查找本应用的签名信息
        for (PackageInfo info : packages) {
            if (info.packageName.equals(context.getPackageName())) {
                // Only the first signature is returned; "" means the package was not found.
                return info.signatures[0].toCharsString();
            }
        }
        return "";
    }

    //get MD5 string from filename
    public static String getMd5FromFileName(String fileName){
        String result="";
        if (!fileName.contains("_")){
            return result;
        }

        // Takes the text after the last underscore up to its first dot, e.g. name_ plus 32 chars
        // plus .apk yields those 32 chars; a 31-character piece gives "". Only the length is
        // checked, not that the characters are hex.
        String md5Str=fileName.substring(fileName.lastIndexOf("_")+1);
        int dot=md5Str.indexOf(".");
        result=dot<0 ? md5Str : md5Str.substring(0,dot);
        if (result.length()==32){
            return result.toLowerCase();
        }
        return "";
    }

    /**
     * 获取文件的MD5校验值
     *
     * @param file
     * @return
     */
    public static String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 1 KB blocks, so large files are hashed without loading them whole; any read
            // error returns null.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bytesToHexString(digest.digest()).toLowerCase();
    }

    /**
     * 把byte[]数组转换为String
     *
     * @param bytes
     * @return
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps a negative byte into 0–255, e.g. -1 becomes "ff", and 10
            // prints as "a" and is padded to "0a", so 16 MD5 bytes always make 32 characters.
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
