/*
 * Turns each JPush custom message into a system notification that opens the app's launch screen.
 * The receiver ignores any other broadcast and any broadcast with no extras. When the title is
 * missing or empty it uses the app name instead.
 */
package com.tortenix.member.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tortenix.member.R;
import com.tortenix.member.app.util.NotificationUtil;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的自定义消息：以通知显示标题和内容，点击打开应用
 */
public class PushReceiver extends BroadcastReceiver {
    /**
     * Shared by every receiver instance in the process. It is incremented before use, so the first
     * notification gets 101 and each later one gets a new id, which keeps a new message from
     * replacing an earlier notification.
     */
    private static int notificationId = 100;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) || bundle == null) {
            return;
        }
        String title = bundle.getString(JPushInterface.EXTRA_TITLE);
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        new NotificationUtil().showPushMessageNotification(context, ++notificationId, title,
                bundle.getString(JPushInterface.EXTRA_MESSAGE), launch, 0);
    }
}
