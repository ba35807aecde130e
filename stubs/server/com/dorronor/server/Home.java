// Stands in for the backend's home paths: the decorated pages (home and micro-pages), the "just
// ordered" ticker and the home tab lists.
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
 * Table micropages: {micropage_id ("index" is the home page), city_id, config[]} where each
 * config entry is one module as the app reads it (module names its kind). Modules that list
 * things get them from the tables when the page is asked for: waimai_shop, waimai_product,
 * waimai_discount (shops and products, "limit" of them), newstore (new stores), lifetuijian and
 * lifelist (posts), newstuijian and news (news), cut, pintuan, qiang, tuijian (mall products of
 * that activity, table products); shop, product and barrage add their first page to data.waimai
 * (data.mall for a shop module from "all"), data.product and data.barrage. Table stores: the in-store shops of the "store" list.
 */
class Home {

    private final StandInServer server;

    Home(StandInServer server) {
        this.server = server;
        server.open("client/index/index", r -> page(r, "index"));
        server.open("client/index/micropage", r -> page(r, r.str("micropage_id")));
        server.open("client/index/getBarrage", r -> barrage());
        server.open("client/index/getLists", this::lists);
    }

    private Object page(Req r, String id) {
        State st = server.state();
        JsonObject page = Rows.need(st, "micropages", "micropage_id", id, "页面不存在");
        String uid = Rows.uid(Rows.viewer(server, r));
        JsonObject data = new JsonObject();
        JsonArray config = new JsonArray();
        for (JsonElement e : page.getAsJsonArray("config")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            int limit = m.has("limit") ? m.get("limit").getAsInt() : 4;
            switch (Rows.s(m, "module")) {
                case "waimai_shop":
                    m.add("items", limit(Waimai.shops(st, r), limit, s -> Waimai.shopRow(st, s, r)));
                    break;
                case "waimai_product":
                    List<JsonObject> products = Rows.where(st, "waimai_products", p -> true);
                    products.sort(Comparator.comparingDouble((JsonObject p) -> Rows.d(p, "sales")).reversed());
                    m.add("items", limit(products, limit, p -> Waimai.productCard(st, p)));
                    break;
                case "waimai_discount":
                    m.add("items", limit(Rows.where(st, "waimai_products", p -> "1".equals(Rows.s(p, "is_discount"))), limit, p -> Waimai.productCard(st, p)));
                    break;
                case "newstore":
                    m.add("content", limit(Rows.where(st, "stores", s -> "1".equals(Rows.s(s, "is_new"))), limit,
                            s -> Rows.copy(s, "store_id", "store_name", "store_logo", "is_new", "is_chain", "price")));
                    break;
                case "lifetuijian":
                    m.add("items", limit(Life.postsOf(st, Rows.s(m, "lifefrom")), limit, p -> Life.lifeRow(st, p, uid, null)));
                    break;
                case "lifelist":
                    m.add("items", limit(Life.postsOf(st, Rows.s(m, "lifefrom")), Rows.PAGE_SIZE, p -> Life.lifeRow(st, p, uid, Rows.s(m, "comment"))));
                    break;
                case "newstuijian":
                    m.add("items", limit(Life.newsOf(st, ""), limit, n -> {
                        JsonObject row = Rows.copy(n, "title");
                        row.add("link", Life.newsRow(st, n).get("advlink"));
                        return row;
                    }));
                    break;
                case "news":
                    m.add("news_items", limit(Life.newsOf(st, ""), Rows.PAGE_SIZE, n -> Life.newsRow(st, n)));
                    m.add("cate_items", st.table("news_cates"));
                    break;
                case "cut":
                case "pintuan":
                case "qiang":
                case "tuijian":
                    m.add("items", limit(mallProducts(st, Rows.s(m, "module")), limit, Home::mallProduct));
                    break;
                case "shop":
                    if ("all".equals(Rows.s(m, "from"))) {
                        JsonObject mall = Rows.items(limit(st.rows("mall_shops"), Rows.PAGE_SIZE, s -> Rows.copy(s, "shop_id", "is_new", "logo", "title", "avg_score", "views", "yy_time", "tags", "have_waimai")));
                        JsonArray cates = new JsonArray();
                        for (JsonObject c : st.rows("mall_cates")) cates.add(Rows.copy(c, "cate_id", "title"));
                        mall.add("cate_items", cates);
                        data.add("mall", mall);
                    } else {
                        data.add("waimai", Rows.items(limit(Waimai.shops(st, r), Rows.PAGE_SIZE, s -> Waimai.shopRow(st, s, r))));
                    }
                    break;
                case "product":
                    JsonObject goods = Rows.items(limit(mallProducts(st, null), Rows.PAGE_SIZE, Home::mallProduct));
                    goods.add("cate_items", st.table("mall_cates"));
                    data.add("product", goods);
                    break;
                case "barrage":
                    data.add("barrage", barrage());
                    break;
            }
            m.remove("limit");
            config.add(m);
        }
        data.add("config", config);
        data.add("city_id", page.get("city_id"));
        return data;
    }

