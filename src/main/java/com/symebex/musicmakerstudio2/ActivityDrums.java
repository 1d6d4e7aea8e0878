/*
 * Drum-pattern editing screen: onCreate reads the section, track, pattern and bar from the intent,
 * works out the first displayed bar of the section, and waits for the first layout pass of the top
 * container before building the UI at its measured size. loadUI then builds the drum-column
 * selector, the bar-step buttons, the drum matrix and the play button. Selector changes and bar
 * steps rebuild the matrix through recreate, which also refreshes the header. All state lives in
 * static fields shared by the static helpers and the instance callbacks, and during playback the
 * beater callbacks move a one-pixel yellow ruler down the matrix and scroll to keep it in view.
 */
package com.symebex.musicmakerstudio2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.symebex.buttons.ButtonClient;
import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.ButtonGroupFactory;
import com.symebex.buttons.Equalizer;
import com.symebex.buttons.GroupType;
import com.symebex.buttons.PlacementSpecs;
import com.symebex.buttons.Placer;
import com.symebex.buttons.ViewButton;
import com.symebex.mms.Beater;
import com.symebex.mms.BeaterClient;
import com.symebex.mms.DrumsMatrix;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.MediaPlayerClient;
import com.symebex.mms.PlayBtn;
import com.symebex.mms.Routing;
import com.symebex.utils.Align;
import com.symebex.utils.UtilsMeasures;

import java.util.ArrayList;

