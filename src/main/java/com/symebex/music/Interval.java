/*
 * Models an interval as diatonic steps dt and semitones st, both counted without the start note.
 * basic_intervals maps mnemonics to the constants for parse, and basic_mnemonics[dt][st] reverses
 * that for toString. Compound intervals come from addInterval with multiples of p8. That only sums
 * the counts, so dt and st may exceed 6 and 11.
 */
package com.symebex.music;

import java.util.HashMap;

/**
	 * Intervallo definito da gradi diatonici (dt) e semitoni (st),
	 * senza contare la nota di partenza: C->F è una quarta.*/
public class Interval {
	
	/**
	 * Enharmonic pairs differ only in dt: a2 and m3 both have st 3 but dt 1 and 2; d1 is stored
	 * with st 11 rather than -1.
	 */
	public static final Interval p1=new Interval(DiatonicInterval.UNISONO.dt,0),
			d1 = new Interval(DiatonicInterval.UNISONO.dt,11),
			d2=new Interval(DiatonicInterval.SECONDA.dt,0),
			m2=new Interval(DiatonicInterval.SECONDA.dt,1),
			a1=new Interval(DiatonicInterval.UNISONO.dt,1),
			M2=new Interval(DiatonicInterval.SECONDA.dt,2),
			d3=new Interval(DiatonicInterval.TERZA.dt,2),
			m3=new Interval(DiatonicInterval.TERZA.dt,3),
			a2=new Interval(DiatonicInterval.SECONDA.dt,3),
			M3=new Interval(DiatonicInterval.TERZA.dt,4),
			d4=new Interval(DiatonicInterval.QUARTA.dt,4),
			p4=new Interval(DiatonicInterval.QUARTA.dt,5),
			a3=new Interval(DiatonicInterval.TERZA.dt,5),
			d5=new Interval(DiatonicInterval.QUINTA.dt,6),
			a4=new Interval(DiatonicInterval.QUARTA.dt,6),
			p5=new Interval(DiatonicInterval.QUINTA.dt,7),
			d6=new Interval(DiatonicInterval.SESTA.dt,7),
			m6=new Interval(DiatonicInterval.SESTA.dt,8),
			a5=new Interval(DiatonicInterval.QUINTA.dt,8),
			M6=new Interval(DiatonicInterval.SESTA.dt,9),
			d7=new Interval(DiatonicInterval.SETTIMA.dt,9),
			m7=new Interval(DiatonicInterval.SETTIMA.dt,10),
			a6=new Interval(DiatonicInterval.SESTA.dt,10),
			M7=new Interval(DiatonicInterval.SETTIMA.dt,11),
			d8=new Interval(DiatonicInterval.OTTAVA.dt,11),	
			p8=new Interval(DiatonicInterval.OTTAVA.dt,12),
			a7=new Interval(DiatonicInterval.SETTIMA.dt,12);
	
	private static final HashMap<String, Interval>basic_intervals;
	private static final String[][]basic_mnemonics;
	
