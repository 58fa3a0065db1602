/*
 * Holds one statistics reading, with a newest-first comparator built on BeanDates.
 */
package com.tortenix.common.bean;

import java.util.Comparator;

/**
 * One reading of GetBloodSugarListSta's ListSta (Period 1-8; Abnormal 0 normal, 1 low, 2 high).
 */
public class BloodSugarStaBean {
    /** Newest CreateDate first. */
    public static final Comparator<BloodSugarStaBean> comparator = new Comparator<BloodSugarStaBean>() {
        @Override
        public int compare(BloodSugarStaBean a, BloodSugarStaBean b) {
            // The arguments are swapped to get descending order, so a reading with a null
            // CreateDate ends up last.
            return BeanDates.compare(b.CreateDate, a.CreateDate);
        }
    };

    private String CreateDate;
    private String Period;
    private String Val;
    private String Abnormal;

    public String getCreateDate() {
        return CreateDate;
    }

    public String getPeriod() {
        return Period;
    }

    public String getVal() {
        return Val;
    }

    public String getAbnormal() {
        return Abnormal;
    }
}
