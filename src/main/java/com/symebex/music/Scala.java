/*
 * Builds the fifteen major and fifteen minor scales, one for each key signature from seven flats
 * to seven sharps. Each scale holds seven notes, made by adding the major or minor interval
 * pattern to a base note. Each constructor registers its instance in two static lookup tables. One
 * table is keyed by mode and sharp count, the other by mode and base note order, and the two
 * static at methods read from them.
 */
package com.symebex.music;

public class Scala
{
	/**
	 * Must be declared before the constants, because static initializers run in textual order and
	 * the constructors write into these arrays. The index is nDiesis+7, plus 15 for minor, so C_M
	 * lands at 7 and A_m at 0+7+15 = 22.
	 */
	private static Scala[] set  = new Scala[1*15 + 15];  // 1 set for majors and 1 set for minors
	/**
	 * Indexed by base.order() plus 35 for minor, so order() must stay below 35. A later scale
	 * built with the same base and mode replaces the earlier entry.
	 */
	private static Scala[] set2 = new Scala[2*35];       // the same as above, ordered along note set
	
	// Instances
	public static final Scala C_b_M  = new Scala(NoteSet35.C_b,   0, -7);
	public static final Scala G_b_M  = new Scala(NoteSet35.G_b,   0, -6);
	public static final Scala D_b_M  = new Scala(NoteSet35.D_b,   0, -5);
	public static final Scala A_b_M  = new Scala(NoteSet35.A_b,   0, -4);
	public static final Scala E_b_M  = new Scala(NoteSet35.E_b,   0, -3);
	public static final Scala B_b_M  = new Scala(NoteSet35.B_b,   0, -2);
	public static final Scala F_M    = new Scala(NoteSet35.F,     0, -1);
	public static final Scala C_M    = new Scala(NoteSet35.C,     0,  0);
	public static final Scala G_M    = new Scala(NoteSet35.G,     0,  1);
	public static final Scala D_M    = new Scala(NoteSet35.D,     0,  2);
	public static final Scala A_M    = new Scala(NoteSet35.A,     0,  3);
	public static final Scala E_M    = new Scala(NoteSet35.E,     0,  4);
	public static final Scala B_M    = new Scala(NoteSet35.B,     0,  5);
	public static final Scala F_d_M  = new Scala(NoteSet35.F_d,   0,  6);
	public static final Scala C_d_M  = new Scala(NoteSet35.C_d,   0,  7);
	
	public static final Scala A_b_m  = new Scala(NoteSet35.A_b,   1, -7);
	public static final Scala E_b_m  = new Scala(NoteSet35.E_b,   1, -6);
	public static final Scala B_b_m  = new Scala(NoteSet35.B_b,   1, -5);
	public static final Scala F_m    = new Scala(NoteSet35.F,     1, -4);
	public static final Scala C_m    = new Scala(NoteSet35.C,     1, -3);
	public static final Scala G_m    = new Scala(NoteSet35.G,     1, -2);
	public static final Scala D_m    = new Scala(NoteSet35.D,     1, -1);
	public static final Scala A_m    = new Scala(NoteSet35.A,     1,  0);
	public static final Scala E_m    = new Scala(NoteSet35.E,     1,  1);
	public static final Scala B_m    = new Scala(NoteSet35.B,     1,  2);
	public static final Scala F_d_m  = new Scala(NoteSet35.F_d,   1,  3);
	public static final Scala C_d_m  = new Scala(NoteSet35.C_d,   1,  4);
	public static final Scala G_d_m  = new Scala(NoteSet35.G_d,   1,  5);
	public static final Scala D_d_m  = new Scala(NoteSet35.D_d,   1,  6);
	public static final Scala A_d_m  = new Scala(NoteSet35.A_d,   1,  7);
	
	private NoteSet35[] scala = new NoteSet35[7];
	/**
	 * Must be 0 or 1. Any other nonzero value selects the minor intervals but indexes past the
	 * minor block of both tables.
	 */
	private int modo;  // 0 for major, 1 for minor
	
	public Scala(NoteSet35 base, int modo, int nDiesis)
	{
		this.modo = modo;
		
		int nn = 0;
		Interval[] ii = null;
		
		if (modo == 0) ii = MusicConstants.SCALA_MAGGIORE;
		else           ii = MusicConstants.SCALA_MINORE;
		
		for (Interval i : ii)  scala[nn++] = base.addInterval(i);
		
		set [nDiesis+7 + modo*15]    = this;
		set2[base.order() + modo*35] = this;
	}
	
	// Get Scala based on number of diesis. (from -7 to +7)
	public static Scala at(int nDiesis, int modo) { return set[nDiesis+7 + modo*15]; }
	
	/**
	 * Returns null for a base and mode with no constructed scale, for example G_d with mode 0.
	 */
	public static Scala at(NoteSet35 base, int modo) { return set2[base.order() + modo*35]; }

	public String toStringAll(MusicConstants.Language lang)
	{
		String out = "";
		String[] ss = new String[7];

		int nn = 0;
		for (NoteSet35 i : scala)  ss[nn++] = i.toString(lang);
		
		// Note names are joined with no separator between them.
		for (String s : ss) out += s;
		
		return out;
	}
	
	// Note: only root member is returned, not others.
	public String toString(MusicConstants.Language lang)
	{
		String out = scala[0].toString(lang);
		
		return out + (modo == 0 ? " major" : " minor");
	}
	
	// Get specific member of scale.
	public NoteSet35 getMember(int grado) { return scala[grado]; }
}
