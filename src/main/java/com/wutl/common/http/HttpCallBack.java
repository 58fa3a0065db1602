package com.wutl.common.http;

/**
 * Answer of an HTTP request, called on the main thread. Both methods do nothing by default, so a
 * caller overrides only what it needs and may call super.
 */
public abstract class HttpCallBack {

    /** The response body of a request answered with status 200. */
    public void onSuccess(String t) {
    }

    /** errorNo is the HTTP status, or -1 when no answer came; msg tells why. */
    public void onFailure(int errorNo, String msg) {
    }
}
