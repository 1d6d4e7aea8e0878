/*
 * Estimates the fundamental of audio blocks from the spacing between spectral peaks. set() must
 * run first to build the shared HanningInterpolator. analyzeBlock() then picks up to nPeaks peaks
 * at least depthDb deep. harmonicTest() pools the pairwise differences of those peaks with
 * approximate common divisors of the differences and takes f0 from the most crowded region. All
 * state is static and each call overwrites f0 and isHarmonic. loop() runs analyzeBlock() over
 * successive slices and records the fields per slice.
 */
package com.symebex.audio;

import android.util.Log;

import com.symebex.graphics.Grafico;
import com.symebex.graphics.GraficoL;
import com.symebex.graphics.Slicer;
import com.symebex.utils.NumArrayL;
import com.symebex.utils.Numpi;
import com.symebex.utils.NumpiL;

import java.util.ArrayList;

public class HarmonicAnalyzerB {
	// INPUT
	private static int nPeaks = 4;
	/**
	 * Peaks at or below this frequency are dropped; the value is also passed to approximateGCD.
	 */
	private static float minF0 = 35;
	
	// INTERNAL SPECS
	private static float fsamp = 44100;
	private static int fftPoints = 4096;
	
	private static int interpolatorPrecision = 50;
	
	// INSTANCES
	private static HanningInterpolator interp;

	// OUTPUT: time graphs
	private static GraficoL powerShares;
	private static GraficoL nPartials;
	private static GraficoL f0s;
	
	private static GraficoL isHarmonicGraph; // for each slice
	
	// OUTPUT: results of latest block processed in analyzeBlock()
	private static GraficoL peaks;
	private static Grafico squares;
	private static GraficoL peaksDBr;
	private static GraficoL peaksDB;
	private static boolean isHarmonic;
	private static float powerShare;
	private static NumArrayL partialsOrders;
	private static float f0;
	
	// INTERNAL
	private static GraficoL peakScatter;
	private static GraficoL dropsDBScatter;
	private static Grafico squaresAvg;
	private static float ratio;
	private static boolean ratioOk;
	
	static {
		Log.d("Flow", "End of static in HarmonicAnalyzer()");
	}

	public static void set (float fsamp, int fftPoints, boolean inputIsReal) {
		Log.d("Flow", "HarmonicAnalyzer.set()");
		HarmonicAnalyzerB.fsamp = fsamp;
		HarmonicAnalyzerB.fftPoints = fftPoints;
		interp = new HanningInterpolator(fsamp, fftPoints, interpolatorPrecision, inputIsReal);
	}
	
	public static void set (int nPeaks, 
			float minF0, 
			float fsamp, int fftPoints, 
			int interpolatorPrecision, 
			boolean inputIsReal) {
		
		HarmonicAnalyzerB.nPeaks = nPeaks;
		HarmonicAnalyzerB.minF0 = minF0;
		HarmonicAnalyzerB.fsamp = fsamp;
		HarmonicAnalyzerB.fftPoints = fftPoints;
		HarmonicAnalyzerB.interpolatorPrecision = interpolatorPrecision;
		interp = new HanningInterpolator(fsamp, fftPoints, interpolatorPrecision, inputIsReal);
	}

