/*
 * Converts Unix seconds to a Jalali date string. getDate takes the Gregorian day in Tehran's zone,
 * and toJalali turns it into Jalali year, month and day by plain day arithmetic.
 */
package answers;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Turns a Unix time into a date of the Persian (Jalali) calendar, in Tehran's time zone.
 */
public class DateFormatter {

    /**
     * Days before each Gregorian month in a common year; toJalali adds the leap day separately
     * through gy2.
     */
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    /**
     * Returns "year/month/day" with ASCII digits, for example 1679270400 (2023-03-20 00:00 UTC,
     * 03:30 in Tehran) gives "1401/12/29". Callers turn the digits Persian.
     */
    public static String getDate(long unixSeconds) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran"));
        calendar.setTimeInMillis(unixSeconds * 1000L);
        int[] jalali = toJalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        return String.format(java.util.Locale.US, "%d/%02d/%02d", jalali[0], jalali[1], jalali[2]);
    }

    /**
     * Gregorian year, month (1-12) and day to Jalali {year, month, day}: counts the days since a
     * fixed origin, then splits them into 33-year cycles, 4-year groups and years; the first six
     * Jalali months have 31 days, the next five 30, the last 29 or 30.
     */
    public static int[] toJalali(int gy, int gm, int gd) {
        // For March onward, gy2 is the next year, so the leap-day terms also count the current
        // year's 29 February.
        int gy2 = (gm > 2) ? (gy + 1) : gy;
        long days = 355666 + (365L * gy) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400) + gd + DAYS_BEFORE_MONTH[gm - 1];
        // 12053 days make one 33-year cycle and 1461 one 4-year group. For 2023-03-20, days is
        // 1094631: 90 cycles give jy 1375 and days 9861, 6 groups give jy 1399 and days 1095, and
        // 2 more years give jy 1401 and day 364.
        long jy = -1595 + (33 * (days / 12053));
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm, jd;
        // 186 is six months of 31 days. Day 364 is past that, so the month is 7 + 178/30 = 12 and
        // the day is 1 + 178%30 = 29.
        if (days < 186) {
            jm = 1 + (int) (days / 31);
            jd = 1 + (int) (days % 31);
        } else {
            jm = 7 + (int) ((days - 186) / 30);
            jd = 1 + (int) ((days - 186) % 30);
        }
        return new int[]{(int) jy, jm, jd};
    }
}
