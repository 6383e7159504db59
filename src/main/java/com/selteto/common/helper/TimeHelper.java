/*
 * Formats the current time or a given instant as text, and builds random message ids. Timestamp
 * strings use the pattern yyyy-MM-dd HH:mm:ss.SSS in the device's default time zone, with no zone
 * marker in the output. The date and hour methods format in a time zone that the caller passes.
 * Each call builds a new SimpleDateFormat, so no formatter is shared between threads.
 */
package com.selteto.common.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 获取时间，不包含时区。
 */
public class TimeHelper {
    // 获取系统默认时区的小时偏移量
    public static int getZoneOffset() {
        TimeZone localTimeZone = TimeZone.getDefault();
        long timeMs = System.currentTimeMillis();
        // getOffset includes daylight saving at the current instant. For example, 19800000 ms
        // divided by 3600000 gives 5.5 hours before the cast below.
        int rawOffset = localTimeZone.getOffset(timeMs);
        double offsetHour = (double) rawOffset / (1000 * 60 * 60);
        // The int cast truncates toward zero, so +5.5 becomes 5 and -3.5 becomes -3; half-hour zones
        // lose the fraction.
        return (int) offsetHour;
    }

    public static String getTimeZoneStr() {
        TimeZone localTimeZone = TimeZone.getDefault();
        return localTimeZone.getID();
    }

    // pattern 表示格式化日期
    public static String getTime(String pattern) {
        // 设置默认pattern
        String patternTemp = pattern;

        // A null or empty pattern falls back to the millisecond timestamp format that getTime()
        // uses.
        if (pattern == null || pattern.length() <= 0) {
            patternTemp = "yyyy-MM-dd HH:mm:ss.SSS";
        }

        SimpleDateFormat defaultFormatter = new SimpleDateFormat(patternTemp, java.util.Locale.CHINA);

        long currentTime = System.currentTimeMillis();
        String currentTimeStr = defaultFormatter.format(new Date(currentTime));

        return currentTimeStr;
    }

    public static String getTime() {
        SimpleDateFormat defaultFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", java.util.Locale.CHINA);

        long currentTime = System.currentTimeMillis();
        String currentTimeStr = defaultFormatter.format(new Date(currentTime));

        return currentTimeStr;
    }

    // ms 事件的毫秒值
    public static String getTimeByUnixMs(long ms) {
        SimpleDateFormat defaultFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", java.util.Locale.CHINA);
        String currentTimeStr = defaultFormatter.format(new Date(ms));

        return currentTimeStr;
    }

    // diff 表示一个毫秒戳的差值
    public static String getTimeByDiff(long diff) {
        SimpleDateFormat defaultFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", java.util.Locale.CHINA);

        long currentTime = System.currentTimeMillis();
        // Subtracts diff from now, so a diff of 60000 formats the time one minute ago, and a
        // negative diff gives a time in the future.
        String currentTimeStr = defaultFormatter.format(new Date(currentTime - diff));

        return currentTimeStr;
    }

    public static String getGMTDate(TimeZone timezone) {
        Calendar cal = Calendar.getInstance();// 使用默认时区和语言环境获得一个日历。
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA);

        // Only the formatter's zone affects the output; the Calendar's default zone does not, so
        // this gives the same result as getDateByTimeZone.
        formatter.setTimeZone(timezone);
        String timeStr = formatter.format(cal.getTime());

        return timeStr;
    }

    /**
     * 生成 messageId
     */
    public static String makeMessageId() {
        long currentTime = System.currentTimeMillis();
        // The result is the 36-character UUID, a colon, then the epoch milliseconds, so ids stay
        // unique and also carry their creation time.
        return UUID.randomUUID().toString() + ":" + currentTime;
    }

    /**
     * 随机生成 uuid
     */
    public static String getRandomUUID(String GUID) {
        // Gives the form GUID-uuid; a null GUID appears as the text "null".
        return GUID + "-" + UUID.randomUUID().toString();
    }

    /**
     * 获取当前时区的年月日
     */
    public static String getDateByTimeZone(TimeZone timezone) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA);
        formatter.setTimeZone(timezone);

        return formatter.format(new Date());
    }

    /**
     * 获取当前时区的小时
     */
    public static String getHourByTimeZone(TimeZone timezone) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH", java.util.Locale.CHINA);
        formatter.setTimeZone(timezone);

        return formatter.format(new Date());
    }
}
