// Stands in for the backend's message paths: system messages, their summary, read marks and the
// shops' chat messages.
package com.dorronor.server;

import com.dorronor.server.StandInServer.Fail;
import com.dorronor.server.StandInServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Table messages: {message_id, uid, type (order, other or notice), title, content, is_read,
 * dateline}. Table shop_msgs: a shop's latest message about an order, {uid, order_id, shop_id,
 * content, dateline}.
 */
class Messages {

    private final StandInServer server;

    Messages(StandInServer server) {
        this.server = server;
        server.user("client/member/msg/msg", this::list);
        server.user("client/member/msg/index", this::summary);
        server.user("client/member/msg/readmsg", this::read);
        server.user("client/waimai/msg/getmsgstatic", this::shopMessages);
    }

    /** The user's messages of the type (or all), newest first. */
    private List<JsonObject> mine(Req r, String type) {
        String uid = Rows.uid(r.user);
        List<JsonObject> rows = Rows.where(server.state(), "messages",
                m -> uid.equals(Rows.s(m, "uid")) && (type == null || type.equals(Rows.s(m, "type"))));
        rows.sort(Comparator.comparingLong((JsonObject m) -> Rows.l(m, "dateline")).reversed());
        return rows;
    }

    private static JsonObject show(JsonObject m) {
        return Rows.copy(m, "message_id", "type", "title", "content", "is_read", "dateline");
    }

    /** {page}: the user's messages. */
    private Object list(Req r) {
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject m : Rows.page(mine(r, null), r)) items.add(show(m));
        return Rows.items(items);
    }

    /**
     * Per kind, read_count (the unread ones) and msg: order_msg and other_msg list the messages,
     * notice_msg holds the latest notice.
     */
    private Object summary(Req r) {
        JsonObject data = new JsonObject();
        for (String type : new String[]{"order", "other", "notice"}) {
            List<JsonObject> rows = mine(r, type);
            JsonObject kind = new JsonObject();
            kind.addProperty("read_count", String.valueOf(rows.stream().filter(m -> "0".equals(Rows.s(m, "is_read"))).count()));
            if ("notice".equals(type)) {
                if (!rows.isEmpty()) kind.add("msg", show(rows.get(0)));
            } else {
                JsonArray msg = new JsonArray();
                rows.forEach(m -> msg.add(show(m)));
                kind.add("msg", msg);
            }
            data.add(type + "_msg", kind);
        }
        return data;
    }

    /** {is_all: 1} marks all the user's messages read, {message_id} that one. */
    private Object read(Req r) {
        List<JsonObject> rows = mine(r, null);
        if (!"1".equals(r.str("is_all"))) {
            String id = r.need("message_id", "消息不存在");
            rows.removeIf(m -> !id.equals(Rows.s(m, "message_id")));
            if (rows.isEmpty()) throw new Fail("消息不存在");
        }
        rows.forEach(m -> m.addProperty("is_read", "1"));
        r.message = "已读";
        return null;
    }

    /** {page}: the shops' messages to the user, newest first. */
    private Object shopMessages(Req r) {
        State st = server.state();
        String uid = Rows.uid(r.user);
        List<JsonObject> rows = Rows.where(st, "shop_msgs", m -> uid.equals(Rows.s(m, "uid")));
        rows.sort(Comparator.comparingLong((JsonObject m) -> Rows.l(m, "dateline")).reversed());
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject m : Rows.page(rows, r)) {
            JsonObject shop = st.find("waimai_shops", "shop_id", Rows.s(m, "shop_id"));
            JsonObject row = Rows.copy(m, "order_id", "shop_id");
            row.addProperty("shop_title", Rows.s(shop, "title"));
            row.addProperty("shop_logo", Rows.s(shop, "logo"));
            row.add("content_format", m.get("content"));
            row.addProperty("dateline_label", Rows.time(Rows.l(m, "dateline"), "MM-dd HH:mm"));
            items.add(row);
        }
        return Rows.items(items);
    }
}
