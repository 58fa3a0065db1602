/*
 * Holds one blood sugar reading and orders readings by creation date through BeanDates. BeanDates
 * pads single digits, so mixed date forms compare by time.
 */
package com.tortenix.common.bean;

import java.util.Comparator;

/**
 * One blood sugar reading of GetBloodSugarList (Period 1-8; Abnormal 0 normal, 1 low, 2 high).
 */
public class BloodSugarBean {
    /** Oldest CreateDate first. */
    public static final Comparator<BloodSugarBean> reverseComparator = new Comparator<BloodSugarBean>() {
        @Override
        public int compare(BloodSugarBean a, BloodSugarBean b) {
            // Keys compare in ascending order: "2017-3-5" becomes 2017-03-05 and sorts before
            // 2017-03-10, while a null date becomes empty text and sorts first.
            return BeanDates.compare(a.CreateDate, b.CreateDate);
        }
    };

    private String BloodSugarId;
    private String Val;
    private String Period;
    private String Remarks;
    private String CreateDate;
    private String Abnormal;

    public String getBloodSugarId() {
        return BloodSugarId;
    }

    public String getVal() {
        return Val;
    }

    public String getPeriod() {
        return Period;
    }

    public String getRemarks() {
        return Remarks;
    }

    public String getCreateDate() {
        return CreateDate;
    }
}
