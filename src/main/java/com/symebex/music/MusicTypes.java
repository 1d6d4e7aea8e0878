/*
 * Converts between the program's note representations: nota17Full strings (a letter, one octave
 * digit and an optional accidental, "d" for sharp or "b" for flat, as in "c4d"), pitch classes
 * grado12 from 0 to 11, and absolute semitone counts that differ only by fixed offsets: spn (C0 =
 * 0, A4 = 57), noteix = spn - 24 and noteid = spn - 28. The static block fills the
 * name-to-pitch-class map, and printable names come from per-language arrays indexed by grado12.
 * All methods are static and share only these tables.
 */
package com.symebex.music;

import com.symebex.utils.Numpi;

import java.util.HashMap;

public class MusicTypes {
	
	public static final String SYMBOL_DIESIS = "#";
	public static final String SYMBOL_BEMOLLE = "b";
	
	/**
	 * Octave that noteix 0 falls in: noteix 0 is C2, which is spn 24, and ottava_of_noteix adds
	 * this back.
	 */
	public static final int OTTAVA_BASE = 2;
	
	/**
	 * Keys are nota17 names, a letter plus an optional "d" or "b", and values are pitch classes 0
	 * to 11. The five altered pitch classes each appear under both spellings, so there are 17
	 * keys.
	 */
	public static final HashMap<String,Integer> nota17_2_grado12_map = new HashMap<String,Integer>();
	
	public static final int ASCII_DIESIS = 35;
	public static final int ASCII_BEMOLLE = 98;	
	
	static {
		
		nota17_2_grado12_map.put("c", 0);
		nota17_2_grado12_map.put("cd", 1);
		nota17_2_grado12_map.put("db", 1);
		nota17_2_grado12_map.put("d", 2);
		nota17_2_grado12_map.put("dd", 3);
		nota17_2_grado12_map.put("eb", 3);
		nota17_2_grado12_map.put("e", 4);
		nota17_2_grado12_map.put("f", 5);
		nota17_2_grado12_map.put("fd", 6);
		nota17_2_grado12_map.put("gb", 6);
		nota17_2_grado12_map.put("g", 7);
		nota17_2_grado12_map.put("gd", 8);
		nota17_2_grado12_map.put("ab", 8);
		nota17_2_grado12_map.put("a", 9);
		nota17_2_grado12_map.put("ad", 10);
		nota17_2_grado12_map.put("bb", 10);
		nota17_2_grado12_map.put("b", 11);
	}
	
	public static final String[] NOTE_7 = new String[] {"c", "d", "e", "f", "g", "a", "b"};
	
	public static final String[] NOTE_12_DIESIS_EN = new String[] 
			{
			"C", 
			"C\u266f", 
			"D",
			"D\u266f", 
			"E",
			"F", 
			"F\u266f", 
			"G",
			"G\u266f", 
			"A",
			"A\u266f", 
			"B"
			};

	public static final String[] NOTE_12_BEMOLLE_EN = new String[] 
			{
			"C", 
			"D\u266d", 
			"D",
			"E\u266d", 
			"E",
			"F", 
			"G\u266d", 
			"G",
			"A\u266d", 
			"A",
			"B\u266d", 
			"B"
			};
	
	// "DE" = German
	public static final String[] NOTE_12_DIESIS_DE = new String[] 
			{
			"C", 
			"C\u266f", 
			"D",
			"D\u266f", 
			"E",
			"F", 
			"F\u266f", 
			"G",
			"G\u266f", 
			"A",
			"A\u266f", 
			"H"
			};

	/**
	 * The German tables name pitch class 11 "H", while pitch class 10 in flat spelling stays
	 * B-flat.
	 */
	public static final String[] NOTE_12_BEMOLLE_DE = new String[] 
			{
			"C", 
			"D\u266d", 
			"D",
			"E\u266d", 
			"E",
			"F", 
			"G\u266d", 
			"G",
			"A\u266d", 
			"A",
			"B\u266d", 
			"H"
			};
	
	public static final String[] NOTE_12_DIESIS_IT = new String[] 
			{
			"Do", 
			"Do\u266f", 
			"Re",
			"Re\u266f", 
			"Mi",
			"Fa", 
			"Fa\u266f", 
			"Sol",
			"Sol\u266f", 
			"La",
			"La\u266f", 
			"Si"
			};

	public static final String[] NOTE_12_BEMOLLE_IT = new String[] 
			{
			"Do", 
			"Re\u266d", 
			"Re",
			"Mi\u266d", 
			"Mi",
			"Fa", 
			"Sol\u266d", 
			"Sol",
			"La\u266d", 
			"La",
			"Si\u266d", 
			"Si"
			};
	
	// puo' essere utile creare un enum a parte per semitoni e seminumeri
	public static final int[] GRADI_12_MAJOR = new int[] 
							{
							0, 	// DO
							2, 	// 	RE
							4, 	// MI
							5, 	// FA
							7, 	// SOL
							9, 	// 	LA
							11	// SI
							};
	
