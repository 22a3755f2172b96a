/*
 * Lazily loads and caches the area tree that forms the root of the province, city and district
 * lists.
 */
package com.ixtetia.international.pay;

import com.alibaba.fastjson.JSON;
import com.ixtetia.international.InternationalApp;
import com.ixtetia.international.bean.ProvinceCity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provinces with their cities and districts, read once from the province.json asset.
 */
public class ProvinceData {
    private static ProvinceCity data;

    /** The loaded data, or null when the asset cannot be read. */
    public static ProvinceCity get() {
        // Only a successful load fills the static cache, so after a failed read the next call
        // tries the asset again.
        if (data == null) {
            try (InputStream in = InternationalApp.getInstance().getAssets().open("province.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // Only IOException is caught; an error from JSON parsing passes to the caller.
                data = JSON.parseObject(out.toString("UTF-8"), ProvinceCity.class);
            } catch (IOException e) {
                return null;
            }
        }
        return data;
    }
}
