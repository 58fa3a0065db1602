/*
 * Picks a three-item window from a schedule list, centred where possible on the entry whose
 * DateUtil.getLongFromNow value is smallest, and always returns a new list.
 */
package com.tortenix.member.app.biz;

import com.tortenix.common.bean.ScheduleBean;
import com.tortenix.common.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ScheduleBiz {

    /**
     * Returns three consecutive schedules around the one with the smallest DateUtil.getLongFromNow
     * value. Null gives an empty list; fewer than three items are copied whole.
     */
    public static List<ScheduleBean> getLatestThreeScheduleBean(List<ScheduleBean> resList) {
        int curIndex = 0;
        List<ScheduleBean> list = new ArrayList<ScheduleBean>();
        if (resList != null) {
            if (resList.size() < 3) {
                list.addAll(resList);
            } else {
                // Starting at Integer.MAX_VALUE, only entries below that value can win; strict <
                // keeps the first of equal minima, and if none is below it curIndex stays 0.
                long minDuration = Integer.MAX_VALUE;
                for (int i = 0; i < resList.size(); i++) {
                    if (DateUtil.getLongFromNow(resList.get(i).getShouldDoTime()) < minDuration) {
                        curIndex = i;
                        minDuration = DateUtil.getLongFromNow(resList.get(i).getShouldDoTime());
                    }
                }
                // A minimum at either end cannot be centred, so the window is clamped: with five
                // items and the minimum at index 4 the result is items 2, 3, 4; at index 2 it is
                // items 1, 2, 3.
                if (curIndex == 0) {
                    list.add(resList.get(0));
                    list.add(resList.get(1));
                    list.add(resList.get(2));
                } else if (curIndex == resList.size() - 1) {
                    list.add(resList.get(resList.size() - 3));
                    list.add(resList.get(resList.size() - 2));
                    list.add(resList.get(resList.size() - 1));
                } else {
                    list.add(resList.get(curIndex - 1));
                    list.add(resList.get(curIndex));
                    list.add(resList.get(curIndex + 1));
                }
            }
        }
        return list;
    }
}
