/*
 * Stand-in for the app maker's servers: the mobile API, the snapshot API, media uploads and the
 * Elasticsearch log endpoint, answered from the in-memory Store. Paths are matched on their end,
 * so any base-URL path prefix works.
 */
package com.solrania.backend;

import com.google.gson.*;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    static final long TOKEN_TTL_MS = 24L * 3600 * 1000, OTP_TTL_MS = 10L * 60 * 1000;
    static final Set<String> STATUSES = Set.of("PENDING", "COMPLETED", "CANCELLED");
    static final String BAD_LOGIN = "Invalid user name or password";

    private final HttpServer http;
    private final Store store;
    private final List<Route> routes = new ArrayList<>();

    private BackendServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        routes();
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Starts on the loopback interface; port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0), Store.seeded());
    }

    public int port() { return http.getAddress().getPort(); }

    /** Base URL with a trailing slash, e.g. http://localhost:8090/. */
    public String url() { return "http://localhost:" + port() + "/"; }

    public Store store() { return store; }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Backend stand-in listening on " + s.url());
    }

    // ---- plumbing ----

    interface Handler { Object handle(Req r); }

    record Route(String method, Pattern path, boolean auth, Handler handler) {}

    static final class Req {
        String method;
        Map<String, List<String>> query = new LinkedHashMap<>();
        Headers headers;
        byte[] body;
        List<String> g = new ArrayList<>();
        JsonObject user;

        String q(String k) { List<String> v = query.get(k); return v == null || v.isEmpty() ? null : v.get(0); }

        int qInt(String k, int def) {
            String v = q(k);
            try { return v == null || v.isBlank() ? def : Integer.parseInt(v.trim()); }
            catch (NumberFormatException e) { throw bad(k, "must be a number"); }
        }

        String header(String k) { return headers.getFirst(k); }

        JsonObject json() {
            String s = new String(body, UTF_8);
            try { return s.isBlank() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject(); }
            catch (Exception e) { throw new ApiError(400, "UE0001", "Body is not a JSON object"); }
        }

        String uid() { return s(user, "id"); }
    }

    static final class Reply {
        int status;
        String type;
        byte[] body;
        Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, JsonElement json) { this(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(UTF_8)); }

        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    /** An error answered as {code, message, details?}. */
    static final class ApiError extends RuntimeException {
        final int status;
        final JsonObject body;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            body = obj("code", code, "message", message);
        }
    }

    /** 400 UE0001 with details {field: [problem]}. */
    static ApiError bad(String field, String problem) {
        ApiError e = new ApiError(400, "UE0001", "Invalid " + field);
        JsonArray a = new JsonArray();
        a.add(problem);
        e.body.add("details", obj(field, a));
        return e;
    }

    static ApiError notFound(String what) { return new ApiError(404, "UE0001", what + " not found"); }

    static ApiError forbidden(String what) { return new ApiError(403, "error.forbiddenAccess", what); }

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement e) o.add((String) kv[i], e);
            else if (v != null) o.add((String) kv[i], GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonArray arr(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** Routes under api/{appId}/ check the app and the caller's access to it first. */
    static final String APP_ROUTE = "^(?:.*/)?api/([^/]+)/";

    private void route(String method, String suffix, boolean auth, Handler h) {
        routes.add(new Route(method, Pattern.compile("^(?:.*/)?" + suffix + "$"), auth, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.headers = ex.getRequestHeaders();
            r.body = ex.getRequestBody().readAllBytes();
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) for (String kv : rawQuery.split("&")) {
                int i = kv.indexOf('=');
                if (!kv.isEmpty()) r.query.computeIfAbsent(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), x -> new ArrayList<>())
                    .add(i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
            synchronized (store) { reply = dispatch(r, ex.getRequestURI().getRawPath()); }
        } catch (ApiError e) {
            reply = new Reply(e.status, e.body);
        } catch (Exception e) {
            reply = new Reply(500, new ApiError(500, "UE0001", String.valueOf(e)).body);
        }
        System.out.println("backend: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        reply.headers.forEach(ex.getResponseHeaders()::set);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        // As API servers do: else the app's HTTP cache revalidates with an If-Modified-Since of
        // its own, which the list endpoints read as "changed since".
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private Reply dispatch(Req r, String path) {
        for (Route rt : routes) {
            Matcher m = rt.path.matcher(path);
            if (!rt.method.equals(r.method) || !m.matches()) continue;
            // '+' in a path segment is a plus, not a space
            for (int i = 1; i <= m.groupCount(); i++) r.g.add(URLDecoder.decode(m.group(i).replace("+", "%2B"), UTF_8));
            if (rt.auth && (r.user = store.sessionUser(r.header("x-access-token"))) == null) {
                throw new ApiError(401, "UA003", "Session expired or invalid");
            }
            if (rt.path.pattern().startsWith(APP_ROUTE)) app(r);
            Object out = rt.handler.handle(r);
            return out instanceof Reply rep ? rep : new Reply(200, (JsonElement) out);
        }
        throw new ApiError(404, "UE0001", "No endpoint for " + r.method + " " + path);
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean blank(String v) { return v == null || v.isBlank(); }

    static JsonObject message(String text) { return obj("message", text); }

    static String now() { return ISO.format(Instant.now()); }

    /** Parses ISO instants, epoch millis, yyyy-MM-dd and the app's If-Modified-Since and filter formats. */
    static Instant time(String v, String field) {
        if (blank(v)) return null;
        String t = v.trim();
        try {
            if (t.matches("-?\\d+")) return Instant.ofEpochMilli(Long.parseLong(t));
            if (t.matches("\\d{4}-\\d{2}-\\d{2}")) return LocalDate.parse(t).atStartOfDay(ZoneOffset.UTC).toInstant();
            if (t.matches("\\d{4}-\\d{2}-\\d{2}T.*")) return Instant.parse(t);
            if (t.contains(",")) return ZonedDateTime.parse(t.replaceFirst("\\s*GMT$", ""),
                DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH).withZone(ZoneOffset.UTC)).toInstant();
            return ZonedDateTime.parse(t, DateTimeFormatter.ofPattern("EEE MMM dd yyyy HH:mm:ss 'GMT'Z", Locale.ENGLISH)).toInstant();
        } catch (Exception e) {
            throw bad(field, "unreadable date " + v);
        }
    }

    static boolean enabled(JsonObject user) { return !user.has("enabled") || user.get("enabled").getAsBoolean(); }

    static boolean isAdmin(JsonObject user) { return Set.of("ROLE_do", "ROLE_su").contains(String.valueOf(s(user, "role"))); }

    static boolean listed(JsonObject o, String key, String value) {
        return o.has(key) && o.getAsJsonArray(key).contains(new JsonPrimitive(value));
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = (int) Math.min((long) page * size, all.size());
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** "field" or "field,asc|desc"; strings compare as text (ISO dates sort), numbers as numbers. */
    static Comparator<JsonObject> sortBy(String spec, String defField) {
        String[] p = blank(spec) ? new String[]{defField} : spec.split(",");
        Comparator<JsonObject> c = Comparator.comparing((JsonObject o) -> {
            JsonElement e = o.get(p[0].trim());
            if (e == null || e.isJsonNull()) return "";
            return e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? String.format("%020.4f", e.getAsDouble()) : e.getAsString();
        });
        return p.length > 1 && p[1].trim().equalsIgnoreCase("desc") ? c.reversed() : c;
    }

    static boolean contains(String hay, String needle) {
        return blank(needle) || (hay != null && hay.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT)));
    }

    /** Checks the {appId} path group: the app exists and the caller may use it. */
    private void app(Req r) {
        String appId = r.g.get(0);
        if (store.get("apps", appId) == null) throw notFound("App " + appId);
        if (!listed(r.user, "apps", appId)) throw forbidden("No access to app " + appId);
    }

    /** The record of the collection with the id in path group i, belonging to the path's app. */
    private JsonObject inPath(Req r, String coll, int i, String what) {
        JsonObject o = store.get(coll, r.g.get(i));
        if (o == null || !r.g.get(0).equals(s(o, "appId"))) throw notFound(what + " " + r.g.get(i));
        return o;
    }

    private List<JsonObject> inApp(String coll, String appId, Predicate<JsonObject> keep) {
        return store.all(coll).stream().filter(o -> appId.equals(s(o, "appId")) && keep.test(o)).collect(Collectors.toCollection(ArrayList::new));
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k)) o.add(k, from.get(k));
        return o;
    }

    private static JsonObject userOut(JsonObject u) {
        return pick(u, "id", "role", "fnm", "lnm", "eml", "phm", "altph", "st", "cnt", "ds", "tz", "locale");
    }

    /** {userId, firstName, lastName} for a user id, as the form responses carry it. */
    private JsonElement userModel(String id) {
        JsonObject u = store.user(id);
        return id == null ? JsonNull.INSTANCE : obj("userId", id, "firstName", s(u, "fnm"), "lastName", s(u, "lnm"));
    }

    private String userName(String id) {
        JsonObject u = store.user(id);
        return u == null ? null : (s(u, "fnm") + " " + s(u, "lnm")).trim();
    }

    // ---- endpoints ----

    private void routes() {
        // Mobile API: authentication and account
        route("GET", "auth/get-salt/([^/]+)", false, r -> {
            JsonObject u = store.user(r.g.get(0));
            if (u == null) throw badLogin();
            return obj("salt", s(u, "salt"));
        });
        route("POST", "auth/login/v1", false, this::login);
        route("POST", "auth/generate-otp", false, r -> {
            String uid = s(r.json(), "user");
            if (store.user(uid) == null) throw notFound("User " + uid);
            System.out.println("OTP for " + uid + ": " + store.issueOtp(uid, OTP_TTL_MS));
            return message("OTP sent");
        });
        route("POST", "auth/reset-password", false, r -> {
            JsonObject b = r.json(), u = store.user(s(b, "uid"));
            if (u == null) throw notFound("User " + s(b, "uid"));
            if (blank(s(b, "npd"))) throw bad("npd", "is required");
            if (!store.useOtp(s(u, "id"), s(b, "otp"))) throw new ApiError(400, "UA002", "Invalid OTP");
            u.addProperty("hash", s(b, "npd"));
            return message("Password reset");
        });
        route("POST", "users/change-password", true, r -> {
            JsonObject b = r.json();
            if (!r.uid().equals(s(b, "user_id"))) throw forbidden("Not your account");
            if (blank(s(b, "new_password"))) throw bad("new_password", "is required");
            if (!s(r.user, "hash").equals(s(b, "old_password"))) throw new ApiError(400, "G008", "Old password is incorrect");
            r.user.addProperty("hash", s(b, "new_password"));
            return message("Password changed");
        });
        route("GET", "api/users/user/who-am-i", true, r -> userOut(r.user));
        route("GET", "api/config/apps/([^/]+)", true, r -> {
            JsonObject c = store.get("appConfigs", r.g.get(0));
            if (c == null) throw notFound("Config " + r.g.get(0));
            return pick(c, "versions");
        });
        route("POST", "user-device", true, r -> {
            JsonObject b = r.json();
            if (blank(s(b, "firebase_token"))) throw bad("firebase_token", "is required");
            String uid = s(b, "user_id") != null ? s(b, "user_id") : r.uid();
            store.put("deviceTokens", obj("id", uid + "/" + s(b, "app_name"), "userId", uid, "appName", s(b, "app_name"),
                "firebaseToken", s(b, "firebase_token"), "updatedOn", now()));
            return message("Device registered");
        });
        route("POST", "feedback", true, r -> {
            JsonObject b = r.json();
            if (blank(s(b, "text"))) throw new ApiError(400, "G001", "Feedback text is required");
            store.put("feedback", obj("id", UUID.randomUUID().toString(), "userId", s(b, "user_id") != null ? s(b, "user_id") : r.uid(),
                "text", s(b, "text"), "appVersion", r.header("x-app-ver"), "createdOn", now()));
            return message("Feedback received");
        });
        // Mobile API: look-ups
        route("GET", "api/entities/user/([^/]+)", true, r -> {
            String uid = r.g.get(0);
            if (!uid.equals(r.uid()) && !isAdmin(r.user)) throw forbidden("Not your entities");
            List<JsonObject> all = store.all("entities").stream().filter(e -> listed(e, "users", uid)).toList();
            int offset = Math.min(all.size(), Math.max(0, r.qInt("offset", 0)));
            return entityList(all.subList(offset, all.size()), r.qInt("size", 50), all.size());
        });
        route("GET", "api/entities/?", true, r -> {
            String q = r.q("q");
            List<JsonObject> all = store.all("entities").stream()
                .filter(e -> (isAdmin(r.user) || listed(e, "users", r.uid())) && (contains(s(e, "name"), q) || s(e, "kid").equals(q)))
                .toList();
            return entityList(all, r.qInt("size", 50), all.size());
        });
        route("GET", "api/materials/?", true, r -> {
            List<JsonObject> all = store.all("materials").stream().filter(m -> contains(s(m, "mnm"), r.q("q"))).toList();
            return obj("results", arr(page(all, 0, r.qInt("size", 50))), "numFound", all.size(), "offset", 0);
        });
        route("POST", "api/users/domain/users", true, r -> {
            JsonObject b = r.json();
            List<JsonObject> all = store.all("users").stream()
                .filter(u -> contains(s(u, "fnm") + " " + s(u, "lnm") + " " + s(u, "id"), s(b, "nName")))
                .filter(u -> !b.has("isEnabled") || b.get("isEnabled").getAsBoolean() == enabled(u))
                .toList();
            int size = b.has("size") ? b.get("size").getAsInt() : 25;
            return obj("results", arr(page(all, 0, size).stream().map(u -> pick(u, "id", "fnm")).toList()),
                "numFound", all.size(), "offset", 0);
        });
        // Snapshot API: apps, tasks, plans
        route("GET", "api/search/apps", true, r -> arr(store.all("apps").stream()
            .filter(a -> listed(r.user, "apps", s(a, "id")) && (r.q("status") == null || r.q("status").equals(s(a, "status"))))
            .sorted(sortBy(String.join(",", r.query.getOrDefault("sort", List.of())), "name")).toList()));
        route("GET", "api/([^/]+)/task-types/meta", true, r -> {
            List<JsonObject> all = inApp("taskTypes", r.g.get(0), t -> true);
            int page = r.qInt("page", 0);
            return obj("pageNumber", page, "totalTaskTypesCount", all.size(), "taskTypes", arr(page(all, page, Math.max(1, r.qInt("size", 50)))));
        });
        route("POST", "api/([^/]+)/tasks/search", true, this::searchTasks);
        route("PATCH", "api/([^/]+)/tasks", true, this::updateStatus);
        route("GET", "api/([^/]+)/tasks/([^/]+)", true, r -> taskOut(inPath(r, "tasks", 1, "Task")));
        route("PUT", "api/([^/]+)/tasks/([^/]+)", true, this::editTask);
        route("GET", "api/([^/]+)/plans/suggestions", true, r -> {
            String by = r.q("name") == null ? "name" : r.q("name");
            return arr(inApp("plans", r.g.get(0), p -> contains(s(p, by), r.q("value"))).stream().map(p -> pick(p, "id", "name")).toList());
        });
        // Snapshot API: datasets, forms, submissions, media
        route("POST", "api/([^/]+)/datasets/codes/([^/]+)/tuples/fetch", true, r -> {
            String name = s(r.json(), "name");
            JsonArray out = new JsonArray();
            for (JsonElement t : inPath(r, "datasets", 1, "Dataset").getAsJsonArray("tuples")) {
                if (contains(s(t.getAsJsonObject(), "displayValue"), name)) out.add(t);
            }
            return out;
        });
        route("GET", "api/([^/]+)/forms/submissions/([^/]+)/media/([^/]+)", true, r -> {
            JsonObject m = store.get("media", r.g.get(2));
            if (m == null || !r.g.get(1).equals(s(m, "submissionId"))) throw notFound("Media " + r.g.get(2));
            return new Reply(200, s(m, "type"), store.mediaBytes(r.g.get(2)));
        });
        route("POST", "api/([^/]+)/forms/submissions/([^/]+)/media", true, this::uploadMedia);
        route("GET", "api/([^/]+)/forms/submissions", true, this::listSubmissions);
        route("POST", "api/([^/]+)/forms/submissions", true, this::submit);
        route("GET", "api/([^/]+)/forms/submissions/([^/]+)", true, r -> submissionOut(inPath(r, "submissions", 1, "Submission")));
        route("GET", "api/([^/]+)/forms", true, r -> {
            Instant since = time(r.header("If-Modified-Since"), "If-Modified-Since");
            List<JsonObject> forms = inApp("forms", r.g.get(0), f -> visible(f, r.user)
                && (since == null || !time(s(f, "updatedOn"), "updatedOn").isBefore(since)));
            return obj("content", arr(forms.stream().map(this::formOut).toList()), "totalElements", forms.size());
        });
        route("GET", "api/([^/]+)/forms/([^/]+)", true, r -> {
            JsonObject f = inPath(r, "forms", 1, "Form");
            String schemaId = r.q("schemaId");
            if (!visible(f, r.user) || (schemaId != null && !schemaId.equals(s(f, "formSchemaId")))) throw notFound("Form " + r.g.get(1));
            return formOut(f);
        });
        // Elasticsearch
        route("POST", "([^/]+)/_bulk", false, this::bulk);
    }

    /** 401 whose "ms" makes the app say the user name or password is wrong. */
    private static ApiError badLogin() {
        ApiError e = new ApiError(401, "UA001", BAD_LOGIN);
        e.body.addProperty("ms", BAD_LOGIN);
        return e;
    }

    private Object login(Req r) {
        String auth = r.header("Authorization"), pair;
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) throw badLogin();
        try { pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), UTF_8); }
        catch (IllegalArgumentException e) { throw badLogin(); }
        int i = pair.indexOf(':');
        JsonObject u = i < 0 ? null : store.user(pair.substring(0, i));
        if (u == null || !enabled(u) || !pair.substring(i + 1).equals(s(u, "hash"))) throw badLogin();
        long expires = System.currentTimeMillis() + TOKEN_TTL_MS;
        Reply rep = new Reply(200, userOut(u));
        rep.headers.put("x-access-token", store.openSession(s(u, "id"), expires));
        rep.headers.put("expires_in", String.valueOf(expires));
        return rep;
    }

    private static JsonObject entityList(List<JsonObject> from, int size, int total) {
        return obj("results", arr(page(from, 0, Math.max(0, size)).stream().map(e -> pick(e, "kid", "name", "location")).toList()),
            "totalCount", total);
    }

    // ---- tasks ----

    private JsonObject taskOut(JsonObject t) {
        JsonObject o = t.deepCopy(), e = store.get("entities", s(t, "entityId")), type = store.get("taskTypes", s(t, "taskTypeId"));
        o.addProperty("resourceName", userName(s(t, "resourceId")));
        if (e != null) o.add("entityName", e.get("name"));
        if (type != null) o.add("taskTypeName", type.get("type"));
        o.addProperty("updatedByUserName", userName(s(t, "updatedBy")));
        return o;
    }

    private Object searchTasks(Req r) {
        JsonObject b = r.json();
        Instant since = time(r.header("If-Modified-Since"), "If-Modified-Since");
        JsonObject iv = b.has("taskDateInterval") && b.get("taskDateInterval").isJsonObject() ? b.getAsJsonObject("taskDateInterval") : null;
        Instant from = time(s(iv, "startTime"), "startTime"), to = time(s(iv, "endTime"), "endTime");
        String plan = s(b, "planId"), res = s(b, "resourceId"), ent = s(b, "entityId"), st = s(b, "taskStatus");
        List<JsonObject> all = inApp("tasks", r.g.get(0), t -> {
            Instant day = time(s(t, "taskDate"), "taskDate");
            // the end date counts as a whole day
            return (isAdmin(r.user) || r.uid().equals(s(t, "resourceId")))
                && (plan == null || plan.equals(s(t, "planId"))) && (res == null || res.equals(s(t, "resourceId")))
                && (ent == null || ent.equals(s(t, "entityId"))) && (st == null || st.equalsIgnoreCase(s(t, "status")))
                && (from == null || day != null && !day.isBefore(from)) && (to == null || day != null && day.isBefore(to.plus(1, ChronoUnit.DAYS)))
                && (since == null || !time(s(t, "updatedOn"), "updatedOn").isBefore(since));
        });
        all.sort(sortBy(r.q("sort"), "taskDate").thenComparing(t -> s(t, "id")));
        int page = r.qInt("page", 0), size = Math.max(1, r.qInt("size", 50));
        return obj("tasks", arr(page(all, page, size).stream().map(this::taskOut).toList()),
            "pageNumber", page, "pageSize", size, "totalTasksCount", all.size());
    }

    /** The checks every task change passes: present, caller allowed, still pending, plan live. */
    private JsonObject changeable(Req r, String taskId) {
        JsonObject t = store.task(taskId);
        if (t == null || !r.g.get(0).equals(s(t, "appId"))) throw new ApiError(400, "WP0031", "Task has been reassigned or removed");
        if (!isAdmin(r.user) && !r.uid().equals(s(t, "resourceId"))) throw new ApiError(400, "WP0034", "Only the plan reviewer or the resource can update the task");
        if (!"PENDING".equals(s(t, "status"))) throw new ApiError(400, "WP0032", "Only pending tasks can be updated");
        JsonObject plan = store.get("plans", s(t, "planId"));
        if (plan != null && "TERMINATED".equals(s(plan, "status"))) throw new ApiError(400, "WP0010", "Plan has been terminated");
        return t;
    }

    private Object updateStatus(Req r) {
        JsonObject b = r.json();
        String status = s(b, "status");
        if (status == null || !STATUSES.contains(status)) throw bad("status", "must be one of " + STATUSES);
        if (!b.has("taskIds") || !b.get("taskIds").isJsonArray() || b.getAsJsonArray("taskIds").size() == 0) throw bad("taskIds", "is required");
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonElement id : b.getAsJsonArray("taskIds")) tasks.add(changeable(r, id.getAsString()));
        tasks.forEach(t -> setStatus(t, status, "MANUAL", r.uid()));
        return arr(tasks.stream().map(this::taskOut).toList());
    }

    static void setStatus(JsonObject t, String status, String mode, String uid) {
        String now = now();
        t.addProperty("status", status);
        t.addProperty("statusUpdatedTime", now);
        t.addProperty("updatedOn", now);
        t.addProperty("updatedBy", uid);
        if ("COMPLETED".equals(status)) {
            t.addProperty("completionDate", now);
            t.addProperty("taskCompletionMode", mode);
        }
    }

    private Object editTask(Req r) {
        JsonObject t = changeable(r, r.g.get(1)), b = r.json();
        Instant started = time(s(t, "startTime") != null ? s(t, "startTime") : s(t, "taskDate"), "startTime");
        if (started != null && !started.isAfter(Instant.now())) throw new ApiError(400, "WP0030", "Task has already started");
        Instant day = time(s(b, "scheduleStartDate"), "scheduleStartDate"), start = time(s(b, "startTime"), "startTime");
        Instant end = time(s(b, "endTime"), "endTime"), lastDay = time(s(b, "scheduleEndDate"), "scheduleEndDate");
        if (start != null && end != null && end.isBefore(start)) throw bad("endTime", "is before startTime");
        JsonObject plan = store.get("plans", s(b, "planId") != null ? s(b, "planId") : s(t, "planId"));
        if (plan != null) {
            Instant first = start != null ? start : day, last = end != null ? end : lastDay != null ? lastDay : day;
            if (first != null && first.isBefore(time(s(plan, "startDate"), "startDate"))) throw new ApiError(400, "WP0026", "Task starts before the plan");
            if (last != null && last.isAfter(time(s(plan, "endDate"), "endDate"))) throw new ApiError(400, "WP0037", "Task ends after the plan");
        }
        if (s(b, "entityId") != null && store.get("entities", s(b, "entityId")) == null) throw new ApiError(400, "WP0018", "No such entity");
        if (s(b, "resourceId") != null && store.user(s(b, "resourceId")) == null) throw bad("resourceId", "unknown user");
        if (day != null) t.addProperty("taskDate", ISO.format(day));
        if (start != null) t.addProperty("startTime", ISO.format(start));
        if (end != null) t.addProperty("endTime", ISO.format(end));
        for (String k : new String[]{"resourceId", "entityId"}) if (s(b, k) != null) t.addProperty(k, s(b, k));
        t.addProperty("updatedOn", now());
        t.addProperty("updatedBy", r.uid());
        return taskOut(t);
    }

    // ---- forms and submissions ----

    static boolean visible(JsonObject form, JsonObject user) {
        return isAdmin(user) || !form.has("accessibleToAll") || form.get("accessibleToAll").getAsBoolean() || listed(form, "users", s(user, "id"));
    }

    /** A copy without the hidden key, with createdBy and updatedBy as user models. */
    private JsonObject withUsers(JsonObject from, String hidden) {
        JsonObject o = from.deepCopy();
        o.remove(hidden);
        o.add("createdBy", userModel(s(from, "createdBy")));
        o.add("updatedBy", userModel(s(from, "updatedBy")));
        return o;
    }

    private JsonObject formOut(JsonObject f) { return withUsers(f, "users"); }

    private JsonObject submissionOut(JsonObject sub) {
        JsonObject o = withUsers(sub, "appId"), form = store.get("forms", s(sub, "formId"));
        if (form != null) o.add("formName", form.get("name"));
        return o;
    }

    private Object submit(Req r) {
        JsonObject b = r.json(), f = store.get("forms", s(b, "formId"));
        if (f == null || !r.g.get(0).equals(s(f, "appId"))) throw notFound("Form " + s(b, "formId"));
        if (!"ACTIVE".equals(s(f, "status"))) throw new ApiError(400, "error.formIsInactive", "Form is inactive");
        if (!visible(f, r.user)) throw new ApiError(403, "error.formAccessDenied", "No access to the form");
        if (!b.has("formRecord") || !b.get("formRecord").isJsonObject()) throw bad("formRecord", "is required");
        JsonObject ent = b.has("entity") && b.get("entity").isJsonObject() ? b.getAsJsonObject("entity").deepCopy() : null;
        JsonObject known = ent == null ? null : store.get("entities", s(ent, "id"));
        if (known != null && s(ent, "name") == null) ent.add("name", known.get("name"));
        JsonObject record = b.getAsJsonObject("formRecord").deepCopy();
        if (!record.has("media")) record.add("media", new JsonArray());
        // The app sends submittedOn as epoch seconds (TimeUtil.getCurrentDateTimeInSeconds).
        String on = s(b, "submittedOn");
        Instant submitted = on != null && on.trim().matches("\\d+") ? Instant.ofEpochSecond(Long.parseLong(on.trim()))
            : Optional.ofNullable(time(on, "submittedOn")).orElse(Instant.now());
        // Numeric ids: the app tells a server submission from its own temporary one by that.
        JsonObject sub = obj("id", String.valueOf(100000 + store.all("submissions").size()), "appId", r.g.get(0), "formId", s(f, "id"),
            "formSchemaId", s(b, "formSchemaId") != null ? s(b, "formSchemaId") : s(f, "formSchemaId"),
            "createdBy", r.uid(), "createdOn", now(), "submittedOn", ISO.format(submitted), "updatedBy", r.uid(), "updatedOn", now(),
            "entity", ent, "formRecord", record);
        store.put("submissions", sub);
        completeTasksFor(sub, r.uid());
        return submissionOut(sub);
    }

    /**
     * A submission of the form a task type names (action attribute formId) completes the
     * submitter's pending tasks of that type whose entity and day match the submitted values of
     * the fields named by the entityId and taskDate attributes.
     */
    private void completeTasksFor(JsonObject sub, String uid) {
        JsonObject values = sub.getAsJsonObject("formRecord").has("inputValues") ? sub.getAsJsonObject("formRecord").getAsJsonObject("inputValues") : new JsonObject();
        for (JsonObject type : inApp("taskTypes", s(sub, "appId"), x -> true)) {
            Map<String, String> attrs = new HashMap<>();
            if (type.has("actionAttrs")) for (JsonElement a : type.getAsJsonArray("actionAttrs")) {
                attrs.put(s(a.getAsJsonObject(), "key"), s(a.getAsJsonObject(), "value"));
            }
            if (!s(sub, "formId").equals(attrs.get("formId"))) continue;
            String entity = value(values, attrs.get("entityId")), day = value(values, attrs.get("taskDate"));
            if (entity == null && sub.has("entity")) entity = s(sub.getAsJsonObject("entity"), "id");
            for (JsonObject t : inApp("tasks", s(sub, "appId"), x -> "PENDING".equals(s(x, "status")) && uid.equals(s(x, "resourceId"))
                && s(type, "id").equals(s(x, "taskTypeId")))) {
                if (attrs.containsKey("entityId") && !Objects.equals(s(t, "entityId"), entity)) continue;
                if (attrs.containsKey("taskDate") && (day == null || !s(t, "taskDate").startsWith(day))) continue;
                setStatus(t, "COMPLETED", "FORM", uid);
            }
        }
    }

    private static String value(JsonObject inputValues, String key) {
        JsonElement v = key == null ? null : inputValues.get(key);
        return v != null && v.isJsonObject() ? s(v.getAsJsonObject(), "value") : null;
    }

    private Object listSubmissions(Req r) {
        Instant since = time(r.header("If-Modified-Since"), "If-Modified-Since"), updatedTo = time(r.q("updatedTo"), "updatedTo");
        Instant from = time(r.q("createdFrom"), "createdFrom"), to = time(r.q("createdTo"), "createdTo");
        String by = r.q("createdBy");
        List<String> forms = r.q("formIds") == null ? null : Arrays.asList(r.q("formIds").split(","));
        List<String> ents = r.q("entityIds") == null ? null : Arrays.asList(r.q("entityIds").split(","));
        List<JsonObject> all = inApp("submissions", r.g.get(0), x -> {
            Instant created = time(s(x, "createdOn"), "createdOn"), updated = time(s(x, "updatedOn"), "updatedOn");
            String ent = x.has("entity") ? s(x.getAsJsonObject("entity"), "id") : null;
            return (by == null || by.equals(s(x, "createdBy"))) && (forms == null || forms.contains(s(x, "formId")))
                && (ents == null || ents.contains(ent)) && (from == null || !created.isBefore(from))
                && (to == null || !created.isAfter(to)) && (updatedTo == null || updated.isBefore(updatedTo))
                && (since == null || !updated.isBefore(since));
        });
        all.sort(sortBy(r.q("sort") == null ? "createdOn,desc" : r.q("sort"), "createdOn").thenComparing(x -> s(x, "id")));
        int page = r.qInt("page", 0), size = Math.max(1, r.qInt("size", 20));
        return obj("content", arr(page(all, page, size).stream().map(this::submissionOut).toList()), "totalElements", all.size());
    }

    /** Stores every multipart part named "media" and lists it in the submission's formRecord.media. */
    private Object uploadMedia(Req r) {
        JsonObject sub = inPath(r, "submissions", 1, "Submission");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(r.header("Content-Type")));
        if (!bm.find()) throw bad("media", "multipart body expected");
        JsonArray added = new JsonArray();
        byte[] body = r.body, delim = ("--" + bm.group(1)).getBytes(ISO_8859_1), blankLine = "\r\n\r\n".getBytes(ISO_8859_1);
        for (int pos = indexOf(body, delim, 0); pos >= 0; ) {
            int start = pos + delim.length + 2, next = indexOf(body, delim, start), head = indexOf(body, blankLine, start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(body, start, head - start, UTF_8);
            Matcher name = Pattern.compile("(?i)content-disposition:.*?\\bname=\"([^\"]*)\"").matcher(headers);
            if (name.find() && name.group(1).equals("media")) {
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers), type = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
                JsonObject m = obj("id", UUID.randomUUID().toString().replace("-", ""), "type", type.find() ? type.group(1) : "application/octet-stream",
                    "name", file.find() ? file.group(1) : null);
                JsonObject meta = m.deepCopy();
                meta.addProperty("submissionId", s(sub, "id"));
                store.putMedia(meta, Arrays.copyOfRange(body, head + 4, next - 2));
                sub.getAsJsonObject("formRecord").getAsJsonArray("media").add(m);
                added.add(m);
            }
            pos = next;
        }
        if (added.size() == 0) throw bad("media", "part \"media\" is required");
        sub.addProperty("updatedOn", now());
        sub.addProperty("updatedBy", r.uid());
        return added;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- Elasticsearch ----

    /** NDJSON action and document line pairs; each is kept as {index, action, doc}. */
    private Object bulk(Req r) {
        // Blank lines are dropped and a body without a final newline is accepted, and the
        // Content-Type is never looked at; Elasticsearch's bulk API rejects a body that does not
        // end with a newline and a request whose Content-Type is not a JSON or NDJSON type.
        List<String> lines = Arrays.stream(new String(r.body, UTF_8).split("\n")).filter(l -> !l.isBlank()).toList();
        JsonArray items = new JsonArray();
        for (int i = 0; i < lines.size(); i++) {
            JsonObject action = parseLine(lines, i);
            // The first key of the action line is taken as the operation, whatever its name;
            // Elasticsearch accepts only index, create, update and delete and rejects any other
            // name as a malformed action line.
            String op = action.keySet().stream().findFirst().orElseThrow(() -> bad("line", "empty action"));
            JsonObject meta = action.get(op).isJsonObject() ? action.getAsJsonObject(op) : new JsonObject();
            // The default index is the path segment just before _bulk, so a path such as /es/_bulk
            // makes es the default index. A bare /_bulk matches no route and gets 404, whereas
            // Elasticsearch accepts POST /_bulk when each action names its _index.
            String idx = s(meta, "_index") != null ? s(meta, "_index") : r.g.get(0);
            JsonObject line = obj("index", idx, "action", action);
            // A delete has no document line; every other operation takes the next line as its
            // document. If that line is missing, the whole request fails with 400, but the lines
            // already stored in earlier passes of this loop stay in the store; Elasticsearch
            // parses the whole body before running any action.
            if (!"delete".equals(op)) line.add("doc", parseLine(lines, ++i));
            // Documents are only appended as log lines and nothing is indexed, so ids are never
            // compared: create never gives 409 for an existing id, and update never needs the
            // document to exist, unlike in Elasticsearch.
            store.addLogLine(line);
            // Every item reports status 201, and a random UUID stands in for a missing _id.
            // Elasticsearch returns 200 for update and delete, 404 when the document is missing,
            // adds result, _version and shard fields to each item, and generates ids of its own
            // format.
            items.add(obj(op, obj("_index", idx, "_id", s(meta, "_id") != null ? s(meta, "_id") : UUID.randomUUID().toString(), "status", 201)));
        }
        // Here took is always 0 and errors always false, whereas Elasticsearch reports the elapsed
        // milliseconds and sets errors to true when any item failed.
        return obj("took", 0, "errors", false, "items", items);
    }

    private static JsonObject parseLine(List<String> lines, int i) {
        // A missing or non-object line is answered with this server's 400 UE0001 body, with
        // details keyed by the 1-based line number, not in Elasticsearch's error body layout.
        try { return JsonParser.parseString(lines.get(i)).getAsJsonObject(); }
        catch (Exception e) { throw bad("line " + (i + 1), "missing or not a JSON object"); }
    }
}
