/*
 * Listens for the system close-dialogs broadcast and acts on its reason extra. A home-key press or
 * screen lock shuts the app down, while the recent-apps and assist reasons are only logged.
 * Shutdown releases the TV bus, quits the API object if one exists, waits half a second, posts a
 * FinishEvent on the default EventBus and then kills the current process.
 */
package com.solvetia.ai.iplay.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.model.FinishEvent;
import com.solvetia.ai.iplay.util.Logger;

import org.greenrobot.eventbus.EventBus;

public class HomeWatcherReceiver extends BroadcastReceiver {
    Logger logger = Logger.getInstance();

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";//锁屏
    private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action must be non-null, because equals is called on it.
        String action = intent.getAction();
        logger.i("HomeWatcherReceiver-----------------   onReceive: action: " + action);

        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            //获取广播的原因,homekey表示短按home键,lock表示锁屏
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            logger.i("HomeWatcherReceiver-----------------   reason: " + reason);

            // The constant is the receiver of equals, so a missing reason extra simply matches
            // nothing.
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                logger.i("HomeWatcherReceiver-----------------   homekey");
                exitApp();
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                logger.i("HomeWatcherReceiver-----------------   long press home key or activity switch");
            } else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
                logger.i("HomeWatcherReceiver-----------------   lock");
                exitApp();
            } else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
                logger.i("HomeWatcherReceiver-----------------   assist");
            }
        }

    }

    private void exitApp() {
        // Releasing the bus and quitting the API come before the event and the kill, since nothing
        // runs after killProcess.
        MyApplication.getInstance().unInitTVBus();

        if (MyApplication.getInstance().getApi() != null) {
            MyApplication.getInstance().getApi().quit();
        }
        try {
            // Blocks the receiving thread for 500 ms between quit() and posting the event.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Subscribers such as IPlayService's FinishEvent handler get the event before the process
        // is killed.
        EventBus.getDefault().post(new FinishEvent());

        Process.killProcess(Process.myPid());
    }
}
