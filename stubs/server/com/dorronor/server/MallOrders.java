// Stands in for the backend's mall order paths and its payment path: preview, create, state changes, lists, pay.
package com.dorronor.server;

import com.dorronor.server.StandInServer.Fail;
import com.dorronor.server.StandInServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import static com.dorronor.server.Rows.*;
import static com.dorronor.server.State.pickCode;

/**
 * Mall orders are rows of the shared table orders with type "mall" (see State.refreshMallOrder).
 * The user's coupons are rows of coupons {uid, coupon_id, shop_id, title, coupon_amount,
 * order_amount, ltime, used, order_id}, their red packets rows of hongbao {uid, hongbao_id, title,
 * amount, min_amount, ltime, used, order_id}.
 */
class MallOrders {

    private static final String[] ORDER = {"order_id", "from", "amount", "pay_end_time", "group_diff", "shop_id", "shop_logo", "shop_title", "product_id",
            "stock_id", "product_photo", "product_name", "stock_name", "product_type", "number", "product_price", "status_label", "need_pay", "pay_status",
            "order_status", "pick_end_time", "pick_code", "button", "link_urls"};

    private final StandInServer server;

    MallOrders(StandInServer server) {
        this.server = server;
        server.user("mall/order/preinfo", r -> quote(r).data);
        server.user("mall/order/create", this::create);
        server.user("mall/order/cancel", this::cancel);
        server.user("mall/order/confirm", this::confirm);
        server.user("mall/order/delete", this::delete);
        server.user("mall/order/orderlist", this::list);
        server.user("client/payment/order", this::pay);
    }

    /** The goods' stock with the id, or for goods without specs one made of the goods' own fields. */
    static JsonObject stock(JsonObject p, String stockId) {
        JsonArray stocks = p.getAsJsonArray("stock_items");
        if (stocks.size() == 0) {
            JsonObject o = copy(p, "stock", "price", "huodong_price", "photo");
            o.addProperty("attr_stock_id", "");
            o.addProperty("stock_real_name", "");
            return o;
        }
        for (JsonElement e : stocks) if (stockId.equals(s(e.getAsJsonObject(), "attr_stock_id"))) return e.getAsJsonObject();
        throw new Fail("请选择商品规格");
    }

    /** An order worked out from a request, before it is made. */
    private static final class Quote {
        JsonObject data, product, stock, cut, addr, coupon, hongbao;
        String from;
        int number, pei;
    }

