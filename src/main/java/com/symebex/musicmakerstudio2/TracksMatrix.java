/*
 * Shows one song section as a grid where each row is a bar and each column is a visible track, and
 * keeps a list of VisualPattern views matched to the pattern JSON read and written through
 * JSONGateway. create must run first: it sets every static field, computes the pixel grid, builds
 * the stacked layers and the touchable cells, builds one visual per placed pattern, and then
 * colours them for the current click action. The on* handlers change the JSON first, then add or
 * remove visuals or rebuild the fragment with FragmentTracks.recreate. Loop repeats are stored as
 * locked JSON patterns with large negative ids, and recreateLoopVisuals rebuilds them after each
 * edit that can affect them.
 */
package com.symebex.musicmakerstudio2;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.symebex.gesture.MyScrollView;
import com.symebex.mms.IntervalsAligner;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.Statics;
import com.symebex.utils.Crono;
import com.symebex.utils.DialogOneBtn;
import com.symebex.utils.NumpiL;
import com.symebex.utils.UtilsMeasures;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is static, so only one grid exists at a time, and a new call to create replaces the
 * section, sizes, layers and visual list.
 */
public class TracksMatrix {

	/**
	 * nRows is the bar count passed to create; colWidth and rowHeight are in pixels.
	 */
	public static int nRows, colWidth, rowHeight;
	/**
	 * copiedId is -1 when nothing is waiting to be pasted; section_nBars is the limit that loop
	 * copies must fit inside.
	 */
	private static int nCols, sectionPos, section_nBars, copiedId;
	private static RelativeLayout container;
	public static RelativeLayout bgLayer, visLayer, txtLayer, loopedLayer;
	private static ArrayList<Integer> visibleTracks;
    /**
     * snappedTops has nRows+1 entries, and the last one is the grid height; snappedLefts has one
     * left edge per column, shifted right by the scroll bar width.
     */
    public static int [] snappedTops, snappedLefts;
	/**
	 * True only while the click action is MOVE; a tap on an empty cell creates a pattern only
	 * then.
	 */
	private static boolean canAddBars;
	/**
	 * Counter that gives each new visual its own id; init resets it to 0, so ids are unique only
	 * within one create.
	 */
	private static int visualId;
	private static TouchableCellsTrack cells;
	private static ArrayList<VisualPattern> visuals;
	private static ArrayList<ArrayList<LoopVisualPattern>> loopVisuals;

	private final static int NOTES_COLOR = Color.WHITE;
	/**
	 * Fraction trimmed from each side of a cell before fitting text: a 200 px column leaves
	 * 200*(1-0.3)=140 px of width.
	 */
	private final static float CELL_PAD_H = 0.15f;
	/**
	 * A 100 px row leaves 100*(1-0.6)=40 px of height for the cue text.
	 */
	private final static float CELL_PAD_V = 0.30f;
	private final static float CELL_TS_MAX_DP = 28;
	/**
	 * These cue strings are written into free cells, and the touch handler compares the touched
	 * cell's cue against them to choose paste, import or new pattern.
	 */
	private final static String IMPORT_CUE = "import", PASTE_CUE = "paste";
    private static Context ctx;
	public static com.symebex.gesture.TouchPad touchPad;
    public static int tracksPaneWidth;

    private static String WARNING_PATTERN_UNDELETABLE =
            "It's not possible to remove this pattern because one or more " +
            "patterns link to it. You must first remove or unlock those patterns.";

	/**
	 * Keeps visibleTracks_ by reference, so the caller's list is the one later read by
	 * trackPosByCol. The order matters: the pixel arrays must exist before createLayers and
	 * makeCellTVs read them, init must run before populateVisualPatterns adds to the visuals list,
	 * and syncToAction runs last so that the new visuals get their colours.
	 */
	static void create(RelativeLayout container_, MyScrollView scroll,
            int availableWidth, int sectionPos_,
			ArrayList<Integer> visibleTracks_, int nBars){

		container = container_;
		sectionPos = sectionPos_;
		nRows = nBars;

		visibleTracks = visibleTracks_;
		rowHeight = ActivityMain.trackCellHeightPx;

		// An empty list is filled in place with tracks 0, 1 and 2, so nCols is never zero when
		// colWidth divides by it.
		if (visibleTracks.size() == 0){
			visibleTracks.add(0);
			visibleTracks.add(1);
			visibleTracks.add(2);
		}

		nCols = visibleTracks.size();

        section_nBars = JSONGateway.get_section_nBars(sectionPos);

        ctx = container.getContext();
		
		init();

		touchPad = new TouchPad(container, scroll);

        // Example: availableWidth 1000 and a 40 px scroll bar give tracksPaneWidth 960; with 3
        // columns colWidth is 320, and the int cast drops any leftover fraction.
        int scrollBarWidth = (int) UtilsMeasures.dp2hpx(Globals.SCROLL_BAR_WIDTH_DP, ctx);
        tracksPaneWidth = availableWidth - scrollBarWidth;
        colWidth = (int) ((float) tracksPaneWidth / nCols);

        snappedTops = new int[nRows+1];
        snappedLefts = new int[nCols];

		snappedTops[0] = 0;
        // The tops accumulate: with rowHeight 100 and nRows 4 they are 0, 100, 200, 300 and 400,
        // and the last one sizes bgLayer.
        for (int row = 1; row<(nRows+1); row++){
			snappedTops[row] = snappedTops[row-1] + rowHeight;
		}

        for (int col = 0; col<nCols; col++){
            // Columns start after the scroll bar: column 2 with colWidth 320 and a 40 px bar
            // starts at 680.
            snappedLefts[col] = (col * colWidth) + scrollBarWidth;
        }

        createLayers(ctx);

		makeCellTVs();

        loopVisuals = new ArrayList<ArrayList<LoopVisualPattern>>();
		for (int nn=0; nn<nCols; nn++){
			loopVisuals.add(new ArrayList<LoopVisualPattern>());
		}

        Crono.tic("populateVisualPatterns");
        populateVisualPatterns();
        Crono.toc("populateVisualPatterns");
		syncToAction();
	}
	
