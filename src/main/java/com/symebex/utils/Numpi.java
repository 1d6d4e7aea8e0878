/*
 * Static array helpers over float, int and String arrays: builders for filled and stepped arrays,
 * elementwise arithmetic and comparisons, whole-array statistics, index searches returning index
 * lists, and simple signal routines such as convolution, decimation, moving windows and peak
 * picking. The class has no fields, so calls share no state. Most elementwise methods loop over
 * the first input's length, write into a caller-supplied out array and return that same out, which
 * lets calls nest and lets out be one of the inputs. The uniqueness and list-membership helpers
 * delegate each membership test to NumpiL.belongsTo.
 */
package com.symebex.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

// Tries to mimic Numpy syntax / methods.

public class Numpi {
	
	/**
	 * Returns boxed Float objects, each NaN, for callers that need an object array, for example to
	 * mark slots not yet filled.
	 */
	public static Float[] NaNs(int N) {
		Float[] out = new Float[N];
		for (int nn=0; nn<N; nn++) {
			out[nn] = Float.NaN;
		}
		return out;
	}
	
	public static float[] ones(int N) {
		float[] out = new float[N];
		for (int nn=0; nn<N; nn++) {
			out[nn] = 1;
		}
		return out;
	}

	public static float[] constants(float k, int N) {
		float[] out = new float[N];
		for (int nn=0; nn<N; nn++) {
			out[nn] = k;
		}
		return out;
	}
	
	public static float[] neginfs(int N) {
		float[] out = new float[N];
		for (int nn=0; nn<N; nn++) {
			out[nn] = Float.NEGATIVE_INFINITY;
		}
		return out;
	}

	public static float[] posinfs(int N) {
		float[] out = new float[N];
		for (int nn=0; nn<N; nn++) {
			out[nn] = Float.POSITIVE_INFINITY;
		}
		return out;
	}
	
	
	/**
	 * Length is floor((stop-start)/step)+1, so stop is included when it lies on the grid: start 0,
	 * stop 1, step 0.25 gives 5 values 0, 0.25, 0.5, 0.75, 1. Values come from repeated addition,
	 * so later entries carry accumulated float rounding. Overloads are chosen by argument types:
	 * an int literal in the third position selects the count-based version below instead.
	 */
	public static float[] range(float start, float stop, float step) {
		int N = (int)Math.floor((stop-start)/step)+1;
		float[] out = new float[N];
		float s = start;
		for (int nn=0; nn<N; nn++) {
			out[nn] = s;
			s += step;
		}
		return out;
	}

	/**
	 * Step is (stop-start)/(N-1), so both ends are included: 0, 1, N=5 gives step 0.25. With N=1
	 * the step divides by zero, but the single output is still start.
	 */
	public static float[] range(float start, float stop, int N) {
		float step = (stop-start)/(N-1);
		float[] out = new float[N];
		float s = start;
		for (int nn=0; nn<N; nn++) {
			out[nn] = s;
			s += step;
		}
		return out;
	}

	/**
	 * Count-based variant: exactly N values beginning at start, with no stop bound.
	 */
	public static float[] range(float start, int N, float step) {
		float[] out = new float[N];
		float s = start;
		for (int nn=0; nn<N; nn++) {
			out[nn] = s;
			s += step;
		}
		return out;
	}
	

	
	public static int[] range(int start, int N, int step) {
		int[] out = new int[N];
		int s = start;
		for (int nn=0; nn<N; nn++) {
			out[nn] = s;
			s += step;
		}
		return out;
	}
	
	/**
	 * Gaussian noise with zero mean and variance noisePower, so each sample is a standard normal
	 * scaled by sqrt(noisePower). Passing -1 as noisePower switches to the dB argument: -20 dB
	 * gives 10^(-2) = 0.01, so a standard deviation of 0.1. A new unseeded Random is made on each
	 * call, so repeated calls give different sequences.
	 */
	public static float[] awgn(int N, float noisePower, float noisePowerDB) {
		
		float[] out 		= new float[N];
		if (noisePower ==-1) {
			noisePower 		= (float)Math.pow(10, noisePowerDB/10); 
		}
		Random r    		= new Random();
		for (int nn=0; nn<N; nn++) {
			out[nn] = (float)(r.nextGaussian() * Math.sqrt(noisePower));  
		}
		
		return out;
	}

	
	// ============= Conversions to ArrayLists  =============
	
	public static ArrayList<Float> toArrayList(float[] a) {
		// Each primitive is boxed in order, and the list is presized to the array length to avoid
		// regrowth.
		final int N = a.length;
		ArrayList<Float> out = new ArrayList<Float>(N);
		for (int nn=0; nn<N; nn++) {
			out.add(a[nn]);
		}
		return out;
	}
	
	public static ArrayList<Integer> toArrayList(int[] a) {
		final int N = a.length;
		ArrayList<Integer> out = new ArrayList<Integer>(N);
		for (int nn=0; nn<N; nn++) {
			out.add(a[nn]);
		}
		return out;
	}
	
	public static ArrayList<String> toArrayList(String[] a) {
		final int N = a.length;
		ArrayList<String> out = new ArrayList<String>(N);
		for (int nn=0; nn<N; nn++) {
			out.add(a[nn]);
		}
		return out;
	}
	
	
	
	// ============= Rewrite values =============
	
	public static void writeAtIndex(float[] a, int i, float newval) {
		a[i] = newval;
	}
	
	public static void writeAtIndex(String[] a, int i, String newval) {
		a[i] = newval;
	}
	
	/**
	 * The loop runs over newvals, so i must hold at least newvals.length entries. Each entry is an
	 * index into a, and later duplicates overwrite earlier ones.
	 */
	public static void writeAtIndexes(float[] a, ArrayList<Integer> i, float[] newvals) {
		final int N = newvals.length;
		for (int jj=0; jj<N; jj++) {
			a[(int)i.get(jj)] = newvals[jj];
		}
	}
	
	public static void writeAtIndexes(String[] a, ArrayList<Integer> i, String[] newvals) {
		final int N = newvals.length;
		for (int jj=0; jj<N; jj++) {
			a[(int)i.get(jj)] = newvals[jj];
		}
	}
	


	
	
	
	
