package com.symebex.music;

public class RealNote implements Comparable<RealNote>{ // sarebbe meglio estendere Note...
	public int start; // qui "start" e' giusto come variabile per il sorting
	public Note note; // semitoni assoluti, numero note, durata (no direttivita')
	public int absStart;
	
	public int timbroId;

	public RealNote(Note note) {
		this.note = note;
	}
	
	public RealNote(Note note, int start) {
		this.note = note;
		this.start = start;
	}
	
	public RealNote(int spn, int value, int start) {
		this.note = new Note(spn, value);
		this.start = start;
	}
	
	public RealNote(int spn, int value) {
		this.note = new Note(spn, value);
	}
	
	public RealNote setAbsStart(int absStart) {
		this.absStart = absStart;
		return this;
	}
	
	/**
	 * Drops whole octaves until spn <= hiRangeSpn, e.g. 70 with a limit of 60 becomes 58.
	 */
	public void lowerTooHigh(int hiRangeSpn) { // limita l'altezza, riportandola ad ottave piu' basse se necessario
		while (this.note.spn > hiRangeSpn) this.note.spn -= 12;
	}

	/**
	 * Orders by start only. Notes with the same start compare equal whatever their pitch, absStart
	 * or timbroId.
	 */
	@Override
	public int compareTo(RealNote another) { 
		return this.start > another.start ? 1 : (this.start < another.start ? -1 : 0);
	}
}
