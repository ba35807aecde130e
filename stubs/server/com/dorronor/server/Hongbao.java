// Stands in for the backend's red-packet paths: the recommended packets handed out on the home page
// and the VIP packets a member upgrades into a shop's member packet.
package com.dorronor.server;

import com.dorronor.server.StandInServer.Fail;
import com.dorronor.server.StandInServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Table hongbao: the users' packets {hongbao_id, uid, title, amount, min_amount, ltime (expiry,
 * seconds), shop_id ("0" any shop, else the shop it was upgraded for), vip ("1" from the VIP
 * package), tj_id (the recommended packet it came from)}. Config tj_hongbao: {title, days,
 * items[]{tj_id, title, amount, min_amount}}. Config hongbaopackage: the VIP package offer.
 */
class Hongbao {

    private final StandInServer server;

    Hongbao(StandInServer server) {
        this.server = server;
        server.open("client/waimai/index/getTjHongbao", this::recommended);
        server.user("client/member/hongbaopackage/getShopHongbao", this::shopPackets);
        server.user("client/member/hongbaopackage/upgradeHb", this::upgrade);
    }

    /**
     * {hongBao: {title, items}}: the recommended packets the user has not had yet, given to them
     * now (so each shows once); none for a visitor.
     */
    private Object recommended(Req r) {
        State st = server.state();
        JsonObject config = st.config("tj_hongbao");
        JsonObject user = Rows.viewer(server, r);
        JsonArray items = new JsonArray();
        if (user != null) {
            String uid = Rows.uid(user);
            for (JsonElement e : config.getAsJsonArray("items")) {
                JsonObject tj = e.getAsJsonObject();
                String tjId = Rows.s(tj, "tj_id");
                if (!Rows.where(st, "hongbao", h -> uid.equals(Rows.s(h, "uid")) && tjId.equals(Rows.s(h, "tj_id"))).isEmpty()) continue;
                JsonObject h = Rows.copy(tj, "tj_id", "title", "amount", "min_amount");
                h.addProperty("hongbao_id", st.nextId("hongbao", "hongbao_id"));
                h.addProperty("uid", uid);
                h.addProperty("ltime", String.valueOf(Rows.now() + Rows.l(config, "days") * 86400));
                h.addProperty("shop_id", "0");
                h.addProperty("vip", "0");
                st.table("hongbao").add(h);
                items.add(Rows.copy(h, "hongbao_id", "title", "amount", "min_amount", "ltime"));
            }
        }
        JsonObject hongBao = new JsonObject();
        hongBao.add("title", config.get("title"));
        hongBao.add("items", items);
        JsonObject data = new JsonObject();
        data.add("hongBao", hongBao);
        return data;
    }

    private static String validTo(JsonObject h) {
        return "有效期至" + Rows.time(Rows.l(h, "ltime"), "yyyy-MM-dd");
    }

    /**
     * {shop_id}: is_vip (the user holds the VIP package), packet (the package offer, config
     * hongbaopackage) and items, the user's VIP packets; shop_id above 0 marks one already
     * upgraded for a shop.
     */
    private Object shopPackets(Req r) {
        State st = server.state();
        Rows.need(st, "waimai_shops", "shop_id", r.str("shop_id"), "店铺不存在");
        String uid = Rows.uid(r.user);
        JsonArray items = new JsonArray();
        for (JsonObject h : Rows.where(st, "hongbao", h -> uid.equals(Rows.s(h, "uid")) && "1".equals(Rows.s(h, "vip")))) {
            JsonObject row = Rows.copy(h, "hongbao_id", "title", "amount", "min_amount", "shop_id");
            row.addProperty("limit_time_label", validTo(h));
            items.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_vip", "1".equals(Rows.s(r.user, "vip")) ? "1" : "0");
        data.add("packet", st.config("hongbaopackage"));
        data.add("items", items);
        return data;
    }

    /**
     * {shop_id, hongbao_id}: turns one of the user's unused VIP packets into the shop's member
     * packet (its amount, when larger), once per packet.
     */
    private Object upgrade(Req r) {
        State st = server.state();
        JsonObject shop = Rows.need(st, "waimai_shops", "shop_id", r.str("shop_id"), "店铺不存在");
        JsonObject h = Rows.need(st, "hongbao", "hongbao_id", r.str("hongbao_id"), "红包不存在");
        if (!Rows.uid(r.user).equals(Rows.s(h, "uid")) || !"1".equals(Rows.s(h, "vip"))) throw new Fail("红包不存在");
        if (Rows.l(h, "shop_id") > 0) throw new Fail("该红包已领取");
        if (Rows.l(h, "ltime") < Rows.now()) throw new Fail("红包已过期");
        JsonObject member = shop.getAsJsonObject("member_hongbao");
        double amount = Math.max(Rows.d(h, "amount"), Rows.d(member, "hongbao_amount"));
        h.addProperty("amount", Rows.money(amount));
        h.addProperty("shop_id", Rows.s(shop, "shop_id"));
        h.addProperty("title", Rows.s(shop, "title") + "会员红包");
        r.message = "领取成功";
        JsonObject data = Rows.copy(h, "hongbao_id", "title", "amount", "min_amount", "shop_id");
        data.addProperty("limit_time_label", validTo(h));
        return data;
    }
}
