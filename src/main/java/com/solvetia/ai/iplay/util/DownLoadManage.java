/*
 * Downloads app packages into a per-package folder under public Downloads and reports progress and
 * results as DownloadInfo events on the default EventBus. startDownLoad derives the file name from
 * the URL, prepares the folder, registers the package in downLoadAppMap and hands the transfer to
 * FinalHttp. Its callbacks post status 2 while loading, 1 for a finished file that passes the MD5
 * check and 0 otherwise. The map entry lives from the start call until success or failure, so it
 * both blocks repeat requests for the same package and lets getDownloadInfo report the live state.
 */
package com.solvetia.ai.iplay.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.solvetia.ai.iplay.model.AppInfo;
import com.solvetia.ai.iplay.model.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.greenrobot.eventbus.EventBus;

public class DownLoadManage {

    private static DownLoadManage downLoadManage;
    private Logger logger = Logger.getInstance();
    private Context context;
    private String TAG="DownLoadManage";
    /**
     * Keyed by package name; holds an entry only while that package's download is running.
     */
    private Map<String,DownloadInfo> downLoadAppMap=new HashMap<>();
    private Map<String, HttpHandler<File>> downLoadHandler =new HashMap<>();

    private DownLoadManage(){

    }

    /**
     * Lazily created singleton; the class lock keeps two threads from each building a separate
     * instance with its own map.
     */
    public static DownLoadManage getInstance(){
        synchronized (DownLoadManage.class){
            if (downLoadManage==null){
                downLoadManage=new DownLoadManage();
            }
            return downLoadManage;
        }
    }

    public void init(final Context context){
        this.context=context;

    }

    /**
     * Returns null both before a download starts and after it ends, since the callbacks remove the
     * entry.
     */
    public DownloadInfo getDownloadInfo(String pkgName) {
        if (downLoadAppMap.containsKey(pkgName)){
            return downLoadAppMap.get(pkgName);
        }else {
            return null;
        }
    }

