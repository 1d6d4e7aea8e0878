/*
 * Decides whether audio blocks are harmonic and estimates their fundamental f0 from a few
 * interpolated spectral peaks. All state is static. set() must run first to build the
 * HanningInterpolator; after that, analyzeBlock() or detectF0() processes one block.
 * harmonicTest() leaves its verdict in the shared fields f0, isHarmonic, powerShare and
 * partialsOrders, which each call overwrites. loop() slices a whole signal, runs analyzeBlock()
 * per slice, and collects those fields into time graphs keyed by each slice's first x value,
 * ending with percentage statistics.
 */
package com.symebex.audio;

import android.util.Log;

import com.symebex.graphics.Grafico;
import com.symebex.graphics.GraficoL;
import com.symebex.graphics.Slicer;
import com.symebex.utils.NumArrayL;
import com.symebex.utils.Numpi;

public class HarmonicAnalyzerA {
	// INPUT
	private static int nPeaks = 4;
	private static int nPartialsNeeded = 2;
	private static float maxInterpolationErrorHz = 3;
	/**
	 * At the default of -100000, every partial that passes the ratio test also passes the level
	 * check.
	 */
	private static float cnstrMaxPowerLevelDB = -100000;
	/**
	 * Threshold, relative to the strongest peak, that cropAbove applies when choosing f0
	 * candidates.
	 */
	private static float cnstrMaxF0PowerLevelDB = -10;
	/**
	 * Minimum powerShare for a harmonic verdict, 1/8 by default.
	 */
	private static float cnstrPowerShareInMajorPartials = 1.f / 8;
	
	// INTERNAL SPECS
	private static float fsamp = 22050;
	private static int fftPoints = 2048;
	
	/**
	 * Passed to the interpolator as samplesPerBin.
	 */
	private static int interpolatorPrecision = 30;
	
	// INSTANCES
	private static HanningInterpolator interp;

	// OUTPUT: time graphs
	private static GraficoL powerShares;
	private static GraficoL nPartials;
	private static GraficoL f0s;
	private static GraficoL f0sVoice;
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
	
	// OUTPUT: statistics from last run
	private static int detectionRate;
	private static int notEnoughPartialsFoundRate;
	private static int notEnoughPowerInPartialsRate;	
	
	// INTERNAL
	private static GraficoL peakScatter;
	private static GraficoL dropsDBScatter;
	private static Grafico squaresAvg;
	/**
	 * Outputs of integerRatioTest, read by harmonicTest immediately after each call.
	 */
	private static float ratio;
	private static boolean ratioOk;
	
	static {
		Log.d("Flow", "End of static in HarmonicAnalyzer()");
	}

	/**
	 * Keeps the current thresholds and precision; only the sampling rate and FFT size change.
	 */
	public static void set (float fsamp, int fftPoints, boolean inputIsReal) {
		Log.d("Flow", "HarmonicAnalyzer.set()");
		HarmonicAnalyzerA.fsamp = fsamp;
		HarmonicAnalyzerA.fftPoints = fftPoints;
		interp = new HanningInterpolator(fsamp, fftPoints, interpolatorPrecision, inputIsReal);
	}
	
	public static void set (int nPeaks, int nPartialsNeeded, 		
			float maxInterpolationErrorHz, 			
			float cnstrMaxPowerLevelDB,	float cnstrMaxF0PowerLevelDB,
			float cnstrPowerShareInMajorPartials,
			float fsamp, int fftPoints, 
			int interpolatorPrecision, 
			boolean inputIsReal) {
		
		HarmonicAnalyzerA.nPeaks = nPeaks;
		HarmonicAnalyzerA.nPartialsNeeded = nPartialsNeeded;
		HarmonicAnalyzerA.maxInterpolationErrorHz = maxInterpolationErrorHz;
		HarmonicAnalyzerA.cnstrMaxPowerLevelDB = cnstrMaxPowerLevelDB;
		HarmonicAnalyzerA.cnstrMaxF0PowerLevelDB = cnstrMaxF0PowerLevelDB;
		HarmonicAnalyzerA.cnstrPowerShareInMajorPartials = cnstrPowerShareInMajorPartials;
		HarmonicAnalyzerA.fsamp = fsamp;
		HarmonicAnalyzerA.fftPoints = fftPoints;
		HarmonicAnalyzerA.interpolatorPrecision = interpolatorPrecision;
		interp = new HanningInterpolator(HarmonicAnalyzerA.fsamp, HarmonicAnalyzerA.fftPoints,
				HarmonicAnalyzerA.interpolatorPrecision, inputIsReal);
	}

