/*
 * Holds app-wide settings: debug and EPG flags, error code labels, host URLs, a broadcast action,
 * and a toast helper. The host and error fields are mutable statics, and AjaxUtil2 reassigns
 * AP_APPHOST.HOST at runtime.
 */
package ev.player.util;

import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class Configs {

    /**
     * 调试模式标识
     */
    public static final boolean DEBUG = false;
    public static final boolean isOpenEpg = true;

    public static class ERRORCODE {
        public static String ERRORCODE_1 = "ERROR CODE: 999";
        public static String ERRORCODE_2 = "ERROR CODE: 998";

        public static String ERRORCODE_3 = "ERROR CODE: 997";
        public static String ERRORCODE_4 = "ERROR CODE: 996";
        public static String ERRORCODE_5 = "ERROR CODE: 995";
        public static String ERRORCODE_6 = "ERROR CODE: 994";
        public static String ERRORCODE_7 = "ERROR CODE: 993";
        public static String ERRORCODE_8 = "ERROR CODE: 992";

        public static String ERRORCODE_11 = "ERROR CODE: 1001";
        public static String ERRORCODE_12 = "ERROR CODE: 1002";

        public static String ERRORCODE_13 = "ERROR CODE: -203";

        public static String ERRORCODE_14 = "ERROR CODE: -204";

        public static String ERRORCODE_15 = "ERROR CODE: -120";

    }

    public static class AP_APPHOST {
        /**
         * Not final, because AjaxUtil2's failure handler overwrites HOST while the app runs.
         */
        public static String HOST = "http://host1.example/";
        public static String HOST2 = "http://host2.example/";
        public static String HOST3 = "http://host3.example/";
    }

    public static class BroadCast {

        public static final String UPDATE_MSG = "etv.live.update";

    }
    /**
     * One timer calls toast.show every 1 ms, starting immediately. A second timer cancels both the
     * toast and the first timer after cnt milliseconds, so the toast stays up for about cnt ms.
     */
    public static void showMyToast(final Toast toast, final int cnt) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                toast.show();
            }
        }, 0, 1);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, cnt);
    }
}
