/*
 * Wraps afinal's FinalHttp POST in two forms that forward the response to a caller callback,
 * creating a new FinalHttp for each request. The second form also hands back a caller-supplied sid
 * string, so the caller can tell concurrent responses apart.
 */
package ev.player.util;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AjaxUtil {
	/**
	 * {@description Http 请求方法}
	 */
	public void postUrl(String Url, AjaxParams params,
			final PostCallback postcallback) {
		
		FinalHttp http = new FinalHttp();
		http.post(Url, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				if (postcallback != null) {
					// Reports only the URL and error number. The throwable and the message text
					// are not passed on.
					postcallback.Failure(Url,errorNo);
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (postcallback != null){
					// Turns the response body into a String with toString before handing it over.
					postcallback.Success(t.toString());
				}
			}
			
		});
		
	}
	
	public void postUrl(String Url, AjaxParams params,final String sid,
			final PostCallback2 postCallback2) {
		
		FinalHttp http = new FinalHttp();
		http.post(Url, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				if (postCallback2 != null) {
					// The sid goes into the interface's second parameter, which the interface
					// names url.
					postCallback2.Failure(Url,sid,errorNo);
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (postCallback2 != null){
					postCallback2.Success(t.toString(),sid);
				}
			}
			
		});
		
	}
	
	/**
	 * {@description Http 请求方法 回调}
	 * 
	 */
	public interface PostCallback {
		void Failure(String postUrl,int errorNo);
		void Success(String result);
 	}
	public interface PostCallback2 {
		void Failure(String postUrl,String url,int errorNo);
		void Success(String result,String url);
 	}
	
	
}
