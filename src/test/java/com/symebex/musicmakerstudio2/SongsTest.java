/*
 * Drives the Songs screen end to end under Robolectric, the way a user would: start the app
 * through launcher and splash, tap views by their labels, then check the result in three places.
 * Those places are the in-memory song in JSONGateway, the files under the app's files dir and the
 * shared Music folder, and what the screen shows. Static song, IAB and purchase state outlive an
 * activity within the process, so freshProcess clears them before every test. closeApp tears down
 * the last ActivityMain, so restart gives a cold start that must reload from storage.
 */
package com.symebex.musicmakerstudio2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.symebex.mms.IntervalsAligner;
import com.symebex.mms.JSONGateway;

import iabutils.IabHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Storage > Songs: create, open, rename, copy, delete, MIDI export, backup and restore, saving, first run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongsTest {

    /**
     * Controller of the ActivityMain built by the latest start(); kept so closeApp can take it
     * through its end-of-life callbacks before a restart builds a new one. Null until start runs.
     */
    private ActivityController<ActivityMain> app;

    /**
     * A song loaded by one test, or a purchase set by another, would otherwise carry into the next
     * test. Leaving the purchase null makes the free version the default, so tests that need the
     * paid paths set it again before start().
     */
    @Before
    public void freshProcess() {
        IAB.state = null;
        JSONGateway.song = null;
        IabHelper.setPurchasedForTest(null);
    }

    /**
     * The null check covers tests that fail before start() assigns app. Clearing it afterwards
     * stops restart followed by this method from destroying the same controller twice.
     */
    @After
    public void closeApp() {
        if (app != null) app.pause().stop().destroy();
        app = null;
    }

    /** Launcher -> splash -> "Start App" -> ActivityMain, as a user starts the app. */
    private ActivityMain start() throws Exception {
        // Ui.follow hands back the activity the launcher opened, the splash. The intent the splash
        // then started is taken from its shadow, so ActivityMain is built with the intent the tap
        // produced rather than a bare one.
        Activity splash = Ui.follow(Robolectric.buildActivity(ActivityLauncher.class).setup().get());
        Ui.tap(splash, "Start App");
        app = Robolectric.buildActivity(ActivityMain.class, shadowOf(splash).getNextStartedActivity()).setup();
        Ui.idle();
        return app.get();
    }

    /**
     * Simulates a cold start: the old activity is destroyed first, then the whole launcher path
     * runs again. The save tests rely on this to see what was written rather than what was only in
     * memory.
     */
    private ActivityMain restart() throws Exception {
        closeApp();
        return start();
    }

    private static void songsScreen(Activity main) throws Exception {
        Ui.tap(main, "Storage");
        Ui.tap(main, "Songs");
    }

    /**
     * Latest dialog shown in the process; callers assume the action just tapped opened one. The
     * cast fails if that dialog is not an AlertDialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /** Types text in the open name dialog and presses its positive button. */
    private static void type(String text) {
        AlertDialog d = dialog();
        ((EditText) d.findViewById(com.symebex.mms.R.id.et)).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    private static void tapInDialog(String label) throws Exception {
        Ui.tap(Ui.find(dialog().getWindow().getDecorView(), label));
    }

    /**
     * Labels of every row's name button, in list order. Tests sort before comparing, so they never
     * depend on how the screen orders songs.
     */
    private static List<String> rows(Activity main) throws Exception {
        List<String> out = new ArrayList<>();
        LinearLayout list = main.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) out.add(Ui.label(list.getChildAt(i).findViewById(R.id.nameBtn)));
        return out;
    }

    /**
     * Looks the row up by its label; with duplicate labels the first row wins. A name not in the
     * list gives index -1, and ViewGroup.getChildAt then returns null.
     */
    private static View row(Activity main, String name) throws Exception {
        LinearLayout list = main.findViewById(R.id.list);
        return list.getChildAt(rows(main).indexOf(name));
    }

    /**
     * Uses performClick rather than setChecked, so any listener on the box fires just as it would
     * for a finger tap.
     */
    private static void tick(Activity main, String name) throws Exception {
        ((CheckBox) row(main, name).findViewById(R.id.check)).performClick();
        Ui.idle();
    }

    /**
     * One file per song, named by title plus .txt under files/songs; rename and delete checks look
     * here.
     */
    private static File song(Activity main, String name) {
        return new File(main.getFilesDir(), "songs/" + name + ".txt");
    }

    /**
     * Parses the stored file and reads its title field, so a rename test can tell the file was
     * both moved and rewritten.
     */
    private static String storedTitle(Activity main, String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(song(main, name).toPath()))).getString("title");
    }

    private static File musicFile(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Music Maker Studio/" + name);
    }

    /**
     * The fragment now in the container; tests use it to tell which screen the app is on after an
     * action.
     */
    private static Object screen(Activity main) {
        return main.getFragmentManager().findFragmentById(R.id.fragments_container);
    }

    /**
     * Returns null when the key was never written, which is distinct from the empty string the
     * delete test expects after the open song is removed.
     */
    private static String pref(Activity main, String key) {
        return PreferenceManager.getDefaultSharedPreferences(main).getString(key, null);
    }

    @Test
    public void createANewSong() throws Exception {
        // The purchase is set before start(), so it is in place from launch.
        IabHelper.setPurchasedForTest("1000");
        ActivityMain main = start();
        songsScreen(main);
        Ui.tap(main, "Create a new song");
        Ui.tap(main, "Song name");
        type("Blues");
        Ui.tap(main, "Time signature");
        tapInDialog("3/4");
        Ui.tap(main, "Create song");

        // Picking 3/4 gives a numerator of 3. A new song starts with one section, Verse 1, and is
        // saved to disk under its name.
        assertEquals("Blues", JSONGateway.get_song_title());
        assertArrayEquals(new String[] {"Verse 1"}, JSONGateway.giveSectionNames());
        assertEquals(3, JSONGateway.get_timesig_num());
        assertEquals("Blues", Ui.label(ActivityMain.songTitle));
        assertEquals("Blues", pref(main, "lastOpenSong"));
        assertTrue(screen(main) instanceof FragmentTracks);
        assertEquals("Blues", storedTitle(main, "Blues"));
    }

    @Test
    public void openASong() throws Exception {
        ActivityMain main = start();
        songsScreen(main);
        // Open is tried on the copy rather than on Sample song, which is already loaded after a
        // first start, so the test proves the loaded song actually switches.
        tick(main, "Sample song");
        Ui.tap(main, "Copy");
        tick(main, "Copy of Sample song");
        Ui.tap(main, "Open");

        assertEquals("Copy of Sample song", JSONGateway.get_song_title());
        assertEquals("Copy of Sample song", pref(main, "lastOpenSong"));
        // The title bar shortens long names. "Copy of Sample song" has 19 characters and shows as
        // its first 13 plus three dots, while the stored title and lastOpenSong stay whole.
        assertEquals("Copy of Sampl...", Ui.label(ActivityMain.songTitle));
        assertTrue(screen(main) instanceof FragmentTracks);
    }

    @Test
    public void renameASong() throws Exception {
        ActivityMain main = start();
        songsScreen(main);
        tick(main, "Sample song");
        Ui.tap(main, "Copy");
        // Tapping a row's name button opens the rename dialog. Renaming a song that is not open
        // must leave the title bar on Sample song, as checked just below.
        Ui.tap(row(main, "Copy of Sample song").findViewById(R.id.nameBtn));
        type("Demo");
        assertEquals(List.of("Demo", "Sample song"), rows(main).stream().sorted().toList());
        assertEquals("Demo", storedTitle(main, "Demo"));
        assertEquals("Sample song", Ui.label(ActivityMain.songTitle));
        // Renaming the open song must update the file name, the stored title, the title bar, the
        // in-memory song and lastOpenSong together; the old file must be gone.
        Ui.tap(row(main, "Sample song").findViewById(R.id.nameBtn));
        type("Ballad");

        assertFalse(song(main, "Sample song").exists());
        assertEquals("Ballad", storedTitle(main, "Ballad"));
        assertEquals("Ballad", Ui.label(ActivityMain.songTitle));
        assertEquals("Ballad", JSONGateway.get_song_title());
        assertEquals("Ballad", pref(main, "lastOpenSong"));
    }

    @Test
    public void songsScreenStartsWithNoRowTicked() throws Exception {
        ActivityMain main = start();
        songsScreen(main);
        tick(main, "Sample song");
        Ui.tap(main, "Copy");
        // Whichever row comes second is ticked, so the test does not depend on list order. After
        // Open, the screen is visited again and a rename rebuilds the list; no checkbox may carry
        // a tick over.
        tick(main, rows(main).get(1));
        Ui.tap(main, "Open");
        songsScreen(main);
        Ui.tap(row(main, rows(main).get(0)).findViewById(R.id.nameBtn));
        type("Demo");
        LinearLayout list = main.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++)
            assertFalse(((CheckBox) list.getChildAt(i).findViewById(R.id.check)).isChecked());
    }

    @Test
    public void copyASongOnceOnly() throws Exception {
        ActivityMain main = start();
        songsScreen(main);
        tick(main, "Sample song");
        Ui.tap(main, "Copy");
        assertEquals(List.of("Copy of Sample song", "Sample song"), rows(main).stream().sorted().toList());
        assertTrue(song(main, "Copy of Sample song").exists());

        // A second copy of the same song would need the name "Copy of Sample song" again. It is
        // refused with a dialog, and the list stays at two rows.
        tick(main, "Sample song");
        Ui.tap(main, "Copy");
        assertEquals("The song \"Copy of Sample song\" already exists.", message());
        assertEquals(2, rows(main).size());
    }

    @Test
    public void deleteASongAndTheOpenOne() throws Exception {
        ActivityMain main = start();
        songsScreen(main);
        tick(main, "Sample song");
        Ui.tap(main, "Copy");
        tick(main, "Copy of Sample song");
        Ui.tap(main, "Delete");
        assertEquals(List.of("Sample song"), rows(main));
        assertFalse(song(main, "Copy of Sample song").exists());
        assertEquals("Sample song", JSONGateway.get_song_title());

        // Deleting the open song unloads it. The in-memory song becomes null, lastOpenSong is
        // written as empty rather than removed, and the title bar falls back to "//".
        tick(main, "Sample song");
        Ui.tap(main, "Delete");
        assertEquals(List.of(), rows(main));
        assertFalse(song(main, "Sample song").exists());
        assertNull(JSONGateway.song);
        assertEquals("", pref(main, "lastOpenSong"));
        assertEquals("//", Ui.label(ActivityMain.songTitle));
    }

    @Test
    public void exportAsMidiWritesTheSongsNotesAndKeepsTheOpenSong() throws Exception {
        IabHelper.setPurchasedForTest("1000");
        ActivityMain main = start();
        songsScreen(main);
        tick(main, "Sample song");
        Ui.tap(main, "Copy");
        tick(main, "Copy of Sample song");
        Ui.tap(main, "Export as MIDI");

        // Export acts on the ticked song, not the loaded one: the message names the copy's file
        // while Sample song stays open.
        assertEquals("Midi file Copy of Sample song.mid saved in the folder Music/Music Maker Studio.", message());
        assertEquals("Sample song", JSONGateway.get_song_title());
        // The copy holds the same notes as Sample song, which is still loaded. So the note count
        // realized from the open song is the count the exported file must contain.
        int notes = IntervalsAligner.realizeSong().size();
        assertTrue(notes > 0);
        assertEquals(notes, noteOns(Files.readAllBytes(musicFile("Copy of Sample song.mid").toPath())));
    }

    @Test
    public void freeVersionOffersTheUpgradeForExportsAndImport() throws Exception {
        ActivityMain main = start();
        songsScreen(main);
        tick(main, "Sample song");
        // Each paid action is tried in turn with the purchase left null by freshProcess. The
        // negative button closes each offer, so the next tap opens a fresh dialog.
        for (String action : new String[] {"Export as MIDI", "Export all", "Import all"}) {
            Ui.tap(main, action);
            assertTrue(message().startsWith("This function is disabled in the free version."));
            assertEquals("Upgrade now", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        // None of the refused actions may have written anything to the Music folder.
        assertFalse(musicFile("Sample song.mid").exists());
        assertFalse(musicFile("backup").exists());
    }

    @Test
    public void exportAllThenImportAllRestoresSongsAndPresetsWithoutDuplicates() throws Exception {
        IabHelper.setPurchasedForTest("1000");
        ActivityMain main = start();
        songsScreen(main);
        // Exports the one song and both preset files into a single backup under Music/Music Maker
        // Studio.
        Ui.tap(main, "Export all");
        assertEquals("1/1 songs have been exported.\nThe groups of bars have been exported.\n"
                + "The chord progressions have been exported.\nFile exported:\nMusic/Music Maker Studio/backup", message());
        assertTrue(musicFile("backup").exists());
        tick(main, "Sample song");
        Ui.tap(main, "Delete");

        // Import restores the deleted song from that backup. Two presets of each kind afterward,
        // both in memory and in the chords file, show that presets already present were not added
        // a second time.
        Ui.tap(main, "Import all");
        assertEquals("1/1 songs have been imported.\nThe groups of bars have been imported.\n"
                + "The chord progressions have been imported.", message());
        assertEquals(List.of("Sample song"), rows(main));
        assertEquals(2, JSONGateway.get_patterns_presets().length());
        assertEquals(2, JSONGateway.get_chords_presets().length());
        String chords = new String(Files.readAllBytes(new File(main.getFilesDir(), "saved_chords.txt").toPath()));
        assertEquals(2, new JSONObject(chords).getJSONArray("pres").length());
    }

    @Test
    public void importAllRestoresTheChordPresetsOfABackupWithoutBarPresets() throws Exception {
        IabHelper.setPurchasedForTest("1000");
        ActivityMain main = start();
        songsScreen(main);
        // Deleting the bar presets file before exporting gives a backup with songs and chords
        // only. Import must still restore the chords and report that no bars were imported.
        assertTrue(new File(main.getFilesDir(), "saved_bars.txt").delete());
        Ui.tap(main, "Export all");
        Ui.tap(main, "Import all");
        assertEquals("1/1 songs have been imported.\nNo groups of bars have been imported.\n"
                + "The chord progressions have been imported.", message());
    }

    @Test
    public void importAllWithoutABackupImportsNothing() throws Exception {
        IabHelper.setPurchasedForTest("1000");
        ActivityMain main = start();
        songsScreen(main);
        // No export has run, so there is no backup to read. Every count reads zero and the
        // existing song list is left untouched.
        Ui.tap(main, "Import all");
        assertEquals("0/0 songs have been imported.\nNo groups of bars have been imported.\n"
                + "No chord progressions have been imported.", message());
        assertEquals(List.of("Sample song"), rows(main));
    }

    @Test
    public void leavingAnEditingScreenSavesTheSong() throws Exception {
        IabHelper.setPurchasedForTest("1000");
        // With a purchase, leaving the edit screen saves the song, so the raised tempo is still
        // there after a cold restart.
        int tempo = metronomeUpTenAndLeave(start());
        assertEquals(tempo + 10, JSONGateway.get_song_metronomo());
        restart();
        assertEquals(tempo + 10, JSONGateway.get_song_metronomo());
    }

    @Test
    public void freeVersionKeepsChangesInMemoryOnly() throws Exception {
        int tempo = metronomeUpTenAndLeave(start());
        assertEquals(tempo + 10, JSONGateway.get_song_metronomo());
        // Without a purchase, the change is visible until restart and then the tempo is back to
        // its old value, so it was kept in memory only.
        restart();
        assertEquals(tempo, JSONGateway.get_song_metronomo());
    }

    @Test
    public void firstRunInstallsTheSampleSongAndPresetsOnce() throws Exception {
        // A first start writes Sample song, both preset files and lastOpenSong.
        ActivityMain main = start();
        assertTrue(song(main, "Sample song").exists());
        assertTrue(new File(main.getFilesDir(), "saved_bars.txt").exists());
        assertTrue(new File(main.getFilesDir(), "saved_chords.txt").exists());
        assertEquals("Sample song", pref(main, "lastOpenSong"));
        songsScreen(main);
        tick(main, "Sample song");
        Ui.tap(main, "Delete");

        // After the sample is deleted, a restart must not reinstall it and must load no song. The
        // chord presets from the first run remain.
        main = restart();
        assertFalse(song(main, "Sample song").exists());
        assertNull(JSONGateway.song);
        assertEquals(2, JSONGateway.get_chords_presets().length());
    }

    @Test
    public void newSongRefusesATakenNameAndWaitsForAName() throws Exception {
        ActivityMain main = start();
        songsScreen(main);
        Ui.tap(main, "Create a new song");
        Ui.tap(main, "Song name");
        // A name already in use is refused with a dialog.
        type("Sample song");
        assertEquals("The song \"Sample song\" already exists.", message());
        Ui.tap(main, "Song name");
        // An empty name passes the dialog. Create song then stays on the new-song screen and
        // leaves the loaded song unchanged.
        type("");
        Ui.tap(main, "Time signature");
        tapInDialog("4/4");
        Ui.tap(main, "Create song");
        assertTrue(screen(main) instanceof FragmentNewSong);
        assertEquals("Sample song", JSONGateway.get_song_title());
    }

    /** Compose > Play Settings > Metronome, "+10", then Storage > Songs. Returns the tempo before. */
    private static int metronomeUpTenAndLeave(ActivityMain main) throws Exception {
        // The tempo is read from the loaded song before any screen opens, so callers compare
        // against the value from before the change.
        int tempo = JSONGateway.get_song_metronomo();
        Ui.tap(main, "Sample song");
        Ui.tap(main, "Play Settings");
        Ui.tap(main, "Metronome");
        Ui.tap(main, "+10");
        // Going to Songs leaves the editing screen; the save tests depend on that exit.
        songsScreen(main);
        return tempo;
    }

    /** Counts the note-on events (velocity > 0) of a standard MIDI file, checking its chunks. */
    private static int noteOns(byte[] b) {
        // A standard MIDI file opens with an MThd chunk whose length field is 6. Its body holds
        // the format, the track count at bytes 10 and 11, and the division.
        assertEquals("MThd", new String(b, 0, 4));
        assertEquals(6, u32(b, 4));
        // The first track chunk starts right after the header: 8 bytes of id and length plus 6, so
        // offset 14. The track count is read big-endian, so bytes 00 02 give 2.
        int at = 8 + u32(b, 4), tracks = (b[10] & 0xff) << 8 | b[11] & 0xff, n = 0;
        for (int t = 0; t < tracks; t++) {
            assertEquals("MTrk", new String(b, at, 4));
            // end is the offset just past this track's data: the 8-byte id and length, plus the
            // length read at at+4.
            int end = at + 8 + u32(b, at + 4), status = 0;
            at += 8;
            while (at < end) {
                // Delta time is a variable-length number in which bytes with the top bit set
                // continue it. The loop steps past those bytes and the final byte with the bit
                // clear.
                while ((b[at++] & 0x80) != 0) { }                  // delta time
                // A status byte has its top bit set. A data byte here means running status, which
                // reuses the previous status; that is why status is kept across events.
                if ((b[at] & 0x80) != 0) status = b[at++] & 0xff;   // else running status
                // A meta event has a type byte before its length, which the extra step skips. A
                // sysex event goes straight to its length.
                if (status == 0xff || status == 0xf0 || status == 0xf7) {  // meta or sysex: skip
                    if (status == 0xff) at++;
                    int len = 0;
                    // The length is a variable-length quantity, seven bits per byte, most
                    // significant first: bytes 81 00 give 1 << 7 | 0 = 128.
                    do len = len << 7 | b[at] & 0x7f; while ((b[at++] & 0x80) != 0);
                    at += len;
                } else if ((status & 0xe0) == 0xc0) at++;           // program change, pressure
                else {
                    // Other channel messages carry two data bytes. A note-on (0x9n) counts only
                    // with a velocity above zero, since velocity zero acts as a note-off.
                    if ((status & 0xf0) == 0x90 && b[at + 1] != 0) n++;
                    at += 2;
                }
            }
            // The parse must land exactly on the chunk end; any event sized wrongly above shows up
            // here as a mismatch.
            assertEquals(end, at);
        }
        return n;
    }

    /**
     * Big-endian read of four bytes, so 00 00 00 06 gives 6. Values with the top bit set come out
     * negative as an int.
     */
    private static int u32(byte[] b, int at) {
        return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | b[at + 3] & 0xff;
    }
}
