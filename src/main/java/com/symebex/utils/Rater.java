/*
 * Decides, from daily counters kept in SharedPreferences, when a back press should show a rating
 * dialog. sets must run first, since the other methods read the preferences and settings from
 * static fields. onResume counts each new day once, comparing the stored reset day with
 * MyDate.oggiMilano and then releasing the daily token; onBackPressed spends that token and shows
 * DialogRating on the days the period selects.
 */
package com.symebex.utils;

import android.app.FragmentManager;
import android.content.SharedPreferences;

public class Rater {

    public enum TokenTypes {
        ENABLE_ASKFOR_RATING
    }

    private static SharedPreferences sharedPrefs;
    private static int askForRatingIfActiveDaysAtLeast; // to enable the dialog for the first time
    private static int askForRatingEveryNDays; // at every N days do again ask to rate
    private static String link;
    private static String msg;
    private static int nActiveDays;

    /**
     * period must not be zero, because onBackPressed takes the excess days modulo it.
     */
    public static void sets(SharedPreferences prefs, int daysMin, int period, String lnk, String message) {
        sharedPrefs = prefs;
        askForRatingIfActiveDaysAtLeast = daysMin;
        askForRatingEveryNDays = period;
        link = lnk;
        msg = message;
    }

    public static void onResume() {
        if (is_newActiveDay()) {
            update_dailyVars();
        }
    }

    public static boolean onBackPressed(FragmentManager fm) {
        boolean do_askForRating = false;
        int nActiveDays = get_nActiveDays();
        // At most one check per day: the token is spent once nActiveDays reaches daysMin, whether
        // or not a dialog follows. With daysMin 3 and period 5, nActiveDays 3, 8 and 13 give an
        // excess divisible by 5.
        if (isDailyTokenAvailable(TokenTypes.ENABLE_ASKFOR_RATING) && nActiveDays >= askForRatingIfActiveDaysAtLeast) {
            consumeDailyToken(TokenTypes.ENABLE_ASKFOR_RATING);
            int excessDays = nActiveDays - askForRatingIfActiveDaysAtLeast;
            if (excessDays % askForRatingEveryNDays == 0) {
                do_askForRating = true;
            }
        }
        boolean shouldContinue;
        // Returns false on a rating day even when userCanBeAsked keeps the dialog hidden.
        if (do_askForRating) {
            askForRating(fm);
            shouldContinue = false;
        } else {
            shouldContinue = true;
        }
        return shouldContinue;
    }

    private static void askForRating(FragmentManager fm) {
        if (userCanBeAsked()) {
            DialogRating.create(link, msg).show(fm, "");
        }
    }

    /**
     * Once either flag is stored as true, no dialog is shown.
     */
    private static boolean userCanBeAsked() {
        boolean userAcceptedToRate = sharedPrefs.getBoolean("userAcceptedToRate", false);
        boolean userRefusedToRate  = sharedPrefs.getBoolean("userRefusedToRate", false);
        return (!userAcceptedToRate && !userRefusedToRate);
    }

    private static int get_nActiveDays() {
        return sharedPrefs.getInt("nActiveDays", -1);
    }

    private static String get_resetDay() {
        return sharedPrefs.getString("resetDay", "");
    }

    private static boolean isDailyTokenAvailable(TokenTypes type) {
        return sharedPrefs.getBoolean(tokenTypesToString(type), true);
    }

    private static String tokenTypesToString(TokenTypes type) {
        String name = "";
        if(TokenTypes.ENABLE_ASKFOR_RATING == type) {
            name = "token_enable_rating";
        }
        return name;
    }

    private static void consumeDailyToken(TokenTypes type) {
        UtilsPrefs.commitPref_b(tokenTypesToString(type), false, sharedPrefs);
    }

    private static void releaseDailyToken(TokenTypes type) {
        UtilsPrefs.commitPref_b(tokenTypesToString(type), true, sharedPrefs);
    }

    private static boolean is_newActiveDay() {
        String oggi_milan = MyDate.oggiMilano();
        return !oggi_milan.equals(get_resetDay());
    }

    private static void update_dailyVars() {
        // Today is stored first, so later onResume calls on the same day skip this update.
        UtilsPrefs.commitPref("resetDay", MyDate.oggiMilano(), sharedPrefs);
        releaseDailyToken(TokenTypes.ENABLE_ASKFOR_RATING);
        // The stored count defaults to -1, so the first new day writes 0 and the next writes 1.
        nActiveDays = get_nActiveDays() + 1;
        UtilsPrefs.commitPref_i("nActiveDays", nActiveDays, sharedPrefs);
    }
}
