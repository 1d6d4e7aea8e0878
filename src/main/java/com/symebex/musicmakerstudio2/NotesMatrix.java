/*
 * Builds and drives a touch grid for editing one track's notes over a window of bars starting at
 * sectionBarPos, where each row is 24 ticks and each column is a voice column from ChessBoard.
 * create() loads the bars, sizes the grid, stacks background, note and text layers, then fills in
 * cells, existing notes, chord buttons and beat labels. Everything lives in static fields shared
 * by all methods, so create() must run before any other call. A touch on a cell either adds a
 * one-row note or opens a picker whose result returns through onPicked(). Note edits are written
 * into bar JSON through BarSequencer and JSONGateway, chord moves are stored as bar transactions,
 * and the screen is then rebuilt through ActivityNotes.recreate.
 */
package com.symebex.musicmakerstudio2;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.symebex.buttons.Equalizer;
import com.symebex.buttons.WidthSolver;
import com.symebex.gesture.MyScrollView;
import com.symebex.mms.BarSequencer;
import com.symebex.mms.ChordsMover;
import com.symebex.mms.IntervalsAligner;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.MidiPrograms;
import com.symebex.mms.Player;
import com.symebex.mms.Statics;
import com.symebex.music.ChordAnalyzer;
import com.symebex.music.FullNote;
import com.symebex.music.MusicConstants;
import com.symebex.music.RealNote;
import com.symebex.utils.Align;
import com.symebex.utils.DialogOneBtn;
import com.symebex.utils.FileGateway;
import com.symebex.utils.MyTextView3;
import com.symebex.utils.Numpi;
import com.symebex.utils.Printer;
import com.symebex.utils.UtilsConversions;
import com.symebex.utils.UtilsMeasures;
import com.symebex.utils.UtilsNum;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotesMatrix {

	static final int VISUAL_NOTE_LOCKED_RES = R.drawable.drum_cell_gray;
	static final int VISUAL_NOTE_RES = R.drawable.not_legato_layers;
	/**
	 * One flag per shown bar, indexed by bar offset from sectionBarPos (0 is the bar at
	 * sectionBarPos), filled by getBarsLocked().
	 */
	static boolean [] barsLocked;
	/**
	 * Four flags set by enableBtns(): whether two bars before, one bar before, one bar after and
	 * two bars after the shown window all exist.
	 */
	static boolean [] enabledBtns;
	static TouchPad touchPad;
	
	// sizes
	static int nBars;
	/**
	 * Each padding array is passed to Printer and MyTextView3 in index order 0..3; WidthSolver
	 * receives only entries 0 and 2.
	 */
	private static final float [] CELL_PADDING =   {0.25f,0.3f,0.25f,0.3f};
	private static final float [] CHORDS_PADDING = {0.10f,0.25f,0.10f,0.25f};
	private static final float [] BEATS_PADDING  = {0.10f,0.25f,0.10f,0.25f};
	
	/**
	 * colWidth is the notes pane split evenly over ChessBoard.nCols, truncated to whole pixels;
	 * rowHeight comes from ActivityMain.cellHeightPx.
	 */
	static int colWidth, rowHeight;
	static int chordsbarWidth, beatsbarWidth, notesPaneWidth;
	/**
	 * snappedTops holds the nRows+1 horizontal row edges, including the bottom one; snappedLefts
	 * holds the left x of each note column, already offset past the chord and beat bars.
	 */
	static int [] snappedLefts, snappedTops;
	/**
	 * Rows per bar is barTicks/24 because every row covers 24 ticks; with barTicks 96 there are 4
	 * rows per bar.
	 */
	private static int nRowsPerBar;
	static int nRowsPerBeat;

	
	/**
	 * The grid's parent view; the layers, scrollbar, chord buttons and beat labels are all added
	 * to it.
	 */
	private static RelativeLayout container;
	private static RelativeLayout bgLayer;
	public  static RelativeLayout visLayer;
	private static RelativeLayout txtLayer;
	
	private static View scrollbar;
	
	// store
	private static Context ctx;
	private static int trackPos;
	private static int sectionBarPos;
	private static int sectionPos;
	private static ArrayList<VisualNote>visuals;
	private static int visualId;
	/**
	 * Chords after ChordsMover.applyMoves at create time; onChordMove passes this pre-move list
	 * alongside the freshly moved one when regenerating bars.
	 */
	private static JSONArray movedChords;
	private static int cellsTspx;

	// program
	private static int rowToProgram, colToProgram; // used when over-painting a cell
	private static FullNote rootToProgram;

	private static int nRows;
	private static int barTicks;
	

	
	/**
	 * The calls below depend on their order. nBars must be known before getBarsLocked, enableBtns
	 * and init; init sets nRows, which sizes snappedTops; ChessBoard.create sets nCols, which
	 * colWidth needs. The layers must exist before the background and cells are drawn, and
	 * touchPad before the chord buttons are built.
	 */
	static void create(RelativeLayout container, MyScrollView scroll,
			int availableWidth,
			int sectionPos, int trackPos, int sectionBarPos, int nVoices) {
		NotesMatrix.container = container;
		NotesMatrix.sectionPos = sectionPos;
		NotesMatrix.trackPos = trackPos;
		NotesMatrix.sectionBarPos = sectionBarPos;
		rowHeight = ActivityMain.cellHeightPx;
		ctx = container.getContext();
		
		// make bars & init
		nBars = 0;
		ArrayList<JSONObject> bars = new ArrayList<JSONObject>();
		movedChords = ChordsMover.applyMoves(sectionPos, trackPos);
		// Requests final bars from sectionBarPos up to sectionBarPos+1; nBars is then taken from
		// however many bars actually come back.
		bars = IntervalsAligner.getFinalsNotNull_regenLocked(movedChords, sectionPos, trackPos, sectionBarPos, (sectionBarPos+2)-1);
		nBars = bars.size();
		barsLocked = getBarsLocked();
		JSONObject barPrec = null;
		if(sectionBarPos>0)
			barPrec = IntervalsAligner.getFinalsNotNull_regenLocked(movedChords, sectionPos, trackPos,sectionBarPos-1);
		enableBtns();
		ActivityNotes.reprintHeader(sectionBarPos, sectionBarPos+nBars-1);
		init();
		ChessBoard.create(sectionPos, trackPos, sectionBarPos, bars, nVoices);
		// touchPad
		touchPad = new TouchPad( container, scroll );

		
		// grid sizes (auto with ratios) //
		chordsbarWidth = WidthSolver.solve_by_scale_bound_by_pc("Cmaj", 0.8f, 0.05f,0.1f, CHORDS_PADDING[0],CHORDS_PADDING[2],ctx);
		beatsbarWidth  = WidthSolver.solve_by_scale_bound_by_pc("4/4",   0.8f, 0.05f,0.1f, BEATS_PADDING[0] ,BEATS_PADDING[2], ctx);
		// The notes pane takes whatever width the two side bars leave, each of which is sized to
		// fit a sample label ("Cmaj", "4/4").
		notesPaneWidth = availableWidth-chordsbarWidth-beatsbarWidth;
		colWidth = (int) ((float)notesPaneWidth/(float)ChessBoard.nCols);
		
		// theses sizes
		cellsTspx  = (int) Printer.calcMinTextSize(new String[]{"C#3"}   , colWidth, rowHeight, new float [] {CELL_PADDING[0],CELL_PADDING[1],CELL_PADDING[2],CELL_PADDING[3]});
		float minTsdp = Equalizer.tsdp(0.8f);
		float maxTsdp = Equalizer.tsdp(1.2f);
		cellsTspx   = (int) UtilsNum.clip(cellsTspx  , UtilsMeasures.dp2vpx(minTsdp,ctx) , UtilsMeasures.dp2vpx(maxTsdp,ctx));
		
		// snapped offsets
		snappedTops  = new int [nRows+1];
		snappedLefts = new int [ChessBoard.nCols];
		snappedTops[0] = 0;
		// Each edge is the one above plus one row height, so snappedTops[r] equals r*rowHeight.
		for(int rr=1; rr<nRows+1; rr++) {
			snappedTops[rr] = snappedTops[rr-1] + rowHeight;
		}
		for(int cc=0; cc<ChessBoard.nCols; cc++) {
			snappedLefts[cc] = cc*colWidth + chordsbarWidth + beatsbarWidth;
		}

		createLayers(ctx);
		colorBg();
		printAllCells();
		populateVisualNotes(bars,barPrec);
		makeScrollbar();
		createChordBtns();
		createBeatsMarks(ctx);
	}

	/**
	 * visuals and visualId are reset here, so notes from a previous grid do not survive a new
	 * create(). Example: barTicks 96 with 4 beats per bar gives 4 rows per bar and 1 row per beat.
	 */
	private static void init() {
		visuals = new ArrayList<VisualNote>();
		visualId = 0;
		nRowsPerBar		= JSONGateway.barTicks() / 24;
		nRows           = nBars * nRowsPerBar;
		barTicks       = JSONGateway.barTicks();
		nRowsPerBeat = nRowsPerBar / JSONGateway.beatsPerBar(); 
	}
	
	/**
	 * Bar positions are absolute (sectionBarPos+jj), while the result is indexed from 0.
	 */
	private static boolean[] getBarsLocked() {
		boolean [] barsLocked = new boolean [nBars];
		for(int nn=sectionBarPos, jj=0;nn<sectionBarPos+nBars;nn++,jj++) {
			barsLocked[jj] = BarSequencer.isFinalOfLocked(nn);
		}
		return barsLocked;
	}
	
	
	/**
	 * RelativeLayout draws later children above earlier ones, so the text cells sit on top of the
	 * note visuals, which sit on top of the bar backgrounds.
	 */
	private static void createLayers(Context ctx) {
		RelativeLayout.LayoutParams params;
		int w,h;
		
		w = ViewGroup.LayoutParams.MATCH_PARENT;
		h = ViewGroup.LayoutParams.MATCH_PARENT;
		params = new RelativeLayout.LayoutParams(w,h);
		bgLayer = new RelativeLayout(ctx); // no z index needed (added first)
		container.addView(bgLayer, params);
		
		w = ViewGroup.LayoutParams.MATCH_PARENT;
		h = ViewGroup.LayoutParams.MATCH_PARENT;
		params = new RelativeLayout.LayoutParams(w,h);
		visLayer = new RelativeLayout(ctx);
		container.addView(visLayer, params);
		
		w = ViewGroup.LayoutParams.MATCH_PARENT;
		h = ViewGroup.LayoutParams.MATCH_PARENT;
		params = new RelativeLayout.LayoutParams(w,h);
		txtLayer = new RelativeLayout(ctx);
		container.addView(txtLayer, params);
	}
	
	/**
	 * With no margins it sits at the top-left and covers the chord and beat columns for the full
	 * grid height.
	 */
	private static void makeScrollbar() {
		scrollbar = new View(container.getContext());
		int w = chordsbarWidth+beatsbarWidth;
		int h = nRows*rowHeight;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,h);
		container.addView(scrollbar,params);
	}
	
	private static void colorScrollbar(boolean enable) {
		// Enabled shows the plain background colour; disabled shows the scrollbar colour.
		int col =  enable ? COL_BACKGROUND : Globals.COL_SCROLLBAR;
		scrollbar.setBackgroundColor(col);
	}
	
	private static final int CHORD_RES_DIS = R.drawable.chord_draggable_dis;
	private static final int CHORD_RES_EN = R.drawable.chord_draggable_en;
	private static ArrayList<ChordDraggable> draggables;
	/**
	 * Walks ChessBoard.movedChords in order, adding up chord durations in ticks from the start of
	 * the list to find each chord's start time. Only chords that start inside this window get a
	 * button; the buttons are chained through prev/next, and only the draggable ones are kept in
	 * draggables.
	 */
	private static void createChordBtns() {
		draggables = new ArrayList<ChordDraggable>();

		// init
		int barStart    = sectionBarPos*barTicks;
		int barStop     = barStart+nBars*barTicks;
		int showFrom    = barStart;
		int showUntil   = barStop;
		int time        = 0;
		int nn          = 0;
		int x           = 0; 
		int tspx = (int) Printer.calcMinTextSize(new String[]{"Cmaj"},chordsbarWidth,rowHeight,new float [] {CHORDS_PADDING[0],CHORDS_PADDING[1],CHORDS_PADDING[2],CHORDS_PADDING[3]});
		
		ChordDraggable btn=null, prev; 
		boolean enableDrag;
		boolean veryFirstChord=true; // first chord in first section (no drag)
		boolean firstChordInLockedBar=true;
		for(int cc=0;cc<ChessBoard.movedChords.length();cc++) {
			JSONObject chord = JSONGateway.findByPos(ChessBoard.movedChords,cc);
			// A chord that starts before the window is skipped even if it lasts into it; its ticks
			// are still added so later start times stay correct.
			if(time<showFrom) {
				time += JSONGateway.get_chord_ticks(chord);
				continue;
			} else if(time>=showUntil) {
				break;
			}
			prev = (nn>0) ? btn : null;
			int move   = JSONGateway.get_chord_move(chord);
			// row is where the chord now sits; oriRow removes its move first. Example: time 120,
			// move 24, barStart 96 gives row 1 and oriRow 0.
			int row    = rowOfStart(time-barStart);
			int oriRow = rowOfStart(time-move-barStart);
			int barPos = barOfRow(oriRow);
			// decide drag
			if(barPos==0 && veryFirstChord) {
				enableDrag = false;
				veryFirstChord = false;
			} else if(BarSequencer.isFinalOfLocked(barPos)) {
				// Within a run of locked bars only the first chord is draggable; the flag is reset
				// only when a chord in an unlocked bar is met.
				if(firstChordInLockedBar) {
					enableDrag = true; // button in first section (though locked, it is movable)
					firstChordInLockedBar = false;
				}
				else
					enableDrag = false; // section in following locked bars (correspondent)
			} else {
				enableDrag = true; // normal
				firstChordInLockedBar = true;
			}
			// css, then create
			int res = CHORD_RES_DIS;
			int resArrowUp = R.drawable.arrow_up_dis;
			int resArrowDw = R.drawable.arrow_dw_dis;
			btn = new ChordDraggable(touchPad, container, chordsbarWidth, rowHeight, x, row, oriRow, 
					res, resArrowUp, resArrowDw, JSONGateway.get_chord_name(chord), tspx, prev, false, enableDrag, false);
			if( prev!=null ) prev.setNext(btn);
			nn++; 
			time += JSONGateway.get_chord_ticks(chord);
			if(enableDrag)
				draggables.add(btn);
		}
		// All buttons start with the disabled look until enableDraggables(true) is called.
		enableDraggables(false);
	}

	private static final int COL_BORDER_BEATS = Color.parseColor("#aaaaaa");
	/**
	 * Adds one label per beat in the beat column, at the row where that beat begins within its
	 * bar.
	 */
	private static void createBeatsMarks(Context ctx) {
		int beatsPerBar = JSONGateway.beatsPerBar();
		int beatTicks   = JSONGateway.beatTicks();
		int beatNum     = JSONGateway.beatNum();
		int beatDen     = JSONGateway.get_timesig_den();
		RelativeLayout.LayoutParams params;
		
		int tspx = (int) Printer.calcMinTextSize( new String[]{"4/4"},beatsbarWidth, rowHeight, new float[]{BEATS_PADDING[0],BEATS_PADDING[1],BEATS_PADDING[2],BEATS_PADDING[3]});
		
		// loop beats, create a relative and print inside the bounds
		for(int bb=0;bb<nBars;bb++) {
			for(int nn=0;nn<beatsPerBar;nn++) {
				// Example with 4 rows per bar and beatTicks 24: bar 1, beat 2 gives row 4 + 48/24
				// = 6.
				int row = (nRowsPerBar*bb) + ((beatTicks*nn) / 24);
				int y = topOfRow(row);
				RelativeLayout beatRL = new RelativeLayout(ctx);
				params = new RelativeLayout.LayoutParams(beatsbarWidth,rowHeight);
				params.leftMargin = chordsbarWidth;
				params.topMargin  = y;
				container.addView(beatRL,params);
				// Label is nn*beatNum+1 over the time-signature denominator; with beatNum 1 and
				// denominator 4, beat index 2 reads "3/4".
				MyTextView3 tv = new MyTextView3( Integer.toString((nn*beatNum)+1)+"/"+beatDen, beatRL,
						beatsbarWidth, rowHeight, 0,0, Align.CENTER_CENTER, BEATS_PADDING[0],BEATS_PADDING[1],BEATS_PADDING[2],BEATS_PADDING[3],
						new float[]{tspx}
						);
				tv.setTextColor(Color.WHITE);
				tv.setBorderColor(COL_BORDER_BEATS);
			}

		}
	}
	


	/**
	 * Turns each stored note into a VisualNote placed by its start tick and interval, then pairs
	 * up legato halves.
	 */
	private static void populateVisualNotes(ArrayList<JSONObject> bars, JSONObject barPrec) {
		int rowBase, row, col, start, value, noteId, legato;
		String interval;
		JSONArray notes;
		JSONObject bar, note;
		
		for(int bb=0; bb<bars.size(); bb++) {
			bar = bars.get(bb);
			notes = JSONGateway.notes( bar);
			if(notes==null) continue;
			
			rowBase = bb*nRowsPerBar;
			final int N = notes.length();
			for(int ll=0; ll<N; ll++) {
				note      = JSONGateway.findByPos(notes,ll);
				interval  = JSONGateway.get_note_interval(note);
				start     = JSONGateway.start(note);
				value     = JSONGateway.ticks(note); // duration in ticks
				noteId    = JSONGateway.get_id(note);
				legato    = JSONGateway.get_note_legato(note);
				
				// quantised rows / cols
				row = rowBase + (start/24);
				// The column is the first cell in that row whose interval string matches the
				// note's interval.
				col = Numpi.findFirstEqualTo( ChessBoard.matIntervals[row], interval );
				Log.d("debug","bb= "+bb+", ll = "+ll+", id = "+noteId+", row = "+row+", col = "+col);
				
				// Span is the duration in whole rows, truncated: 60 ticks give 2 rows.
				addVisualNote(row,col,value/24,noteId,barsLocked[bb],legato);
			}
		}
		showLegati(); // after all loaded
	}
	
	/**
	 * Each visual gets the next visualId, so ids are unique only until init() resets the counter.
	 */
	private static VisualNote addVisualNote(int row, int col, int nRowsSpan, int noteId, boolean isLocked, int legato) {
		Log.d("visual","Creating a new VisualNote");
		VisualNote v;
		v = new VisualNote(row,col,nRowsSpan,visualId,noteId,isLocked,legato);
		visuals.add(v);
		visualId++;
		return v;
	}
	
	/**
	 * Pairs each note that starts on a bar's first row and has legato 1 with any note that has
	 * legato 0, ends exactly on that row, is in the same column and shows the same full note name.
	 * All visuals must already exist, so this runs only after loading. Its cost grows with the
	 * square of the note count.
	 */
	private static void showLegati() {
		for(VisualNote post : visuals) {
			if( post.legato==1 && post.row%nRowsPerBar==0 ) {
				for(VisualNote pre : visuals) {
					if( pre.legato==0 && pre.row+pre.nRowsSpan()==post.row && pre.col==post.col 
							&& ChessBoard.matFullNames[pre.row][pre.col].equals(ChessBoard.matFullNames[post.row][post.col]) 
							)
					{
						pre.showAsPreLegato(post);
						post.showAsPostLegato(pre);
					}
				}
			}
		}
		
	}

	/**
	 * Requires createChordBtns() and makeScrollbar() to have run, since it restyles every
	 * draggable chord and also recolours the scrollbar.
	 */
	static void enableDraggables(boolean enable) {
		int res     =  enable ? CHORD_RES_EN : CHORD_RES_DIS;
		int resUp   =  enable ? R.drawable.arrow_up           : R.drawable.arrow_up_dis;
		int resDw   =  enable ? R.drawable.arrow_dw           : R.drawable.arrow_dw_dis;
		for(int nn=0; nn<draggables.size(); nn++) {
			draggables.get(nn).setBackgroundResource(res);
			draggables.get(nn).changeArrowDw(resDw);
			draggables.get(nn).changeArrowUp(resUp);
		}
		colorScrollbar(enable);
	}

	
	public static int topOfRow(int row) {
		// Works for rows outside the grid too, giving negative or beyond-bottom y values.
		return row*rowHeight + snappedTops[0];
	}
	
	public static int bottomOfRow(int row) {
		return (row+1)*rowHeight + snappedTops[0];
	}
	
	/**
	 * floor keeps negative rows in earlier bars: with 4 rows per bar, row -1 maps to
	 * sectionBarPos-1 and row 4 to sectionBarPos+1.
	 */
	public static int barOfRow(int row) {
		return sectionBarPos + (int) Math.floor( (float)row/(float)nRowsPerBar );
	}
	
	public static int rowOfTop(int top) {
		// Rounds to the nearest row edge, so a top of 1.6 row heights snaps to row 2.
		return Math.round(  (top-snappedTops[0]) / (float)rowHeight );
	}
	public static int rowOfBottom(int bottom) {
		// The bottom edge of row r is at (r+1)*rowHeight, so one row height is taken off before
		// rounding to return r.
		return Math.round(  (bottom-rowHeight-snappedTops[0]) / (float)rowHeight );
	}

	public static int rowOfStart(int start) {
		// Tick-to-row conversion with integer division, which truncates toward zero, so -12 gives
		// row 0.
		return start/24;
	}

	/** regenerates master bar
	 * @param row used to find master bar
	 * @param oriRow needed to locate actual master bar within master bar and to get original position
	 * @param prevRow previous row (if differs from :row, previous master bar is regenerated, too)*/
	public static void onChordMove(int row, int oriRow, int prevRow) {
		// A chord whose original row falls in a locked copy bar records its move in that bar's
		// master bar.
		int oriBarPos  = barOfRow(oriRow);
		if( BarSequencer.isFinalOfLocked(oriBarPos)) oriBarPos = BarSequencer.getMasterBarPos(oriBarPos);
		int oriStart   = startOfRow(oriRow);
		JSONObject bar = BarSequencer.getBar(oriBarPos);
		
		// if found change, change // NB use 24 instead of ticksPerRow(oriRow) cause chord move could be inter-beat!?
		int move = (row-oriRow)*24;
		JSONArray txs = JSONGateway.get_bar_txs(bar);
		JSONObject tx;
		boolean found = false;
		for(int tt=0;tt<txs.length();tt++) {
			tx = JSONGateway.findByPos(txs,tt);
			// A chord is matched by its original start tick within the bar, so at most one move
			// transaction is kept per original chord position.
			if(JSONGateway.txTypeChordMove(tx)&&JSONGateway.get_tx_oriStart(tx)==oriStart) {
				JSONGateway.set_tx_move(move,tx);
				found = true;
				break;
			}
		}
		if(!found) { // no change, else add tx
			JSONObject newTx = JSONGateway.make_chordMoveTx(oriStart,move);
			JSONGateway.add_tx(txs,newTx);
		}
		
		// regenerate destination master bar
		int barN = barOfRow(row);
		JSONObject    srcBar = BarSequencer.getBar(barN);
		// The instrument's low and high SPN bounds are passed on so regenerated notes stay within
		// what the track's program can play.
		int [] lohi = JSONGateway.get_lohi_spn( JSONGateway.trackInfoProgram(trackPos) );
		int loSpn = lohi[0];
		int hiSpn = lohi[1];
		JSONArray chords = JSONGateway.get_chords(sectionPos);
		JSONArray postMoveChords = ChordsMover.applyMoves(sectionPos, trackPos, chords);
		IntervalsAligner.regenerateMasterBarOnChordMove(barN,srcBar,movedChords,postMoveChords,loSpn,hiSpn);
		
		// separately regenerate previous master bar
		int prevBarN = barOfRow(prevRow);
		if(prevBarN!=barN) {
			srcBar = BarSequencer.getBar(prevBarN);
			IntervalsAligner.regenerateMasterBarOnChordMove(prevBarN,srcBar,movedChords,postMoveChords,loSpn,hiSpn);
		}
		
		// The whole screen is rebuilt so the grid shows the regenerated bars.
		ActivityNotes.recreate(-1);
	}
	

	/**
	 * Touching a cell that already holds an interval adds a one-row note there and lets it be
	 * dragged right away; touching an empty cell opens the note picker for it.
	 */
	protected static void setCellBehavior(MyTextView3 btn, final int row, final int col) {

		class SmartListener implements View.OnTouchListener  {
			private int row, col;
			SmartListener(int row, int col) {
				this.row = row;
				this.col = col;
			}
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				Log.d("ontouch","NotesMatrix: onTouch()");
				// consumed is never set, so every event is reported back as not handled.
				boolean consumed = false;
		        final int action = MotionEventCompat.getActionMasked(ev);
		        switch (action) {
		        case (MotionEvent.ACTION_DOWN):
		        	if( !ChessBoard.matIntervals[row][col].equals("") ) {
		        		Log.d("ontouch"," --- NotesMatrix.onTouch(): ACTION_DOWN");
		        		VisualNote visual = generateNote(row,col,ChessBoard.matFullNames[row][col]);
		        		if(visual!=null) {
		        			visual.enableTouch();
		        		}
		        	}
		        	else
		        		programCell(row, col);
		        case (MotionEvent.ACTION_UP):
		        case (MotionEvent.ACTION_CANCEL):
		        case (MotionEvent.ACTION_OUTSIDE):
		            break;
		        default: 
		            break;
		        }
				return consumed;
			}
		} // SmartListener
		
		btn.setOnTouchListener(new SmartListener(row,col));
	}

	/**
	 * Tick offset of a row inside its own bar: with 4 rows per bar, row 5 gives 1*24 = 24.
	 * Negative rows give negative values, so callers shift them first.
	 */
	public static int startOfRow(int row) {
		return ((row%nRowsPerBar)*24);
	}
	
	/**
	 * Opens the picker with the current chord's member names and the octaves the track's program
	 * can reach, and stores row, column and chord root for onPicked().
	 */
	private static void programCell(int row, int col) {
		DialogPickerNote picker = new DialogPickerNote();
		String chordName = ChessBoard.chordNames[row];
		String [] noteNamesUI = ChordAnalyzer.members( chordName, MusicConstants.Language.EN ); // beware of uses of these names for this reasons:
		String [] noteNames   = ChordAnalyzer.members( chordName ); // to program with this name (it works works if starts with A-G)
		
		// stuff to play and set if user presses position note.
		rowToProgram  = row; // used when creating note
		colToProgram  = col;
		rootToProgram = new FullNote( ChordAnalyzer.root35(chordName),0 ); // root always at octave 0, for interval calc
		
		// range octave over instrument capability
		int program = JSONGateway.trackInfoProgram(trackPos);
		// Octaves come from SPN numbers divided by 12: lo 36 and hi 84 give 3 and 7, and
		// hiOct-loOct+1 = 5 is the number of octaves from 3 to 7 inclusive.
		int loOct = JSONGateway.get_lo_spn(program)/12;
		int hiOct = JSONGateway.get_hi_spn(program)/12;
		int [] ottave_i = Numpi.range(loOct, hiOct-loOct+1, 1);
		
		// bundle
		String noteNamesUI_csv = UtilsConversions.strings2string(noteNamesUI);
		String noteNames_csv   = UtilsConversions.strings2string(noteNames);
		String ottave_s 	   = UtilsConversions.ints2string(ottave_i);
		Bundle bundle		  = new Bundle();
		bundle.putString("opt_namesUI", noteNamesUI_csv);
		bundle.putString("opt_names", noteNames_csv);
		bundle.putString("opt_ottave", ottave_s);
		picker.setArguments(bundle);
		
		// show
		picker.show(ActivityNotes.thisAct.getFragmentManager(), "");
	}
	/**
	 * Must follow programCell(), whose stored row, column and root are used here. All paths end in
	 * ActivityNotes.recreate, so the grid is redrawn whether or not a note was added.
	 */
	public static void onPicked(Bundle pick) {
		String fullName = pick.getString("fullName");
		if(fullName.equals("")) { // pressed delete
			ActivityNotes.recreate(-1);
			return;
		}
		if(!JSONGateway.fullNamePlayable(fullName, JSONGateway.trackInfoProgram(trackPos))) {
			DialogOneBtn dlg = new DialogOneBtn();
			dlg.setPosLab("Close");
			String programName = MidiPrograms.SECONDARY_NAMES[JSONGateway.trackInfoProgram(trackPos)];
			dlg.setMsg("This note cannot be played by the "+programName);
			dlg.show(ActivityNotes.thisAct.getFragmentManager(), "");
			ActivityNotes.recreate(-1); // remove play notice after closing
			return;
		}
		
		// success, update matrix and create new
		boolean success = true;
		// If the picked full name already appears anywhere in that row, no note is added.
		for(int nn=0;nn<ChessBoard.nCols;nn++) {
			if(ChessBoard.matFullNames[rowToProgram][nn].equals(fullName)) {
				success = false;
				break;
			}
		}
		if(success) {
			FullNote fn = FullNote.parse(fullName);
			// The interval is measured from the chord root at octave 0, matching the root stored
			// by programCell().
			String interval = rootToProgram.intervalTo(fn).toString();
			ChessBoard.matIntervals[rowToProgram][colToProgram] = interval;
			generateNote(rowToProgram,colToProgram,fullName);
		}
			
		ActivityNotes.recreate(-1);
	}
	
	/** register last action to update master bar // NB old start is by itself used to find previous master bar: do it before calling this: for chained notes each VisualNote should take care of it
	 * @param row if one chained note, just the starting row, if two or more chained notes, starting row of the one that requested to update (then this method calls up/down to add/update the other notes
	 * */
	public static JSONObject updateJson(VisualNote oldVisual, int row, int oldRow, int oldNoteId, int nRowsSpan, int col) {
		
		int oldBarPos = barOfRow(oldRow);
		int newBarPos = barOfRow(row);
		// Negative rows read the interval from row 0, since the matrix has no rows above the grid.
		String interval = ChessBoard.matIntervals[Math.max(row,0)][col];
		int start,value;
		
		// max ever consider, if needed ones will be added later next
		int startRow = row;
		while(startRow<0) startRow += nRowsPerBar;
		start  = startOfRow(startRow);
		value  = nRowsSpan*24;
		
		
		JSONObject oldBar = BarSequencer.getBar(oldBarPos);
		JSONObject note;
		// A note moved across a bar boundary is deleted from its old bar and recreated in the new
		// one, so it gets a new id there.
		if(oldBarPos!=newBarPos) {// add new, remove old
			JSONGateway.remove_note_by_id(oldBar,oldNoteId);
			JSONObject newBar = BarSequencer.getBar(newBarPos);
			note = JSONGateway.create_newNote(newBar,start,value,interval); 
			JSONGateway.add_note(newBar,note);
		} else { // update
			note = JSONGateway.get_note(oldBar,oldNoteId);
			JSONGateway.set_note_start(start,note);
			JSONGateway.set_note_ticks(value,note);
			JSONGateway.set_note_interval(interval, note);
			// An in-bar update removes any legato mark, since the edited note may no longer join
			// its neighbour.
			if(JSONGateway.hasLegato(note)) {
				JSONGateway.remove_note_legato(note);
				oldVisual.showAsNotLegato();
			}
		}

		// leave tail in previous and add extra note in next
		int endBarPos = barOfRow(row+nRowsSpan-1);
		if(endBarPos>newBarPos) {
			// The note spills into the following bar, so it is cut at that bar's first row. The
			// head is marked pre-legato and a tail note starting at tick 0 of the next bar is
			// marked post-legato. Example with 4 rows per bar, row 2 and span 4: firstRowOfEndBar
			// = (floor(2/4)+1)*4 = 4, the head keeps 2 rows (48 ticks) and the tail gets the other 2
			// (48 ticks).
			int firstRowOfEndBar = (int) (Math.floor((float)row/(float)nRowsPerBar) + 1) * nRowsPerBar;
			int shortenedRowsSpan = firstRowOfEndBar - row;
			int shortenedValue = shortenedRowsSpan * 24;
			JSONGateway.set_note_ticks(shortenedValue,note);
			JSONGateway.set_note_preLegato(note); // It was added
			
			int endValue = value - shortenedValue;
			JSONObject endBar =  BarSequencer.getBar(endBarPos);
			interval = ChessBoard.matIntervals[firstRowOfEndBar][col];
			JSONObject endNote = JSONGateway.create_newNote(endBar,0,endValue,interval);
			JSONGateway.set_note_postLegato(endNote);
			JSONGateway.add_note(endBar,endNote);
			
			// The tail visual is never marked locked and always gets legato 1.
			VisualNote endVisual = addVisualNote(firstRowOfEndBar,col,nRowsSpan-shortenedRowsSpan,JSONGateway.get_id(endNote),false,1);
			
			oldVisual.showAsPreLegato(endVisual);
			endVisual.showAsPostLegato(oldVisual);
		}
		
		return note;
	}
	/**
	 * Deletes the note with this id from the bar that holds the given row.
	 */
	public static void updateJson(int row,int noteId) {
		int barPos  = barOfRow(row);
		JSONObject  bar   = BarSequencer.getBar(barPos);
		JSONGateway.remove_note_by_id(bar,noteId);
	}
	
	private static final String EMPTY_CELL = ".";
	private static final int COL_BACKGROUND = Color.BLACK;
	private static final int NOTES_COLOR = Color.WHITE;
	/**
	 * Draws a text cell for every row and column, showing the full note name or "." for an empty
	 * cell. Cells in locked bars get no touch behaviour, so they cannot start new notes.
	 */
	private static void printAllCells() {
		MyTextView3 tv;
		String txt;
		boolean locked;
		int color;
		
		for(int rr=0;rr<nRows;rr++) {
			locked = rowBelongsToLockedBar(rr);
			for(int cc=0;cc<ChessBoard.nCols;cc++) {
				if(rr<nRows) {
					txt = ChessBoard.matFullNames[rr][cc];
					if(txt.equals("")) {
						txt = EMPTY_CELL;
						color = COL_BACKGROUND;
					} else {
						color = NOTES_COLOR;
					}
				} else {
					txt = EMPTY_CELL;
					color = COL_BACKGROUND;
				}
				tv = new MyTextView3(txt, txtLayer, colWidth, rowHeight, snappedLefts[cc], topOfRow(rr), Align.CENTER_CENTER, 
						   CELL_PADDING[0], CELL_PADDING[1], CELL_PADDING[2], CELL_PADDING[3],
						   new float[]{cellsTspx});

				tv.setTextColor(color);
				tv.setBorderColor(Globals.COL_SCROLLBAR);
				if(!locked)
					setCellBehavior(tv,rr,cc);
			}
		}
	}
	
	
	/**
	 * One background rectangle per bar, one bar tall and the width of the notes pane, coloured by
	 * that bar's lock state.
	 */
	private static void colorBg() {
		Context ctx = bgLayer.getContext();
		int color,w,h;
		
		View view;
		RelativeLayout.LayoutParams params;
		h = rowHeight*nRowsPerBar;
		for(int nn=0;nn<nBars;nn++) {
			color = getBgColor(barsLocked[nn]);
			view = new View(ctx);
			view.setBackgroundColor(color);
			w = notesPaneWidth;			
			params = new RelativeLayout.LayoutParams(w,h);
			params.leftMargin = snappedLefts[0];
			params.topMargin = snappedTops[nRowsPerBar*nn];
			bgLayer.addView(view,params);
		}
	}
	private static int getBgColor(boolean locked) {
		return locked ? Globals.COL_BG_LOCKED_BARS :  Globals.ALMOST_BLACK;
	}

	
	private static boolean rowBelongsToLockedBar(int row) {
		// Converts the absolute bar position back to an index into barsLocked; it only works for
		// rows inside the grid.
		return barsLocked[ barOfRow(row)-sectionBarPos ];
	}

	public static int nVoices() {
		return ChessBoard.nCols;
	}
	

	/** can return null if bar is locked or cell is occupied */
	private static VisualNote generateNote(int row, int col, String playFullName) {
		// The note sounds whenever the cell is free, even in a locked bar, because play() runs
		// before the lock check.
		if(cellIsFree(row,col)) {
			play(playFullName);
			int barPos = barOfRow(row);
			if( !barsLocked[barPos-sectionBarPos] ) {
				int start = startOfRow(row);
				// New notes are always one row long (24 ticks) with legato -1.
				int value = 24;
				String interval = ChessBoard.matIntervals[row][col];
				JSONObject bar = BarSequencer.getBar(barPos);
				JSONObject note = JSONGateway.create_newNote(bar,start,value,interval);				
				JSONGateway.add_note(bar,note);
				return addVisualNote(row,col,1,JSONGateway.get_id(note),false,-1);
			}
		}
		return null;
	}

	/**
	 * Writes a one-note MIDI file into the internal "tmp" folder and plays it; the same file name
	 * is overwritten on every call. An IOException is only printed, so no sound is played.
	 */
	static void play(String fullName) {
		
		File file   = FileGateway.internalFileMakeFolder(ctx, "tmp", "onpress.mid");
		ArrayList<RealNote>reals = new ArrayList<RealNote>();
		RealNote real = new RealNote(FullNote.spnOf(fullName),48,0);
		real.timbroId = trackPos;
		reals.add( real );
		try {
			Statics.writeToMidiFile(reals,file);
			Uri uri = Uri.fromFile(file);
			Player.play(ctx,uri);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	/** adds octave as subscript SpannableString */
	public static void printNoteLab(Button btn, CharSequence str) {
		if(str==null) return;
		if(str=="")   return;
		// The last character, usually the octave digit, is shrunk to 0.6 size and made subscript:
		// "C#3" shows the 3 small and lowered.
		SpannableString spanString = new SpannableString(str);
		int N = spanString.length();
		spanString.setSpan(new RelativeSizeSpan(0.6f),N-1, N,      0);
		spanString.setSpan(new       SubscriptSpan(), N-1, N,      0);
		spanString.setSpan(      new StyleSpan(0),    N-1, N,      0);//Typeface.NORMAL
		btn.setText(spanString);
	}

	/**
	 * Skips the visual with the given id, so a note being moved is not blocked by the cells it
	 * already covers.
	 */
	public static boolean cellIsFree(int row, int col, int visualId) {
		for(int nn=0;nn<visuals.size();nn++) {
			if( visuals.get(nn).visualId != visualId && visuals.get(nn).occupiesCell(row,col) ) return false;
		}
		return true;
	}
	public static boolean cellIsFree(int row, int col) {
		for(int nn=0;nn<visuals.size();nn++) {
			if( visuals.get(nn).occupiesCell(row,col) ) return false;
		}
		return true;
	}
	
	
	private static void enableBtns() {
		// Each flag turns true only when BarSequencer returns a bar for every position it checks
		// around the window.
		enabledBtns = new boolean[4];
		if(BarSequencer.getBar(sectionBarPos-2)!=null && BarSequencer.getBar(sectionBarPos-1)!=null) enabledBtns[0] = true;
		if(                                              BarSequencer.getBar(sectionBarPos-1)!=null) enabledBtns[1] = true;
		if(                                              BarSequencer.getBar(sectionBarPos+nBars)!=null) enabledBtns[2] = true;
		if(BarSequencer.getBar(sectionBarPos+nBars+1)!=null && BarSequencer.getBar(sectionBarPos+nBars)!=null) enabledBtns[3] = true;
	}

	private static int preRowsNeeded(int row, int oriRow) {
		// Returns 2 for any row above the grid and 0 otherwise.
		if(row<0) return 2;
		return 0;
	}

	private static int postRowsNeeded(int row, int oriRow) {
		// Returns 2 for any row below the last grid row and 0 otherwise.
		if(row>nRows-1) return 2;
		return 0;
	}

	/**
	 * After removal the note no longer counts as covering any cell in cellIsFree().
	 */
	public static void removeVisual(VisualNote visual) {
		visuals.remove(visual);
	}
	
}
