/*
 * Robolectric tests for starting the app, signing in and out, forgotten and changed passwords, tab
 * switching and push notifications, run after TestSupport.useServer. Tests drive an activity, then
 * wait for the next started intent or toast using the static helpers nextIntent, next and
 * waitToast, which other test classes also call. Contacts saved at sign-in are read back from the
 * ChatterDBHelper database and compared as one sorted string. Tests that change server data, such
 * as a patient's doctors or a password, undo it in finally blocks or with a direct server call, so
 * later tests start from the same accounts.
 */
package com.tortenix.member.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tortenix.dao.member.Chatter;
import com.tortenix.member.R;
import com.tortenix.member.TestSupport;
import com.tortenix.member.app.activity.ForgetPwdActivity;
import com.tortenix.member.app.activity.LoginActivity;
import com.tortenix.member.app.activity.MainActivity;
import com.tortenix.member.app.activity.NoDoctorActivity;
import com.tortenix.member.app.activity.PasswordActivity;
import com.tortenix.member.app.activity.SplashActivity;
import com.tortenix.member.app.activity.UserInfoActivity;
import com.tortenix.member.app.fragment.DoctorFragment;
import com.tortenix.member.app.fragment.HomeFragment;
import com.tortenix.member.app.fragment.MineFragment;
import com.tortenix.member.app.fragment.ScheduleFragment;
import com.tortenix.member.app.util.ChatterDBHelper;
import com.tortenix.member.easemob.chat.ZrqHXSDKHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Only selects the server. Tests that need a session call TestSupport.signIn themselves.
     */
    @Before
    public void server() {
        TestSupport.useServer();
    }

    /**
     * Package-visible so that MineTest can await its toasts too. It matches only the latest
     * toast's exact text.
     */
    static void waitToast(final String text) {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits for the activity to start another and gives that intent. */
    static Intent nextIntent(final Activity from) {
        // A one-element array lets the anonymous Callable hand out the intent it found, since it
        // can only capture final locals.
        final Intent[] started = new Intent[1];
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent from the queue, so the one kept here
                // is not seen by a later call.
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** The class of the screen the activity starts. */
    static Class<?> next(Activity from) throws ClassNotFoundException {
        // Loads the started component's class so tests can compare class objects. An intent with
        // no explicit component fails here.
        return Class.forName(nextIntent(from).getComponent().getClassName());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Each saved contact becomes name, role and chat id. The list is sorted so the comparison does
     * not depend on database order.
     */
    private static List<String> contacts() {
        List<String> l = new ArrayList<String>();
        for (Chatter c : ChatterDBHelper.getInstance(RuntimeEnvironment.getApplication()).findAll()) {
            l.add(c.getName() + " " + c.getRole() + " " + c.getChatter());
        }
        Collections.sort(l);
        return l;
    }

    /**
     * The sorted contacts() string for the default patient: one family entry and two doctors.
     */
    private static final String CONTACTS = "[张敏 家庭管理 13800000003, 李晓梅 值班医生 dr102, 王建国 主管医生 dr101]";

    @Test
    public void splashStoresTheServerAnswerAndContactsThenOpensLoginMainOrNoDoctor() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // tv_version is read from the decor view, so it is found wherever it sits in the window.
        assertEquals("V1.12", ChatTest.text(splash.getWindow().getDecorView(), R.id.tv_version));
        // While signed out, the splash goes to login, but it has already stored the server's ip
        // and base URL.
        assertEquals(LoginActivity.class, next(splash));
        assertEquals("127.0.0.1", AppContext.get("key_server_ip", ""));
        assertEquals(TestSupport.server().getBaseUrl(), AppContext.get("key_server_domain", ""));

        TestSupport.signIn();
        // Once signed in, a new splash opens the main screen and saves the three contacts.
        assertEquals(MainActivity.class, next(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        assertEquals(CONTACTS, contacts().toString());
        TestSupport.signIn(TestSupport.NO_DOCTOR_PATIENT);
        // A patient without a doctor is sent to NoDoctorActivity, and the contact table is emptied
        // rather than left holding the earlier three.
        assertEquals(NoDoctorActivity.class, next(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        assertEquals("[]", contacts().toString());
    }

    @Test
    public void loginRefusesEmptyOrWrongInputThenOpensMainOrNoDoctor() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The checks run in order, empty username first and then empty password, and show their
        // toasts without a server call.
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.username, TestSupport.PATIENT);
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.password, "000000");
        a.findViewById(R.id.btn_login).performClick();
        // A wrong password needs a server round trip, so its toast is awaited.
        waitToast("用户名或密码错误");
        type(a, R.id.password, TestSupport.PASSWORD);
        a.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class, next(a));
        // A successful login stores patient id 1, the doctor's chat account and the chat SDK
        // login.
        assertEquals("1", AppContext.get("key_patient_id", ""));
        assertEquals("dr101", AppContext.get("key_doctor_account", ""));
        assertEquals(TestSupport.PATIENT, ZrqHXSDKHelper.getInstance().getHXId());
        // Contacts are saved after the main screen opens, so the test waits until all three exist.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return contacts().size() == 3;
            }
        });
        assertEquals(CONTACTS, contacts().toString());

        // After logout(null), a new login screen still fills in the last username.
        AppContext.getInstance().logout(null);
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(TestSupport.PATIENT, ((EditText) a.findViewById(R.id.username)).getText().toString());
        type(a, R.id.username, TestSupport.NO_DOCTOR_PATIENT);
        type(a, R.id.password, TestSupport.PASSWORD);
        a.findViewById(R.id.btn_login).performClick();
        assertEquals(NoDoctorActivity.class, next(a));
    }

    /** The stand-in's patient 2 taken on by doctor 101 (the doctor's side has no API here), or let go. */
    private static void takeOn(boolean on) throws Exception {
        // Reaches the test server's private db field by reflection and edits, in place, the drs
        // array of the second entry in patients.
        Field f = TestSupport.server().getClass().getDeclaredField("db");
        f.setAccessible(true);
        JsonArray drs = ((JsonObject) f.get(TestSupport.server())).getAsJsonArray("patients").get(1).getAsJsonObject().getAsJsonArray("drs");
        // Adding puts doctor 101 in as type 1. Removing drops the first entry, which is the one
        // added here when the array started empty, as the no-doctor test expects.
        if (on) {
            JsonObject dr = new JsonObject();
            dr.addProperty("DrID", "101");
            dr.addProperty("DrType", "1");
            drs.add(dr);
        } else {
            drs.remove(0);
        }
    }

    @Test
    public void noDoctorRefreshOpensMainOnceADoctorIsThereAndQuitLogsOut() throws Exception {
        TestSupport.signIn(TestSupport.NO_DOCTOR_PATIENT);
        NoDoctorActivity a = Robolectric.buildActivity(NoDoctorActivity.class).setup().get();
        a.findViewById(R.id.btn_refresh).performClick();
        // Before a doctor is added, refresh stays on the screen and only shows a toast.
        waitToast("请添加管理医生再试");
        takeOn(true);
        try {
            a.findViewById(R.id.btn_refresh).performClick();
            assertEquals(MainActivity.class, next(a));
            assertEquals("dr101", AppContext.get("key_doctor_account", ""));
        } finally {
            // Removes the doctor in finally so patient 2 has no doctor again, even if the
            // assertions fail.
            takeOn(false);
        }
        a = Robolectric.buildActivity(NoDoctorActivity.class).setup().get();
        // Quit returns to login and leaves the chat SDK logged out.
        a.findViewById(R.id.btn_quit).performClick();
        assertEquals(LoginActivity.class, next(a));
        assertFalse(ZrqHXSDKHelper.getInstance().isLogined());
    }

    /**
     * Idles the looper to finish tab transactions, then returns the single visible tab fragment.
     * assertEquals(null, shown) fails if two tabs are visible at once, and null is returned if
     * none is.
     */
    private static Fragment shown(MainActivity m) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && (f instanceof HomeFragment || f instanceof DoctorFragment || f instanceof MineFragment
                    || f instanceof ScheduleFragment)) {
                assertEquals(null, shown);
                shown = f;
            }
        }
        return shown;
    }

    @Test
    public void mainWindowSwitchesItsFourTabs() {
        TestSupport.signIn();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After setup, the activity is published in the static MainActivity.instanceActivity
        // field.
        assertSame(m, MainActivity.instanceActivity);
        assertTrue(shown(m) instanceof HomeFragment);
        m.findViewById(R.id.rb_tab_doctor).performClick();
        assertTrue(shown(m) instanceof DoctorFragment);
        m.findViewById(R.id.rb_tab_schedule).performClick();
        assertTrue(shown(m) instanceof ScheduleFragment);
        // changeTab(3) also checks the mine radio button, so the buttons follow tabs switched from
        // code.
        m.changeTab(3);
        assertTrue(((RadioButton) m.findViewById(R.id.rb_tab_mine)).isChecked());
        assertTrue(shown(m) instanceof MineFragment);
    }

    @Test
    public void passwordChangeAndProfileLogoutReturnToLogin() throws Exception {
        TestSupport.signIn();
        PasswordActivity a = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // The local checks come first: empty fields, then a confirmation of 654320 that does not
        // match 654321.
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请将信息补充完整", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_old_pwd, "000000");
        type(a, R.id.et_new_pwd, "654321");
        type(a, R.id.et_affirm_pwd, "654320");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_affirm_pwd, "654321");
        a.findViewById(R.id.btn_submit).performClick();
        // Matching new passwords with a wrong old one reach the server, which answers with the
        // wrong-old-password toast.
        waitToast("原密码错误");
        type(a, R.id.et_old_pwd, TestSupport.PASSWORD);
        a.findViewById(R.id.btn_submit).performClick();
        try {
            waitToast("修改成功");
            // A successful change logs the user out and returns to login.
            assertEquals(LoginActivity.class, next(a));
            assertFalse(ZrqHXSDKHelper.getInstance().isLogined());
        } finally {
            // Sets the password back using 654321 as the old one, so later sign-ins with
            // TestSupport.PASSWORD still work.
            TestSupport.call(new String[]{"UpdatePwd", "id", "1", "userID", "1001", "oldpwd", "654321",
                    "password", TestSupport.PASSWORD, "loginType", "1"});
        }

        // Signs in again after the forced logout, then checks that the logout button on the
        // profile screen does the same.
        TestSupport.signIn();
        UserInfoActivity u = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        u.findViewById(R.id.btn_logout).performClick();
        assertEquals(LoginActivity.class, next(u));
        assertFalse(ZrqHXSDKHelper.getInstance().isLogined());
    }

    @Test
    public void forgetPasswordRefusesEmptyMobileAndSendsIt() {
        ForgetPwdActivity a = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        EditText mobile = (EditText) a.findViewById(R.id.et_mobile);
        a.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        mobile.setText("13900000000");
        a.findViewById(R.id.btn_send).performClick();
        // An unregistered number is refused by the server, so its toast is awaited.
        waitToast("该手机号未注册");

        // the stand-in prints the new password where the real server sends an SMS: read it to restore the old one
        PrintStream out = System.out;
        // Captures standard output during the send because the server prints the new password
        // there. The auto-flushing PrintStream makes the text present by the time the toast
        // appears, and the finally block puts the console back.
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true));
        try {
            mobile.setText(TestSupport.NO_DOCTOR_PATIENT);
            a.findViewById(R.id.btn_send).performClick();
            waitToast("新密码已发送至您的手机，请注意查收");
        } finally {
            System.setOut(out);
        }
        // Takes the digits after "new password ". For output "new password 482913", group(1) is
        // 482913, which is then used as the old password to reset patient 2 to
        // TestSupport.PASSWORD. The call must answer ResultCode 1.
        Matcher m = Pattern.compile("new password (\\d+)").matcher(sms.toString());
        assertTrue(m.find());
        assertEquals("1", TestSupport.call(new String[]{"UpdatePwd", "id", "2", "userID", "", "oldpwd", m.group(1),
                "password", TestSupport.PASSWORD, "loginType", "1"}).get("ResultCode"));
    }

    @Test
    public void pushMessageIsShownAsANotificationOpeningTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        // Sends JPush's message-received broadcast restricted to this app's package, with a title
        // and a message extra.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "复诊提醒").putExtra(JPushInterface.EXTRA_MESSAGE, "请于周五上午复诊"));
        // Broadcasts are delivered on the main looper, so idling runs the receiver before the
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        FrameLayout parent = new FrameLayout(app);
        // Inflates the notification's RemoteViews into a throwaway parent so its title and message
        // texts can be read.
        android.view.View shown = n.contentView.apply(app, parent);
        assertEquals("复诊提醒", ChatTest.text(shown, R.id.txt_title));
        assertEquals("请于周五上午复诊", ChatTest.text(shown, R.id.txt_message));
        // The pending intent's saved intent shows that tapping the notification opens the splash
        // screen.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    }
}
