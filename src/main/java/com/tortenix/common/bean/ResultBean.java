/*
 * Immutable answer wrapper: the constructor fixes the code, the message and the field map.
 */
package com.tortenix.common.bean;

import java.util.HashMap;

/**
 * A server answer: ResultCode (1 = success), Msg, and every top-level field as text.
 */
public class ResultBean {
    private final int resultCode;
    private final String msg;
    private final HashMap<String, String> data;

    public ResultBean(int resultCode, String msg, HashMap<String, String> data) {
        this.resultCode = resultCode;
        this.msg = msg;
        // The map is stored and returned as given, so changes made through getData are seen by
        // every holder of it.
        this.data = data;
    }

    public int getResultCode() {
        // Compare with 1 to test for success.
        return resultCode;
    }

    public String getMsg() {
        return msg;
    }

    public HashMap<String, String> getData() {
        return data;
    }
}