	/**
	 * Starts from f0 = -1 and not harmonic, so every early return reports no fundamental.
	 */
	public static void harmonicTest (GraficoL peaks) {
		f0 = -1;
		isHarmonic = false;
		
		if (peaks.argmax() > 900 ) return;  // skip blocks whose strongest peak lies above 900 Hz
		GraficoL peaksC = peaks.cropXAbove(minF0);
		ArrayList<Float> x1 = peaksC.x;
		int N = x1.size();
		// At least three peaks above minF0 are needed; otherwise f0 stays -1.
		if (N < 3) return;
		
		// differences between each peak and its next few neighbours
		ArrayList<Float> x2= new ArrayList<Float>(); 
		int nNeighbours = 3;
		int nn, JJ, jj;
		for (nn = 0; nn < N; nn ++) {
			// Compares each entry with up to the next three in list order, which need not be the
			// nearest in frequency. With 5 peaks this gives 3+3+2+1 = 9 differences.
			JJ = Math.min(N, nn + 1 + nNeighbours);
			for (jj = nn+1; jj < JJ; jj ++) x2.add (Math.abs(x1.get(nn) - x1.get(jj)));
		}
		N = x2.size();
		// differences plus their pairwise approximate common divisors
		ArrayList<Float> x3 = new ArrayList<Float>();
		for (nn = 0; nn < N; nn ++) {
			x3.add (x2.get(nn));
			for (jj = nn+1; jj < N; jj ++) {
				// A result of zero or less is skipped, so only positive divisors join the pool.
				float gcd = Numpi.approximateGCD(x2.get(nn), x2.get(jj), minF0);
				if (gcd > 0) x3.add( gcd );
			}
		}
		// f0 is the centre that centerOfMostCrowdedCircle finds in the pooled values. For example,
		// peaks at 110, 220 and 330 Hz give differences 110, 220 and 110, which crowd around 110.
		f0 = NumpiL.centerOfMostCrowdedCircle(x3, (float) 0.05, 20,60,4);
		if (f0 < 100 && f0 > 30) isHarmonic = true;
		
		// The final verdict is simply whether a positive f0 was found.
		isHarmonic = f0 > 0;
	}

	private static void integerRatioTest (float f0, float f1, float e) {
		ratio = Math.round(f1 / f0);
		ratioOk = (f1 > ratio * (f0 - e) - e) && (f1 < ratio * (f0 + e) + e);	
	}
	
	/**
	 * Uses the depth-based peak picker with a 20 dB depth, while detectF0 uses the plain picker.
	 */
	public static void analyzeBlock (float [] samples) {
		Numpi.makeMeanOfSquares_x(samples, 1, samples);
		float depthDb = 20;
		FrequencyAnalysisResult fResult = interp.getInterpolatedDeepestFrequencyPeaks(samples, nPeaks, depthDb);
		peaks = fResult.peaks;
		squares = fResult.squares;
		harmonicTest(peaks);
	}
	
	/**
	 * Returns -1 when harmonicTest finds no positive f0.
	 */
	public static float detectF0 (float [] samples) {
		FrequencyAnalysisResult fResult = interp.getInterpolatedFrequencyPeaks(samples, nPeaks);
		float power = Numpi.sumOfSquares(samples) / fftPoints;
		fResult.peaks.div(power);
		harmonicTest(fResult.peaks);
		return	isHarmonic ? f0 : -1;
	}	
	
	/**
	 * Records f0 and the verdict per slice at the slice's first x value. The averaged spectrum has
	 * fftPoints/2 bins to match real-input spectra.
	 */
	public static void loop (Grafico signal,
			int shift 					
			) {
		// Set up stuff. The interpolator must be set beforehand with set().
		Slicer slicer = new Slicer (signal, fftPoints, shift);
		HarmonicAnalyzerB.nPartials = new GraficoL();
		squaresAvg = Grafico.newFromSamplingPeriod(fsamp / fftPoints, fftPoints / 2);
		peakScatter = new GraficoL();
		dropsDBScatter = new GraficoL();
		HarmonicAnalyzerB.f0s = new GraficoL();
		HarmonicAnalyzerB.powerShares = new GraficoL();
		HarmonicAnalyzerB.isHarmonicGraph = new GraficoL();
		int nSlices = 0;
		float nPartialsFound;
		
		while (true) { 
			Grafico slice = slicer.nextSlice();
			if (slice == null) break;   
			analyzeBlock (slice.vals); 								
			if (partialsOrders != null) {
				nPartialsFound = partialsOrders.size();
			}else {
				nPartialsFound = 0;
			}
			nPartials.append(slice.x[0], nPartialsFound);
			f0s.append(slice.x[0], f0);
			powerShares.append (slice.x[0], powerShare);
			isHarmonicGraph.append (slice.x[0], isHarmonic ? 1 : 0);
			peakScatter.union(peaks);
			dropsDBScatter.union(peaksDBr);
			squaresAvg.add(squares);
			nSlices ++;		
		}
		squaresAvg.div(nSlices);
	}

}
