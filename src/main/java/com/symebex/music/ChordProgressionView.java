/*
 * Draws a chord progression on a five-line staff: one column of tilted note ovals per chord,
 * accidentals to their left, ledger lines, and chord names placed above or below the staff, with a
 * filled strip along the bottom. Nearly all state is static and shared, and init stores the
 * constructed view as instance, so the static showProgression and highlight calls work only after
 * a view exists; both trigger a redraw. onDraw draws the staff and every chord, then in highlight
 * mode overdraws one chord and its name in the highlight paints. A tap reports the nearest chord
 * index to the StaffController. Positions are kept in staff units, U across and V downward with
 * staff lines at V 0 to 4, and are converted to pixels through axis.
 */
package com.symebex.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

import com.symebex.graphics.VectorView;
import com.symebex.utils.Numpi;
import com.symebex.utils.UtilsMeasures;

import java.util.ArrayList;

public class ChordProgressionView extends VectorView {

	/**
	 * Height in V of the filled strip at the bottom of the view.
	 */
	protected static int SCROLLBAR_HEIGHT_V = 2;
	
	/**
	 * Gap in V between the outermost note or staff line and the chord-name text.
	 */
	protected static float CHORD_NAMES_INTERLINE = 2;
	/**
	 * Scale in dp per unit, applied by init before the constructor applies its own scale.
	 */
	protected static float DEF_SCALE = 30;
	
	protected static float BORDER_TOP = 4;
	protected static float BORDER_BOTTOM = 1 + 2.5f;
	protected static float BORDER_LEFT = 1;
	
	/**
	 * Gap in U between the note pivot and the right edge of its accidental glyph.
	 */
	protected static float ACC_BACKOFF = 1.2f;
	
	protected static float CORRECTION_Y_DIESIS = 0;
	protected static float CORRECTION_Y_BEQUADRO = 0;
	/**
	 * Vertical nudges in V for accidental glyphs; only flats are moved, a quarter unit upward.
	 */
	protected static float CORRECTION_Y_BEMOLLE = -0.25f;
	
	protected static float EXTRA_LINES_HALF_WIDTH = 0.8f;
	
	protected static boolean USE_UNICODE = true;
	
	/**
	 * Tilt of the oval in degrees; the radii are in U and V, with the horizontal one 1.5 times the
	 * vertical.
	 */
	protected static int BODY_ROTATE = 30;
	protected static float BODY_RADIUS_V = 0.425f;
	protected static float BODY_RADIUS_H = 1.5f * BODY_RADIUS_V;

	/**
	 * The first chord sits 2 U in and each later one 4 U further, so chord 2 is at 10 U.
	 */
	protected static float INTER_PIVOT_U = 4;
	protected static float FIRST_PIVOT_U = 2;
	
	/**
	 * Normal drawing color for the staff, notes and names; COL_HIGHLIGHT replaces it for a
	 * highlighted chord.
	 */
	protected static int COL_BLACK = Color.WHITE;
	protected static int COL_HIGHLIGHT = Color.parseColor("#d2ff2a");
	protected static int COL_SCROLLBAR = Color.parseColor("#323939");
	
	/**
	 * paintFill is never created itself; it points at paintFillBase or paintFillHi, switched by
	 * resetPaint and useHighlightPaint.
	 */
	protected static Paint paintFill, paintFillBase, paintFillHi, paintStrokeAcc, paintStrokeSm, paintScroll;
	
	/**
	 * Set by init so the static showProgression and highlight can invalidate the view; each later
	 * construction replaces it.
	 */
	private static ChordProgressionView instance;
	private static StaffController controller;
	
	private static Context ctx;
	
	private static float tspxAcc, tspxSm;
	private static float accWidth, accHeightHalf;
	private static Progression progression;
	
	private static ArrayList<String[]> noteNames ;
	private static String[] chordNames ;
	
	/**
	 * Pixel and unit x of each chord column, refilled by calcPivotsX on every drawProgression; the
	 * touch handler reads pivotsX.
	 */
	private static int[] pivotsX;
	private static float[] pivotsU;
	
	/**
	 * Pixel baseline of the chord names, computed in drawChordNames and reused by
	 * highlightChordName during the same draw.
	 */
	private static int chordsBaseline;
	private static boolean drawChordNamesBelow;
	private static int highlightWhich;
	