    /**
     * {product_id, number, order_pei_type? (1 express, 2 in-store), stock_id?, addr_id?, solebuy?,
     * coupon_id?, hongbao_id?}: prices the chosen stock at the price in force (a group-buy bought
     * alone, solebuy "1", at the plain price; a bargain at the price the user's successful bargain
     * reached), with freight for express, the coupon and red packet, and the address (the user's
     * default when none is given). Without coupon_id / hongbao_id the largest usable one is taken;
     * "0" or "-1" takes none.
     */
    private Quote quote(Req r) {
        State st = server.state();
        String uid = uid(r.user);
        Quote q = new Quote();
        JsonObject p = q.product = MallGoods.product(st, r.need("product_id", "缺少商品"));
        q.stock = stock(p, s(r.data, "stock_id"));
        boolean on = MallGoods.active(p) && !"1".equals(s(r.data, "solebuy"));
        String type = on ? s(p, "huodong_type") : "0";
        q.from = new String[]{"", "qiang", "cut", "pintuan"}[(int) d(p, "huodong_type")];
        if ("0".equals(type)) q.from = "";
        q.number = Math.max(1, (int) d(r.data, "number"));
        double unit = d(q.stock, on ? "huodong_price" : "price");
        if ("2".equals(type)) {
            for (JsonObject l : st.rows("mall_cuts")) {
                if (uid.equals(s(l, "uid")) && s(l, "product_id").equals(s(p, "product_id")) && d(l, "price") <= d(l, "floor_price") && s(l, "order_id").isEmpty()) q.cut = l;
            }
            if (q.cut == null) throw new Fail("砍价成功后才能下单");
            q.stock = stock(p, s(q.cut, "stock_id"));
            q.number = (int) d(q.cut, "number");
            unit = d(q.cut, "price") / q.number;
        }
        int limit = (int) d(p, "buy_number");
        if ("1".equals(type) && limit > 0 && q.number + MallGoods.bought(st, uid, s(p, "product_id")) > limit) throw new Fail("每人限购" + limit + "件");
        if (q.number > d(q.stock, "stock")) throw new Fail("库存不足");
        String peiType = s(p, "pei_type");
        q.pei = (int) d(r.data, "order_pei_type");
        if (q.pei <= 0) q.pei = "2".equals(peiType) ? 2 : 1;
        if ("2".equals(peiType) && q.pei == 1) throw new Fail("该商品仅支持到店消费");
        if ("3".equals(peiType) && q.pei == 2) throw new Fail("该商品仅支持快递配送");
        double all = unit * q.number, freight = q.pei == 1 ? d(p, "freight") : 0;
        String addrId = s(r.data, "addr_id");
        q.addr = st.address(uid, addrId);
        if (!addrId.isEmpty() && q.addr == null) throw new Fail("收货地址不存在");
        JsonObject data = q.data = new JsonObject();
        JsonObject product = copy(p, "product_id", "title", "pei_type");
        product.addProperty("photo", s(q.stock, "photo").isEmpty() ? s(p, "photo") : s(q.stock, "photo"));
        product.addProperty("stock_name", s(q.stock, "stock_real_name"));
        product.addProperty("price", money(unit));
        product.addProperty("number", String.valueOf(q.number));
        product.addProperty("all_product_price", money(all));
        product.addProperty("huodong_type", type);
        data.add("product", product);
        data.addProperty("freight", money(freight));
        JsonArray couponItems = new JsonArray(), hongbaoItems = new JsonArray();
        q.coupon = choose(st, "coupons", "coupon_id", "coupon_amount", "order_amount", uid, s(p, "shop_id"), all, s(r.data, "coupon_id"), couponItems);
        q.hongbao = choose(st, "hongbao", "hongbao_id", "amount", "min_amount", uid, "", all, s(r.data, "hongbao_id"), hongbaoItems);
        double coupon = d(q.coupon, "coupon_amount"), hongbao = d(q.hongbao, "amount");
        data.addProperty("coupon_id", q.coupon == null ? "0" : s(q.coupon, "coupon_id"));
        data.addProperty("coupon", money(coupon));
        data.add("coupon_items", couponItems);
        data.addProperty("hongbao_id", q.hongbao == null ? "0" : s(q.hongbao, "hongbao_id"));
        data.addProperty("hongbao", money(hongbao));
        data.add("hongbao_items", hongbaoItems);
        data.addProperty("total", money(Math.max(0, all + freight - coupon - hongbao)));
        data.add("shop", copy(st.find("mall_shops", "shop_id", s(p, "shop_id")), "shop_id", "logo", "title", "addr"));
        if (q.addr != null) data.add("addr", copy(q.addr, "addr_id", "contact", "mobile", "addr"));
        return q;
    }

    /**
     * The user's unused, unexpired rows of the table (takeaway VIP packets aside), for every shop (shop_id "0" or none) or the
     * given one, whose threshold the goods' price meets, into items; returns the one asked for, or the largest when none is asked.
     */
    private static JsonObject choose(State st, String table, String idField, String amountField, String minField, String uid, String shopId,
                                     double price, String wanted, JsonArray items) {
        JsonObject chosen = null, best = null;
        for (JsonObject c : st.rows(table)) {
            if (!uid.equals(s(c, "uid")) || "1".equals(s(c, "used")) || "1".equals(s(c, "vip")) || d(c, "ltime") < now() || d(c, minField) > price) continue;
            String of = s(c, "shop_id");
            if (!of.isEmpty() && !"0".equals(of) && !of.equals(shopId)) continue;
            items.add(copy(c, idField, "title", amountField, minField, "ltime"));
            if (wanted.equals(s(c, idField))) chosen = c;
            if (best == null || d(c, amountField) > d(best, amountField)) best = c;
        }
        return wanted.isEmpty() ? best : chosen;
    }

