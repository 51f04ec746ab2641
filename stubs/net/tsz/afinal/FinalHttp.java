// Stand-in for afinal's FinalHttp (not served here): real HTTP through java.net on a worker
// thread, with the AjaxCallBack methods called on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int timeout = 30 * 1000;
    private int retryCount = 5;

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void configRequestExecutionRetryCount(int count) {
        this.retryCount = count;
    }

    public <T> HttpHandler<T> get(String url, AjaxCallBack<T> callBack) {
        return send(url, "GET", null, null, false, callBack);
    }

    public <T> HttpHandler<T> post(String url, AjaxCallBack<T> callBack) {
        return send(url, "POST", null, null, false, callBack);
    }

    public <T> HttpHandler<T> post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
        return send(url, "POST", params, null, false, callBack);
    }

    public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
        return send(url, "GET", null, new File(target), isResume, callBack);
    }

    @SuppressWarnings("unchecked")
    private <T> HttpHandler<T> send(final String url, final String method, final AjaxParams params,
                                    final File target, final boolean isResume, final AjaxCallBack<T> callBack) {
        final HttpHandler<T> handler = new HttpHandler<>();
        // onStart runs here on the calling thread before the request is queued, whereas afinal
        // calls it on the main thread once its background task begins.
        callBack.onStart();
        EXECUTOR.execute(() -> {
            IOException last = null;
            int code = 0;
            for (int attempt = 0; attempt <= retryCount && !handler.isStop(); attempt++) {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.setRequestMethod(method);
                    long have = target != null && isResume && target.exists() ? target.length() : 0;
                    if (have > 0) {
                        conn.setRequestProperty("Range", "bytes=" + have + "-");
                    }
                    if (params != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(params.getParamString().getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    code = conn.getResponseCode();
                    if (code >= 300) {
                        conn.disconnect();
                        final int failed = code;
                        post(() -> callBack.onFailure(new IOException("HTTP " + failed), failed, "HTTP " + failed));
                        return;
                    }
                    final Object result;
                    try (InputStream in = conn.getInputStream()) {
                        if (target != null) {
                            boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
                            result = save(in, target, append ? have : 0, have + Math.max(conn.getContentLengthLong(), 0), callBack);
                        } else {
                            ByteArrayOutputStream body = new ByteArrayOutputStream();
                            in.transferTo(body);
                            result = body.toString(StandardCharsets.UTF_8.name());
                        }
                    }
                    if (!handler.isStop()) {
                        post(() -> callBack.onSuccess((T) result));
                    }
                    return;
                } catch (IOException e) {
                    last = e;
                }
            }
            final IOException error = last;
            final int errorNo = code;
            if (error != null) {
                post(() -> callBack.onFailure(error, errorNo, String.valueOf(error.getMessage())));
            }
        });
        return handler;
    }

    private File save(InputStream in, File target, long start, long total, final AjaxCallBack<?> callBack) throws IOException {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        long current = start;
        byte[] buffer = new byte[8192];
        try (OutputStream out = new FileOutputStream(target, start > 0)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                current += n;
                final long now = current;
                // onLoading is posted after every buffer read with no rate limit; afinal reports
                // progress at most once per the callback's rate.
                post(() -> callBack.onLoading(total, now));
            }
        }
        return target;
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
