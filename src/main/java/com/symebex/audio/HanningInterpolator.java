/*
 * Refines the frequency and power of spectral peaks that fall between FFT bins of a power spectrum
 * computed with the "hanning" option. The constructor builds two static lookup tables once. They
 * map the power ratio of two adjacent bins to a frequency offset and to a power correction, and
 * interpolate() reads them. The peak methods compute the spectrum with a shared FFTCalc, pick
 * peaks, and pass each peak with its stronger neighbour bin to interpolate(). All fields are
 * static, so constructing a new instance replaces the tables, FFT and last result used by every
 * instance.
 */
package com.symebex.audio;

import android.util.Log;

import com.symebex.graphics.Grafico;
import com.symebex.graphics.GraficoL;
import com.symebex.utils.Numpi;

import java.util.ArrayList;

public class HanningInterpolator {
	private static int fftPoints;
	private static boolean inputIsReal;
	private static FFTCalc fftCalc;
	/**
	 * Lookup from the adjacent-bin power ratio to a frequency offset in Hz, measured from the
	 * lower bin of the pair.
	 */
	private static Grafico interpFunction_x;
	/**
	 * Lookup from the same ratio to maxPeak divided by the tabulated power, so multiplying the
	 * lower bin's power by it scales that power up to the peak level.
	 */
	private static Grafico interpFunction_y;
	/**
	 * Shared result object, replaced on every peak-method call and returned directly to the
	 * caller.
	 */
	private static FrequencyAnalysisResult result;

	public HanningInterpolator(float fsamp, int fftPoints, 
			int samplesPerBin, boolean inputIsReal) {
		Log.d("Flow", "HanningInterpolator()");
		HanningInterpolator.fftPoints = fftPoints;
		HanningInterpolator.inputIsReal = inputIsReal;
		// The table spans one bin below to one bin above zero. For example, fsamp 22050 and 2048
		// points give a bin of about 10.77 Hz, and samplesPerBin 30 gives steps of about 0.36 Hz.
		float f0 = -fsamp / fftPoints;
		float f1 = - f0;
		float fineFreqStep = f1 / samplesPerBin;
		// The input is all ones, so the resulting spectrum depends only on the "hanning" option
		// ChirpCalc is given.
		Grafico x = Grafico.constant(fftPoints, (float) 1.0);
		ChirpCalc han = new ChirpCalc(fsamp, fftPoints, -1, 
				fineFreqStep, f0, f1, "hanning", true);		
		Grafico hanSpectrum = han.grafico(x.vals);
		Grafico hanSquares = (Grafico) hanSpectrum.square();
		Log.d("Flow", "HanningInterpolator - A");
		// The ratios must be taken samplesPerBin points apart, which is exactly one bin. That
		// matches the sq2/sq1 ratio of two adjacent bins that interpolate() looks up.
		Grafico hanRatios = hanSquares.ratioN(samplesPerBin);
		Log.d("Flow", "HanningInterpolator - B");
		// Swaps the axes so the ratio becomes x and the sign-inverted offset becomes the value,
		// giving a ratio-to-offset table.
		interpFunction_x = new Grafico(hanRatios.vals, 
				Numpi.invertSign(hanRatios.x, hanRatios.x));
		interpFunction_x = (Grafico) interpFunction_x.add(fsamp/fftPoints); // Add one bin
		
		Log.d("Flow", "HanningInterpolator - C");
		float maxPeak = hanSquares.max(); // self-normalize
		int [] range = Numpi.range(0, hanRatios.size(), 1);
		// Dividing by the maximum and inverting gives peak over value. Cropping to the ratio
		// table's length makes both tables share the same x points.
		interpFunction_y = new Grafico(hanRatios.vals, 
				hanSquares.copy().div(maxPeak).invert().cropAtIndexes(range).vals);
		
		Log.d("Flow", "HanningInterpolator - D");
		// Uses the same "hanning" option as the table, because the tables only describe spectra
		// windowed that way.
		fftCalc = new FFTCalc(fsamp, fftPoints, 1, 0, fsamp, "hanning", true);
	}

		
	/**
	 * Takes sq1 at frequency x1 and sq2 one bin higher, and returns {frequency, power}. The
	 * nearest tabulated ratio is used, so precision is limited by samplesPerBin. A zero sq1 makes
	 * the ratio infinite.
	 */
	public static float [] interpolate(float sq1, float sq2, float x1) {
		// return x, y
		float r = sq2 / sq1;
		return new float [] {
				x1 + interpFunction_x.closestToX(r),
				sq1 * interpFunction_y.closestToX(r)
		};
	}
	
	public FrequencyAnalysisResult getInterpolatedFrequencyPeaks(float [] x, int nPeaks) {
		result = new FrequencyAnalysisResult();
		Grafico squares = fftCalc.graficoSquares(x);
		// For real input only the first fftPoints/2 bins are kept, because the upper half mirrors
		// them.
		if (inputIsReal)
			squares = (Grafico) squares.cutN(0, fftPoints/2);
		result.squares = squares;
		result.peaks = interpolateFFTPeaks(squares, nPeaks);
		return result;
	}	
	
