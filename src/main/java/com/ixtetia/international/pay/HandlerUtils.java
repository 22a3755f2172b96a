/*
 * Turns scanned text into one of three Handler message codes.
 */
package com.ixtetia.international.pay;

import android.net.Uri;
import android.os.Handler;

public class HandlerUtils {

    /**
     * Sorts a scanned code and sends it to handler: a goods page link ("itemdetail" with an id,
     * as shared from a goods page) as what 3 with the id, any other web link as what 2 with the
     * link, anything else as what 1.
     */
    public static void sendMessage(Handler handler, String scanned) {
        // Trimming first lets text with stray spaces or a newline still match the prefixes.
        String text = scanned.trim();
        if (text.startsWith("http://") || text.startsWith("https://")) {
            Uri uri = Uri.parse(text);
            // The test looks at the whole text, not just the path; a link without an id parameter
            // sends 3 with a null id.
            if (text.contains("itemdetail")) {
                handler.sendMessage(handler.obtainMessage(3, uri.getQueryParameter("id")));
            } else {
                handler.sendMessage(handler.obtainMessage(2, text));
            }
        } else {
            handler.sendEmptyMessage(1);
        }
    }
}