    /**
     * The fields of mall/order/preinfo plus group_id? (join that group-buy, else a group-buy starts
     * a group), share_uid?, remark?: makes the unpaid order (15 minutes to pay), takes the stock and
     * marks the coupon and red packet used. Answers order_id, amount, member_money (the balance), link.
     */
    private Object create(Req r) {
        State st = server.state();
        Quote q = quote(r);
        if (q.pei == 1 && q.addr == null) throw new Fail("请选择收货地址");
        JsonObject p = q.product;
        String uid = uid(r.user), id = st.nextId("orders", "order_id"), groupId = s(r.data, "group_id");
        if ("pintuan".equals(q.from)) {
            JsonObject g;
            if (!groupId.isEmpty()) {
                g = st.find("mall_groups", "group_id", groupId);
                if (g == null || !s(g, "product_id").equals(s(p, "product_id")) || !MallGoods.openGroups(st, s(p, "product_id")).contains(g)) throw new Fail("该团已满或已结束");
                for (JsonElement m : g.getAsJsonArray("members")) if (uid.equals(m.getAsString())) throw new Fail("您已在该团中");
            } else {
                g = new JsonObject();
                g.addProperty("group_id", st.nextId("mall_groups", "group_id"));
                g.addProperty("product_id", s(p, "product_id"));
                g.addProperty("uid", uid);
                g.addProperty("number", s(p, "group_number"));
                g.add("members", new JsonArray());
                g.addProperty("end_time", String.valueOf(Math.min(now() + 86400, (long) d(p, "huodong_etime"))));
                g.addProperty("dateline", String.valueOf(now()));
                st.table("mall_groups").add(g);
            }
            g.getAsJsonArray("members").add(uid);
            groupId = s(g, "group_id");
        }
        q.stock.addProperty("stock", String.valueOf((int) d(q.stock, "stock") - q.number));
        if (p.getAsJsonArray("stock_items").size() == 0) p.addProperty("stock", s(q.stock, "stock"));
        JsonObject o = new JsonObject();
        o.addProperty("type", "mall");
        o.addProperty("user", uid);
        o.addProperty("order_id", id);
        o.addProperty("from", q.from);
        o.addProperty("product_id", s(p, "product_id"));
        o.addProperty("stock_id", s(q.stock, "attr_stock_id"));
        o.addProperty("number", String.valueOf(q.number));
        o.addProperty("product_price", s(q.data.getAsJsonObject("product"), "price"));
        o.addProperty("freight", s(q.data, "freight"));
        o.addProperty("amount", s(q.data, "total"));
        o.addProperty("pei_type", String.valueOf(q.pei));
        o.addProperty("addr_id", q.pei == 1 ? s(q.addr, "addr_id") : "");
        o.addProperty("order_status", "0");
        o.addProperty("pay_status", "0");
        o.addProperty("dateline", String.valueOf(now()));
        o.addProperty("pay_deadline", String.valueOf(now() + 900));
        o.addProperty("group_id", groupId);
        o.addProperty("log_id", s(q.cut, "log_id"));
        o.addProperty("coupon_id", s(q.coupon, "coupon_id"));
        o.addProperty("hongbao_id", s(q.hongbao, "hongbao_id"));
        o.addProperty("share_uid", s(r.data, "share_uid"));
        o.addProperty("remark", s(r.data, "remark"));
        for (JsonObject used : new JsonObject[]{q.coupon, q.hongbao, q.cut}) {
            if (used == null) continue;
            if (used != q.cut) used.addProperty("used", "1");
            used.addProperty("order_id", id);
        }
        st.refreshMallOrder(o);
        st.table("orders").add(o);
        JsonObject data = copy(o, "order_id", "amount", "link");
        data.addProperty("member_money", s(r.user, "money"));
        r.message = "下单成功";
        return data;
    }

    private JsonObject order(Req r) {
        JsonObject o = server.state().find("orders", "order_id", r.need("order_id", "缺少订单"));
        if (o == null || !"mall".equals(s(o, "type")) || !uid(r.user).equals(s(o, "user"))) throw new Fail("订单不存在");
        server.state().refreshMallOrder(o);
        return o;
    }

    /** {order_id}: cancels an unpaid order; its stock, coupon, red packet, group place and bargain come back (an emptied group goes). */
    private Object cancel(Req r) {
        State st = server.state();
        JsonObject o = order(r);
        if (!"0".equals(s(o, "order_status"))) throw new Fail("订单当前状态不能取消");
        o.addProperty("order_status", "-1");
        JsonObject p = MallGoods.product(st, s(o, "product_id")), stock = stock(p, s(o, "stock_id"));
        stock.addProperty("stock", String.valueOf((int) d(stock, "stock") + (int) d(o, "number")));
        if (p.getAsJsonArray("stock_items").size() == 0) p.addProperty("stock", s(stock, "stock"));
        for (JsonObject c : st.rows("coupons")) if (s(o, "order_id").equals(s(c, "order_id"))) c.addProperty("used", "0");
        for (JsonObject h : st.rows("hongbao")) if (s(o, "order_id").equals(s(h, "order_id"))) h.addProperty("used", "0");
        JsonObject l = st.find("mall_cuts", "order_id", s(o, "order_id"));
        if (l != null) l.addProperty("order_id", "");
        JsonObject g = st.find("mall_groups", "group_id", s(o, "group_id"));
        if (g != null && g.getAsJsonArray("members").remove(new JsonPrimitive(s(o, "user"))) && g.getAsJsonArray("members").size() == 0) {
            st.table("mall_groups").remove(g);
        }
        o.addProperty("group_id", "");
        st.refreshMallOrder(o);
        r.message = "订单已取消";
        return new JsonObject();
    }

