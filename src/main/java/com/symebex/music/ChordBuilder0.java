/*
 * Parses chord names such as "F#m7" into a root pitch class and a type suffix, then turns them
 * into semitone lists by looking the suffix up in the chordIntervals table. parse splits the name
 * with splitChordName, reads the root with getRoot12 and stores both in a ChordBuilder0 built by
 * absolute root. build adds that root to each interval, and buildIntervals returns the bare
 * intervals. notes12 folds the result into one octave, and notesNames maps those pitch classes to
 * note-name strings. The static table and arrays are shared by every instance.
 */
package com.symebex.music;

import com.symebex.utils.Numpi;
import com.symebex.utils.NumpiL;

import java.util.ArrayList;
import java.util.HashMap;

public class ChordBuilder0 {

	public enum Type {
		TRIAD_MAJ, TRIAD_MIN, TRIAD_DIM, TRIAD_AUG,
		SEV_MAJ, SEV_DOM, SEV_MIN, SEV_MIN_MAJ, SEV_AUG_MAJ, SEV_AUG, SEV_DIM, SEV_HALF_DIM
	}
	
	public enum Quality {
		MAJ, MIN, AUG, DIM, HALF_DIM
	}
	
	// MAJOR: 0,2,4,5,7,9,11       MINOR: 0,2,3,5,7,8,10
	public static final int[][] STEPS = new int[][]{{0,2,4,5,7,9,11}, {0,2,3,5,7,8,10}};
	
	private static final HashMap<Type, ArrayList<Integer>> intervals = new HashMap<Type, ArrayList<Integer>>();
	
	/**
	 * Intervals are semitones above the root; values past 12 are compound intervals, so "9" holds
	 * 14 for the ninth. The empty key repeats the major triad, so a bare letter such as "C" parses
	 * as C major. The map is public and mutable, so entries added to it at runtime become
	 * parseable types.
	 */
	public static HashMap<String, ArrayList<Integer>> chordIntervals = new HashMap<String, ArrayList<Integer>>();
	static {
		chordIntervals.put("maj", 		Numpi.toArrayList(new int[]{0, 4, 7}));
		chordIntervals.put("", 			Numpi.toArrayList(new int[]{0, 4, 7}));
		chordIntervals.put("dim", 		Numpi.toArrayList(new int[]{0, 3, 6}));
		chordIntervals.put("m", 		Numpi.toArrayList(new int[]{0, 3, 7}));
		chordIntervals.put("aug", 		Numpi.toArrayList(new int[]{0, 4, 8}));
		chordIntervals.put("sus2",		Numpi.toArrayList(new int[]{0, 2, 7}));
		chordIntervals.put("sus4",		Numpi.toArrayList(new int[]{0, 5, 7}));
		
		chordIntervals.put("5 PC", 	Numpi.toArrayList(new int[]{0, 7, 12}));
				
		chordIntervals.put("m6", 		Numpi.toArrayList(new int[]{0, 3, 7, 9}));
		chordIntervals.put("6", 		Numpi.toArrayList(new int[]{0, 4, 7, 9}));
		chordIntervals.put("dim7", 		Numpi.toArrayList(new int[]{0, 3, 6, 9}));
		chordIntervals.put("m7b5", 		Numpi.toArrayList(new int[]{0, 3, 6,10}));
		chordIntervals.put("m7", 		Numpi.toArrayList(new int[]{0, 3, 7,10}));
		chordIntervals.put("7b5", 		Numpi.toArrayList(new int[]{0, 4, 6,10}));
		chordIntervals.put("7", 		Numpi.toArrayList(new int[]{0, 4, 7,10}));
		chordIntervals.put("7#5", 		Numpi.toArrayList(new int[]{0, 4, 8,10}));
		chordIntervals.put("mM7", 		Numpi.toArrayList(new int[]{0, 3, 7,11}));
		chordIntervals.put("M7", 		Numpi.toArrayList(new int[]{0, 4, 7,11}));
		chordIntervals.put("+M7", 		Numpi.toArrayList(new int[]{0, 4, 8,11}));
		
		chordIntervals.put("7sus4", 	Numpi.toArrayList(new int[]{0, 5, 7,10}));
		chordIntervals.put("add9", 		Numpi.toArrayList(new int[]{0, 4, 7,14}));
		
		
		chordIntervals.put("m9", 		Numpi.toArrayList(new int[]{0, 3, 7,10, 14}));
		chordIntervals.put("9", 		Numpi.toArrayList(new int[]{0, 4, 7,10, 14}));
		chordIntervals.put("7#9", 		Numpi.toArrayList(new int[]{0, 4, 7,10, 15}));
		chordIntervals.put("maj9", 		Numpi.toArrayList(new int[]{0, 4, 7,11, 14}));
		chordIntervals.put("69", 		Numpi.toArrayList(new int[]{0, 4, 7,9, 14}));
		
		chordIntervals.put("7b9", 		Numpi.toArrayList(new int[]{0, 4, 7,10, 13}));
		
		chordIntervals.put("m11", 		Numpi.toArrayList(new int[]{0, 3, 7,10, 14, 17}));
		chordIntervals.put("11", 		Numpi.toArrayList(new int[]{0, 4, 7,10, 14, 17}));
		
	}
	