	// ============= Direct operations =============
	
	public static float[] sin(float[] x, float[] out) {
		// out must be at least as long as x; out may be x itself for an in-place update.
		int jj=0;
		for (float f : x) {
			out[jj++] = (float) Math.sin(f);
		}
		return out;
	}

	public static float[] cos(float[] x, float[] out) {
		int jj=0;
		for (float f : x) {
			out[jj++] = (float) Math.cos(f);
		}
		return out;
	}
	
	public static float[] square(float[] a, float[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			out[nn] = a[nn] * a[nn];
		}
		return out;
	}
	
	public static float[] abs(float[] a, float[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			out[nn] = Math.abs(a[nn]);
		}
		return out;
	}
	
	public static int[] abs(int[] a, int[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			out[nn] = Math.abs(a[nn]);
		}
		return out;
	}
	
	/**
	 * Amplitude to decibels as 20*log10, so 0.1 maps to -20. Zero and negative inputs map to
	 * negative infinity instead of NaN.
	 */
	public static float[] db(float[] a, float[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			if (a[nn]>0) {
				out[nn] = (float)(20*Math.log10(a[nn]));				
			}
			else {
				out[nn] = Float.NEGATIVE_INFINITY;
			}
		}
		return out;
	}
	
	/**
	 * Power to decibels as 10*log10, so 0.01 maps to -20. Zero and negative inputs map to negative
	 * infinity.
	 */
	public static float[] Log_x10(float[] a, float[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			if (a[nn]>0) {
				out[nn] = (float)(10*Math.log10(a[nn]));				
			}
			else {
				out[nn] = Float.NEGATIVE_INFINITY;
			}
		}
		return out;
	}
	
	public static float[] invert(float[] a, float[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			// A zero element yields an infinity, not an exception, under float division.
			out[nn] = 1.0f/a[nn];
		}
		return out;
	}
	
	public static float[] invertSign(float[] a, float[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			out[nn] = -a[nn];
		}
		return out;
	}
	
	public static float[] diffN(float[] a, int N, float[] out) {
		// fills a.length-N elements
		final int L = a.length-N;
		for (int nn=0; nn<L; nn++) {
			out[nn] = a[nn+N] - a[nn];
		}
		return out;
	}
	
	public static float[] ratioN(float[] a, int N, float[] out) {
		// fills a.length-N elements
		final int L = a.length-N;
		for (int nn=0; nn<L; nn++) {
			out[nn] = a[nn+N] / a[nn];
		}
		return out;
	}
	
	public static float[] diff(float[] a, float[] out) {
		// First differences: [1,4,9] gives [3,5].
		return diffN(a, 1, out);
	}
	
	public static float[] sqrt(float[] a, float[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			out[nn] = (float)Math.sqrt(a[nn]);
		}
		return out;
	}

	// in-place + constant
	public static float[] add(float[] a, float s, float[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			out[nn] = a[nn] + s;
		}
		return out;
	}

	public static int[] add(int[] a, int s, int[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			out[nn] = a[nn] + s;
		}
		return out;
	}

	// in-place - constant
	public static float[] sub(float[] a, float s, float[] out) {
		// Subtraction reuses add with the negated constant.
		return add(a, -s, out);
	}
	
	public static int[] sub(int[] a, int s, int[] out) {
		return add(a, -s, out);
	}
	

	// in-place * constant
	public static float[] mul(float[] a, float s, float[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			out[nn] = a[nn] * s;
		}
		return out;
	}
	
	public static float[] mul(int[] a, float s, float[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			out[nn] = a[nn] * s;
		}
		return out;
	}


	
	// in-place / constant
	public static float[] div(float[] a, float s, float[] out) {
		// Division multiplies by the reciprocal, so s = 0 scales every element by infinity.
		return mul(a, 1.0f/s, out);
	}
	
	public static float[] div(int[] a, float s, float[] out) {
		return mul(a, 1.0f/s, out);
	}
	
	// in-place error = a - s
	public static float[] errorAbs(float[] a, float s, float[] out) {
		// sub writes a-s into out, and abs then reads and rewrites that same out, so out may alias
		// a.
		return abs(sub(a, s, out), out);
	}
	
	public static float[] errorRel(float[] a, float s, float[] out) {
		// Relative error (a-s)/s, computed in two passes through out.
		return div(sub(a, s, out), s, out);
	}
	
	// in-place comparison with constant (-1 if a<s, 0 if a==s, 1 if a>s)
	public static float[] compareTo(float[] a, float s, float[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			// Float.compareTo gives the sign of the comparison, and unlike the primitive operators
			// it orders -0.0 below 0.0 and treats NaN as equal to itself and greater than every
			// other value.
			out[nn] = Float.valueOf(a[nn]).compareTo(Float.valueOf(s));
		}
		return out;
	}
	
	public static float[] maximum(float[] a, float s, float[] out) {
		final int N = a.length;
		for (int jj=0; jj<N; jj++) {
			out[jj] = Math.max(a[jj], s);
		}
		return out;
	}

	public static float[] minimum(float[] a, float s, float[] out) {
		final int N = a.length;
		for (int jj=0; jj<N; jj++) {
			out[jj] = Math.min(a[jj], s);
		}
		return out;
	}

	// in-place comparisons with constant (ret boolean array, checks a<s / a>s / a==s)
	public static boolean[] isSmallerThan(float[] a, float s, boolean[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			out[nn] = a[nn] < s;
		}
		return out;
	}
	
	public static boolean[] isSmallerThan(int[] a, int s, boolean[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			out[nn] = a[nn] < s;
		}
		return out;
	}
	
	public static boolean[] isGreaterThan(float[] a, float s, boolean[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			out[nn] = a[nn] > s;
		}
		return out;
	}
	
	public static boolean[] isEqualTo(float[] a, float s, boolean[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			out[nn] = a[nn] == s;
		}
		return out;
	}
	
	public static float[] pow(float base, float[] esponenti, float[] out) {
		final int N = esponenti.length;
		for (int nn=0; nn<N; nn++) {
			out[nn] = (float)Math.pow(base, esponenti[nn]);
		}
		return out;
	}
	
