/*
 * Estimates one pitch per spectrum frame, or -1 when the frame is too quiet or has fallen from a
 * recent power peak. receives puts the frame into a Spectrum over zFreqs and takes Numpi.Log_x10
 * of its sum of squares as power. It peak-picks only when power reaches VOICE_POWER_THRESHOLD_DB
 * and stays within POWER_DROP of the highest of the last five powers. All fields are static, so a
 * new instance replaces the state of the others.
 */
package com.symebex.audio;

import android.util.Log;

import com.symebex.graphics.Point;
import com.symebex.utils.CircularBuffer;
import com.symebex.utils.Numpi;

public class PitchDetector extends ProcessorOfBlock {

	private static final String LOG_ID = "PitchDetector";
	private static final float VOICE_POWER_THRESHOLD_DB = 200f;
	private static Spectrum spectrum; // from fft
	private static float[] zFreqs;	  // spectrum domain frequencies
	private static final int POWER_BUFFER_SIZE = 5;
	private static final float POWER_DROP = 3f;
	private static float power;
	private static float pitch;	
	private static float powerPeak;
	private static CircularBuffer powerBuffer; 

	public PitchDetector(float[] _zFreqs) { 

		zFreqs = _zFreqs;
		spectrum = Spectrum.newZeroWithDomainSetTo(zFreqs);

		powerBuffer = new CircularBuffer(POWER_BUFFER_SIZE);

	}

	@Override
	public float[] receives(float[] vals) {
		spectrum.vals = vals;

		pitch = detectPitch();

		return new float[]{pitch};
	}

	private float detectPitch() {

		pitch = -1;
		power = Numpi.Log_x10(spectrum.sumOfSquares());

		// powerDropFlag is evaluated first, so the power history receives every frame, quiet ones
		// included.
		if ((!powerDropFlag()) && (power >= VOICE_POWER_THRESHOLD_DB)) {

			spectrum.Log_x10().subMax();

			Point p = spectrum.detectPitch();

			pitch = p.x;

			Log.d(LOG_ID, "power=" + power + "dB, pitch=" + pitch + "Hz" );

		}

		return pitch;	
	}

	private boolean powerDropFlag() { // whether power dropped to certain threshold w/r to peak

		powerBuffer.write(power);
		powerPeak = Numpi.max(powerBuffer.dump());
		// For example, a peak of 230 with power 228 passes, while a power of 226 is at or below
		// 227 and is flagged.
		return !(power > (powerPeak  - POWER_DROP));
	}

	@Override
	public void stop() {

	}

}
