package com.symebex.musicmakerstudio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SectionsChordsTest {

    private static ActivityController<ActivityMain> mainCtl;

    private static Activity startMain() throws Exception {
        Activity splash = Ui.follow(Robolectric.buildActivity(ActivityLauncher.class).setup().get());
        Ui.tap(splash, "Start App");
        mainCtl = Robolectric.buildActivity(ActivityMain.class, shadowOf(splash).getNextStartedActivity()).setup();
        Ui.idle();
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
        StringBuilder b = new StringBuilder();
        JSONArray cs = JSONGateway.get_chords(sectionPos);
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
        ((CheckBox) row(main, pos).findViewById(R.id.check)).performClick();
        Ui.idle();
    }

    private static void dump(View v, String ind) throws Exception {
        System.out.println("DBG " + ind + v.getClass().getSimpleName() + " " + Ui.label(v) + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    private static String text(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof android.widget.TextView) b.append(((android.widget.TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    @Test
    public void sectionsJob() throws Exception {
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
    public void chordsJob() throws Exception {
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
        File mid = new File(main.getFilesDir(), "tmp/play.mid");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(mid).toString()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        View root = main.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        com.symebex.music.ChordProgressionView staff = (com.symebex.music.ChordProgressionView) ((ViewGroup) main.findViewById(R.id.progressionContainer)).getChildAt(0);
        Ui.touch(staff, MotionEvent.ACTION_DOWN, staff.calcXOfPivotU(1), 1);
        assertTrue(mid.length() > 0);
        assertTrue(Player.isPlaying());
        // pick the chorus in the section picker
        Ui.tap(main, "Verse 1");
        frame(dialog());
        tapIn(dialog(), "Chorus 1");
        assertEquals(1, ControllerChords.sectionPos);
        assertTrue(Ui.find(root, "Chorus 1") != null);
    }
}