	public static float[] pow(float[] basi, float esponente, float[] out) {
		final int N = basi.length;
		for (int nn=0; nn<N; nn++) {
			out[nn] = (float)Math.pow(basi[nn], esponente);
		}
		return out;
	}
	
	public static float[] makeSumOfSquares_x(float[] a, float x, float[] out) {
		// Scales a so its sum of squares becomes x. For a = [3,4] (sum 25) and x = 100 the factor
		// is 2, giving [6,8] with sum 100. An all-zero a gives an infinite factor.
		return mul(a, (float)Math.sqrt(x/sumOfSquares(a)), out);
	}
	
	public static float[] makeMeanOfSquares_x(float[] a, float x, float[] out) {
		// Scales a so its mean of squares becomes x. For a = [3,4] and x = 50 the factor is
		// sqrt(50*2/25) = 2, giving [6,8] whose squares average 50.
		return mul(a, (float)Math.sqrt(x*a.length/sumOfSquares(a)), out);
	}
	
	// =============  
	// =============  ELEMENTWISE OPERATION WITH OTHER ARRAY
	// ============= 
	
	public static float[] add(float[] a, float[] b, float[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			out[nn] = a[nn] + b[nn];
		}
		return out;
	}

	// in-place - elementwise
	public static float[] sub(float[] a, float[] b, float[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			out[nn] = a[nn] - b[nn];
		}
		return out;
	}
	

	// in-place * elementwise
	public static float[] mul(float[] a, float[] b, float[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			out[nn] = a[nn] * b[nn];
		}
		return out;
	}

	
	// in-place / elementwise
	public static float[] div(float[] a, float[] b, float[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			out[nn] = a[nn] / b[nn];
		}
		return out;
	}

	
	// in-place error = a - b
	public static float[] errorAbs(float[] a, float[] b, float[] out) {
		// Same aliasing pattern as the constant version: the difference goes into out and is made
		// absolute in place.
		return abs(sub(a, b, out), out);
	}
	
	public static float[] errorRel(float[] a, float[] b, float[] out) {
		// b is read again after sub has written into out, so out should not be the same array as
		// b.
		return div(sub(a, b, out), b, out);
	}
	
	// in-place elementwise comparison (-1 if a<b, 0 if a==b, 1 if a>b)
	public static float[] compareTo(float[] a, float[] b, float[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			// Same Float.compareTo ordering as the constant version, applied pairwise.
			out[nn] = Float.valueOf(a[nn]).compareTo(Float.valueOf(b[nn]));
		}
		return out;
	}
	
	public static float[] maximum(float[] a, float[] s, float[] out) {
		final int N = a.length;
		for (int jj=0; jj<N; jj++) {
			out[jj] = Math.max(a[jj], s[jj]);
		}
		return out;
	}

	public static float[] minimum(float[] a, float[] s, float[] out) {
		final int N = a.length;
		for (int jj=0; jj<N; jj++) {
			out[jj] = Math.min(a[jj], s[jj]);
		}
		return out;
	}

	// in-place elementwise comparisons (ret boolean array, checks a<b / a>b / a==b)
	public static boolean[] isSmallerThan(float[] a, float[] b, boolean[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			out[nn] = a[nn] < b[nn];
		}
		return out;
	}
	
	public static boolean[] isGreaterThan(float[] a, float[] b, boolean[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			out[nn] = a[nn] > b[nn];
		}
		return out;
	}
	
	public static boolean[] isEqualTo(float[] a, float[] b, boolean[] out) {
		final int N = a.length;
		for (int nn=0; nn<N; nn++) {
			out[nn] = a[nn] == b[nn];
		}
		return out;
	}
	
	
	// ============= digital signal processing  =============
	
	public static float[] movingAverage(float[] a, int N, float[] out) {
		// Window ending at jj-1 covers a[jj-N] to a[jj-1]. For a = [1,2,3,4] and N=2, out[1..3]
		// become 1.5, 2.5, 3.5, while out[0] to out[N-2] are left untouched.
		final int L = a.length;
		for (int jj=N; jj<=L; jj++) {
			out[jj-1] = mean(a, jj-N, jj);
		}
		return out;
	}

	/**
	 * Same windowing as movingAverage, without the division by N.
	 */
	public static float[] movingSum(float[] a, int N, float[] out) {
		final int L = a.length;
		for (int jj=N; jj<=L; jj++) {
			out[jj-1] = sum(a, jj-N, jj);
		}
		return out;
	}
	
	
	/**
	 * Returns an approximate common divisor of two floats, or -1 once the candidate divisor drops
	 * below minGCD. Larger value first: if a < b the arguments are swapped by recursion. b is
	 * accepted when a/b is within 0.1 of a whole number on either side; for a=1, b=0.33 the ratio
	 * 3.03 accepts 0.33. Otherwise it recurses on (a, a%b): a=1, b=0.4 gives ratio 2.5, then b
	 * near 0.2, ratio near 5, accepted.
	 */
	public static float approximateGCD(float a, float b, float minGCD) {
		if (a < b) {
			b = approximateGCD(b, a, minGCD);
		}
		else {
			if (b < minGCD) {
				// -1 is the failure signal, passed back up through every recursion level.
				b = -1.0f;
			}
			else {
				float ratio = a/b;
				// b is kept when a/b is close to an integer
				if (!((ratio % 1) < 0.1 || (ratio % 1) > 0.9)) {
					b = approximateGCD(a, a%b, minGCD);					
				}
			}
		}
		return b;
	}
	
	
	// ============= global stats of full array =============
	
	public static float sum(float[] a) {
		float out = 0;
		for (float s : a) {
			out += s;
		}
		return out;
	}
	
	public static float mean(float[] a) {
		return sum(a)/a.length;
	}
	
	public static float meanOfNonInf(float[] a) {
		float out = 0;
		float N   = 0;
		// Both infinities are skipped, but NaN passes the test and makes the result NaN. If no
		// finite elements remain, the result is 0/0, which is NaN.
		for (float s : a) {
			if (s != Float.POSITIVE_INFINITY && 
				s != Float.NEGATIVE_INFINITY) {
					
				out += s;
				N++;
			}
		}
		return out/N;
	}
	
