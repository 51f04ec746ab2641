/*
 * Base screen for the app's activities, handling shared lifecycle work and app-wide events. On
 * create it registers the activity with AppManager, the EventBus and a receiver for
 * close-system-dialogs broadcasts, and on destroy it undoes all three. Bus events are handled on
 * the main thread: DownloadInfo shows or hides download progress and, once a file passes its MD5
 * check, offers an update dialog; StateEvent opens a login-error dialog; Integer codes become
 * toasts; String paths start an APK install. Confirming the update dialog stores apkInstallPath
 * and runs checkVersionO, which may go through the unknown-sources settings screen and
 * onActivityResult before installPkg launches the installer.
 */
package com.solvetia.ai.iplay.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lanvelor.jni.AIConfig;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.dialog.AppUpdateDialog;
import com.solvetia.ai.iplay.dialog.BaseDialog;
import com.solvetia.ai.iplay.dialog.LoginInfoErrorDialog;
import com.solvetia.ai.iplay.model.DownloadInfo;
import com.solvetia.ai.iplay.model.StateEvent;
import com.solvetia.ai.iplay.service.HomeWatcherReceiver;
import com.solvetia.ai.iplay.util.ActivityUtils;
import com.solvetia.ai.iplay.util.DownLoadManage;
import com.solvetia.ai.iplay.util.FileUtil;
import com.solvetia.ai.iplay.util.Logger;
import com.umeng.analytics.MobclickAgent;

import ev.player.dialog.LoginDialog;

import java.io.File;

