/*
 * The shop server stand-in's memory: the seed data (seed.json beside this file) and the state that
 * requests change: users with their tokens, sms codes and uploaded files. Part of the stand-in in
 * stubs/ (see ShopServer).
 */
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Store {

    /** The seed data, changed in place as requests run. */
    public final JSONObject seed;
    /** token -> user (an object of seed "users"). */
    final Map<String, JSONObject> tokens = new HashMap<>();
    /** phone -> the last sms code sent to it. */
    final Map<String, String> smsCodes = new HashMap<>();
    /** Uploaded files by their path on this server. */
    final Map<String, byte[]> files = new HashMap<>();
    private long nextId = 1000;

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONArray array(String name) {
        JSONArray a = seed.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            seed.put(name, a);
        }
        return a;
    }

    /** The first object of seed array name whose field key equals value, or null. */
    public JSONObject find(String name, String key, Object value) {
        for (int i = 0; i < array(name).size(); i++) {
            JSONObject o = array(name).getJSONObject(i);
            if (value != null && String.valueOf(value).equals(o.getString(key))) {
                return o;
            }
        }
        return null;
    }

    synchronized long newId() {
        return ++nextId;
    }

    /** Logs the user in: a new token that names them. */
    String login(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    /** The user the request's token names, or null when logged out. */
    JSONObject userOrNull(ShopServer.Req req) {
        return req.token == null ? null : tokens.get(req.token);
    }

    /** The user the request's token names; an unknown or missing token asks to log in again. */
    JSONObject user(ShopServer.Req req) {
        JSONObject user = userOrNull(req);
        if (user == null) {
            throw new ShopServer.Fail(99, "登录已失效，请重新登录");
        }
        return user;
    }

    /** The list kept per user under name (cart, addresses, orders …), made on first use. */
    JSONArray userList(JSONObject user, String name) {
        JSONArray a = user.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            user.put(name, a);
        }
        return a;
    }
}
