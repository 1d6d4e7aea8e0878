/*
 * Robolectric tests that drive the notes, drums and rhythm editors through real view dispatch,
 * then check the results in the song JSON through JSONGateway, in the MediaPlayer shadows and in
 * dialogs. Every test begins with startMain(), which clears static state and gets from the
 * launcher to ActivityMain. Grid rows and columns become pixel positions from NotesMatrix,
 * TracksMatrix and DrumsMatrix. finger() sends each event through the window's decor view, so
 * scroll views and touch listeners see it as a real touch. Before a gesture, later() moves the
 * shadow clock one second on, keeping its first down apart in time from the previous gesture.
 */
package com.symebex.musicmakerstudio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symebex.mms.DrumsMatrix;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.Player;
import com.symebex.utils.MyTextView3;
import com.symebex.utils.Numpi;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

/** The notes, drums and rhythm editors, reached from ActivityMain on the sample song. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorsTest {

    /** Starts the app as a fresh process does (IAB.state and the player are static, so they are cleared first). */
    private static Activity startMain() throws Exception {
        IAB.state = null;
        Player.stop();
        // The launcher hands over to the splash, whose Start App button leads to ActivityMain.
        Activity splash = Ui.follow(Robolectric.buildActivity(ActivityLauncher.class).setup().get());
        Ui.tap(splash, "Start App");
        return Ui.follow(splash);
    }

    /**
     * Collects, depth-first, every view of the given class under view (view itself included) into
     * out, and returns out so callers can loop over it directly.
     */
    private static <T extends View> List<T> all(View view, Class<T> cls, List<T> out) {
        if (cls.isInstance(view)) out.add(cls.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), cls, out);
        return out;
    }

    /**
     * A column's track comes from TracksMatrix.trackPosByCol; if no block matches, the test fails
     * naming the track and row.
     */
    private static VisualPattern container(Activity main, int trackPos, int row) {
        for (VisualPattern v : all(main.getWindow().getDecorView(), VisualPattern.class, new ArrayList<VisualPattern>()))
            if (TracksMatrix.trackPosByCol(v.col) == trackPos && v.row == row) return v;
        throw new AssertionError("no container on track " + trackPos + " at " + row);
    }

    /**
     * Shadows of the MediaPlayers created since the last sound() call, in creation order;
     * assertPlayed checks the last one.
     */
    private static final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** Lets the host's MediaPlayer open files/tmp/name and keeps each player the app creates. */
    private static File sound(Activity a, String name) {
        File f = new File(new File(a.getFilesDir(), "tmp"), name);
        // The registered media info (1000 ms long, no preparation delay) lets the shadow player
        // accept this file as its data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, Uri.fromFile(f)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        players.clear();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        return f;
    }

    /**
     * The newest player must be the one the app made for this file and must have reached STARTED;
     * the file must also be non-empty, which shows the app wrote it before playing.
     */
    private static void assertPlayed(Activity a, File f) {
        ShadowMediaPlayer last = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(a, Uri.fromFile(f)), last.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
        assertTrue(f.length() > 0);
    }

    /** A finger at the given pixel of the screen's grid (view id matrix), passed in from the window. */
    private static void finger(Activity a, int action, float x, float y) {
        View matrix = a.findViewById(R.id.matrix), scroll = (View) matrix.getParent();
        // A point outside the visible part of the grid is first scrolled to the middle of the
        // scroll view: with y = 1500 and a height of 800, the call is scrollTo(0, 1100).
        if (y < scroll.getScrollY() || y >= scroll.getScrollY() + scroll.getHeight()) {
            scroll.scrollTo(0, (int) y - scroll.getHeight() / 2); // as the finger on the scrollbar does
            Ui.idle();
        }
        int[] at = new int[2];
        // The grid's window position includes the current scroll, so adding it turns grid
        // coordinates into window coordinates.
        matrix.getLocationInWindow(at);
        Ui.touch(a.getWindow().getDecorView(), action, x + at[0], y + at[1]);
        Ui.idle();
    }

    /**
     * Centre of the column; y gives a point part of the way down the row, 0.25 in the upper
     * quarter and 0.5 in the middle.
     */
    private static float x(int col) { return NotesMatrix.snappedLefts[col] + NotesMatrix.colWidth / 2f; }
    private static float y(int row, float part) { return NotesMatrix.topOfRow(row) + NotesMatrix.rowHeight * part; }

    private static void later() { ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); }

    /**
     * Selects Notes Editor mode, taps the block of track trackPos at row 0, and returns the
     * activity this starts, which is ActivityDrums for the drums track.
     */
    private static Activity openNotes(Activity main, int trackPos) throws Exception {
        Ui.tap(main, "Notes Editor");
        Ui.tap(container(main, trackPos, 0));
        return Ui.follow(main);
    }

    private static boolean shows(View view, String text) throws Exception {
        // && binds before ||, so this is true for a TextView with exactly that text, or for any
        // view whose Ui.label equals it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) || text.equals(Ui.label(view))) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** Taps, in the latest dialog, each of the labelled buttons. */
    private static void inDialog(String... labels) throws Exception {
        // Buttons are tapped in the order given; a missing one fails the test.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (String label : labels) {
            View btn = Ui.find(root, label);
            if (btn == null) throw new AssertionError("no button " + label);
            Ui.tap(btn);
        }
    }

    /** On Tracks with "Insert / Move", drags a new container on the track from bar from down to bar to. */
    private static void newContainer(Activity main, int trackPos, int from, int to) {
        // Uses the first column whose track is trackPos and drags from the centre of row from to
        // the centre of row to; for example, 1 to 3 makes a three-bar block.
        int col = 0;
        while (TracksMatrix.trackPosByCol(col) != trackPos) col++;
        float x = TracksMatrix.snappedLefts[col] + TracksMatrix.colWidth / 2f;
        finger(main, MotionEvent.ACTION_DOWN, x, TracksMatrix.snappedTops[from] + TracksMatrix.rowHeight / 2f);
        finger(main, MotionEvent.ACTION_MOVE, x, TracksMatrix.snappedTops[to] + TracksMatrix.rowHeight / 2f);
        finger(main, MotionEvent.ACTION_UP, x, TracksMatrix.snappedTops[to] + TracksMatrix.rowHeight / 2f);
    }

    private static JSONArray patternBarNotes(int trackPos, int patternPos, int barPos) {
        return JSONGateway.notes(JSONGateway.get_bar(0, trackPos, patternPos, barPos));
    }

    /** Writes a note in the cell and drags its end to row {@code to}. */
    private static void write(Activity notes, int row, int col, int to) {
        // Down in the middle of row, drag to row to, then lift: rows 0 to 2 store 72 ticks, which
        // is three rows of 24.
        later();
        finger(notes, MotionEvent.ACTION_DOWN, x(col), y(row, 0.5f));
        finger(notes, MotionEvent.ACTION_MOVE, x(col), y(to, 0.5f));
        finger(notes, MotionEvent.ACTION_UP, x(col), y(to, 0.5f));
    }

    private static JSONObject noteAt(JSONArray ns, int start, String interval) {
        // Returns the first note with that start and interval; otherwise the test fails, listing
        // the notes.
        for (int i = 0; i < ns.length(); i++) {
            JSONObject n = JSONGateway.findByPos(ns, i);
            if (JSONGateway.start(n) == start && interval.equals(JSONGateway.get_note_interval(n))) return n;
        }
        throw new AssertionError("no note " + interval + " at " + start + " in " + ns);
    }

    private static void doubleTap(Activity notes, int row, int col) {
        // There is only one later() before both taps, so the second down comes straight after the
        // first and counts as a double tap.
        later();
        for (int i = 0; i < 2; i++) {
            finger(notes, MotionEvent.ACTION_DOWN, x(col), y(row, 0.5f));
            finger(notes, MotionEvent.ACTION_UP, x(col), y(row, 0.5f));
        }
    }

    /** Adds a voice, then taps the empty cell of the new column in the given row. */
    private static void tapEmptyCellOfANewVoice(Activity notes, int row) throws Exception {
        // The old column count is the index of the column that Add voice creates.
        int col = ChessBoard.nCols;
        Ui.tap(notes, "Add voice");
        assertEquals(col + 1, ChessBoard.nCols);
        finger(notes, MotionEvent.ACTION_DOWN, x(col), y(row, 0.5f));
        finger(notes, MotionEvent.ACTION_UP, x(col), y(row, 0.5f));
    }

    // Notes editor

    @Test
    public void notesEditorWritesStretchesMovesAndRemovesANote() throws Exception {
        Activity notes = openNotes(startMain(), 2);
        File onpress = sound(notes, "onpress.mid");
        int col = 0;
        while (!NotesMatrix.cellIsFree(0, col)) col++;
        int before = patternBarNotes(2, 0, 0).length();
        write(notes, 0, col, 2);
        assertPlayed(notes, onpress);
        JSONArray ns = patternBarNotes(2, 0, 0);
        assertEquals(before + 1, ns.length());
        // A new note goes to the end of the bar's list, at index before; start 0 with 72 ticks
        // means rows 0 to 2.
        JSONObject note = JSONGateway.findByPos(ns, before);
        assertEquals(0, JSONGateway.start(note));
        assertEquals(72, JSONGateway.ticks(note));
        later(); // the upper half of a note moves it
        // A point a quarter of the way down row 0 grabs the upper half; dragging to row 3 moves
        // the note to start 72 (3 × 24) and keeps its length.
        finger(notes, MotionEvent.ACTION_DOWN, x(col), y(0, 0.25f));
        finger(notes, MotionEvent.ACTION_MOVE, x(col), y(3, 0.25f));
        finger(notes, MotionEvent.ACTION_UP, x(col), y(3, 0.25f));
        note = JSONGateway.findByPos(patternBarNotes(2, 0, 0), before);
        assertEquals(72, JSONGateway.start(note));
        assertEquals(72, JSONGateway.ticks(note));
        // After the move the note covers rows 3 to 5, so row 4 hits it.
        doubleTap(notes, 4, col);
        assertEquals(before, patternBarNotes(2, 0, 0).length());
        assertTrue(NotesMatrix.cellIsFree(4, col));
        // Bar 1 is locked (a linked copy of bar 0): a note stretched into it stops at its start, and its
        // own notes stay.
        write(notes, 14, col, 17);
        // Only rows 14 and 15 are taken, 2 × 24 = 48 ticks, and row 16, the first of bar 1, stays
        // free.
        assertEquals(48, JSONGateway.ticks(JSONGateway.findByPos(patternBarNotes(2, 0, 0), before)));
        assertTrue(NotesMatrix.cellIsFree(16, col));
        // Looks for the first column holding a note at row 16, a note of the locked bar; its block
        // has no touch listener, so the double tap leaves it in place.
        int locked = 0;
        while (NotesMatrix.cellIsFree(16, locked)) locked++;
        doubleTap(notes, 16, locked);
        assertTrue(!NotesMatrix.cellIsFree(16, locked));
    }

    @Test
    public void notesEditorDrawsItsCellsTheSameEachTime() throws Exception {
        Activity notes = openNotes(startMain(), 2);
        // Takes the last MyTextView3 whose text is longer than one character, then draws it twice
        // to compare the pixels.
        MyTextView3 cell = null;
        for (MyTextView3 tv : all(notes.getWindow().getDecorView(), MyTextView3.class, new ArrayList<MyTextView3>()))
            if (tv.getText().length() > 1) cell = tv;
        Bitmap[] drawn = new Bitmap[2];
        for (int i = 0; i < 2; i++) {
            drawn[i] = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
            cell.draw(new Canvas(drawn[i]));
        }
        assertTrue(drawn[0].sameAs(drawn[1]));
    }

    @Test
    public void notesEditorProgramsAnEmptyCellWithAPickedPitch() throws Exception {
        Activity notes = openNotes(startMain(), 1);
        File onpress = sound(notes, "onpress.mid");
        int before = patternBarNotes(1, 0, 0).length();
        tapEmptyCellOfANewVoice(notes, 4);
        inDialog("E", "3", "Done");
        assertPlayed(notes, onpress);
        JSONObject note = JSONGateway.findByPos(patternBarNotes(1, 0, 0), before);
        // Row 4 starts at 4 × 24 = 96 ticks.
        assertEquals(96, JSONGateway.start(note));
        // The stored interval is looked up among row 4's intervals to find its column, whose full
        // name must be the picked E3.
        assertEquals("E3", ChessBoard.matFullNames[4][Numpi.findFirstEqualTo(ChessBoard.matIntervals[4], JSONGateway.get_note_interval(note))]);
    }

    @Test
    public void notePickerRefusesANoteOfTheRowAndOneTheInstrumentCannotPlay() throws Exception {
        Activity notes = openNotes(startMain(), 2); // e-bass, E1 to G4
        int before = patternBarNotes(2, 0, 0).length();
        // A name already held in row 4 is split into its letter and one-digit octave, for example
        // E3 into E and 3; the picker refuses it and stores nothing.
        String inRow = ChessBoard.matFullNames[4][0];
        tapEmptyCellOfANewVoice(notes, 4);
        inDialog(inRow.substring(0, inRow.length() - 1), inRow.substring(inRow.length() - 1), "Done");
        assertEquals(before, patternBarNotes(2, 0, 0).length());
        tapEmptyCellOfANewVoice(notes, 4);
        // C1 lies below the instrument's range, so a dialog names the instrument instead of a note
        // being stored.
        inDialog("C", "1", "Done");
        assertEquals(before, patternBarNotes(2, 0, 0).length());
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "This note cannot be played by the E-Bass (fi)"));
    }

    @Test
    public void notesEditorMovesAChordShowsTheNextBarsAndPlaysTheTrack() throws Exception {
        Activity notes = openNotes(startMain(), 1);
        Ui.tap(notes, "Move chords");
        // Middle of the chords bar, which starts at the grid's left edge.
        float cx = NotesMatrix.chordsbarWidth / 2f;
        finger(notes, MotionEvent.ACTION_DOWN, cx, y(16, 0.5f));
        // Moves one row at a time, as a real finger would, from row 16 where Am starts up to row
        // 10; only four rows of this move are kept.
        for (int row = 15; row >= 10; row--) finger(notes, MotionEvent.ACTION_MOVE, cx, y(row, 0.5f));
        finger(notes, MotionEvent.ACTION_UP, cx, y(10, 0.5f));
        // Am, the first chord of the linked bar 1, goes at most one beat (4 rows, 96 ticks) earlier: the
        // move is kept by the master bar 0, whose notes are cut where Am now starts.
        JSONObject bar0 = JSONGateway.findByPos(JSONGateway.bars(0, 1, 0), 0);
        JSONObject tx = JSONGateway.findByPos(JSONGateway.get_bar_txs(bar0), 0);
        assertEquals(-96, JSONGateway.get_tx_move(tx));
        // The master bar's first note now ends where Am starts: 384 - 96 = 288 ticks.
        assertEquals(288, JSONGateway.ticks(JSONGateway.findByPos(JSONGateway.notes(bar0), 0)));
        Ui.tap(notes, "Move chords");
        Ui.tap(notes, "Bars +1");
        // Bars +1 steps the shown section bar, which starts at 0.
        assertEquals(1, ActivityNotes.sectionBarPos);
        File play = sound(notes, "play.mid");
        Ui.tap(notes, "Play");
        assertPlayed(notes, play);
        Ui.tap(notes, "Bars +1"); // while it plays, the ruler's bar is no longer shown
        later();
        Ui.idle();
        assertEquals(2, ActivityNotes.sectionBarPos);
    }

    @Test
    public void aStretchedNoteStopsAtOtherNotesAndChordsWithoutItAndIsTiedIntoTheNextBar() throws Exception {
        Activity main = startMain();
        newContainer(main, 3, 0, 1); // Cmaj then Am, both bars unlocked
        Activity notes = openNotes(main, 3);
        int kept = 0, lost = 0; // a column whose note goes on into Am (C or E), and one whose note does not (G)
        while (!ChessBoard.matFullNames[15][kept].equals(ChessBoard.matFullNames[16][kept])) kept++;
        while (ChessBoard.matFullNames[15][lost].equals(ChessBoard.matFullNames[16][lost])) lost++;
        // Intervals of the two columns in row 15, under Cmaj.
        String g = ChessBoard.matIntervals[15][lost], c = ChessBoard.matIntervals[15][kept];
        // A one-row note is put at row 8 first, so the next note, written from row 4, stops at row
        // 7: it starts at 4 × 24 = 96 and lasts 4 rows = 96 ticks.
        write(notes, 8, lost, 8);
        write(notes, 4, lost, 12);
        assertEquals(96, JSONGateway.ticks(noteAt(patternBarNotes(3, 0, 0), 96, g)));
        // G is not in Am, so the note stops at the bar end: it starts at 14 × 24 = 336, lasts 48
        // ticks, and bar 1 stays empty.
        write(notes, 14, lost, 17);
        assertEquals(48, JSONGateway.ticks(noteAt(patternBarNotes(3, 0, 0), 336, g)));
        assertEquals(0, patternBarNotes(3, 0, 1).length());
        // C goes on into Am, so the note is cut at the bar line and tied: 48 ticks in bar 0 with
        // legato 0, and 48 ticks from tick 0 in bar 1 with legato 1.
        write(notes, 14, kept, 17);
        JSONObject head = noteAt(patternBarNotes(3, 0, 0), 336, c);
        JSONObject tail = JSONGateway.findByPos(patternBarNotes(3, 0, 1), 0);
        assertEquals(48, JSONGateway.ticks(head));
        assertEquals(0, JSONGateway.start(tail));
        assertEquals(48, JSONGateway.ticks(tail));
        assertEquals(0, JSONGateway.get_note_legato(head));
        assertEquals(1, JSONGateway.get_note_legato(tail));
        int other = kept + 1; // the other column whose note goes on, from the bar's first row
        while (!ChessBoard.matFullNames[15][other].equals(ChessBoard.matFullNames[16][other])) other++;
        // Rows 0 to 17 give the whole bar, 16 × 24 = 384 ticks, then two rows in bar 1; each half
        // is found by the interval that its own bar's chord gives the column.
        write(notes, 0, other, 17);
        assertEquals(384, JSONGateway.ticks(noteAt(patternBarNotes(3, 0, 0), 0, ChessBoard.matIntervals[0][other])));
        assertEquals(48, JSONGateway.ticks(noteAt(patternBarNotes(3, 0, 1), 0, ChessBoard.matIntervals[16][other])));
    }

    // Drums editor

    private static void tapDrum(Activity drums, int row, int col) {
        // Two pixels inside the cell's top-left corner, so the touch lands in that cell.
        float x = DrumsMatrix.snappedLefts[col] + 2, y = DrumsMatrix.snappedTops[row] + 2;
        finger(drums, MotionEvent.ACTION_DOWN, x, y);
        finger(drums, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * True if bar 0 of the first pattern of track 0, the drums track, holds a hit with that code
     * at that start.
     */
    private static boolean hasHit(int start, String drum) {
        JSONArray ns = patternBarNotes(0, 0, 0);
        for (int i = 0; i < ns.length(); i++) {
            JSONObject n = JSONGateway.findByPos(ns, i);
            if (JSONGateway.start(n) == start && drum.equals(JSONGateway.get_note_interval(n))) return true;
        }
        return false;
    }

    @Test
    public void drumsEditorTogglesHitsOfTheChosenDrumsAndPlays() throws Exception {
        Activity drums = openNotes(startMain(), 0);
        assertTrue(drums instanceof ActivityDrums);
        File onpress = sound(drums, "onpress.mid");
        // Row 2 of column 0 is tick 48 (2 × 24).
        assertTrue(!hasHit(48, "200"));
        tapDrum(drums, 2, 0);
        assertPlayed(drums, onpress);
        assertTrue(hasHit(48, "200"));
        // Emptying the list first shows that removing a hit plays nothing.
        players.clear();
        tapDrum(drums, 2, 0);
        assertTrue(!hasHit(48, "200"));
        assertTrue(players.isEmpty());
        // After the ride button, column 6 at row 3 writes code 206 at tick 72.
        Ui.tap(drums, "ride");
        tapDrum(drums, 3, 6);
        assertTrue(hasHit(72, "206"));
        later(); // the hit has sounded before the screen is left and shown again
        Ui.idle();
        ((ActivityDrums) drums).onPause();
        ((ActivityDrums) drums).onResume();
        // Hits still go through after the screen is paused and resumed.
        Ui.idle();
        tapDrum(drums, 4, 6);
        assertTrue(hasHit(96, "206"));
        Ui.tap(drums, "Bars +1");
        assertTrue(shows(drums.getWindow().getDecorView(), "Verse 1 - Bars n.2-3"));
        File play = sound(drums, "play.mid");
        Ui.tap(drums, "Play");
        assertPlayed(drums, play);
    }

    @Test
    public void drumsOfALockedBarAreRefused() throws Exception {
        Activity drums = openNotes(startMain(), 0);
        String before = patternBarNotes(0, 0, 0).toString();
        tapDrum(drums, 16 + 2, 0); // bar 1 links to bar 0
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "This bar is locked and cannot be modified. You can unlock this bar from the Tracks Editor."));
        // Comparing the JSON text shows that nothing changed at all.
        assertEquals(before, patternBarNotes(0, 0, 0).toString());
    }

    // Rhythm editor

    private static ElementBar row(Activity main, int barPos) {
        // The Rhythm Editor's bar row with that position; if none matches, the test fails.
        for (ElementBar e : all(main.getWindow().getDecorView(), ElementBar.class, new ArrayList<ElementBar>()))
            if (e.barPos == barPos) return e;
        throw new AssertionError("no bar " + barPos);
    }

    /** Types a rhythm in the DialogRhythmMaker: keys by their tag (0 = 1/16 .. 4 = whole, +5 = rest, 10 = backspace), then Done. */
    private static void typeRhythm(int... keys) {
        ViewGroup root = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ViewGroup line1 = root.findViewById(R.id.keysLine_1), line2 = root.findViewById(R.id.keysLine_2), line3 = root.findViewById(R.id.keysLine_3);
        for (int key : keys) {
            // Tags 0 to 4 are on the first key line, 5 to 9 on the second and the rest on the
            // third; every child with a matching tag is tapped.
            ViewGroup line = key < 5 ? line1 : key < 10 ? line2 : line3;
            for (int i = 0; i < line.getChildCount(); i++)
                if (Integer.valueOf(key).equals(line.getChildAt(i).getTag())) Ui.tap(line.getChildAt(i));
        }
        Ui.tap(line3.getChildAt(1));
    }

    @Test
    public void rhythmEditorWritesTheChordOfTheBarInTheRhythmTyped() throws Exception {
        Activity main = startMain();
        newContainer(main, 3, 1, 3);
        // The block just made is the track's last pattern.
        int patternPos = JSONGateway.patterns(0, 3).length() - 1;
        assertEquals(3, JSONGateway.get_final_pattern_nBars(0, 3, patternPos));
        Ui.tap(main, "Rhythm Editor");
        Ui.tap(container(main, 3, 1));
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragments_container) instanceof FragmentRhythm);
        // R on the container's first bar row opens the rhythm dialog.
        Ui.tap(Ui.find(row(main, 0), "R"));
        typeRhythm(10, 3, 2, 7); // for the whole rest of the empty bar: half note, quarter note, quarter rest
        JSONArray ns = patternBarNotes(3, patternPos, 0);
        // Bar 0 of the container is bar 1 of the section, where Am is: A, C and E (p1, m3, p5) sound.
        assertEquals(6, ns.length());
        for (int i = 0; i < 6; i++) {
            JSONObject n = JSONGateway.findByPos(ns, i);
            // The half note starts at 0 and lasts 192 ticks (384 / 2), the quarter starts at 192
            // and lasts 96; the rest adds no notes.
            assertEquals(i < 3 ? 0 : 192, JSONGateway.start(n));
            assertEquals(i < 3 ? 192 : 96, JSONGateway.ticks(n));
            assertEquals(new String[]{"p14", "m34", "p54"}[i % 3], JSONGateway.get_note_interval(n));
        }
    }

    @Test
    public void rhythmEditorMovesCopiesPastesAndUnlocksBarsAndOpensTheNotesOfOne() throws Exception {
        Activity main = startMain();
        newContainer(main, 3, 1, 3);
        int patternPos = JSONGateway.patterns(0, 3).length() - 1;
        Ui.tap(main, "Rhythm Editor");
        Ui.tap(container(main, 3, 1));
        Ui.tap(Ui.find(row(main, 0), "R"));
        // Clear, then a whole note: one chord of three notes on bar 0.
        typeRhythm(10, 4);
        Ui.tap(row(main, 0).findViewById(R.id.check));
        // Down moves the checked bar's content one bar later.
        Ui.tap(main, "Down");
        assertEquals(0, patternBarNotes(3, patternPos, 0).length());
        assertEquals(3, patternBarNotes(3, patternPos, 1).length());
        Ui.tap(main, "Copy");
        // Pasting into bar 2 leaves it locked, with its three notes read through get_final_bar.
        Ui.tap(row(main, 2).findViewById(R.id.check));
        Ui.tap(main, "Paste into");
        JSONObject bar2 = JSONGateway.get_bar(0, 3, patternPos, 2);
        assertTrue(JSONGateway.isLocked(bar2));
        assertEquals(3, JSONGateway.notes(JSONGateway.get_final_bar(0, 3, patternPos, 2)).length());
        Ui.tap(row(main, 2).findViewById(R.id.check));
        Ui.tap(main, "Unlock");
        bar2 = JSONGateway.get_bar(0, 3, patternPos, 2);
        assertTrue(!JSONGateway.isLocked(bar2));
        // N on row 1 opens the notes of that bar; the container starts at section bar 1, so its
        // bar 1 is section bar 2.
        Ui.tap(Ui.find(row(main, 1), "N"));
        Ui.follow(main);
        assertEquals(2, ActivityNotes.sectionBarPos);
    }

    @Test
    public void rhythmEditorRefusesDrumsAndARhythmThatDoesNotFillTheBar() throws Exception {
        Activity main = startMain();
        Ui.tap(main, "Rhythm Editor");
        // Track 0 is the drums track, so the editor shows a refusal dialog.
        Ui.tap(container(main, 0, 0));
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "The Rhythm Editor is not available for drums. Please select another track."));
        Ui.tap(container(main, 2, 0));
        String before = patternBarNotes(2, 0, 0).toString();
        Ui.tap(Ui.find(row(main, 0), "R"));
        typeRhythm(2); // two half notes and a quarter note
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "The rhythm line doesn't match the bar ticks."));
        // A refused rhythm leaves the bar's JSON text unchanged.
        assertEquals(before, patternBarNotes(2, 0, 0).toString());
    }
}
