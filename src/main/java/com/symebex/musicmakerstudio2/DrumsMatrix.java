/*
 * Builds and edits a two-bar drum step grid, where each row is one 24-tick step and each column is
 * one drum interval id. create must run first: it loads the section's bars, derives the row count,
 * lock flags and the interval and pressed matrices, then calls onZoomChanged to rebuild every view
 * from that state. Touches on the TouchableCells overlay toggle matPressed, add or remove a Button
 * marker, and call updateJson to rewrite the touched bar's notes. All state is static, so only one
 * grid exists at a time and each create call replaces it.
 */
package com.symebex.musicmakerstudio2;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.symebex.mms.BarSequencer;
import com.symebex.mms.IntervalsAligner;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.Player;
import com.symebex.mms.Routing;
import com.symebex.mms.Statics;
import com.symebex.mms.TouchableCells;
import com.symebex.mms.TouchableCells.TouchableCellsClient;
import com.symebex.utils.Align;
import com.symebex.utils.FileGateway;
import com.symebex.utils.MyTextView3;
import com.symebex.utils.Numpi;
import com.symebex.utils.NumpiL;
import com.symebex.utils.UtilsMeasures;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class DrumsMatrix.
 */
public class DrumsMatrix {
	
	/** The Constant MIN_TSDP. */
	private static final int	MIN_TSDP = 12;
	
	/** The Constant MAX_TSDP. */
	private static final int	MAX_TSDP = 30;
	private static Context ctx;
	private static RelativeLayout container;
	private static int notesPaneWidth, beatsbarWidth, sectionBarPos;
	private static FragmentManager fm;
	public static RelativeLayout bgLayer, visLayer, txtLayer;
	static int nRowsPerBar;
	static int nBars;
	private static int barTicks, nRows, nCols, beatsTspx;
	/**
	 * Every row holds the same interval ids in the same column order, copied from visibleCols by
	 * notes_2_matIntervals.
	 */
	private static int[][] matIntervals;// chessboard of intervals 
	/**
	 * True where a hit exists at that step and drum; indexed [row][col] and sized nRows by nCols.
	 */
	private static boolean[][] matPressed;
	/**
	 * Keyed by cellId; holds markers of unlocked cells only, so an occupied press can find and
	 * remove its view.
	 */
	private static HashMap<Integer, Button>	btnsMap;
	private final static int N_AUTO_PROGRAMMED_VOICES = 3;
	static int rowHeight;
	private static int maxCols;
	private static final int HIT_VELOCITY = 127;
	private static TouchableCells cells;
	static ArrayList<Integer> visibleCols;
	static int colWidth;
	/**
	 * barsLocked is indexed by bar position within the section (0 for sectionBarPos); enabledBtns
	 * has four flags set by enableBtns.
	 */
	static boolean [] barsLocked, enabledBtns;
	private static int cellsTspx;
	private final static int COL_BORDER_BEATS = Color.parseColor("#aaaaaa");
	private final static float[] CELL_PADDING = { 0.3f, 0.4f, 0.3f, 0.4f }, 
			BEATS_PADDING = { 0.1f, 0.25f, 0.1f, 0.25f };
	private final static int VISUAL_LOCKED = R.drawable.pattern_gray, 
			VISUAL_UNLOCKED = R.drawable.pattern_red;
	private final static int COLOR_BTN_UP = Color.LTGRAY;
	private final static int N_BARS = 2000;
	private static String WARNING_LOCKED_BAR = "This bar is locked and cannot be modified. You can unlock this bar from the Tracks Editor.";

	
	/**
	 * Creates the matrix.
	 *
	 * @param layerBG the container layout
	 * @param fm the fm
	 * @param availableWidth the available width
	 * @param sectionPos the section pos
	 * @param trackPos the track pos
	 * @param sectionBarPos the section bar pos
	 * @param visibleCols the visible cols
	 * @param maxCols the max cols
	 * @param zoom the zoom
	 * @return the number of bars
	 */
	static int create(RelativeLayout layerBG, FragmentManager fm,
			int availableWidth,
			int sectionPos, int trackPos, int sectionBarPos, 
			ArrayList<Integer> visibleCols, int maxCols,
			float zoom){
		// The steps below must keep their order: nBars feeds getBarsLocked and init, init sets
		// nRows for createChessBoard, and createChessBoard sets nCols before colWidth is divided
		// by it.
		DrumsMatrix.container = layerBG;
		DrumsMatrix.sectionBarPos = sectionBarPos;
		DrumsMatrix.fm = fm;
		DrumsMatrix.maxCols = maxCols;
		rowHeight = (int) (ActivityMain.cellHeightPx * zoom);
		DrumsMatrix.visibleCols = visibleCols;
		ctx = layerBG.getContext();
		
		nBars = 0;
		ArrayList<JSONObject> bars = new ArrayList<JSONObject>();
		// Asks for the range sectionBarPos to sectionBarPos + 1, so a regular section yields two
		// bars.
		bars = IntervalsAligner.getFinalsNotNull(sectionPos, trackPos, sectionBarPos, sectionBarPos + 2 -1);
		nBars = bars.size();// the output should be 2 for regular sections
		
		barsLocked = getBarsLocked();
		enableBtns();
		init();

		createChessBoard(bars);
		beatsbarWidth = (int) UtilsMeasures.dp2hpx(45, ctx);
		notesPaneWidth = availableWidth - beatsbarWidth;
		// Integer division leaves any remainder unused at the right edge; for example a 960 px
		// pane with 3 columns gives 320 px columns.
		colWidth = (int)(notesPaneWidth / (float)nCols);
		// snappedTops holds one more entry than there are rows, so its last value is the grid's
		// total height, used by createLayers.
		snappedTops = new int [nRows + 1];
		snappedLefts = new int [nCols];
		snappedTops[0] = 0;

		for(int col = 0 ; col < nCols ; col++){
			snappedLefts[col] = colWidth * col + beatsbarWidth;
		}
		// Builds all views for the first time; zoom changes later re-enter here.
		onZoomChanged(zoom);
		
		return nBars;
	}