import net.tsz.afinal.FinalActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends FinalActivity {
    /**
     * Set to this in onCreate, so it is null before then; subclasses and apiResultHandler use it
     * for toasts and loaders.
     */
    protected Context context;
    protected Logger logger = Logger.getInstance();
    /**
     * Shared with subclasses, which build their screen title into it.
     */
    protected String title = "";

    protected LoginDialog loginDialog;

    /**
     * Request ids given to the dialogs; MyOnDismissListener compares them to tell which dialog
     * closed.
     */
    private final int DIALOG_APP_UPDATA = 101;
    private final int DIALOG_LOGININFO_REQID = 105;

    private HomeWatcherReceiver mHomeKeyReceiver = null;

    /**
     * Kept in a field so checkVersionO can retry the same APK after the user returns from the
     * install-permission settings screen.
     */
    private String apkInstallPath;

    /**
     * The receiver instance is stored so onDestroy can unregister exactly the one registered here.
     */
    private void registerHomeKeyReceiver(Context context) {
        mHomeKeyReceiver = new HomeWatcherReceiver();
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        AppManager.getAppManager().addActivity(this);
        // Registration is needed for the @Subscribe methods below to receive events, and it is
        // paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        registerHomeKeyReceiver(this);

        ActivityUtils.hideBottomNavigationBar(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Hides the app-wide download progress display when this screen stops, so it does not stay
        // up over a screen that is no longer visible.
        MyApplication.getInstance().dismissDownloadProgressInfo();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate.
        unregisterReceiver(mHomeKeyReceiver);
        AppManager.getAppManager().finishActivity(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //下载更新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadInfo downloadInfo) {
        logger.i("onEvent...downloadInfo DownloadStatus=" + downloadInfo.getDownloadStatus() + ", progress=" + downloadInfo.getProgress());
        logger.i("onEvent...downloadInfo pkgname=" + downloadInfo.getPkgName());
        // Status 0 and 1 both hide the progress display, 1 also verifies the file and offers the
        // update, 2 refreshes the percentage, and any other status is only logged.
        if (downloadInfo.getDownloadStatus() == 0) {
            MyApplication.getInstance().dismissDownloadProgressInfo();
        } else if (downloadInfo.getDownloadStatus() == 1) {
            MyApplication.getInstance().dismissDownloadProgressInfo();
            if (TextUtils.isEmpty(downloadInfo.getFilePath())) {
                logger.i("onEvent...downloadInfo downloadInfo.getFilePath() isEmpty!");
                return;
            }
            File file = new File(downloadInfo.getFilePath());
            // A missing or zero-length file ends handling without any dialog.
            if (!file.exists() || file.length() == 0) {
                logger.i("onEvent...downloadInfo file.length() == 0!");
                return;
            }

            // The expected MD5 is taken from the file name; when none can be read the check is
            // skipped, and on a mismatch the package's download directory is deleted so the bad
            // file is never offered.
            String md5 = FileUtil.getMd5FromFileName(downloadInfo.getFilePath());
            if (!TextUtils.isEmpty(md5)) {
                String newMd5 = FileUtil.getFileMD5(file);
                logger.i("md5=" + md5 + ", newMd5=" + newMd5);
                if (!newMd5.equals(md5)) {
                    FileUtil.deleteDir(DownLoadManage.getInstance().getDownLoadPath(downloadInfo.getPkgName()));
                    return;
                }
            }

            if (TextUtils.equals("com.iplay.iptv", "com.iplay.iptv")) {
                // Only MainActivity shows the update dialog; its dismiss listener is what leads to
                // the install.
                if (this instanceof MainActivity) {
                    AppUpdateDialog dialog = new AppUpdateDialog(this, DIALOG_APP_UPDATA);
                    dialog.setOnDismissListener(new MyOnDismissListener());
                    dialog.show(downloadInfo);
                }
            }
        } else if (downloadInfo.getDownloadStatus() == 2) {
            // The progress is cast to int before formatting, so 42.7 is shown as "42%".
            MyApplication.getInstance().showDownloadProgressInfo(this, (int) downloadInfo.getProgress() + "%");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StateEvent stateEvent) {
        // The dialog cannot be cancelled by back or outside touch, so it closes only by being
        // dismissed, and MyOnDismissListener then ends the process.
        LoginInfoErrorDialog dialog = new LoginInfoErrorDialog(this, DIALOG_LOGININFO_REQID, stateEvent);
        dialog.setOnDismissListener(new MyOnDismissListener());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.showDialog();
    }

    //处理API变化异常消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer what) {
        // The integer becomes the message's what value, which handleMessage maps to a toast.
        apiResultHandler.sendEmptyMessage(what);
    }

    /**
     * A Handler built without a Looper binds to the creating thread's looper, here the main
     * thread, so toasts are shown on the UI thread.
     */
    private Handler apiResultHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            logger.i("videoResultHandler what=" + msg.what);
            if (apiResultHandler == null) {
                return;
            }
            // Code 107 is silent; every other code, 101 included, is shown as a long toast with
            // the text AIConfig.getErrorCodeDes returns for it.
            switch (msg.what) {
                case 101:
                    Toast.makeText(context, AIConfig.getErrorCodeDes(context, 101), Toast.LENGTH_LONG).show();
                    break;
                case 107:
                    break;
                default:
                    Toast.makeText(context, AIConfig.getErrorCodeDes(context, msg.what), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String filePath) {
        installPkg(filePath);
    }

    /**
     * An empty path does nothing. On API 26 and above the install needs the unknown-sources
     * permission; without it the settings screen opens with request code 257, and onActivityResult
     * calls back here once it is granted. Below API 26 it installs directly.
     */
    private void checkVersionO() {
        logger.i("checkVersionO path=" + apkInstallPath);
        boolean hasInstallPermission = false;
        if (!TextUtils.isEmpty(apkInstallPath)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                hasInstallPermission = getPackageManager().canRequestPackageInstalls();
                logger.i("hasInstallPermission=" + hasInstallPermission);
                if (hasInstallPermission) {
                    installPkg(apkInstallPath);
                } else {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    intent.putExtra("install_apk_path", apkInstallPath);
                    startActivityForResult(intent, 257);
                }
            } else {
                installPkg(apkInstallPath);
            }
        }
    }

    private void installPkg(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File apk = new File(filePath);
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            uri = FileProvider.getUriForFile(MyApplication.getInstance().getContext(), "com.iplay.iptv.fileProvider", apk);//通过FileProvider创建一个content类型的Uri，进行封装
            logger.i("uriPath =" + uri.getPath());
        } else {
            uri = Uri.fromFile(apk);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        this.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.i("requestCode =" + requestCode);
        // Retries only when the user actually granted the permission on the settings screen
        // started with request code 257.
        if (requestCode == 257 && getPackageManager().canRequestPackageInstalls()) {//处理26设备没有权限，授权后安装
            checkVersionO();
        }
    }

    /**
     * Handles dismissal of both dialogs this activity creates, telling them apart by request id;
     * every dialog passed in is cast to BaseDialog.
     */
    class MyOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if (dialogInterface == null) {
                return;
            }

            final BaseDialog baseDialog = (BaseDialog) dialogInterface;
            if (baseDialog.getRequestId() == DIALOG_APP_UPDATA) {
                AppUpdateDialog dialog = (AppUpdateDialog) dialogInterface;
                // Only a confirmed update dialog leads to an install; otherwise dismissing it does
                // nothing.
                if (dialog.isConfirm()) {
                    DownloadInfo downloadInfo = dialog.getDownloadInfo();

                    apkInstallPath = downloadInfo.getFilePath();
                    checkVersionO();
                }
            } else if (baseDialog.getRequestId() == DIALOG_LOGININFO_REQID) {
                EventBus.getDefault().unregister(this);
                // Dismissing the login-error dialog ends the whole app process.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }
    }
}
