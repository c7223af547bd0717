/*
 * Formats and parses dates through two shared static SimpleDateFormat patterns, date-time and date
 * only; callers pass in the pattern they want, and each method delegates to it.
 */
package com.evdevio.prescription.store.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static SimpleDateFormat dateFormat_YMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat dateFormat_YMD = new SimpleDateFormat("yyyy-MM-dd");

    public static String curDate(SimpleDateFormat dateFormat) {
        return dateFormat.format(new Date());
    }

    public static String formatDate(SimpleDateFormat dateFormat, Date date) {
        return dateFormat.format(date);
    }

    public static Date parseDate(SimpleDateFormat dateFormat, String date) throws ParseException {
        return dateFormat.parse(date);
    }
}
