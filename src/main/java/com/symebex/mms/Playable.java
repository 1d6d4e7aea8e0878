/*
 * Converts a RealNote into a playback descriptor: its absolute start, its length in ticks, its
 * timbre name and its sample path under that timbre. Each timbre also gets a release time and a
 * reverb flag, and instances sort by start.
 */
package com.symebex.mms;

import com.symebex.music.RealNote;

public class Playable implements Comparable<Playable> {
    public int absStart;
    public int ticks;
    public String timbro;
    public String filename;
    public String rawres;
    public int releaseTimeMsec;
    public boolean applyReverb;

    public Playable(RealNote real) {
        absStart = real.start;
        ticks = real.note.ticks;
        // Routing.timbro reads ids below 200 from the non-drum table and ids of 200 and up from
        // the drum table.
        timbro = Routing.timbro(real.timbroId);
        // For example, spn 60 gives "n60.wav", and with timbre "piano" rawres becomes
        // "piano/n60.wav".
        filename = "n" + Integer.toString(real.note.spn) + ".wav";
        rawres = timbro + "/" + filename;

        // The release time is in milliseconds; Stream fades the sample tail over it only when it
        // is positive.
        switch (timbro) {
            case "piano":
                releaseTimeMsec = 50;
                applyReverb = true;
                break;
            case "bass":
                releaseTimeMsec = 100;
                applyReverb = true;
                break;
            case "hamm":
                releaseTimeMsec = 100;
                applyReverb = true;
                break;
            case "proph":
                releaseTimeMsec = 100;
                applyReverb = true;
                break;

            case "kick": case "snare": case "hihat":
            case "lotom": case "mdtom": case "hitom":
            case "ride": case "crash":
                setDrumsDefaults();
                break;

            // Reached by "guitar" and "reserved" from Routing's non-drum list, so they get no fade
            // but do get reverb.
            default:
                releaseTimeMsec = 0;
                applyReverb = true;
        }
    }

    private void setDrumsDefaults() {
        releaseTimeMsec = 0;
        applyReverb = false;
        // Drums replace the note length with -1 instead of using the RealNote's ticks.
        ticks = -1;
    }

    /**
     * Orders by absStart only, so notes that start together compare equal;
     * StreamsReader.makeFiringGroups expects playables in this ascending order.
     */
    @Override
    public int compareTo(Playable another) {
        return absStart > another.absStart? 1 : (absStart < another.absStart? -1 : 0);
    }
}
