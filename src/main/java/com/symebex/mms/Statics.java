/*
 * Holds shared constants and helpers: tick resolution, track layout, two-way section-type name
 * tables, MIDI export of a song or of a single drum hit, loading a song as JSON, and opening
 * dialogs. The song exporter takes tempo, time signature and per-track program and volume from
 * JSONGateway, and it places each note by its timbre id.
 */
package com.symebex.mms;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import com.symebex.audio.MidiWriter;
import com.symebex.music.RealNote;
import com.symebex.utils.FileGateway;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Statics {
    public static final String FILENAME_SAVED_BARS = "saved_bars.txt";
    public static final String FILENAME_SAVED_CHORDS = "saved_chords.txt";
    public static final String INT_FOLDER_SONGS="songs";
    public static final int QUANTIZATION_DEN = 16;

    public static final int N_TRACKS = 6;
    public static final int TRACK_DRUM = 0;
    /**
     * The tick resolutions build on one another, so PPQN is 96 and PPUN is 384.
     */
    public static final int PPON = 48;
    public static final int PPQN = PPON * 2;
    public static final int PPUN = PPQN * 4;

    public static final int CELL_FACTOR = 24;

    //----------------------------------------

    public enum SectionType {VERSE, BRIDGE, CHORUS, MIDDLE8, INTRO, OUTRO, MIDRO, INSTRUMENTAL, UNKNOWN}

    /**
     * typeStr and typeEnum are inverse maps, so a new SectionType needs an entry in both to
     * round-trip.
     */
    public static final HashMap<SectionType,String> typeStr = new HashMap<>();

    static {
        typeStr.put(SectionType.VERSE, "Verse");
        typeStr.put(SectionType.CHORUS, "Chorus");
        typeStr.put(SectionType.BRIDGE, "Bridge");
        typeStr.put(SectionType.MIDDLE8, "Middle8");
        typeStr.put(SectionType.INTRO, "Intro");
        typeStr.put(SectionType.MIDRO, "Midro");
        typeStr.put(SectionType.OUTRO, "Outro");
        typeStr.put(SectionType.INSTRUMENTAL, "Instrum");
        typeStr.put(SectionType.UNKNOWN, "Unnamed");
    }

    public static final HashMap<String,SectionType> typeEnum = new HashMap<>();

    static {
        typeEnum.put("Verse", SectionType.VERSE);
        typeEnum.put("Chorus", SectionType.CHORUS);
        typeEnum.put("Bridge", SectionType.BRIDGE);
        typeEnum.put("Middle8", SectionType.MIDDLE8);
        typeEnum.put("Intro", SectionType.INTRO);
        typeEnum.put("Midro", SectionType.MIDRO);
        typeEnum.put("Outro", SectionType.OUTRO);
        typeEnum.put("Instrum", SectionType.INSTRUMENTAL);
        typeEnum.put("Unnamed", SectionType.UNKNOWN);
    }

    /**
     * Writes a single track in which non-drum notes use the MIDI channel equal to their timbre id
     * and drums use channel 9. It sorts the caller's list in place.
     */
    public static void writeToMidiFile (ArrayList<RealNote> reals, File recipient) throws IOException
    {
        //                                t  c      ppqn
        MidiWriter midi = new MidiWriter(recipient,1,1,Statics.PPQN);

        int metronome = JSONGateway.get_song_metronomo();
        int tempoNum = JSONGateway.get_timesig_num();
        int tempoDen = JSONGateway.get_timesig_den();
        midi.writeTimingInfo(metronome, tempoNum, tempoDen);

        midi.startTrack();

        // The loop starts at 1, skipping TRACK_DRUM (0), because drums are written on channel 9
        // instead.
        for (int i = 1; i < Statics.N_TRACKS; i++)
            midi.writeProgChange(0,i, JSONGateway.trackInfoProgram(i));

        int[] trackVols = new int[Statics.N_TRACKS];

        for (int ic = 0; ic < Statics.N_TRACKS; ic++)
            trackVols[ic] = JSONGateway.trackInfoVolume(ic);

        // After sorting, notes are inserted in ascending start order.
        Collections.sort(reals); // sort on (absolute) .start

        for (int ir=0,size=reals.size(); ir<size; ir++)
        {
            RealNote r = reals.get(ir);
            if (Routing.isDrum(r.timbroId)) {
                // The drum's entry in Routing's program table is passed as the note value, and
                // every drum shares track 0's volume.
                int instrument = Routing.drumMidiProgram(r.timbroId);
                midi.insertNote(r.start, r.note.ticks, /* percussion channel */ 9, instrument, trackVols[0]);
            }
            else
                midi.insertNote(r.start, r.note.ticks, /* chan */ r.timbroId, r.note.spn + 12, trackVols[r.timbroId]); // midi spn base octave = -1
        }
        midi.endTrack();

        midi.close();
    }

    /**
     * Writes a standalone file holding one drum hit at tick 0 that lasts PPON ticks, at tempo 60
     * in 4/4, with the caller's volume.
     */
    public static void midifyByDrumId (int drumId, File recipient, int volume) throws IOException
    {
        //                                t  c      ppqn
        MidiWriter midi = new MidiWriter(recipient,1,1,Statics.PPQN);

        midi.writeTimingInfo(60,4,4);
        midi.startTrack();

        int instrument = Routing.midiProgramByDrumId(drumId);
        midi.insertNote(0, Statics.PPON, /* percussion channel */ 9, instrument, volume);

        midi.endTrack();
        midi.close();
    }

    /**
     * Returns null when readSong yields null or the text is not valid JSON; the parse error is
     * swallowed.
     */
    public static JSONObject readSongAsJson(Context ctx, String songname)
    {
        try {
            String txt = TextFileReader.readSong(ctx, songname);
            if (txt != null) {
                return new JSONObject(txt);
            }
        } catch (JSONException e) {}
        return null;
    }

    //---------------------------------------

    public static boolean readSampleSong(Context ctx)
    {
        try {
            String txt = FileGateway.readRawTextFile(ctx, R.raw.sample_song);
            if (txt != null) {
                JSONGateway.song = new JSONObject(txt);
                return true;
            }
        } catch (JSONException e) {}
        return false;
    }

    /**
     * frag must implement DialogInputString.DialogInputStringClient, otherwise the cast throws
     * ClassCastException.
     */
    public static void requestInputString (Fragment frag, String currentName, String title)
    {
        DialogInputString dlg = new DialogInputString();
        dlg.setMsg(title);
        dlg.setPosLab("Save");
        dlg.setNegLab("Cancel");
        dlg.setClient((DialogInputString.DialogInputStringClient) frag);
        Bundle bundle = new Bundle();
        // The dialog's checkbox is turned off for this use.
        bundle.putBoolean("showCheck", false);
        bundle.putString("currentName", currentName);   // => dlg's EditText is prefilled with "currentName"
        dlg.setArguments(bundle);
        dlg.show(frag.getFragmentManager(), "");
    }

    /**
     * Sets frag as the target fragment with request code 0 so that the dialog can reach it.
     */
    public static void requestPickTimeSig (Fragment frag)
    {
        DialogPickerTimeSig dlg = new DialogPickerTimeSig();
        dlg.setTargetFragment(frag, 0);
        dlg.show(frag.getFragmentManager(), "");
    }
}
