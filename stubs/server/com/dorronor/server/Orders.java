// Stands in for the backend's order paths: the user's orders of every kind and the takeaway and
// errand order actions.
package com.dorronor.server;

import com.dorronor.server.StandInServer.Fail;
import com.dorronor.server.StandInServer.Req;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table orders holds every kind (type waimai, paotui, mall, dinein; user the owner; dateline in
 * seconds). order_status: 0 unpaid, 1 paid and waiting, 2 accepted, 3 on the way, 8 done, -1
 * cancelled. A takeaway order may also carry refund "1" (refund asked, refund_reason), kefu "1"
 * (customer service asked), remind (reminder count) and comment_id (its review, "0" none).
 * status_label and button (the actions the state allows) are worked out when listed; mall rows
 * keep their own.
 */
class Orders {

    private static final Map<String, String> WAIMAI_LABELS = labels("0", "待支付", "1", "待接单", "2", "商家已接单",
            "3", "配送中", "8", "已完成", "-1", "已取消");
    private static final Map<String, String> PAOTUI_LABELS = labels("0", "待支付", "1", "待接单", "2", "配送中",
            "8", "已完成", "-1", "已取消");
    private static final Map<String, String> DINEIN_LABELS = labels("0", "待支付", "1", "用餐中", "8", "已完成", "-1", "已取消");

    private final StandInServer server;

    Orders(StandInServer server) {
        this.server = server;
        server.user("client/order/index", r -> list(r, null));
        server.user("client/waimai/order/index", r -> list(r, "waimai"));
        server.user("client/dinein/order/index", r -> list(r, "dinein"));
        server.user("client/paotui/order/index", r -> list(r, "paotui"));
        server.user("client/waimai/order/chargeback", this::chargeback);
        server.user("client/waimai/order/remind", r -> remind(r, "waimai"));
        server.user("client/waimai/order/confirm", r -> confirm(r, "waimai"));
        server.user("client/waimai/order/kefu", this::kefu);
        server.user("client/waimai/order/delete", this::delete);
        server.user("client/waimai/order/payback", this::payback);
        server.user("client/waimai/order/detail", r -> show(order(r, "waimai")));
        server.user("client/paotui/order/canel", this::paotuiCancel);
        server.user("client/paotui/order/cui", r -> remind(r, "paotui"));
        server.user("client/paotui/order/confirm", r -> confirm(r, "paotui"));
        server.user("client/paotui/order/detail", r -> errand(order(r, "paotui")));
        server.user("client/paotui/order/create", this::paotuiCreate);
        server.user("client/paotui/order/comment", r -> comment(r, "paotui"));
        server.user("client/waimai/order/comment", r -> comment(r, "waimai"));
        server.user("client/waimai/order/comment_detail", this::commentDetail);
    }

