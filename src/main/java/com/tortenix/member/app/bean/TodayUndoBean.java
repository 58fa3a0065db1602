package com.tortenix.member.app.bean;

import com.tortenix.common.bean.ScheduleBean;

/**
 * A row of TodayUndoActivity: a section header (title only) or an undone reminder (time, title,
 * its ScheduleBean and type 1 drug, 2 blood pressure, 3 blood sugar, 4 ECG, 5 follow-up, 6 other).
 */
public class TodayUndoBean {
    private boolean section;
    private String time;
    private String title;
    private int type;
    private ScheduleBean scheduleBean;

    public boolean isSection() {
        return section;
    }

    public void setSection(boolean section) {
        this.section = section;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ScheduleBean getScheduleBean() {
        return scheduleBean;
    }

    public void setScheduleBean(ScheduleBean scheduleBean) {
        this.scheduleBean = scheduleBean;
    }
}
