/*
 * Holds a pitch as an spn number plus a duration in ticks; pause marks a rest with spn -1.
 */
package com.symebex.music;

public class Note {
	public int  spn, ticks;

	public Note(int spn, int value) {
		this.spn = spn;
		this.ticks = value;
	}
	
	public static Note create(String nota17full, int value) {
		return new Note( MusicTypes.nota17Full_2_spn(nota17full), value);
	}
	
	public static Note pause(int value) {
		return new Note(-1, value);
	}
}
