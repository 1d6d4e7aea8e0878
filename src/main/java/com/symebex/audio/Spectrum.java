package com.symebex.audio;

import android.util.Log;

import com.symebex.graphics.Grafico;
import com.symebex.graphics.Point;
import com.symebex.utils.Numpi;

import java.util.Arrays;

/**
 * x holds ascending frequencies and vals the levels at them.
 */
public class Spectrum extends Grafico {

	private final static String LOG_ID = "Spectrum";
	private final static float HARMONIC_TEST_TOLERANCE_SEMITONE = 0.5f;	
	private final static float MIN_DEPTH = 10;
	private final static int MIN_N_HARMONICS = 2;
	private final static int N_PEAKS = 6;
	// For a fundamental, power of second harmonic cannot drop more than 10dB
	private final static int MAX_HARMONIC_POWER_DROP_DB = 10;

	
	public Spectrum(float[] xx, float[] yy) {
		super(xx, yy);
	}
	
	public Spectrum(int N) {
		super(N);
	}
	
	public static Spectrum newZeroWithDomainSetTo(float[] x) {
		int N = x.length;
		return new Spectrum(x, new float[N]);
	}

	/**
	 * Returns (frequency, level) of the peak with the most harmonics, or (-1, 0) when no pitch is
	 * found.
	 */
	public Point detectPitch() {	
		boolean frequencyOutOfRange;
		float threshold;
		Grafico mainPeaks;
		float[] noHarmonics;
		float[] max = new float[1];
		int[] argmax = new int[1];
		float out;
		Point result;
		
		// Look for the highest peak (or local max)
		Triplet highest = maxPoint_pos();	
		// Filter out peaks outside the detectable band
		frequencyOutOfRange = highest.x > 2200f | highest.x < 80.08f;
		if (frequencyOutOfRange) {
			Log.d(LOG_ID, "detectPitch() returns 0: highest peak out of band");
			result = new Point(-1f, 0f);
		}
		else {
			// Filter out peaks with low depth
			if (peakDepth(highest.p) < MIN_DEPTH) {
				Log.d(LOG_ID, "detectPitch() returns 0: highest peak not deep enough");
				result = new Point(-1f, 0f);			
			}
			else {
				// Look for the highest peaks on the data to the left and right of the highest
				float minFreq = (highest.x / 2f) - 50f;
				if (minFreq < 80.08f) minFreq = 80.08f;
				float maxFreq = 4f * highest.x + 200f;
				mainPeaks = mainPeaks_domain(N_PEAKS, minFreq, maxFreq);
				mainPeaks = mainPeaks.sortAscByX();
				int N = mainPeaks.size();
				// The top two peaks by frequency cannot have two higher harmonics, so they are
				// never candidates. Fewer than four peaks means no pitch.
				int nCandidates = N - MIN_N_HARMONICS;
				
				if (nCandidates < MIN_N_HARMONICS) {
					Log.d(LOG_ID, "pitch() returns 0: too few harmonics candidates were found");
					result = new Point(-1f, 0f);
				}
				else {
					noHarmonics = new float[nCandidates];
					// Candidates more than 10 below the highest level are not counted.
					threshold = highest.y - MAX_HARMONIC_POWER_DROP_DB;				
					// Count number of harmonics of each peak
					final float borderLimit = Frequencies.borders.length - 1.5f;
					final float freqMin = 80.08f;
					final float freqMax = 1016.71f;
					for (int nn = 0; nn < nCandidates; nn ++) {
						// If peak not within permitted frequencies
						if (!(mainPeaks.x[nn] >= freqMin & mainPeaks.x[nn] <= freqMax))
							continue;
						// If peak height less than the maximum peak height minus threshold (about -10dB)
						if (mainPeaks.vals[nn] >= threshold) {			 
							// Only higher-frequency peaks are counted as harmonics of peak nn.
							for (int jj = nn+1; jj < N; jj ++) {
								if (harmonicTest_2(mainPeaks.x[jj], mainPeaks.x[nn]))
									noHarmonics[nn]++;
							}
						}
					}
					Numpi.max(noHarmonics, max, argmax);
					// Do result details
					if (max[0] >= MIN_N_HARMONICS) {
						out = mainPeaks.x[argmax[0]];
						Log.d(LOG_ID, "detectPitch() returns " + Float.toString(out));
						result = new Point(out, mainPeaks.vals[argmax[0]]);
					}
					else {
						Log.d(LOG_ID, "detectPitch() returns 0: not enough harmonics were found");					
						result = new Point(-1f, 0f);
					}				
				}					
			}
		}
		return result;
	}
	
	
	private static boolean harmonicTest(float f1, float f2) 
	{			
		float error;
		boolean out;
		
		error = (f1 - f2) % 12f;
		out = error > 12f - HARMONIC_TEST_TOLERANCE_SEMITONE || error < HARMONIC_TEST_TOLERANCE_SEMITONE;
		return out;
	}
	

	/**
	 * Tolerance grows 10 Hz per harmonic number. E.g. 440 and 1325: round = 3, |1320 - 1325| = 5 <
	 * 30, so true.
	 */
	private static boolean harmonicTest_2(float f1, float f2) {
	     //Return true if the higher frequency is close to an integer multiple of the lower one.
		boolean out = true;
		int T = 10;
		float round;

		if (f1 <= f2) {
	      round = (float) Math.round(f2/f1);
	      // If not too different  f1 and round(f2/f1)*f1
	      if (!(Math.abs(round * f1 - f2) < T * round)) out = false;
		}
	  else {
	     round = (float) Math.round(f1/f2);
	     // If not too different  f2 and round(f1/f2)*f2
	      if (!(Math.abs(round * f2 - f1) < T * round)) out = false;
		}
		return out;
	}

	
	
