/*
 * Robolectric tests of the health-record screens, run against the server that TestSupport starts.
 * The screens covered are patient info, first diagnosis, the past-illness and family-illness
 * lists, diagnosis records with pictures, treatment schemes and the health-files menu. Each test
 * signs in the seed patient and drives a screen with clicks, popups, option wheels, date dialogs
 * and results passed between activities. It then checks what the screen shows, what AppContext
 * stores and what the server returns. Every test that changes server data writes the old data back
 * in a finally block, so all tests can share one server in any order.
 */
package com.tortenix.member.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tortenix.common.bean.DiagnosesBean;
import com.tortenix.common.widget.PhotoView;
import com.tortenix.member.R;
import com.tortenix.member.TestSupport;
import com.tortenix.member.app.activity.AddDiagnosesActivity;
import com.tortenix.member.app.activity.AddFamilyIllnActivity;
import com.tortenix.member.app.activity.AddIllnessActivity;
import com.tortenix.member.app.activity.DiagnosesInfoActivity;
import com.tortenix.member.app.activity.DiagnosesRecordActivity;
import com.tortenix.member.app.activity.ExceptionIndexActivity;
import com.tortenix.member.app.activity.FamilyIllnessActivity;
import com.tortenix.member.app.activity.FirstDiagnoseActivity;
import com.tortenix.member.app.activity.HealthFilesActivity;
import com.tortenix.member.app.activity.InputActivity;
import com.tortenix.member.app.activity.ListScheduleActivity;
import com.tortenix.member.app.activity.PatientInfoActivity;
import com.tortenix.member.app.activity.PatientRemarkDesActivity;
import com.tortenix.member.app.activity.PreviosIllHistoryActivity;
import com.tortenix.member.app.activity.SchemeListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tortenix.member.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HealthFilesTest {
    /**
     * Id of the signed-in patient, read in signIn and used by list and by the direct server calls.
     */
    private String pid;

    @Before
    public void signIn() {
        TestSupport.signIn();
        // Sets the host that picture uploads go to. The upload-failure test replaces it with a
        // port where nothing listens.
        AppContext.set("key_server_ip", "127.0.0.1");
        // The fallback "0" is used when no id is stored.
        pid = AppContext.get("key_patient_id", "0");
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void click(View v, int id) {
        v.findViewById(id).performClick();
    }

    /**
     * Robolectric removes the started intent as it returns it, so each call reports the next
     * screen the activity started.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A new row view on every call, so a recycled view cannot carry over another row's text.
     */
    private static String row(ListView lv, int position, int id) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    private static void waitCount(final ListView lv, final int n) {
        // The adapter is checked for null first because the list may not have an adapter yet when
        // the wait begins.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
    }

    private static void waitToast(final String text) {
        // Only the most recent toast is compared.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Fires the toolbar's item_addtion action. Most screens here use it to save; the record detail
     * screen uses it to open the edit screen.
     */
    private static void save(Activity a) {
        ((Toolbar) a.findViewById(R.id.common_toolbar)).getMenu().performIdentifierAction(R.id.item_addtion, 0);
    }

    /** Picks a row of the latest WPopupWindow list. */
    private static void popup(Activity a, int position) {
        // Treats the latest popup's content view as a ListView and taps the row at position, with
        // the row index used as its id.
        ListView l = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        l.performItemClick(null, position, position);
    }

    private static NumberPicker wheel(View v) {
        // Depth-first search for the first NumberPicker below the view, returning null when there
        // is none. The loop does not look inside a NumberPicker, so the picker itself is returned
        // rather than one of its children.
        for (int i = 0; v instanceof ViewGroup && !(v instanceof NumberPicker) && i < ((ViewGroup) v).getChildCount(); i++) {
            NumberPicker p = wheel(((ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return v instanceof NumberPicker ? (NumberPicker) v : null;
    }

    /** Turns the latest OptionPicker's wheel to index and confirms. */
    private static void option(int index) {
        // The latest dialog is taken to be the OptionPicker's AlertDialog, and the first
        // NumberPicker in it is its wheel.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        wheel(d.getWindow().getDecorView()).setValue(index);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the confirm posted, so the chosen value is on screen before the
        // test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void date(int year, int month0, int day) {
        // month0 counts from zero, as DatePickerDialog does, so 4 picks the fifth month, which the
        // screens show as 5.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month0, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen `from` started for result, running. */
    private static <T extends Activity> T result(Activity from, Class<T> cls) {
        // Takes the next for-result start, checks its target class, and builds that screen from
        // the same intent so it receives the extras.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started.intent).setup().get();
    }

    private static void deliver(Activity from, Activity to) {
        // The child screen must have finished itself before its result code and data are passed to
        // the parent's onActivityResult, as if the child had closed.
        assertTrue(to.isFinishing());
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    private String list(String method) {
        // Asks the server for a list for the signed-in patient with DoctorID 0. The "List" value
        // is a JSON array as text, and the tests below expect "[]" when it is empty.
        return TestSupport.call(new String[]{method, "PatientID", pid, "DoctorID", "0"}).get("List");
    }

    /** Picks 女 and 1957-5-3 in the patient-info screen and checks that both show. */
    private void pickFemaleBornMay1957(PatientInfoActivity a) {
        // Popup row 1 is the second gender option. In the date dialog, month index 4 is shown as
        // month 5 with no leading zero.
        click(a, R.id.rl_basic_info_gender);
        popup(a, 1);
        click(a, R.id.rl_basic_info_birthday);
        date(1957, 4, 3);
        assertEquals("女", text(a, R.id.tv_basic_gender));
        assertEquals("1957-5-3", text(a, R.id.tv_basic_birthday));
    }

    /**
     * Checks the profile loaded from the stored copy, then the remark screen: it refuses to save
     * while one field is empty and returns both fields once they are filled. Saving must then
     * write the new sex, birthday, nickname and remark both to the stored copy in AppContext and
     * to the server.
     */
    @Test
    public void patientInfoNeedsBothRemarkFieldsAndSaveChangesStoredCopy() {
        final PatientInfoActivity a = Robolectric.buildActivity(PatientInfoActivity.class).setup().get();
        assertEquals("张伟", text(a, R.id.et_name));
        assertEquals("男", text(a, R.id.tv_basic_gender));
        assertEquals("1956-04-12", text(a, R.id.tv_basic_birthday));
        pickFemaleBornMay1957(a);

        click(a, R.id.rl_patient_remark_des);
        final PatientRemarkDesActivity r = result(a, PatientRemarkDesActivity.class);
        // Waits until the remark screen has filled its nickname from the stored profile, so the
        // edits below are not overwritten.
        waitFor(() -> "老张".equals(text(r, R.id.et_patient_remark_name)));
        ((EditText) r.findViewById(R.id.et_patient_des)).setText("");
        save(r);
        // With the description empty, the screen shows the fill-everything-in toast and stays
        // open.
        assertEquals("请将信息填写完整", ShadowToast.getTextOfLatestToast());
        assertFalse(r.isFinishing());
        ((EditText) r.findViewById(R.id.et_patient_remark_name)).setText("张老师");
        ((EditText) r.findViewById(R.id.et_patient_des)).setText("高血压十年");
        save(r);
        deliver(a, r);
        // The returned nickname appears on the patient-info row.
        assertEquals("张老师", text(a, R.id.tv_patient_remark_des));

        save(a);
        try {
            waitToast("保存成功");
            String stored = AppContext.get("key_patient_info", "");
            String server = TestSupport.call(new String[]{"GetPatientInfo", "PatientID", pid}).get("PatientInfo");
            for (String s : new String[]{stored, server}) {
                // Both copies must store the female pick as PatientSex "2" and hold the new
                // nickname and remark.
                assertTrue(s, s.contains("\"PatientSex\":\"2\"") && s.contains("\"Nickname\":\"张老师\"")
                        && s.contains("\"Remark\":\"高血压十年\""));
            }
            // The stored copy keeps the unpadded date form shown on screen, while the server
            // returns the month and day with leading zeros.
            assertTrue(stored.contains("\"Birthday\":\"1957-5-3T00:00:00\""));
            assertTrue(server.contains("\"Birthday\":\"1957-05-03T00:00:00\""));
        } finally {
            // Puts the seed profile back even when an assertion above fails.
            TestSupport.call(new String[]{"UpdatePatientInfo", "PatientID", pid, "PatientSex", "1", "Birthday", "1956-04-12",
                    "Nickname", "老张", "remark", ""});
        }
    }

    @Test
    public void patientInfoWithNothingStoredStillTakesThePicks() {
        // With an empty stored profile, the screen must still open and accept the gender and date
        // picks and a remark result. The remark result is passed in directly through
        // receiveResult, without building the remark screen.
        AppContext.set("key_patient_info", "");
        PatientInfoActivity a = Robolectric.buildActivity(PatientInfoActivity.class).setup().get();
        pickFemaleBornMay1957(a);
        click(a, R.id.rl_patient_remark_des);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("nickname", "张老师").putExtra("des", "高血压十年"));
        assertEquals("张老师", text(a, R.id.tv_patient_remark_des));
    }

    @Test
    public void firstDiagnoseLoadsSavesAfterTheLoadAndOpensHistories() {
        final FirstDiagnoseActivity a;
        // Holding the server object's lock holds back the first load while the screen is built and
        // save is clicked, so the click comes before any data has arrived.
        synchronized (TestSupport.server()) { // the stand-in answers the load only after this click
            a = Robolectric.buildActivity(FirstDiagnoseActivity.class).setup().get();
            click(a, R.id.btn_save);
        }
        waitFor(() -> text(a, R.id.et_allergic).length() > 0);
        // The early click produced no toast, so nothing was saved before the load.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("原发性高血压2级；2型糖尿病", text(a, R.id.et_patient_diagnose));
        assertEquals("MZ20230815001", text(a, R.id.et_clinic_num));
        ((EditText) a.findViewById(R.id.et_allergic)).setText("青霉素、磺胺类过敏");
        click(a, R.id.btn_save);
        try {
            waitToast("保存成功");
            String saved = TestSupport.call(new String[]{"GetFirstDiagnose", "PatientID", pid}).get("FirstDiagnose");
            // The saved record also keeps a value that was loaded from the server and not edited,
            // so the save sends the whole record and not only the edited field.
            assertTrue(saved.contains("青霉素、磺胺类过敏") && saved.contains("ZY20230456"));
        } finally {
            // Puts the seed allergy back whatever happened above.
            TestSupport.call(new String[]{"SaveFirstDiagnose", "PatientID", pid, "irritability", "青霉素过敏"});
        }

        // The two history rows open the past-illness list and the family-illness list.
        click(a, R.id.rl_illness_history);
        assertEquals(PreviosIllHistoryActivity.class.getName(), started(a));
        click(a, R.id.rl_family_ill_history);
        assertEquals(FamilyIllnessActivity.class.getName(), started(a));
    }

    @Test
    public void pastIllnessAddedDeletedAndEmptiedListSaved() {
        // The server's list is read first so the finally block can write it back exactly.
        String old = list("GetIllhistory");
        ActivityController<PreviosIllHistoryActivity> c = Robolectric.buildActivity(PreviosIllHistoryActivity.class).setup();
        PreviosIllHistoryActivity a = c.get();
        ListView lv = (ListView) a.findViewById(R.id.lv_illness);
        // The seed data has two illnesses. The first is shown with its date unpadded and its
        // outcome text.
        waitCount(lv, 2);
        assertEquals("高血压", row(lv, 0, R.id.tv_diseases_title));
        assertEquals("2015-3-1", row(lv, 0, R.id.tv_comfirmed_time));
        assertEquals("好转", row(lv, 0, R.id.tv_lapse_to));

        click(a, R.id.btn_add_illness);
        AddIllnessActivity add = result(a, AddIllnessActivity.class);
        click(add, R.id.rl_illness_name);
        option(2);
        click(add, R.id.rl_confirmed_time);
        // A confirmed date in the next year is refused with a toast and leaves the field empty.
        date(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        assertEquals("请正确输入日期", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(add, R.id.tv_comfirmed_time));
        click(add, R.id.rl_confirmed_time);
        // Month index 1 is shown as month 2.
        date(2020, 1, 5);
        click(add, R.id.rl_lapse_to);
        option(3);
        click(add, R.id.btn_submit);
        deliver(a, add);
        // The new illness is added at the end, as row 2.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("冠心病", row(lv, 2, R.id.tv_diseases_title));
        assertEquals("2020-2-5", row(lv, 2, R.id.tv_comfirmed_time));
        assertEquals("恶化", row(lv, 2, R.id.tv_lapse_to));
        // Clicking the delete button on a newly built view for row 0 removes the first seeded
        // illness from the adapter.
        click(lv.getAdapter().getView(0, null, lv), R.id.btn_delete);
        assertEquals(2, lv.getAdapter().getCount());
        try {
            // The list is written to the server when the screen goes away; the pause alone below
            // shows the pause is enough. The server must then hold the added illness and not the
            // deleted one.
            c.pause().stop().destroy();
            waitFor(() -> list("GetIllhistory").contains("冠心病"));
            assertFalse(list("GetIllhistory").contains("高血压"));

            c = Robolectric.buildActivity(PreviosIllHistoryActivity.class).setup();
            lv = (ListView) c.get().findViewById(R.id.lv_illness);
            waitCount(lv, 2);
            // Two deletes at row 0 empty the list, and pausing must then save "[]" rather than
            // skip the save.
            click(lv.getAdapter().getView(0, null, lv), R.id.btn_delete);
            click(lv.getAdapter().getView(0, null, lv), R.id.btn_delete);
            c.pause();
            waitFor(() -> "[]".equals(list("GetIllhistory")));
        } finally {
            // Writes back the list read at the start; the ps parameter takes the JSON array text.
            TestSupport.call(new String[]{"SaveIll", "ps", old});
        }
    }

    @Test
    public void familyIllnessAddedDeletedAndEmptiedListSaved() {
        String old = list("GetFamilyIll");
        ActivityController<FamilyIllnessActivity> c = Robolectric.buildActivity(FamilyIllnessActivity.class).setup();
        FamilyIllnessActivity a = c.get();
        ListView lv = (ListView) a.findViewById(R.id.lv_illness);
        waitCount(lv, 1);
        assertEquals("高血压", row(lv, 0, R.id.tv_diseases_title));
        assertEquals("父亲", row(lv, 0, R.id.tv_relation));
        // The confirmed age is an editable field inside each row.
        assertEquals("55", row(lv, 0, R.id.et_confirmed_age));

        click(a, R.id.btn_add_illness);
        AddFamilyIllnActivity add = result(a, AddFamilyIllnActivity.class);
        click(add, R.id.rl_relation);
        option(3);
        click(add, R.id.rl_illness_name);
        // The saved record below shows these two wheel picks as Relation "3" and IllnessID "14".
        option(0);
        ((EditText) add.findViewById(R.id.et_confirmed_age)).setText("3");
        click(add, R.id.btn_submit);
        deliver(a, add);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("先天性心脏病", row(lv, 1, R.id.tv_diseases_title));
        assertEquals("子女", row(lv, 1, R.id.tv_relation));
        // Builds row 0, then rebinds that same view to row 1, as the ListView does while
        // scrolling. Typing 4 into it must change only row 1's age and leave row 0 at its loaded
        // age, so an edit follows the row the view now shows.
        View recycled = lv.getAdapter().getView(0, null, lv);
        lv.getAdapter().getView(1, recycled, lv);
        ((EditText) recycled.findViewById(R.id.et_confirmed_age)).setText("4");
        assertEquals("55", row(lv, 0, R.id.et_confirmed_age));
        assertEquals("4", row(lv, 1, R.id.et_confirmed_age));
        // The seeded row is deleted, so the saved list must hold only the new illness with the
        // edited age.
        click(lv.getAdapter().getView(0, null, lv), R.id.btn_delete);
        try {
            c.pause().stop().destroy();
            waitFor(() -> list("GetFamilyIll").contains("先天性心脏病"));
            String saved = list("GetFamilyIll");
            assertTrue(saved, saved.contains("\"IllnessID\":\"14\"") && saved.contains("\"Relation\":\"3\"")
                    && saved.contains("\"Age\":\"4\"") && !saved.contains("高血压"));

            c = Robolectric.buildActivity(FamilyIllnessActivity.class).setup();
            lv = (ListView) c.get().findViewById(R.id.lv_illness);
            waitCount(lv, 1);
            // Deleting the only row empties the list, and pausing alone must still save "[]".
            click(lv.getAdapter().getView(0, null, lv), R.id.btn_delete);
            c.pause();
            waitFor(() -> "[]".equals(list("GetFamilyIll")));
        } finally {
            // Writes back the family list read at the start.
            TestSupport.call(new String[]{"SaveFamilyIll", "ps", old});
        }
    }

    @Test
    public void illnessListsPausedBeforeTheirLoadLeaveTheServersList() throws Exception {
        // A screen paused before its first load has answered must not write its still-empty list
        // over the server's list. Both illness screens are checked in turn.
        String[] methods = {"GetIllhistory", "GetFamilyIll"};
        Class<?>[] screens = {PreviosIllHistoryActivity.class, FamilyIllnessActivity.class};
        for (int i = 0; i < 2; i++) {
            String old = list(methods[i]);
            ActivityController<? extends Activity> c;
            synchronized (TestSupport.server()) { // the stand-in answers the load only after the pause
                // setup and pause both run while the lock holds the load back, so the pause comes
                // before any data.
                c = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().pause();
            }
            // The seeded counts are two past illnesses and one family illness. Waiting for them
            // confirms the load did arrive after the pause.
            waitCount((ListView) c.get().findViewById(R.id.lv_illness), i == 0 ? 2 : 1);
            Thread.sleep(300); // a save sent at the pause would have landed by now
            assertEquals(old, list(methods[i]));
        }
    }

    /** The media provider: a picked image's file path in the DATA column. */
    public static class Media extends ContentProvider {
        /**
         * The file path returned for every query, set by the test before each gallery result.
         */
        static String path;

        public boolean onCreate() { return true; }

        /**
         * Answers any query with one row holding path in the DATA column, so a content Uri from
         * the gallery resolves to that file.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        /** MediaStore.scanFile, asked when the camera intent starts: the file's Uri stays its Uri. */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            // Returns the given path as a file Uri under EXTRA_STREAM.
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }

        /**
         * The provider operations the tests do not use return null or 0.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Pictures are laid out in two rows of views, so the total across both rows is the number of
     * pictures added.
     */
    private static int pictures(Activity a) {
        return ((LinearLayout) a.findViewById(R.id.ll_picture_1)).getChildCount()
                + ((LinearLayout) a.findViewById(R.id.ll_picture_2)).getChildCount();
    }

    @Test
    public void diagnosisNeedsDateAndRemarkTakesSixPicturesUploadsThemAndIsDeleted() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        // Marks external storage as mounted for the screen's picture files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final AddDiagnosesActivity a = Robolectric.buildActivity(AddDiagnosesActivity.class).setup().get();
        click(a, R.id.rl_time);
        date(2024, 4, 6);
        save(a);
        // A date without a remark is refused with the fill-in toast.
        assertEquals("请将信息补充完整", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_info)).setText("复查：眼底检查正常");

        File dir = Files.createTempDirectory("gallery").toFile();
        for (int i = 0; i < 6; i++) {
            click(a, R.id.rl_upload_pic);
            // The first picture comes from the camera (popup row 0) and the rest from the gallery
            // (row 1).
            popup(a, i == 0 ? 0 : 1);
            ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
            File f;
            if (i == 0) {
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
                // A cancelled camera result must not add a picture. The camera is then opened
                // again.
                shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
                assertEquals(0, pictures(a));
                click(a, R.id.rl_upload_pic);
                popup(a, 0);
                pick = shadowOf(a).getNextStartedActivityForResult();
                // The camera would write to the place EXTRA_OUTPUT points to, so the test writes
                // that file itself.
                f = new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            } else {
                assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
                f = new File(dir, "p" + i + ".jpg");
                Media.path = f.getAbsolutePath();
            }
            // Each picture holds different bytes, so the upload check below can match each one by
            // its index.
            Files.write(f.toPath(), ("picture " + i).getBytes("UTF-8"));
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/" + i)));
            // Each result adds exactly one picture.
            assertEquals(i + 1, pictures(a));
        }
        // With six pictures, three are in the second row, so the first row holds the other three.
        assertEquals(3, ((LinearLayout) a.findViewById(R.id.ll_picture_2)).getChildCount());
        // A seventh pick is refused with the six-picture toast and opens no picker.
        click(a, R.id.rl_upload_pic);
        popup(a, 1);
        assertEquals("一次最多上传六张图片，请删除部分图片再添加", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        save(a);
        try {
            // The screen closes once the record and its pictures have been saved.
            waitFor(() -> a.isFinishing());
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
            DiagnosesBean saved = null;
            for (DiagnosesBean b : new Gson().fromJson(list("GetDiagnosehistory"), DiagnosesBean[].class)) {
                if ("复查：眼底检查正常".equals(b.getRemark())) saved = b;
            }
            // The picked month index 4 is stored as the fifth month, with leading zeros.
            assertTrue(saved.getInsert_date().startsWith("2024-05-06"));
            // FilePath joins the six uploaded file names with ";" in the order the pictures were
            // added.
            String[] names = saved.getFilePath().split(";");
            assertEquals(6, names.length);
            String base = AppContext.get("key_server_domain", "") + "/ftproot/Diagnosehistory/";
            for (int i = 0; i < 6; i++) {
                // Each name is read back from the server's ftproot Diagnosehistory folder and must
                // hold the bytes written for that index, which checks both the content and the
                // order.
                InputStream in = new URL(base + names[i]).openStream();
                byte[] got = new byte[64];
                int n = in.read(got);
                in.close();
                assertEquals("picture " + i, new String(got, 0, n, "UTF-8"));
            }

            // Opening the saved record for editing must show the edit title, the padded date, the
            // sixth picture as the third view of the second row, and a visible delete button,
            // which removes the record.
            Intent edit = new Intent().putExtra("diagnose", saved);
            AddDiagnosesActivity e = Robolectric.buildActivity(AddDiagnosesActivity.class, edit).setup().get();
            assertEquals("修改诊疗记录", ((Toolbar) e.findViewById(R.id.common_toolbar)).getTitle());
            assertEquals("2024-05-06", text(e, R.id.tv_check_time));
            assertEquals(names[5], ((PhotoView) ((LinearLayout) e.findViewById(R.id.ll_picture_2)).getChildAt(2)).getImgPath());
            assertEquals(View.VISIBLE, e.findViewById(R.id.btn_delete).getVisibility());
            click(e, R.id.btn_delete);
            waitToast("删除成功");
            assertTrue(e.isFinishing());
            assertFalse(list("GetDiagnosehistory").contains("复查：眼底检查正常"));
        } finally { // a record left by a failure is deleted
            for (DiagnosesBean b : new Gson().fromJson(list("GetDiagnosehistory"), DiagnosesBean[].class)) {
                if ("复查：眼底检查正常".equals(b.getRemark())) TestSupport.call(new String[]{"DeleteDiagnosehistory", "ID", b.getId()});
            }
        }
    }

    @Test
    public void diagnosisWhosePictureUploadFailsSaysSo() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        // The record date and remark are filled in and one gallery picture is added, so only the
        // upload can fail.
        AppContext.set("key_server_ip", "127.0.0.1:1"); // no FTP server there
        final AddDiagnosesActivity a = Robolectric.buildActivity(AddDiagnosesActivity.class).setup().get();
        click(a, R.id.rl_time);
        date(2024, 4, 7);
        ((EditText) a.findViewById(R.id.et_info)).setText("复查：图片未传");
        click(a, R.id.rl_upload_pic);
        popup(a, 1);
        File f = File.createTempFile("picture", ".jpg");
        Files.write(f.toPath(), "picture".getBytes("UTF-8"));
        Media.path = f.getAbsolutePath();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        save(a);
        try {
            waitFor(() -> a.isFinishing());
            // The screen still closes, but its last toast reports that the picture upload failed.
            assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
        } finally {
            for (DiagnosesBean b : new Gson().fromJson(list("GetDiagnosehistory"), DiagnosesBean[].class)) {
                if ("复查：图片未传".equals(b.getRemark())) TestSupport.call(new String[]{"DeleteDiagnosehistory", "ID", b.getId()});
            }
        }
    }

    @Test
    public void illnessInfoShowsFieldsMissingFromTheRecordsAsEmpty() {
        // Signs in a second patient who has no doctor and saves only a diagnosis for that patient,
        // so the other first-diagnosis fields are missing.
        TestSupport.signIn(TestSupport.NO_DOCTOR_PATIENT);
        TestSupport.call(new String[]{"SaveFirstDiagnose", "PatientID", AppContext.get("key_patient_id", "0"),
                "diagnose", "2型糖尿病"});
        Map<?, ?> patient = new Gson().fromJson(AppContext.get("key_patient_info", ""), Map.class);
        // The ID-card field is removed from the stored profile, so that screen field has no value
        // to show.
        patient.remove("CredNO");
        AppContext.set("key_patient_info", new Gson().toJson(patient));
        final DiagnosesRecordActivity a = Robolectric.buildActivity(DiagnosesRecordActivity.class).setup().get();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(0);
        // Waiting until the diagnosis shows confirms that the illness-info page has loaded. Every
        // field missing from the records must then show as an empty text.
        waitFor(() -> text(a, R.id.tv_diagnoses).equals("2型糖尿病"));
        for (int id : new int[]{R.id.et_id_card, R.id.et_clinic_num, R.id.et_inpatient_num, R.id.tv_previous_allergic_history}) {
            assertEquals("", text(a, id));
        }
        // The patient-info screen also shows the missing ID card as empty.
        assertEquals("", text(Robolectric.buildActivity(PatientInfoActivity.class).setup().get(), R.id.et_id_card));
    }

    @Test
    public void schemesUnderCurrentAndPastHeaders() {
        SchemeListActivity a = Robolectric.buildActivity(SchemeListActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.lv_scheme);
        // Four rows: a header, the current scheme, a header, then one past scheme.
        waitCount(lv, 4);
        assertEquals("当前方案", row(lv, 0, R.id.tv_section));
        assertEquals("高血压合并2型糖尿病管理方案", row(lv, 1, R.id.tv_scheme_name));
        // A scheme row hides its section text, and only the header rows show one.
        assertEquals(View.GONE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_section).getVisibility());
        assertEquals("历史方案", row(lv, 2, R.id.tv_section));
        assertEquals("高血压初诊方案", row(lv, 3, R.id.tv_scheme_name));
        // Only the time of day is checked exactly; the date part is checked only for its format.
        assertTrue(row(lv, 3, R.id.tv_date).matches("\\d{4}-\\d{2}-\\d{2} 10:30:00"));
    }

    @Test
    public void healthFilesEntriesOpenTheirScreens() {
        HealthFilesActivity a = Robolectric.buildActivity(HealthFilesActivity.class).setup().get();
        int[] ids = {R.id.more_window_basic_info, R.id.more_window_first_diagnose, R.id.more_window_diagnose_history,
                R.id.more_window_plan_history, R.id.more_window_schedule, R.id.more_window_check};
        Class<?>[] screens = {PatientInfoActivity.class, FirstDiagnoseActivity.class, DiagnosesRecordActivity.class,
                SchemeListActivity.class, ListScheduleActivity.class, ExceptionIndexActivity.class};
        for (int i = 0; i < ids.length; i++) {
            // Each click starts one screen, and started removes that start, so each check sees
            // only the screen its own click opened.
            click(a, ids[i]);
            assertEquals(screens[i].getName(), started(a));
        }
    }

    @Test
    public void diagnosesRecordTabsSaveIllnessInfoAndListRecordsNewestFirst() {
        final DiagnosesRecordActivity a = Robolectric.buildActivity(DiagnosesRecordActivity.class).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // The records page (index 1) is shown first, and its list loads without switching pages.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("疾病信息", pager.getAdapter().getPageTitle(0));
        assertEquals("诊疗记录", pager.getAdapter().getPageTitle(1));
        ListView lv = (ListView) a.findViewById(R.id.lv_record_history);
        // Newest first: the follow-up record comes before the outpatient one.
        waitCount(lv, 2);
        assertEquals("复查：糖化血红蛋白7.1%，继续二甲双胍", row(lv, 0, R.id.tv_remark));
        assertTrue(row(lv, 1, R.id.tv_remark).startsWith("门诊"));
        click(a, R.id.btn_add_clinic_record);
        assertEquals(AddDiagnosesActivity.class.getName(), started(a));
        // Tapping row 0 opens the detail screen, which must show the same date and remark as the
        // row.
        lv.performItemClick(null, 0, 0);
        DiagnosesInfoActivity info = Robolectric.buildActivity(DiagnosesInfoActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(row(lv, 0, R.id.tv_date), text(info, R.id.tv_check_time));
        assertEquals(row(lv, 0, R.id.tv_remark), text(info, R.id.tv_remark));
        // On the detail screen the toolbar action opens AddDiagnosesActivity with the record under
        // the "diagnose" extra.
        save(info);
        Intent edit = shadowOf(info).getNextStartedActivity();
        assertEquals(AddDiagnosesActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(row(lv, 0, R.id.tv_remark), ((DiagnosesBean) edit.getSerializableExtra("diagnose")).getRemark());
        final AddDiagnosesActivity e = Robolectric.buildActivity(AddDiagnosesActivity.class, edit).setup().get();
        save(e); // no new pictures: saved, then closed
        waitFor(() -> e.isFinishing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // On the illness-info page, the diagnosis is edited through InputActivity and a job is
        // typed in. btn_save must write the job to the server profile and to the stored copy, and
        // the diagnosis to the first-diagnosis record.
        pager.setCurrentItem(0);
        waitFor(() -> text(a, R.id.tv_previous_allergic_history).equals("青霉素过敏"));
        click(a, R.id.rl_diagnoses);
        InputActivity input = result(a, InputActivity.class);
        ((EditText) input.findViewById(R.id.et_input)).setText("原发性高血压3级");
        save(input);
        deliver(a, input);
        assertEquals("原发性高血压3级", text(a, R.id.tv_diagnoses));
        ((EditText) a.findViewById(R.id.et_carrer)).setText("退休工程师");
        click(a, R.id.btn_save);
        try {
            waitFor(() -> TestSupport.call(new String[]{"GetPatientInfo", "PatientID", pid}).get("PatientInfo").contains("退休工程师")
                    && TestSupport.call(new String[]{"GetFirstDiagnose", "PatientID", pid}).get("FirstDiagnose").contains("3级")
                    && AppContext.get("key_patient_info", "").contains("退休工程师"));
        } finally {
            // Puts back the seed diagnosis and job whether or not the wait succeeded.
            TestSupport.call(new String[]{"SaveFirstDiagnose", "PatientID", pid, "diagnose", "原发性高血压2级；2型糖尿病"});
            TestSupport.call(new String[]{"UpdatePatientInfo", "PatientID", pid, "Job", "退休教师"});
        }
    }
}
