/*
 * Robolectric tests that drive the home tab, today-undo list, schedule list, schedule tab and
 * lifestyle screens, and check what they show against the same server calls made through
 * TestSupport.call. The helpers read view text, poll with TestSupport.waitFor until a screen's
 * data has loaded, flatten a ListView into one string per row, and click a row to report which
 * activity it starts. Many expected values come from the server's data for today, though some
 * counts are fixed, such as 8 reminders today and 7 tomorrow. Several tests change server state by
 * clearing reminder times, marking a reminder done or saving lifestyle items, and only the
 * reminder-time change is undone afterwards.
 */
package com.tortenix.member.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tortenix.common.bean.ScheduleBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.dao.member.Chatter;
import com.tortenix.member.R;
import com.tortenix.member.TestSupport;
import com.tortenix.member.app.activity.BloodSugarActivity;
import com.tortenix.member.app.activity.BpActivity;
import com.tortenix.member.app.activity.ChatActivity;
import com.tortenix.member.app.activity.CommonRemindActivity;
import com.tortenix.member.app.activity.HealthRecordActivity;
import com.tortenix.member.app.activity.LifeStyleActivity;
import com.tortenix.member.app.activity.ListScheduleActivity;
import com.tortenix.member.app.activity.MainActivity;
import com.tortenix.member.app.activity.TodayUndoActivity;
import com.tortenix.member.app.fragment.HomeFragment;
import com.tortenix.member.app.fragment.ScheduleFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * When the rows are joined with commas, they must form the four headers in a fixed order, with
     * time-prefixed medicine rows under the first header and measurement rows under the second,
     * grouped by kind in a fixed order. No rows may follow the third header, and at most the
     * single 15:00 row may follow the last. Each time is two digits, a colon and two digits. For
     * example "[药品],08:00硝苯地平缓释片,[测量],07:00测量血压,[复诊],[其他]" matches. Because the 15:00 row is
     * optional, the same pattern holds both before and after that reminder is marked done.
     */
    private static final String GROUPS = "\\[药品\\](,\\d\\d:\\d\\d(硝苯地平缓释片|阿司匹林肠溶片))*,\\[测量\\](,\\d\\d:\\d\\d测量血压)*"
            + "(,\\d\\d:\\d\\d测量血糖)*(,\\d\\d:\\d\\d心电检查)*,\\[复诊\\],\\[其他\\](,15:00社区健康讲座)?";

    /**
     * Every test starts signed in, and one test signs in again as a different patient.
     */
    @Before
    public void signIn() {
        TestSupport.signIn();
    }

    /**
     * Casts the found view to TextView, so an id that is missing or points at another widget type
     * fails with an exception instead of returning text.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the view shows exactly the given text, so later direct reads in a test see data
     * that has already loaded.
     */
    private static void waitText(final View root, final int id, final String text) {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(root, id));
            }
        });
    }

    private static void waitChecked(final Activity a, final int id) {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The null check comes before the cast so that polling can start before the
                // checkbox exists.
                return a.findViewById(id) != null && ((CheckBox) a.findViewById(id)).isChecked();
            }
        });
    }

    /** The rows as the user reads them: "[header]" or the row's time and title/remark texts. */
    private static List<String> rows(final ListView lv, int timeId, int textId) {
        // Waits for at least one row, so this helper cannot be used to read a list that is
        // expected to stay empty.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
            }
        });
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Passing a null convertView builds a fresh row for each position, so no recycled view
            // carries text from another row.
            View v = lv.getAdapter().getView(i, null, lv);
            View section = v.findViewById(R.id.tv_section);
            // A visible section label becomes "[label]", and any other row becomes its time text
            // followed by its title or remark text, such as "07:00测量血压".
            l.add(section != null && section.getVisibility() == View.VISIBLE ? "[" + text(v, R.id.tv_section) + "]"
                    : text(v, timeId) + text(v, textId));
        }
        return l;
    }

    /** Clicks the first row starting with the text and returns the screen it starts (null for none). */
    private static String click(Activity a, ListView lv, List<String> rows, String start) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(start)) {
                // Uses the row index as both the position and the id, then takes the next started
                // activity from the queue so that the following click is read on its own. A null
                // result means the click started nothing, which happens for headers and for rows
                // that are already done.
                lv.performItemClick(null, i, i);
                Intent next = shadowOf(a).getNextStartedActivity();
                return next == null ? null : next.getComponent().getClassName();
            }
        }
        throw new AssertionError(start + " not in " + rows);
    }

    /** Reminders of a day range as the server has them; undone only when asked. */
    private static List<ScheduleBean> reminds(String from, String to, boolean undone) {
        // Queries GetRemind for the signed-in patient id (or "0" if none is stored) over the
        // inclusive date range. doStatus is "0" when only undone reminders are wanted and "-1"
        // otherwise, and the "List" JSON is parsed into ScheduleBeans.
        List<ScheduleBean> l = new Gson().fromJson(TestSupport.call(new String[]{"GetRemind", "doDP", "1", "PatientID",
                AppContext.get("key_patient_id", "0"), "doStatus", undone ? "0" : "-1", "startTime", from,
                "endTime", to}).get("List"), new TypeToken<List<ScheduleBean>>() {
        }.getType());
        // Sorting with ScheduleBean.comparator lets indexes such as get(0) and get(2) be matched
        // against the first and third lines on the screens.
        Collections.sort(l, ScheduleBean.comparator);
        return l;
    }

    private static String line(ScheduleBean b) {
        // Builds the same time+title+remark text that the home tab's reminder lines show.
        return DateUtil.getSimpleTime(b.getShouldDoTime()) + b.getTitle() + b.getRemark();
    }

    private static View tab(MainActivity main, int index, Class<? extends Fragment> cls) {
        main.changeTab(index);
        // Idling the main looper runs the pending fragment transaction, so the tab's fragment and
        // its view exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        // The assertion names the fragment class that never appeared.
        throw new AssertionError(cls.getName());
    }

    @Test
    public void homeShowsPatientDoctorRemindersLifestyleAndItsRowsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = tab(main, 0, HomeFragment.class);
        assertEquals("张伟", text(home, R.id.tv_patient_name));
        assertEquals("主管医生 王建国", text(home, R.id.tv_patient_doctor));
        assertEquals("王建国医生", text(home, R.id.tv_doctor_name));

        String day = DateUtil.getDateJustDate();
        List<ScheduleBean> all = reminds(day, day, false), undone = reminds(day, day, true);
        // Waiting for today's count of 8 first ensures the undo and schedule lines read below are
        // already filled in.
        waitText(home, R.id.tv_schedule_number, "8");
        assertEquals("" + undone.size(), text(home, R.id.tv_undo_number));
        assertEquals(line(undone.get(0)), text(home, R.id.tv_today_undo_1));
        assertEquals(line(undone.get(2)), text(home, R.id.tv_today_undo_3));
        List<String> lines = new ArrayList<>();
        for (ScheduleBean b : all) lines.add(line(b));
        int first = lines.indexOf(text(home, R.id.tv_today_schedule_1));
        assertTrue(first >= 0);
        assertEquals(lines.get(first + 2), text(home, R.id.tv_today_schedule_3));

        // The wide date range from 1970 to 2050 pulls every lifestyle record, together with the
        // NoDoLifeDays count that the first line quotes.
        HashMap<String, String> life = TestSupport.call(new String[]{"GetLife", "PatientID",
                AppContext.get("key_patient_id", "0"), "startTime", "1970-01-01", "endTime", "2050-01-01"});
        assertEquals("您有" + life.get("NoDoLifeDays") + "天未执行生活方式任务", text(home, R.id.tv_life_style_1));
        List<HashMap<String, Integer>> items = new Gson().fromJson(life.get("List"),
                new TypeToken<List<HashMap<String, Integer>>>() {
                }.getType());
        String[] names = main.getResources().getStringArray(R.array.arr_life_style);
        // The third line shows the second item: "未完成" when Val is 0 and "已完成" otherwise, followed
        // by its name from arr_life_style, indexed by ItemID.
        assertEquals((items.get(1).get("Val") == 0 ? "未完成" : "已完成") + names[items.get(1).get("ItemID")],
                text(home, R.id.tv_life_style_3));

        // ids and screens are paired by index. Only the doctor-message intent, at index 0, is also
        // checked for the chatter it carries.
        int[] ids = {R.id.rl_doctor_msg, R.id.rl_today_undo, R.id.rl_today_schedule, R.id.rl_life_style, R.id.rl_health_record};
        Class<?>[] screens = {ChatActivity.class, TodayUndoActivity.class, ListScheduleActivity.class,
                LifeStyleActivity.class, HealthRecordActivity.class};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (i == 0) assertEquals("dr101", ((Chatter) next.getParcelableExtra("chatterInfo")).getChatter());
        }
    }

    @Test
    public void homeLinesPastFewerRemindersAreEmptiedOnResume() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        View home = tab(c.get(), 0, HomeFragment.class);
        waitText(home, R.id.tv_schedule_number, "8");
        assertFalse(text(home, R.id.tv_today_schedule_3).isEmpty());
        // the stand-in's daily reminder times taken away: today keeps only 15:00社区健康讲座
        Field db = TestSupport.server().getClass().getDeclaredField("db");
        db.setAccessible(true);
        JsonArray times = ((JsonObject) db.get(TestSupport.server())).getAsJsonArray("remindTimes");
        // A deep copy is kept so the finally block can put the same times back. Both emptying and
        // restoring hold the server object's monitor.
        JsonArray kept = times.deepCopy();
        synchronized (TestSupport.server()) {
            while (times.size() > 0) times.remove(0);
        }
        try {
            c.pause().resume();
            waitText(home, R.id.tv_schedule_number, "1");
            assertEquals("15:00社区健康讲座社区卫生服务中心三楼", text(home, R.id.tv_today_schedule_1));
            for (int id : new int[]{R.id.tv_today_schedule_2, R.id.tv_today_schedule_3, R.id.tv_today_undo_2,
                    R.id.tv_today_undo_3}) {
                assertEquals("", text(home, id));
            }
        } finally {
            // Restoring inside finally means later tests see the original reminder times even when
            // an assertion above fails.
            synchronized (TestSupport.server()) {
                times.addAll(kept);
            }
        }
    }

    @Test
    public void todayUndoGroupsUnderHeadersAndOpensTheScreens() {
        TodayUndoActivity a = Robolectric.buildActivity(TodayUndoActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.lv_today_undo);
        List<String> rows = rows(lv, R.id.tv_time, R.id.tv_title);
        assertTrue(rows.toString(), String.join(",", rows).matches(GROUPS));
        String day = DateUtil.getDateJustDate();
        // Each reminder that is still undone today gives one row, and GROUPS adds exactly four
        // header rows.
        assertEquals(reminds(day, day, true).size() + 4, rows.size());
        // another app installed or removed: neither the ECG app nor its installer is started
        a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        // Header rows open nothing when clicked.
        assertNull(click(a, lv, rows, "[药品]"));
        assertNull(click(a, lv, rows, "[复诊]"));
        assertEquals(CommonRemindActivity.class.getName(), click(a, lv, rows, "08:00硝苯地平"));
        assertEquals(BpActivity.class.getName(), click(a, lv, rows, "07:00测量血压"));
        assertEquals(BloodSugarActivity.class.getName(), click(a, lv, rows, "06:30测量血糖"));
        // Without the Bluetooth LE feature, the ECG row starts nothing and shows a toast instead.
        assertNull(click(a, lv, rows, "10:00心电检查"));
        assertEquals("当前设备不支持BLE", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commonRemindMarksTheReminderDoneAndItLeavesTheUndoList() {
        ActivityController<TodayUndoActivity> c = Robolectric.buildActivity(TodayUndoActivity.class).setup();
        final ListView lv = (ListView) c.get().findViewById(R.id.lv_today_undo);
        List<String> rows = rows(lv, R.id.tv_time, R.id.tv_title);
        // Clicks the 15:00 row directly, using 0 as the id.
        lv.performItemClick(null, rows.indexOf("15:00社区健康讲座"), 0);
        Intent open = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(CommonRemindActivity.class.getName(), open.getComponent().getClassName());
        // Builds the reminder screen from the captured intent so it receives the same extras the
        // list sent.
        final CommonRemindActivity r = Robolectric.buildActivity(CommonRemindActivity.class, open).setup().get();
        assertEquals(DateUtil.getDateJustDate() + " 15:00", text(r.getWindow().getDecorView(), R.id.tv_time));
        assertEquals("社区健康讲座", text(r.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("社区卫生服务中心三楼", text(r.getWindow().getDecorView(), R.id.tv_remark));
        r.findViewById(R.id.btn_done).performClick();
        // Clicking done finishes the screen once the server call returns, and the toast is checked
        // only after that.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return r.isFinishing();
            }
        });
        assertEquals("已完成", ShadowToast.getTextOfLatestToast());
        // On resume the list reloads. The poll rereads every row until the last row is the final
        // header, meaning nothing is left under it. seen is cleared each time so it holds only the
        // latest read.
        c.pause().resume();
        final List<String> seen = new ArrayList<>();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                seen.clear();
                seen.addAll(rows(lv, R.id.tv_time, R.id.tv_title));
                return "[其他]".equals(seen.get(seen.size() - 1));
            }
        });
        assertTrue(String.join(",", seen).matches(GROUPS));
    }

    @Test
    public void listScheduleIsInTimeOrderAndDoneOnesOpenNothing() {
        String day = DateUtil.getDateJustDate();
        List<ScheduleBean> all = reminds(day, day, false);
        // The last reminder in comparator order is the one expected in row 7.
        ScheduleBean last = all.get(all.size() - 1);
        ActivityController<ListScheduleActivity> c = Robolectric.buildActivity(ListScheduleActivity.class).setup();
        final ListScheduleActivity a = c.get();
        final ListView lv = (ListView) a.findViewById(R.id.lv_schedule);
        List<String> rows = rows(lv, R.id.tv_time, R.id.tv_remark);
        assertEquals(8, rows.size());
        List<String> sorted = new ArrayList<>(rows);
        // Every row starts with a zero-padded HH:MM time, so text order equals time order, for
        // example "06:30" < "07:00" < "20:00".
        Collections.sort(sorted);
        assertEquals(sorted, rows);
        assertEquals("20:00硝苯地平缓释片-每次1片，饭后", rows.get(7));
        // done elsewhere (as CommonRemindActivity does) while the list waits: back in the list it is done
        TestSupport.call(new String[]{"UpdateRemind", "RemindID", last.getId(), "PatientID", AppContext.get("key_patient_id", "0")});
        c.pause().resume();
        // After resume, the done row's remark turns #d0d0d0, which is the mark the test waits for.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                TextView done = (TextView) lv.getAdapter().getView(7, null, lv).findViewById(R.id.tv_remark);
                return done.getCurrentTextColor() == Color.parseColor("#d0d0d0");
            }
        });
        // A reminder that is already done opens nothing.
        assertNull(click(a, lv, rows, "20:00"));
        assertEquals(BpActivity.class.getName(), click(a, lv, rows, "07:00测量血压"));
        assertEquals(CommonRemindActivity.class.getName(), click(a, lv, rows, "07:30阿司匹林"));
        assertNull(click(a, lv, rows, "10:00心电检查"));
        assertEquals("当前设备不支持BLE", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scheduleTabCountsListsAndOpensReminders() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View s = tab(main, 2, ScheduleFragment.class);
        // The week count comes from the server for the current week's first to last day, while
        // today's and tomorrow's counts are fixed at 8 and 7.
        int week = reminds(DateUtil.getWeekFirstDay(), DateUtil.getWeekLastDay(), false).size();
        waitText(s, R.id.tv_today_week_num, "" + week);
        waitText(s, R.id.tv_today_schedule_num, "8");
        waitText(s, R.id.tv_today_tomorrow_num, "7");
        ListView lv = (ListView) s.findViewById(R.id.lv_schedule);
        List<String> rows = rows(lv, R.id.tv_time, R.id.tv_remark);
        assertEquals(8, rows.size());
        // In the today view the weekday label of each row is hidden.
        assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_weekday).getVisibility());
        assertEquals(BpActivity.class.getName(), click(main, lv, rows, "07:00测量血压"));
        assertEquals(BloodSugarActivity.class.getName(), click(main, lv, rows, "06:30测量血糖"));
        assertEquals(CommonRemindActivity.class.getName(), click(main, lv, rows, "07:30阿司匹林"));
        // 心电 with Bluetooth LE: the system installer gets the ECG app, then the installed app gets the patient
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        int ecgRow = rows.indexOf("10:00心电检查-佩戴心电设备测量");
        lv.performItemClick(null, ecgRow, 0);
        assertEquals("application/vnd.android.package-archive", shadowOf(main).getNextStartedActivity().getType());
        PackageInfo ecg = new PackageInfo();
        ecg.packageName = "com.ecgmonitorhd";
        shadowOf(main.getPackageManager()).installPackage(ecg);
        lv.performItemClick(null, ecgRow, 0);
        String uri = shadowOf(main).getNextStartedActivity().getDataString();
        assertTrue(uri, uri.startsWith("ECGMonitorForOrganization://myheart365?information={")
                && uri.contains("\"userName\":\"张伟\"") && uri.contains("\"userSex\":0"));
        // Renaming the Birthday key in the stored profile leaves it without a birthday, which the
        // next click must report as age 0.
        AppContext.set("key_patient_info", AppContext.get("key_patient_info", "").replace("\"Birthday\":", "\"Born\":"));
        lv.performItemClick(null, ecgRow, 0); // a profile without a birthday: age 0
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("\"userAge\":0"));

        // Switching to tomorrow and then to the week reloads the same ListView. Week rows show the
        // weekday label as two digits, a dash, two digits, 周 and one day character.
        s.findViewById(R.id.rl_tomorrow_schedule).performClick();
        assertEquals(7, lv.getAdapter().getCount());
        s.findViewById(R.id.rl_week_schedule).performClick();
        assertEquals(week, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_weekday).getVisibility());
        assertTrue(text(row, R.id.tv_weekday).matches("\\d\\d-\\d\\d 周[一二三四五六日]"));
    }

    @Test
    public void scheduleTabWithNoRemindersOpensTheDoctorTab() {
        // Signs in as a patient with no reminders, so the schedule tab shows its empty view
        // instead of the list.
        TestSupport.signIn(TestSupport.NO_DOCTOR_PATIENT);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View s = tab(main, 2, ScheduleFragment.class);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return s.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, s.findViewById(R.id.fl_list_container).getVisibility());
        s.findViewById(R.id.rl_empty).performClick();
        // Clicking the empty view switches the main tab, and idling the looper lets the radio
        // group change before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.rb_tab_doctor, ((RadioGroup) main.findViewById(R.id.rg_main_tab)).getCheckedRadioButtonId());
    }

    @Test
    public void lifeStyleMondayTickedComesBackAndDietTipsShowDone() {
        final String today = DateUtil.getDateJustDate();
        // an item id past the twelve items (today's and tomorrow's, which the home tab lists first) is left out
        for (String day : new String[]{today, DateUtil.getDateTomorrow()}) {
            // Item 13, of type 2 and value 1, is saved on both days.
            TestSupport.call(new String[]{"SaveLife", "doTime", day, "itemID", "13", "itemType", "2", "val", "1",
                    "PatientID", AppContext.get("key_patient_id", "0")});
        }
        View home = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), 0, HomeFragment.class);
        // After the seeding, the home tab's third lifestyle line is expected to show the Wednesday
        // item as done, and the second line to be empty.
        waitText(home, R.id.tv_life_style_3, "已完成周三运动");
        assertEquals("", text(home, R.id.tv_life_style_2));
        LifeStyleActivity a = Robolectric.buildActivity(LifeStyleActivity.class).setup().get();
        waitChecked(a, R.id.cb_wednesday); // today's seeded sports item 3
        assertFalse(((CheckBox) a.findViewById(R.id.cb_monday)).isChecked());
        final ListView diet = (ListView) a.findViewById(R.id.lv_diet);
        // The first diet tip loads as checked, while the second stays unchecked.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((CheckBox) diet.getAdapter().getView(0, null, diet)).isChecked();
            }
        });
        CheckBox tip2 = (CheckBox) diet.getAdapter().getView(1, null, diet);
        assertEquals("贪吃是万恶之源", tip2.getText().toString());
        assertFalse(tip2.isChecked());

        // Ticking Monday saves item 1 with Val 1 for today. The poll rereads today's lifestyle
        // list from the server until that pair appears.
        a.findViewById(R.id.cb_monday).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TestSupport.call(new String[]{"GetLife", "PatientID", AppContext.get("key_patient_id", "0"),
                        "startTime", today, "endTime", today}).get("List").contains("{\"ItemID\":1,\"Val\":1}");
            }
        });
        // A fresh activity reloads from the server, so Monday being checked there shows the tick
        // was saved, and Wednesday must still be checked.
        a = Robolectric.buildActivity(LifeStyleActivity.class).setup().get();
        waitChecked(a, R.id.cb_monday);
        assertTrue(((CheckBox) a.findViewById(R.id.cb_wednesday)).isChecked());
    }
}
