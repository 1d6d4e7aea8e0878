/*
 * Exercises the track matrix of the first section by driving ActivityMain with touches and toolbar
 * labels, then reading results back through JSONGateway. Each test launches through the launcher
 * and splash with a given purchase value and selects an action by tapping its label. It then
 * applies the action by tapping or dragging cells whose pixel positions come from TracksMatrix's
 * snapped column lefts, column width and row height. Patterns are looked up per track by starting
 * bar, and the tests build on the patterns and presets of the song loaded at launch.
 */
package com.symebex.musicmakerstudio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.symebex.gesture.MyScrollView;
import com.symebex.mms.JSONGateway;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Compose > Tracks: containers, links, loops, columns and bar presets, run from ActivityMain. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TracksTest {

    /**
     * A null purchase means the free version, as saveItemInTheFreeVersionOffersTheUpgrade shows.
     * Unlike SongsTest, no controller is kept and no static state is cleared here.
     */
    private static Activity start(String sku) throws Exception {
        iabutils.IabHelper.setPurchasedForTest(sku);
        Activity splash = Ui.follow(Robolectric.buildActivity(ActivityLauncher.class).setup().get());
        Ui.tap(splash, "Start App");
        return Ui.follow(splash);
    }

    /**
     * Centre of a column in pixels: its snapped left edge plus half the width, so a touch stays
     * inside the column whichever columns are hidden.
     */
    private static int x(int col) { return TracksMatrix.snappedLefts[col] + TracksMatrix.colWidth / 2; }
    /**
     * Five pixels inside a row's top or bottom edge, so a touch grabs that edge of a container
     * rather than landing between rows. With a row height of 100, row 2 gives top 205 and bottom
     * 295.
     */
    private static int top(int row) { return row * TracksMatrix.rowHeight + 5; }
    private static int bottom(int row) { return (row + 1) * TracksMatrix.rowHeight - 5; }

    /** A finger put down on the matrix at (col, y), moved by dy in 10 px steps, and lifted. */
    private static void drag(Activity main, int col, int y, int dy) {
        View m = main.findViewById(R.id.matrix);
        Ui.touch(m, MotionEvent.ACTION_DOWN, x(col), y);
        for (int d = 0; d != dy; d += Integer.signum(dy) * 10) Ui.touch(m, MotionEvent.ACTION_MOVE, x(col), y + d);
        Ui.touch(m, MotionEvent.ACTION_MOVE, x(col), y + dy);
        Ui.touch(m, MotionEvent.ACTION_UP, x(col), y + dy);
        Ui.idle();
    }

    /**
     * A tap is a zero-length drag at the top of a row: down, one move on the spot, up.
     */
    private static void tapCell(Activity main, int col, int row) { drag(main, col, top(row), 0); }

    /**
     * Patterns of section 0 for one track.
     */
    private static JSONArray patterns(int track) { return JSONGateway.patterns(0, track); }

    /**
     * Searches by starting bar, not array index. It returns null when no pattern starts at that
     * bar, which lets tests assert that a bar is empty.
     */
    private static JSONObject at(int track, int bar) {
        JSONArray ps = patterns(track);
        for (int i = 0; i < ps.length(); i++)
            if (JSONGateway.get_pattern_barPos(ps.optJSONObject(i)) == bar) return ps.optJSONObject(i);
        return null;
    }

    private static int nBars(int track, int bar) { return JSONGateway.get_final_pattern_nBars(at(track, bar), patterns(track)); }

    /** The dialog on top, after a second frame as a device draws while the window comes in. */
    private static AlertDialog dialog() {
        Ui.idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Requesting layout on the decor view and idling again makes the dialog lay out once more
        // before its views are read or its buttons clicked.
        d.getWindow().getDecorView().requestLayout();
        Ui.idle();
        return d;
    }

    private static String message(AlertDialog d) { return shadowOf(d).getMessage().toString(); }

    /**
     * Clicks the button and settles the UI, so any dialog the click opens is already the latest
     * one.
     */
    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        Ui.idle();
    }

    @Test
    public void insertByDragMakesAContainerOfThreeBars() throws Exception {
        Activity main = start(null);
        drag(main, 3, top(0), 2 * TracksMatrix.rowHeight);
        assertEquals(1, patterns(3).length());
        assertEquals(3, nBars(3, 0));
    }

    @Test
    public void dragTheTopMovesAndTheBottomStretchesAContainer() throws Exception {
        Activity main = start(null);
        drag(main, 3, top(0), TracksMatrix.rowHeight);
        drag(main, 3, top(0), TracksMatrix.rowHeight);
        assertNotNull(at(3, 1));
        drag(main, 3, bottom(2), TracksMatrix.rowHeight);
        assertEquals(1, patterns(3).length());
        assertEquals(3, nBars(3, 1));
    }

    @Test
    public void aDragThatIsCancelledLeavesTheGridScrollable() throws Exception {
        Activity main = start(null);
        tapCell(main, 3, 0);
        View m = main.findViewById(R.id.matrix);
        MyScrollView scroll = main.findViewById(R.id.myscroll);
        Ui.touch(m, MotionEvent.ACTION_DOWN, x(3), top(0));
        Ui.touch(m, MotionEvent.ACTION_MOVE, x(3), top(0) + 10);
        // While a drag is under way the scroll view refuses touches. After ACTION_CANCEL it must
        // accept them again, or a cancelled gesture would leave the grid unable to scroll.
        assertFalse(scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        Ui.touch(m, MotionEvent.ACTION_CANCEL, x(3), top(0) + 10);
        assertTrue(scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
    }

    @Test
    public void stretchStopsAtTheEndOfTheSection() throws Exception {
        Activity main = start(null);
        // In a four-bar section, a container starting at bar 2 can only cover bars 2 and 3; the
        // extra rows of the drag are ignored.
        drag(main, 3, top(2), 5 * TracksMatrix.rowHeight);
        assertEquals(2, nBars(3, 2));
    }

    /** A one-bar container at (3,0) with a linked copy at (3,copyRow), the action back on Insert / Move. */
    private static void containerWithCopy(Activity main, int copyRow) throws Exception {
        tapCell(main, 3, 0);
        // With Copy selected, the first tap picks the source and the second pastes at copyRow.
        Ui.tap(main, "Copy");
        tapCell(main, 3, 0);
        tapCell(main, 3, copyRow);
        // Switches back, so the next drag inserts, moves or stretches instead of pasting.
        Ui.tap(main, "Insert / Move");
    }

    @Test
    public void stretchIsRefusedWhenALinkedCopyHasNoRoom() throws Exception {
        Activity main = start(null);
        // A container at bar 3 leaves the copy at bar 2 no room, so stretching the original at bar
        // 0 is refused. Once that blocker is deleted, the same stretch also grows the copy to two
        // bars.
        tapCell(main, 3, 3);
        containerWithCopy(main, 2);
        drag(main, 3, bottom(0), TracksMatrix.rowHeight);
        assertEquals(1, nBars(3, 0));
        Ui.tap(main, "Delete");
        tapCell(main, 3, 3);
        Ui.tap(main, "Insert / Move");
        drag(main, 3, bottom(0), TracksMatrix.rowHeight);
        assertEquals(2, nBars(3, 2));
    }

    @Test
    public void stretchIsRefusedWhenALinkedCopyWouldPassTheSectionEnd() throws Exception {
        Activity main = start(null);
        // The copy sits at bar 3, the last of the section, so it cannot grow and therefore neither
        // can the original.
        containerWithCopy(main, 3);
        drag(main, 3, bottom(0), TracksMatrix.rowHeight);
        assertEquals(1, nBars(3, 3));
    }

    @Test
    public void copyThenPasteMakesALinkedCopy() throws Exception {
        Activity main = start(null);
        tapCell(main, 3, 0);
        Ui.tap(main, "Copy");
        tapCell(main, 3, 0);
        tapCell(main, 3, 2);
        JSONObject copy = at(3, 2);
        // A pasted copy is locked, and its link field holds the source container's id.
        assertTrue(JSONGateway.isLocked(copy));
        assertEquals(JSONGateway.get_id(at(3, 0)), JSONGateway.get_link(copy));
    }

    @Test
    public void unlockGivesALinkedCopyItsOwnBars() throws Exception {
        Activity main = start(null);
        // Unlock is applied to an existing linked copy at track 1, bar 1. It becomes unlocked and
        // keeps the source's notes as its own bars.
        Ui.tap(main, "Unlock");
        tapCell(main, 1, 1);
        JSONObject p = at(1, 1);
        assertFalse(JSONGateway.isLocked(p));
        assertEquals("m34", JSONGateway.notes(JSONGateway.get_pattern_bars(p).optJSONObject(0)).optJSONObject(1).optString("i"));
    }

    @Test
    public void deleteRemovesALinkedCopy() throws Exception {
        Activity main = start(null);
        // Track 2 starts with four patterns; removing the linked copy at bar 3 leaves three.
        Ui.tap(main, "Delete");
        tapCell(main, 2, 3);
        assertEquals(3, patterns(2).length());
        assertNull(at(2, 3));
    }

    @Test
    public void deleteIsRefusedWhileCopiesLinkToIt() throws Exception {
        Activity main = start(null);
        Ui.tap(main, "Delete");
        // The container at bar 0 is a source that copies link to, so deletion is refused and all
        // four patterns remain.
        tapCell(main, 2, 0);
        assertTrue(message(dialog()).startsWith("It's not possible to remove this pattern"));
        assertEquals(4, patterns(2).length());
    }

    @Test
    public void splitThenJoinAContainer() throws Exception {
        Activity main = start(null);
        drag(main, 3, top(0), TracksMatrix.rowHeight);
        // Splitting at bar 1 leaves two one-bar containers. Tapping the same cell again joins them
        // back into one two-bar container.
        Ui.tap(main, "Join / Split");
        tapCell(main, 3, 1);
        assertEquals(2, patterns(3).length());
        assertEquals(1, nBars(3, 0));
        assertEquals(1, nBars(3, 1));
        tapCell(main, 3, 1);
        assertEquals(1, patterns(3).length());
        assertEquals(2, nBars(3, 0));
    }

    @Test
    public void splitAndJoinCarryTheLinkedCopies() throws Exception {
        Activity main = start(null);
        drag(main, 3, top(0), TracksMatrix.rowHeight);
        // A two-bar container at 0 with a linked copy at 2. Splitting at bar 1 splits the copy as
        // well, so its second half at bar 3 links to the new half at bar 1. Joining restores two
        // patterns, with the copy linked to the original at 0.
        Ui.tap(main, "Copy");
        tapCell(main, 3, 0);
        tapCell(main, 3, 2);
        Ui.tap(main, "Join / Split");
        tapCell(main, 3, 1);
        assertEquals(4, patterns(3).length());
        assertEquals(JSONGateway.get_id(at(3, 1)), JSONGateway.get_link(at(3, 3)));
        tapCell(main, 3, 1);
        assertEquals(2, patterns(3).length());
        assertEquals(2, nBars(3, 2));
        assertEquals(JSONGateway.get_id(at(3, 0)), JSONGateway.get_link(at(3, 2)));
    }

    @Test
    public void joinIsRefusedWhenCopiesAreNotContiguous() throws Exception {
        Activity main = start(null);
        // Two one-bar containers at bars 0 and 1. The first is copied to bar 3, and no copy of the
        // second follows it, so joining bars 0 and 1 is refused and three patterns remain.
        tapCell(main, 3, 0);
        tapCell(main, 3, 1);
        Ui.tap(main, "Copy");
        tapCell(main, 3, 0);
        tapCell(main, 3, 3);
        Ui.tap(main, "Join / Split");
        tapCell(main, 3, 1);
        assertTrue(message(dialog()).startsWith("The two items cannot be joined"));
        assertEquals(3, patterns(3).length());
    }

    @Test
    public void loopRepeatsATrackToTheEndOfTheSection() throws Exception {
        Activity main = start(null);
        tapCell(main, 3, 0);
        Ui.tap(main.findViewById(R.id.moreBtn));
        // Loop toggles are children of loopsRL in track order, so child 3 controls track 3.
        // Turning it on fills bars 1 to 3 with repeats whose ids are at or below -1000000; turning
        // it off removes them.
        Ui.tap(((android.view.ViewGroup) main.findViewById(R.id.loopsRL)).getChildAt(3));
        assertTrue(JSONGateway.trackLoopEnabled(0, 3));
        assertEquals(4, patterns(3).length());
        assertTrue(JSONGateway.get_id(at(3, 3)) <= -1000000);
        Ui.tap(((android.view.ViewGroup) main.findViewById(R.id.loopsRL)).getChildAt(3));
        assertFalse(JSONGateway.trackLoopEnabled(0, 3));
        assertEquals(1, patterns(3).length());
    }

    @Test
    public void hideAndShowATrackColumn() throws Exception {
        Activity main = start(null);
        // Tapping a column's name hides it: visibleTracks drops index 3 and the unselected-columns
        // strip appears. Tapping it again restores the column.
        Ui.tap(main, "Guitar");
        assertEquals("[0, 1, 2, 4, 5]", TracksMatrix.visibleTracks().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.unselectedColsWrapper).getVisibility());
        Ui.tap(main, "Guitar");
        assertEquals("[0, 1, 2, 3, 4, 5]", TracksMatrix.visibleTracks().toString());
    }

    @Test
    public void hidingTheLastColumnShowsAllSix() throws Exception {
        Activity main = start(null);
        // Hiding all six columns in turn may not leave none. The matrix falls back to all six,
        // with six snapped column lefts.
        for (String track : new String[] {"Drums", "Piano", "E-Bass", "Guitar", "Pad", "Organ"}) {
            View chip = Ui.find(main.findViewById(R.id.selectedColsContainer), track);
            Ui.tap(chip);
        }
        assertEquals("[0, 1, 2, 3, 4, 5]", TracksMatrix.visibleTracks().toString());
        assertEquals(6, TracksMatrix.snappedLefts.length);
    }

    @Test
    public void saveItemStoresTheBarsAndChordsOfAContainer() throws Exception {
        Activity main = start("1000");
        // Saving the container at track 1, bar 1 as "Pads" stores its bars and its chord, both in
        // memory and in saved_bars.txt. The chord is compared as exact JSON.
        Ui.tap(main, "Save item");
        tapCell(main, 1, 1);
        AlertDialog d = dialog();
        ((EditText) d.findViewById(com.symebex.mms.R.id.et)).setText("Pads");
        press(d, AlertDialog.BUTTON_POSITIVE);
        JSONObject preset = JSONGateway.get_pattern_preset("Pads");
        assertEquals(3, JSONGateway.notes(JSONGateway.get_preset_bars(preset).optJSONObject(0)).length());
        assertEquals("[{\"n\":\"Am\",\"t\":384}]", JSONGateway.get_preset_chords(preset).toString());
        assertTrue(com.symebex.utils.FileGateway.readInternalTextFile(main, "saved_bars.txt").contains("\"Pads\""));
    }

    @Test
    public void saveItemOnAnExistingNameAsksBeforeOverwriting() throws Exception {
        Activity main = start("1000");
        int n = JSONGateway.get_patterns_presets().length();
        Ui.tap(main, "Save item");
        // Saving under an existing preset name asks first. Confirming overwrites in place, so the
        // count stays n and Arpeggio now holds the saved container's notes.
        tapCell(main, 2, 0);
        AlertDialog d = dialog();
        ((EditText) d.findViewById(com.symebex.mms.R.id.et)).setText("Arpeggio");
        press(d, AlertDialog.BUTTON_POSITIVE);
        d = dialog();
        assertTrue(message(d).startsWith("A group of bars with this name already exists"));
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals(n, JSONGateway.get_patterns_presets().length());
        assertEquals("p12", JSONGateway.notes(JSONGateway.get_preset_bars(JSONGateway.get_pattern_preset("Arpeggio")).optJSONObject(0)).optJSONObject(0).optString("i"));
    }

    @Test
    public void saveItemInTheFreeVersionOffersTheUpgrade() throws Exception {
        Activity main = start(null);
        int n = JSONGateway.get_patterns_presets().length();
        // Without a purchase, Save item opens the upgrade offer instead of the name dialog, and no
        // preset is added.
        Ui.tap(main, "Save item");
        tapCell(main, 1, 0);
        AlertDialog d = dialog();
        assertTrue(message(d).startsWith("This function is disabled in the free version"));
        assertEquals("Upgrade now", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(n, JSONGateway.get_patterns_presets().length());
    }

    /** Import > preset > harmony choice, then the "import" cue at (col,row). */
    private static void importPreset(Activity main, String name, String harmony, int col, int row) throws Exception {
        Ui.tap(main, "Import");
        // The picker's decor view is read once and searched for both the preset label and the
        // harmony label.
        View picker = dialog().getWindow().getDecorView();
        Ui.tap(Ui.find(picker, name));
        Ui.tap(Ui.find(picker, harmony));
        tapCell(main, col, row);
    }

    @Test
    public void importPlacesAPresetWithItsChords() throws Exception {
        Activity main = start(null);
        // Importing with the original harmony also copies the preset's chords, so the chord at
        // index 1 of section 0 changes.
        importPreset(main, "Arpeggio", "Import with original harmony", 3, 1);
        assertEquals(4, JSONGateway.notes(JSONGateway.get_pattern_bars(at(3, 1)).optJSONObject(0)).length());
        assertEquals("Cmaj", JSONGateway.get_chords(0).optJSONObject(1).optString("n"));
    }

    @Test
    public void importOfADrumPresetGoesToTheDrumsAndNeverTakesItsChords() throws Exception {
        Activity main = start(null);
        // The drum cell at bar 3 is emptied first. The drum preset lands on track 0, and the chord
        // at index 3 keeps its value even though original harmony was chosen.
        Ui.tap(main, "Delete");
        tapCell(main, 0, 3);
        importPreset(main, "Rock beat", "Import with original harmony", 0, 3);
        assertEquals(4, JSONGateway.notes(JSONGateway.get_pattern_bars(at(0, 3)).optJSONObject(0)).length());
        assertEquals("Gmaj", JSONGateway.get_chords(0).optJSONObject(3).optString("n"));
    }

    /** Compose > Sections: the Chorus row, the last, gets 8 bars; its "T" opens its Tracks. */
    @Test
    public void importPastTheChordsStretchesThemAndAppendsThePresets() throws Exception {
        // The last section is grown to 8 bars through the bar-count dialog, and the preset goes at
        // bar 5 of that section. The chord list is stretched and the preset's chords appended,
        // giving six entries.
        Activity main = start(null);
        Ui.tap(main, "Sections");
        Ui.tap(main, "4 bars");
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.et)).setText("8");
        press(d, AlertDialog.BUTTON_POSITIVE);
        Ui.tap(main, "T");
        importPreset(main, "Arpeggio", "Import with original harmony", 3, 5);
        assertEquals(5, JSONGateway.get_pattern_barPos(JSONGateway.patterns(1, 3).optJSONObject(0)));
        JSONArray chords = JSONGateway.get_chords(1);
        assertEquals(6, chords.length());
        assertEquals("Fmaj", chords.optJSONObject(4).optString("n"));
        assertEquals("Cmaj", chords.optJSONObject(5).optString("n"));
    }

    @Test
    public void importOffersOnlyPresetsOfTheSongsTimeSignature() throws Exception {
        Activity main = start(null);
        // Setting the loaded song's numerator to 3 leaves no bar presets that match, so Import
        // shows only a message.
        JSONGateway.song.put("tnum", 3);
        Ui.tap(main, "Import");
        assertEquals("There are no groups of bars that match the song's tempo.", message(dialog()));
    }

    @Test
    public void importKeepingTheHarmonyLeavesTheChordsAndTheShownColumns() throws Exception {
        Activity main = start(null);
        // Organ is hidden before importing with the current harmony kept. The notes are placed,
        // while chord 1 and the hidden column stay as they were.
        Ui.tap(main, "Organ");
        importPreset(main, "Arpeggio", "Import but keep current harmony", 3, 1);
        assertNotNull(at(3, 1));
        assertEquals("m34", JSONGateway.notes(JSONGateway.get_pattern_bars(at(3, 1)).optJSONObject(0)).optJSONObject(1).optString("i"));
        assertEquals("Am", JSONGateway.get_chords(0).optJSONObject(1).optString("n"));
        assertEquals("[0, 1, 2, 3, 4]", TracksMatrix.visibleTracks().toString());
    }
}
