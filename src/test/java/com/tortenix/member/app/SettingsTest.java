/*
 * Robolectric tests for the settings screens reached from the profile tab: reminder times,
 * feedback, device binding, the about page and the QR card. Each test signs in first and drives a
 * screen through clicks, popup lists and picker dialogs. It then checks toasts, list rows or
 * started intents, waiting with TestSupport.waitFor whenever a server reply is involved. The
 * reminder test reads the current times from the server before changing them and writes them back
 * before its final assertions, so the server ends unchanged even if those assertions fail.
 */
package com.tortenix.member.app;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tortenix.common.activity.EncodeActivity;
import com.tortenix.common.activity.ShowWebView;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.member.R;
import com.tortenix.member.TestSupport;
import com.tortenix.member.app.activity.AboutActivity;
import com.tortenix.member.app.activity.BandingDeviceActivity;
import com.tortenix.member.app.activity.FeedbackActivity;
import com.tortenix.member.app.activity.RemindSettingsActivity;
import com.tortenix.member.app.activity.TimeSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Every test needs a signed-in patient, because the screens read the patient id and call the
     * server with it.
     */
    @Before
    public void signIn() {
        TestSupport.signIn();
    }

    /**
     * Casts the found view to TextView, so an id naming any other kind of view fails with
     * ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for a fresh view for the position, with no recycled view, so rows can be
     * read even when the ListView has not laid them out.
     */
    private static String row(ListView lv, int position, int id) {
        return text(lv.getAdapter().getView(position, null, lv), id);
    }

    /**
     * Matches only the latest toast's exact text. A toast with the same text left from an earlier
     * step would satisfy the wait at once.
     */
    private static void waitToast(final String text) {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Same helper as in MineTest: it clicks an index in the latest popup's ListView, passing the
     * index as both position and id.
     */
    private static void pick(Activity a, int position) {
        ListView choices = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        choices.performItemClick(null, position, position);
    }

    @Test
    public void remindTimeChangedIsFollowedByTheNextReminders() {
        RemindSettingsActivity settings = Robolectric.buildActivity(RemindSettingsActivity.class).setup().get();
        final ListView lv = (ListView) settings.findViewById(R.id.lv_program);
        // The program list is filled after a server reply, so the test waits for the first row
        // before counting.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() > 0;
            }
        });
        // Seven rows mix section headers and items: row 0 is the drug header, row 2 a drug item,
        // row 3 the examination header and row 5 an examination item.
        assertEquals(7, lv.getAdapter().getCount());
        assertEquals("药品", row(lv, 0, R.id.tv_section_name));
        assertEquals("阿司匹林肠溶片", row(lv, 2, R.id.tv_item_name));
        assertEquals("检查", row(lv, 3, R.id.tv_section_name));
        assertEquals("血糖", row(lv, 5, R.id.tv_item_name));
        // Clicking a header row starts nothing, while clicking an item row starts the time setting
        // screen. That intent is reused below.
        lv.performItemClick(null, 0, 0);
        assertNull(shadowOf(settings).getNextStartedActivity());
        lv.performItemClick(null, 2, 2);
        Intent intent = shadowOf(settings).getNextStartedActivity();

        // Falls back to 0 when no patient id is stored.
        String pid = AppContext.get("key_patient_id", "0");
        // Saves the server's current time list for the reminder query that the final
        // UpdateRemindtime call writes back.
        String old = TestSupport.call(new String[]{"GetRemindtime", "PatientID", pid, "proType", "4", "times", "1",
                "Period", "1", "examineType", "0"}).get("List");
        // Building the screen from the clicked intent opens it with the same extras the click
        // passed. That makes the title show the program type and the item name.
        TimeSettingActivity times = Robolectric.buildActivity(TimeSettingActivity.class, intent).setup().get();
        Toolbar toolbar = (Toolbar) times.findViewById(R.id.common_toolbar);
        assertEquals("服药:阿司匹林肠溶片", toolbar.getTitle());
        final ListView lvTimes = (ListView) times.findViewById(R.id.lv_times);
        // The adapter is set only after the times load, so null means they have not loaded yet.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lvTimes.getAdapter() != null;
            }
        });
        assertEquals("07:30", row(lvTimes, 0, R.id.tv_time));
        lvTimes.performItemClick(null, 0, 0);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Setting 9:05 and pressing OK turns the 07:30 row into the zero-padded 09:05 at once,
        // before anything is saved.
        picker.updateTime(9, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("09:05", row(lvTimes, 0, R.id.tv_time));
        // Saving from the toolbar sends the new times, and the toast marks the server's reply.
        toolbar.getMenu().performIdentifierAction(R.id.item_addtion, 0);
        waitToast("更新成功");

        String today = DateUtil.getDateJustDate();
        // Today's reminders show whether the changed time replaced the old one in the generated
        // schedule.
        String reminds = TestSupport.call(new String[]{"GetRemind", "doDP", "1", "PatientID", pid, "doStatus", "-1",
                "startTime", today, "endTime", today}).get("List");
        // The old times are restored before the assertions, so a failing check still leaves the
        // server as it was.
        TestSupport.call(new String[]{"UpdateRemindtime", "ps", old});
        // [^}]* keeps each match inside one JSON object, so the time must belong to the same entry
        // as the drug name.
        assertTrue(reminds.matches(".*阿司匹林肠溶片[^}]*T09:05:00.*"));
        assertTrue(!reminds.matches(".*阿司匹林肠溶片[^}]*T07:30:00.*"));
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsTheSuggestion() {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // With nothing filled in, the submit is refused locally, so the toast is checked without
        // waiting.
        a.findViewById(R.id.btn_submit_opinion).performClick();
        assertEquals("请将信息补充完整", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.rl_satisfaction).performClick();
        // Chooses the third satisfaction entry, whose text then shows in tv_value.
        pick(a, 2);
        assertEquals("非常愿意", text(a.findViewById(android.R.id.content), R.id.tv_value));
        ((EditText) a.findViewById(R.id.et_input_suggestion)).setText("提醒很及时");
        // With a choice and some text, the submit goes to the server, so the success toast is
        // awaited.
        a.findViewById(R.id.btn_submit_opinion).performClick();
        waitToast("提交成功");
    }

    @Test
    public void bandingNeedsTypeAndSerial() {
        BandingDeviceActivity a = Robolectric.buildActivity(BandingDeviceActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_serial_num)).setText("BG-2024-0017");
        // A serial number alone, with no device type chosen, is refused.
        a.findViewById(R.id.btn_banding).performClick();
        assertEquals("请将信息填写完整", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.rl_device_type).performClick();
        pick(a, 1);
        assertEquals("血糖仪", text(a.findViewById(android.R.id.content), R.id.tv_type));
        ((EditText) a.findViewById(R.id.et_serial_num)).setText("");
        a.findViewById(R.id.btn_banding).performClick();
        assertEquals("请将信息填写完整", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_serial_num)).setText("BG-2024-0017");
        // Only with both filled does the request reach the server and give the success toast.
        a.findViewById(R.id.btn_banding).performClick();
        waitToast("绑定设备成功");
    }

    @Test
    public void aboutShowsVersionDisclaimerAndSite() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("关于我们", ((Toolbar) a.findViewById(R.id.common_toolbar)).getTitle());
        // tv_app_version is read from the content view, since the helper here takes a root View.
        assertEquals("V1.12", text(a.findViewById(android.R.id.content), R.id.tv_app_version));
        a.findViewById(R.id.rl_disclaimer).performClick();
        // Builds the web screen from the intent the disclaimer row started, then checks what its
        // WebView loaded.
        ShowWebView web = Robolectric.buildActivity(ShowWebView.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The WebView is taken as the second child of common_root, so this line depends on that
        // layout order.
        android.webkit.WebView page = (android.webkit.WebView) ((ViewGroup) web.findViewById(R.id.common_root)).getChildAt(1);
        assertEquals("file:///android_asset/auth_member.html", shadowOf(page).getLastLoadedUrl());
        a.findViewById(R.id.rl_offical_website).performClick();
        // The website row hands the address to another app with an ACTION_VIEW intent instead of
        // opening the in-app web screen.
        Intent site = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.site-two.example", site.getDataString());
    }

    @Test
    public void qrCardShowsThePatientIdAsQrCode() throws Exception {
        // The same patient id that MineFragment puts in ENCODE_DATA; it falls back to 0 if none is
        // stored.
        String pid = AppContext.get("key_patient_id", "0");
        // the intent MineFragment starts for 我的二维码
        Intent intent = new Intent("com.tortenix.common.ENCODE").putExtra("ENCODE_TYPE", "TEXT_TYPE")
                .putExtra("ENCODE_DATA", pid);
        // Resolving the implicit action through the package manager shows that the manifest maps
        // it to EncodeActivity.
        assertEquals(EncodeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        EncodeActivity a = Robolectric.buildActivity(EncodeActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) a.findViewById(R.id.common_root);
        // Child 2 of the root shows the encoded text and child 1 holds the QR image.
        assertEquals(pid, ((TextView) root.getChildAt(2)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) root.getChildAt(1)).getDrawable()).getBitmap();
        // Copies every pixel as an ARGB int in row order, so a bitmap W wide and H high gives W*H
        // values for RGBLuminanceSource.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Decoding the shown bitmap with ZXing must give the patient id back, so the image has to
        // be a readable QR code, not just any picture.
        assertEquals(pid, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
    }
}
