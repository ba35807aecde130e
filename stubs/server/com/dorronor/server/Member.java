// Stands in for the backend's member paths: the logged-in user's account.
package com.dorronor.server;

import com.dorronor.server.StandInServer.Req;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class Member {

    private final StandInServer server;

    Member(StandInServer server) {
        this.server = server;
        server.user("client/member/info", this::info);
    }

    /**
     * The user's profile: balance and points from the user, the counts of their red packets
     * (table hongbao), coupons (table coupons) and unread messages (table messages, is_read "0"),
     * and the account page links of config mine.links.
     */
    private Object info(Req r) {
        State st = server.state();
        String uid = r.user.get("uid").getAsString();
        JsonObject data = new JsonObject();
        for (String field : new String[]{"uid", "mobile", "nickname", "face", "money", "jifen", "gold"}) {
            data.add(field, r.user.get(field));
        }
        data.addProperty("hongbao_count", String.valueOf(st.count("hongbao", uid, null, null)));
        data.addProperty("coupon_count", String.valueOf(st.count("coupons", uid, null, null)));
        data.addProperty("msg_new_count", String.valueOf(st.count("messages", uid, "is_read", "0")));
        for (Map.Entry<String, JsonElement> link : st.config("mine").getAsJsonObject("links").entrySet()) {
            data.add(link.getKey(), link.getValue());
        }
        return data;
    }
}
