package com.taltalia.eyehd.utils;

import com.Player.Source.TVideoFile;

import java.util.Calendar;

/**
 * Times of a found recording. Each call returns a new Calendar, so callers may change it.
 */
public class VideoUtil {

    /** The file's start, in local time. */
    public static Calendar getFileStartTime(TVideoFile file) {
        return toCalendar(file.syear, file.smonth, file.sday, file.shour, file.sminute, file.ssecond);
    }

    /** The file's end, in local time. */
    public static Calendar getFileEndTime(TVideoFile file) {
        return toCalendar(file.eyear, file.emonth, file.eday, file.ehour, file.eminute, file.esecond);
    }

    /** The file's length in milliseconds (end minus start). */
    public static long GetLen(TVideoFile file) {
        return getFileEndTime(file).getTimeInMillis() - getFileStartTime(file).getTimeInMillis();
    }

    /** month is 1-12. */
    private static Calendar toCalendar(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar;
    }
}