    public void startDownLoad(final AppInfo appInfo) {

        if (appInfo==null){
            return;
        }else {
            // A second request for a package already in the map is dropped, so one package never
            // has two transfers writing the same file.
            if (downLoadAppMap.containsKey(appInfo.getPkgname())){
                logger.d("appInfo has in downLoading!!!!");
                return;
            }

        }

        String downLoadUrl = appInfo.getDownurl();

        // The file name is everything after the last slash, e.g. .../apps/player.apk gives
        // player.apk; with no slash lastIndexOf returns -1 and the whole URL is used.
        int position = downLoadUrl.lastIndexOf("/");
        String fileName = downLoadUrl.substring(position + 1);
        boolean isCover = true;
        String localPath = getDownLoadPath(appInfo.getPkgname());

        String filePath = localPath + fileName;
        // When the name carries an MD5, the partly written file is kept and the transfer may
        // continue from it, since the hash can confirm the result afterwards.
        if (TextUtils.isEmpty(FileUtil.getMd5FromFileName(filePath))) {// 文件名不含MD5：清空目录，不续传
            isCover = false;
            FileUtil.deleteDir(localPath);
        }
        // deleteDir removes the folder itself, so it has to be created again here even though
        // getDownLoadPath already made it.
        File path = new File(localPath);
        if (!path.exists()) {
            logger.d("path create:" + path.mkdirs());
        }

        downLoadAppMap.put(appInfo.getPkgname(), new DownloadInfo());// 已在下载中，onStart 填充详情
        FinalHttp fh = new FinalHttp();
        fh.download(downLoadUrl, filePath, isCover, new AjaxCallBack<File> () {
            @Override
            public void onLoading(long count, long current) {
                logger.i(TAG + " onLoading...current="+current+", count="+count);
                DownloadInfo downloadInfo=new DownloadInfo();
                downloadInfo.setName(appInfo.getName());
                downloadInfo.setFilePath(filePath);
                downloadInfo.setPkgName(appInfo.getPkgname());
                downloadInfo.setDownloadStatus(2);
                downloadInfo.setVersioncode(appInfo.getVersioncode());
                downloadInfo.setUrl(appInfo.getDownurl());
                downloadInfo.setEssential(appInfo.getEssential());
                // Multiplying before dividing keeps the percentage from truncating: current=512
                // and count=2048 give 51200/2048 = 25, whereas 512/2048*100 would give 0.
                downloadInfo.setProgress(current*100/count);
                EventBus.getDefault().post(downloadInfo);

            }

            // onStart posts nothing; it only replaces the empty placeholder with full details so
            // getDownloadInfo can return them.
            @Override
            public void onStart() {
                logger.i(TAG + " onStart...");
                DownloadInfo downloadInfo=new DownloadInfo();
                downloadInfo.setName(appInfo.getName());
                downloadInfo.setFilePath(filePath);
                downloadInfo.setPkgName(appInfo.getPkgname());
                downloadInfo.setDownloadStatus(2);
                downloadInfo.setVersioncode(appInfo.getVersioncode());
                downloadInfo.setUrl(appInfo.getDownurl());
                downloadInfo.setEssential(appInfo.getEssential());
                downloadInfo.setProgress(0);
                downLoadAppMap.put(appInfo.getPkgname(),downloadInfo);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                logger.i(TAG + " onFailure...errorNo="+errorNo+", strMsg="+strMsg);

                // 416: the file is already fully downloaded
                boolean complete = errorNo==416 && isFileIntact(filePath);
                // A 416 on a file whose name has no MD5 counts as complete, because isFileIntact
                // then returns true; a 416 on a file whose hash does not match deletes the file so
                // the next attempt starts fresh.
                if (errorNo==416 && !complete){
                    new File(filePath).delete();
                }
                if (complete){
                    DownloadInfo downloadInfo=new DownloadInfo();
                    downloadInfo.setName(appInfo.getName());
                    downloadInfo.setFilePath(filePath);
                    downloadInfo.setPkgName(appInfo.getPkgname());
                    downloadInfo.setDownloadStatus(1);
                    downloadInfo.setVersioncode(appInfo.getVersioncode());
                    downloadInfo.setUrl(appInfo.getDownurl());
                    downloadInfo.setEssential(appInfo.getEssential());
                    downloadInfo.setProgress(100);
                    EventBus.getDefault().post(downloadInfo);
                }else {
                    DownloadInfo downloadInfo=new DownloadInfo();
                    downloadInfo.setName(appInfo.getName());
                    downloadInfo.setFilePath(filePath);
                    downloadInfo.setPkgName(appInfo.getPkgname());
                    downloadInfo.setDownloadStatus(0);
                    downloadInfo.setVersioncode(appInfo.getVersioncode());
                    downloadInfo.setUrl(appInfo.getDownurl());
                    downloadInfo.setEssential(appInfo.getEssential());
                    downloadInfo.setProgress(0);
                    EventBus.getDefault().post(downloadInfo);
                }
                // Removing the entry last lets a later startDownLoad for this package go through.
                downLoadAppMap.remove(appInfo.getPkgname());
            }

            @Override
            public void onSuccess(File t) {
                logger.i(TAG + " onSuccess...");
                // A mismatching file is deleted before the event is posted, so listeners that
                // receive status 0 do not find a bad file at filePath.
                boolean intact = isFileIntact(filePath);
                if (!intact) {
                    logger.i(TAG + " md5 mismatch, file removed: " + filePath);
                    new File(filePath).delete();
                }
                DownloadInfo downloadInfo=new DownloadInfo();
                downloadInfo.setName(appInfo.getName());
                downloadInfo.setFilePath(filePath);
                downloadInfo.setPkgName(appInfo.getPkgname());
                downloadInfo.setDownloadStatus(intact ? 1 : 0);
                downloadInfo.setVersioncode(appInfo.getVersioncode());
                downloadInfo.setUrl(appInfo.getDownurl());
                downloadInfo.setEssential(appInfo.getEssential());
                downloadInfo.setProgress(intact ? 100 : 0);
                EventBus.getDefault().post(downloadInfo);
                downLoadAppMap.remove(appInfo.getPkgname());
            }
        });

    }

    // 获取下载保存路径
    public String getDownLoadPath(String pkgname) {
        // Builds <public Downloads>/app/<pkgname>/, creates it when missing and returns its
        // absolute path with a trailing separator, so startDownLoad can append the file name
        // directly.
        StringBuilder sb=new StringBuilder();
        sb.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        sb.append("/app/");
        sb.append(pkgname+File.separator);


        File loadFile = new File(sb.toString());

        if (!loadFile.exists()) {
            boolean ret=loadFile.mkdirs();
            logger.d("download create:" + ret);
        }
        sb.setLength(0);
        sb.append(loadFile.getAbsolutePath()+File.separator);
        return sb.toString();
    }

    // 文件名含MD5时校验文件内容
    private boolean isFileIntact(String filePath) {
        // Files without an MD5 in their name pass unchecked; otherwise the lowercase name hash
        // must equal the content hash, and a null content hash from a missing or unreadable file
        // fails.
        String expected = FileUtil.getMd5FromFileName(filePath);
        if (TextUtils.isEmpty(expected)) {
            return true;
        }
        return expected.equals(FileUtil.getFileMD5(new File(filePath)));
    }

    private void setUpdateDir(File file) {
        Process p;
        try {
            // Runs chmod through the shell and waits for it to exit; errors are only printed.
            p = Runtime.getRuntime().exec("chmod 777 " + file);
            p.waitFor();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