	public static float medianNOdd(float[] a) { // a.length must be odd
		// Sorts the caller's array in place as a side effect. [5,1,3] becomes [1,3,5] and returns
		// index 1, which holds 3.
		Arrays.sort(a);
		return a[(a.length-1)/2];
	}
	
	public static float medianNEven(float[] a) { // a.length must be even
		// Also sorts in place. [4,1,3,2] becomes [1,2,3,4], m=2, and the result is (2+3)/2 = 2.5.
		Arrays.sort(a);
		int m = a.length/2;
		return 0.5f * (a[m-1]+a[m]);
	}
	
	public static float sumOfDifferences(float[] a) {
		float p = 0;
		final int N = a.length;
		// The terms telescope to a[N-1]-a[0] up to rounding: [1,4,9] gives 3+5 = 8.
		for (int nn=1; nn<N; nn++) {
			p += (a[nn]-a[nn-1]);
		}
		return p;
	}
	
	public static float sumOfSquares(float[] a) {
		float p = 0;
		for (float s : a) {
			p += (s*s);
		}
		return p;
	}
	
	public static float sum(float[] a, int start, int stop) {
		float out = 0;
		// Half-open range: start is included and stop is excluded.
		for (int nn=start; nn<stop; nn++) {
			out += a[nn];
		}
		return out;
	}
	
	public static float mean(float[] a, int start, int stop) {
		// start == stop gives 0/0, which is NaN.
		return sum(a, start, stop)/(stop-start);
	}
	
	public static float log2(float f) {
		// Change of base through log10: 8 gives 3.
		return (float)(Math.log10(f) / Math.log10(2));
	}

	public static float Log_x10(float f) {
		return (f>0) ? (float)(10*Math.log10(f)) : Float.valueOf(Float.NEGATIVE_INFINITY);
	}
	
	public static float max(float[] a) {
		// Seeded with a[0], so an empty array throws ArrayIndexOutOfBoundsException. The loop
		// revisits a[0], which is harmless. A NaN in a[0] is never replaced, since comparisons
		// against it are false.
		float out = a[0];
		for (float s : a) {
			if (s > out) {
				out = s;
			}
		}
		return out;
	}
	
	public static int max(int[] a) {
		int out = a[0];
		for (int s : a) {
			if (s > out) {
				out = s;
			}
		}
		return out;
	}
	
	/**
	 * Results come back through single-slot arrays max[0] and argmax[0]. Strict > keeps the first
	 * index among equal maxima.
	 */
	public static void max(float[] a, float[] max, int[] argmax) {
		float mm = a[0];
		int arg  = 0;
		for (int nn=1; nn<a.length; nn++) {
			if (a[nn] > mm) {
				mm = a[nn];
				arg= nn;
			}
		}
		max[0] = mm;
		argmax[0] = arg;
	}
	
	public static float min(float[] a) {
		float out = a[0];
		for (float s : a) {
			if (s < out) {
				out = s;
			}
		}
		return out;
	}
	
	public static ArrayList<Integer> allPosmin(float[] a) {
		// Every index holding the minimum, found by exact equality, in ascending order.
		float min = min(a);
		return findEqualTo(a, min);
	}

	
	public static int min(int[] a) {
		int out = a[0];
		for (int s : a) {
			if (s < out) {
				out = s;
			}
		}
		return out;
	}
	
	/**
	 * Strict > keeps the earliest index when the maximum repeats: [2,7,7] gives 1.
	 */
	public static int posmax(float[] a) {
		float  max = a[0];
		int    out = 0;
		final int N = a.length;
		for (int nn=1; nn<N; nn++) {
			if (a[nn] > max) {
				max = a[nn];
				out = nn;
			}
		}
		return out;
	}

	public static int posmax(int[] a) {
		float  max = a[0];
		int    out = 0;
		final int N = a.length;
		for (int nn=1; nn<N; nn++) {
			if (a[nn] > max) {
				max = a[nn];
				out = nn;
			}
		}
		return out;
	}
	
	/**
	 * Strict < keeps the earliest index of a repeated minimum.
	 */
	public static int posmin(float[] a) {
		float  max = a[0];
		int    out = 0;
		final int N = a.length;
		for (int nn=1; nn<N; nn++) {
			if (a[nn] < max) {
				max = a[nn];
				out = nn;
			}
		}
		return out;
	}

	public static int posmin(int[] a) {
		float  max = a[0];
		int    out = 0;
		final int N = a.length;
		for (int nn=1; nn<N; nn++) {
			if (a[nn] < max) {
				max = a[nn];
				out = nn;
			}
		}
		return out;
	}

	public static float last(float[] a) {
		return a[a.length-1];
	}
	
	public static float lastButN(float[] a, int N) {
		// N counts back from the end, so N=0 returns the last element.
		return a[a.length-1-N];
	}

	public static float maxminDiff(float[] a) {
		return max(a) - min(a);
	}
	
	/**
	 * Returns the value, not its index. On ties the earliest element wins, because only a strictly
	 * smaller distance replaces it.
	 */
	public static int closestTo(int[] a, int s) {
		final int N = a.length;
		int closest = a[0];
		int minDiff = Math.abs(a[0]-s);
		for (int nn=1; nn<N; nn++) {
			final int diff = Math.abs(a[nn]-s);
			if (diff < minDiff) {
				minDiff = diff;
				closest = a[nn];
			}
		}
		return closest;
	}
	
	
	public static float closestTo(float[] a, float s) {
		final int N = a.length;
		float closest = a[0];
		float minDiff = Math.abs(a[0]-s);
		for (int nn=1; nn<N; nn++) {
			final float diff = Math.abs(a[nn]-s);
			if (diff < minDiff) {
				minDiff = diff;
				closest = a[nn];
			}
		}
		return closest;
	}

	/**
	 * Builds the distance array |e-s| and returns the index of its first minimum. For a=[1,5,9]
	 * and s=6 the distances are [5,1,3], giving 1.
	 */
	public static int argClosestTo(int[] a, int s) {
		int nn=0;
		final int N = a.length;
		int[] b = new int[N];
		for (int e : a) {
			b[nn++] = Math.abs(e -s);
		}
		return posmin(b);
	}

	
	public static int argClosestTo(float[] a, float s) {
		int nn=0;
		final int N = a.length;
		float[] b = new float[N];
		for (float e : a) {
			b[nn++] = Math.abs(e -s);
		}
		return posmin(b);
	}

