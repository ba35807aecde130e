// Stands in for the backend's mall shop paths: shop lists, shop home, yellow page, shop share and coupons.
package com.dorronor.server;

import com.dorronor.server.StandInServer.Fail;
import com.dorronor.server.StandInServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.dorronor.server.Rows.*;

/** Shops are the rows of mall_shops: score is the sum of their ratings, comments how many there are. */
class MallShops {

    private static final String[] SHOP_ITEMS = {"true_type", "huodong_type", "price", "is_new", "photo", "title", "views", "commission", "huodong_price", "max_price", "product_id"};
    private static final List<String> LIST_KEYS = Arrays.asList("page", "limit", "lng", "lat", "mall_cate_id", "groupby");

    private final StandInServer server;

    MallShops(StandInServer server, MallGoods goods) {
        this.server = server;
        server.open("mall/shop/items", this::list);
        server.open("mall/shop/detail", this::detail);
        server.open("mall/shop/product_items", r -> items(MallGoods.rows(page(goods.goods(r, null, s(shop(r), "shop_id"), s(r.data, "keyword")), r), SHOP_ITEMS)));
        server.open("mall/shop/yellow", this::yellow);
        server.open("mall/shop/share", this::share);
        server.open("mall/coupon/items", r -> items(MallGoods.coupons(server.state(), s(r.data, "shop_id"), uid(viewer(server, r)))));
        server.user("mall/coupon/get_coupon", this::getCoupon);
    }

    private JsonObject shop(Req r) {
        JsonObject shop = server.state().find("mall_shops", "shop_id", r.need("shop_id", "缺少商家"));
        if (shop == null) throw new Fail("商家不存在");
        return shop;
    }

    /**
     * {page, lng, lat, mall_cate_id, groupby: views | score | juli, and quick filters as
     * field: value of the shop, or field: label of a flag the shop has ("1")}: the shops, with the distance from lat / lng as juli_label.
     */
    private Object list(Req r) {
        double lat = d(r.data, "lat"), lng = d(r.data, "lng");
        String cate = s(r.data, "mall_cate_id"), by = s(r.data, "groupby");
        List<JsonObject> shops = new ArrayList<>();
        for (JsonObject shop : server.state().rows("mall_shops")) {
            boolean pass = cate.isEmpty() || cate.equals(s(shop, "mall_cate_id"));
            for (Map.Entry<String, JsonElement> f : r.data.entrySet()) {
                String want = s(r.data, f.getKey()), has = s(shop, f.getKey());
                if (!LIST_KEYS.contains(f.getKey()) && shop.has(f.getKey()) && !want.equals(has) && !("1".equals(has) && !"0".equals(want))) pass = false;
            }
            if (!pass) continue;
            JsonObject row = copy(shop, "shop_id", "is_new", "logo", "title", "avg_score", "views", "yy_time", "tags", "have_waimai");
            row.addProperty("juli", meters(lat, lng, d(shop, "lat"), d(shop, "lng")));
            row.addProperty("juli_label", juli(r, shop));
            shops.add(row);
        }
        if ("views".equals(by)) shops.sort(Comparator.comparingDouble(o -> -d(o, "views")));
        if ("score".equals(by)) shops.sort(Comparator.comparingDouble(o -> -d(o, "avg_score")));
        if ("juli".equals(by)) shops.sort(Comparator.comparingDouble(o -> d(o, "juli")));
        for (JsonObject o : shops) o.remove("juli");
        JsonArray cates = new JsonArray();
        for (JsonObject c : server.state().rows("mall_cates")) cates.add(copy(c, "cate_id", "title"));
        JsonObject data = items(page(shops, r));
        data.add("cate_items", cates);
        return data;
    }

    private JsonObject shareInfo(JsonObject shop) {
        return MallGoods.shareInfo(s(shop, "title"), s(shop, "info"), s(shop, "logo"), server.state().base + "willing/shop?shop_id=" + s(shop, "shop_id"));
    }

    /** {shop_id}: the shop home (counts a view), with the categories of the goods it sells as cates. */
    private Object detail(Req r) {
        State st = server.state();
        JsonObject shop = shop(r);
        shop.addProperty("views", String.valueOf((int) d(shop, "views") + 1));
        JsonObject detail = copy(shop, "shop_id", "title", "logo", "views", "collects");
        detail.add("share", shareInfo(shop));
        JsonArray cates = new JsonArray();
        for (JsonObject parent : st.rows("mall_cates")) {
            for (JsonElement e : parent.getAsJsonArray("children")) {
                JsonObject c = e.getAsJsonObject();
                for (JsonObject p : st.rows("mall_products")) {
                    if (s(p, "shop_id").equals(s(shop, "shop_id")) && s(p, "cate_id").equals(s(c, "cate_id"))) {
                        cates.add(copy(c, "cate_id", "title"));
                        break;
                    }
                }
            }
        }
        detail.add("cates", cates);
        JsonObject data = new JsonObject();
        data.add("detail", detail);
        return data;
    }

