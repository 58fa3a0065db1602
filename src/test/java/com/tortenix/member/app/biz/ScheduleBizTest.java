/*
 * Checks which three reminders ScheduleBiz.getLatestThreeScheduleBean returns from a list in time
 * order. reminders builds each bean through Gson from JSON with Title and ShouldDoTime, due a
 * whole number of hours from the current clock. titles joins the returned titles, so one string
 * shows which indices came back and in what order.
 */
package com.tortenix.member.app.biz;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.tortenix.common.bean.ScheduleBean;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The home tab's three reminder lines: the reminder nearest to now with its neighbours. */
public class ScheduleBizTest {

    /** Reminders titled by their index, due the given hours from now, as GetRemind sends them. */
    private static List<ScheduleBean> reminders(int... hoursFromNow) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        List<ScheduleBean> list = new ArrayList<ScheduleBean>();
        for (int i = 0; i < hoursFromNow.length; i++) {
            // The long 3600000L makes the product long, so a large hour count cannot overflow int;
            // the pattern gives local wall-clock text with no zone or milliseconds.
            String time = f.format(new Date(System.currentTimeMillis() + hoursFromNow[i] * 3600000L));
            list.add(new Gson().fromJson("{\"Title\":\"" + i + "\",\"ShouldDoTime\":\"" + time + "\"}", ScheduleBean.class));
        }
        return list;
    }

    private static String titles(List<ScheduleBean> list) {
        StringBuilder b = new StringBuilder();
        for (ScheduleBean bean : list) {
            b.append(bean.getTitle());
        }
        return b.toString();
    }

    @Test
    public void windowShiftsInwardAtTheEndsAndCentresInTheMiddle() {
        // Nearest is +1 h at index 0 at the start, so the window shifts inward to 0,1,2; next, +1
        // h at index 2 takes both neighbours, 1,2,3; last, all past, nearest -1 h at index 4
        // shifts inward to 2,3,4.
        assertEquals("012", titles(ScheduleBiz.getLatestThreeScheduleBean(reminders(1, 3, 5, 7, 9))));
        assertEquals("123", titles(ScheduleBiz.getLatestThreeScheduleBean(reminders(-9, -4, 1, 5, 8))));
        assertEquals("234", titles(ScheduleBiz.getLatestThreeScheduleBean(reminders(-9, -7, -5, -3, -1))));
    }
}
