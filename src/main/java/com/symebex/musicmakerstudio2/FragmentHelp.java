/*
 * Builds an in-app help screen of twelve drawers stacked in a ScrollView, each with a title
 * header, whose body text and screenshots are added only when the drawer is opened. onCreateView
 * stores the context, root layout and ScrollView in static fields. loadUI turns the scale and
 * padding constants into pixel sizes and hands them to HelpItem.setStatics, then makeHelpItems
 * creates the drawers and records each header's scroll offset. Opening goes through
 * showDrawerContent, which locks the other drawers and after a delay calls openDrawer. openDrawer
 * runs the content builder for that drawer and marks its header pressed, and after a second delay
 * unlockAll scrolls to the drawer and unlocks the rest. All state is static and shared by these
 * steps, so each later step relies on fields set by an earlier one.
 */
package com.symebex.musicmakerstudio2;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.symebex.buttons.CompoundViews;
import com.symebex.buttons.Equalizer;
import com.symebex.buttons.HeightSolver;
import com.symebex.utils.Align;
import com.symebex.utils.DialogRating;
import com.symebex.utils.Funcs;
import com.symebex.utils.UtilsMeasures;

import java.util.ArrayList;

/**
 * All state lives in static fields, so the static helpers and the delayed Runnables can reach it
 * without an instance; each new instance's onCreateView replaces the values left by the previous
 * one.
 */
public class FragmentHelp extends FragmentBase {
    /**
     * Top and bottom padding fractions for drawer headers; the same constants are used both to
     * compute drawerHeightPx through HeightSolver.solve_by_scale and in HelpItem.setStatics.
     */
    private final static float PADDING_BOTTOM_DRAWER_PC = 0.35f;
    private final static float PADDING_TOP_DRAWER_PC = 0.35f;

    /**
     * Delays in milliseconds for Handler.postDelayed: showDrawerContent waits
     * TIME_TO_OPEN_AFTER_CLICK before openDrawer, and openDrawer waits
     * TIME_TO_UNLOCK_AFTER_OPENING before unlockAll, so at least 500 ms pass between a request and
     * the other headers being unlocked.
     */
    private final static int TIME_TO_OPEN_AFTER_CLICK = 400;
    private static final int TIME_TO_UNLOCK_AFTER_OPENING = 100;
    /**
     * Horizontal padding for body text as fractions of topWidthPx; loadUI multiplies and
     * truncates, so on a 1080 px width each side gets 108 px.
     */
    private final static float PADDING_LEFT_PC = 0.1f;
    private final static float PADDING_RIGHT_PC = 0.1f;
    /**
     * Side padding fractions for drawer headers, passed to HelpItem.setStatics as fractions rather
     * than converted to pixels here.
     */
    private final static float PADDING_LEFT_DRAWER_PC = 0.1f;
    private final static float PADDING_RIGHT_DRAWER_PC = 0.1f;

    /**
     * Scale factors that loadUI converts through Equalizer.tspx into pixel text sizes for the
     * drawer headers and the H1, H2 and H3 text levels.
     */
    private final static float SCALE_DRAWER = 1.2f;
    private final static float SCALE_H1 = 1.5f;
    private final static float SCALE_H2 = 1.3f;
    private final static float SCALE_H3 = 1.1f;

    /**
     * Used only to size the vertical padding around images: loadUI takes the height of an M at the
     * text size this scale yields.
     */
    private final static float SCALE_PADDING_V_IMG = 2.0f;

    /**
     * Vertical paddings around each text level, in multiples of that level's M height; an H2 whose
     * M measures 40 px gets 40 px above and 20 px below.
     */
    private final static float PADDING_BOTTOM_H1_EM = 1.0f;
    private final static float PADDING_TOP_H1_EM = 1.0f;
    private final static float PADDING_TOP_H2_EM = 1.0f;
    private final static float PADDING_BOTTOM_H2_EM = 0.5f;
    private final static float PADDING_TOP_H3_EM = 0.5f;
    private final static float PADDING_BOTTOM_H3_EM = 1.0f;


    /**
     * Text colors for the three levels, parsed once when the class loads and passed to
     * HelpItem.setStatics.
     */
    private final static int COLOR_H1 = Color.parseColor("#15617f");
    private final static int COLOR_H2 = Color.parseColor("#1d8ab4");
    private final static int COLOR_H3 = Color.parseColor("#555555");

    /**
     * Drawer headers get DRAWER_ALIGN and DRAWER_COLOR through setStatics, while ALIGN is the
     * alignment passed by every addImage call in the content builders.
     */
    private final static Align DRAWER_ALIGN = Align.CENTER_LEFT;
    private final static int DRAWER_COLOR = Globals.ALMOST_BLACK;
    private final static Align ALIGN = Align.CENTER_CENTER;

    /**
     * Width and height values passed to addImage with each drawable; WIDTH is the width most
     * images use, and M_HEIGHT and the HEIGHT_ constants cover heights that recur across images.
     */
    private final static int WIDTH = 540;
    private final static int HEIGHT_960 = 960;
    private final static int HEIGHT_540 = 540;
    private final static int HEIGHT_60 = 60;
    private final static int HEIGHT_54 = 54;
    private final static int HEIGHT_78 = 78;
    private final static int M_HEIGHT = 170;

    /**
     * Alternate image width, used only by the screenshots in the chords drawer.
     */
    private final static int WIDTH_WIKO = 720;

    /**
     * Root LinearLayout of fragment_help, found in onCreateView and handed to HelpItem.setStatics
     * in loadUI.
     */
    private static LinearLayout wrapper;
    /**
     * Most recently created instance; rate uses its FragmentManager to show the rating dialog.
     */
    private static Fragment thisFrag;
    /**
     * Base context of the hosting activity, used for text sizing in loadUI and for creating views
     * in moreapps.
     */
    private static Context ctx;
    /**
     * ScrollView of the layout; unlockAll sets its vertical offset to the open drawer's entry in
     * tops.
     */
    private static ScrollView scroll;
    /**
     * items and tops are parallel lists: index k holds the k-th drawer and the scroll offset of
     * its header, both filled by addDrawer.
     */
    private static ArrayList<HelpItem> items;
    private static ArrayList<Integer> tops;
    /**
     * Running offset used only while makeHelpItems builds the lists; afterwards it equals the
     * drawer count times drawerHeightPx.
     */
    private static int curTop;
    /**
     * Index of the drawer last passed to showDrawerContent; unlockAll reads it to pick the scroll
     * offset and the drawer to leave alone.
     */
    private static int id;
    /**
     * Drawer indices returned by addDrawer and compared in openDrawer; their values follow the
     * addDrawer call order, from 0 for Quick Tour to 11 for Rate this app.
     */
    private static int id_tour;
    private static int id_keyconcepts;
    private static int id_sections;
    private static int id_chords;
    private static int id_tracks;
    private static int id_noteseditor;
    private static int id_drumseditor;
    private static int id_rhyeditor;
    private static int id_playsettings;
    private static int id_storage;
    private static int id_moreapps;
    private static int id_rate;

    /**
     * Header height in pixels from HeightSolver.solve_by_scale; it is also the gap between
     * consecutive entries of tops.
     */
    private static int drawerHeightPx;

