package com.symebex.audio;

import com.symebex.graphics.Grafico;
import com.symebex.graphics.GraficoL;

/**
 * Plain holder; every field starts out null.
 */
public class FrequencyAnalysisResult
{
	public Grafico squares, squaresDBr; // graphic representation of the magnitude spectrum
	public GraficoL peaks, peaksDB; // frequency and magnitude of, in the analysis context,
									// considered significant components 
}//public class FrequencyAnalysisResult
