/*
 * Follows a timed note schedule like NoteDetector, but with its own static state, buffer and
 * listener, and with the per-frame work split into whileWaiting and whileDetecting. Pitches
 * converted to semitones are kept only above 27.5; lower or missing ones become -1. Each accepted
 * pitch updates an adaptive filter whose result, lastGoodPitch, is both the pitch compared with
 * the schedule and the pitch channel. The reference is an integer semitone from the schedule, and
 * state 2 freezes the outputs until getReady runs.
 */
package com.symebex.audio;

import android.util.Log;

import com.symebex.utils.CircularBuffer;
import com.symebex.utils.Numpi;

public class NoteDetector2
    extends ProcessorOfBlock
{
    //Logging & debugging
    private static final String LOG_ID = "NoteDetector";

    protected static final int STABILITY_OBSERVATION_WINDOW = 3;
    protected static final float STABILITY_THRESHOLD = 0.5f; //semitones
    protected static CircularBuffer buffer;
    public  float pitch_s;          //Input spn
    public  String nota_en;
    public  float pitchFiltered;    // Filtered input spn
    public  float pitchFinal;
    public  float errorOut;         //internal error
    public  float errorOutClipped;  //internal error clipped in [-50, 50]
    public  float errorInst;
    public float errorOutAbs;
    /**
     * Static and reset to -1 by getReady; it holds the last filtered pitch through frames without
     * pitch, so comparisons during a dropout use the previous value.
     */
    public static float  lastGoodPitch;
    /**
     * Integer reference semitone from the schedule; -1 marks the end of the schedule.
     */
    protected int refSpn;
    //internal
    protected static float FILTER_VELOCITY = 0.05F;
    protected static float FILTER_VELOCITY_COMP;

    //States & Events -------------------------------------------------------------------------------
    //0 = waiting input, 1 = detecting, 2 = detection complete
    public static float state;

    public static float event;

    protected final static int N_CHANNELS = 8;
    /**
     * Unlike NoteDetector's array, this one belongs to the instance; process still returns the
     * same array on every frame.
     */
    protected float[] outChannels;
    public final static int CHANNEL_PITCH_H = 0;
    public final static int CHANNEL_PITCH_S = 1;
    public final static int CHANNEL_REF_PITCH_H = 2;
    public final static int CHANNEL_REF_PITCH_S = 3;
    public final static int CHANNEL_ERROR_CLIPPED = 4;
    public final static int CHANNEL_STATE = 5;
    public final static int CHANNEL_EVENT = 6;
    public final static int CHANNEL_ABS_ERROR = 7;

    private static NotesSchedule schedule;
    protected static int bufferSize = STABILITY_OBSERVATION_WINDOW;

    public static long elapsed;
    protected static NoteDetectorListener listener;
    protected static long clockStart;

    //=============================================================================================================
    //  BUILDER
    //=============================================================================================================
    public NoteDetector2()
    {
        Log.d("Flow", "NoteDetector2()");
        this.outChannels = new float[N_CHANNELS];
        // bufferSize is static, so this reset to 3 also affects the next getReady of any other
        // instance.
        this.bufferSize = NoteDetector2.STABILITY_OBSERVATION_WINDOW;
        getReady();
    }

    public static void getReady()
    {
        NoteDetector2.state = 0;
        event = 0;
        elapsed = 0;
        buffer = new CircularBuffer(Numpi.constants(-1, NoteDetector2.bufferSize));

        // With lastGoodPitch at -1, the first accepted pitch p (above 27.5) gets velocity min(1,
        // 0.5*(p+1)) = 1, so filtering starts exactly at the input.
        lastGoodPitch = -1;
        FILTER_VELOCITY_COMP = 1 - FILTER_VELOCITY;
    }

    @Override
    protected float[] process(float[] pitch_v)
    {
        if(state != 2)
        {
            //Input
            if (pitch_v[0] != -1)
            {
                pitch_s = MusicTypes.hz_2_spn(pitch_v[0]);
                // Frames at or below 27.5 semitones are treated like missing pitch and stored as
                // -1.
                if (pitch_s > 27.5F)
                {
                    // Example: 45.4 after 45.0 gives velocity 0.2 and a filtered value of
                    // 0.2*45.4+0.8*45.0 = 45.08; a jump of 2 semitones or more gives velocity 1.
                    FILTER_VELOCITY = Math.min(1, 0.5f * Math.abs(pitch_s - lastGoodPitch));
                    FILTER_VELOCITY_COMP = 1 - FILTER_VELOCITY;
                    pitchFiltered = FILTER_VELOCITY * pitch_s + FILTER_VELOCITY_COMP * pitchFiltered;
                    lastGoodPitch = pitchFiltered;
                }
                else
                {
                    pitch_s = -1;
                }
            }
            else
                pitch_s = -1;


            buffer.write(pitch_s);

            if(state == 0)
                whileWaiting();

            // This is not an else branch, so the frame that leaves waiting is already compared
            // with the schedule.
            if(state == 1)
                whileDetecting();

            outChannels[CHANNEL_PITCH_H] = pitch_v[0];
            // The pitch channel shows lastGoodPitch, so during dropouts it keeps the last accepted
            // value.
            outChannels[CHANNEL_PITCH_S] = NoteDetector2.lastGoodPitch;
            // This uses the one-argument spn_2_hz, which takes no A4 reference from this class.
            outChannels[CHANNEL_REF_PITCH_H] = MusicTypes.spn_2_hz(refSpn);
            outChannels[CHANNEL_REF_PITCH_S] = refSpn;
            outChannels[CHANNEL_STATE] = NoteDetector2.state;
            outChannels[CHANNEL_ERROR_CLIPPED] = errorOutClipped;
        }

        return outChannels;
    }

    private void whileWaiting()
    {
        float minB = Numpi.min(buffer.dump());
        float maxB = Numpi.max(buffer.dump());

        // All three buffered samples must exceed 27.5, which excludes -1 markers, and their spread
        // must be under 0.5: 45.1, 45.3, 45.2 passes.
        if( (minB>27.5f) && ( (maxB-minB) <STABILITY_THRESHOLD  ) )
        {
            Log.d(LOG_ID, "minB="+minB + ", maxB=" + maxB);
            state = 1;
            // Restarting the filter memory from the current pitch keeps the previous value from
            // biasing the first compared pitch.
            pitchFiltered = pitch_s;
            clockStart = System.currentTimeMillis();

            if(listener != null)
                listener.onFirstPitchDetected();
        }
    }

    private void whileDetecting()
    {
        elapsed = System.currentTimeMillis() - clockStart;
        // The schedule receives the elapsed milliseconds and the filtered pitch, and returns the
        // expected semitone or -1 at the end.
        refSpn = schedule.syncPitchNew(elapsed, lastGoodPitch);

        if(refSpn == -1)
        {
            state = 2;
            if(listener != null)
            {
                // The sampler is stopped and completion is reported only when a listener is set;
                // state becomes 2 regardless.
                SamplerStatic2.stop();
                listener.onSingingCompleted();
            }
        }
        else if( NotesSchedule.instantError != -1  )
        {
            // Example: 45.3 against 45 gives 30 cents; 44.2 gives -80, which is clipped to -50.
            errorOut = (lastGoodPitch - refSpn) * 100;

            if(errorOut < -50)
                errorOutClipped = -50;
            else if(errorOut > 50)
                errorOutClipped = 50;
            else
                errorOutClipped = errorOut;
        }
    }

    /**
     * Smooths the given error into errorOut with the current filter weights, using the previous
     * errorOut as memory, then clips it to [-50, 50].
     */
    protected void calcErrorOut(float instantError)
    {
        errorOut = FILTER_VELOCITY * instantError + FILTER_VELOCITY_COMP * errorOut;

        //Clipping
        if(errorOut < -50)
            errorOutClipped = -50;
        else if(errorOut > 50)
            errorOutClipped = 50;
        else
            errorOutClipped = errorOut;
    }

    /**
     * Same smoothing, but it takes the error from NotesSchedule.instantError times 100 and skips
     * the update when that value is -1.
     */
    protected void calcErrorOut_o(float instantError)
    {
        if( NotesSchedule.instantError != -1  )
        {
            //calc error out
            errorInst = NotesSchedule.instantError * 100;
            errorOut = FILTER_VELOCITY * errorInst + FILTER_VELOCITY_COMP * errorOut;

            //Clipping
            if(errorOut < -50)
                errorOutClipped = -50;
            else if(errorOut > 50)
                errorOutClipped = 50;
            else
                errorOutClipped = errorOut;
        }
    }

    public static void setListener(NoteDetectorListener listener)
    {
        NoteDetector2.listener = listener;
    }
    public static void setSchedule(NotesSchedule schedule)
    {
        NoteDetector2.schedule = schedule;
    }

}
