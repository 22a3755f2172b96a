/*
 * Routes of the shop server stand-in (see ShopServer) for accounts: sms codes, register, log in (password and WeChat), phone binding, passwords, profile, uploads, log out.
 * A user of seed "users" keeps: id, mobile, pwd (as the app sends it, the MD5 hex of EncryptUtils),
 * nickName, avatar, sex ("0" male, "1" female), inviteCode, inviterId, isFirst (1 until the first
 * log-in has answered it), openid (WeChat). Seed key "registerCoupons": the coupons (as Member.give
 * takes them) each new member gets.
 */
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public final class Account {

    private static final String API = "doc/api/";

    private Account() {
    }

    /** The last sms code sent to phone (what its owner reads on the phone), or null. */
    public static String lastCode(ShopServer s, String phone) {
        synchronized (s.store) {
            String sent = s.store.smsCodes.get(phone);
            return sent == null ? null : sent.substring(sent.indexOf('/') + 1);
        }
    }

    static void register(ShopServer s) {
        Store st = s.store;
        s.route(API + "user/sendSms.json", req -> {
            String phone = req.data.getString("mobile");
            String type = req.data.getString("type");
            JSONObject user = st.find("users", "mobile", phone);
            if ("register".equals(type) && user != null) {
                throw ShopServer.error("该手机号已注册");
            }
            if ("findPwd".equals(type) && user == null) {
                throw ShopServer.error("该手机号未注册");
            }
            // The code is only kept in smsCodes, keyed by phone with its type in front, and no
            // message is sent, while the real server texts it to the phone; lastCode reads it
            // back.
            st.smsCodes.put(phone, type + "/" + (100000 + ThreadLocalRandom.current().nextInt(900000)));
            return null;
        });
        s.route(API + "user/reg.json", req -> {
            String phone = req.data.getString("mobile");
            if (st.find("users", "mobile", phone) != null) {
                throw ShopServer.error("该手机号已注册");
            }
            String invite = req.data.getString("inviteCode");
            JSONObject inviter = st.find("users", "inviteCode", invite);
            if (invite != null && !invite.isEmpty() && inviter == null) {
                throw ShopServer.error("邀请码不存在");
            }
            checkCode(st, phone, "register", req.data.getString("smsCode"));
            JSONObject user = newUser(st);
            user.put("pwd", req.data.getString("pwd"));
            if (inviter != null) {
                user.put("inviterId", inviter.getLongValue("id"));
                Member.invited(st, inviter);
            }
            member(st, user, phone);
            return null;
        });
        s.route(API + "user/login.json", req -> {
            JSONObject user = st.find("users", "mobile", req.data.getString("mobile"));
            if (user == null) {
                throw ShopServer.error("该手机号未注册");
            }
            if (user.getString("pwd") == null || !user.getString("pwd").equals(req.data.getString("pwd"))) {
                throw ShopServer.error("密码错误");
            }
            return loggedIn(s, user);
        });
        s.route(API + "user/loginByWX.json", req -> {
            JSONObject user = st.find("users", "openid", req.data.getString("openid"));
            if (user == null) {
                // A WeChat account seen for the first time: logged in without a phone, so the app
                // asks to bind one.
                user = newUser(st);
                wxProfile(user, req.data);
            }
            return loggedIn(s, user);
        });
        s.route(API + "user/bindPhone.json", req -> {
            String phone = req.data.getString("mobile");
            String openid = req.data.getString("openid");
            JSONObject user = st.find("users", "mobile", phone);
            JSONObject wx = st.find("users", "openid", openid);
            String userOpenid = user == null ? null : user.getString("openid");
            String wxPhone = wx == null ? null : wx.getString("mobile");
            if ((userOpenid != null && !userOpenid.equals(openid)) || (wxPhone != null && !wxPhone.equals(phone))) {
                throw ShopServer.error("该手机号或微信已绑定其他账号");
            }
            checkCode(st, phone, "bindPhone", req.data.getString("smsCode"));
            if (user == null) {
                user = wx != null ? wx : newUser(st);
                member(st, user, phone);
            } else if (wx != null && wx != user) {
                // The phone's account takes over the WeChat account seen before.
                st.array("users").remove(wx);
                st.tokens.values().removeIf(u -> u == wx);
            }
            wxProfile(user, req.data);
            return loggedIn(s, user);
        });
        s.route(API + "user/logout.json", req -> {
            st.tokens.remove(req.token);
            return null;
        });
        s.route(API + "user/findpwd.json", req -> {
            String phone = req.data.getString("mobile");
            JSONObject user = st.find("users", "mobile", phone);
            if (user == null) {
                throw ShopServer.error("该手机号未注册");
            }
            checkCode(st, phone, "findPwd", req.data.getString("smsCode"));
            user.put("pwd", req.data.getString("pwd"));
            return null;
        });
        s.route(API + "member/info/setpwd.json", req -> {
            st.user(req).put("pwd", req.data.getString("pwd"));
            return null;
        });
        s.route(API + "member/info/updatePwd.json", req -> {
            JSONObject user = st.user(req);
            if (!req.data.getString("oldpwd").equals(user.getString("pwd"))) {
                throw ShopServer.error("原密码错误");
            }
            user.put("pwd", req.data.getString("pwd"));
            return null;
        });
        s.route(API + "member/info/save.json", req -> {
            JSONObject user = st.user(req);
            for (String key : new String[]{"nickName", "avatar", "sex"}) {
                if (req.data.containsKey(key)) {
                    user.put(key, req.data.getString(key));
                }
            }
            return null;
        });
        s.route(API + "upload.json", req -> ShopServer.obj(save(s, req).get(0)));
        s.route(API + "batchUpload.json", req -> ShopServer.list(save(s, req)));
    }

    /** The sms code sent to phone for type must be code; it is used up then. */
    private static void checkCode(Store st, String phone, String type, String code) {
        if (!(type + "/" + code).equals(st.smsCodes.get(phone))) {
            throw ShopServer.error("验证码错误");
        }
        st.smsCodes.remove(phone);
    }

    private static JSONObject newUser(Store st) {
        JSONObject user = new JSONObject();
        user.put("id", st.newId());
        st.array("users").add(user);
        return user;
    }

    /** Makes user a member with phone: an invite code, the new-member flag and the register coupons. */
    private static void member(Store st, JSONObject user, String phone) {
        user.put("mobile", phone);
        user.putIfAbsent("nickName", phone.substring(0, 3) + "****" + phone.substring(7));
        user.put("inviteCode", "YQ" + user.getLongValue("id"));
        user.put("isFirst", 1);
        for (Object c : st.array("registerCoupons")) {
            Member.give(st, user, (JSONObject) c);
        }
    }

    /** Takes the WeChat profile the app sends (gender as shown: 男 or 女) where the user has none. */
    private static void wxProfile(JSONObject user, JSONObject d) {
        user.put("openid", d.getString("openid"));
        user.putIfAbsent("nickName", d.getString("nickname"));
        user.putIfAbsent("avatar", d.getString("userIcon"));
        user.putIfAbsent("sex", "男".equals(d.getString("gender")) ? "0" : "1");
    }

    /** Logs user in: the token in the envelope, the UserInfo in obj. The new-member flag is answered once. */
    private static JSONObject loggedIn(ShopServer s, JSONObject user) {
        JSONObject info = new JSONObject();
        for (String key : new String[]{"id", "nickName", "mobile", "sex", "inviteCode", "isFirst"}) {
            info.put(key, user.get(key));
        }
        info.put("avatar", s.url(user.getString("avatar")));
        info.put("hasPwd", user.getString("pwd") != null);
        info.put("phoneBinded", user.getString("mobile") != null);
        if (user.getIntValue("isFirst") == 1) {
            user.put("isFirst", 2);
        }
        JSONObject a = ShopServer.obj(info);
        a.put("token", s.store.login(user));
        return a;
    }


    /** Keeps each uploaded file under a new path; their URLs in the order they were sent. */
    private static JSONArray save(ShopServer s, ShopServer.Req req) {
        JSONArray urls = new JSONArray();
        for (Map.Entry<String, byte[]> f : req.files.entrySet()) {
            String path = "upload/" + s.store.newId() + ".png";
            s.store.files.put(path, f.getValue());
            urls.add(s.url(path));
        }
        return urls;
    }
}
