// Plain stand-in for the TVBus engine (a closed native P2P engine, not rebuilt). It fetches no
// stream: init reports the core ready; start(url) reports the start and the local address at which
// the engine would serve the channel (play port 8902, which nothing serves here, so a player then
// takes its own failure path); stop and quit report those. Answers come on the main thread.
package com.tvbus.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class TVCore {
    private static TVCore instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TVListener listener;
    private static final int PLAY_PORT = 8902;
    private boolean inited;

    public static synchronized TVCore getInstance() {
        if (instance == null) {
            instance = new TVCore();
        }
        return instance;
    }

    public void setTVListener(TVListener listener) {
        this.listener = listener;
    }

    public void init(Context context) {
        inited = true;
        report("onInited", json("tvcore", 0));
    }

    public void start(String url) {
        if (!inited) {
            report("onStop", json("errno", -1));
            return;
        }
        Uri uri = Uri.parse(url);
        // "tvbus://name" names the channel as its one segment; a longer path ends with it.
        String channel = uri.getLastPathSegment() == null ? uri.getAuthority() : uri.getLastPathSegment();
        String local = "http://127.0.0.1:" + PLAY_PORT + "/" + (channel == null ? "" : channel);
        report("onStart", json("url", url));
        report("onPrepared", json("hls", local));
    }

    public void stop() {
        report("onStop", json("errno", 0));
    }

    public void quit() {
        inited = false;
        report("onQuit", json("errno", 0));
    }

    private static JSONObject json(String key, Object value) {
        try {
            return new JSONObject().put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void report(final String event, final JSONObject result) {
        handler.post(() -> {
            TVListener l = listener;
            if (l == null) {
                return;
            }
            String r = result.toString();
            switch (event) {
                case "onInited": l.onInited(r); break;
                case "onStart": l.onStart(r); break;
                case "onPrepared": l.onPrepared(r); break;
                case "onStop": l.onStop(r); break;
                default: l.onQuit(r); break;
            }
        });
    }
}
