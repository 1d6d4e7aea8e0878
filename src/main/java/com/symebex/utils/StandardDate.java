/*
 * Works with dates stored as fixed-width yyyyMMdd strings. It builds them from integer parts or
 * the clock, slices and reformats them, compares them as plain strings, shifts them through
 * MyDate, counts days between two of them, and maps month numbers to English or Italian
 * abbreviations. Integer months passed to makeStandard run 0 to 11, while month() reads 1 to 12
 * from the string, so code mixing the two must offset by one.
 */
package com.symebex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * this class contains utilities for handling dates in the
 * following (standard) format : yyyyMMdd, for example
 * 20150204 is the 4th of February of 2015. For all integer
 * variables in the signatures, the month is between 0 and 11,
 * so, for example, to input the 4th of February of 2015 you
 * have to do makeStandard(2015, 1, 4)
 */
public class StandardDate {

    private static final String MESI_EN[] =
    {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
     "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Indexed 0 to 11 like MESI_EN; conv_ItaShort_to_standard searches it and nomeMese reads it.
     */
    private static final String MESI_IT[] =
    {"Gen", "Feb", "Mar", "Apr", "Mag", "Giu",
     "Lug", "Ago", "Set", "Ott", "Nov", "Dic"};
    /**
     * Non-leap month lengths; diffDays adds each February 29 separately through leapDaysBefore.
     */
    private static final int LUNGHEZZA_MESI[] = {31,28,31,30,31,30,31,31,30,31,30,31};

    public static String oggiMilan() {
        Date date = new Date();
        // The formatter keeps the JVM default time zone, and with this all-numeric pattern the
        // locale changes no text.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.ITALIAN);
        String oggi_milan = df.format(date);
        return oggi_milan;
    }

    public static String oggi() {
        return (new MyDate(new GregorianCalendar())).toStandard();
    }

    public static String makeStandard(int y, int m, int d) {
        // Years below 2000 are read as two-digit years: makeStandard(16, 2, 1) turns 16 into 2016
        // and month 2 into "03", giving "20160301".
        String ystr = Integer.toString((y < 2000) ? y + 2000 : y);
        String mstr = Integer.toString(m + 1);
        if (m < 9) {
            mstr = "0" + mstr;
        }
        String dstr = Integer.toString(d);
        if (d < 10) {
            dstr = "0" + dstr;
        }
        String str = ystr + mstr + dstr;
        return str;
    }

    public static String cutYear(String date) {
        return date.substring(0, 4);
    }
    public static String cutMonth(String date) {
        return date.substring(4, 6);
    }
    public static String cutDay(String date) {
        return date.substring(6, 8);
    }

    public static String insertDashes(String str) {
        return str.substring(0, 4) + "-" + str.substring(4, 6) + "-" + str.substring(6, 8);
    }

    private static int year(String date) {
        return Integer.parseInt(date.substring(0, 4));
    }
    private static int month(String date) {
        return Integer.parseInt(date.substring(4, 6));
    }
    private static int day(String date) {
        return Integer.parseInt(date.substring(6, 8));
    }
    private static int leapDaysBefore(int y, int m) {
        // February 29 of year y counts only for months after February, so p drops to the previous
        // year for January and February. p / 4 - p / 100 + p / 400 counts Gregorian leap years
        // from year 1 to p, e.g. 488 for p = 2014 or 2015.
        int p = (m > 2) ? y : y - 1;
        return p / 4 - p / 100 + p / 400;
    }

    public static boolean isAfter(String date1, String date2) {
        // Plain string order matches date order only because every date has the same width and
        // zero-padding.
        return (date1.compareTo(date2) > 0);
    }
    public static boolean isBefore(String date1, String date2) {
        return (date1.compareTo(date2) < 0);
    }
    public static boolean isEqual(String date1, String date2) {
        return (date1.compareTo(date2) == 0);
    }

    public static String goForthNDays(String date, int n) {
        return MyDate.new_fromStandard(date).goForthNDays(n).toStandard();
    }
    public static String goBackNMonths(String date, int n) {
        return MyDate.new_fromStandard(date).goBackNMonths(n).toStandard();
    }
    public static boolean isBetween(String check, String start, String stop) {
        // Half-open range: start is included, stop is excluded.
        return check.compareTo(start) >= 0 && check.compareTo(stop) < 0;
    }

    public static int diffDays(String date1, String date2) {
        // Swapping the arguments keeps the result from being negative.
        if (isAfter(date1, date2)) {
            return diffDays(date2, date1);
        } else {
            int y1 = year(date1);
            int m1 = month(date1);
            int d1 = day(date1);
            int y2 = year(date2);
            int m2 = month(date2);
            int d2 = day(date2);
            int ref1 = 0;
            int ref2 = 0;
            for (int nn = 0; nn < m1 - 1; ++nn) {
                ref1 += LUNGHEZZA_MESI[nn];
            }
            // Each date becomes a day count against a shared reference: days of earlier months,
            // its day, and all leap days up to it. For 20150204 to 20150304, ref1 = 31 + 4 + 488 =
            // 523 and ref2 = 59 + 488 = 547, with d2 added below, so the result is 547 + 0 + 4 -
            // 523 = 28.
            ref1 += d1 + leapDaysBefore(y1, m1);
            for (int nn = 0; nn < m2 - 1; ++nn) {
                ref2 += LUNGHEZZA_MESI[nn];
            }
            ref2 += leapDaysBefore(y2, m2);
            return ref2 + ((y2 - y1)*365 + d2) - ref1;
        }
    }

    // dato nella forma Mar-16
    public static String conv_ItaShort_to_standard(String d) {
        String mese = d.substring(0, 3);
        int nn = 0;
        while(nn < 12 && !mese.equals(MESI_IT[nn])) {
            ++nn;
        }
        // For "Mar-16" the loop stops at nn = 2, and the two year digits go through makeStandard's
        // 2000 offset, giving "20160301". The day is always 1.
        return makeStandard(Integer.parseInt(d.substring(4, 6)), nn, 1);
    }

    public static String monthName(String std) {
        // month() is 1-based, so one is subtracted to index the array.
        return MESI_EN[month(std) - 1];
    }

    public static String nomeMese(String std) {
        return MESI_IT[month(std) - 1];
    }

}
