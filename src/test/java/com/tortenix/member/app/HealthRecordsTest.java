/*
 * Robolectric tests that drive the member app's health screens through their real views: blood
 * pressure entry, the blood sugar day pager, the abnormal-index overview, the health record menu
 * and the ECG launch. They click rows, set wheels or dates in the latest popup window, and read
 * back toasts and view text. Server answers are fetched through TestSupport.call and parsed with
 * Gson, so they can be compared with what a screen shows. Each test signs in first, because later
 * helpers read the patient id from AppContext. Results that arrive asynchronously are awaited with
 * TestSupport.waitFor and a condition instead of being asserted at once.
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortenix.common.api.HttpUtil;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.base.ZrqFragment;
import com.tortenix.common.bean.ScheduleBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.widget.ArcValueView;
import com.tortenix.member.R;
import com.tortenix.member.TestSupport;
import com.tortenix.member.app.activity.BloodSugarActivity;
import com.tortenix.member.app.activity.BpActivity;
import com.tortenix.member.app.activity.DateChoseActivity;
import com.tortenix.member.app.activity.DiagnosesRecordActivity;
import com.tortenix.member.app.activity.ExceptionIndexActivity;
import com.tortenix.member.app.activity.HealthRecordActivity;
import com.tortenix.member.app.fragment.BloodSugarFragment;
import com.wutl.common.http.HttpCallBack;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HealthRecordsTest {

    /**
     * Casts the found view to TextView, so an id that names another view type throws
     * ClassCastException, and an id absent from root throws NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Matches by prefix because the verdict toasts carry further text after the part a test
     * checks. The null check covers the time before any toast has been shown.
     */
    private static void waitToast(final String start) {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String t = ShadowToast.getTextOfLatestToast();
                return t != null && t.startsWith(start);
            }
        });
    }

    /**
     * Reads the view afresh on each check, with the expected string as the receiver of equals, so
     * a view that still has no text simply keeps the wait going.
     */
    private static void waitText(final View root, final int id, final String text) {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(root, id));
            }
        });
    }

    /**
     * Takes the application's most recent popup window, so the click just before a call must be
     * the one that opened it; otherwise wheels or day would act on an older popup.
     */
    private static View popup(Activity a) {
        return shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Sets the value popup's wheels and saves. */
    private static void wheels(Activity a, int v1, int v2) {
        // Both wheels are always set: the pulse popup is given 0 for the second, as in wheels(a,
        // 70, 0), and the blood sugar popup takes whole units and tenths, so (5, 5) enters 5.5.
        View p = popup(a);
        ((NumberPicker) p.findViewById(R.id.np_value_1)).setValue(v1);
        ((NumberPicker) p.findViewById(R.id.np_value_2)).setValue(v2);
        p.findViewById(R.id.btn_value_save).performClick();
    }

    /** Picks a day in the date-time popup (its time stays now) and saves. */
    private static void day(Activity a, Calendar c) {
        // Calendar.MONTH is zero-based, as is the month argument of DatePicker.updateDate, so it
        // is passed unchanged; Calendar.DATE is the day of the month.
        View p = popup(a);
        ((DatePicker) p.findViewById(R.id.dp_date)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        p.findViewById(R.id.btn_date_save).performClick();
    }

    /**
     * n may be negative, and Calendar.add carries across month and year boundaries, so -3 on the
     * 2nd of a month lands late in the previous month; the time of day stays the current one.
     */
    private static Calendar daysFromNow(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, n);
        return c;
    }

    /**
     * The yyyy-MM-dd form matches the day strings the screens show as titles and the start and end
     * times sent to the server, with Locale.CHINA fixing the formatting rules.
     */
    private static String date(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    /**
     * The TypeToken keeps the element type for Gson. A null json string gives null rather than an
     * empty list.
     */
    private static <T> List<T> list(String json, TypeToken<List<T>> type) {
        return new Gson().fromJson(json, type.getType());
    }

    /**
     * Uses the same day as start and end time, so the result is that day's readings for the
     * signed-in patient; the patient id falls back to "0" when none is stored.
     */
    private static List<Map<String, String>> sugars(String day) {
        return list(TestSupport.call(new String[]{"GetBloodSugarList", "PatientID", AppContext.get("key_patient_id", "0"),
                "abnormal", "-1", "startTime", day, "endTime", day}).get("List"), new TypeToken<List<Map<String, String>>>() {
        });
    }

    /**
     * setup() runs the activity through create, start and resume. The "date" extra selects the
     * day, which the tests then find as the toolbar title.
     */
    private static BloodSugarActivity sugarDay(String day) {
        return Robolectric.buildActivity(BloodSugarActivity.class,
                new Intent().putExtra("date", day)).setup().get();
    }

    /** Shows page i of the screen's pager and returns its fragment. */
    private static Fragment page(FragmentActivity a, int i) {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(i);
        // The condition passes at once, so only what waitFor does before its first check happens
        // here before the page's fragment is looked up.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
        // Builds the tag under which FragmentPagerAdapter files a page's fragment. The lookup
        // gives null for a page that has not been instantiated yet.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
    }

    /**
     * Clicking the arc opens the value popup, and the whole and tenth values are then saved into
     * it. The arc is returned so that callers can read its getState level.
     */
    private static ArcValueView pickSugar(Activity a, BloodSugarFragment f, int whole, int tenth) {
        ArcValueView arc = (ArcValueView) f.getView().findViewById(R.id.arcview_blood_sugar_value);
        arc.performClick();
        wheels(a, whole, tenth);
        return arc;
    }

    @Test
    public void bpRefusesAFutureTimeAndAMissingField() {
        TestSupport.signIn(TestSupport.NO_DOCTOR_PATIENT);
        BpActivity a = Robolectric.buildActivity(BpActivity.class).setup().get();
        // Tomorrow's date is refused, so the record time must stay empty.
        a.findViewById(R.id.rl_record_time).performClick();
        day(a, daysFromNow(1));
        assertEquals("请输入正确时间", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.tv_record_time));
        // Blood pressure and pulse are filled but the time was refused, so at save the time is the
        // one field missing.
        a.findViewById(R.id.rl_record_bp).performClick();
        wheels(a, 120, 80);
        a.findViewById(R.id.rl_record_bpm).performClick();
        wheels(a, 70, 0);
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("请将信息补充完整", ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(android.R.id.content), id);
    }

    @Test
    public void bpSaveShowsTheVerdictAgainstTheLastReading() {
        TestSupport.signIn(TestSupport.NO_DOCTOR_PATIENT);
        BpActivity a = Robolectric.buildActivity(BpActivity.class).setup().get();
        a.findViewById(R.id.rl_record_time).performClick();
        day(a, daysFromNow(0));
        // day() leaves the time at now, so the shown record time is today's date followed by a
        // space and a time.
        assertTrue(text(a, R.id.tv_record_time).startsWith(date(daysFromNow(0)) + " "));
        a.findViewById(R.id.rl_record_bp).performClick();
        wheels(a, 150, 95);
        TextView bp = (TextView) a.findViewById(R.id.tv_bp);
        assertEquals("150/95", bp.getText().toString());
        // 150/95 is shown in red right away, before any save.
        assertEquals(Color.RED, bp.getCurrentTextColor());
        a.findViewById(R.id.rl_record_bpm).performClick();
        wheels(a, 88, 0);
        a.findViewById(R.id.btn_save).performClick();
        // Only the verdict's opening is matched, because the comparison text that follows depends
        // on earlier readings.
        waitToast("这次测量结果偏高,");
        a.findViewById(R.id.rl_record_bp).performClick();
        wheels(a, 120, 80);
        // 120/80 takes the text out of red, and the next save is judged against the 150/95 reading
        // just saved, which gives the improved message.
        assertNotEquals(Color.RED, bp.getCurrentTextColor());
        a.findViewById(R.id.btn_save).performClick();
        waitToast("这次测量结果正常,与上次相比，您的身体指标有改善，请继续保持");
    }

    @Test
    public void bpOpenedFromAReminderMarksItDone() {
        // Signs in the default patient, whose server data holds a reminder and the other readings
        // used below.
        TestSupport.signIn();
        String pid = AppContext.get("key_patient_id", "0");
        String day = date(daysFromNow(-10));
        // Asks for undone reminders (doStatus 0) on the day ten days back; the same query is
        // repeated after the save.
        String[] ask = {"GetRemind", "doDP", "1", "PatientID", pid, "doStatus", "0", "startTime", day, "endTime", day};
        ScheduleBean remind = null;
        for (ScheduleBean b : list(TestSupport.call(ask).get("List"), new TypeToken<List<ScheduleBean>>() {
        })) {
            // The seeded data must hold a reminder whose title contains 血压; when several match,
            // the last one is kept.
            if (b.getTitle().contains("血压")) remind = b;
        }
        BpActivity a = Robolectric.buildActivity(BpActivity.class,
                new Intent().putExtra("bean", remind)).setup().get();
        a.findViewById(R.id.rl_record_time).performClick();
        day(a, daysFromNow(-10));
        a.findViewById(R.id.rl_record_bp).performClick();
        wheels(a, 118, 76);
        a.findViewById(R.id.rl_record_bpm).performClick();
        wheels(a, 70, 0);
        a.findViewById(R.id.btn_save).performClick();
        waitToast("这次测量结果正常");
        // After the save the reminder's quoted id no longer appears among the undone reminders for
        // that day.
        assertTrue(!TestSupport.call(ask).get("List").contains("\"" + remind.getId() + "\""));
    }

    @Test
    public void bloodSugarSavedTwiceForAPeriodIsUpdatedThenDeleted() {
        TestSupport.signIn(TestSupport.NO_DOCTOR_PATIENT);
        // A day far in the past keeps this test's readings apart from those of other tests and
        // other days.
        String day = date(daysFromNow(-100));
        BloodSugarActivity a = sugarDay(day);
        assertEquals(day, ((Toolbar) a.findViewById(R.id.common_toolbar)).getTitle());
        LinearLayout tabs = (LinearLayout) ((ViewGroup) a.findViewById(R.id.pager_tabstrip)).getChildAt(0);
        // The tab strip holds one label per period, eight in all; index 2 is checked for its
        // label.
        assertEquals(8, tabs.getChildCount());
        assertEquals("早餐后", ((TextView) tabs.getChildAt(2)).getText().toString());
        BloodSugarFragment f = (BloodSugarFragment) page(a, 0);
        pickSugar(a, f, 5, 5);
        f.getView().findViewById(R.id.btn_save).performClick();
        waitToast("保存成功");
        // Clearing toasts keeps the next waitToast from being satisfied by the first save's toast.
        ShadowToast.reset();
        // 12.0 on page 0 lies above that page's upper edge of 10.0, so the arc reaches level 3.
        assertEquals(3, pickSugar(a, f, 12, 0).getState());
        f.getView().findViewById(R.id.btn_save).performClick();
        waitToast("保存成功");
        List<Map<String, String>> saved = sugars(day);
        // The second save for the same period replaced the first record: there is still one,
        // holding 12.0, with Abnormal 2, the high level.
        assertEquals(1, saved.size());
        assertEquals("12.0", saved.get(0).get("Val"));
        assertEquals("2", saved.get(0).get("Abnormal"));

        // A fresh activity has to load the saved reading from the server, which is why the arc's
        // text is awaited before delete is used.
        a = sugarDay(day);
        final BloodSugarFragment g = (BloodSugarFragment) page(a, 0);
        final ArcValueView arc = (ArcValueView) g.getView().findViewById(R.id.arcview_blood_sugar_value);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return arc.getText().startsWith("12.0");
            }
        });
        assertEquals(View.VISIBLE, g.getView().findViewById(R.id.btn_delete).getVisibility());
        g.getView().findViewById(R.id.btn_delete).performClick();
        waitToast("删除成功");
        // After the delete the arc is back at level 0 and the server list is empty, so a further
        // save has no value to send.
        assertEquals(0, arc.getState());
        assertEquals(0, sugars(day).size());
        g.getView().findViewById(R.id.btn_save).performClick();
        assertEquals("数据不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bloodSugarDayShowsTheReadingsNoteOnPagesBuiltBeforeAndAfterTheLoad() {
        TestSupport.signIn();
        String day = date(daysFromNow(-3));
        Fragment early;
        // Holding TestSupport.server()'s monitor here means page 2 is already built when the day's
        // readings come in.
        synchronized (TestSupport.server()) { // the stand-in answers the day's readings only after page 2 is built
            early = page(sugarDay(day), 2);
        }
        waitText(early.getView(), R.id.et_remark, "早餐吃了油条");
        // The second activity covers the other order, where pages are reached after the readings
        // have loaded.
        BloodSugarActivity b = sugarDay(day);
        // Page 1 is found through page 0's fragment manager because ViewPager keeps the
        // neighbouring page built by default.
        final ArcValueView fasting = (ArcValueView) page(b, 0).getFragmentManager().findFragmentByTag("android:switcher:"
                + R.id.pager + ":1").getView().findViewById(R.id.arcview_blood_sugar_value);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fasting.getText().startsWith("6.1");
            }
        });
        assertEquals("早餐吃了油条", text(page(b, 2).getView(), R.id.et_remark));
    }

    @Test
    public void bloodSugarRefusesAFutureDayAndNoValue() {
        TestSupport.signIn(TestSupport.NO_DOCTOR_PATIENT);
        // Tomorrow is refused at save, even with a value picked.
        BloodSugarActivity a = sugarDay(date(daysFromNow(1)));
        BloodSugarFragment f = (BloodSugarFragment) page(a, 0);
        pickSugar(a, f, 6, 0);
        f.getView().findViewById(R.id.btn_save).performClick();
        assertEquals("请选择正确时间", ShadowToast.getTextOfLatestToast());
        // A past day with nothing picked fails on the empty value instead.
        a = sugarDay(date(daysFromNow(-200)));
        page(a, 0).getView().findViewById(R.id.btn_save).performClick();
        assertEquals("数据不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bloodSugarPeriodThresholdsAtTheirEdgesAndTheLevelSent() throws Exception {
        TestSupport.signIn(TestSupport.NO_DOCTOR_PATIENT);
        BloodSugarActivity a = sugarDay(date(daysFromNow(-300)));
        BloodSugarFragment night = (BloodSugarFragment) page(a, 0);
        // Each row is {whole, tenth, expected level}. On page 0, 3.9 gives 1, while 4.0 and 10.0
        // give 2, so both edges count as normal, and 10.1 gives 3.
        int[][] edges = {{3, 9, 1}, {4, 0, 2}, {10, 0, 2}, {10, 1, 3}};
        for (int[] e : edges) {
            assertEquals(e[2], pickSugar(a, night, e[0], e[1]).getState());
        }
        BloodSugarFragment fasting = (BloodSugarFragment) page(a, 1);
        assertEquals("标准值范围：4.0～7.0 mmol/L", text(fasting.getView(), R.id.tv_standard_values_range));
        // On the fasting page the upper edge is 7.0: it is still level 2, and 7.1 is level 3.
        assertEquals(2, pickSugar(a, fasting, 7, 0).getState());
        assertEquals(3, pickSugar(a, fasting, 7, 1).getState());

        // the level sent with a save: 1 low, 0 normal, 2 high
        final List<String> sent = new ArrayList<String>();
        // Reflection reaches the request's private params map so that the Abnormal value sent with
        // each save can be read.
        final Field params = ZrqRequest.class.getDeclaredField("params");
        params.setAccessible(true);
        Field http = ZrqFragment.class.getDeclaredField("httpUtil");
        http.setAccessible(true);
        // Replaces the night fragment's HTTP helper. post only records Abnormal and never calls
        // back, so these saves reach no server and show no result.
        http.set(night, new HttpUtil() {
            @Override
            public void post(ZrqRequest request, HttpCallBack callBack) {
                try {
                    sent.add(((Map<?, ?>) params.get(request)).get("Abnormal").toString());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // 3.9, 5.0 and 10.1 are levels 1, 2 and 3 on the arc, and they are sent as 1, 0 and 2.
        for (int[] v : new int[][]{{3, 9}, {5, 0}, {10, 1}}) {
            pickSugar(a, night, v[0], v[1]);
            night.getView().findViewById(R.id.btn_save).performClick();
        }
        assertEquals("[1, 0, 2]", sent.toString());
    }

    @Test
    public void addingAnotherDayOpensThatDay() {
        TestSupport.signIn(TestSupport.NO_DOCTOR_PATIENT);
        BloodSugarActivity a = sugarDay(date(daysFromNow(0)));
        ((Toolbar) a.findViewById(R.id.common_toolbar)).getMenu().performIdentifierAction(R.id.item_addtion, 0);
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DateChoseActivity.class.getName(), next.getComponent().getClassName());
        DateChoseActivity chose = Robolectric.buildActivity(DateChoseActivity.class, next).setup().get();
        Calendar c = daysFromNow(-3);
        ((DatePicker) chose.findViewById(R.id.dp_date)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        chose.findViewById(R.id.btn_submit).performClick();
        assertTrue(chose.isFinishing());
        // The chooser's started intent opens a new blood sugar screen, whose title must be the
        // chosen day.
        BloodSugarActivity b = Robolectric.buildActivity(BloodSugarActivity.class,
                shadowOf(chose).getNextStartedActivity()).setup().get();
        assertEquals(date(c), ((Toolbar) b.findViewById(R.id.common_toolbar)).getTitle());
    }

    @Test
    public void checkDataShowsCountsChartsEcgAndLatestMeasurements() {
        TestSupport.signIn();
        String pid = AppContext.get("key_patient_id", "0");
        // Covers every date so that all records count. Each Abnormal value indexes n, so a value
        // outside 0..2 would throw here.
        List<Map<String, String>> bps = list(TestSupport.call(new String[]{"GetECGList", "PatientID", pid, "abnormal", "-1",
                "startTime", "1970-01-01", "endTime", "2050-01-01"}).get("List"), new TypeToken<List<Map<String, String>>>() {
        });
        int[] n = new int[3];
        for (Map<String, String> b : bps) n[Integer.parseInt(b.get("Abnormal"))]++;

        ExceptionIndexActivity a = Robolectric.buildActivity(ExceptionIndexActivity.class).setup().get();
        LinearLayout tabs = (LinearLayout) ((ViewGroup) a.findViewById(R.id.pager_tabstrip)).getChildAt(0);
        String titles = "";
        // Each label is followed by a space, which is why the expected string ends with one.
        for (int i = 0; i < tabs.getChildCount(); i++) titles += ((TextView) tabs.getChildAt(i)).getText() + " ";
        assertEquals("血压 血压趋势 血糖 血糖趋势 心电 更多 ", titles);

        View bpPage = page(a, 0).getView();
        // The wait is on the high count only; normal and low are read straight after it, because
        // they are expected to arrive with it.
        waitText(bpPage, R.id.tv_bp_high, "" + n[2]);
        assertEquals("" + n[0], text(bpPage, R.id.tv_bp_normal));
        assertEquals("" + n[1], text(bpPage, R.id.tv_bp_low));
        ListView lv = (ListView) bpPage.findViewById(R.id.lv_bp_data);
        // Row 1 of the adapter is built without a parent list attached, just to read its text.
        assertEquals("128/82", text(lv.getAdapter().getView(1, null, lv), R.id.tv_bp));
        final ViewGroup chart = (ViewGroup) page(a, 1).getView().findViewById(R.id.layout_bp_chart);
        final int points = bps.size();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The trend has to hold one point per record before its last point is checked.
                return ((GraphicalView) chart.getChildAt(0)).getDataset().getSeriesAt(0).getItemCount() == points;
            }
        });
        XYSeries sys = ((GraphicalView) chart.getChildAt(0)).getDataset().getSeriesAt(0);
        assertEquals(128, sys.getY(sys.getItemCount() - 1), 0);
        final ViewGroup bsChart = (ViewGroup) page(a, 3).getView().findViewById(R.id.layout_bp_chart);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Series 1 of the sugar trend must reach four points; its title and fourth value
                // come from the seeded readings.
                return ((GraphicalView) bsChart.getChildAt(0)).getDataset().getSeriesAt(1).getItemCount() == 4;
            }
        });
        XYSeries bs = ((GraphicalView) bsChart.getChildAt(0)).getDataset().getSeriesAt(1);
        assertEquals("空腹", bs.getTitle()); // the seed has no period-1 (饭后) reading
        assertEquals(5.8, bs.getY(3), 0);

        View bsPage = page(a, 2).getView();
        waitText(bsPage, R.id.tv_bp_high, "1");
        assertEquals("2", text(bsPage, R.id.tv_bp_normal));
        assertEquals("1", text(bsPage, R.id.tv_bp_low));
        lv = (ListView) bsPage.findViewById(R.id.lv_blood_sugar_data);
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("午餐前", text(row, R.id.tv_period));
        assertEquals("5.8", text(row, R.id.tv_value));

        final ListView ecg = (ListView) page(a, 4).getView().findViewById(R.id.lv_ecg);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ecg.getAdapter() != null;
            }
        });
        // Three ECG rows: the first is dated yesterday and not yet analysed, and the second has a
        // conclusion.
        assertEquals(3, ecg.getAdapter().getCount());
        row = ecg.getAdapter().getView(0, null, ecg);
        assertEquals(date(daysFromNow(-1)), text(row, R.id.tv_date));
        assertEquals("未分析", text(row, R.id.tv_conclusion));
        assertEquals("窦性心动过速", text(ecg.getAdapter().getView(1, null, ecg), R.id.tv_conclusion));

        View more = page(a, 5).getView();
        // The last page shows the latest height and blood pressure, each with the time it was
        // taken.
        waitText(more, R.id.tv_height, "172");
        assertEquals(date(daysFromNow(-30)) + " 09:00", text(more, R.id.tv_height_time));
        assertEquals("128", text(more, R.id.tv_sys));
        assertEquals("82", text(more, R.id.tv_dia));
        assertEquals("97", text(more, R.id.tv_avgbp));
        assertEquals(date(daysFromNow(-1)) + " 08:00", text(more, R.id.tv_sys_time));
    }

    @Test
    public void healthRecordRowsOpenTheirScreens() {
        TestSupport.signIn();
        HealthRecordActivity a = Robolectric.buildActivity(HealthRecordActivity.class).setup().get();
        assertEquals("健康记录", ((Toolbar) a.findViewById(R.id.common_toolbar)).getTitle());
        // rows and screens are parallel arrays, so the click on rows[i] must start screens[i].
        int[] rows = {R.id.rl_record_bp, R.id.rl_record_blood_sugar, R.id.rl_record_diagnose};
        Class<?>[] screens = {BpActivity.class, BloodSugarActivity.class, DiagnosesRecordActivity.class};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // Without the Bluetooth LE feature, the ECG row only shows a toast.
        a.findViewById(R.id.rl_record_ecg).performClick();
        assertEquals("当前设备蓝牙版本过低，不支持心电图检查", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ecgInstallsTheDeviceAppThenLaunchesItWithThePatientsData() throws Exception {
        TestSupport.signIn();
        HealthRecordActivity a = Robolectric.buildActivity(HealthRecordActivity.class).setup().get();
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        // From here on the device reports Bluetooth LE support, which the ECG row checks before
        // going on.
        pm.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // another app installed or removed: neither launch nor installer
        a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        // Running the main looper delivers the broadcasts, so the assertion that follows sees any
        // activity they would start.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        View ecg = a.findViewById(R.id.rl_record_ecg);
        ecg.performClick();
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent points to the installer file that was written out, and its leading text is
        // checked.
        assertTrue(new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8")
                .startsWith("PLACEHOLDER: this file stands in for the installer"));

        // an ECG app installed before this app saw an install is removed first
        PackageInfo info = new PackageInfo();
        info.packageName = "com.ecgmonitorhd";
        // A package with the ECG name is now installed before this screen has seen an install
        // broadcast, so the click asks for its removal.
        pm.installPackage(info);
        ecg.performClick();
        assertEquals("package:com.ecgmonitorhd", shadowOf(a).getNextStartedActivity().getDataString());
        // The add broadcast for the ECG package leads to a launch, read in the loop's first pass.
        a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.ecgmonitorhd")));
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
        // The launch URI has to carry the patient's name from the stored patient info JSON.
        String name = new Gson().fromJson(AppContext.get("key_patient_info", ""), Map.class).get("PatientName").toString();
        // The first pass reads the launch caused by the broadcast and the second pass reads the
        // one from the click at the end of the first; the last click is not checked.
        for (int i = 0; i < 2; i++) {
            String uri = shadowOf(a).getNextStartedActivity().getDataString();
            assertTrue(uri.startsWith("ECGMonitorForOrganization://myheart365?information={"));
            assertTrue(uri.contains("\"userName\":\"" + name + "\""));
            ecg.performClick();
        }
    }
}
