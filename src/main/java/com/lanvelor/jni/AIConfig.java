/*
 * Holds constants shared across the client: server host lists, a port, a page size, numeric result
 * codes, request types, request parameter keys and category codes. getErrorCodeDes turns a result
 * code into a readable message. It switches on the code, reads one or two string resources through
 * the given Context, joins them with a comma, and appends the code in parentheses. The nested
 * classes hold only constants. INIT_HOST and imageServer are the only mutable static state, and
 * this class never writes to either after initialization.
 */
package com.lanvelor.jni;

import android.content.Context;

import com.solvetia.aitv.lib.R;

import java.util.HashMap;
import java.util.Map;

public class AIConfig {
    /**
     * Two host names held in a fixed order. This class never reads them, so any choice between
     * them is made by callers.
     */
    public static final String []DOMAIN={"api.service-one.example","api.service-two.example"};
    /**
     * Not final, so any code may replace this value at runtime. Readers see whatever was assigned
     * last.
     */
    public static String INIT_HOST = "";
    /**
     * Numeric addresses kept beside DOMAIN. Both arrays have two entries, but nothing here ties an
     * index in one to an index in the other.
     */
    public static final String[] SPAREDOMAIN={"203.0.113.105","203.0.113.106"};
    /**
     * Held as a String, so code that needs a numeric port must parse it.
     */
    public static final String INIT_PORT = "18907";
    /**
     * Text prefix that callers can put before a message. getErrorCodeDes does not use it; it falls
     * back to R.string.unknown_error instead.
     */
    public static final String UNKNOWN_ERROR_CODE = "UNKNOWN ERROR: ";
    /**
     * A plain HashMap shared through a static field. It starts with no entries, and this class
     * adds none.
     */
    public static Map<Integer, String> imageServer = new HashMap<>();

