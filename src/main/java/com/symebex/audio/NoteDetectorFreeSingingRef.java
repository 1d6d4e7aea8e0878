/*
 * Scores singing against one reference note set through setRefSpn. process converts each Hz frame
 * to spn, records values at or below 27.5 as -1, and waits for a steady voiced window. It then
 * enters state 4, where the output pitch is the mean of a 20-slot history of voiced frames and the
 * cents are measured from the reference. Ten silent frames in a row return to waiting and reset
 * the history. State 2 leaves the output untouched.
 */
package com.symebex.audio;

import com.symebex.utils.CircularBuffer;
import com.symebex.utils.Numpi;

public class NoteDetectorFreeSingingRef extends NoteDetector {

	private static float pitch_s_prec; // filtered
	/**
	 * Written only with voiced frames in state 4, so silent gaps do not pull the mean down;
	 * static, so all instances share it.
	 */
	private static CircularBuffer goodBuffer;

	protected static final int N_PITCH_OBSERVATION_WINDOW = 10;

	/**
	 * Static, so setRefSpn changes the target for every instance, even in the middle of a note.
	 */
	private static int refspn;

	public NoteDetectorFreeSingingRef() {

		bufferSize = Math.max(N_PITCH_OBSERVATION_WINDOW, STABILITY_OBSERVATION_WINDOW);

		getReady();

		outCentsAbs = -1;
		pitchFiltered = -1;
		filterVelocity = .2f;
		filterVelocityComp = 1f - filterVelocity;

		goodBuffer = new CircularBuffer(20);
	}

	private void updateFilterVelocity() {

		float dist =  100*Math.abs(inPitchSpn - pitch_s_prec  );
		filterVelocity = .1f*dist;
		dist =  100*Math.abs(inPitchSpn - pitchFiltered  );
		filterVelocity += .1f*dist;

		if (filterVelocity>1)
			filterVelocity = 1;

		if (filterVelocity==0)
			filterVelocity = .1f;


		filterVelocityComp = 1f - filterVelocity;


		pitch_s_prec = inPitchSpn;

	}

	@Override
	protected float[] process(final float[] pitch_v) {

		if (state != 2) {

			// receive

			if (pitch_v[0] != -1) {

				inPitchSpn = MusicTypes.hz_2_spn(pitch_v[0]);

				if (inPitchSpn > 27.5f) {

					if (state == 4) {

						// averaged output over the recent good samples
						goodBuffer.write (inPitchSpn   );

						// Averages the whole 20-slot buffer, which reset seeded with the frame
						// that started the note.
						outPitchSpn = Numpi.mean(goodBuffer.dump());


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

			if (state == 4) {

				elapsed = System.currentTimeMillis() - clockStart;

				// Silent frames keep the previous cents values; only ten in a row end the note.
				if ( pitchNotNull() )
				{	
					// while singing

					outCents = (outPitchSpn - refspn) * 100;

					// For example, 60.4 against 60 gives 40 cents, while 59.3 gives -70, which is
					// clipped to -50 as outCentsAbs keeps 70.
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
			outChannels[CHANNEL_CENTS] = outCents;
			outChannels[CHANNEL_REF_PITCH_SPN] = refspn;
			outChannels[CHANNEL_STATE] = state;
			outChannels[CHANNEL_CENTS_CLIPPED] = outCentsClip;
			outChannels[CHANNEL_CENTS_ABS] = outCentsAbs;

		}

		return outChannels;
	}

	private boolean pitchNotNull() {// returns true whether signal is not null (pause)

		boolean out = true;

		// Samples are -1 or above 27.5, so the ten-frame sum is -10 only when all ten are silent.
		if (inPitchSpn == -1) { // if silencio

			// examine buffer for stopping state

			if (Numpi.sum(buffer.readLastNewSamples(N_PITCH_OBSERVATION_WINDOW)) == -N_PITCH_OBSERVATION_WINDOW) {

				gotoWaitingState();
			}

			out = false;

		}

		return out;

	}

	private void whileWaiting() { // examine buffer for getting out of waiting

		float[] tmp = buffer.readLastNewSamples(STABILITY_OBSERVATION_WINDOW);

		float minB, maxB;
		minB = Numpi.min(tmp);
		maxB = Numpi.max(tmp);

		if (minB > 27.5f) 
			if (maxB - minB < STABILITY_THRESHOLD) {
				// The listener is called while the state is still 0.
				if (listener != null)
					listener.onFirstPitchDetected();
				state = 4;


				clockStart = System.currentTimeMillis();

				pitch_s_prec = pitchFiltered = inPitchSpn;
				// Starts the averaging history from the frame that made the window steady, so the
				// first outputs stay near it.
				goodBuffer.reset(inPitchSpn);

			}
	}

	private void gotoWaitingState() {

		state = 0;
		outCentsAbs = -1;
		outCentsClip = -1;
		pitchFiltered = -1;
		pitch_s_prec = -1;
		// Resets the pitch history to -1, so frames from the finished note do not count toward the
		// next stability window.
		buffer.reset(-1);

		if (listener != null) {

			listener.onSingingCompleted();

		}

	}

	public static void setRefSpn(int _refspn) {

		refspn = _refspn;
	}
}