    /**
     * Appends a drawer with the given title and returns its index, which is the list size before
     * the add, so indices run 0, 1, 2 in call order. The offset is stored before curTop advances,
     * so with drawerHeightPx = 100 the first three drawers get tops 0, 100 and 200.
     */
    private static int addDrawer(String title) {
        int N = items.size();

        // The same index N goes into the HelpItem and is returned, so the item, its position in
        // items and its id field all agree.
        items.add(new HelpItem(title, N));
        tops.add(curTop);
        // Advancing by a full header height makes each offset the sum of the headers above it;
        // curTop never decreases, so offsets grow with the index.
        curTop += drawerHeightPx;
        return N;
    }

    /**
     * Clears both lists and resets curTop, so a second call replaces the drawers instead of
     * appending to them; the call order below fixes each drawer's index and its entry in tops.
     */
    private static ArrayList<HelpItem> makeHelpItems() {
        items = new ArrayList<>();
        tops = new ArrayList<>();
        curTop = 0;

        id_tour = addDrawer("Quick Tour");
        id_keyconcepts = addDrawer("Key Concepts");
        id_sections = addDrawer("The Sections Editor");
        id_chords = addDrawer("The Chords Editor");
        id_tracks = addDrawer("The Tracks Editor");
        id_noteseditor = addDrawer("The Notes Editor");
        id_drumseditor = addDrawer("The Drums Editor");
        id_rhyeditor = addDrawer("The Rhythm Editor");
        id_playsettings = addDrawer("Play settings");
        id_storage = addDrawer("Storage");
        id_moreapps = addDrawer("Check out these apps!");
        id_rate = addDrawer("Rate this app!");

        return items;
    }

    /** locks all the drawers except number "id", then opens it after a short delay */
    static void showDrawerContent(int id) {
        // Stored in the static field because unlockAll runs later from a Runnable and takes no
        // argument; the parameter shadows the field, hence the class-qualified assignment.
        FragmentHelp.id = id;
        // N is read on each call, so the loop covers whatever list makeHelpItems last built,
        // twelve drawers as written.
        int N = items.size();

        // Locks every drawer except the requested one before anything opens; unlockAll later
        // unlocks the drawers it finds, skipping the index then stored in id.
        for (int nn = 0; nn < N; nn++) {
            if (nn != id) {
                items.get(nn).lock();
            }
        }

        // Debug lines under the tag help trace the lock, open and unlock steps of one request.
        Log.d("help", "FragmentHelp: showDrawerContent(): all drawers have been locked.");

        // A Handler built without a Looper binds to the calling thread's Looper, so this method
        // must run on a thread that has one, such as the main thread, and openDrawer later runs on
        // that same thread.
        Handler handler = new Handler();
        // The anonymous Runnable captures the parameter id, which is effectively final because the
        // method never reassigns it.
        Runnable caller = new Runnable() {
            public void run() {
                openDrawer(id);
            }
        };
        // postDelayed returns at once, so when this method ends the requested drawer is still
        // unfilled and only the others are locked; openDrawer runs 400 ms later.
        handler.postDelayed(caller, TIME_TO_OPEN_AFTER_CLICK);

    }

    /**
     * Fills the drawer at index id by dispatching on the ids set in makeHelpItems, marks its
     * header pressed, then schedules unlockAll. Every index from 0 to 11 matches exactly one
     * branch; an index outside that range skips the whole chain and then makes items.get throw
     * IndexOutOfBoundsException.
     */
    static void openDrawer(int id) {
        // Quick Tour is the only branch that does not pass its HelpItem along, and the Rate branch
        // shows a dialog rather than adding content; the other ten append text and images to their
        // item.
        if (id == id_tour)
            tour();
        else if (id == id_keyconcepts)
            keyconcepts(items.get(id));
        else if (id == id_storage)
            storage(items.get(id));
        else if (id == id_tracks)
            tracks(items.get(id));
        else if (id == id_noteseditor)
            noteseditor(items.get(id));
        else if (id == id_playsettings)
            playsettings(items.get(id));
        else if (id == id_sections)
            sections(items.get(id));
        else if (id == id_rhyeditor)
            rhyeditor(items.get(id));
        else if (id == id_drumseditor)
            drumseditor(items.get(id));
        else if (id == id_chords)
            chords(items.get(id));
        else if (id == id_moreapps)
            moreapps(items.get(id));
        else if (id == id_rate)
            rate(items.get(id));

        // Runs after the content builder for every branch, including the tour and rate ones.
        items.get(id).setHeaderToPressedState();

        Log.d("help", "FragmentHelp: showDrawerContent(): drawer is open.");


        // scrolls to the open drawer and unlocks the others after a short delay
        Handler handler = new Handler();
            // unlockAll reads the static id set in showDrawerContent, not this method's argument,
            // so a direct call with another index scrolls to and skips the drawer last passed to
            // showDrawerContent.
            Runnable caller = new Runnable() {
                public void run() {
                    unlockAll();
                }
            };
        // The content builders above run synchronously, so by the time this Runnable fires 100 ms
        // later the drawer's content has already been added.
        handler.postDelayed(caller, TIME_TO_UNLOCK_AFTER_OPENING);
    }

    /**
     * Scrolls so the open drawer's header sits at the offset recorded for it in tops, then unlocks
     * every other drawer; with drawerHeightPx = 100 and id = 3 (The Chords Editor) the scroll
     * position becomes 300 px.
     */
    private static void unlockAll() {
        // tops is written only by makeHelpItems, so this offset is the one recorded at creation
        // and does not change when drawers above it are opened later.
        scroll.setScrollY(tops.get(id));

        int N = items.size();
        // The open drawer is skipped because showDrawerContent left it unlocked.
        for (int nn = 0; nn < N; nn++)
            if (nn != id) {
                items.get(nn).unlock();
            }

        Log.d("help", "FragmentHelp: showDrawerContent(): all drawers have been unlocked.");

    }

