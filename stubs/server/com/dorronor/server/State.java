// Stands in for the backend's database: the server stand-in's state, in memory.
package com.dorronor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static com.dorronor.server.Rows.*;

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
        for (JsonElement e : table("orders")) refreshMallOrder(e.getAsJsonObject());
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

    /** The rows of a table as objects. */
    public List<JsonObject> rows(String table) {
        return Rows.where(this, table, o -> true);
    }

    /** The user's address with the id, or (id empty) the user's default or first one; null if none. */
    public JsonObject address(String uid, String addrId) {
        JsonObject first = null;
        for (JsonObject a : rows("addresses")) {
            if (!uid.equals(s(a, "user"))) continue;
            if (!addrId.isEmpty()) {
                if (addrId.equals(s(a, "addr_id"))) return a;
            } else if (first == null || "1".equals(s(a, "is_default"))) first = a;
        }
        return first;
    }

    // ---- Mall orders: rows of the shared table "orders" with type "mall" ----

    /**
     * Brings a mall order row up to date (call it before showing one): an unpaid order past its
     * pay_deadline is cancelled, a group-buy whose group ended unfilled fails (a paid one is
     * refunded to the balance), and the fields the order lists read are worked out again: the
     * product and shop text, status_label, button, pay_end_time (seconds left), group_diff,
     * need_pay, time, link and link_urls. order_status: "0" unpaid, "1" paid, "2" shipped, "8" done,
     * "-1" cancelled; pei_type "1" express, "2" in-store pickup.
     */
    public void refreshMallOrder(JsonObject o) {
        if (!"mall".equals(s(o, "type"))) return;
        long now = now();
        String status = s(o, "order_status");
        JsonObject group = find("mall_groups", "group_id", s(o, "group_id"));
        int diff = group == null ? 0 : (int) d(group, "number") - group.getAsJsonArray("members").size();
        boolean groupOpen = group != null && diff > 0;
        if ("0".equals(status) && l(o, "pay_deadline") < now) status = "-1";
        if (groupOpen && l(group, "end_time") < now && ("0".equals(status) || "1".equals(status))) {
            if ("1".equals(s(o, "pay_status"))) {
                JsonObject u = find("users", "uid", s(o, "user"));
                if (u != null) addMoney(u, d(o, "amount"));
            }
            status = "-1";
            o.addProperty("group_failed", "1");
        }
        o.addProperty("order_status", status);
        JsonObject p = find("mall_products", "product_id", s(o, "product_id"));
        JsonObject shop = p == null ? null : find("mall_shops", "shop_id", s(p, "shop_id"));
        if (p != null) {
            o.addProperty("product_name", s(p, "title"));
            o.addProperty("title", s(p, "title"));
            o.addProperty("product_photo", s(p, "photo"));
            o.addProperty("product_type", s(p, "type"));
            o.addProperty("stock_name", "");
            for (JsonElement e : p.getAsJsonArray("stock_items")) {
                if (s(e.getAsJsonObject(), "attr_stock_id").equals(s(o, "stock_id"))) o.addProperty("stock_name", s(e.getAsJsonObject(), "stock_real_name"));
            }
        }
        if (shop != null) {
            o.addProperty("shop_id", s(shop, "shop_id"));
            o.addProperty("shop_logo", s(shop, "logo"));
            o.addProperty("shop_title", s(shop, "title"));
        }
        o.addProperty("need_pay", s(o, "amount"));
        o.addProperty("group_diff", String.valueOf(Math.max(diff, 0)));
        o.addProperty("pay_end_time", "0".equals(status) ? String.valueOf(l(o, "pay_deadline") - now) : "0");
        o.addProperty("time", time(l(o, "dateline"), "yyyy-MM-dd HH:mm"));
        JsonObject button = new JsonObject();
        String label;
        boolean pickup = "2".equals(s(o, "pei_type"));
        if ("0".equals(status)) {
            label = "待付款";
            button.addProperty("pay", "1");
            button.addProperty("cancel", "1");
        } else if ("-1".equals(status)) {
            label = o.has("group_failed") ? "拼团失败" : "已取消";
            button.addProperty("del", "1");
        } else if ("8".equals(status)) {
            label = "已完成";
            button.addProperty("comment", "1");
            button.addProperty("del", "1");
        } else if (groupOpen) {
            label = "拼团中";
            button.addProperty("share", "1");
        } else if (pickup) {
            label = "待使用";
            button.addProperty("show_code", "1");
            button.addProperty("refund", "1");
        } else {
            label = "1".equals(status) ? "待发货" : "待收货";
            button.addProperty("confirm", "1");
            if ("1".equals(status)) button.addProperty("refund", "1");
        }
        o.addProperty("status_label", label);
        o.add("button", button);
        String id = s(o, "order_id");
        o.addProperty("link", base + "willing/order/detail?order_id=" + id);
        JsonObject links = new JsonObject();
        links.addProperty("order_detail", base + "willing/order/detail?order_id=" + id);
        links.addProperty("pingjia", base + "willing/comment/add?order_id=" + id);
        links.addProperty("cha_pingjia", base + "willing/comment/detail?order_id=" + id);
        links.addProperty("tuikuan", base + "willing/refund/apply?order_id=" + id);
        links.addProperty("tuikuan_info", base + "willing/refund/detail?order_id=" + id);
        links.addProperty("cut_detail", base + "willing/cut/detail?log_id=" + s(o, "log_id"));
        links.addProperty("pintuan_share", base + "willing/pintuan/share?group_id=" + s(o, "group_id"));
        o.add("link_urls", links);
    }

    /** An 8-digit code for in-store pickup. */
    public static String pickCode() {
        return String.format("%08d", new Random().nextInt(100000000));
    }
}