	/**
	 * Calc TS.
	 */
	private static void calcTspx(){
		
		// Fits the sample "MT" into a cell minus its padding: horizontal padding of 0.3 + 0.3
		// leaves 40% of colWidth, vertical 0.4 + 0.4 leaves 20% of rowHeight.
		cellsTspx = 
				UtilsMeasures.autoFitTextSize_px(
						(int)(colWidth * (1 - CELL_PADDING[0] - CELL_PADDING[2])), 
						(int)(rowHeight * (1 - CELL_PADDING[1] - CELL_PADDING[3])), 
						"MT");
		// Beat labels are fitted to the sample "4/4" and clamped between MIN_TSDP and MAX_TSDP dp.
		beatsTspx =(int)
				UtilsMeasures.autoFitTS_px_minmax_dp(
						beatsbarWidth, rowHeight, 
						CELL_PADDING[0], CELL_PADDING[1], CELL_PADDING[2], CELL_PADDING[3], 
						MIN_TSDP, MAX_TSDP,  
						"4/4",
						ctx);
		
	}

	private static void init() {
		// One row per 24 ticks; for example, if barTicks is 384, each bar has 16 rows.
		nRowsPerBar = JSONGateway.barTicks() / 24;
		nRows = nBars * nRowsPerBar;
		barTicks = JSONGateway.barTicks();
		btnsMap = new HashMap<Integer, Button>();
	}

	/**
	 * Gets the bars locked.
	 *
	 * @return the bars locked
	 */
	private static boolean[] getBarsLocked(){
		boolean[] barsLocked = new boolean [nBars];
		int nn = 0;
		// ll walks absolute bar positions, while nn is the zero-based slot within the section.
		for(int ll = sectionBarPos ; ll < sectionBarPos + nBars ; ll ++){
			barsLocked[nn ++] = BarSequencer.isFinalOfLocked(ll);
		}
		return barsLocked;
	}

