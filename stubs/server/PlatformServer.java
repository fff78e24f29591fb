/*
 * Stand-in for the scoring platforms the app uploads scores to and downloads students from
 * (瑞致和, 武汉慧搏, 南京智体, 广州电信, 成长记忆, 武汉, 无锡, 乐望, 米修体育, 中考, 健康快车(演示),
 * 运动世界, 台州联通, 中教科昊, 怡动数字体育, 武汉乐跑, 菁菁达人, 上海璨高). None of them can be
 * reached here. One HTTP server on 127.0.0.1 serves every platform under its own path prefix: the
 * app's Machine.url is set to url(key) and the app appends its own paths.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlatformServer extends Roster {
    /** The port of the 中教科昊 upload host, which ZhongJiaoKeHaoUploader names with its port. */
    public static final int ZJKH_UPLOAD_PORT = 8007;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern MIN_SEC = Pattern.compile("^(\\d{1,2}):(\\d{2})(?:[:.](\\d{0,3}))?$");

    private final int requestedPort;
    private final int zjkhUploadPort;
    private HttpServer http;
    private HttpServer zjkhUpload;

    /** prefix (lower case) -> platform; the table is filled by Platforms.register. */
    private final Map<String, Platform> platforms = new LinkedHashMap<>();
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final List<Req> requests = new CopyOnWriteArrayList<>();

    /** port 0 takes any free port; the 中教科昊 upload host is not served. */
    public PlatformServer(int port) {
        this(port, -1);
    }

    /** zjkhUploadPort: where upload.example is answered (ZJKH_UPLOAD_PORT for the app), -1 for none. */
    public PlatformServer(int port, int zjkhUploadPort) {
        this.requestedPort = port;
        this.zjkhUploadPort = zjkhUploadPort;
        Platforms.register(this);
    }

    void add(Platform platform) {
        platform.server = this;
        platforms.put(platform.key, platform);
    }

    public synchronized PlatformServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        http.createContext("/", new Dispatcher(null));
        http.start();
        if (zjkhUploadPort >= 0) {
            zjkhUpload = HttpServer.create(new InetSocketAddress("127.0.0.1", zjkhUploadPort), 0);
            zjkhUpload.createContext("/", new Dispatcher(platforms.get("zjkh")));
            zjkhUpload.start();
        }
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (zjkhUpload != null) {
            zjkhUpload.stop(0);
            zjkhUpload = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getZjkhUploadPort() {
        return zjkhUpload == null ? -1 : zjkhUpload.getAddress().getPort();
    }

    /**
     * The value to put in Machine.url for a platform, by prefix ("rzh") or by its Constant.Platform
     * name ("武汉慧搏"). 菁菁达人 gets its "lookup;upload" pair, 怡动数字体育 its "{$}" template.
     */
    public String url(String keyOrName) {
        Platform p = platform(keyOrName);
        return p.machineUrl("http://127.0.0.1:" + getPort() + "/" + p.key);
    }

    /** Prefix -> platform name, in table order. */
    public Map<String, String> prefixes() {
        Map<String, String> map = new LinkedHashMap<>();
        for (Platform p : platforms.values()) {
            map.put(p.key, p.name);
        }
        return map;
    }

    /** By prefix or by name; an unknown one throws IllegalArgumentException. */
    Platform platform(String keyOrName) {
        Platform p = platforms.get(keyOrName.toLowerCase(Locale.ROOT));
        for (Platform q : platforms.values()) {
            if (p == null && q.name.equals(keyOrName)) {
                p = q;
            }
        }
        if (p == null) {
            throw new IllegalArgumentException("no platform " + keyOrName);
        }
        return p;
    }

    // ---- what arrived ----

    /** Score records a platform accepted, in arrival order; key is the prefix or the name. */
    public List<Upload> uploads(String keyOrName) {
        return uploadsOf(keyOrName, true);
    }

    /** Score records a platform refused, each with its reason. */
    public List<Upload> rejected(String keyOrName) {
        return uploadsOf(keyOrName, false);
    }

    private List<Upload> uploadsOf(String keyOrName, boolean accepted) {
        String key = platform(keyOrName).key;
        List<Upload> list = new ArrayList<>();
        for (Upload u : uploads) {
            if (u.platform.equals(key) && u.accepted == accepted) {
                list.add(u);
            }
        }
        return list;
    }

    /** Every request a platform received, in order. */
    public List<Req> requests(String keyOrName) {
        String key = platform(keyOrName).key;
        List<Req> list = new ArrayList<>();
        for (Req r : requests) {
            if (r.platform.equals(key)) {
                list.add(r);
            }
        }
        return list;
    }

    /** Forgets uploads and requests (not the roster nor the platforms' tokens and sync marks). */
    public void clearReceived() {
        uploads.clear();
        requests.clear();
    }

    /**
     * Checks one score record and stores it: the student must be on the roster, the score must be
     * more than 0 and under an hour, and a sex-bound event (boyEvent non-null) must fit the
     * student's sex. A non-null refuse is a reason the platform found itself.
     */
    Upload check(String platform, String stuNum, String score, Boolean boyEvent, JsonElement record, String refuse) {
        Upload u = verdict(platform, stuNum == null ? null : byStuNum(stuNum), stuNum, score, boyEvent, record, refuse);
        uploads.add(u);
        return u;
    }

    /** The verdict on one record for the roster student s (null when not on the roster). */
    static Upload verdict(String platform, RosterStudent s, String stuNum, String score, Boolean boyEvent,
                          JsonElement record, String refuse) {
        double sec = seconds(score);
        String reason = refuse != null ? refuse
                : s == null ? "学生不存在"
                : !(sec > 0 && sec < 3600) ? "成绩不正确"
                : boyEvent != null && boyEvent != s.isBoy() ? "项目与性别不符" : null;
        return new Upload(platform, stuNum, score, sec, reason, record);
    }

    /** "上传成功N条" or "成功N条,失败M条:id(reason),..." for a batch. */
    static String summary(List<Upload> batch) {
        StringBuilder failed = new StringBuilder();
        int ok = 0;
        for (Upload u : batch) {
            if (u.accepted) {
                ok++;
            } else {
                failed.append(failed.length() == 0 ? "" : ",").append(u.stuNum).append('(').append(u.reason).append(')');
            }
        }
        if (failed.length() == 0) {
            return "上传成功" + ok + "条";
        }
        return "成功" + ok + "条,失败" + (batch.size() - ok) + "条:" + failed;
    }

    static boolean allAccepted(List<Upload> batch) {
        for (Upload u : batch) {
            if (!u.accepted) {
                return false;
            }
        }
        return !batch.isEmpty();
    }

    // ---- shared helpers ----

    /** "mm:ss", "mm:ss:SSS", "mm:ss.SS" give minutes and seconds; a plain number is seconds. */
    static double seconds(String score) {
        if (score == null) {
            return Double.NaN;
        }
        String s = score.trim();
        Matcher m = MIN_SEC.matcher(s);
        if (m.find()) {
            String frac = m.group(3) == null || m.group(3).isEmpty() ? "0" : m.group(3);
            return Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2)) + Double.parseDouble("0." + frac);
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Lower-case hex MD5 of the UTF-8 bytes, as xUtils' MD5.md5. */
    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** JSON text as it was before its "sign" member was added (Gson leaves a null sign out). */
    static String withoutSign(String raw) {
        String s = raw.replaceFirst("\"sign\":\"[^\"]*\",", "");
        return s.equals(raw) ? raw.replaceFirst(",?\"sign\":\"[^\"]*\"", "") : s;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null || name == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            o.add((String) keyValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    /** Parses JSON text, or gives null when it is not JSON. */
    static JsonElement parse(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        if (!(t.startsWith("{") || t.startsWith("["))) {
            return null;
        }
        try {
            return JsonParser.parseString(t);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- types ----

    /** One request as it arrived. */
    public static final class Req {
        public final String platform;
        public final String method;
        /** The path after the platform prefix, e.g. "/upStudentGrade". */
        public final String path;
        public final Map<String, String> query;
        /** Url-encoded body fields (empty when the body is JSON). */
        public final Map<String, String> form;
        public final String body;
        /** The body when it is JSON, else null. */
        public final JsonElement json;

        Req(String platform, String method, String path, Map<String, String> query, String body) {
            this.platform = platform;
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.json = parse(body);
            this.form = json == null ? decodeForm(body) : new LinkedHashMap<String, String>();
        }

        /** A body field, else a query parameter. */
        public String param(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        /** The body JSON, or a body field holding JSON (objJson, data ...). */
        JsonElement jsonOrParam(String name) {
            return json != null ? json : parse(param(name));
        }

        @Override
        public String toString() {
            return method + " /" + platform + path + (query.isEmpty() ? "" : " " + query) + " " + body;
        }
    }

    /** One score record, with the verdict. */
    public static final class Upload {
        public final String platform;
        public final String stuNum;
        /** The score as sent. */
        public final String score;
        /** The score read as seconds ("mm:ss..." or a plain number), NaN if it does not parse. */
        public final double seconds;
        public final boolean accepted;
        /** Why it was refused, null when accepted. */
        public final String reason;
        /** The record as sent. */
        public final JsonElement record;

        Upload(String platform, String stuNum, String score, double seconds, String reason, JsonElement record) {
            this.platform = platform;
            this.stuNum = stuNum;
            this.score = score;
            this.seconds = seconds;
            this.accepted = reason == null;
            this.reason = reason;
            this.record = record;
        }

        @Override
        public String toString() {
            return platform + ":" + stuNum + "=" + score + (accepted ? "" : " refused: " + reason);
        }
    }

    /** A platform: answers the paths under its prefix. */
    abstract static class Platform {
        final String key;
        final String name;
        PlatformServer server;

        Platform(String key, String name) {
            this.key = key;
            this.name = name;
        }

        /** Machine.url for this platform, given the base address of its prefix. */
        String machineUrl(String base) {
            return base;
        }

        /** The reply body, or null for an unknown path. */
        abstract String answer(Req r) throws Exception;

        Upload check(String stuNum, String score, Boolean boyEvent, JsonElement record) {
            return server.check(key, stuNum, score, boyEvent, record, null);
        }

        Upload refuse(String stuNum, String score, JsonElement record, String reason) {
            return server.check(key, stuNum, score, null, record, reason);
        }
    }

    // ---- HTTP ----

    private final class Dispatcher implements HttpHandler {
        /** Set for the upload host: every path belongs to it. */
        private final Platform fixed;

        Dispatcher(Platform fixed) {
            this.fixed = fixed;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            int status = 200;
            String reply;
            try {
                String path = ex.getRequestURI().getRawPath();
                Platform p = fixed;
                if (p == null) {
                    int slash = path.indexOf('/', 1);
                    String prefix = slash < 0 ? path.substring(1) : path.substring(1, slash);
                    p = platforms.get(urlDecode(prefix).toLowerCase(Locale.ROOT));
                    path = slash < 0 ? "/" : path.substring(slash);
                }
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                if (p == null) {
                    status = 404;
                    reply = "no platform at " + ex.getRequestURI().getPath();
                } else {
                    // "url/" + "/path" gives a doubled slash; servers read it as one
                    Req r = new Req(p.key, ex.getRequestMethod(), urlDecode(path).replaceAll("/{2,}", "/"),
                            decodeForm(ex.getRequestURI().getRawQuery()), body);
                    requests.add(r);
                    reply = p.answer(r);
                    if (reply == null) {
                        status = 404;
                        reply = "no endpoint " + r.path + " for " + p.name;
                    }
                }
            } catch (Exception e) {
                status = 500;
                reply = String.valueOf(e);
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(status, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    static Map<String, String> decodeForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            map.put(urlDecode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : urlDecode(pair.substring(eq + 1)));
        }
        return map;
    }

    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * args: [port [roster.json [zjkhUploadPort]]]; defaults 18080, no roster, 8007. Starts the PC
     * stand-in (54321, 6655) with the same roster too.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        PlatformServer server = new PlatformServer(port, args.length > 2 ? Integer.parseInt(args[2]) : ZJKH_UPLOAD_PORT);
        PcServer pc = new PcServer();
        if (args.length > 1) {
            server.loadRoster(new File(args[1]));
            pc.setRoster(server.getRoster());
        }
        server.start();
        System.out.println("platform stand-in on 127.0.0.1:" + server.getPort() + ", roster " + server.getRoster().size()
                + " students, upload.example on :" + server.getZjkhUploadPort());
        for (Map.Entry<String, String> e : server.prefixes().entrySet()) {
            System.out.println("  " + e.getValue() + "  Machine.url = " + server.url(e.getKey()));
        }
        try {
            pc.start();
            System.out.println("PC stand-in on 127.0.0.1:" + pc.getPort() + " and :" + pc.getJdsPort());
        } catch (IOException e) {
            System.out.println("PC stand-in not started: " + e);
        }
    }
}
