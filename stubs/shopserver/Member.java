/*
 * Routes of the shop server stand-in (see ShopServer) for coupons, sign-in, invite codes, messages, unread marks.
 * A coupon the user holds (userList "coupons") keeps the Coupon bean's fields (id its own, name,
 * remark, price and minPayPrice in fen, startDate, endDate, expiredDays, itemIds), templateId (the
 * seed coupon it came from) and status: 1 unused, 2 used; an unused one past its endDate counts as
 * 3 expired. Seed keys: "signinCoupons" (with condition1, the sign-in days needed), "inviteCoupons"
 * (earned by each friend who registers with the user's invite code), "appMessages" (shop messages)
 * and "memberMessages" (each for the user of its userId); seeded messages take createTime from
 * daysAgo. Messages the shop sends a user later go to userList "memberMessages" (id, title,
 * message, url, createTime). A user's read messages are the ids in userList "readMessages".
 */
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

final class Member {

    private static final String API = "doc/api/";
    private static final long DAY = 24L * 3600 * 1000;
    /** The fields of the app's Coupon bean that a held coupon answers with. */
    private static final String[] COUPON = {"id", "name", "remark", "price", "minPayPrice", "startDate", "endDate", "expiredDays", "itemIds"};

    private Member() {
    }

    static void register(ShopServer s) {
        Store st = s.store;
        long now = System.currentTimeMillis();
        for (String kind : new String[]{"appMessages", "memberMessages"}) {
            for (Object m : st.array(kind)) {
                ((JSONObject) m).put("createTime", now - ((JSONObject) m).getLongValue("daysAgo") * DAY);
            }
        }
        s.route(API + "member/coupon/query.json", req -> {
            int status = req.data.getIntValue("status");
            List<Object> list = new ArrayList<>();
            for (Object c : st.userList(st.user(req), "coupons")) {
                if (status((JSONObject) c) == status) {
                    list.add(0, Catalog.pick((JSONObject) c, COUPON));
                }
            }
            return ShopServer.page(req, list);
        });
        s.route(API + "member/coupon/getActivityCoupon.json", req -> {
            JSONObject user = st.user(req);
            JSONObject coupon = st.find("coupons", "id", req.data.getString("couponId"));
            if (coupon == null) {
                throw ShopServer.error("优惠券不存在");
            }
            if (coupon.getIntValue("canReceiveNum") <= 0) {
                throw ShopServer.error("优惠券已领完");
            }
            coupon.put("canReceiveNum", coupon.getIntValue("canReceiveNum") - 1);
            give(st, user, coupon);
            return message("领取成功");
        });
        s.route(API + "member/signin/query.json", req -> {
            JSONObject user = st.user(req);
            JSONArray signs = st.userList(user, "signins");
            JSONObject info = new JSONObject();
            info.put("signs", signs);
            info.put("signDays", signs.size());
            JSONArray coupons = new JSONArray();
            for (Object o : st.array("signinCoupons")) {
                JSONObject c = (JSONObject) ((JSONObject) o).clone();
                c.put("flag", received(st, user, c.getLongValue("id")) ? 1 : 0);
                if (signs.contains(today()) && c.getIntValue("condition1") == signs.size()) {
                    info.put("todayCouponId", c.getLongValue("id"));
                }
                coupons.add(c);
            }
            info.put("coupons", coupons);
            return ShopServer.obj(info);
        });
        s.route(API + "member/signin/save.json", req -> {
            JSONArray signs = st.userList(st.user(req), "signins");
            if (signs.contains(today())) {
                throw ShopServer.error("今天已经签到过了，明天再来吧");
            }
            signs.add(today());
            return message("签到成功");
        });
        s.route(API + "member/coupon/getSigninCoupon.json", req -> {
            JSONObject user = st.user(req);
            JSONObject coupon = st.find("signinCoupons", "id", req.data.getString("couponId"));
            if (coupon == null) {
                throw ShopServer.error("优惠券不存在");
            }
            if (st.userList(user, "signins").size() < coupon.getIntValue("condition1")) {
                throw ShopServer.error("累计签到" + coupon.getIntValue("condition1") + "天才能领取");
            }
            if (received(st, user, coupon.getLongValue("id"))) {
                throw ShopServer.error("您已领取过该优惠券");
            }
            give(st, user, coupon);
            return message("领取成功");
        });
        s.route(API + "member/inviteCode/show.json", req -> {
            JSONObject user = st.user(req);
            JSONObject info = new JSONObject();
            info.put("frdCount", Catalog.each(st, "users").filter(u -> u.getLongValue("inviterId") == user.getLongValue("id")).count());
            info.put("couponList", st.userList(user, "coupons").stream().map(JSONObject.class::cast)
                    .filter(c -> st.find("inviteCoupons", "id", c.get("templateId")) != null)
                    .map(c -> Catalog.pick(c, COUPON)).collect(Collectors.toList()));
            return ShopServer.obj(info);
        });
        s.route(API + "app/message/query.json", req -> ShopServer.page(req, messages(s, st.userOrNull(req), st.array("appMessages"))));
        s.route(API + "member/message/query.json", req -> ShopServer.page(req, messages(s, st.user(req), own(st, st.user(req)))));
        s.route(API + "member/message/read.json", req -> {
            JSONObject user = st.user(req);
            Long id = req.data.getLongValue("id");
            if (st.find("appMessages", "id", id) == null && !own(st, user).stream().anyMatch(m -> id.equals(((JSONObject) m).getLong("id")))) {
                throw ShopServer.error("消息不存在");
            }
            JSONArray read = st.userList(user, "readMessages");
            if (!read.contains(id)) {
                read.add(id);
            }
            return null;
        });
        s.route(API + "app/message/readFlag.json", req -> {
            JSONObject user = st.userOrNull(req);
            JSONObject flag = new JSONObject();
            flag.put("appMessage", unread(s, user, st.array("appMessages")));
            flag.put("memberMessage", user == null ? 0 : unread(s, user, own(st, user)));
            return ShopServer.obj(flag);
        });
    }