    /**
     * Number of items per page, as a compile-time constant. Java inlines it into the classes that
     * use it, so changing it means recompiling those classes.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Builds the text as "first,second(code)" or "first(code)", depending on how many resources a
     * case joins. For example, NET_ERR_CONN (101) gives no_network_communication + "," +
     * repair_and_try_again + "(101)". Every case except RET_LOGIN_USER calls
     * mContext.getResources(), so a null context fails for every other code.
     */
    public static String getErrorCodeDes(Context mContext, int errorCode) {
        String errorMsg = "";


        // Any code without its own case reaches default. That includes RET_SUCCESS (0),
        // RET_RELOGIN (50), FORCED_SHUTDOWN (-1) and RET_ERR_MISC (410), so passing 0 returns the
        // unknown-error text followed by "(0)".
        switch (errorCode) {
            //START 本地参数返回码（0~99）
            case ErrorCode.RET_LOGIN_USER: {

                // No resource is read here, so errorMsg keeps its initial value and the method
                // returns only the bracketed code, "(10)". This is also the one path that does not
                // touch mContext.
                break;
            }
            //END 本地参数返回码（0~99）

            //START 网络请求相关返回码（101~199）
            case ErrorCode.NET_ERR_TVBUNAME:
            // Falls through from NET_ERR_TVBUNAME (111), so 111 and 112 get the same message and
            // differ only in the appended code.
            case ErrorCode.NET_ERR_TVBPWD:
                errorMsg = mContext.getResources().getString(R.string.streaming_service_initialize_failed) + ","
                        + mContext.getResources().getString(R.string.contact_agent);
                break;
            // NET_ERR_SEND (102) falls through to this case, so send and receive failures read the
            // same apart from the code.
            case ErrorCode.NET_ERR_SEND:
            case ErrorCode.NET_ERR_RECV:
                errorMsg = mContext.getResources().getString(R.string.abnormal_network_communication) + ","
                        + mContext.getResources().getString(R.string.repair_and_try_again);
                break;
            case ErrorCode.NET_ERR_DISC:
                errorMsg = mContext.getResources().getString(R.string.interrupt_network_communication) + ","
                        + mContext.getResources().getString(R.string.repair_and_try_again);
                break;
            case ErrorCode.NET_ERR_CONN:
                errorMsg = mContext.getResources().getString(R.string.no_network_communication) + ","
                        + mContext.getResources().getString(R.string.repair_and_try_again);
                break;
            case ErrorCode.NET_ERR_GETMAC://不能获取MAC地址
                errorMsg = mContext.getResources().getString(R.string.unrecognized_device_mac) + ","
                        + mContext.getResources().getString(R.string.contact_agent);
                break;
            case ErrorCode.NET_ERR_GETWMAC://无法识别设备WIFI Mac
                errorMsg = mContext.getResources().getString(R.string.unrecognized_device_wifimac) + ","
                        + mContext.getResources().getString(R.string.contact_agent);
                break;
            //END 网络请求相关返回码（101~199）

            //START 鉴权服务器相关返回码（201~299）
            case ErrorCode.LOGIN_ERR_SKEY://参数skey错误
                errorMsg = mContext.getResources().getString(R.string.request_failed) + ","
                        + mContext.getResources().getString(R.string.reopen_app_later);
                break;
            case ErrorCode.LOGIN_ERR_CKEY: //参数ckey错误
                errorMsg = mContext.getResources().getString(R.string.request_error) + ","
                        + mContext.getResources().getString(R.string.reopen_app_later);
                break;
            case ErrorCode.LOGIN_ERR_REJECT://请求被后台拒绝
                errorMsg = mContext.getResources().getString(R.string.request_denied) + ","
                        + mContext.getResources().getString(R.string.reopen_app_later);
                break;
            case ErrorCode.RET_ERR_MORE_APP_LOGIN:
                errorMsg = mContext.getResources().getString(R.string.ret_err_more_app_login);
                break;
            case ErrorCode.APP_VERSION_UPDATA:
                errorMsg = mContext.getResources().getString(R.string.version_low_to_upgrade);
                break;
            case ErrorCode.LOGIN_ERR_DEV_FORBIN://该设备被禁用。
                errorMsg = mContext.getResources().getString(R.string.device_disabled) + ","
                        + mContext.getResources().getString(R.string.contact_agent);
                break;
            case ErrorCode.LOGIN_ERR_DEV_UNMATCH:
            // LOGIN_ERR_DEV_UNMATCH (202) falls through to this case, so 202 and 212 both report
            // account_bind_other_device.
            case ErrorCode.LOGIN_ERR_DEV_GETDB://该密码已被其它设备绑定
                errorMsg = mContext.getResources().getString(R.string.account_bind_other_device);
                break;
            case ErrorCode.LOGIN_ERR_DEV_EXPIRED://该设备已到期。
                errorMsg = mContext.getResources().getString(R.string.device_expired) + ","
                        + mContext.getResources().getString(R.string.contact_agent);
                break;
            case ErrorCode.LOGIN_ERR_USER_FORBIN://该密码被禁用。
                errorMsg = mContext.getResources().getString(R.string.account_disabled) + ","
                        + mContext.getResources().getString(R.string.contact_agent);
                break;
            case ErrorCode.LOGIN_ERR_USER_EXPIRED://该密码已到期。
                errorMsg = mContext.getResources().getString(R.string.account_expired);
                break;
            case ErrorCode.LOGIN_ERR_USER_PWD://该密码或用户名不正确。
                errorMsg = mContext.getResources().getString(R.string.pwd_incorrect);
                break;
            case ErrorCode.LOGIN_ERR_USER_SMAC:
                errorMsg = mContext.getResources().getString(R.string.auto_login_fail);
                break;
            case ErrorCode.LOGIN_ERR_AREA_LIMIT:
                errorMsg = mContext.getResources().getString(R.string.area_limit) + ","
                        + mContext.getResources().getString(R.string.contact_agent);
                break;
            case ErrorCode.LOGIN_ERR_TEST_ACCOUNT_LIMIT:
                errorMsg = mContext.getResources().getString(R.string.test_account_limit);
                break;
            case ErrorCode.LOGIN_ERR_DEV_SETDB://设备信息更新失败
                errorMsg = mContext.getResources().getString(R.string.device_information_update_failed) + ","
                        + mContext.getResources().getString(R.string.contact_agent);
                break;
            case ErrorCode.LOGIN_ERR_USER_SETDB: //账号信息更新失败
                errorMsg = mContext.getResources().getString(R.string.account_information_update_failed) + ","
                        + mContext.getResources().getString(R.string.contact_agent);
                break;
            case ErrorCode.LOGIN_ERR_USER_FDENIE:
                errorMsg = mContext.getResources().getString(R.string.device_account_no_match);
                break;
            case ErrorCode.LOGIN_ERR_USER_INPUT:
                errorMsg = mContext.getResources().getString(R.string.device_account_unbind);
                break;
            case ErrorCode.LOGIN_ERR_USER_GETDB: //密码管理中没有这个密码
                errorMsg = mContext.getResources().getString(R.string.account_not_exist);
                break;
            case ErrorCode.LOGIN_ERR_DEV_INSDB://设备数据插入数据库失败
                errorMsg = mContext.getResources().getString(R.string.device_register_failed) + ","
                        + mContext.getResources().getString(R.string.contact_agent);
                break;
            // RET_ERR_NOLOGIN (231) is declared outside the range groups in ErrorCode but is
            // handled here among the authentication codes.
            case ErrorCode.RET_ERR_NOLOGIN:
                errorMsg = mContext.getResources().getString(R.string.reopen_app_to_login);
                break;
            case ErrorCode.RET_ERR_LOGINED:
                errorMsg = mContext.getResources().getString(R.string.login_repeat);
                break;
            case ErrorCode.RET_ERR_SERVICE_CLOSE:
                errorMsg = mContext.getResources().getString(R.string.service_close);
                break;
            //END 鉴权服务器相关返回码（201~299）

            //START 流媒体服务器相关返回码（301~399）
            case ErrorCode.RET_ERR_NOINIT:
            // Three codes from different ranges share one message: 301 from the streaming block,
            // 105 from the network block and 401 from the "other" block. The grouping follows the
            // message text, not the numeric range.
            case ErrorCode.NET_ERR_GETKEY:
            case ErrorCode.RET_ERR_CONTEXT:
                errorMsg = mContext.getResources().getString(R.string.initialization_failed) + ","
                        + mContext.getResources().getString(R.string.reopen_app_later);
                break;
            case ErrorCode.RET_ERR_BADDATA:
                errorMsg = mContext.getResources().getString(R.string.illegal_instruction) + ","
                        + mContext.getResources().getString(R.string.reopen_app_later);
                break;
            case ErrorCode.RET_ERR_NODATA:

                errorMsg = mContext.getResources().getString(R.string.device_no_program_package) + ","
                        + mContext.getResources().getString(R.string.contact_agent);
                break;
            //END 流媒体服务器相关返回码（301~399）

            case ErrorCode.RET_ERR_DEVINFO:
                // RET_ERR_DEVINFO (402) has its own case. RET_ERR_MISC (410), from the same block,
                // does not, and falls to default.
                errorMsg = mContext.getResources().getString(R.string.device_information_not_recognized) + ","
                        + mContext.getResources().getString(R.string.contact_agent);
                break;

            // Also catches any constant added to ErrorCode later without a matching case. Such a
            // code shows the unknown-error text instead of a specific one.
            default:
                errorMsg = mContext.getResources().getString(R.string.unknown_error)+","+mContext.getResources().getString(R.string.contact_agent);
                break;
        }
        // The code is always appended, whatever branch ran. For example, LOGIN_ERR_USER_PWD (206)
        // yields the pwd_incorrect text followed by "(206)".
        return errorMsg + "(" + errorCode + ")";
    }