	public ChordProgressionView(Context ctx, float scale, int fillWidth, StaffController controller) {
		super(ctx);
		init(ctx);
		changeScale(scale);
		ChordProgressionView.controller = controller;
		ChordProgressionView.fillWidthX = fillWidth;
	}
	
	/**
	 * Takes the note and chord names from the progression and returns to whole-progression mode,
	 * which clears any highlight.
	 */
	public static void showProgression(Progression progression) {
		ChordProgressionView.progression = progression;
		noteNames = progression.noteNames;
		chordNames = progression.chordNames;
		drawMode = DrawMode.WHOLE_PROGRESSION;
		instance.invalidate();
	}
	
	/**
	 * The index is not checked here; onDraw uses it to index chordNames and the progression's note
	 * names.
	 */
	public static void highlight(int which) {
		drawMode = DrawMode.HIGHLIGHT;
		highlightWhich = which;
		instance.invalidate();
	}
	
	/**
	 * Centers the text by shifting it left half its measured width, since drawText takes the left
	 * end of the baseline.
	 */
	private static void drawTextCentered(Canvas canvas, int x, int baseline, String txt) {
		float w = UtilsMeasures.getTextWidth(txt, paintStrokeSm);
		canvas.drawText(txt, x - w/2, baseline, paintStrokeSm);
	}

	/**
	 * The chosen parser has to match how the progression's note names and refName are spelled.
	 */
	private static FullNote parse(String fullName) {
		return USE_UNICODE? FullNote.parse(fullName) : FullNote.parseNoUnicode(fullName);
	}
	
	private static void resetPaint() {
		paintStrokeAcc.setColor(COL_BLACK);
		paintStrokeSm.setColor(COL_BLACK);
		paintFill = paintFillBase;
	}
	
	private static void useHighlightPaint() {
		paintStrokeAcc.setColor(COL_HIGHLIGHT);
		paintStrokeSm.setColor(COL_HIGHLIGHT);
		paintFill = paintFillHi;
	}
	
	private static float calcPivotUOf(int which) {
		return FIRST_PIVOT_U + INTER_PIVOT_U * which;
	}
	
	/**
	 * Position in V relative to ref: a note equal to ref lands on V 0, and each octave higher
	 * moves it 3.5 V upward, toward negative values.
	 */
	private static float calcRigoOf(FullNote fn) {
		return (float)((ref.note35.dt - fn.note35.dt)/2.0 + 3.5*(ref.oct - fn.oct));
	}
	
	/** Returns widthU of staff for nChords
	 */
	private static float measureStaffLengthU(int nChords) {
		// E.g. 3 chords need 2 * 4 + 2 * 2 = 12 U; zero chords need none.
		return nChords > 0? (nChords-1)*INTER_PIVOT_U + 2*FIRST_PIVOT_U : 0;
	}
	
	/** Returns height of staff
	 */
	private static int measureStaffHeightV() {
		return 4;
	}
	
	private static int widthX, heightY;
	private static float staffLengthU;
	
	// vertical extent reached by the drawn note bodies
	private static float bottomMostPivotY, topMostPivotY;

	/**
	 * The extremes start at the staff's edges, so they record only notes that reach past the
	 * staff.
	 */
	private void drawProgression(Canvas canvas) {
		bottomMostPivotY = 0;
		topMostPivotY = 4; // staff height
		
		// draw minims
		calcPivotsX();
		int N = progression.size();
		
		float[] pivotsY;
		for(int nn=0; nn<N; nn++) {
			pivotsY = drawProgressionElem(canvas, nn);
			// V grows downward, so the largest pivot is the lowest note.
			bottomMostPivotY = Math.max(bottomMostPivotY, Numpi.max(pivotsY));
			topMostPivotY = Math.min(topMostPivotY, Numpi.min(pivotsY));
		}
		
		// now draw the chord names
		// can draw above or below, let's check maxPivotY / minPivotY to see
		if (bottomMostPivotY - 4 < - topMostPivotY) {
			drawChordNamesBelow = true;
		} else {
			drawChordNamesBelow = false;
		}
		
		drawChordNames(canvas);
	
	}

