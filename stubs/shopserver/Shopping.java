/*
 * Routes of the shop server stand-in (see ShopServer) for the cart, collections, addresses, order preview, order submission and payment.
 * Per user (store.userList): "cart" lines {id, skuId, amount}, newest first; "collects" {id, itemId}
 * (Catalog reads them for a good's hasCollect; saving a collected good again un-collects it); "addresses" in the shape of the Address bean, at
 * most one with defaultValue 1; "orders" as Orders describes them, made here, plus message (the
 * buyer's note), couponId (the coupon used, then status 2) and earnedCouponId (set once paid).
 * Seed keys: "warehouses" {id, name, needIdCard, itemIds}: where each good ships from (a cart group,
 * a sub-order; needIdCard asks for the consignee's identity card number); "orderCoupon": the coupon
 * (as Member.give takes it) that each paid order earns. Freight is the highest freightPrice of a
 * sub-order's goods (one parcel per warehouse), tax each good's taxPrice per piece.
 */
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Shopping {

    private static final String API = "doc/api/member/";

    private Shopping() {
    }

    static void register(ShopServer s) {
        Store st = s.store;
        s.route(API + "shoppingCart/save.json", req -> addToCart(st, req, req.data.getLongValue("itemSkuId"), req.data.getIntValue("amount")));
        s.route(API + "shoppingCart/directSave.json", req -> {
            List<JSONObject> skus = Catalog.skus(st, req.data.getLongValue("itemId"));
            if (skus.isEmpty()) {
                throw ShopServer.error("商品不存在");
            }
            return addToCart(st, req, skus.get(0).getLongValue("id"), 1);
        });
        s.route(API + "shoppingCart/count.json", req -> ShopServer.obj(st.userList(st.user(req), "cart").size()));
        s.route(API + "shoppingCart/query.json", req -> {
            Map<JSONObject, JSONArray> groups = new LinkedHashMap<>();
            for (Object o : st.userList(st.user(req), "cart")) {
                JSONObject line = (JSONObject) o;
                JSONObject sku = sku(st, line.getLongValue("skuId"));
                JSONObject item = skuLine(st, sku);
                item.put("id", line.getLongValue("id"));
                item.put("itemSkuId", sku.getLongValue("id"));
                item.put("amount", line.getIntValue("amount"));
                item.put("storageNum", sku.getIntValue("storageNum"));
                groups.computeIfAbsent(warehouse(st, sku), w -> new JSONArray()).add(item);
            }
            List<JSONObject> carts = new ArrayList<>();
            groups.forEach((w, items) -> {
                JSONObject cart = new JSONObject();
                cart.put("warehouse", Catalog.pick(w, "id", "name"));
                cart.put("cartItems", items);
                carts.add(cart);
            });
            return ShopServer.list(carts);
        });
        s.route(API + "shoppingCart/increase.json", req -> {
            JSONObject line = byId(st.userList(st.user(req), "cart"), req.data.getLongValue("id"), "购物车中没有该商品");
            int amount = line.getIntValue("amount") + req.data.getIntValue("value");
            checkStock(sku(st, line.getLongValue("skuId")), amount);
            line.put("amount", amount);
            return null;
        });
        s.route(API + "shoppingCart/remove.json", req -> {
            List<Long> ids = req.data.getJSONArray("ids").toJavaList(Long.class);
            st.userList(st.user(req), "cart").removeIf(l -> ids.contains(((JSONObject) l).getLong("id")));
            return message("删除成功");
        });

        s.route(API + "collect/save.json", req -> {
            JSONArray collects = st.userList(st.user(req), "collects");
            long itemId = req.data.getLongValue("itemId");
            if (Catalog.goods(st, itemId) == null) {
                throw ShopServer.error("商品不存在");
            }
            // A second save of the same good takes it out again; obj answers whether it is now collected.
            boolean collected = !collects.removeIf(c -> ((JSONObject) c).getLongValue("itemId") == itemId);
            if (collected) {
                JSONObject c = new JSONObject();
                c.put("id", st.newId());
                c.put("itemId", itemId);
                collects.add(0, c);
            }
            JSONObject a = message(collected ? "收藏成功" : "已取消收藏");
            a.put("obj", collected);
            return a;
        });
        s.route(API + "collect/query.json", req -> {
            List<JSONObject> items = new ArrayList<>();
            for (Object o : st.userList(st.user(req), "collects")) {
                JSONObject g = Catalog.item(st, Catalog.goods(st, ((JSONObject) o).get("itemId")));
                JSONObject c = Catalog.pick((JSONObject) o, "id", "itemId");
                c.put("itemName", g.getString("name"));
                c.put("itemIcon", g.getJSONArray("picUrls").getString(0));
                c.put("itemPrice", g.getIntValue("sellPrice"));
                c.put("marketPrice", g.getIntValue("marketPrice"));
                items.add(c);
            }
            return ShopServer.page(req, items);
        });
        s.route(API + "collect/del.json", req -> {
            JSONArray collects = st.userList(st.user(req), "collects");
            collects.remove(byId(collects, req.data.getLongValue("id"), "收藏不存在"));
            return message("已取消收藏");
        });

        s.route(API + "address/query.json", req -> ShopServer.list(st.userList(st.user(req), "addresses")));
        s.route(API + "address/save.json", req -> {
            JSONArray list = st.userList(st.user(req), "addresses");
            JSONObject a;
            if (req.data.containsKey("id")) {
                a = byId(list, req.data.getLongValue("id"), "地址不存在");
            } else {
                a = new JSONObject();
                a.put("id", st.newId());
                list.add(a);
            }
            a.put("name", req.data.getString("contactor"));
            a.put("identityCard", req.data.getString("idnum"));
            for (String key : new String[]{"mobile", "province", "city", "area", "address"}) {
                a.put(key, req.data.getString(key));
            }
            a.put("defaultValue", 0);
            if (req.data.getIntValue("isDefault") == 1) {
                setDefault(list, a);
            }
            return message("保存成功");
        });
        s.route(API + "address/del.json", req -> {
            JSONArray list = st.userList(st.user(req), "addresses");
            list.remove(byId(list, req.data.getLongValue("id"), "地址不存在"));
            return message("删除成功");
        });
        s.route(API + "address/setDefault.json", req -> {
            JSONArray list = st.userList(st.user(req), "addresses");
            setDefault(list, byId(list, req.data.getLongValue("id"), "地址不存在"));
            return message("设置成功");
        });
        s.route(API + "address/updateIdentityCard.json", req -> {
            byId(st.userList(st.user(req), "addresses"), req.data.getLongValue("id"), "地址不存在")
                    .put("identityCard", req.data.getString("idnum"));
            return message("认证成功");
        });

        s.route(API + "order/previewOrder.json", req -> ShopServer.obj(preview(st, st.user(req), req.data)));
        s.route(API + "order/submitOrder.json", req -> ShopServer.obj(submit(st, st.user(req), req.data)));
        s.route(API + "order/payInfo.json", req -> {
            JSONObject o = order(st, st.user(req), req.data.getString("orderNo"));
            if (o.getIntValue("orderStatus") != Orders.TO_PAY) {
                throw ShopServer.error("该订单不是待付款状态");
            }
            return ShopServer.obj(payString(o));
        });
        s.route(API + "order/findOrderCoupon.json", req -> {
            JSONObject user = st.user(req);
            Object earned = order(st, user, req.data.getString("orderNo")).get("earnedCouponId");
            return ShopServer.obj(earned == null ? null : byId(st.userList(user, "coupons"), ((Number) earned).longValue(), "优惠券不存在"));
        });
    }

    /** As Alipay's notice to the shop does: marks the unpaid order paid (to ship); it earns the seed's orderCoupon. */
    public static void markPaid(ShopServer s, String orderNo) {
        Store st = s.store;
        synchronized (st) {
            for (Object user : st.array("users")) {
                for (Object o : st.userList((JSONObject) user, "orders")) {
                    JSONObject order = (JSONObject) o;
                    if (order.getString("orderNo").equals(orderNo) && order.getIntValue("orderStatus") == Orders.TO_PAY) {
                        Orders.setStatus(order, Orders.TO_SHIP);
                        JSONObject reward = st.seed.getJSONObject("orderCoupon");
                        if (reward != null) {
                            order.put("earnedCouponId", Member.give(st, (JSONObject) user, reward).getLongValue("id"));
                        }
                        return;
                    }
                }
            }
        }
        throw new IllegalStateException("no unpaid order " + orderNo);
    }

    private static JSONObject addToCart(Store st, ShopServer.Req req, long skuId, int amount) {
        JSONArray cart = st.userList(st.user(req), "cart");
        JSONObject sku = sku(st, skuId);
        JSONObject line = null;
        for (Object o : cart) {
            line = ((JSONObject) o).getLongValue("skuId") == skuId ? (JSONObject) o : line;
        }
        checkStock(sku, (line == null ? 0 : line.getIntValue("amount")) + amount);
        if (line == null) {
            line = new JSONObject();
            line.put("id", st.newId());
            line.put("skuId", skuId);
            cart.add(0, line);
        }
        line.put("amount", line.getIntValue("amount") + amount);
        return message("加入购物车成功");
    }

    /**
     * OrderPreview of the skus asked for (buySkus: skuId, amount), priced from the catalogue, one
     * sub-order per warehouse, for the address asked for or the default one, with the user's
     * coupons that the goods can use.
     */
    private static JSONObject preview(Store st, JSONObject user, JSONObject data) {
        JSONArray buy = data.getJSONArray("buySkus");
        if (buy == null || buy.isEmpty()) {
            throw ShopServer.error("请选择要购买的商品");
        }
        Map<JSONObject, JSONObject> subs = new LinkedHashMap<>();
        List<JSONObject> items = new ArrayList<>();
        for (Object o : buy) {
            JSONObject sku = sku(st, ((JSONObject) o).getLongValue("skuId"));
            int quantity = ((JSONObject) o).getIntValue("amount");
            checkStock(sku, quantity);
            JSONObject g = Catalog.goods(st, sku.get("itemId"));
            JSONObject item = skuLine(st, sku);
            item.put("skuId", sku.getLongValue("id"));
            item.put("quantity", quantity);
            items.add(item);
            JSONObject sub = subs.computeIfAbsent(warehouse(st, sku), w -> new JSONObject());
            sub.put("orderNum", sub.getIntValue("orderNum") + quantity);
            sub.put("itemPrice", sub.getIntValue("itemPrice") + item.getIntValue("sellPrice") * quantity);
            sub.put("taxPrice", sub.getIntValue("taxPrice") + g.getIntValue("taxPrice") * quantity);
            sub.put("freightPrice", Math.max(sub.getIntValue("freightPrice"), g.getIntValue("freightPrice")));
            if (!sub.containsKey("orderItemSkuList")) {
                sub.put("orderItemSkuList", new JSONArray());
            }
            sub.getJSONArray("orderItemSkuList").add(item);
        }
        JSONObject p = new JSONObject();
        JSONArray subOrders = new JSONArray();
        subs.forEach((w, sub) -> {
            JSONObject od = new JSONObject();
            od.put("subOrderDO", sub);
            od.put("warehouseDO", Catalog.pick(w, "name"));
            subOrders.add(od);
            for (String key : new String[]{"itemPrice", "freightPrice", "taxPrice"}) {
                p.put(key, p.getIntValue(key) + sub.getIntValue(key));
            }
            p.put("flag", w.getBooleanValue("needIdCard") ? 1 : p.getIntValue("flag"));
        });
        p.put("subOrderList", subOrders);
        JSONArray addresses = st.userList(user, "addresses");
        for (Object a : addresses) {
            if (data.containsKey("addressId") ? data.getLongValue("addressId") == ((JSONObject) a).getLongValue("id")
                    : ((JSONObject) a).getIntValue("defaultValue") == 1) {
                p.put("address", a);
            }
        }
        JSONArray coupons = new JSONArray();
        long now = System.currentTimeMillis();
        for (Object o : st.userList(user, "coupons")) {
            JSONObject c = (JSONObject) o;
            List<Long> only = c.getJSONArray("itemIds") == null ? List.of() : c.getJSONArray("itemIds").toJavaList(Long.class);
            int base = items.stream().filter(i -> only.isEmpty() || only.contains(i.getLong("itemId")))
                    .mapToInt(i -> i.getIntValue("sellPrice") * i.getIntValue("quantity")).sum();
            if (Member.status(c) == 1 && c.getLongValue("startDate") <= now && base > 0 && base >= c.getIntValue("minPayPrice")) {
                coupons.add(c);
            }
        }
        p.put("canUseCouponList", coupons);
        return p;
    }

    /** Makes the order (to pay) from the previewed skus with the coupon asked for, and takes the skus out of the cart. */
    private static JSONObject submit(Store st, JSONObject user, JSONObject data) {
        JSONObject p = preview(st, user, data);
        JSONObject a = p.getJSONObject("address");
        if (a == null) {
            throw ShopServer.error("请选择收货地址");
        }
        if (p.getIntValue("flag") == 1 && (a.getString("identityCard") == null || a.getString("identityCard").isEmpty())) {
            throw ShopServer.error("请先完成收货人身份证认证");
        }
        int total = p.getIntValue("itemPrice") + p.getIntValue("freightPrice") + p.getIntValue("taxPrice");
        int couponPrice = 0;
        if (data.containsKey("couponId")) {
            JSONObject coupon = byId(p.getJSONArray("canUseCouponList"), data.getLongValue("couponId"), "该优惠券不可用");
            coupon.put("status", 2);
            couponPrice = Math.min(coupon.getIntValue("price"), total);
        }
        String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + st.newId();
        JSONObject o = Catalog.pick(p, "itemPrice", "freightPrice", "taxPrice", "subOrderList");
        o.put("orderNo", orderNo);
        o.put("orderReturnStatus", 0);
        o.put("couponPrice", couponPrice);
        o.put("payPrice", total - couponPrice);
        o.put("createTime", System.currentTimeMillis());
        o.put("deliveryTime", 0L);
        o.put("consigneeName", a.getString("name"));
        o.put("consigneeTele", a.getString("mobile"));
        o.put("consigneeProvince", a.getString("province"));
        o.put("consigneeCity", a.getString("city"));
        o.put("consigneeArea", a.getString("area"));
        o.put("consigneeAddress", a.getString("address"));
        o.put("message", data.getString("message"));
        o.put("couponId", data.getLong("couponId"));
        List<Long> bought = new ArrayList<>();
        JSONArray subOrders = o.getJSONArray("subOrderList");
        for (int i = 0; i < subOrders.size(); i++) {
            JSONObject sub = subOrders.getJSONObject(i).getJSONObject("subOrderDO");
            sub.put("orderNo", orderNo);
            sub.put("subOrderNo", orderNo + "-" + (i + 1));
            for (Object item : sub.getJSONArray("orderItemSkuList")) {
                ((JSONObject) item).put("orderNo", orderNo);
                ((JSONObject) item).put("returnQuantity", 0);
                ((JSONObject) item).put("orderReturnStatus", 0);
                bought.add(((JSONObject) item).getLong("skuId"));
            }
        }
        Orders.setStatus(o, Orders.TO_PAY);
        st.userList(user, "orders").add(o);
        st.userList(user, "cart").removeIf(l -> bought.contains(((JSONObject) l).getLong("skuId")));
        JSONObject answer = Catalog.pick(o, "orderNo", "itemPrice", "freightPrice", "taxPrice", "subOrderList");
        answer.put("address", a);
        answer.put("payString", payString(o));
        return answer;
    }

    /** The order string the app hands to Alipay's PayTask. */
    private static String payString(JSONObject o) {
        return "out_trade_no=" + o.getString("orderNo") + "&total_amount=" + String.format("%.2f", o.getIntValue("payPrice") / 100.0)
                + "&subject=订单" + o.getString("orderNo");
    }

    private static JSONObject order(Store st, JSONObject user, String orderNo) {
        for (Object o : st.userList(user, "orders")) {
            if (((JSONObject) o).getString("orderNo").equals(orderNo)) {
                return (JSONObject) o;
            }
        }
        throw ShopServer.error("订单不存在");
    }

    /** The fields a cart line and an order's sku share: the good's name (with the sku's value), picture and prices. */
    private static JSONObject skuLine(Store st, JSONObject sku) {
        JSONObject g = Catalog.goods(st, sku.get("itemId"));
        JSONObject line = new JSONObject();
        line.put("itemId", g.getLongValue("id"));
        line.put("itemName", g.getString("name") + ("nosku".equals(sku.getString("skuValue")) ? "" : " " + sku.getString("skuValue")));
        line.put("picUrl", sku.getString("picUrl"));
        line.put("sellPrice", sku.getIntValue("sellPrice"));
        line.put("marketPrice", g.getIntValue("marketPrice"));
        return line;
    }

    private static JSONObject sku(Store st, long skuId) {
        JSONObject sku = st.find("skus", "id", skuId);
        if (sku == null) {
            throw ShopServer.error("商品不存在");
        }
        return sku;
    }

    private static void checkStock(JSONObject sku, int amount) {
        if (amount > sku.getIntValue("storageNum")) {
            throw ShopServer.error("库存不足");
        }
    }

    private static JSONObject warehouse(Store st, JSONObject sku) {
        return Catalog.each(st, "warehouses")
                .filter(w -> w.getJSONArray("itemIds").toJavaList(Long.class).contains(sku.getLong("itemId"))).findFirst().orElseThrow();
    }

    private static void setDefault(JSONArray addresses, JSONObject chosen) {
        for (Object a : addresses) {
            ((JSONObject) a).put("defaultValue", a == chosen ? 1 : 0);
        }
    }

    /** The object of list with the id, or an error answer with msg. */
    private static JSONObject byId(JSONArray list, long id, String msg) {
        for (Object o : list) {
            if (((JSONObject) o).getLongValue("id") == id) {
                return (JSONObject) o;
            }
        }
        throw ShopServer.error(msg);
    }

    private static JSONObject message(String msg) {
        JSONObject a = new JSONObject();
        a.put("msg", msg);
        return a;
    }
}