    /**
     * Converts the scale and padding constants into pixel values for this screen, stores them in
     * HelpItem through setStatics, then creates the drawers. It reads ctx and wrapper, which
     * onCreateView assigns, and topWidthPx from FragmentBase, so those must be set before it runs.
     */
    @Override
    protected void loadUI() {
        // Must be computed before makeHelpItems, since addDrawer advances curTop by it; a height
        // of 0 would leave every entry of tops at 0 and unlockAll would scroll to the top for any
        // drawer.
        drawerHeightPx = HeightSolver.solve_by_scale(SCALE_DRAWER, PADDING_TOP_DRAWER_PC, PADDING_BOTTOM_DRAWER_PC, ctx);
        // Each (int) cast truncates, so a computed size of 41.8 px becomes 41.
        int drawerTextSizePx = (int) Equalizer.tspx(SCALE_DRAWER, ctx);
        int h1TextSizePx = (int) Equalizer.tspx(SCALE_H1, ctx);
        int h2TextSizePx = (int) Equalizer.tspx(SCALE_H2, ctx);
        int h3TextSizePx = (int) Equalizer.tspx(SCALE_H3, ctx);

        // Body padding is proportional to topWidthPx rather than to text size, so it widens on
        // wider screens.
        int paddingLeftPx = (int) (topWidthPx * PADDING_LEFT_PC);
        int paddingRightPx = (int) (topWidthPx * PADDING_RIGHT_PC);

        // The height of the letter M at each level's text size is the em unit that the PADDING_ EM
        // factors multiply.
        int h1EmHeight = (int) UtilsMeasures.getTextHeight("M", h1TextSizePx);
        int h2EmHeight = (int) UtilsMeasures.getTextHeight("M", h2TextSizePx);
        int h3EmHeight = (int) UtilsMeasures.getTextHeight("M", h3TextSizePx);

        // Image padding is measured the same way, at the text size derived from
        // SCALE_PADDING_V_IMG, so it follows the device's text sizing like the headings do.
        int imgPaddingVertPx = (int) UtilsMeasures.getTextHeight("M", (int) Equalizer.tspx(SCALE_PADDING_V_IMG, ctx));
        // Each padding is em height times its factor, truncated; with an H1 em of 50 px both H1
        // paddings are 50 px, and with an H3 em of 36 px H3 gets 18 px above and 36 px below.
        int h1PaddingTopPx = (int) (h1EmHeight * PADDING_TOP_H1_EM);
        int h1PaddingBottomPx = (int) (h1EmHeight * PADDING_BOTTOM_H1_EM);
        int h2PaddingTopPx = (int) (h2EmHeight * PADDING_TOP_H2_EM);
        int h2PaddingBottomPx = (int) (h2EmHeight * PADDING_BOTTOM_H2_EM);
        int h3PaddingTopPx = (int) (h3EmHeight * PADDING_TOP_H3_EM);
        int h3PaddingBottomPx = (int) (h3EmHeight * PADDING_BOTTOM_H3_EM);

        // Hands HelpItem the target layout and every size, color and alignment computed above; it
        // runs before makeHelpItems so that these values are already set when the items are
        // constructed.
        HelpItem.setStatics(ctx, wrapper, topWidthPx, drawerHeightPx
                , h1TextSizePx, h2TextSizePx, h3TextSizePx, COLOR_H1, COLOR_H2, COLOR_H3
                , paddingLeftPx, paddingRightPx
                , h1PaddingTopPx, h1PaddingBottomPx, h2PaddingTopPx, h2PaddingBottomPx, h3PaddingTopPx, h3PaddingBottomPx
                , DRAWER_ALIGN, PADDING_LEFT_DRAWER_PC, PADDING_TOP_DRAWER_PC, PADDING_RIGHT_DRAWER_PC, PADDING_BOTTOM_DRAWER_PC
                , DRAWER_COLOR, drawerTextSizePx, imgPaddingVertPx);

        // The returned list is not needed here because makeHelpItems also stores it in the static
        // items field.
        makeHelpItems();
    }

    /**
     * Appends the Storage help to item, headings, paragraphs, warning blocks and screenshots, in
     * the order of the calls, and returns the same item; it covers songs, the Songs page, the Bars
     * page and the Chords page.
     */
    private static HelpItem storage(HelpItem item) {
        item.addH1("Storage Functions");
        item.addH3("The Storage functions allow to manage all of the contents that you previously saved.");
        item.addH3("Three types of contents can be saved:\n\n1) Songs\n2) Chord progressions\n3) Groups of bars");
        item.addH3("The idea behind saving chord progressions and groups of bars is to help you save time should you need to reuse those elements later on.");

        item.addH2("Songs");
        item.addH3("Songs are automatically saved at each modification you make, so you don't need to worry about it. ");
        // addDanger is the call used for warning paragraphs; here it marks that song saving is off
        // in the trial version.
        item.addDanger("Please note that song saving is disabled in the trial version. It is automatically enabled when you upgrade to the full version. To do this, press \"Upgrade\" on the top menu and follow the instructions. ");
        item.addH1("The Songs Page");
        item.addH3("The Songs Page allows to manage the library of songs you have already written.");
        // Each screenshot is passed with WIDTH and its own height; the WIDTH by 115 pair recurs
        // for all three menu images in this drawer.
        item.addImage(R.drawable.menu_songs, WIDTH, 115, ALIGN);
        item.addH3("All the songs in your library are listed in a vertically scrollabel area. ");
        item.addImage(R.drawable.part_songs_1, WIDTH, 518, ALIGN);
        item.addH2("Creating a new song");
        item.addH3("To create a new song, press the button on top of the page.");
        item.addImage(R.drawable.part_songs_4, WIDTH, 71, ALIGN);
        item.addH3("Then type the song name (that you can change later), the song tempo, and finally press \"Create song\". To leave the page, press \"Cancel\".");
        item.addImage(R.drawable.part_songs_3, WIDTH, 837, ALIGN);
        item.addH2("Changing the name of a song");
        item.addH3("To change the name of a song, tap the current song name and type the new name.");
        item.addH2("Opening / Deleting / copying a song");
        item.addH3("First select a song by checking its checkbox on the left, then press either \"Open\", \"Delete\", or \"Copy\".");
        item.addImage(R.drawable.part_songs_2, WIDTH, 110, ALIGN);
        item.addH2("Exporting a song to MIDI");
        item.addH3("You can export your songs in the MIDI format. This format is universally readable by the majority of music players and DAW software. For example by exporting in the MIDI format, you will be able to import your song in a DAW software, and apply further editing and/or mixing processing.");
        item.addH3("To export a song, first select it by checking its checkbox on the left, then press \"Export as MIDI\".");
        item.addH2("Exporting all your songs");
        item.addH3("If you need to transfer all of your songs to another device and/or make a backup copy of your work, just press \"Export all\" and a copy of all your work (including songs, saved chords and saved bars is copied to the external memory of your device.");
        item.addH2("Importing from another device");
        item.addH3("If you want to transfer your work to another device, first export it to the external memory (see \"Exporting all your songs\" above), then transfer the backup copy to the new device, then press \"Import all\".");

        // The Bars page and Chords page entries share one pattern: a heading, a description, a
        // menu image and removal instructions.
        item.addH1("The Bars Page");
        item.addH3("In this page you find the list of all the groups of bars that you saved.");
        item.addImage(R.drawable.menu_savedbars, WIDTH, 115, ALIGN);
        item.addH3("To remove an item from the list, check its checkbox on the left and then press \"Remove\" at the bottom of the page.");

        item.addH1("The Chords Page");
        item.addH3("In this page you find the list of all the chord progressions that you saved.");
        item.addImage(R.drawable.menu_savedchords, WIDTH, 115, ALIGN);
        item.addH3("To remove an item from the list, check its checkbox on the left and then press \"Remove\" at the bottom of the page.");

        return item;
    }

    /**
     * Adds no content; it delegates to launchTour on the static ActivityMain.thisActivity
     * reference, which must be non-null when this drawer is opened.
     */
    private static void tour() {
        ActivityMain.thisActivity.launchTour();
    }

