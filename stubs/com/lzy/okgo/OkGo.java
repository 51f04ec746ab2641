// Stand-in for OkGo (not served here): runs requests on OkHttp, keeps a memory cache for
// CacheMode.IF_NONE_CACHE_REQUEST, and calls the callback on the main thread.
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cached answers live only in this map and are lost with the process, unlike OkGo, which keeps
     * its cache in a database and serves it again after a restart.
     */
    private final Map<String, Object[]> cache = new HashMap<>();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public <T> void execute(final Request<T, ?> request, final Callback<T> callback) {
        callback.onStart(request);
        if (request.getCacheMode() == CacheMode.IF_NONE_CACHE_REQUEST) {
            Object[] entry;
            synchronized (cache) {
                entry = cache.get(request.getCacheKey());
            }
            if (entry != null && (request.getCacheTime() < 0
                    || SystemClock.elapsedRealtime() - (Long) entry[0] < request.getCacheTime())) {
                @SuppressWarnings("unchecked") T body = (T) entry[1];
                callback.onCacheSuccess(new Response<>(body, null, true));
                callback.onFinish();
                return;
            }
        }
        client.newCall(request.generateRequest()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try (okhttp3.Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    T body = callback.convertResponse(r);
                    if (request.getCacheMode() == CacheMode.IF_NONE_CACHE_REQUEST) {
                        synchronized (cache) {
                            cache.put(request.getCacheKey(), new Object[]{SystemClock.elapsedRealtime(), body});
                        }
                    }
                    deliver(callback, body, null);
                } catch (Throwable t) {
                    deliver(callback, null, t);
                }
            }
        });
    }

    private <T> void deliver(final Callback<T> callback, final T body, final Throwable error) {
        mainHandler.post(() -> {
            if (error == null) {
                callback.onSuccess(new Response<>(body, null, false));
            } else {
                callback.onError(new Response<T>(null, error, false));
            }
            callback.onFinish();
        });
    }
}
