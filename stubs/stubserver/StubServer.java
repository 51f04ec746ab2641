// Stub server standing in for every server the app names (the API host, the CMS for ads, updates
// and free accounts, the EPG source, the feedback service, the download host), which are out of
// reach here. A run points plain HTTP at it with http.proxyHost/http.proxyPort; it answers by path,
// computing its answers from the data files in stubs/data. The subscription check (login, re-login
// and the free-account request) always refuses. HTTPS (CONNECT) gets no answer.
package stubserver;

import com.common.util.CryptUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvelor.jni.AIConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers each request from three JSON trees parsed once at construction: vod.json for catalogue,
 * details, rating and views, live.json for channels, EPG days and playback, and apps.json for the
 * app list and packages. handle records the path and merges query and form-body fields into one
 * map. It streams media for /vod/, /catchup/ and P2P paths and passes every other path to route,
 * whose result goes out as JSON, as raw bytes, or as a 404 when it is null; an exception becomes a
 * 500 carrying its text. Ratings and views edit the vod tree in place, so they last only as long
 * as this object.
 */
public class StubServer {
    /** Refusal of the subscription check: no account is bound to this device. */
    static final int LOGIN_REFUSED = AIConfig.ErrorCode.RET_LOGIN_USER;
    /** Refusal of a name and password. */
    static final int RELOGIN_REFUSED = AIConfig.ErrorCode.LOGIN_ERR_USER_PWD;
    static final int PAGE_DEFAULT = 20;
    /** A live channel's stream, as media of this length (ms). */
    static final int LIVE_MEDIA_MS = 4 * 3600 * 1000;

    private final HttpServer server;
    private final JsonObject vod;
    private final JsonObject live;
    private final JsonArray apps;
    private final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Gson gson = new Gson();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public StubServer(File dataDir) throws IOException {
        vod = read(new File(dataDir, "vod.json")).getAsJsonObject();
        live = read(new File(dataDir, "live.json")).getAsJsonObject();
        apps = read(new File(dataDir, "apps.json")).getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        // A thread per exchange: a player reading a long media answer slowly must not hold up the rest.
        server.setExecutor(executor);
    }

    /** Starts on a free port of 127.0.0.1 and returns it. */
    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Points this JVM's plain-HTTP traffic (all but to the loopback address) at the server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** The paths asked for so far, in order. */
    public List<String> getRequests() {
        return requests;
    }

    /** The feedback reports received, as their form fields. */
    public List<Map<String, String>> getFeedbacks() {
        return feedbacks;
    }