	private void calcPivotsX() {
		int N = progression.size();
		pivotsU = new float[N];
		pivotsX = new int[N];
		for(int nn=0; nn<N; nn++) {
			pivotsU[nn] = calcPivotUOf(nn);
			pivotsX[nn] = (int)axis.calcX(pivotsU[nn]); 
		}
	}
	
	/**
	 * Returns the V of each note so drawProgression can track the extremes.
	 */
	private float[] drawProgressionElem(Canvas canvas, int which) {
		String[] eNoteNames = noteNames.get(which);
		return drawChordOnlyBodies(canvas, pivotsU[which], eNoteNames);
	}
	
	private float[] drawChordOnlyBodies(Canvas canvas, float pivotX, String... noteNames) {
		int N = noteNames.length;
		float[] pivotsY = new float[N];
		// draw notes bodies
		for(int nn=0; nn<N; nn++) {
			pivotsY[nn] = drawBodyAndAcc(canvas, pivotX, noteNames[nn]);
		}
		return pivotsY;
	}
	
	/**
	 * The accidental is drawn only when nonzero, so drawAcc never receives 0 from here.
	 */
	private float drawBodyAndAcc(Canvas canvas, float pivotX, String noteName) {
		// retrieve full info on note
		FullNote fn = parse(noteName);
		
		float pivotY = calcRigoOf(fn);
		
		// draw
		drawBody(canvas, pivotX, pivotY);
		
		// draw acc
		if (fn.note35.acc != 0) {
			drawAcc(canvas, fn.note35.acc, pivotX, pivotY);
		}
		return pivotY;
	}
	
	// circle body
	private void drawBody(Canvas canvas, float pivotU, float pivotV) {
		// The rectangle is axis-aligned around the pivot; the canvas rotation below tilts it.
		RectF rect = new RectF(axis.calcX(pivotU - BODY_RADIUS_H), axis.calcY(pivotV - BODY_RADIUS_V),
				axis.calcX(pivotU + BODY_RADIUS_H), axis.calcY(pivotV + BODY_RADIUS_V));
		
		// oval should be tilted
		int cu = (int)axis.calcX(pivotU);
		int cv = (int)axis.calcY(pivotV);
		// Rotating back by the same angle about the same point restores the canvas for the lines
		// drawn afterwards.
		canvas.rotate(-BODY_ROTATE, cu, cv);
		canvas.drawOval(rect, paintFill);
		canvas.rotate(BODY_ROTATE, cu, cv);
		
		// extra lines
		int y;
		// Ledger lines go at each whole V from -1 out to the note: V -2 gets lines at -1 and -2, V
		// -1.5 only at -1. Below the staff they start at V 5 in the same way.
		if (pivotV <= -1) {
			for(int nn=-1; nn>=pivotV; nn--) {
				y = (int)axis.calcY(nn);
				canvas.drawLine(
						axis.calcX(pivotU - EXTRA_LINES_HALF_WIDTH), y,
						axis.calcX(pivotU + EXTRA_LINES_HALF_WIDTH), y, paintStrokeAcc);
			}
		}
		
		if (pivotV >= 5) {
			for(int nn=5; nn<=pivotV; nn++) {
				y = (int)axis.calcY(nn);
				canvas.drawLine(
						axis.calcX(pivotU - EXTRA_LINES_HALF_WIDTH), y,
						axis.calcX(pivotU + EXTRA_LINES_HALF_WIDTH), y, paintStrokeAcc);
			}
		}
	}
	
	private void drawAcc(Canvas canvas, int acc, float pivotU, float pivotV) {
		// Unicode accidental glyphs
		String unicode = "";
		float correction = 0;
		switch(acc) {
			case -2:
				unicode = "♭♭";
				correction = CORRECTION_Y_BEMOLLE;
				break;
			case -1:
				unicode = "♭";
				correction = CORRECTION_Y_BEMOLLE;
				break;
			case 0:
				unicode = "♮";
				correction = CORRECTION_Y_BEQUADRO;
				break;
			case 1:
				unicode = "♯";
				correction = CORRECTION_Y_DIESIS;
				break;
			case 2:
				unicode = "♯♯";
				correction = CORRECTION_Y_DIESIS;
				break;
		}
		
		// The glyph's right edge stops ACC_BACKOFF before the pivot; y is a baseline placed
		// accHeightHalf below the note so the glyph is centered on it.
		int left = (int)axis.calcX(pivotU - ACC_BACKOFF - accWidth);
		int top = (int)axis.calcY(accHeightHalf + pivotV + correction);
		
		canvas.drawText(unicode.substring(0,1), left, top, paintStrokeAcc);
		if (unicode.length() > 1) {
			// fatto per fare ♯♯
			left = (int)axis.calcX(pivotU - ACC_BACKOFF - 2*accWidth);
			canvas.drawText(unicode.substring(1,2), left, top, paintStrokeAcc);
		}
	}
	
