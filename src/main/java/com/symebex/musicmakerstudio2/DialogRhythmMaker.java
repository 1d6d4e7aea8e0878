/*
 * Edits one bar's rhythm as a row of note and rest symbols, then writes chord notes for it into
 * the bar's JSON. Arguments read in onCreate give the bar's starting lengths and types and its
 * section, track, pattern and bar positions. The layout is built only in a pre-draw callback once
 * the container width is known, and loadUI then turns the lengths into tags in tagSeq. Key presses
 * edit tagSeq at cursorAfterChar, and reprint redraws symbols, beat numbers and cursor from it.
 * Done checks that the lengths fill the bar, then builds notes and closes the dialog; all state
 * sits in static fields shared by every instance.
 */
package com.symebex.musicmakerstudio2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.symebex.buttons.Equalizer;
import com.symebex.buttons.HeightSolver;
import com.symebex.buttons.WidthSolver;
import com.symebex.mms.ChordsMover;
import com.symebex.mms.IntervalsAligner;
import com.symebex.mms.JSONGateway;
import com.symebex.music.ChordAnalyzer;
import com.symebex.music.ChordType;
import com.symebex.music.Interval;
import com.symebex.music.Rhythm;
import com.symebex.utils.Align;
import com.symebex.utils.Json;
import com.symebex.utils.MyTextView3;
import com.symebex.utils.Retta;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogRhythmMaker extends DialogFragment {
	
	// PIANO ROLL RULER GEOMETRICAL CONSTANTS
	private static final int RES_DRAW_BACKGROUND_AT_CURSOR = R.drawable.cursor;
	/**
	 * Count of lengths per kind: tags 0 to 4 are notes and 5 to 9 the matching rests, so tag %
	 * N_VALUES picks the length.
	 */
	private static final int N_VALUES = 5;
	private static final int DONE_RES = R.drawable.done;
	private static final int BEAT_PADDING_H = 5;
	private static final int BEAT_PADDING_TOP = 5;
	
	/**
	 * Parallel arrays from the arguments: values[i] is a length in ticks and types[i] a
	 * Rhythm.Type name for the same entry.
	 */
	static private int[] values;
	static private String[] types;
	static private int sectionPos, trackPos, patternPos, barPos;
	
	private static LinearLayout container;
	private static RelativeLayout editContainer;
	private static Context context;
	private static LinearLayout.LayoutParams keyParams;
	private static int lineHeight, lineWidth;
	private static int charWidth;											// character maximum width
	private static int tspx;
	private static int beatHeight, beatWidth;
	/**
	 * Ordered tags of the rhythm being edited; reprint, checkBarvalue and done read only from this
	 * list.
	 */
	private static ArrayList<Integer> tagSeq;
	
	/**
	 * -1 means the cursor is before the first symbol, so an insert goes to index 0.
	 */
	private static int cursorAfterChar;										// pos are just after this index
	private static ArrayList<ImageButton> chars;
	private static int imgPadding_h, imgPadding_v;
	
	private final int KEY_BS = 10;											// this must be bigger than all other keys index
	/**
	 * Indexed by tag: 0 to 4 are note images from shortest to longest, 5 to 9 the rests in the
	 * same order, and 10 is backspace.
	 */
	private final int[] keyres = {
		R.drawable.semicroma,
		R.drawable.croma,
		R.drawable.semiminima,
		R.drawable.minima,
		R.drawable.intero,
		R.drawable.semicroma_rest,
		R.drawable.croma_rest,
		R.drawable.semiminima_rest,
		R.drawable.minima_rest,
		R.drawable.intero_rest,
		R.drawable.key_bs,
	};
	
	private static int keyWidth;
	private static LinearLayout keysLine_1;
	private static LinearLayout keysLine_2;
	private static LinearLayout keysLine_3;
	
	private static RelativeLayout editLine;							// Empty editLine: will be filled with chars here
	
	
	// CLASS
	
	private static boolean checkBarvalue() {
		// Sums the tick lengths of all tags and compares the sum with the bar length; on a
		// mismatch it shows a notice and returns false, which keeps the dialog open. For example,
		// if barTicks is 384, four tag-2 entries (96 each) pass and three do not.
		boolean done = true;
		
		float val = 0f;
		for (int nn=0; nn<tagSeq.size(); nn++) {
			int tag = tagSeq.get(nn);
			val += tag_2_value(tag);
		}
		
		if (val != JSONGateway.barTicks()) {
			Globals.open_ack_dialog(
					FragmentRhythm.thisFrag.getFragmentManager(),
					"The rhythm line doesn't match the bar ticks.");
			done = false;
			
		}
		
		return done;
	}
	
	// 2 => 96
	private static int tag_2_value(int tag) {
		// Ticks are 384 divided by 2 to the power of 4 - tag % 5. Tag 2 gives 384 / 4 = 96, and
		// rest tag 7 also gives 96 because 7 % 5 = 2.
		int tt = 4 - tag % N_VALUES;
		double rr = Math.pow(2d, tt);			// 1, 2, 4, 8, 16
		float val = (float)(384d / rr);			// 384, 192, 96, 48, 24
		
		return (int)val;
	}
	
	// 192 NOTE => 3
	private static int valuetype_2_tag(float value, String type_) {
		int tag = -1;
		// Only these five lengths map to a tag. Any other value keeps -1 for a note and for a
		// rest.
		if (value == 24f) tag = 0;
		else if (value == 48f) tag = 1;
		else if (value == 96f) tag = 2;
		else if (value == 192f) tag = 3;
		else if (value == 384f) tag = 4;
		
		// valueOf throws IllegalArgumentException if the string names no Rhythm.Type constant. A
		// rest shifts by N_VALUES, so 96 with REST gives 2 + 5 = 7.
		Rhythm.Type type = Rhythm.Type.valueOf(type_);
		if (type == Rhythm.Type.REST && tag >= 0)
			tag += N_VALUES;
			
		return tag;
	}
	
	private static Rhythm.Type tag_2_type(int tag) {
		// Any tag of 5 or more counts as a rest.
		return tag >= N_VALUES ? Rhythm.Type.REST : Rhythm.Type.NOTE;
	}
	
	
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments the static fields keep whatever an earlier instance left in them.
		Bundle args = getArguments();
		
		if (args != null) {
			values = args.getIntArray("values");
			types = args.getStringArray("types");
			
			sectionPos = args.getInt("sectionPos");
			trackPos = args.getInt("trackPos");
			patternPos = args.getInt("patternPos");
			barPos = args.getInt("barPos");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_rhythm_maker, null);
		
		dialog.setView(view);
		
		container = (LinearLayout) view.findViewById(R.id.container);
		
		editContainer = (RelativeLayout) view.findViewById(R.id.editContainer);
		keysLine_1 = (LinearLayout) view.findViewById(R.id.keysLine_1);
		keysLine_2 = (LinearLayout) view.findViewById(R.id.keysLine_2);
		keysLine_3 = (LinearLayout) view.findViewById(R.id.keysLine_3);
		
		context = container.getContext();
		
		// The layout needs the container's measured width, so building it waits for the first
		// pre-draw pass.
		listenToSizeChanges(container);
		
		return dialog;
	}
	
	private void loadUI() {
		// BUILD edit line
		editLine = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				lineHeight);
		editContainer.addView(editLine, params);
		
		keyParams = new LinearLayout.LayoutParams(
				keyWidth,
				lineHeight);
		insertKey(keysLine_1, 4);
		insertKey(keysLine_1, 3);
		insertKey(keysLine_1, 2);
		insertKey(keysLine_1, 1);
		insertKey(keysLine_1, 0);
		insertKey(keysLine_2, 9);
		insertKey(keysLine_2, 8);
		insertKey(keysLine_2, 7);
		insertKey(keysLine_2, 6);
		insertKey(keysLine_2, 5);
		insertKey(keysLine_3, KEY_BS);
		insertDone();
		
		
		// INIT VARS
		initVars();
		
		// INSERT CHARS
		for (int nn=0; nn<values.length; nn++) {
			// Lengths with no tag give -1 and are dropped. Each insertChar moves the cursor on, so
			// after loading the cursor sits after the last symbol.
			int tag = valuetype_2_tag(values[nn], types[nn]);
			if (tag >= 0)
				insertChar(tag);
		}
		
		// PRINT CHARS
		reprint();
	}
	
	private void initVars() {
		// Must run before the load loop, since insertChar writes into tagSeq at cursorAfterChar +
		// 1.
		cursorAfterChar = -1;
		tagSeq = new ArrayList<Integer>();
	}
	
	private void insertKey(LinearLayout ll, final int n) {
		final ImageButton iv = new ImageButton(context);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		ll.addView(iv, keyParams);
		
		iv.setImageResource(keyres[n]);
		
		iv.setTag(n);
		
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The tag is the key's index into keyres. Backspace reprints by itself, while an
				// insert needs reprint here.
				int tag = (Integer) iv.getTag();
				if (tag == KEY_BS) {
					backSpace();
				}
				else {
					insertChar(tag);
					reprint();
				}
			}
		});
	}
	
	private void insertDone() {
		final ImageButton iv = new ImageButton(context);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		keysLine_3.addView(iv, keyParams);
		
		iv.setImageResource(DONE_RES);
		
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				done();
			}
		});
	}
	
	private void backSpace() {
		// There is nothing to delete while the cursor is before the first symbol.
		if (cursorAfterChar >= 0) {
			removeChar();
			reprint();
		}
	}
	
	private void done() {
		if (checkBarvalue()) {
			// Bar start in ticks from the section start is the pattern's bar offset plus barPos,
			// times the bar length. With offset 2, barPos 1 and 384-tick bars, the bar starts at
			// 1152.
			int sectionTime = (JSONGateway.get_pattern_barPos(sectionPos, trackPos, patternPos) + barPos) * JSONGateway.barTicks();			// ticks from section start to this bar
			int start = 0;
			
			JSONObject bar = JSONGateway.get_bar(sectionPos, trackPos, patternPos, barPos);
			// New notes are appended to the array that clear_bar_notes returns, and set_bar_notes
			// writes it back at the end.
			JSONArray notes = JSONGateway.clear_bar_notes(bar);
			
				// CHORDS	
			JSONArray movedChords = ChordsMover.applyMoves(sectionPos, trackPos);
			
				// RETTA CHORDS 'CHANGE POINTS'
			ArrayList<Integer> chordsTransitions = JSONGateway.cumulativeStarts(movedChords);
			
				// OCTAVATOR
			int[] lohi = JSONGateway.get_lohi_spn(JSONGateway.trackInfoProgram(trackPos));
			int loSpn = lohi[0];
			int hiSpn = lohi[1];
			int baseOctave = Globals.calcBaseOctave(loSpn, hiSpn);
			
			// FILL THE BARS
			
			for (int nn=0; nn<tagSeq.size(); nn++) {
				int tag = tagSeq.get(nn);
				int oriValue = tag_2_value(tag);
				Rhythm.Type type = tag_2_type(tag);
				
				// Rests add no notes; they only advance sectionTime and start below.
				if (type == Rhythm.Type.NOTE) {
					String chordName = JSONGateway.chordNameAtTicks(movedChords, sectionTime);
					
					Interval[] intervals = ChordType.at(ChordAnalyzer.chordTypeName(chordName)).intervals();
					
					// cut the note at the next chord change
					int finalValue = oriValue;
					// Only the first transition strictly inside the note shortens it. A 192-tick
					// note at tick 384 with a change at 480 becomes 480 - 384 = 96 ticks, while a
					// change exactly at 384 or 576 leaves it whole.
					for (int tt=0; tt<chordsTransitions.size(); tt++) {
						if (sectionTime < chordsTransitions.get(tt) &&
							sectionTime + oriValue > chordsTransitions.get(tt)) {
							finalValue = chordsTransitions.get(tt) - sectionTime;
							break;
						}
					}
					
					// One note per chord interval, all with the same start and length, so each
					// rhythm entry sounds the whole chord. Each interval is raised by baseOctave
					// octaves and placed by IntervalsAligner within loSpn to hiSpn.
					for (int jj=0; jj<intervals.length; jj++) {
						Interval interval = intervals[jj].addInterval(Interval.p8.times(baseOctave));
						
						String spelledInterval = IntervalsAligner.addOctave(interval, chordName, loSpn, hiSpn);
						
						JSONObject note = JSONGateway.create_newNote(bar, start, finalValue, spelledInterval);
						notes.put(Json.deepCopy(note));
					}
				}
				
				// Time advances by the written length, not the cut one, so the next entry starts
				// where the rhythm puts it.
				sectionTime += oriValue;
				start += oriValue;
			}
			
			JSONGateway.set_bar_notes(bar, notes);
			
			// Reached only when the bar check passes; the dialog closes after the scroll sync.
			FragmentRhythm.synchScroll();
			
			dismiss();
		}
	}
	
	private void insertChar(int tag) {
		// Inserts after the cursor and moves the cursor onto the new symbol. With the cursor at -1
		// and an empty list, the tag goes to index 0 and the cursor becomes 0.
		tagSeq.add(cursorAfterChar+1, tag);
		cursorAfterChar++;
	}
	
	
	private void removeChar() {
		// Removes the symbol at the cursor and steps left, so deleting index 0 leaves the cursor
		// at -1.
		tagSeq.remove(cursorAfterChar);
		
		cursorAfterChar--;
	}
	
	private void reprint() {
		// Rebuilds every symbol view from tagSeq and numbers each beat at the tick where it
		// begins.
		int N = tagSeq.size();
		editLine.removeAllViews();
		chars = new ArrayList<ImageButton>();
		
		float beatVal = JSONGateway.beatTicks();
		// printedVal starts one beat before zero so the first label lands at tick 0. nextBeatVal
		// is the tick of the next unlabelled beat.
		float accVal = 0f, printedVal = -beatVal , nextBeatVal = 0f;
		
		int beat = 1;
		for (int nn=0; nn<N; nn++) {
			int tag = tagSeq.get(nn);
			printChar(tag, nn);
			
			float thisVal = tag_2_value(tag);
			accVal += thisVal;
			// The strict > means a beat that starts exactly where a symbol ends is labelled with
			// the following symbol.
			if (accVal > nextBeatVal) {
				// maps ticks to x positions across this char
				Retta r = new Retta(accVal - thisVal, charWidth * nn, accVal, (nn+1) * charWidth);
				
				// Number of beats starting inside this symbol. With 96-tick beats, a 192-tick
				// first symbol gives M = ceil(192 / 96) = 2, so labels 1 and 2 go at ticks 0 and
				// 96 and nextBeatVal becomes 192. Of four 24-tick symbols after it, only the first
				// passes 192 (accVal 216), and it labels beat 3 at tick 192.
				int M = (int)Math.ceil((accVal - nextBeatVal) / beatVal);
				
				for (int mm=0; mm<M; mm++) {
					int x = (int)r.calcYOfX(printedVal + (mm+1) * beatVal);
					printBeat(x + imgPadding_h, beat);
					beat++;
				}
				
				printedVal += M * beatVal;
				nextBeatVal += M * beatVal;
			}
		}
		
		if (cursorAfterChar >= 0) {
			// Highlights the symbol that the cursor follows.
			ImageButton ib = chars.get(cursorAfterChar);
			ib.setBackgroundResource(RES_DRAW_BACKGROUND_AT_CURSOR);
		}
	}
	
	private void printChar(final int tag, final int pos) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				charWidth,
				lineHeight);
		// Symbols sit side by side at charWidth steps, six per line width.
		params.leftMargin = charWidth * pos;
		
		final ImageButton iv = new ImageButton(context);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setBackgroundResource(0);
		iv.setPadding(imgPadding_h, imgPadding_v, imgPadding_h, imgPadding_v);
		editLine.addView(iv, params);
		
		iv.setImageResource(keyres[tag]);
		
		iv.setTag(tag);
		
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clears the old highlight before moving the cursor; this click changes only
				// backgrounds and cursorAfterChar, not tagSeq.
				if (cursorAfterChar >= 0) {
					ImageView chkChar = chars.get(cursorAfterChar);
					chkChar.setBackgroundResource(0);
					chkChar.setPadding(imgPadding_h, imgPadding_v, imgPadding_h, imgPadding_v);
					chkChar.setImageResource(keyres[(Integer)chkChar.getTag()]);
				}
				
				cursorAfterChar = pos;
				iv.setBackgroundResource(RES_DRAW_BACKGROUND_AT_CURSOR);
			}
		});
		
		chars.add(iv);
	}
	
	private void printBeat(int x, int beat) {
		// Draws the beat number in black at x, in a box sized for one digit plus padding.
		MyTextView3 mn = new MyTextView3(Integer.toString(beat), editLine,
				beatWidth, beatHeight, x, BEAT_PADDING_TOP,
				Align.CENTER_CENTER, 0, 0, 0, 0, new float []  { tspx });
		mn.setTextColor(Color.BLACK);
	}
	
	
	// LOAD UI WHEN HEIGHT'S KNOWN
	private void listenToSizeChanges(final ViewGroup container) {
		ViewTreeObserver vto = container.getViewTreeObserver();
		
	    // If the observer is not alive, no listener is added and loadUI never runs.
	    if (vto.isAlive()) {							// sometimes it isn't
	    	vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
	    		@Override
	    		public boolean onPreDraw() {
	    			// Removed at once so the sizes are taken and the UI is built only on the first
	    			// pre-draw.
	    			container.getViewTreeObserver().removeOnPreDrawListener(this);

					lineHeight = (int)Equalizer.screenHeightPx / 10;
	    			
	    			// determine widths and heights
	    			lineWidth = container.getWidth();
					// Six symbols or five keys span the container width. Padding is a tenth of a
					// symbol's width and height.
					charWidth = lineWidth / 6;
					keyWidth = lineWidth / 5;
	
					imgPadding_h = (int)(charWidth * 0.1f);
					imgPadding_v = (int)(lineHeight * 0.1f);
					
	    			tspx = (int) Equalizer.tspx(1f, container.getContext());
					beatHeight = (int) HeightSolver.tspx_2_px(tspx, 0, 0) + BEAT_PADDING_TOP;
					// The beat label width is measured on a single digit plus BEAT_PADDING_H.
					beatWidth = (int) WidthSolver.tspx_2_px(Integer.toString(3), tspx, 0, 0) + BEAT_PADDING_H;
					
					loadUI();
					// Returning true lets this draw pass go ahead.
					return true;
	    		}
	    	});
	    }
	}
	
}
