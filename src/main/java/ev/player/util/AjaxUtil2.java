/*
 * Sends POST requests through FinalHttp. post ignores its Url argument and always targets one
 * fixed feedback endpoint, with a 30 s timeout and no library-level retries. On failure it retries
 * by itself, using instance counters and the same params and callback. postUrl posts to the given
 * URL with no retry.
 */
package ev.player.util;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AjaxUtil2 {
	/**
	 * These counters are never reset. Starting from 1, the first failure raises HostStart to 2 and
	 * retries, the second raises it to 3 and retries, and the third raises it to 4 and stops:
	 * three attempts per instance in total, across all calls.
	 */
	public int HostStart=1;
	public int HostEnd=3;
    public interface PostCallback {
        void Failure(String postUrl,int errorNo);
        void Success(String result);
    }
	public void post(String url) {
		// Sends empty params and no callback, so the outcome is not reported to anyone.
		post(url, new AjaxParams(), null);
	}
	public void post(String url, PostCallback callback) {
		post(url, new AjaxParams(), callback);
	}
	public void post(String Url, AjaxParams params,
			final PostCallback postcallback){
		FinalHttp http = new FinalHttp();
		/* 设置超时时间 */
		http.configTimeout(30 * 1000);
		/* 设置重连次数 */
		http.configRequestExecutionRetryCount(0); 
		http.post("http://message.example/FeedbackCms/FeedbackApi/addExceptioninfo.action", params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				if(HostStart==1){
					// Writes the shared static Configs.AP_APPHOST.HOST, which changes it for every
					// reader in the process.
					Configs.AP_APPHOST.HOST="http://message.example/FeedbackCms/FeedbackApi/addExceptioninfo.action";
				}
				if(HostStart==2){
					Configs.AP_APPHOST.HOST="http://message.example/FeedbackCms/FeedbackApi/addExceptioninfo.action";
				}	
				HostStart++;
				if(HostStart<=HostEnd){
					// The retry reuses the same params and callback.
					post(Url, params, postcallback);
				}
                // Runs on every failed attempt, including the ones followed by a retry, so one
                // call can report failure up to three times.
                if (postcallback != null) {
                    postcallback.Failure("http://message.example/FeedbackCms/FeedbackApi/addExceptioninfo.action", errorNo);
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
	public void postUrl(String Url, AjaxParams params,
			final PostCallback postcallback){
		FinalHttp http = new FinalHttp();
		http.post(Url, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
                if (postcallback != null) {
                    postcallback.Failure(Url,errorNo);
                }
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
                if (postcallback != null){
                    postcallback.Success(t.toString());
                }
			}
		});

	}
}
