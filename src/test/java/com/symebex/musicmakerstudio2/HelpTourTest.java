/*
 * Robolectric tests that drive the real activities through shared helpers. splash() builds the
 * launcher and hands it to Ui.follow, and startMain() taps "Start App" there and follows again.
 * The dialog helpers read and press whichever dialog was shown last. Most tests seed preferences
 * or the test purchase before startMain, because start-up reads them. Timed UI such as drawer
 * openings is advanced by idling the paused main looper for a fixed span instead of sleeping. The
 * @Before clears the test purchase, so every test starts unpaid unless it sets one itself.
 */
package com.symebex.musicmakerstudio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.symebex.utils.MyDate;

import iabutils.IabHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Help, tour, splash choice, upgrade, closing with the rating rule, headset volume. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpTourTest {

    @Before
    public void unpaid() {
        // Clearing with null keeps a purchase set by premiumHasNoSaveEntryAndHelpTakesItsPlace
        // from reaching the tests that expect IabState.FREE.
        IabHelper.setPurchasedForTest(null);
    }

    // ---- helpers ----

    private static SharedPreferences prefs() {
        // The application's default preferences: tests write counters and flags here before
        // startMain so start-up sees them, and read them afterwards to check what the app stored.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static Activity splash() throws Exception {
        // setup() takes the launcher through create, start and resume before Ui.follow gets it.
        return Ui.follow(Robolectric.buildActivity(ActivityLauncher.class).setup().get());
    }

    private static ActivityMain startMain() throws Exception {
        Activity splash = splash();
        Ui.tap(splash, "Start App");
        // The cast makes any test fail with a ClassCastException if the splash leads anywhere
        // other than ActivityMain.
        return (ActivityMain) Ui.follow(splash);
    }

    private static void later(int ms) {
        // idleFor moves the looper clock forward by ms and runs every task that falls due in that
        // span, so delayed posts and animations end without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static AlertDialog dialog() {
        // getLatestDialog gives the most recently shown dialog, or null if none was shown; the
        // cast assumes it is an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private static void press(int which) {
        // which is one of the AlertDialog.BUTTON_ constants; idling after the click lets the
        // handler's posted work run, such as showing the next dialog, before the test reads
        // dialog() again.
        dialog().getButton(which).performClick();
        Ui.idle();
    }

    private static Object screen(Activity main) {
        // The fragment now in the main container; tests check its class to learn which screen a
        // tap opened.
        return main.getFragmentManager().findFragmentById(R.id.fragments_container);
    }

    /** Opens the Help drawer titled {@code title} and returns its contents. */
    private static ViewGroup drawer(Activity main, String title) throws Exception {
        // Each drawer's contents must be the sibling placed directly after its header in the same
        // parent; if the header were last, getChildAt would return null.
        View header = Ui.find(main.getWindow().getDecorView(), title);
        Ui.tap(header);
        // One second of looper time lets the opening finish before the contents are counted.
        later(1000);
        ViewGroup wrapper = (ViewGroup) header.getParent();
        return (ViewGroup) wrapper.getChildAt(wrapper.indexOfChild(header) + 1);
    }

    private static int count(View view, Class<?> type) {
        // An ImageView counts only when it holds a drawable, so an empty image slot does not pass
        // the picture check; a TextView title plus two lines of text gives 3, passing "> 2".
        int n = type.isInstance(view) && (!(view instanceof ImageView) || ((ImageView) view).getDrawable() != null) ? 1 : 0;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i), type);
        return n;
    }

    private static TextView text(View view, String text) {
        // Depth-first search for the first TextView whose text equals the given string exactly;
        // null when nothing matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static String started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call reports the next
        // activity started after the previous check.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Explicit intents yield their class name, and intents without a component, such as store
        // links, yield their data URI; null means nothing was started.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees having no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    // ---- help ----

    @Test
    public void helpDrawersOpenWithTheirTextsAndPictures() throws Exception {
        ActivityMain main = startMain();
        Ui.tap(main, "Help");
        assertTrue(screen(main) instanceof FragmentHelp);
        // These eight drawers must hold both text and a picture; "Key Concepts" is checked for
        // text only.
        String[] withPictures = {"The Sections Editor", "The Chords Editor", "The Tracks Editor", "The Notes Editor",
                "The Drums Editor", "The Rhythm Editor", "Play settings", "Storage"};
        for (String title : withPictures) {
            ViewGroup contents = drawer(main, title);
            assertTrue(title, count(contents, TextView.class) > 2);
            assertTrue(title, count(contents, ImageView.class) > 0);
        }
        assertTrue(count(drawer(main, "Key Concepts"), TextView.class) > 2);
    }

    @Test
    public void helpRatingAndOtherAppsHandTheirLinksToTheStore() throws Exception {
        ActivityMain main = startMain();
        Ui.tap(main, "Help");
        drawer(main, "Rate this app!");
        assertEquals("Your vote is important!", shadowOf(dialog()).getTitle().toString());
        press(AlertDialog.BUTTON_NEUTRAL);  // "Not now" from Help does not go on to the closing question
        // Only the rating dialog was ever shown: "Not now" from Help does not lead to the close
        // question, unlike on back.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Ui.tap(main, "Rate this app!");  // closes the drawer
        drawer(main, "Rate this app!");
        // Accepting stores userAcceptedToRate and opens the app's own store listing.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("userAcceptedToRate", false));
        assertEquals("market://details?id=com.symebex.musicmakerstudio2", started(main));

        ViewGroup apps = drawer(main, "Check out these apps!");
        // The box tagged 2 is the one whose click must open the learntosing listing.
        View box = apps.findViewWithTag(2);
        box.performClick();
        assertEquals("market://details?id=com.symebex.learntosing", started(main));
    }

    // ---- tour ----

    @Test
    public void quickStartGuideShowsElevenPagesAndClosesIntoTheApp() throws Exception {
        Activity splash = splash();
        Ui.tap(splash, "Quick Start Guide");
        Activity tour = Ui.follow(splash);
        assertTrue(tour instanceof ActivityTour);
        ViewPager pager = (ViewPager) tour.findViewById(R.id.pager);
        // Eleven pages, matching the eleven dots checked by assertDots.
        assertEquals(11, pager.getAdapter().getCount());
        assertNotNull(text(pager, ActivityTour.TITLES[0]));
        assertDots(tour, 0);
        pager.setCurrentItem(10);
        Ui.idle();
        // The pager keeps neighbouring pages as children too, so the checks below are limited to
        // the page that holds the last title.
        View page = pageOf(text(pager, ActivityTour.TITLES[10]));
        assertNotNull(text(page, ActivityTour.TXTS[10]));
        assertEquals(1, count(page, ImageView.class));
        assertDots(tour, 10);
        tour.findViewById(R.id.close).performClick();
        assertTrue(tour.isFinishing());
        // A tour started from the splash closes into ActivityMain.
        assertEquals(ActivityMain.class.getName(), started(tour));
    }

    private static View pageOf(View view) {
        while (!(view.getParent() instanceof ViewPager)) view = (View) view.getParent();
        return view;
    }

    private static void assertDots(Activity tour, int page) {
        int[] dots = {R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.c6, R.id.c7, R.id.c8, R.id.c9, R.id.c10, R.id.c11};
        for (int i = 0; i < dots.length; i++) {
            ImageView dot = (ImageView) tour.findViewById(dots[i]);
            // getCreatedFromResId tells which drawable was loaded: only the dot of the current
            // page is dark, all ten others light.
            assertEquals(i == page ? R.drawable.circle_dark : R.drawable.circle_light,
                    shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void tourFromHelpClosesBackToHelp() throws Exception {
        ActivityMain main = startMain();
        Ui.tap(main, "Help");
        drawer(main, "Quick Tour");
        Activity tour = Ui.follow(main);
        assertTrue(tour instanceof ActivityTour);
        tour.findViewById(R.id.close).performClick();
        assertTrue(tour.isFinishing());
        // Started from Help, close only finishes the tour and starts nothing, so the user lands
        // back on Help.
        assertNull(started(tour));
    }

    // ---- splash ----

    @Test
    public void splashCheckboxDecidesWhetherTheSplashShowsNextTime() throws Exception {
        Activity splash = splash();
        CheckBox check = (CheckBox) firstOf(splash.getWindow().getDecorView(), CheckBox.class);
        // Clicking the splash's only checkbox changes the saved choice; a fresh launcher then goes
        // straight to ActivityMain without the splash.
        check.performClick();
        Ui.tap(splash, "Start App");
        assertTrue(splash.isFinishing());
        Activity launcher = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
        assertEquals(ActivityMain.class.getName(), started(launcher));
    }

    private static View firstOf(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    // ---- upgrade ----

    @Test
    public void freeSaveOpensTheUpgradeOfferAndThePurchaseStaysUnpaid() throws Exception {
        ActivityMain main = startMain();
        assertEquals(IabState.FREE, IAB.state);
        Ui.tap(main, "Save");
        assertTrue(screen(main) instanceof FragmentUpgrade);
        Ui.tap(main, "Upgrade");
        // Offline in the test, Upgrade leaves the state FREE and shows no dialog, and the Save
        // entry is still on screen.
        assertEquals(IabState.FREE, IAB.state);
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(Ui.find(main.getWindow().getDecorView(), "Save"));
    }

    @Test
    public void everyPremiumRefusalOffersTheUpgradeWhichNeedsTheInternet() throws Exception {
        ActivityMain main = startMain();
        offline();
        Ui.tap(main, "Save item");
        // A touch on the first VisualPattern right after "Save item" is one of the refusals this
        // test walks through.
        Ui.touch(firstOf(main.getWindow().getDecorView(), VisualPattern.class), MotionEvent.ACTION_DOWN, 1, 1);
        Ui.idle();
        upgradeNow("Save item");
        Ui.tap(main, "Storage");
        Ui.tap(main, "Songs");
        ((CheckBox) firstOf(main.findViewById(R.id.list), CheckBox.class)).performClick();
        Ui.idle();
        for (String refused : new String[]{"Export as MIDI", "Export all", "Import all"}) {
            Ui.tap(main, refused);
            upgradeNow(refused);
        }
        assertEquals(IabState.FREE, IAB.state);
    }

    private static void upgradeNow(String refused) {
        // Each refusal is two dialogs: the free-version notice, then, since the device is offline,
        // a no-internet notice after accepting the upgrade.
        assertTrue(refused, message().contains("disabled in the free version"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(refused, message().contains("no internet connection"));
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void premiumHasNoSaveEntryAndHelpTakesItsPlace() throws Exception {
        // With a purchase set, start-up reaches IS_PREMIUM, and the Save entry is gone.
        IabHelper.setPurchasedForTest("1000");
        ActivityMain main = startMain();
        assertEquals(IabState.IS_PREMIUM, IAB.state);
        assertNull(Ui.find(main.getWindow().getDecorView(), "Save"));
        Ui.tap(main, "Help");
        assertTrue(screen(main) instanceof FragmentHelp);
    }

    @Test
    public void offlineThePremiumGraceDayDecides() throws Exception {
        offline();
        // A past purchase whose isPremiumUntil date is long gone gives no grace when offline: the
        // app starts FREE and warns that premium cannot be verified.
        prefs().edit().putBoolean("hasEverPurchased", true).putString("isPremiumUntil", "2000-01-01").commit();
        startMain();
        assertEquals(IabState.FREE, IAB.state);
        assertTrue(message().contains("premium status cannot be verified"));
    }

    // ---- closing and rating ----

    @Test
    public void backAsksBeforeClosingAndYesFinishes() throws Exception {
        ActivityMain main = startMain();
        main.onBackPressed();
        Ui.idle();
        assertEquals("To CLOSE the app click YES.", message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void onThePickedActiveDayBackAsksForARatingFirst() throws Exception {
        // resetDay differs from today, so start-up counts a new active day: 2 becomes 3, a day on
        // which back asks for a rating; from 3 the count becomes 4 and it does not.
        prefs().edit().putInt("nActiveDays", 2).putString("resetDay", "yesterday").commit();
        ActivityMain main = startMain();
        main.onBackPressed();
        Ui.idle();
        assertEquals("Your vote is important!", shadowOf(dialog()).getTitle().toString());
        // From the back flow, "Not now" goes on to the close question and the app is still
        // running.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("To CLOSE the app click YES.", message());
        assertFalse(main.isFinishing());
    }

    @Test
    public void activeDaysCountOncePerDayAndTheRatingComesEveryOtherDay() throws Exception {
        prefs().edit().putInt("nActiveDays", 3).putString("resetDay", "yesterday").commit();
        ActivityMain main = startMain();
        // Pausing and resuming on the same day must not count again: 3 becomes 4 once, not 5.
        main.onPause();
        main.onResume();
        assertEquals(4, prefs().getInt("nActiveDays", -1));
        assertEquals(MyDate.oggiMilano(), prefs().getString("resetDay", ""));
        main.onBackPressed();
        Ui.idle();
        assertEquals("To CLOSE the app click YES.", message());
    }

    @Test
    public void aUserWhoSaidNeverIsNotAskedAgain() throws Exception {
        prefs().edit().putInt("nActiveDays", 4).putString("resetDay", "yesterday")
                .putBoolean("userRefusedToRate", true).commit();
        ActivityMain main = startMain();
        main.onBackPressed();
        Ui.idle();
        // With userRefusedToRate set, the first back shows no dialog at all; only the second asks
        // to close.
        assertNull(ShadowDialog.getLatestDialog());
        main.onBackPressed();
        Ui.idle();
        assertEquals("To CLOSE the app click YES.", message());
    }

    // ---- headset ----

    @Test
    public void pluggingAHeadsetLowersALoudVolumeAndSaysSo() throws Exception {
        ActivityMain main = startMain();
        AudioManager am = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // The extra "state" of 1 reports a headset as plugged in.
        Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1);
        RuntimeEnvironment.getApplication().sendBroadcast(plug);
        Ui.idle();
        // A loud volume is lowered to 1 of 15 steps; a second plug-in leaves it there and only
        // reports the current level.
        assertEquals(1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("For your safety, the volume has been lowered to 1/15", message());
        RuntimeEnvironment.getApplication().sendBroadcast(plug);
        Ui.idle();
        assertEquals("Current volume = 1/15", message());
    }
}