    /**
     * Builds a horizontally centered RelativeLayout inside the item's contents and fills it with
     * one clickable box per app, each click passing that app's package name to
     * Funcs.gotoGooglePlay.
     */
    private static HelpItem moreapps(HelpItem item) {
        // This local wrapper shadows the static LinearLayout field of the same name; it goes into
        // item.contents, not into the fragment's root layout.
        RelativeLayout wrapper = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT width lets the box area span the item, and WRAP_CONTENT height lets it grow
        // to fit its boxes.
        item.contents.addView(wrapper, params);
        wrapper.setGravity(Gravity.CENTER_HORIZONTAL);

        // txt and imgRes are parallel, index k giving the label and icon of box k, and that same k
        // is the switch case in the click listener, so all three must keep the same order.
        final String[] txt = { "Vocal Coach", "Vocal Tuner", "Learn To Sing", "Vocalist"};
        int txtColor = Globals.ALMOST_BLACK;
        // Layout values for CompoundViews.flexibleBoxes: text size from Equalizer.tspx at scale
        // 1.2, padding and margin fractions, and a 512 by 512 icon size.
        float tspx = Equalizer.tspx(1.2f, ctx);
        float padLeftPc = 0.2f;
        float padRightPc = 0.2f;
        float margTopPc = 1.0f;
        float margBottomPc = 2.0f;
        int[] imgRes = { R.drawable.vocal_coach_512x512, R.drawable.vocal_tuner_512x512, R.drawable.learntosing_512x512, R.drawable.vocalist_512x512};
        int imgWidth = 512;
        int imgHeight = 512;

        // flexibleBoxes returns the boxes so that the loop below can attach tags and click
        // handling to each one.
        RelativeLayout[] boxes = CompoundViews.flexibleBoxes(wrapper, txt, tspx, padLeftPc, margTopPc, padRightPc, margBottomPc, txtColor, imgRes, imgWidth, imgHeight);

        // The loop indexes boxes by txt's length, so it expects flexibleBoxes to return at least
        // one box per label.
        final int N = txt.length;
        for (int nn = 0; nn < N; nn++) {
            boxes[nn].setClickable(true);
            // Each box's tag holds its index, so one listener body serves all boxes by reading the
            // tag back on click.
            boxes[nn].setTag(nn);
            boxes[nn].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The cast unboxes the Integer tag set above; a tag outside 0 to 3 matches no
                    // case and the click does nothing.
                    int tag = (int) v.getTag();
                    switch (tag) {
                        case 0:
                            Funcs.gotoGooglePlay("com.symebex.vocaltrainer", ActivityMain.thisActivity);
                            break;
                        case 1:
                            Funcs.gotoGooglePlay("com.symebex.vocaltuner", ActivityMain.thisActivity);
                            break;
                        case 2:
                            Funcs.gotoGooglePlay("com.symebex.learntosing", ActivityMain.thisActivity);
                            break;
                        case 3:
                            Funcs.gotoGooglePlay("com.symebex.vocalist", ActivityMain.thisActivity);
                            break;
                    }
                }
            });
        }

        return item;
    }

    /**
     * Opens the rating dialog on every opening of this drawer and adds nothing to item. The dialog
     * gets the market URI and message, a Bundle with callClientsOnBackOnPress set to false, and is
     * shown through thisFrag's FragmentManager with an empty tag.
     */
    private static HelpItem rate(HelpItem item) {
        DialogRating dlg = DialogRating.create("market://details?id=com.symebex.musicmakerstudio2",
                "If you enjoy using this app, would you mind taking a moment to rate it? It only takes few seconds, but it's very important for us. Thank you!");

        Bundle args = new Bundle();
        // setArguments is called before show because the Fragment API accepts arguments only
        // before the fragment is added.
        args.putBoolean("callClientsOnBackOnPress", false);
        dlg.setArguments(args);
        dlg.show(thisFrag.getFragmentManager(), "");
        return item;
  }

    /**
     * Three H1 headings, each followed by one long H3 paragraph; adjacent string literals join
     * with no separator, so any spacing between sentences has to sit inside the literals.
     */
    private static HelpItem keyconcepts(HelpItem item) {
        item.addH1("Harmony Comes First");

        item.addH3("The most unique feature of this app is that it has an explicit knowledge of your song's harmony. This brings several benefits to the songwriting process, as you'll soon find you." +
                "When you write a song with this app, you first specify a sequence of chords (which define the harmony of the song), and then \"fill\" the harmony with the melody played by the instruments." +
                "Harmony is shared by all the instruments, so you only need to write it once for all.");

        item.addH1("Easy Chords Exploration");
        item.addH3("Having an explicit knowledge of the song's harmony allows some \"magic\" in the way you go about experimenting with different chord progressions of your song. A distinctive feature of this app is its capability to automatically modify the notes you already wrote for a given instruments, in response to a change of the harmony. This way, quickly exploring different harmonies without the need to rewrite, at each modification, many or all of the notes that you already wrote, becomes not only possible but also easy and fun. " +
                "For example, let's suppose you write a chord progression for a verse section, then write the notes of an instrument track, but you are not satisfied about the result. Consequently, you decide to change the chord progression, and by doing so, you also have to change the notes that belong to the modified harmony, in order to make them aligned to the modified sequence of chords. Do this several times, and you quickly spend an awful lot of time before you are able to settle on a final chord progression. " +
                "Luckily, with this app, all of this is not necessary. Instead of rewriting all the instruments tracks one by one, just modify the harmony by adding, removing or changing the order of its chords, and let the app modify all the tracks for you, to reflect the new harmony." +
                "This way, most of the hard work that you would otherwise spend experimenting with the harmony, is generally taken care by the app for you.");

        item.addH1("Reuse, Reuse, Reuse!");
        item.addH3("You wrote a few bars that you want to reuse somewhere else? Copy and paste those bars! The new bars need to be transposed to match a different chord progression? Copy and paste those bars! So what's the difference? For you there's no difference, because again the hard work is done by the app. Suppose you wrote 4 bars in the C-F-G-F chord progression, and now you want to reuse it, but in another progression, say Am-G-F-E. Of course the notes need to be transposed, to match the different harmony. The app will do that for you, so you can reuse your 4 bars in a quick one-second operation.");

        return item;
    }

    /**
     * Builds the Notes Editor help: an overview with a full-height screenshot at WIDTH by
     * HEIGHT_960, then subsections on writing, deleting, moving and resizing notes, adding chord
     * members, chord anticipations and delays, and moving between bars.
     */
    private static HelpItem noteseditor(HelpItem item) {
        item.addH1("The Notes Editor");
        item.addH3("The Notes Editor is where you write notes into the bars of the containers that you created in the Tracks Editor. ");
        item.addH1("The Notes Editor Page");
        item.addH3("You typically arrive at the Notes Editor from the Tracks Editor, by touching one of the containers. On top of the editor you see the name of the instrument that plays the track you are editing, as well as the name of the section and the bar position. For example, here is what the editor looks like for the bars 5 and 6 of the chorus section of the piano track. The editor opens at the bar position that you touched in the Tracks Editor.");
        item.addImage(R.drawable.notes_editor, WIDTH, HEIGHT_960, ALIGN);
        item.addH2("The editing grid");
        item.addH3("The central part of the editor is taken by a grid where you can write the notes. On the left of the grid, you see the chord indication and the beat indication." +
                "The chord indication reflects the chord progression you wrote in the Chords Editor. Each row of the grid occupies 1/16, so one beat of 1/4 (assuming the tempo is, like in this example, 4/4) takes four rows." +
                " Each column of the grid is associated to an individual member of the chord. For example, the first row, which belongs to the chord of Cmaj, has six columns that are each assigned to a different member note of Cmaj. The number next to the note name indicates the octave. For example, the name C4 indicates the note C in the fourth octave. You can change the names of the columns, as we'll see later. But now let's see how you write notes into the grid. ");
        item.addH2("Writing notes");
        // Some images use their own widths, such as 675 here and 480 for the note picker, instead
        // of WIDTH.
        item.addImage(R.drawable.part_insert_note, 675, 636, ALIGN);
        item.addH3("To write notes, touch an empty element of the grid and drag vertically downwards. The note is extended until you leave the finger. If, while extending a note's value, the chord changes (as indicated by the chord name on the left of the page), you can still extend it to the new chord as long as the it's also part of the new chord. For example you cannot extend a note C to a chord of Dmaj because C doesn't belong to Dmaj.");
        item.addH2("Deleting notes");
        item.addH3("To delete a note, double tap on it.");
        item.addH2("Moving the notes");
        item.addH3("The notes can be moved upwards and downwards." +
                "To move a note, touch it in the upper half and drag it vertically to the new position. You can move a note as long as it doesn't hit other notes, and as long as it's a member of the chord in the new position. For example, the note C6 above can be moved upwards because C6 is also a member of Cmaj, but it cannot be moved downwards, because C6 is not a member of Gmaj. ");
        item.addH2("Changing notes values");
        item.addH3("To change the length of a note, touch it in the lower half and drag it vertically. The starting position will be left unchanged. You cannot extend the length of a note past a chord change if the note is not also a member of the new chord.");
        item.addH2("Adding additional chord members");
        item.addH3("To write a note which is not displayed in the columns of the grid, press an empty element of the grid and assign it to the note you need to write. If there are no empty elements available, you first need to press the button \"Add voice\" to create a new column of empty elements, and then touch an empty element.");
        item.addImage(R.drawable.part_note_picker, 480, 328, ALIGN);
        item.addH2("Chord anticipations and delays");
        // The four part_chord_move images that follow share the WIDTH by 700 size and alternate
        // with the steps described in the text.
        item.addH3("The Note Editor supports the composition techinque of chord anticipations and chord delays. What these two terms mean is that the transitions between the chords are moved a little earlier or a little later relative to their \"natural\" positions (as indicated by the Chords Editor). For example, if your chord progression has a chord change every two beats (2/4), you can decide to play a given chord half a beat (1/8) earlier or later. This technique is very powerful in that it gives your composition a greater sense of motion and provides for more variation. Here is how you can achieve chords anticipations and delays. Let's assume this is the initial situation: ");
        item.addImage(R.drawable.part_chord_move_1, WIDTH, 700, ALIGN);
        item.addH3("On beat 3 there's a chord transition Fmaj - Gmaj and you want to anticipate that transition half a beat earler.");
        item.addH3("First, press \"Move chords\". Now the left bar turns black and the chord indicators turn green. ");
        item.addImage(R.drawable.part_chord_move_2, WIDTH, 700, ALIGN);
        item.addH3("Notice that the scrollbar is now disabled: any motion of your fingers will be directed to moving the chords transitions, as opposed to scrolling the editor. Drag the green chord indicator vertically to reposition the chord to a new place. By dragging upwards, the chord will be played earlier and you create a chord anticipation. " +
                "Notice that the original notes (before the chord moves) are automatically changed to make them be members  of the new chord. This is done automatically by the app, without you having do do anything at all.");
        item.addImage(R.drawable.part_chord_move_3, WIDTH, 700, ALIGN);
        item.addH3("By dragging downwards, the chord will be played later, and you create a chord delay. You can reposition a given chord to a position that is as far as one beat off the original position, as long as you are not hitting the next chord transition already present. ");
        item.addImage(R.drawable.part_chord_move_4, WIDTH, 700, ALIGN);
        item.addH2("Navigating through the bars");
        item.addH3("To navigate though the sequence of bars, use the four buttons placed on top. You can move two bars back, one bar back, one bar forward, and two bars forward. For longer moves, exit the Notes Editor with the back button and re-enter it at the position of your interest. ");

        return item;
    }

    /**
     * Builds the Tracks Editor help, the longest drawer: page layout, the track selector,
     * container operations (create, move, resize, copy, save, unlock, delete, join and split),
     * importing saved bars and looping; addDanger marks the operations that remove bars or
     * overwrite chords.
     */
    private static HelpItem tracks(HelpItem item) {
        item.addH1("The Tracks Editor");
        item.addH3("The Tracks Editor is where you start writing the notes of your song. It works at the bar level, while other editors (the Note Editor and the Rhythm Editor) work at the note level." +
                "The Tracks Editor gives you the tools to organize the sequence of bars in each instrument track, and its operations are applied on groups of bars at a time, as opposed to single notes. ");
        item.addImage(R.drawable.menu_tracks, WIDTH, M_HEIGHT, ALIGN);
        item.addH1("The Tracks Editor Page");
        item.addH3("Open the Tracks Editor by pressing \"Compose/Tracks\", or only \"Tracks\" if it's already visible. The editor displays the tracks for a given section, so be sure that the section selector, located below the menu, shows the name of the section that you want to edit.");
        item.addImage(R.drawable.part_section, WIDTH, 54, ALIGN);
        item.addH3("To change section, tap on the section selector, and select one of the sections of your song.");
        item.addH2("Selecting the tracks to display");
        item.addImage(R.drawable.part_track_selector, WIDTH, 60, ALIGN);
        item.addH3("The Track Selector allows to show/hide the tracks. This is particularly beneficial on smaller screens, where displaying all the tracks at the same time might not produce a clear result. To hide a track, tap the corresponding track name in the Track Selector. That track will be hidden (but not deleted!) and its name turns white. You you can bring it back by tapping its name again.");
        item.addImage(R.drawable.part_track_selector_2, WIDTH, 238, ALIGN);
        item.addH2("The tracks editing area");
        item.addH3("Each track appears as a column of vertically aligned bars, numbered from 1 to the number of bars of the section. " +
                "The colored rectangles in the tracks are called \"containers\". ");
        item.addImage(R.drawable.part_track_editor, WIDTH, 540, ALIGN);
        item.addH3("Containers are simply groups of contiguous bars that facilitate the organization and the modification of the bars that they contain, through operations such as moving, copying, and deleting. To write notes in the bars of the tracks, you first need to create a container. Containers are represented by vertical rectangles, extending over the bars that they contain. Again, the Tracks Editor deals with containers, not notes. All the operations you will make on this page apply to a given container. while contents of containers (notes) can be edited in pages dedicated to this purpose. ");
        item.addH1("Editing the Tracks Contents");
        item.addH3("To apply an operation to a bar container, you first select one of the buttons at the bottom (the operation selectors) and then interact with the editing area, for example by touching a container or an empt cell.");
        item.addImage(R.drawable.part_track_actions, WIDTH, 140, ALIGN);
        item.addH2("Creating a new container");
        item.addH3("To create a new container, select the \"Insert/Move\" operation. Then tap an empty bar and drag (vertically downwards). As you drag, new bars are added to the container. Leave yourfinger when you reach the last bar of the container.");
        item.addImage(R.drawable.part_insert_item, WIDTH, 550, ALIGN);
        item.addH2("Scrolling");
        item.addH3("The tracks editing area is vertically scrollable. You scroll the area by dragging your finger on the left-hand scrollbar. ");
        item.addH2("Moving a container");
        item.addH3("To move a container, select the \"Insert/Move\" action. Then touch the container you need to move somewhere in its upper half and drag it vertically, up or down, to the new position. ");
        item.addH2("Changing the lenght of a container");
        item.addH3("To change the length of a container, again select the \"Insert/Move\" action, if not already selected. Then tap the container you need to modify somewhere in its lower half, and drag it vertically. This way you change the position of the final bar, while leaving the starting position unchanged.");
        item.addDanger("If you shorten a container, the bars you are removing will be deleted, along with the notes that they contain.");
        item.addH2("Opening the note-level editors");
        item.addH3("To edit the notes in the bars of a container, press \"Notes Editor\" or \"Rhythm Editor\" then touch the container you want to edit." +
                "These editors are described in their respective sections.");
        item.addH2("Copying a container");
        item.addH3("The \"Copy & Paste\" operation allows to copy one container to another position in the section. First select the \"Copy\" operation, then touch the container you need to copy, and finally paste it to any of the bar positions indicated by the \"paste\" label (these are the bar positions after which there's enough room to contain all the copied bars.)");
        item.addImage(R.drawable.part_copy_item_1, WIDTH, 540, ALIGN);
        item.addH3("As a result of this operation, a new \"locked\" copy of the container is created. As such, it cannot be directly edited. Its contents will reflect the contents of the parent container, even if the parent is modified after the paste operation. To visually differentiate locked containers, they are represented in a light-blue color.");
        item.addImage(R.drawable.part_copy_item_2, WIDTH, 540, ALIGN);
        item.addH2("Saving a container");
        item.addH3("A container can be saved so you can reuse it (import) later. Select the \"Save item\" operation and touch the container you want to save. Give it a name and press \"Save\" on the pop up window.");
        item.addH2("Unlocking a container");
        item.addH3("Locked containers can be unlocked, so you can directly modify their contents. After you unlock a container, future changes of its parent will have no impact on the unlocked container. To unlock a container first select the \"Unlock\" operation. All the locked containers (that are normally blue) turn temporarily red. Touch the container you need to unlock (one of the red containers).");
        item.addImage(R.drawable.part_unlock_item_1, WIDTH, 540, ALIGN);
        item.addH3("The container is now unlocked and turns green.");
        item.addImage(R.drawable.part_unlock_item_2, WIDTH, 540, ALIGN);
        item.addH2("Deleting a container");
        item.addH3("To delete a container, select the \"Delete\" operation. Then touch the container you need to delete.");
        item.addDanger("This operation will permanently delete all the bars and notes in the container, so use special care with this operation.");
        item.addH2("Joining / Splitting a container");
        item.addH3("This operation allows to join two consecutive containers, or to split a container into two separate containers. To join two consecutive containers, select the \"Join/Split\" operation, then tap the first bar (topmost) of the second container.");
        item.addImage(R.drawable.part_join_1, WIDTH, 540, ALIGN);
        item.addH3("The two containers will be merged in a single container.");
        item.addH3("To split a container, select the \"Join/Split\" operation, then tap the bar at the beginning of which you need to split the container.");
        item.addImage(R.drawable.part_join_2, WIDTH, 540, ALIGN);
        item.addH3("Two separate containers are created in place of the original container");
        item.addImage(R.drawable.part_join_3, WIDTH, 540, ALIGN);
        item.addH2("Importing saved bars");
        item.addImage(R.drawable.part_import, WIDTH, 54, ALIGN);
        item.addH3("Any group of bars can be saved and imported later in any track. " +
                "When you import a group of bars, in addition to importing the contents (notes) of the bars, you can also import the chords that were originally present when you saved them. In fact, when you save a group of bars, the underlying chords are also automatically saved. This way, when you import a group you have the option to import the same original chords or keeping the current chords. ");
        item.addDanger("Because the harmony of a section is shared among all the tracks of that section, importing the original harmony causes the imported chords to overwrite the current chords. However, only the chords that occupy the imported bars wil be overwritten. For example, importing at bar4 a group of 8 bars in a section of 32, will cause the chords that occupy bars 4 though 11 to be overwritten, while the others will remain unchanged.");
        // One H3 holds all four import steps, with embedded newlines providing the line breaks
        // instead of separate calls.
        item.addH3("\nTo import a saved bars item do the following:\n" +
                "1) Press the \"Import saved bars\" button.\n" +
                "2) Select a group of bars among those that you previously saved.\n" +
                "3) Choose between \"Import original harmony\" and \"Keep current harmony\"\n" +
                "4) Tap a bar at the position where you want to import the item. Possible positions are indicated by the label \"import\"");
        item.addH2("Looping a track");
        item.addH3("Let's suppose you wrote the first 8 bars of a track, in a section with 32 bars. You want to repeat those initial 8 bars 4 times so as to fill the whole section. You can do this with the \"loop\" operation, which automatically repeats whatever you wrote at the beginning of a track as many times as to reach the end of the track. ");
        item.addH3("The loop operations is enabled/disabled by the \"loop\" buttons that you bring into visibility by pressing the double arrow button. By pressing the loop buttons, the corresonding track loops. This is done by adding special containers, represented in gray, that replicate the containers at the beginning of the track. A few examples will make this clearer.");
        item.addImage(R.drawable.part_tracks_loops, WIDTH, 605, ALIGN);
        item.addH3("In the first and in the second tracks, the only regular (green) container is repeated over and over until the end of the track.");
        item.addH3("In the third track, the first three bars are replicated. Note that empty bars (the second in this case) can also be part of the repetition pattern. Also note that the repetition pattern can start with an empty bar, as showed in the sixth track. ");

        return item;
    }

    /**
     * Builds the Chords Editor help; its screenshots use WIDTH_WIKO in place of WIDTH, and
     * part_chords_2 is added twice, once under adding chords and once under saving them.
     */
    private static HelpItem chords(HelpItem item) {
        item.addH1("Chord Progressions");
        item.addH3("The harmony of a song is written section by section, and it's made of a sequence of chords, called chord progression." +
                " Chord progressions are automatically repeated from the beginning if they are shorter than their section. " +
                "Therefore, if you need to repeat a chord progression in a section, just write it once and, while the song is being played, the  progression automatically wraps around from the beginning whenever the end is reached. " +
                "For example, if you write a progression of eight bars in a 28-bar long section, the progression will be repeated three and a half times.");

        item.addH1("The Chords Editor Page");
        item.addH3("Use the Chords Editor page to compose the chord progressions of your song. You can open the page by tapping \"Compose/Chords\", or just \"Chords\" if it's already visible.");
        item.addImage(R.drawable.menu_chords, WIDTH, M_HEIGHT, ALIGN);
        item.addH2("Selecting the section");
        item.addH3("Each section of the song has its own chord progression. On top of the Chords page, you can select the section, by tapping the section selector, placed on the left of the bar showed below, and pick one of sections that you have previously specified.");
        item.addImage(R.drawable.part_chords_1, WIDTH_WIKO, HEIGHT_78, ALIGN);
        item.addH2("Playing the chord progression");
        item.addH3("By tapping the \"Play\" button you can play the chord progression(s) of the currently opened song, for the sections that you have specified in the \"Play Settings - Start \\Finish\" page." +
                " If you tap the button on the left of the \"Play\" button, you can play the whole song, instead of only the chords. ");
        item.addH2("The chords list");
        item.addH3("The biggest share of the screen is taken by the list of chords of the selected section. Each item of the list represents a chord, with a given name (ex: Dmaj) and a given value (ex: 1/4)." +
                "You can modify both the name and the value by simply tapping the chord. The width of each chord depends on its value. For example, a one-bar chord takes up the whole screen width, while a half-bar chord takes up only half, as showed in the picture below. Use the area on the left to scroll vertically. ");
        item.addImage(R.drawable.part_chords_3, WIDTH_WIKO, 536, ALIGN);
        item.addH2("Adding a new chord to the list");
        item.addImage(R.drawable.part_chords_2, WIDTH_WIKO, HEIGHT_78, ALIGN);
        item.addH3("By pressing \"Add\", a new chord will be appended at the end of the current list.\n");
        item.addH3("The \"Import\" button allows you to import a chord progression that you had previously saved by means of the \"Save\" button (more on this later).");
        item.addH2("Inspecting the chords' notes");
        item.addImage(R.drawable.part_chords_4, WIDTH_WIKO, 348, ALIGN);
        item.addH3("On the bottom of the screen each chord is showed on a staff, so you can see the notes composing the chords. The chords react to touch: when you touch a chord, that chord will be played. This gives you the possibility to quickly evaluate different chords sequences, by touching those that you placed on the staff. Use the area below the staff to scroll horizontally. During playback, the chord currently being played is highlighted in green. ");
        item.addH2("Saving a chord progression");
        item.addH3("Chord progressions can be saved with a given name, so you can reuse it later (import) in the same or a in a different section.");
        item.addImage(R.drawable.part_chords_2, WIDTH_WIKO, HEIGHT_78, ALIGN);
        item.addH3("To save a chord progression, press \"Save\". Give it a name when asked, and press \"Save\".");
        item.addH3("Progressions are saved on a per-section basis. This means you can only save all he chords of sections, not just a part of it. " +
                "If you need to save only a portion of a section's chords, make a copy of that section (unlocked), remove the chords not needed and save those chords. Then remove the section you created just for this purpose.");

        return item;
    }

    /**
     * Builds the Sections page help, covering song form, the section list, creating sections, the
     * selection buttons and locked copies.
     */
    private static HelpItem sections(HelpItem item) {
        item.addH1("Organize your Song in Sections");
        item.addH3("You start writing a song by giving it a form, that is a sequence of sections, like verses and choruses. For example, a typical pop song starts with a verse, maybe preceded by an intro, repeats the verse, goes on to a chorus through a bridge and so on." +
                " The purpose of organizing a song in sections is twofold. First of all, repetition of musical elements is a friend of our ears, and the repetition of sections (probably slightly modified to keep them interesting), takes advantage of this at the highest level. " +
                "Secondly, the use of sections helps keep things organized during the creative process, and speeds up your writing by making any change to the sequence of sections and their repetitions easy and quick. For example, you don't need to write the second (third, etc.) verse from scratch, but use the \"copy\" operation to create a locked copy (more on this later) and then use the \"unlock\" operation if you want to modify the copy later on. ");
        item.addH1("The Sections Page");
        item.addH3("Open the \"Sections\" page by tapping \"Compose/Sections\" or just \"Sections\" if it's already visible.");
        item.addImage(R.drawable.menu_sections, WIDTH, M_HEIGHT, ALIGN);
        item.addH3("Each section is represented by an item in a list, and displays its type, its repetition order, and the number of bars that it contains. ");
        item.addImage(R.drawable.part_sections_list, WIDTH, 680, ALIGN);
        item.addH3("For example, the section \"Chorus 3\" is the third occurrence of the type \"Chorus\" and contains 16 bars. " +
                "You can modify both the type of the section and its length by tapping on the corresponding elements. " +
                "On the right-hand side of each item there are two small buttons, \"C\" and \"T\", that are handy shortcuts to open the \"Chords Page\" and the \"Tracks Page\" for the respective section. ");
        // addDanger sets off the rule that bars still holding notes cannot be removed by
        // shortening a section.
        item.addDanger("While you can always add more bars to a given section, you cannot remove bars if they are not empty (they contain notes). In this case, you first need to remove those bars.");
        item.addH3("Note that some sections show a lock icon instead of those two buttons. This is because they are \"locked\" sections, that is unmodifiable copies of another section.");
        item.addH2("Creating a new section");
        item.addH3("Add new sections by pressing \"Add a new section\", then choose its type (Verse, Chorus, Bridge, etc.) from the window that pops up.");
        item.addImage(R.drawable.part_sections_actions, WIDTH, 54, ALIGN);
        item.addH2("Modifying the sections");
        item.addImage(R.drawable.part_sections_list_btns, WIDTH, 54, ALIGN);
        item.addH3("A number of operations can applied to a selected section. " +
                "To do this, you first select a section by checking the checkbox on the left of the section, and then press one of the buttons showed above. " +
                "This way you can delete a section, change its order, make a locked copy, and unlock a section. ");
        item.addH2("Making a \"locked\" copy of a section");
        item.addH3("A locked section is a an unmodifiable copy of another section, called the parent section. As such, it cannot be edited, but its contents are fully determined by the contents of its parent section. If you modify the parent section after it's been copied, the modifications are also applied to the copy." +
                " You can break the dependence of a copied section from its parent by means of the \"unlock\" operation. ");
        item.addH3("To create a locked copy do the following: select the section to copy, press \"Copy\", select the section after which you want to insert the copy, and finally press \"Paste\"." +
                " To unlock a locked section, do the following: first, select the section to unlock, then press \"Unlock\". The lock icon disappears and you will now be able to edit its contents. ");

        return item;
    }

    /**
     * Builds the Drums Editor help: how to open it from the Tracks Editor, the grid layout,
     * inserting and removing hits, and the drum column selector.
     */
    private static HelpItem drumseditor(HelpItem item) {
        item.addH1("The Drums Editor");
        item.addH3("The Drums Editor does for the drums what the Notes Editor does for all the other instruments. " +
                "In the drums track instead of writing notes you write \"hits\", that is percussive sounds generated by the various parts of a drums set, such as the snare, the high hat, the toms and so on." +
                " You can open this editor exactly as you do with the Notes Editor, that is, in the Tracks Editor, select \"Notes Editor\" and then touch a container in the drums track. The editor will open at the bar position that you actually touched.");
        item.addH2("The editor grid");
        item.addH3("The main part of the editor is occupied by a grid of cells whose columns represent a specific element of the drums set (snare, kick drum, and so on), and whose rows represent the value of 1/16. " +
                "You can scroll the editor by dragging any point of the grid.");
        item.addImage(R.drawable.part_insert_hit, 675, 550, ALIGN);
        item.addH2("Insert a drum hit");
        item.addH3("To insert a drum hit touch an empty cell.");
        item.addH2("Remove a drum hit");
        item.addH3("To remove a drum hit, just touch it and it will disappear.");
        item.addH2("Simplifying the grid");
        item.addImage(R.drawable.part_drums_selector, WIDTH, 190, ALIGN);
        item.addH3("Above the grid, there's a selector that you can use to show/hide the columns of the grid. This is particularly beneficial on smaller screens, where displaying all the drums at the same time might not produce a clear result. To hide a drum, tap the corresponding drum name in the Drums Selector. That drum will be hidden (but not deleted!) and its name turns white. You you can bring it back by tapping its name again.");

        return item;
    }

    /**
     * Builds the Rhythm Editor help: the bar list, the symbol input window, reordering bars, and
     * copying, pasting and unlocking a bar's rhythm.
     */
    private static HelpItem rhyeditor(HelpItem item) {
        item.addH1("The Rhythm Editor");
        item.addH3("The purpose of the Rhythm Editor is to provide the means to quickly write notes into bars and experimenting with their rhythm before hand picking the notes one by one. The focus here is on the rhythm, that is the sequence of notes and rests, rather than the melody. " +
                "You can think of this editor as a tool to experiment with the rhythm before committing any time to the details. As such, it's an optional tool, and you can directly jump to the Notes Editor if you don't need experimenting with the rhythm. ");
        item.addH3("The central part of the Rhytm Editor page is organized as a list of bars, whose rhythm is displayed within horizontally scrllable elements. ");
        item.addImage(R.drawable.part_rhy_list, WIDTH, 592, ALIGN);
        item.addH3("On the right of each bar element, the \"R\" button provides the entry point to edit the rhythm of the respective bar. The additional \"N\" button is a shortcut to launch the Notes Editor. ");
        item.addH2("Editing a bar with the Rhythm Editor");
        item.addH3("Open the Rhythm Editor by pressing \"R\" at the bar you need to edit. The editor window will pop up as showed here below: ");
        item.addImage(R.drawable.part_rhy_input, 462, 390, ALIGN);
        // One H3 made of several concatenated literals explains the input window; since the
        // literals join without a separator, spaces between sentences must be inside them.
        item.addH3("You use the editor as a regular text editor, only that you place musical symbols instead of alphabetical symbols. " +
                "At the top there's the edit line, which shows the symbols you are \"typing\". " +
                "Press any symbol in the second and third row, and the corresponding symbol is placed at the cursor position (the blue vertical line) in the edit line. " +
                "To move the cursor, press any symbol in the edit line. " +
                "To delete a symbol from the edit line, at the position of the cursor, press the \"backspace\" symbol (the leftmost of the last row)." +
                "To finish, press the \"enter\" symbol, at the right of the backspace symbol. " +
                "You need to enter as many symbols in the edit line as to complete the exact value of the bar, as determined by the tempo. For example, if the tempo of the song is 4/4, and therefore the value of the bar is also 4/4, you need to write notes and rests for a total value of 4/4. To help you achieve this, at the top of the edit line, small numbers represent the beats of the bar.");
        item.addDanger("Editing a bar's rhythm will cause the previous content of that bar to be deleted.");
        item.addH2("Changing the order of bars");
        item.addH3("Use the \"Up\", and \"Down\" buttons at the bottom of the page to change the order of the bars. You first need to select the bar by checking its checkbox on the left, and then press the buttons. Note that you are changing only the rhythm of the bars, not the chords, which are defined in the Chords Editor.");
        item.addImage(R.drawable.part_rhy_list_btns, WIDTH, 54, ALIGN);
        item.addH2("Copying a bar's rhythm");
        item.addH3("Because the rhythm of a bar typically repeats itself also in the subsequent bars, there is a way to quickly to this. To copy a bar's rhythm do the following. First select the bar to be copied. ");
        item.addImage(R.drawable.part_paste_rhy_1, WIDTH, 272, ALIGN);
        item.addH3("Secondly, press the \"Copy\" button. Then select the destination bar, and finally press \"Paste into\". ");
        item.addImage(R.drawable.part_paste_rhy_2, WIDTH, 272, ALIGN);
        item.addH3("As a result, the second bar is filled with the same rhythm of the first bar. " +
                "Also, this bar is locked, which means that all the changes you make to the first bar are also applied to it. It also means that it cannot be directly modified, as long as it remains locked. If you need to modify it, unlock it first. ");
        item.addImage(R.drawable.part_paste_rhy_3, WIDTH, 272, ALIGN);
        item.addH2("Unlocking a bar");
        item.addH3("To unlock a bar, do the following. First select the bar by checking its checkbox. Then press \"Unlock\". The lock icon disappears and you can now directly change the bar both with the Rhythm Editor and with the Notes Editor.");

        return item;
    }

    /**
     * Builds the Play Settings help for its three pages, Mixer, Selection and Metronome, each
     * introduced by its menu image at WIDTH by M_HEIGHT.
     */
    private static HelpItem playsettings(HelpItem item) {
        item.addH1("Play Settings");
        item.addH3("Under the \"Play Settings\" menu you find  three pages that allow to choose how your song is going to be played, as described next. ");

        item.addH1("The Mixer Page");
        item.addH3("The first page of this group of three is probably the one you'll use most often. Here you can assign some important properties to each track including the instrument that plays the track, its volume level, and the mute/solo buttons. " +
                "To open the Mixer page, press \"Play Settings\" or just \"Mixer\" if it's already visible.");
        item.addImage(R.drawable.menu_mixer, WIDTH, M_HEIGHT, ALIGN);
        item.addH3("In this page you find the user interface elements you use to control how your song will play.");
        item.addImage(R.drawable.part_mixer_1, WIDTH, 704, ALIGN);
        item.addH2("Setting the track intrument");
        item.addH3("When you first create a new song, each track is automatically assigned to an initial instrument. For example the second track is assigned to the piano, the third to a guitar, and so on." +
                " But you can change this assignment at any time. Simply use the drop down menus located on the left side of the screen and scroll to the instrument you want to assign. ");
        item.addImage(R.drawable.part_mixer_2, 286, 695, ALIGN);
        item.addH3("Note that the first track is a special track in that it's always assigned o the drum set, and as such its assignment cannot be modified. " +
                "The list of the available instruments includes all the 128 instruments specified by the General MIDI standard. ");
        item.addH2("Setting the track volume");
        item.addH3("To change the volume of the tracks, use the horizontal faders.");
        item.addH2("Muting / soloing the tracks");
        item.addH3("Muting a track means it won't be played when you start the playback of your song. \u00f9Soloing a track means that that track will be the only one to play." +
                " You include or exclude tracks to play by pressing \"Play\"/\"Mute\". The \"Solo\" button is a shortcut to mute all the other tracks. ");

        item.addH1("The Selection Page");
        item.addH3("This page allows to specify the range of bars to play during playback.");
        item.addImage(R.drawable.menu_selection, WIDTH, M_HEIGHT, ALIGN);
        item.addImage(R.drawable.part_selection, WIDTH, 540, ALIGN);
        item.addH2("The Metronome Page");
        item.addImage(R.drawable.menu_metronomo, WIDTH, M_HEIGHT, ALIGN);
        item.addH3("Change the metronome of your song by pressing the four buttons placed around the current metronome value." +
                " Note that in composite tempos (6/8, 9/8, and 12/8) each beat refers to a value of 3/8. In all the other tempos (2/4, 3/4, and 4/4) the beat is a value of 1/4");
        item.addImage(R.drawable.part_metronome, WIDTH, 540, ALIGN);

        return item;
    }

    /**
     * Appends a heading and two paragraphs on sound packs to item and returns the same item.
     */
    private static HelpItem soundpacks(HelpItem item) {
        item.addH1("What Are the Sound Packs?");
        item.addH3("The Sound Packs are apps that contain the sounds of each instrument, so they are necessary to play the songs." +
                "The sound packs can be easily downloaded as normal apps, even though they are not regular apps, but just libraries of sounds. To download the sound packs, press \"Sound Packs\" on the top menu and then press \"Download\" to be redirected to Google Play.");
        item.addH3("After downloading, it is not necessary to open the apps, and the sounds they contain are automatically available.");

        return item;
    }

    /**
     * Adds nothing to the base behaviour; view setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates fragment_help, records this fragment, its context and the two layout views in the
     * static fields, then calls getSizes from FragmentBase before returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup cont, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the view returned from onCreateView
        // itself.
        View view = inflater.inflate(R.layout.fragment_help, cont, false);
        thisFrag = this;
        // The activity's base context is kept rather than the activity; ctx must be set before
        // loadUI, which measures text with it.
        ctx = thisFrag.getActivity().getBaseContext();
        wrapper = (LinearLayout) view.findViewById(R.id.wrapper);
        scroll = (ScrollView) view.findViewById(R.id.scroll);
        // getSizes runs after the static fields above are assigned, so anything it triggers can
        // already use them.
        getSizes();
        return view;
    }
}