	/**
	 * Minor scale steps in semitones above the tonic; they differ from the major table at the
	 * third, sixth and seventh steps (3, 8, 10 instead of 4, 9, 11).
	 */
	public static final int[] GRADI_12_MINOR = new int[] 
							{
							0, 	// DO
							2, 	// 	RE
							3, 	// MI
							5, 	// FA
							7, 	// SOL
							8, 	// 	LA
							10	// SI
							};
	
	// all'interno di spn
	public static final int[] GRADI_7 		= 	new int[] {0, 0, 1, 1, 2, 3, 3, 4, 4, 5, 5, 6};
	// all'interno di noteid
	public static final String[] KEY_COLORS = 	new String[] {"w", "b", "w", "b", "w", "w", "b", "w", "b", "w", "b", "w"};
	
	/**
	 * Reads only the one character after the letter, so octaves must be 0 to 9; "c4d" gives 4.
	 */
	public static int getOttava(String nota17Full) {
		return Integer.parseInt(nota17Full.substring(1, 2));
	}
	
	public static String getNota7(String nota17Full) {
		return nota17Full.substring(0, 1);
	}
	
	/**
	 * A two-character string has no accidental and yields ""; otherwise the third character is
	 * returned.
	 */
	public static String getAccidente(String nota17Full) {
		if (nota17Full.length()==2)
			return "";
		else
			return nota17Full.substring(2, 3);
	}
	
	/**
	 * Drops the octave digit so the result can key nota17_2_grado12_map: "c4d" becomes "cd".
	 */
	public static String getNota17(String nota17Full) {
		return getNota7(nota17Full) + getAccidente(nota17Full);
	}
	
	public static int getGrado7(String nota17Full) {
		return Numpi.findFirstEqualTo(NOTE_7, nota17Full.substring(0, 1));
	}
	
	/**
	 * The map value is unboxed, so a key that is not in the map makes get return null and throws
	 * NullPointerException.
	 */
	public static int nota17_2_grado12(String nota17) {		//nota17  --> grado12
		return nota17_2_grado12_map.get(nota17);
	}

	public static int nota17Full_2_grado12(String nota17Full) {					//nota17Full --> grado12
		return nota17_2_grado12_map.get(getNota17(nota17Full));
	}
	
	/**
	 * Java's remainder keeps the sign, so grado12 0 to 3 give -4 to -1 rather than 8 to 11.
	 */
	public static int grado12_2_noteid(int grado12) {								//grado12 	 --> noteid
		return (grado12 - 4) % 12;
	}
	
	public static int noteix_2_noteid(int noteix) {								//noteix	 --> noteid
		return noteix - 4;
	}
	
	/**
	 * For "a4": (4 - 2) * 12 + 9 = 33 as noteix, then 33 - 4 = 29 as noteid, matching
	 * spn_2_noteid(57).
	 */
	public static int nota17Full_2_noteid(String nota17Full) {					//nota17Full --> noteid
		return noteix_2_noteid( (getOttava(nota17Full) - OTTAVA_BASE) * 12 + nota17Full_2_grado12(nota17Full) );
	}
	
	public static int noteid_2_grado12(int noteid) {								//noteid 	 --> grado12
		return (noteid + 4) % 12;
	}
	
	public static int noteid_2_noteix(int noteid) {								//noteid 	 --> noteix
		return noteid + 4;
	}
	
	public static int grado12_2_noteix(int grado12, int ottava) {					//grado12, ottava --> noteix
		return (ottava - OTTAVA_BASE) * 12 + grado12;
	}
	
	/**
	 * The spelling comes from row grado12 of Accidenti.homophones. If that row has more than one
	 * entry, index 0 is used when useDiesis is true and index 1 otherwise; if not, its single
	 * entry is used. makeNota17Full then inserts the octave.
	 */
	public static String noteix_2_nota17full(int noteix, boolean useDiesis) {
		int grado12 = noteix % 12;
		int ottava = ottava_of_noteix(noteix);
		return makeNota17Full(

									Accidenti.homophones[grado12].length > 1 
									?
									Accidenti.homophones[grado12][ useDiesis ? 0 : 1]					 // booleano
									:
									Accidenti.homophones[grado12][0]		,
									ottava
								);
	}

	/**
	 * A negative noteix leaves a negative remainder, so 12 is added: noteix -1 gives pitch class
	 * 11 and octave floor(-1/12) + 2 = 1, printed "B1". Any lang other than "it" or "de" falls
	 * through to English.
	 */
	public static String noteix_2_notaFull17Print(int noteix, boolean useDiesis, String lang) {
		int grado12 = noteix % 12;
		int ottava = ottava_of_noteix(noteix);
		
		if (grado12<0) 	grado12 += 12;
		
		return (lang.equals("it") ? 	(useDiesis ? NOTE_12_DIESIS_IT[grado12] : NOTE_12_BEMOLLE_IT[grado12]) 
									: (lang.equals("de") ? 	(useDiesis ? NOTE_12_DIESIS_DE[grado12] : NOTE_12_BEMOLLE_DE[grado12]) 
															: (useDiesis ? NOTE_12_DIESIS_EN[grado12] : NOTE_12_BEMOLLE_EN[grado12]) 
														)
				)  + ottava;
	}

