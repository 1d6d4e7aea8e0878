/*
 * Fills two static tables once, at class load, from MusicTypes conversions: a name for each note
 * id, and the band edges between neighbouring notes, so note k spans borders[k] to borders[k+1].
 */
package com.symebex.audio;

/**
 * The 44 notes of noteid 0..43, spn 28..71 (e2..b5): notes_alpha holds their raw-resource names
 * (e2, f2, f2d, ...), borders the 45 frequencies half a semitone below and above each of them,
 * from 80.08 Hz to 1016.71 Hz.
 */
public class Frequencies {
	private static final int N_NOTES = 44;
	public static final String[] notes_alpha = new String[N_NOTES];
	public static final float[] borders = new float[N_NOTES + 1];
	static {
		for (int noteid = 0; noteid < N_NOTES; noteid++)
			notes_alpha[noteid] = MusicTypes.noteix_2_nota17full(MusicTypes.noteid_2_noteix(noteid), true);
		for (int noteid = 0; noteid <= N_NOTES; noteid++)
			borders[noteid] = MusicTypes.spn_2_hz(MusicTypes.noteid_2_spn(noteid) - 0.5f);
	}
}
