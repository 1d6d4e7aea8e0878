/*
 * Follows singing against candidate pitches set by syncToScore, choosing the nearest candidate on
 * each voiced frame from that frame alone. process converts each Hz frame to spn, records values
 * at or below 27.5 as -1, and waits for a steady voiced window. It then jumps straight to state 3
 * with an immediate decision and reports the cents offset of a slowly smoothed pitch from the
 * candidate. Two silent frames in a row return to waiting, and state 2 leaves the output
 * untouched.
 */
package com.symebex.audio;

import com.symebex.utils.Numpi;

public class NoteDetectorFreeSingingCands2 extends NoteDetector {

    protected static final int N_PITCH_OBSERVATION_WINDOW = 2;

    /**
     * Static and shared by all instances; syncToScore stores the caller's array itself, and it
     * must be set before decide reads its length.
     */
    private static float[] refs;

    private static int decidedNoteIx;

    protected static final int DECISION_OBSERVATION_WINDOW = 1;

    private static int decidedSpn;

    public NoteDetectorFreeSingingCands2() {

        bufferSize = Math.max(Math.max(N_PITCH_OBSERVATION_WINDOW, DECISION_OBSERVATION_WINDOW), STABILITY_OBSERVATION_WINDOW);

        getReady();

        decidedSpn = -1;
        outCentsAbs = -1;
        pitchFiltered = -1;

        decidedNoteIx = -1;

        // Each frame moves the output a tenth of the way; for example, 60 heading toward 62 gives
        // 60.2.
        filterVelocity = .1f;
        filterVelocityComp = 1f - filterVelocity;

    }

    @Override
    protected float[] process(final float[] pitch_v) {
        if (state != 2) {

            // receive

            if (pitch_v[0] != -1) {

                inPitchSpn = MusicTypes.hz_2_spn(pitch_v[0]);

                if (inPitchSpn > 27.5f) {

                    if (state == 3) {

                        // averaged signal

                        pitchFiltered = filterVelocity * inPitchSpn
                                + filterVelocityComp * pitchFiltered;
                        outPitchSpn = pitchFiltered;

                    } else

                        // outputs instant

                        outPitchSpn = inPitchSpn;

                } else {

                    inPitchSpn = -1;

                }

            } else {

                inPitchSpn = -1;

            }

            buffer.write(inPitchSpn);

            // processing

            if (state == 0)
                whileWaiting();

            // Refreshed on every call, waiting included, measured from the last clockStart.
            elapsed = System.currentTimeMillis() - clockStart;

            if (state == 3) {

                // pitchNotNull also decides, so the target candidate may change before the cents
                // are computed.
                if (pitchNotNull()) {

                    // while decided

                    outCents = (outPitchSpn - decidedSpn) * 100;
                    outCentsAbs = Math.abs(outCents);

                    if (outCents < -50) {
                        outCentsClip = -50;
                    } else if (outCents > 50) {
                        outCentsClip = 50;
                    } else
                        outCentsClip = outCents;

                }

            }

            // outputting

            outChannels[CHANNEL_PITCH_HZ] = pitch_v[0];
            outChannels[CHANNEL_PITCH_SPN] = outPitchSpn;
            // Slot 2 carries the index of the chosen candidate.
            outChannels[2] = decidedNoteIx;
            outChannels[CHANNEL_REF_PITCH_SPN] = decidedSpn;
            outChannels[CHANNEL_STATE] = state;
            outChannels[CHANNEL_CENTS_CLIPPED] = outCentsClip;
            outChannels[CHANNEL_CENTS_ABS] = outCentsAbs;

        }

        return outChannels;
    }

    private boolean pitchNotNull() {// returns true whether pitch is not null, deciding the note in that case
        boolean out = true;

        // Samples are -1 or above 27.5, so a sum of -2 means two silent frames in a row; a single
        // silent frame only skips the cents update.
        if (inPitchSpn == -1) { // if silencio

            // examine buffer for stopping state

            if (Numpi.sum(buffer.readLastNewSamples(N_PITCH_OBSERVATION_WINDOW)) == -N_PITCH_OBSERVATION_WINDOW) {

                gotoWaitingState();

            }

            out = false;

        } else {

            decide();

        }

        return out;

    }

    private void whileWaiting() { // examine buffer for getting out of waiting

        float[] tmp = buffer.readLastNewSamples(STABILITY_OBSERVATION_WINDOW);

        float minB, maxB;
        minB = Numpi.min(tmp);
        maxB = Numpi.max(tmp);

        if (minB > 27.5f)
            if (maxB - minB < STABILITY_THRESHOLD) { // not anymore in waiting state.
                // There is no searching state: the steady window is taken as a note at once.
                // decide runs with the current voiced frame, and because decidedSpn is -1 here,
                // onDecided fires before onFirstPitchDetected. The state 3 block in the same call
                // decides again on the same frame without a second notification.
                state = 3;
                // first decision
                decide();
                clockStart = System.currentTimeMillis();
                if (listener != null)
                    listener.onFirstPitchDetected();
            }
    }

    private void gotoWaitingState() {

        state = 0;
        if (listener != null) {
            listener.onSingingCompleted();
        }

        decidedSpn = -1;
        decidedNoteIx = -1;
        outCentsAbs = -1;
        pitchFiltered = -1;

    }

    private void decide() {

        // scale expected
        float[] tmp = new float[refs.length];
        // Uses the current frame rather than a window average; for example, refs {60, 62} and 61.2
        // give distances 1.2 and 0.8, so index 1.
        decidedNoteIx = Numpi.posmin(Numpi.abs(Numpi.sub(refs, inPitchSpn, tmp), tmp));	  // cual esta mas cerca de alguno de refs
        // The cast truncates a fractional candidate toward zero.
        int newDecidedSpn = (int)refs[decidedNoteIx];


        // A change resets the filter to the current frame; repeating the same choice leaves the
        // filter running.
        if (newDecidedSpn != decidedSpn) { // es diferente al anterior

            decidedSpn = newDecidedSpn;
            pitchFiltered = inPitchSpn;

            if (listener != null)
                listener.onDecided(decidedNoteIx);

        }

    }

    public static void syncToScore(float[] candidatesSpn) {

        // scale expected : lo toma por referencia
        refs = candidatesSpn;

    }
}
