/*
 * Stand-in for the app's server (UrlConfig host, /api/), for Qiniu's upload host and bucket, and for
 * the upgrade download host, written from the app's calls. It runs on
 * loopback with in-memory state; the tag catalogue and the latest version come from the data files
 * tags.json and versions.json (classpath /stubserver/).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One HttpServer on 127.0.0.1. Paths: /api/... (the app's API), POST / (Qiniu form upload),
 * /uploads/KEY (bucket), /downloads/FILE (upgrade files), /sharings/CODE, /invitation/UID,
 * /about.html, and the stand-in-only /stub/sms?mobile=M (latest SMS code).
 */
public class StubServer implements HttpHandler {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String ACCESS_KEY = "stub-access-key", BUCKET = "babygrowth";
    static final int SMS_PER_HOUR = 5;
    static final long SMS_TTL_MS = 10 * 60 * 1000L, UPLOAD_TOKEN_TTL_S = 3600;

    // ---- state (guarded by this) ----
    static class User { int id; String name, avatar = "", gender = "", mobile = "", created_at, updated_at; transient String wechat; }
    static class Session { User user; String access, refresh; long expires; }
    static class Sms { String mobile, action, code; long sent; }
    static class Baby { int id, user_id; String name, avatar = "", gender, birthday; int tag_finished, tag_count, album_count, family_members_count;
        String created_at, updated_at; transient String code, uid; }
    static class Member { int id, baby_id, user_id; String user_name, user_avatar, user_gender, nick_name, role; int access_times;
        String last_access_time, created_at, updated_at; }
    static class Album { int id, baby_id, user_id, creator_id; String creator_name; int tag_id; String title = "", description = "", cover,
        baby_time = "", type = "image"; int sort_weight; String created_at, updated_at; List<String> photos = new ArrayList<>(); transient long created; }
    static class Stored { byte[] data; String type, hash; }
    static class Sharing { int album_id; String cover; }
    static class PeriodDef { int id; String name, description; Integer from_months, to_months; }
    static class TagDef { int tag_id, baby_time_months, period_id; String tag_name, tag_description, baby_time; }
    static class Catalogue { List<PeriodDef> periods; List<TagDef> tags; }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Session> byAccess = new HashMap<>(), byRefresh = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();           // mobile|action -> pending code
    private final Map<String, Sms> lastSms = new HashMap<>();       // mobile -> last sent
    private final Map<String, List<Long>> sends = new HashMap<>();  // mobile -> send times (rate limit)
    private final Map<String, String[]> validations = new HashMap<>(); // validation token -> {mobile, action}
    private final Map<Integer, Baby> babies = new LinkedHashMap<>();
    private final Map<Integer, Member> members = new LinkedHashMap<>();
    private final Map<Integer, Album> albums = new LinkedHashMap<>();
    private final Map<String, Sharing> sharings = new HashMap<>();  // code -> album and its own cover
    private final Map<Integer, JsonElement> devices = new HashMap<>(); // user id -> last device object
    private final Map<String, Stored> files = new HashMap<>();      // bucket key -> file
    private int userSeq, babySeq, memberSeq, albumSeq;
    private long tokenLifetime = 7 * 24 * 3600;

    private final Catalogue catalogue = load("tags.json", Catalogue.class);
    private final JsonObject versions = load("versions.json", JsonObject.class);
    private final SecureRandom random = new SecureRandom();
    private final byte[] secretKey = new byte[20];
    private HttpServer http;
    private ExecutorService executor;

    // ---- Java API for tests and the launcher ----

