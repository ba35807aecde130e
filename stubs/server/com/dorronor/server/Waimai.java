// Stands in for the backend's takeaway paths: shop categories, the shop list with its filters and
// sorts, a shop's products and its pickup addresses.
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

/**
 * Tables: waimai_cates (the platform's shop categories, parent_id "0" at the top), waimai_shops
 * (shops with delivery terms, lat/lng, avg_amount spent per head, huodong offers typed manjian,
 * manfan, youhui_first or coupon, feature flags, member_hongbao, ziti_addrs), shop_cates (each
 * shop's product categories, parent_id "0" at the top) and waimai_products (cat_id the category
 * it is listed in, cate_id that category's top).
 */
class Waimai {

    /** Filter keys the shop list understands, alone ("1") or as values of these three. */
    private static final List<String> FILTERS = Arrays.asList("pei_filter", "youhui_filter", "feature_filter");
    private static final List<String> FLAGS = Arrays.asList("roof_pei", "shop_pei", "is_ziti", "manjian", "manfan",
            "youhui_first", "coupon", "is_new", "online_pay", "is_daofu", "free_pei", "zero_amount");

    private final StandInServer server;

    Waimai(StandInServer server) {
        this.server = server;
        server.open("client/waimai/cate/index", this::categories);
        server.open("client/waimai/shop/shoplist", this::shopList);
        server.open("client/waimai/shop/product", this::product);
        server.open("client/waimai/shop/loadproduct", this::loadProduct);
        server.open("client/waimai/shop/detail", this::detail);
        server.open("client/waimai/order/ziti_addr", this::pickupAddresses);
    }