    /**
     * Result codes used as switch labels in getErrorCodeDes. They must stay compile-time constant
     * ints, and two constants with the same value would make that switch fail to compile. The
     * range comments are not enforced by any check.
     */
    public static class ErrorCode {
        //START 本地参数返回码（0~99）
        public static final int RET_SUCCESS = 0; //成功
        public static final int RET_LOGIN_USER = 10;
        public static final int RET_RELOGIN = 50;
        /**
         * At -1, this value lies outside the 0~99 range of the block it sits in.
         */
        public static final int FORCED_SHUTDOWN = -1;
        //END 本地参数返回码（0~99）

        //START 网络请求相关返回码（101~199）
        public static final int NET_ERR_TVBUNAME = 111;
        public static final int NET_ERR_TVBPWD = 112;
        public static final int NET_ERR_SEND = 102;
        public static final int NET_ERR_RECV = 103;
        public static final int NET_ERR_DISC = 104;
        public static final int NET_ERR_CONN = 101;
        /**
         * Declared with the network codes, but getErrorCodeDes reports it with the initialization
         * message, not a network one.
         */
        public static final int NET_ERR_GETKEY = 105;
        public static final int NET_ERR_GETMAC = 106;
        public static final int NET_ERR_GETWMAC = 107;
        //END 网络请求相关返回码（101~199）

        //START 鉴权服务器相关返回码（201~299）
        public static final int LOGIN_ERR_SKEY = 223;
        public static final int LOGIN_ERR_CKEY = 222;
        public static final int LOGIN_ERR_REJECT = 221;//请求被后台拒绝
        public static final int RET_ERR_MORE_APP_LOGIN = 226;
        public static final int APP_VERSION_UPDATA = 224;
        public static final int LOGIN_ERR_DEV_FORBIN = 201;//该设备被禁用。
        public static final int LOGIN_ERR_DEV_UNMATCH = 202;
        public static final int LOGIN_ERR_DEV_EXPIRED = 203;//该设备已到期。
        public static final int LOGIN_ERR_USER_FORBIN = 204;//该密码被禁用。
        public static final int LOGIN_ERR_USER_EXPIRED = 205;//该密码已到期。
        public static final int LOGIN_ERR_USER_PWD = 206;//该密码或用户名不正确。
        public static final int LOGIN_ERR_USER_SMAC = 207;
        public static final int LOGIN_ERR_AREA_LIMIT = 217;
        public static final int LOGIN_ERR_TEST_ACCOUNT_LIMIT = 210;
        public static final int LOGIN_ERR_DEV_GETDB = 212;
        public static final int LOGIN_ERR_DEV_SETDB = 211; //设备信息更新失败
        public static final int LOGIN_ERR_USER_SETDB = 215; //账号信息更新失败
        public static final int LOGIN_ERR_USER_FDENIE = 209;
        public static final int LOGIN_ERR_USER_INPUT = 208;
        public static final int LOGIN_ERR_USER_GETDB = 216;
        public static final int LOGIN_ERR_DEV_INSDB = 213;
        /**
         * 232 is handled as login_repeat. RET_ERR_NOLOGIN, declared later at 231, sits next to it
         * numerically but apart in the source.
         */
        public static final int RET_ERR_LOGINED = 232;
        //END 鉴权服务器相关返回码（201~299）

