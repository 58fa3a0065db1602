package com.tortenix.member.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.tortenix.member.R;
import com.tortenix.member.TestSupport;
import com.tortenix.member.app.activity.ForgetPwdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void server() {
        TestSupport.useServer();
    }

    static void waitToast(final String text) {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void forgetPasswordRefusesEmptyMobileAndSendsIt() {
        ForgetPwdActivity a = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        EditText mobile = (EditText) a.findViewById(R.id.et_mobile);
        a.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        mobile.setText("13900000000");
        a.findViewById(R.id.btn_send).performClick();
        waitToast("该手机号未注册");

        // the stand-in prints the new password where the real server sends an SMS: read it to restore the old one
        PrintStream out = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true));
        try {
            mobile.setText(TestSupport.NO_DOCTOR_PATIENT);
            a.findViewById(R.id.btn_send).performClick();
            waitToast("新密码已发送至您的手机，请注意查收");
        } finally {
            System.setOut(out);
        }
        Matcher m = Pattern.compile("new password (\\d+)").matcher(sms.toString());
        assertTrue(m.find());
        assertEquals("1", TestSupport.call(new String[]{"UpdatePwd", "id", "2", "userID", "", "oldpwd", m.group(1),
                "password", TestSupport.PASSWORD, "loginType", "1"}).get("ResultCode"));
    }

    @Test
    public void pushMessageIsShownAsANotificationOpeningTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "复诊提醒").putExtra(JPushInterface.EXTRA_MESSAGE, "请于周五上午复诊"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        FrameLayout parent = new FrameLayout(app);
        android.view.View shown = n.contentView.apply(app, parent);
        assertEquals("复诊提醒", ChatTest.text(shown, R.id.txt_title));
        assertEquals("请于周五上午复诊", ChatTest.text(shown, R.id.txt_message));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.tortenix.member.app.activity.SplashActivity", open.getComponent().getClassName());
    }
}
