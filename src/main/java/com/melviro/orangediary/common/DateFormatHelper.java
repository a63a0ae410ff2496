/*
 * Converts between Date and the text forms the app stores and shows, always in the device's
 * default time zone. Every public method goes through format or parse, each of which builds a
 * fresh SimpleDateFormat, so no formatter object is shared. The only shared state is the counter
 * and the Random behind getRetryFlag. Parsing is strict everywhere except getYMDDate, which is
 * deliberately lenient.
 */
package com.melviro.orangediary.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static date helpers. Stored keys: day "yyyyMMdd", month "yyyyMM", "MMdd"; stored times
 * "yyyy-MM-dd HH:mm:ss". A new SimpleDateFormat is made per call, because callers run on
 * background threads too. Parsers return null on bad input.
 */
public class DateFormatHelper {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0 and the array must
     * stay Sunday first.
     */
    private static final String[] WEEK_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * Shared by every caller. Only its value modulo 1000 reaches the token, so it repeats every
     * 1000 calls, and the time and random digits must tell those calls apart.
     */
    private static final AtomicInteger retrySeq = new AtomicInteger();
    /**
     * One instance used by all calls of getRetryFlag.
     */
    private static final Random random = new Random();

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Gives null for null input or text that does not fit the pattern. With leniency off,
     * out-of-range fields such as month 13 or Feb 30 also give null. parse(String) stops at the
     * end of the pattern, so trailing characters are ignored rather than rejected.
     */
    private static Date parse(String pattern, String str) {
        if (str == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setLenient(false);
        try {
            return sdf.parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss".
     */
    public static Date StrToDate(String str) {
        // For example "2016-03-15 12:30:00". MomentTimeDialog appends ":00" to its minute strings
        // so they fit this pattern.
        return parse("yyyy-MM-dd HH:mm:ss", str);
    }

    /**
     * Parses "yyyyMMddHHmmss".
     */
    public static Date StringToDate(String str) {
        // Reads back the strings that getSortTime writes.
        return parse("yyyyMMddHHmmss", str);
    }

    /**
     * Parses "yyyy-MM-dd" leniently: the ten-years view asks every year for the chosen day, so a
     * Feb 29 in a year without one becomes Mar 1 instead of null.
     */
    public static Date getYMDDate(String str) {
        if (str == null) {
            return null;
        }
        try {
            // The default formatter is lenient, so "2015-02-30" becomes Mar 2, 2015. Only text
            // that does not fit the pattern shape gives null.
            return new SimpleDateFormat("yyyy-MM-dd").parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getYMDHMS(Date date) {
        return format("yyyy-MM-dd HH:mm:ss", date);
    }

    public static String getYMDHM(Date date) {
        return format("yyyy-MM-dd HH:mm", date);
    }

    /**
     * The current second, two digits.
     */
    public static String getSecond() {
        return format("ss", new Date());
    }

    public static String getYYYYMMDD(Date date) {
        return format("yyyyMMdd", date);
    }

    public static String getYYYYMM(Date date) {
        return format("yyyyMM", date);
    }

    public static String getMMDD(Date date) {
        return format("MMdd", date);
    }

    /**
     * Day key, compared with create_ymd.
     */
    public static String getYMD(Date date) {
        // Same pattern as getYYYYMMDD, so the two return identical strings.
        return format("yyyyMMdd", date);
    }

    /**
     * Month key, compared with create_ym.
     */
    public static String getYM(Date date) {
        // Same output as getYYYYMM.
        return format("yyyyMM", date);
    }

    public static String getYY(Date date) {
        return format("yyyy", date);
    }

    public static String getMM(Date date) {
        return format("MM", date);
    }

    public static String getdd(Date date) {
        return format("dd", date);
    }

    public static String getHHmm(Date date) {
        return format("HH:mm", date);
    }

    public static String getMMNoZero(Date date) {
        // The single-letter pattern drops the leading zero, so March gives "3", not "03".
        return format("M", date);
    }

    public static String getddNoZero(Date date) {
        return format("d", date);
    }

    /**
     * Calendar.DAY_OF_WEEK: 1 is Sunday, 2 Monday ... 7 Saturday.
     */
    public static int getDayOfWeek(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * "星期日" ... "星期六".
     */
    public static String getWeek(Calendar cal) {
        // For example, a Tuesday has DAY_OF_WEEK 3, which gives index 2, "星期二".
        return WEEK_NAMES[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Weekday and time, e.g. "星期二 12:30".
     */
    public static String getWeekAndTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The weekday comes from a Calendar in the default zone and the time from getHHmm, so both
        // describe the same instant.
        return getWeek(cal) + " " + getHHmm(date);
    }

    /**
     * e.g. "2016年03月15日".
     */
    public static String getYMDStr(Date date) {
        return format("yyyy年MM月dd日", date);
    }

    /**
     * "yyyyMMdd" to "yyyy-MM-dd"; any other input is returned unchanged.
     */
    public static String getYMDByString(String ymd) {
        Date date = parse("yyyyMMdd", ymd);
        // The length test is needed because parse ignores trailing text: "201603151" parses to Mar
        // 15 but has nine characters, so it is returned unchanged, while "20160315" becomes
        // "2016-03-15". A null ymd is caught by the date check first.
        if (date == null || ymd.length() != 8) {
            return ymd;
        }
        return format("yyyy-MM-dd", date);
    }

    /**
     * Digits only, fixed width, so text order is time order and it fits in file names.
     */
    public static String getSortTime(Date date) {
        return format("yyyyMMddHHmmss", date);
    }

    /**
     * A token unique per call: the time to the millisecond, a sequence number and random digits.
     */
    public static String getRetryFlag(Date date) {
        // For example, the 1001st call gives seq 1, so the tail is "001" plus three random digits.
        // The result is 17 time digits followed by 6 more, 23 characters in all.
        int seq = retrySeq.incrementAndGet() % 1000;
        int rnd = random.nextInt(1000);
        return format("yyyyMMddHHmmssSSS", date) + String.format("%03d%03d", seq, rnd);
    }
}
