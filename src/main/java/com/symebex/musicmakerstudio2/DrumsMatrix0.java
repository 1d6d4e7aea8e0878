/*
 * Builds and drives an on-screen drum step grid for a window of up to two bars of one track,
 * keeping all its state in static fields shared by every method. create must run first: it loads
 * the bars, sizes the grid from the bar tick count (one row per 24 ticks, one column per visible
 * drum), fills matIntervals and matPressed from the bars' notes, then adds layered views, the
 * touch grid, beat labels and buttons for steps already set. A touch toggles one cell in
 * matPressed, adds or removes its button and rewrites that bar's note list through updateJson. In
 * locked bars a touch only opens a warning dialog.
 */
package com.symebex.musicmakerstudio2;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.symebex.buttons.WidthSolver;
import com.symebex.mms.BarSequencer;
import com.symebex.mms.IntervalsAligner;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.Player;
import com.symebex.mms.Routing;
import com.symebex.mms.Statics;
import com.symebex.mms.TouchableCells;
import com.symebex.music.RealNote;
import com.symebex.utils.Align;
import com.symebex.utils.FileGateway;
import com.symebex.utils.MyTextView3;
import com.symebex.utils.Numpi;
import com.symebex.utils.NumpiL;
import com.symebex.utils.Printer;
import com.symebex.utils.UtilsMeasures;
import com.symebex.utils.UtilsNum;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrumsMatrix0 {
    private static final int COLOR_BTN_UP = Color.LTGRAY;
    private static final int VISUAL_LOCKED = R.drawable.drum_cell_gray;
    private static final int VISUAL_UNLOCKED = R.drawable.drum_cell_red;
    private static final int N_AUTO_PROGRAMMED_VOICES = 3;
    private static final int COL_BORDER_BEATS = Color.parseColor("#aaaaaa");
    private static final float[] CELL_PADDING = {0.3f, 0.4f, 0.3f, 0.4f};
    private static final float[] BEATS_PADDING = {0.1f, 0.25f, 0.1f, 0.25f};
    /**
     * Text size in pixels for the beat labels in the left column, passed to MyTextView3.
     */
    private static int tspx = 16;
    private static Context ctx;
    private static FragmentManager fm;
    private static int colWidth;
    private static int rowHeight;
    private static int cellsTspx;
    private static int notesPaneWidth;
    private static int beatsbarWidth;
    /**
     * Number of bars actually loaded by create, at most two; every row and bar loop depends on it.
     */
    static int nBars;
    private static int nRows;
    private static int nCols;
    private static int barTicks;
    private static int nRowsPerBar;
    private static RelativeLayout container;
    /**
     * Lock flag per loaded bar, indexed from 0 at sectionBarPos rather than by absolute bar
     * number.
     */
    static boolean[] barsLocked;
    private static int sectionBarPos;
    /**
     * Top pixel offset of each row, with one extra entry so the last value is the total grid
     * height.
     */
    static int[] snappedTops;
    /**
     * Left pixel offset of each column, already shifted right past the beats column.
     */
    static int[] snappedLefts;
    private static TouchableCells cells;
    public static RelativeLayout bgLayer;
    public static RelativeLayout txtLayer;
    public static RelativeLayout visLayer;
    /**
     * Drum id string for each cell, row by row; every row holds the same ids in column order, so
     * row 0 alone gives the column mapping.
     */
    private static String[][] matIntervals;
    private static ArrayList<String> visibleDrums;
    /**
     * Step on/off state, same shape as matIntervals; it is the source from which updateJson
     * rebuilds bar notes.
     */
    private static boolean[][] matPressed;
    private static String WARNING_LOCKED_BAR = "This bar is locked and cannot be modified. You can unlock this bar from the Tracks Editor.";
    /**
     * Four availability flags for neighbouring bars, filled by enableBtns.
     */
    static boolean[] enabledBtns;


    /**
     * Returns the number of bars loaded. The call order matters: nBars must be set before
     * getBarsLocked, enableBtns and init use it, and init must set nRows before createChessBoard
     * allocates the matrices.
     */
    static int create(RelativeLayout container, FragmentManager fm, int availableWidth, int sectionPos, int trackPos, int sectionBarPos, ArrayList<String> visibleDrums) {

        DrumsMatrix0.container = container;
        DrumsMatrix0.sectionBarPos = sectionBarPos;
        DrumsMatrix0.fm = fm;
        rowHeight = ActivityMain.cellHeightPx;
        DrumsMatrix0.visibleDrums = visibleDrums;
        ctx = container.getContext();

        nBars = 0;

        ArrayList<JSONObject> sections = new ArrayList<JSONObject>();   // empty

        // by default create 2 DrumsMatrix bars
        ArrayList<JSONObject> bars = IntervalsAligner.getFinalsNotNull(sectionPos, trackPos, sectionBarPos, sectionBarPos + 2 - 1);
        // Can be fewer than two when the track has fewer bars left, so nothing below assumes
        // exactly two.
        nBars = bars.size();
        barsLocked = getBarsLocked();
        enableBtns();

        init();

        createChessBoard(bars);  // defines intervals and pressed

        // scaling
        beatsbarWidth = WidthSolver.solve_by_scale_bound_by_pc("4/4", 0.80f, 0.05f, 0.10f, BEATS_PADDING[0], BEATS_PADDING[2], ctx);
        notesPaneWidth = availableWidth - beatsbarWidth;
        // Columns share what remains after the beats column, truncated to whole pixels; e.g. 1000
        // px available, 100 px beats column and 4 drums give 900 / 4 = 225 px per column.
        colWidth = (int) (((float) availableWidth - beatsbarWidth) / (float) nCols);

        snappedTops = new int[nRows + 1];
        snappedLefts = new int[nCols];

        snappedTops[0] = 0;
        // Each row sits rowHeight below the previous one, so with rowHeight 40 and 8 rows the last
        // entry is 320, the height later given to bgLayer.
        for (int row = 1; row < nRows + 1; row++)
            snappedTops[row] = snappedTops[row - 1] + rowHeight;

        for (int col = 0; col < nCols; col++)
            snappedLefts[col] = colWidth * col + beatsbarWidth;

        // Finds the largest text size at which a two-letter label fits a cell with its padding.
        cellsTspx = (int) Printer.calcMinTextSize(new String[]{"MT"}, colWidth, rowHeight, new float[]{CELL_PADDING[0], CELL_PADDING[1], CELL_PADDING[2], CELL_PADDING[3]});
        float minTsdp = 12;
        float maxTsdp = 20;  // it can scale depending on the screen
        // The fitted size is then held between the pixel values of 12 and 20 dp, so tiny or huge
        // cells still get readable labels.
        cellsTspx = (int) UtilsNum.clip(cellsTspx, UtilsMeasures.dp2vpx(minTsdp, ctx), UtilsMeasures.dp2vpx(maxTsdp, ctx));


        // Layers must exist before makeCells and syncBtns, which add views to txtLayer and
        // visLayer.
        createLayers(ctx);
        makeCells();
        createBeatsMarks(ctx);

        syncBtns();

        return nBars;
    }


    private static void init() {
        // Integer division, so with 96 bar ticks each bar gets 4 rows; any remainder below 24
        // ticks gets no row.
        nRowsPerBar = JSONGateway.barTicks() / 24;
        nRows = nBars * nRowsPerBar;
        barTicks = JSONGateway.barTicks();

    }


    private static boolean[] getBarsLocked() {
        boolean[] barsLocked = new boolean[nBars];
        // barNo walks absolute bar numbers while i walks the array slot from 0.
        for (int barNo = sectionBarPos, i = 0; barNo < sectionBarPos + nBars; barNo++, i++) {
            barsLocked[i] = BarSequencer.isFinalOfLocked(barNo);
        }
        return barsLocked;
    }


    private static void createLayers(Context ctx) {
        RelativeLayout.LayoutParams params;
        // The background covers only the notes pane, from the first column to the bottom of the
        // last row.
        params = new RelativeLayout.LayoutParams(notesPaneWidth, snappedTops[snappedTops.length - 1]);
        params.leftMargin = snappedLefts[0];
        params.topMargin = snappedTops[0];
        bgLayer = new RelativeLayout(ctx);
        container.addView(bgLayer, params);
        bgLayer.setBackgroundColor(COLOR_BTN_UP);

        // Views added later draw on top, so the order is background, then step buttons, then the
        // touch grid.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        visLayer = new RelativeLayout(ctx);
        container.addView(visLayer, params);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        txtLayer = new RelativeLayout(ctx);
        container.addView(txtLayer, params);
    }


    /**
     * Locked cells get the gray drawable and no click listener, so their buttons cannot remove the
     * step; unlocked ones are red and removable by a click.
     */
    private static void fillCell(final int row, final int col, boolean locked) {
        final Button btn = new Button(ctx);

        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(colWidth, rowHeight);
        params.leftMargin = snappedLefts[col];
        params.topMargin = snappedTops[row];

        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellsTspx);
        btn.setTypeface(Typeface.DEFAULT_BOLD);
        btn.setTextColor(Color.BLACK);
        // A single text line keeps any label inside the fixed cell height.
        btn.setLines(1);  // ellipsis works only with 1 row

        if (locked)
            btn.setBackgroundResource(VISUAL_LOCKED);
        else
            btn.setBackgroundResource(VISUAL_UNLOCKED);

        visLayer.addView(btn, params);

        if (!locked) {
            setCellBehavior(btn, row, col);
        }

    }


    private static void makeCells() {
        // Each visibleDrums entry must parse as an integer, since it is mapped through
        // Routing.drumId to a short column label.
        int count = DrumsMatrix0.visibleDrums.size();
        String[] colTxt = new String[count];

        Paint p = new Paint();
        p.setTextSize(cellsTspx);
        p.setColor(Globals.ALMOST_BLACK);
        p.setAntiAlias(true);
        p.setTypeface(Typeface.DEFAULT_BOLD);

        for (int i = 0; i < count; i++) {
            colTxt[i] = Globals.drumNames_short[Routing.drumId(Integer.parseInt(DrumsMatrix0.visibleDrums.get(i)))];
        }

        // Draws the column labels across nRows by nCols cells and reports touches as row and
        // column.
        cells = new TouchableCells(ctx, p, rowHeight, colWidth, nRows, nCols, colTxt);  //it is TOUCHABLE


        cells.setClient(new TouchableCells.TouchableCellsClient() {
            @Override
            public void onTouchedCell(int row, int col, String txt) {
                // An occupied cell in a locked bar returns before the toggle below, so neither
                // matPressed nor the JSON change.
                if (matPressed[row][col]) {
                    if (rowBelongsToLockedBar(row)) {
                        Globals.open_ack_dialog(fm, WARNING_LOCKED_BAR);
                        return;
                    }
                    removeCellBtn(row, col);
                    Log.d("touch", "onTouchedCell: cells was occupied when pressed");
                } else {
                    boolean locked = rowBelongsToLockedBar(row);
                    if (!locked) {
                        // Only a newly set step is auditioned; clearing a step is silent.
                        play(row, col);
                        fillCell(row, col, false);
                    } else {
                        Globals.open_ack_dialog(fm, WARNING_LOCKED_BAR);
                        return;
                    }
                    Log.d("touch", "onTouchedCell: cells was empty when pressed");
                }

                // The toggle and JSON rewrite run only in the unlocked cases, after the button was
                // added or removed.
                matPressed[row][col] = !matPressed[row][col];
                DrumsMatrix0.updateJson(row);
            }
        });

        // The touch grid covers exactly the cell area, placed at the first column's left edge.
        RelativeLayout.LayoutParams params_ = new RelativeLayout.LayoutParams(nCols * colWidth, nRows * rowHeight);  // cells size
        params_.leftMargin = snappedLefts[0];
        params_.topMargin = snappedTops[0];
        txtLayer.addView(cells, params_);

    }


    /**
     * Paints one full-width band per loaded bar, dark gray if locked and black otherwise, starting
     * at that bar's first row.
     */
    private static void colorBg() {
        Context ctx = bgLayer.getContext();

        int barHeight = rowHeight * nRowsPerBar;

        for (int bar = 0; bar < nBars; bar++) {
            int color = getBgColor(barsLocked[bar]);
            View v = new View(ctx);
            v.setBackgroundColor(color);
            RelativeLayout.LayoutParams params;
            params = new RelativeLayout.LayoutParams(notesPaneWidth, barHeight);
            params.leftMargin = snappedLefts[0];
            params.topMargin = snappedTops[nRowsPerBar * bar];
            bgLayer.addView(v, params);
        }
    }


    private static int getBgColor(boolean locked) {
        if (locked)
            return Color.DKGRAY;
        else
            return Color.BLACK;
    }


    private static boolean rowBelongsToLockedBar(int row) {
        // barOfRow gives an absolute bar number, so sectionBarPos is subtracted to index
        // barsLocked.
        return barsLocked[barOfRow(row) - sectionBarPos];
    }


    public static int barOfRow(int row) {
        // E.g. with 4 rows per bar and sectionBarPos 6, row 5 gives 6 + floor(5 / 4) = 7.
        return sectionBarPos + (int) Math.floor((float) row / nRowsPerBar);
    }


    /**
     * Adds one label per beat in the left column, at the row where that beat starts, directly in
     * the container.
     */
    private static void createBeatsMarks(Context ctx) {
        int x = 0;

        int nBeats = JSONGateway.beatsPerBar();
        int beatTicks = JSONGateway.beatTicks();
        int beatNum = JSONGateway.beatNum();
        int beatDen = JSONGateway.get_timesig_den();

        for (int bar = 0; bar < nBars; bar++) {
            for (int beat = 0; beat < nBeats; beat++) {
                int ticks = beat * beatTicks;
                // E.g. with 4 rows per bar and 24 beat ticks, beat 2 of bar 1 starts at 48 ticks,
                // so row 4 + 2 = 6.
                int row_ = nRowsPerBar * bar + ticks / 24;
                int y = row_ * rowHeight;
                int w = beatsbarWidth;

                RelativeLayout beatRL = new RelativeLayout(ctx);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, rowHeight);
                params.leftMargin = x;
                params.topMargin = y;
                container.addView(beatRL, params);

                // The label is beat * beatNum + 1 over the denominator; with beatNum 1 and
                // denominator 4, beat 2 shows 3/4.
                MyTextView3 tv = new MyTextView3(Integer.toString(beat * beatNum + 1) + "/" + beatDen, beatRL, w, rowHeight, 0, 0, Align.CENTER_CENTER, BEATS_PADDING[0], BEATS_PADDING[1], BEATS_PADDING[2], BEATS_PADDING[3], new float[]{tspx});

                tv.setTextColor(Color.WHITE);
                tv.setBorderColor(COL_BORDER_BEATS);
            }
        }
    }


    private static void setCellBehavior(final Button btn, final int row, final int col) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOccupiedCellPressed(btn, row, col);
            }
        });
    }


    /**
     * Click path of an unlocked step button: removes the button, clears the step and rewrites that
     * row's bar.
     */
    private static void onOccupiedCellPressed(Button btn, int row, int col) {
        visLayer.removeView(btn);
        matPressed[row][col] = false;
        updateJson(row);
    }


    private static void removeCellBtn(int row, int col) {
        // Walks children backwards so removing one does not shift the indices still to visit;
        // every button at the cell's position is removed, not just the first.
        for (int i = visLayer.getChildCount() - 1; i >= 0; i--) {
            View v = visLayer.getChildAt(i);
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
            if (p.leftMargin == snappedLefts[col] && p.topMargin == snappedTops[row])
                visLayer.removeView(v);
        }
    }


    static void play(int row, int col) {
        // The preview file is written to the same internal tmp path each time, replacing the
        // previous one.
        File file = FileGateway.internalFileMakeFolder(ctx, "tmp", "onpress.mid");

        ArrayList<RealNote> reals = new ArrayList<RealNote>();
        String interval = matIntervals[row][col];

        // A single note whose instrument is set from the cell's drum id; parseInt throws if the id
        // is not numeric.
        RealNote real = new RealNote(0, 48, 0);
        int timbroId = Integer.parseInt(interval);
        real.timbroId = timbroId;
        reals.add(real);

        try {
            Statics.writeToMidiFile(reals, file);
            Uri uri = Uri.fromFile(file);
            Player.play(ctx, uri);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    public static void updateJson(int row) {

        // Collects the column drum ids from row 0, used to tell shown drums from hidden ones.
        String[] visibleDrums = new String[nCols];
        for (int col = 0; col < nCols; col++) {
            visibleDrums[col] = matIntervals[0][col];
        }

        // Relative bar index within the window; the whole bar is rebuilt from matPressed, not just
        // the touched row.
        int barNo = row / nRowsPerBar;  // faccio ogni volta tutta la barra
        JSONObject bar = BarSequencer.getBar(sectionBarPos + barNo);
        JSONArray newNotes = new JSONArray();

        for (int i = barNo * nRowsPerBar; i < (barNo + 1) * nRowsPerBar; i++) {
            int start = i * 24;
            // Turns the window-wide tick into a tick within the bar; e.g. with 96 bar ticks, row 5
            // gives 120 % 96 = 24.
            start %= barTicks;

            for (int jj = 0; jj < nCols; jj++) {
                if (matPressed[i][jj]) {
                    String interval = matIntervals[i][jj];
                    // Every set step becomes a note 24 ticks long, the height of one row.
                    int value = 24;
                    JSONObject note = JSONGateway.create_newNote(bar, start, value, interval);
                    newNotes.put(note);
                }
            }
        }

        // keep the old notes of drums that are not shown
        JSONArray old_notes = JSONGateway.notes(bar);
        if (old_notes != null) {
            for (int n = 0; n < old_notes.length(); n++) {
                JSONObject old_note = JSONGateway.findByPos(old_notes, n);
                // Old notes of drums without a column are carried over unchanged, while notes of
                // shown drums are dropped and come only from the grid.
                if (!Numpi.belongsTo(visibleDrums, JSONGateway.get_note_interval(old_note)))
                    newNotes.put(old_note);
            }
        }

        JSONGateway.set_bar_notes(bar, newNotes);

    }


    private static void createChessBoard(ArrayList<JSONObject> bars) {
        // Notes of all loaded bars are merged so that, when no drums were given, columns can be
        // chosen from drums used anywhere in the window.
        JSONArray allNotes = new JSONArray();
        for (int bar = 0; bar < nBars; bar++) {
            JSONObject barJ = bars.get(bar);
            JSONArray notes = JSONGateway.notes(barJ);
            if (notes != null) for (int n = 0; n < notes.length(); n++) allNotes.put(JSONGateway.findByPos(notes, n));
        }

        // This must run before matPressed is filled, because notes_2_matPressed looks up columns
        // in matIntervals.
        matIntervals = notes_2_matIntervals(allNotes);

        matPressed = new boolean[nRows][nCols];

        for (int bar = 0; bar < nBars; bar++) {
            JSONObject barJ = bars.get(bar);
            JSONArray notes = JSONGateway.notes(barJ);
            notes_2_matPressed(notes, bar);
        }

    }


    /**
     * Maps each note to a row by its tick from the start of the window; e.g. with 96 bar ticks, a
     * note at 48 in bar 1 goes to (48 + 96) / 24 = row 6. Ticks are floored to whole rows.
     */
    public static void notes_2_matPressed(JSONArray notes, int bar) {
        int barTicks = JSONGateway.barTicks();
        String[][] matIntervals = DrumsMatrix0.matIntervals;

        if (notes != null) {

            for (int n = 0; n < notes.length(); n++) {
                JSONObject note = JSONGateway.findByPos(notes, n);
                int start = JSONGateway.start(note);

                start += bar * barTicks;

                String interval = JSONGateway.get_note_interval(note);
                int row = (start) / 24;

                int col = Numpi.findFirstEqualTo(matIntervals[row], interval);
                // Notes whose drum has no column, where the lookup gives a negative index, are
                // left off the grid.
                if (col >= 0)
                    matPressed[row][col] = true;
            }
        }
    }


    private static String[][] notes_2_matIntervals(JSONArray notes) {

        // Columns are derived only when the caller passed no drums; otherwise the given list is
        // used as is and in its order.
        if (DrumsMatrix0.visibleDrums.size() == 0) {

            if (notes != null) {

                for (int n = 0; n < notes.length(); n++) {
                    JSONObject note = JSONGateway.findByPos(notes, n);
                    String drum = JSONGateway.get_note_interval(note);
                    DrumsMatrix0.visibleDrums.add(drum);
                }

                // Duplicates are removed, so each drum used in the notes gets one column; more
                // than three can remain.
                DrumsMatrix0.visibleDrums = NumpiL.getUniques(DrumsMatrix0.visibleDrums);
            }

            // fill up with default drums
            if (DrumsMatrix0.visibleDrums.size() < N_AUTO_PROGRAMMED_VOICES) {
                // Adds Routing.timbroId values in index order, deduplicating each time, until
                // exactly three distinct drums exist.
                for (int idx = 0; ; idx++) {
                    String drum = Integer.toString(Routing.timbroId(idx));
                    DrumsMatrix0.visibleDrums.add(drum);

                    DrumsMatrix0.visibleDrums = NumpiL.getUniques(DrumsMatrix0.visibleDrums);
                    if (DrumsMatrix0.visibleDrums.size() == N_AUTO_PROGRAMMED_VOICES)
                        break;
                }
            }
        }


        // Column count follows the final list, which is reassigned above and may not be the list
        // the caller passed in.
        nCols = DrumsMatrix0.visibleDrums.size();  // voices number, default 3

        matIntervals = new String[nRows][nCols];

        for (int x = 0; x < DrumsMatrix0.nRows; x++) {
            for (int col = 0; col < nCols; col++) {
                DrumsMatrix0.matIntervals[x][col] = DrumsMatrix0.visibleDrums.get(col);
            }
        }

        return DrumsMatrix0.matIntervals;
    }


    /**
     * Draws buttons for steps loaded from the notes; those in locked bars are drawn gray without a
     * click listener.
     */
    private static void syncBtns() {
        for (int row = 0; row < nRows; row++) {
            boolean locked = rowBelongsToLockedBar(row);
            for (int col = 0; col < matIntervals[0].length; col++) {
                if (matPressed[row][col]) {
                    fillCell(row, col, locked);
                }
            }
        }

    }


    /**
     * Returns the current column list, which reflects any drums added by notes_2_matIntervals.
     */
    public static ArrayList<String> visibleDrums() {
        return DrumsMatrix0.visibleDrums;
    }


    public static void printNoteLab(Button btn, CharSequence str) {

        // A null label leaves the button's current text unchanged.
        if (str != null) {
            SpannableString txt = new SpannableString(str);

            btn.setText(txt);
        }

    }


    private static void enableBtns() {
        // Slot 0 needs the two bars before the window, 1 the bar before, 2 the bar after, and 3
        // the two bars after.
        enabledBtns = new boolean[4];

        if (BarSequencer.getBar(sectionBarPos - 2) != null && BarSequencer.getBar(sectionBarPos - 1) != null)
            enabledBtns[0] = true;

        if (BarSequencer.getBar(sectionBarPos - 1) != null)
            enabledBtns[1] = true;

        if (BarSequencer.getBar(sectionBarPos + nBars) != null)
            enabledBtns[2] = true;

        if (BarSequencer.getBar(sectionBarPos + nBars + 1) != null && BarSequencer.getBar(sectionBarPos + nBars) != null)
            enabledBtns[3] = true;
    }

}
