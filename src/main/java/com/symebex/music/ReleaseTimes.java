/*
 * Builds release envelopes for 50, 100, 200 and 800 ms at 44.1 kHz once, when the class loads.
 * getEnvelope then hands out these shared arrays by release time. Each one is a normalized
 * exponential fall from 1 toward 0.
 */
package com.symebex.music;

public class ReleaseTimes {
	public final static int MSEC_0 = 0;
	public final static int MSEC_50 = 50;
	public final static int MSEC_100 = 100;
	public final static int MSEC_200 = 200;
	public final static int MSEC_800 = 800;

	private static float[] envelope_50msec = concaveEnvelope(MSEC_50);
	private static float[] envelope_100msec = concaveEnvelope(MSEC_100);
	private static float[] envelope_200msec = concaveEnvelope(MSEC_200);
	private static float[] envelope_800msec = concaveEnvelope(MSEC_800);

	/**
	 * Only the four precomputed times match, so MSEC_0 and any other value return null. The arrays
	 * are shared, so a change made through one caller is seen by all.
	 */
	public static float[] getEnvelope(int releaseTime) {
		return 	(
					releaseTime == MSEC_50 ? 
											envelope_50msec 
											: 
											(
												releaseTime == MSEC_100 ?
																		envelope_100msec
																		:
																		(
																			releaseTime == MSEC_200 ?
																									envelope_200msec
																									:
																									(
																										releaseTime == MSEC_800 ? envelope_800msec : null
																									)
																		)
											)
				);
	}

	// viene usato il decadimento esponenziale dato dal circuito RC (1 - e^(-t/rc))
	private static float[] concaveEnvelope(int releaseTime) {
		// The time constant is half the release time, so the curve spans two time constants, and a
		// = e^-2 is its raw value at the end.
		float tau = (float) releaseTime / 1000.0f / 2.0f, // tau come costante di tempo e non come tau della funzione exp(2*pi*i*tau) !!!!!
		smpT = 2.2675737e-05f, // 1/44100 s
		t = 0,
		a = (float) Math.exp(- (releaseTime / 1000.0f) / tau);
		int releaseSamples = (int) (44.1 * releaseTime), // 44.1 campioni per msec
			nn = 0;
		float[] out = new float[releaseSamples];
		for (nn = 0; nn < releaseSamples; nn++) {
			// Subtracting a and dividing by 1 - a rescales the curve to start at exactly 1 and
			// reach 0 at t = releaseTime; 50 ms gives 2205 samples, the last just above 0.
			out[nn] = (float) ( (Math.exp(-t/tau) - a) / (1.0f - a) );
			t+=smpT;
		}
		return out;
	}

	private static float[] parabolic(int releaseTime) {
		float smpT = 2.2675737e-05f, t = 0, a = 1/(releaseTime * releaseTime);
		int releaseSamples = (int) (44.1 * releaseTime),
				nn = 0;
		float[] out = new float[releaseSamples];
		for (nn = 0; nn < releaseSamples; nn++) {
			out[nn] = -a*t*t+1;
			t+=smpT;
		}
		return out;
	}

	private static float[] doubleParabolic(int releaseTime) {
		float smpT = 2.2675737e-05f, t = 0;
		int releaseSamples = (int) (44.1 * releaseTime),
				nn = 0,
				t0 = (int)(releaseSamples*0.5);				
		float a = 0.5f / ( t0*t0 );

		float[] out = new float[releaseSamples];
		for (nn = 0; nn < releaseSamples; nn++) {
			if (t<=t0)
				out[nn] = -a*t*t+1;
			else
				out[nn] = a*(t-releaseTime)*(t-releaseTime);
			t+=smpT;
		}
		return out;
	}
	
	
	
}