	public static int posOfClosestTo(int[] a, int s) {
		int nn=0;
		final int N = a.length;
		int[] b = new int[N];
		for (int e : a) {
			b[nn++] = Math.abs(e -s);
		}
		return posmin(b);
	}
	
	// ============= signal processing  =============
	
	public static ArrayList<Integer> findPeaks(float[] a) {
		// Strict local maxima only, and the endpoints are never tested. A flat top such as
		// [1,3,3,1] produces no peak.
		ArrayList<Integer> out = new ArrayList<Integer>();
		final int N = a.length;
		
		for (int jj=1; jj<N-1; jj++) {
			if (a[jj]>a[jj-1] && a[jj]>a[jj+1]) {
				out.add(jj);
			}
		}
		return out;
	}

	/**
	 * Keeps up to nPeaks slots, starting at value -infinity and index -1, holding the highest
	 * peaks whose valleys fall at least depth on both sides. curMinPeak and curMinPeakPos track
	 * the weakest slot, which is the one a new qualifying peak replaces. The result lists indexes
	 * in slot order, not sorted by position or height. For [0,5,0] with nPeaks 1 and depth 3,
	 * index 1 is kept.
	 */
	public static ArrayList<Integer> findDeepestPeaks(float[] samples, int nPeaks, float depth) {
		ArrayList<Integer> out = new ArrayList<Integer>();
		float[] vals = new float[nPeaks];
		int[]    ix  = new int[nPeaks];
		for (int nn=0; nn<nPeaks; nn++) {
			vals[nn] = Float.NEGATIVE_INFINITY;
			ix[nn]   = -1;
		}
		float curMinPeak    	= Float.NEGATIVE_INFINITY;
		int   curMinPeakPos 	= 0;
		final int L         	= samples.length;
	
		for (int nn=1; nn<L-1; nn++) {
			// A peak must strictly beat the weakest kept value, so one equal to it does not
			// displace it.
			if (samples[nn]>curMinPeak && 
				samples[nn]>samples[nn-1] && samples[nn]>samples[nn+1]) {
				// Left side valley wide enough
				int jj = nn-1;
				boolean okLeft = false;
				// Walks left while the signal keeps falling away from the peak. It succeeds once
				// the drop reaches depth and gives up at a rise or at the array start.
				while (samples[jj] < samples[jj+1]) {
					if (samples[nn] - samples[jj] >= depth) {
						okLeft = true;
						break;
					}
					if (--jj == -1)
						break;
				}
				if (okLeft) {
					jj = nn+1;
					// Right side valley wide enough
					boolean okRight = false;
					// Mirror walk to the right, stopping at a rise or at the array end.
					while (samples[jj] < samples[jj-1]) {
						if (samples[nn] - samples[jj] >= depth) {
							okRight = true;
							break;
						}
						if (++jj == L)
							break;
					}
					if (okRight) {
						vals[curMinPeakPos] = samples[nn];
						ix  [curMinPeakPos] = nn;
						// After the overwrite, the new weakest slot is found again. Unfilled slots
						// still hold -infinity, so they are filled before any real peak is
						// replaced.
						curMinPeak			= min(vals);
						curMinPeakPos		= posmin(vals);
					}
				}
			}
		}
		
		for (int nn=0; nn<nPeaks; nn++) {
			// Slots never filled keep index -1 and are skipped, so fewer than nPeaks indexes can
			// be returned.
			if (ix[nn] >= 0) {
				out.add(ix[nn]);
			}
		}
		
		return out;
	}

	
	public static ArrayList<Integer> findEqualTo(float[] a, float s) {
		ArrayList<Integer> out = new ArrayList<Integer> ();
		final int N = a.length;
		for (int jj=0; jj<N; jj++) {
			// Exact float equality: NaN never matches, and -0.0 matches 0.0.
			if (a[jj]==s) {
				out.add(jj);
			}
		}
		return out;
	}
	
	public static ArrayList<Integer> findEqualTo(String[] a, String s) {
		ArrayList<Integer> out = new ArrayList<Integer> ();
		final int N = a.length;
		for (int jj=0; jj<N; jj++) {
			if (a[jj].equals(s)) {
				out.add(jj);
			}
		}
		return out;
	}
	
	public static ArrayList<Integer> findEqualTo(boolean[] a, boolean s) {
		ArrayList<Integer> out = new ArrayList<Integer> ();
		final int N = a.length;
		for (int jj=0; jj<N; jj++) {
			if (a[jj]==s) {
				out.add(jj);
			}
		}
		return out;
	}
	


	public static ArrayList<Integer> findNotEqualTo(float[] a, float s) {
		ArrayList<Integer> out = new ArrayList<Integer> ();
		final int N = a.length;
		for (int jj=0; jj<N; jj++) {
			if (a[jj]!=s) {
				out.add(jj);
			}
		}
		return out;
	}
		
	public static ArrayList<Integer> findAbove(float[] a, float s) {
		ArrayList<Integer> out = new ArrayList<Integer> ();
		final int N = a.length;
		for (int jj=0; jj<N; jj++) {
			if (a[jj]>s) {
				out.add(jj);
			}
		}
		return out;
	} 

	public static ArrayList<Integer> findAbove(String[] a, String s) {
		ArrayList<Integer> out = new ArrayList<Integer> ();
		final int N = a.length;
		for (int jj=0; jj<N; jj++) {
			// Lexicographic String.compareTo, which compares UTF-16 code units, so case and
			// accents affect the order.
			if (a[jj].compareTo(s)>0) {
				out.add(jj);
			}
		}
		return out;
	} 

	
	public static ArrayList<Integer> findBelow(float[] a, float s) {
		ArrayList<Integer> out = new ArrayList<Integer> ();
		final int N = a.length;
		for (int jj=0; jj<N; jj++) {
			if (a[jj]<s) {
				out.add(jj);
			}
		}
		return out;
	} 

