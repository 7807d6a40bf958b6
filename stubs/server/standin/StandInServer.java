package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/*
 * STAND-IN for the app's outside servers, which can't be had here: the account server (sign-in,
 * PINs, finding a friend), the lifestyle server (index, history, challenges) and the profile /
 * token API that RetroJson calls. It also stands for the companion app with its wearable (which
 * feed accounts and measurements in) and for SMS / mail (which carry the PIN to the user).
 * Real state in memory, lost when the JVM ends; every answer is built from that state.
 *
 * Serves on 127.0.0.1. Run alone: java -cp target/test-classes:<gson jar> standin.StandInServer PORT
 * In tests: String base = StandInServer.startShared();  (reuses system property lifestyle.base_url
 * when set, else starts on a free port, sets the property to "http://127.0.0.1:PORT/" and returns it).
 *
 * One id per account serves as the account server's UserIDHelo, the profile API's clientUserId /
 * userID and the lifestyle server's userId. Ids are integers (AddToChallenge parses them).
 * Requests: GET or POST; fields from the query string, an application/x-www-form-urlencoded
 * body or a JSON object body, merged. Answers are JSON. Tokens are handed out by auth but no
 * path checks them (the app may send "" before its token request has returned).
 *
 * ---- Its own input (tests use these; nothing else changes accounts or measurements) ----
 * POST /standin/upload   body (JSON), both arrays optional:
 *   {"accounts": [{"id": 1001, "name": "Ann", "email": "ann@example.com"},
 *                 {"id": 1002, "name": "Bob", "prefix": "+39", "phone": "3331234567",
 *                  "confirmed": false, "tcFlag": "0"}],
 *    "measurements": [{"userId": 1001, "time": 1700000000, "systolic": 118, "diastolic": 79,
 *                      "heartRate": 68, "breathRate": 14, "sleepMinutes": 450, "steps": 8000,
 *                      "mood": 2, "energy": 0}]}
 *   An account needs id and name, and email and/or phone with prefix ("+39", "0039" and "39" are
 *   the same prefix). Uploading an existing id updates the fields given. "confirmed" (default
 *   false) marks an account that already confirmed a PIN with this app; "tcFlag" (default "0")
 *   is the profile's privacy-policy flag. A measurement needs the userId of an uploaded account;
 *   "time" is epoch SECONDS (default now); each of the eight kinds is optional (ints).
 *   mood: 0 low, 1 calm, 2 excellent; energy: 0 normal, 1 tired, 2 very tired.
 *   Answer 200 {"ok": true, "accounts": <n>, "measurements": <n>}; 400 {"error": "..."} on a bad
 *   body (nothing of that upload is kept).
 * GET /standin/outbox?to=<email, or prefix+phone in any form: +393331234567, 00393331234567>
 *   Answer 200 {"to": "+393331234567", "pin": "48213", "sent": 2, "time": <epoch s>,
 *   "message": "this is your confidential PIN: 48213"} (last PIN sent there; "sent" counts all
 *   PINs sent there), 404 {"error": "nothing sent to ..."}. PINs are random, 5 digits, and
 *   unique among the PINs waiting to be confirmed (the pin request carries only the PIN).
 *
 * ---- The rule (request_life_style_index) ----
 * For each kind, the latest measurement of the user whose time lies in [begingTimestamp,
 * endTimestamp] is used. Sub-indexes (ints, each clamped to 0..100 unless said):
 *   sysBPIndexValue      = 100 - 2 * |systolic - 120|      diaBPIndexValue = 100 - 2 * |diastolic - 80|
 *   heartRateIndexValue  = 100 - 2 * |heartRate - 70|      breathRateIndexValue = 100 - 5 * |breathRate - 15|
 *   sleepIndexValue      = sleepMinutes * 100 / 480        stepIndexValue = steps * 100 / 10000 (0..150)
 *   moodIndexValue       = 40 / 70 / 100 for mood 0 / 1 / 2
 *   energyIndexValue     = 100 / 70 / 40 for energy 0 / 1 / 2
 * Groups: wellNessValue = mean of the wellness sub-indexes present (BP, heart, breath, sleep),
 * activityValue = stepIndexValue, moodSwingsValue = mean of mood and energy present; a group with
 * no measurement is 0. lifestyleIndexValue = mean of the three groups. Means are rounded.
 * measureTimestamp = time of the newest measurement used. A new entry is added only when that is
 * newer than the user's latest entry (else the latest entry is answered as it is). Entries carry
 * the raw values too (sysValue, diaValue, hrValue, brValue, sleepValue = minutes, deepSleepValue =
 * sleep level 0..3 for <6 h / 6-7 h / 7-8 h / >=8 h, stepValue, moodValue, energyValue; 0 when a
 * kind is missing) and lifeStyleDefaultData, the optimal values: sysValue 120, diaValue 80,
 * hrValue 70, brValue 15, sleepValue 480, stepValue 10000, moodValue 2, energyValue 0.
 *
 * ---- The app's paths ----
 * Account server, answers carry "success":
 *   /account/registration  email | phone+prefix -> unknown: {"success":"0","msg"}; PIN not yet
 *       confirmed: sends a new PIN, {"success":"1","update":1}; confirmed: {"success":"2","UserIDHelo":"1001"}
 *   /account/pin           pin -> {"success":"1","UserIDHelo":"1001"} (account now confirmed) | {"success":"0","msg"}
 *   /account/resend_pin    email | phone+prefix -> new PIN, {"success":1} | {"success":0,"msg"}
 *   /account/getFriend     email | phone+prefix -> {"success":"1","UserIDHelo":"1002","name":"Bob"} | {"success":"0","msg"}
 * Lifestyle server, answers carry "statusCode": "200" ("404" + "msg" for an unknown user / challenge):
 *   /lifestyle/register_with_seedmorn    userId (or userID) -> {"id": 1001}
 *   /lifestyle/request_life_style_index  userId, isCompute (1 computes), begingTimestamp,
 *       endTimestamp -> {"info":[latest entry]} ([] and "msg" when no measurement in the window)
 *   /lifestyle/allvalues_lf, /lifestyle/history_allvalues_lf  userId, limit, queryBeginTimestamp,
 *       queryEndTimestamp -> {"info":[entries, newest first]}; an entry: id, userId, nickName
 *       (account name), measureTimestamp, lifestyleIndexValue, wellNessValue, activityValue,
 *       moodSwingsValue, the eight sub-indexes, the raw values, lifeStyleDefaultData{...}
 *   /lifestyle/hourly_3          userId, timeInterval (hours) -> {"existNewData": true|false}
 *       (a measurement with time in the last timeInterval hours)
 *   /lifestyle/reset_index       userId -> drops the user's entries and measurements
 *   /lifestyle/self_data         userId -> {"info":[latest entry]} or []
 *   /lifestyle/check_status      challengeUserId -> {"info":[challenges where the user is on
 *       either side]}; an item: id (= lifeStypeChallengeId), lifeStypeChallengeId, challengeUserId,
 *       beChallengedUserId, challengeAccount, beChallengedAccount, nickName (the other side's
 *       name), challengeStatus (0 pending, 1 accepted, 2 rejected), createTimeStamp (s), and the
 *       other side's latest lifestyleIndexValue, wellNessValue, activityValue, moodSwingsValue,
 *       measureTimestamp (0 without entries)
 *   /lifestyle/accept_reject     id, challengeStatus -> sets it, {"info":[item]}
 *   /lifestyle/delete_challenge  id -> removes it
 *   /lifestyle/addfriend         challengeUserId, beChallengedUserId, challengeAccount,
 *       beChallengedAccount, nickName -> new pending challenge {"info":[item]}; an open (0 or 1)
 *       one between the two is answered as it is, a rejected one is replaced; unknown user or
 *       oneself: {"statusCode":"400","msg"}
 * Profile / token API (Retrofit):
 *   /api/v1/auth   username, password (query or form), both non-empty -> {"token":"<hex>"}; else 401 {"message"}
 *   /api/v1/readLifeStyleUserInfo/{id} -> {"statusCode":200,"uiMessage":"OK","data":{userID, id,
 *       name, firstName, lastName, gender, dob, email, phone, tcFlag, and any field stored}};
 *       404 {"statusCode":404,"uiMessage"}
 *   /api/v1/findUserInfoByClientUserId  clientUserId -> {"statusCode":"200","info":[{"id",
 *       "clientUserId","name","email","phone"}]} | {"statusCode":"404","info":[],"message"}
 *   /api/v1/updateLifeStyleIndexUserProfile  userID, tcFlag and any profile fields (form or JSON;
 *       no multipart) -> stores them, answers like readLifeStyleUserInfo
 */
