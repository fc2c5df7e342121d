package org.galtafen.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend server, which can't be had. Every https://*.example/api/... URL in the app
 * (service., app., wellnote., reports., messaging., portal. ... .example), and the picture and file URLs it loads,
 * reach this one server with path and query kept, so it routes on the path alone. A small working server on
 * com.sun.net.httpserver and Gson: everything is kept in memory, starting from the seed data in stubs/data.json and the
 * pictures in stubs/images/ (paths relative to the working directory, the project root in tests).
 * <ul>
 * <li>Sessions: sign-in (and activation) sets the cookie "sid"; every other call needs it and is answered 401
 * without it, except the calls the app makes before sign-in (PUBLIC). Sign-out ends the session.
 * <li>A call from an app whose version in the User-Agent ("org.galtafen.app/3.8.0 (Linux; U; Android ...)") is
 * below the minimum version of the data file is answered 426, except the device calls the update dialog needs.
 * <li>Failed field checks are answered 422 with a ValidationFailure body {failures:[{field, fieldCode, code}]}, code
 * being "field:fieldCode" or one of the codes the app tests for (activation failures come with 401).
 * </ul>
 * The public methods play, for tests and the start command, the parties that are not the app (a school, the user's
 * mailbox, the user on another device) and show what reached the server; they use the same stores as the endpoints.
 */