    private static <T> JsonArray limit(List<T> rows, int n, java.util.function.Function<T, JsonObject> show) {
        JsonArray out = new JsonArray();
        rows.stream().limit(n).forEach(x -> out.add(show.apply(x)));
        return out;
    }

    /**
     * Mall products (table mall_products, as MallGoods.view works them out) of a home activity
     * module: true_type "1" rush-buy (qiang), "2" bargain (cut), "3" group-buy (pintuan); any other
     * name takes them all.
     */
    private static List<JsonObject> mallProducts(State st, String kind) {
        String type = "qiang".equals(kind) ? "1" : "cut".equals(kind) ? "2" : "pintuan".equals(kind) ? "3" : null;
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject p : st.rows("mall_products")) if (type == null || type.equals(Rows.s(p, "huodong_type"))) views.add(MallGoods.view(st, p));
        return views;
    }

    private static JsonObject mallProduct(JsonObject p) {
        return Rows.copy(p, "product_id", "true_type", "huodong_type", "is_new", "photo", "title", "price", "huodong_price",
                "max_price", "views", "commission", "member", "huodong_ltime", "huodong_stock");
    }

    /** {items}: the latest paid orders, as "who ordered how long ago". */
    private JsonObject barrage() {
        State st = server.state();
        List<JsonObject> orders = Rows.where(st, "orders", o -> !"0".equals(Rows.s(o, "order_status")) && !"-1".equals(Rows.s(o, "order_status")));
        orders.sort(Comparator.comparingLong((JsonObject o) -> Rows.l(o, "dateline")).reversed());
        return Rows.items(limit(orders, Rows.PAGE_SIZE, o -> {
            JsonObject user = st.find("users", "uid", Rows.s(o, "user"));
            String name = Rows.s(user, "nickname");
            JsonObject row = new JsonObject();
            row.addProperty("photo", Rows.s(user, "face"));
            row.addProperty("title", name.isEmpty() ? "" : name.charAt(0) + "**");
            row.addProperty("format_time", Rows.ago(Rows.l(o, "dateline")));
            return row;
        }));
    }

    /**
     * {page, type, product_type}: a page of one home tab: waimai shops, product (mall products;
     * product_type qiang, cut or pintuan narrows them), news, store, or posts of a kind
     * (community, second, job, life, house).
     */
    private Object lists(Req r) {
        State st = server.state();
        String type = r.need("type", "参数错误");
        List<JsonElement> items = new ArrayList<>();
        switch (type) {
            case "waimai":
                for (JsonObject s : Rows.page(Waimai.shops(st, r), r)) items.add(Waimai.shopRow(st, s, r));
                break;
            case "product":
                for (JsonObject p : Rows.page(mallProducts(st, r.str("product_type")), r)) items.add(mallProduct(p));
                break;
            case "news":
                for (JsonObject n : Rows.page(Life.newsOf(st, ""), r)) items.add(Life.newsRow(st, n));
                break;
            case "store":
                for (JsonObject s : Rows.page(Rows.where(st, "stores", s -> true), r)) {
                    JsonObject row = s.deepCopy();
                    row.addProperty("juli_label", Rows.juli(r, s));
                    row.addProperty("advlink", st.base + "tuan/shop/detail.html?store_id=" + Rows.s(s, "store_id"));
                    items.add(row);
                }
                break;
            case "community":
            case "second":
            case "job":
            case "life":
            case "house":
                String uid = Rows.uid(Rows.viewer(server, r));
                for (JsonObject p : Rows.page(Life.postsOf(st, type), r)) items.add(Life.lifeRow(st, p, uid, null));
                break;
            default:
                throw new Fail("类型不存在");
        }
        return Rows.items(items);
    }
}