	/**
	 * Looks for a single maximum peak
	 * @return The position, value and index of the first highest point
	 */
	private Triplet maxPoint_pos() {

		// Strict > keeps the first index on ties.
		float max = vals[0];
		float arg = x[0];
		int argpos = 0;
		for (int nn = 1; nn < vals.length; nn ++) {
			if (vals[nn] > max) {
				max = vals[nn];
				arg = x[nn];
				argpos = nn;
			}
		}
		return new Triplet(arg, max, argpos);
	}
	
	
	/**
	 * Walks left from nn while the values keep decreasing
	 * @param nn Index to start from
	 * @return The first point where the values stop decreasing, or the first vertex
	 */
	private Triplet nextDip_left(int nn)
	{	
		while (true) 
		{
			if (!(nn - 1 >= 0)) 
				{nn = 0; break;}
			else if (!(vals[nn - 1] < vals[nn])) 
				{break;}
			nn--;
		}
		return new Triplet(x[nn], vals[nn], nn);
	}

	
	/**
	 * Walks right from nn while the values keep decreasing
	 * @param nn Index to start from
	 * @return The first point where the values stop decreasing, or the last vertex
	 */
	private Triplet nextDip_right(int nn)
	{	
		int N = vals.length;
		while (true) 
		{
			if (!(nn + 1 < N)) 
				{nn = N - 1; break;}
			else if (!(vals[nn + 1] < vals[nn])) 
				{break;}
			nn++;
		}
		return new Triplet(x[nn], vals[nn], nn);
	}
		
	
	/**
	 * Search for a point a dip to the left and a dip to the right 
	 * to decide what is the height of this peak (the smaller of the two depths)
	 * @param pos Index of the peak
	 * @return
	 */
	private float peakDepth(int pos) {
		
		float hp, hd2, hd1, depth1, depth2, depth;
		
		hp = vals[pos];
		// Starting from the neighbours makes the edge cases safe: -1 clamps to 0 and vals.length
		// clamps to the last index.
		Triplet p = nextDip_left(pos - 1);			
		hd2 = p.y;
		depth1 = hp - hd2;
		p = nextDip_right(pos + 1);			
		hd1 = p.y;
		depth2 = hp - hd1;
		// The shallower side decides the depth, so a peak on a slope counts as shallow.
		if (!(depth1 < depth2)) 
			depth = depth2;
		else 
			depth = depth1;
		return depth;
	}
	
	
	/**
	 * Returns the noPeaks main peaks between xmin and xmax
	 * If there are not so many peaks then it returns less
	 * WARNING: expects x to be from min to max
	 * @param noPeaks The number of peaks from the strongest to be located
	 * @param xmin Lower limit (inclusive) of the range of peaks to be searched
	 * @param xmax Upper limit (not inclusive) of the range of peaks to be searched
	 * @return The main peaks
	 */
	private Grafico mainPeaks_domain(int noPeaks, float xmin, float xmax)
	{
		int nn, argmin, kk;
		float[] peakX, peakY;
		int[] peakPos;
		int start, end;
		float min;

		// Initialize indices, peaks and positions
		peakX = new float[noPeaks];
		peakY = new float[noPeaks];
		peakPos = new int[noPeaks];
		argmin = 0;
		min = Float.NEGATIVE_INFINITY;
		for (nn = 0; nn < noPeaks; nn++) {
			peakX[nn] = 0f;
			peakY[nn] = Float.NEGATIVE_INFINITY;
			peakPos[nn] = 0;		
		}				
		
		//Search only for peaks between min inclusive and max as not inclusive
		for (nn = 0; x[nn] < xmin; nn ++);
		start = nn;		
		while (x[nn] < xmax) {
			nn ++;
			if (nn == x.length)
				break;
		}
		
		end = nn;
		// DEBUG
		Log.d("VoiceTest", "search interval: " + x[start + 1] + " - " + x[end - 1]);
		
		// Only strict local maxima with both neighbours inside the window are peaks.
		for (nn = start + 1; nn < end - 1; nn ++) {
			// min is the lowest kept height and argmin its slot; a new peak overwrites that slot.
			if (vals[nn] > min && vals[nn] > vals[nn - 1] && vals[nn] > vals[nn + 1]) {
				// Remember peak and its position
				peakX[argmin] = x[nn];  				
				peakY[argmin] = vals[nn];
				peakPos[argmin] = nn;
				min = vals[nn];
				// Search for new min
				for (kk = 0; kk < noPeaks; kk ++) {
					if (peakY[kk] < min) {
						min = peakY[kk];
						argmin = kk;						
					}				
				}
			}			
		}
		
		// Get maximum position = number of non zeros
		for (nn = 0; nn < noPeaks; nn ++) {
			if (peakPos[nn] == 0) {
				if (nn == 0) {
					peakX = peakY = null;
				}
				else {
					peakX = Arrays.copyOfRange(peakX, 0, nn);
					peakY = Arrays.copyOfRange(peakY, 0, nn);
				}
				break;
			}
		}			
		Log.d("VoiceTest", "Found peaks at x=" + Arrays.toString(peakX));
		return new Grafico(peakX, peakY);
	}
	
}
