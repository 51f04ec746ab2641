/*
 * Sends form POST requests asynchronously through FinalHttp and reports the response text or an
 * error number through PostCallback. post and postManyTimes fail over between hosts by rewriting
 * the shared Configs.APPHOST fields and calling themselves again. postUrl makes a single attempt
 * to a URL used exactly as given. The failover counters are instance fields, so retries used by
 * one call leave fewer for later calls on the same instance. The host switch is also shared by
 * every caller that reads Configs.APPHOST.
 */
package eldenex.common.util;

import eldenex.liveplus.activity.Configs;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AjaxUtil {

    public void post(String Url, AjaxParams params, final PostCallback postcallback) {
        // A URL beginning with "http" is used as is; any other value is appended to the current
        // HOST, so "/api/x" becomes HOST + "/api/x".
        final String hostUrl = Url.indexOf("http") == 0 ? Url : (Configs.APPHOST.HOST + Url);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.post(hostUrl, params, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Trace with HostEnd 3: the first failure switches to HOST2, HostStart becomes 2
                // and the request is retried. The second failure switches to HOST3, HostStart
                // becomes 3 and it is retried again. The third failure makes HostStart 4, which is
                // above 3, so Failure is reported after three attempts in all.
                if (HostStart == 1) {
                    Configs.APPHOST.HOST = Configs.APPHOST.HOST2;
                }
                if (HostStart == 2) {
                    Configs.APPHOST.HOST = Configs.APPHOST.HOST3;
                }
                HostStart++;
                if (HostStart <= HostEnd) {
                    // The retry resolves Url again against the new HOST; Failure is reported only
                    // when no retry is left.
                    post(Url, params, postcallback);
                } else if (postcallback != null) {
                    // hostUrl is the URL of the attempt that failed last.
                    postcallback.Failure(hostUrl, errorNo);
                }
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                if (postcallback != null) {
                    // The callback receives the response object's string form.
                    postcallback.Success(t.toString());
                }
            }
        });
    }

    /**
     * HostStart counts the attempt number and HostEnd is the last attempt allowed. The Many pair
     * plays the same part for postManyTimes, so the two failover paths count separately.
     */
    public int HostStart = 1;
    public int HostEnd = 3;
    public int HostStartMany = 1;
    public int HostEndMany = 3;

    public void postManyTimes(String Url, AjaxParams params, final PostCallback postcallback) {
        // Always prefixes HOST_temporary, with no absolute-URL check. Failover here rewrites
        // HOST_temporary only and leaves HOST alone.
        final String hostUrl = Configs.APPHOST.HOST_temporary + Url;
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.post(hostUrl, params, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (HostStartMany == 1) {
                    Configs.APPHOST.HOST_temporary = Configs.APPHOST.HOST2;
                }
                if (HostStartMany == 2) {
                    Configs.APPHOST.HOST_temporary = Configs.APPHOST.HOST3;
                }
                HostStartMany++;
                if (HostStartMany <= HostEndMany) {
                    postManyTimes(Url, params, postcallback);
                } else if (postcallback != null) {
                    postcallback.Failure(hostUrl, errorNo);
                }
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                if (postcallback != null) {
                    postcallback.Success(t.toString());
                }
            }
        });
    }

    /**
     * Makes no host switch and no retry; a failure goes straight to the callback with the URL as
     * passed.
     */
    public void postUrl(final String Url, AjaxParams params, final PostCallback postcallback) {
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.post(Url, params, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (postcallback != null) {
                    postcallback.Failure(Url, errorNo);
                }
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                if (postcallback != null) {
                    postcallback.Success(t.toString());
                }
            }
        });
    }

    /**
     * Sends empty params and ignores the result, because the callback is null.
     */
    public void post(String url) {
        post(url, new AjaxParams(), null);
    }

    public void post(String url, PostCallback callback) {
        post(url, new AjaxParams(), callback);
    }

    /**
     * Success gets the response text. Failure gets the URL that was tried and FinalHttp's error
     * number.
     */
    public interface PostCallback {
        void Success(String strMsg);

        void Failure(String Url, int errorNo);
    }
}
