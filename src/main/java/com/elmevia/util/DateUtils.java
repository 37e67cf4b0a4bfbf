/*
 * Formats times in fixed patterns and finds the Monday and Sunday of the current week. Each call
 * builds its own SimpleDateFormat, so calls on different threads share no formatter.
 */
package com.elmevia.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String format(long millis) {
        return format(new Date(millis));
    }

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * Safe in a file name: digits only.
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(date);
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /**
     * Monday of the current week, as M/d.
     */
    public static String getWeekStart() {
        return weekDay(0);
    }

    /**
     * Sunday of the current week, as M/d.
     */
    public static String getWeekEnd() {
        return weekDay(6);
    }

    private static String weekDay(int offsetFromMonday) {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and adding 5 modulo 7 maps Monday to 0
        // and Sunday to 6. Example: Wednesday is 4, giving 9 % 7 = 2, so Monday is two days back.
        int fromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // add rolls over month and year boundaries, so a week crossing a month end can return a
        // date in the neighbouring month.
        calendar.add(Calendar.DAY_OF_MONTH, offsetFromMonday - fromMonday);
        return new SimpleDateFormat("M/d", Locale.CHINA).format(calendar.getTime());
    }
}
