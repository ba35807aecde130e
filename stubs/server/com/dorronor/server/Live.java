// Stands in for the backend's live-stream paths: a shop's streams, the followed shops' streams and
// following a shop.
package com.dorronor.server;

import com.dorronor.server.StandInServer.Fail;
import com.dorronor.server.StandInServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Table lives: {live_id, shop_id, name, photo, status (0 live, 1 not started, 2 replay),
 * startTime, endTime (seconds), product_ids}; link, the stream's page, is worked out. Table
 * live_subs: {uid, shop_id}, who follows which shop.
 */
class Live {

    private final StandInServer server;

    Live(StandInServer server) {
        this.server = server;
        server.open("client/live/index/shop", this::shop);
        server.user("client/live/subscribe/index", this::followed);
        server.user("client/live/subscribe/subscribe", this::subscribe);
    }

    private boolean follows(String uid, String shopId) {
        return !Rows.where(server.state(), "live_subs", s -> uid.equals(Rows.s(s, "uid")) && shopId.equals(Rows.s(s, "shop_id"))).isEmpty();
    }

    /** The shop card: shop_id, logo, title, sub_count and is_subscribe for the viewer. */
    private JsonObject shopCard(JsonObject shop, String uid) {
        String id = Rows.s(shop, "shop_id");
        JsonObject card = Rows.copy(shop, "shop_id", "logo", "title");
        card.addProperty("sub_count", String.valueOf(Rows.where(server.state(), "live_subs", s -> id.equals(Rows.s(s, "shop_id"))).size()));
        card.addProperty("is_subscribe", follows(uid, id) ? "1" : "0");
        return card;
    }

    /** The page of streams passing the test, latest start first; times in ms. */
    private JsonObject streams(Req r, String uid, Predicate<JsonObject> test) {
        State st = server.state();
        List<JsonObject> rows = Rows.where(st, "lives", test);
        rows.sort(Comparator.comparingLong((JsonObject l) -> Rows.l(l, "startTime")).reversed());
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject l : Rows.page(rows, r)) {
            JsonObject row = Rows.copy(l, "live_id", "shop_id", "name", "photo", "status");
            row.addProperty("link", st.base + "life/live/pages/room/index?live_id=" + Rows.s(l, "live_id"));
            row.addProperty("startTime", String.valueOf(Rows.l(l, "startTime") * 1000));
            row.addProperty("endTime", String.valueOf(Rows.l(l, "endTime") * 1000));
            row.add("shop", shopCard(st.find("waimai_shops", "shop_id", Rows.s(l, "shop_id")), uid));
            JsonArray products = new JsonArray();
            for (JsonElement id : l.getAsJsonArray("product_ids")) {
                JsonObject p = st.find("waimai_products", "product_id", id.getAsString());
                if (p != null) products.add(Rows.copy(p, "product_id", "shop_id", "title", "photo", "price", "oldprice"));
            }
            row.add("products", products);
            items.add(row);
        }
        return Rows.items(items);
    }

    /** {shop_id, page, status}: the shop and its streams; status "2" only its replays. */
    private Object shop(Req r) {
        String uid = Rows.uid(Rows.viewer(server, r));
        JsonObject shop = Rows.need(server.state(), "waimai_shops", "shop_id", r.str("shop_id"), "店铺不存在");
        String id = Rows.s(shop, "shop_id");
        boolean replays = "2".equals(r.str("status"));
        JsonObject data = streams(r, uid, l -> id.equals(Rows.s(l, "shop_id")) && (!replays || "2".equals(Rows.s(l, "status"))));
        data.add("shop", shopCard(shop, uid));
        return data;
    }

    /** {page}: the streams of the shops the user follows. */
    private Object followed(Req r) {
        String uid = Rows.uid(r.user);
        return streams(r, uid, l -> follows(uid, Rows.s(l, "shop_id")));
    }

    /** {shop_id, status}: "1" follows the shop, "0" stops following it. */
    private Object subscribe(Req r) {
        State st = server.state();
        String uid = Rows.uid(r.user);
        String shopId = Rows.s(Rows.need(st, "waimai_shops", "shop_id", r.str("shop_id"), "店铺不存在"), "shop_id");
        boolean follow = "1".equals(r.str("status"));
        if (follow == follows(uid, shopId)) throw new Fail(follow ? "已关注该店铺" : "未关注该店铺");
        if (follow) {
            JsonObject sub = new JsonObject();
            sub.addProperty("uid", uid);
            sub.addProperty("shop_id", shopId);
            st.table("live_subs").add(sub);
        } else {
            st.table("live_subs").remove(Rows.where(st, "live_subs", s -> uid.equals(Rows.s(s, "uid")) && shopId.equals(Rows.s(s, "shop_id"))).get(0));
        }
        r.message = follow ? "关注成功" : "已取消关注";
        return null;
    }
}
