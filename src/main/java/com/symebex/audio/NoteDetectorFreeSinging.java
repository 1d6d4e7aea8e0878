/*
 * Detects free singing without a schedule. The detector waits for a steady pitch, then for 20
 * samples within one semitone, and fixes their rounded mean as the decided note. After that, each
 * frame's smoothed pitch is reported in cents from that note. Ten consecutive frames without
 * pitch, while detecting or decided, return to waiting and report completion to the listener. It
 * shares NoteDetector's static state, buffer, filter weights and output array, and uses state
 * values 0, 1 and 3.
 */
package com.symebex.audio;

import com.symebex.utils.Numpi;

public class NoteDetectorFreeSinging
    extends NoteDetector
{
    protected static final int N_PITCH_OBSERVATION_WINDOW = 10; //in samples
    protected static final int DECISION_OBSERVATION_WINDOW = 20;

    private static int decidedSpn;

    //=============================================================================================================
    //  BUILDER
    //=============================================================================================================
    public NoteDetectorFreeSinging()
    {
        // The super constructor allocated a 3-slot buffer; raising bufferSize to 20 and calling
        // getReady again reallocates it for the 20-sample decision window.
        bufferSize = Math.max(N_PITCH_OBSERVATION_WINDOW, DECISION_OBSERVATION_WINDOW);
        getReady();

        decidedSpn = -1; //valore init - non compreso in scala
        outCentsAbs = -1;
        pitchFiltered = -1;
    }

    //=============================================================================================================
    //  PROCESSING
    //=============================================================================================================
    @Override
    protected float[] process(float[] pitch_v)
    {
        //states: 0 = waiting input, 1 = detecting, 2 = detection complete, 3 = note decided
        if(state != 2)
        {
            //Input
            if (pitch_v[0] != -1)
            {
                inPitchSpn = MusicTypes.hz_2_spn(pitch_v[0]);

                // Smoothing applies only after a note is decided; before that, the raw input is
                // reported. With the default velocity 0.05, an input of 60.4 against filtered 60.0
                // gives 60.02.
                if(state == 3)
                {
                    //Pitch filter
                    pitchFiltered = filterVelocity * inPitchSpn + filterVelocityComp * pitchFiltered;
                    outPitchSpn = pitchFiltered;
                }
                else
                    outPitchSpn = inPitchSpn;
            }
            else
                inPitchSpn = -1;

            buffer.write(inPitchSpn);

            if(state == 0)
            {
                // Only the newest 3 of the 20 buffered samples are tested, so stability is judged
                // over the same short window as in NoteDetector.
                float[] tmp = buffer.readLastNewSamples(STABILITY_OBSERVATION_WINDOW);
                float minB = Numpi.min(tmp);
                float maxB = Numpi.max(tmp);

                if( (minB>-0.5f) && ( (maxB-minB) <STABILITY_THRESHOLD  ) )
                {
                    state = 1;
                    clockStart = System.currentTimeMillis();

                    if(listener != null)
                        listener.onFirstPitchDetected();
                }
            }

            // This is not an else branch, so the frame that leaves waiting is already handled as
            // detecting.
            if(state == 1)
            {
                elapsed = System.currentTimeMillis() - clockStart;

                if(inPitchSpn == -1)
                {

                    // Ten -1 markers sum to -10; in that case the attempt is abandoned.
                    if(Numpi.sum(buffer.readLastNewSamples(N_PITCH_OBSERVATION_WINDOW)) == -N_PITCH_OBSERVATION_WINDOW)
                        gotoWaitingState();
                }
                else
                {
                    // All 20 recent samples must lie within one semitone, so a dropout inside the
                    // window blocks the decision until it has left the window.
                    if ( Numpi.maxminDiff( buffer.readLastNewSamples(DECISION_OBSERVATION_WINDOW)) < 1)
                    {
                        pitchFiltered = inPitchSpn;
                        state = 3;

                        // The buffer holds exactly the 20 samples just checked, so the decided
                        // note is their rounded mean: a mean of 59.6 gives 60.
                        decidedSpn = Math.round(Numpi.mean(buffer.dump()));

                        if(listener != null)
                            listener.onDecided(decidedSpn);
                    }
                }
            }
            else if(state == 3)
            {
                // This branch is reached only in frames that started in state 3, so cents first
                // appear on the frame after the decision.
                elapsed = System.currentTimeMillis() - clockStart;

                if(inPitchSpn == -1)
                {
                    if(Numpi.sum(buffer.readLastNewSamples(N_PITCH_OBSERVATION_WINDOW)) == -N_PITCH_OBSERVATION_WINDOW)
                        gotoWaitingState();
                }
                else
                {
                    // Example: 60.3 against decided note 60 gives 30 cents with absolute value 30;
                    // 59.2 gives -80, which is clipped to -50.
                    outCents = (outPitchSpn - decidedSpn)*100 ;

                    outCentsAbs = Math.abs(outCents);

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
            // decidedSpn is -1 until a note is decided and again after gotoWaitingState.
            outChannels[CHANNEL_REF_PITCH_HZ] = MusicTypes.spn_2_hz(NoteDetectorFreeSinging.decidedSpn, refA4Hz);
            outChannels[CHANNEL_REF_PITCH_SPN] = NoteDetectorFreeSinging.decidedSpn;
            outChannels[CHANNEL_STATE] = NoteDetector.state;
            outChannels[CHANNEL_CENTS_CLIPPED] = NoteDetector.outCentsClip;
            outChannels[CHANNEL_CENTS_ABS] = NoteDetector.outCentsAbs;
        }

        return outChannels;
    }

    private void gotoWaitingState()
    {
        // State 0, not 2, is restored, so processing continues and a new note can start straight
        // away; completion is reported each time a note or attempt ends.
        state = 0;

        if(listener != null)
            listener.onSingingCompleted();

        decidedSpn = -1;
        outCentsAbs = -1;
        pitchFiltered = -1;
    }
}
