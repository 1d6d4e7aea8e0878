/*
 * Shows the note matrix for a range of bars of one track in a song section, with buttons to step
 * through bars, add a voice, drag chords and play. onCreate reads section, track, pattern and bar
 * from the intent and waits for the first pre-draw to measure the layout. loadUI then sizes the
 * button rows, builds the matrix through NotesMatrix and creates both button groups. All state
 * sits in static fields, which a new instance overwrites. Playback runs through ActivityMain and
 * Beater, whose quaver and bar callbacks move a ruler line down the matrix and scroll to keep it
 * in view.
 */
package com.symebex.musicmakerstudio2;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.ButtonGroupFactory;
import com.symebex.buttons.GroupType;
import com.symebex.buttons.ViewButton;
import com.symebex.gesture.MyScrollView;
import com.symebex.mms.Beater;
import com.symebex.mms.BeaterClient;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.MediaPlayerClient;
import com.symebex.mms.MidiPrograms;
import com.symebex.mms.PlayBtn;
import com.symebex.utils.UtilsMeasures;

public class ActivityNotes extends Activity
        implements ButtonGroupClient, BeaterClient, MediaPlayerClient {

    /**
     * Indices of the four top-row buttons, in the order of their labels in makeMenu_inpageActions
     * and of NotesMatrix.enabledBtns.
     */
    static final int ID_BTN_M2 = 0;
    static final int ID_BTN_M1 = 1;
    static final int ID_BTN_P1 = 2;
    static final int ID_BTN_P2 = 3;

    /**
     * Group ids that tell onButtonPressed and onButtonReleased which row sent the event.
     */
    private static final int ID_MENU_INPAGE_ACTIONS_TOP = 1001;
    private static final int ID_MENU_INPAGE_ACTIONS_BOTTOM = 1002;

    /**
     * Indices within the bottom row, matching the labels "Move chords", "Add voice" and "Play".
     */
    private static final int ID_PLAY_BTN = 2;
    private static final int ID_ADD_VOICE = 1;
    private static final int ID_DRAG_ENABLE = 0;

    /**
     * Static so the static helpers can reach views and sizes; onCreate and the pre-draw listener
     * refill them for each new instance.
     */
    private static View ruler;
    private static ViewButton playBtn;
    private static MyScrollView scroll;
    private static ButtonGroup btnsTop;
    private static ButtonGroup btnsBottom;
    private static RelativeLayout header;
    private static RelativeLayout matrix;
    private static LinearLayout top;
    private static HeaderWithTwoTexts headerTv;
    private static RelativeLayout inpageActions;
    private static RelativeLayout inpageActions_2;
    private static RelativeLayout.LayoutParams rulerParams;

    private static int availWidth;
    private static int topWidthPx;

    private static int topHeightPx;
    private static int btnsHeightPx;
    private static float topWidthDp;
    private static float topHeightDp;
    private static float btnsHeightDp;
    private static Context ctx;
    /**
     * Bar the ruler is in during playback, in the same numbering as sectionBarPos; set on Play and
     * by onBar.
     */
    private static int barCnt;
    private static float quaversPerBeat;
    /**
     * Semiquaver rows per bar: 4 beats with 2 quavers per beat give 4*2*2 = 16.
     */
    private static int semiQuaversPerBar;

    static Activity thisAct;
    /**
     * True from onCreate until the first onResume, which then skips rebuilding.
     */
    public static boolean onCreateExecuted;
    /**
     * Reset in onCreate so the first reprintHeader builds the header view instead of reprinting
     * it.
     */
    public static boolean headerNotLoaded;

    public static int sectionPos;
    /**
     * Section bar where the shown range starts: the pattern's bar position plus barPos, then
     * shifted by the bar buttons.
     */
    public static int sectionBarPos;
    public static int barPos;
    public static int trackPos;
    public static int patternPos;
    public static String sectionName;

    public static boolean chordsDragEnabled;

    private static void synchScrolling(){
        // Scrolling is off exactly while chords can be dragged.
        scroll.setEnableScrolling(!chordsDragEnabled);
    }

    private static void listenToSizeChanges() {

        // The listener removes itself on the first pre-draw, so measuring and loadUI run once per
        // onCreate.
        final ViewTreeObserver vto = matrix.getViewTreeObserver();
        if (!vto.isAlive()) {
            return;
        }
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                matrix.getViewTreeObserver().removeOnPreDrawListener(this);

                // Read here rather than in onCreate because views report zero size before their
                // first layout.
                availWidth = matrix.getWidth();
                topHeightPx = top.getHeight();
                topWidthPx = top.getWidth();

                topWidthDp = UtilsMeasures.px2dp(topWidthPx, ctx);
                topHeightDp = UtilsMeasures.px2dp(topHeightPx, ctx);

                loadUI();

                return true;

            }
        });

    }

    private static void loadUI() {

        // Button height is 6% of the top area's height, at least 37 dp: 800 dp gives 48 dp, 500 dp
        // gives 30 and is raised to 37.
        btnsHeightDp = Math.max(topHeightDp * 0.06f, 37f);
        btnsHeightPx = (int) UtilsMeasures.dp2vpx(btnsHeightDp, ctx);
        // -1 leaves the voice count to NotesMatrix.create; addVoice passes an explicit count
        // instead. btnsTop must exist before enableBtns.
        create(-1);
        makeMenu_inpageActions();
        makeMenu_inpageActions_2();
        enableBtns();
        synchScrolling();

    }

    private static void addVoice(){

        int nVoices = NotesMatrix.nVoices();
        // One voice more than NotesMatrix reports now; Add voice is not releasable, so each press
        // adds one.
        recreate(nVoices+1);

    }

    public static void recreate(int nVoices){

        create(nVoices);
        resyncBtns();

    }

    public static void recreateOnChangedBar(int change){

        // Not clamped here; enableBtns afterwards sets the bar buttons from
        // NotesMatrix.enabledBtns.
        sectionBarPos += change;
        create(-1);
        resyncBtns();
        enableBtns();

    }

    public static void create(int nVoices) {

        // Clears the old views, including the ruler if it is attached.
        matrix.removeAllViews();
        NotesMatrix.create(matrix, scroll, availWidth, sectionPos, trackPos, sectionBarPos, nVoices);

    }

    static void loadHeader(String title){

        RelativeLayout container = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(topWidthPx, btnsHeightPx);
        header.addView(container, params);
        // The header's first text is the secondary name of the track's MIDI program.
        String txt = MidiPrograms.SECONDARY_NAMES[JSONGateway.trackInfoProgram(trackPos)];
        headerTv = new HeaderWithTwoTexts(container, txt, title);

    }

    static void reprintHeader(int from, int to) {

        String title;
        // from and to are zero-based and shown one-based: from 2, to 3 gives "Bars n.3-4"; a to
        // not above from gives "Bar n.3".
        if (to > from) {
            title = sectionName + " - Bars n." + Integer.toString(from + 1) + "-" + Integer.toString(to + 1);
        } else {
            title = sectionName + " - Bar n." + Integer.toString(from + 1);
        }
        if (headerNotLoaded) {
            loadHeader(title);
            headerNotLoaded = false;
        } else {
            headerTv.reprint(title);
        }

    }

    private static void makeMenu_inpageActions() {

        String[] txt = {"Bars -2", "Bars -1", "Bars +1", "Bars +2"};

        btnsTop = ButtonGroupFactory.flexible(
                (ButtonGroupClient) thisAct, inpageActions, GroupType.PUSH,
                ID_MENU_INPAGE_ACTIONS_TOP, topWidthDp,
                btnsHeightDp, btnsHeightDp, 50f,
                txt.length, 0.1f, 0.33f, 0.1f, 0.33f, txt,
                Globals.ALMOST_BLACK,
                ActivityMain.tsdpMinMenu, ActivityMain.tsdpMaxMenu, true, true
        );
        btnsTop.configureBackground(new int[]{0,0,2,0});
        btnsTop.place();

    }

    private static void makeMenu_inpageActions_2() {

        String[] txt = {"Move chords", "Add voice", "Play"};

        btnsBottom = ButtonGroupFactory.flexible(
                (ButtonGroupClient) thisAct, inpageActions_2, GroupType.PUSH,
                ID_MENU_INPAGE_ACTIONS_BOTTOM, topWidthDp,
                btnsHeightDp, btnsHeightDp, 50f,
                txt.length, 0.1f, 0.33f, 0.1f, 0.33f, txt,
                Globals.ALMOST_BLACK,
                ActivityMain.tsdpMinMenu, ActivityMain.tsdpMaxMenu, true, true
        );

        // Kept so PlayBtn and onPlayerStart can check the play button's state.
        playBtn = btnsBottom.getButton(ID_PLAY_BTN);
        // Move chords and Play toggle, so onButtonReleased fires for them; Add voice stays a plain
        // push.
        btnsBottom.makeButtonReleasable(0);
        btnsBottom.makeButtonReleasable(2);

        btnsBottom.configureBackground(new int[]{0, 0, 2, 0});
        btnsBottom.place();
        btnsBottom.fakePress(0, false);

        // Registers the play button and this activity with PlayBtn; later resumes repeat this.
        PlayBtn.checkIn(playBtn, (MediaPlayerClient) thisAct);

    }

    private static void resyncBtns(){

        // Passes the drag button's current pressed state back to fakePress after a rebuild.
        if(btnsBottom.isPressed(ID_DRAG_ENABLE)) {
            btnsBottom.fakePress(ID_DRAG_ENABLE, true); // radio reactivate
        } else {
            btnsBottom.fakePress(ID_DRAG_ENABLE, false); // radio reactivate
        }

    }

    static void enableBtns() {

        // Top-row indices 0 to 3 take enabledBtns entries 0 to 3.
        btnsTop.setEnabled(NotesMatrix.enabledBtns[0], ID_BTN_M2);
        btnsTop.setEnabled(NotesMatrix.enabledBtns[1], ID_BTN_M1);
        btnsTop.setEnabled(NotesMatrix.enabledBtns[2], ID_BTN_P1);
        btnsTop.setEnabled(NotesMatrix.enabledBtns[3], ID_BTN_P2);

    }

    private static void enableDrag(boolean enable) {

        chordsDragEnabled = enable;
        // The scroll view is then switched to match the flag.
        NotesMatrix.enableDraggables(enable);
        synchScrolling();

    }

    // RULER FOR CHORDS PLAYING

    private static float SCROLL_MARGIN = 100f;

    private static void createRuler(int beatCnt) {

        createRuler();
        setPosOfRuler(beatCnt);

    }

    private static void createRuler() {

        ruler = new View(ctx);
        ruler.setBackgroundColor(0xFFFFFF00);
        // One pixel high and full width; its top margin chooses the row.
        rulerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        matrix.addView(ruler, rulerParams);

    }

    private static void setPosOfRuler(int beatCnt) {

        if(ruler != null) {
            // Row index in semiquavers from the first shown bar: with 2 quavers per beat, 16 per
            // bar, sectionBarPos 4, barCnt 5 and beat 1 this is 1*2*2 + 1*16 = 20.
            int pos = (int) (beatCnt * quaversPerBeat * 2 + (barCnt - sectionBarPos) * semiQuaversPerBar);
            // Positions outside the shown bars leave both ruler and scroll unchanged.
            if (pos < 0 || pos >= NotesMatrix.snappedTops.length) {
                return;
            }
            rulerParams.topMargin = NotesMatrix.snappedTops[pos];
            ruler.setLayoutParams(rulerParams);
        }

        int scrollTop = scroll.getScrollY();
        int rulerTopPx = rulerParams.topMargin;
        // Scrolls when the ruler is within 100 px of the bottom or top of the visible area; with
        // height 1000, scrollY 0 and ruler at 950, 1000 - 950 = 50 < 100, so scrollY becomes 850.
        if (scroll.getHeight() + scrollTop - rulerTopPx < SCROLL_MARGIN || rulerTopPx < scrollTop + SCROLL_MARGIN) {
            scroll.setScrollY(rulerTopPx - 100);
        }

    }

    private static void removeRuler() {

        // The field keeps the removed view, so setPosOfRuler keeps updating its params until
        // createRuler replaces it.
        matrix.removeView(ruler);

    }

    private static void changeSection(int sectionPos) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);

        Bundle args = getIntent().getExtras();

        // Without extras the layout is shown but nothing is measured or built.
        if (args == null) {
            return;
        }

        sectionPos = args.getInt("sectionPos");
        trackPos = args.getInt("trackPos");
        patternPos = args.getInt("patternPos");
        barPos = args.getInt("barPos");
        sectionName = args.getString("sectionName");

        thisAct = this;
        ctx = getBaseContext();
        matrix = (RelativeLayout) findViewById(R.id.matrix);
        inpageActions = (RelativeLayout) findViewById(R.id.inpageActions);
        inpageActions_2 = (RelativeLayout) findViewById(R.id.inpageActions_2);
        top = (LinearLayout) findViewById(R.id.top);
        header = (RelativeLayout) findViewById(R.id.header);
        scroll = (MyScrollView) findViewById(R.id.myscroll);

        headerNotLoaded = true;
        onCreateExecuted = true;

        // The pattern's bar offset in the section plus the requested bar gives the first shown
        // section bar.
        sectionBarPos = JSONGateway.get_pattern_barPos(sectionPos, trackPos, patternPos) + barPos;
        quaversPerBeat = JSONGateway.quaversPerBeat();
        semiQuaversPerBar = (int) (JSONGateway.beatsPerBar() * quaversPerBeat * 2);

        listenToSizeChanges();

    }

    @Override
    public void onResume(){

        super.onResume();

        if(onCreateExecuted == false) {
            // Later resumes rebuild the matrix from current data and re-register the play button
            // with PlayBtn.
            create(-1);
            synchScrolling();
            PlayBtn.checkIn(playBtn, (MediaPlayerClient) thisAct);
        } else {

            onCreateExecuted = false; // android invokes onResume() immediately after onCreate()

        }
    }

    @Override
    public void onPause(){

        super.onPause();
        // Saves before stopping playback, so edits are stored whenever the screen is left.
        Globals.saveSong();
        Beater.stop();

    }

    @Override
    public void onButtonPressed(int groupId, int id) {

        if(groupId == ID_MENU_INPAGE_ACTIONS_TOP) {

            switch(id){

                case ID_BTN_M2:
                    recreateOnChangedBar(-2);
                    break;
                case ID_BTN_M1:
                    recreateOnChangedBar(-1);
                    break;
                case ID_BTN_P1:
                    recreateOnChangedBar(1);
                    break;
                case ID_BTN_P2:
                    recreateOnChangedBar(2);
                    break;

            }

        } else if(groupId == ID_MENU_INPAGE_ACTIONS_BOTTOM){

            switch(id){

                case ID_DRAG_ENABLE:
                    enableDrag(true);
                    break;
                case ID_ADD_VOICE:
                    addVoice();
                    break;
                case ID_PLAY_BTN:

                    // Playback starts at the first shown bar, so the ruler starts at row 0.
                    barCnt = sectionBarPos;
                    PlayBtn.onPress();
                    boolean[] playFlags = new boolean[Globals.N_TRACKS];
                    playFlags[trackPos] = true;
                    // Prepares only this section and the shown bars, with only this track flagged:
                    // sectionBarPos 4 and nBars 2 play bars 4 to 5.
                    ActivityMain.prepareSong(sectionPos, sectionPos, sectionBarPos, sectionBarPos + NotesMatrix.nBars - 1, playFlags);
                    Beater.checkInAndSetup2(this, sectionPos, sectionBarPos, NotesMatrix.nBars);
                    createRuler(0);
                    ActivityMain.playReals();
                    break;

            }

        }

    }

    @Override
    public void onButtonReleased(int groupId, int id) {

        if (groupId == ID_MENU_INPAGE_ACTIONS_BOTTOM) {

            switch (id) {

                case ID_DRAG_ENABLE:
                    enableDrag(false);
                    break;
                case ID_PLAY_BTN:
                    ActivityMain.onReleasePlayBtn();
                    removeRuler();
                    break;

            }

        }

    }

    @Override
    public void assignBackground(int gpId, int id, View view) {

        if(gpId == ID_MENU_INPAGE_ACTIONS_BOTTOM) {

            ((ViewButton) view).setBgDrawables(Globals.drawables_centralBtns());

        }else if(gpId == ID_MENU_INPAGE_ACTIONS_TOP) {

            ((ViewButton) view).setBgDrawables(Globals.drawables_centralBtns());

        }

    }

    @Override
    public void onPlayerStart() {

        // The beater starts only if Play is still held when the player starts, so a release before
        // then leaves it stopped.
        if (playBtn.isPressed()) {
            Beater.start2();
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        removeRuler();

    }

    @Override
    public void onQuaver(int quaverCnt, int choordsLoopQuaverCnt) {

        Log.d("beater", "onQuaver(" + Integer.toString(quaverCnt) + ")");

        // The ruler moves only on whole beats: with 2 quavers per beat, quaver 3 gives 1.5 and is
        // skipped, quaver 4 gives beat 2.
        float beatCnt = quaverCnt / quaversPerBeat;

        if (beatCnt % 1 == 0) {

            setPosOfRuler((int) beatCnt);

        }

    }

    @Override
    public void onBar(int barPos, int choordsLoopQuaverCnt) {

        Log.d("beater", "onBar(" + Integer.toString(barPos) + ")");

        barCnt = barPos;

        // A new bar puts the ruler back at beat 0 of that bar.
        setPosOfRuler(0);

    }

    @Override
    public void onSection(int sectionPos) {}

    @Override
    public void onLast() {}


}
