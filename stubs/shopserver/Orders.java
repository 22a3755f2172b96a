/*
 * Routes of the shop server stand-in (see ShopServer) for orders after they are made: lists, detail, cancel, delete, receipt, logistics, after-sale and reviews.
 *
 * An order, as Shopping's submitOrder adds it to store.userList(user, "orders"), is a JSONObject
 * in the shape of the app's Order bean (amounts in fen, times in epoch milliseconds):
 *   orderNo, orderStatus, orderReturnStatus (0), itemPrice, freightPrice, taxPrice, couponPrice,
 *   payPrice (= itemPrice + freightPrice + taxPrice - couponPrice), createTime, deliveryTime (0),
 *   consigneeName, consigneeTele, consigneeProvince, consigneeCity, consigneeArea, consigneeAddress,
 *   subOrderList: one OrderDO per warehouse:
 *     { subOrderDO: { orderNo (the order's), subOrderNo, orderStatus, orderNum (pieces),
 *                     itemPrice, freightPrice, taxPrice,
 *                     orderItemSkuList: [ { orderNo (the order's), itemId, skuId, itemName, picUrl,
 *                        sellPrice, marketPrice, quantity, returnQuantity (0), orderReturnStatus (0) } ] },
 *       warehouseDO: { name } }
 *   returnInfo: set here once an after-sale is applied for (an OrderReturn, also kept in "returns").
 * Order status numbers as OrderAdapter and MyOrderDetailActivity switch on them: 0 cancelled,
 * 1 to pay, 3 paid (to ship), 7 shipped, 15 received (to review), 31 reviewed. The order and all its
 * sub-orders move together (setStatus). Return status numbers are those of OrderReturnStatusEnum.
 */
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Orders {

    static final int CANCELLED = 0, TO_PAY = 1, TO_SHIP = 3, SHIPPED = 7, RECEIVED = 15, REVIEWED = 31;
    static final int RETURN_NONE = 0, RETURN_COMMITTED = 1;

    private Orders() {
    }

    static void register(ShopServer s) {
        Store st = s.store;
        s.route("doc/api/member/order/query.json", req -> {
            Integer status = req.data.getInteger("status");
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject o : orders(st, st.user(req))) {
                if (status == null || status == o.getIntValue("orderStatus")) {
                    all.add(o);
                }
            }
            return ShopServer.page(req, all);
        });
        s.route("doc/api/member/order/detail", req -> ShopServer.obj(order(st, req)));
        s.route("doc/api/member/order/orderStatusNum.json", req -> {
            JSONArray list = new JSONArray();
            for (int status : new int[]{TO_PAY, TO_SHIP, SHIPPED, RECEIVED}) {
                int count = 0;
                for (JSONObject o : orders(st, st.user(req))) {
                    count += o.getIntValue("orderStatus") == status ? 1 : 0;
                }
                JSONObject num = new JSONObject();
                num.put("orderStatus", status);
                num.put("count", count);
                list.add(num);
            }
            return ShopServer.list(list);
        });
        s.route("doc/api/member/order/cancel.json", req -> {
            JSONObject o = order(st, req);
            if (o.getIntValue("orderStatus") != TO_PAY) {
                throw ShopServer.error("只有待付款的订单可以取消");
            }
            setStatus(o, CANCELLED);
            // The coupon the order used is given back.
            for (Object c : st.userList(st.user(req), "coupons")) {
                if (o.get("couponId") != null && ((JSONObject) c).getLongValue("id") == o.getLongValue("couponId")) {
                    ((JSONObject) c).put("status", 1);
                }
            }
            return message("订单已取消");
        });
        s.route("doc/api/member/order/deleteOrder.json", req -> {
            JSONObject o = order(st, req);
            if (o.getIntValue("orderStatus") != CANCELLED) {
                throw ShopServer.error("只有已取消的订单可以删除");
            }
            st.userList(st.user(req), "orders").remove(o);
            return message("订单已删除");
        });
        s.route("doc/api/member/order/confirm.json", req -> {
            JSONObject o = order(st, req);
            if (o.getIntValue("orderStatus") != SHIPPED) {
                throw ShopServer.error("订单尚未发货，不能确认收货");
            }
            setStatus(o, RECEIVED);
            for (JSONObject od : subOrders(o)) {
                JSONObject express = expresses(st).getJSONObject(od.getJSONObject("subOrderDO").getString("subOrderNo"));
                express.put("state", 3);
                trace(express, "快件已签收，感谢使用");
            }
            return message("确认收货成功");
        });
        s.route("doc/api/member/order/express.json", req -> {
            st.user(req);
            return ShopServer.obj(expresses(st).getJSONObject(req.data.getString("subOrderNo")));
        });
        s.route("doc/api/member/order/unCommentItems.json", req -> {
            JSONObject user = st.user(req);
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject o : orders(st, user)) {
                if (o.getIntValue("orderStatus") == RECEIVED) {
                    for (JSONObject sku : skus(o)) {
                        if (comment(st, user, sku) == null) {
                            items.add(sku);
                        }
                    }
                }
            }
            return ShopServer.page(req, items);
        });
        s.route("doc/api/member/order/refunds.json", req -> refund(st, req));
        s.route("doc/api/member/order/queryReturnOrder.json", req -> ShopServer.page(req, st.userList(st.user(req), "returns")));
        s.route("doc/api/member/order/cancelReturnOrder.json", req -> {
            JSONObject o = order(st, req);
            if (o.getIntValue("orderReturnStatus") != RETURN_COMMITTED) {
                throw ShopServer.error("该售后申请不能取消");
            }
            setReturnStatus(o, RETURN_NONE, null);
            return message("售后申请已取消");
        });
        s.route("doc/api/member/comment/save.json", req -> comment(s, req));
        s.route("doc/api/member/comment/query.json", req -> {
            List<JSONObject> mine = new ArrayList<>();
            for (Object c : st.userList(st.user(req), "comments")) {
                if (req.data.getIntValue("imgFlag") != 2 || ((JSONObject) c).getBooleanValue("hasPic")) {
                    mine.add((JSONObject) c);
                }
            }
            return ShopServer.page(req, mine);
        });
    }

    /** As the shop's side does: marks a paid order shipped, each sub-order with a parcel and its first trace. */
    public static void ship(ShopServer s, String orderNo) {
        synchronized (s.store) {
            JSONObject order = anyOrder(s.store, orderNo);
            if (order.getIntValue("orderStatus") != TO_SHIP) {
                throw new IllegalStateException("no paid order " + orderNo);
            }
            setStatus(order, SHIPPED);
            order.put("deliveryTime", System.currentTimeMillis());
            for (JSONObject od : subOrders(order)) {
                JSONObject express = new JSONObject();
                express.put("comName", "顺丰速运");
                express.put("nu", "SF" + s.store.newId());
                express.put("state", 1);
                express.put("data", new JSONArray());
                trace(express, "【" + od.getJSONObject("warehouseDO").getString("name") + "】快件已揽收");
                expresses(s.store).put(od.getJSONObject("subOrderDO").getString("subOrderNo"), express);
            }
        }
    }

    /** As the shop's side does: checks an after-sale request: -1 refused (with message), 3 accepted, 7 refunded. */
    public static void checkReturn(ShopServer s, String orderNo, int status, String message) {
        synchronized (s.store) {
            setReturnStatus(anyOrder(s.store, orderNo), status, message);
        }
    }

    /** Moves the order and its sub-orders to status (also used by Shopping for payment). */
    static void setStatus(JSONObject order, int status) {
        order.put("orderStatus", status);
        for (JSONObject od : subOrders(order)) {
            od.getJSONObject("subOrderDO").put("orderStatus", status);
        }
    }

    private static JSONObject refund(Store st, ShopServer.Req req) {
        JSONObject user = st.user(req);
        JSONObject o = order(st, req);
        if (o.getIntValue("orderStatus") != TO_SHIP && o.getIntValue("orderStatus") != SHIPPED) {
            throw ShopServer.error("该订单不能申请售后");
        }
        if (o.getIntValue("orderReturnStatus") > 0) {
            throw ShopServer.error("该订单已有售后申请在处理中");
        }
        Map<Long, Integer> wanted = new HashMap<>();
        JSONArray skuList = req.data.getJSONArray("skuList");
        for (int i = 0; skuList != null && i < skuList.size(); i++) {
            wanted.put(skuList.getJSONObject(i).getLong("skuId"), skuList.getJSONObject(i).getIntValue("quantity"));
        }
        JSONArray items = new JSONArray();
        int itemPrice = 0;
        for (JSONObject sku : skus(o)) {
            Integer quantity = wanted.get(sku.getLong("skuId"));
            if (quantity != null) {
                if (quantity < 1 || quantity > sku.getIntValue("quantity")) {
                    throw ShopServer.error("售后数量有误");
                }
                JSONObject item = (JSONObject) sku.clone();
                item.put("returnQuantity", quantity);
                items.add(item);
                itemPrice += sku.getIntValue("sellPrice") * quantity;
            }
        }
        if (items.isEmpty() || items.size() != wanted.size()) {
            throw ShopServer.error("请选择该订单中的商品");
        }
        for (JSONObject sku : skus(o)) {
            sku.put("returnQuantity", wanted.getOrDefault(sku.getLong("skuId"), 0));
        }
        // The coupon's share of the returned goods is kept back.
        int reducePrice = (int) ((long) o.getIntValue("couponPrice") * itemPrice / o.getIntValue("itemPrice"));
        JSONObject ret = new JSONObject();
        ret.put("orderNo", o.getString("orderNo"));
        ret.put("returnType", req.data.getIntValue("returnType"));
        ret.put("reason", req.data.getString("reason"));
        ret.put("itemPrice", itemPrice);
        ret.put("reducePrice", reducePrice);
        ret.put("actualPrice", itemPrice - reducePrice);
        ret.put("picUrls", req.data.containsKey("pics") ? req.data.getJSONArray("pics") : new JSONArray());
        ret.put("orderReturnDetailList", items);
        JSONArray returns = st.userList(user, "returns");
        returns.remove(o.get("returnInfo"));
        returns.add(0, ret);
        o.put("returnInfo", ret);
        setReturnStatus(o, RETURN_COMMITTED, "");
        return message("售后申请已提交");
    }

    private static JSONObject comment(ShopServer s, ShopServer.Req req) {
        Store st = s.store;
        JSONObject user = st.user(req);
        JSONObject o = order(st, req);
        JSONObject sku = null;
        for (JSONObject x : skus(o)) {
            sku = x.getLongValue("skuId") == req.data.getLongValue("skuId") ? x : sku;
        }
        if (sku == null || o.getIntValue("orderStatus") != RECEIVED) {
            throw ShopServer.error("该商品不能评价");
        }
        if (comment(st, user, sku) != null) {
            throw ShopServer.error("该商品已评价");
        }
        JSONArray pics = req.data.containsKey("imgs") ? req.data.getJSONArray("imgs") : new JSONArray();
        JSONObject c = new JSONObject();
        c.put("orderNo", o.getString("orderNo"));
        c.put("skuId", sku.getLong("skuId"));
        c.put("itemId", sku.getLong("itemId"));
        c.put("itemName", sku.getString("itemName"));
        c.put("itemPic", sku.getString("picUrl"));
        c.put("sellPrice", sku.getIntValue("sellPrice"));
        c.put("marketPrice", sku.getIntValue("marketPrice"));
        c.put("quantity", sku.getIntValue("quantity"));
        c.put("star", req.data.containsKey("star") ? req.data.getIntValue("star") : 2);
        c.put("content", req.data.getString("content"));
        c.put("createTime", System.currentTimeMillis());
        boolean anonymous = req.data.getIntValue("anonymous") == 1;
        String avatar = anonymous ? null : user.getString("avatar");
        c.put("userName", anonymous ? "匿名用户" : user.getString("nickName"));
        // Glide loads it, which needs a full URL.
        c.put("userAvatar", s.url(avatar));
        c.put("hasPic", !pics.isEmpty());
        c.put("picUrls", pics);
        st.userList(user, "comments").add(0, c);
        Catalog.comments(st, sku.getLongValue("itemId")).add(0, c);
        boolean all = true;
        for (JSONObject x : skus(o)) {
            all &= comment(st, user, x) != null;
        }
        if (all) {
            setStatus(o, REVIEWED);
        }
        return message("评价成功");
    }

    /** The user's review of an order's sku, or null. */
    private static JSONObject comment(Store st, JSONObject user, JSONObject sku) {
        for (Object c : st.userList(user, "comments")) {
            JSONObject comment = (JSONObject) c;
            if (sku.getString("orderNo").equals(comment.getString("orderNo"))
                    && sku.getLongValue("skuId") == comment.getLongValue("skuId")) {
                return comment;
            }
        }
        return null;
    }

    private static void setReturnStatus(JSONObject o, int status, String message) {
        JSONObject ret = o.getJSONObject("returnInfo");
        ret.put("returnStatus", status);
        if (message != null) {
            ret.put("checkMessage", message);
        }
        o.put("orderReturnStatus", status);
        for (JSONObject sku : skus(o)) {
            sku.put("orderReturnStatus", sku.getIntValue("returnQuantity") > 0 ? status : RETURN_NONE);
        }
        for (Object item : ret.getJSONArray("orderReturnDetailList")) {
            ((JSONObject) item).put("orderReturnStatus", status);
        }
    }

    /** The logged-in user's order named by the request's orderNo. */
    private static JSONObject order(Store st, ShopServer.Req req) {
        return find(st, st.user(req), req.data.getString("orderNo"));
    }

    private static JSONObject find(Store st, JSONObject user, String orderNo) {
        for (JSONObject o : orders(st, user)) {
            if (o.getString("orderNo").equals(orderNo)) {
                return o;
            }
        }
        throw ShopServer.error("订单不存在");
    }

    /** Any user's order; for the shop's side. */
    private static JSONObject anyOrder(Store st, String orderNo) {
        for (Object user : st.array("users")) {
            for (JSONObject o : orders(st, (JSONObject) user)) {
                if (o.getString("orderNo").equals(orderNo)) {
                    return o;
                }
            }
        }
        throw new IllegalArgumentException("no order " + orderNo);
    }

    /** The user's orders, newest first. */
    private static List<JSONObject> orders(Store st, JSONObject user) {
        List<JSONObject> orders = st.userList(user, "orders").toJavaList(JSONObject.class);
        orders.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("createTime")).reversed());
        return orders;
    }

    private static List<JSONObject> subOrders(JSONObject order) {
        return order.getJSONArray("subOrderList").toJavaList(JSONObject.class);
    }

    private static List<JSONObject> skus(JSONObject order) {
        List<JSONObject> skus = new ArrayList<>();
        for (JSONObject od : subOrders(order)) {
            skus.addAll(od.getJSONObject("subOrderDO").getJSONArray("orderItemSkuList").toJavaList(JSONObject.class));
        }
        return skus;
    }

    /** Parcels (Express beans) by subOrderNo. */
    private static JSONObject expresses(Store st) {
        if (st.seed.getJSONObject("expresses") == null) {
            st.seed.put("expresses", new JSONObject());
        }
        return st.seed.getJSONObject("expresses");
    }

    /** Adds a trace line on top, as the newest. */
    private static void trace(JSONObject express, String context) {
        JSONObject line = new JSONObject();
        line.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        line.put("context", context);
        express.getJSONArray("data").add(0, line);
    }

    private static JSONObject message(String msg) {
        JSONObject a = new JSONObject();
        a.put("msg", msg);
        return a;
    }
}
