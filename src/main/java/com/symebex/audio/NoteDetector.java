/*
 * Tracks a sung pitch against a timed note schedule, one pitch frame per process call, and fills a
 * fixed array of output channels. Each frame's Hz value is converted to semitones, smoothed by an
 * adaptive one-pole filter and written to a short circular buffer. Once the buffer holds a steady
 * pitch, a clock starts, and the schedule is asked for the reference pitch at each elapsed time
 * until it returns -1. Almost all fields are static, so every instance and every subclass shares
 * one state, buffer and output set. getReady resets them, and setSchedule must be called before
 * detection starts because process dereferences the schedule.
 */
package com.symebex.audio;

import android.util.Log;

import com.symebex.music.Scala;
import com.symebex.utils.CircularBuffer;
import com.symebex.utils.Numpi;

public class NoteDetector
    extends ProcessorOfBlock
{
    //Logging & debugging
    private static final String LOG_ID = "NoteDetector";

    protected static Scala scala;
    /**
     * Read by NoteDetectorFreeInstr.setOutput to choose how the reference pitch is derived.
     */
    protected static int tuningType;

    protected static final int STABILITY_OBSERVATION_WINDOW = 3;
    protected static final float STABILITY_THRESHOLD = 0.5f; //semitones
    /**
     * Holds the last bufferSize input semitone values, with -1 for frames without pitch; the
     * stability test scans it.
     */
    protected static CircularBuffer buffer;
    protected static float inPitchSpn;           //Input value, in semitones
    protected static float inPitchHz;
    protected static float outPitchSpn;          //the final out value
    protected static float outPitchHz;
    protected static float outRefPitchSpn;       //the reference pitch
    protected static float outRefPitchHz;
    protected static float outCents;             //error in cents between outPitchSpn and the reference pitch
    protected static float outCentsClip;         //outCents clipped in [-50, 50]
    protected static float outCentsAbs;          //Absolute value of outCents
    //internal
    protected static float filterVelocity = 0.05F;
    /**
     * Each place that sets filterVelocity also sets this to 1 minus it, so the two filter weights
     * always sum to 1.
     */
    protected static float filterVelocityComp;
    protected static float errorInst;
    protected static float pitchFiltered;

    protected static float refA4Hz = 440.0F;     //Reference A4 frequency

    //States & Events -------------------------------------------------------------------------------
    //0 = waiting input, 1 = detecting, 2 = detection complete, 3 = note decided
    public static float state;

    public static float event;

    protected static final int N_CHANNELS = 9;
    /**
     * Indexed by the CHANNEL_* constants; process returns this same array every call, so a caller
     * sees it overwritten on the next frame.
     */
    protected static float[] outChannels;
    public final static int CHANNEL_PITCH_HZ = 0;
    public final static int CHANNEL_PITCH_SPN = 1;
    public final static int CHANNEL_REF_PITCH_HZ = 2;
    public final static int CHANNEL_REF_PITCH_SPN = 3;
    public final static int CHANNEL_CENTS_CLIPPED = 4;
    public final static int CHANNEL_STATE = 5;
    public final static int CHANNEL_EVENT = 6;
    public final static int CHANNEL_CENTS_ABS= 7;
    public final static int CHANNEL_CENTS= 8;

    private static NotesSchedule schedule;
    /**
     * Read by getReady when it allocates the buffer; subclasses raise it before calling getReady
     * again.
     */
    protected static int bufferSize = STABILITY_OBSERVATION_WINDOW;

    public static long elapsed;
    protected static NoteDetectorListener listener;
    protected static long clockStart;

    //=============================================================================================================
    //  BUILDER
    //=============================================================================================================
    public NoteDetector()
    {
        this.outChannels = new float[N_CHANNELS];
        // Because bufferSize is static, each new NoteDetector sets it back to 3 before getReady
        // allocates the buffer.
        this.bufferSize = NoteDetector.STABILITY_OBSERVATION_WINDOW;
        getReady();
    }

    public static void getReady()
    {
        NoteDetector.state = 0;
        event = 0;
        elapsed = 0;
        // A fresh buffer is allocated with bufferSize slots, so a change to bufferSize takes
        // effect only on the next getReady.
        buffer = new CircularBuffer(Numpi.constants(-1, NoteDetector.bufferSize));

        // With outPitchSpn at -1, the first pitched frame gets velocity min(1, |in+1|*0.5), which
        // is 1 for any input above 1 semitone, so the filter starts exactly at the input.
        outPitchSpn = -1;
        filterVelocityComp = 1 - filterVelocity;
    }

    @Override
    protected float[] process(float[] pitch_v)
    {
        // Once state is 2, nothing is updated and the last channel values are returned again until
        // getReady resets state.
        if(state != 2)
        {
            //Input
            if (pitch_v[0] != -1)
            {
                inPitchSpn = MusicTypes.hz_2_spn(pitch_v[0]);
                //adaptive filter velocity (IIR)
                filterVelocity = Math.min(1, Math.abs(inPitchSpn - outPitchSpn) * 0.5f );
                filterVelocityComp = 1 - filterVelocity;
                pitchFiltered = filterVelocity * inPitchSpn + filterVelocityComp * pitchFiltered;
                outPitchSpn = pitchFiltered;
            }
            else
                inPitchSpn = -1;

            // A frame without pitch is stored as -1 so that the stability test below rejects any
            // window containing it.
            buffer.write(inPitchSpn);

            if(state == 0)
            {
                float minB = Numpi.min(buffer.dump());
                float maxB = Numpi.max(buffer.dump());

                // Every sample must be above -0.5 (no -1 markers) and the spread must be under
                // half a semitone: 57.1, 57.3, 57.2 passes with a spread of 0.2.
                if( (minB>-0.5f) && ( (maxB-minB) <STABILITY_THRESHOLD  ) )
                {
                    Log.d(LOG_ID, "minB="+minB + ", maxB=" + maxB);
                    state = 1;
                    // Restarting the filter from the current input keeps the old filtered value
                    // from dragging the first tracked pitch.
                    pitchFiltered = inPitchSpn;
                    clockStart = System.currentTimeMillis();

                    if(listener != null)
                        listener.onFirstPitchDetected();
                }
            }

            // This is not an else branch, so a frame that has just left state 0 is already matched
            // against the schedule, with elapsed close to 0.
            if(state == 1)
            {
                elapsed = System.currentTimeMillis() - clockStart;
                // The schedule returns the expected pitch for the elapsed milliseconds, or -1 once
                // it has ended.
                outRefPitchSpn = schedule.syncPitchNew(elapsed, outPitchSpn);

                if(outRefPitchSpn == -1)
                {
                    state = 2;
                    if(listener != null)
                    {
                        // Stopping the sampler and the completion callback both happen only when a
                        // listener is set; state becomes 2 either way.
                        SamplerStatic2.stop();
                        listener.onSingingCompleted();
                    }
                }
                else if( NotesSchedule.instantError != -1  )
                {
                    // Example: 60.3 against reference 60 gives 30 cents; 60.7 gives 70, which is
                    // clipped to 50.
                    outCents = (outPitchSpn-outRefPitchSpn) * 100;

                    if(outCents < -50)
                        outCentsClip = -50;
                    else if(outCents > 50)
                        outCentsClip = 50;
                    else
                        outCentsClip = outCents;
                }
            }

            outChannels[CHANNEL_PITCH_HZ] = pitch_v[0];
            outChannels[CHANNEL_PITCH_SPN] = NoteDetector.outPitchSpn;
            // This runs even on the frame that ends the schedule, so that frame carries reference
            // -1 and state 2.
            outChannels[CHANNEL_REF_PITCH_HZ] = MusicTypes.spn_2_hz(NoteDetector.outRefPitchSpn, refA4Hz);
            outChannels[CHANNEL_REF_PITCH_SPN] = NoteDetector.outRefPitchSpn;

            outChannels[CHANNEL_STATE] = NoteDetector.state;
            outChannels[CHANNEL_CENTS_CLIPPED] = NoteDetector.outCentsClip;
        }

        return outChannels;
    }



    /**
     * Smooths the given error into outCents using the current filter weights, with the previous
     * outCents as filter memory, then clips the result to [-50, 50].
     */
    protected void calcErrorOut(float instantError)
    {
        outCents = filterVelocity * instantError + filterVelocityComp * outCents;

        //Clipping
        if(outCents < -50)
            outCentsClip = -50;
        else if(outCents > 50)
            outCentsClip = 50;
        else
            outCentsClip = outCents;
    }

    /**
     * Same smoothing as calcErrorOut, but it reads the error from NotesSchedule.instantError
     * scaled by 100 and skips the update when that value is -1.
     */
    protected void calcErrorOut_o(float instantError)
    {
        if( NotesSchedule.instantError != -1  )
        {
            //calc error out
            errorInst = NotesSchedule.instantError * 100;
            outCents = filterVelocity * errorInst + filterVelocityComp * outCents;

            //Clipping
            if(outCents < -50)
                outCentsClip = -50;
            else if(outCents > 50)
                outCentsClip = 50;
            else
                outCentsClip = outCents;
        }
    }

    public static void setListener(NoteDetectorListener listener)
    {
        NoteDetector.listener = listener;
    }
    public static void setSchedule(NotesSchedule schedule)
    {
        NoteDetector.schedule = schedule;
    }

    public static void setRefA4Hz(int refA4Hz) { NoteDetector.refA4Hz = refA4Hz; }
    public static void setTuningType(int tuningType) {
        NoteDetector.tuningType = tuningType;
    }
    public static void setScala(Scala scala) {
        NoteDetector.scala = scala;
    }
}
