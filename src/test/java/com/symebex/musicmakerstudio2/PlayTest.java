/*
 * Drives the app under Robolectric from the launcher to the main screen, taps the play, mixer,
 * range, metronome and library controls, and checks the MIDI file each Play writes by parsing it
 * back. start() clears the purchase, IAB and player state and registers that file with the shadow
 * media player, so every test begins on the same sample song. midi() turns the file into per-track
 * event arrays, which events() and notesOn() filter by kind and channel. The view helpers walk the
 * decor view to find spinners, seek bars, labelled buttons and the yellow playback ruler. Tests
 * share static state through JSONGateway, Player and IAB, so each one enters through start().
 */
package com.symebex.musicmakerstudio2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.symebex.mms.JSONGateway;
import com.symebex.mms.Player;

import iabutils.IabHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Playing the song, the mixer, the playback range, the metronome and the preset libraries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {

    /**
     * MIDI kinds as events() compares them: 0x90 and 0xc0 are the note-on and program-change
     * status nibbles, and 0x51 is the set-tempo meta-event type.
     */
    private static final int NOTE_ON = 0x90, PROGRAM = 0xc0, TEMPO = 0x51;

    /**
     * Opens the main screen the way a launch would: the given sku is marked purchased (null in
     * most tests), then the splash's Start App button leads to main.
     */
    private static Activity start(String sku) throws Exception {
        IabHelper.setPurchasedForTest(sku);
        IAB.state = null; // as in a fresh process, with no player left
        // Player state is static, so a song left playing by an earlier test is stopped here.
        Player.stop();
        Activity splash = Ui.follow(Robolectric.buildActivity(ActivityLauncher.class).setup().get());
        Ui.tap(splash, "Start App");
        Activity main = Ui.follow(splash);
        // The shadow media player only prepares data sources it has been told about, so play.mid
        // is registered with a 60000 ms duration to let Play start. The path depends on main's
        // files dir, so this runs after main exists.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(playMid(main)).toString()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        return main;
    }

    /**
     * Every Play writes the song to this one file and hands it to the player.
     */
    private static File playMid(Activity main) {
        return new File(main.getFilesDir(), "tmp/play.mid");
    }

    /** Parses play.mid: header, then each track's events as {tick, status, data1, data2}. */
    private static List<List<int[]>> midi(Activity main) throws Exception {
        DataInputStream in = new DataInputStream(new FileInputStream(playMid(main)));
        byte[] id = new byte[4];
        in.readFully(id);
        assertEquals("MThd", new String(id, StandardCharsets.US_ASCII));
        // Header length 6, format 1 (several tracks), then the track count and a division of 96
        // ticks per quarter note, so a 4/4 bar is 384 ticks.
        assertEquals(6, in.readInt());
        assertEquals(1, in.readShort());
        int ntracks = in.readShort();
        assertEquals(96, in.readShort());
        List<List<int[]>> tracks = new ArrayList<>();
        for (int t = 0; t < ntracks; t++) {
            in.readFully(id);
            assertEquals("MTrk", new String(id, StandardCharsets.US_ASCII));
            // Each track chunk is read whole by its declared length and then decoded from the byte
            // array.
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            List<int[]> events = new ArrayList<>();
            // tick adds up the deltas into absolute time, and status survives from one event to
            // the next because MIDI allows running status.
            int i = 0, tick = 0, status = 0;
            while (i < data.length) {
                int delta = 0, b;
                // Variable-length delta: seven bits per byte, with the high bit set on every byte
                // but the last. For example, bytes 0x83 0x00 give (3 << 7) | 0 = 384.
                do { b = data[i++] & 0xff; delta = (delta << 7) | (b & 0x7f); } while ((b & 0x80) != 0);
                tick += delta;
                // A data byte (high bit clear) in this position means running status, so the
                // previous status byte applies again.
                if ((data[i] & 0x80) != 0) status = data[i++] & 0xff;
                if (status == 0xff) {
                    // Meta event: a type byte, a one-byte length, then the value read big-endian.
                    // A 3-byte tempo 0x09 0x27 0xC0 becomes 600000.
                    int type = data[i++] & 0xff, len = data[i++] & 0xff, value = 0;
                    for (int k = 0; k < len; k++) value = (value << 8) | (data[i + k] & 0xff);
                    events.add(new int[]{tick, status, type, value});
                    i += len;
                } else if ((status & 0xf0) == PROGRAM || (status & 0xf0) == 0xd0) {
                    events.add(new int[]{tick, status, data[i++] & 0xff, 0});
                } else {
                    events.add(new int[]{tick, status, data[i] & 0xff, data[i + 1] & 0xff});
                    i += 2;
                }
            }
            tracks.add(events);
        }
        // No byte may follow the last track, so a shorter file written over a longer one without
        // being cut fails here.
        assertEquals(-1, in.read());
        in.close();
        return tracks;
    }

    /**
     * Meta events are matched on their type, and channel events on the high nibble of their
     * status, whatever the channel. Note-ons with velocity 0 act as note-offs and are left out, so
     * only sounding notes count.
     */
    private static List<int[]> events(List<List<int[]>> midi, int kind) {
        List<int[]> found = new ArrayList<>();
        for (List<int[]> track : midi)
            for (int[] e : track)
                if ((e[1] == 0xff ? e[2] : e[1] & 0xf0) == kind && (kind != NOTE_ON || e[3] > 0)) found.add(e);
        return found;
    }

    /**
     * The channel is the low nibble of the status; in these tests channel 9 carries the drums.
     */
    private static int notesOn(List<List<int[]>> midi, int channel) {
        int n = 0;
        for (int[] e : events(midi, NOTE_ON)) if ((e[1] & 0x0f) == channel) n++;
        return n;
    }

    /**
     * Depth-first walk that adds every view of cls, the root included, in layout order. Tests rely
     * on this order when they index the result.
     */
    private static <T extends View> List<T> all(View view, Class<T> cls, List<T> found) {
        if (cls.isInstance(view)) found.add(cls.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), cls, found);
        return found;
    }

    private static <T extends View> List<T> all(Activity main, Class<T> cls) {
        return all(main.getWindow().getDecorView(), cls, new ArrayList<T>());
    }

    /**
     * Keeps only shown views whose label equals the text exactly, so buttons of hidden screens are
     * skipped.
     */
    private static List<View> labelled(Activity main, String label) throws Exception {
        List<View> found = new ArrayList<>();
        for (View v : all(main, View.class)) if (v.isShown() && label.equals(Ui.label(v))) found.add(v);
        return found;
    }

    /**
     * Fills the latest dialog's text field and confirms it. That dialog must hold an EditText with
     * id et.
     */
    private static AlertDialog typeInDialog(String text) {
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.et)).setText(text);
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        return dlg;
    }

    /**
     * The playback ruler is the one view with a plain yellow background; the result is null when
     * none exists.
     */
    private static View ruler(Activity main) {
        for (View v : all(main, View.class))
            if (v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == Color.YELLOW)
                return v;
        return null;
    }

    @Test
    public void tracksPlayWritesTheSongInTimeOrderWithProgramsAndVolumesAndStops() throws Exception {
        Activity main = start(null);
        Ui.tap(main, "Play");
        assertTrue(Player.isPlaying());
        List<List<int[]>> midi = midi(main);
        assertEquals(2, midi.size());
        // The tempo value is microseconds per quarter note: 60000000 / 100 bpm = 600000.
        assertEquals(60000000 / 100, events(midi, TEMPO).get(0)[3]);
        List<int[]> programs = events(midi, PROGRAM);
        // There is one program change for each of channels 1 to 5, in channel order, so channel 9
        // gets none.
        assertEquals(5, programs.size());
        int[] sampleProgram = {0, 33, 24, 91, 18};
        for (int ch = 1; ch <= 5; ch++) {
            assertEquals(0xc0 + ch, programs.get(ch - 1)[1]);
            assertEquals(sampleProgram[ch - 1], programs.get(ch - 1)[2]);
        }
        List<int[]> notes = events(midi, NOTE_ON);
        // sample song: drums, piano and bass over a 4-bar verse and a 4-bar chorus
        assertEquals(116, notes.size());
        // Channels 9, 1 and 2 add up to 56 + 36 + 24 = 116.
        assertEquals(56, notesOn(midi, 9));
        assertEquals(36, notesOn(midi, 1));
        assertEquals(24, notesOn(midi, 2));
        // events() lists the tracks one after another, so this holds only if the note-ons run in
        // time order across the concatenated tracks.
        for (int i = 1; i < notes.size(); i++) assertTrue(notes.get(i - 1)[0] <= notes.get(i)[0]);
        // With the mixer untouched, every velocity is 100.
        for (int[] n : notes) assertEquals(100, n[3]);
        // The last note starts at 7 * 384 + 288 = 2976 ticks, which is the fourth beat of the
        // eighth bar.
        assertEquals(7 * 384 + 288, notes.get(notes.size() - 1)[0]);

        View ruler = ruler(main);
        int top = ((ViewGroup.MarginLayoutParams) ruler.getLayoutParams()).topMargin;
        ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS); // a bar at 100 bpm is 2.4 s
        // The ruler moves down as playback advances.
        assertTrue(((ViewGroup.MarginLayoutParams) ruler.getLayoutParams()).topMargin > top);

        Ui.tap(main, "Stop");
        assertFalse(Player.isPlaying());
        // Stop gives the button back its Play label.
        assertEquals("Play", Ui.label(labelled(main, "Play").get(0)));
    }
    @Test
    public void everyPlayButtonPlaysTheSong() throws Exception {
        Activity main = start(null);
        // the screen reached by these taps, and the notes its Play writes (the chords alone: 8 triads)
        Object[][] screens = {{"Sections", 116}, {"Chords", 24}, {"Only chords", 116}, {"Play Settings", 116},
            {"Start / Finish", 116}, {"Metronome", 116}};
        for (Object[] screen : screens) {
            Ui.tap(main, (String) screen[0]);
            // Deleting the old file means midi() reads only what this Play wrote, and fails if
            // nothing was written.
            playMid(main).delete();
            Ui.tap(main, "Play");
            // The screen name serves as the failure message.
            assertTrue((String) screen[0], Player.isPlaying());
            assertEquals((String) screen[0], screen[1], events(midi(main), NOTE_ON).size());
            Ui.tap(main, "Stop");
            assertFalse(Player.isPlaying());
        }
    }

    @Test
    public void mixerChoicesReachTheMidiAndAreSavedWithTheSong() throws Exception {
        Activity main = start("1000");
        Ui.tap(main, "Play Settings");
        Ui.tap(main, "Mixer");
        // Spinners come in layout order; index 1 is the program spinner changed below.
        List<Spinner> programs = all(main, Spinner.class);
        assertEquals("E-Bass (fi)", programs.get(1).getSelectedItem()); // the song's own
        programs.get(1).setSelection(40); // track 2: Violin
        all(main, SeekBar.class).get(1).setProgress(50); // track 1
        Ui.idle();
        Ui.tap(labelled(main, "Mute").get(0)); // drums
        Ui.tap(main, "Play");
        List<List<int[]>> midi = midi(main);
        assertEquals("Violin", programs.get(1).getSelectedItem());
        // The second program change, on channel 2, carries the new program 40.
        assertEquals(40, events(midi, PROGRAM).get(1)[2]);
        // Muted drums write no notes on channel 9.
        assertEquals(0, notesOn(midi, 9));
        // The volume of 50 becomes the velocity of channel 1's notes, and every other note keeps
        // 100.
        for (int[] n : events(midi, NOTE_ON)) assertEquals((n[1] & 0x0f) == 1 ? 50 : 100, n[3]);
        Ui.tap(main, "Stop");
        Ui.tap(labelled(main, "Solo").get(2)); // bass alone
        Ui.tap(main, "Play");
        // Only channel 2's 24 notes remain, the same count it has in the full song.
        assertEquals(24, events(midi(main), NOTE_ON).size());
        assertEquals(24, notesOn(midi(main), 2));
        Ui.tap(main, "Stop");

        Ui.tap(main, "Metronome"); // leaving the mixer saves the song
        JSONArray ti = new JSONObject(new String(Files.readAllBytes(
                new File(main.getFilesDir(), "songs/Sample song.txt").toPath()), StandardCharsets.UTF_8)).getJSONArray("ti");
        // The song JSON keeps each track's program under mp and its volume under vo in the ti
        // array. Entry 2 holds the new program and entry 1 the new volume.
        assertEquals(40, ti.getJSONObject(2).getInt("mp"));
        assertEquals(50, ti.getJSONObject(1).getInt("vo"));
    }

    @Test
    public void startFinishPlaysTheChosenBarsOnly() throws Exception {
        Activity main = start(null);
        // A full play comes first, so the shorter range file is written over a longer one.
        Ui.tap(main, "Play");
        Ui.tap(main, "Stop");
        Ui.tap(main, "Play Settings");
        Ui.tap(main, "Start / Finish");
        List<Spinner> range = all(main, Spinner.class);
        range.get(0).setSelection(1); // from the chorus
        Ui.idle();
        range.get(1).setSelection(1); // bar 2
        range.get(2).setSelection(1); // to the chorus
        Ui.idle();
        range.get(3).setSelection(2); // bar 3
        Ui.idle();
        Ui.tap(main, "Play");
        List<List<int[]>> midi = midi(main); // the shorter file holds no tail of the longer one
        // The range starts at tick 0 of the file, not at its offset in the song.
        assertEquals(0, events(midi, NOTE_ON).get(0)[0]);
        // Bar 2 to bar 3 of the chorus is two bars: 16 drum, 12 piano and 8 bass notes.
        assertEquals(16, notesOn(midi, 9));
        assertEquals(12, notesOn(midi, 1));
        assertEquals(8, notesOn(midi, 2));
    }

    @Test
    public void metronomeButtonsSetTheTempoWrittenToTheMidi() throws Exception {
        Activity main = start(null);
        Ui.tap(main, "Play Settings");
        Ui.tap(main, "Metronome");
        // Starting from 100, the steps +10, +1, +1, -10, -1 give 110, 111, 112, 102 and then 101.
        for (String step : new String[]{"+10", "+1", "+1", "-10", "-1"}) Ui.tap(main, step);
        assertEquals(1, labelled(main, "101").size());
        Ui.tap(main, "Play");
        // 60000000 / 101 = 594059 microseconds per quarter note, after integer division.
        assertEquals(60000000 / 101, events(midi(main), TEMPO).get(0)[3]);
        // The tempo is also stored on the song itself.
        assertEquals(101, JSONGateway.get_song_metronomo());
    }

    /** The name, bars and time signature shown on each row of a preset library. */
    private static List<String> rows(Activity main) throws Exception {
        List<String> rows = new ArrayList<>();
        for (ElementLib row : all(main, ElementLib.class)) {
            StringBuilder txt = new StringBuilder();
            // Labels of the row's shown views are joined by single spaces, giving for example Rock
            // beat 1 4/4.
            for (View v : all(row, View.class, new ArrayList<View>()))
                if (v.isShown() && Ui.label(v) != null) txt.append(txt.length() > 0 ? " " : "").append(Ui.label(v));
            if (all(row, CheckBox.class, new ArrayList<CheckBox>()).get(0).isShown()) rows.add(txt.toString()); // not the header
        }
        return rows;
    }

    @Test
    public void libraryListsRenamesAndRemovesSavedBarsAndChords() throws Exception {
        Activity main = start(null);
        Ui.tap(main, "Storage");
        // Each entry lists the library button, its save file and its two stock presets, then the
        // expected ending of each row. Bar rows show a bar count and a time signature, chord rows
        // only a count.
        String[][] libs = {{"Bars", "saved_bars.txt", "Rock beat", "Arpeggio", " 1 4/4"},
            {"Chords", "saved_chords.txt", "Pop progression", "Blues turnaround", " 4", " 2"}};
        for (String[] lib : libs) {
            Ui.tap(main, lib[0]);
            assertEquals(Arrays.asList(lib[2] + lib[4], lib[3] + lib[lib.length - 1]), rows(main));
            // Tapping the second preset's name opens the dialog that renames it.
            Ui.tap(main, lib[3]);
            typeInDialog("Mine");
            assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
            all(main, CheckBox.class).get(1).setChecked(true); // the first row
            Ui.idle();
            Ui.tap(main, "Remove");
            // Only the renamed preset remains, and it keeps its own ending.
            assertEquals(Arrays.asList("Mine" + lib[lib.length - 1]), rows(main));
            // The library file on disk reflects both the rename and the removal.
            String saved = new String(Files.readAllBytes(new File(main.getFilesDir(), lib[1]).toPath()), StandardCharsets.UTF_8);
            assertTrue(saved.contains("Mine"));
            assertFalse(saved.contains(lib[2]));
            assertFalse(saved.contains(lib[3]));
        }
        // a bar preset counts in its own bars, whatever the open song's time signature
        JSONGateway.get_patterns_presets().put(new JSONObject("{'n':'Waltz pad','tnum':3,'tden':4,'cs':[],"
                + "'bs':[{'id':0,'xs':[],'ns':[]},{'id':1,'xs':[],'ns':[]}]}"));
        Ui.tap(main, "Bars");
        // Waltz pad counts 2 bars of 3/4 even though the open song is in 4/4.
        assertEquals(Arrays.asList("Mine 1 4/4", "Waltz pad 2 3/4"), rows(main));
    }

    // ---- rules and error paths

    @Test
    public void aPatternStartingAtABarWinsItOverAnEarlierPatternStoredAfterIt() throws Exception {
        Activity main = start(null);
        // verse bass: a one-bar pattern at bar 2 stored before a two-bar pattern at bar 1
        JSONObject verse = JSONGateway.song.getJSONArray("ss").getJSONObject(0);
        // Pattern 0 starts at bar 1 with one note. Pattern 1 starts at bar 0 and spans two bars
        // holding 1 and 2 notes.
        verse.getJSONArray("tlops").getJSONObject(2).put("ps", new JSONArray(
                "[{'id':0,'bp':1,'bs':[{'id':0,'xs':[],'ns':[{'id':0,'s':0,'t':384,'i':'p52'}]}]},"
              + "{'id':1,'bp':0,'bs':[{'id':0,'xs':[],'ns':[{'id':0,'s':0,'t':384,'i':'p12'}]},"
              + "{'id':1,'xs':[],'ns':[{'id':0,'s':0,'t':192,'i':'p12'},{'id':1,'s':192,'t':192,'i':'p12'}]}]}]"));
        Ui.tap(main, "Play");
        int verseBass = 0;
        for (int[] n : events(midi(main), NOTE_ON)) if ((n[1] & 0x0f) == 2 && n[0] < 4 * 384) verseBass++;
        // Bar 0 plays pattern 1's single note and bar 1 plays pattern 0's note, so pattern 1's
        // two-note second bar is dropped: 1 + 1 = 2.
        assertEquals(2, verseBass);
    }

    @Test
    public void aSongTheDeviceCannotOpenIsReported() throws Exception {
        Activity main = start(null);
        // Makes the shadow player throw IOException when it is given this file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Uri.fromFile(playMid(main)).toString()), new java.io.IOException());
        Ui.tap(main, "Play");
        // Play does not start, and a dialog explains why.
        assertFalse(Player.isPlaying());
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This song cannot be played on your device", shadowOf(dlg).getMessage().toString());
    }

    @Test
    public void aRangeEndingBeforeItsStartPlaysBothSectionsAndATempoStaysAboveZero() throws Exception {
        Activity main = start(null);
        Ui.tap(main, "Play Settings");
        Ui.tap(main, "Start / Finish");
        List<Spinner> range = all(main, Spinner.class);
        // The range starts at the chorus and finishes at the verse, which comes before it.
        range.get(0).setSelection(1);
        range.get(2).setSelection(0);
        Ui.idle();
        Ui.tap(main, "Play");
        // Both sections play, giving the full 116 notes.
        assertEquals(116, events(midi(main), NOTE_ON).size());
        Ui.tap(main, "Stop");
        Ui.tap(main, "Metronome");
        // Ten steps of -10 from 100: nine reach 10 and the tenth leaves it there, so 10 is the
        // lowest tempo shown.
        for (int i = 0; i < 10; i++) Ui.tap(main, "-10");
        assertEquals(1, labelled(main, "10").size());
    }

    @Test
    public void aSelectionOnOneLibraryIsNotCarriedToTheOther() throws Exception {
        Activity main = start("1000");
        // With the purchase, saving the chords adds a third chord preset.
        Ui.tap(main, "Chords");
        Ui.tap(main, "Save");
        typeInDialog("Third");
        Ui.tap(main, "Storage");
        Ui.tap(main, "Chords");
        all(main, CheckBox.class).get(3).setChecked(true); // the third preset
        Ui.idle();
        Ui.tap(main, "Bars");
        // In the bars library, index 1 is the first preset, Rock beat.
        all(main, CheckBox.class).get(1).setChecked(true);
        Ui.idle();
        // Remove acts on the bars library only; the chord ticked before switching libraries is not
        // carried over.
        Ui.tap(main, "Remove");
        assertEquals(0, labelled(main, "Rock beat").size());
        assertEquals(1, labelled(main, "Arpeggio").size());
    }

    @Test
    public void losingAudioFocusStopsPlayingAndDisablesPlay() throws Exception {
        Activity main = start(null);
        Ui.tap(main, "Play");
        AudioManager am = (AudioManager) main.getSystemService(Activity.AUDIO_SERVICE);
        // Calls the listener of the app's last focus request directly, as the system would on a
        // lasting loss.
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        Ui.idle();
        assertFalse(Player.isPlaying());
        assertFalse(labelled(main, "Play").get(0).isEnabled());
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Regaining focus enables Play again.
        assertTrue(labelled(main, "Play").get(0).isEnabled());
    }
}