public class StandInServer {

    public static final String BASE_URL_PROPERTY = "lifestyle.base_url";

    private static final Gson GSON = new Gson();
    private static final int[] MOOD_INDEX = {40, 70, 100};
    private static final int[] ENERGY_INDEX = {100, 70, 40};

    static class Account {
        long id;
        String name = "", email = "", prefix = "", phone = "", pin, tcFlag = "0";
        boolean confirmed;
        final Map<String, String> profile = new LinkedHashMap<>();
    }

    static class Measurement {
        long userId, time;
        Integer sys, dia, hr, br, sleep, steps, mood, energy;
    }

    static class Challenge {
        long id, challenger, challenged, created;
        String challengerAccount = "", challengedAccount = "", nickName = "";
        int status;
    }

    static class Sent {
        String pin, message;
        int count;
        long time;
    }

    static class Reply {
        final int code;
        final JsonObject body;

        Reply(int code, JsonObject body) {
            this.code = code;
            this.body = body;
        }
    }

    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final List<Measurement> measurements = new ArrayList<>();
    private final Map<Long, List<JsonObject>> entries = new HashMap<>();
    private final Map<Long, Challenge> challenges = new LinkedHashMap<>();
    private final Map<String, Sent> outbox = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextEntryId = 1, nextChallengeId = 1;
    private HttpServer http;
    private boolean verbose;