    /** Starts a stand-in on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.random.nextBytes(s.secretKey);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s);
        s.executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    /** Value for the system property babygrowth.server, e.g. http://127.0.0.1:8080 */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); executor.shutdownNow(); }

    /** Latest SMS code "sent" to mobile (any action), or null. */
    public synchronized String latestSmsCode(String mobile) { Sms s = lastSms.get(mobile); return s == null ? null : s.code; }

    /** Lifetime of access tokens issued from now on (seconds; negative gives already expired tokens). */
    public synchronized void setTokenLifetime(long seconds) { tokenLifetime = seconds; }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at " + s.baseUrl() + "  (run the app with -Dbabygrowth.server=" + s.baseUrl() + ")");
    }

    // ---- plumbing ----

    static class ApiError extends RuntimeException {
        final int status; final String field;
        ApiError(int status, String field, String message) { super(message); this.status = status; this.field = field; }
    }
    static ApiError fail(int status, String message) { return new ApiError(status, null, message); }
    static ApiError invalid(String field, String message) { return new ApiError(422, field, message); }

    static class Reply {
        int status = 200; byte[] body = new byte[0]; String type = "application/json; charset=utf-8";
        final Map<String, String> headers = new LinkedHashMap<>();
        Reply(int status, Object json) { this.status = status; if (json != null) body = GSON.toJson(json).getBytes(StandardCharsets.UTF_8); }
        Reply(byte[] body, String type) { this.body = body; this.type = type; }
    }
    static Reply html(String title, String body) {
        return new Reply(("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        Reply reply;
        try {
            reply = route(ex, method, path);
        } catch (ApiError e) {
            Map<String, Object> err = new LinkedHashMap<>();
            err.put("message", e.status == 422 ? "The given data was invalid." : e.getMessage());
            if (e.status == 422) err.put("errors", Collections.singletonList(obj("field", e.field, "message", e.getMessage())));
            reply = new Reply(e.status, err);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, obj("message", "Server Error: " + e));
        }
        log(method + " " + ex.getRequestURI() + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        boolean empty = reply.body.length == 0 || "HEAD".equals(method);
        ex.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) { if (!empty) out.write(reply.body); }
    }

    private Reply route(HttpExchange ex, String method, String path) throws Exception {
        if (path.startsWith("/api/")) {
            String rel = path.substring(5);
            List<Integer> ids = new ArrayList<>();
            Matcher m = Pattern.compile("(?<=^|/)-?\\d+(?=/|$)").matcher(rel);
            while (m.find()) ids.add(Integer.parseInt(m.group()));
            String key = method + " " + m.replaceAll("#");
            JsonObject body = jsonBody(ex);
            Map<String, String> q = query(ex);
            synchronized (this) { return api(key, ids, body, q, ex); }
        }
        if (method.equals("POST") && path.equals("/")) {
            byte[] raw = readAll(ex.getRequestBody());
            synchronized (this) { return qiniuUpload(ex.getRequestHeaders().getFirst("Content-Type"), raw); }
        }
        if (!method.equals("GET") && !method.equals("HEAD")) throw fail(405, "Method Not Allowed");
        synchronized (this) { return pages(path, query(ex)); }
    }

    private Reply api(String key, List<Integer> ids, JsonObject b, Map<String, String> q, HttpExchange ex) {
        int id0 = ids.isEmpty() ? 0 : ids.get(0);
        switch (key) {
            // ---- auth ----
            case "POST captcha": return sendCaptcha(req(b, "mobile"), req(b, "action"));
            case "POST captcha/validation": return validateCaptcha(req(b, "mobile"), req(b, "action"), req(b, "captcha"));
            case "POST auth/token": return authToken(req(b, "type"), req(b, "openid"), req(b, "token"), b.get("device"));
            case "POST auth/binding": {
                User me = me(ex);
                String mobile = req(b, "openid");
                useValidation(req(b, "token"), mobile, "binding");
                for (User u : users.values())
                    if (u != me && mobile.equals(u.mobile)) throw invalid("openid", "该手机号已绑定其他账号");
                me.mobile = mobile;
                me.updated_at = now();
                return new Reply(200, me);
            }
            // ---- users / devices ----
            case "GET users/#": return new Reply(200, self(ex, id0));
            case "PATCH users/#": {
                User me = self(ex, id0);
                String name = str(b, "name"), gender = str(b, "gender"), avatar = str(b, "avatar");
                if (name != null && name.trim().isEmpty()) throw invalid("name", "昵称至少一个字符");
                if (gender != null) checkGender(gender);
                if (name != null) me.name = name.trim();
                if (gender != null) me.gender = gender;
                if (avatar != null) me.avatar = avatar;
                me.updated_at = now();
                return new Reply(200, me);
            }
            case "PUT devices": devices.put(me(ex).id, b); return new Reply(200, b);
            // ---- babies ----
            case "GET babys": {
                User me = me(ex);
                List<Baby> list = new ArrayList<>();
                for (Baby baby : babies.values()) if (member(baby.id, me.id) != null) list.add(view(baby));
                return new Reply(200, list);
            }
            case "POST babys": {
                User me = me(ex);
                Baby baby = new Baby();
                baby.name = req(b, "name").trim();
                if (baby.name.isEmpty()) throw invalid("name", "请填写宝宝昵称");
                baby.gender = checkGender(req(b, "gender"));
                baby.birthday = date("birthday", req(b, "birthday")).toString();
                baby.id = ++babySeq;
                baby.user_id = me.id;
                baby.created_at = baby.updated_at = now();
                babies.put(baby.id, baby);
                addMember(baby, me, "owner");
                return new Reply(201, view(baby));
            }
            case "GET babys/#": return new Reply(200, view(baby(ex, id0)));
            case "PUT babys/#": {
                Baby baby = baby(ex, id0);
                String name = str(b, "name"), gender = str(b, "gender"), birthday = str(b, "birthday"), avatar = str(b, "avatar");
                if (name != null && name.trim().isEmpty()) throw invalid("name", "请填写宝宝昵称");
                if (gender != null) baby.gender = checkGender(gender);
                if (birthday != null) baby.birthday = date("birthday", birthday).toString();
                if (name != null) baby.name = name.trim();
                if (avatar != null) baby.avatar = avatar;
                baby.updated_at = now();
                return new Reply(200, view(baby));
            }
            // ---- family members ----
            case "GET babys/#/family_members": {
                Baby baby = baby(ex, id0);
                List<Member> list = new ArrayList<>();
                for (Member mb : members.values()) if (mb.baby_id == baby.id) list.add(view(mb));
                list.sort(Comparator.comparing((Member mb) -> !"owner".equals(mb.role)).thenComparingInt(mb -> mb.id));
                return new Reply(200, list);
            }
            case "GET babys/#/family_members/invitation": {
                Baby baby = baby(ex, id0);
                if (baby.code == null) {
                    do baby.code = String.format("%06d", random.nextInt(1000000)); while (babyByCode(baby.code) != baby);
                    baby.uid = hex(8);
                }
                return new Reply(200, obj("code", baby.code, "uid", baby.uid, "baby_id", baby.id));
            }
            case "POST family_members": {
                User me = me(ex);
                Baby baby = babyByCode(req(b, "invitation_code").trim());
                if (baby == null) throw invalid("invitation_code", "邀请码无效");
                boolean joined = member(baby.id, me.id) == null;
                if (joined) addMember(baby, me, "member");
                return new Reply(joined ? 201 : 200, view(baby));
            }
            case "GET family_members/#": {
                Member mb = members.get(id0);
                if (mb == null) throw fail(404, "家庭成员不存在");
                baby(ex, mb.baby_id);
                return new Reply(200, view(mb));
            }
            case "PUT babys/#/family_members/#": {
                Member mb = changeableMember(ex, id0, ids.get(1));
                String nick = req(b, "nick_name").trim();
                if (nick.isEmpty()) throw invalid("nick_name", "请填写称呼");
                mb.nick_name = nick;
                mb.updated_at = now();
                return new Reply(200, view(mb));
            }
            case "DELETE babys/#/family_members/#": {
                Member mb = changeableMember(ex, id0, ids.get(1));
                if ("owner".equals(mb.role)) throw fail(403, "创建者不能退出或被移除");
                members.remove(mb.id);
                return new Reply(204, null);
            }
            // ---- tags ----
            case "GET babys/#/tags": {
                Baby baby = baby(ex, id0);
                List<Map<String, Object>> list = new ArrayList<>();
                for (TagDef t : catalogue.tags) list.add(tag(t, baby.id, tagAlbum(baby.id, t.tag_id)));
                return new Reply(200, list);
            }
            case "GET tags/recommend": {
                me(ex);
                LocalDate birthday = date("baby_birthday", q.get("baby_birthday"));
                long months = Math.max(0, Period.between(birthday, LocalDate.now()).toTotalMonths());
                List<Map<String, Object>> list = new ArrayList<>();
                for (TagDef t : catalogue.tags) {
                    PeriodDef p = period(t.period_id);
                    if (p.from_months != null && p.from_months <= months && months < p.to_months) list.add(tag(t, 0, null));
                }
                return new Reply(200, list);
            }
            // ---- albums ----
            case "GET babys/#/albums": {
                Baby baby = baby(ex, id0);
                int offset = Math.max(0, num(q, "offset", 0)), limit = num(q, "limit", -1);
                String since = q.get("refresh_time");
                List<Album> list = new ArrayList<>();
                for (Album a : albums.values())
                    if (a.baby_id == baby.id && (since == null || a.created / 1000 <= Long.parseLong(since))) list.add(view(a));
                list.sort(Comparator.comparingInt((Album a) -> -a.sort_weight).thenComparingLong(a -> -a.created).thenComparingInt(a -> -a.id));
                Reply r = new Reply(200, list.subList(Math.min(offset, list.size()),
                        limit < 0 ? list.size() : (int) Math.min(list.size(), (long) offset + limit)));
                r.headers.put("X-Total-Count", String.valueOf(list.size()));
                return r;
            }
            case "POST babys/#/albums": {
                User me = me(ex);
                Baby baby = baby(ex, id0);
                Album a = new Album();
                a.id = ++albumSeq;
                a.baby_id = baby.id;
                a.user_id = a.creator_id = me.id;
                a.created = System.currentTimeMillis();
                a.created_at = a.updated_at = now();
                fillAlbum(a, b);
                albums.put(a.id, a);
                return new Reply(201, view(a));
            }
            case "GET albums/#": return new Reply(200, view(album(ex, id0)));
            case "PUT albums/#": {
                Album a = album(ex, id0);
                fillAlbum(a, b);
                a.updated_at = now();
                return new Reply(200, view(a));
            }
            case "DELETE albums/#": albums.remove(album(ex, id0).id); return new Reply(204, null);
            case "POST oplogs/albums": {
                User me = me(ex);
                Member mb = member(baby(ex, num(b, "baby_id")).id, me.id);
                mb.access_times++;
                mb.last_access_time = now();
                return new Reply(201, view(mb));
            }
            // ---- sharing, files, versions ----
            case "POST sharings": {
                Sharing sh = new Sharing();
                sh.album_id = album(ex, num(b, "album_id")).id;
                sh.cover = str(b, "cover");
                String code = hex(8);
                sharings.put(code, sh);
                return new Reply(201, obj("sharing_url", baseUrl() + "/sharings/" + code));
            }
            case "GET files/uploadToken": me(ex); return new Reply(200, obj("token", uploadToken(BUCKET)));
            case "GET versions/latest": {
                String current = q.get("current_version");
                if (current == null || !current.matches("\\d+(\\.\\d+)*")) throw invalid("current_version", "版本号格式不正确");
                JsonObject v = versions.has(String.valueOf(q.get("os"))) ? versions.getAsJsonObject(q.get("os")) : null;
                if (v == null) return new Reply(200, obj("upgrade", "no"));
                Map<String, Object> version = new LinkedHashMap<>();
                version.put("version", v.get("version").getAsString());
                version.put("url", baseUrl() + "/downloads/" + v.get("file").getAsString());
                for (String k : new String[]{"force_app_version", "title", "intro"}) version.put(k, v.get(k).getAsString());
                return new Reply(200, obj("upgrade", compareVersions(current, v.get("version").getAsString()) < 0 ? "yes" : "no", "version", version));
            }
            default: throw fail(404, "Not Found");
        }
    }

    // ---- auth ----

    private Reply sendCaptcha(String mobile, String action) {
        if (!mobile.matches("1\\d{10}")) throw invalid("mobile", "手机号格式不正确");
        if (!action.equals("login") && !action.equals("binding")) throw invalid("action", "action 不正确");
        long t = System.currentTimeMillis();
        List<Long> times = sends.computeIfAbsent(mobile, k -> new ArrayList<>());
        times.removeIf(x -> x < t - 3600_000L);
        if (times.size() >= SMS_PER_HOUR) throw fail(429, "短信发送超额，请过一小时再来");
        times.add(t);
        Sms s = new Sms();
        s.mobile = mobile; s.action = action; s.sent = t;
        s.code = String.format("%06d", random.nextInt(1000000));
        sms.put(mobile + "|" + action, s);
        lastSms.put(mobile, s);
        log("SMS to " + mobile + " (" + action + "): " + s.code);
        return new Reply(200, obj("message", "验证码已发送"));
    }

    private Reply validateCaptcha(String mobile, String action, String code) {
        Sms s = sms.get(mobile + "|" + action);
        if (s == null || System.currentTimeMillis() - s.sent > SMS_TTL_MS || !s.code.equals(code)) throw invalid("captcha", "验证码错误");
        sms.remove(mobile + "|" + action);
        String token = hex(20);
        validations.put(token, new String[]{mobile, action});
        return new Reply(200, obj("mobile", mobile, "token", token));
    }

    private void useValidation(String token, String mobile, String action) {
        String[] v = validations.get(token);
        if (v == null || !v[0].equals(mobile) || !v[1].equals(action)) throw invalid("token", "验证已失效，请重新获取验证码");
        validations.remove(token);
    }

    private Reply authToken(String type, String openid, String token, JsonElement device) {
        User user = null;
        switch (type) {
            case "mobile":
                useValidation(token, openid, "login");
                for (User u : users.values()) if (openid.equals(u.mobile)) user = u;
                if (user == null) { user = newUser("用户" + openid.substring(openid.length() - 4)); user.mobile = openid; }
                break;
            case "wechat":
                if (openid.isEmpty() || token.isEmpty()) throw invalid("token", "微信授权失败");
                for (User u : users.values()) if (openid.equals(u.wechat)) user = u;
                if (user == null) { user = newUser("微信用户"); user.wechat = openid; }
                break;
            case "refresh_token":
                Session old = byRefresh.get(token);
                if (old == null || !old.access.equals(openid)) throw fail(401, "登录已失效，请重新登录");
                byRefresh.remove(old.refresh);
                byAccess.remove(old.access);
                user = old.user;
                break;
            default: throw invalid("type", "type 不正确");
        }
        if (device != null && !device.isJsonNull()) devices.put(user.id, device);
        return new Reply(200, issue(user));
    }

    private Map<String, Object> issue(User user) {
        Session s = new Session();
        s.user = user; s.access = hex(20); s.refresh = hex(20);
        s.expires = System.currentTimeMillis() + tokenLifetime * 1000;
        byAccess.put(s.access, s);
        byRefresh.put(s.refresh, s);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("access_token", s.access);
        r.put("expired_at", format(s.expires));
        r.put("refresh_token", s.refresh);
        r.put("user_id", String.valueOf(user.id));
        return r;
    }

    private User newUser(String name) {
        User u = new User();
        u.id = ++userSeq; u.name = name;
        u.created_at = u.updated_at = now();
        users.put(u.id, u);
        return u;
    }

    /** The user of the Bearer token; 401 when it is missing, unknown or expired. */
    private User me(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        Session s = h != null && h.startsWith("Bearer ") ? byAccess.get(h.substring(7).trim()) : null;
        if (s == null || s.expires < System.currentTimeMillis()) throw fail(401, "Unauthenticated.");
        return s.user;
    }

    private User self(HttpExchange ex, int id) {
        User me = me(ex);
        if (!users.containsKey(id)) throw fail(404, "用户不存在");
        if (me.id != id) throw fail(403, "您暂时无权限查看此内容");
        return me;
    }

    // ---- babies, members, albums ----

    private Baby baby(HttpExchange ex, int id) {
        User me = me(ex);
        Baby baby = babies.get(id);
        if (baby == null) throw fail(404, "宝宝不存在");
        if (member(id, me.id) == null) throw fail(403, "您不是该宝宝的家庭成员");
        return baby;
    }

    private Baby babyByCode(String code) {
        for (Baby b : babies.values()) if (code.equals(b.code)) return b;
        return null;
    }

    private Member member(int babyId, int userId) {
        for (Member m : members.values()) if (m.baby_id == babyId && m.user_id == userId) return m;
        return null;
    }

    /** The member userId of babyId, which the caller may change: the owner changes anyone, others only themselves. */
    private Member changeableMember(HttpExchange ex, int babyId, int userId) {
        User me = me(ex);
        baby(ex, babyId);
        Member target = member(babyId, userId);
        if (target == null) throw fail(404, "家庭成员不存在");
        if (me.id != userId && !"owner".equals(member(babyId, me.id).role)) throw fail(403, "只有创建者可以修改其他成员");
        return target;
    }

    private void addMember(Baby baby, User user, String role) {
        Member m = new Member();
        m.id = ++memberSeq; m.baby_id = baby.id; m.user_id = user.id; m.role = role; m.nick_name = "家人";
        m.created_at = m.updated_at = m.last_access_time = now();
        members.put(m.id, m);
    }

    private Album album(HttpExchange ex, int id) {
        Album a = albums.get(id);
        if (a == null) throw fail(404, "相册不存在");
        baby(ex, a.baby_id);
        return a;
    }

    private Album tagAlbum(int babyId, int tagId) {
        Album found = null;
        for (Album a : albums.values()) if (a.baby_id == babyId && a.tag_id == tagId && (found == null || a.id > found.id)) found = a;
        return found;
    }

    private void fillAlbum(Album a, JsonObject b) {
        if (b.has("tag_id")) {
            int tagId = num(b, "tag_id");
            if (tagId != 0 && catalogue.tags.stream().noneMatch(t -> t.tag_id == tagId)) throw invalid("tag_id", "标签不存在");
            a.tag_id = tagId;
        }
        String type = str(b, "type");
        if (type != null && !type.equals("image") && !type.equals("video")) throw invalid("type", "type 只能是 image 或 video");
        if (type != null) a.type = type;
        if (str(b, "title") != null) a.title = str(b, "title");
        if (str(b, "description") != null) a.description = str(b, "description");
        if (str(b, "cover") != null) a.cover = str(b, "cover");
        if (str(b, "baby_time") != null) a.baby_time = str(b, "baby_time");
        if (b.has("photos")) {
            if (!b.get("photos").isJsonArray()) throw invalid("photos", "photos 必须是数组");
            a.photos = new ArrayList<>();
            for (JsonElement e : b.getAsJsonArray("photos")) a.photos.add(e.getAsString());
        }
        if (a.cover == null && !a.photos.isEmpty()) a.cover = a.photos.get(0);
    }

    private Baby view(Baby b) {
        b.tag_count = catalogue.tags.size();
        b.tag_finished = (int) catalogue.tags.stream().filter(t -> tagAlbum(b.id, t.tag_id) != null).count();
        b.album_count = (int) albums.values().stream().filter(a -> a.baby_id == b.id).count();
        b.family_members_count = (int) members.values().stream().filter(m -> m.baby_id == b.id).count();
        return b;
    }

    private Member view(Member m) {
        User u = users.get(m.user_id);
        m.user_name = u.name; m.user_avatar = u.avatar; m.user_gender = u.gender;
        return m;
    }

    private Album view(Album a) {
        a.creator_name = users.get(a.creator_id).name;
        return a;
    }

    private PeriodDef period(int id) {
        for (PeriodDef p : catalogue.periods) if (p.id == id) return p;
        throw new IllegalStateException("tags.json: no period " + id);
    }

    private Map<String, Object> tag(TagDef t, int babyId, Album album) {
        PeriodDef p = period(t.period_id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("tag_id", t.tag_id); m.put("tag_name", t.tag_name); m.put("tag_description", t.tag_description);
        m.put("baby_time", t.baby_time); m.put("baby_time_months", t.baby_time_months);
        m.put("period_id", p.id); m.put("period_name", p.name); m.put("period_description", p.description);
        m.put("finished", album != null); m.put("album_id", album == null ? 0 : album.id); m.put("baby_id", babyId);
        return m;
    }

    // ---- Qiniu: upload token, form upload, etag ----

    String uploadToken(String scope) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", scope);
        policy.addProperty("deadline", Instant.now().getEpochSecond() + UPLOAD_TOKEN_TTL_S);
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey, "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** The multipart form POST of Qiniu's form upload: token, key (optional), file, crc32. Errors answer {"error": ...}. */
    private Reply qiniuUpload(String contentType, byte[] raw) throws Exception {
        Map<String, Part> form = multipart(contentType, raw);
        if (form == null) return qiniuReply(400, obj("error", "multipart/form-data expected"));
        Part token = form.get("token"), file = form.get("file");
        if (token == null) return qiniuReply(401, obj("error", "token not specified"));
        if (file == null) return qiniuReply(400, obj("error", "file not specified"));
        String[] t = token.text().split(":");
        if (t.length != 3 || !t[0].equals(ACCESS_KEY) || !sign(t[2]).equals(t[1])) return qiniuReply(401, obj("error", "bad token"));
        // Only scope and deadline are read from the put policy. Qiniu also applies fields such as
        // returnBody, saveKey and fsizeLimit, which this stub ignores.
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (policy.get("deadline").getAsLong() < Instant.now().getEpochSecond()) return qiniuReply(401, obj("error", "token out of date"));
        String scope = policy.get("scope").getAsString();
        String hash = etag(file.data);
        String key = form.containsKey("key") ? form.get("key").text() : hash;
        if (scope.contains(":") && !scope.substring(scope.indexOf(':') + 1).equals(key))
            return qiniuReply(403, obj("error", "key doesn't match with scope"));
        if (form.containsKey("crc32")) {
            CRC32 crc = new CRC32();
            crc.update(file.data);
            if (!form.get("crc32").text().equals(String.valueOf(crc.getValue()))) return qiniuReply(406, obj("error", "crc32 not match"));
        }
        Stored old = files.get(key);
        if (old != null && !old.hash.equals(hash) && !scope.contains(":")) return qiniuReply(614, obj("error", "file exists"));
        Stored s = new Stored();
        s.data = file.data; s.hash = hash;
        s.type = file.type == null || file.type.equals("application/octet-stream") ? guessType(file.data) : file.type;
        // The bucket named in the scope is never checked, and all buckets share one store, whereas
        // Qiniu writes the file to the bucket the scope names.
        files.put(key, s);
        log("stored " + key + " (" + s.data.length + " bytes)");
        return qiniuReply(200, obj("key", key, "hash", hash));
    }

    private Reply qiniuReply(int status, Object json) {
        Reply r = new Reply(status, json);
        r.headers.put("X-Reqid", hex(8));
        return r;
    }

    /** Qiniu's etag: 0x16 + sha1 for files up to 4 MB, else 0x96 + sha1 of the 4 MB blocks' sha1s; URL-safe base64. */
    static String etag(byte[] data) throws Exception {
        int block = 4 << 20;
        byte[] digest;
        byte prefix = 0x16;
        if (data.length <= block) {
            digest = MessageDigest.getInstance("SHA-1").digest(data);
        } else {
            MessageDigest all = MessageDigest.getInstance("SHA-1");
            for (int i = 0; i < data.length; i += block)
                all.update(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
            digest = all.digest();
            prefix = (byte) 0x96;
        }
        byte[] out = new byte[21];
        out[0] = prefix;
        System.arraycopy(digest, 0, out, 1, 20);
        return Base64.getUrlEncoder().encodeToString(out);
    }

    static class Part {
        byte[] data; String filename, type;
        String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    static Map<String, Part> multipart(String contentType, byte[] body) {
        Matcher bm = Pattern.compile("^multipart/form-data;.*boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) return null;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = headerEnd < 0 ? -1 : indexOf(body, next, headerEnd + 4);
            if (end < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            p.data = Arrays.copyOfRange(body, headerEnd + 4, end);
            Matcher n = Pattern.compile("(?i)\\bname=\"([^\"]*)\"").matcher(headers);
            Matcher f = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            Matcher c = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
            if (f.find()) p.filename = f.group(1);
            if (c.find()) p.type = c.group(1);
            if (n.find()) parts.put(n.group(1), p);
            pos = end + 2;
        }
        return parts;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String guessType(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8) return "image/jpeg";
        if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        return "application/octet-stream";
    }

    // ---- non-API pages: bucket, downloads, sharing, invitation, about, stand-in only ----

    private Reply pages(String path, Map<String, String> q) throws IOException {
        if (path.startsWith("/uploads/")) {
            Stored s = files.get(path.substring(9));
            if (s == null) throw fail(404, "Document not found");
            Reply r = new Reply(s.data, s.type);
            r.headers.put("ETag", "\"" + s.hash + "\"");
            return r;
        }
        if (path.startsWith("/downloads/")) {
            String name = path.substring(11);
            for (Map.Entry<String, JsonElement> e : versions.entrySet())
                if (e.getValue().isJsonObject() && name.equals(e.getValue().getAsJsonObject().get("file").getAsString())) {
                    try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/downloads/" + name)) {
                        if (in != null) return new Reply(readAll(in), name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
                    }
                }
            throw fail(404, "Not Found");
        }
        if (path.startsWith("/sharings/")) {
            Sharing sh = sharings.get(path.substring(10));
            Album a = sh == null ? null : albums.get(sh.album_id);
            if (a == null) throw fail(404, "分享不存在");
            StringBuilder sb = new StringBuilder(sh.cover == null ? "" : "<img src=\"" + esc(sh.cover) + "\" style=\"max-width:100%\">");
            sb.append("<h1>" + esc(a.title) + "</h1><p>" + esc(a.baby_time) + "</p><p>" + esc(a.description) + "</p>");
            for (String photo : a.photos) sb.append("<img src=\"").append(esc(photo)).append("\" style=\"max-width:100%\">");
            return html(a.title, sb.toString());
        }
        if (path.startsWith("/invitation/")) {
            String uid = path.substring(12);
            for (Baby b : babies.values())
                if (uid.equals(b.uid)) return html("邀请", "<h1>邀请你加入" + esc(b.name) + "的家庭</h1><p>邀请码：<b>" + b.code + "</b></p>");
            throw fail(404, "邀请不存在");
        }
        if (path.equals("/about.html")) return html("关于", "<h1>关于</h1><p>本地替身服务器（stand-in server）。</p>");
        if (path.equals("/stub/sms")) {
            Sms s = lastSms.get(q.get("mobile"));
            if (s == null) throw fail(404, "no SMS sent to this mobile");
            return new Reply(200, obj("mobile", s.mobile, "action", s.action, "code", s.code, "sent_at", format(s.sent)));
        }
        throw fail(404, "Not Found");
    }

    // ---- helpers ----

    static <T> T load(String file, Class<T> type) {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + file)) {
            if (in == null) throw new IllegalStateException("missing classpath resource /stubserver/" + file);
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    static JsonObject jsonBody(HttpExchange ex) throws IOException {
        String s = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(s);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) { }
        throw fail(400, "请求体必须是 JSON 对象");
    }

    static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        return q;
    }

    static String str(JsonObject b, String k) {
        JsonElement e = b.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String req(JsonObject b, String k) {
        String v = str(b, k);
        if (v == null) throw invalid(k, k + " 不能为空");
        return v;
    }

    static int num(JsonObject b, String k) {
        try { return Integer.parseInt(req(b, k).trim()); } catch (NumberFormatException e) { throw invalid(k, k + " 必须是整数"); }
    }

    static int num(Map<String, String> q, String k, int def) {
        try { return q.containsKey(k) ? Integer.parseInt(q.get(k)) : def; } catch (NumberFormatException e) { throw invalid(k, k + " 必须是整数"); }
    }

    static String checkGender(String g) {
        if (!g.equals("m") && !g.equals("f")) throw invalid("gender", "性别只能是 m 或 f");
        return g;
    }

    static LocalDate date(String field, String s) {
        try { return LocalDate.parse(s); } catch (RuntimeException e) { throw invalid(field, "日期格式应为 yyyy-MM-dd"); }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    /** A JSON object from key, value pairs, in order. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String now() { return format(System.currentTimeMillis()); }

    static String format(long millis) { return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(TIME); }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void log(String line) { System.out.println("[stubserver] " + line); }
}
