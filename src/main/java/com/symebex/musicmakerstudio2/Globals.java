/*
 * Holds the app-wide constants and the static helpers that the main activity and its fragments
 * call to skin buttons, build button groups, switch screens, open dialogs and persist song data.
 * The colour constants feed the drawables_ factories. Each factory returns four drawables that the
 * make_ and place helpers hand to ViewButton and ButtonGroup. Every launchFragment helper works
 * through the static ActivityMain.thisActivity and its R.id.fragments_container, so that activity
 * must already exist when they run. Song, bar and chord data live in JSONGateway's static JSON
 * objects, and the open and save helpers load or serialize them and update ActivityMain's
 * preferences and static fields.
 */
package com.symebex.musicmakerstudio2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.symebex.buttons.ButtonClient;
import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.ButtonGroupFactory;
import com.symebex.buttons.Dim;
import com.symebex.buttons.DrawableCircle;
import com.symebex.buttons.DrawableHalfRect;
import com.symebex.buttons.DrawableRect;
import com.symebex.buttons.Equalizer;
import com.symebex.buttons.GroupType;
import com.symebex.buttons.PlacementSpecs;
import com.symebex.buttons.Placer;
import com.symebex.buttons.ViewButton;
import com.symebex.mms.BeatGenerator;
import com.symebex.mms.DialogInputString;
import com.symebex.mms.DialogPickerTimeSig;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.MediaPlayerClient;
import com.symebex.mms.PlayBtn;
import com.symebex.mms.Statics;
import com.symebex.mms.TextFileReader;
import com.symebex.music.ChordAnalyzer;
import com.symebex.utils.Align;
import com.symebex.utils.DialogOneBtn;
import com.symebex.utils.DialogTwoBtns;
import com.symebex.utils.FileGateway;
import com.symebex.utils.MyImageView;
import com.symebex.utils.UtilsMeasures;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Globals {

    /**
     * The value is the content scheme followed by the same text as SOUNDPACKS_PACKAGE_PREFIX.
     * Appending a suffix therefore gives a URI whose authority sits under that prefix, and
     * changing one of the two prefixes without the other breaks that match.
     */
    static final String CONTENT_URI = "content://com.symebex.soundpacks.";
    static final String PREF_SHOW_SPLASH = "show_splash";
    static final String EXTRA_FROM_SPLASH = "from_splash";

    /**
     * These are the three parts of a backup location: a file name, a folder name and the shared
     * Music directory constant from Environment.
     */
    static final String BU_FILE = "backup";
    static final String BU_FOLDER = "Music Maker Studio";
    static final String BU_DIRECTORY = Environment.DIRECTORY_MUSIC;

    // Tags to identify dialogs
    static final String TAG_UPGRADE = "upgrade";

    static final String DEFAULT_SONG_NAME = "Sample song";

    static final float SCALE = 1f;
    static final float MIN_SCALE_VERT_PICKERS = 1f;
    static final float MAX_SCALE_VERT_PICKERS = 1.2f;
    static final float ELEM_SCALE = 1f;
    static final float ELEM_V_PAD = 0.4f;
    static final float PAD_TOP_MENU = 0.33f;
    static final float PAD_BOTTOM_MENU = 0.33f;
    static final float PAD_RIGHT_MENU = 0.1f;
    static final float PAD_LEFT_MENU = 0.1f;
    static final float[] TXT_PADDING_VERT_PICKERS = {0.1f, 0.1f,
            0.1f, 0.1f};
    static final float WEIGHT_MENU_MIN_HEIGHT = 0.07f;
    static final float WEIGHT_MENU_MAX_HEIGHT = 0.1f;
    static final float WEIGHT_MENU_MIN_HEIGHT_SMALL = 0.06f;
    static final float WEIGHT_MENU_MAX_HEIGHT_SMALL = 0.08f;
    static final float WEIGHT_PRIMARY_MENU_MIN_HEIGHT = 0.06f;
    static final float WEIGHT_SECONDARY_MENU_MIN_HEIGHT = 0.06f;

    static final float PAD_V_BTN = 0.3f;
    static final float RADIUS = 0.15f;
    /**
     * placeSeparator uses this as a raw pixel height for its LayoutParams. It is not converted
     * from dp, so the separator is ten physical pixels tall on every screen density.
     */
    static final int SEPARATOR_HEIGHT_PX = 10;

    static final int PADDING_VERT_PX = 2;
    static final int TRANSPARENT = 0;

    static final float CELL_TRACK_SCREEN_HEIGHT_SHARE = 0.07f;
    static final int CELL_TRACK_MAX_HEIGHT_DP = 60;
    static final int CELL_TRACK_MIN_HEIGHT_DP = 40;
    static final float CELL_NOTE_SCREEN_HEIGHT_SHARE = 0.07f;
    static final int CELL_NOTE_MAX_HEIGHT_DP = 60;
    static final int CELL_NOTE_MIN_HEIGHT_DP = 40;

    static final int MENU_PAD = 5;

    static final int N_AUTO_PROGRAMMED_VOICES = 6;

    /**
     * The four package names are declared in one statement and are public, unlike most constants
     * here, which are package-private.
     */
    public static final String PACKAGE_1 = "com.symebex.vocaltrainer",
            PACKAGE_2 = "com.symebex.vocaltuner",
            PACKAGE_3 = "com.symebex.learntosing",
            PACKAGE_4 = "com.symebex.vocalist";

    static final int N_BARS = 2;

    public static final int N_EXTRA_ROWS = 2;
    static final int RES_DRAW_LOOP_BTN_UP = R.drawable.ic_loop_up;
    static final int RES_DRAW_LOOP_BTN_DW = R.drawable.ic_loop_dw;

    /**
     * The value matches the six entries of PUBLISHED_PACKS. If one of them changes without the
     * other, that match is lost.
     */
    static final int N_TRACKS = 6;
    static final String[] PUBLISHED_PACKS = new String[]{"drums",
            "bass", "piano", "hamm", "proph", "guitar"};

    /**
     * The minimum height of an element in a scrollable grid of elements
     */
    public static final int MIN_ELEMENT_HEIGHT_DP = 45;

    /**
     * The value is GOOGLE_PLAY_PREFIX followed by PACKAGE_NAME, but it is written out as a single
     * literal. Renaming the package means updating this string as well as PACKAGE_NAME.
     */
    public static final String RATING_LINK = "market://details?id=com.symebex.musicmakerstudio2";

    /**
     * Active days to be reached before asking for rating
     */
    public static final int ASKFOR_RATING_IF_ACTIVE_DAYS_AT_LEAST = 3;

    /**
     * Days to be between an ask for rating and the other one
     */
    public static final int ASKFOR_RATING_EVERY_N_DAYS = 2;

    public static final int SCROLL_BAR_WIDTH_DP = 45;

    public static final String GOOGLE_PLAY_PREFIX = "market://details?id=";

    static final String PACKAGE_NAME = "com.symebex.musicmakerstudio2";

    static final String SOUNDPACKS_PACKAGE_PREFIX = "com.symebex.soundpacks.";

    /**
     * There are eight labels, so any index into this array must stay in the range 0 to 7.
     */
    static final String[] drumNames_short = new String[]{"K", "Sn", "HH",
            "HT", "MT", "LT", "Rd", "Cr"};

    // Buttons sizes
    static final int MIN_BUTTON_SIDE_LARGE_DP = 50;
    static final int MIN_BUTTON_SIDE_SMALL_DP = 37;

    // Resources
    final static int RES_DRAW_PATTERN_GRAY = R.drawable.pattern_gray;
    final static int RES_DRAW_PATTERN_BLUE = R.drawable.pattern_blue;
    final static int RES_DRAW_PATTERN_GREEN = R.drawable.pattern_green;
    final static int RES_DRAW_PATTERN_RED = R.drawable.pattern_red;

    // Colors
    static final int WHITE = Color.parseColor("#eeeeee");
    static final int ALMOST_BLACK = Color.parseColor("#222222");

    /**
     * The touch highlight colour is an alias of WHITE, so changing WHITE also changes every
     * drawable that uses COL_TOUCH.
     */
    static final int COL_TOUCH = WHITE;
    static final int COL_SCROLLBAR = Color.parseColor("#323939");

    static final int SPINNER_BG = Color.parseColor("#414c57");
    /**
     * The spinner fill runs from SPINNER_BG to its darker shade. The border gradient has its own
     * pair of start and end colours.
     */
    static final int SPINNER_FILL_START = SPINNER_BG;
    static final int SPINNER_BG_DARKER = Color.parseColor("#323a43");
    static final int SPINNER_FILL_END = SPINNER_BG_DARKER;
    static final int SPINNER_BRD_START = Color.parseColor("#272d34");
    static final int SPINNER_BRD_END = Color.parseColor("#909eac");
    static final int WHITE_FOR_BTN_TXT = Color.parseColor("#dddddd");

    static final int MENU_BG = Color.parseColor("#444444");

    static final int COL_THEME_BRIGHT_2 = Color.parseColor("#cde2ea");
    static final int COL_THEME_BRIGHT = Color.parseColor("#d2ff2a");
    /**
     * The start and end colours are equal, so the multiple-choice border is a flat colour with no
     * gradient.
     */
    static final int COL_MULT_BRD_START = COL_THEME_BRIGHT;
    static final int COL_MULT_BRD_END = COL_THEME_BRIGHT;
    static final int COL_THEME_BRIGHT_SHAD = Color.parseColor("#ddfe5e");
    /**
     * COL_PICKED and COL_THEME_WARNING hold the same colour, and so do their _SHAD partners. As a
     * result, the picker highlight and the red radio highlight look alike.
     */
    static final int COL_PICKED = Color.parseColor("#de0f9b");
    static final int COL_PICKED_SHAD = Color.parseColor("#ce4b95");
    static final int COL_THEME_WARNING = Color.parseColor("#de0f9b");
    static final int COL_THEME_WARNING_SHAD = Color.parseColor("#ce4b95");
    static final int COL_THEME_ACTION = Color.parseColor("#aaaaaa");
    static final int COL_THEME_ACTION_SHAD = Color.parseColor("#eeeeee");
    /**
     * Both border aliases equal COL_THEME_ACTION, so the action border has no gradient. The fill
     * runs from the _SHAD colour to the base colour, and the up and down fills hold identical
     * values.
     */
    static final int COL_ACTION_BRD_START = COL_THEME_ACTION;
    static final int COL_ACTION_BRD_END = COL_THEME_ACTION;
    static final int COL_ACTION_FILL_START_UP = COL_THEME_ACTION_SHAD;
    static final int COL_ACTION_FILL_END_UP = COL_THEME_ACTION;
    static final int COL_ACTION_FILL_START_DW = COL_THEME_ACTION_SHAD;
    static final int COL_ACTION_FILL_END_DW = COL_THEME_ACTION;
    static final int COL_THEME_UNSEL = Color.parseColor("#595959");
    static final int COL_THEME_UNSEL_2 = Color.parseColor("#808080");
    /**
     * The primary and secondary menus share the same up fill. Only the down fills differ:
     * COL_MENU_PRI_FILL_DW for the primary menu and ALMOST_BLACK for the secondary menu.
     */
    static final int COL_MENU_PRI_FILL_UP = COL_THEME_UNSEL_2;
    static final int COL_MENU_SEC_FILL_UP = COL_THEME_UNSEL_2;
    static final int COL_MENU_SEC_FILL_DW = ALMOST_BLACK;
    static final int COL_DISABLED = Color.parseColor("#404040");
    static final int COL_MENU_PRI_FILL_DW = Color.parseColor("#343434");
    static final int COL_THEME_PICKERS = Color.parseColor("#717a4c");
    static final int COL_RADIO_BRD_START = COL_THEME_PICKERS;
    static final int COL_RADIO_BRD_END = COL_THEME_PICKERS;
    static final int COL_RADIO_FILL_START_UP = COL_THEME_PICKERS;
    static final int COL_RADIO_FILL_END_UP = COL_THEME_PICKERS;

    static final int COL_MULT_FILL_START_UP = 0;
    static final int COL_MULT_FILL_END_UP = 0;
    static final int COL_BG_LOCKED_BARS = Color.parseColor("#707070");

    static final int COL_LIST_BG = Color.parseColor("#323939");

    /**
     * Each drawables_ factory returns a fresh array of four new drawables. Buttons therefore never
     * share Drawable instances or their mutable state. The first setColors argument is the
     * background colour in the DrawableRect sets.
     */
    static Drawable[] drawables_sectionSelector() {
        // Entries 0 and 1 are identical. Entry 2 paints border and fill in COL_TOUCH. Entry 3
        // keeps the action border and fills with COL_DISABLED, as the last entry of every set here
        // does except drawables_primary and drawables_secondary.
        int bg = MENU_BG;
        int fillUp = Color.parseColor("#282828");
        return new Drawable[]{
                new DrawableRect(0.15f).setColors(bg, COL_THEME_ACTION,
                        COL_THEME_ACTION, fillUp, fillUp),
                new DrawableRect(0.15f).setColors(bg, COL_THEME_ACTION,
                        COL_THEME_ACTION, fillUp, fillUp),
                new DrawableRect(0.15f).setColors(bg, COL_TOUCH,
                        COL_TOUCH, COL_TOUCH, COL_TOUCH),
                new DrawableRect(0.15f).setColors(bg, COL_THEME_ACTION,
                        COL_THEME_ACTION, COL_DISABLED, COL_DISABLED)};
    }

    static Drawable[] drawables_centralBtns() {
        // Entry 0 uses the action border and gradient fill. Entries 1 and 2 are both solid
        // COL_THEME_BRIGHT, so those two states cannot be told apart.
        int bg = MENU_BG;
        return new Drawable[]{
                new DrawableRect(0.15f).setColors(bg, COL_ACTION_BRD_START,
                        COL_ACTION_BRD_END, COL_ACTION_FILL_START_UP,
                        COL_ACTION_FILL_END_UP),
                new DrawableRect(0.15f).setColors(bg, COL_THEME_BRIGHT,
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT, COL_THEME_BRIGHT),
                new DrawableRect(0.15f).setColors(bg, COL_THEME_BRIGHT,
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT, COL_THEME_BRIGHT),
                new DrawableRect(0.15f).setColors(bg, COL_ACTION_BRD_START,
                        COL_ACTION_BRD_END, COL_DISABLED, COL_DISABLED)};
    }

    static Drawable[] drawables_outOfPageActions() {
        // This set uses a corner value of 0.4 on the list background colour. In entries 0, 1 and 3
        // the border runs from WHITE to ALMOST_BLACK, and entries 0 and 1 are the same.
        int bg = COL_LIST_BG;
        return new Drawable[]{
                new DrawableRect(0.4f).setColors(bg,
                        WHITE, ALMOST_BLACK,
                        COL_MENU_SEC_FILL_UP, COL_MENU_SEC_FILL_UP),
                new DrawableRect(0.4f).setColors(bg,
                        WHITE, ALMOST_BLACK,
                        COL_MENU_SEC_FILL_UP, COL_MENU_SEC_FILL_UP),
                new DrawableRect(0.4f).setColors(bg,
                        COL_THEME_BRIGHT_SHAD, COL_THEME_BRIGHT_SHAD,
                        COL_THEME_BRIGHT_SHAD, COL_THEME_BRIGHT_SHAD),
                new DrawableRect(0.4f).setColors(bg,
                        WHITE, ALMOST_BLACK,
                        COL_DISABLED, COL_DISABLED)};
    }

    static Drawable[] drawables_outOfPageActions_dialog() {
        // This set matches drawables_outOfPageActions except for two things. The background is
        // opaque white for dialogs, and entry 2 uses COL_THEME_BRIGHT instead of its _SHAD
        // variant.
        int bg = Color.WHITE;
        return new Drawable[]{
                new DrawableRect(0.4f).setColors(bg,
                        WHITE, ALMOST_BLACK,
                        COL_MENU_SEC_FILL_UP, COL_MENU_SEC_FILL_UP),
                new DrawableRect(0.4f).setColors(bg,
                        WHITE, ALMOST_BLACK,
                        COL_MENU_SEC_FILL_UP, COL_MENU_SEC_FILL_UP),
                new DrawableRect(0.4f).setColors(bg,
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT,
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT),
                new DrawableRect(0.4f).setColors(bg,
                        WHITE, ALMOST_BLACK,
                        COL_DISABLED, COL_DISABLED)};
    }

    static Drawable[] drawables_invalidValue() {
        // Entry 1 uses the DW fill aliases, but those hold the same colours as the UP ones, so
        // entries 0 and 1 render alike. Entry 3 is COL_DISABLED for both border and fill.
        int bg = COL_MENU_SEC_FILL_DW;
        return new Drawable[]{
                new DrawableRect(0.2f).setColors(bg,
                        COL_ACTION_BRD_START, COL_ACTION_BRD_END,
                        COL_ACTION_FILL_START_UP, COL_ACTION_FILL_END_UP),
                new DrawableRect(0.2f).setColors(bg,
                        COL_ACTION_BRD_START, COL_ACTION_BRD_END,
                        COL_ACTION_FILL_START_DW, COL_ACTION_FILL_END_DW),
                new DrawableRect(0.2f).setColors(bg,
                        WHITE, WHITE,
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT),
                new DrawableRect(0.2f).setColors(bg,
                        COL_DISABLED, COL_DISABLED,
                        COL_DISABLED, COL_DISABLED)};
    }

    static Drawable[] drawables_inPageRadio() {
        // Entry 0 is one grey for border and fill. Entry 1 runs the border from bright to shade
        // and the fill the other way, from shade to bright. Entry 2 is shade throughout.
        int bg = COL_MENU_SEC_FILL_DW;
        return new Drawable[]{
                new DrawableRect(0.35f).setColors(bg,
                        COL_MENU_PRI_FILL_UP, COL_MENU_PRI_FILL_UP,
                        COL_MENU_PRI_FILL_UP, COL_MENU_PRI_FILL_UP),
                new DrawableRect(0.35f).setColors(bg,
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT_SHAD,
                        COL_THEME_BRIGHT_SHAD, COL_THEME_BRIGHT),
                new DrawableRect(0.35f).setColors(bg,
                        COL_THEME_BRIGHT_SHAD, COL_THEME_BRIGHT_SHAD,
                        COL_THEME_BRIGHT_SHAD, COL_THEME_BRIGHT_SHAD),
                new DrawableRect(0.35f).setColors(bg,
                        COL_ACTION_BRD_START, COL_ACTION_BRD_END,
                        COL_DISABLED, COL_DISABLED)};
    }

    static Drawable[] drawables_inPageRadio_spinner() {
        // This set is identical to drawables_inPageRadio except for the darker spinner background.
        // Keep the two in step when changing either one.
        int bg = SPINNER_BG_DARKER;
        return new Drawable[]{
                new DrawableRect(0.35f).setColors(bg,
                        COL_MENU_PRI_FILL_UP, COL_MENU_PRI_FILL_UP,
                        COL_MENU_PRI_FILL_UP, COL_MENU_PRI_FILL_UP),
                new DrawableRect(0.35f).setColors(bg,
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT_SHAD,
                        COL_THEME_BRIGHT_SHAD, COL_THEME_BRIGHT),
                new DrawableRect(0.35f).setColors(bg,
                        COL_THEME_BRIGHT_SHAD, COL_THEME_BRIGHT_SHAD,
                        COL_THEME_BRIGHT_SHAD, COL_THEME_BRIGHT_SHAD),
                new DrawableRect(0.35f).setColors(bg,
                        COL_ACTION_BRD_START, COL_ACTION_BRD_END,
                        COL_DISABLED, COL_DISABLED)};
    }

    static Drawable[] drawables_topRadio() {
        // Every entry has background 0, the transparent colour. Entry 0 is all zeros, so that
        // state draws nothing. Entry 1 draws only a COL_THEME_BRIGHT_2 border with a transparent
        // fill.
        return new Drawable[]{
                new DrawableRect(0.35f).setColors(0, 0, 0, 0, 0),
                new DrawableRect(0.35f).setColors(0, COL_THEME_BRIGHT_2,
                        COL_THEME_BRIGHT_2, 0, 0),
                new DrawableRect(0.35f).setColors(0, COL_THEME_BRIGHT_SHAD,
                        COL_THEME_BRIGHT_SHAD, COL_TOUCH, COL_TOUCH),
                new DrawableRect(0.35f).setColors(0, COL_DISABLED,
                        COL_DISABLED, COL_DISABLED, COL_DISABLED)};
    }

    static Drawable[] drawables_inPageRadio_red() {
        // The layout is the same as drawables_inPageRadio, but entries 1 and 2 use the warning
        // colours in place of the bright theme colours.
        int bg = COL_MENU_SEC_FILL_DW;
        return new Drawable[]{
                new DrawableRect(0.35f).setColors(bg,
                        COL_MENU_PRI_FILL_UP, COL_MENU_PRI_FILL_UP,
                        COL_MENU_PRI_FILL_UP, COL_MENU_PRI_FILL_UP),
                new DrawableRect(0.35f).setColors(bg,
                        COL_THEME_WARNING,
                        COL_THEME_WARNING_SHAD, COL_THEME_WARNING_SHAD,
                        COL_THEME_WARNING),
                new DrawableRect(0.35f).setColors(bg,
                        COL_THEME_WARNING_SHAD,
                        COL_THEME_WARNING_SHAD, COL_THEME_WARNING_SHAD,
                        COL_THEME_WARNING_SHAD),
                new DrawableRect(0.35f).setColors(bg,
                        COL_ACTION_BRD_START,
                        COL_ACTION_BRD_END, COL_DISABLED, COL_DISABLED)};
    }

    static Drawable[] drawables_picker(float radius) {
        // The corner value comes from the caller; for example, drawables_inPageRadio_dialog passes
        // 0.35 and drawables_dialogVerticalPicker passes 0.15. Entries 1 and 2 are identical
        // COL_PICKED sets on a white background.
        int bg = Color.WHITE;
        return new Drawable[]{
                new DrawableRect(radius).setColors(bg,
                        COL_RADIO_BRD_START,
                        COL_RADIO_BRD_END, COL_RADIO_FILL_START_UP,
                        COL_RADIO_FILL_END_UP),
                new DrawableRect(radius).setColors(bg,
                        COL_PICKED, COL_PICKED_SHAD,
                        COL_PICKED_SHAD, COL_PICKED),
                new DrawableRect(radius).setColors(bg,
                        COL_PICKED, COL_PICKED_SHAD,
                        COL_PICKED_SHAD, COL_PICKED),
                new DrawableRect(radius).setColors(bg,
                        COL_RADIO_BRD_START,
                        COL_RADIO_BRD_END, COL_DISABLED, COL_DISABLED)};
    }

    static Drawable[] drawables_inPageRadio_dialog() {
        float radius = 0.35f;
        return drawables_picker(radius);
    }

    static Drawable[] drawables_dialogVerticalPicker() {
        float radius = 0.15f;
        return drawables_picker(radius);
    }

    static Drawable[] drawables_columnsUnselected() {
        // Entries 0 and 1 have fill 0, which is transparent, so only their borders show. This set
        // differs from drawables_columnsSelected only in entry 0's border, which is
        // COL_THEME_UNSEL here instead of COL_THEME_BRIGHT.
        int bg = COL_MENU_SEC_FILL_DW;
        return new Drawable[]{
                new DrawableRect(0.35f).setColors(bg,
                        COL_THEME_UNSEL, COL_THEME_UNSEL,
                        0, 0),
                new DrawableRect(0.35f).setColors(bg,
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT,
                        0, 0),
                new DrawableRect(0.35f).setColors(bg,
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT,
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT),
                new DrawableRect(0.35f).setColors(bg,
                        COL_MULT_BRD_START, COL_MULT_BRD_END,
                        COL_DISABLED, COL_DISABLED)};
    }

    static Drawable[] drawables_columnsSelected() {
        int bg = COL_MENU_SEC_FILL_DW;
        // Entries 0 and 1 are identical here, so a selected column looks the same in both states.
        return new Drawable[]{
                new DrawableRect(0.35f).setColors(bg,
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT,
                        0, 0),
                new DrawableRect(0.35f).setColors(bg,
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT,
                        0, 0),
                new DrawableRect(0.35f).setColors(bg,
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT,
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT),
                new DrawableRect(0.35f).setColors(bg,
                        COL_MULT_BRD_START, COL_MULT_BRD_END,
                        COL_DISABLED, COL_DISABLED)};
    }

    static Drawable[] drawables_listValues() {
        // An int colour of -1 is 0xFFFFFFFF, which is opaque white. A background of 0 is
        // 0x00000000, which is fully transparent.
        int brd1 = -1;
        int brd2 = -1;
        int brd3 = brd2;
        int brd4 = brd3;
        int bg = 0;
        int c1 = ALMOST_BLACK;
        int c2 = ALMOST_BLACK;
        int c3 = c2;
        int c4 = c3;
        // All four border values are -1 and all four fills are ALMOST_BLACK, so entries 0 and 1
        // render identically. Only entries 2 and 3 change the fill, to COL_THEME_BRIGHT and
        // COL_DISABLED.
        return new Drawable[]{
                new DrawableRect(0.2f).setColors(bg,
                        brd1, brd2, c1, c2),
                new DrawableRect(0.2f).setColors(bg,
                        brd3, brd4, c3, c4),
                new DrawableRect(0.2f).setColors(bg,
                        brd1, brd2,
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT),
                new DrawableRect(0.2f).setColors(bg,
                        brd1, brd2,
                        COL_DISABLED, COL_DISABLED)};
    }

    static Drawable[] drawables_rightrounded() {
        // This set is built from DrawableHalfRect with the flag true. drawables_leftrounded passes
        // false, and that flag is the only constructor difference between the two shapes. Entry 0
        // uses a single colour for border and fill.
        int bg = MENU_BG;
        return new Drawable[]{
                new DrawableHalfRect(0.4f, true).setColors(bg,
                        COL_THEME_BRIGHT_2, COL_THEME_BRIGHT_2,
                        COL_THEME_BRIGHT_2, COL_THEME_BRIGHT_2),
                new DrawableHalfRect(0.4f, true).setColors(bg,
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT_SHAD,
                        COL_THEME_BRIGHT_SHAD, COL_THEME_BRIGHT),
                new DrawableHalfRect(0.4f, true).setColors(bg,
                        WHITE, WHITE,
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT),
                new DrawableHalfRect(0.4f, true).setColors(bg,
                        COL_ACTION_BRD_START, COL_ACTION_BRD_END,
                        COL_DISABLED, COL_DISABLED)};
    }

    static Drawable[] drawables_leftrounded() {
        int bg = MENU_BG;
        // All four colour arguments of entries 0 and 1 are the same grey, so those entries have no
        // visible border apart from the fill and are identical. Entry 3 pairs a white border with
        // the disabled fill.
        int highlight = Color.parseColor("#777777");
        int brd1 = highlight;
        int brd2 = highlight;
        int brd3 = highlight;
        int brd4 = highlight;
        return new Drawable[]{
                new DrawableHalfRect(0.4f, false).setColors(bg,
                        brd1, brd2,
                        brd3, brd4),
                new DrawableHalfRect(0.4f, false).setColors(bg,
                        brd1, brd2,
                        brd3, brd4),
                new DrawableHalfRect(0.4f, false).setColors(bg,
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT_SHAD,
                        COL_THEME_BRIGHT_SHAD, COL_THEME_BRIGHT),
                new DrawableHalfRect(0.4f, false).setColors(bg,
                        Color.WHITE, Color.WHITE,
                        COL_DISABLED, COL_DISABLED)};
    }

    static Drawable[] drawables_chords() {
        // This set follows drawables_listValues, but entry 1 already fills with COL_THEME_BRIGHT.
        // Entries 1 and 2 therefore look the same, while entry 0 keeps the near-black fill.
        int bg = 0;
        int brd1 = -1;
        int brd2 = brd1;
        int brd3 = brd1;
        int brd4 = brd1;
        int c1 = ALMOST_BLACK;
        int c2 = ALMOST_BLACK;
        return new Drawable[]{
                new DrawableRect(0.2f).setColors(bg,
                        brd1, brd2,
                        c1, c2),
                new DrawableRect(0.2f).setColors(bg,
                        brd1, brd2,
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT),
                new DrawableRect(0.2f).setColors(bg,
                        brd3, brd4,
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT),
                new DrawableRect(0.2f).setColors(bg,
                        brd3, brd4,
                        COL_DISABLED, COL_DISABLED)};
    }

    static Drawable[] drawables_accentedListValues() {
        int bg = 0;

        // Every entry gets the bright border, and entries 0 and 1 are identical. Only the fill
        // changes in entries 2 and 3.
        int brd1 = COL_THEME_BRIGHT;
        int brd2 = brd1;
        int brd3 = brd2;
        int brd4 = brd3;

        int c1 = ALMOST_BLACK;
        int c2 = ALMOST_BLACK;
        return new Drawable[]{
                new DrawableRect(0.2f).setColors(bg,
                        brd1, brd2,
                        c1, c2),
                new DrawableRect(0.2f).setColors(bg,
                        brd1, brd2,
                        c1, c2),
                new DrawableRect(0.2f).setColors(bg,
                        brd3, brd4,
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT),
                new DrawableRect(0.2f).setColors(bg,
                        brd3, brd4,
                        COL_DISABLED, COL_DISABLED)};
    }

    static Drawable[] drawables_circles() {
        // DrawableCircle.setColors takes three colours rather than the five used by the rectangle
        // sets. Entries 1 and 2 are identical, and the last entry passes 0 as its third colour.
        return new Drawable[]{
                new DrawableCircle().setColors(
                        COL_ACTION_FILL_END_UP, COL_ACTION_BRD_START,
                        COL_ACTION_FILL_START_UP),
                new DrawableCircle().setColors(
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT,
                        COL_THEME_BRIGHT_SHAD),
                new DrawableCircle().setColors(
                        COL_THEME_BRIGHT, COL_THEME_BRIGHT,
                        COL_THEME_BRIGHT_SHAD),
                new DrawableCircle().setColors(
                        COL_ACTION_BRD_START, COL_DISABLED,
                        0)
        };
    }

    static Drawable[] drawables_primary() {
        // Because brd3 and brd4 alias brd1 and brd2, all four entries share one border. Entry 0
        // alone uses the lighter fill c1, and entries 1 to 3 are identical, with no COL_DISABLED
        // state.
        int brd1 = Color.parseColor("#949494");
        int brd2 = Color.parseColor("#777777");
        int brd3 = brd1;
        int brd4 = brd2;
        int c1 = Color.parseColor("#333333");
        int c2 = Color.parseColor("#181818");
        int c3 = c2;
        int c4 = c2;
        int bg = MENU_BG;
        float radius = 0.15f;
        return new Drawable[]{
                new DrawableRect(radius).setColors(bg, brd1, brd2, c1, c1),
                new DrawableRect(radius).setColors(bg, brd3, brd4, c2, c2),
                new DrawableRect(radius).setColors(bg, brd3, brd4, c3, c3),
                new DrawableRect(radius).setColors(bg, brd3, brd4, c4, c4)
        };
    }

    static Drawable[] drawables_secondary() {
        // This delegates to drawables_primary, so both menus look the same. The two still get
        // separate drawable instances, because each call builds a new array.
        return drawables_primary();
    }

    static Drawable[] drawables_playBtn() {
        // Entry 0 passes COL_THEME_BRIGHT_2 for all four colours, so border and fill merge. Entry
        // 1 uses the shade for three colours and COL_THEME_BRIGHT for the last.
        int bg = MENU_BG;
        int c1 = COL_THEME_BRIGHT_2;
        int c2 = c1;
        int c3 = c1;
        int c4 = c1;
        int c5 = COL_THEME_BRIGHT;
        int c6 = c5;
        int brd1 = COL_THEME_BRIGHT_SHAD;
        int brd2 = brd1;
        int brd3 = brd1;
        int brd4 = c5;
        float radius = 0.15f;
        return new Drawable[]{
                new DrawableRect(radius).setColors(bg, c1, c2, c3, c4),
                new DrawableRect(radius).setColors(bg, brd1, brd2, brd3,
                        brd4),
                new DrawableRect(radius).setColors(bg, WHITE, WHITE, c5, c6),
                new DrawableRect(radius).setColors(bg, COL_ACTION_BRD_START,
                        COL_ACTION_BRD_END, COL_DISABLED, COL_DISABLED)
        };
    }

    /**
     * This builds one always-pressable button. Its width is widthShare of the full screen width
     * and its height is 6% of the screen height, both in pixels from Equalizer. With widthShare
     * 0.25 on a 1080 by 1920 screen that gives 270 by 115 pixels, because 115.2 is truncated by
     * the int cast. The text size is fixed at tspx pixels rather than a dp range.
     */
    static ViewButton makeSectionSelectorBtn(Context ctx, RelativeLayout container, float widthShare,
                                             ButtonClient frag, int groupId, int tspx) {
        // The label starts as three spaces, so the button shows no visible text.
        String txt = "   ";
        ViewButton btn = new ViewButton(ctx);
        btn.configureBtn(frag, groupId, ViewButton.Type.ALWAYS_PRESSABLE);
        btn.configureTxt(txt, Align.CENTER_CENTER, 0.28f, 0.3f, 0.28f, 0.3f,
                WHITE_FOR_BTN_TXT, false, tspx);
        int heightPx = (int) (Equalizer.screenHeightPx * 0.06f);
        Placer.place(btn, container, (int) (Equalizer.screenWidthPx * widthShare), heightPx,
                1f, 1f, Align.CENTER_CENTER, new int[]{0, 0, 0, 0});
        btn.configureBackground(new int[]{5, 5, 5, 5});
        return btn;
    }

    /**
     * This lays out a row of push buttons, one per txt entry, through ButtonGroupFactory.flexible.
     * The row takes the whole topWidthDp, aims at 6% of topHeightDp and is capped at 8%; with
     * topHeightDp 600 that means 36 dp aimed and 48 dp maximum. The 37 passed next has the same
     * value as MIN_BUTTON_SIDE_SMALL_DP.
     */
    static ButtonGroup makeMenu_onListActions(RelativeLayout container, float topWidthDp,
                                              float topHeightDp, String[] txt,
                                              ButtonGroupClient client, int groupId) {
        float availWidthDp = topWidthDp;
        float availHeightDp = topHeightDp * 0.06f;
        float maxAvailHeightDp = topHeightDp * 0.08f;
        ButtonGroup group = ButtonGroupFactory.flexible(client, container, GroupType.PUSH, groupId,
                availWidthDp, availHeightDp, maxAvailHeightDp, 37f, txt.length,
                0.1f, 0.33f, 0.1f, 0.33f, txt, ALMOST_BLACK,
                ActivityMain.tsdpMinMenu, ActivityMain.tsdpMaxMenu, false, false);
        group.configureBackground(new int[]{2, 4, 2, 4});
        // Every button in the returned group starts disabled. Nothing in it is enabled until a
        // caller calls the group's enabling methods.
        group.setAllEnabled(false);
        // place() runs last, after the background and the enabled state are already set on the
        // group.
        group.place();
        return group;
    }

    /**
     * This builds a one-row table with one column per label. The column width is availWidthPx
     * divided by txt.length and the row height is 6% of the screen height in pixels; for example,
     * 900 pixels and three labels give 300-pixel columns, and a 1920-pixel screen gives a
     * 115-pixel row. txt must not be empty, because float division by zero makes the column width
     * infinite.
     */
    static ButtonGroup make_group_push(RelativeLayout container, int availWidthPx, String[] txt,
                                       ButtonGroupClient client, int groupId) {
        int rowHeightPx = (int) (Equalizer.screenHeightPx * 0.06f);
        float colWidthPx = (float) availWidthPx / txt.length;
        Dim rowHeight = new Dim(Dim.Type.PX, rowHeightPx);
        Dim colWidth = new Dim(Dim.Type.PX, colWidthPx);
        Dim hPaddingDim = new Dim(Dim.Type.PX, 1f);
        Dim vPaddingDim = new Dim(Dim.Type.PX, 1f);
        float emptyShare = (colWidthPx - rowHeightPx) / colWidthPx;
        ButtonGroup group = ButtonGroupFactory.table(client, container, GroupType.PUSH, groupId,
                1, txt.length, rowHeight, colWidth, hPaddingDim, vPaddingDim, Align.CENTER_CENTER,
                0.1f, 0.33f, 0.1f, 0.33f, txt, ALMOST_BLACK, 1f, 1f, false);
        group.configureBackground(new int[]{5, 5, 5, 5});
        group.place();
        return group;
    }

    /**
     * Unlike makeMenu_onListActions, this aims at 6% of the whole screen height but caps at 8% of
     * topHeightDp. With a 640 dp screen and topHeightDp 500, that is 38.4 dp aimed against a 40 dp
     * cap. The minimum passed is 50, the same value as MIN_BUTTON_SIDE_LARGE_DP.
     */
    static ButtonGroup makeMenu_inPageActions(Context ctx, RelativeLayout container, float availWidthDp,
                                              float topHeightDp, String[] txt,
                                              ButtonGroupClient client, int groupId) {
        float availHeightDp = Equalizer.screenHeightDp * 0.06f;
        float maxAvailHeightDp = topHeightDp * 0.08f;
        ButtonGroup group = ButtonGroupFactory.flexible(client, container, GroupType.PUSH, groupId,
                availWidthDp, availHeightDp, maxAvailHeightDp, 50f, txt.length,
                0.1f, 0.33f, 0.1f, 0.33f, txt, ALMOST_BLACK,
                ActivityMain.tsdpMinMenu, ActivityMain.tsdpMaxMenu, false, false);
        group.configureBackground(new int[]{0, 2, 2, 2});
        group.place();
        return group;
    }

    /**
     * The sizing matches makeMenu_onListActions, but the group type is MULTIPLE_CHOICES, so
     * several columns can be on at once. The text is white, and setTxtColors gives
     * COL_THEME_BRIGHT as the second text colour.
     */
    static ButtonGroup makeColumnsSelector(Context ctx, RelativeLayout container, float topWidthDp,
                                           float topHeightDp, String[] txt,
                                           ButtonGroupClient client, int groupId, int nDefSelected) {
        float availWidthDp = topWidthDp;
        float availHeightDp = topHeightDp * 0.06f;
        float maxAvailHeightDp = topHeightDp * 0.08f;
        ButtonGroup group = ButtonGroupFactory.flexible(client, container,
                GroupType.MULTIPLE_CHOICES, groupId, availWidthDp, availHeightDp, maxAvailHeightDp,
                37f, txt.length, 0.1f, 0.33f, 0.1f, 0.33f, txt, Color.WHITE,
                ActivityMain.tsdpMinMenu, ActivityMain.tsdpMaxMenu, false, false);
        int heightPx = (int) UtilsMeasures.dp2px(Math.max(37f, availHeightDp), ctx);
        int padPx = (int) (heightPx * 0.1f);
        group.configureBackground(new int[]{0, 2, 2, 2});
        group.setTxtColors(Color.WHITE, COL_THEME_BRIGHT);
        group.place();
        return group;
    }

    /**
     * This styles an existing button as a left-aligned value field with white text at tspx pixels.
     * The text is set first, then the client and id, then the default background.
     */
    static void styleValueBtn(ViewButton btn, ButtonClient client, String txt, float tspx, int id) {
        btn.configureTxt(txt, Align.CENTER_LEFT, 0.1f, 0.4f, 0.1f, 0.4f, Color.WHITE, false, tspx);
        btn.configureBtn(client, id, ViewButton.Type.ALWAYS_PRESSABLE);
        btn.configureBackground();
    }

    /**
     * This creates two buttons in one push group and places them in parent's left and right
     * halves. The two txt labels are applied through the group, so txt needs one entry per button.
     * The group is not returned, so presses reach the caller only through client, with groupId
     * identifying the group.
     */
    static void makeInElementBtns(Context ctx, String[] txt, int groupId, RelativeLayout parent,
                                  ButtonGroupClient client) {
        float minTsdp = Equalizer.tsdp(0.8f);
        float maxTsdp = Equalizer.tsdp(1.3f);
        float[] padding = {0.12f, 0.2f, 0.05f, 0.2f};
        ViewButton btnChords = new ViewButton(ctx);
        ViewButton btnTracks = new ViewButton(ctx);
        ButtonGroup group = new ButtonGroup(GroupType.PUSH, groupId, client,
                new ViewButton[]{btnChords, btnTracks});
        group.configureTxt(txt, Align.CENTER_CENTER, false, 0.2f, 0.2f, 0.2f, 0.2f, Color.WHITE,
                minTsdp, maxTsdp);
        group.configureBackground();
        Placer placer = new Placer(parent);

        // Chords button on the left half
        PlacementSpecs specsChords = new PlacementSpecs(btnChords);
        // Each button's target area is half the parent's width and its full height. The button
        // fills that area, minus the fractional padding.
        specsChords.setTgtSizes(0.5f, 1f);
        specsChords.setTgtPosition(0, 0);
        specsChords.setSizes(1f, 1f);
        specsChords.setPadding(padding);
        specsChords.setContainerType(PlacementSpecs.ContainerType.TGT_AREA);
        placer.registerPlacement(specsChords);

        // Tracks button on the right half
        PlacementSpecs specsTracks = new PlacementSpecs(btnTracks);
        specsTracks.setTgtSizes(0.5f, 1f);
        specsTracks.setTgtPosition(0.5f, 0f);
        specsTracks.setSizes(1f, 1f);
        specsTracks.setPadding(padding);
        specsTracks.setContainerType(PlacementSpecs.ContainerType.TGT_AREA);
        placer.registerPlacement(specsTracks);
    }

    /**
     * This centres the lock image in container. It scales the image to fit inside while keeping
     * its aspect ratio, with fractional margins on each side. The created view is not stored; only
     * the container is given to its constructor.
     */
    static void placeLocker(RelativeLayout container) {
        new MyImageView(container, R.drawable.lock, 190, 247, Align.CENTER_CENTER,
                MyImageView.Scaling.MATCH_WIDTH_OR_HEIGHT_KEEP_RATIO_INSIDE,
                1f, 1f, 0f, 0f, 0.25f, 0.2f, 0.25f, 0.2f);
    }

    /**
     * Like every launchFragment helper here, this swaps the content of R.id.fragments_container
     * using replace() and commit() without addToBackStack. The replaced fragment is therefore not
     * restored by Back, and commit() only schedules the change.
     */
    static void launchFragmentSections() {
        FragmentManager fm = ActivityMain.thisActivity.getFragmentManager();
        Fragment fragment = new FragmentSections();
        fm.beginTransaction().replace(R.id.fragments_container, fragment).commit();
    }

    /**
     * sectionPos is stored in ActivityMain before the simulated press on menuSecondary button 0.
     * The position is therefore already set when that press is handled.
     */
    static void superLaunch_FragmentTracks(int sectionPos) {
        ActivityMain.sectionPos = sectionPos;
        ActivityMain.menuSecondary.fakePress(0, true);
    }

    /**
     * This does the same as superLaunch_FragmentTracks, but presses menuSecondary button 1
     * instead.
     */
    static void superLaunch_FragmentChords(int sectionPos) {
        ActivityMain.sectionPos = sectionPos;
        ActivityMain.menuSecondary.fakePress(1, true);
    }

    /**
     * All seven values travel to FragmentRhythm as arguments under the keys written here. Once the
     * transaction is scheduled, every secondary menu button is set to unpressed.
     */
    static void launchFragmentBars(int sectionPos, int trackPos, int patternPos, String sectionName,
                                   String loopName, String patternName, String viewMode) {
        FragmentManager fm = ActivityMain.thisActivity.getFragmentManager();
        Fragment fragment = new FragmentRhythm();
        Bundle bundle = new Bundle();
        bundle.putInt("sectionPos", sectionPos);
        bundle.putInt("trackPos", trackPos);
        bundle.putInt("patternPos", patternPos);
        bundle.putString("sectionName", sectionName);
        bundle.putString("loopName", loopName);
        bundle.putString("patternName", patternName);
        bundle.putString("viewMode", viewMode);
        fragment.setArguments(bundle);
        fm.beginTransaction().replace(R.id.fragments_container, fragment).commit();
        ActivityMain.menuSecondary.setAllPressed(false);
    }

    static void launchActivityNotes(int sectionPos, int trackPos, int patternPos, int barPos,
                                    String sectionName, Activity fromActivity) {
        // This starts ActivityNotes from the calling activity with the position extras and the
        // section name. Unlike launchActivityDrums, it leaves the secondary menu's pressed state
        // as it is.
        Intent intent = new Intent(fromActivity, ActivityNotes.class);
        Bundle bundle = new Bundle();
        bundle.putInt("sectionPos", sectionPos);
        bundle.putInt("trackPos", trackPos);
        bundle.putInt("patternPos", patternPos);
        bundle.putInt("barPos", barPos);
        bundle.putString("sectionName", sectionName);
        intent.putExtras(bundle);
        fromActivity.startActivity(intent);
    }

    static void launchActivityDrums(int sectionPos, int trackPos, int patternPos, int barPos,
                                    String sectionName, Activity fromActivity) {
        // This uses the same extras as launchActivityNotes but starts ActivityDrums. It then
        // clears every pressed button in the secondary menu.
        Intent intent = new Intent(fromActivity, ActivityDrums.class);
        Bundle bundle = new Bundle();
        bundle.putInt("sectionPos", sectionPos);
        bundle.putInt("trackPos", trackPos);
        bundle.putInt("patternPos", patternPos);
        bundle.putInt("barPos", barPos);
        bundle.putString("sectionName", sectionName);
        intent.putExtras(bundle);
        fromActivity.startActivity(intent);
        ActivityMain.menuSecondary.setAllPressed(false);
    }

    static void launchFragmentChords(int sectionPos) {
        FragmentManager fm = ActivityMain.thisActivity.getFragmentManager();
        Fragment fragment = new FragmentChords();
        Bundle bundle = new Bundle();
        // Fall back to the first master section when none is given or the given one is locked
        bundle.putInt("sectionPos",
                sectionPos == -1 || JSONGateway.isLocked(JSONGateway.get_section(sectionPos))
                        ? JSONGateway.findMasterSections()[0] : sectionPos);
        // The loop name is always the fixed string "Chords" for this fragment.
        bundle.putString("loopName", "Chords");
        fragment.setArguments(bundle);
        fm.beginTransaction().replace(R.id.fragments_container, fragment).commit();
    }

    static void launchFragmentTracks(int sectionPos) {
        FragmentManager fm = ActivityMain.thisActivity.getFragmentManager();
        Fragment fragment = new FragmentTracks();
        Bundle bundle = new Bundle();
        // This applies the same fallback as launchFragmentChords: -1 or a locked section is
        // replaced by the first master section.
        bundle.putInt("sectionPos",
                sectionPos == -1 || JSONGateway.isLocked(JSONGateway.get_section(sectionPos))
                        ? JSONGateway.findMasterSections()[0] : sectionPos);
        fragment.setArguments(bundle);
        fm.beginTransaction().replace(R.id.fragments_container, fragment).commit();
    }

    static void launchFragmentUpgrade() {
        FragmentManager fm = ActivityMain.thisActivity.getFragmentManager();
        Fragment fragment = new FragmentUpgrade();
        fm.beginTransaction().replace(R.id.fragments_container, fragment).commit();
    }

    static void launchFragmentTracks(int sectionPos, ArrayList<Integer> visibleTracks) {
        FragmentManager fm = ActivityMain.thisActivity.getFragmentManager();
        Fragment fragment = new FragmentTracks();
        Bundle bundle = new Bundle();
        bundle.putInt("sectionPos",
                sectionPos == -1 || JSONGateway.isLocked(JSONGateway.get_section(sectionPos))
                        ? JSONGateway.findMasterSections()[0] : sectionPos);
        // This is the same as the one-argument overload, plus the list of track indexes, which is
        // passed as "visibleTracks".
        bundle.putIntegerArrayList("visibleTracks", visibleTracks);
        fragment.setArguments(bundle);
        fm.beginTransaction().replace(R.id.fragments_container, fragment).commit();
    }

    static void launchFragmentLib(int which) {
        FragmentManager fm = ActivityMain.thisActivity.getFragmentManager();
        Fragment fragment = new FragmentLib();
        Bundle args = new Bundle();
        // The caller's which value is passed through unchanged as the "which" argument.
        args.putInt("which", which);
        fragment.setArguments(args);
        fm.beginTransaction().replace(R.id.fragments_container, fragment).commit();
    }

    static void launchFragmentMetronome() {
        FragmentManager fm = ActivityMain.thisActivity.getFragmentManager();
        Fragment fragment = new FragmentMetronome();
        fm.beginTransaction().replace(R.id.fragments_container, fragment).commit();
    }

    static void launchFragmentHelp() {
        FragmentManager fm = ActivityMain.thisActivity.getFragmentManager();
        Fragment fragment = new FragmentHelp();
        fm.beginTransaction().replace(R.id.fragments_container, fragment).commit();
    }

    static void launchFragmentSelection() {
        FragmentManager fm = ActivityMain.thisActivity.getFragmentManager();
        Fragment fragment = new FragmentSelection();
        fm.beginTransaction().replace(R.id.fragments_container, fragment).commit();
    }

    static void launchFragmentInstruments() {
        FragmentManager fm = ActivityMain.thisActivity.getFragmentManager();
        // Despite the method name, the fragment shown here is FragmentMixer.
        Fragment fragment = new FragmentMixer();
        fm.beginTransaction().replace(R.id.fragments_container, fragment).commit();
    }

    static void launchFragmentMySongs() {
        FragmentManager fm = ActivityMain.thisActivity.getFragmentManager();
        Fragment fragment = new FragmentMySongs();
        fm.beginTransaction().replace(R.id.fragments_container, fragment).commit();
    }

    static void launchFragmentNewSong() {
        FragmentManager fm = ActivityMain.thisActivity.getFragmentManager();
        Fragment fragment = new FragmentNewSong();
        fm.beginTransaction().replace(R.id.fragments_container, fragment).commit();
    }

    static void openSectionPicker(Fragment frag) {
        // Results return to frag through its target-fragment link with request code 0. The choices
        // are the master section names, passed under "txt".
        DialogPickerVertical dlg = new DialogPickerVertical();
        dlg.setTargetFragment(frag, 0);
        Bundle args = new Bundle();
        String[] sectionNames = JSONGateway.giveMasterSectionNames();
        args.putStringArray("txt", sectionNames);
        dlg.setArguments(args);
        dlg.show(frag.getFragmentManager(), "");
    }

    static boolean checkSections() {
        // If a section exists, this returns true at once. Otherwise it shows a one-button notice
        // and returns false, so the caller can stop what it was about to do.
        if (JSONGateway.isThereAnySection()) {
            return true;
        }
        DialogOneBtn dlg = new DialogOneBtn();
        dlg.setPosLab("Close");
        dlg.setMsg("Create at least one section first.");
        dlg.show(ActivityMain.thisActivity.getFragmentManager(), "");
        return false;
    }

    static void saveSong() {
        // Songs are not saved in the free version
        if (IAB.state != IabState.FREE) {
            String title = JSONGateway.get_song_title();
            try {
                TextFileReader.writeSong(ActivityMain.thisActivity, title, JSONGateway.song.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    static boolean openSong(Context ctx, String songname) {
        // The follow-up steps run only after setSong succeeds. The song is recorded as the last
        // one opened, and the new song's time-signature numerator and denominator are passed to
        // BeatGenerator.changeTempo. On failure nothing else here changes and false is returned.
        if (JSONGateway.setSong(ctx, songname)) {
            updateLastOpenSong(songname);
            BeatGenerator.changeTempo(JSONGateway.get_timesig_num(), JSONGateway.get_timesig_den());
            return true;
        }
        return false;
    }

    static void updateLastOpenSong(String songName) {
        // The name is first committed to preferences and then mirrored in the static field, so
        // both hold the same value after this call.
        ActivityMain.commitPref("lastOpenSong", songName);
        ActivityMain.lastOpenSong = songName;
    }

    static void saveBars(boolean showToast) {
        Toast toast = null;
        // This writes the whole saved_bars JSON to the internal file saved_bars.txt. An
        // IOException is printed and swallowed rather than rethrown.
        try {
            FileGateway.writeInternalTextFile(ActivityMain.thisActivity, "saved_bars.txt",
                    JSONGateway.saved_bars.toString());
            if (showToast) {
                toast = Toast.makeText(ActivityMain.thisActivity, "Saved!", Toast.LENGTH_SHORT);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (showToast) {
                toast = Toast.makeText(ActivityMain.thisActivity, "NOT SAVED!", Toast.LENGTH_LONG);
            }
        }
        // Whenever showToast is true, toast is set on both paths: a short "Saved!" on success or a
        // long "NOT SAVED!" on failure.
        if (showToast) {
            toast.show();
        }
    }

    static void saveChords(boolean showToast) {
        Toast toast = null;
        try {
            // This follows the same flow as saveBars, but for JSONGateway.saved_chords and the
            // file saved_chords.txt.
            FileGateway.writeInternalTextFile(ActivityMain.thisActivity, "saved_chords.txt",
                    JSONGateway.saved_chords.toString());
            if (showToast) {
                toast = Toast.makeText(ActivityMain.thisActivity, "Saved!", Toast.LENGTH_SHORT);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (showToast) {
                toast = Toast.makeText(ActivityMain.thisActivity, "NOT SAVED!", Toast.LENGTH_LONG);
            }
        }
        if (showToast) {
            toast.show();
        }
    }

    static void showWarning_dontRemoveChord(FragmentManager fm) {
        open_ack_dialog(fm, "You need to leave at least one chord, so this chord cannot be removed");
    }

    static void open_ack_dialog(FragmentManager fm, String msg) {
        // This shows a single-button "Close" dialog with an empty tag, so several such dialogs
        // cannot be told apart by tag.
        DialogOneBtn dlg = new DialogOneBtn();
        dlg.setMsg(msg);
        dlg.setPosLab("Close");
        dlg.show(fm, "");
    }

    static void askfor_upgrade(Fragment frag, String msg) {
        // The TAG_UPGRADE tag lets the fragment manager find this dialog. callbackFragmentOnPress
        // together with the target fragment routes the button press back to frag with request code
        // 0.
        DialogTwoBtns dlg = new DialogTwoBtns();
        dlg.setTitle("Warning");
        dlg.setMsg(msg);
        dlg.setPosLab("Upgrade now");
        dlg.setNegLab("Not now, thanks");
        dlg.setTargetFragment(frag, 0);
        dlg.callbackFragmentOnPress();
        dlg.show(frag.getFragmentManager(), TAG_UPGRADE);
    }

    static void choosePresetName(Fragment thisFrag, int which) {
        // thisFrag must implement DialogInputStringClient. Otherwise the cast throws
        // ClassCastException before any dialog is built.
        choosePresetName(thisFrag, (DialogInputString.DialogInputStringClient) thisFrag, which);
    }

    static void choosePresetName(Fragment thisFrag, DialogInputString.DialogInputStringClient client,
                                 int which) {
        DialogInputString dlg = new DialogInputString();
        // A which of 0 asks for a name for a group of bars. Any other value asks for a name for a
        // chord progression.
        if (which == 0) {
            dlg.setMsg("Type a name for this group of bars:");
        } else {
            dlg.setMsg("Type a name for this chord progression:");
        }
        dlg.setPosLab("Save");
        dlg.setNegLab("Cancel");
        // The client is registered through a static setter on DialogInputString, not on dlg
        // itself. A later call to this or requestInputName replaces it.
        DialogInputString.setClient(client);
        Bundle bundle = new Bundle();
        bundle.putString("currentName", "");
        dlg.setArguments(bundle);
        dlg.show(thisFrag.getFragmentManager(), "");
    }

    static void requestInputName(Fragment frag, String currentName, String title) {
        DialogInputString dlg = new DialogInputString();
        dlg.setMsg(title);
        dlg.setPosLab("Save");
        dlg.setNegLab("Cancel");
        // frag must implement DialogInputStringClient, or this cast throws. Unlike
        // choosePresetName, this pre-fills currentName and passes showCheck as false.
        DialogInputString.setClient((DialogInputString.DialogInputStringClient) frag);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showCheck", false);
        bundle.putString("currentName", currentName);
        dlg.setArguments(bundle);
        dlg.show(frag.getFragmentManager(), "");
    }

    static void requestPickTempo(Fragment frag) {
        // The time-signature picker reports back to frag through the target-fragment link with
        // request code 0.
        DialogPickerTimeSig dlg = new DialogPickerTimeSig();
        dlg.setTargetFragment(frag, 0);
        dlg.show(frag.getFragmentManager(), "");
    }

    static void pickChordPropsAct(String chordName, String chordValue, int requestCode, String tag) {
        Bundle bundle = new Bundle();
        // A non-empty name is split by ChordAnalyzer into exactly the three parts read here, and
        // all four extras are filled. A null or empty name stores null under every key instead.
        if (chordName != null && !chordName.equals("")) {
            String[] chordParts = ChordAnalyzer.splitRootedChordName(chordName);
            bundle.putString("note7", chordParts[0]);
            bundle.putString("acc", chordParts[1]);
            bundle.putString("chordType", chordParts[2]);
            bundle.putString("chordValue", chordValue);
        } else {
            bundle.putString("note7", null);
            bundle.putString("acc", null);
            bundle.putString("chordType", null);
            bundle.putString("chordValue", null);
        }
        bundle.putString("tag", tag);
        Intent intent = new Intent(ActivityMain.thisActivity, ActivityChordPropsPicker.class);
        intent.putExtras(bundle);
        // The result arrives in ActivityMain with requestCode. tag is passed along in the extras
        // under "tag".
        ActivityMain.thisActivity.startActivityForResult(intent, requestCode);
    }

    static void placeSeparator(RelativeLayout separator, Context ctx, int topWidth) {
        View view = new View(ctx);
        // The separator is topWidth pixels wide and SEPARATOR_HEIGHT_PX pixels tall, and it is
        // filled with the secondary menu's down colour.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(topWidth, SEPARATOR_HEIGHT_PX);
        separator.addView(view, params);
        view.setBackgroundColor(COL_MENU_SEC_FILL_DW);
    }

    static void makePlayBtn(ViewButton playBtn, int id, ButtonClient client) {
        // This configures an existing button that can be both pressed and released, with "Play" in
        // ALMOST_BLACK using the menu text-size range. client must also be a MediaPlayerClient, or
        // the cast passed to PlayBtn.checkIn throws.
        playBtn.configureBtn(client, id, ViewButton.Type.PRESSABLE_AND_RELEASABLE);
        playBtn.configureTxt("Play", Align.CENTER_CENTER, 0.1f, 0.33f, 0.1f, 0.33f, ALMOST_BLACK, false,
                ActivityMain.tsdpMinMenu, ActivityMain.tsdpMaxMenu);
        playBtn.configureBackground(new int[]{5, 5, 5, 5});
        PlayBtn.checkIn(playBtn, (MediaPlayerClient) client);
    }

    /**
     * Unlike makePlayBtn, this creates the button itself. It fills container from position 0,0,
     * uses a lowercase "play" label in black without a text-size range, and uses the default
     * background. client must implement MediaPlayerClient.
     */
    static ViewButton placePlayBtn(RelativeLayout container, ButtonClient client, int id) {
        float[] sizes = {1f, 1f};
        float[] pos = {0f, 0f};
        ViewButton btn = new ViewButton(container.getContext());
        btn.configureBtn(client, id, ViewButton.Type.PRESSABLE_AND_RELEASABLE);
        btn.configureTxt("play", Align.CENTER_CENTER, 0.2f, 0.3f, 0.2f, 0.3f, Color.BLACK, false);
        Placer placer = new Placer(container);
        PlacementSpecs specs = new PlacementSpecs(btn);
        specs.setSizes(sizes[0], sizes[1]);
        specs.setPosition(pos[0], pos[1]);
        placer.registerPlacement(specs);
        btn.configureBackground();
        PlayBtn.checkIn(btn, (MediaPlayerClient) client);
        return btn;
    }

    static void warning_no_internet_connection(Activity act) {
        DialogOneBtn dlg = new DialogOneBtn();
        dlg.setTitle("Warning");
        dlg.setMsg("There's no internet connection at this time. Please check your connection and try again.");
        dlg.setPosLab("Ok");
        dlg.show(act.getFragmentManager(), "");
    }

    static void setSectionType(Bundle bundle, int sectionPos) {
        // tag must be present in bundle, because a switch on a null String throws
        // NullPointerException. A tag outside the eight listed names leaves type as null, and that
        // null is still passed to set_section_type.
        String tag = bundle.getString("tag");
        Statics.SectionType type = null;
        switch (tag) {
            case "Verse":
                type = Statics.SectionType.VERSE;
                break;
            case "Chorus":
                type = Statics.SectionType.CHORUS;
                break;
            case "Middle 8":
                type = Statics.SectionType.MIDDLE8;
                break;
            case "Intro":
                type = Statics.SectionType.INTRO;
                break;
            case "Midro":
                type = Statics.SectionType.MIDRO;
                break;
            case "Outro":
                type = Statics.SectionType.OUTRO;
                break;
            case "Bridge":
                type = Statics.SectionType.BRIDGE;
                break;
            case "Instrumental":
                type = Statics.SectionType.INSTRUMENTAL;
                break;
            default:
                break;
        }
        JSONGateway.set_section_type(sectionPos, type);
    }

    /**
     * Decides by the first note of the first bar that has notes.
     */
    static boolean isDrums(JSONObject pattern) {
        JSONArray bars = JSONGateway.get_pattern_bars(pattern);
        // Bars are looked up by their stored position from 0 up to the array length, not by array
        // index. The first bar with any notes decides the result through its note at position 0.
        // If no bar has notes, the method returns false.
        for (int nn = 0; nn < bars.length(); nn++) {
            JSONObject bar = JSONGateway.findByPos(bars, nn);
            if (bar != null) {
                JSONArray notes = JSONGateway.notes(bar);
                if (notes != null && notes.length() > 0) {
                    JSONObject note = JSONGateway.findByPos(notes, 0);
                    String interval = JSONGateway.get_note_interval(note);
                    return isDrum(interval);
                }
            }
        }
        return false;
    }

    // Drum notes have a plain integer as interval
    static boolean isDrum(String interval) {
        // This works by a parse test: "7" and "-3" count as drum intervals, while "3b" and "" do
        // not. A null interval also gives false, because Integer.parseInt(null) throws
        // NumberFormatException.
        boolean isDrum = false;
        try {
            Integer.parseInt(interval);
            isDrum = true;
        } catch (NumberFormatException e) {
        }
        return isDrum;
    }

    static int calcBaseOctave(int loSpn, int hiSpn) {
        // The midpoint octave is capped at two octaves below the top note's octave, then floored
        // at 0. For example, lo 48 and hi 72 give min(120/24 = 5, 48/12 = 4) = 4. With lo 10 and
        // hi 20, (20-24)/12 truncates to 0, so the result is 0.
        int baseOct = (hiSpn + loSpn) / 24;
        baseOct = Math.min(baseOct, (hiSpn - 24) / 12);
        return Math.max(0, baseOct);
    }

    static String makeSectionTitle(int sectionPos) {
        JSONObject section = JSONGateway.get_section(sectionPos);
        String title;
        // A locked section's title gets the linked section's name in brackets. For example, a
        // locked "Chorus 2" linked to "Chorus" becomes "Chorus 2 [ Chorus ]". An unlocked section
        // returns its plain name.
        if (JSONGateway.isLocked(section)) {
            title = JSONGateway.giveSectionNames()[sectionPos];
            int linkedPos = JSONGateway.findPosById(JSONGateway.sections(), JSONGateway.get_link(section));
            title = title + " [ " + JSONGateway.giveSectionNames()[linkedPos] + " ]";
        } else {
            title = JSONGateway.giveSectionNames()[sectionPos];
        }
        return title;
    }

    static void mergePresetsUniquely(JSONArray target, JSONArray source) {
        // Existence is checked by preset name in target, so bar and chord libraries both merge.
        // An entry that cannot be read as a JSONObject is logged and skipped, and the rest still
        // merge. Source order is kept.
        for (int nn = 0; nn < source.length(); nn++) {
            try {
                JSONObject preset = source.getJSONObject(nn);
                // target is searched after each put. A second source entry with a name already
                // added in this same call is therefore skipped too, and only the first of such
                // duplicates is kept.
                if (JSONGateway.findByName(target, JSONGateway.get_preset_name(preset)) == null) {
                    target.put(preset);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