	/**
	 * Emits up to nPeaks points in decreasing order of peak power. Each pass takes the largest
	 * remaining peak and zeroes its entry in peaksVals so the next pass finds the next one;
	 * squares itself is left unchanged.
	 */
	public GraficoL interpolateFFTPeaks(Grafico squares, int nPeaks) {

		GraficoL out = new GraficoL();
		ArrayList<Integer> peaksPos = squares.findPeaks();
		Grafico peaksVals = squares.selectAtIndexes(peaksPos);
		int min = Math.min(nPeaks, peaksPos.size());
		float [] point;
		float max_x, max_y, left_x, left_y, right_y; 
		int pp, side, left, right;
		int sqLen = squares.size();
		for (int nn = 0; nn < min; nn ++) { // Iterate the required peaks number
			pp = peaksVals.posmax();
			side = peaksPos.get(pp);
			max_x = peaksVals.argmax();
			max_y =  peaksVals.max();
			left = ((side-1) % sqLen);
			// The right neighbour of the last bin wraps to bin 0 through the modulo.
			right = ((side+1) % sqLen);
			// Orders the pair as (lower bin, upper bin) to match the table. With a stronger left
			// neighbour the peak is the upper bin; otherwise the peak is the lower bin. For
			// example, powers 4, 9, 1 pick the left pair, giving r = 2.25 anchored at the left
			// bin's frequency.
			if (squares.vals[left] > squares.vals[right]) {
				left_x = squares.x[left];
				left_y = squares.vals[left];
				point = interpolate(left_y, max_y, left_x);
			} else {
				left_x = max_x;
				left_y = max_y;
				right_y = squares.vals[right];
				point = interpolate(left_y, right_y, left_x);
			}
			out.append(point[0], point[1]);
			peaksVals.vals[pp] = (float) 0;
		}		
		return out;
	}	
	
	/**
	 * Peaks are chosen on a dB copy by findDeepestPeaks with depthDb. Interpolation still uses the
	 * linear powers, because the tables hold linear ratios.
	 */
	public FrequencyAnalysisResult getInterpolatedDeepestFrequencyPeaks(
			float [] x, int nPeaks, float depthDb) {

		result = new FrequencyAnalysisResult();
		Grafico squares = fftCalc.graficoSquares(x);
		if (inputIsReal) squares = (Grafico) squares.cutN(0, fftPoints/2);		
		Grafico squaresDBr = (Grafico) squares.copy().dbr();
		result.squares = squares;
		result.squaresDBr = squaresDBr;
		result.peaks = interpolateDeepestFFTPeaks(squares, squaresDBr, nPeaks, depthDb);
		return result;
	}	
	
	
	/**
	 * Pairs and orders peaks as interpolateFFTPeaks does; only the candidate list comes from
	 * squaresDBr.
	 */
	public GraficoL interpolateDeepestFFTPeaks(Grafico squares, Grafico squaresDBr, int nPeaks, float depthDb) {
		GraficoL out = new GraficoL();
		ArrayList<Integer> peaksPos = squaresDBr.findDeepestPeaks(nPeaks, depthDb);
		Grafico peaksVals = squares.selectAtIndexes(peaksPos);
		int min = Math.min(nPeaks, peaksPos.size());
		float [] point;
		float max_x, max_y, left_x, left_y, right_y; 
		int pp, side, left, right;
		int sqLen = squares.size();
		for (int nn = 0; nn < min; nn ++) { // Iterate the required peaks number
			pp = peaksVals.posmax();
			side = peaksPos.get(pp);
			max_x = peaksVals.argmax();
			max_y =  peaksVals.max();
			left = ((side-1) % sqLen);
			right = ((side+1) % sqLen);
			if (squares.vals[left] > squares.vals[right]) {
				left_x = squares.x[left];
				left_y = squares.vals[left];
				point = interpolate(left_y, max_y, left_x);
			} else {
				left_x = max_x;
				left_y = max_y;
				right_y = squares.vals[right];
				point = interpolate(left_y, right_y, left_x);
			}
			out.append(point[0], point[1]);
			peaksVals.vals[pp] = (float) 0;
		}	

		return out;
	}	
	
	/**
	 * Sweeps one sine from bin 3 to just under bin 4 in 1000 steps and logs the frequency error of
	 * the strongest interpolated peak.
	 */
	public static void test () {
		float fsamp = 22050;
		// With nSignalPartials 1, only the first amplitude and partial are used.
		int nSignalPartials = 1;
		float [] A      = {1, 0.7f, 0.7f, 0.5f, 0.5f};
		int [] partials = {1, 2, 3, 4, 5};
		int N = 2048;
		int samplesPerBin = 30;
		boolean inputIsReal = true;
		int nIter = 1000;
		
		GraficoL errFreq = new GraficoL();
		GraficoL errPow = new GraficoL();
		GraficoL fff = new GraficoL();
		
		float fbin = fsamp / N;
		HanningInterpolator interp = new HanningInterpolator(fsamp, N, samplesPerBin, inputIsReal); 
		for (int iter = 0; iter < nIter; iter ++) {
			float offset = iter / (float) nIter;
			// offset runs 0, 0.001, … 0.999, so f = fbin * (3 + offset).
			float f = fbin * (3 + offset);
			Grafico x = Grafico.constant(N, 0);
			for (int h = 0; h < nSignalPartials; h++)
				x.add (Grafico.sine(f * partials [h], fsamp, N).mul(
						A[h]));		
			GraficoL peaksN = interp.getInterpolatedFrequencyPeaks(x.vals, 1).peaks;
			// The error is in bins: an estimate 0.1 bin high gives 0.1, about 1.08 Hz at these
			// settings.
			errFreq.append(offset, (peaksN.x.get(0) - f) / fbin);
			// The dB distance between the found power and (A[0]/4)^2.
			errPow.append(offset, (float)(
					Math.abs(Math.log10(peaksN.vals.get(0)) - 2 * Math.log10(A[0] / 4.0)) * 10)  );
		}
		Log.d("HanningInterpolator", "Average abs error: " 
			+ Float.toString (errFreq.abs().mean()) + " bins");
		Log.d("HanningInterpolator", "Maximum abs error: " 
			+ Float.toString (errFreq.max()) + " bins = " 
			+ Float.toString (errFreq.max()*fbin) + " Hz");

	}
}
