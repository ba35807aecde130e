// Stands in for the backend's database: the server stand-in's state, in memory.
package com.dorronor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Seeded from data.json: each top-level array is a table of JSON objects (users, ...), each
 * top-level object a piece of config (footer, mine, privacy, ...). Handlers read and change it
 * under the server's lock.
 */
public class State {

    public final JsonObject seed;
    /** The server's root URL, ending in "/". */
    public final String base;
    /** Login token -> uid. */
    final Map<String, String> sessions = new HashMap<>();
    /** Mobile -> the SMS code last sent to it and not used yet. */
    final Map<String, String> smsCodes = new HashMap<>();
    /** Client address -> the image captcha it was shown last. */
    final Map<String, String> captchas = new HashMap<>();

    State(JsonObject seed, String base) {
        this.seed = seed;
        this.base = base;
    }

    /** A table, created empty when the seed has none. */
    public JsonArray table(String name) {
        if (!seed.has(name)) seed.add(name, new JsonArray());
        return seed.getAsJsonArray(name);
    }

    public JsonObject config(String name) {
        return seed.getAsJsonObject(name);
    }

    /** The first row whose field equals value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonElement e : table(table)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** How many rows belong to the user, with field equal to value when field is given. */
    public int count(String table, String uid, String field, String value) {
        int n = 0;
        for (JsonElement e : table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (uid.equals(row.get("uid").getAsString()) && (field == null || value.equals(row.get(field).getAsString()))) n++;
        }
        return n;
    }

    /** One more than the largest id in the table's id field. */
    public String nextId(String table, String idField) {
        long max = 0;
        for (JsonElement e : table(table)) max = Math.max(max, e.getAsJsonObject().get(idField).getAsLong());
        return String.valueOf(max + 1);
    }

    /** Starts a session for the user: the token the app sends back as TOKEN. */
    public String login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.get("uid").getAsString());
        return token;
    }

    public JsonObject userByToken(String token) {
        String uid = token == null ? null : sessions.get(token);
        return uid == null ? null : find("users", "uid", uid);
    }

    /** The SMS code the server last sent to this mobile (what the phone would show). */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }
}
