/*
 * Counts calendar days between two Calendars instead of elapsed time.
 */
package com.special.utils;

import java.util.Calendar;

public class CalendarUtils {

    /**
     * Calendar days from one date to the other, whatever the times of day: negative when
     * "to" comes first.
     */
    public static long daysBetween(Calendar from, Calendar to) {
        // Rounding absorbs daylight-saving shifts: a 23- or 25-hour day gives about 0.96 or 1.04,
        // which rounds to 1.
        return Math.round((startOfDay(to) - startOfDay(from)) / (double) (24 * 3600 * 1000L));
    }

    private static long startOfDay(Calendar calendar) {
        // Works on a clone, so the caller's calendar is left unchanged.
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }
}
