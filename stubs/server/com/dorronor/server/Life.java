// Stands in for the backend's local-life and news paths: posts and their categories, likes,
// following posters, and news by category.
package com.dorronor.server;

import com.dorronor.server.StandInServer.Fail;
import com.dorronor.server.StandInServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Tables: life_cates {cate_id, parent_id, from, title}; lifes, the posts {life_id, from (life,
 * community, second, job, house), uid, cate_id, title, content, thumb, type, media (urls), addr,
 * total_money, views, is_top, dateline, inherent_attr, hongbao, tags, comment_list[]{uid,
 * content}}; life_zans {uid, life_id}; collects {uid, type, can_id} (type life_member: following
 * a poster); news_cates {cate_id, title}; news {news_id, cate_id, title, from, type, views,
 * comments, thumb, dateline}.
 */
class Life {

    private final StandInServer server;

    Life(StandInServer server) {
        this.server = server;
        server.open("life/cate/items", this::categories);
        server.open("life/life/items", this::posts);
        server.user("life/zan/zan", this::zan);
        server.user("life/collect/collect", this::collect);
        server.open("news/news/getNews", this::news);
    }

    /** {from}: the top categories of the kind of post, each with child, its sub-categories. */
    private Object categories(Req r) {
        State st = server.state();
        String from = r.str("from");
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject c : Rows.where(st, "life_cates", c -> "0".equals(Rows.s(c, "parent_id")) && (from == null || from.equals(Rows.s(c, "from"))))) {
            JsonObject row = Rows.copy(c, "cate_id", "title");
            JsonArray child = new JsonArray();
            Rows.where(st, "life_cates", s -> Rows.s(c, "cate_id").equals(Rows.s(s, "parent_id")))
                    .forEach(s -> child.add(Rows.copy(s, "title", "cate_id", "parent_id")));
            row.add("child", child);
            items.add(row);
        }
        return Rows.items(items);
    }

    private static boolean ended(JsonObject post) {
        String end = Rows.s(post.getAsJsonObject("inherent_attr"), "end_time");
        try {
            return !end.isEmpty() && new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(end).getTime() / 1000 < Rows.now();
        } catch (ParseException e) {
            return false;
        }
    }

    /** Posts of the kind (all kinds for "" or null), pinned first, then newest. */
    static List<JsonObject> postsOf(State st, String from) {
        List<JsonObject> rows = Rows.where(st, "lifes", p -> from == null || from.isEmpty() || from.equals(Rows.s(p, "from")));
        rows.sort(Comparator.comparing((JsonObject p) -> !"1".equals(Rows.s(p, "is_top")))
                .thenComparing(Comparator.comparingLong((JsonObject p) -> Rows.l(p, "dateline")).reversed()));
        return rows;
    }

    /**
     * {page, from, comment_type, status (0 all, 1 open, 2 ended), cat_id (top category), cate_id
     * (sub-category)}: a page of posts.
     */
    private Object posts(Req r) {
        State st = server.state();
        String cateId = r.str("cate_id"), catId = r.str("cat_id"), status = r.str("status");
        List<JsonObject> rows = postsOf(st, r.str("from"));
        rows.removeIf(p -> {
            if (cateId != null && !cateId.isEmpty()) return !cateId.equals(Rows.s(p, "cate_id"));
            if (catId != null && !catId.isEmpty()) {
                JsonObject c = st.find("life_cates", "cate_id", Rows.s(p, "cate_id"));
                return !catId.equals(Rows.s(p, "cate_id")) && !catId.equals(Rows.s(c, "parent_id"));
            }
            return false;
        });
        if ("1".equals(status)) rows.removeIf(Life::ended);
        if ("2".equals(status)) rows.removeIf(p -> !ended(p));
        String uid = Rows.uid(Rows.viewer(server, r));
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject p : Rows.page(rows, r)) items.add(lifeRow(st, p, uid, r.str("comment_type")));
        return Rows.items(items);
    }

    /**
     * A post as the life lists read it: poster, category, links, counts, the viewer's like and
     * follow, the last two comments when commentType is "last_two".
     */
    static JsonObject lifeRow(State st, JsonObject p, String uid, String commentType) {
        JsonObject row = Rows.copy(p, "life_id", "uid", "from", "type", "title", "content", "thumb", "addr", "total_money",
                "views", "is_top", "inherent_attr", "hongbao", "tags");
        String id = Rows.s(p, "life_id"), poster = Rows.s(p, "uid");
        JsonObject user = st.find("users", "uid", poster);
        row.addProperty("nickname", Rows.s(user, "nickname"));
        row.addProperty("face", Rows.s(user, "face"));
        row.addProperty("cate_title", Rows.s(st.find("life_cates", "cate_id", Rows.s(p, "cate_id")), "title"));
        row.addProperty("link", st.base + "life/detail/index.html?life_id=" + id);
        row.addProperty("user_link", st.base + "life/member/index.html?uid=" + poster);
        row.addProperty("cate_link", st.base + "life/list/index.html?cate_id=" + Rows.s(p, "cate_id"));
        row.addProperty("format_dateline", Rows.ago(Rows.l(p, "dateline")));
        JsonArray media = new JsonArray();
        for (JsonElement m : p.getAsJsonArray("media")) {
            JsonObject o = new JsonObject();
            o.add("media", m);
            media.add(o);
        }
        row.add("media", media);
        JsonArray comments = p.getAsJsonArray("comment_list");
        row.addProperty("comments", String.valueOf(comments.size()));
        JsonArray last = new JsonArray();
        if ("last_two".equals(commentType)) {
            for (int i = Math.max(0, comments.size() - 2); i < comments.size(); i++) {
                JsonObject c = comments.get(i).getAsJsonObject();
                JsonObject o = Rows.copy(c, "content");
                o.addProperty("nickname", Rows.s(st.find("users", "uid", Rows.s(c, "uid")), "nickname"));
                last.add(o);
            }
        }
        row.add("comment_items", last);
        List<JsonObject> zans = Rows.where(st, "life_zans", z -> id.equals(Rows.s(z, "life_id")));
        row.addProperty("zan", String.valueOf(zans.size()));
        row.addProperty("is_zan", zans.stream().anyMatch(z -> uid.equals(Rows.s(z, "uid"))) ? "1" : "0");
        row.addProperty("is_follow", follows(st, uid, "life_member", poster) ? "1" : "0");
        return row;
    }

    static boolean follows(State st, String uid, String type, String canId) {
        return !Rows.where(st, "collects", c -> uid.equals(Rows.s(c, "uid")) && type.equals(Rows.s(c, "type")) && canId.equals(Rows.s(c, "can_id"))).isEmpty();
    }

    /** {life_id, status}: "1" likes the post, "0" takes the like back. */
    private Object zan(Req r) {
        State st = server.state();
        String id = Rows.s(Rows.need(st, "lifes", "life_id", r.str("life_id"), "信息不存在"), "life_id");
        String uid = Rows.uid(r.user);
        List<JsonObject> mine = Rows.where(st, "life_zans", z -> id.equals(Rows.s(z, "life_id")) && uid.equals(Rows.s(z, "uid")));
        if ("1".equals(r.str("status"))) {
            if (!mine.isEmpty()) throw new Fail("已经点过赞了");
            JsonObject z = new JsonObject();
            z.addProperty("uid", uid);
            z.addProperty("life_id", id);
            st.table("life_zans").add(z);
            r.message = "点赞成功";
        } else {
            if (mine.isEmpty()) throw new Fail("还没有点赞");
            st.table("life_zans").remove(mine.get(0));
            r.message = "已取消点赞";
        }
        return null;
    }

    /** {type, can_id, status}: "1" follows (type life_member: the poster can_id), "0" stops. */
    private Object collect(Req r) {
        State st = server.state();
        String type = r.need("type", "参数错误"), canId = r.need("can_id", "参数错误"), uid = Rows.uid(r.user);
        if ("life_member".equals(type)) {
            Rows.need(st, "users", "uid", canId, "用户不存在");
            if (uid.equals(canId)) throw new Fail("不能关注自己");
        }
        boolean on = follows(st, uid, type, canId);
        if ("1".equals(r.str("status"))) {
            if (on) throw new Fail("已经关注过了");
            JsonObject c = new JsonObject();
            c.addProperty("uid", uid);
            c.addProperty("type", type);
            c.addProperty("can_id", canId);
            st.table("collects").add(c);
            r.message = "关注成功";
        } else {
            if (!on) throw new Fail("还没有关注");
            st.table("collects").remove(Rows.where(st, "collects", c -> uid.equals(Rows.s(c, "uid")) && type.equals(Rows.s(c, "type")) && canId.equals(Rows.s(c, "can_id"))).get(0));
            r.message = "已取消关注";
        }
        return null;
    }

    /** News of the category ("" or "0" all), newest first. */
    static List<JsonObject> newsOf(State st, String cateId) {
        List<JsonObject> rows = Rows.where(st, "news", n -> cateId == null || cateId.isEmpty() || "0".equals(cateId) || cateId.equals(Rows.s(n, "cate_id")));
        rows.sort(Comparator.comparingLong((JsonObject n) -> Rows.l(n, "dateline")).reversed());
        return rows;
    }

    /** A news row; adv_link and advlink both name its page (the news block reads one, the home list the other). */
    static JsonObject newsRow(State st, JsonObject n) {
        JsonObject row = Rows.copy(n, "news_id", "type", "from", "title", "views", "comments", "thumb");
        String link = st.base + "news/detail/index.html?news_id=" + Rows.s(n, "news_id");
        row.addProperty("adv_link", link);
        row.addProperty("advlink", link);
        row.addProperty("dateline_label", Rows.ago(Rows.l(n, "dateline")));
        return row;
    }

    /** {cate_id, page}: a page of news. */
    private Object news(Req r) {
        State st = server.state();
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject n : Rows.page(newsOf(st, r.str("cate_id")), r)) items.add(newsRow(st, n));
        return Rows.items(items);
    }
}
