/*
 * Formats timestamps and durations for display. Timestamps below TIMESTAMP_MILLIS_LIMIT are taken
 * as seconds and scaled to milliseconds, while the string and minutes variants instead treat fewer
 * than 13 digits as seconds. getTimeAgo picks a relative phrase from localized resources and falls
 * back to formatDate for anything older than 30 days.
 */
package com.torneren.V3.car.util;

import android.content.Context;

import com.torneren.V3.car.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    private static final long MINUTE_MILLIS = 60 * 1000;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;
    private static final long MONTH_MILLIS = 30 * DAY_MILLIS;
    /**
     * 10^12, the boundary these methods use between second-based and millisecond-based inputs.
     */
    private static final long TIMESTAMP_MILLIS_LIMIT = 1000000000000L;

    public static String getTimeAgo(Context context, long timeMil) {
        if (timeMil < TIMESTAMP_MILLIS_LIMIT) {
            timeMil = 1000 * timeMil;
        }
        long diff = System.currentTimeMillis() - timeMil;

        // A time in the future is shown as one day ago.
        if (diff < 0) {
            return context.getString(R.string.days_ago, 1);
        } else if (diff >= 0 && diff <= HOUR_MILLIS) {
            int min = (int) (diff / MINUTE_MILLIS);
            // At least one minute is shown, so a few seconds give 1; exactly one hour still reads
            // as 60 minutes.
            if (min == 0) min = 1;
            return context.getString(R.string.minutes_ago, min);
        } else if (diff > HOUR_MILLIS && diff < DAY_MILLIS) {
            // Whole hours are truncated, e.g. a 90-minute difference gives 1.
            int hours = (int) (diff / HOUR_MILLIS);
            return context.getString(R.string.hours_ago, hours);
        } else if (diff >= DAY_MILLIS && diff <= MONTH_MILLIS) {
            // Up to 30 days inclusive is counted in days, e.g. 45 hours gives 1; a month is taken
            // as 30 days.
            int days = (int) (diff / DAY_MILLIS);
            return context.getString(R.string.days_ago, days);
        } else {
            return formatDate(timeMil);
        }
    }

    public static String formatMonthDayTime(long timeMil) {
        if (timeMil < TIMESTAMP_MILLIS_LIMIT) {
            timeMil = 1000 * timeMil;
        }
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        return format.format(new Date(timeMil));
    }

    public static String formatDate(long timeMil) {
        if (timeMil < TIMESTAMP_MILLIS_LIMIT) {
            timeMil = 1000 * timeMil;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        return format.format(new Date(timeMil));
    }

    public static String formatDateOfString(String timeMil) {
        return formatDate(DataUtil.parseLongOrZero(timeMil));
    }

    public static String formatDateTimeOfString(String timeMil) {
        long time = DataUtil.parseLongOrZero(timeMil);
        // Uses digit count rather than magnitude, so a 10-digit string is seconds and multiplied
        // by 1000; unparseable text becomes 0.
        if (timeMil.length() < 13) time = time * 1000l;
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        return timeFormat.format(new Date(time));
    }

    public static String formatDateTimeMinutes(long timeMil) {
        if (String.valueOf(timeMil).length() < 13) timeMil = timeMil * 1000l;
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return timeFormat.format(new Date(timeMil));
    }

    /**
     * Milliseconds to hours and minutes, dropping seconds: 5400000 gives "01:30".
     */
    public static String formatHourMinute(long timeMil) {
        long min = timeMil / (1000 * 60);
        long hour = min / 60;
        min = min % 60;
        return String.format("%02d:%02d", hour, min);
    }

    /**
     * Input is seconds; 3725 gives "01:02", with seconds discarded.
     */
    public static String formatDurationOfString(String seconds) {
        long s = DataUtil.parseLongOrDefault(seconds, 0);
        long min = s / 60;
        long hour = min / 60;
        min = min % 60;
        return String.format("%02d:%02d", hour, min);
    }

    /**
     * Minutes are not wrapped into hours, so 3725 gives "62:05".
     */
    public static String formatDurationSeconds(long second) {
        long min = second / 60l;
        long sec = second % 60l;
        return String.format("%02d:%02d", min, sec);
    }

}
