// Stands in for the backend's mall goods paths: categories, goods lists, search, detail, share, reminders, collects.
package com.dorronor.server;

import com.dorronor.server.StandInServer.Fail;
import com.dorronor.server.StandInServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.dorronor.server.Rows.*;

/**
 * Goods are the rows of mall_products. huodong_type there is the goods' own kind ("0" plain,
 * "1" rush-buy, "2" bargain, "3" group-buy, served as true_type); the huodong_type served is the
 * one in force now: "0" outside the goods' activity window (huodong_stime..huodong_etime).
 */
class MallGoods {

    static final String[] GOODS = {"true_type", "huodong_type", "is_new", "photo", "title", "views", "commission", "huodong_price", "max_price", "product_id"};
    private static final String[] PINTUAN = {"is_new", "photo", "title", "views", "commission", "huodong_price", "max_price", "product_id", "group_face"};
    private static final String[] QIANG = {"huodong_ltime", "huodong_stock", "is_new", "photo", "title", "views", "commission", "huodong_price", "max_price", "product_id"};
    private static final String[] CUT = {"price", "is_new", "photo", "title", "views", "commission", "huodong_price", "max_price", "product_id"};
    private static final String[] ITEMS = {"true_type", "huodong_type", "min_price", "is_new", "photo", "title", "views", "commission", "huodong_price", "max_price", "product_id"};

    private final StandInServer server;
    /** Keyword -> how many searches found goods or shops with it. */
    private final Map<String, Integer> searches = new HashMap<>();

    MallGoods(StandInServer server) {
        this.server = server;
        server.open("mall/cate/all_items", r -> cates(true));
        server.open("mall/cate/items", r -> cates(false));
        server.open("mall/product/index", r -> list(r, null, GOODS));
        server.open("mall/huodong/pintuan/index", r -> list(r, "3", PINTUAN));
        server.open("mall/huodong/qiang/index", r -> list(r, "1", QIANG));
        server.open("mall/huodong/cut/items", r -> list(r, "2", CUT));
        server.open("mall/product/items", r -> items(rows(goods(r, null, null, s(r.data, "title")), ITEMS)));
        server.open("mall/product/search", this::search);
        server.open("mall/product/hotSearch", this::hotSearch);
        server.open("mall/product/detail", this::detail);
        server.open("mall/product/share", this::share);
        server.user("mall/product/huodong_warn", this::warn);
        server.user("mall/collect/collect", this::collect);
        server.open("mall/index/getBarrage", this::barrage);
    }

    private State st() {
        return server.state();
    }

    /** {items: the top categories {cate_id, title}, with their children when asked}. */
    private Object cates(boolean children) {
        JsonArray a = new JsonArray();
        for (JsonObject c : st().rows("mall_cates")) a.add(children ? copy(c, "cate_id", "title", "children") : copy(c, "cate_id", "title"));
        return items(a);
    }

    static boolean active(JsonObject p) {
        long now = now();
        return !"0".equals(s(p, "huodong_type")) && d(p, "huodong_stime") <= now && now <= d(p, "huodong_etime");
    }

    static JsonObject product(State st, String id) {
        JsonObject p = st.find("mall_products", "product_id", id);
        if (p == null) throw new Fail("商品不存在");
        return p;
    }

