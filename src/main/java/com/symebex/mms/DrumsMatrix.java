/*
 * Builds and drives a touchable drum grid for a run of bars of one track. Each row is a 24-tick
 * step, each column a drum, and a cell is on when the bar holds a note of that drum at that step.
 * create loads the bars, works out lock flags, row counts and columns, lays out the geometry, then
 * calls onZoomChanged, which clears the container and rebuilds the layers, labels, beat marks and
 * buttons. All state is static and shared, so create must run before any other method. Touching a
 * cell in an unlocked bar toggles it in matPressed and rewrites that bar's notes through
 * updateJson; a locked bar shows a dialog instead.
 */
package com.symebex.mms;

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

import com.symebex.utils.Align;
import com.symebex.utils.DialogOneBtn;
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

public class DrumsMatrix
{
  public static RelativeLayout visLayer, bgLayer, txtLayer;
  private static RelativeLayout container;
  private static int scrollbarWidthDp;

  /**
   * snappedTops holds nRows + 1 row edges, so its last entry is the grid's total height;
   * snappedLefts holds each column's left edge, already offset by the beats bar width.
   */
  public static int[] snappedTops, snappedLefts;
  /**
   * matPressed[row][col] is true when that column's drum sounds at that step; matIntervals gives
   * the drum id for the same cell.
   */
  private static boolean[][] matPressed;
  private static int[][] matIntervals; //must be := matPressed size
  static int nRows, nCols, nRowsPerBar;
  static int colWidth;
  public static int rowHeight;
  private static FragmentManager fm;
  private static final int COLOR_BTN_UP = Color.LTGRAY;
  private static final int ALMOST_BLACK = Color.parseColor("#222222");
  private static final int COL_BORDER_BEATS = Color.parseColor("#aaaaaa");
  private static final float[] CELL_PADDING = {0.3f, 0.4f, 0.3f, 0.4f};
  private static final float[] BEATS_PADDING = {0.1f, 0.25f, 0.1f, 0.25f};
  private static final int MIN_TSDP = 12, MAX_TSDP = 30;
  private static final int N_AUTO_PROGRAMMED_VOICES = 3;
  private static final int HIT_VELOCITY = 127;
  static ArrayList<Integer> visibleCols;
  /**
   * One flag per shown bar, index 0 being bar sectionBarPos.
   */
  static boolean[] barsLocked;

  private static int maxCols; //row stride used to build cell ids
  /**
   * Buttons of pressed cells in unlocked bars, keyed by cellId, so a second touch can find and
   * remove them.
   */
  private static HashMap<Integer, Button> btnsMap;
  private static int barTicks;

  private static int sectionBarPos;
  private static Context ctx;
  private static int beatsbarWidth;
  private static int notesPaneWidth;
  private static int beatsTspx;
  private static int cellHeightPx;
  private static int cellsTspx;
  public static int nBars;
  private static TouchableCells cells;
  public static boolean[] enabledBtns;
  private static final int VISUAL_UNLOCKED = R.drawable.drum_cell_red;
  private static final int VISUAL_LOCKED = R.drawable.drum_cell_gray;
  private static String WARNING_LOCKED_BAR = "This bar is locked and cannot be modified. You can unlock this bar from the Tracks Editor.";

  /**
   * Returns the number of bars actually loaded, which can be fewer than maxBars. The order of
   * calls matters: init needs nBars, createChessBoard needs nRows and sets nCols, and colWidth
   * divides by nCols.
   */
  public static int create(RelativeLayout container, FragmentManager fm, int availableWidth, int sectionPos, int trackPos, int sectionBarPos, ArrayList<Integer> visibleCols, int maxCols, int maxBars, int cellHeightPx, float zoom, int scrollbarWidthDp)
  {
    DrumsMatrix.container = container;
    DrumsMatrix.sectionBarPos = sectionBarPos;
    DrumsMatrix.fm = fm;
    DrumsMatrix.maxCols = maxCols;
    DrumsMatrix.cellHeightPx = cellHeightPx;
    DrumsMatrix.scrollbarWidthDp = scrollbarWidthDp;
    rowHeight = (int) (cellHeightPx * zoom);
    DrumsMatrix.visibleCols = visibleCols;
    ctx = container.getContext();
    nBars = 0;
    ArrayList<JSONObject> bars = new ArrayList<JSONObject>();
    bars = IntervalsAligner.getFinalsNotNull(sectionPos, trackPos, sectionBarPos, sectionBarPos + maxBars - 1);
    nBars = bars.size();
    barsLocked = getBarsLocked();
    enableBtns();
    init();
    createChessBoard(bars);

    beatsbarWidth = (int) UtilsMeasures.dp2hpx(scrollbarWidthDp, ctx);
    notesPaneWidth = availableWidth - beatsbarWidth;
    // Integer division truncates: a 1000 px width with a 100 px beats bar and 3 columns gives
    // colWidth 300 and left edges 100, 400, 700, while 7 columns give 128 each and leave a few
    // pixels unused.
    colWidth = (int) ((float) notesPaneWidth / nCols);
    snappedTops = new int[nRows + 1];
    snappedLefts = new int[nCols];
    snappedTops[0] = 0;
    for (int col = 0; col < nCols; col++) { snappedLefts[col] = colWidth * col + beatsbarWidth; }
    // onZoomChanged fills the remaining row edges and builds every view.
    onZoomChanged(zoom);
    return nBars;
  }