public final class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Path IMAGES = Path.of("stubs", "images").toAbsolutePath();
    static final Pattern APP_VERSION = Pattern.compile("org\\.galtafen\\.app/(\\d+(?:\\.\\d+)*)");
    /** The calls the app makes before it has a session. */
    static final Set<String> PUBLIC = Set.of("POST api/session/signin", "POST api/session/signup", "POST api/user/account/activate",
            "POST api/device/register", "POST api/device/log", "GET api/device/upgrade", "GET api/session/signout");
    /** The calls answered whatever the app's version, so that an old app can still register, fetch the upgrade link and sign out. */
    static final Set<String> ANY_VERSION = Set.of("POST api/device/register", "POST api/device/log", "GET api/device/upgrade",
            "GET api/session/signout");

    final HttpServer http;
    final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    final Seed seed;
    final Family family = new Family(this);
    final Inbox inbox = new Inbox(this);
    /** Session cookie value to account id. */
    final Map<String, String> sessions = new HashMap<>();
    long lastTime, lastId = 1000;
    /** Whether a Range header gets part of a file (206); otherwise the whole file comes (200), as from servers without ranges. */
    volatile boolean ranges = true;

    StubServer() throws IOException {
        seed = new Seed(Path.of("stubs", "data.json"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server on 127.0.0.1 on a free port. */
    public static StubServer start() {
        try {
            return new StubServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // The parties that are not the app

    /** The user signing up and following the emailed link elsewhere: an activated account. Returns its id. */
    public synchronized String createAccount(String fullName, String email, String password) {
        family.signUp(json("name", fullName, "email", email, "password", password));
        return family.activate(activationCode(email)).id;
    }

    /** The user adding a child (with consent) on another device; schoolId may be null. Returns the child's id. */
    public synchronized String addChild(String accountId, String fullName, String schoolId) {
        return family.saveChild(family.accounts.get(accountId), json("fullName", fullName, "schoolId", schoolId, "consentGiven", true), true).id;
    }

    /** Reads the activation email sent to this address: the code at the end of its link, or null. */
    public synchronized String activationCode(String email) {
        Family.Account a = family.accountByEmail(email);
        return a == null ? null : a.activationCode;
    }

    /**
     * A school starts a thread with the parents of one of its pupils, in a category of the data file (replies allowed
     * as the category says). Returns the thread's id; the thread shows in the inbox once it has a message.
     */
    public synchronized String schoolThread(String schoolId, String dependentId, String categoryId, String subject) {
        Family.Child c = family.children.get(dependentId);
        JsonObject school = seed.school(schoolId), category = seed.category(categoryId);
        if (c == null || school == null || category == null || !str(school, "id").equals(c.schoolId)) {
            throw new IllegalArgumentException("no such pupil, school or category");
        }
        return inbox.newThread(c.accountId, school, categoryId, subject, new ArrayList<>(List.of(c.id)), bool(category, "allowReplies")).id;
    }

    /** The thread's school sends a message, with an attachment when fileName and file are given. Returns its id. */
    public synchronized String schoolMessage(String threadId, String text, String fileName, byte[] file) {
        Inbox.MessageThread t = inbox.threads.get(threadId);
        if (t == null) throw new IllegalArgumentException("no such thread");
        return inbox.add(t, null, text, 101, fileName, file).id;
    }

    /**
     * What reached the server, as JSON objects: "devices", "deviceLogs", "reports" ({fine, report}), "absences" (with
     * their status), "answers", "consents", "children" ({accountId, removed, child}) or "messages" (of every thread,
     * the app's replies included).
     */
    public synchronized List<JsonObject> stored(String kind) {
        List<JsonObject> list = new ArrayList<>();
        switch (kind) {
            case "devices": list.addAll(family.devices.values()); break;
            case "deviceLogs": list.addAll(family.deviceLogs); break;
            case "absences": list.addAll(family.absences); break;
            case "answers": list.addAll(family.answers); break;
            case "consents": list.addAll(family.consents); break;
            case "reports":
                for (Family.Report r : family.reports) list.add(json("fine", r.fine, "report", family.reportWire(r)));
                break;
            case "children":
                for (Family.Child c : family.children.values()) {
                    list.add(json("accountId", c.accountId, "removed", c.removed, "child", family.childWire(c)));
                }
                break;
            case "messages":
                for (Inbox.MessageThread t : inbox.threads.values()) for (Inbox.Message m : t.messages) list.add(inbox.messageWire(t, m));
                break;
            default: throw new IllegalArgumentException(kind);
        }
        list.replaceAll(JsonObject::deepCopy);
        return list;
    }

    /** The lowest app version (a version name such as "3.8.0") answered without 426. */
    public synchronized void setMinimumAppVersion(String versionName) {
        seed.minAppVersion = versionName;
    }

    /** Whether files are served in parts on a Range header (the default), or always whole. */
    public synchronized void setRanges(boolean served) {
        ranges = served;
    }

    /** The clock school days and the absence cut-off are worked out from (the system clock by default). */
    public synchronized void setClock(Clock clock) {
        seed.clock = clock;
    }

    // Shared by the stores

    /** The current time in ms, strictly increasing, so a change is always after the timestamp of an earlier answer. */
    long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    String nextId() {
        return String.valueOf(++lastId);
    }

    static JsonObject json(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            if (v != null) o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** An answer other than 200. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonElement body;

        Fail(int status, JsonElement body) {
            super(GSON.toJson(body), null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    static Fail fail(int status, String error) {
        return new Fail(status, json("error", error));
    }

    static JsonObject failures(String field, String fieldCode, String code) {
        JsonArray list = new JsonArray();
        list.add(json("field", field, "fieldCode", fieldCode, "code", code));
        return json("failures", list);
    }

    /** Collects failed field checks; throwIfAny answers them as 422 with a ValidationFailure body. */
    static final class Failures {
        final JsonArray list = new JsonArray();

        Failures check(String field, String fieldCode) {
            if (fieldCode != null) list.add(json("field", field, "fieldCode", fieldCode, "code", field + ":" + fieldCode));
            return this;
        }

        void throwIfAny() {
            if (list.size() > 0) throw new Fail(422, json("failures", list));
        }
    }

    // HTTP

    /** One request: route "METHOD path" (path without leading and trailing slashes), query, JSON body, cookie. */
    static final class Call {
        final String path, route, userAgent, range;
        final Map<String, String> query = new HashMap<>();
        final JsonObject body;
        /** The "sid" cookie values sent (a client may keep an old one beside the current one). */
        final List<String> sids = new ArrayList<>();
        String setCookie;

        Call(HttpExchange ex) throws IOException {
            path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
            route = ex.getRequestMethod() + " " + path;
            userAgent = ex.getRequestHeaders().getFirst("User-Agent");
            range = ex.getRequestHeaders().getFirst("Range");
            String rawQuery = ex.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String cookie : header.split(";")) {
                    String[] kv = cookie.trim().split("=", 2);
                    if (kv[0].equals("sid") && kv.length > 1) sids.add(kv[1]);
                }
            }
        }

        String query(String name) {
            return query.get(name);
        }

        long number(String name, long otherwise) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? otherwise : Long.parseLong(v);
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            Call c = new Call(ex);
            if (!c.path.startsWith("api/")) {
                serveFile(ex, c);
                return;
            }
            JsonElement answer;
            synchronized (this) {
                answer = route(c);
            }
            send(ex, 200, answer, c.setCookie);
        } catch (Fail f) {
            send(ex, f.status, f.body, null);
        } catch (RuntimeException e) {
            send(ex, 500, json("error", String.valueOf(e)), null);
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, JsonElement body, String cookie) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (cookie != null) ex.getResponseHeaders().add("Set-Cookie", cookie);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    JsonElement route(Call c) {
        Matcher version = APP_VERSION.matcher(c.userAgent == null ? "" : c.userAgent);
        if (version.lookingAt() && !ANY_VERSION.contains(c.route) && Seed.compareVersions(version.group(1), seed.minAppVersion) < 0) {
            throw new Fail(426, json("error", "upgradeRequired", "minAppVersion", seed.minAppVersion));
        }
        Family.Account a = account(c);
        if (a == null && !PUBLIC.contains(c.route)) throw fail(401, "notSignedIn");
        JsonObject b = c.body;
        int n = (int) Math.min(50, c.number("n", 15));
        switch (c.route) {
            case "POST api/session/signin": return signIn(c, family.signIn(b), "signedIn");
            case "POST api/session/signup": return family.signUp(b);
            case "POST api/user/account/activate": return signIn(c, family.activate(str(b, "code")), "activated");
            case "GET api/session/signout":
                c.setCookie = "sid=; Path=/; Max-Age=0";
                return json("success", a != null && sessions.keySet().removeAll(c.sids));
            case "POST api/user/account/facebook": return family.connectFacebook(a, b);
            case "POST api/device/register": return family.registerDevice(b, a == null ? null : a.id);
            case "POST api/device/log": return family.log(b, a == null ? null : a.id);
            case "GET api/device/upgrade": return json("upgradeLink", seed.upgradeLink);
            case "GET api/categories": {
                JsonArray categories = new JsonArray();
                for (JsonObject category : seed.categories) categories.add(Seed.categoryWire(category));
                return json("categories", categories);
            }
            case "POST api/user/update": return family.updateUser(a, b);
            case "GET api/user/dependents": return family.childrenWire(a.id);
            case "POST api/user/dependent": family.saveChild(a, b, true); return signedInAs(a);
            case "POST api/user/dependent/update": family.saveChild(a, b, false); return signedInAs(a);
            case "POST api/user/dependent/remove": family.child(a.id, str(b, "dependentId")).removed = true; return signedInAs(a);
            case "GET api/user/consent": return family.consent(a, c.query("dependentid"));
            case "POST api/user/consent": return family.postConsent(a, b);
            case "GET api/schools": return seed.searchSchools(c.query("q"));
            case "GET api/schools/schooldayinfo": {
                JsonObject school = seed.school(c.query("schoolid"));
                if (school == null) throw fail(404, "noSuchSchool");
                return seed.schoolDayInfo(school);
            }
            case "GET api/schools/absence/guidance": {
                if (c.query("dependentid") != null) family.child(a.id, c.query("dependentid"));
                String ids = c.query("complaintids");
                return seed.guidance(c.query("schoolid"), ids == null || ids.isEmpty() ? List.of() : Arrays.asList(ids.split(",")));
            }
            case "POST api/schools/absence": return family.postAbsence(a, b);
            case "GET api/sickreport/parse": return seed.parse(c.query("text") == null ? "" : c.query("text"));
            case "POST api/sickreport": return family.postSickReport(a, b);
            case "POST api/sickreport/well": return family.postWell(a, b);
            case "GET api/sickreport/current": return family.currentReports(a, c.number("wellsince", 0));
            case "GET api/location/place":
                return seed.places(Double.parseDouble(c.query("lat")), Double.parseDouble(c.query("long")), c.number("acc", 0));
            case "POST api/questions/answers": return family.postAnswers(a, b);
            case "GET api/inbox": return inbox.inbox(a.id, n, c.number("before", Long.MAX_VALUE));
            case "GET api/messages": return inbox.messages(a.id, c.query("itemid"), n, c.number("before", Long.MAX_VALUE));
            case "GET api/changes": return inbox.changes(a.id, c.number("after", 0), c.query("itemid"));
            case "POST api/message": return inbox.post(a, b);
            case "GET api/nprefs": return inbox.nprefs(a);
            case "POST api/nprefs": return inbox.setNprefs(a, b);
            default: throw fail(404, "noSuchEndpoint");
        }
    }

    /** The account of the call's session, or null. */
    Family.Account account(Call c) {
        for (String sid : c.sids) if (sessions.containsKey(sid)) return family.accounts.get(sessions.get(sid));
        return null;
    }

    JsonObject signIn(Call c, Family.Account a, String successCode) {
        if (a == null) return json("success", false, "successCode", "notRecognised");
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, a.id);
        c.setCookie = "sid=" + sid + "; Path=/; HttpOnly";
        family.linkDevice(str(c.body, "deviceRegId"), a.id);
        return json("success", true, "successCode", successCode, "userInfo", family.userWire(a));
    }

    JsonObject signedInAs(Family.Account a) {
        return json("success", true, "userInfo", family.userWire(a));
    }

    /**
     * The files: attachments (/files/ID/NAME, and /files/ID/preview, for the account whose thread has them), school
     * logos (/school/EXTERNAL_ID/icon), pictures of the data file (/images/NAME) and profile pictures (Cloudinary paths
     * /your-cloud-name/image/...). A Range header (bytes=FROM-[TO]) gets part of the file.
     */
    void serveFile(HttpExchange ex, Call c) throws IOException {
        String[] parts = c.path.split("/");
        byte[] bytes;
        String name;
        synchronized (this) {
            if (parts[0].equals("files") && parts.length == 3) {
                Family.Account a = account(c);
                if (a == null) throw fail(401, "notSignedIn");
                Inbox.Attachment f = inbox.files.get(parts[1]);
                if (f == null || !inbox.threads.get(f.threadId).accountId.equals(a.id)) throw fail(404, "noSuchFile");
                boolean picture = Set.of("png", "jpg", "jpeg", "gif", "bmp").contains(f.type);
                name = parts[2].equals("preview") && !picture ? "preview-file.png" : f.name;
                bytes = parts[2].equals("preview") && !picture ? image(name) : f.bytes;
            } else if (parts[0].equals("school") && parts.length == 3 && parts[2].equals("icon")) {
                JsonObject school = seed.school(decode(parts[1]));
                name = school == null ? null : str(school, "logo");
                bytes = image(name);
            } else if (parts[0].equals("images") && parts.length == 2) {
                name = decode(parts[1]);
                bytes = image(name);
            } else if (parts[0].equals("your-cloud-name") && parts.length > 2 && parts[1].equals("image")) {
                name = "profile.png";
                bytes = image(name);
            } else {
                throw fail(404, "noSuchFile");
            }
        }
        int from = 0, to = bytes.length - 1, status = 200;
        ex.getResponseHeaders().set("Accept-Ranges", ranges ? "bytes" : "none");
        if (ranges && c.range != null && c.range.matches("bytes=\\d+-\\d*")) {
            String[] r = c.range.substring(6).split("-", -1);
            from = Integer.parseInt(r[0]);
            to = r[1].isEmpty() ? to : Math.min(to, Integer.parseInt(r[1]));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        ex.getResponseHeaders().set("Content-Type", contentType(name));
        ex.sendResponseHeaders(status, to - from + 1 > 0 ? to - from + 1 : -1);
        ex.getResponseBody().write(bytes, from, to - from + 1);
    }

    static byte[] image(String name) throws IOException {
        Path file = name == null ? null : IMAGES.resolve(name).normalize();
        if (file == null || !file.startsWith(IMAGES) || !Files.isRegularFile(file)) throw fail(404, "noSuchFile");
        return Files.readAllBytes(file);
    }

    static String contentType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "png": case "gif": case "bmp": return "image/" + extension;
            case "jpg": case "jpeg": return "image/jpeg";
            case "pdf": return "application/pdf";
            case "txt": return "text/plain";
            default: return "application/octet-stream";
        }
    }
}