	/**
	 * Lists every key of chordIntervals except the empty one, in table order; the two have to be
	 * kept in step when a type is added.
	 */
	public static final String[] chordTypes = new String[]{"maj", "dim", "m", "aug", "sus2", "sus4", "5 PC",
		"m6", "6", "dim7", "m7b5", "m7", "7b5", "7", "7#5", "mM7", "M7", "+M7", "7sus4", "add9", "m9", "9",
		"7#9", "maj9", "69", "7b9", "m11", "11"
	};
	
	
	/**
	 * Suffix key into chordIntervals, e.g. "m7".
	 */
	private String type;
	private int roman;
	private int accidental;
	
	/**
	 * Root as a semitone number from getRoot12, with C as 0.
	 */
	private int absRoot;
	
	private boolean buildByAbsRoot;
	
	/**
	 * Used by parse; build adds absRoot to every interval of the type.
	 */
	public ChordBuilder0(String type, int absRoot) {
		super();
		this.type = type;
		this.absRoot = absRoot;
		buildByAbsRoot = true;
	}
	
	public ChordBuilder0(String type, int roman, int accidental) {
		super();
		this.type = type;
		this.roman = roman;
		this.accidental = accidental;
		buildByAbsRoot = false;
	}
	
	/**
	 * Returns the intervals shifted by absRoot without reducing them into one octave, e.g. "Am9"
	 * has root 9 and gives {9, 12, 16, 19, 23}. A type missing from chordIntervals makes get
	 * return null, so steps.size() throws NullPointerException.
	 */
	public int[] build() {
		ArrayList<Integer> steps = chordIntervals.get(type);
		int number = steps.size();
		int[] spn = new int[number];
		
		// build by root
		if (!buildByAbsRoot) {
		}
		// build by absolute root
		for(int nn=0; nn<number; nn++) {
			spn[nn] = steps.get(nn) + absRoot;
		}
		
		return spn;
	}
	
	/**
	 * Same lookup as build but without the root, so "Am9" gives {0, 3, 7, 10, 14}.
	 */
	public int[] buildIntervals() {
		return NumpiL.toArray_i(chordIntervals.get(type));
	}
	
	public static ChordBuilder0 parse(String chordName) {
		// separare la radice dall'accidente bemolle/diesis
		
		String[] split = splitChordName(chordName);
		
		// The root is read from the full name because getRoot12 looks only at the first two
		// characters. E.g. "F#m7" splits into {"F#", "m7"}: 'F' is letter 3 from C, STEPS[0][3] is
		// 5, and '#' adds 1 for a root of 6.
		int root = getRoot12(chordName);
		
		String type = split[1];
		return new ChordBuilder0(type, root);
	}
	
	public static ChordBuilder0 parse() {
		// With no name, the chord is C major: root C (0) and the empty type.
		return ChordBuilder0.parse("C");
	}
	
	/** Separates root letter and possible diesis/bemolle accidental.
	 * @return array of {root, type}
	 */
	public static String[] splitChordName(String chordName) {
		// separare la radice dall'accidente bemolle/diesis
		String[] out = new String[2];
		// An empty name throws StringIndexOutOfBoundsException here.
		out[0] = chordName.substring(0, 1);
		
		if (chordName.length() > 1) {
			char acc = chordName.charAt(1);
			// Only ASCII '#' or 'b' counts as an accidental, so "Bb7" splits into {"Bb", "7"}
			// while "Bdim" stays {"B", "dim"}.
			if (acc == '#' || acc == 'b') out[0] += String.valueOf(acc);
		}
		// The type is whatever follows the root, possibly empty: "C" gives {"C", ""}.
		out[1] = chordName.substring(out[0].length(), chordName.length());

		return out;
	}
	