	private void drawChordNames(Canvas canvas) {	
		// y of chord names: calculate
		if (drawChordNamesBelow) {
			// Below: the baseline sits 2 V under the lower of the bottom line and the lowest note.
			chordsBaseline = (int)axis.calcY(Math.max(4, bottomMostPivotY) + CHORD_NAMES_INTERLINE);
		} else {
			// Above: the top of the text sits 2 V over the higher of the top line and the highest
			// note, so the baseline is pushed down by the height of "M".
			float h = UtilsMeasures.getTextHeight("M", paintStrokeAcc);
			chordsBaseline = (int)(axis.calcY(Math.min(0, topMostPivotY) - CHORD_NAMES_INTERLINE) + h);
		}
		
		int N = chordNames.length;
		
		// write down chord names
		for(int nn=0; nn<N; nn++) {
			int x = calcXOfPivotU(nn);
			drawTextCentered(canvas, x, chordsBaseline, chordNames[nn]);
		}
	}
	
	private void drawStaff(Canvas canvas) {
		int x1 = (int)axis.calcX(0);
		// staffLengthU comes from measureWidthX, so the lines span the full measured width less
		// the borders.
		int x2 = (int)axis.calcX(staffLengthU);
		
		int y;
		for(int nn=0; nn<5; nn++) {
			y = (int)axis.calcY(nn);
			canvas.drawLine(x1, y, x2, y, paintStrokeAcc);
		}
	}
	
	private void highlightChordName(Canvas canvas, int which) {
		drawTextCentered(canvas, calcXOfPivotU(which), chordsBaseline, chordNames[which]);
	}

	/**
	 * Redraws the chord's notes and name over the normal drawing; onDraw switches to the highlight
	 * paints beforehand.
	 */
	private void highlightProgressionElem(Canvas canvas, int which) {
		drawProgressionElem(canvas, which);
		
		// and the chord name
		highlightChordName(canvas, which);
	}
	
	public int calcXOfPivotU(int which) {
		return (int)axis.calcX(calcPivotUOf(which));
	}
	
	/**
	 *  fill view size with staffDrawer lengths
	 */
	private int measureWidthX(int nChords) {
		// The width is the larger of what the staff needs and fillWidthX; staffLengthU is then
		// recomputed from it, so in a wider view the staff still runs to the right border.
		widthX = (int)Math.max(
				axis.pixelsOf(measureStaffLengthU(nChords) + BORDER_LEFT*2),
				fillWidthX);
		
		staffLengthU = widthX / axis.pixelsOf(1) - BORDER_LEFT*2;
		
		return widthX;
	}
	
	private int measureHeightY() {
		// With the current constants: 4 + 4 + 3.5 + 2 = 13.5 V.
		heightY = (int)(axis.pixelsOf(measureStaffHeightV() + BORDER_TOP + BORDER_BOTTOM + SCROLLBAR_HEIGHT_V));
		return heightY;
	}
	
	/**
	 * Sets widthX, heightY and staffLengthU, which drawStaff and onDraw read.
	 */
	public int[] measureSizesXY(int nChords) {
		return new int[]{measureWidthX(nChords), measureHeightY()};
	}
	
	private static DrawMode drawMode;
	private static int fillWidthX;
	
	private static FullNote ref;
	private static String refName;
	
