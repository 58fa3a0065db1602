package com.tortenix.member.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortenix.common.bean.ScheduleBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.member.R;
import com.tortenix.member.TestSupport;
import com.tortenix.member.app.activity.CommonRemindActivity;
import com.tortenix.member.app.activity.LifeStyleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void signIn() {
        TestSupport.signIn();
    }

    private static void waitChecked(final Activity a, final int id) {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(id) != null && ((CheckBox) a.findViewById(id)).isChecked();
            }
        });
    }

    @Test
    public void lifeStyleMondayTickedComesBackAndDietTipsShowDone() {
        LifeStyleActivity a = Robolectric.buildActivity(LifeStyleActivity.class).setup().get();
        waitChecked(a, R.id.cb_wednesday); // today's seeded sports item 3
        assertFalse(((CheckBox) a.findViewById(R.id.cb_monday)).isChecked());
        final ListView diet = (ListView) a.findViewById(R.id.lv_diet);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((CheckBox) diet.getAdapter().getView(0, null, diet)).isChecked();
            }
        });
        CheckBox tip2 = (CheckBox) diet.getAdapter().getView(1, null, diet);
        assertEquals("贪吃是万恶之源", tip2.getText().toString());
        assertFalse(tip2.isChecked());

        a.findViewById(R.id.cb_monday).performClick();
        final String today = DateUtil.getDateJustDate();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TestSupport.call(new String[]{"GetLife", "PatientID", AppContext.get("key_patient_id", "0"),
                        "startTime", today, "endTime", today}).get("List").contains("{\"ItemID\":1,\"Val\":1}");
            }
        });
        a = Robolectric.buildActivity(LifeStyleActivity.class).setup().get();
        waitChecked(a, R.id.cb_monday);
        assertTrue(((CheckBox) a.findViewById(R.id.cb_wednesday)).isChecked());
    }

    /** Today's reminders as the server has them; undone only when asked. */
    private static List<ScheduleBean> today(boolean undone) {
        String day = DateUtil.getDateJustDate();
        return new Gson().fromJson(TestSupport.call(new String[]{"GetRemind", "doDP", "1", "PatientID",
                AppContext.get("key_patient_id", "0"), "doStatus", undone ? "0" : "-1", "startTime", day,
                "endTime", day}).get("List"), new TypeToken<List<ScheduleBean>>() {
        }.getType());
    }

    private static ScheduleBean titled(List<ScheduleBean> list, String title) {
        for (ScheduleBean b : list) if (b.getTitle().equals(title)) return b;
        return null;
    }

    @Test
    public void commonRemindShowsTheReminderAndMarksItDone() {
        ScheduleBean other = titled(today(true), "社区健康讲座");
        final CommonRemindActivity a = Robolectric.buildActivity(CommonRemindActivity.class,
                new Intent().putExtra("bean", other)).setup().get();
        assertEquals(DateUtil.getDateJustDate() + " 15:00", ((TextView) a.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("社区健康讲座", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("社区卫生服务中心三楼", ((TextView) a.findViewById(R.id.tv_remark)).getText().toString());
        a.findViewById(R.id.btn_done).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        assertEquals("已完成", ShadowToast.getTextOfLatestToast());
        assertEquals("1", titled(today(false), "社区健康讲座").getDoStatus());
    }
}