    /**
     * A copy of the goods with the worked-out fields: true_type, huodong_type and huodong ("" plain,
     * "1" in its window, "0" outside), min_price / max_price / price over its stocks, huodong_price
     * (the activity price until the activity ends, else min_price), stock and huodong_stock (the sum of its stocks),
     * huodong_ltime / end_time (the activity end, seconds) and group_face (open groups' members).
     */
    static JsonObject view(State st, JsonObject p) {
        JsonObject v = p.deepCopy();
        JsonArray stocks = p.getAsJsonArray("stock_items");
        double min = Double.MAX_VALUE, max = 0, hmin = Double.MAX_VALUE;
        int stock = 0;
        for (JsonElement e : stocks.size() > 0 ? stocks : singleton(p)) {
            JsonObject s = e.getAsJsonObject();
            min = Math.min(min, d(s, "price"));
            max = Math.max(max, d(s, "price"));
            hmin = Math.min(hmin, d(s, "huodong_price"));
            stock += (int) d(s, "stock");
        }
        boolean on = active(p);
        String type = s(p, "huodong_type");
        v.addProperty("true_type", type);
        v.addProperty("huodong_type", on ? type : "0");
        v.addProperty("huodong", "0".equals(type) ? "" : on ? "1" : "0");
        v.addProperty("min_price", money(min));
        v.addProperty("max_price", money(max));
        v.addProperty("price", money(min));
        v.addProperty("huodong_price", money(!"0".equals(type) && d(p, "huodong_etime") >= now() ? hmin : min));
        v.addProperty("stock", String.valueOf(stock));
        v.addProperty("huodong_stock", String.valueOf(stock));
        v.addProperty("huodong_ltime", s(p, "huodong_etime"));
        v.addProperty("end_time", s(p, "huodong_etime"));
        JsonArray faces = new JsonArray();
        for (JsonObject g : openGroups(st, s(p, "product_id"))) {
            for (JsonElement m : g.getAsJsonArray("members")) if (faces.size() < 3) faces.add(face(st, m.getAsString()));
        }
        v.add("group_face", faces);
        v.add("member", faces);
        return v;
    }

    private static JsonArray singleton(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    static String face(State st, String uid) {
        return s(st.find("users", "uid", uid), "face");
    }

    /** The goods' groups that are neither full nor ended. */
    static List<JsonObject> openGroups(State st, String productId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : st.rows("mall_groups")) {
            if (productId.equals(s(g, "product_id")) && g.getAsJsonArray("members").size() < d(g, "number") && d(g, "end_time") > now()) l.add(g);
        }
        return l;
    }

