// Stands in for the backend's mall activity paths: the user's group-buys and bargains.
package com.dorronor.server;

import com.dorronor.server.StandInServer.Fail;
import com.dorronor.server.StandInServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.dorronor.server.Rows.*;

/**
 * Groups are the rows of mall_groups {group_id, product_id, uid (who started it), number (its
 * size), members (uids), end_time}. Bargains are the rows of mall_cuts {log_id, uid, product_id,
 * stock_id, number, is_ziti, addr_id, start_price, floor_price, cut_needed, cuts [{uid, nickname,
 * photo, cut_price}], price (now), endtime, order_id}: each cut takes an equal share of
 * start_price - floor_price, and the bargain succeeds when price reaches floor_price.
 */
class MallHuodong {

    static final String[] ORDER = {"order_id", "amount", "pay_end_time", "group_diff", "shop_id", "shop_logo", "shop_title", "product_id", "stock_id",
            "product_photo", "product_name", "stock_name", "product_type", "product_price", "status_label", "need_pay", "pay_status", "order_status",
            "pick_end_time", "pick_code", "button", "link_urls"};

    private final StandInServer server;

    MallHuodong(StandInServer server) {
        this.server = server;
        server.user("mall/huodong/pintuan/myPintuan", this::myPintuan);
        server.user("mall/huodong/pintuan/pintuanInfo", this::pintuanInfo);
        server.user("mall/huodong/cut/open_huohong", this::open);
        server.user("mall/huodong/cut/cut_items", this::cutItems);
        server.open("mall/huodong/cut/cutlog_detail", this::cutlogDetail);
        server.user("mall/huodong/cut/share", this::cutShare);
    }

