/*
 * Holds fixed lookup tables for accidentals: parallel 24-entry arrays that pair a sharp-or-flat
 * flag with the letters that carry the sign, maps from each such letter to a note name with
 * octave, and a table of alternate spellings for the twelve semitones. The maps are filled once by
 * static blocks when the class loads, and callers read every table directly.
 */
package com.symebex.music;

import java.util.HashMap;

public class Accidenti {
	/**
	 * Each entry pairs with the accLists entry at the same index. Every true entry has a list in f
	 * c g d a e b order, every false entry a list in b e a d g c f order or an empty one; for
	 * example, index 2 is true and its list is f, c.
	 */
	public static final boolean[] useDiesis = new boolean[]{
		//0-5
				false,false,true,false,true,false,
		//6-11
				true,true,false,true,false,true,
		//12-17
				false,true,false,true,true,false,
		//18-23
				true,false,true,false,false,true
	};
	/**
	 * Each list is a prefix of one of the two fixed letter orders, from zero to seven letters. Its
	 * length is the number of signs, so index 13 has seven.
	 */
	public static final String[][] accLists = new String[][]{new String[0],
				new String[]{"b","e","a","d","g"},new String[]{"f","c"},
				new String[]{"b","e","a"},new String[]{"f","c","g","d"},new String[]{"b"},
				new String[]{"f","c","g","d","a","e"},new String[]{"f"},new String[]{"b","e","a","d"},
				new String[]{"f","c","g"},new String[]{"b","e"},new String[]{"f","c","g","d","a"},
				new String[]{"b","e","a"},new String[]{"f","c","g","d","a","e","b"},new String[]{"b"},
				new String[]{"f","c","g","d","a"},new String[]{"f"},new String[]{"b","e","a","d"},
				new String[]{"f","c","g","d"},new String[]{"b","e"},new String[]{"f","c","g","d","a"},
				new String[0],new String[]{"b","e","a","d","g"},new String[]{"f","c"},
				};
	/**
	 * These maps stay empty until the static blocks below run at class loading. Their keys are the
	 * letters found in accLists, and every value in the solrib maps sits one octave below the
	 * matching sol value, and every fa value two octaves below.
	 */
	public static final HashMap<String,String> diesis2note_sol = new HashMap<String,String>();
	public static final HashMap<String,String> bemolle2note_sol = new HashMap<String,String>();
	public static final HashMap<String,String> diesis2note_fa = new HashMap<String,String>();
	public static final HashMap<String,String> bemolle2note_fa = new HashMap<String,String>();
	public static final HashMap<String,String> diesis2note_solrib = new HashMap<String,String>();
	public static final HashMap<String,String> bemolle2note_solrib = new HashMap<String,String>();
	
	static{
		diesis2note_solrib.put("f", "f4");diesis2note_solrib.put("c", "c4");
		diesis2note_solrib.put("g", "g4");diesis2note_solrib.put("d", "d4");
		diesis2note_solrib.put("a", "a3");diesis2note_solrib.put("e", "e4");
		diesis2note_solrib.put("b", "b3");
		bemolle2note_solrib.put("b", "b3");bemolle2note_solrib.put("e", "e4");
		bemolle2note_solrib.put("a", "a3");bemolle2note_solrib.put("d", "d4");
		bemolle2note_solrib.put("g", "g3");bemolle2note_solrib.put("c", "e4");
		bemolle2note_solrib.put("f", "f3");
	}
	static{
		diesis2note_sol.put("f", "f5");diesis2note_sol.put("c", "c5");
		diesis2note_sol.put("g", "g5");diesis2note_sol.put("d", "d5");
		diesis2note_sol.put("a", "a4");diesis2note_sol.put("e", "e5");
		diesis2note_sol.put("b", "b4");
		bemolle2note_sol.put("b", "b4");bemolle2note_sol.put("e", "e5");
		bemolle2note_sol.put("a", "a4");bemolle2note_sol.put("d", "d5");
		bemolle2note_sol.put("g", "g4");bemolle2note_sol.put("c", "e5");
		bemolle2note_sol.put("f", "f4");
	}
	static{
		diesis2note_fa.put("f", "f3");diesis2note_fa.put("c", "c3");
		diesis2note_fa.put("g", "g3");diesis2note_fa.put("d", "d3");
		diesis2note_fa.put("a", "a2");diesis2note_fa.put("e", "e3");
		diesis2note_fa.put("b", "b2");
		bemolle2note_fa.put("b", "b2");bemolle2note_fa.put("e", "e3");
		bemolle2note_fa.put("a", "a2");bemolle2note_fa.put("d", "d3");
		bemolle2note_fa.put("g", "g2");bemolle2note_fa.put("c", "e3");
		bemolle2note_fa.put("f", "f2");
	}
	
	
	/**
	 * Index i lists the spellings of the pitch i semitones above c, with one name for a single
	 * spelling and two for alternates; for example, index 3 holds dd and eb.
	 */
	public static final String[][] homophones = new String[][]{new String[]{"c"},
		new String[]{"cd","db"},new String[]{"d"},new String[]{"dd","eb"},new String[]{"e"},
		new String[]{"f"},new String[]{"fd","gb"},new String[]{"g"},new String[]{"gd","ab"},
		new String[]{"a"},new String[]{"ad","bb"},new String[]{"b"}
		};
	
}
