/*
 * Stores a chord's root name, type, octave and value, and makeSpn turns it into three pitch
 * numbers: the root's number from MusicTypes, then that number plus 4 and 7, or plus 3 and 7 for
 * MINOR.
 */
package com.symebex.music;

public class AbstractChord extends Container {
	public String nota17;
	public ChordTypes type;
	public int ottava;
	public float value;
	
	public AbstractChord(String nota,ChordTypes t,int o,float v) {
		this.nota17=nota;
		this.type=t;
		this.ottava=o;
		this.value=v;
	}
	
	public static int[] makeSpn(AbstractChord s){
		String nFull = MusicTypes.makeNota17Full(s.nota17, s.ottava);
		int base = MusicTypes.nota17Full_2_spn(nFull);
		int[] steps;
		switch(s.type){
		case MAJOR: steps = new int[]{4,7};break;
		case MINOR: steps = new int[]{3,7};break;
		// Types other than MAJOR and MINOR reuse the major offsets.
		default: steps = new int[]{4,7};break;
		}
		
		int[] spn = new int[steps.length+1];
		spn[0] = base;
		for(int i=1;i<spn.length;i++){
			spn[i] = base + steps[i-1];
		}
		return spn;
	}
}
