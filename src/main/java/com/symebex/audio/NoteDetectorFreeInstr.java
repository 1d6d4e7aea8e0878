/*
 * Tunes freely played instrument notes. Each frame's pitch is classified as an event, and a
 * two-state machine uses these events to settle on a held note and compare it with a reference
 * chosen by tuningType. A new note is accepted when the pitch lies more than a semitone from the
 * current reference and the last 10 samples vary by less than a semitone. While a note is decided,
 * small movement is smoothed into the output, and 10 frames without pitch return to undecided. Its
 * enum state and event are separate from NoteDetector.state and event, and it never enters a
 * completed state.
 */
package com.symebex.audio;

import android.util.Log;

import com.symebex.utils.Numpi;

public class NoteDetectorFreeInstr
    extends NoteDetector
{
    //Logging & debugging
    private static final String TAG = "NoteDetector";

    private static final float PERFECT_FOURTH_JUST_SPN = 4.98045F;
    private static final float PERFECT_FIFTH_JUST_SPN  = 7.01955F;

    /**
     * Scale degrees within one octave, in semitones above the tonic; just tuning matches the
     * pitch's position inside its octave against them.
     */
    protected static float[] justScale;
    /**
     * Candidate reference pitches for the open-string tunings, in semitones; setOutput picks the
     * element nearest the played pitch.
     */
    protected static float[] openStringsViolinSpn;
    protected static float[] openStringsViolaSpn;
    protected static float[] openStringsCelloSpn;
    protected static float[] openStringsContrabassSpn;
    private static final float E1_SPN            = 16;
    private static final float A1_SPN            = 21;
    private static final float D2_SPN            = 26;
    private static final float E2_SPN            = 28;
    private static final float G2_SPN            = 31;
    private static final float A2_SPN            = 33;
    private static final float B3_SPN            = 47;
	private static final float D3_SPN            = 38;
    private static final float G3_SPN            = 43;
	private static final float A3_SPN            = 45;
    private static final float E4_SPN            = 52;
    private static final float A4_SPN            = 57;
    protected static       float[] openStringsGuitarSpn;
    protected static       float[] openStringsBassSpn;


    /**
     * Number of recent samples that must agree within one semitone before a pitch change is
     * accepted.
     */
    protected static final int DECISION_OBSERVATION_WINDOW = 10; //n° samples
    /**
     * Number of consecutive no-pitch frames that ends a decided note.
     */
    protected static final int STOP_OBSERVATION_WINDOW = 10; //n° samples

    protected static final int TUNING_EQUAL            = 0;
    protected static final int TUNING_OPEN_STRINGS_GUITAR = 1;
    protected static final int TUNING_OPEN_STRINGS_BASS = 2;
    protected static final int TUNING_OPEN_STRINGS_VIOLIN = 3;
    protected static final int TUNING_OPEN_STRINGS_VIOLA = 4;
    protected static final int TUNING_OPEN_STRINGS_CELLO = 5;
    protected static final int TUNING_OPEN_STRINGS_CONTRABASS = 6;
    protected static final int TUNING_JUST = 7;

    /**
     * This class keeps the filter velocity fixed rather than adapting it, so a decided pitch moves
     * 10% of the way toward each new input.
     */
    protected static final float INITIAL_FILTER_VELOCITY = 0.1f;

    //States & Events ----------------------------------------------
    private enum State
    {
        UNDECIDED,
        DECIDED;
    }
    private static State state;

    private enum Event
    {
        IN_PITCH_LONG_DIRTY,
	    IN_PITCH_LONG_CHANGE,
	    IN_PITCH_SHORT_CHANGE,
	    IN_PITCH_SHORT_DIRTY ,
        NONE;
    }
    private static Event event;


    public NoteDetectorFreeInstr()
    {
        // The super constructor has already allocated a 3-slot buffer. Raising bufferSize to 10
        // and calling getReady again reallocates it so the 10-sample windows can be read.
        bufferSize = Math.max(DECISION_OBSERVATION_WINDOW, STOP_OBSERVATION_WINDOW);
        getReady();
        setFilterVelocity(INITIAL_FILTER_VELOCITY);
        // Sets the -1 outputs and the -99 cents marker before the first frame arrives.
        gotoUndecidedState();

        // These static tables are rebuilt by each new instance.
        justScale = new float[]{0, 2.04F, 3.86F, 4.98F, 7.02F, 8.84F, 10.88F};

        openStringsViolinSpn = new float[]{42.9609F, 49.98045F, 57.0F, 64.01955F};
        openStringsViolaSpn = new float[]{35.941353F, 42.9609F, 49.98045F, 57.0F};
        openStringsCelloSpn = new float[]{23.94135F, 30.9609F, 37.98045F, 45.0F};
        openStringsContrabassSpn = new float[]{16.019548F, 21.0F, 25.98045F, 30.9609F};
        openStringsGuitarSpn = new float[]{E2_SPN, A2_SPN, D3_SPN, G3_SPN, B3_SPN, E4_SPN};
        openStringsBassSpn = new float[]{E1_SPN, A1_SPN, D2_SPN, G2_SPN};
    }

    /**
     * Sets both weights together so they always sum to 1.
     */
    private static void setFilterVelocity(float fv){
        filterVelocity = fv;
        filterVelocityComp = 1.0f - filterVelocity;
    }

    @Override
    protected float[] process(float[] pitch_v)
    {
        // Unlike the parent, there is no completed-state check: every frame is processed.
        inPitchHz = pitch_v[0];
        if (inPitchHz != -1)
            inPitchSpn = MusicTypes.hz_2_spn(inPitchHz);
        else
            inPitchSpn = -1;

        buffer.write(inPitchSpn);

        // detectEvent must run after the buffer write so that its windows include this frame.
        detectEvent();

        if(state == State.UNDECIDED)
            whenUndecided();
        else if(state == State.DECIDED)
            whenDecided();

        outChannels[CHANNEL_PITCH_HZ] = outPitchHz;
        outChannels[CHANNEL_PITCH_SPN] = outPitchSpn;
        outChannels[CHANNEL_REF_PITCH_SPN] = outRefPitchSpn;
        outChannels[CHANNEL_REF_PITCH_HZ] = outRefPitchHz;
        // Only the pitch, reference and clipped-cents channels are written; this class does not
        // update the state channel.
        outChannels[CHANNEL_CENTS_CLIPPED] = outCentsClip;

        return outChannels;
    }

    private static void detectEvent()
    {
        // The event is reset every frame, so a pitched frame within one semitone of the reference
        // reports NONE.
        event = Event.NONE;
        if(inPitchSpn == -1)
        {
            // Fires when the last 10 frames all had no pitch; a shorter dropout is SHORT_DIRTY.
            if(     Numpi.sum(buffer.readLastNewSamples(STOP_OBSERVATION_WINDOW)) == -STOP_OBSERVATION_WINDOW)
                event = Event.IN_PITCH_LONG_DIRTY;
            else
                event = Event.IN_PITCH_SHORT_DIRTY;
        }
        else
        {
            // While undecided, outRefPitchSpn is -1, so any pitch above 0 counts as a change.
            // While decided, readings within one semitone of the reference stay NONE and are only
            // smoothed.
            if(Math.abs(inPitchSpn - outRefPitchSpn) > 1)
            {
                float[] tmp = buffer.readLastNewSamples(DECISION_OBSERVATION_WINDOW);
                if (Numpi.maxminDiff(tmp) < 1)
                {
                    event = Event.IN_PITCH_LONG_CHANGE;
                    // The mean of the steady window becomes the candidate pitch, which the state
                    // handlers then pass to setOutput.
                    outPitchSpn = Numpi.mean(tmp);
                }
                else
                    event = Event.IN_PITCH_SHORT_CHANGE;
            }
        }
    }

    private void whenUndecided()
    {
        switch (event)
        {
            // Only a long change leaves the undecided state; dropouts and short changes are
            // ignored there.
            case IN_PITCH_LONG_CHANGE : setOutput(outPitchSpn); state=State.DECIDED; logState(); break;
            default:break;
        }
    }

    private void whenDecided()
    {
        switch (event)
        {
            case IN_PITCH_LONG_CHANGE : setOutput(outPitchSpn); break;
            case NONE                 :
                // Example: output 57.0 and input 57.5 give 0.1*57.5+0.9*57.0 = 57.05.
                outPitchSpn = filterVelocity * inPitchSpn + filterVelocityComp * outPitchSpn;
                setOutput(outPitchSpn); break;
            // Short dropouts and brief jumps fall to the default case and leave the decided output
            // unchanged.
            case IN_PITCH_LONG_DIRTY : gotoUndecidedState(); break;
            default:break;
        }
    }

    private static void setOutput(float spn)
    {
        // out pitch
        outPitchHz = MusicTypes.spn_2_hz(spn, refA4Hz);

        // out Ref pitch
        switch (tuningType)
        {
            // Equal temperament uses the nearest integer semitone, for example 57.3 becomes 57.
            case TUNING_EQUAL: outRefPitchSpn = Math.round(spn); break;
            // Open-string tunings take whichever string pitch in the table lies closest to spn.
            case TUNING_OPEN_STRINGS_GUITAR : outRefPitchSpn = Numpi.closestTo(openStringsGuitarSpn, spn); break;
            case TUNING_OPEN_STRINGS_BASS : outRefPitchSpn = Numpi.closestTo(openStringsBassSpn, spn); break;
            case TUNING_OPEN_STRINGS_VIOLIN : outRefPitchSpn = Numpi.closestTo(openStringsViolinSpn, spn); break;
            case TUNING_OPEN_STRINGS_VIOLA : outRefPitchSpn = Numpi.closestTo(openStringsViolaSpn, spn); break;
            case TUNING_OPEN_STRINGS_CELLO : outRefPitchSpn = Numpi.closestTo(openStringsCelloSpn, spn); break;
            case TUNING_OPEN_STRINGS_CONTRABASS : outRefPitchSpn = Numpi.closestTo(openStringsContrabassSpn, spn); break;
            case TUNING_JUST:
                // Just tuning works within one octave. For 50.1 the octave is 4, the remainder is
                // 2.1 and the nearest degree is 2.04, so the reference is 48 + 2.04 = 50.04.
                int octaveNumber = (int)(spn/12);
                if (spn < 0)
                    octaveNumber = -1;
                float remainder = spn%12;
                float degree = Numpi.closestTo(justScale, remainder);
                // If the next octave's tonic is nearer than the nearest degree, it wins. For 59.8
                // the remainder 11.8 is 0.92 from 10.88 but only 0.2 from 12, so the reference
                // becomes 48 + 12 = 60.
                if (12 - remainder < Math.abs(remainder - degree))
                    degree = 12;
                outRefPitchSpn = octaveNumber*12 + degree;
                Log.d(TAG, "outRefPitchSpn = "+outRefPitchSpn);
                break;
        }
        // A tuningType with no matching case leaves outRefPitchSpn at its previous value before
        // this conversion.
        outRefPitchHz = MusicTypes.spn_2_hz(outRefPitchSpn, refA4Hz);

        //out cents
        setOutCents();
    }

    private static void setOutCents()
    {
        // Uses outPitchSpn, which every caller passes to setOutput as spn, so it matches the pitch
        // just referenced. Example: 57.3 against 57 gives 30 cents.
        outCents = (outPitchSpn - outRefPitchSpn) * 100;

        //Clipping
        if(outCents < -50)
            outCentsClip = -50;
        else if(outCents > 50)
            outCentsClip = 50;
        else
            outCentsClip = outCents;
    }

    private void gotoUndecidedState()
    {
        state = State.UNDECIDED;
        logState();

        outPitchSpn = -1;
        outPitchHz = -1;
        outRefPitchSpn = -1;
        outRefPitchHz = -1;
        // -99 lies outside the [-50, 50] clip range, so it cannot be confused with a measured
        // deviation.
        outCentsClip = -99;
    }

    private void logState()
    {
        Log.d(TAG, "state = "+state);
    }
}
