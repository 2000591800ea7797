/*
 * Parses and formats dates through one shared SimpleDateFormat whose pattern and time zone are
 * changed on each call. Every method that touches it is static synchronized, so calls are
 * serialized on the class lock. The GMT variants switch the zone, delegate to the local-zone
 * method, then restore the previous zone. getTime and getDateDiffInMinutes do plain millisecond
 * arithmetic.
 */
package com.telmelix.android.kiosk.ui.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeUtils {
    private static final String DEFAULT_TIME = "----/--/-- --/--/--";
    /**
     * Shared by all methods, which reapply their own pattern before each use. Locale.ENGLISH keeps
     * month names from the MMM patterns in English whatever the device locale.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat(Pattern.DEFAULT.pattern, Locale.ENGLISH);

    /**
     * Formats minutes within the hour and seconds within the minute; whole hours are dropped. For
     * example, 3,725,000 ms (1 h 2 min 5 s) gives "02:05".
     */
    public static String getTime(long milis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milis) - TimeUnit.HOURS.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(milis)),
                TimeUnit.MILLISECONDS.toSeconds(milis) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(milis)));
    }

    public static long getMillis(String date, Pattern pattern) {
        return getMillis(date, pattern, -1);
    }

    /**
     * Any parse failure, which getDate reports as null, yields defaultValue, which is -1 in the
     * two-argument overload.
     */
    public static long getMillis(String date, Pattern pattern, long defaultValue) {
        Date parsedDate = getDate(date, pattern);
        if (parsedDate != null) {
            return parsedDate.getTime();
        }
        return defaultValue;
    }

    public static Date getDate(String date, Pattern sourcePattern) {
        return getDate(date, sourcePattern, null);
    }

    /**
     * Returns defaultReturnValue when parsing fails, after printing the stack trace.
     */
    public static synchronized Date getDate(String date, Pattern sourcePattern, Date defaultReturnValue) {
        SimpleDateFormat sdf = SDF;
        sdf.applyPattern(sourcePattern.pattern);
        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return defaultReturnValue;
    }

    public static synchronized String getMillisAsText(long date, Pattern destinationPattern) {
        SimpleDateFormat sdf = SDF;
        sdf.applyPattern(destinationPattern.pattern);
        String formattedDate = sdf.format(date);
        return formattedDate;
    }

    /**
     * getMillisAsText takes the same class lock, which is reentrant, so it formats in GMT while
     * the zone is switched. The old zone is restored so later calls format in the previous zone
     * again.
     */
    public static synchronized String getMillisAsGmtText(long date, Pattern destinationPattern) {
        SimpleDateFormat sdf = SDF;
        TimeZone oldTZ = sdf.getTimeZone();
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time = getMillisAsText(date, destinationPattern);
        sdf.setTimeZone(oldTZ);
        return time;
    }

    public static synchronized String getDateAsText(Date date, Pattern destinationPattern) {
        SimpleDateFormat sdf = SDF;
        sdf.applyPattern(destinationPattern.pattern);
        String formattedDate = sdf.format(date);
        return formattedDate;
    }

    public static synchronized String getDateAsGmtText(Date date, Pattern destinationPattern) {
        SimpleDateFormat sdf = SDF;
        TimeZone oldTZ = sdf.getTimeZone();
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time = getDateAsText(date, destinationPattern);
        sdf.setTimeZone(oldTZ);
        return time;
    }

    /**
     * An unparsable start or stop date is replaced by the current time, so the result becomes a
     * difference from now.
     */
    public static long getDateDiffInMinutes(String dateStart, String dateStop) {
        Date d1 = getDate(dateStart, Pattern.DEFAULT, Calendar.getInstance().getTime());
        Date d2 = getDate(dateStop, Pattern.DEFAULT, Calendar.getInstance().getTime());
        return getDateDiffInMinutes(d1, d2);
    }

    /**
     * Splits the difference into days, hours, minutes and seconds and sums them back as minutes.
     * The seconds term is always 0, since the remainder stays within -59..59. For example,
     * 90,061,000 ms gives 1 + 60 + 1440 = 1501. The result is negative when d2 is before d1.
     */
    public static long getDateDiffInMinutes(Date d1, Date d2) {
        if (d1 == null) return 0;
        if (d2 == null) return 0;
        //in milliseconds
        long diff = d2.getTime() - d1.getTime();

        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);

        long extraHoursInMinutes = diffHours * 60;
        long extraDaysInMinutes = diffDays * 24 * 60;

        return diffMinutes + extraHoursInMinutes + extraDaysInMinutes + (diffSeconds / 60);
    }

    public static String getCurrentTimeAsText() {
        return getCurrentTimeAsText(Pattern.DEFAULT);
    }

    public static String getCurrentTimeAsText(Pattern destinationPattern) {
        return getMillisAsText(System.currentTimeMillis(), destinationPattern);
    }

    public static String getDeviceTimeInGMT() {
        // Current time in yyyy-MM-dd HH:mm:ss, rendered in GMT.
        return getMillisAsGmtText(System.currentTimeMillis(), Pattern.PATTERN_1);
    }

    /**
     * Parses in GMT by switching the shared formatter's zone before getMillis, restores the zone,
     * then formats in that zone. An unparsable input becomes -1 ms, which is then formatted as one
     * millisecond before the epoch.
     */
    public static synchronized String getGmtToLocalTime(String gmtTime, Pattern sourcePattern, Pattern destinationPattern) {
        SimpleDateFormat sdf = SDF;
        TimeZone oldTZ = sdf.getTimeZone();
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        long millis = getMillis(gmtTime, sourcePattern);
        sdf.setTimeZone(oldTZ);
        return getMillisAsText(millis, destinationPattern);
    }

    /**
     * PATTERN_3 and PATTERN_5 hold the same format string. The pattern field is private but
     * readable from the enclosing class.
     */
    public enum Pattern {
        PATTERN_1("yyyy-MM-dd HH:mm:ss"),
        PATTERN_2("yyyy.MM.dd HH:mm:ss"),
        PATTERN_3("MMM dd, yyyy"),
        PATTERN_4("yyyy-MM-dd"),
        PATTERN_5("MMM dd, yyyy"),
        PATTERN_6("HH:mm:ss"),
        PATTERN_7("MMM dd, yyyy HH:mm:ss (z)"),
        PATTERN_8("yyyyMMdd-HHmmss"),
        PATTERN_9("yyyyMMdd_HHmmss"),
        DEFAULT("MMM dd, yyyy HH:mm:ss");
        private final String pattern;

        Pattern(String pattern) {
            this.pattern = pattern;
        }
    }
}
