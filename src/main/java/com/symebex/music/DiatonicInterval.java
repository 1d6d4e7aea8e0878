package com.symebex.music;

/**Intervallo diatonico: numero di gradi tra due note,
 * indipendentemente dal numero di semitoni.
 * */
public enum DiatonicInterval {
	
	/**
	 * dt counts steps, not notes: unison is 0, third 2, octave 7.
	 */
	UNISONO(0),SECONDA(1),TERZA(2),
	QUARTA(3),QUINTA(4),SESTA(5),
	SETTIMA(6),OTTAVA(7);
	
	int dt;
	
	private DiatonicInterval(int dt) {
		this.dt = dt;
	}
}
