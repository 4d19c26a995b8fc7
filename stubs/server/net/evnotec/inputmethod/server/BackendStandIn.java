/**
 * Stand-in for the app's own backend (the Retrofit base URL of network.EvnotecImeApi and the full
 * URLs of the update, cross-device clip and ASR repositories), on localhost, state in memory.
 * Accounts, SoundBack codes, VIP dates, inner-test approval, cell dictionaries, the latest app and
 * the cross-device clip are set through its methods by the run or the tests, never by the app.
 * Answers are HttpResult JSON ({code, msg, data}); code 0 is success, 403 a missing or stale token.
 * The older version's module (com.netease.httpmodule) is served too: its /v2/user, /v2/im and
 * /v2/WordBank paths, unsigned, on the same accounts and tokens.
 */
package net.evnotec.inputmethod.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class BackendStandIn {
    /** The request-signing key the app sends with (HeaderParamsAddInterceptor). */
    public static final String APP_KEY = "YOUR_APP_KEY";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ISO_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    private final Gson gson = new GsonBuilder().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Account> soundBackCodes = new HashMap<>();
    private final Map<String, String> innerTestCodes = new HashMap<>(); // userId|imeis -> code
    private final List<String> approvedInnerTestCodes = new ArrayList<>();
    private final List<Map<String, Object>> cellDicts = new ArrayList<>();
    private final Map<Integer, byte[]> cellDictFiles = new HashMap<>();
    private final Map<String, byte[]> wordBanks = new HashMap<>(); // level1/level2/city -> file
    private final List<Map<String, Object>> asrEngines = new ArrayList<>();
    private Map<String, Object> latestApp;
    private byte[] apk;
    private int nextId = 1;

    static class Account {
        int id;
        String phone, passwordMd5, nickname, endTime, voiceEndTime, userKey;
        String settings, settingsTime, userDictTime, crossDeviceClip, olderDict, olderDictTime;
        byte[] userDict;
        final List<Map<String, Object>> clips = new ArrayList<>();
    }

    private BackendStandIn(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts on a free port of localhost. */
    public static BackendStandIn start() throws IOException {
        return new BackendStandIn(0);
    }

    /**
     * Starts on a free port and points the app at it (system property {@code evnotec.server}); sets
     * {@code http.agent} when unset, as Android always does (the app's header interceptor reads it).
     */
    public static BackendStandIn startForApp() throws IOException {
        BackendStandIn server = start();
        System.setProperty("evnotec.server", server.baseUrl());
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        }
        return server;
    }

    /** Scheme, host and port for the app's setting {@code evnotec.server}. */
    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    /** Stops; the app's setting keeps pointing at this closed port, so late requests never leave localhost. */
    public void stop() {
        http.stop(0);
    }

    // ---- set by the run or the tests ----

    public synchronized int addAccount(String phone, String password, String nickname) {
        Account a = new Account();
        a.id = nextId++;
        a.phone = phone;
        a.passwordMd5 = md5Hex(password.getBytes(StandardCharsets.UTF_8));
        a.nickname = nickname;
        a.userKey = randomText(16);
        accounts.put(phone, a);
        return a.id;
    }

    /** A code the SoundBack app would hand over for this account; good for one login. */
    public synchronized String issueSoundBackCode(String phone) {
        String code = randomText(24);
        soundBackCodes.put(code, account(phone));
        return code;
    }

    /** Membership end dates (yyyy-MM-dd); null removes it. Only tests call these. */
    public synchronized void setVipEndTime(String phone, String endTime) {
        account(phone).endTime = endTime;
    }

    public synchronized void setVoiceEndTime(String phone, String voiceEndTime) {
        account(phone).voiceEndTime = voiceEndTime;
    }

    /** Makes every token of this account stale. */
    public synchronized void expireTokens(String phone) {
        tokens.values().removeIf(a -> a == account(phone));
    }

    public synchronized void approveInnerTestCode(String code) {
        approvedInnerTestCodes.add(code);
    }

    public synchronized String innerTestCodeOf(String phone, String imeis) {
        return innerTestCodes.get(account(phone).id + "|" + imeis);
    }

    public synchronized void setCrossDeviceClip(String phone, String text) {
        account(phone).crossDeviceClip = text;
    }

    public synchronized int addCellDict(String name, String remarks, int wordCount, byte[] file) {
        int id = nextId++;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", id);
        d.put("name", name);
        d.put("remarks", remarks);
        d.put("wordCount", wordCount);
        d.put("downCount", 0);
        d.put("url", baseUrl() + "/files/cell/" + id);
        d.put("updateTime", now());
        cellDicts.add(d);
        cellDictFiles.put(id, file.clone());
        return id;
    }

    /** A regional word bank of the older version, served at /v2/WordBank/level1/level2/city. */
    public synchronized void addWordBank(String level1, String level2, String city, byte[] file) {
        wordBanks.put(level1 + "/" + level2 + "/" + city, file.clone());
    }

    public synchronized int downCount(int cellDictId) {
        Map<String, Object> d = cellDict(cellDictId);
        return d == null ? -1 : (Integer) d.get("downCount");
    }

    public synchronized void setLatestApp(String appName, String verName, int verCode, String updateLog, byte[] apkFile) {
        latestApp = new LinkedHashMap<>();
        latestApp.put("appVerId", nextId++);
        latestApp.put("appName", appName);
        latestApp.put("verName", verName);
        latestApp.put("verCode", verCode);
        latestApp.put("updateLog", updateLog);
        latestApp.put("downUrl", baseUrl() + "/files/apk/" + verCode + ".apk");
        apk = apkFile.clone();
    }

    public synchronized void addAsrEngine(String packageName, String label, boolean enabled) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("packageName", packageName);
        e.put("label", label);
        e.put("enabled", enabled);
        asrEngines.add(e);
    }

    public synchronized String settingsOf(String phone) {
        return account(phone).settings;
    }

    public synchronized byte[] userDictOf(String phone) {
        byte[] b = account(phone).userDict;
        return b == null ? null : b.clone();
    }

    public synchronized List<String> cloudClipsOf(String phone) {
        List<String> texts = new ArrayList<>();
        for (Map<String, Object> c : account(phone).clips) {
            texts.add((String) c.get("clipData"));
        }
        return texts;
    }

    // ---- ASR tokens (speech stand-in) ----

    /** The app id the Sauc token answer names; the speech stand-in requires it. */
    public static final String SAUC_APP_ID = "7300000001";
    /** Path of the Qwen WebSocket the Qwen token answer points at (served by the speech stand-in). */
    public static final String QWEN_ASR_PATH = "/qwen/asr";
    private final Map<String, Long> asrTokens = new HashMap<>(); // token -> expiry (ms)

    /** Whether this ASR token was issued here (to an SVIP account) and has not expired. */
    public synchronized boolean asrTokenValid(String token) {
        Long expiry = asrTokens.get(token);
        return expiry != null && System.currentTimeMillis() < expiry;
    }

    /**
     * The token answer in the form each manager decodes: Qwen {token, url, expiredTime}, Sauc
     * {token, appId, expiredTime, points}, the token as Base64 of itself plus one character and the
     * expiry in milliseconds; the Tencent answer keeps its form.
     */
    private Map<String, Object> asrToken(String path) {
        Map<String, Object> t = new LinkedHashMap<>();
        if (path.equals("/v2/ime/asr/getAsrToken")) {
            t.put("token", randomText(32));
            t.put("expiredTime", System.currentTimeMillis() / 1000 + 1800);
            return t;
        }
        String token = randomText(32);
        long expiry = System.currentTimeMillis() + 30 * 60 * 1000;
        asrTokens.put(token, expiry);
        t.put("token", Base64.getEncoder().encodeToString((token + randomText(1)).getBytes(StandardCharsets.UTF_8)));
        t.put("expiredTime", expiry);
        if (path.equals("/aitt/asr/getQwenToken")) {
            t.put("url", System.getProperty("evnotec.server", baseUrl()).replaceFirst("^http", "ws") + QWEN_ASR_PATH);
        } else {
            t.put("appId", SAUC_APP_ID);
            t.put("points", 100);
        }
        return t;
    }

    // ---- the app's endpoints ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request req = new Request(ex);
            synchronized (this) {
                route(req);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(Request r) throws IOException {
        String path = r.ex.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            file(r, path.substring(7));
            return;
        }
        if (path.startsWith("/v2/") && olderModule(r, path.substring(4))) {
            return;
        }
        if (path.equals("/vivogpt/completions")) {
            completions(r);
            return;
        }
        if (!signed(r)) {
            result(r, 400, "签名错误", null);
            return;
        }
        switch (path) {
            case "/v2/ime/user/login": {
                Account a = accounts.get(r.param("phone"));
                if (a == null || !a.passwordMd5.equalsIgnoreCase(r.param("password"))) {
                    result(r, 1, "手机号或密码错误", null);
                } else {
                    result(r, 0, "登录成功", user(a, newToken(a)));
                }
                return;
            }
            case "/v2/ime/user/loginByCode": {
                Account a = soundBackCodes.remove(r.param("code"));
                if (a == null) {
                    result(r, 1, "授权码无效或已过期", null);
                } else {
                    result(r, 0, "登录成功", user(a, newToken(a)));
                }
                return;
            }
            case "/v2/app/latest":
                if (latestApp == null || !"com.evnotec.inputmethod".equals(r.query.get("packageName"))) {
                    result(r, 1, "暂无版本信息", null);
                } else {
                    result(r, 0, "成功", latestApp);
                }
                return;
            case "/v2/ime/cellDict/list":
                result(r, 0, "成功", cellDicts);
                return;
            case "/v2/ime/cellDict/addDownCount": {
                Map<String, Object> d = cellDict(r.intParam("id"));
                if (d == null) {
                    result(r, 1, "词库不存在", null);
                } else {
                    d.put("downCount", (Integer) d.get("downCount") + 1);
                    result(r, 0, "成功", String.valueOf(d.get("downCount")));
                }
                return;
            }
            case "/aitt/asr/getAsrEngines":
                result(r, 0, "成功", asrEngines);
                return;
            default:
                break;
        }
        Account a = tokens.get(r.ex.getRequestHeaders().getFirst("Evnotec-Token"));
        if (a == null) {
            result(r, 403, "登录已失效，请重新登录", null);
            return;
        }
        switch (path) {
            case "/v2/ime/user/info":
                result(r, 0, "成功", user(a, null));
                break;
            case "/v2/ime/user/logout":
                tokens.remove(r.ex.getRequestHeaders().getFirst("Evnotec-Token"));
                result(r, 0, "已退出登录", "");
                break;
            case "/v2/ime/user/refresh":
                tokens.remove(r.ex.getRequestHeaders().getFirst("Evnotec-Token"));
                result(r, 0, "成功", newToken(a));
                break;
            case "/v2/ime/setting/get": {
                Map<String, Object> b = new LinkedHashMap<>();
                b.put("content", a.settings);
                b.put("time", a.settingsTime);
                b.put("userDictPath", a.userDict == null ? null : baseUrl() + "/files/dict/" + a.id);
                b.put("userDictTime", a.userDictTime);
                b.put("userKey", a.userKey);
                result(r, 0, "成功", b);
                break;
            }
            case "/v2/ime/setting/save": {
                String content = r.param("content");
                if (content == null || content.isEmpty()) {
                    result(r, 1, "备份内容为空", null);
                } else {
                    a.settings = content;
                    a.settingsTime = now();
                    result(r, 0, "成功", "备份成功");
                }
                break;
            }
            case "/v2/ime/setting/saveUserDict": {
                byte[] file = r.multipartFile("file");
                if (file == null || file.length == 0) {
                    result(r, 1, "备份文件为空", null);
                } else {
                    a.userDict = file;
                    a.userDictTime = now();
                    result(r, 0, "成功", "备份成功");
                }
                break;
            }
            case "/v2/clip/list": {
                List<Map<String, Object>> list = new ArrayList<>(a.clips);
                Collections.reverse(list);
                result(r, 0, "成功", list);
                break;
            }
            case "/v2/clip/add":
                addClip(r, a);
                break;
            case "/v2/clip/delete": {
                int id = r.intParam("id");
                boolean removed = a.clips.removeIf(c -> (Integer) c.get("id") == id);
                result(r, removed ? 0 : 1, removed ? "删除成功" : "内容不存在", removed);
                break;
            }
            case "/clip/clip/get":
                result(r, 0, "成功", a.crossDeviceClip == null ? "" : encodeClip(a.crossDeviceClip));
                break;
            case "/v2/ime/alpha/code": {
                String imeis = r.param("imeis");
                if (imeis == null || imeis.isEmpty()) {
                    result(r, 1, "设备信息为空", null);
                } else {
                    result(r, 0, "成功", innerTestCodes.computeIfAbsent(a.id + "|" + imeis, k -> randomText(8)));
                }
                break;
            }
            case "/v2/ime/alpha/verifyQ": {
                String code = innerTestCodes.get(a.id + "|" + r.param("imeis"));
                result(r, 0, "成功", code != null && approvedInnerTestCodes.contains(code));
                break;
            }
            case "/v2/ime/asr/getAsrToken":
            case "/aitt/asr/getAsrInfo":
            case "/aitt/asr/getQwenToken":
                if (!inForce(a.voiceEndTime)) {
                    result(r, 1, "语音输入包未开通", null);
                } else {
                    result(r, 0, "成功", asrToken(path));
                }
                break;
            case "/v2/ime/misc/vahl":
            case "/v2/trans/vivo":
                aiTool(r, path);
                break;
            default:
                send(r.ex, 404, "text/plain", new byte[0]);
        }
    }

    // ---- AI rewrite, spelling correction and translation (network.VivoGPTClient) ----

    /** The gateway header vahl handed out, by requestId; each is good for one completions call. */
    private final Map<String, String> aiGatewayKeys = new HashMap<>();
    /** The client's language codes (VivoGPTClient.getLang): 3 Chinese, 4 English, 5 Japanese, 6 Korean. */
    private static final List<String> LANGUAGES = List.of("", "", "", "zh", "en", "ja", "ko");

    /**
     * Behind the token. vahl: the headers for the completions call of one requestId. trans/vivo: no
     * translator stands here, so the answer is the query itself marked with its language pair.
     */
    private void aiTool(Request r, String path) {
        if (path.endsWith("/vahl")) {
            String requestId = r.param("requestId");
            if (requestId == null || requestId.isEmpty()) {
                result(r, 1, "requestId 为空", null);
                return;
            }
            String key = "Bearer " + randomText(32);
            aiGatewayKeys.put(requestId, key);
            result(r, 0, "成功", Collections.singletonMap("Authorization", key));
            return;
        }
        String query = r.param("query");
        int from = r.intParam("from");
        int to = r.intParam("to");
        if (query == null || query.isEmpty() || from < 3 || from > 6 || to < 3 || to > 6) {
            result(r, 1, "参数错误", null);
        } else {
            result(r, 0, "成功", "[" + LANGUAGES.get(from) + "→" + LANGUAGES.get(to) + "] " + query);
        }
    }

    /** The completions body the client sends (VivoGPTClient.makeData), as far as it is read here. */
    private static final class Completion {
        List<Map<String, String>> messages;
    }

    /**
     * The model gateway: only with the header vahl gave for this requestId (else 401). No model stands
     * here, so it answers the last user message as it came, as a one-element JSON array of
     * {@code {type, text}} in {@code data.content}, the form the client reads.
     */
    private void completions(Request r) throws IOException {
        String key = aiGatewayKeys.remove(String.valueOf(r.query.get("requestId")));
        if (key == null || !key.equals(r.ex.getRequestHeaders().getFirst("Authorization"))) {
            send(r.ex, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Completion c = gson.fromJson(new String(r.body, StandardCharsets.UTF_8), Completion.class);
        String text = null;
        for (Map<String, String> m : c == null || c.messages == null ? List.<Map<String, String>>of() : c.messages) {
            if ("user".equals(m.get("role"))) {
                text = m.get("content");
            }
        }
        if (text == null || text.isEmpty()) {
            result(r, 1, "消息为空", null);
            return;
        }
        Map<String, String> part = new LinkedHashMap<>();
        part.put("type", "text");
        part.put("text", text);
        result(r, 0, "成功", Collections.singletonMap("content", gson.toJson(List.of(part))));
    }

    /** The older version's paths (under /v2/); false when the path is none of them. */
    private boolean olderModule(Request r, String path) throws IOException {
        if (path.startsWith("WordBank/")) {
            byte[] file = wordBanks.get(path.substring(9));
            if (file == null) {
                send(r.ex, 404, "text/plain", "词库不存在".getBytes(StandardCharsets.UTF_8));
            } else {
                send(r.ex, 200, "application/octet-stream", file);
            }
            return true;
        }
        if (path.equals("user/login")) {
            Account a = accounts.get(r.param("phone"));
            if (a == null || !a.passwordMd5.equalsIgnoreCase(r.param("password"))) {
                result(r, 1, "手机号或密码错误", null);
            } else {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("token", newToken(a));
                data.put("user", olderUser(a));
                result(r, 0, "登录成功", data);
            }
            return true;
        }
        if (!path.startsWith("user/") && !path.startsWith("im/")) {
            return false;
        }
        String token = r.ex.getRequestHeaders().getFirst("Evnotec-Token");
        Account a = tokens.get(token);
        if (a == null) {
            result(r, 403, "登录已失效，请重新登录", null);
            return true;
        }
        switch (path) {
            case "user/logout":
                tokens.remove(token);
                result(r, 0, "已退出登录", "");
                return true;
            case "user/info":
                result(r, 0, "成功", olderUser(a));
                return true;
            case "im/getDict":
                if (a.olderDict == null) {
                    result(r, 1, "暂无备份", null);
                } else {
                    Map<String, String> b = new LinkedHashMap<>();
                    b.put("content", a.olderDict);
                    b.put("time", a.olderDictTime);
                    result(r, 0, "成功", b);
                }
                return true;
            case "im/saveDict": {
                byte[] file = r.multipartFile("file");
                if (file == null || file.length == 0) {
                    result(r, 1, "备份文件为空", null);
                } else {
                    a.olderDict = new String(file, StandardCharsets.UTF_8);
                    a.olderDictTime = OffsetDateTime.now().format(ISO_TIME);
                    result(r, 0, "成功", "备份成功");
                }
                return true;
            }
            default:
                return false;
        }
    }

    private static Map<String, Object> olderUser(Account a) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("nickname", a.nickname);
        u.put("phone", a.phone);
        return u;
    }

    private void addClip(Request r, Account a) {
        String text = r.param("text");
        if (text == null || text.isEmpty()) {
            result(r, 1, "内容为空", false);
            return;
        }
        if ("true".equals(r.param("isAppend")) && !a.clips.isEmpty()) {
            Map<String, Object> last = a.clips.get(a.clips.size() - 1);
            last.put("clipData", last.get("clipData") + text);
            last.put("updateTime", System.currentTimeMillis());
        } else {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", nextId++);
            c.put("userId", a.id);
            c.put("updateTime", System.currentTimeMillis());
            c.put("clipData", text);
            a.clips.add(c);
        }
        result(r, 0, "成功", true);
    }

    private void file(Request r, String name) throws IOException {
        byte[] body = null;
        if (name.startsWith("apk/") && latestApp != null
                && name.equals("apk/" + latestApp.get("verCode") + ".apk")) {
            body = apk;
        } else if (name.startsWith("cell/")) {
            body = cellDictFiles.get(Integer.parseInt(name.substring(5)));
        } else if (name.startsWith("dict/")) {
            Account a = tokens.get(r.ex.getRequestHeaders().getFirst("Evnotec-Token"));
            if (a == null || !name.equals("dict/" + a.id)) {
                send(r.ex, 403, "text/plain", "无权访问".getBytes(StandardCharsets.UTF_8));
                return;
            }
            body = a.userDict;
        }
        if (body == null) {
            send(r.ex, 404, "text/plain", "文件不存在".getBytes(StandardCharsets.UTF_8));
        } else {
            send(r.ex, 200, "application/octet-stream", body);
        }
    }

    /** The check the app's HeaderParamsAddInterceptor makes possible: MD5 over the signed set. */
    private boolean signed(Request r) {
        Map<String, String> p = new HashMap<>();
        String type = r.contentType();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            p.putAll(r.form);
        } else if ("GET".equals(r.ex.getRequestMethod()) || type.startsWith("multipart/")) {
            p.putAll(r.query);
        }
        p.put("app_id", r.query.get("app_id"));
        p.put("Millis", r.query.get("Millis"));
        List<String> keys = new ArrayList<>(p.keySet());
        keys.sort(String.CASE_INSENSITIVE_ORDER);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            String v = p.get(k);
            if (v != null && !v.isEmpty()) {
                sb.append(k).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8)).append('&');
            }
        }
        sb.append("key=").append(APP_KEY);
        String sign = md5Hex(sb.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase();
        return sign.equals(r.ex.getRequestHeaders().getFirst("sign"));
    }

    private Map<String, Object> user(Account a, String token) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("userId", a.id);
        u.put("nickname", a.nickname);
        u.put("phone", a.phone);
        u.put("endTime", a.endTime);
        u.put("voiceEndTime", a.voiceEndTime);
        u.put("token", token);
        u.put("imeUse", inForce(a.endTime));
        u.put("voiceUse", inForce(a.voiceEndTime));
        return u;
    }

    private static boolean inForce(String endDate) {
        return endDate != null && !LocalDate.parse(endDate.substring(0, 10)).isBefore(LocalDate.now());
    }

    /** '0' + Base64 of the UTF-8 text, or '1' + Base64 of its gzip when that is shorter. */
    private static String encodeClip(String text) throws IOException {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bo)) {
            gz.write(plain);
        }
        byte[] zipped = bo.toByteArray();
        return zipped.length < plain.length
                ? "1" + Base64.getEncoder().encodeToString(zipped)
                : "0" + Base64.getEncoder().encodeToString(plain);
    }

    private String newToken(Account a) {
        String token = randomText(32);
        tokens.put(token, a);
        return token;
    }

    private Account account(String phone) {
        Account a = accounts.get(phone);
        if (a == null) {
            throw new IllegalArgumentException("no account " + phone);
        }
        return a;
    }

    private Map<String, Object> cellDict(int id) {
        for (Map<String, Object> d : cellDicts) {
            if ((Integer) d.get("id") == id) {
                return d;
            }
        }
        return null;
    }

    private String randomText(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789abcdefghijkmnpqrstuvwxyz";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void result(Request r, int code, String msg, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
        try {
            send(r.ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** One request: query, form fields and body as Retrofit sends them. */
    private static final class Request {
        final HttpExchange ex;
        final byte[] body;
        final Map<String, String> query;
        final Map<String, String> form;

        Request(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.body = ex.getRequestBody().readAllBytes();
            this.query = decode(ex.getRequestURI().getRawQuery());
            this.form = contentType().startsWith("application/x-www-form-urlencoded")
                    ? decode(new String(body, StandardCharsets.UTF_8)) : Collections.emptyMap();
        }

        String contentType() {
            String t = ex.getRequestHeaders().getFirst("Content-Type");
            return t == null ? "" : t;
        }

        String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        int intParam(String name) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        /** The bytes of the multipart part with this form name. */
        byte[] multipartFile(String name) {
            int b = contentType().indexOf("boundary=");
            if (b < 0) {
                return null;
            }
            byte[] delimiter = ("--" + contentType().substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int headerStart = pos + delimiter.length + 2;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
                int next = headerEnd < 0 ? -1 : indexOf(body, delimiter, headerEnd + 4);
                if (headerEnd < 0 || next < 0) {
                    return null;
                }
                String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
                if (headers.contains("name=\"" + name + "\"")) {
                    byte[] part = new byte[next - 2 - (headerEnd + 4)];
                    System.arraycopy(body, headerEnd + 4, part, 0, part.length);
                    return part;
                }
                pos = next;
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        private static Map<String, String> decode(String raw) {
            Map<String, String> map = new HashMap<>();
            if (raw == null || raw.isEmpty()) {
                return map;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
            return map;
        }
    }

    /**
     * Runs alone: {@code [port] [phone password]} makes an account (with a SoundBack code) when
     * given, then serves until stopped.
     */
    public static void main(String[] args) throws Exception {
        BackendStandIn server = new BackendStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 2) {
            server.addAccount(args[1], args[2], args[1]);
            System.out.println("account " + args[1] + ", SoundBack code " + server.issueSoundBackCode(args[1]));
        }
        System.out.println("backend stand-in at " + server.baseUrl() + " (set -Devnotec.server=" + server.baseUrl() + ")");
        Thread.currentThread().join();
    }
}