    /** {order_id}: the user confirms receipt of a paid express order (not of a group still open). */
    private Object confirm(Req r) {
        JsonObject o = order(r);
        String status = s(o, "order_status");
        if (!("1".equals(status) || "2".equals(status)) || "2".equals(s(o, "pei_type")) || d(o, "group_diff") > 0) throw new Fail("订单当前状态不能确认收货");
        o.addProperty("order_status", "8");
        server.state().refreshMallOrder(o);
        r.message = "已确认收货";
        return new JsonObject();
    }

    /** {order_id}: deletes a cancelled or finished order. */
    private Object delete(Req r) {
        JsonObject o = order(r);
        String status = s(o, "order_status");
        if (!"-1".equals(status) && !"8".equals(status)) throw new Fail("订单当前状态不能删除");
        server.state().table("orders").remove(o);
        r.message = "订单已删除";
        return new JsonObject();
    }

    /**
     * {status, page, from?}: the user's mall orders (of one kind: qiang, cut, pintuan). status 1
     * unpaid, 2 paid and to be delivered, 5 paid and waiting for in-store use, 3 done, 4 cancelled, 0 all.
     */
    private Object list(Req r) {
        int tab = (int) d(r.data, "status");
        String from = s(r.data, "from");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : MallHuodong.orders(server.state(), uid(r.user))) {
            String status = s(o, "order_status");
            boolean pickup = "2".equals(s(o, "pei_type")), paid = "1".equals(status) || "2".equals(status);
            if (!from.isEmpty() && !from.equals(s(o, "from")) || tab == 1 && !"0".equals(status) || tab == 2 && !(paid && !pickup)
                    || tab == 5 && !(paid && pickup) || tab == 3 && !"8".equals(status) || tab == 4 && !"-1".equals(status)) continue;
            rows.add(copy(o, ORDER));
        }
        return items(page(rows, r));
    }

    /**
     * {order_id, code, use_money}: code "money" pays the whole order from the user's balance; alipay
     * and wxpay answer what the pay SDK is handed (the balance part when use_money is 1, and the rest
     * to pay), friend the page where a friend pays; those leave the order unpaid.
     */
    private Object pay(Req r) {
        State st = server.state();
        JsonObject o = st.find("orders", "order_id", r.need("order_id", "缺少订单"));
        if (o == null || !uid(r.user).equals(s(o, "user"))) throw new Fail("订单不存在");
        st.refreshMallOrder(o);
        if ("1".equals(s(o, "pay_status"))) throw new Fail("订单已支付");
        if ("-1".equals(s(o, "order_status"))) throw new Fail("订单已取消");
        String code = r.need("code", "缺少支付类型"), id = s(o, "order_id");
        double amount = d(o, "amount"), balance = d(r.user, "money");
        JsonObject data = new JsonObject();
        data.addProperty("order_id", id);
        data.addProperty("amount", money(amount));
        if ("money".equals(code)) {
            if (balance < amount) throw new Fail("余额不足");
            r.user.addProperty("money", money(balance - amount));
            o.addProperty("pay_status", "1");
            o.addProperty("pay_time", String.valueOf(now()));
            if ("mall".equals(s(o, "type"))) {
                o.addProperty("order_status", "1");
                JsonObject p = MallGoods.product(st, s(o, "product_id"));
                p.addProperty("sales", String.valueOf((int) d(p, "sales") + (int) d(o, "number")));
                if ("2".equals(s(o, "pei_type"))) {
                    o.addProperty("pick_code", pickCode());
                    o.addProperty("pick_end_time", String.valueOf(d(p, "huodong_etime") > now() ? (long) d(p, "huodong_etime") : now() + 30 * 86400));
                }
                st.refreshMallOrder(o);
            } else {
                o.addProperty("order_status", "1");
            }
            r.message = "支付成功";
        } else if ("friend".equals(code)) {
            data.addProperty("friendpay_link", st.base + "willing/friendpay?order_id=" + id);
        } else if ("alipay".equals(code) || "wxpay".equals(code)) {
            double use = "1".equals(s(r.data, "use_money")) ? Math.min(balance, amount) : 0;
            data.addProperty("use_money", money(use));
            data.addProperty("pay_amount", money(amount - use));
            data.addProperty("trade_no", code + id + now());
        } else {
            throw new Fail("不支持的支付方式");
        }
        return data;
    }
}
