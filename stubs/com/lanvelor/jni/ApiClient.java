// Replacement of the service's closed native client (the object MyApplication.getApi() returns):
// the same calls, made as HTTP requests with JSON answers to the service at AIConfig.INIT_HOST and
// the port given to init, parsed into com.lanvelor.model. Every call blocks; callers run them off
// the main thread. A call that gets no answer reports AIConfig.ErrorCode.NET_ERR_CONN (101).
package com.lanvelor.jni;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanvelor.model.CateDramaResp;
import com.lanvelor.model.CateResp;
import com.lanvelor.model.DramaRatingResp;
import com.lanvelor.model.DramaResp;
import com.lanvelor.model.UserResp;
import com.lanvelor.model.VodDramaRecmdResp;
import com.lanvelor.model.VodDramaViewResp;
import com.lanvelor.model.VodFilterResp;
import com.lanvelor.model.VodRecmdResp;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ApiClient {
    private static final int TIMEOUT_MS = 10000;
    private final Gson gson = new Gson();
    private String port = AIConfig.INIT_PORT;

    /** Connects to the service at AIConfig.INIT_HOST: 0 when it answers, 101 when it does not. */
    public int init(String config, String port, boolean debug) {
        this.port = port;
        JsonObject answer = call("init", null, config);
        return answer == null ? AIConfig.ErrorCode.NET_ERR_CONN : answer.get(AIConfig.RequestParam.resultCode).getAsInt();
    }

    /** The CPU serial of this device ("" when the CPU names none). */
    public String getDeviceCpuId() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("Serial")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (IOException e) {
            // no CPU information
        }
        return "";
    }

    /** Logs in with the account bound to this device; a success is posted as the UserInfo. */
    public UserResp getLogin() {
        return login(call("login", null, null));
    }

    public UserResp getReLogin(String name, String pwd) {
        return login(call("relogin", "name=" + enc(name) + "&pwd=" + enc(pwd), null));
    }

    private UserResp login(JsonObject answer) {
        UserResp resp = parse(answer, UserResp.class);
        if (resp == null) {
            resp = gson.fromJson("{\"ret_code\":" + AIConfig.ErrorCode.NET_ERR_CONN + "}", UserResp.class);
        } else if (resp.getRet_code() == AIConfig.ErrorCode.RET_SUCCESS && resp.getData() != null) {
            EventBus.getDefault().post(resp.getData());
        }
        return resp;
    }

    public int quit() {
        return code(call("quit", null, null));
    }

    public int logout() {
        return code(call("logout", null, null));
    }

    public int userb_unbind() {
        return code(call("unbind", null, null));
    }

    /** The live categories and channels as the service's JSON text, null without an answer. */
    public String getLiveTvList(int type) {
        JsonObject answer = call("live", "type=" + type, null);
        return answer == null ? null : answer.toString();
    }

    /** The catch-up entry of an EPG slot ({mtype, cateid, date, time}) as JSON text, null without an answer. */
    public String getPlaybackInfo(JSONObject request) {
        JsonObject answer = call("playback", null, request.toString());
        return answer == null ? null : answer.toString();
    }

    public CateResp getVodCateList(int mtype) {
        return parse(call("vod/cates", q(AIConfig.RequestParam.mType, mtype), null), CateResp.class);
    }

    public CateDramaResp getVodCateDramaList(int mtype) {
        CateDramaResp resp = parse(call("vod/catedramas", q(AIConfig.RequestParam.mType, mtype), null), CateDramaResp.class);
        if (resp != null && resp.getData() != null) {
            resp.getData().initData();
        }
        return resp;
    }

    public DramaResp getVodDramaList(int mtype, int cateid, int pagesize, int pageidx, String keyword) {
        String query = q(AIConfig.RequestParam.mType, mtype) + "&" + q(AIConfig.RequestParam.cateId, cateid)
                + "&" + q(AIConfig.RequestParam.pageSize, pagesize) + "&" + q(AIConfig.RequestParam.pageIndex, pageidx)
                + "&" + AIConfig.RequestParam.searchKeyWord + "=" + enc(keyword == null ? "" : keyword);
        return dramas(call("vod/dramas", query, null));
    }

    public VodFilterResp getVodDramaFilter(int mtype) {
        return parse(call("vod/filter", q(AIConfig.RequestParam.mType, mtype), null), VodFilterResp.class);
    }

    public DramaResp getVodDramaFilterList(int mtype, int cateid, int regionid, int rdateid, int pageidx, int pagesize) {
        String query = q(AIConfig.RequestParam.mType, mtype) + "&" + q(AIConfig.RequestParam.cateId, cateid)
                + "&" + q(AIConfig.RequestParam.regionId, regionid) + "&" + q(AIConfig.RequestParam.rdateId, rdateid)
                + "&" + q(AIConfig.RequestParam.pageIndex, pageidx) + "&" + q(AIConfig.RequestParam.pageSize, pagesize);
        return dramas(call("vod/filterlist", query, null));
    }

    private DramaResp dramas(JsonObject answer) {
        DramaResp resp = parse(answer, DramaResp.class);
        if (resp != null && resp.getData() != null) {
            resp.getData().initData();
        }
        return resp;
    }

    public VodDramaRecmdResp getVodDramaRecmdList(int mtype, int dramaid) {
        return parse(call("vod/details", drama(mtype, dramaid), null), VodDramaRecmdResp.class);
    }

    public DramaRatingResp setVodDramaRating(int mtype, int dramaid, int stars) {
        return parse(call("vod/rating", drama(mtype, dramaid) + "&" + q(AIConfig.RequestParam.stars, stars), null),
                DramaRatingResp.class);
    }

    public VodDramaViewResp setVodDramaView(int mtype, int dramaid) {
        return parse(call("vod/view", drama(mtype, dramaid), null), VodDramaViewResp.class);
    }

    /** The home recommendations of every video type (image prefixes applied). */
    public VodRecmdResp getVodRecmdList() {
        VodRecmdResp resp = parse(call("vod/recommend", null, null), VodRecmdResp.class);
        if (resp != null && resp.getData() != null) {
            resp.getData().initData();
        }
        return resp;
    }

    private static String drama(int mtype, int dramaid) {
        return q(AIConfig.RequestParam.mType, mtype) + "&" + q(AIConfig.RequestParam.dramaId, dramaid);
    }

    private static String q(String name, int value) {
        return name + "=" + value;
    }

    private static String enc(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private int code(JsonObject answer) {
        return answer == null ? AIConfig.ErrorCode.NET_ERR_CONN : answer.get(AIConfig.RequestParam.resultCode).getAsInt();
    }

    private <T> T parse(JsonObject answer, Class<T> type) {
        return answer == null ? null : gson.fromJson(answer, type);
    }

    /** GET (or POST of body) http://INIT_HOST:port/api/path?query; the JSON answer, null without one. */
    private JsonObject call(String path, String query, String body) {
        if (TextUtils.isEmpty(AIConfig.INIT_HOST)) {
            return null;
        }
        String url = "http://" + AIConfig.INIT_HOST + ":" + port + "/api/" + path + (query == null ? "" : "?" + query);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                in.transferTo(text);
                return gson.fromJson(text.toString(StandardCharsets.UTF_8.name()), JsonObject.class);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