    /** {items: top categories, each with children, its sub-categories}. */
    private Object categories(Req r) {
        State st = server.state();
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject c : Rows.where(st, "waimai_cates", c -> "0".equals(Rows.s(c, "parent_id")))) {
            JsonObject row = c.deepCopy();
            JsonArray children = new JsonArray();
            Rows.where(st, "waimai_cates", s -> Rows.s(c, "cate_id").equals(Rows.s(s, "parent_id"))).forEach(children::add);
            row.add("children", children);
            items.add(row);
        }
        return Rows.items(items);
    }

    static boolean has(JsonObject shop, String flag) {
        switch (flag) {
            case "roof_pei":
                return "roof".equals(Rows.s(shop, "pei_type"));
            case "shop_pei":
                return "shop".equals(Rows.s(shop, "pei_type"));
            case "free_pei":
                return Rows.d(shop, "freight") <= 0 || "1".equals(Rows.s(shop, "is_reduce_pei")) && Rows.d(shop, "reduceEd_freight") <= 0;
            case "zero_amount":
                return Rows.d(shop, "min_amount") <= 0;
            case "manjian":
            case "manfan":
            case "youhui_first":
            case "coupon":
                for (JsonElement h : shop.getAsJsonArray("huodong")) if (flag.equals(Rows.s(h.getAsJsonObject(), "type"))) return true;
                return false;
            default:
                return "1".equals(Rows.s(shop, flag));
        }
    }

    /**
     * {cate_id, average_price ("min" or "min-max"), order (default, juli, score, sales, ptime,
     * price), lng, lat, page, filters}: the shops that pass, sorted, one page.
     */
    private Object shopList(Req r) {
        State st = server.state();
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject s : Rows.page(shops(st, r), r)) items.add(shopRow(st, s, r));
        return Rows.items(items);
    }

    /** The shops that pass the request's filters, in its order. */
    static List<JsonObject> shops(State st, Req r) {
        String cateId = r.str("cate_id");
        List<String> wanted = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : r.data.entrySet()) {
            String value = e.getValue().isJsonNull() ? "" : e.getValue().getAsString();
            if (FILTERS.contains(e.getKey())) {
                for (String v : value.split(",")) if (FLAGS.contains(v)) wanted.add(v);
            } else if (FLAGS.contains(e.getKey()) && !value.isEmpty() && !"0".equals(value)) {
                wanted.add(e.getKey());
            }
        }
        String[] price = (r.str("average_price") == null ? "" : r.str("average_price")).split("-");
        double min = price[0].isEmpty() ? 0 : Double.parseDouble(price[0]);
        double max = price.length > 1 && !price[1].isEmpty() ? Double.parseDouble(price[1]) : Double.MAX_VALUE;
        List<JsonObject> shops = Rows.where(st, "waimai_shops", s -> {
            if (cateId != null && !cateId.isEmpty() && !cateId.equals(Rows.s(s, "cate_id"))) {
                JsonObject cate = st.find("waimai_cates", "cate_id", Rows.s(s, "cate_id"));
                if (!cateId.equals(Rows.s(cate, "parent_id"))) return false;
            }
            for (String f : wanted) if (!has(s, f)) return false;
            return Rows.d(s, "avg_amount") >= min && Rows.d(s, "avg_amount") <= max;
        });
        Comparator<JsonObject> order;
        switch (r.str("order") == null ? "" : r.str("order")) {
            case "juli":
                order = Comparator.comparingDouble(s -> distance(r, s));
                break;
            case "score":
                order = Comparator.comparingDouble((JsonObject s) -> Rows.d(s, "avg_score")).reversed();
                break;
            case "sales":
                order = Comparator.comparingDouble((JsonObject s) -> Rows.d(s, "sales")).reversed();
                break;
            case "ptime":
                order = Comparator.comparingDouble(s -> Rows.d(s, "pei_time"));
                break;
            case "price":
                order = Comparator.comparingDouble(s -> Rows.d(s, "min_amount"));
                break;
            default:
                // Open shops first, then by score.
                order = Comparator.comparing((JsonObject s) -> !"1".equals(Rows.s(s, "yyst")))
                        .thenComparing(Comparator.comparingDouble((JsonObject s) -> Rows.d(s, "avg_score")).reversed());
        }
        shops.sort(order);
        return shops;
    }

    private static double distance(Req r, JsonObject s) {
        try {
            return Rows.meters(Double.parseDouble(r.str("lat")), Double.parseDouble(r.str("lng")), Rows.d(s, "lat"), Rows.d(s, "lng"));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A shop as the shop lists read it; with its first three products for the recommend card. */
    static JsonObject shopRow(State st, JsonObject s, Req r) {
        JsonObject row = Rows.copy(s, "shop_id", "title", "logo", "banner", "avg_score", "is_live", "yyst", "tips_label",
                "is_new", "tag_info", "min_amount", "freight", "is_reduce_pei", "reduceEd_freight", "pei_time", "huodong",
                "is_ziti", "is_refund", "rank");
        row.addProperty("sales_label", "月售" + Rows.s(s, "sales"));
        row.add("peiType", peiType(s));
        row.addProperty("juli_label", Rows.juli(r, s));
        JsonArray products = new JsonArray();
        Rows.where(st, "waimai_products", p -> Rows.s(s, "shop_id").equals(Rows.s(p, "shop_id"))).stream().limit(3)
                .forEach(p -> products.add(Rows.copy(p, "shop_id", "product_id", "title", "photo", "price", "oldprice")));
        row.add("products", products);
        return row;
    }

    /** {label, color, line_color}: the delivery badge, platform ("roof") or the shop's own. */
    static JsonObject peiType(JsonObject s) {
        boolean roof = "roof".equals(Rows.s(s, "pei_type"));
        JsonObject t = new JsonObject();
        t.addProperty("label", roof ? "平台专送" : "商家配送");
        t.addProperty("color", roof ? "ffffff" : "ff6a00");
        t.addProperty("line_color", "ff6a00");
        return t;
    }

    /** A product with its shop's card, as the home product modules read it. */
    static JsonObject productCard(State st, JsonObject p) {
        JsonObject row = Rows.copy(p, "shop_id", "product_id", "photo", "title", "sales", "good", "disclabel", "quotalabel",
                "price", "oldprice", "is_discount");
        JsonObject s = st.find("waimai_shops", "shop_id", Rows.s(p, "shop_id"));
        JsonObject shop = Rows.copy(s, "shop_id", "title", "freight", "is_reduce_pei", "reduceEd_freight");
        shop.add("peiType", peiType(s));
        row.add("shop", shop);
        return row;
    }

    /** {product_id}: {detail}, the product with its sales, likes, unit and intro. */
    private Object product(Req r) {
        JsonObject data = new JsonObject();
        // The item screens send the cart's "productId:specId"; the product is the part before ":".
        String id = r.str("product_id") == null ? null : r.str("product_id").split(":")[0];
        data.add("detail", Rows.need(server.state(), "waimai_products", "product_id", id, "商品不存在"));
        return data;
    }

    /**
     * {shop_id, cate_id}: the category's sub-categories (or the category itself when it has
     * none), each with its products.
     */
    private Object loadProduct(Req r) {
        State st = server.state();
        String shopId = Rows.s(Rows.need(st, "waimai_shops", "shop_id", r.str("shop_id"), "店铺不存在"), "shop_id");
        JsonObject cate = Rows.need(st, "shop_cates", "cate_id", r.str("cate_id"), "分类不存在");
        if (!shopId.equals(Rows.s(cate, "shop_id"))) throw new Fail("分类不存在");
        return Rows.items(subCategories(st, cate));
    }

    /** The category's sub-categories (or the category itself when it has none), each with its products. */
    private static List<JsonElement> subCategories(State st, JsonObject cate) {
        List<JsonObject> cates = Rows.where(st, "shop_cates", c -> Rows.s(cate, "cate_id").equals(Rows.s(c, "parent_id")));
        if (cates.isEmpty()) cates.add(cate);
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject c : cates) {
            JsonObject row = c.deepCopy();
            JsonArray products = new JsonArray();
            Rows.where(st, "waimai_products", p -> Rows.s(c, "cate_id").equals(Rows.s(p, "cat_id"))).forEach(products::add);
            row.add("products", products);
            items.add(row);
        }
        return items;
    }

    /**
     * {shop_id}: the shop page. Its terms and offers; member_hongbao.status "1" once the viewer
     * upgraded a VIP packet for the shop; tj_items, its three best sellers; items, its top
     * categories with their products; firstgroup_items, the first category as loadproduct gives it.
     */
    private Object detail(Req r) {
        State st = server.state();
        JsonObject shop = Rows.need(st, "waimai_shops", "shop_id", r.str("shop_id"), "店铺不存在");
        String shopId = Rows.s(shop, "shop_id"), uid = Rows.uid(Rows.viewer(server, r));
        JsonObject data = Rows.copy(shop, "shop_id", "title", "logo", "freight", "is_reduce_pei", "reduceEd_freight", "min_amount",
                "pei_time", "delcare", "huodong", "ps_time", "is_ziti", "is_refund");
        JsonObject member = shop.getAsJsonObject("member_hongbao").deepCopy();
        boolean got = !Rows.where(st, "hongbao", h -> uid.equals(Rows.s(h, "uid")) && shopId.equals(Rows.s(h, "shop_id"))).isEmpty();
        member.addProperty("status", got ? "1" : "0");
        data.add("member_hongbao", member);
        data.addProperty("share_url", st.base + "waimai/shop/detail.html?shop_id=" + shopId);
        List<JsonObject> products = Rows.where(st, "waimai_products", p -> shopId.equals(Rows.s(p, "shop_id")));
        products.sort(Comparator.comparingDouble((JsonObject p) -> Rows.d(p, "sales")).reversed());
        JsonObject tj = new JsonObject();
        tj.addProperty("title", "店铺招牌");
        tj.add("products", Rows.items(products.subList(0, Math.min(3, products.size()))).get("items"));
        data.add("tj_items", tj);
        JsonArray items = new JsonArray();
        for (JsonObject c : Rows.where(st, "shop_cates", c -> shopId.equals(Rows.s(c, "shop_id")) && "0".equals(Rows.s(c, "parent_id")))) {
            JsonObject row = c.deepCopy();
            row.add("products", Rows.items(Rows.where(st, "waimai_products", p -> Rows.s(c, "cate_id").equals(Rows.s(p, "cate_id")))).get("items"));
            items.add(row);
        }
        data.add("items", items);
        if (items.size() > 0) data.add("firstgroup_items", Rows.items(subCategories(st, items.get(0).getAsJsonObject())).get("items"));
        return data;
    }

    /** {shop_id}: the shop's pickup addresses. */
    private Object pickupAddresses(Req r) {
        JsonObject shop = Rows.need(server.state(), "waimai_shops", "shop_id", r.str("shop_id"), "店铺不存在");
        JsonObject data = new JsonObject();
        data.add("items", shop.get("ziti_addrs"));
        return data;
    }
}
