/*
 * Static lookup tables for spelling notes: a sharp/flat flag with its list of accidental letters
 * per index, three pairs of letter-to-pitch maps filled once at class load, and a table of
 * enharmonic spellings.
 */
package com.symebex.audio;

import java.util.HashMap;

public class Accidenti {

	/**
	 * Has 24 entries and is read by the same index as accLists: wherever an entry is true, the
	 * matching list starts with "f" and follows f c g d a e b; wherever it is false, the list is
	 * empty or follows b e a d g.
	 */
	public static final boolean [] useDiesis = {
			false,
			false,
			true,
			false,
			true,
			false,
			true,
			true,
			false,
			true,
			false,
			true,
			false,
			true,
			false,
			true,
			true,
			false,
			true,
			false,
			true,
			false,
			false,
			true,
	};

	/**
	 * Each list is a prefix of one of those two letter orders, so its length is the count of
	 * accidentals, e.g. index 6 holds six letters.
	 */
	public static final String [][] accLists = {
			{},
			{"b", "e", "a", "d", "g"},
			{"f", "c"},
			{"b", "e", "a"},
			{"f", "c", "g", "d"},
			{"b"},
			{"f", "c", "g", "d", "a", "e"},
			{"f"},
			{"b", "e", "a", "d"},
			{"f", "c", "g"},
			{"b", "e"},
			{"f", "c", "g", "d", "a"},
			{"b", "e", "a"},
			{"f", "c", "g", "d", "a", "e", "b"},
			{"b"},
			{"f", "c", "g", "d", "a"},
			{"f"},
			{"b", "e", "a", "d"},
			{"f", "c", "g", "d"},
			{"b", "e"},
			{"f", "c", "g", "d", "a"},
			{},
			{"b", "e", "a", "d", "g"},
			{"f", "c"}
	};

	public static final HashMap<String, String> diesis2note_sol = new HashMap<String, String>();
	public static final HashMap<String, String> bemolle2note_sol = new HashMap<String, String>();

	public static final HashMap<String, String> diesis2note_fa = new HashMap<String, String>();
	public static final HashMap<String, String> bemolle2note_fa = new HashMap<String, String>();

	public static final HashMap<String, String> diesis2note_solrib = new HashMap<String, String>();
	public static final HashMap<String, String> bemolle2note_solrib = new HashMap<String, String>();

	static {
		// For the same letter, the solrib entry is one octave below the sol entry and the fa entry
		// is two below, e.g. "f" in the diesis maps gives f5, f4 and f3.
		diesis2note_solrib.put("f", "f4");
		diesis2note_solrib.put("c", "c4");
		diesis2note_solrib.put("g", "g4");
		diesis2note_solrib.put("d", "d4");
		diesis2note_solrib.put("a", "a3");
		diesis2note_solrib.put("e", "e4");
		diesis2note_solrib.put("b", "b3");

		bemolle2note_solrib.put("b", "b3");
		bemolle2note_solrib.put("e", "e4");
		bemolle2note_solrib.put("a", "a3");
		bemolle2note_solrib.put("d", "d4");
		bemolle2note_solrib.put("g", "g3");
		bemolle2note_solrib.put("c", "e4");
		bemolle2note_solrib.put("f", "f3");

		diesis2note_sol.put("f", "f5");
		diesis2note_sol.put("c", "c5");
		diesis2note_sol.put("g", "g5");
		diesis2note_sol.put("d", "d5");
		diesis2note_sol.put("a", "a4");
		diesis2note_sol.put("e", "e5");
		diesis2note_sol.put("b", "b4");

		bemolle2note_sol.put("b", "b4");
		bemolle2note_sol.put("e", "e5");
		bemolle2note_sol.put("a", "a4");
		bemolle2note_sol.put("d", "d5");
		bemolle2note_sol.put("g", "g4");
		bemolle2note_sol.put("c", "e5");
		bemolle2note_sol.put("f", "f4");

		diesis2note_fa.put("f", "f3");
		diesis2note_fa.put("c", "c3");
		diesis2note_fa.put("g", "g3");
		diesis2note_fa.put("d", "d3");
		diesis2note_fa.put("a", "a2");
		diesis2note_fa.put("e", "e3");
		diesis2note_fa.put("b", "b2");

		bemolle2note_fa.put("b", "b2");
		bemolle2note_fa.put("e", "e3");
		bemolle2note_fa.put("a", "a2");
		bemolle2note_fa.put("d", "d3");
		bemolle2note_fa.put("g", "g2");
		bemolle2note_fa.put("c", "e3");
		bemolle2note_fa.put("f", "f2");
	}

	/**
	 * Twelve rows, one per pitch class rising from c; a two-entry row holds the "d"-suffixed and
	 * "b"-suffixed spellings of one pitch, e.g. {"cd", "db"}.
	 */
	public static final String [][] homophones = {
		{"c"},
			{"cd", "db"},
			{"d"},
			{"dd", "eb" },
			{"e"},
			{"f"},
			{"fd", "gb"},
			{"g"},
			{"gd", "ab"},
			{"a"},
			{"ad", "bb"},
			{"b"},
	};
}