public class ActivityDrums extends Activity 
	implements ButtonGroupClient, ButtonClient, BeaterClient, MediaPlayerClient {
	
	/**
	 * Total number of drums, passed to DrumsMatrix.create alongside the visible subset.
	 */
	private final static int MAX_DRUMS = Routing.drumNames().length;
	/**
	 * initVisibleDrums shows the first six drum ids by default, and the selector is given the same
	 * count.
	 */
	private final static int N_DEFAULT_SELECTED = 6;
	/**
	 * Distance in pixels from the scroll view's top or bottom edge at which setPosOfRuler scrolls
	 * to bring the ruler back into view.
	 */
	private static float SCROLL_MARGIN = 100;
	
	private static int ID_MENU_DRUMS_SELECTOR=1000;
	private static final int ID_MENU_INPAGE_ACTIONS = 1001;
	
	private static Context ctx;
	
	private static RelativeLayout matrix;
	private static  RelativeLayout inpageActions;
	private static RelativeLayout drumsSelector;
	private static LinearLayout top;
	private static RelativeLayout separator, separator_2;
	private static RelativeLayout header;
	private static  RelativeLayout inpageActions_2;
	private static ScrollView scroll;
	private static ButtonGroup menu_drumsSelector;
    private static ButtonGroup btns;
    private static ViewButton playBtn;
	private static HeaderWithTwoTexts headerTv;
	private static View ruler;
	private static RelativeLayout.LayoutParams rulerParams;
    /**
     * quaversPerBeat comes from the song, and semiQuaversPerBar is beatsPerBar*quaversPerBeat*2,
     * e.g. 4 beats × 2 quavers × 2 = 16; barCnt is the bar last reported by the beater, reset to
     * sectionBarPos when play starts.
     */
    private static float quaversPerBeat;
    private static int semiQuaversPerBar, barCnt;

	private static int topHeightPx, topWidthPx;
    private static float topHeightDp, topWidthDp;
	
	private static float btnsHeightDp;
	private static int btnsHeightPx;
	
	static Activity thisAct;
	private static String sectionName;
	
    /**
     * sectionBarPos is the section-relative index of the first displayed bar; the other positions
     * come from the intent extras.
     */
    private static int sectionBarPos, sectionPos, trackPos, patternPos, barPos;

    /**
     * Holds Routing timbre ids, not drum ids; syncSelectors maps them back through Routing.drumId
     * to find the selector buttons.
     */
    private static ArrayList<Integer> visibleCols;

    /**
     * Ids of the bar-step buttons, in the order of their labels in makeMenu_inpageActions and of
     * the indexes of DrumsMatrix.enabledBtns.
     */
    static final int ID_BTN_M2 = 0;
    static final int ID_BTN_M1 = 1;
    static final int ID_BTN_P1 = 2;
    static final int ID_BTN_P2 = 3;
    private static final int ID_PLAY_BTN=10;

    /**
     * headerNotLoaded makes the first header print build the header and later ones only reprint
     * it; onCreateExecuted lets the first onResume after onCreate skip the rebuild, because the
     * pre-draw listener builds the UI.
     */
    public static boolean headerNotLoaded;
    public static boolean onCreateExecuted;


    /**
     * Clears the matrix and rebuilds it from sectionBarPos; create returns the number of bars
     * shown, so the header spans from the first to the last shown bar, e.g. sectionBarPos 4 with 2
     * bars gives the range 4 to 5.
     */
    private static void recreate (ArrayList<Integer> visibleDrums) {
        matrix.removeAllViews();
        int nBars = DrumsMatrix.create (
                matrix, thisAct.getFragmentManager(), topWidthPx, sectionPos, trackPos,
                sectionBarPos, visibleDrums, MAX_DRUMS,	2, ActivityMain.cellHeightPx, 1.0f, Globals.SCROLL_BAR_WIDTH_DP);
        reprintHeader(sectionBarPos, sectionBarPos + nBars -1);
    }

    private static void listenToSizeChanges () {
        //get width, height, etc. and do stuff under it
        ViewTreeObserver vto = top.getViewTreeObserver();
        if (vto.isAlive()) {
            // The listener removes itself before anything else, so loadUI runs only once, on the
            // first draw after layout, when top has a real width and height.
            vto.addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            top.getViewTreeObserver().removeOnPreDrawListener(this);
                            topHeightPx = top.getHeight();
                            topWidthPx = top.getWidth();
                            topWidthDp = (UtilsMeasures.px2dp(topWidthPx, ctx));
                            topHeightDp = (UtilsMeasures.px2dp(topHeightPx, ctx));
                            loadUI();
                            return true;

                        }
                    });
        }
    }

    private static void loadUI () {
        //shared parameters
        btnsHeightDp = Math.max(topHeightDp *0.06f, 37);
        btnsHeightPx = (int) UtilsMeasures.dp2vpx(btnsHeightDp, ctx);

        //make things
        Globals.placeSeparator(separator, ctx, topWidthPx);
        Globals.placeSeparator(separator_2, ctx, topWidthPx);
        // The selector must exist before syncSelectors presses its buttons, and btns must exist
        // before enableBtns reads from it.
        makeColumnsSelector(visibleCols);
        syncSelectors();
        makeMenu_inpageActions();
        recreate(visibleCols);
        playBtn = placePlayBtn();
        PlayBtn.checkIn(playBtn, (MediaPlayerClient) thisAct);
        enableBtns();
    }

    /**
     * The play button spans the full screen width and one button height at the top-left of
     * inpageActions_2, and it reports presses and releases to this activity under ID_PLAY_BTN.
     */
    private static ViewButton placePlayBtn () {
        ViewButton btn = new ViewButton(ctx);
        btn.configureBtn ((ButtonClient) thisAct, ID_PLAY_BTN, ViewButton.Type.PRESSABLE_AND_RELEASABLE);
        btn.configureTxt ("play", Align.CENTER_CENTER,
                0.2f, 0.3f, 0.2f, 0.3f, Color.BLACK, false);
        Placer placer = new Placer (inpageActions_2);
        PlacementSpecs specs = new PlacementSpecs(btn);
        specs.setSizes ((int)Equalizer.screenWidthPx, btnsHeightPx);
        specs.setPosition(0,0);
        placer.registerPlacement(specs);
        btn.configureBackground();
        return btn;
    }

    static void loadHeader (String title) {
        RelativeLayout container = new RelativeLayout (ctx);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (topWidthPx, btnsHeightPx);
        header.addView(container, params);
        String txt = "Drums";
        headerTv = new HeaderWithTwoTexts(container, txt, title);
    }

    /**
     * from and to are 0-based bar indexes shown 1-based, e.g. from 0 to 3 prints "Bars n.1-4", and
     * equal values print "Bar n.1".
     */
    static void reprintHeader (int from, int to) {
        String title;
        if (to > from) {
            title = sectionName+ " - Bars n."+ Integer.toString(from+1)+"-"+ Integer.toString(to+1);
        } else {
            title = sectionName+ " - Bar n."+ Integer.toString(from+1);
        }
        // The first call creates the header container with height btnsHeightPx, so it depends on
        // loadUI having computed the sizes.
        if (headerNotLoaded) {
            loadHeader(title);
            headerNotLoaded = false;
        } else {
            headerTv.reprint(title);
        }
    }
	
	/**
	 * Moves the displayed window by change bars, rebuilds it with the current selector choices,
	 * then refreshes which bar-step buttons are enabled.
	 */
	public static void recreateOnChangedBar (int change) {
		sectionBarPos+=change;
        updateTracks();
        enableBtns();
	}
	
	private static void makeColumnsSelector (ArrayList<Integer> visibleCols) {
		String [] txt = Routing.drumNames();	
        menu_drumsSelector = Globals.makeColumnsSelector(
                ctx, drumsSelector, topWidthDp, topHeightDp,
                txt, (ButtonGroupClient) thisAct, ID_MENU_DRUMS_SELECTOR, N_DEFAULT_SELECTED);
	}
	
	private static void makeMenu_inpageActions () {
		String [] txt = {"Bars -2","Bars -1","Bars +1","Bars +2"};
        btns = ButtonGroupFactory.flexible(
                (ButtonGroupClient) thisAct, inpageActions, GroupType.PUSH, ID_MENU_INPAGE_ACTIONS,
            	topWidthDp, btnsHeightDp,
            	btnsHeightDp, 50, txt.length,
                0.1f, 0.33f, 0.1f, 0.33f,	//paddings
                txt, Globals.ALMOST_BLACK, ActivityMain.tsdpMinMenu, ActivityMain.tsdpMaxMenu,
            	true, true);
        btns.configureBackground(new int [] {0,0,2,0});
	    btns.place();
	}


    static void enableBtns () {
        // enabledBtns index 0 to 3 maps to the steps -2, -1, +1 and +2.
        btns.setEnabled(DrumsMatrix.enabledBtns[0], ID_BTN_M2);
        btns.setEnabled(DrumsMatrix.enabledBtns[1], ID_BTN_M1);
        btns.setEnabled(DrumsMatrix.enabledBtns[2], ID_BTN_P1);
        btns.setEnabled(DrumsMatrix.enabledBtns[3], ID_BTN_P2);
    }
	
	/**
	 * Converts the selector's chosen drum ids to timbre ids; if nothing is selected, it restores
	 * the defaults and presses them again in the selector, so the matrix never ends up with no
	 * columns.
	 */
	private static void updateTracks () {
		ArrayList<Integer> drumdIds = menu_drumsSelector.getChoices();
		ArrayList<Integer> visibleCols = new ArrayList<Integer>();
		for (int nn=0; nn<drumdIds.size(); nn++) {
			visibleCols.add(Routing.timbroId(drumdIds.get(nn)));
		}
        if (visibleCols.size() == 0) {
            initVisibleDrums();
            syncSelectors();
            // show the default drums that are now selected
            visibleCols.addAll(ActivityDrums.visibleCols);
        }
		ActivityDrums.visibleCols = visibleCols;
		recreate(visibleCols);
	}

    /**
     * Defaults are the first N_DEFAULT_SELECTED drum ids, converted to timbre ids.
     */
    private static void initVisibleDrums () {
        visibleCols = new ArrayList<Integer>();
        for (int nn=0; nn< N_DEFAULT_SELECTED; nn++) {
            visibleCols.add(Routing.timbroId(nn));
        }
    }

    /**
     * Only presses buttons and never releases any, so it matches the selector to visibleCols only
     * when nothing else is pressed.
     */
    private static void syncSelectors () {
        for (int nn=0; nn<visibleCols.size(); nn++) {
            int drumId = Routing.drumId(visibleCols.get(nn));
            menu_drumsSelector.getButton(drumId).setPressedState(true);
        }
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drums);
        
        Bundle b = getIntent().getExtras();
        // Without extras, the positions keep their previous static values.
        if (b != null) {
        	sectionPos = b.getInt("sectionPos");
        	trackPos = b.getInt("trackPos");
        	patternPos = b.getInt("patternPos");
        	barPos = b.getInt("barPos");
        	sectionName = b.getString("sectionName");
        }
        
        thisAct = this;
        ctx = getBaseContext();
        matrix = (RelativeLayout) findViewById(R.id.matrix);
        inpageActions = (RelativeLayout) findViewById(R.id.inpageActions);
        drumsSelector = (RelativeLayout) findViewById(R.id.drumsSelector);
        top = (LinearLayout) findViewById(R.id.top);
        separator = (RelativeLayout) findViewById(R.id.separator);
        separator_2 = (RelativeLayout) findViewById(R.id.separator_2);
        header = (RelativeLayout) findViewById(R.id.header);
        inpageActions_2 = (RelativeLayout) findViewById(R.id.inpageActions_2);
        scroll = (ScrollView) findViewById(R.id.scroll);

        headerNotLoaded = true;
        onCreateExecuted = true;

        // Section-relative bar where the pattern starts, plus the bar chosen within the pattern.
        sectionBarPos = JSONGateway.get_pattern_barPos(sectionPos, trackPos, patternPos) + barPos;

        quaversPerBeat = JSONGateway.quaversPerBeat();
        // For example, 3 beats per bar with 2 quavers per beat gives 12 semiquavers per bar.
        semiQuaversPerBar = (int) (JSONGateway.beatsPerBar()*quaversPerBeat*2);

        initVisibleDrums();

        listenToSizeChanges();
    }
  
    private static void removeRuler () {
		matrix.removeView(ruler);

	}

    @Override
    public void onResume () {
        super.onResume();
        // On later resumes the UI already exists, so only the matrix is rebuilt and the play
        // button re-registered; the first resume just clears the flag.
        if (!onCreateExecuted) {
            recreate(visibleCols);
            PlayBtn.checkIn(playBtn, (MediaPlayerClient) thisAct);
        } else {
            onCreateExecuted = false;
        }
    }

	@Override
    public void onPause() {
    	super.onPause();
    	Globals.saveSong();
        Beater.stop();
    }
	
	/**
	 * Selector presses rebuild the columns, and bar-step presses shift the displayed window.
	 */
	public void onButtonPressed (int groupId, int id) {
        if (groupId == ID_MENU_DRUMS_SELECTOR) {
            updateTracks();
        } else if (groupId == ID_MENU_INPAGE_ACTIONS) {
            switch (id) {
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
                default:
                    break;
            }
        }
    }


	
	public void onButtonReleased (int groupId, int id) {
        // Releasing a selector button also rebuilds, so deselecting a drum removes its column.
        if (groupId==ID_MENU_DRUMS_SELECTOR) updateTracks();
	}

	public void assignBackground (int groupId, int id, View view) {
		if (groupId == ID_MENU_DRUMS_SELECTOR) {
			((ViewButton) view).setBgDrawables(Globals.drawables_columnsUnselected());
		} else if (groupId == ID_MENU_INPAGE_ACTIONS) {
			((ViewButton) view).setBgDrawables(Globals.drawables_centralBtns());
		}
	}



    @Override
    public void onPlayerStart() {
        // Beat tracking starts only if the play button is still held when the player starts.
        if (playBtn.isPressed()) {
            Beater.start2();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        removeRuler();
    }

    @Override
    public void onSection(int sectionPos) {}

    @Override
    public void onQuaver(int quaverCnt, int choordsLoopQuaverCnt) {
        Log.d("beater", "onQuaver("+ Integer.toString(quaverCnt)+")");
        // The beat number inside the bar moves the ruler only when it is whole, e.g. with 2
        // quavers per beat, quaver 3 gives 1.5 and is skipped, while quaver 4 moves it to beat 2.
        float beatCnt = (float)quaverCnt / quaversPerBeat;
        if (beatCnt % 1 == 0) {
            setPosOfRuler ((int) beatCnt);
        }
    }


    @Override
    public void onBar(int barPos, int choordsLoopQuaverCnt) {
        Log.d("beater", "onBar("+ Integer.toString(barPos)+")");
        // The ruler jumps to beat 0 of the new bar.
        barCnt = barPos;
        setPosOfRuler(0);
    }


    @Override
    public void onLast() {
    }

    @Override
    public void onButtonPressed(int id) {
        switch (id) {
            case ID_PLAY_BTN:
                // barCnt is reset so the ruler offset starts at the first displayed bar.
                barCnt = sectionBarPos;
                PlayBtn.onPress();
                // Only this activity's track is flagged, and the song is prepared from
                // sectionBarPos through the last displayed bar.
                boolean[] playFlags = new boolean[Globals.N_TRACKS];
                playFlags[trackPos] = true;
                ActivityMain.prepareSong(sectionPos, sectionPos,
                        sectionBarPos, sectionBarPos+DrumsMatrix.nBars-1, playFlags);
                Beater.checkInAndSetup2(this, sectionPos, sectionBarPos, DrumsMatrix.nBars);
                // The ruler is created at beat 0 before playback begins, so the beater callbacks
                // have a ruler to move.
                createRuler(0);
                ActivityMain.playReals();
                break;
        }
    }



    @Override
    public void onButtonReleased(int id) {
        // Releasing the button stops playback through ActivityMain and takes the ruler off the
        // matrix.
        ActivityMain.onReleasePlayBtn();
        removeRuler();
    }

    @Override
    public void assignBackground(View view, int id) {
        if (id == ID_PLAY_BTN) {
            ((ViewButton)view).setBgDrawables(Globals.drawables_playBtn());
        }
    }

    private static void createRuler (int beatCnt) {
        createRuler();
        setPosOfRuler(beatCnt);
    }

    /**
     * A one-pixel-high, full-width yellow line in the matrix; setPosOfRuler sets its top margin.
     */
    private static void createRuler () {
        ruler = new View(ctx);
        ruler.setBackgroundColor(Color.YELLOW);
        rulerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                1);
        matrix.addView(ruler, rulerParams);
    }

    private static void setPosOfRuler (int beatCnt) {
        if (ruler!=null) {
            // Semiquaver index counted from the first displayed bar, e.g. with 2 quavers per beat
            // and 16 per bar, beat 1 of the second bar gives 1*2*2 + 1*16 = 20; an index outside
            // snappedTops leaves both the ruler and the scroll unchanged.
            int pos = (int) (beatCnt*quaversPerBeat*2 + (barCnt-sectionBarPos)*semiQuaversPerBar);
            if (pos < 0 || pos >= DrumsMatrix.snappedTops.length) {
                return;
            }
            rulerParams.topMargin = DrumsMatrix.snappedTops [pos];
            ruler.setLayoutParams(rulerParams);
        }

        //adjust scroll
        int scrollTop = scroll.getScrollY();
        int rulerTopPx = rulerParams.topMargin;
        int scrollBottom = scrollTop + scroll.getHeight();
        // When the ruler is within SCROLL_MARGIN of the visible bottom or top, the view scrolls so
        // the ruler sits 100 px below the visible top.
        if (scrollBottom-rulerTopPx < SCROLL_MARGIN || rulerTopPx<scrollTop+SCROLL_MARGIN) {
            scroll.setScrollY (rulerTopPx-100);
        }
    }


}