	/**
	 * A frequency of 0 returns -1 without reaching the logarithm, the same spn that Note.pause
	 * stores for a rest.
	 */
	public static float frequency_2_spn(float freq) {								// SPN: un numero ogni semitono, 440 Hz = 57
		return freq==0 ? -1 : ( 12.0f * Numpi.log2(freq/440.0f) + 57);	
	}
	
	/**
	 * spn 57 gives pitch class 9 and octave floor(57/12) = 4, printed "A4", or "La4" for "it";
	 * unlike the noteix version, no OTTAVA_BASE is added.
	 */
	public static String spn_2_notaFull17Print(int spn, boolean useDiesis, String lang) {
		int grado12 = spn % 12;
		int ottava = ottava_of_spn(spn);
		
		if (spn<0) 	grado12 += 12;
		
		return (lang.equals("it") ? 	(useDiesis ? NOTE_12_DIESIS_IT[grado12] : NOTE_12_BEMOLLE_IT[grado12]) 
									: (lang.equals("de") ? 	(useDiesis ? NOTE_12_DIESIS_DE[grado12] : NOTE_12_BEMOLLE_DE[grado12]) 
															: (useDiesis ? NOTE_12_DIESIS_EN[grado12] : NOTE_12_BEMOLLE_EN[grado12]) 
														)
				)  + ottava;
	}
	
	public static int ottava_of_noteix(int noteix) {
		return (int) (Math.floor((float) noteix / 12.0f) + OTTAVA_BASE);
	}
	
	/**
	 * grado7 counts scale steps above refNoteix across octaves: grado7 9 in major from refNoteix 0
	 * splits into o = 1 and i = 2, giving 4 + 0 + 12 = 16. modo 0 selects major and any other
	 * value minor.
	 */
	public static int grado7_2_noteix(int grado7, int refNoteix, int modo) { 
		int o = grado7/7;
		int i = grado7%7;
		return  (modo==0 ? (GRADI_12_MAJOR[i] + refNoteix + 12*o) : GRADI_12_MINOR[i] + refNoteix + 12*o) ;
	}
	
	/**
	 * Major (modo 0) maps to 0 to 11 and every other mode to 12 to 23, so noteix 21 in minor gives
	 * 9 + 12 = 21.
	 */
	public static int noteix_2_tone24(int noteix, int modo) { 
		return modo==0 ?	noteix % 12 : noteix % 12 + 12;
	}
	
	/**
	 * Altered pitch classes share the step of the natural below them: spn 61 (pitch class 1) gives
	 * step 0.
	 */
	public static int spn_2_grado7(int spn) {
		return GRADI_7[spn % 12];
	}
	
	public static int spn_2_noteix(int spn) {
		return spn - 24;
	}
	
	public static int spn_2_noteid(int spn) {
		return spn - 28; 
	}
	
	public static int noteid_2_spn(int noteid) {
		return noteid_2_noteix(noteid) + 24;
	}
	
	public static int grado12_2_spn(int grado12, int ottava) {
		return ottava * 12 + grado12;
	}
	
	public static int nota17Full_2_spn(String nota17Full) {
		int grado12 = nota17Full_2_grado12(nota17Full);
		int ottava = getOttava(nota17Full);
		return ottava * 12 + grado12;
	}
	
	/**
	 * Adding 28 turns noteid into spn before the pitch-class lookup, so noteid 29 reads entry 57 %
	 * 12 = 9.
	 */
	public static int noteid_2_grado7(int noteid) {
		return GRADI_7[(noteid + 28) % 12];
	}
	
	/**
	 * "b" marks pitch classes 1, 3, 6, 8 and 10, and "w" marks the rest.
	 */
	public static String noteid_2_keyColor(int noteid) {
		return KEY_COLORS[(noteid + 28) % 12]; //"w" oppure "b"
	}
	
	public static String spn_2_keyColor(int spn) {
		return KEY_COLORS[spn % 12]; //"w" oppure "b"
	}
	
	/**
	 * Inverse of splitting with getNota17 and getOttava: ("cd", 4) gives "c4d" and ("e", 3) gives
	 * "e3".
	 */
	public static String makeNota17Full(String nota17, int ottava) {
		return nota17.length() > 1 ?
									 nota17.substring(0, 1) + ottava + nota17.substring(1, 2)
									 :
									 nota17.substring(0, 1) + ottava;
	}

	public static int ottava_of_spn(int spn) {
		return (int) Math.floor(((float) spn / 12.0f));
	}
	
	/**
	 * Any accidental other than "d" counts as -1, so "b" lowers by one semitone and "d" raises by
	 * one.
	 */
	public static int getAccidenteChange(String nota17Full) {
		String acc = getAccidente(nota17Full);
		return acc.equals("") ? 0 : (acc.equals("d") ? 1 : -1);
	}


}
