/*
 * Maps timbre ids to names and MIDI program numbers. Ids below 200 index the non-drum tables
 * directly. Ids of 200 and up are drums, offset by 200 into the drum tables, so drum id 2 is
 * timbre id 202, "hihat", with program 42.
 */
package com.symebex.mms;

public class Routing {

    /**
     * Index 0 pairs with "reserved" in timbri_nondrums and holds -1.
     */
    private static int[] midi_progs_nondrums = {-1, 1,2,3,4,5};      // {bass=1,piano=2,hamm=3,proph=4,guitar=5}
    private static int[] midi_progs_drums = {35,38,42,50,47,43,51,49};      // indexed like timbri_drums

    public static final String[] timbri_nondrums = {"reserved","bass","piano","hamm","proph","guitar"};
    public static final String[] timbri_drums = {"kick","snare","hihat","lotom","mdtom","hitom","ride","crash"};
    /**
     * These labels are parallel to timbri_drums, index for index.
     */
    public static final String[] timbri_drums_short = {"K","Sn","HH","LT","MT","HT","Rd","Cr"};

    private final static int BASE_PERCUSSION_TIMBROID = 200;     // see timbroId() below

    public static String timbro (int timbroId)
    {
        // There is no range check, so an id beyond either table throws
        // ArrayIndexOutOfBoundsException.
        return timbroId < BASE_PERCUSSION_TIMBROID? timbri_nondrums[timbroId] : timbri_drums[timbroId - BASE_PERCUSSION_TIMBROID];
    }

    public static int timbroId (int drumId) { return drumId + BASE_PERCUSSION_TIMBROID; }

    public static int drumId (int timbroId) { return timbroId - BASE_PERCUSSION_TIMBROID; }

    public static int drumMidiProgram (int timbroId) { return midi_progs_drums[timbroId - BASE_PERCUSSION_TIMBROID]; }

    public static int midiProgramByDrumId (int drumId) { return midi_progs_drums[drumId]; }

    public static boolean isDrum (int timbroId) { return timbroId >= BASE_PERCUSSION_TIMBROID; }

    public static String[] drumNames() { return timbri_drums; }

    /**
     * This combines isDrum with the matching table, giving the same result as drumMidiProgram for
     * drum ids.
     */
    public static int midiProgram(int timbroId) { return isDrum(timbroId)? midi_progs_drums[timbroId - BASE_PERCUSSION_TIMBROID] : midi_progs_nondrums[timbroId]; }
}
