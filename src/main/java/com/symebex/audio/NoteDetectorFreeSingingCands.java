/*
 * Tracks sung notes against candidate pitches given through syncToScore, snapping each voiced
 * stretch to the nearest candidate. process converts each Hz frame to spn, records it or -1 in a
 * short history, and moves between waiting (0), searching (1) and decided (3); state 2 leaves the
 * output untouched. In states 1 and 3, two unvoiced frames in a row return to waiting and call
 * onSingingCompleted. A voiced frame reruns tryDecision, so the chosen candidate can change in the
 * middle of a stretch. onDecided receives the candidate index, not the spn.
 */
package com.symebex.audio;

import com.symebex.utils.Numpi;

public class NoteDetectorFreeSingingCands extends NoteDetector {

    /**
     * Static and shared by all instances, and set by syncToScore to the caller's own array, so
     * later changes to that array change the candidates. It must be set before a voiced frame
     * reaches findClosestRef, which reads its length.
     */
    private static float[] refs;

    protected static final int NO_PITCH_OBSERVATION_WINDOW = 2;
    protected static final int DECISION_OBSERVATION_WINDOW = 1;

    private static int decidedSpn;

    private static int decidedNoteIx;

    public NoteDetectorFreeSingingCands() {

        // Sized to the largest of the three windows read from it.
        bufferSize = Math.max(Math.max(NO_PITCH_OBSERVATION_WINDOW, DECISION_OBSERVATION_WINDOW), STABILITY_OBSERVATION_WINDOW);

        getReady();

        decidedSpn = -1;
        outCentsAbs = -1;
        pitchFiltered = -1;

        decidedNoteIx = -1;

    }

    @Override
    protected float[] process(final float[] pitch_v) {
        if (state != 2) {

            // receive

            if (pitch_v[0] != -1) {

                inPitchSpn = MusicTypes.hz_2_spn(pitch_v[0]);

                // Any detected frequency is accepted here; there is no lower cut at 27.5.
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

            buffer.write(inPitchSpn);

            // processing

            if (state == 0) {// examine buffer for getting out of waiting

                float[] tmp = buffer.readLastNewSamples(STABILITY_OBSERVATION_WINDOW);

                float minB, maxB;
                minB = Numpi.min(tmp);
                maxB = Numpi.max(tmp);

                // A window containing -1 fails this test, so every frame in it must have a
                // detected pitch, and the spread must also stay under STABILITY_THRESHOLD.
                if (minB > -.5)
                    if (maxB - minB < STABILITY_THRESHOLD) { // not anymore in waiting state.

                        state = 1;

                        clockStart = System.currentTimeMillis();
                        if (listener != null)
                            listener.onFirstPitchDetected();
                    }
            }

            // Runs in the same call that left waiting, so the first decision can happen on that
            // frame.
            if (state == 1) {

                elapsed = System.currentTimeMillis() - clockStart;

                // With a two-frame window, two -1 frames in a row give a sum of -2 and end the
                // note.
                if (inPitchSpn == -1) { // if pausa

                    // examine buffer for stopping state

                    if (Numpi.sum(buffer.readLastNewSamples(NO_PITCH_OBSERVATION_WINDOW)) == -NO_PITCH_OBSERVATION_WINDOW) {

                        gotoWaitingState();

                    }

                } else {

                    tryDecision();

                }
            } else if (state == 3) {

                elapsed = System.currentTimeMillis() - clockStart;

                if (inPitchSpn == -1) { // if pausa

                    // examine buffer for stopping state

                    if (Numpi.sum(buffer.readLastNewSamples(NO_PITCH_OBSERVATION_WINDOW)) == -NO_PITCH_OBSERVATION_WINDOW) {

                        gotoWaitingState();

                    }

                } else {

                    // This may switch candidates after outPitchSpn was filtered for this frame, so
                    // the cents below compare that pitch with the possibly new decidedSpn.
                    tryDecision();

                    // ahora si trabaja sobre decisioned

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
            // Slot 2 carries the chosen candidate index.
            outChannels[2] = decidedNoteIx;
            outChannels[CHANNEL_REF_PITCH_SPN] = decidedSpn;
            outChannels[CHANNEL_STATE] = state;
            outChannels[CHANNEL_CENTS_CLIPPED] = outCentsClip;
            outChannels[CHANNEL_CENTS_ABS] = outCentsAbs;

        }

        return outChannels;
    }

    private void gotoWaitingState() {

        // Reached from both states 1 and 3, so onSingingCompleted fires even when no candidate was
        // ever chosen.
        state = 0;
        if (listener != null) {
            listener.onSingingCompleted();
        }

        decidedSpn = -1;
        decidedNoteIx = -1;
        outCentsAbs = -1;
        pitchFiltered = -1;

    }

    private void tryDecision() {

        // scale expected
        if (Numpi.maxminDiff(buffer.readLastNewSamples(DECISION_OBSERVATION_WINDOW)) < 1) { // nota lograda

            state = 3;

            int newDecidedSpn = findClosestRef();

            // Choosing the same note again neither resets the filter nor notifies, although
            // findClosestRef has already updated decidedNoteIx.
            if (newDecidedSpn != decidedSpn) { // es diferente al anterior

                decidedSpn = newDecidedSpn;

                // Restarts smoothing at the current frame, so the output jumps to the new note
                // instead of gliding from the old one.
                pitchFiltered = inPitchSpn;

                if (listener != null)
                    listener.onDecided(decidedNoteIx);
            }
        }

    }

    private int findClosestRef() {

        // Averages the voiced samples of the whole 3-sample buffer, not only the decision window.
        float sum = 0;
        int n = 0;
        // Only reached after a voiced frame was written, so n is at least 1.
        for (float s : buffer.dump()) {
            if (s != -1) {
                sum += s;
                n++;
            }
        }
        float mean = sum / n;
        float tmp[] = new float[refs.length];

        // sub writes refs minus the mean into tmp, abs turns those into distances in place, and
        // posmin gives the index used; for example, refs {60, 62, 64} and mean 61.2 give distances
        // 1.2, 0.8 and 2.8, so index 1.
        decidedNoteIx = Numpi.posmin(Numpi.abs(Numpi.sub(refs, mean, tmp), tmp));	  // cual esta mas cerca de alguno de refs

        // The cast truncates toward zero, so a candidate of 61.5 yields 61.
        return (int)refs[decidedNoteIx];
    }

    public static void syncToScore(float[] candidatesSpn) {

        // scale expected : lo toma por referencia

        refs = candidatesSpn;

    }
}