	private static enum DrawMode {
		WHOLE_PROGRESSION, HIGHLIGHT,
	};

	
	private void setTouchBehavior() {
		// on tap, notify the controller of the touched chord
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (!isEnabled()) return true; // non fare niente in tal caso
				
				final int action = MotionEventCompat.getActionMasked(ev);
				// Only ACTION_DOWN acts; moves, releases and further pointers are consumed without
				// effect.
				if (action == MotionEvent.ACTION_DOWN) {
			    	final int pointerIndex = MotionEventCompat.getActionIndex(ev);
			        // V 5 is one unit under the bottom staff line at V 4, so taps just below the
			        // staff still count.
			        int fingerY = (int) MotionEventCompat.getY(ev, pointerIndex);
			        // only touches above the staff bottom
			        if (axis.calcV(fingerY) < 5) {
		                // determine which chord is closest x
		                final int fingerX = (int) MotionEventCompat.getX(ev, pointerIndex);
		                // The index refers to pivotsX as set by the last drawProgression.
		                int which = Numpi.argClosestTo(pivotsX, fingerX);
		                controller.onTouchedChord(which);
			         }
				}
				// Returning true consumes every event, whether the view is enabled or not.
				return true;
			}
		} );
		
		
	}
	
	private void init(Context ctx) {
		ChordProgressionView.ctx = ctx;
		ChordProgressionView.instance = this;
		
		paintStrokeAcc = new Paint();
		paintStrokeAcc.setAntiAlias(true);
	    
		paintStrokeSm = new Paint();
		paintStrokeSm.setAntiAlias(true);
		
		paintFillBase = new Paint();
		paintFillBase.setColor(COL_BLACK);
		paintFillBase.setStyle(Paint.Style.FILL);
		paintFillBase.setAntiAlias(true);
		
		paintFillHi = new Paint();
		paintFillHi.setColor(COL_HIGHLIGHT);
		paintFillHi.setStyle(Paint.Style.FILL);
		paintFillHi.setAntiAlias(true);
		
		paintScroll = new Paint();
		paintScroll.setColor(COL_SCROLLBAR);
		paintScroll.setStyle(Paint.Style.FILL);
	    
		// ref anchors V 0, so changing refName shifts every note vertically.
		refName = "f1";
		ref = parse(refName);
		resetPaint();
	    
	    // changeScale reads ctx, so ctx is stored first; the constructor calls changeScale again
	    // with its own scale afterwards.
	    changeScale(DEF_SCALE);
	    
	    setTouchBehavior();
	}
	
	private void changeScale(float scaleDp) {
		float scale = UtilsMeasures.dp2px(scaleDp, ctx);
		
		// Text sizes are multiples of one unit in pixels: 1.5 units for accidentals, 0.8 for the
		// small text.
		tspxAcc = (int)(1.5 * scale);
		tspxSm = (int)(0.8 * scale); // staffDrawer extra lines, lyrics on notes
		
		paintStrokeAcc.setTextSize(tspxAcc);
		paintStrokeSm.setTextSize(tspxSm);

		// accidental glyph sizes in units
		accWidth = UtilsMeasures.getTextWidth("\u266f", paintStrokeAcc) / scale;
	    // Dividing the pixel measures by scale keeps accWidth and accHeightHalf in units, matching
	    // how drawAcc offsets by them.
	    accHeightHalf = UtilsMeasures.getTextHeight("\u266f", paintStrokeAcc) / (2*scale);
		
	    // The view's top-left corner maps to (-BORDER_LEFT, -BORDER_TOP), leaving that border
	    // before staff position 0.
	    axis.configAxisByTopCornersAndScale(-BORDER_LEFT, - BORDER_TOP, 0, 0, scale);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
	    // Without a progression only the bottom strip is drawn.
	    if (progression != null) {
			drawStaff(canvas);
			drawProgression(canvas);
		}
	    
	    // The highlight is drawn over the full drawing, then the paints are reset so the next
	    // frame starts in normal colors.
	    if (drawMode == DrawMode.HIGHLIGHT && progression != null) {
		    useHighlightPaint();
		    highlightProgressionElem(canvas, highlightWhich);
		    resetPaint();
	    }
	    
	    // Fills from V 7.5 down to heightY; with the height from measureHeightY the view ends at V
	    // 9.5, leaving a strip SCROLLBAR_HEIGHT_V tall.
	    canvas.drawRect(0, axis.calcY(BORDER_BOTTOM + 4), widthX, heightY, paintScroll);
	}
}