	/**
	 * f0 is the lowest-frequency candidate peak. Every other peak is checked for being near an
	 * integer multiple of it, and if the strongest peak fails that check the block is rejected.
	 * For example, peaks at 100, 200 and 305 Hz with a 3 Hz tolerance give orders 2 and 3, meeting
	 * nPartialsNeeded 2.
	 */
	private static void harmonicTest (GraficoL peaks) {
		isHarmonic = false;
		powerShare =0;
		partialsOrders = new NumArrayL();
		// With no peaks, f0 becomes -1 and the dB graphs are emptied, so loop() can still union
		// peaksDBr.
		if (peaks.size() == 0) {
			f0 = -1;
			peaksDB = new GraficoL();
			peaksDBr = new GraficoL();
		} else {
			boolean integerRatioTestFailedOnMaxPeak = false;
			NumArrayL sharesOfPower = new NumArrayL();
			peaksDB = (GraficoL)peaks.copy().Log_x10( );
			// Levels are relative to the strongest peak; the check below relies on that peak's
			// level being exactly 0.
			peaksDBr = (GraficoL)peaksDB.copy().subMax();
			GraficoL f0_candidates = (GraficoL) peaksDBr.copy().cropAbove(cnstrMaxF0PowerLevelDB);
			f0 = f0_candidates.min_x();
			int f0_pos = peaksDBr.posOfX(f0);
			float f1, level;
			for (int hh = 0; hh < peaks.size(); hh ++) {
				if (hh != f0_pos) {
					f1 = peaks.x.get(hh);
					integerRatioTest (f0, f1, maxInterpolationErrorHz);
					level = peaksDBr.vals.get(hh);						 
					if (ratioOk) {	 					
						if (level > cnstrMaxPowerLevelDB) {
							partialsOrders.append(ratio);
							sharesOfPower.append(peaks.vals.get(hh));
						}					
					} else if (level == 0) { // the strongest peak is not a harmonic: stop
						integerRatioTestFailedOnMaxPeak = true;
						break;
					}
				}
			} 	
			// powerShare sums the nPartialsNeeded+1 largest powers among f0 and the matched
			// partials; with the default of 2, that is the three largest.
			if (partialsOrders.size() >= nPartialsNeeded
					&& ! integerRatioTestFailedOnMaxPeak) {
				sharesOfPower.append(peaks.vals.get(f0_pos));
				powerShare = sharesOfPower.selectGreatest(nPartialsNeeded+1).sum();
				if (powerShare >= cnstrPowerShareInMajorPartials) isHarmonic = true;
			}
		}
	}

	/**
	 * Rounds f1/f0 to the nearest order and accepts f1 within ratio*(f0±e)±e, so the window widens
	 * with the order. For f0 100, f1 301 and e 3, the ratio is 3 and the window is 288 to 312.
	 */
	private static void integerRatioTest (float f0, float f1, float e) {
		ratio = Math.round(f1 / f0);
		ratioOk = (f1 > ratio * (f0 - e) - e) && (f1 < ratio * (f0 + e) + e);	
	}	
	
	public static void analyzeBlock (float [] samples) {
		Numpi.makeMeanOfSquares_x(samples, 1, samples);
		FrequencyAnalysisResult fResult = interp.getInterpolatedFrequencyPeaks(samples, nPeaks);
		peaks = fResult.peaks;
		squares = fResult.squares;
		harmonicTest(peaks);
	}
	
	/**
	 * Divides the peak powers by the block's mean square (sum of squares over fftPoints) so
	 * powerShare is relative to signal power. Returns -1 when the block is not harmonic.
	 */
	public static float detectF0 (float [] samples) {
		FrequencyAnalysisResult fResult = interp.getInterpolatedFrequencyPeaks(samples, nPeaks);
		float power = Numpi.sumOfSquares(samples) / fftPoints;
		fResult.peaks.div(power);
		harmonicTest(fResult.peaks);
		return	isHarmonic ? f0 : -1;
	}	
	
	/**
	 * Each slice is fftPoints long and advances by shift; all time graphs are reset on each run.
	 */
	public static void loop (Grafico signal,
			int shift 					
			) {
		// Set up stuff. The interpolator must be set beforehand with set().
		Slicer slicer = new Slicer (signal, fftPoints, shift);
		HarmonicAnalyzerA.nPartials = new GraficoL();
		// The averaged spectrum has fftPoints/2 bins, the length kept for real input.
		squaresAvg = Grafico.newFromSamplingPeriod(fsamp / fftPoints, fftPoints / 2);
		peakScatter = new GraficoL();
		dropsDBScatter = new GraficoL();
		HarmonicAnalyzerA.f0s = new GraficoL();
		HarmonicAnalyzerA.powerShares = new GraficoL();
		HarmonicAnalyzerA.isHarmonicGraph = new GraficoL();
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
		// Keeps f0 values only for slices marked harmonic.
		f0sVoice	= (GraficoL) f0s.copy().cropSidechainEqualTo(isHarmonicGraph, 1);
		// Post facto statistics
		detectionRate = Math.round(isHarmonicGraph.mean() * 100);
		notEnoughPartialsFoundRate = Math.round((float) nPartials.findBelow(nPartialsNeeded).size() / nSlices * 100);
		// Counts slices whose powerShare survives cropAbove(0) and then cropBelow at the
		// power-share threshold.
		notEnoughPowerInPartialsRate = Math.round((float)powerShares.copy().cropAbove(0).cropBelow(cnstrPowerShareInMajorPartials).size() / nSlices * 100);
	}

}
