package com.tortenix.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app shows and sends them. Server times come as yyyy-MM-ddTHH:mm:ss (or with a
 * space, or a date alone); one that can't be read shows as "".
 */
public class DateUtil {
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Date parse(String time) {
        if (time == null) {
            return null;
        }
        String t = time.trim().replace('T', ' ');
        int dot = t.indexOf('.');
        if (dot > 0) {
            t = t.substring(0, dot);
        }
        for (String p : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(p, Locale.CHINA).parse(t);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    private static Calendar startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Today, yyyy-MM-dd. */
    public static String getDateJustDate() {
        return format(new Date(), "yyyy-MM-dd");
    }

    /** Tomorrow, yyyy-MM-dd. */
    public static String getDateTomorrow() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        return format(c.getTime(), "yyyy-MM-dd");
    }

    /** Monday of this week, yyyy-MM-dd. */
    public static String getWeekFirstDay() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return format(c.getTime(), "yyyy-MM-dd");
    }

    /** Sunday of this week, yyyy-MM-dd. */
    public static String getWeekLastDay() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 6 - (c.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        return format(c.getTime(), "yyyy-MM-dd");
    }

    /** A server time's HH:mm. */
    public static String getSimpleTime(String time) {
        return format(parse(time), "HH:mm");
    }

    /** 上午 before noon, 下午 from noon. */
    public static String getAmPm(String time) {
        Date d = parse(time);
        if (d == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.HOUR_OF_DAY) < 12 ? "上午" : "下午";
    }

    /** A server time's date, yyyy-MM-dd. */
    public static String getSimpleDate(String time) {
        return format(parse(time), "yyyy-MM-dd");
    }

    /** A server time's month-day and weekday, e.g. "03-05 周四". */
    public static String getSimpleDateConcat(String time) {
        Date d = parse(time);
        if (d == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return format(d, "MM-dd") + " " + WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** A server time's month-day, MM-dd. */
    public static String convertMonthDay(String time) {
        return format(parse(time), "MM-dd");
    }

    /** A server time in the given pattern. */
    public static String convertServerDate(String time, String pattern) {
        return format(parse(time), pattern);
    }

    /** Milliseconds between the time and now, either way; Long.MAX_VALUE when unreadable. */
    public static long getLongFromNow(String time) {
        Date d = parse(time);
        return d == null ? Long.MAX_VALUE : Math.abs(d.getTime() - System.currentTimeMillis());
    }

    /** yyyy-MM-dd HH:mm. */
    public static String convertCalendar(Calendar cal) {
        return format(cal.getTime(), "yyyy-MM-dd HH:mm");
    }

    /** True when the day (month from 0) is today or earlier. */
    public static boolean isBeforeCurrentDate(int year, int month, int day) {
        Calendar c = startOfToday();
        c.set(year, month, day);
        return !c.after(startOfToday());
    }

    /** True when the date (yyyy-MM-dd) is after today. */
    public static boolean isLaterCurrent(String date) {
        Date d = parse(date);
        Calendar tomorrow = startOfToday();
        tomorrow.add(Calendar.DATE, 1);
        return d != null && !d.before(tomorrow.getTime());
    }

    /** Full years since the birthday (yyyy-MM-dd), 0 when unreadable. */
    public static int getAge(String birthday) {
        Date d = parse(birthday);
        if (d == null) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(d);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int birthMonth = birth.get(Calendar.MONTH);
        if (nowMonth < birthMonth || nowMonth == birthMonth && now.get(Calendar.DATE) < birth.get(Calendar.DATE)) {
            age--;
        }
        return Math.max(age, 0);
    }

    /** Now, HH:mm. */
    public static String getTime() {
        return format(new Date(), "HH:mm");
    }

    /** Now, yyyyMMddHHmmss. */
    public static String getDateJoint() {
        return format(new Date(), "yyyyMMddHHmmss");
    }
}
