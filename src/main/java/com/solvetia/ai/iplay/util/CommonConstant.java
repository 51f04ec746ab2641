/*
 * App-wide constants: server host lists, URL templates, permission groups, request codes, and
 * integer type codes grouped into nested classes. It also has one permission-check helper. The
 * nested classes only hold values that other code compares against, so changing a number changes
 * what stored or received codes mean.
 */
package com.solvetia.ai.iplay.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.PermissionChecker;

public class CommonConstant {

    public static final String[] appDomains = {"upgrade.mediahost.example", "upgrade.tvservice.example", "203.0.113.10:7780"};
    public static final String[] GET_ACCOUNT_DOMAINS = {"https://cms.tvservice.example", "https://account.tvservice.example", "http://203.0.113.20:8280"};

    /**
     * Not final, so any code can change the page size for every later reader.
     */
    public static short pageSize = 20;
    /**
     * The storage and package request codes must stay distinct so that a permission-result
     * callback can tell which request it answers.
     */
    public static final int REQUEST_PERMISSION_STORAGE_CODE = 0x01;
    public static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final int REQUEST_PERMISSION_PKG_CODE = 0x02;
    public static final String[] PERMISSIONS_INSTALL_DELETE_PKG = {
            Manifest.permission.INSTALL_PACKAGES,
            Manifest.permission.REQUEST_INSTALL_PACKAGES
    };

    /**
     * On API 23 and above it asks the Context directly; below that it goes through androidx
     * PermissionChecker. The initial true is overwritten on both paths.
     */
    public static boolean selfPermissionGranted(Context context, String permission) {
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = context.checkSelfPermission(permission)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            result = PermissionChecker.checkSelfPermission(context, permission)
                    == PermissionChecker.PERMISSION_GRANTED;
        }

        return result;
    }

    public static class ActivityRequestCode {
        /**
         * These values differ from the permission request codes above, so a code alone identifies
         * which kind of request it answers.
         */
        public static final int GET_UNKNOWN_APP_SOURCES_CODE = 0x0101;
        public static final int WRITE_EXTERNAL_STORAGE_CODE = 0x0102;
    }

    public static class HistoryType {
        public static final int ALL = 0;
        public static final int TODAY = 1;
        public static final int YESTERDAY = 2;
        public static final int MORE = 3;
    }

    public static class IntentParam {
        public static final String videoType = "videoType";
        public static final String title = "title";
        public static final String LIVE_TV_TYPE = "live_tv_type";
        public static final String INSTALL_APK_PATH = "install_apk_path";
        public static final String OPEN_INDEX = "open_index";
        public static final String dramaInfo = "dramaInfo";
        public static final String EPISODES_LIST = "episodes_list";
        public static final String seriesSeason = "series_season";
    }

    public static class AdType {
        /**
         * MAINBG uses -1, which keeps it outside the 0 to 3 run of the other ad kinds.
         */
        public static final int MAINBG = -1;
        public static final int LOGO = 0;
        public static final int TEXT = 1;
        public static final int IMAGE = 2;
        public static final int VIDEO = 3;
    }

    public static class DownLoadState {
        /**
         * DOWNLOAD_INIT is -1, separate from FAIL at 0, so a download that has not started is not
         * read as a failed one.
         */
        public static final int DOWNLOAD_INIT = -1;
        public static final int DOWNLOAD_FAIL = 0;
        public static final int DOWNLOAD_SUCCESS = 1;
        public static final int DOWNLOADING = 2;
    }

    public static class VideoType {
        /**
         * The values are not consecutive, since 3 is unused, so code must compare against these
         * names rather than assume a range.
         */
        public static final int VOD = 1;
        public static final int SERIES = 2;
        public static final int ANIME = 4;
        public static final int PLAYBACK = 5;
    }

    public static class ChannelClassify {
        /**
         * Classification codes are sparse and out of order (49 is listed after 1002), so they work
         * only as exact matches, not as ranges or array indexes.
         */
        public static final int TYPE_TEST = 1;
        public static final int TYPE_SPORT = 13;
        public static final int TYPE_SEX = 21;
        public static final int TYPE_ALL = 50;
        public static final int TYPE_SD = 99;
        public static final int TYPE_FHD = 100;
        public static final int TYPE_FAVORITE = 1001;
        public static final int TYPE_PLAYBACK = 1002;
        public static final int TYPE_SPORT_TEMPORARIA = 49;
    }

    public static class PlayerType {
        public static final int EXO_PLAYER = 17;
        public static final int IJK_PLAYER = 18;
        public static final int VIDEO_PLAYER = 19;
        public static final int MIRAGE_PLAYER = 20;
    }

    /**
     * The templates here are not final, so any code can swap a URL at run time.
     */
    public static class URL {
        /**
         * Six %s slots, filled in order by String.format: host, content, sign, pkg, vcode, gid.
         * Passing too few arguments throws at format time.
         */
        public static String adUrl = "http://%s/bosscms/ad/info?content=%s&sign=%s&pkg=%s&vcode=%s&gid=%s";
        public static String UPDATE_APP_INFO = "http://%s/bosscms/market/applist?content=%s&sign=%s&pkg=%s&vcode=%s&gid=%s";
        /**
         * Three slots: a base that already includes its scheme, then key and type.
         */
        public static String GET_FREE_ACCOUNT_URL = "%s/bosscms/vip/givesbr?key=%s&type=%s";
        public static final String SERVICE_QR_CODE = "http://download.apkstore.example/ad/image/20211112164427.png";
        public static String epgUrl = "http://epg.epgsource.example/live/epg/";
        /**
         * The host to resolve is appended directly after name=, so callers concatenate rather than
         * format.
         */
        public static String DomainDNS = "https://dns.google.com/resolve?name=";
        public static String adviceUrl = "http://message.tvservice.example/FeedbackCms/FeedbackApi/addExceptioninfo.action";
    }
}