    private static JsonObject module(String title, JsonArray items) {
        JsonObject m = new JsonObject();
        m.addProperty("title", title);
        m.add("items", items);
        return m;
    }

    /**
     * {shop_id}: the shop's yellow page: shop (with is_collect for the user), waimai.mj_title, and
     * config, the modules in page order: comment, tuijian (plain goods), cut, coupon, pintuan, qiang.
     */
    private Object yellow(Req r) {
        State st = server.state();
        JsonObject shop = shop(r);
        String id = s(shop, "shop_id"), uid = uid(viewer(server, r));
        JsonObject sh = copy(shop, "shop_id", "title", "logo", "banner", "have_mall", "have_waimai", "views", "collects", "info", "yy_time",
                "phone", "addr", "score", "comments", "detail", "weixin", "apply_url", "lng", "lat", "tags");
        sh.addProperty("cates_title", s(st.find("mall_cates", "cate_id", s(shop, "mall_cate_id")), "title"));
        sh.addProperty("is_collect", MallGoods.row(st, "collects", uid, "can_id", id, "waimai") == null ? "0" : "1");
        JsonArray comments = new JsonArray();
        for (JsonObject c : st.rows("mall_comments")) {
            if (!id.equals(s(c, "shop_id"))) continue;
            JsonObject o = copy(c, "shop_id", "face", "nickname", "dateline", "score", "stock_name", "content", "reply", "zan", "photos");
            o.addProperty("title", s(st.find("mall_products", "product_id", s(c, "product_id")), "title"));
            comments.add(o);
        }
        JsonArray[] kinds = {new JsonArray(), new JsonArray(), new JsonArray(), new JsonArray()};
        String[][] fields = {{"photo", "title", "price", "max_price", "product_id"}, {"photo", "title", "huodong_price", "huodong_stock", "product_id"},
                {"photo", "title", "views", "commission", "max_price", "product_id"}, {"photo", "title", "views", "commission", "huodong_price", "max_price", "product_id", "member"}};
        for (JsonObject p : st.rows("mall_products")) {
            int k = (int) d(p, "huodong_type");
            if (id.equals(s(p, "shop_id")) && (k == 0 || d(p, "huodong_etime") >= now())) kinds[k].add(copy(MallGoods.view(st, p), fields[k]));
        }
        JsonObject config = new JsonObject();
        config.add("comment", module("用户评价", comments));
        config.getAsJsonObject("comment").addProperty("shop_id", id);
        config.add("tuijian", module("店长推荐", kinds[0]));
        config.add("cut", module("砍价商品", kinds[2]));
        config.add("coupon", module("优惠券", MallGoods.coupons(st, id, uid)));
        config.getAsJsonObject("coupon").addProperty("shop_id", id);
        config.add("pintuan", module("拼团商品", kinds[3]));
        config.add("qiang", module("限时抢购", kinds[1]));
        JsonObject waimai = new JsonObject();
        waimai.addProperty("mj_title", s(shop, "mj_title"));
        JsonObject data = new JsonObject();
        data.add("shop", sh);
        data.add("waimai", waimai);
        data.add("config", config);
        return data;
    }

    /** {shop_id}: the shop's share card; userinfo is the sharer when logged in. */
    private Object share(Req r) {
        JsonObject shop = shop(r), user = viewer(server, r), info = shareInfo(shop);
        JsonObject item = new JsonObject();
        item.add("share_info", info);
        item.addProperty("banner", s(shop, "banner"));
        item.addProperty("qrcode", s(info, "link"));
        item.addProperty("shop_logo", s(shop, "logo"));
        item.addProperty("shop_title", s(shop, "title"));
        item.addProperty("shop_yy_time", s(shop, "yy_time"));
        item.addProperty("shop_addr", s(shop, "addr"));
        item.add("shop_tags", shop.get("tags"));
        item.add("userinfo", user == null ? new JsonObject() : copy(user, "face", "nickname"));
        JsonObject data = new JsonObject();
        data.add("items", item);
        return data;
    }

    /** {coupon_id}: the user claims the coupon into the table coupons, once. */
    private Object getCoupon(Req r) {
        State st = server.state();
        JsonObject c = st.find("mall_coupons", "coupon_id", r.need("coupon_id", "缺少优惠券"));
        if (c == null || d(c, "ltime") < now()) throw new Fail("优惠券不存在或已过期");
        String uid = uid(r.user);
        if (MallGoods.claimed(st, uid, s(c, "coupon_id")) != null) throw new Fail("您已领取过该优惠券");
        JsonObject mine = c.deepCopy();
        mine.addProperty("uid", uid);
        mine.addProperty("used", "0");
        mine.addProperty("order_id", "");
        st.table("coupons").add(mine);
        r.message = "领取成功";
        return new JsonObject();
    }
}