	/**
	 * Creates the layers.
	 */
	private static void createLayers(Context ctx) {
		
		// bgLayer spans the notes pane only, starting right of the beats bar because
		// snappedLefts[0] equals beatsbarWidth.
		LayoutParams params = new LayoutParams(notesPaneWidth, snappedTops[snappedTops.length - 1]);
		params.leftMargin = snappedLefts[0];
		params.topMargin = snappedTops[0];
		bgLayer = new RelativeLayout(ctx);
		container.addView(bgLayer, params);
		bgLayer.setBackgroundColor(COLOR_BTN_UP);
		
		params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Added after bgLayer and before txtLayer, so the markers draw above the background and
		// below the touch overlay that receives touches.
		visLayer = new RelativeLayout(ctx);
		container.addView(visLayer, params);
		params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		txtLayer = new RelativeLayout(ctx);
		container.addView(txtLayer, params);
	}
	

	
	/**
	 * Cell id.
	 *
	 * @param row the row
	 * @param col the col
	 * @return the int
	 */
	private static int cellId(int row, int col){
		// Gives each cell a distinct key while col is below maxCols; for example maxCols 8, row 3,
		// col 2 gives 26.
		return maxCols * row + col;
	}
	
	/**
	 * Fill cell.
	 *
	 * @param row the row
	 * @param col the col
	 * @param locked the locked
	 */
	private static void fillCell(int row, int col, boolean locked){
		Button btn = new Button(ctx);
		LayoutParams params = new LayoutParams(
				colWidth, rowHeight);
		params.leftMargin = snappedLefts[col];
		params.topMargin = snappedTops[row];
		// Locked markers use the gray pattern and are not stored in btnsMap, so they cannot be
		// removed by a press.
		if(locked)
			btn.setBackgroundResource(VISUAL_LOCKED);
		else
			btn.setBackgroundResource(VISUAL_UNLOCKED);
		visLayer.addView(btn, params);
		
		if(!locked)
			btnsMap.put(cellId(row, col), btn);
	}
	
	/**
	 * Update visual size.
	 *
	 * @param zoom the zoom
	 */
	static void onZoomChanged(float zoom) {
		
		// Recomputes every row top from the new height; with rowHeight 40, row 3 starts at 120.
		rowHeight = (int) (ActivityMain.cellHeightPx * zoom);
		
		for(int row = 1 ; row < nRows + 1; row ++){
			snappedTops[row] = snappedTops[row - 1] + rowHeight;
		}
		
		// All views are torn down and rebuilt in this order, so matPressed, not the old views, is
		// what carries the grid's state across a zoom.
		container.removeAllViews();
		calcTspx();
		createLayers(ctx);// will refresh layers and clear
		makeCells();
		createBeatsMarks(ctx);
		syncBtns();
		
	}
	
	/**
	 * Make cells.
	 */
	private static void makeCells(){
		int N = visibleCols.size();
		String colTxt[] = new String[N];
		final Paint		paint		= new Paint();
		paint.setTextSize(cellsTspx);
		paint.setColor(Globals.ALMOST_BLACK);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		
		for(int nn = 0 ; nn < N ; nn ++){
			// Column headers are short drum names looked up through the drum id of each visible
			// interval.
			colTxt[nn] = 
					Routing.timbri_drums_short[Routing.drumId(visibleCols.get(nn))];
		}
		
		cells = new TouchableCells(ctx, paint, 
	             rowHeight, colWidth,
	             nRows, nCols, colTxt);
		cells.setClient(new TouchableCellsClient() {
			@Override
			public void onTouchedCell(int row, int col, String txt) {
				// Locked bars are refused in both branches before anything changes, so their notes
				// and markers stay as they are.
				if(matPressed[row][col]){// occupied cell
					Log.d("touch", "onTouchedCell: cells was occupied when pressed");
					if(rowBelongsToLockedBar(row)){
						Globals.open_ack_dialog(fm, WARNING_LOCKED_BAR);
						return;
					}
					onOccupiedCellPressed(btnsMap.get(cellId(row, col)), row, col);
				} else {
					boolean locked = rowBelongsToLockedBar(row);
					if(!locked){
						play(row, col);
						fillCell(row, col, false);
					}
					else {
						Globals.open_ack_dialog(fm, WARNING_LOCKED_BAR);
						return;
					}
					Log.d("touch", "onTouchedCell: cells was empty when pressed");
				}
				// The toggle runs after the view change, so the updateJson that follows writes the
				// bar with the new hit state.
				matPressed[row][col] = !matPressed[row][col];
				updateJson(row);
			}
		});
		
		LayoutParams params = new LayoutParams(
				nCols * colWidth, nRows * rowHeight);
		params.leftMargin = snappedLefts[0];
		params.topMargin = snappedTops[0];
		txtLayer.addView(cells, params);
		
	}
	
