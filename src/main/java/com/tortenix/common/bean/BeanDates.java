package com.tortenix.common.bean;

/**
 * Orders the server's date texts ("yyyy-MM-ddTHH:mm:ss", also "yyyy-M-d" or with a space) by time.
 */
class BeanDates {
    static int compare(String a, String b) {
        return key(a).compareTo(key(b));
    }

    /** Pads single digits and makes the separator a space, so the texts sort as text. */
    private static String key(String d) {
        return d == null ? "" : d.replace('T', ' ').replaceAll("(?<!\\d)(\\d)(?!\\d)", "0$1");
    }
}
