/*
 * Stores the chat account id and password in the default SharedPreferences and signs in to the
 * chat SDK during onInit when both values are present. Every read and write goes through
 * appContext, so onInit has to run before any other method. logout clears only the password, which
 * makes isLogined false while the id stays stored.
 */
package com.tortenix.member.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * 环信帮助类：保存聊天账号和密码（默认 SharedPreferences），启动时自动登录，退出时清除密码。
 */
public class ZrqHXSDKHelper {
    private static final String KEY_HX_ID = "key_hx_id";
    private static final String KEY_HX_PASSWORD = "key_hx_password";

    /**
     * Set by the constructor rather than created lazily. getInstance returns null until a helper
     * has been built, and the most recently built helper replaces any earlier one.
     */
    private static ZrqHXSDKHelper instance;
    private Context appContext;

    public ZrqHXSDKHelper() {
        instance = this;
    }

    public static ZrqHXSDKHelper getInstance() {
        return instance;
    }

    /**
     * 保存过账号和密码时自动登录聊天
     */
    public synchronized void onInit(Context context) {
        // The application context is kept, so the helper never holds on to an activity.
        appContext = context.getApplicationContext();
        if (isLogined()) {
            // No callback is passed, so this method does not report whether the login succeeded.
            EMChatManager.getInstance().login(getHXId(), getPassword(), null);
        }
    }

    public boolean isLogined() {
        return getHXId() != null && getPassword() != null;
    }

    public String getHXId() {
        return prefs().getString(KEY_HX_ID, null);
    }

    public void setHXId(String hxId) {
        prefs().edit().putString(KEY_HX_ID, hxId).apply();
    }

    public String getPassword() {
        return prefs().getString(KEY_HX_PASSWORD, null);
    }

    public void setPassword(String password) {
        prefs().edit().putString(KEY_HX_PASSWORD, password).apply();
    }

    /**
     * 退出聊天并清除密码；callback 可为 null
     */
    public void logout(EMCallBack callback) {
        // The password is cleared before the SDK logout is called, so the next onInit will not
        // sign in again whatever the logout returns.
        setPassword(null);
        EMChatManager.getInstance().logout(callback);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }
}
