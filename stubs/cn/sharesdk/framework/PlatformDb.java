/*
 * Stand-in for the ShareSDK share and sign-in SDK, which no registry serves: the account a platform
 * has signed in, as name/value pairs.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

    /**
     * Kept only in memory here; ShareSDK stores the account on the device.
     */
    final HashMap<String, String> values = new HashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String getUserId() {
        return values.get("userID");
    }

    public String getUserName() {
        return values.get("nickname");
    }

    public String getUserIcon() {
        return values.get("icon");
    }

    public String getUserGender() {
        return values.get("gender");
    }

    public String getToken() {
        return values.get("token");
    }
}