    private static JsonElement read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            requests.add(path);
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("application/x-www-form-urlencoded".equals(ex.getRequestHeaders().getFirst("Content-Type"))) {
                q.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/vod/") || path.startsWith("/catchup/")) {
                sendMedia(ex, num(q, "duration"));
                return;
            }
            if (holdsP2p(String.valueOf(ex.getRequestHeaders().getFirst("Host")).split(":")[0], path)) {
                sendMedia(ex, q.containsKey("duration") ? num(q, "duration") : LIVE_MEDIA_MS);
                return;
            }
            Object answer = route(path, q, new String(body, StandardCharsets.UTF_8));
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                send(ex, 200, "application/octet-stream", (byte[]) answer);
            } else {
                send(ex, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A title's media: silent sound (8 kHz, 8 bit, mono WAV) as long as the path's "duration" (ms,
     * default one minute), streamed from the asked "Range: bytes=N-" on, so that a real player can
     * load, seek, play and finish it.
     */
    private static void sendMedia(HttpExchange ex, int durationMs) throws IOException {
        // The sound uses one byte per sample at 8 kHz, so 8 bytes per ms: the default 60000 ms
        // gives 480000 data bytes after the 44-byte header. "Range: bytes=1000-" gets a 206 with
        // "bytes 1000-480043/480044" and 479044 bytes of silence. A start past the end is clamped
        // to 480044, so nothing is written after the headers.
        long samples = 8L * (durationMs > 0 ? durationMs : 60000);
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + samples))
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) samples);
        String range = String.valueOf(ex.getRequestHeaders().getFirst("Range"));
        long from = range.matches("bytes=\\d+-") ? Math.min(44 + samples, Long.parseLong(range.substring(6, range.length() - 1))) : 0;
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (43 + samples) + "/" + (44 + samples));
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, 44 + samples - from);
        byte[] silence = new byte[8192];
        // 128 is the midpoint of unsigned 8-bit PCM, so these bytes play as silence.
        java.util.Arrays.fill(silence, (byte) 128);
        try (OutputStream out = ex.getResponseBody()) {
            if (from < 44) {
                out.write(header.array(), (int) from, (int) (44 - from));
            }
            for (long left = 44 + samples - Math.max(44, from); left > 0; left -= silence.length) {
                out.write(silence, 0, (int) Math.min(silence.length, left));
            }
        } catch (IOException e) {
            // the player stopped reading
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private Object route(String path, Map<String, String> q, String body) throws Exception {
        switch (path) {
            case "/api/init":
            case "/api/quit":
            case "/api/logout":
            case "/api/unbind":
                return ret(AIConfig.ErrorCode.RET_SUCCESS);
            case "/api/login":
                return ret(LOGIN_REFUSED);
            case "/api/relogin":
                return ret(RELOGIN_REFUSED);
            case "/api/live":
                return liveList();
            case "/api/playback":
                return playback(JsonParser.parseString(body).getAsJsonObject());
            case "/api/vod/recommend":
                return data(recommend());
            case "/api/vod/cates":
                return data(cates(num(q, "mtype")));
            case "/api/vod/catedramas":
                return data(cateDramas(num(q, "mtype")));
            case "/api/vod/dramas":
                return data(page(find(num(q, "mtype"), num(q, "cateid"), 0, 0, q.get("skeyword")), q));
            case "/api/vod/filter":
                return data(filter(num(q, "mtype")));
            case "/api/vod/filterlist":
                return data(page(find(num(q, "mtype"), num(q, "cateid"), num(q, "regionid"), num(q, "rdateid"), null), q));
            case "/api/vod/details":
                return details(num(q, "dramaid"));
            case "/api/vod/rating":
                return rate(num(q, "dramaid"), num(q, "stars"));
            case "/api/vod/view":
                return view(num(q, "dramaid"));
            case "/bosscms/vip/givesbr":
                JsonObject refused = new JsonObject();
                refused.addProperty("code", RELOGIN_REFUSED);
                refused.addProperty("msg", "no free account for this device");
                return refused;
            case "/bosscms/ad/info":
                JsonObject ads = new JsonObject();
                ads.addProperty("accountId", "");
                ads.add("list", new JsonArray());
                return cms(ads);
            case "/bosscms/market/applist":
                return cms(appList());
            case "/FeedbackCms/FeedbackApi/addExceptioninfo.action":
                feedbacks.add(q);
                JsonObject ok = new JsonObject();
                ok.addProperty("code", 0);
                return ok;
            default:
                if (path.startsWith("/live/epg/")) {
                    return epg(path.substring("/live/epg/".length()));
                }
                if (path.startsWith("/apps/")) {
                    JsonObject app = appByFile(path.substring("/apps/".length()));
                    return app == null ? null : apk(app);
                }
                return null;
        }
    }

    private static Map<String, String> params(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            map.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    private static int num(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    private static JsonObject ret(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("ret_code", code);
        return o;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject o = ret(AIConfig.ErrorCode.RET_SUCCESS);
        o.add("data", data);
        return o;
    }

    /** A CMS answer: code 0 and the content encrypted with the protocol's cipher. */
    private JsonObject cms(JsonElement content) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("content", new CryptUtil().ifc_encrypt(gson.toJson(content)));
        return o;
    }

    /** A P2P path that the data names: a language version of a title (vod.json "p2p") or a live channel's source. */
    private boolean holdsP2p(String host, String path) {
        String url = "p2p://" + host + path;
        for (JsonElement c : live.getAsJsonArray("tv_info")) {
            for (JsonElement u : c.getAsJsonObject().getAsJsonArray("url")) {
                if (url.equals(u.getAsJsonObject().get("path").getAsString())) {
                    return true;
                }
            }
        }
        String p2p = vod.get("p2p").getAsString();
        // The part after vod.json's p2p prefix must read did-language. details() writes "English"
        // for title 7 as "7-english", which splits into 7 and english and matches that title's
        // "English" ignoring case.
        String[] version = url.startsWith(p2p) ? url.substring(p2p.length()).split("-", 2) : new String[0];
        JsonObject t = version.length == 2 && version[0].matches("\\d+") ? title(Integer.parseInt(version[0])) : null;
        if (t == null || !t.has("languages")) {
            return false;
        }
        for (JsonElement lang : t.getAsJsonArray("languages")) {
            if (lang.getAsString().equalsIgnoreCase(version[1])) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- live

    private JsonObject liveList() {
        JsonArray cates = new JsonArray();
        for (JsonElement e : live.getAsJsonArray("cate_info")) {
            JsonObject cate = e.getAsJsonObject().deepCopy();
            JsonArray list = new JsonArray();
            for (JsonElement c : live.getAsJsonArray("tv_info")) {
                if (c.getAsJsonObject().getAsJsonArray("cates").contains(cate.get("cateid"))) {
                    JsonObject id = new JsonObject();
                    id.add("id", c.getAsJsonObject().get("id"));
                    list.add(id);
                }
            }
            cate.add("list", list);
            cates.add(cate);
        }
        JsonArray channels = new JsonArray();
        for (JsonElement e : live.getAsJsonArray("tv_info")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("url", gson.toJson(c.remove("url")));
            c.addProperty("epgurl", "http://epg.epgsource.example/live/epg/" + c.get("alias").getAsString() + "/");
            c.remove("cates");
            c.remove("epg");
            channels.add(c);
        }
        JsonObject data = new JsonObject();
        data.add("cate_info", cates);
        data.add("tv_info", channels);
        return data(data);
    }

    private JsonObject channelBy(String key, JsonElement value) {
        for (JsonElement e : live.getAsJsonArray("tv_info")) {
            if (e.getAsJsonObject().get(key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String today(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    /** "alias/yyyyMMdd.json": the channel's day, for a week before and after today. */
    private JsonObject epg(String rest) {
        int slash = rest.indexOf('/');
        if (slash < 0 || !rest.endsWith(".json")) {
            return null;
        }
        JsonObject channel = channelBy("alias", gson.toJsonTree(rest.substring(0, slash)));
        String date = rest.substring(slash + 1, rest.length() - ".json".length());
        // Fixed-width yyyyMMdd strings compare as text in date order. Each day in the window gets
        // the same slots, taken from the epg list that the channel's "epg" key names.
        if (channel == null || date.compareTo(today(-7)) < 0 || date.compareTo(today(7)) > 0) {
            return null;
        }
        JsonArray list = new JsonArray();
        for (JsonElement p : live.getAsJsonObject("epg").getAsJsonArray(channel.get("epg").getAsString())) {
            JsonArray slot = p.getAsJsonArray();
            JsonObject item = new JsonObject();
            item.addProperty("time", slot.get(0).getAsString() + " -- " + slot.get(1).getAsString());
            item.addProperty("title", slot.get(2).getAsString());
            item.addProperty("desc", slot.get(3).getAsString());
            list.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("epgList", list);
        return o;
    }

    /** {cateid: pbid, date: yyyyMMdd, time}: the recording of the programme that starts then, once it is over. */
    private JsonObject playback(JsonObject req) throws Exception {
        JsonObject channel = channelBy("pbid", req.get("cateid"));
        String date = req.get("date").getAsString();
        String time = req.get("time").getAsString().trim();
        if (channel == null || time.length() < 5) {
            return ret(AIConfig.ErrorCode.RET_ERR_NODATA);
        }
        for (JsonElement p : live.getAsJsonObject("epg").getAsJsonArray(channel.get("epg").getAsString())) {
            JsonArray slot = p.getAsJsonArray();
            String start = slot.get(0).getAsString();
            // Only the HH:mm part of the asked time is compared with each slot's start. A slot
            // whose end on the asked date is still ahead of now has no recording yet.
            if (!start.startsWith(time.substring(0, 5))) {
                continue;
            }
            Date end = new SimpleDateFormat("yyyyMMddHH:mm:ss", Locale.US).parse(date + slot.get(1).getAsString());
            if (end.after(new Date())) {
                return ret(AIConfig.ErrorCode.RET_ERR_NODATA);
            }
            JsonObject info = new JsonObject();
            info.addProperty("videoid", Integer.parseInt(date.substring(2) + start.substring(0, 2)));
            info.addProperty("videoname", slot.get(2).getAsString());
            Date begin = new SimpleDateFormat("yyyyMMddHH:mm:ss", Locale.US).parse(date + start);
            info.addProperty("p2purl", live.get("playback").getAsString() + channel.get("alias").getAsString()
                    + "/" + date + "/" + start.replace(":", "") + ".mp4?duration=" + (end.getTime() - begin.getTime()));
            return data(info);
        }
        return ret(AIConfig.ErrorCode.RET_ERR_NODATA);
    }

    // ---------------------------------------------------------------- vod

    private List<JsonObject> titles() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : vod.getAsJsonArray("titles")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private JsonObject title(int did) {
        for (JsonObject t : titles()) {
            if (t.get("did").getAsInt() == did) {
                return t;
            }
        }
        return null;
    }

    private String image(int mtype) {
        return vod.getAsJsonObject("imageServer").get(String.valueOf(mtype)).getAsString();
    }

    private String year(JsonObject t) {
        for (JsonElement y : vod.getAsJsonArray("years")) {
            if (y.getAsJsonArray().get(0).getAsInt() == t.get("rdateid").getAsInt()) {
                return y.getAsJsonArray().get(1).getAsString();
            }
        }
        return "";
    }

    /** Score out of 10: the average of the 1-4 stars times 2.5, one decimal; "0" unrated. */
    private static String score(JsonObject t) {
        JsonArray stars = t.getAsJsonArray("stars");
        int count = 0;
        int sum = 0;
        for (int i = 0; i < 4; i++) {
            count += stars.get(i).getAsInt();
            sum += (i + 1) * stars.get(i).getAsInt();
        }
        // For star counts [0,1,0,3], count is 4 and sum is 2+12=14, so 14*2.5/4=8.75 is written as
        // "8.8".
        return count == 0 ? "0" : String.format(Locale.US, "%.1f", sum * 2.5 / count);
    }

    /** The tile of a title; the image relative to its type's image server unless full is set. */
    private JsonObject drama(JsonObject t, boolean full) {
        JsonObject d = new JsonObject();
        int mtype = t.get("mtype").getAsInt();
        d.add("did", t.get("did"));
        d.add("dname", t.get("dname"));
        d.addProperty("image", (full ? image(mtype) : "") + t.get("did").getAsString() + ".jpg");
        d.addProperty("mtype", mtype);
        d.addProperty("rtval", score(t));
        return d;
    }

    private JsonArray dramas(List<JsonObject> list, boolean full) {
        JsonArray a = new JsonArray();
        for (JsonObject t : list) {
            a.add(drama(t, full));
        }
        return a;
    }

    private List<JsonObject> find(int mtype, int cateid, int regionid, int rdateid, String keyword) {
        List<JsonObject> list = new ArrayList<>();
        String word = keyword == null ? "" : keyword.trim().toLowerCase(Locale.US);
        for (JsonObject t : titles()) {
            if ((mtype == 0 || t.get("mtype").getAsInt() == mtype)
                    && (cateid == 0 || t.get("cateid").getAsInt() == cateid)
                    && (regionid == 0 || t.get("regionid").getAsInt() == regionid)
                    && (rdateid == 0 || t.get("rdateid").getAsInt() == rdateid)
                    && t.get("dname").getAsString().toLowerCase(Locale.US).contains(word)) {
                list.add(t);
            }
        }
        return list;
    }

    /** Page pageidx (from 1) of pagesize titles. */
    private JsonObject page(List<JsonObject> list, Map<String, String> q) {
        int size = q.containsKey("pagesize") ? num(q, "pagesize") : PAGE_DEFAULT;
        // With pageidx 2 and the default size, titles 20 to 39 are returned. A missing pageidx
        // counts as 0 and clamps to the first page, and a page past the end comes back empty.
        int from = Math.max(0, (num(q, "pageidx") - 1) * size);
        JsonObject o = new JsonObject();
        o.add("drama_list", dramas(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())), false));
        return o;
    }

    private JsonArray cates(int mtype) {
        JsonArray a = new JsonArray();
        for (JsonElement e : vod.getAsJsonArray("categories")) {
            JsonArray c = e.getAsJsonArray();
            if (c.get(1).getAsInt() == mtype) {
                JsonObject cate = new JsonObject();
                cate.add("cateid", c.get(0));
                cate.add("catename", c.get(3));
                cate.add("seq", c.get(2));
                a.add(cate);
            }
        }
        return a;
    }

    private JsonObject cateDramas(int mtype) {
        JsonArray cates = cates(mtype);
        for (JsonElement c : cates) {
            List<JsonObject> list = find(mtype, c.getAsJsonObject().get("cateid").getAsInt(), 0, 0, null);
            c.getAsJsonObject().add("drama_list", dramas(list.subList(0, Math.min(PAGE_DEFAULT, list.size())), false));
        }
        JsonObject o = new JsonObject();
        o.addProperty("type_dm", image(mtype));
        o.add("all_drama_list", cates);
        return o;
    }

    private JsonObject filter(int mtype) {
        JsonObject o = new JsonObject();
        JsonArray category = new JsonArray();
        for (JsonElement c : cates(mtype)) {
            JsonObject f = new JsonObject();
            f.add("cateid", c.getAsJsonObject().get("cateid"));
            f.add("catename", c.getAsJsonObject().get("catename"));
            category.add(f);
        }
        o.add("category", category);
        o.add("region", pairs("regions", "regionid", "region"));
        o.add("rdate", pairs("years", "rdateid", "rdate"));
        return o;
    }

    private JsonArray pairs(String key, String idName, String name) {
        JsonArray a = new JsonArray();
        for (JsonElement e : vod.getAsJsonArray(key)) {
            JsonObject f = new JsonObject();
            f.add(idName, e.getAsJsonArray().get(0));
            f.add(name, e.getAsJsonArray().get(1));
            a.add(f);
        }
        return a;
    }

    /** Per type: the flagged recommendations, the most viewed and the newest, ten each. */
    private JsonObject recommend() {
        JsonObject o = new JsonObject();
        String[][] types = {{"1", "movies"}, {"2", "series"}, {"4", "animes"}};
        for (String[] type : types) {
            int mtype = Integer.parseInt(type[0]);
            List<JsonObject> all = find(mtype, 0, 0, 0, null);
            List<JsonObject> flagged = new ArrayList<>();
            for (JsonObject t : all) {
                if (t.has("recommend") && t.get("recommend").getAsBoolean()) {
                    flagged.add(t);
                }
            }
            List<JsonObject> hottest = new ArrayList<>(all);
            hottest.sort(Comparator.comparingInt((JsonObject t) -> -t.get("views").getAsInt()));
            List<JsonObject> newest = new ArrayList<>(all);
            // year() gives "" for an unknown rdateid, so those titles sort last. Titles of the
            // same year put the higher did first.
            newest.sort(Comparator.comparing((JsonObject t) -> year(t)).reversed()
                    .thenComparing(t -> -t.get("did").getAsInt()));
            JsonObject r = new JsonObject();
            r.addProperty("type_dm", image(mtype));
            r.add("recommend", dramas(flagged.subList(0, Math.min(10, flagged.size())), false));
            r.add("hottest", dramas(hottest.subList(0, Math.min(10, hottest.size())), false));
            r.add("newest", dramas(newest.subList(0, Math.min(10, newest.size())), false));
            o.add(type[1], r);
        }
        return o;
    }

    private JsonObject stars(JsonObject t) {
        JsonObject s = new JsonObject();
        for (int i = 0; i < 4; i++) {
            s.add("stars" + (i + 1), t.getAsJsonArray("stars").get(i));
        }
        return s;
    }

    /**
     * A title's videos (language versions of a movie, on P2P; episodes of each season, on http),
     * details and related titles. The query of a path names its tracks and length for the player.
     */
    private JsonObject details(int did) {
        JsonObject t = title(did);
        if (t == null) {
            return ret(AIConfig.ErrorCode.RET_ERR_NODATA);
        }
        String media = vod.get("media").getAsString() + did;
        JsonArray videos = new JsonArray();
        if (t.has("languages")) {
            int n = 0;
            for (JsonElement lang : t.getAsJsonArray("languages")) {
                // Video ids are did*100 plus a running number for each language, or plus
                // season*10+episode, so did 7, season 2, episode 3 gives 723.
                videos.add(video(t, did * 100 + ++n, t.get("dname").getAsString(), 1, 1, lang.getAsString(),
                        vod.get("p2p").getAsString() + did + "-" + lang.getAsString().toLowerCase(Locale.US)
                                + "?audio=eng,por&sub=eng,por&duration=5400000"));
            }
        } else {
            JsonArray seasons = t.getAsJsonArray("seasons");
            for (int s = 1; s <= seasons.size(); s++) {
                for (int e = 1; e <= seasons.get(s - 1).getAsInt(); e++) {
                    videos.add(video(t, did * 100 + s * 10 + e, t.get("dname").getAsString() + " S" + s + "E" + e, s, e,
                            "English", media + "/s" + s + "e" + e + ".mp4?audio=eng&duration=2700000"));
                }
            }
        }
        List<JsonObject> related = find(t.get("mtype").getAsInt(), t.get("cateid").getAsInt(), 0, 0, null);
        JsonObject recmd = new JsonObject();
        recmd.addProperty("type_dm", "");
        recmd.add("drama_list", dramas(related.subList(0, Math.min(10, related.size())), true));
        JsonObject d = new JsonObject();
        d.add("drama_info", videos);
        d.add("drama_recmd_info", recmd);
        d.add("desc", t.get("desc"));
        d.addProperty("rdate", year(t));
        d.add("duration", t.get("duration"));
        d.add("director", t.get("director"));
        d.addProperty("country", pairName("regions", t.get("regionid").getAsInt()));
        d.addProperty("catename", categoryName(t.get("cateid").getAsInt()));
        d.add("actors", t.get("actors"));
        d.addProperty("rtval", score(t));
        d.add("stars", stars(t));
        return data(d);
    }

    private JsonObject video(JsonObject t, int id, String name, int season, int episode, String language, String url) {
        JsonObject v = new JsonObject();
        v.addProperty("videoid", id);
        v.addProperty("videoname", name);
        v.add("dramaid", t.get("did"));
        v.addProperty("season", season);
        v.addProperty("episode", episode);
        v.addProperty("p2purl", url);
        v.addProperty("subtitle", "");
        v.addProperty("language", language);
        v.addProperty("ratekbps", 2000);
        return v;
    }

    private String pairName(String key, int id) {
        for (JsonElement e : vod.getAsJsonArray(key)) {
            if (e.getAsJsonArray().get(0).getAsInt() == id) {
                return e.getAsJsonArray().get(1).getAsString();
            }
        }
        return "";
    }

    private String categoryName(int cateid) {
        for (JsonElement e : vod.getAsJsonArray("categories")) {
            if (e.getAsJsonArray().get(0).getAsInt() == cateid) {
                return e.getAsJsonArray().get(3).getAsString();
            }
        }
        return "";
    }

    /** Adds one rating of 1 to 4 stars and answers the new counts and score. */
    private synchronized JsonObject rate(int did, int stars) {
        JsonObject t = title(did);
        if (t == null || stars < 1 || stars > 4) {
            return ret(AIConfig.ErrorCode.RET_ERR_BADDATA);
        }
        JsonArray counts = t.getAsJsonArray("stars");
        // The vote lands in the title's stars array inside the vod tree, so later details and
        // tiles show the new score.
        counts.set(stars - 1, gson.toJsonTree(counts.get(stars - 1).getAsInt() + 1));
        JsonObject r = new JsonObject();
        r.addProperty("dramaid", did);
        r.addProperty("ratingval", score(t));
        r.add("stars", stars(t));
        return data(r);
    }

    private synchronized JsonObject view(int did) {
        JsonObject t = title(did);
        if (t == null) {
            return ret(AIConfig.ErrorCode.RET_ERR_BADDATA);
        }
        t.addProperty("views", t.get("views").getAsInt() + 1);
        return ret(AIConfig.ErrorCode.RET_SUCCESS);
    }

    // ---------------------------------------------------------------- updates

    /** The package of an app of the list: its bytes name the app and its version. */
    private static byte[] apk(JsonObject app) {
        return ("package " + app.get("pkgname").getAsString() + " version " + app.get("versioncode").getAsInt() + "\n")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** The app list, each with its download address, whose file name carries the package's MD5. */
    private JsonArray appList() throws Exception {
        JsonArray list = new JsonArray();
        for (JsonElement e : apps) {
            JsonObject app = e.getAsJsonObject().deepCopy();
            String file = app.remove("file").getAsString();
            app.addProperty("downurl", "http://download.tvhost.example/apps/"
                    + file.replace(".apk", "_" + md5(apk(app)) + ".apk"));
            list.add(app);
        }
        return list;
    }

    private JsonObject appByFile(String name) {
        for (JsonElement e : apps) {
            String file = e.getAsJsonObject().get("file").getAsString();
            // Matching goes by prefix, so the digest part of an asked name is not compared.
            if (name.startsWith(file.replace(".apk", "_")) || name.equals(file)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Runs the server until killed: java ... stubserver.StubServer [dataDir]. */
    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(new File(args.length > 0 ? args[0] : "stubs/data"));
        System.out.println("stub server on 127.0.0.1:" + s.start());
    }
}
