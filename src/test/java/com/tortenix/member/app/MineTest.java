/*
 * Robolectric tests for the signed-in patient's profile tab and the profile editor screen. Each
 * test builds MainActivity or UserInfoActivity after TestSupport.signIn. It then clicks rows,
 * popup lists and date dialogs, and checks the intents started, the texts shown, the JSON saved
 * under key_patient_info and the server's record. mineTab fills the field m, and the row tests
 * read started intents from its shadow, so mineTab must run before any click. The upload test
 * changes the server's patient record and writes the original values back in a finally block, so
 * later tests see the same profile.
 */
package com.tortenix.member.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.tortenix.common.activity.ShowWebView;
import com.tortenix.common.bean.PatientInfoBean;
import com.tortenix.member.R;
import com.tortenix.member.TestSupport;
import com.tortenix.member.app.activity.AboutActivity;
import com.tortenix.member.app.activity.BandingDeviceActivity;
import com.tortenix.member.app.activity.FeedbackActivity;
import com.tortenix.member.app.activity.HealthFilesActivity;
import com.tortenix.member.app.activity.MainActivity;
import com.tortenix.member.app.activity.PasswordActivity;
import com.tortenix.member.app.activity.RemindSettingsActivity;
import com.tortenix.member.app.activity.UserInfoActivity;
import com.tortenix.member.app.fragment.MineFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Runs before every test, so the names, ids and profile fields asserted below are those of the
     * session TestSupport.signIn sets up.
     */
    @Before
    public void signIn() {
        TestSupport.signIn();
    }

    /**
     * Set by mineTab. Tests read the intents it started from its shadow, so it is only meaningful
     * after mineTab has run.
     */
    private MainActivity m;

    /** The mine tab's view (the home tab, hidden, has a row of the same id). */
    private View mineTab() {
        // setup() takes the activity through create, start and resume so its fragments exist.
        // changeTab(3) selects the fourth tab, which StartTest shows to be the mine tab.
        m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.changeTab(3);
        // Idling the main looper runs the pending tab switch, so the fragment below has a view
        // before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by type instead of calling findViewById on the activity, because
        // the hidden home tab holds a row with the same id that the activity lookup could return.
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView();
            }
        }
        // Fails the test at once when no MineFragment is attached, rather than later on a null
        // view.
        throw new AssertionError("no mine tab");
    }

    /**
     * Searches the activity's whole window, including its toolbar, by handing the decor view to
     * ChatTest.text.
     */
    private static String text(Activity a, int id) {
        return ChatTest.text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void mineTabShowsPatientAndDoctorAndItsRowsOpenTheirScreens() {
        View mine = mineTab();
        assertEquals("张伟", ChatTest.text(mine, R.id.tv_name));
        assertEquals("主管医生：王建国", ChatTest.text(mine, R.id.tv_doctor));
        // Each row holds a view id and the expected activity class. Web rows add the expected
        // title extra and the part of the URL after m=, for example MLogin&a=myorder for the order
        // row.
        Object[][] rows = {{R.id.rl_userinfo, UserInfoActivity.class}, {R.id.rl_health_record, HealthFilesActivity.class},
                {R.id.rl_message_remind, RemindSettingsActivity.class}, {R.id.rl_modify_pwd, PasswordActivity.class},
                {R.id.rl_option_feedback, FeedbackActivity.class}, {R.id.rl_about_us, AboutActivity.class},
                {R.id.rl_bind_devices, BandingDeviceActivity.class}, {R.id.rl_my_order_form, ShowWebView.class,
                "我的订单", "MLogin&a=myorder"}, {R.id.rl_buy_service, ShowWebView.class, "购买服务", "MService&a=servicecode"}};
        for (Object[] row : rows) {
            // Each click is matched against exactly the intent it started, because
            // getNextStartedActivity removes that intent from the queue. A row that starts nothing
            // gives null and fails on getComponent.
            mine.findViewById((Integer) row[0]).performClick();
            Intent next = shadowOf(m).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            // Only the three- and four-element web rows check key_title and key_url.
            if (row.length > 2) {
                assertEquals(row[2], next.getStringExtra("key_title"));
                // The expected URL is the fixed prefix, then row[3], then &PatientInfoID=1. For
                // the service row that gives m=MService&a=servicecode&PatientInfoID=1.
                assertEquals("http://www.health-portal.example/index.php?g=Mpage&m=" + row[3] + "&PatientInfoID=1",
                        next.getStringExtra("key_url"));
            }
        }
        // The QR card row starts an implicit intent by action instead of by component, so it is
        // checked on its own. Its ENCODE_DATA extra is the patient id as text.
        mine.findViewById(R.id.rl_my_qrcard).performClick();
        Intent qr = shadowOf(m).getNextStartedActivity();
        assertEquals("com.tortenix.common.ENCODE", qr.getAction());
        assertEquals("1", qr.getStringExtra("ENCODE_DATA"));
    }

    @Test
    public void contactServiceDialsTheOrganizationOrTheFixedNumber() {
        View mine = mineTab();
        // The first click dials the number the test server returns for the organisation.
        mine.findViewById(R.id.rl_contract_service).performClick();
        assertEquals("tel:400-820-1234", dialled(m));
        // Pointing key_server_domain at an address the test expects nothing to answer on makes the
        // same click fall back to the fixed number.
        AppContext.set("key_server_domain", "http://127.0.0.1:1");
        mine.findViewById(R.id.rl_contract_service).performClick();
        assertEquals("tel:000-00000000", dialled(m));
    }

    /**
     * Uses StartTest.nextIntent, which waits, because the dial intent can start only after a
     * server reply. It checks for a dial action and returns the tel: URI string.
     */
    private static String dialled(Activity m) {
        Intent dial = StartTest.nextIntent(m);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial.getDataString();
    }

    @Test
    public void userInfoPicksAndSavesTheProfileWithThePictureUploadedByFtp() throws Exception {
        // Points the stored server address at the local machine before the screen is built, so the
        // picture upload goes to the test server.
        AppContext.set("key_server_ip", "127.0.0.1");
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("张伟", text(a, R.id.et_name));
        assertEquals("男", text(a, R.id.tv_gender));
        assertEquals("1956-04-12", text(a, R.id.tv_birthday));
        assertEquals("北京市朝阳区", text(a, R.id.et_area));
        assertEquals("老张", text(a, R.id.et_nickname));

        // pick(a, 1) takes the second entry of the gender popup. It shows as the second gender
        // text and is saved as PatientSex 2, as checked below.
        a.findViewById(R.id.rl_gender).performClick();
        pick(a, 1);
        assertEquals("女", text(a, R.id.tv_gender));
        a.findViewById(R.id.rl_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May. The field then shows 1956-5-20,
        // with no zero padding.
        date.updateDate(1956, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button handler is dispatched through the main looper, so idling runs the
        // date callback before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1956-5-20", text(a, R.id.tv_birthday));
        ((EditText) a.findViewById(R.id.et_nickname)).setText("张老师");

        // The second avatar entry opens a picker for result. The test answers it with a three-byte
        // temp file so the uploaded size can be checked later.
        a.findViewById(R.id.rl_avatar).performClick();
        pick(a, 1);
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        File picture = File.createTempFile("avatar", ".jpg");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{1, 2, 3});
        out.close();
        // Delivers the file URI to the activity's result handler, just as if a gallery had
        // returned it.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ((Toolbar) a.findViewById(R.id.common_toolbar)).getMenu().performIdentifierAction(R.id.item_addtion, 0);
        // The toolbar action saves the profile. Waiting for the success toast ensures the save has
        // finished before the stored JSON is read.
        StartTest.waitToast("用户信息更新成功");
        final PatientInfoBean stored = new Gson().fromJson(AppContext.get("key_patient_info", ""), PatientInfoBean.class);
        try {
            assertEquals("2", stored.getPatientSex());
            // The birthday is saved in the unpadded date form with a T00:00:00 time suffix
            // appended.
            assertEquals("1956-5-20T00:00:00", stored.getBirthday());
            assertEquals("张老师", stored.getNickname());
            // Polls the FTP root of the test server until the uploaded file has the three bytes
            // written above, because the upload can finish after the toast.
            TestSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return new File(TestSupport.server().getFtpRoot(), "UploadHeadPortrait/" + stored.getPicturePath()).length() == 3;
                }
            });
            // Pulls PicturePath out of the server's raw PatientInfo JSON with a regex and compares
            // it with the locally stored path. This shows that the server record names the
            // uploaded file.
            assertEquals(stored.getPicturePath(), TestSupport.call(new String[]{"GetPatientInfo", "PatientID", "1"})
                    .get("PatientInfo").replaceAll(".*\"PicturePath\":\"([^\"]*)\".*", "$1"));
        } finally {
            // Writes back the original gender, birthday, nickname and an empty picture even when
            // an assertion fails, so tests run later see the starting profile.
            TestSupport.call(new String[]{"UpdatePatientInfo", "PatientID", "1", "PatientSex", "1", "Birthday", "1956-04-12",
                    "Nickname", "老张", "PicturePath", ""});
        }
    }

    @Test
    public void userInfoWithNothingStoredStillTakesThePicks() {
        // An empty stored profile makes the screen open with no data. The test checks that both
        // pickers still work from that state.
        AppContext.set("key_patient_info", "");
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        a.findViewById(R.id.rl_gender).performClick();
        pick(a, 1);
        a.findViewById(R.id.rl_birthday).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("女", text(a, R.id.tv_gender));
        // OK was pressed without changing the date, so the dialog had opened on 1970-1-1 when no
        // birthday was stored.
        assertEquals("1970-1-1", text(a, R.id.tv_birthday));
    }

    /**
     * Reads the most recent popup window of the application, whose content view must be a
     * ListView. The same index is passed as position and as id, for example 1 for the second
     * choice.
     */
    private static void pick(Activity a, int position) {
        ListView choices = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        choices.performItemClick(null, position, position);
    }
}
