/*
 * Pairs an array of chord names with a list of note-name arrays; size counts the note-name arrays.
 */
package com.symebex.music;

import java.util.ArrayList;

public class Progression {
	public String[] chordNames;
	public ArrayList<String[]> noteNames;
	
	public Progression(String[] chordNames, ArrayList<String[]> noteNames) {
		this.chordNames = chordNames;
		this.noteNames = noteNames;
	}
	
	public int size() {
		return noteNames.size();
	}
	
}