    /**
     * The goods (of one kind when trueType is given, and then only while their activity lasts) that
     * pass the body's cate_id (its category or parent), type ("1" goods, "2" voucher), need_yuyue
     * ("1" none needed, "2" needed) and whose name has the title, views of them sorted by order: score, new, price
     * (lowest first), sales; order freight / ticket / material keeps free-shipping / voucher / goods.
     */
    List<JsonObject> goods(Req r, String trueType, String shopId, String title) {
        String cate = s(r.data, "cate_id"), type = s(r.data, "type"), yuyue = s(r.data, "need_yuyue"), order = s(r.data, "order");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : st().rows("mall_products")) {
            if (trueType != null && (!trueType.equals(s(p, "huodong_type")) || d(p, "huodong_etime") < now())) continue;
            if (shopId != null && !shopId.equals(s(p, "shop_id"))) continue;
            if (!cate.isEmpty() && !cate.equals(s(p, "cate_id")) && !cate.equals(s(p, "pcate_id"))) continue;
            if (!type.isEmpty() && !type.equals(s(p, "type"))) continue;
            if (!yuyue.isEmpty() && !("2".equals(yuyue) ? "1" : "0").equals(s(p, "need_yuyue"))) continue;
            if (!title.isEmpty() && !s(p, "title").contains(title)) continue;
            if ("freight".equals(order) && d(p, "freight") > 0 || "ticket".equals(order) && !"2".equals(s(p, "type"))
                    || "material".equals(order) && !"1".equals(s(p, "type"))) continue;
            l.add(view(st(), p));
        }
        Comparator<JsonObject> c = null;
        if ("score".equals(order)) c = Comparator.comparingDouble(v -> -d(v, "score"));
        if ("new".equals(order)) c = Comparator.comparingDouble(v -> -d(v, "dateline"));
        if ("price".equals(order)) c = Comparator.comparingDouble(v -> d(v, "huodong_price"));
        if ("sales".equals(order)) c = Comparator.comparingDouble(v -> -d(v, "sales"));
        if (c != null) l.sort(c);
        return l;
    }

    static JsonArray rows(List<JsonObject> views, String... fields) {
        JsonArray a = new JsonArray();
        for (JsonObject v : views) a.add(copy(v, fields));
        return a;
    }

    /** One page of goods; mall/product/index also gives the categories to filter by. */
    private Object list(Req r, String trueType, String[] fields) {
        JsonObject data = items(rows(page(goods(r, trueType, null, ""), r), fields));
        if (trueType == null) data.add("cate_items", ((JsonObject) cates(false)).get("items"));
        return data;
    }

    /**
     * {title, order, cate_id, type, need_yuyue, page}: shops whose name has the keyword or that sell
     * goods whose name has it, each with those goods (all its goods passing the filters when the
     * shop's name matches); order score puts the best-rated shops first, price the cheapest goods.
     */
    private Object search(Req r) {
        String kw = s(r.data, "title");
        boolean filtered = !(s(r.data, "cate_id") + s(r.data, "type") + s(r.data, "need_yuyue")).isEmpty()
                || "freight".equals(s(r.data, "order")) || "ticket".equals(s(r.data, "order")) || "material".equals(s(r.data, "order"));
        List<JsonObject> all = goods(r, null, null, "");
        List<JsonObject> shops = new ArrayList<>();
        for (JsonObject shop : st().rows("mall_shops")) {
            boolean named = s(shop, "title").contains(kw);
            JsonArray products = new JsonArray();
            double cheapest = Double.MAX_VALUE;
            for (JsonObject v : all) {
                if (!s(v, "shop_id").equals(s(shop, "shop_id")) || !named && !s(v, "title").contains(kw)) continue;
                products.add(copy(v, "product_id", "title", "huodong_type", "min_price", "huodong_price"));
                cheapest = Math.min(cheapest, d(v, "huodong_price"));
            }
            if (products.size() == 0 && (!named || filtered)) continue;
            JsonObject row = copy(shop, "shop_id", "is_new", "logo", "title", "avg_score", "views", "yy_time", "tags", "have_waimai");
            row.addProperty("juli_label", "");
            row.add("products", products);
            row.addProperty("cheapest", cheapest);
            shops.add(row);
        }
        if ("score".equals(s(r.data, "order"))) shops.sort(Comparator.comparingDouble(o -> -d(o, "avg_score")));
        if ("price".equals(s(r.data, "order"))) shops.sort(Comparator.comparingDouble(o -> d(o, "cheapest")));
        for (JsonObject o : shops) o.remove("cheapest");
        if (!kw.isEmpty() && !shops.isEmpty()) searches.merge(kw, 1, Integer::sum);
        return items(page(shops, r));
    }

    /** The hot words: mall_hot_search and the keywords searched with results, most searched first. */
    private Object hotSearch(Req r) {
        List<String> words = new ArrayList<>();
        for (JsonElement e : st().table("mall_hot_search")) words.add(e.getAsString());
        for (String k : searches.keySet()) if (!words.contains(k)) words.add(k);
        words.sort(Comparator.comparingInt(k -> -searches.getOrDefault(k, 0)));
        JsonArray a = new JsonArray();
        for (String w : words.subList(0, Math.min(10, words.size()))) a.add(w);
        return items(a);
    }

    /** The shop's coupons that have not expired, with receive_status "1" where the user has one. */
    static JsonArray coupons(State st, String shopId, String uid) {
        JsonArray a = new JsonArray();
        for (JsonObject c : st.rows("mall_coupons")) {
            if (!shopId.isEmpty() && !"0".equals(shopId) && !shopId.equals(s(c, "shop_id")) || d(c, "ltime") < now()) continue;
            JsonObject o = copy(c, "coupon_id", "title", "coupon_amount", "order_amount", "ltime");
            o.addProperty("receive_status", claimed(st, uid, s(c, "coupon_id")) == null ? "0" : "1");
            a.add(o);
        }
        return a;
    }

    static JsonObject claimed(State st, String uid, String couponId) {
        for (JsonObject c : st.rows("coupons")) if (uid.equals(s(c, "uid")) && couponId.equals(s(c, "coupon_id"))) return c;
        return null;
    }

    static JsonObject row(State st, String table, String uid, String field, String value, String type) {
        for (JsonObject o : st.rows(table)) {
            if (uid.equals(s(o, "uid")) && value.equals(s(o, field)) && (type == null || type.equals(s(o, "type")))) return o;
        }
        return null;
    }

    /** {product_id}: the goods detail; each call counts one view. */
    private Object detail(Req r) {
        State st = st();
        JsonObject p = product(st, r.need("product_id", "缺少商品"));
        p.addProperty("views", String.valueOf((int) d(p, "views") + 1));
        String id = s(p, "product_id"), shopId = s(p, "shop_id"), uid = uid(viewer(server, r)), type = s(p, "huodong_type");
        JsonObject v = view(st, p);
        JsonObject data = copy(v, "product_id", "shop_id", "cate_id", "pcate_id", "type", "pei_type", "need_yuyue", "title", "photo", "photos",
                "price", "min_price", "max_price", "huodong_price", "score", "collects", "views", "sales", "rules", "intro", "stock",
                "end_time", "huodong_type", "huodong", "huodong_stime", "buy_number", "commission", "label_list", "attrgroups", "stock_items");
        data.addProperty("freight", String.valueOf(Math.round(d(p, "freight") * 100)));
        data.addProperty("length", String.valueOf(p.getAsJsonArray("attrgroups").size()));
        data.addProperty("is_collect", row(st, "collects", uid, "can_id", id, "mall_product") == null ? "0" : "1");
        data.addProperty("is_warn", row(st, "mall_warns", uid, "product_id", id, null) == null ? "0" : "1");
        data.add("coupons", coupons(st, shopId, uid));
        int comments = 0;
        for (JsonObject c : st.rows("mall_comments")) {
            if (!id.equals(s(c, "product_id"))) continue;
            comments++;
            if (!data.has("comment") || d(c, "dateline") > d(data.getAsJsonObject("comment"), "dateline")) {
                data.add("comment", copy(c, "comment_id", "nickname", "face", "dateline", "content", "score", "stock_name", "photos"));
            }
        }
        data.addProperty("comments", String.valueOf(comments));
        data.addProperty("commenturl", st.base + "willing/evaluate?product_id=" + id);
        data.addProperty("chat_url", st.base + "willing/chat?shop_id=" + shopId);
        JsonObject shop = st.find("mall_shops", "shop_id", shopId);
        JsonObject info = copy(shop, "shop_id", "logo", "title", "collects", "phone");
        int n = 0;
        for (JsonObject o : st.rows("mall_products")) if (shopId.equals(s(o, "shop_id"))) n++;
        info.addProperty("products", String.valueOf(n));
        data.add("shopinfo", info);
        if ("1".equals(type)) {
            JsonObject q = new JsonObject();
            q.addProperty("ltime", s(p, "huodong_etime"));
            int limit = (int) d(p, "buy_number");
            q.addProperty("is_limit", limit > 0 ? "2" : "1");
            q.addProperty("limit_num", String.valueOf(limit - bought(st, uid, id)));
            data.add("qiang", q);
        } else if ("3".equals(type)) {
            JsonObject pt = new JsonObject();
            pt.addProperty("number", s(p, "group_number"));
            JsonArray groups = new JsonArray();
            for (JsonObject g : openGroups(st, id)) {
                JsonObject o = copy(g, "group_id", "number", "end_time");
                JsonArray members = g.getAsJsonArray("members");
                o.addProperty("count", String.valueOf(members.size()));
                o.addProperty("commander_name", s(st.find("users", "uid", s(g, "uid")), "nickname"));
                JsonArray faces = new JsonArray();
                for (JsonElement m : members) faces.add(face(st, m.getAsString()));
                o.add("face", faces);
                groups.add(o);
            }
            pt.add("groups", groups);
            data.add("pintuan", pt);
        } else if ("2".equals(type)) {
            JsonObject c = new JsonObject();
            c.addProperty("ltime", s(p, "huodong_etime"));
            int joined = 0;
            for (JsonObject l : st.rows("mall_cuts")) if (id.equals(s(l, "product_id"))) joined++;
            c.addProperty("number", String.valueOf(joined));
            data.add("cut_info", c);
        }
        return data;
    }

    /** How many of the goods the user has ordered as a rush-buy, cancelled orders aside. */
    static int bought(State st, String uid, String productId) {
        int n = 0;
        for (JsonObject o : st.rows("orders")) {
            if ("mall".equals(s(o, "type")) && uid.equals(s(o, "user")) && productId.equals(s(o, "product_id"))
                    && "qiang".equals(s(o, "from")) && !"-1".equals(s(o, "order_status"))) n += (int) d(o, "number");
        }
        return n;
    }

    static JsonObject shareInfo(String title, String intro, String photo, String link) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("intro", intro);
        o.addProperty("photo", photo);
        o.addProperty("link", link);
        o.addProperty("wx_app_id", "");
        o.addProperty("wx_app_url", "");
        o.addProperty("have_wx_app", "0");
        return o;
    }

    /** {product_id, type?}: the goods card to share; with a type the link carries the sharer's uid. */
    private Object share(Req r) {
        State st = st();
        JsonObject p = product(st, r.need("product_id", "缺少商品"));
        JsonObject user = viewer(server, r), v = view(st, p);
        String page = new String[]{"product", "qProduct", "bProduct", "tProduct"}[(int) d(p, "huodong_type")];
        String link = st.base + "willing/" + page + "?" + (r.data.has("type") && user != null ? "share_uid=" + uid(user) + "&" : "") + "product_id=" + s(p, "product_id");
        JsonObject item = copy(v, "photo", "title", "huodong_type", "price", "huodong_price", "min_price", "max_price");
        item.add("share_info", shareInfo(s(p, "title"), s(st.find("mall_shops", "shop_id", s(p, "shop_id")), "title"), s(p, "photo"), link));
        item.addProperty("shop_title", s(st.find("mall_shops", "shop_id", s(p, "shop_id")), "title"));
        item.add("userinfo", user == null ? new JsonObject() : copy(user, "face", "nickname"));
        JsonObject data = new JsonObject();
        data.add("items", item);
        return data;
    }

    /** {product_id}: turns the user's reminder of the goods' activity on or off (table mall_warns). */
    private Object warn(Req r) {
        State st = st();
        JsonObject p = product(st, r.need("product_id", "缺少商品"));
        if ("0".equals(s(p, "huodong_type"))) throw new Fail("该商品没有活动");
        String uid = uid(r.user);
        JsonObject w = row(st, "mall_warns", uid, "product_id", s(p, "product_id"), null);
        if (w != null) {
            st.table("mall_warns").remove(w);
            r.message = "已取消提醒";
        } else {
            w = new JsonObject();
            w.addProperty("uid", uid);
            w.addProperty("product_id", s(p, "product_id"));
            st.table("mall_warns").add(w);
            r.message = "设置成功，活动开始前将提醒您";
        }
        return new JsonObject();
    }

    /**
     * {can_id, type: "mall_product" (goods) | "waimai" (shop), status: 1 collect, 0 remove}: kept in
     * the table collects as {uid, type, can_id}; the goods' or shop's collects count follows.
     */
    private Object collect(Req r) {
        State st = st();
        String type = r.need("type", "缺少收藏类型"), id = r.need("can_id", "缺少收藏对象");
        JsonObject target = "mall_product".equals(type) ? st.find("mall_products", "product_id", id) : st.find("mall_shops", "shop_id", id);
        if (target == null) throw new Fail("收藏的对象不存在");
        String uid = uid(r.user);
        JsonObject c = row(st, "collects", uid, "can_id", id, type);
        boolean want = r.data.has("status") ? "1".equals(r.str("status")) : c == null;
        if (want && c == null) {
            c = new JsonObject();
            c.addProperty("uid", uid);
            c.addProperty("type", type);
            c.addProperty("can_id", id);
            c.addProperty("dateline", String.valueOf(now()));
            st.table("collects").add(c);
            target.addProperty("collects", String.valueOf((int) d(target, "collects") + 1));
        } else if (!want && c != null) {
            st.table("collects").remove(c);
            target.addProperty("collects", String.valueOf(Math.max(0, (int) d(target, "collects") - 1)));
        }
        r.message = want ? "收藏成功" : "取消收藏成功";
        return new JsonObject();
    }

    /** The latest paid mall orders: {items: [{photo (buyer's face), title (buyer's name), format_time}]}. */
    private Object barrage(Req r) {
        State st = st();
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject o : st.rows("orders")) {
            if ("mall".equals(s(o, "type")) && !"0".equals(s(o, "order_status")) && !"-1".equals(s(o, "order_status"))) orders.add(o);
        }
        orders.sort(Comparator.comparingDouble(o -> -d(o, "dateline")));
        JsonArray a = new JsonArray();
        for (JsonObject o : orders.subList(0, Math.min(10, orders.size()))) {
            JsonObject u = st.find("users", "uid", s(o, "user")), item = new JsonObject();
            item.addProperty("photo", s(u, "face"));
            item.addProperty("title", s(u, "nickname"));
            item.addProperty("format_time", ago(l(o, "dateline")));
            a.add(item);
        }
        return items(a);
    }
}
