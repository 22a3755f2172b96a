/*
 * Forwards to android.util.Log at the info, debug and error levels.
 */
package com.taldetor.basezkkj.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log with a tag and a message.
 */
public class LogUtils {

    public static void log(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null".
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
