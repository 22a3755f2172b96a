/*
 * Formats epoch milliseconds as text and pulls year, month and day out of that text, all in the
 * device's default time zone.
 */
package com.ixtetia.international.pay;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    // 一天的毫秒数
    public static long DAY_MILLIS = 24L * 60L * 60L * 1000L;

    public static String formatTime(long time) {
        Date date = new Date(time);
        // A new SimpleDateFormat is made per call; the getters below depend on this fixed layout,
        // with the year at characters 0–3, the month at 5–6 and the day at 8–9.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(date);
    }

    // datetime 传null，返回空字符串
    public static String formatTimeWith(long time, SimpleDateFormat datetime) {
        if (datetime == null) {
            return "";
        }
        Date date = new Date(time);
        return datetime.format(date);
    }

    public static int getYear(long time) {
        String timeStr = formatTime(time);
        String yearStr = timeStr.substring(0, 4);
        return Integer.parseInt(yearStr);
    }

    // 获取数字，1表示一月，2表示2月
    public static int getMonth(long time) {
        String timeStr = formatTime(time);
        String monthStr = timeStr.substring(5, 7);
        return Integer.parseInt(monthStr);
    }

    // 获取字符串，01表示一月，02表示2月
    public static String getMonthText(long time) {
        String timeStr = formatTime(time);
        return timeStr.substring(5, 7);
    }

    // 获取数字，1表示1号，2表示2号
    public static int getDay(long time) {
        String timeStr = formatTime(time);
        String dayStr = timeStr.substring(8, 10);
        return Integer.parseInt(dayStr);
    }

    // 获取字符串，01表示1号，02表示2号
    public static String getDayText(long time) {
        String timeStr = formatTime(time);
        return timeStr.substring(8, 10);
    }

    /**
     * Compares calendar dates in the default time zone, not a 24-hour window: two times one minute
     * apart across local midnight are different days. Each call formats each time three times.
     */
    public static boolean isSameDay(long time1, long time2) {
        if (getYear(time1) == getYear(time2) && getMonth(time1) == getMonth(time2)
                && getDay(time1) == getDay(time2)) {
            return true;
        } else {
            return false;
        }
    }

}
