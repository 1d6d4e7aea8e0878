package com.symebex.music;

/**
 * Shared constants: ASCII and Unicode accidental symbols, English degree letters indexed 0-6,
 * major and minor scales as seven intervals from the tonic, and the Language values taken by
 * FullNote.toString(Language).
 */
public class MusicConstants {

	public enum Language {
		EN, IT, DE, FR, ES
	};

	public final static String 
	CHAR_DIESIS = "#",
	CHAR_BEMOLLE = "b",
	CHAR_DOUBLE_DIESIS = "##",
	CHAR_DOUBLE_BEMOLLE = "bb",
	UNICODE_DIESIS = "♯",
	UNICODE_BEMOLLE = "♭",
	UNICODE_BEQUADRO = "♮",
	UNICODE_DOUBLE_DIESIS = "♯♯",
	UNICODE_DOUBLE_BEMOLLE = "♭♭";
	
	public static final String[]DT_NAMES_EN={"C","D","E","F","G","A","B"};
	/**
	 * Each holds the char code of the first character of its string.
	 */
	public static final int ASCII_DIESIS=CHAR_DIESIS.charAt(0),
							ASCII_BEMOLLE=CHAR_BEMOLLE.charAt(0);
	
	public static final Interval[]SCALA_MAGGIORE=new Interval[]{
		Interval.p1,Interval.M2,Interval.M3,Interval.p4,Interval.p5,Interval.M6,Interval.M7};
	/**
	 * Differs from SCALA_MAGGIORE at the third, sixth and seventh: m3, m6, m7.
	 */
	public static final Interval[]SCALA_MINORE=new Interval[]{
		Interval.p1,Interval.M2,Interval.m3,Interval.p4,Interval.p5,Interval.m6,Interval.m7};
	
	public final static String[] tones30={"C major","C♯ major","D major","E♭ major","F major","F♯major","G major","A♭ major","A major","B♭ major","B major"};
	
	
}
