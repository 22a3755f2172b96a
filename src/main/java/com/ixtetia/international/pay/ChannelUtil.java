/*
 * Maps the HAIBIGOU_CHANNEL manifest meta-data value to a channel name using the key-value pairs
 * of EnumMetaData.
 */
package com.ixtetia.international.pay;

import com.ixtetia.international.InternationalApp;
import com.ixtetia.international.myenum.EnumMetaData;

import java.util.HashMap;

public class ChannelUtil {
    public static String getChannel() {
        String channelCode = MetaDataUtil.getMetaData(InternationalApp.getInstance(), "HAIBIGOU_CHANNEL");
        HashMap<String, String> channels = new HashMap<>();
        for (EnumMetaData m : EnumMetaData.values()) {
            channels.put(m.getKey(), m.getValue());
        }
        // The map is rebuilt on every call; the result is null when the meta-data is absent or
        // matches no key.
        return channels.get(channelCode);
    }
}