  /**
   * Padding leaves 40% of the width and 20% of the height for cell text, e.g. a 300 by 50 cell
   * fits labels into 120 by 10 px; beat labels are kept between 12 and 30 dp, sized on the sample
   * "4/4".
   */
  private static void calcTspx()
  {
    int measure = (int) (colWidth * (1 - CELL_PADDING[0] - CELL_PADDING[2]));
    int measure2 = (int) (rowHeight * (1 - CELL_PADDING[1] - CELL_PADDING[3]));
    cellsTspx = UtilsMeasures.autoFitTextSize_px(measure, measure2, "MT");
    beatsTspx = (int) UtilsMeasures.autoFitTS_px_minmax_dp(beatsbarWidth, rowHeight, CELL_PADDING[0], CELL_PADDING[1], CELL_PADDING[2], CELL_PADDING[3], MIN_TSDP, MAX_TSDP, "4/4", ctx);
  }

  private static void init()
  {
    // Each row spans 24 ticks, so with 96 bar ticks there are 4 rows per bar and 2 bars give 8
    // rows.
    nRowsPerBar = JSONGateway.barTicks() / 24;
    nRows = nBars * nRowsPerBar;
    barTicks = JSONGateway.barTicks();
    btnsMap = new HashMap<Integer, Button>();
  }

  private static boolean[] getBarsLocked()
  {
    boolean[] barsLocked = new boolean[nBars];
    int i = 0;
    // Entry i holds the lock state of absolute bar sectionBarPos + i.
    for (int bar = sectionBarPos; bar < sectionBarPos + nBars; bar++) { barsLocked[i++] = BarSequencer.isFinalOfLocked(bar); }
    return barsLocked;
  }

  /**
   * Stacks three layers: the gray background sized to the notes pane, then the button layer, then
   * the touch layer; later views draw above earlier ones, so the touchable cells sit on top. Needs
   * snappedTops complete.
   */
  private static void createLayers(Context ctx)
  {
    RelativeLayout.LayoutParams params;
    params = new RelativeLayout.LayoutParams(notesPaneWidth, snappedTops[snappedTops.length - 1]);
    params.leftMargin = snappedLefts[0];
    params.topMargin = snappedTops[0];
    bgLayer = new RelativeLayout(ctx);
    container.addView(bgLayer, params);
    bgLayer.setBackgroundColor(COLOR_BTN_UP);
    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    visLayer = new RelativeLayout(ctx);
    container.addView(visLayer, params);
    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    txtLayer = new RelativeLayout(ctx);
    container.addView(txtLayer, params);

  }

  /**
   * Unique only while col < maxCols; e.g. maxCols 10, row 3, col 2 gives 32.
   */
  private static int cellId(int row, int col)
  {
    return maxCols * row + col; //unique
  }

  /**
   * Draws one pressed cell as a button at its snapped position, gray when locked and red
   * otherwise; only unlocked ones go into btnsMap, because touches never clear locked cells.
   */
  private static void fillCell(int row, int col, boolean locked)
  {
    Button btn = new Button(ctx);
    RelativeLayout.LayoutParams params;
    params = new RelativeLayout.LayoutParams(colWidth, rowHeight);
    params.leftMargin = snappedLefts[col];
    params.topMargin = snappedTops[row];
    int res;
    if (locked) { res = VISUAL_LOCKED; }
    else res = VISUAL_UNLOCKED;
    btn.setBackgroundResource(res);
    visLayer.addView(btn, params);
    if (!locked) { btnsMap.put(cellId(row, col), btn); }
  }