    /** The user's mall orders, brought up to date, newest first. */
    static List<JsonObject> orders(State st, String uid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : st.rows("orders")) {
            if (!"mall".equals(s(o, "type")) || !uid.equals(s(o, "user"))) continue;
            st.refreshMallOrder(o);
            l.add(o);
        }
        l.sort(Comparator.comparingDouble(o -> -d(o, "dateline")));
        return l;
    }

    /**
     * {status, page}: the user's group-buy orders. status 1 the group is still open, 2 it is full,
     * 5 full and waiting for in-store use, 3 done, 4 failed or cancelled, 0 all.
     */
    private Object myPintuan(Req r) {
        int tab = (int) d(r.data, "status");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : orders(server.state(), uid(r.user))) {
            if (!"pintuan".equals(s(o, "from"))) continue;
            String status = s(o, "order_status");
            boolean open = d(o, "group_diff") > 0, live = !"-1".equals(status);
            if (tab == 1 && !(open && live) || tab == 2 && (open || !live) || tab == 3 && !"8".equals(status) || tab == 4 && live
                    || tab == 5 && !(!open && "1".equals(status) && "2".equals(s(o, "pei_type")))) continue;
            JsonObject row = copy(o, ORDER);
            row.addProperty("product_number", s(o, "number"));
            rows.add(row);
        }
        return items(page(rows, r));
    }

    private JsonObject order(Req r) {
        JsonObject o = server.state().find("orders", "order_id", r.need("order_id", "缺少订单"));
        if (o == null || !uid(r.user).equals(s(o, "user"))) throw new Fail("订单不存在");
        server.state().refreshMallOrder(o);
        return o;
    }

    /** {order_id}: the group of the user's group-buy order, as the card that invites friends. */
    private Object pintuanInfo(Req r) {
        State st = server.state();
        JsonObject o = order(r);
        JsonObject g = st.find("mall_groups", "group_id", s(o, "group_id"));
        if (g == null) throw new Fail("该订单不是拼团订单");
        JsonObject p = MallGoods.product(st, s(o, "product_id"));
        JsonObject item = copy(MallGoods.view(st, p), "photo", "title", "price", "max_price");
        String link = "willing/tProduct?group_id=" + s(g, "group_id") + "&product_id=" + s(p, "product_id");
        item.add("share_info", MallGoods.shareInfo(s(p, "title"), "还差" + s(o, "group_diff") + "人成团", s(p, "photo"), st.base + link));
        item.addProperty("huodong_price", s(o, "product_price"));
        item.addProperty("shop_title", s(o, "shop_title"));
        item.addProperty("share_link", link);
        item.addProperty("status", d(o, "group_diff") > 0 ? "1" : "2");
        item.addProperty("diff", s(o, "group_diff"));
        item.addProperty("end_time", s(g, "end_time"));
        item.add("userinfo", copy(r.user, "face", "nickname"));
        JsonObject data = new JsonObject();
        data.add("items", item);
        return data;
    }

    /**
     * {product_id, number, is_ziti ("0" delivered to addr_id), addr_id?, attr_stock_id?}: starts a
     * bargain for the user with their own first cut; answers url, the bargain's page. A bargain the
     * user already has going on the goods is answered instead of a new one.
     */
    private Object open(Req r) {
        State st = server.state();
        JsonObject p = MallGoods.product(st, r.need("product_id", "缺少商品"));
        if (!"2".equals(s(p, "huodong_type")) || !MallGoods.active(p)) throw new Fail("该商品不在砍价活动中");
        String uid = uid(r.user);
        JsonObject data = new JsonObject();
        for (JsonObject l : st.rows("mall_cuts")) {
            if (uid.equals(s(l, "uid")) && s(l, "product_id").equals(s(p, "product_id")) && d(l, "price") > d(l, "floor_price") && d(l, "endtime") > now()) {
                data.addProperty("url", st.base + "willing/cut/detail?log_id=" + s(l, "log_id"));
                r.message = "您已在砍价中";
                return data;
            }
        }
        JsonObject stock = MallOrders.stock(p, s(r.data, "attr_stock_id"));
        int number = Math.max(1, (int) d(r.data, "number"));
        if (number > d(stock, "stock")) throw new Fail("库存不足");
        String ziti = "0".equals(s(r.data, "is_ziti")) ? "0" : "1";
        JsonObject addr = st.address(uid, s(r.data, "addr_id"));
        if ("0".equals(ziti) && (addr == null || s(r.data, "addr_id").isEmpty())) throw new Fail("请选择收货地址");
        double start = d(stock, "price") * number, floor = d(stock, "huodong_price") * number;
        JsonObject l = new JsonObject();
        l.addProperty("log_id", st.nextId("mall_cuts", "log_id"));
        l.addProperty("uid", uid);
        l.addProperty("product_id", s(p, "product_id"));
        l.addProperty("stock_id", s(stock, "attr_stock_id"));
        l.addProperty("number", String.valueOf(number));
        l.addProperty("is_ziti", ziti);
        l.addProperty("addr_id", "0".equals(ziti) ? s(addr, "addr_id") : "");
        l.addProperty("start_price", money(start));
        l.addProperty("floor_price", money(floor));
        l.addProperty("cut_needed", s(p, "cut_number"));
        l.add("cuts", new JsonArray());
        l.addProperty("price", money(start));
        l.addProperty("endtime", String.valueOf(Math.min(now() + 86400, (long) d(p, "huodong_etime"))));
        l.addProperty("dateline", String.valueOf(now()));
        l.addProperty("order_id", "");
        cut(l, r.user);
        st.table("mall_cuts").add(l);
        data.addProperty("url", st.base + "willing/cut/detail?log_id=" + s(l, "log_id"));
        r.message = "您已砍掉" + s(l.getAsJsonArray("cuts").get(0).getAsJsonObject(), "cut_price") + "元";
        return data;
    }

    /** One cut by the user: an equal share of the bargain, the last one down to the floor price. */
    static void cut(JsonObject l, JsonObject user) {
        JsonArray cuts = l.getAsJsonArray("cuts");
        int left = (int) d(l, "cut_needed") - cuts.size();
        double price = d(l, "price"), floor = d(l, "floor_price");
        double amount = left <= 1 ? price - floor : Math.round((d(l, "start_price") - floor) / d(l, "cut_needed") * 100) / 100.0;
        JsonObject c = copy(user, "uid", "nickname");
        c.addProperty("photo", s(user, "face"));
        c.addProperty("cut_price", money(amount));
        cuts.add(c);
        l.addProperty("price", money(price - amount));
    }

    /**
     * {page, state}: the user's bargains with their orders. state 1 still cutting, 2 succeeded
     * (and not cancelled or done), 5 paid and waiting for in-store use, 3 done, 4 ended unfinished.
     */
    private Object cutItems(Req r) {
        State st = server.state();
        int tab = (int) d(r.data, "state");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : st.rows("mall_cuts")) {
            if (!uid(r.user).equals(s(l, "uid"))) continue;
            JsonObject o = st.find("orders", "order_id", s(l, "order_id"));
            if (o != null) st.refreshMallOrder(o);
            boolean won = d(l, "price") <= d(l, "floor_price"), going = !won && d(l, "endtime") > now();
            String status = s(o, "order_status");
            if (tab == 1 && !going || tab == 2 && !(won && !"8".equals(status)) || tab == 3 && !"8".equals(status) || tab == 4 && (won || going)
                    || tab == 5 && !("1".equals(status) && "2".equals(s(o, "pei_type")))) continue;
            JsonObject p = MallGoods.product(st, s(l, "product_id"));
            JsonObject row;
            if (o != null) {
                row = copy(o, ORDER);
            } else {
                row = new JsonObject();
                row.addProperty("order_id", "0");
                row.addProperty("amount", s(l, "price"));
                row.addProperty("need_pay", s(l, "price"));
                row.addProperty("status_label", going ? "砍价中" : won ? "砍价成功" : "砍价失败");
                JsonObject button = new JsonObject();
                if (going) button.addProperty("share", "1");
                if (won) button.addProperty("tijiao_order", "1");
                row.add("button", button);
                JsonObject shop = st.find("mall_shops", "shop_id", s(p, "shop_id"));
                row.addProperty("shop_id", s(shop, "shop_id"));
                row.addProperty("shop_logo", s(shop, "logo"));
                row.addProperty("shop_title", s(shop, "title"));
                row.addProperty("product_photo", s(p, "photo"));
                row.addProperty("product_name", s(p, "title"));
                row.addProperty("stock_name", s(MallOrders.stock(p, s(l, "stock_id")), "stock_real_name"));
                JsonObject links = new JsonObject();
                links.addProperty("cut_detail", st.base + "willing/cut/detail?log_id=" + s(l, "log_id"));
                row.add("link_urls", links);
            }
            row.addProperty("product_id", s(l, "product_id"));
            row.addProperty("stock_id", s(l, "stock_id"));
            row.addProperty("type", s(p, "type"));
            row.addProperty("number", s(l, "number"));
            row.addProperty("cut_number", String.valueOf(l.getAsJsonArray("cuts").size()));
            row.addProperty("heji", money(d(l, "start_price") - d(l, "price")));
            row.addProperty("endtime", going ? s(l, "endtime") : "0");
            row.addProperty("yu_number", String.valueOf((int) d(l, "cut_needed") - l.getAsJsonArray("cuts").size()));
            row.addProperty("dateline", s(l, "dateline"));
            rows.add(row);
        }
        rows.sort(Comparator.comparingDouble(o -> -d(o, "dateline")));
        for (JsonObject o : rows) o.remove("dateline");
        return items(page(rows, r));
    }

    /** The bargain by log_id (or by the order made from it). */
    private JsonObject log(Req r) {
        State st = server.state();
        String id = r.need("log_id", "缺少砍价记录");
        JsonObject l = st.find("mall_cuts", "log_id", id);
        if (l == null) l = st.find("mall_cuts", "order_id", id);
        if (l == null) throw new Fail("砍价记录不存在");
        return l;
    }

    /** {log_id}: the bargain's progress: goods, its helpers, how many cut how much, cuts needed. */
    private Object cutlogDetail(Req r) {
        State st = server.state();
        JsonObject l = log(r), p = MallGoods.product(st, s(l, "product_id"));
        JsonObject info = copy(p, "photo", "title");
        info.addProperty("price", s(l, "start_price"));
        info.addProperty("yu_price", s(l, "price"));
        JsonObject data = new JsonObject();
        data.add("product_info", info);
        JsonArray helpers = new JsonArray();
        for (JsonElement c : l.getAsJsonArray("cuts")) helpers.add(copy(c.getAsJsonObject(), "photo", "nickname", "cut_price"));
        data.add("userinfo", helpers);
        data.addProperty("cut_number", String.valueOf(l.getAsJsonArray("cuts").size()));
        data.addProperty("cut_price", money(d(l, "start_price") - d(l, "price")));
        data.addProperty("number", s(l, "cut_needed"));
        return data;
    }

    /** {log_id}: the user's bargain as a card asking friends to cut. */
    private Object cutShare(Req r) {
        State st = server.state();
        JsonObject l = log(r), p = MallGoods.product(st, s(l, "product_id"));
        if (!uid(r.user).equals(s(l, "uid"))) throw new Fail("砍价记录不存在");
        JsonObject item = copy(p, "photo", "title");
        item.addProperty("price", s(l, "price"));
        String link = st.base + "willing/cut/detail?log_id=" + s(l, "log_id");
        item.add("share_info", MallGoods.shareInfo(s(p, "title"), "帮我砍一刀，" + s(p, "title") + "免费拿", s(p, "photo"), link));
        JsonObject user = copy(r.user, "face", "nickname");
        user.addProperty("cut_price", money(d(l, "start_price") - d(l, "price")));
        item.add("userinfo", user);
        JsonObject data = new JsonObject();
        data.add("items", item);
        return data;
    }
}