	private static void colorBg(){
		Context ctx = bgLayer.getContext();
		int height = rowHeight * nRowsPerBar;
		
		for(int nn = 0 ; nn < nBars ; nn ++){
			int color = getBgColor(barsLocked[nn]);
  			View bar_chunk = new View(ctx);
  			bar_chunk.setBackgroundColor(color);
  			LayoutParams params = new LayoutParams(notesPaneWidth, height);
  			params.leftMargin = snappedLefts[0];
  			params.topMargin = snappedTops[nn * nRowsPerBar];
  			bgLayer.addView(bar_chunk, params);
		}
	}
	
	/**
	 * Gets the bg color.
	 *
	 * @param locked the locked
	 * @return the bg color
	 */
	private static int getBgColor(boolean locked){
		return locked?0xff444444:Color.BLACK;
	}

	/**
	 * Row belongs to locked bar.
	 *
	 * @param row the row
	 * @return true, if the row's bar is locked
	 */
	private static boolean rowBelongsToLockedBar(int row) {
		// Subtracting sectionBarPos turns the absolute bar returned by barOfRow back into a slot
		// in barsLocked.
		return barsLocked[barOfRow(row) - sectionBarPos];
	}

	/**
	 * Bar of row.
	 *
	 * @param row the row
	 * @return the int
	 */
	public static int barOfRow(int row){
		// With 16 rows per bar, row 20 gives floor(1.25) = 1, the second bar of the section.
		return sectionBarPos + (int)Math.floor(row / (float)nRowsPerBar);
	}
	
	/**
	 * Create beats marks.
	 */
	private static void createBeatsMarks(Context ctx) {
		
		int x = 0, y;
		int beatsPerBar = JSONGateway.beatsPerBar();
		int beatTicks = JSONGateway.beatTicks();
		int beatNum = JSONGateway.beatNum();
		int beatDen = JSONGateway.get_timesig_den();
		int row;
		
		for(int bb = 0 ; bb < nBars; bb ++){
			for(int nn = 0 ; nn < beatsPerBar ; nn ++){
				// Converts the beat's tick offset into a row; with beatTicks 96, beat 1 of bar 0
				// lands on row 4.
				row = nRowsPerBar * bb + beatTicks * nn / 24;
				y = row * rowHeight;
				RelativeLayout beatRL = new RelativeLayout(ctx);
				LayoutParams params = new LayoutParams(
						beatsbarWidth, rowHeight);
				params.leftMargin = x;
				params.topMargin = y;
				container.addView(beatRL, params);
				// The label reads nn * beatNum + 1 over the time signature denominator, drawn in
				// the left beats bar since x stays 0.
				MyTextView3 tv = new MyTextView3(
						Integer.toString(nn * beatNum + 1) + "/" + beatDen,
						beatRL, beatsbarWidth, rowHeight,
						0, 0, Align.CENTER_CENTER,
						BEATS_PADDING[0], BEATS_PADDING[1], BEATS_PADDING[2], BEATS_PADDING[3],
						new float[] { beatsTspx });
				tv.setTextColor(Color.WHITE);
				tv.setBorderColor(COL_BORDER_BEATS);
			}
		}
	}
	
	/**
	 * On occupied cell pressed.
	 *
	 * @param btn the btn
	 * @param row the row
	 * @param col the col
	 */
	private static void onOccupiedCellPressed(Button btn, int row, int col){
		// Removes only the marker view; the matPressed toggle happens in the caller after this
		// returns.
		visLayer.removeView( btn);
		updateJson(row);
	}
	