  public static void onZoomChanged(float zoom)
  {
    //recompute row tops from the new row height, then rebuild all views
    rowHeight = (int) (cellHeightPx * zoom);
    // snappedTops[0] stays 0 and each edge adds one rowHeight, e.g. cellHeightPx 40 at zoom 1.5
    // gives edges 0, 60, 120 and so on.
    for (int row = 1; row < nRows + 1; row++)
    {
      snappedTops[row] = snappedTops[row - 1] + rowHeight;
    }
    // Every view, beat marks and buttons included, is discarded and rebuilt, so these steps must
    // run in order: text sizes, layers, touch grid, beat marks, then buttons from matPressed.
    container.removeAllViews();
    calcTspx();
    createLayers(ctx);
    makeCells();
    createBeatsMarks(ctx);
    syncBtns();
  }

  private static void makeCells()
  {
    int nLabels = visibleCols.size();
    String[] colTxt = new String[nLabels]; //must be ordered
    Paint paint = new Paint();
    paint.setTextSize(cellsTspx);
    paint.setColor(ALMOST_BLACK);
    paint.setAntiAlias(true);
    paint.setTypeface(Typeface.DEFAULT_BOLD);
    // Labels follow visibleCols order, matching the columns of matIntervals.
    for (int col = 0; col < nLabels; col++)
    {
      int drumid = Routing.drumId(visibleCols.get(col));
      colTxt[col] = Routing.timbri_drums_short[drumid];
    }


    cells = new TouchableCells(ctx, paint, rowHeight, colWidth, nRows, nCols, colTxt);

    cells.setClient(new TouchableCells.TouchableCellsClient()
    {
      @Override
      public void onTouchedCell(int row, int col, String txt)
      {
        // A pressed cell in an unlocked bar loses its button and is toggled off; an empty one
        // sounds its drum and gets a button before being toggled on.
        if (matPressed[row][col])
        {
          Log.d("touch", "onTouchedCell: cells was occupied when pressed");
          if (rowBelongsToLockedBar(row)) { open_ack_dialog(fm, WARNING_LOCKED_BAR); return; }
          onOccupiedCellPressed(btnsMap.get(cellId(row, col)), row, col);
        } else
        {
          boolean locked = rowBelongsToLockedBar(row);
          if (!locked) { play(row, col); fillCell(row, col, false); }
          else open_ack_dialog(fm, WARNING_LOCKED_BAR);
          Log.d("touch", "onTouchedCell: cells was empty when pressed");
          if (locked) return;
        }
        // Reached only for unlocked bars; the bar's note list is then rebuilt from the new grid
        // state.
        matPressed[row][col] = !matPressed[row][col];
        updateJson(row);
      }
    });

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nCols * colWidth, nRows * rowHeight);
    params.leftMargin = snappedLefts[0];
    params.topMargin = snappedTops[0];
    txtLayer.addView(cells, params);


  }

  /**
   * Shows msg in a one-button dialog labelled Close.
   */
  static void open_ack_dialog(FragmentManager fm, String msg)
  {
    DialogOneBtn dlg = new DialogOneBtn();
    dlg.setMsg(msg);
    dlg.setPosLab("Close");
    dlg.show(fm, "");
  }


  private static void colorBg()
  {
    int color;
    Context ctx = bgLayer.getContext();
    RelativeLayout.LayoutParams params;
    int height = rowHeight * nRowsPerBar;
    View view;
    for (int bar = 0; bar < nBars; bar++)
    {
      color = getBgColor(barsLocked[bar]);
      view = new View(ctx);
      view.setBackgroundColor(color);
      params = new RelativeLayout.LayoutParams(notesPaneWidth, height);
      params.leftMargin = snappedLefts[0];
      params.topMargin = snappedTops[nRowsPerBar * bar];
      bgLayer.addView(view, params);
    }
  }

  private static int getBgColor(boolean locked)
  {
    final int LOCKED = Color.DKGRAY, UNLOCKED = Color.BLACK;
    return locked ? LOCKED : UNLOCKED;
  }

  private static boolean rowBelongsToLockedBar(int row)
  { //barsLocked starts at sectionBarPos
    return barsLocked[barOfRow(row) - sectionBarPos];
  }

  /**
   * With 4 rows per bar and sectionBarPos 8, row 9 gives 8 + 2 = 10, and rowBelongsToLockedBar
   * then reads barsLocked[2].
   */
  public static int barOfRow(int row)
  {
    return sectionBarPos + (int) Math.floor((float) row / nRowsPerBar);
  }

  /**
   * Places one label per beat in the beats bar at x 0, on the row where the beat starts; with 4
   * rows per bar and 24-tick beats, bar 1 beat 2 lands on row 6.
   */
  private static void createBeatsMarks(Context ctx)
  {
    int beatsPerBar = JSONGateway.beatsPerBar();
    int row, x = 0, y;
    RelativeLayout.LayoutParams params;
    int beatPos;
    int beatTicks = JSONGateway.beatTicks();
    int enum_= JSONGateway.beatNum(), den_ = JSONGateway.get_timesig_den();
    for (int bar = 0; bar < nBars; bar++)
    {
      for (int beat = 0; beat < beatsPerBar; beat++)
      {
        beatPos = beat * beatTicks;
        row = nRowsPerBar * bar + beatPos / 24;
        y = row * rowHeight;
        RelativeLayout beatRL = new RelativeLayout(ctx);
        params = new RelativeLayout.LayoutParams(beatsbarWidth, rowHeight);
        params.leftMargin = x;
        params.topMargin = y;
        container.addView(beatRL, params);
        // The label is 1 + beat * beatNum over the denominator, e.g. beatNum 1 and den 4 give 1/4,
        // 2/4, 3/4, 4/4.
        MyTextView3 tv = new MyTextView3("" + (1 + beat * enum_) + "/" + den_, beatRL, beatsbarWidth, rowHeight, 0, 0, Align.CENTER_CENTER, BEATS_PADDING[0], BEATS_PADDING[1], BEATS_PADDING[2], BEATS_PADDING[3], new float[]{beatsTspx});
        tv.setTextColor(Color.WHITE);
        tv.setBorderColor(COL_BORDER_BEATS);
      }
    }


  }

  /**
   * Removes the cell's button; the touch handler then flips matPressed.
   */
  private static void onOccupiedCellPressed(Button btn, int row, int col)
  {
    visLayer.removeView(btn);
    updateJson(row);
  }

  /**
   * Writes a one-hit MIDI file for the cell's drum at velocity 127, reusing the same file name
   * each time, and plays it; an IOException is only printed and nothing sounds.
   */
  static void play(int row, int col)
  {
    File file = FileGateway.internalFileMakeFolder(ctx, "tmp", "onpress.mid");
    int timbroId = matIntervals[row][col];
    try
    {
      Statics.midifyByDrumId(Routing.drumId(timbroId), file, HIT_VELOCITY);
      Uri uri = Uri.fromFile(file);
      Player.play(ctx, uri);
    } catch (IOException e) { e.printStackTrace(); }
  }


  /**
   * Rebuilds the notes of the bar holding row: each pressed cell in that bar's rows becomes a
   * 24-tick note, and old notes of drums with no column are kept, so hidden drums survive the
   * edit.
   */
  public static void updateJson(int row)
  {
    int[] visibleDrums = new int[nCols];
    // Row 0 suffices because every row holds the same drum ids.
    for (int col = 0; col < nCols; col++) { visibleDrums[col] = matIntervals[0][col]; }
    int bb = row / nRowsPerBar;
    JSONObject bar = BarSequencer.getBar(sectionBarPos + bb);
    JSONArray newNotes = new JSONArray(), old_notes;
    for (int i = bb * nRowsPerBar; i < (bb + 1) * nRowsPerBar; i++)
    {
      int start = i * 24;
      // With 4 rows per bar and 96 ticks, row 6 gives bar offset 1, rows 4 to 7, and starts 96 to
      // 168 reduced to 0, 24, 48, 72 within the bar.
      start %= barTicks;
      for (int jj = 0; jj < nCols; jj++)
      {
        if (matPressed[i][jj])
        {
          String interval = Integer.toString(matIntervals[i][jj]);
          int value = 24;
          JSONObject note = JSONGateway.create_newNote(bar, start, value, interval);
          newNotes.put(note);
        }
      }
    }
    old_notes = JSONGateway.notes(bar);
    if (old_notes != null) { for (int k = 0; k < old_notes.length(); k++) { JSONObject oldNote = JSONGateway.findByPos(old_notes, k); if (!Numpi.belongsTo(visibleDrums, Integer.parseInt(JSONGateway.get_note_interval(oldNote)))) { newNotes.put(oldNote); } } }
    JSONGateway.set_bar_notes(bar, newNotes);

  }

  /**
   * First gathers the notes of all loaded bars so the columns can be chosen from them, then marks
   * pressed cells bar by bar.
   */
  private static void createChessBoard(ArrayList<JSONObject> bars)
  {
    JSONArray notes, allNotes = new JSONArray();
    JSONObject bar;
    for (int bb = 0; bb < nBars; bb++)
    {
      bar = bars.get(bb);
      notes = JSONGateway.notes(bar);
      if (notes != null) { for (int k = 0; k < notes.length(); k++) { allNotes.put(JSONGateway.findByPos(notes, k)); } }
    }

    JSONArray allNotes1 = new JSONArray();
    matIntervals = notes_2_matIntervals(allNotes);
    matPressed = new boolean[nRows][nCols];
    for (int bb = 0; bb < nBars; bb++)
    {
      bar = bars.get(bb);
      notes = JSONGateway.notes(bar);
      notes_2_matPressed(notes, bb);
    }
  }

  /**
   * Needs matIntervals built first. The absolute tick start + bar * barTicks over 24 gives the
   * row, so a note between steps falls to the earlier row; the first column with the note's drum
   * gives the column, and notes of drums without a column are ignored. Example: bar 1, start 30,
   * 96 ticks gives tick 126 and row 5.
   */
  public static void notes_2_matPressed(JSONArray notes, int bar)
  {
    JSONObject note;
    int barValue = JSONGateway.barTicks(), start;
    int timbroId, col, row;
    if (notes != null) { for (int noteIdx = 0; noteIdx < notes.length(); noteIdx++) { note = JSONGateway.findByPos(notes, noteIdx); start = JSONGateway.start(note); start += bar * barValue; timbroId = Integer.parseInt(JSONGateway.get_note_interval(note)); row = start / 24; col = Numpi.findFirstEqualTo(matIntervals[row], timbroId); if (col >= 0) { matPressed[row][col] = true; } } }

  }

  /**
   * With no columns supplied, the columns become the distinct drums used in the notes; a supplied
   * list is used as is. Every row of the result repeats the column drum ids.
   */
  private static int[][] notes_2_matIntervals(JSONArray notes)
  {
    if (visibleCols.size() == 0)
    {
      int timbroId;
      if (notes != null) { for (int noteIdx = 0; noteIdx < notes.length(); noteIdx++) { timbroId = Integer.parseInt(JSONGateway.get_note_interval(JSONGateway.findByPos(notes, noteIdx))); visibleCols.add(timbroId); }
        visibleCols = NumpiL.getUniques_i(visibleCols); }

      // Tops up with Routing.timbroId(0), (1) and onward until there are three; duplicates are
      // removed after each addition, so ids already present do not count.
      if (visibleCols.size() < N_AUTO_PROGRAMMED_VOICES) { for (int ii = 0; ; ii++) { visibleCols.add(Routing.timbroId(ii)); visibleCols = NumpiL.getUniques_i(visibleCols); if (visibleCols.size() == N_AUTO_PROGRAMMED_VOICES) { break; } } }

    }
    nCols = visibleCols.size();
    matIntervals = new int[nRows][nCols];
    for (int i = 0; i < nRows; i++)
    {
      for (int j = 0; j < nCols; j++) { matIntervals[i][j] = visibleCols.get(j); }

    }


    return matIntervals;
  }

  /**
   * Rebuilds a button for each pressed cell, gray in locked bars; needed after every rebuild
   * because onZoomChanged clears all views.
   */
  private static void syncBtns()
  {
    boolean locked;
    for (int row = 0; row < nRows; row++)
    {
      locked = rowBelongsToLockedBar(row);
      for (int col = 0; col < matIntervals[0].length; col++) { if (matPressed[row][col]) { fillCell(row, col, locked); } }
    }
  }

  /**
   * Needs nBars set. Flag 0 is set when both of the two bars before exist, 1 when the bar before
   * exists, 2 when the bar after the shown range exists, 3 when both of the two after exist.
   */
  private static void enableBtns()
  {
    enabledBtns = new boolean[4];
    if (BarSequencer.getBar(sectionBarPos - 2) != null && BarSequencer.getBar(sectionBarPos - 1) != null) enabledBtns[0] = true;
    if (BarSequencer.getBar(sectionBarPos - 1) != null) enabledBtns[1] = true;
    if (BarSequencer.getBar(sectionBarPos + nBars) != null) enabledBtns[2] = true;
    if (BarSequencer.getBar(sectionBarPos + nBars + 1) != null && BarSequencer.getBar(sectionBarPos + nBars) != null) enabledBtns[3] = true;

  }

}