	public static ArrayList<Integer> findBelow(String[] a, String s) {
		ArrayList<Integer> out = new ArrayList<Integer> ();
		final int N = a.length;
		for (int jj=0; jj<N; jj++) {
			if (a[jj].compareTo(s)<0) {
				out.add(jj);
			}
		}
		return out;
	} 

	public static int findFirstEqualTo(float[] a, float s) {
		final int N = a.length;
		int out = -1;
		for (int jj=0; jj<N; jj++) {
			if (a[jj]==s) {
				out = jj;
				break;
			}
		}
		return out;
	}

	public static int findFirstEqualTo(int[] a, int s) {
		final int N = a.length;
		int out = -1;
		for (int jj=0; jj<N; jj++) {
			if (a[jj]==s) {
				out = jj;
				break;
			}
		}
		return out;
	}

	public static int findFirstGTE(int[] a, int s) {
		final int N = a.length;
		int out = -1;
		for (int jj=0; jj<N; jj++) {
			if (a[jj] >=s) {
				out = jj;
				break;
			}
		}
		return out;
	}
	

	/**
	 * Stops at the first element above s, so the result is the end of the leading run of elements
	 * <= s. On an ascending array [1,3,5,7] with s=4 it returns 1. It returns -1 when a[0] > s.
	 */
	public static int findLastLTE(int[] a, int s) {
		final int N = a.length;
		int out = -1;
		for (int jj=0; jj<N; jj++) {
			if (a[jj] <= s) {
				out = jj;
			} else {
				break;
			}
		}
		return out;
	}
	
	public static int findLastLTE(float[] a, float s) {
		final int N = a.length;
		int out = -1;
		for (int jj=0; jj<N; jj++) {
			if (a[jj] <= s) {
				out = jj;
			} else {
				break;
			}
		}
		return out;
	}

	
	public static int findFirstEqualTo(String[] a, String s) {
		final int N = a.length;
		int out = -1;
		for (int jj=0; jj<N; jj++) {
			if (a[jj].equals(s)) {
				out = jj;
				break;
			}
		}
		return out;
	}
	
	public static ArrayList<Integer> findEqualTo(float[] a, float[] b) {
		// The loop length comes from b, so a must be at least as long as b.
		final int N = b.length;
		ArrayList<Integer> out = new ArrayList<Integer> ();
		for (int jj=0; jj<N; jj++) {
			if (a[jj]==b[jj]) {
				out.add(jj);
			}
		}
		return out;
	}
	
	
	public static ArrayList<Integer> findEqualTo(String[] a, String[] b) {
		final int N = b.length;
		ArrayList<Integer> out = new ArrayList<Integer>();
		for (int jj=0; jj<N; jj++) {
			if (a[jj].equals(b[jj])) {
				out.add(jj);
			}
		}
		return out;
	}

	public static ArrayList<Integer> findAbove(float[] a, float[] b) {
		final int N = b.length;
		ArrayList<Integer> out = new ArrayList<Integer>();
		for (int jj=0; jj<N; jj++) {
			if (a[jj]>b[jj]) {
				out.add(jj);
			}
		}
		return out;
	}
	
	
	public static ArrayList<Integer> findAbove(String[] a, String[] b) {
		final int N = b.length;
		ArrayList<Integer> out = new ArrayList<Integer>();
		for (int jj=0; jj<N; jj++) {
			if (a[jj].compareTo(b[jj])>0) {
				out.add(jj);
			}
		}
		return out;
	}

	public static ArrayList<Integer> findBelow(float[] a, float[] b) {
		final int N = b.length;
		ArrayList<Integer> out = new ArrayList<Integer>();
		for (int jj=0; jj<N; jj++) {
			if (a[jj]<b[jj]) {
				out.add(jj);
			}
		}
		return out;
	}
	
	
	public static ArrayList<Integer> findBelow(String[] a, String[] b) {
		final int N = b.length;
		ArrayList<Integer> out = new ArrayList<Integer>();
		for (int jj=0; jj<N; jj++) {
			if (a[jj].compareTo(b[jj])<0) {
				out.add(jj);
			}
		}
		return out;
	}

	/**
	 * Indexes of first occurrences, in order: [2,1,2,3] gives [0,1,3]. Each membership test scans
	 * the list of values seen so far.
	 */
	public static ArrayList<Integer> findUniques(float[] a) {
		ArrayList<Float> uniques = new ArrayList<Float>();
		ArrayList<Integer> out = new ArrayList<Integer>();
		
		for (int nn=0; nn<a.length; nn++) {
			if (!(NumpiL.belongsTo(uniques, a[nn]))) {
				out.add(nn);
				uniques.add(a[nn]);
			}
		}
		return out;
	}
	
	public static ArrayList<Integer> findUniques(int[] a) {
		ArrayList<Integer> uniques = new ArrayList<Integer>();
		ArrayList<Integer> out = new ArrayList<Integer>();
		
		for (int nn=0; nn<a.length; nn++) {
			if (!(NumpiL.belongsTo(uniques, a[nn]))) {
				out.add(nn);
				uniques.add(a[nn]);
			}
		}
		return out;
	}
	
	/**
	 * Returns the distinct values in first-seen order rather than their indexes.
	 */
	public static ArrayList<Integer> getUniques(int[] a) {
		ArrayList<Integer> uniques = new ArrayList<Integer>();
		ArrayList<Integer> out     = new ArrayList<Integer>();
		
		for (int nn=0; nn<a.length; nn++) {
			if (!(NumpiL.belongsTo  (uniques, a[nn]))) {
				uniques.add(a[nn]);
			}
		}
		return uniques;
	}

	public static ArrayList<Float> 	getUniques_f(ArrayList<Float> a) {
		ArrayList<Float> uniques 	= new ArrayList<Float>();
		ArrayList<Float> out     	= new ArrayList<Float>();
		
		for (int nn=0; nn<a.size(); nn++) {
			if (!(NumpiL.belongsTo(uniques, a.get(nn).floatValue()))) {
				uniques.add(a.get(nn));
			}
		}
		return uniques;
	}	
	
	
	public static ArrayList<String> getUniques(String[] a) {
		ArrayList<String> uniques = new ArrayList<String>();
		ArrayList<String> out     = new ArrayList<String>();
		
		for (int nn=0; nn<a.length; nn++) {
			if (!(NumpiL.belongsTo(uniques, a[nn]))) {
				uniques.add(a[nn]);
			}
		}
		return uniques;
	}

