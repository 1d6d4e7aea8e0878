/*
 * Turns a stream of one-value pitch frames in Hz into a note tracker with three working states:
 * waiting (0), detecting (1) and decided (3). In waiting it looks for a steady voiced pitch. In
 * detecting it waits until ten frames agree within a semitone. In decided it reports the cents
 * offset of the smoothed pitch from the rounded note. process is the only entry point: it converts
 * each frame to spn, writes it to the history buffer and then runs the handler for the current
 * state, so a handler that changes the state lets the next one act in the same call.
 */
package com.symebex.audio;

import android.util.Log;

import com.symebex.utils.Numpi;

public class NoteDetectorFreeSinging2 extends NoteDetector {
	private static final String TAG = "NoteDetFree2";
	protected static final int STOP_OBSERVATION_WINDOW = 10;
	protected static final int DECISION_OBSERVATION_WINDOW = 10;
	/**
	 * Static, so every instance of this class shares one decided note; -1 means none.
	 */
	private static int decidedSpn;

	public NoteDetectorFreeSinging2() {
		// Both windows are 10, so the history holds ten frames.
		bufferSize = Math.max(STOP_OBSERVATION_WINDOW,DECISION_OBSERVATION_WINDOW);
		getReady();

		decidedSpn = -1;
		outCentsAbs = -1;
		pitchFiltered = -1;

		// In the decided state each new frame contributes a quarter; for example, filtered 60 and
		// input 61 give 60.25.
		filterVelocity = .25f;
		filterVelocityComp = 1.0f - filterVelocity;
	}

	@Override
	protected float[] process(final float[] pitch_v) {
		// State 2 skips all work and returns the channel values left by the last processed frame.
		if (state != 2) {

			if (pitch_v[0] != -1) {

				// Undetected frames and converted values at or below 27.5 are both stored as -1,
				// so the history holds only -1 or values above 27.5, and the window tests below
				// rely on that.
				inPitchSpn = MusicTypes.hz_2_spn(pitch_v[0]);

				// just to prevent frequency errors, harmonics transcient, et
				if (inPitchSpn > 27.5f) {

					// pitchFiltered was seeded with the frame that caused the decision, so the
					// filter starts on the note rather than at -1.
					if (state == 3) {

						// averaged signal
						pitchFiltered = filterVelocity * inPitchSpn
								+ filterVelocityComp * pitchFiltered;
						outPitchSpn = pitchFiltered;

					} else {

						// outputs instant
						outPitchSpn = inPitchSpn;
					}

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

			// This is not an else-if of the waiting check, so a frame that leaves waiting is
			// examined by whileDetecting at once.
			if (state == 1) {

				whileDetecting();

			} else if (state == 3) {

				whileDecided();

			}

			// outputting

			outChannels[CHANNEL_PITCH_HZ] = pitch_v[0];
			outChannels[CHANNEL_PITCH_SPN] = outPitchSpn;
			outChannels[CHANNEL_REF_PITCH_HZ] = MusicTypes.spn_2_hz(decidedSpn, refA4Hz);
			outChannels[CHANNEL_REF_PITCH_SPN] = decidedSpn;
			outChannels[CHANNEL_STATE] = state;
			outChannels[CHANNEL_CENTS_CLIPPED] = outCentsClip;
			outChannels[CHANNEL_CENTS_ABS] = outCentsAbs;

		}

		return outChannels;
	}

	private void whileWaiting() { // examine buffer for getting out of waiting

		// A window containing any -1 has a minimum of -1 and fails the 27.5 test, so every frame
		// in it must be voiced and the spread must stay under STABILITY_THRESHOLD.
		float[] tmp = buffer.readLastNewSamples(STABILITY_OBSERVATION_WINDOW);

		float minB, maxB;
		minB = Numpi.min(tmp);
		maxB = Numpi.max(tmp);

		if (minB > 27.5f)
			if (maxB - minB < STABILITY_THRESHOLD)
				{ // not anymore in waiting state.
				state = 1;
				clockStart = System.currentTimeMillis();
				Log.d(TAG, "state = " + state);
				if (listener != null)
					listener.onFirstPitchDetected();
			}
	}

	private void whileDetecting() {

		if (pitchNotNull()) {

			// examine buffer for decide

			float[] tmp = buffer.readLastNewSamples(DECISION_OBSERVATION_WINDOW);
			// The current frame is voiced and -1 lies far below 27.5, so a spread under 1 means
			// all ten frames are voiced.
			if (Numpi.maxminDiff(tmp) < 1) { // nota lograda

				pitchFiltered = inPitchSpn;
				state = 3;

                // go for the decided state
				Log.d(TAG, "state = " + state);

				// Rounds the window mean to the nearest whole spn; for example, 59.6 becomes 60.
				decidedSpn = Math.round(Numpi.mean(tmp));

                Log.d(TAG, "decidedSpn = " + decidedSpn);

                if (listener != null)
                    listener.onDecided(decidedSpn);

			}
		}
	}

	private void whileDecided() {

		if (pitchNotNull()) {

			// For example, 60.3 against 60 gives about 30 cents, while 60.7 gives 70, which the
			// clip caps at 50 as outCentsAbs keeps 70.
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

	private void gotoWaitingState() {

		if (listener != null) {

            // Only leaving a decided note reports completion; leaving from detecting resets
            // silently.
            if (state == 3)
                listener.onSingingCompleted();

		}
		state = 0;
		Log.d(TAG, "state = " + state);
		decidedSpn = -1;
		outCentsAbs = -1;
		pitchFiltered = -1;

	}

	private boolean pitchNotNull() {// returns true whether pitch is not null

		boolean out = true;

		// elapsed counts from entering detecting and is refreshed on every call, voiced or not.
		elapsed = System.currentTimeMillis() - clockStart;

		// Voiced samples are above 27.5, so the ten-frame sum equals -10 only when all ten are -1.
		if (inPitchSpn == -1) { // if pausa

			// examine buffer for stopping state

			if (Numpi.sum(buffer.readLastNewSamples(STOP_OBSERVATION_WINDOW)) == -STOP_OBSERVATION_WINDOW) {

				gotoWaitingState();

			}

			out = false;

		}

		return out;

	}
}
