/*
 * Robolectric tests that start each import activity with the extras another app would send. The
 * bar and chord imports name an export file through directory, folder and filename; the sound
 * import names the exporter, a folder and a first and last sound number. File imports finish
 * during setup, so latestDialog reads the outcome at once. The sound import works in AsyncTasks,
 * so awaitDialog polls for its dialog. openAppOnce must run first when a test needs the installed
 * preset libraries; sounds come from serve(), and their copies are compared byte for byte with
 * WAV.
 */
package com.symebex.musicmakerstudio2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.widget.TextView;

import com.symebex.mms.JSONGateway;
import com.symebex.utils.FileGateway;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The three exported import activities, each started by an Intent as the other app sends it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportTest {

    /**
     * Sent as the caller extra, and with ".provider" appended it forms the content authority the
     * sounds are read from.
     */
    private static final String EXPORTER = "com.symebex.assetsexporter";
    /** A tiny mono 8-bit WAV: RIFF header and four samples. */
    private static final byte[] WAV = wav();

    @Test
    public void importBarsMergesNewGroovesIntoTheBarLibrary() throws Exception {
        openAppOnce();
        // The installed library already has "Rock beat", so only "Shuffle" is new here.
        File file = exportFile("{\"pres\":[{\"n\":\"Rock beat\",\"tnum\":3,\"tden\":4,\"bs\":[]},"
                + "{\"n\":\"Shuffle\",\"tnum\":4,\"tden\":4,\"bs\":[]}]}");
        Activity act = Robolectric.buildActivity(ActivityImportBars.class, importIntent()).setup().get();
        AlertDialog dlg = latestDialog();
        assertEquals("Success!", shadowOf(dlg).getTitle());
        // The export file is deleted once it has been read.
        assertFalse(file.exists());
        JSONArray pres = library(act, "saved_bars.txt");
        assertEquals(Arrays.asList("Rock beat", "Arpeggio", "Shuffle"), names(pres));
        // A name already in the library keeps the installed entry: "Rock beat" stays at tnum 4,
        // not the imported 3, and "Shuffle" is appended at the end.
        assertEquals(4, pres.getJSONObject(0).getInt("tnum"));
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals(ActivityLauncher.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void importBarsBeforeTheAppWasEverOpenedAsksToOpenItAndDropsTheFile() throws Exception {
        // Without openAppOnce no library is installed: the import warns, still deletes the file,
        // and writes no saved_bars.txt.
        File file = exportFile("{\"pres\":[{\"n\":\"Shuffle\",\"bs\":[]}]}");
        Activity act = Robolectric.buildActivity(ActivityImportBars.class, importIntent()).setup().get();
        AlertDialog dlg = latestDialog();
        assertEquals("Warning", shadowOf(dlg).getTitle());
        assertFalse(file.exists());
        assertFalse(new File(act.getFilesDir(), "saved_bars.txt").exists());
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals(ActivityLauncher.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void importFromCpmMergesNewProgressionsIntoTheChordLibrary() throws Exception {
        openAppOnce();
        // "Rock beat" is a bar preset only: as a chord progression it is new.
        File file = exportFile("{\"pres\":[{\"n\":\"Pop progression\",\"cs\":[{\"n\":\"Dm\",\"t\":384}]},"
                + "{\"n\":\"Rock beat\",\"cs\":[{\"n\":\"Em\",\"t\":384}]}]}");
        Activity act = Robolectric.buildActivity(ActivityImportFromCPM.class, importIntent()).setup().get();
        assertEquals("Success!", shadowOf(latestDialog()).getTitle());
        assertFalse(file.exists());
        JSONArray pres = library(act, "saved_chords.txt");
        // "Pop progression" keeps its installed chords (Cmaj, not the imported Dm), while "Rock
        // beat" is added as a new progression.
        assertEquals(Arrays.asList("Pop progression", "Blues turnaround", "Rock beat"), names(pres));
        assertEquals("Cmaj", pres.getJSONObject(0).getJSONArray("cs").getJSONObject(0).getString("n"));
    }

    @Test
    public void importFromCpmOfAFileWithoutPresetsFailsAndDropsTheFile() throws Exception {
        openAppOnce();
        // JSON without a "pres" array fails the import, deletes the file and leaves the installed
        // library as it was.
        File file = exportFile("{\"progressions\":[]}");
        Activity act = Robolectric.buildActivity(ActivityImportFromCPM.class, importIntent()).setup().get();
        assertEquals("An error occurred while trying to import your chord progressions. Import failed.",
                shadowOf(latestDialog()).getMessage());
        assertFalse(file.exists());
        assertEquals(Arrays.asList("Pop progression", "Blues turnaround"), names(library(act, "saved_chords.txt")));
    }

    @Test
    public void importFromTheExporterCopiesItsSoundsThenThePianoSounds() throws Exception {
        // Three drum sounds and piano sounds 36 to 71, that is 36, so a full run logs 3 + 36 = 39
        // "Done".
        for (int n = 1; n <= 3; n++) serve("drums/n" + n + ".wav");
        for (int n = 36; n <= 71; n++) serve("piano/n" + n + ".wav");
        Activity act = Robolectric.buildActivity(ActivityImport.class, exporterIntent("drums", 1, 3)).setup().get();
        AlertDialog dlg = awaitDialog();
        assertEquals("All files have been successfully imported.", shadowOf(dlg).getMessage());
        for (int n = 1; n <= 3; n++)
            assertArrayEquals(WAV, Files.readAllBytes(new File(act.getFilesDir(), "drums/n" + n + ".wav").toPath()));
        for (int n = 36; n <= 71; n++)
            assertArrayEquals(WAV, Files.readAllBytes(new File(act.getFilesDir(), "piano/n" + n + ".wav").toPath()));
        String log = ((TextView) act.findViewById(R.id.tv)).getText().toString();
        // The drum sounds are copied first and the piano sounds follow at once.
        assertTrue(log, log.contains("sound 3 of 3.... Done\nImporting sound 1 of 36.... Done\n"));
        // The log ends in "Done\n", so split keeps the final "\n" piece: 39 matches give 40
        // pieces, minus 1 is 39.
        assertEquals(39, log.split("Done").length - 1);
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void importFromTheExporterStopsAtAMissingSoundOrAFolderOutsideItsOwn() throws Exception {
        serve("drums/n1.wav");
        serve("../x/n1.wav");
        // Sound 2 is not served, so it reaches ExporterProvider's FileNotFoundException: the
        // import logs Error, stops, and never starts the piano sounds.
        Activity act = Robolectric.buildActivity(ActivityImport.class, exporterIntent("drums", 1, 2)).setup().get();
        assertEquals("Warning!", shadowOf(awaitDialog()).getTitle());
        assertTrue(new File(act.getFilesDir(), "drums/n1.wav").exists());
        assertFalse(new File(act.getFilesDir(), "piano").exists());
        assertTrue(((TextView) act.findViewById(R.id.tv)).getText().toString().endsWith("sound 2 of 2.... Error\n"));

        // A folder that climbs out with "../" is refused even though its sound is served, and
        // nothing is written outside the files directory.
        act = Robolectric.buildActivity(ActivityImport.class, exporterIntent("../x", 1, 1)).setup().get();
        assertEquals("Warning!", shadowOf(awaitDialog()).getTitle());
        assertFalse(new File(act.getFilesDir(), "../x/n1.wav").exists());
    }

    /** Stand-in for the exporter app's provider, for the sounds it does not have (those it has are registered
     *  by serve: Robolectric cannot close the descriptor a provider would open for them). */
    public static class ExporterProvider extends ContentProvider {
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Any URI that serve did not register ends here and fails as a missing file.
            throw new FileNotFoundException(uri.toString());
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "audio/wav"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The exporter serves a small WAV made here as assets/<path>. */
    private static void serve(String path) throws Exception {
        Robolectric.setupContentProvider(ExporterProvider.class, EXPORTER + ".provider");
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "exporter/" + path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), WAV);
        // For this exact URI the shadow resolver opens a fresh stream from the supplier, bypassing
        // the provider; the checked exception becomes an AssertionError because the supplier
        // cannot throw it.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://" + EXPORTER + ".provider/assets/" + path), () -> {
                    try {
                        return new FileInputStream(f);
                    } catch (FileNotFoundException e) {
                        throw new AssertionError(e);
                    }
                });
    }

    private static Intent exporterIntent(String folder, int first, int last) {
        return new Intent().putExtra("caller", EXPORTER).putExtra("folder", folder)
                .putExtra("first", first).putExtra("last", last);
    }

    /** The import's work runs in AsyncTasks: lets them and the main looper run until a dialog shows. */
    private static AlertDialog awaitDialog() throws InterruptedException {
        // Up to 1000 rounds with a 10 ms sleep, about ten seconds, before failing with "no
        // dialog".
        for (int i = 0; i < 1000; i++) {
            Ui.idle();
            AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
            if (dlg != null) {
                // Resetting lets a second awaitDialog in the same test wait for a new dialog, not
                // return the previous one.
                ShadowAlertDialog.reset();
                return dlg;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog");
    }

    private static AlertDialog latestDialog() {
        // Idling first lets a dialog posted during setup show before it is read.
        Ui.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Opens the app once, as a user does, so its preset libraries are installed; then forgets them in memory,
     *  as the other app starts the import in a fresh process. */
    private static void openAppOnce() throws Exception {
        Activity splash = Ui.follow(Robolectric.buildActivity(ActivityLauncher.class).setup().get());
        Ui.tap(splash, "Start App");
        Ui.follow(splash);
        JSONGateway.saved_bars = null;
        JSONGateway.saved_chords = null;
    }

    private static File exportFile(String json) throws Exception {
        // The export file lives in the public Music directory under Exports/export.txt, as
        // importIntent names it.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Exports");
        dir.mkdirs();
        File file = new File(dir, "export.txt");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static Intent importIntent() {
        return new Intent().putExtra("directory", Environment.DIRECTORY_MUSIC).putExtra("folder", "Exports")
                .putExtra("filename", "export.txt");
    }

    private static JSONArray library(Activity act, String file) throws Exception {
        // A library file holds a JSON object whose "pres" array lists the presets in order.
        return new JSONObject(FileGateway.readInternalTextFile(act, file)).getJSONArray("pres");
    }

    private static List<String> names(JSONArray pres) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < pres.length(); i++) names.add(pres.getJSONObject(i).getString("n"));
        return names;
    }

    private static byte[] wav() {
        // The header values are written into a zeroed 48-byte array, so only non-zero bytes are
        // set.
        byte[] b = new byte[48];
        System.arraycopy("RIFF".getBytes(StandardCharsets.US_ASCII), 0, b, 0, 4);
        b[4] = 40;
        System.arraycopy("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, b, 8, 8);
        b[16] = 16; b[20] = 1; b[22] = 1;
        b[24] = 0x40; b[25] = 0x1f;            // 8000 Hz
        b[28] = 0x40; b[29] = 0x1f; b[32] = 1; b[34] = 8;
        System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, b, 36, 4);
        b[40] = 4;
        b[44] = (byte) 0x80; b[45] = (byte) 0xff; b[46] = (byte) 0x80; b[47] = 0;
        return b;
    }
}
