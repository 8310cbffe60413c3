/*
 * Date helpers: the current time, parsing text with a pattern, and the number of calendar days a
 * period covers counting both its first and its last day.
 */
package kd.tmc.fbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class DateUtils {

    public static Date getCurrentTime() {
        return new Date();
    }

    /**
     * Parses text such as "9999-12-31" with a SimpleDateFormat pattern such as "yyyy-MM-dd"; text
     * that does not fit the pattern throws IllegalArgumentException.
     */
    public static Date stringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Counts the calendar days from start to end with both ends included, ignoring the time of
     * day: the same day gives 1, two adjacent days give 2, the 1st to the 30th gives 30.
     */
    public static int getDiffDays(Date start, Date end) {
        return (int) ChronoUnit.DAYS.between(toLocalDate(start), toLocalDate(end)) + 1;
    }

    private static LocalDate toLocalDate(Date date) {
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
