/*
 * Routes of the shop server stand-in (see ShopServer) for the catalogue: system arguments, version, home page, categories, goods, search, news, activities, pages.
 * Answers carry the field names of the app's beans (GoodItem, Good, GoodSku, GoodType, Discuss,
 * Banner, News, ActivityDO …); the helpers that build them are shared with the other parts.
 */
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class Catalog {

    private static final long MINUTE = 60_000L;
    private static final long DAY = 86_400_000L;

    private Catalog() {
    }

    static void register(ShopServer s) {
        Store st = s.store;
        s.route("doc/api/app/hbg/args.json", req -> ShopServer.list(st.array("systemArgs")));
        s.route("doc/api/app/hbg/verCheck.json", req -> ShopServer.obj(each(st, "versions")
                .filter(v -> v.getString("platform").equals(req.data.getString("platform")))
                .max(Comparator.comparing(v -> v.getString("verName")))
                .map(v -> {
                    JSONObject u = pick(v, "verName", "state");
                    u.put("url", s.url(v.getString("url")));
                    return u;
                }).orElse(null)));
        s.route("doc/page/htmlUrl.json", req -> {
            JSONObject page = st.find("htmlPages", "type", req.data.get("type"));
            if (page == null) {
                throw ShopServer.error("页面不存在");
            }
            JSONObject a = ShopServer.obj(new JSONObject());
            a.put("url", s.url("page/" + page.getString("name")));
            return a;
        });
        s.route("doc/api/app/hbg/home.json", req -> ShopServer.obj(home(s)));
        s.route("doc/api/app/category/list.json", req -> ShopServer.list(children(st, 0).map(c -> pick(c, "id", "name")).collect(Collectors.toList())));
        s.route("doc/api/app/category/queryAll.json", req -> ShopServer.list(tree(st, 0)));
        s.route("doc/api/app/category/items.json", req -> {
            long catId = req.data.getLongValue("catId");
            JSONObject a = ShopServer.page(req, items(st, inCategory(st, catId)));
            JSONObject top = new JSONObject();
            top.put("banners", banners(s, catId));
            top.put("category", pick(st.find("categories", "id", catId), "id", "name"));
            a.put("obj", top);
            return a;
        });
        s.route("doc/api/app/category/itemsByOrder.json", req -> ShopServer.page(req, sorted(st, inCategory(st, req.data.getLongValue("catId")), req.data)));
        s.route("doc/api/app/item/search.json", req -> {
            String key = Objects.toString(req.data.getString("key"), "").trim().toLowerCase();
            return ShopServer.page(req, sorted(st, each(st, "goods").filter(g -> g.getString("name").toLowerCase().contains(key)), req.data));
        });
        s.route("doc/api/app/item/recommendQuery.json", req -> ShopServer.list(recommends(st, req.data.getString("code"))));
        s.route("doc/api/app/item/detail.json", req -> ShopServer.obj(detail(s, req)));
        s.route("doc/api/app/item/sku.json", req -> ShopServer.list(skus(st, req.data.getLongValue("itemId"))));
        s.route("doc/api/app/item/comments.json", req -> ShopServer.page(req, comments(st, req.data.getLongValue("itemId")).stream()
                .map(c -> discuss(s, (JSONObject) c))
                .filter(d -> req.data.getIntValue("imgFlag") != 2 || d.getBooleanValue("hasPic"))
                .sorted(Comparator.comparingLong((JSONObject d) -> d.getLongValue("createTime")).reversed())
                .collect(Collectors.toList())));
        s.route("doc/api/app/news/query.json", req -> ShopServer.page(req, news(s)));
        s.route("doc/api/app/activity/detail.json", req -> {
            JSONObject act = st.find("activities", "id", req.data.get("id"));
            if (act == null || !"special".equals(act.getString("type"))) {
                throw ShopServer.error("活动不存在");
            }
            JSONObject a = ShopServer.list(byIds(st, act.getJSONArray("itemIds")));
            a.put("obj", activityDO(act, 0));
            return a;
        });
        s.route("doc/api/app/activity/activityLimitTimeDetail.json", req -> {
            JSONObject act = limitActivity(st);
            String date = req.data.getString("date");
            int day = date == null ? 0 : (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date));
            JSONArray dayItems = act.getJSONArray("dayItems");
            JSONObject a = ShopServer.list(day >= 0 && day < dayItems.size() ? byIds(st, dayItems.getJSONArray(day)) : List.of());
            a.put("obj", activityDO(act, day));
            return a;
        });
    }

    // Beans built from the seed

    private static JSONObject home(ShopServer s) {
        Store st = s.store;
        JSONObject limit = limitActivity(st);
        List<JSONObject> specials = each(st, "activities").filter(a -> "special".equals(a.getString("type"))).collect(Collectors.toList());
        JSONObject h = new JSONObject();
        h.put("banners", banners(s, 0));
        h.put("navs", each(st, "navs").map(n -> pick(n, "title", "icon", "url", "orderNum")).collect(Collectors.toList()));
        h.put("newsList", news(s));
        JSONObject limitTime = pick(limit, "name", "icon");
        limitTime.put("endTime", activityDO(limit, 0).getLongValue("endTime"));
        h.put("limitTimeActivity", limitTime);
        for (int i = 0; i < Math.min(2, specials.size()); i++) {
            h.put(i == 0 ? "rightTopAct" : "rightBtmAct", pick(specials.get(i), "id", "name", "subtitle", "icon"));
        }
        h.put("activityItems", specials.stream().map(a -> {
            JSONObject ai = new JSONObject();
            ai.put("activityDO", activityDO(a, 0));
            ai.put("items", byIds(st, a.getJSONArray("itemIds")));
            return ai;
        }).collect(Collectors.toList()));
        h.put("recomendItems", recommends(st, "home"));
        h.put("rootCategorys", children(st, 0).map(c -> pick(c, "id", "name")).collect(Collectors.toList()));
        return h;
    }

    /** Good: the goods with its skus, article, newest comment, coupons and the user's collected flag. */
    private static JSONObject detail(ShopServer s, ShopServer.Req req) {
        Store st = s.store;
        long id = req.data.getLongValue("id");
        JSONObject g = goods(st, id);
        if (g == null) {
            throw ShopServer.error("商品不存在");
        }
        JSONObject user = st.userOrNull(req);
        JSONObject limit = limitActivity(st);
        JSONObject d = pick(g, "shareDesc", "freightPrice", "taxPrice");
        d.put("item", item(st, g));
        d.put("skuList", skus(st, id));
        d.put("itemArticle", pick(g, "contextPics"));
        d.put("comment", comments(st, id).stream().map(c -> discuss(s, (JSONObject) c))
                .max(Comparator.comparingLong(c -> c.getLongValue("createTime"))).orElse(null));
        d.put("hasCollect", user != null && st.userList(user, "collects").stream()
                .anyMatch(c -> ((JSONObject) c).getLongValue("itemId") == id));
        d.put("endTime", limit.getJSONArray("dayItems").getJSONArray(0).toJavaList(Long.class).contains(id)
                ? activityDO(limit, 0).getLongValue("endTime") : 0L);
        d.put("couponList", each(st, "coupons").filter(c -> c.getJSONArray("itemIds").toJavaList(Long.class).contains(id))
                .map(c -> pick(c, "id", "name", "remark", "price", "minPayPrice", "startDate", "endDate", "expiredDays", "canReceiveNum", "condition1", "itemIds"))
                .collect(Collectors.toList()));
        return d;
    }

    /** GoodItem: the price shown is the lowest sku price, the sales shown are the goods' sales. */
    static JSONObject item(Store st, JSONObject g) {
        JSONObject i = pick(g, "id", "name", "title", "description", "huiTag", "flagPic", "skuCode1", "marketPrice", "favoriteNum", "picUrls", "enabled");
        i.put("sellPrice", price(st, g));
        i.put("virtualNum", g.getIntValue("sellNum"));
        return i;
    }

    static JSONObject goods(Store st, Object id) {
        return st.find("goods", "id", id);
    }

    /** GoodSku list of a goods. */
    static List<JSONObject> skus(Store st, long itemId) {
        return each(st, "skus").filter(k -> k.getLongValue("itemId") == itemId)
                .map(k -> pick(k, "id", "skuValue", "picUrl", "sellPrice", "storageNum")).collect(Collectors.toList());
    }

    /** The comments on a goods (seed "comments" by goods id), made on first use. */
    static JSONArray comments(Store st, long itemId) {
        JSONObject all = st.seed.getJSONObject("comments");
        if (!all.containsKey(String.valueOf(itemId))) {
            all.put(String.valueOf(itemId), new JSONArray());
        }
        return all.getJSONArray(String.valueOf(itemId));
    }

    /** Discuss: a seed comment with its goods' name, picture and prices. */
    static JSONObject discuss(ShopServer s, JSONObject c) {
        Store st = s.store;
        JSONObject g = goods(st, c.get("itemId"));
        JSONObject sku = st.find("skus", "id", c.get("skuId"));
        JSONObject d = pick(c, "itemId", "quantity", "star", "content", "reply", "createTime", "userName", "userAvatar", "picUrls");
        d.put("itemName", g.getString("name"));
        d.put("itemPic", g.getJSONArray("picUrls").getString(0));
        d.put("marketPrice", g.getIntValue("marketPrice"));
        d.put("sellPrice", sku != null ? sku.getIntValue("sellPrice") : price(st, g));
        d.put("userAvatar", s.url(c.getString("userAvatar")));
        d.put("hasPic", c.getJSONArray("picUrls") != null && !c.getJSONArray("picUrls").isEmpty());
        return d;
    }

    /** ActivityDO, its times computed from the clock and shifted by days. */
    private static JSONObject activityDO(JSONObject a, int days) {
        JSONObject o = pick(a, "id", "name", "subtitle", "content", "shareDesc", "img", "icon");
        long base = System.currentTimeMillis() + days * DAY;
        o.put("startTime", base + a.getLongValue("startOffset") * MINUTE);
        o.put("endTime", base + a.getLongValue("endOffset") * MINUTE);
        return o;
    }

    /** Banner of the home page (catId 0) or of a category, its url made from linkType/linkArgs. */
    private static List<JSONObject> banners(ShopServer s, long catId) {
        return each(s.store, "banners").filter(b -> b.getLongValue("catId") == catId).map(b -> {
            JSONObject o = pick(b, "name", "img", "linkType", "linkArgs");
            String args = b.getString("linkArgs");
            o.put("url", switch (b.getIntValue("linkType")) {
                case 1 -> "hbg://item?id=" + args;
                case 2 -> "hbg://activity?id=" + args;
                case 3 -> "hbg://myorder";
                default -> s.url(args);
            });
            return o;
        }).collect(Collectors.toList());
    }

    private static List<JSONObject> news(ShopServer s) {
        return each(s.store, "news").map(n -> {
            JSONObject o = pick(n, "title", "remark", "icon", "editTime");
            o.put("url", s.url(n.getString("url")));
            return o;
        }).collect(Collectors.toList());
    }

    /** GoodType tree below parent. */
    private static List<JSONObject> tree(Store st, long parent) {
        return children(st, parent).map(c -> {
            JSONObject t = pick(c, "id", "name", "picUrl");
            t.put("subCategoryList", tree(st, c.getLongValue("id")));
            return t;
        }).collect(Collectors.toList());
    }

    // Goods lists

    private static Stream<JSONObject> inCategory(Store st, long catId) {
        Set<Long> ids = new HashSet<>();
        subtree(st, catId, ids);
        return each(st, "goods").filter(g -> ids.contains(g.getLongValue("catId")));
    }

    private static void subtree(Store st, long id, Set<Long> ids) {
        ids.add(id);
        children(st, id).forEach(c -> subtree(st, c.getLongValue("id"), ids));
    }

    /** Sorted by the field "order" (favoriteNum, sellNum, createTime, sellPrice), "orderType" asc or desc. */
    private static List<JSONObject> sorted(Store st, Stream<JSONObject> goods, JSONObject data) {
        String order = data.getString("order");
        if (order != null) {
            Comparator<JSONObject> by = Comparator.comparingLong(g -> "sellPrice".equals(order) ? price(st, g) : g.getLongValue(order));
            goods = goods.sorted("asc".equals(data.getString("orderType")) ? by : by.reversed());
        }
        return items(st, goods);
    }

    private static List<JSONObject> recommends(Store st, String code) {
        JSONObject rec = st.seed.getJSONObject("recommends");
        return byIds(st, rec.containsKey(code) ? rec.getJSONArray(code) : rec.getJSONArray("home"));
    }

    private static List<JSONObject> byIds(Store st, JSONArray ids) {
        return items(st, ids.stream().map(id -> goods(st, id)));
    }

    private static List<JSONObject> items(Store st, Stream<JSONObject> goods) {
        return goods.map(g -> item(st, g)).collect(Collectors.toList());
    }

    private static int price(Store st, JSONObject g) {
        return each(st, "skus").filter(k -> k.getLongValue("itemId") == g.getLongValue("id"))
                .mapToInt(k -> k.getIntValue("sellPrice")).min().orElse(0);
    }

    // Seed access

    private static JSONObject limitActivity(Store st) {
        return each(st, "activities").filter(a -> "limit".equals(a.getString("type"))).findFirst().orElseThrow();
    }

    private static Stream<JSONObject> children(Store st, long parent) {
        return each(st, "categories").filter(c -> c.getLongValue("parentId") == parent);
    }

    static Stream<JSONObject> each(Store st, String name) {
        return st.array(name).stream().map(JSONObject.class::cast);
    }

    /** A copy of the named fields of o (those it has), or null for null. */
    static JSONObject pick(JSONObject o, String... keys) {
        if (o == null) {
            return null;
        }
        JSONObject p = new JSONObject();
        for (String k : keys) {
            if (o.containsKey(k)) {
                p.put(k, o.get(k));
            }
        }
        return p;
    }
}