	private static void init(){
		visuals = new ArrayList<VisualPattern>();
		visualId = 0;
		copiedId = -1;
	}

    /**
     * The layers are added in order, so each one draws above the previous: background, loop
     * copies, visuals, then text. txtLayer is last, so the touchable cells sit on top of
     * everything.
     */
    private static void createLayers(Context ctx){

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                tracksPaneWidth, snappedTops[snappedTops.length-1]);
        lp1.leftMargin = snappedLefts[0];
        lp1.topMargin = snappedTops[0];
        bgLayer = new RelativeLayout(ctx);
        container.addView(bgLayer, lp1);
        bgLayer.setBackgroundColor(Globals.ALMOST_BLACK);

        RelativeLayout.LayoutParams lpLooped = new RelativeLayout.LayoutParams(
                                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                                    RelativeLayout.LayoutParams.MATCH_PARENT );
        loopedLayer = new RelativeLayout(ctx);
        container.addView(loopedLayer, lpLooped);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                                    RelativeLayout.LayoutParams.MATCH_PARENT );
        visLayer = new RelativeLayout(ctx);
        container.addView(visLayer, lp2);

        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                                    RelativeLayout.LayoutParams.MATCH_PARENT );
        txtLayer = new RelativeLayout(ctx);
        container.addView(txtLayer, lp3);

    }

	/**
	 * Builds one visual per pattern whose bar position is not -1. Its span in rows comes from
	 * get_final_pattern_nBars, which is given the whole track array and not the pattern alone.
	 */
	private static void populateVisualPatterns(){
		int N = visibleTracks.size();
		int trackPos, id, pattern_barPos, pattern_nBars;
        boolean isLocked, isLoop;
		for (int col=0; col<N; col++) {
			trackPos = trackPosByCol(col);
			JSONArray patterns = JSONGateway.patterns(sectionPos, trackPos);

			for (int pp=0; pp<patterns.length(); pp++) {
				JSONObject pattern = JSONGateway.findByPos(patterns, pp);

				pattern_barPos = JSONGateway.get_pattern_barPos(pattern);
				
				if (pattern_barPos!=-1){
					id = JSONGateway.get_id(pattern);
					pattern_nBars = JSONGateway.get_final_pattern_nBars(pattern, patterns);
					isLocked = JSONGateway.isLocked(pattern);
                    isLoop = JSONGateway.isLoop(pattern);
                    Crono.tic("addVisualPattern");
					addVisualPattern(pattern_barPos, col, pattern_nBars, id, isLocked, isLoop);
                    Crono.toc("addVisualPattern");
				}
			}				
		}
	}

	/**
	 * row is the starting bar and nRows the span in bars; patternId links the visual back to its
	 * JSON pattern, while visualId identifies the view itself.
	 */
	private static VisualPattern addVisualPattern(int row, int col, int nRows, int patternId, boolean isLocked, boolean isLoop) {
		Log.d("visual", "Creating a new VisualPattern");
		VisualPattern v = new VisualPattern(row, col, nRows, visualId, patternId, isLocked, isLoop);
		visuals.add(v);
		visualId++;
		return v;
	}

    /**
     * Loop copies get id -(nn*BASE_LOOP_PATTERNS+masterId) with nn >= 1; for a master id of 0 or
     * more this is always <= -BASE_LOOP_PATTERNS, so the test separates them from ordinary
     * patterns.
     */
    private static boolean isLoopPatternId(int patternId){
        return patternId <= -JSONGateway.BASE_LOOP_PATTERNS;
    }

    /**
     * Removes every loop copy for the column from the JSON and from the visuals. If looping is on,
     * it then places locked copies of each placed pattern at barPos + period*nn for nn = 1, 2, …
     * and stops after the first pass in which some copy would run past the section's end.
     */
    public static void recreateLoopVisuals(int col){

        int trackPos = trackPosByCol(col), patternId, master_nBars,
                    barPos, period;

        // Remove old loop copies
        JSONArray patterns = JSONGateway.patterns(sectionPos, trackPos);
        JSONObject pattern;
        int jj = 0;
        // The index moves forward only when nothing was removed, because a removal shifts later
        // entries down into the current index.
        while(jj<patterns.length()){
            pattern = JSONGateway.findByPos(patterns, jj);
            patternId = JSONGateway.get_id(pattern);
            if (isLoopPatternId(patternId)){
                JSONGateway.remove_pattern_by_id(sectionPos, trackPos, patternId);
                // Re-read the patterns and check index jj again
                patterns = JSONGateway.patterns(sectionPos, trackPos);
                // removeVisualById removes the view from loopedLayer only.
                removeVisualById(patternId, col);

            } else {
                jj++;
            }
        }

        boolean loopEnabled = JSONGateway.trackLoopEnabled(sectionPos, trackPos);

        if (loopEnabled){

            // period is the track's own bar count. If it is 0, lastBar starts at -1 and the repeat
            // loop is skipped; otherwise copies would never move forward.
            period = JSONGateway.trackNBars(sectionPos, trackPos);
            int lastBar = period - 1;
            int nn = 1;

            boolean finishForloopAndLeave = false;
            int id;

            if (lastBar >= 0) {

                // N is fixed after the old copies were removed and before new ones are added, so
                // each pass repeats only the track's own patterns.
                int N = patterns.length();

                // Repeat the track's patterns every "period" bars until the section is full
                while (true) {

                    for (int pp=0; pp<N; pp++){

                        JSONObject masterPattern = JSONGateway.get_final(patterns, pp);
                        int masterId = JSONGateway.get_id(masterPattern);

                        pattern = JSONGateway.findByPos(patterns, pp);
                        barPos = JSONGateway.get_pattern_barPos(pattern);

                        if (barPos!=-1){
                            // Example: period 4, a pattern at bar 1 and nn 2 place the copy at bar
                            // 9.
                            barPos += (period*nn);

                            master_nBars = JSONGateway.get_pattern_nBars(masterPattern);
                            lastBar = barPos+master_nBars-1;
                            // Example: in a 16-bar section, a 2-bar master copied to bar 15 ends
                            // at bar 16, which is >= 16, so this copy is skipped. The rest of the
                            // pass still adds copies that fit, and then the method returns.
                            if (lastBar>=section_nBars){
                                finishForloopAndLeave = true;
                            } else {

                                id = -(nn*JSONGateway.BASE_LOOP_PATTERNS+masterId);

                                pattern = JSONGateway.create_newLockedPattern(sectionPos, trackPos, barPos, masterId);
                                JSONGateway.set_id(pattern, id);
                                JSONGateway.add_pattern(sectionPos, trackPos, pattern);

                                // Copies are marked locked and looped, so assignColorScheme gives
                                // them the looped colour.
                                addVisualPattern(barPos, col, master_nBars, id, true, true);

                            }

                        }
                    }

                    if (finishForloopAndLeave) {
                        return;
                    }

                    nn++;
                }
            }

        }

    }

	/**
	 * Rows all have the same height, so the edges come straight from the row index; snappedTops[0]
	 * is 0 as set in create.
	 */
	public static int topOfRow(int row){
		return snappedTops[0] + row*rowHeight;
	}

	public static int bottomOfRow(int row){
		return snappedTops[0] + (row+1)*rowHeight;
	}

    /**
     * Rounds to the nearest row: with rowHeight 100, a top of 149 gives row 1 and 151 gives row 2.
     */
    public static int rowOfTop(int top){
        return Math.round((top-snappedTops[0])/(float) rowHeight);
    }
	
	/**
	 * Integer division truncates, so a touch at 199 px is in row 1; a negative offset such as -50
	 * also gives 0, because Java truncates toward zero.
	 */
	public static int rowOfFinger(int finger){
		return (finger-snappedTops[0])/(rowHeight);
	}
	
	/**
	 * Finds the row whose bottom edge is nearest: a bottom of 300 with rowHeight 100 gives
	 * (300-100)/100 = 2.
	 */
	public static int rowOfBottom(int bottom){
		return Math.round((bottom-rowHeight-snappedTops[0])/(float) rowHeight);
	}
	
	/**
	 * Resizes the pattern to nRows bars by appending new bars or removing bars from the end, then
	 * moves it to row. Example: shrinking from 3 bars to 1 removes bar 2 and then bar 1, so each
	 * removal takes the current last bar.
	 */
	public static void updateJson(int row, int col, int nRows, int id){

        int trackPos = trackPosByCol(col);
		JSONArray patterns = JSONGateway.patterns(TracksMatrix.sectionPos, trackPos);
		JSONObject pattern = JSONGateway.findReallyById(patterns, id);
		int nBars = JSONGateway.get_final_pattern_nBars(pattern, patterns);
        int barsToAdd = nRows - nBars;
		
		if (barsToAdd>0){
			for (int nn = 0; nn<barsToAdd; nn++){
				JSONGateway.add_bar(pattern, JSONGateway.create_newBar(TracksMatrix.sectionPos, trackPos, pattern));
			}
		} else if (barsToAdd < 0){
			barsToAdd = -barsToAdd;
			for (int nn = 0, barPos=nBars-1; nn<barsToAdd; nn++, barPos--){
				JSONGateway.remove_bar(TracksMatrix.sectionPos, pattern, barPos);
			}
		}

        // Unlocked patterns outside the drums track get their master bars regenerated after a move.
        int initBarPos = JSONGateway.get_pattern_barPos(pattern);
        int finalBarPos = row;
		JSONGateway.set_pattern_barPos(pattern, row);

        if (!JSONGateway.isLocked(pattern)){
            if (trackPos != Statics.TRACK_DRUM){
                IntervalsAligner.regenMasterBarsOfMovedPattern(
                                            TracksMatrix.sectionPos, trackPos, pattern, initBarPos, finalBarPos);
            }
        }
	}

	/**
	 * Changes only the JSON; the caller removes the visual and the view.
	 */
	public static void updateJson(int col, int patternId){
		int trackPos = trackPosByCol(col);
		JSONGateway.remove_pattern_by_id(sectionPos, trackPos, patternId);
	}

	/**
	 * The text size is fitted so that the "import" cue fits in a padded cell, and then capped at
	 * 28 dp.
	 */
	private static void makeCellTVs() {
		int tspx = UtilsMeasures.autoFitTextSize_px(
                (int) (colWidth * (1f - 2f*CELL_PAD_H)),
                (int) (rowHeight * (1f - 2f*CELL_PAD_V)),
                IMPORT_CUE);
        tspx = (int) Math.min(tspx, UtilsMeasures.dp2px(CELL_TS_MAX_DP, ctx));

        cells = new TouchableCellsTrack(ctx, tspx, rowHeight, colWidth, nRows, nCols,
                                            Globals.WHITE, null);

        cells.setClient(new TouchableCellsTrack.TouchableCellsClient(){
            @Override
            public void onTouchedCell(int row, int col, String cue) {
                VisualPattern visual;
                // Paste places a locked pattern linked to copiedId at the touched row. The copy is
                // cleared before the loops are rebuilt, and the cue texts are then cleared from
                // the cells.
                if(cue.equals(PASTE_CUE)){
                    int trackPos = trackPosByCol(col);
                    JSONObject pattern = JSONGateway.create_newLockedPattern(sectionPos, trackPos, row, copiedId);
                    JSONGateway.add_pattern(sectionPos, trackPos, pattern);
                    int nBars = JSONGateway.get_final_pattern_nBars(sectionPos, trackPos, pattern);
                    addVisualPattern(row, col, nBars, JSONGateway.get_id(pattern), true, false);
                    voidCopy();
                    recreateLoopVisuals(col);
                    cells.resetText();
                } else if (cue.equals(IMPORT_CUE)){
                    FragmentTracks.importAt(row, col);
                } else if (canAddBars) {
                    visual = generatePattern(row, col);
                    if (visual != null) visual.enableTouch();
                }
            }
        });

		// The cells view covers the whole grid, nCols*colWidth by nRows*rowHeight, aligned with
		// the first column and row.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(nCols*colWidth, nRows*rowHeight);
        lp.leftMargin = snappedLefts[0];
		lp.topMargin = snappedTops[0];
		txtLayer.addView(cells, lp);
	}

	/**
	 * col indexes visibleTracks; an index outside the list throws IndexOutOfBoundsException.
	 */
	public static int trackPosByCol(int col){
		return visibleTracks.get(col).intValue();
	}

	/**
	 * Collects the visuals in this column whose JSON ids are in findDependents for patternId, and
	 * returns an empty list when there are none.
	 */
	public static ArrayList<VisualPattern> onMove(int col, int patternId){
		ArrayList<VisualPattern> out = new ArrayList<VisualPattern>();
		int trackPos = trackPosByCol(col);
		JSONArray patterns = JSONGateway.patterns(sectionPos, trackPos);
		ArrayList<Integer> idList = JSONGateway.findDependents(patterns, patternId);
		
		if (idList.size()>0){
			for (int nn = 0; nn<visuals.size(); nn++){
				if (visuals.get(nn).col==col){
					if (NumpiL.belongsTo(idList, visuals.get(nn).jsonPatternId)){
						out.add(visuals.get(nn));
					}
				}
			}
		}
		return out;
	}
	
	/**
	 * The editors receive the pattern's position in the track array, not its id; the drum track
	 * opens the drum editor and every other track opens the notes editor.
	 */
	public static void onNoteEdit(int barPos, int col, int patternId) {
		int trackPos = trackPosByCol(col);
		JSONArray patterns = JSONGateway.patterns(sectionPos, trackPos);
		int patternPos = JSONGateway.findPosById(patterns, patternId);
		String sectionName = JSONGateway.giveSectionNames()[sectionPos];

		if (trackPos==Statics.TRACK_DRUM){
			Globals.launchActivityDrums(sectionPos, trackPos, patternPos, barPos, sectionName, ActivityMain.thisActivity);
		} else {
			Globals.launchActivityNotes(sectionPos, trackPos, patternPos, barPos, sectionName, ActivityMain.thisActivity);			
		} 
	}
	
	public static void onBarEdit(int col, int patternId) {
		int trackPos = trackPosByCol(col);
		
		if (trackPos!=Statics.TRACK_DRUM){
			JSONArray patterns = JSONGateway.patterns(sectionPos, trackPos);
			int patternPos = JSONGateway.findPosById(patterns, patternId);
			String sectionName = JSONGateway.giveSectionNames()[sectionPos];
			Globals.launchFragmentBars(sectionPos, trackPos, patternPos, sectionName, "", "", "simple");
		} else {
			Globals.open_ack_dialog(FragmentTracks.thisFrag.getFragmentManager(), 
					"The Rhythm Editor is not available for drums. Please select another track.");
		}
	}

	/**
	 * The master's bar position is read before unlock_pattern runs, then passed to the aligner
	 * together with the pattern now found by id.
	 */
	public static void onUnlock(int col, int patternId) {
		int trackPos = trackPosByCol(col);
        JSONArray patterns = JSONGateway.patterns(sectionPos, trackPos);

        int patternPos = JSONGateway.findPosById(patterns, patternId);
        JSONObject masterPattern = JSONGateway.get_final(patterns, patternPos);
        int masterBarPos = JSONGateway.get_pattern_barPos(masterPattern);

        JSONGateway.unlock_pattern(sectionPos, trackPos, patternPos);

        if (trackPos != Statics.TRACK_DRUM){ // i.e. if trackPos isn't Drums

            IntervalsAligner.regenMasterBarsOfUnlockedPattern(
                                    sectionPos, trackPos,
                                    JSONGateway.findReallyById(patterns, patternId), masterBarPos);

        }

	}

	/**
	 * Remembers the pattern to paste and writes the paste cue into every starting row of this
	 * column where the whole pattern fits. Example: nRows 8 and nBars 3 test rows 0 to 5.
	 */
	public static void onCopy(int col, int patternId) {
        int trackPos = trackPosByCol(col);
		JSONArray patterns = JSONGateway.patterns(sectionPos, trackPos);
        copiedId = patternId;

		JSONObject pattern = JSONGateway.findReallyById(patterns, copiedId);
		int nBars = JSONGateway.get_final_pattern_nBars(pattern, patterns);
        ArrayList<Integer> rows = new ArrayList<Integer>();

		for (int nn = 0; nn<(nRows-nBars+1); nn++){
            if (theresSpace(nn, col, nBars)) rows.add(nn);
		}
		
		cells.setText(rows, col, PASTE_CUE);
        recreateLoopVisuals(col);

	}

	/**
	 * && binds tighter than ||, so drum imports are offered only in column 0 and other imports in
	 * every other column; each column that qualifies gets its own setText call.
	 */
	public static void onImport(int nBars, boolean isDrums){
        for (int jj=0; jj<nCols; jj++){
            if (isDrums && (jj==0) || !isDrums && (jj!=0)){
                ArrayList<Integer[]> pairs_list = new ArrayList<Integer[]>();
                for (int nn=0; nn<(nRows-nBars+1); nn++){
                    if (theresSpace(nn, jj, nBars)) {
                        pairs_list.add(new Integer[]{nn,jj});
                    }
                }
                cells.setText(pairs_list, IMPORT_CUE);
            }
        }
	}

    /**
     * Example: a 5-bar pattern at bar 4 split at 2 keeps bars 0–1 at bars 4–5, and a new pattern
     * at bar 6 takes bars 2–4. Each dependent of the original gets a new locked copy linked to the
     * new pattern, at its own position plus splitPos. The tail bars are copied out before the
     * original's bar list is replaced.
     */
    public static void onSplit(int col, int patternId, int splitPos){
        int trackPos = trackPosByCol(col);
        JSONArray patterns = JSONGateway.patterns(sectionPos, trackPos);
        JSONObject pattern = JSONGateway.findReallyById(patterns, patternId);

        int barPos = JSONGateway.get_pattern_barPos(pattern);
        JSONArray bars = JSONGateway.get_pattern_bars(pattern);
        int nBars = bars.length();
        int newBarPos = barPos + splitPos;
        JSONObject newPattern = JSONGateway.createNewPattern(sectionPos, trackPos, newBarPos);

        for (int nn=splitPos; nn<nBars; nn++){
            JSONObject bar = JSONGateway.findByPos(bars, nn);
            JSONGateway.add_bar(newPattern, bar);
        }
        JSONGateway.add_pattern(sectionPos, trackPos, newPattern);

        ArrayList<Integer> idList = JSONGateway.findDependents(patterns, patternId);
        int linkedTo = JSONGateway.get_id(newPattern);
        JSONObject dependent;
        for (int nn=0; nn<idList.size(); nn++){
            dependent = JSONGateway.findReallyById(patterns, idList.get(nn).intValue());
            newBarPos = JSONGateway.get_pattern_barPos(dependent) + splitPos;
            JSONObject newDependent = JSONGateway.create_newLockedPattern(sectionPos, trackPos, newBarPos, linkedTo);
            JSONGateway.add_pattern(sectionPos, trackPos, newDependent);
        }

        JSONArray shortenedBars = new JSONArray();
        for (int nn=0; nn<splitPos; nn++){
            JSONObject bar = JSONGateway.findByPos(bars, nn);
            shortenedBars.put(bar);
        }
        JSONGateway.set_pattern_bars(pattern, shortenedBars);

        FragmentTracks.recreate();
    }

    public static void onJoin(int col, int patternId){
        /**
         * This function will merge two consecutive patterns if all their dependents are contiguous.
         * This has to be the case for any kind of join to be permissible.
         * */

        int trackPos = trackPosByCol(col);
        JSONArray patterns = JSONGateway.patterns(sectionPos, trackPos);
        JSONObject pattern = JSONGateway.findReallyById(patterns, patternId);
        int barPos = JSONGateway.get_pattern_barPos(pattern);
        JSONArray bars = JSONGateway.get_pattern_bars(pattern);
        JSONObject prevPattern = null;

        boolean okToJoin = false;
        int wantedDiff;
        ArrayList<Integer> fstDependentIds = null, sndDependentIds = null;

        int prevPatternId = 0;
        // Looks for an unlocked pattern that ends exactly where this one starts: a 3-bar pattern
        // at bar 2 ends at 5, matching barPos 5. Only the first match is checked because of the
        // break; if none is found, okToJoin stays false and the warning is shown.
        for (int nn = 0; nn<patterns.length(); nn++) {
            prevPattern = JSONGateway.findByPos(patterns, nn);
            if (!JSONGateway.isLocked(prevPattern)){
                int prevBarPos = JSONGateway.get_pattern_barPos(prevPattern);
                if (JSONGateway.get_pattern_nBars(prevPattern) + prevBarPos == barPos){

                    // wantedDiff equals the first pattern's length, so each copy of the second
                    // must sit exactly that far after a copy of the first.
                    wantedDiff = barPos - prevBarPos;
                    prevPatternId = JSONGateway.get_id(prevPattern);

                    fstDependentIds = JSONGateway.findDependents(patterns, prevPatternId);
                    sndDependentIds = JSONGateway.findDependents(patterns, patternId);

                    // Checks both directions: with wantedDiff 3, copies of the first at 10 and 20
                    // need copies of the second at 13 and 23, and no copy of the second may lack a
                    // partner.
                    okToJoin = checkDependentsOfFirst(
                                patterns, fstDependentIds, sndDependentIds, wantedDiff);

                    Log.d("join", "checkDependentsOfFirst ---> " + Boolean.toString(okToJoin));

                    if (okToJoin){
                        okToJoin = checkDependentsOfSecond(
                                    patterns, fstDependentIds, sndDependentIds, wantedDiff);

                        Log.d("join", "checkDependentsOfSecond ---> " + Boolean.toString(okToJoin));

                    }

                    break;
                }
            }
        }

        if (okToJoin){
            // The second pattern's bars are appended to the first's bar array, and then the second
            // pattern is removed.
            JSONArray prevBars = JSONGateway.get_pattern_bars(prevPattern);
            for (int jj = 0; jj<bars.length(); jj++) {
                prevBars.put(JSONGateway.findByPos(bars, jj));
            }

            JSONGateway.remove_pattern_by_id(sectionPos, trackPos, patternId);

            if (fstDependentIds != null) {

                // The positions of the first pattern's copies are saved before removal, because
                // findReallyById can only find them while they still exist.
                ArrayList<Integer> fstBarPos = new ArrayList<Integer>();
                for (int id : fstDependentIds) {
                    JSONObject fstDependent = JSONGateway.findReallyById(patterns, id);
                    fstBarPos.add(JSONGateway.get_pattern_barPos(fstDependent));
                }

                for (int id : fstDependentIds) {
                    JSONGateway.remove_pattern_by_id(sectionPos, trackPos, id);
                }

                for (int id : sndDependentIds) {
                    JSONGateway.remove_pattern_by_id(sectionPos, trackPos, id);
                }

                // The copies are rebuilt at their old positions, linked to the first pattern,
                // which now holds the bars of both.
                for (int nn = 0; nn < fstDependentIds.size(); nn++) {
                    JSONObject newDependent =
                            JSONGateway.create_newLockedPattern(sectionPos, trackPos, fstBarPos.get(nn).intValue(), prevPatternId);
                    JSONGateway.add_pattern(sectionPos, trackPos, newDependent);
                }
            }

            recreateLoopVisuals(col);
            FragmentTracks.recreate();

        } else {
            DialogOneBtn dlg = new DialogOneBtn();
            dlg.setTitle("Warning");
            dlg.setMsg("The two items cannot be joined because some of their copies are not contiguous.");
            dlg.setPosLab("Close");
            dlg.show(FragmentTracks.thisFrag.getFragmentManager(),"");
        }

    }

    /**
     * For each copy of the first pattern, looks for a copy of the second exactly wantedDiff bars
     * later and stops at the first failure; an empty first list returns true.
     */
    private static boolean checkDependentsOfFirst(JSONArray patterns,
                                                  ArrayList<Integer> fstDependentIds, ArrayList<Integer> sndDependentIds,
                                                  int wantedDiff) {
        boolean ok = true;
        for (int fstId : fstDependentIds) {
            JSONObject fstDependent = JSONGateway.findReallyById(patterns, fstId);
            int sndBarPos;
            int fstBarPos = JSONGateway.get_pattern_barPos(fstDependent);
            ok = false;
            for (int sndId : sndDependentIds) {
                JSONObject sndDependent = JSONGateway.findReallyById(patterns, sndId);
                sndBarPos = JSONGateway.get_pattern_barPos(sndDependent);
                if ((sndBarPos - fstBarPos) == wantedDiff) {
                    ok = true;
                    break;
                }
            }
            if (!ok) {
                break;
            }
        }
        return ok;
    }

    /**
     * Mirror check: each copy of the second must have a copy of the first wantedDiff bars earlier;
     * an empty second list returns true.
     */
    private static boolean checkDependentsOfSecond(JSONArray patterns,
                                                   ArrayList<Integer> fstDependentIds, ArrayList<Integer> sndDependentIds,
                                                   int wantedDiff) {
        boolean ok = true;
        for (int sndId : sndDependentIds) {
            JSONObject sndDependent = JSONGateway.findReallyById(patterns, sndId);
            int fstBarPos;
            int sndBarPos = JSONGateway.get_pattern_barPos(sndDependent);
            ok = false;
            for (int fstId : fstDependentIds) {
                JSONObject fstDependent = JSONGateway.findReallyById(patterns, fstId);
                fstBarPos = JSONGateway.get_pattern_barPos(fstDependent);
                if ((sndBarPos - fstBarPos) == wantedDiff) {
                    ok = true;
                    break;
                }
            }
            if (!ok) {
                break;
            }
        }
        return ok;
    }

    /**
     * A pattern is deleted only when no pattern links to it; the visual leaves the list, the JSON
     * and visLayer. Loops are rebuilt in both branches.
     */
    public static void onDelete(int col, int patternId, VisualPattern visual){

        int trackPos = trackPosByCol(col);
		JSONArray patterns = JSONGateway.patterns(sectionPos, trackPos);
		int patternPos = JSONGateway.findPosById(patterns, patternId);
		
		if (JSONGateway.patternHasDependents(sectionPos, trackPos, patternPos)==false){
			removeVisual(visual);
			updateJson(col, patternId);
			visLayer.removeView(visual);
		} else {
            DialogOneBtn dlg = new DialogOneBtn();
            dlg.setMsg(WARNING_PATTERN_UNDELETABLE);
            dlg.setPosLab("Close");
            dlg.show(FragmentTracks.thisFrag.getFragmentManager(), "");
		}

        recreateLoopVisuals(col);

	}
	
	/**
	 * Tests nBars consecutive rows from row against every visual; nBars 0 returns true.
	 */
	private static boolean theresSpace(int row, int col, int nBars){
		for (int nn = 0; nn<nBars; nn++){
			if (cellIsFree(row+nn, col) == false){
				return false;
			}
		}
		return true;
	}
	
	public static void voidCopy(){
		copiedId = -1;
	}

	/**
	 * canAddBars, the background and the colours all follow FragmentTracks.onClickAction, so call
	 * this after that action changes.
	 */
	static void syncToAction (){
		syncCanAddBars();
		syncBackgroundToAction();
		syncVisualsToAction();
	}

	
	static void syncCanAddBars(){
		
		if (FragmentTracks.onClickAction == FragmentTracks.ClickAction.MOVE){
			canAddBars = true;
		} else {
			canAddBars = false;
		}
		
	}
	
	static void syncBackgroundToAction(){
		
		if (FragmentTracks.onClickAction == FragmentTracks.ClickAction.MOVE){
			bgLayer.setVisibility(View.VISIBLE);
		} else {
			bgLayer.setVisibility(View.INVISIBLE);			
		}
		
	}

    /**
     * Looped is tested first because loop copies are also created locked, and they must take the
     * looped colour.
     */
    private static void assignColorScheme(VisualPattern v, String unlocked, String locked, String looped){
        if (v.isLoop){
            colorizeVisual(v, looped);
        } else if (v.isLocked){
            colorizeVisual(v, locked);
        } else {
            colorizeVisual(v, unlocked);
        }
    }

    /**
     * A colour name not listed here leaves the visual's colour unchanged.
     */
    private static void colorizeVisual(VisualPattern v, String color){
        if (color.equals("green")){
            v.setGreen();
        } else if (color.equals("red")){
            v.setRed();
        } else if (color.equals("blue")){
            v.setBlue();
        } else if (color.equals("gray")){
            v.setGray();
        }
    }
	
	/**
	 * Only UNLOCK (locked shown red), DELETE (all non-loop shown red) and JOIN (unlocked shown
	 * red) differ from the default; an action not listed leaves the colours unchanged.
	 */
	static void syncVisualsToAction(){
		
		switch(FragmentTracks.onClickAction){
		
		case MOVE:
			for (VisualPattern pattern : visuals) assignColorScheme(pattern, "green", "blue", "gray"); 
			break;
		case EDIT_NOTES:
			for (VisualPattern pattern : visuals) assignColorScheme(pattern, "green", "blue", "gray");
			break;
		case EDIT_RHY:
			for (VisualPattern pattern : visuals) assignColorScheme(pattern, "green", "blue", "gray");
			break;
		case COPY:
			for (VisualPattern pattern : visuals) assignColorScheme(pattern, "green", "blue", "gray");
			break;
		case UNLOCK:
			for (VisualPattern pattern : visuals) assignColorScheme(pattern, "green", "red", "gray");
			break;
		case DELETE:
			for (VisualPattern pattern : visuals) assignColorScheme(pattern, "red", "red", "gray");
			break;
        case JOIN:
            for (VisualPattern pattern : visuals) assignColorScheme(pattern, "red", "blue", "gray");
            break;
        case SAVE_PRESET:
            for (VisualPattern pattern : visuals) assignColorScheme(pattern, "green", "blue", "gray");
            break;
		}
	}

	/**
	 * Creates an unlocked one-bar pattern at the touched row, or returns null when a visual
	 * already covers the cell.
	 */
	private static VisualPattern generatePattern(int row, int col) {
        VisualPattern pattern = null;
		if (cellIsFree(row, col)){
			int barPos = row;
			int trackPos = trackPosByCol(col);
			JSONObject pattern_json = JSONGateway.createNewPattern(TracksMatrix.sectionPos, trackPos, barPos);
			JSONGateway.add_bar(pattern_json, JSONGateway.create_newBar(TracksMatrix.sectionPos, trackPos, pattern_json));
			JSONGateway.add_pattern(sectionPos, trackPos, pattern_json);
			pattern = addVisualPattern(row, col, 1, JSONGateway.get_id(pattern_json), false, false);
		}
        return pattern;
	}

	/**
	 * Skips the visual with the given visualId, so a check can ignore that visual's own cells.
	 */
	public static boolean cellIsFree(int row, int col, int visualId) {
		for (int nn = 0; nn<visuals.size(); nn++){
            if (visuals.get(nn).visualId!=visualId){
                if (visuals.get(nn).occupiesCell(row, col)){
                    return false;
                }
            }
		}
		return true;
	}

	public static boolean cellIsFree(int row, int col) {
		for (int nn = 0; nn<visuals.size(); nn++){
			if (visuals.get(nn).occupiesCell(row, col)){
				return false;
			}
		}
		return true;
	}

    /**
     * Returns the list object given to create, not a copy.
     */
    public static ArrayList<Integer> visibleTracks() {
        return visibleTracks;
    }

    public static void removeVisual(VisualPattern visual) {
        visuals.remove(visual);
    }

    /**
     * Removes only the first visual matching both the id and the column, and detaches it from
     * loopedLayer, where loop copies are meant to live.
     */
    public static void removeVisualById(int patternId, int col) {
        for (int nn = 0; nn<visuals.size(); nn++){
            if ((visuals.get(nn).jsonPatternId==patternId) && (visuals.get(nn).col==col)){
                loopedLayer.removeView(visuals.get(nn));
                visuals.remove(nn);
                break;
            }
        }
    }

}