    private static Map<String, String> labels(String... pairs) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
        return m;
    }

    /** {page}: the user's orders (of the type, or all), newest first. */
    private Object list(Req r, String type) {
        String uid = Rows.uid(r.user);
        List<JsonObject> rows = Rows.where(server.state(), "orders",
                o -> uid.equals(Rows.s(o, "user")) && (type == null || type.equals(Rows.s(o, "type"))));
        rows.sort(Comparator.comparingLong((JsonObject o) -> Rows.l(o, "dateline")).reversed());
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject o : Rows.page(rows, r)) {
            server.state().refreshMallOrder(o);
            items.add(show(o));
        }
        return Rows.items(items);
    }

    /** The row as the list shows it: without owner and working fields, with time, label and buttons. */
    private static JsonObject show(JsonObject o) {
        JsonObject row = o.deepCopy();
        row.remove("user");
        String type = Rows.s(o, "type"), status = Rows.s(o, "order_status");
        if ("mall".equals(type)) return row;
        row.addProperty("time", Rows.time(Rows.l(o, "dateline"), "yyyy-MM-dd HH:mm"));
        Map<String, String> labels = "waimai".equals(type) ? WAIMAI_LABELS : "paotui".equals(type) ? PAOTUI_LABELS : DINEIN_LABELS;
        String label = labels.get(status);
        List<String> buttons = new ArrayList<>();
        boolean commented = Rows.l(o, "comment_id") > 0;
        if ("waimai".equals(type)) {
            boolean refund = "1".equals(Rows.s(o, "refund")), kefu = "1".equals(Rows.s(o, "kefu"));
            if (refund) {
                label = "退款中";
                buttons.add("refund_detail");
            } else if ("0".equals(status)) {
                buttons.addAll(Arrays.asList("CancleOrder2", "topay"));
            } else if ("1".equals(status)) {
                buttons.addAll(Arrays.asList("CancleOrder", "reminder"));
            } else if ("2".equals(status)) {
                buttons.addAll(Arrays.asList("refundorder", "reminder"));
            } else if ("3".equals(status)) {
                buttons.addAll(Arrays.asList("refundorder", "reminder", "confirm"));
            } else if ("8".equals(status)) {
                buttons.addAll(Arrays.asList("again", commented ? "lookevaluate" : "toevaluate"));
            } else if ("-1".equals(status)) {
                buttons.add("again");
            }
            if (!kefu && Arrays.asList("2", "3", "8").contains(status)) buttons.add("kefu");
            if (kefu) label += "(客服介入中)";
        } else if ("paotui".equals(type)) {
            if ("0".equals(status)) buttons.addAll(Arrays.asList("cancel", "pay"));
            else if ("1".equals(status)) buttons.addAll(Arrays.asList("cancel", "cui"));
            else if ("2".equals(status)) buttons.addAll(Arrays.asList("cui", "confirm"));
            else if ("8".equals(status)) buttons.addAll(commented ? Arrays.asList("again") : Arrays.asList("again", "comment"));
            else if ("-1".equals(status)) buttons.add("again");
        }
        row.addProperty("status_label", label);
        JsonObject button = new JsonObject();
        for (String b : buttons) button.addProperty(b, "1");
        row.add("button", button);
        return row;
    }

    /** {order_id}: the user's order of the type. */
    private JsonObject order(Req r, String type) {
        JsonObject o = server.state().find("orders", "order_id", r.need("order_id", "订单不存在"));
        if (o == null || !Rows.uid(r.user).equals(Rows.s(o, "user")) || !type.equals(Rows.s(o, "type"))) {
            throw new Fail("订单不存在");
        }
        return o;
    }

    private static String status(JsonObject o) {
        return Rows.s(o, "order_status");
    }

    /** Cancels an unpaid or not yet accepted order; what was paid goes back to the balance. */
    private void cancel(Req r, JsonObject o, String amountField) {
        String status = status(o);
        if (!"0".equals(status) && !"1".equals(status)) throw new Fail("订单已被接单，不能取消");
        if ("1".equals(status)) Rows.addMoney(r.user, Rows.d(o, amountField));
        o.addProperty("order_status", "-1");
        r.message = "1".equals(status) ? "订单已取消，退款已退回余额" : "订单已取消";
    }

    private Object chargeback(Req r) {
        cancel(r, order(r, "waimai"), "amount");
        return null;
    }

    /** An errand order as its pages read it. */
    private static JsonObject errand(JsonObject o) {
        JsonObject row = Rows.copy(o, "order_id", "from", "content", "from_addr", "to_addr", "mobile", "xiaofei", "pei_amount");
        row.add("status_label", show(o).get("status_label"));
        row.addProperty("time", Rows.time(Rows.l(o, "dateline"), "yyyy-MM-dd HH:mm"));
        return row;
    }

    /**
     * {from (mai or song), content, from_addr, to_addr, mobile, xiaofei}: a new unpaid errand
     * order; its fee is config paotui.base_fee plus the tip.
     */
    private Object paotuiCreate(Req r) {
        State st = server.state();
        String from = r.need("from", "参数错误");
        if (!"mai".equals(from) && !"song".equals(from)) throw new Fail("参数错误");
        String content = r.need("content", "请填写物品"), to = r.need("to_addr", "请填写收货地址"), mobile = r.need("mobile", "请填写联系电话");
        double tip = Math.max(0, Rows.d(r.data, "xiaofei"));
        String fee = Rows.money(Rows.d(st.config("paotui"), "base_fee") + tip);
        JsonObject o = new JsonObject();
        o.addProperty("type", "paotui");
        o.addProperty("order_id", st.nextId("orders", "order_id"));
        o.addProperty("user", Rows.uid(r.user));
        o.addProperty("order_status", "0");
        o.addProperty("from", from);
        o.addProperty("title", ("mai".equals(from) ? "帮我买：" : "帮我送：") + content);
        o.addProperty("content", content);
        o.addProperty("from_addr", Rows.s(r.data, "from_addr"));
        o.addProperty("to_addr", to);
        o.addProperty("mobile", mobile);
        o.addProperty("xiaofei", Rows.money(tip));
        o.addProperty("amount", fee);
        o.addProperty("pei_amount", fee);
        o.addProperty("comment_id", "0");
        o.addProperty("dateline", String.valueOf(Rows.now()));
        st.table("orders").add(o);
        r.message = "下单成功";
        return errand(o);
    }

    /** {order_id, score (1-5), content, peisong_score for takeaway}: reviews a finished order, once. */
    private Object comment(Req r, String type) {
        JsonObject o = order(r, type);
        if (!"8".equals(status(o))) throw new Fail("订单完成后才能评价");
        if (Rows.l(o, "comment_id") > 0) throw new Fail("已经评价过了");
        long score = Rows.l(r.data, "score");
        if (score < 1 || score > 5) throw new Fail("请选择评分");
        o.addProperty("comment_id", o.get("order_id").getAsString());
        o.addProperty("score", String.valueOf(score));
        o.addProperty("comment", Rows.s(r.data, "content"));
        if (r.data.has("peisong_score")) o.addProperty("peisong_score", Rows.s(r.data, "peisong_score"));
        r.message = "评价成功";
        return null;
    }

    /** {comment_id}: the user's review of a takeaway order: scores and words. */
    private Object commentDetail(Req r) {
        String id = r.need("comment_id", "评价不存在"), uid = Rows.uid(r.user);
        List<JsonObject> rows = Rows.where(server.state(), "orders", o -> uid.equals(Rows.s(o, "user"))
                && "waimai".equals(Rows.s(o, "type")) && id.equals(Rows.s(o, "comment_id")));
        if (rows.isEmpty()) throw new Fail("评价不存在");
        JsonObject c = new JsonObject();
        c.addProperty("score", Rows.l(rows.get(0), "score"));
        c.addProperty("peisong_score", Rows.l(rows.get(0), "peisong_score"));
        c.addProperty("comment", Rows.s(rows.get(0), "comment"));
        return c;
    }

    private Object paotuiCancel(Req r) {
        cancel(r, order(r, "paotui"), "pei_amount");
        return null;
    }

    /** Reminds the shop or runner of a paid order not yet delivered. */
    private Object remind(Req r, String type) {
        JsonObject o = order(r, type);
        if (!Arrays.asList("1", "2", "3").contains(status(o))) throw new Fail("当前订单不能催单");
        o.addProperty("remind", String.valueOf(Rows.l(o, "remind") + 1));
        r.message = "催单成功";
        return null;
    }

    /** Confirms receipt of an order on its way. */
    private Object confirm(Req r, String type) {
        JsonObject o = order(r, type);
        if (!"2".equals(status(o)) && !"3".equals(status(o))) throw new Fail("当前订单不能确认收货");
        o.addProperty("order_status", "8");
        r.message = "确认收货成功";
        return null;
    }

    /** Asks customer service to step in, once per order, after the shop accepted it. */
    private Object kefu(Req r) {
        JsonObject o = order(r, "waimai");
        if ("1".equals(Rows.s(o, "kefu"))) throw new Fail("已申请客服介入，请耐心等待");
        if (!Arrays.asList("2", "3", "8").contains(status(o))) throw new Fail("当前订单不能申请客服介入");
        o.addProperty("kefu", "1");
        r.message = "申请成功";
        return null;
    }

    /** Deletes a finished or cancelled order. */
    private Object delete(Req r) {
        JsonObject o = order(r, "waimai");
        if (!"8".equals(status(o)) && !"-1".equals(status(o))) throw new Fail("订单未完成，不能删除");
        server.state().table("orders").remove(o);
        r.message = "删除成功";
        return null;
    }

    /** {order_id, reason}: asks a refund of an accepted or delivered order, once. */
    private Object payback(Req r) {
        JsonObject o = order(r, "waimai");
        String reason = r.need("reason", "请输入申请理由");
        if ("1".equals(Rows.s(o, "refund"))) throw new Fail("已申请退款，请耐心等待");
        if (!Arrays.asList("2", "3", "8").contains(status(o))) throw new Fail("当前订单不能申请退款");
        o.addProperty("refund", "1");
        o.addProperty("refund_reason", reason);
        r.message = "退款申请已提交";
        return null;
    }
}
