/*
 * Main screen of the app. On the first resume it measures the screen, loads preferences, the
 * stored presets and the last open song, requests audio focus, builds the top menu and listens for
 * headset plugging. A tap on the top row builds a primary row below it, and a primary choice
 * builds a secondary row; onButtonPressed routes every tap by group id and button index to a
 * fragment launched through Globals. Playback uses static fields shared with other classes:
 * checkValues clamps the section and bar range, prepareSong turns the range and the per-track
 * flags into a note list, and playReals writes that list to a MIDI file for Player. The layouts,
 * menus, context and preferences are also static and are set in coldStart, so the static helpers
 * that use them only work after it has run.
 */
package com.symebex.musicmakerstudio2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.symebex.buttons.AsyncButtonGroupClient;
import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.ButtonGroupFactory;
import com.symebex.buttons.Equalizer;
import com.symebex.buttons.GroupType;
import com.symebex.buttons.ViewButton;
import com.symebex.buttons.ViewText;
import com.symebex.interfaces.DialogClientOneBtn;
import com.symebex.mms.Beater;
import com.symebex.mms.IntervalsAligner;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.PlayBtn;
import com.symebex.mms.Player;
import com.symebex.mms.Statics;
import com.symebex.mms.Synthesizer;
import com.symebex.mms.TextFileReader;
import com.symebex.music.RealNote;
import com.symebex.utils.DialogAckAndFinish;
import com.symebex.utils.DialogAskBeforeClosing;
import com.symebex.utils.DialogOneBtn;
import com.symebex.utils.FileGateway;
import com.symebex.utils.MyDate;
import com.symebex.utils.Rater;
import com.symebex.utils.UtilsMeasures;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMain	extends Activity
							implements 	DialogClientOneBtn,
										ButtonGroupClient,
										AsyncButtonGroupClient,
                                        ActivityCompat.
                                                OnRequestPermissionsResultCallback
										{

	/**
	 * Set in coldStart. Static helpers use it as the context for building menus and to reach the
	 * fragment manager for dialogs.
	 */
	public static ActivityMain thisActivity;

	/**
	 * Request codes for activities started for a result; onActivityResult branches on them.
	 */
	static final int REQ_CODE_CHANGE_CHORD = 0;
    static final int REQ_CODE_ADD_CHORD	= 1;
    static final int REQ_CODE_IAB = 2;

	// general constants
	static final int ID_COMPOSE = 0;
	static final int ID_CHORDS = 1;
	static final int ID_METRONOME = 2;
	private static final int ID_HELP = 3;

	static final int ID_MIXER = 0;
	static final int ID_START_FINISH = 1;

	static final int ID_SECTIONS = 2;

	static final int ID_TRACKS = 0;
	static final int ID_SAVED_CHORDS = 2;
	static final int ID_SAVED_PATTERNS = 1;
	static final int ID_SONGS = 0;

    static final int ID_NEW_SONG = 0;
    private static final int ID_STORAGE = 1;
    private static final int ID_UPGRADE = 2;
    /**
     * Index of the song title button in the top row, selected each time makeTopMenu rebuilds it.
     */
    static final int ID_OPENEDSONG = 0;


    /**
     * trimmered cuts song names longer than this to this many characters, the last three of which
     * are an ellipsis.
     */
    static final int N_TRIMMED_CHARS = 16;

    /**
     * Group ids for the menu rows. onButtonPressed and assignBackground tell the rows apart only
     * by these, so they must stay distinct from each other.
     */
    private static final int ID_MENU_PRIMARY_SONGWRITING = 1000;
    private static final int ID_MENU_PRIMARY_STORAGE = 1001;
    private static final int ID_MENU_SECONDARY_COMPOSE = 2000;
    private static final int ID_MENU_SECONDARY_PLAYSETTINGS = 2001;
    private static final int ID_MENU_TOP = 3000;

    // dimensions
	static int trackCellHeightPx;
	static int cellHeightPx;

	// static variables
	static boolean[] playFlags;

	static int toSection; // -1 designates the end
	static int toBar; // -1 designates the end
	static int fromSection;
	static int fromBar;
	/**
	 * Set to -1 in coldStart and passed to the tracks and chords fragments as the section they
	 * open on.
	 */
	static int sectionPos;

	static ButtonGroup menuPrimary;
	static ButtonGroup menuSecondary;
    static ButtonGroup menuTop;

    static ViewText songTitle;

    /**
     * Length in ticks of the last prepared note list, as computed by calcSongTicks.
     */
    static int songTicks;

    /**
     * Song name read from preferences and shown, trimmed, on the first top button; empty when no
     * song was opened.
     */
    static String lastOpenSong;

	/**
	 * Cleared in onCreate and onDestroy so that the next onResume runs coldStart again; being
	 * static, it outlives a single activity instance.
	 */
	private static boolean coldStartExecuted;
    /**
     * Set when coldStart finds IAB still WAITING, so that onIabStateReady builds the top menu
     * later instead.
     */
    private static boolean needToMakeTitle;
    private static float topWidthDp;
    private static float topHeightDp;
    private static int topWidthPx;
    private static int topHeightPx;
    /**
     * True when the top row has the extra Save button; onButtonPressed reads it to decide whether
     * id 2 means upgrade or help.
     */
    private static boolean upgradeIsPresent;


    /**
     * Called once the IAB state is known. It builds a top menu that coldStart deferred, and for
     * any state other than FREE asks for storage write permission with request code 0, whose
     * answer comes back in onRequestPermissionsResult.
     */
    static void onIabStateReady () {
        if (needToMakeTitle) makeTopMenu();
        needToMakeTitle = false;
        if (IAB.state != IabState.FREE)
            PermissionsHelper.enforceWriteExternalStoragePermissions(thisActivity, 0);
    }

	/**
	 * Builds the top radio row inside songTitleRL. In the FREE state there are four buttons, so
	 * ids 2 and 3 are Save and Help; otherwise there are three, and id 2 is Help.
	 */
	private static void makeTopMenu() {
        String songName = trimmered(lastOpenSong);
        // An empty name shows as "//" so the first button still has a label.
        if (songName.equals("")) songName = "//";
        String[] txt;
        if (IAB.state == IabState.FREE){
            txt = new String[]{songName, "Storage", "Save", "Help"};
            upgradeIsPresent = true;
        }
        else  {
            txt = new String[]{songName, "Storage", "Help"};
            upgradeIsPresent = false;
        }
        float availWidthDp = topWidthDp;
        // The row height is 6% of the screen height in dp, and the maximum is never below 37 dp.
        // Example: a 500 dp screen gives 30 dp available and a 37 dp maximum.
        float availHeightDp = topHeightDp * 0.06f;
        float maxAvailHeightDp = Math.max(availHeightDp, 37.0f);
        menuTop = ButtonGroupFactory.flexible(thisActivity,
                songTitleRL,
                GroupType.RADIO,
                ID_MENU_TOP,
                availWidthDp,
                availHeightDp,
                maxAvailHeightDp,
                37.0f,
                txt.length,
                0.1f,
                0.33f,
                0.1f,
                0.33f,
                txt,
                Globals.COL_THEME_BRIGHT_2,
                tsdp,
                tsdp,
                false,
                false);
        menuTop.reactOnFingerUp(false);
        menuTop.configureBackground();
        menuTop.place();

        // Keeps a reference to the title button so other code can update the song name, then marks
        // it as selected.
        songTitle = menuTop.getButton(0);
        menuTop.fakePress(ID_OPENEDSONG, true);
    }

    /**
     * Example with the limit of 16: a 20-character name keeps its first 13 characters plus "...",
     * giving 16 in total, while names of 16 characters or fewer pass unchanged. The argument must
     * not be null.
     */
    private static String trimmered (String str) {
        return str.length() > N_TRIMMED_CHARS ?
                (str.substring(0, N_TRIMMED_CHARS - 3) + "...") :
                str;
    }

    static void recreateTopMenu() {
        // Clears the old buttons first so the rebuilt row does not stack on top of the previous
        // one.
        songTitleRL.removeAllViews();
        makeTopMenu();
    }

    /**
     * Builds the row under the top menu, with two songwriting buttons or three storage buttons.
     * Each type gets its own group id so that their taps reach different branches of
     * onButtonPressed, and the first button is selected at once. The type must be one of the two
     * MenuType values.
     */
    private static void makePrimaryMenu(MenuType type) {
        String[] txt = null;
        int id = 0;
        if (MenuType.SONGWRITING == type) {
            txt = new String[]{"Compose", "Play Settings"};
            id = ID_MENU_PRIMARY_SONGWRITING;
        } else if (MenuType.STORAGE == type) {
            txt = new String[]{"Songs", "Bars", "Chords"};
            id = ID_MENU_PRIMARY_STORAGE;
       }
        float availWidthDp = topWidthDp;
        float availHeightDp = topHeightDp * 0.06f;
        float maxAvailHeightDp = Math.max(availHeightDp, 37.0f);
        primaryRL.setBackgroundColor(Globals.MENU_BG);
        menuPrimary = ButtonGroupFactory.flexible(thisActivity,
                primaryRL,
                GroupType.RADIO,
                id,
                availWidthDp,
                availHeightDp,
                maxAvailHeightDp,
                37.0f,
                txt.length,
                0.1f,
                0.33f,
                0.1f,
                0.33f,
                txt,
                Globals.WHITE_FOR_BTN_TXT,
                tsdp,
                tsdp,
                false,
                false);
        menuPrimary.reactOnFingerUp(false);
        menuPrimary.configureBackground(new int[]{5, 5, 5, 5});
        menuPrimary.setTxtColors(Globals.WHITE_FOR_BTN_TXT, Globals.COL_THEME_BRIGHT);
        menuPrimary.place();
        menuPrimary.fakePress(0, true);
    }

    /**
     * Second row for Compose; in onButtonPressed, ids 0 to 2 open the tracks, chords and sections
     * fragments.
     */
    static void makeMenu_secondary_compose () {
        String[] txt = new String[]{"Tracks", "Chords", "Sections"};
        makeMenu_secondary(txt, ID_MENU_SECONDARY_COMPOSE);
    }

    /**
     * Shared builder for both secondary rows, sized like the other rows. groupId decides which
     * branch of onButtonPressed receives its taps, and the first button starts selected.
     */
    private static void makeMenu_secondary(String[] txt, int groupId) {
        float availWidthDp = topWidthDp;
        float availHeightDp = topHeightDp * 0.06f;
        float maxAvailHeightDp = Math.max(availHeightDp, 37.0f);
        secondaryRL.setBackgroundColor(Globals.MENU_BG);
        menuSecondary = ButtonGroupFactory.flexible(thisActivity,
                secondaryRL,
                GroupType.RADIO,
                groupId,
                availWidthDp,
                availHeightDp,
                maxAvailHeightDp,
                37.0f,
                txt.length,
                0.1f,
                0.33f,
                0.1f,
                0.33f,
                txt,
                Globals.WHITE_FOR_BTN_TXT,
                tsdp,
                tsdp,
                false,
                false);
        menuSecondary.reactOnFingerUp(false);
        menuSecondary.configureBackground(new int[]{5, 5, 5, 5});
        menuSecondary.setTxtColors(Globals.WHITE_FOR_BTN_TXT, Globals.COL_THEME_BRIGHT);
        menuSecondary.place();
        menuSecondary.fakePress(0, true);
    }

    /**
     * Second row for Play Settings; in onButtonPressed, ids 0 to 2 open the mixer, the
     * start/finish range and the metronome.
     */
    static void makeMenu_secondary_stage () {
        String[] txt = new String[]{"Mixer", "Start / Finish", "Metronome"};
        makeMenu_secondary(txt, ID_MENU_SECONDARY_PLAYSETTINGS);
    }


	private enum MenuType {SONGWRITING, STORAGE};

    /**
     * First-run step: reads the bundled sample song and saves it as a regular song.
     */
    private static void transferSamplesToInternalMem () {
        Statics.readSampleSong(ctx);
        Globals.saveSong();
    }

	/**
	 * First-run step: loads the bundled bars and chords and saves them, so later launches read
	 * them through load_saved_bars and load_saved_chords.
	 */
	private static void transferPresetsToInternalMemory () {
        JSONGateway.firstTime_load_saved_bars(ctx);
        JSONGateway.firstTime_load_saved_chords(ctx);
        Globals.saveBars(false);
        Globals.saveChords(false);
	}

	// synthesizer realization
	private static Synthesizer synthesizer;
	/**
	 * Note list from the last prepareSong call; playReals() with no argument plays this list.
	 */
	private static ArrayList<RealNote> reals;

    /**
     * Clamps the playback range to the open song before playing. Example with 3 sections:
     * fromSection 5 becomes 2, and toSection -1 (the end) becomes 2; fromSection 2 with toSection
     * 1 is swapped to 1 and 2. The bars are then clamped against the chosen sections. The song
     * needs at least one section, because Ns - 1 is used as a section index.
     */
    static void checkValues () {

        int Ns = JSONGateway.nSections();

        if (fromSection > Ns - 1) fromSection = Ns - 1;
        if (toSection == -1) toSection = Ns - 1;
        else if (toSection > Ns - 1) toSection = Ns - 1;

        if (fromSection > toSection) {
            int tmp = toSection;
            toSection = fromSection;
            fromSection = tmp;
        }

        checkFromBarVal();
        checkToBarVal();

    }

    /**
     * -1 stands for the last bar of toSection. Example with 4 bars: both -1 and 7 become 3, and a
     * value from 0 to 3 is kept.
     */
    static void checkToBarVal () {
        int lastBar = JSONGateway.get_section_nBars(toSection) - 1;
        if (toBar == -1) toBar = lastBar;
        else if (toBar > lastBar) toBar = lastBar;
    }

    /**
     * Clamps fromBar to the last bar of fromSection, then applies the same toBar rule as
     * checkToBarVal, so toBar is valid after either call.
     */
    static void checkFromBarVal () {
        int lastBar = JSONGateway.get_section_nBars(fromSection) - 1;
        if (fromBar > lastBar) fromBar = lastBar;
        lastBar = JSONGateway.get_section_nBars(toSection) - 1;
        if (toBar == -1) toBar = lastBar;
        else if (toBar > lastBar) toBar = lastBar;
    }

	// constants ----------------------------------------

	private static final int NTRACKS = 6;
	static final boolean PLAY_WITH_MEDIA_PLAYER = true;

	// data elements ------------------------------------------

	// static variables
	private static Context ctx;
	/**
	 * Text size unit at scale 1 from Equalizer, in px and in dp; every menu row passes tsdp as
	 * both of its text sizes.
	 */
	static int tspx;
	static int tsdp;
    static int tsdpMinMenu;
    static int tsdpMaxMenu;
    public static SharedPreferences sharedPrefs;
    public static float screenWidthDp;

    private static void createDAW() {

        Log.d("daw", "ActivityMain: creating DAW");
        synthesizer = new Synthesizer(ctx);
        Log.d("daw", "ActivityMain: DAW created");

    }

    /**
     * Turns the range and the track flags into a timed note list through IntervalsAligner, keeps
     * it in reals and stores its length in songTicks. Callers clamp the values with checkValues
     * first, as onPressPlayBtn does.
     */
    static void prepareSong(int fromSection, int toSection, int fromBar, int toBar, boolean[] playFlags) {

        Log.d("times", "ActivityMain: playSong(): realizeSong() started");
        reals = IntervalsAligner.realizeSong(
                fromSection,
                toSection,
                fromBar,
                toBar,
                playFlags
                );

        Log.d("times", "ActivityMain: playSong(): realizeSong() completed");
        songTicks = calcSongTicks(reals);

    }

    /**
     * Takes the end of the last note as the song length, so the last entry must be the one that
     * ends last. Example: a last note starting at 960 and lasting 480 ticks gives 1440; an empty
     * list gives 0.
     */
    public static int calcSongTicks (ArrayList<RealNote> reals) {
        int songTicks = 0;
        if (reals.size() > 0) {
            RealNote last = reals.get(reals.size() - 1);
            songTicks = last.start + last.note.ticks;
        }
        return songTicks;
    }


    static void playReals() {
        playReals(reals);
    }

    /**
     * Writes the notes to tmp/play.mid in internal storage, the same path every time, and asks
     * Player to play that file. If Player returns false, a warning dialog is shown. An IOException
     * is only printed, so nothing plays and the user sees no message.
     */
    static void playReals(ArrayList<RealNote> reals) {
        File file = FileGateway.internalFileMakeFolder(ctx, "tmp", "play.mid");
        try {
            Statics.writeToMidiFile(reals, file);
            Uri uri = Uri.fromFile(file);
            boolean canPlay = Player.play(ctx, uri);
            if (!canPlay) {
                DialogOneBtn dlg = new DialogOneBtn();
                dlg.setTitle("Warning");
                dlg.setMsg("This song cannot be played on your device");
                dlg.setPosLab("Ok");
                dlg.show(thisActivity.getFragmentManager(), "");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * commit writes synchronously, so the value is stored by the time this returns.
     */
    public static void commitPref (String key, String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void commitPref_i (String key, int value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void commitPref (String key, boolean value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void writeOnce_installDay () {
        // writes only if there's no install day entered yet
        if (get_installDay() == "")
            commitPref("installDay", MyDate.oggiMilano());
    }

    /**
     * Returns the empty string when no install day has been stored yet.
     */
    public static String get_installDay () {
        return sharedPrefs.getString("installDay", "");
    }

    /**
     * The order matters: playReals plays the reals list that prepareSong, called through
     * onPressPlayBtn, has just filled.
     */
    static void playSongOnPressPlayBtn () {
			onPressPlayBtn();
			playReals();
	}

	/**
	 * Clamps the range, updates the play button, then builds the note list without starting
	 * playback.
	 */
	static void onPressPlayBtn() {
		checkValues();
		PlayBtn.onPress();
        prepareSong(
                fromSection,
                toSection,
                fromBar,
                toBar,
                playFlags);
	}

	/**
	 * Resets the button, stops the beat and stops the player, in that order.
	 */
	static void onReleasePlayBtn () {
		PlayBtn.onRelease();
		Beater.stop();
		stopPlaying();
	}

	static void fakeReleasePlayBtn () {
		PlayBtn.fakeRelease();
	}

	private static void stopPlaying() {
		Player.stop();
	}

    /**
     * Hides both lower rows before the help fragment opens.
     */
    private static void help () {
        primaryRL.setVisibility(View.GONE);
        secondaryRL.setVisibility(View.GONE);
        Globals.launchFragmentHelp();
    }

    private static void iab() {
        IAB.onAppLaunch();
    }

	/**
	 * Loads the stored presets (copying the bundled ones on the first run), reopens the song named
	 * in preferences, then parses the instrument definitions. A JSON error is only printed, and
	 * JSONGateway.instruments keeps its previous value.
	 */
	private static void loadSong() {

        loadOnceFromRawMemory();
        // On the first run, loadOnceFromRawMemory has just stored "Sample song", so this reads
        // that name.
        lastOpenSong = sharedPrefs.getString("lastOpenSong", "");
        if (!lastOpenSong.equals(""))
            Globals.openSong(thisActivity, lastOpenSong);

        try {
            JSONGateway.instruments = new JSONObject(TextFileReader.readInstruments(ctx));
        } catch (JSONException e) {
            e.printStackTrace();
        }

	}

	/**
	 * Goes through PlayBtn.fakeRelease rather than onReleasePlayBtn, so Beater and Player are not
	 * stopped here.
	 */
	private static void onFocusLose () {
		fakeReleasePlayBtn();
		PlayBtn.onFocusLose();
	}

    /**
     * The firstTime flag, which defaults to true, chooses the path. On the first run the bundled
     * sample song and presets are copied, and the flag is cleared only afterwards, so a run that
     * stops midway repeats the copy on the next launch. Later runs load the saved chords and bars,
     * and a missing file is only printed.
     */
    static void loadOnceFromRawMemory() {
        boolean firstTime = sharedPrefs.getBoolean("firstTime", true);
        if (firstTime) {
            transferSamplesToInternalMem();
            transferPresetsToInternalMemory();
            commitPref("lastOpenSong", "Sample song");
            commitPref("firstTime", false);
        }
        else {
            try {
                JSONGateway.load_saved_chords(ctx);
                JSONGateway.load_saved_bars(ctx);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * One-time setup called from onResume. Equalizer must be active before the sizes are read;
	 * sharedPrefs and ctx must be set before writeOnce_installDay and loadSong use them; and the
	 * three layouts must be found before any menu is built.
	 */
	private void coldStart() {

		Log.d("resume", "ActivityMain.coldStart() started.");

        // initialize Equalizer
        Equalizer.activate(this);

        // tspx & tsdp
        tspx = (int) Equalizer.tspx(1);
        tsdp = (int) Equalizer.tsdp(1);
        tsdpMinMenu = (int) Equalizer.TS_DP_MENU_MIN;
        tsdpMaxMenu = (int) Equalizer.TS_DP_MENU_MAX;
        topWidthPx = (int) Equalizer.screenWidthPx;
        topWidthDp = Equalizer.screenWidthDp;
        topHeightPx = (int) Equalizer.screenHeightPx;
        topHeightDp = Equalizer.screenHeightDp;

        // preferences
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        //places
        thisActivity = this;
		ctx = thisActivity.getBaseContext();
        screenWidthDp = UtilsMeasures.screenWidthDp(this);

		// initial song parameters
		sectionPos = -1;
		fromSection = 0;
		fromBar = 0;
		toSection = -1;
		toBar = -1;
		playFlags = new boolean[NTRACKS];
        needToMakeTitle = false;
        coldStartExecuted = true;

        // initial playFlags
		for (int nn = 0; nn < NTRACKS; nn++)
			playFlags[nn] = true;

		// GUI
		trackCellHeightPx = (int) (Equalizer.screenHeightPx * Globals.CELL_TRACK_SCREEN_HEIGHT_SHARE);
		// The track row height is a share of the screen height, raised to at least the minimum and
		// capped at the maximum given in dp and converted to px; the note cell height below is
		// computed the same way.
		trackCellHeightPx = (int) Math.max(trackCellHeightPx, UtilsMeasures.dp2px(Globals.CELL_TRACK_MIN_HEIGHT_DP, ctx));
		trackCellHeightPx = (int) Math.min(trackCellHeightPx, UtilsMeasures.dp2px(Globals.CELL_TRACK_MAX_HEIGHT_DP, ctx));
		cellHeightPx = (int) (Equalizer.screenHeightPx * Globals.CELL_NOTE_SCREEN_HEIGHT_SHARE);
		cellHeightPx = (int) Math.max(cellHeightPx, UtilsMeasures.dp2px(Globals.CELL_NOTE_MIN_HEIGHT_DP, ctx));
		cellHeightPx = (int) Math.min(cellHeightPx, UtilsMeasures.dp2px(Globals.CELL_NOTE_MAX_HEIGHT_DP, ctx));

		// write installation day if it was never done
        writeOnce_installDay();

        // setup menus
        primaryRL = (RelativeLayout) findViewById(R.id.primaryRL);
        secondaryRL = (RelativeLayout) findViewById(R.id.secondaryRL);
        songTitleRL = (RelativeLayout) findViewById(R.id.songTitleRL);

		Rater.sets(
				sharedPrefs,
				3,
				2,
				"market://details?id=com.symebex.musicmakerstudio2",
				"If you enjoy using this app, would you mind taking a moment to rate it? It only takes few seconds, but it's very important for us. Thank you!");

        loadSong();

        // IAB.onAppLaunch may leave the state WAITING. The check below then defers the top menu to
        // onIabStateReady instead of building it now.
        iab();

        gainAudioFocus();


        /* begin section dependent on IAB */

        if (IAB.state == IabState.WAITING) needToMakeTitle = true;
        else makeTopMenu();

        /* end section dependent on IAB */

        checkHeadsets();

	}

    /**
     * When a headset is plugged in (state 1), it reads the music volume. At or above 10% of the
     * maximum, the volume is first lowered to 10%, and either way the level is shown in an
     * acknowledgement dialog; unplugging and unknown states are only logged. Example: with a
     * maximum of 15 and level 6 (0.4), the level is set to (int)(15 * 0.1) = 1, and the message
     * shows 1/15.
     */
    private class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        Log.d("headset", "Headset is unplugged");
                        break;
                    case 1:
                        Log.d("headset", "Headset is plugged");
                        float currentVolume = ActivityMain.this.getVolume();
                        String msg;
                        if (currentVolume < MAX_INITIAL_HEADSET_VOLUME) {
                            msg = "Current volume = " +
                                    Integer.toString(ActivityMain.this.getVolumeLevel()) +
                                    "/" +
                                    Integer.toString(ActivityMain.this.getMaxVolumeLevel());
                        }
                        else{
                            ActivityMain.this.setVolume(MAX_INITIAL_HEADSET_VOLUME);
                            msg = "For your safety, the volume has been lowered to " +
                                    Integer.toString(ActivityMain.this.getVolumeLevel()) +
                                    "/" +
                                    Integer.toString(ActivityMain.this.getMaxVolumeLevel());

                        }
                        Globals.open_ack_dialog(
                                ActivityMain.this.getFragmentManager(),
                                msg);
                        break;
                    default:
                        Log.d("headset", "I have no idea what the headset state is");
                }
            }
        }
    }

	/**
	 * Registered in checkHeadsets and unregistered in onDestroy.
	 */
	private static HeadsetReceiver myReceiver;

	/**
	 * The headset broadcast is sticky, so the receiver gets the current state right after
	 * registering, and a headset already plugged in at launch also triggers the volume check.
	 */
	private void checkHeadsets () {
        myReceiver = new HeadsetReceiver();
		IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
		registerReceiver(myReceiver, filter);
	}

    private static final float MAX_INITIAL_HEADSET_VOLUME = 0.1f;

	private float getVolume() {
		// returns volume normalized within 0 and 1
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Example: level 7 of a maximum of 15 gives about 0.47.
		return (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) /
				(float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Scales a fraction from 0 to 1 to the stream's integer steps, truncating: 0.7 with a maximum
	 * of 15 gives 10. FLAG_SHOW_UI shows the system volume bar.
	 */
	private void setVolume(float volume) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int level = (int) (max * volume);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, level, AudioManager.FLAG_SHOW_UI);
	}

	private int getVolumeLevel() {
		return ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	private int getMaxVolumeLevel() {
		return ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Sets the volume to its current level only so that the system volume panel appears.
	 */
	void remindVolume() {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC,
				am.getStreamVolume(AudioManager.STREAM_MUSIC),
				AudioManager.FLAG_SHOW_UI);
	}

	private static final float INIT_VOLUME = 0.7f;

	private AudioManager.OnAudioFocusChangeListener afChangeListener;

	/**
	 * Routes the hardware volume keys to the music stream, sets 70% volume and requests transient
	 * focus that lets other apps duck. Later, both transient and full loss release the play
	 * button, gain re-enables it through PlayBtn, and any other change is ignored.
	 */
	private void gainAudioFocus() {

		// volume
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// audio focus
		setVolume(INIT_VOLUME);
		afChangeListener =	new AudioManager.OnAudioFocusChangeListener() {

			@Override
			public void onAudioFocusChange(int focusChange) {

				if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
					Log.d("audiofocus", "ActivityMain: gainAudioFocus(): focusChange = TRANSIENT");
					onFocusLose();
				}
				else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
					Log.d("audiofocus", "ActivityMain: gainAudioFocus(): focusChange = GAIN");
					PlayBtn.onFocusGain();
				}
				else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
					Log.d("audiofocus", "ActivityMain: gainAudioFocus(): focusChange = LOSS");
					onFocusLose();
				}

			}

		};

		int result = am.requestAudioFocus(afChangeListener,
				// Use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request transient focus, letting others duck.
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

		// The listener only reports later changes, so a focus granted right away has to be passed
		// to PlayBtn here.
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
			PlayBtn.onFocusGain();

	}

	void launchTour() {
        Intent intent = new Intent(this, ActivityTour.class);
        intent.putExtra("from_splash", false);
        startActivity(intent);
	}

	/**
	 * Times ten thousand passes of element-wise multiplication over ten-thousand-element float,
	 * double, int and long arrays, and logs each duration in milliseconds under the "times" tag.
	 */
	private void testComputing () {

		final int N = 10000;
		final int M = 10000;
		double[] d1 = new double[N];
		float[] f1 = new float[N];
		int[] i1 = new int[N];
		long[] l1 = new long[N];
		double[] d2 = new double[N];
		float[] f2 = new float[N];
		int[] i2 = new int[N];
		long[] l2 = new long[N];
		long elapsed;

		int nn, mm;

		for (nn = 0; nn < N; nn++) {
			d1[nn] = Math.random();
			f1[nn] = (float) d1[nn];
			i1[nn] = (int) (f1[nn] * 65536.0f);
			l1[nn] = (long) d1[nn] * 65536L;
			d2[nn] = Math.random();
			f2[nn] = (float) d2[nn];
			i2[nn] = (int) (f2[nn] * 65536.0f);
			l2[nn] = (long) d2[nn] * 65536L;
		}

		long clock = System.currentTimeMillis();

		for (mm = 0; mm < M; mm++) {
			for (nn = 0; nn < N; nn++) {
				f1[nn] *= f2[nn];
			}
		}

		elapsed = System.currentTimeMillis() - clock;
		Log.d("times", "float: " + Long.toString(elapsed));

		clock = System.currentTimeMillis();

		for (mm = 0; mm < M; mm++) {
			for (nn = 0; nn < N; nn++) {
				d1[nn] *= d2[nn];
			}
		}
		elapsed = System.currentTimeMillis() - clock;
		Log.d("times", "double: " + Long.toString(elapsed));

		clock = System.currentTimeMillis();

		for (mm = 0; mm < M; mm++) {
			for (nn = 0; nn < N; nn++) {
				i1[nn] *= i2[nn];
			}
		}
		elapsed = System.currentTimeMillis() - clock;
		Log.d("times", "int: " + Long.toString(elapsed));

		clock = System.currentTimeMillis();

		for (mm = 0; mm < M; mm++) {
			for (nn = 0; nn < N; nn++) {
				l1[nn] *= l2[nn];
			}
		}
		elapsed = System.currentTimeMillis() - clock;
		Log.d("times", "long: " + Long.toString(elapsed));

	}
	
	// overriding	---------------------------------------------
	
	@Override
	public void onBackPressed() {
        // The confirmation dialog only appears when Rater.onBackPressed returns true; super is
        // never called, so the back key never closes the activity directly.
        if (Rater.onBackPressed(getFragmentManager()))
    		 {
             DialogAskBeforeClosing dlg = new DialogAskBeforeClosing();
             dlg.setMsg("To CLOSE the app click YES.");
             dlg.setPosLab("Yes");
             dlg.setNegLab("No");
             dlg.show(getFragmentManager(), "");
    		 }
	}

	private void upgrade() {
		Globals.launchFragmentUpgrade();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the layout is set here; the rest of the setup runs in coldStart from the first
		// onResume.
		super.onCreate(savedInstanceState);
        coldStartExecuted = false;
		setContentView(R.layout.activity_main);
	}


	@Override
	public void onResume() {
		super.onResume();

 		Log.d("resume", "ActivityMain: onResume()");

 		// coldStart runs only on the first resume after creation; later resumes only notify Rater.
 		if (!coldStartExecuted) coldStart();
 		Rater.onResume();

 	}


 	@Override
 	public void onPause() {
 		super.onPause();
		Log.d("resume", "ActivityMain: onPause()");
 		// Stops sound and the beat whenever the activity leaves the foreground.
 		stopPlaying();
		Beater.stop();
 	}


	@Override
 	public void onDestroy() {
 		super.onDestroy();
		Log.d("resume", "ActivityMain: onDestroy()");
 		IAB.onDestroy();
        // Clearing the flag makes the next instance run coldStart again; the receiver and the
        // audio focus are released because they were taken in coldStart.
        coldStartExecuted = false;
        unregisterReceiver(myReceiver);
        if (afChangeListener != null)
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(afChangeListener);
	}

	// private methods	---------------------------------------

    private static RelativeLayout primaryRL;
    private static RelativeLayout secondaryRL;
    private static RelativeLayout songTitleRL;

    /**
     * Opens the link with whatever app handles ACTION_VIEW for it; startActivity throws if no app
     * does.
     */
    private void gotoGooglePlay (String link) {
        Intent promo = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(promo);
     }

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode,
			Intent data) {

        // From the chord picker, RESULT_OK passes the returned extras to the chords controller,
        // result code 1 removes the chord, and any other code does nothing. A result for
        // REQ_CODE_IAB clears IAB.
        if (requestCode == REQ_CODE_ADD_CHORD || requestCode == REQ_CODE_CHANGE_CHORD) {

			if (resultCode == Activity.RESULT_OK)  {

                ControllerChords.ctr.onPicked(data.getExtras());

			}

			else if (resultCode == 1) {
                ControllerChords.remove();
			}

		}

        else if (requestCode == REQ_CODE_IAB) {
			IAB.clear();
        }

	}


	// public methods	------------------------------------------


    @Override
    public void onPosBtnPressed (String tag) {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for a 32-bit RGBA window surface.
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Returns true when a song is loaded. Otherwise it tells the user, opens the songs list so one
     * can be picked, and returns false so the caller skips its own fragment.
     */
    private boolean checkOpenSong () {
        if (JSONGateway.song != null) return true;
        Globals.open_ack_dialog(getFragmentManager(), "Open a song first.");
        Globals.launchFragmentMySongs();
        return false;
    }

    /**
     * Handles taps in every menu row, first by group id, then by button index. In the top row, 0
     * shows the songwriting rows, 1 shows storage, 2 is upgrade or help depending on
     * upgradeIsPresent, and 3 is help. Compose tracks and chords also need Globals.checkSections
     * to pass.
     */
    @Override
    public void onButtonPressed(int groupId, int id) {

        if (groupId == ID_MENU_TOP) {
            switch (id) {
                case 0:
                    primaryRL.setVisibility(View.VISIBLE);
                    secondaryRL.setVisibility(View.VISIBLE);
                    makePrimaryMenu(MenuType.SONGWRITING);
                    break;
                case 1:
                    primaryRL.setVisibility(View.VISIBLE);
                    // Storage has no second row, so any compose or play-settings row left from
                    // before is emptied.
                    secondaryRL.removeAllViews();
                    makePrimaryMenu(MenuType.STORAGE);
                    break;
                case 2:
                    if (upgradeIsPresent) {
                        primaryRL.setVisibility(View.INVISIBLE);
                        secondaryRL.setVisibility(View.INVISIBLE);
                        upgrade();
                    }
                    else help();
                    break;
                case 3:
                    help();
                    break;
            }
        } else if (groupId == ID_MENU_PRIMARY_SONGWRITING) {
            switch (id) {
                case 0:
                    makeMenu_secondary_compose();
                    break;
                case 1:
                    makeMenu_secondary_stage();
                    break;
            }
        } else if (groupId == ID_MENU_PRIMARY_STORAGE) {
            switch (id) {
                case 0:
                    Globals.launchFragmentMySongs();
                    break;
                case 1:
                    if (checkOpenSong()) Globals.launchFragmentLib(ID_SAVED_PATTERNS);
                    break;
                case 2:
                    if (checkOpenSong()) Globals.launchFragmentLib(ID_SAVED_CHORDS);
                    break;
            }
        } else if (groupId == ID_MENU_SECONDARY_COMPOSE) {
            switch (id) {
                case 0:
                    if (checkOpenSong() && Globals.checkSections()) Globals.launchFragmentTracks(sectionPos);
                    break;
                case 1:
                    if (checkOpenSong() && Globals.checkSections()) Globals.launchFragmentChords(sectionPos);
                    break;
                case 2:
                    if (checkOpenSong()) Globals.launchFragmentSections();
                    break;
            }
        } else if (groupId == ID_MENU_SECONDARY_PLAYSETTINGS) {
            switch (id) {
                case 0:
                    if (checkOpenSong()) Globals.launchFragmentInstruments();
                    break;
                case 1:
                    if (checkOpenSong()) Globals.launchFragmentSelection();
                    break;
                case 2:
                    if (checkOpenSong()) Globals.launchFragmentMetronome();
                    break;
            }
        }
    }

    @Override
    public void onButtonReleased(int groupId, int id) {

    }

    /**
     * The top row gets radio drawables, both primary rows get the primary set, and any other group
     * gets the secondary set.
     */
    @Override
    public void assignBackground(int groupId, int id, View view) {
        if (groupId == ID_MENU_TOP)
            ((ViewButton) view).setBgDrawables(Globals.drawables_topRadio());
        else if (groupId == ID_MENU_PRIMARY_SONGWRITING)
            ((ViewButton) view).setBgDrawables(Globals.drawables_primary());
        else if (groupId == ID_MENU_PRIMARY_STORAGE)
            ((ViewButton) view).setBgDrawables(Globals.drawables_primary());
        else ((ViewButton) view).setBgDrawables(Globals.drawables_secondary());
    }

    @Override
    public void onGroupReady(int groupId) {
        // Whichever group reports ready, this refreshes songTitle and re-selects the top row's
        // first button, so menuTop must already exist.
        songTitle = menuTop.getButton(0);
        menuTop.fakePress(0, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 0, sent from onIabStateReady, is handled. An empty or denied result
        // shows a warning dialog about losing unsaved work; other codes are ignored.
        switch (requestCode) {
            case 0:
                if (!(grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    DialogAckAndFinish dlg = new DialogAckAndFinish();
                    dlg.setMsg("If you don't grant permission to read and write from/to your device's storage, your songs won't be saved and your work will be lost! " +
                            "Please relaunch the app again and grant the permission when requested.");
                    dlg.setTitle("Warning");
                    dlg.setPosLab("Close");
                    dlg.show(thisActivity.getFragmentManager(), "");
                }
                return;
        }
    }

}
