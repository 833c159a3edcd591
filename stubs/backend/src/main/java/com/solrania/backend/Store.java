/*
 * Stand-in for the app maker's servers: the in-memory data of the backend stand-in, seeded from
 * seed.json. Changes made through the endpoints persist while the server runs.
 */
package com.solrania.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;

/**
 * JSON records by collection, keyed by their id field: users, apps, appConfigs, entities (kid),
 * materials (mId), plans, taskTypes, tasks, datasets (code), forms, submissions, media, feedback,
 * deviceTokens. Users hold "salt" and "hash" (hex SHA-512 of salt + password) instead of the
 * seed's plain "password".
 */
public final class Store {
    static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> ID_FIELDS = new LinkedHashMap<>();

    static {
        for (String c : "users apps appConfigs plans taskTypes tasks forms submissions media feedback deviceTokens".split(" ")) ID_FIELDS.put(c, "id");
        ID_FIELDS.put("entities", "kid");
        ID_FIELDS.put("materials", "mId");
        ID_FIELDS.put("datasets", "code");
    }

    private final Map<String, Map<String, JsonObject>> data = new HashMap<>();
    private final Map<String, byte[]> mediaBytes = new HashMap<>();
    /** token -> {userId, expiresAt}; userId -> {otp, expiresAt}. */
    private final Map<String, Object[]> sessions = new HashMap<>(), otps = new HashMap<>();
    private final List<JsonObject> logLines = new ArrayList<>();

    /** Loads the seed.json shipped with the module. */
    public static Store seeded() {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(r).getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("seed.json unreadable", e);
        }
    }

    public Store(JsonObject seed) {
        ID_FIELDS.keySet().forEach(c -> data.put(c, new LinkedHashMap<>()));
        for (String c : seed.keySet()) for (JsonElement row : seed.getAsJsonArray(c)) put(c, row.getAsJsonObject());
        for (JsonObject u : data.get("users").values()) {
            if (!u.has("password")) continue;
            byte[] salt = new byte[16];
            RANDOM.nextBytes(salt);
            u.addProperty("salt", hex(salt));
            u.addProperty("hash", sha512(u.remove("password").getAsString(), hex(salt)));
        }
    }

    /** Hex of SHA-512 over the salt followed by the text, as the app's AuthUtils.sha512. */
    public static String sha512(String text, String salt) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.update(salt.getBytes(StandardCharsets.UTF_8));
            return hex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** A snapshot of one collection's records, in insertion order. */
    public synchronized List<JsonObject> all(String collection) { return new ArrayList<>(coll(collection).values()); }

    /** The live record, or null. */
    public synchronized JsonObject get(String collection, String id) { return id == null ? null : coll(collection).get(id); }

    /** Adds or replaces a record under its id field. */
    public synchronized void put(String collection, JsonObject record) {
        coll(collection).put(record.get(ID_FIELDS.get(collection)).getAsString(), record);
    }

    public JsonObject task(String id) { return get("tasks", id); }

    public JsonObject submission(String id) { return get("submissions", id); }

    public JsonObject user(String id) { return get("users", id); }

    public synchronized byte[] mediaBytes(String mediaId) { return mediaBytes.get(mediaId); }

    synchronized void putMedia(JsonObject meta, byte[] bytes) {
        put("media", meta);
        mediaBytes.put(meta.get("id").getAsString(), bytes);
    }

    /** The unused OTP last issued to the user, or null. */
    public synchronized String otp(String userId) {
        Object[] o = otps.get(userId);
        return o == null ? null : (String) o[0];
    }

    synchronized String issueOtp(String userId, long ttlMillis) {
        String otp = String.format("%06d", RANDOM.nextInt(1_000_000));
        otps.put(userId, new Object[]{otp, System.currentTimeMillis() + ttlMillis});
        return otp;
    }

    /** True, and the OTP is used up, when it matches and has not expired. */
    synchronized boolean useOtp(String userId, String otp) {
        Object[] o = otps.get(userId);
        if (o == null || !o[0].equals(otp) || (Long) o[1] < System.currentTimeMillis()) return false;
        otps.remove(userId);
        return true;
    }

    synchronized String openSession(String userId, long expiresAt) {
        byte[] t = new byte[24];
        RANDOM.nextBytes(t);
        sessions.put(hex(t), new Object[]{userId, expiresAt});
        return hex(t);
    }

    /** The user of a live session token; null for an unknown or expired one. */
    public synchronized JsonObject sessionUser(String token) {
        Object[] s = token == null ? null : sessions.get(token);
        return s == null || (Long) s[1] <= System.currentTimeMillis() ? null : user((String) s[0]);
    }

    /** Expires the token, so the next call with it gets 401. */
    public synchronized void expireToken(String token) {
        Object[] s = sessions.get(token);
        if (s != null) s[1] = 0L;
    }

    /** Received Elasticsearch lines: {index, action, doc}. */
    public synchronized List<JsonObject> logLines() { return new ArrayList<>(logLines); }

    synchronized void addLogLine(JsonObject line) { logLines.add(line); }

    private Map<String, JsonObject> coll(String name) {
        Map<String, JsonObject> c = data.get(name);
        if (c == null) throw new IllegalArgumentException("no collection " + name);
        return c;
    }
}
