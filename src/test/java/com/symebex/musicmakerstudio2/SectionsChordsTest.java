package com.symebex.musicmakerstudio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.symebex.mms.JSONGateway;
import com.symebex.mms.Player;

import iabutils.IabHelper;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SectionsChordsTest {

    private static ActivityController<ActivityMain> mainCtl;

    @After
    public void unpaid() {
        IabHelper.setPurchasedForTest(null);
    }

    private static Activity startMain() throws Exception {
        Activity splash = Ui.follow(Robolectric.buildActivity(ActivityLauncher.class).setup().get());
        Ui.tap(splash, "Start App");
        mainCtl = Robolectric.buildActivity(ActivityMain.class, shadowOf(splash).getNextStartedActivity()).setup();
        Ui.idle();
        assertEquals(2, JSONGateway.nSections());
        return mainCtl.get();
    }

    /** Main pauses while the chord picker it started shows, as the host does. */
    private static Activity openPicker(Activity main) throws Exception {
        mainCtl.pause();
        return Ui.follow(main);
    }

    /** The picker has finished: its result goes back to main, which resumes. */
    private static void back(Activity main, Activity picker) {
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        mainCtl.resume();
        Ui.idle();
    }

    private static String chords(int sectionPos) {
        return names(JSONGateway.get_chords(sectionPos));
    }

    private static String names(JSONArray cs) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.optJSONObject(i);
            b.append(i == 0 ? "" : " ").append(JSONGateway.get_chord_name(c)).append(':').append(JSONGateway.get_chord_ticks(c));
        }
        return b.toString();
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void tapIn(View root, String label) throws Exception {
        View v = Ui.find(root, label);
        if (v == null) throw new AssertionError("no button " + label);
        Ui.tap(v);
    }

    /** The frame the host draws: under Robolectric a dialog window gets no pre-draw pass of its own. */
    private static void frame(View root) {
        root.getViewTreeObserver().dispatchOnPreDraw();
        Ui.idle();
    }

    private static ElementSection row(Activity main, int pos) {
        ViewGroup list = main.findViewById(R.id.list);
        return (ElementSection) list.getChildAt(pos);
    }

    private static String type(int pos) {
        return JSONGateway.get_section_type(JSONGateway.get_final_section(pos));
    }

    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    private static void check(Activity main, int pos) {
        CheckBox box = row(main, pos).findViewById(R.id.check);
        if (!box.isChecked()) box.performClick();
        Ui.idle();
    }

    private static String text(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof android.widget.TextView) b.append(((android.widget.TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Draws the screen, then taps chord chordPos on the staff; returns the MIDI file the player gets. */
    private static File tapOnStaff(Activity main, int chordPos) {
        File mid = new File(main.getFilesDir(), "tmp/play.mid");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(mid).toString()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        View root = main.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        com.symebex.music.ChordProgressionView staff = (com.symebex.music.ChordProgressionView) ((ViewGroup) main.findViewById(R.id.progressionContainer)).getChildAt(0);
        Ui.touch(staff, MotionEvent.ACTION_DOWN, staff.calcXOfPivotU(chordPos), 1);
        return mid;
    }

    @Test
    public void sectionsScreen() throws Exception {
        Activity main = startMain();
        Ui.tap(main, "Sections");
        // add a chorus
        Ui.tap(main, "Add a new section");
        tapIn(dialog(), "Chorus");
        assertEquals(3, JSONGateway.nSections());
        assertEquals("Chorus", type(2));
        // change its type
        tapIn(row(main, 2), "Chorus 2");
        tapIn(dialog(), "Bridge");
        assertEquals("Bridge", type(2));
        // change its number of bars
        tapIn(row(main, 2), JSONGateway.get_section_nBars(2) + " bars");
        ((EditText) dialog().findViewById(R.id.et)).setText("8");
        positive();
        assertEquals(8, JSONGateway.get_section_nBars(2));
        // copy the verse and paste it as a linked copy after it
        check(main, 0);
        Ui.tap(main, "Copy");
        Ui.tap(main, "Paste");
        assertEquals(4, JSONGateway.nSections());
        assertTrue(JSONGateway.isLocked(JSONGateway.get_section(1)));
        assertEquals(JSONGateway.get_id(JSONGateway.get_section(0)), JSONGateway.get_link(JSONGateway.get_section(1)));
        // move the copy down and up again
        check(main, 1);
        Ui.tap(main, "Down");
        assertTrue(JSONGateway.isLocked(JSONGateway.get_section(2)));
        Ui.tap(main, "Up");
        assertTrue(JSONGateway.isLocked(JSONGateway.get_section(1)));
        // the verse can't go while the copy depends on it
        check(main, 0);
        Ui.tap(main, "Delete");
        assertEquals(4, JSONGateway.nSections());
        assertTrue(text(dialog()).contains("not possible to remove"));
        ShadowDialog.getLatestDialog().dismiss();
        // unlock the copy, then the verse can be deleted
        check(main, 1);
        Ui.tap(main, "Unlock");
        assertFalse(JSONGateway.isLocked(JSONGateway.get_section(1)));
        check(main, 0);
        Ui.tap(main, "Delete");
        assertEquals(3, JSONGateway.nSections());
        assertEquals("Verse", type(0));
    }

    @Test
    public void chordsScreen() throws Exception {
        Activity main = startMain();
        Ui.tap(main, "Chords");
        // delete Fmaj through its picker
        Ui.tap(main, "Fmaj");
        Activity picker = openPicker(main);
        Ui.tap(picker, "DELETE");
        back(main, picker);
        assertEquals("Cmaj:384 Am:384 Gmaj:384", chords(0));
        // add a D flat minor half note
        Ui.tap(main, "Add");
        picker = openPicker(main);
        Ui.tap(picker, "2/4");
        Ui.tap(picker, "D");
        Ui.tap(picker, "\u266d");
        Ui.tap(picker, "m");
        Ui.tap(picker, "DONE");
        back(main, picker);
        assertEquals("Cmaj:384 Am:384 Gmaj:384 D\u266dm:192", chords(0));
        // change Cmaj into Bdim: the melody's fifth under it follows
        Ui.tap(main, "Cmaj");
        picker = openPicker(main);
        Ui.tap(picker, "B");
        Ui.tap(picker, "dim");
        Ui.tap(picker, "DONE");
        back(main, picker);
        assertEquals("Bdim:384 Am:384 Gmaj:384 D\u266dm:192", chords(0));
        assertTrue(JSONGateway.tracks(0).optJSONObject(2).toString().contains("\"i\":\"d52\""));
        // tap the second chord on the staff: a MIDI file goes to the player
        File mid = tapOnStaff(main, 1);
        View root = main.getWindow().getDecorView();
        assertTrue(mid.length() > 0);
        assertTrue(Player.isPlaying());
        // pick the chorus in the section picker
        Ui.tap(main, "Verse 1");
        frame(dialog());
        tapIn(dialog(), "Chorus 1");
        assertEquals(1, ControllerChords.sectionPos);
        assertTrue(Ui.find(root, "Chorus 1") != null);
    }

    @Test
    public void playingAChordAfterChordsThatWrapRowsScrollsToItsRow() throws Exception {
        Activity main = startMain();
        // 36 chords of 7/8 in 32 bars: most chords break over two rows of the list
        JSONGateway.set_section_nBars(0, 32);
        JSONArray cs = new JSONArray();
        for (int i = 0; i < 36; i++) cs.put(JSONGateway.make_chord("Cmaj", 336));
        JSONGateway.set_chords(0, cs);
        Ui.tap(main, "Chords");
        tapOnStaff(main, 35);
        Ui.idle();
        View scroll = main.findViewById(R.id.scroll);
        View last = FragmentChords.viewsOfChordPosMod.get(35).get(0);
        // the list scrolls to 100 px above the row where that chord starts
        assertEquals(last.getTop() - 100, scroll.getScrollY());
    }

    @Test
    public void chordPresets() throws Exception {
        IabHelper.setPurchasedForTest("1000");
        Activity main = startMain();
        Ui.tap(main, "Chords");
        // save the verse's chords under a new name, then over an existing one after asking
        save(main, "Verse chords");
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, JSONGateway.get_chords_presets().length());
        save(main, "Pop progression");
        assertTrue(text(dialog()).contains("overwrite"));
        positive();
        assertEquals(3, JSONGateway.get_chords_presets().length());
        String verse = "Cmaj:384 Am:384 Fmaj:384 Gmaj:384";
        assertEquals(verse, names(JSONGateway.get_preset_chords(JSONGateway.get_chords_preset("Pop progression"))));
        String file = new String(Files.readAllBytes(new File(main.getFilesDir(), "saved_chords.txt").toPath()), "UTF-8");
        assertTrue(file.contains("Verse chords"));
        // free the last bar, then import the blues: only its first bar fits, after asking
        Ui.tap(main, "Gmaj");
        Activity picker = openPicker(main);
        Ui.tap(picker, "DELETE");
        back(main, picker);
        Ui.tap(main, "Import");
        frame(dialog());
        tapIn(dialog(), "Blues turnaround");
        assertTrue(text(dialog()).contains("import only part"));
        positive();
        assertEquals("Cmaj:384 Am:384 Fmaj:384 C7:192 F7:192", chords(0));
    }

    @Test
    public void sectionEditsRefused() throws Exception {
        Activity main = startMain();
        Ui.tap(main, "Sections");
        // nothing copied: Paste does nothing; the first row can't go up
        check(main, 0);
        Ui.tap(main, "Paste");
        Ui.tap(main, "Up");
        assertEquals(2, JSONGateway.nSections());
        assertEquals("Verse", type(0));
        // an empty field and 0 bars are ignored; 3 bars can't hold the verse's 4 bars of chords
        for (String n : new String[]{"", "0", "3"}) {
            tapIn(row(main, 0), "4 bars");
            ((EditText) dialog().findViewById(R.id.et)).setText(n);
            positive();
        }
        assertTrue(text(dialog()).contains("Chords are longer"));
        assertEquals(4, JSONGateway.get_section_nBars(0));
        ShadowDialog.getLatestDialog().dismiss();
        // a linked copy shows no C/T, and its type and length can't change until unlocked
        check(main, 0);
        Ui.tap(main, "Copy");
        Ui.tap(main, "Paste");
        assertTrue(Ui.find(row(main, 1), "C") == null);
        tapIn(row(main, 1), "Verse 2");
        assertTrue(text(dialog()).contains("unlock it"));
        ShadowDialog.getLatestDialog().dismiss();
        tapIn(row(main, 1), "4 bars");
        assertTrue(text(dialog()).contains("unlock it"));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("Verse", type(1));
        // the chords' section picker offers masters only: its second entry is the chorus at 2
        Ui.tap(main, "Chords");
        Ui.tap(main, "Verse 1");
        frame(dialog());
        assertTrue(Ui.find(dialog(), "Verse 2") == null);
        tapIn(dialog(), "Chorus 1");
        assertEquals(2, ControllerChords.sectionPos);
    }

    @Test
    public void chordEditsRefused() throws Exception {
        Activity main = startMain();
        Ui.tap(main, "Chords");
        // the free version offers the upgrade instead of saving chords
        Ui.tap(main, "Save");
        assertTrue(text(dialog()).contains("To save chords you need to upgrade"));
        ShadowDialog.getLatestDialog().dismiss();
        // a full section takes no new chord and no import
        Ui.tap(main, "Add");
        assertTrue(text(dialog()).contains("already occupy"));
        ShadowDialog.getLatestDialog().dismiss();
        Ui.tap(main, "Import");
        assertTrue(text(dialog()).contains("already occupy"));
        ShadowDialog.getLatestDialog().dismiss();
        // a whole note after 3 bars and a half is cut to the half bar left
        Ui.tap(main, "Gmaj");
        Activity picker = openPicker(main);
        Ui.tap(picker, "DELETE");
        back(main, picker);
        addChord(main, "2/4", "E");
        addChord(main, "4/4", "G");
        assertTrue(text(dialog()).contains("has been reduced"));
        assertEquals("Cmaj:384 Am:384 Fmaj:384 Emaj:192 Gmaj:192", chords(0));
        // the only chord of a section stays: a new 16-bar section has one Cmaj
        Ui.tap(main, "Sections");
        Ui.tap(main, "Add a new section");
        tapIn(dialog(), "Intro");
        Ui.tap(main, "Chords");
        Ui.tap(main, "Verse 1");
        frame(dialog());
        tapIn(dialog(), "Intro 1");
        assertEquals(2, ControllerChords.sectionPos);
        Ui.tap(main, "Cmaj");
        picker = openPicker(main);
        Ui.tap(picker, "DELETE");
        back(main, picker);
        assertTrue(text(dialog()).contains("at least one chord"));
        assertEquals("Cmaj:384", chords(2));
    }

    private static void addChord(Activity main, String value, String root) throws Exception {
        Ui.tap(main, "Add");
        Activity picker = openPicker(main);
        Ui.tap(picker, value);
        Ui.tap(picker, root);
        Ui.tap(picker, "maj");
        Ui.tap(picker, "DONE");
        back(main, picker);
    }

    @Test
    public void presetOverwriteDeclinedAndImportThatFits() throws Exception {
        IabHelper.setPurchasedForTest("1000");
        Activity main = startMain();
        Ui.tap(main, "Chords");
        save(main, "Pop progression");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Ui.idle();
        assertEquals("Cmaj:384 Gmaj:384 Am:384 Fmaj:384", names(JSONGateway.get_preset_chords(JSONGateway.get_chords_preset("Pop progression"))));
        // a new 16-bar section, opened from its row's C, takes the whole blues without asking
        Ui.tap(main, "Sections");
        Ui.tap(main, "Add a new section");
        tapIn(dialog(), "Outro");
        tapIn(row(main, 2), "C");
        assertEquals(2, ControllerChords.sectionPos);
        Ui.tap(main, "Import");
        frame(dialog());
        tapIn(dialog(), "Blues turnaround");
        assertEquals("Cmaj:384 C7:192 F7:192 G7:384", chords(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void save(Activity main, String name) throws Exception {
        Ui.tap(main, "Save");
        ((EditText) dialog().findViewById(R.id.et)).setText(name);
        positive();
    }
}
