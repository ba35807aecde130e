// Stands in for the backend's shared query helpers: paging, times, distances and row copies.
package com.dorronor.server;

import com.dorronor.server.StandInServer.Fail;
import com.dorronor.server.StandInServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

final class Rows {

    static final int PAGE_SIZE = 10;

    private Rows() {
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A field as text, "" when absent or null. */
    static String s(JsonObject row, String field) {
        JsonElement e = row == null ? null : row.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double d(JsonObject row, String field) {
        try {
            return Double.parseDouble(s(row, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long l(JsonObject row, String field) {
        return (long) d(row, field);
    }

    /** The user the request's TOKEN belongs to, on paths open to everyone; null when none. */
    static JsonObject viewer(StandInServer server, Req r) {
        return r.user != null ? r.user : server.state().userByToken(r.form.get("TOKEN"));
    }

    static String uid(JsonObject user) {
        return user == null ? "" : s(user, "uid");
    }

    /** Rows of a table that pass the test, in table order. */
    static List<JsonObject> where(State st, String table, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.table(table)) if (test.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    /** The row with field equal to value, or a failure with the message. */
    static JsonObject need(State st, String table, String field, String value, String message) {
        JsonObject row = value == null ? null : st.find(table, field, value);
        if (row == null) throw new Fail(message);
        return row;
    }

    /** The request's page (from 1) of the list. */
    static <T> List<T> page(List<T> all, Req r) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(r.str("page")));
        } catch (RuntimeException e) {
            page = 1;
        }
        int from = (page - 1) * PAGE_SIZE;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    /** {items: rows}. */
    static JsonObject items(Iterable<? extends JsonElement> rows) {
        JsonObject data = new JsonObject();
        JsonArray items = new JsonArray();
        for (JsonElement row : rows) items.add(row);
        data.add("items", items);
        return data;
    }

    static JsonObject copy(JsonObject src, String... fields) {
        JsonObject out = new JsonObject();
        for (String f : fields) if (src.has(f)) out.add(f, src.get(f));
        return out;
    }

    static String time(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    /** "刚刚", "5分钟前", "3小时前", "2天前". */
    static String ago(long seconds) {
        long s = Math.max(0, now() - seconds);
        if (s < 60) return "刚刚";
        if (s < 3600) return s / 60 + "分钟前";
        if (s < 86400) return s / 3600 + "小时前";
        return s / 86400 + "天前";
    }

    /** Distance label from the request's lng/lat to the row's, "" when the request has none. */
    static String juli(Req r, JsonObject row) {
        double lat1, lng1;
        try {
            lat1 = Double.parseDouble(r.str("lat"));
            lng1 = Double.parseDouble(r.str("lng"));
        } catch (RuntimeException e) {
            return "";
        }
        if (lat1 == 0 && lng1 == 0) return "";
        double m = meters(lat1, lng1, d(row, "lat"), d(row, "lng"));
        return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    /** Adds to (or takes from) the user's balance, users[].money. */
    static void addMoney(JsonObject user, double amount) {
        user.addProperty("money", money(d(user, "money") + amount));
    }
}
