/*
 * Represents a spelled pitch: a NoteSet35 (degree and accidental), an octave, and spn, the
 * absolute semitone note35.st + 12*oct, which every constructor keeps consistent. The parse
 * methods read the letter, an optional accidental and a one-digit octave from a string.
 * addInterval and intervalTo convert between notes and Interval values, handling degrees mod 7 and
 * semitones mod 12 separately. compareTo uses spn alone, so enharmonic spellings compare equal.
 */
package com.symebex.music;

public class FullNote implements Comparable<FullNote>{
	
	
	
	public NoteSet35 note35;
	/** semitono assoluto*/
	public int spn;
	public int oct;
	
	
	
	public FullNote(NoteSet7 dt7, int acc, int oct){
		this.note35 = NoteSet35.at(dt7, acc);
		this.oct = oct;
		this.spn = note35.st+oct*12;
	}
	
	public FullNote(int dt, int acc, int oct){
		this.note35 = NoteSet35.at(dt, acc);
		this.oct = oct;
		this.spn = note35.st+oct*12;
	}
	
	public FullNote(NoteSet35 note35, int oct){
		this.note35 = note35;
		this.oct = oct;
		this.spn = note35.st+oct*12;
	}
	
	/**
	 * The first character, uppercased, must be a NoteSet7 constant name, or valueOf throws
	 * IllegalArgumentException.
	 */
	public static NoteSet7 note7Of(String fullName){
		return NoteSet7.valueOf(fullName.substring(0, 1).toUpperCase());
	}
	
	public static FullNote parse (String fullName){
		NoteSet7 note7 = note7Of(fullName);
		int acc = accValueOf(fullName);
		int oct = octaveOf(fullName); 
		return new FullNote(note7,  acc, oct);
	}
	
	/**Come parse, ma con le alterazioni scritte in ASCII.*/
	public static FullNote parseNoUnicode (String fullName){
		NoteSet7 note7 = note7Of(fullName);
		int acc = accNoUnicodeValueOf(fullName);
		int oct = octaveOf(fullName); 
		return new FullNote(note7,  acc, oct);
	}
	
	/**
	 * A length above 2 means an accidental sits before the octave digit; above 3, the value of the
	 * second character alone is doubled.
	 */
	public static int accValueOf(String fullName){
		int acc=0;
		if(fullName.length()>2){
			acc = Accident.unicode_2_value(fullName.substring(1, 2));
			if(fullName.length()>3)
				acc *=2;
		}
		return acc;
	}
	
	public static int accNoUnicodeValueOf(String fullName){
		int acc=0;
		if(fullName.length()>2){
			acc = Accident.ascii_2_value(fullName.substring(1, 2));
			if(fullName.length()>3)
				acc  *=2 ;
		}
		return acc;
	}

	/**
	 * Only the last character is read, so octaves range from 0 to 9.
	 */
	public static int octaveOf(String fullName){
		int N = fullName.length();
		return Integer.parseInt(fullName.substring(N-1, N));
	}
	
	public static int spnOf(String fullName) {
		return parse(fullName).spn;
	}
	
	public FullNote addInterval(Interval interval){
		
		int dt = note35.dt;
		int st = note35.st;
		int dtInt = interval.dt;
		int stInt = interval.st;
		
		// Degree overflow carries into the octave: degree 5 plus a third (dt 2) gives dt 7, hence
		// oct+1 and dt 0.
		dt += dtInt;
		int oct = this.oct+dt/7;
		dt = dt%7;
		st = (st+stInt)%12;
		
		/*L'alterazione viene riportata nell'intervallo [-2,2]
		 * attraverso l'ottava.*/
		int acc = st-NoteSet7.st(dt);
		if (acc<-2){
			acc= acc+12;
		}else if(acc>2){
			acc = acc-12;
		}
		if (acc<-2||acc>2){
			acc = st-dt;
		}
		return new FullNote(dt, acc, oct);
	}
	
	/**Ritorna l'intervallo ascendente tra this e hi.*/
	public Interval intervalTo(FullNote hi){
		int dt = (hi.note35.dt-this.note35.dt)%7;
		int st = (hi.note35.st-this.note35.st)%12;
		int oct = (hi.spn-this.spn)/12;
		
		if(dt<0)dt+=7;
		if(st<0)st+=12;
		
		Interval out =  new Interval(dt, st);
		if(oct>=1) out = out.addInterval(Interval.p8.times(oct));
		return out;
	}
	
	/**
	 * Moves spn and oct together so spn stays note35.st + 12*oct.
	 */
	public void jumpOctaves(int nOcts) {
		spn += nOcts*12;
		oct += nOcts;
	}
	
	public String toString(MusicConstants.Language lang) {
		return note35.toString(lang) + Integer.toString(oct);
	}
	
	@Override public String toString() {
		return note35.toString() + Integer.toString(oct);
	}

	/**
	 * Compares spn only, so two spellings of one pitch return 0.
	 */
	@Override
	public int compareTo(FullNote another) {
		return another.spn>spn?-1:
			   another.spn<spn?  1:
				   0;
	}


}
