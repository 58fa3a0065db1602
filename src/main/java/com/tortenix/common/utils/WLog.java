/*
 * Sends debug log lines, with a default tag; a null message prints as "null".
 */
package com.tortenix.common.utils;

import android.util.Log;

public class WLog {

    public static void log(String msg) {
        log("WLog", msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
