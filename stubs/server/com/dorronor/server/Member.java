// Stands in for the backend's member paths: the logged-in user's account.
package com.dorronor.server;

import com.dorronor.server.StandInServer.Fail;
import com.dorronor.server.StandInServer.Req;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Member {

    private final StandInServer server;

    Member(StandInServer server) {
        this.server = server;
        server.user("client/member/info", this::info);
        server.user("client/member/passwd", this::passwd);
        server.user("client/member/updatemobile", this::updateMobile);
        server.user("client/member/addr/index", this::addresses);
        server.user("client/member/addr/create", this::addAddress);
        server.open("client/member/waimai_center", this::waimaiCenter);
    }

    /** {sms_code, new_passwd}: the code sent to the user's own phone allows a new password. */
    private Object passwd(Req r) {
        String passwd = r.need("new_passwd", "请输入新密码");
        Passport.useSmsCode(server.state(), Rows.s(r.user, "mobile"), r.str("sms_code"));
        r.user.addProperty("passwd", passwd);
        r.message = "密码修改成功";
        return null;
    }

    /** {new_mobile, sms_code}: the code sent to the new phone moves the account to it. */
    private Object updateMobile(Req r) {
        State st = server.state();
        String mobile = r.need("new_mobile", "请输入新手机号");
        if (st.find("users", "mobile", mobile) != null) throw new Fail("该手机号已被绑定");
        Passport.useSmsCode(st, mobile, r.str("sms_code"));
        r.user.addProperty("mobile", mobile);
        r.message = "手机号修改成功";
        return null;
    }

    /** {page}: the user's addresses (table addresses, user the owner), the default first. */
    private Object addresses(Req r) {
        List<JsonObject> rows = Rows.where(server.state(), "addresses", a -> Rows.uid(r.user).equals(Rows.s(a, "user")));
        rows.sort(Comparator.comparing(a -> !"1".equals(Rows.s(a, "is_default"))));
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject a : Rows.page(rows, r)) {
            JsonObject row = a.deepCopy();
            row.remove("user");
            items.add(row);
        }
        return Rows.items(items);
    }

    /** {contact, mobile, addr, house}: a new address of the user. */
    private Object addAddress(Req r) {
        State st = server.state();
        JsonObject a = new JsonObject();
        a.addProperty("addr_id", st.nextId("addresses", "addr_id"));
        a.addProperty("user", Rows.uid(r.user));
        for (String f : new String[]{"contact", "mobile", "addr", "house"}) a.addProperty(f, r.need(f, "请填写完整的地址信息"));
        a.addProperty("is_default", "0");
        st.table("addresses").add(a);
        r.message = "添加成功";
        return null;
    }

    /**
     * The takeaway account page: detail (the user's figures, kefu_phone alone when logged out;
     * collect_count counts what they collected, not the posters they follow) and site (config
     * waimai_center: the red-packet and delivery cards, the function rows).
     */
    private Object waimaiCenter(Req r) {
        State st = server.state();
        JsonObject config = st.config("waimai_center");
        JsonObject user = Rows.viewer(server, r);
        JsonObject detail = new JsonObject();
        detail.add("kefu_phone", st.config("mine").get("kefu_phone"));
        if (user != null) {
            String uid = Rows.uid(user);
            JsonObject links = st.config("mine").getAsJsonObject("links");
            for (String f : new String[]{"nickname", "face", "money"}) detail.add(f, user.get(f));
            detail.addProperty("hongbao_count", String.valueOf(st.count("hongbao", uid, null, null)));
            detail.add("hongbao_url", links.get("hongbao_url"));
            detail.addProperty("coupon_count", String.valueOf(st.count("coupons", uid, null, null)));
            detail.add("coupon_url", links.get("coupon_url"));
            detail.addProperty("collect_count", String.valueOf(Rows.where(st, "collects",
                    c -> uid.equals(Rows.s(c, "uid")) && !"life_member".equals(Rows.s(c, "type"))).size()));
            detail.add("collect_url", config.get("collect_url"));
            detail.add("qiandao_url", links.get("qiandao_url"));
            detail.addProperty("msg_new_count", String.valueOf(st.count("messages", uid, "is_read", "0")));
        }
        JsonObject data = new JsonObject();
        data.add("detail", detail);
        data.add("site", config.get("site"));
        return data;
    }

    /**
     * The user's profile: balance and points from the user, the counts of their red packets
     * (table hongbao), coupons (table coupons) and unread messages (table messages, is_read "0"),
     * and from config mine whether the balance may be withdrawn and the account page links.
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
        data.add("allow_tixian", st.config("mine").get("allow_tixian"));
        for (Map.Entry<String, JsonElement> link : st.config("mine").getAsJsonObject("links").entrySet()) {
            data.add(link.getKey(), link.getValue());
        }
        return data;
    }
}
