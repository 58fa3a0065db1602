/*
 * Holds one blood pressure reading, with two comparators over CreateDate, one for each direction,
 * both comparing BeanDates keys.
 */
package com.tortenix.common.bean;

import java.util.Comparator;

/**
 * One blood pressure reading of GetECGList (Abnormal 0 normal, 1 low, 2 high).
 */
public class BpBean {
    /** Newest CreateDate first. */
    public static final Comparator<BpBean> comparator = new Comparator<BpBean>() {
        @Override
        public int compare(BpBean a, BpBean b) {
            // Comparing b before a gives descending order, so null dates sort to the end here.
            return BeanDates.compare(b.CreateDate, a.CreateDate);
        }
    };
    /** Oldest CreateDate first. */
    public static final Comparator<BpBean> reverseComparator = new Comparator<BpBean>() {
        @Override
        public int compare(BpBean a, BpBean b) {
            // Comparing a before b gives ascending order, so null dates sort first:
            // 2017-03-05T08:00:00 comes before 2017-3-5 9:00.
            return BeanDates.compare(a.CreateDate, b.CreateDate);
        }
    };

    private String InPressure;
    private String OutPressure;
    private String Rate;
    private String CreateDate;
    private String Abnormal;

    public String getInPressure() {
        return InPressure;
    }

    public String getOutPressure() {
        return OutPressure;
    }

    public String getRate() {
        return Rate;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public String getAbnormal() {
        return Abnormal;
    }
}