    /** Starts a server on 127.0.0.1:port (0 = a free port) and returns it. */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.http.createContext("/", s::handle);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /**
     * One server per JVM: when lifestyle.base_url is set it is returned and nothing starts
     * (Robolectric may load this class in more than one sandbox). Else a server starts on a free
     * port, from a daemon thread so that its dispatcher keeps no JVM alive.
     */
    public static synchronized String startShared() {
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base != null && !base.isEmpty()) {
            return base;
        }
        final StandInServer[] started = new StandInServer[1];
        final IOException[] failed = new IOException[1];
        Thread t = new Thread(() -> {
            try {
                started[0] = start(0);
            } catch (IOException e) {
                failed[0] = e;
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failed[0] != null) {
            throw new IllegalStateException("stand-in server did not start", failed[0]);
        }
        base = "http://127.0.0.1:" + started[0].port() + "/";
        System.setProperty(BASE_URL_PROPERTY, base);
        return base;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java -cp target/test-classes:<gson jar> standin.StandInServer PORT");
            System.exit(2);
        }
        StandInServer s = start(Integer.parseInt(args[0]));
        s.verbose = true;
        System.out.println("StandInServer listening on http://127.0.0.1:" + s.port() + "/");
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getPath();
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> p = new HashMap<>();
            decodeForm(ex.getRequestURI().getRawQuery(), p);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (body.trim().startsWith("{")) {
                if (!path.equals("/standin/upload")) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonPrimitive()) {
                            p.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            } else if (!type.startsWith("multipart")) {
                decodeForm(body, p);
            }
            synchronized (this) {
                reply = route(path, p, body);
            }
        } catch (Exception e) {
            reply = new Reply(400, obj("error", String.valueOf(e)));
        }
        if (verbose) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.code + " " + reply.body);
        }
        byte[] out = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void decodeForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private Reply route(String path, Map<String, String> p, String body) {
        if (path.startsWith("/api/v1/readLifeStyleUserInfo/")) {
            return profileReply(account(path.substring("/api/v1/readLifeStyleUserInfo/".length())));
        }
        switch (path) {
            case "/account/registration": return registration(p);
            case "/account/pin": return pin(p);
            case "/account/resend_pin": return resendPin(p);
            case "/account/getFriend": return getFriend(p);
            case "/lifestyle/register_with_seedmorn": return registerWithSeedmorn(p);
            case "/lifestyle/request_life_style_index": return requestIndex(p);
            case "/lifestyle/allvalues_lf":
            case "/lifestyle/history_allvalues_lf": return allValues(p);
            case "/lifestyle/hourly_3": return hourly(p);
            case "/lifestyle/reset_index": return resetIndex(p);
            case "/lifestyle/self_data": return selfData(p);
            case "/lifestyle/check_status": return checkStatus(p);
            case "/lifestyle/accept_reject": return acceptReject(p);
            case "/lifestyle/delete_challenge": return deleteChallenge(p);
            case "/lifestyle/addfriend": return addFriend(p);
            case "/api/v1/auth": return auth(p);
            case "/api/v1/findUserInfoByClientUserId": return findUserInfo(p);
            case "/api/v1/updateLifeStyleIndexUserProfile": return updateProfile(p);
            case "/standin/upload": return upload(body);
            case "/standin/outbox": return outbox(p);
            default: return new Reply(404, obj("error", "no such path " + path));
        }
    }

    // ---------------------------------------------------------------- small helpers

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else {
                o.addProperty((String) kv[i], String.valueOf(v));
            }
        }
        return o;
    }

    private static Reply ok(Object... kv) {
        return new Reply(200, obj(kv));
    }

    private static Reply status(String code, Object... kv) {
        JsonObject o = obj("statusCode", code);
        for (Map.Entry<String, JsonElement> e : obj(kv).entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return new Reply(200, o);
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static long num(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static int clamp(long v, int max) {
        return (int) Math.max(0, Math.min(max, v));
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** Email lower-cased, or "+" + country digits + number digits ("0039"/"+39" alike). */
    static String addressKey(String prefix, String phoneOrEmail) {
        if (phoneOrEmail.contains("@")) {
            return phoneOrEmail.trim().toLowerCase();
        }
        String d = digits(prefix) + digits(phoneOrEmail);
        return "+" + (d.startsWith("00") ? d.substring(2) : d);
    }

    private static String addressOf(Map<String, String> p) {
        String email = get(p, "email");
        if (!email.isEmpty()) {
            return addressKey("", email);
        }
        String phone = get(p, "phone");
        return phone.isEmpty() ? "" : addressKey(get(p, "prefix"), phone);
    }

    private Account byAddress(String key) {
        if (key.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if ((!a.email.isEmpty() && addressKey("", a.email).equals(key))
                    || (!a.phone.isEmpty() && addressKey(a.prefix, a.phone).equals(key))) {
                return a;
            }
        }
        return null;
    }

    private Account account(String id) {
        return accounts.get(num(id, Long.MIN_VALUE));
    }

    private Account user(Map<String, String> p) {
        String id = get(p, "userId");
        return account(id.isEmpty() ? get(p, "userID") : id);
    }

    private static Reply unknownUser() {
        return status("404", "msg", "unknown user");
    }

    // ---------------------------------------------------------------- account server

    private void sendPin(Account a, String to) {
        String pin;
        boolean taken;
        do {
            pin = String.valueOf(10000 + random.nextInt(90000));
            taken = false;
            for (Account o : accounts.values()) {
                taken |= o != a && pin.equals(o.pin);
            }
        } while (taken);
        a.pin = pin;
        Sent s = outbox.computeIfAbsent(to, k -> new Sent());
        s.pin = pin;
        s.message = "this is your confidential PIN: " + pin;
        s.count++;
        s.time = now();
    }

    private Reply registration(Map<String, String> p) {
        String to = addressOf(p);
        Account a = byAddress(to);
        if (a == null) {
            return ok("success", "0", "msg", "account not found");
        }
        if (a.confirmed) {
            return ok("success", "2", "UserIDHelo", String.valueOf(a.id));
        }
        sendPin(a, to);
        return ok("success", "1", "update", 1);
    }

    private Reply pin(Map<String, String> p) {
        String pin = get(p, "pin");
        for (Account a : accounts.values()) {
            if (!pin.isEmpty() && pin.equals(a.pin)) {
                a.pin = null;
                a.confirmed = true;
                return ok("success", "1", "UserIDHelo", String.valueOf(a.id));
            }
        }
        return ok("success", "0", "msg", "wrong PIN");
    }

    private Reply resendPin(Map<String, String> p) {
        String to = addressOf(p);
        Account a = byAddress(to);
        if (a == null) {
            return ok("success", 0, "msg", "account not found");
        }
        sendPin(a, to);
        return ok("success", 1);
    }

    private Reply getFriend(Map<String, String> p) {
        Account a = byAddress(addressOf(p));
        if (a == null) {
            return ok("success", "0", "msg", "account not found");
        }
        return ok("success", "1", "UserIDHelo", String.valueOf(a.id), "name", a.name);
    }

    // ---------------------------------------------------------------- lifestyle server

    private Reply registerWithSeedmorn(Map<String, String> p) {
        Account a = user(p);
        return a == null ? unknownUser() : status("200", "id", a.id);
    }

    private JsonObject latest(long userId) {
        List<JsonObject> list = entries.get(userId);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private Reply requestIndex(Map<String, String> p) {
        Account a = user(p);
        if (a == null) {
            return unknownUser();
        }
        JsonObject e = latest(a.id);
        if (num(get(p, "isCompute"), 0) == 1) {
            e = compute(a, num(get(p, "begingTimestamp"), 0), num(get(p, "endTimestamp"), Long.MAX_VALUE));
        }
        JsonArray info = new JsonArray();
        if (e == null) {
            return status("200", "info", info, "msg", "no measurements in the window");
        }
        info.add(e);
        return status("200", "info", info);
    }

    /** The rule in the top comment. Returns the new (or unchanged latest) entry, null without data. */
    private JsonObject compute(Account a, long begin, long end) {
        List<Measurement> window = new ArrayList<>();
        for (Measurement x : measurements) {
            if (x.userId == a.id && x.time >= begin && x.time <= end) {
                window.add(x);
            }
        }
        if (window.isEmpty()) {
            return null;
        }
        window.sort((x, y) -> Long.compare(x.time, y.time));
        Measurement m = new Measurement();
        for (Measurement x : window) {
            m.sys = x.sys != null ? x.sys : m.sys;
            m.dia = x.dia != null ? x.dia : m.dia;
            m.hr = x.hr != null ? x.hr : m.hr;
            m.br = x.br != null ? x.br : m.br;
            m.sleep = x.sleep != null ? x.sleep : m.sleep;
            m.steps = x.steps != null ? x.steps : m.steps;
            m.mood = x.mood != null ? x.mood : m.mood;
            m.energy = x.energy != null ? x.energy : m.energy;
        }
        long newest = window.get(window.size() - 1).time;
        JsonObject last = latest(a.id);
        if (last != null && last.get("measureTimestamp").getAsLong() >= newest) {
            return last;
        }
        Integer sys = m.sys == null ? null : clamp(100 - 2L * Math.abs(m.sys - 120), 100);
        Integer dia = m.dia == null ? null : clamp(100 - 2L * Math.abs(m.dia - 80), 100);
        Integer hr = m.hr == null ? null : clamp(100 - 2L * Math.abs(m.hr - 70), 100);
        Integer br = m.br == null ? null : clamp(100 - 5L * Math.abs(m.br - 15), 100);
        Integer sleep = m.sleep == null ? null : clamp(m.sleep * 100L / 480, 100);
        Integer steps = m.steps == null ? null : clamp(m.steps * 100L / 10000, 150);
        Integer mood = m.mood == null ? null : MOOD_INDEX[clamp(m.mood, 2)];
        Integer energy = m.energy == null ? null : ENERGY_INDEX[clamp(m.energy, 2)];
        int wellness = mean(sys, dia, hr, br, sleep);
        int activity = mean(steps);
        int moodSwings = mean(mood, energy);
        int sleepMin = m.sleep == null ? 0 : m.sleep;

        JsonObject e = obj("id", nextEntryId++, "userId", a.id, "nickName", a.name,
                "measureTimestamp", newest,
                "lifestyleIndexValue", mean(wellness, activity, moodSwings),
                "wellNessValue", wellness, "activityValue", activity, "moodSwingsValue", moodSwings,
                "sysBPIndexValue", orZero(sys), "diaBPIndexValue", orZero(dia),
                "heartRateIndexValue", orZero(hr), "breathRateIndexValue", orZero(br),
                "sleepIndexValue", orZero(sleep), "stepIndexValue", orZero(steps),
                "moodIndexValue", orZero(mood), "energyIndexValue", orZero(energy),
                "sysValue", orZero(m.sys), "diaValue", orZero(m.dia), "hrValue", orZero(m.hr),
                "brValue", orZero(m.br), "sleepValue", sleepMin,
                "deepSleepValue", m.sleep == null ? 0 : sleepMin < 360 ? 0 : sleepMin < 420 ? 1 : sleepMin < 480 ? 2 : 3,
                "stepValue", orZero(m.steps), "moodValue", orZero(m.mood), "energyValue", orZero(m.energy),
                "lifeStyleDefaultData", obj("sysValue", 120, "diaValue", 80, "hrValue", 70, "brValue", 15,
                        "sleepValue", 480, "stepValue", 10000, "moodValue", 2, "energyValue", 0));
        List<JsonObject> list = entries.computeIfAbsent(a.id, k -> new ArrayList<>());
        list.add(0, e);
        return e;
    }

    private static int orZero(Integer v) {
        return v == null ? 0 : v;
    }

    /** Rounded mean of the values present; 0 when none is. */
    private static int mean(Integer... values) {
        long sum = 0;
        int n = 0;
        for (Integer v : values) {
            if (v != null) {
                sum += v;
                n++;
            }
        }
        return n == 0 ? 0 : (int) Math.round(sum / (double) n);
    }

    private Reply allValues(Map<String, String> p) {
        Account a = user(p);
        if (a == null) {
            return unknownUser();
        }
        long begin = num(get(p, "queryBeginTimestamp"), 0);
        long end = num(get(p, "queryEndTimestamp"), Long.MAX_VALUE);
        long limit = num(get(p, "limit"), 100);
        JsonArray info = new JsonArray();
        for (JsonObject e : entries.getOrDefault(a.id, new ArrayList<>())) {
            long t = e.get("measureTimestamp").getAsLong();
            if (t >= begin && t <= end && info.size() < limit) {
                info.add(e);
            }
        }
        return status("200", "info", info);
    }

    private Reply hourly(Map<String, String> p) {
        Account a = user(p);
        if (a == null) {
            return unknownUser();
        }
        long since = now() - num(get(p, "timeInterval"), 3) * 3600;
        boolean found = false;
        for (Measurement m : measurements) {
            found |= m.userId == a.id && m.time >= since && m.time <= now();
        }
        return status("200", "existNewData", found);
    }

    private Reply resetIndex(Map<String, String> p) {
        Account a = user(p);
        if (a == null) {
            return unknownUser();
        }
        entries.remove(a.id);
        measurements.removeIf(m -> m.userId == a.id);
        return status("200", "msg", "index reset");
    }

    private Reply selfData(Map<String, String> p) {
        Account a = user(p);
        if (a == null) {
            return unknownUser();
        }
        JsonArray info = new JsonArray();
        if (latest(a.id) != null) {
            info.add(latest(a.id));
        }
        return status("200", "info", info);
    }

    /** A challenge as seen by viewer, with the other side's latest index. */
    private JsonObject item(Challenge c, long viewer) {
        long other = viewer == c.challenger ? c.challenged : c.challenger;
        Account o = accounts.get(other);
        String nick = viewer == c.challenger && !c.nickName.isEmpty() ? c.nickName : o == null ? "" : o.name;
        JsonObject e = latest(other);
        return obj("id", c.id, "lifeStypeChallengeId", c.id, "challengeUserId", c.challenger,
                "beChallengedUserId", c.challenged, "challengeAccount", c.challengerAccount,
                "beChallengedAccount", c.challengedAccount, "nickName", nick,
                "challengeStatus", c.status, "createTimeStamp", c.created,
                "lifestyleIndexValue", e == null ? 0 : e.get("lifestyleIndexValue").getAsInt(),
                "wellNessValue", e == null ? 0 : e.get("wellNessValue").getAsInt(),
                "activityValue", e == null ? 0 : e.get("activityValue").getAsInt(),
                "moodSwingsValue", e == null ? 0 : e.get("moodSwingsValue").getAsInt(),
                "measureTimestamp", e == null ? 0 : e.get("measureTimestamp").getAsLong());
    }

    private Reply checkStatus(Map<String, String> p) {
        Account a = account(get(p, "challengeUserId"));
        if (a == null) {
            return unknownUser();
        }
        JsonArray info = new JsonArray();
        for (Challenge c : challenges.values()) {
            if (c.challenger == a.id || c.challenged == a.id) {
                info.add(item(c, a.id));
            }
        }
        return status("200", "info", info);
    }

    private Reply acceptReject(Map<String, String> p) {
        Challenge c = challenges.get(num(get(p, "id"), -1));
        long st = num(get(p, "challengeStatus"), -1);
        if (c == null || st < 0 || st > 2) {
            return status("404", "msg", c == null ? "no such challenge" : "challengeStatus must be 0, 1 or 2");
        }
        c.status = (int) st;
        JsonArray info = new JsonArray();
        info.add(item(c, c.challenged));
        return status("200", "info", info);
    }

    private Reply deleteChallenge(Map<String, String> p) {
        Challenge c = challenges.remove(num(get(p, "id"), -1));
        return c == null ? status("404", "msg", "no such challenge") : status("200", "msg", "challenge deleted");
    }

    private Reply addFriend(Map<String, String> p) {
        Account from = account(get(p, "challengeUserId"));
        Account to = account(get(p, "beChallengedUserId"));
        if (from == null || to == null) {
            return status("400", "msg", "unknown user");
        }
        if (from.id == to.id) {
            return status("400", "msg", "you cannot challenge yourself");
        }
        JsonArray info = new JsonArray();
        for (Iterator<Challenge> it = challenges.values().iterator(); it.hasNext(); ) {
            Challenge c = it.next();
            boolean pair = (c.challenger == from.id && c.challenged == to.id) || (c.challenger == to.id && c.challenged == from.id);
            if (pair && c.status != 2) {
                info.add(item(c, from.id));
                return status("200", "info", info, "msg", "challenge already exists");
            } else if (pair) {
                it.remove();
            }
        }
        Challenge c = new Challenge();
        c.id = nextChallengeId++;
        c.challenger = from.id;
        c.challenged = to.id;
        c.challengerAccount = get(p, "challengeAccount");
        c.challengedAccount = get(p, "beChallengedAccount");
        c.nickName = get(p, "nickName").equals("null") ? "" : get(p, "nickName");
        c.created = now();
        challenges.put(c.id, c);
        info.add(item(c, from.id));
        return status("200", "info", info);
    }

    // ---------------------------------------------------------------- profile / token API

    private Reply auth(Map<String, String> p) {
        if (get(p, "username").isEmpty() || get(p, "password").isEmpty()) {
            return new Reply(401, obj("message", "username and password are required"));
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) {
            token.append(String.format("%02x", x));
        }
        return ok("token", token.toString());
    }

    private Reply profileReply(Account a) {
        if (a == null) {
            return new Reply(404, obj("statusCode", 404, "uiMessage", "user not found"));
        }
        JsonObject data = obj("userID", String.valueOf(a.id), "id", String.valueOf(a.id), "name", a.name,
                "firstName", a.name, "lastName", "", "gender", "", "dob", "", "email", a.email,
                "phone", a.phone.isEmpty() ? "" : a.prefix + " " + a.phone, "tcFlag", a.tcFlag);
        for (Map.Entry<String, String> f : a.profile.entrySet()) {
            data.addProperty(f.getKey(), f.getValue());
        }
        return ok("statusCode", 200, "uiMessage", "OK", "data", data);
    }

    private Reply findUserInfo(Map<String, String> p) {
        Account a = account(get(p, "clientUserId"));
        JsonArray info = new JsonArray();
        if (a == null) {
            return status("404", "info", info, "message", "no user with this clientUserId");
        }
        info.add(obj("id", String.valueOf(a.id), "clientUserId", String.valueOf(a.id), "name", a.name,
                "email", a.email, "phone", a.phone.isEmpty() ? "" : a.prefix + " " + a.phone));
        return status("200", "info", info);
    }

    private Reply updateProfile(Map<String, String> p) {
        Account a = account(get(p, "userID"));
        if (a != null) {
            for (Map.Entry<String, String> f : p.entrySet()) {
                if (f.getKey().equals("tcFlag")) {
                    a.tcFlag = f.getValue().trim();
                } else if (!f.getKey().equals("userID") && !f.getKey().equals("token")) {
                    a.profile.put(f.getKey(), f.getValue());
                }
            }
        }
        return profileReply(a);
    }

    // ---------------------------------------------------------------- its own input

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString().trim();
    }

    private static Integer integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsInt();
    }

    private Reply upload(String body) {
        JsonObject root = JsonParser.parseString(body).getAsJsonObject();
        JsonArray accs = root.has("accounts") ? root.getAsJsonArray("accounts") : new JsonArray();
        JsonArray meas = root.has("measurements") ? root.getAsJsonArray("measurements") : new JsonArray();
        List<Account> newAccounts = new ArrayList<>();
        List<Measurement> newMeasurements = new ArrayList<>();
        Map<Long, Account> known = new HashMap<>(accounts);
        for (JsonElement el : accs) {
            JsonObject o = el.getAsJsonObject();
            Long id = o.has("id") ? o.get("id").getAsLong() : null;
            if (id == null) {
                return new Reply(400, obj("error", "an account needs an integer id: " + o));
            }
            Account a = new Account();
            Account old = known.get(id);
            a.id = id;
            a.name = str(o, "name") != null ? str(o, "name") : old != null ? old.name : null;
            a.email = str(o, "email") != null ? str(o, "email") : old != null ? old.email : "";
            a.phone = str(o, "phone") != null ? str(o, "phone") : old != null ? old.phone : "";
            a.prefix = str(o, "prefix") != null ? str(o, "prefix") : old != null ? old.prefix : "";
            a.tcFlag = str(o, "tcFlag") != null ? str(o, "tcFlag") : old != null ? old.tcFlag : "0";
            a.confirmed = o.has("confirmed") ? o.get("confirmed").getAsBoolean() : old != null && old.confirmed;
            if (old != null) {
                a.pin = old.pin;
                a.profile.putAll(old.profile);
            }
            if (a.name == null || (a.email.isEmpty() && (a.phone.isEmpty() || a.prefix.isEmpty()))) {
                return new Reply(400, obj("error", "an account needs a name and an email or a phone with prefix: " + o));
            }
            known.put(id, a);
            newAccounts.add(a);
        }
        for (JsonElement el : meas) {
            JsonObject o = el.getAsJsonObject();
            Measurement m = new Measurement();
            m.userId = o.has("userId") ? o.get("userId").getAsLong() : Long.MIN_VALUE;
            if (!known.containsKey(m.userId)) {
                return new Reply(400, obj("error", "a measurement needs the userId of an uploaded account: " + o));
            }
            m.time = o.has("time") ? o.get("time").getAsLong() : now();
            m.sys = integer(o, "systolic");
            m.dia = integer(o, "diastolic");
            m.hr = integer(o, "heartRate");
            m.br = integer(o, "breathRate");
            m.sleep = integer(o, "sleepMinutes");
            m.steps = integer(o, "steps");
            m.mood = integer(o, "mood");
            m.energy = integer(o, "energy");
            newMeasurements.add(m);
        }
        for (Account a : newAccounts) {
            accounts.put(a.id, a);
        }
        measurements.addAll(newMeasurements);
        return ok("ok", true, "accounts", newAccounts.size(), "measurements", newMeasurements.size());
    }

    private Reply outbox(Map<String, String> p) {
        String to = get(p, "to");
        String key = addressKey("", to);
        Sent s = outbox.get(key);
        if (to.isEmpty() || s == null) {
            return new Reply(404, obj("error", "nothing sent to " + to));
        }
        return ok("to", key, "pin", s.pin, "sent", s.count, "time", s.time, "message", s.message);
    }
}