	/** Separates root letter and possible diesis/bemolle accidental.
	 * @return array of {root, accidental, type} (accidental may be "")
	 */
	public static String[] splitChordName_3parts(String chordName) {
		// separare la radice dall'accidente bemolle/diesis
		String[] out = new String[3];
		out[0] = chordName.substring(0, 1);
		out[1] = "";
		
		if (chordName.length() > 1) {
			String acc = chordName.substring(1, 2);
			// Only the ♯ and ♭ glyphs fill the accidental slot; ASCII '#' or 'b' stays in the type
			// part, e.g. "C#m" gives {"C", "", "#m"}.
			if (acc.equals("♯") || acc.equals("♭")) out[1] = String.valueOf(acc);
		}
		// The type starts after the root and accidental, so "D♭7" gives {"D", "♭", "7"}.
		out[2] = chordName.substring(out[0].length() + out[1].length(), chordName.length());

		return out;
	}
	
	/** Gets root of chord: its first letter translated to pitch class
	 */
	public static int getRoot12(String chordName) {
		// Stays -1 when the first character is not an uppercase letter from A to G.
		int root = -1;
		
		char c = chordName.charAt(0);
		int code = (int)c;
		// 65 to 71 are the ASCII codes of 'A' through 'G'.
		if (code <= 71 && code >= 65) {
			// grado a partire da C(0)
			int grado7 = code - (int)'C';
			// Letters before C wrap to the end of the seven-letter cycle: 'A' gives -2 + 7 = 5,
			// and STEPS[0][5] = 9.
			if (grado7 < 0) grado7 += 7;
			
			root = STEPS[0][grado7];
			
			// The accidental shifts the root by a semitone without wrapping, so "Bb" gives 11 - 1
			// = 10 and "B#" gives 12.
			if (chordName.length() > 1) {
				c = chordName.charAt(1);
				if (c == '#') root += 1;
				else if (c == 'b') root -= 1;
			}
		}
		
		return root;
	}
	
	public static int[] parseAndBuild(String name) {
		return parse(name).build();
	}
	
	public static int[] parseAndBuild() {
		return parse().build();
	}
	
	public static int[] parseAndBuildIntervals(String name) {
		return parse(name).buildIntervals();
	}
	
	/** Returns names of the notes of chord
	 * @return array of string names
	 */
	public static String[] notesNames(String chordName) {
		int[] spn = notes12(chordName);
		int N = spn.length;
		
		// Note names default to the flat-side spelling.
		boolean useDiesis = false;
		String[] tp = splitChordName_3parts(chordName);
		if (tp[1].equals("#")) useDiesis = true;
		
		String[] out = new String[N];
		
		// The spelling arrays are indexed by pitch class, so each value from notes12 has to lie
		// within the arrays' bounds.
		if (useDiesis) {
			for(int nn=0; nn<N; nn++) {
				out[nn] = MusicTypes.NOTE_12_DIESIS_EN[spn[nn]];
			}
		} else {
			for(int nn=0; nn<N; nn++) {
				out[nn] = MusicTypes.NOTE_12_BEMOLLE_EN[spn[nn]];
			}
		}
		
		return out;
	}
	
	/** Returns pitch classes of chords notes, according to its type
	 * @return
	 */
	public static int[] notes12(String chordName) {
		// Intervals and root are parsed separately from the same name, so both follow the rules of
		// parse and getRoot12.
		int[] intervals = parseAndBuildIntervals(chordName);
		
		int root12 = getRoot12(chordName);
		
		int N = intervals.length;
		int[] spn = new int[N];
		
		Numpi.add(intervals, root12, spn);
		
		// bring notes that went past the octave back by one octave
		for(int nn=0; nn<N; nn++) {
			// Repeated subtraction maps 12 and above into 0..11. For example, "Am9" has root 9 and interval
			// 14, which gives 23 and then 11.
			while (spn[nn] >= 12) spn[nn] -= 12;
		}
		
		return spn;
	}
	
}