        //START 流媒体服务器相关返回码（301~399）
        public static final int RET_ERR_NOINIT = 301;
        public static final int RET_ERR_BADDATA = 302;
        public static final int RET_ERR_NODATA = 303;
        //END 流媒体服务器相关返回码（301~399）

        //START 其它返回码
        public static final int RET_ERR_CONTEXT = 401;
        public static final int RET_ERR_DEVINFO = 402;
        /**
         * Has no case in getErrorCodeDes, so it produces the unknown-error message.
         */
        public static final int RET_ERR_MISC = 410;
        //END 其它返回码

        public static final int RET_ERR_NOLOGIN = 231;
        /**
         * 240 falls within the authentication range, and getErrorCodeDes maps it there to
         * service_close even though it is declared after the block.
         */
        public static final int RET_ERR_SERVICE_CLOSE = 240;
    }

    /**
     * 请求类型
     *
     */
    public static class ReqType {
        /**
         * Distinct consecutive ints from 0 to 7. Each value is the only thing that tells one
         * request type from another, so a new type needs a value not already used.
         */
        public static final int Init = 0;
        public static final int Login = 1;
        public static final int ReLogin = 2;
        public static final int Logout = 3;
        public static final int getLiveTvList = 4;
        public static final int getDeviceID = 5;
        public static final int getVodDramaList = 6;
        public static final int getVodSeasonList = 7;
    }

    /**
     * 网络请求参数
     *
     */
    public static class RequestParam {
        /**
         * Each value is the literal key name. Renaming the Java field is harmless, but changing
         * the string changes the key that is written or read.
         */
        public static final String resultCode = "ret_code";
        public static final String pageIndex = "pageidx";
        public static final String pageSize = "pagesize";
        public static final String mType = "mtype";
        public static final String cateId = "cateid";
        public static final String regionId = "regionid";
        public static final String date = "date";
        public static final String dramaId = "dramaid";
        public static final String rdateId = "rdateid";
        public static final String stars = "stars";
        public static final String time = "time";
        public static final String searchKeyWord = "skeyword";

    }

    /**
     * 服务器类型
     *
     */
    public static class ServerType {
        /**
         * Four server kinds numbered 1 to 4. No constant uses 0.
         */
        public static final int LIVE_VOD = 1;   //直播回看点播服务器
        public static final int LIVE = 2;   //直播
        public static final int HOT = 3;    //热播
        public static final int VOD = 4;    //点播
    }


    /**
     * 视频类型
     *
     */
    public static class VideoType {
        /**
         * The values are not in declaration order and leave gaps: 3 and 9 are unused. Code must
         * compare against these constants, not rely on positions or on a contiguous range.
         */
        public static final int ALL = 0;    //全部
        public static final int ANIME = 4;  //动漫
        public static final int MOVIE = 1;  //电影
        public static final int SERIES = 2; //连续剧
        public static final int PLAYBACK = 5;   //回看
        public static final int VARIETY = 6;//综艺
        public static final int ENGLISHMOVIES = 7;//英文电影
        public static final int ENGLISHSERIES = 8;//英文剧集
        public static final int RECOMMEND = 10;//推荐

    }


    /**
     * 用户类型
     *
     */
    public static class UserType {
        /**
         * Account kinds numbered 1 to 3. No constant uses 0.
         */
        public static final int BUY = 1;
        public static final int GIFT = 2;
        public static final int TEST = 3;
    }


    /**
     * 设备类型
     *
     */
    public static class DeviceType {
        /**
         * Device kinds run from 0 to 5, with UNKNOWN as the highest value, 5.
         */
        public static final int PRODUCE = 0;
        public static final int THIRD_BOX = 1;
        public static final int DVB_BOX = 2;
        public static final int MOBILE_PHONE = 3;
        public static final int PAD = 4;
        public static final int UNKNOWN = 5;
    }
}