	public static ArrayList<Integer> getUniques(ArrayList<Integer> a) {
		ArrayList<Integer> uniques = new ArrayList<Integer>();
		ArrayList<Integer> out     = new ArrayList<Integer>();
		
		for (int nn=0; nn<a.size(); nn++) {
			if (!(NumpiL.belongsTo(uniques, a.get(nn).intValue()))) {
				uniques.add(a.get(nn));
			}
		}
		return uniques;
	}
	
	/**
	 * Returns indexes into b, not a, of the elements of b that also occur somewhere in a.
	 */
	public static ArrayList<Integer> intersection(float[] a, float[] b) {
		final int N = b.length;
		ArrayList<Integer> out = new ArrayList<Integer>();
		for (int jj=0; jj<N; jj++) {
			if (findFirstEqualTo(a, b[jj])>=0) {
				out.add(jj);
			}
		}
		return out;
	}
	

	public static ArrayList<Integer> intersection(String[] a, String[] b) {
		final int N = b.length;
		ArrayList<Integer> out = new ArrayList<Integer>();
		for (int jj=0; jj<N; jj++) {
			if (findFirstEqualTo(a, b[jj])>=0) {
				out.add(jj);
			}
		}
		return out;
	}
		

	public static boolean belongsTo(float[] a, float s) {
		return (findFirstEqualTo(a, s)>=0);
	}
	
	public static boolean belongsTo(int[] a, int s) {
		return (findFirstEqualTo(a, s)>=0);
	}

	public static boolean belongsTo(String[] a, String s) {
		return (findFirstEqualTo(a, s)>=0);
	}

	public static float[] copyAtIndexes(float[] a, int[] indexes) {
		// Debug-level log entries tagged "Flow" bracket the copy and include the full index list.
		Log.d("Flow", "copyAtIndexes begin. indexes=" + Arrays.toString(indexes));
		float[] out = new float[indexes.length];
		for (int nn=0; nn<indexes.length; nn++) {
			out[nn] = a[indexes[nn]];
		}
		Log.d("Flow", "copyAtIndexes end");
		return out;
	}

	
	public static String[] copyAtIndexes(String[] a, int[] indexes) {
		String[] out = new String[indexes.length];
		int jj=0;
		for (int i : indexes) {
			out[jj++] = a[i];
		}
		return out;
	}

	public static float[] copyAtIndexes(float[] a, ArrayList<Integer> indexes) {
		float[] out = new float[indexes.size()];
		int jj=0;
		for (Integer i : indexes) {
			out[jj++] = a[i];
		}
		return out;
	}
	
	
	public static String[] copyAtIndexes(String[] a, ArrayList<Integer> indexes) {
		String[] out = new String[indexes.size()];
		int jj=0;
		for (Integer i : indexes) {
			out[jj++] = a[i];
		}
		return out;
	}

	
	public static float[] decimate(float[] a, int N) {
		return decimate(a, N, 1);
	}
	
	
	/**
	 * Takes every N-th element starting at start. Length is ceil((len-start)/N): for 7 elements,
	 * N=2 and start 1 that is 3 (indexes 1, 3, 5), while start 0 gives 4 (indexes 0, 2, 4, 6).
	 */
	public static float[] decimate(float[] a, int N, int start) {
		int jj=start;
		final int L = (int) Math.ceil((float)(a.length-start)/N);
		float[] out = new float[L];
		for (int nn=0; nn<L; nn++) {
			out[nn] = a[jj];
			jj += N;
		}
		return out;
	}

	
	public static float[] getLeftChannel(float[] a) {
		// For interleaved stereo data, left samples sit at even indexes, matching the order
		// interleave writes.
		return decimate(a, 2, 0);
	}
	
	public static float[] getRightChannel(float[] a) {
		return decimate(a, 2, 1);
	}
	

	
	/**
	 * Unlike the float overload with two arguments, this one starts at index 0.
	 */
	public static String[] decimate(String[] a, int N) {
		int jj=0;
		final int L = (int) Math.ceil((float)a.length/N);
		String[] out = new String[L];
		for (int nn=0; nn<L; nn++) {
			out[nn] = a[jj];
			jj += N;
		}
		return out;
	}
	
	public static ArrayList<Float> copyUniques(float[] a) {
		ArrayList<Float> out = new ArrayList<Float>();
		for (int nn=0; nn<a.length; nn++) {
			if (!(NumpiL.belongsTo(out, a[nn]))) {
				out.add(a[nn]);
			}
		}
		return out;
	}

	public static ArrayList<Integer> copyUniques(int[] a) {
		ArrayList<Integer> out = new ArrayList<Integer>();
		for (int nn=0; nn<a.length; nn++) {
			if (!(NumpiL.belongsTo(out, a[nn]))) {
				out.add(a[nn]);
			}
		}
		return out;
	}

	
	public static ArrayList<Float> copyUniques(ArrayList<Float> a) {
		ArrayList<Float> out = new ArrayList<Float>();
		for (int nn=0; nn<a.size(); nn++) {
			if (!(NumpiL.belongsTo(out, a.get(nn).floatValue()))) {
				out.add(a.get(nn));
			}
		}
		return out;
	}
	
	
	
	public static ArrayList<Integer> copyUniques_i(ArrayList<Integer> a) {
		ArrayList<Integer> out = new ArrayList<Integer>();
		for (int nn=0; nn<a.size(); nn++) {
			if (!(NumpiL.belongsTo(out, a.get(nn).intValue()))) {
				out.add(a.get(nn));
			}
		}
		return out;
	}

	
	public static float[] sortAsc(float[] a) {
		// Sorts the caller's array in place and returns that same array.
		Arrays.sort(a);
		return a;		
	}
	
