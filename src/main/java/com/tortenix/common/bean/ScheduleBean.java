/*
 * Holds one reminder entry, sortable by due time. Because it is Serializable, it can be passed in
 * an Intent.
 */
package com.tortenix.common.bean;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One reminder of GetRemind (ProType 4 drug, 5 check, 6 follow-up, 7 other, 8 custom; DoStatus 1 done).
 */
public class ScheduleBean implements Serializable {
    /** Earliest ShouldDoTime first. */
    public static final Comparator<ScheduleBean> comparator = new Comparator<ScheduleBean>() {
        @Override
        public int compare(ScheduleBean a, ScheduleBean b) {
            // Sorts by padded time in ascending order: 2017-03-05T08:00:00 comes before 2017-3-5
            // 9:00, since their keys become 2017-03-05 08:00:00 and 2017-03-05 09:00; a null time
            // sorts first.
            return BeanDates.compare(a.ShouldDoTime, b.ShouldDoTime);
        }
    };

    private String Id;
    private String Title;
    private String Remark;
    private String ShouldDoTime;
    private String DoStatus;
    private String ProType;

    public String getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }

    public String getRemark() {
        return Remark;
    }

    public String getShouldDoTime() {
        return ShouldDoTime;
    }

    public String getDoStatus() {
        return DoStatus;
    }

    public String getProType() {
        return ProType;
    }
}
