/*
 * Extends the frequency-analysis result with harmonic fields: dB drops, verdict, power share,
 * partial orders and f0.
 */
package com.symebex.audio;

import com.symebex.graphics.GraficoL;
import com.symebex.utils.NumArrayL;

public class HarmonicAnalysisResult extends FrequencyAnalysisResult {

	public GraficoL dropsDB;
	public boolean isHarmonic;
	// for detected peaks
	public float powerShare;
	public NumArrayL partialsOrders;
	public float f0;

	
}