	public static float[] sortDes(float[] a) {
		// The caller's array ends up sorted ascending in place, while the descending result is a
		// new reversed copy.
		Arrays.sort(a);
		return mirror(a);		
	}
	
	public static  float[] mirror(float[] a) {
		int jj = a.length-1;
		float[] out = new float[a.length];
		for (float s : a) {
			out[jj--] = s;
		}
		return out;
	}
	
	public static String[] mirror(String[] a) {
		int jj = a.length-1;
		String[] out = new String[a.length];
		for (String s : a) {
			out[jj--] = s;
		}
		return out;
	}
	
	/**
	 * Convolution evaluated only where coeffs fully overlap samples, keeping every decFactor-th
	 * output. Each output sums samples[jj-kk]*coeffs[kk], with jj starting at nCoeffs-1. For 10
	 * samples, 3 coeffs and decFactor 2 there are ceil(8/2) = 4 outputs, centred at jj = 2, 4, 6,
	 * 8. It returns null when samples is shorter than coeffs.
	 */
	public static float[] slidingConvolution(float[] samples, float[] coeffs, int decFactor) {
		final int nSamples = samples.length;
		final int nCoeffs  = coeffs.length;
		final int nOutput  = (int) Math.ceil((float)(nSamples-nCoeffs+1) / (float)decFactor);
		float[] out;
		
		if (nOutput > 0) {
			out  = new float[nOutput];
			int jj = nCoeffs - 1;
			for (int nn=0; nn<nOutput; nn++) {
				for (int kk=0; kk<nCoeffs; kk++) {
					// Accumulation relies on the new array starting at zero.
					out[nn] += samples[jj-kk]*coeffs[kk];
				}
				jj += decFactor;
			}
		}
		else {
			out = null;
		}
		return out;
	}
	
	/**
	 * Convolution with taps at arbitrary delays. delays[k] is the lag for coeffs[k], and the last
	 * delay is taken as the largest. Output nn starts at jj = maxDelay + nn. With delays [0,2,5]
	 * and 8 samples there are 3 outputs, at jj = 5, 6, 7. It returns null when maxDelay is not
	 * below the sample count.
	 */
	public static float[] sparseConvolution(float[] samples, float[] coeffs, int[] delays) {
		final int nSamples 	= samples.length;
		final int nCoeffs  	= coeffs.length;
		final int maxDelay 	= delays[nCoeffs-1];
		final int nOutput  	= nSamples-maxDelay;
		float[] out;
		
		if (nOutput > 0) {
			out  = new float[nOutput];
			int jj = maxDelay;
			for (int nn=0; nn<nOutput; nn++) {
				for (int kk=0; kk<nCoeffs; kk++) {
					final int rr = delays[kk];
					out[nn] += samples[jj-rr]*coeffs[kk];
				}
				jj++;
			}
		}
		else {
			out = null;
		}
		return out;
	}
	
	public static float[] zeroPad(float[] a, int N) {
		// The N extra trailing slots stay zero from array initialisation.
		float[] out = new float[a.length + N];
		for (int nn=0; nn<a.length; nn++) {
			out[nn] = a[nn];
		}
		return out;
	}
	
	public static float[] concat(float[] a, float[] b) {
		int jj = 0;
		final int N = a.length + b.length;
		float[] out = new float[N];
		for (int nn=0; nn<a.length; nn++) {
			out[nn] = a[nn];
		}
		for (int nn=a.length; nn<N; nn++) {
			out[nn] = b[jj++];
		}
		return out;
	}
	
	public static float[] concat(float[] a, float b) {
		final int N = a.length + 1;
		float[] out = new float[N];
		for (int nn=0; nn<a.length; nn++) {
			out[nn] = a[nn];
		}
		out[N-1] = b;
		return out;
	}
	
	public static String[] concat(String[] a, String b) {
		final int N = a.length + 1;
		String[] out = new String[N];
		for (int nn=0; nn<a.length; nn++) {
			out[nn] = a[nn];
		}
		out[N-1] = b;
		return out;
	}
	
	public static String[] concat(String[] a, String[] b) {
		int jj = 0;
		final int N = a.length + b.length;
		String[] out = new String[N];
		for (int nn=0; nn<a.length; nn++) {
			out[nn] = a[nn];
		}
		for (int nn=a.length; nn<N; nn++) {
			out[nn] = b[jj++];
		}
		return out;
	}

	/**
	 * Writes a at even indexes and b at odd indexes, truncating to the shorter input: [1,2,3] and
	 * [9,8] give [1,9,2,8].
	 */
	public static float[] interleave(float[] a, float[] b) {
		int jj = 0;
		final int Na = a.length;
		final int Nb = b.length;
		final int N  = Math.min(Na, Nb);
		float[] out  = new float[N*2];
		
		for (int nn=0; nn<N; nn++) {
			out[jj++] = a[nn]; // left
			out[jj++] = b[nn]; // right
		}
		return out;
	}
	
	/**
	 * Uses exactly N pairs, so both inputs must hold at least N elements.
	 */
	public static float[] interleave(float[] a, float[] b, int N) {
		int jj = 0;
		float[] out = new float[N*2];
		
		for (int nn=0; nn<N; nn++) {
			out[jj++] = a[nn];
			out[jj++] = b[nn];
		}
		return out;
	}
	
	/**
	 * Running sum: [1,2,3] gives [1,3,6]. The last entry equals sum(a) up to rounding.
	 */
	public static float[] cumulative(float[] a) {
		float[] out = new float[a.length];
		int jj = 0;
		float sum = 0;
		
		for (float f : a) {
			sum += f;
			out[jj++] = sum;
		}
		return out;
	}

	public static float[] cumulative(ArrayList<Float> a) {
		float[] out = new float[a.size()];
		int jj = 0;
		float sum = 0;
		
		// Each Float is unboxed as the loop reads it.
		for (float f : a) {
			sum += f;
			out[jj++] = sum;
		}
		return out;
	}
	

	/**
	 * True only when exactly one element equals the minimum under exact float equality, so [1,1,2]
	 * gives false.
	 */
	public static boolean hasUniqueMin(float[] a) {
		float min = min(a);
		ArrayList<Integer> args = findEqualTo(a, min);
		return (args.size()==1);
	}
	
}
