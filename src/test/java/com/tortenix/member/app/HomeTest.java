package com.tortenix.member.app;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tortenix.common.utils.DateUtil;
import com.tortenix.member.R;
import com.tortenix.member.TestSupport;
import com.tortenix.member.app.activity.LifeStyleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
