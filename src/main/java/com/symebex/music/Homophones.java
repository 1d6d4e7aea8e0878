package com.symebex.music;

import java.util.HashMap;

/**
 * Lookup tables keyed by semitone 0 to 11: sharp or flat spellings, ASCII or Unicode sharps, and a
 * five-slot letter array per semitone in dict. The public methods index arrays directly, so st
 * outside 0..11 throws ArrayIndexOutOfBoundsException.
 */
public class Homophones {
	
	
	
	/**
	 * Plain letter for each semitone, aligned position by position with namesSharp and namesFlat.
	 */
	private static String[]baseNamesSharp={"c","c","d","d","e","f","f","g","g","a","a","b"};
	private static String[]baseNamesFlat={"c","d","d","e","e","f","g","g","a","a","b","b"};
	
	private static String[]namesSharp={"c","c#","d","d#","e","f","f#","g","g#","a","a#","b"};
	private static String[]namesFlat={"c","db","d","eb","e","f","gb","g","ab","a","bb","b"};
	private static String[]namesSharpUnicode={"c","c♯","d","d♯","e","f","f♯","g","g♯","a","a♯","b"};
	
	
	/**the key is the semitone, the strings
	 * are the homophones*/
	private static HashMap<Integer,String[]>dict=new HashMap<Integer,String[]>();;
	static{
		dict.put(0,new String[]{"d","","c","b",""});
		dict.put(1,new String[]{"","d","","c","b"});
		dict.put(2,new String[]{"e","","d","","c"});
		dict.put(3,new String[]{"f","e","","d",""});
		dict.put(4,new String[]{"","f","e","","d"});
		dict.put(5,new String[]{"g","","f","e",""});
		dict.put(6,new String[]{"","g","","f","e"});
		dict.put(7,new String[]{"a","","g","","f"});
		dict.put(8,new String[]{"","a","","g",""});
		dict.put(9,new String[]{"b","","a","","g"});
		dict.put(10,new String[]{"c","b","","a",""});
		dict.put(11,new String[]{"","c","b","","a"});
	}
	
	
	public static String nameFlat(int st){return namesFlat[st];}
	public static String nameSharp(int st){return namesSharp[st];}
	public static String nameSharpUnicode(int st){return namesSharpUnicode[st];}
}