	/**
	 * Play.
	 *
	 * @param row the row
	 * @param col the col
	 */
	static void play(int row, int col){
		// Each press overwrites the same scratch MIDI file, holding one hit of the cell's drum at
		// velocity 127, and then plays it.
		File file = FileGateway.internalFileMakeFolder(ctx, "tmp", "onpress.mid");
		int timbroId = matIntervals[row][col];
		try {
			Statics.midifyByDrumId(Routing.drumId(timbroId), file, HIT_VELOCITY);
			Uri uri = Uri.fromFile(file);
			
			Player.play(ctx, uri);

		} catch (IOException e) {
			// A failed write or play is only printed; the cell is still filled and toggled by the
			// caller.
			e.printStackTrace();
		}
	}
	
	static int[] snappedTops, snappedLefts;
	
	/**
	 * Update json.
	 *
	 * @param row the row
	 */
	public static void updateJson(int row){// assuming matPressed is up to date
		

		int[] visibleDrums = new int[nCols];
		for(int nn = 0 ; nn < nCols ; nn ++){
			// Any row gives the visible drum list, because every row of matIntervals is identical.
			visibleDrums[nn] = matIntervals[0][nn];//JSON is updated for each bar separately, so all columns have to be checked
		}
		
		// Only the bar holding the touched row is rewritten; its rows run from bb * nRowsPerBar up
		// to the next bar's first row.
		int bb = row / nRowsPerBar;
		JSONObject bar = BarSequencer.getBar(sectionBarPos + bb);
		
		JSONArray newNotes = new JSONArray();
		JSONObject newNote;
		int start;
		String interval;
		int duration = 24;
		
		for(int i = bb * nRowsPerBar ; 
				i < (bb + 1) * nRowsPerBar; i ++){
			start = (24 * i);
			// Makes start relative to the bar: with barTicks 384, row 20 gives 480 % 384 = 96.
			start = start % barTicks;
			
			for(int jj = 0 ; jj < nCols ; jj ++){
				if(matPressed[i][jj]){
					interval = Integer.toString(matIntervals[i][jj]);
					newNote = JSONGateway.create_newNote(bar, start, duration, interval);
					newNotes.put(newNote);
					
				}
			}
		}
		// Old notes whose interval is not a visible column are carried over, so drums hidden from
		// the grid keep their hits while visible ones are fully replaced.
		JSONArray old_notes = JSONGateway.notes(bar);
		if(old_notes != null){
			for(int nn = 0 ; nn < old_notes.length() ; nn ++){
				JSONObject oldNote = JSONGateway.findByPos(old_notes, nn);
				if(!Numpi.belongsTo(
						visibleDrums,
						Integer.parseInt(JSONGateway.get_note_interval(oldNote)))){
					newNotes.put(oldNote);
				}
			}
		}
		JSONGateway.set_bar_notes(bar, newNotes);

		
		
	}

	/**
	 * Creates the chess board.
	 *
	 * @param bars the bars
	 */
	private static void createChessBoard(
			ArrayList<JSONObject> bars) {
		// Notes of every bar are pooled first so the column list can be built from all intervals
		// in the section.
		JSONArray allNotes = new JSONArray();
		JSONObject bar;
		JSONArray notes;
		
		for(int bb = 0 ; 
				bb < nBars ; bb ++){
			bar = bars.get(bb);
			notes = JSONGateway.notes(bar);
			if(notes != null){
				for(int nn = 0 ; nn < notes.length() ; nn ++){
					allNotes.put(JSONGateway.findByPos(notes, nn));
				}
			}
		}
		
		matIntervals = notes_2_matIntervals(allNotes);
		
		matPressed = new boolean[nRows][nCols];
		for(int bb = 0 ; 
				bb < nBars ; bb ++){
			bar = bars.get(bb);
			notes = JSONGateway.notes(bar);
			notes_2_matPressed(notes, bb);
		}
	}
	