	static {
		// Seven rows for degrees 0-6 and twelve columns for semitones; unfilled cells stay null.
		basic_mnemonics = new String[7][12];
		basic_intervals = new HashMap<>();
		basic_intervals.put("p1", p1);
		basic_intervals.put("d1", d1);
		basic_intervals.put("d2", d2);
		basic_intervals.put("a7", a7);
		basic_intervals.put("m2", m2);
		basic_intervals.put("a1", a1);
		basic_intervals.put("M2", M2);
		basic_intervals.put("d3", d3);
		basic_intervals.put("m3", m3);
		basic_intervals.put("a2", a2);
		basic_intervals.put("M3", M3);
		basic_intervals.put("d4", d4);
		basic_intervals.put("p4", p4);
		basic_intervals.put("a3", a3);
		basic_intervals.put("d5", d5);
		basic_intervals.put("a4", a4);
		basic_intervals.put("p5", p5);
		basic_intervals.put("d6", d6);
		basic_intervals.put("m6", m6);
		basic_intervals.put("a5", a5);
		basic_intervals.put("M6", M6);
		basic_intervals.put("d7", d7);
		basic_intervals.put("m7", m7);
		basic_intervals.put("a6", a6);
		basic_intervals.put("M7", M7);
		basic_intervals.put("d8", d8);
		
		basic_mnemonics[DiatonicInterval.UNISONO.dt][0]="p1";
		basic_mnemonics[DiatonicInterval.UNISONO.dt][11]="d1";
		basic_mnemonics[DiatonicInterval.SECONDA.dt][0]="d2";
		basic_mnemonics[DiatonicInterval.SETTIMA.dt][0]="a7";
		basic_mnemonics[DiatonicInterval.SECONDA.dt][1]="m2";
		basic_mnemonics[DiatonicInterval.UNISONO.dt][1]="a1";
		basic_mnemonics[DiatonicInterval.SECONDA.dt][2]="M2";
		basic_mnemonics[DiatonicInterval.TERZA.dt][2]="d3";
		basic_mnemonics[DiatonicInterval.TERZA.dt][3]="m3";
		basic_mnemonics[DiatonicInterval.SECONDA.dt][3]="a2";
		basic_mnemonics[DiatonicInterval.TERZA.dt][4]="M3";
		basic_mnemonics[DiatonicInterval.QUARTA.dt][4]="d4";
		basic_mnemonics[DiatonicInterval.QUARTA.dt][5]="p4";
		basic_mnemonics[DiatonicInterval.TERZA.dt][5]="a3";
		basic_mnemonics[DiatonicInterval.QUINTA.dt][6]="d5";
		basic_mnemonics[DiatonicInterval.QUARTA.dt][6]="a4";
		basic_mnemonics[DiatonicInterval.QUINTA.dt][7]="p5";
		basic_mnemonics[DiatonicInterval.SESTA.dt][7]="d6";
		basic_mnemonics[DiatonicInterval.SESTA.dt][8]="m6";
		basic_mnemonics[DiatonicInterval.QUINTA.dt][8]="a5";
		basic_mnemonics[DiatonicInterval.SESTA.dt][9]="M6";
		basic_mnemonics[DiatonicInterval.SETTIMA.dt][9]="d7";
		basic_mnemonics[DiatonicInterval.SETTIMA.dt][10]="m7";
		basic_mnemonics[DiatonicInterval.SESTA.dt][10]="a6";
		basic_mnemonics[DiatonicInterval.SETTIMA.dt][11]="M7";
	}

	
	/**Numero di gradi (dt) e di semitoni (st), esclusa la nota
	 * da cui inizia l'intervallo.*/
	public int dt,st;
	
	public Interval( int dt,int st){
		this.dt=dt;
		this.st=st;
	}

	/**
	 * HashMap.get returns null for an unknown mnemonic, and keys are case-sensitive, so "M2" and
	 * "m2" differ.
	 */
	public static Interval parse(String mnemonic) {return basic_intervals.get(mnemonic);}
	
	/**Parses a mnemonic whose optional last digit is the number of
	 * octaves to add.*/
	public static Interval parseFull(String fullMnemonic) {
		// A mnemonic of three or more characters ends in an octave digit: "M32" is M3 plus two p8,
		// dt 2+14=16, st 4+24=28.
		Interval out = parse(removeOctave(fullMnemonic));
		int oct = octave(fullMnemonic);
		if(oct>0) out = out.addInterval(p8.times(oct));
		return out;
	}
	
	public static String removeOctave(String fullMnemonic) {
		int N = fullMnemonic.length();
		// A two-character mnemonic has no octave digit and is returned unchanged.
		return N>2? fullMnemonic.substring(0,N-1) : fullMnemonic;
	}
	
	public static int octave(String mnemonic) {
		int N = mnemonic.length();
		return N>2? Integer.parseInt(mnemonic.substring(N-1, N)) : 0;
	}
	
	/**
	 * Sums componentwise with no reduction: M2 plus p8 gives (8, 14).
	 */
	public Interval addInterval(Interval i){
		return new Interval(dt+i.dt,st+i.st);
	}
	
	public Interval times(int times){
		return new Interval(dt*times,st*times);
	}
		
	@Override public String toString() {
		// (8, 14) reads cell [1][2] "M2" and appends "1", giving "M21", which parseFull turns back
		// into (8, 14); p8 (7, 12) likewise prints "p11".
		String out = basic_mnemonics[dt%7][st%12];
		if(st>=12) out+=Integer.toString(st/12);
		return out;
	}
}