    /** Gives user a coupon made from template (and answers it), valid from now for its expiredDays, or else up to its endDate. */
    static JSONObject give(Store st, JSONObject user, JSONObject template) {
        long now = System.currentTimeMillis();
        JSONObject c = Catalog.pick(template, "name", "remark", "price", "minPayPrice", "expiredDays", "itemIds");
        c.put("id", st.newId());
        c.put("templateId", template.getLongValue("id"));
        c.put("startDate", now);
        c.put("endDate", template.getIntValue("expiredDays") > 0 ? now + template.getIntValue("expiredDays") * DAY : template.getLongValue("endDate"));
        c.put("status", 1);
        st.userList(user, "coupons").add(c);
        return c;
    }

    /** The inviter earns the invite coupons for a friend who registered with the inviter's code. */
    static void invited(Store st, JSONObject inviter) {
        for (Object c : st.array("inviteCoupons")) {
            give(st, inviter, (JSONObject) c);
        }
    }

    /** A held coupon's status as couponQueryUrl asks for it: 1 unused, 2 used, 3 expired. */
    static int status(JSONObject coupon) {
        int status = coupon.getIntValue("status");
        return status == 1 && coupon.getLongValue("endDate") < System.currentTimeMillis() ? 3 : status;
    }

    private static boolean received(Store st, JSONObject user, long templateId) {
        return st.userList(user, "coupons").stream().anyMatch(c -> ((JSONObject) c).getLongValue("templateId") == templateId);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static JSONObject message(String msg) {
        JSONObject a = new JSONObject();
        a.put("msg", msg);
        return a;
    }

    /** The user's messages: those seeded for them and those the shop sent them since. */
    private static List<Object> own(Store st, JSONObject user) {
        List<Object> list = new ArrayList<>(st.userList(user, "memberMessages"));
        for (Object m : st.array("memberMessages")) {
            if (((JSONObject) m).getLongValue("userId") == user.getLongValue("id")) {
                list.add(m);
            }
        }
        return list;
    }

    /** The messages newest first as SystemMsg, read marks from the user's, icons and pages as full URLs. */
    private static List<Object> messages(ShopServer s, JSONObject user, List<Object> all) {
        List<Object> list = new ArrayList<>();
        for (Object o : all) {
            JSONObject m = Catalog.pick((JSONObject) o, "id", "title", "message", "createTime");
            m.put("readed", user != null && s.store.userList(user, "readMessages").contains(m.getLong("id")) ? 1 : 0);
            m.put("icon", s.url(((JSONObject) o).getString("icon")));
            m.put("url", s.url(((JSONObject) o).getString("url")));
            list.add(m);
        }
        list.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("createTime"), ((JSONObject) a).getLongValue("createTime")));
        return list;
    }

    /** 1 when one of the messages is unread by the user, else 0. */
    private static int unread(ShopServer s, JSONObject user, List<Object> all) {
        return messages(s, user, all).stream().anyMatch(m -> ((JSONObject) m).getIntValue("readed") == 0) ? 1 : 0;
    }

}