	/**
	 * Notes_2_mat pressed.
	 *
	 * @param notes the notes
	 * @param bar the bar index within the section
	 */
	public static void notes_2_matPressed(JSONArray notes, int bar){
		int barValue = JSONGateway.barTicks();
		JSONObject note;
		int start, nn, jj, timbroId;
		if(notes != null){
		for(int ll = 0 ; ll < notes.length() ; ll ++){
			note = JSONGateway.findByPos(notes, ll);
			// Makes start absolute across the section; integer division then snaps it down to a
			// row, so a start of 100 in bar 1 with barTicks 384 gives 484 / 24 = row 20.
			start = JSONGateway.start(note) + bar * barValue;
			timbroId = Integer.parseInt(JSONGateway.get_note_interval(note));
			nn = start / 24;
			jj = Numpi.findFirstEqualTo(matIntervals[nn], timbroId);
			// A note whose interval has no column, where findFirstEqualTo returns a negative
			// value, leaves no mark.
			if(jj >= 0)
				matPressed[nn]
						[jj] = true;
		}
		}
	}
	
	
	/**
	 * Notes_2_mat intervals.
	 *
	 * @param notes the notes
	 * @return the int[][]
	 */
	private static int[][] notes_2_matIntervals(JSONArray notes) {
		// An empty visibleCols means automatic columns: every distinct interval found in the
		// notes, padded with default drums.
		if(visibleCols.size() == 0){// auto
		if(notes != null){
			JSONObject note;
			int timbroId;
			for(int noteIdx = 0 ; noteIdx < notes.length() ; noteIdx ++){
				note = JSONGateway.findByPos(notes, noteIdx);
				timbroId = 	Integer.parseInt(JSONGateway.get_note_interval(note));
				visibleCols.add(timbroId);
			}
			
			visibleCols = NumpiL.getUniques_i(visibleCols);
		}
		

			// Adds Routing.timbroId(0), (1), … and removes duplicates after each add until exactly
			// three columns exist; this runs only when fewer than three were found.
			if(visibleCols.size() < N_AUTO_PROGRAMMED_VOICES){
				for(int nn = 0 ; ; nn ++){
					visibleCols.add(Routing.timbroId(nn));
					visibleCols = NumpiL.getUniques_i(visibleCols);
					if(visibleCols.size() == N_AUTO_PROGRAMMED_VOICES)
						break;
				}
			}
		}
		
		// nCols is set here and nowhere else, so colWidth and every matrix width depend on this
		// call.
		nCols = visibleCols.size();
		matIntervals = new int[nRows][nCols];
		for(int nn = 0 ; nn < nRows ; nn ++){
			for(int jj = 0 ; jj < nCols ; jj ++){
				matIntervals[nn][jj] = visibleCols.get(jj);
			}
		}
		return matIntervals;
	}
	
	/**
	 * Sync button states.
	 */
	private static void syncBtns(){// assume visLayer gets refreshed
		// Recreates a marker for each pressed cell after the views are rebuilt, passing the bar's
		// lock state so locked hits show gray.
		for(int i = 0 ; i < nRows ; i ++){
			boolean locked = rowBelongsToLockedBar(i);
			for(int jj = 0 ; jj < matIntervals[0].length ; jj ++){
				if(matPressed[i][jj]){
					fillCell(i, jj, locked);
				}
			}
		}
	}


	/**
	 * Enable btns.
	 */
	private static void enableBtns() {
		// Flags whether bars exist around the section: [0] the two bars before, [1] the one bar
		// before, [2] the bar after, [3] the two bars after.
		enabledBtns = new boolean[4];
		if(BarSequencer.getBar(sectionBarPos - 2) != null &&
				BarSequencer.getBar(sectionBarPos - 1) != null)
			enabledBtns[0] = true;
		if(BarSequencer.getBar(sectionBarPos - 1) != null)
			enabledBtns[1] = true;
		if(BarSequencer.getBar(sectionBarPos + nBars) != null)
			enabledBtns[2] = true;
		if(BarSequencer.getBar(sectionBarPos + nBars + 1) != null &&
				BarSequencer.getBar(sectionBarPos + nBars) != null)
			enabledBtns[3] = true;
	}

}
