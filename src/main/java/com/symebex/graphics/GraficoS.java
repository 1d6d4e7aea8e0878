package com.symebex.graphics;

import com.symebex.utils.NumArray;
import com.symebex.utils.Numpi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Pairs a String label in x with each float in vals; both arrays are meant to stay index-aligned.
 */
public class GraficoS extends NumArray
implements PlottableGrafico {

	public String[] x;

	public GraficoS(float[] ay) {
		super(ay);
		this.x = new String[ay.length];
	}

	public GraficoS(String[] ax, float[] ay) {
		super(ay);
		// Keeps the given array itself, so later writes through either reference are shared.
		this.x = ax;
	}

	public GraficoS(int N) {
		super(new float[N]);
		this.x = new String[N];
	}

	/**
	 * @param N - The size
	 * @return A Grafico() filled with 0s
	 */
	public static GraficoS newZero(int N) {
		return new GraficoS(new String[N], new float[N]);
	}

	/**
	 * The domain (x) of the new Grafico() is the same as g, but the vals are set to 0
	 * @param g the Grafico to duplicate.
	 * @return a new Grafico() that cannot overwrite g's members.
	 */
	public static GraficoS newZeroSameDomainAs(GraficoS g) {
		int N = g.x.length;
		// Copies the labels, so writing to the new graph's x never reaches g.
		return new GraficoS(Arrays.copyOf(g.x, N), new float[N]);
	}

	/**
	 * Makes a new grafico with a copy of the given domain (x), and vals filled with 0s
	 * @param x
	 * @return
	 */
	public static GraficoS newZeroSameDomainAs(String[] x) {
		int N = x.length;
		return new GraficoS(Arrays.copyOf(x, N), new float[N]);
	}

	public static GraficoS newZeroWithDomainSetTo(String[] x) {
		int N = x.length;
		// Unlike newZeroSameDomainAs, this shares the caller's array instead of copying it.
		return new GraficoS(x, new float[N]);
	}

	public String[] newX() {
		return Arrays.copyOf(x, x.length);
	}

	@Override
	public int size() {
		// Uses the shorter array so callers never index past the end of either one.
		return Math.min( x.length, vals.length );
	}

	public String lastx() {
		return x[x.length-1];
	}

	public float lastval() {
		return vals[vals.length-1];
	}

	public String argmax() {
		return x[posmax()];
	}

	public String argmin() {
		return x[posmin()];
	}

	public float min_x() {
		return 0;
	}

	/**
	 * The domain is the index range, not the labels: 5 labels give 0..4.
	 */
	public float max_x() {
		return x.length-1;
	}

	/**
	 * Sorts the (x,y) points in ascending order of x.
	 * @return the sorted GraficoS
	 */
	public GraficoS sortAscByX() {
		// Every label must be non-null, because PointSX compares labels with String.compareTo. The
		// order is lexicographic, so "10" sorts before "9".
		int N = vals.length;
		PointSX[] points = new PointSX[N];
		String xn[] = new String[N];
		float yn[] = new float[N];
		int nn;
		for (nn=0; nn<N; ++nn) {
			points[nn] = new PointSX(x[nn], vals[nn]);
		}
		// Object sorting is stable, so equal labels keep their input order.
		Arrays.sort(points);
		for (nn=0; nn<N; ++nn) {
			xn[nn] = points[nn].x;
			yn[nn] = points[nn].y;
		}
		return new GraficoS(xn, yn);
	}

	/**
	 * Sorts the (x,y) points in descending order of x.
	 * @return the sorted GraficoS
	 */
	public GraficoS sortDescByX() {
		int N = vals.length;
		PointSX[] points = new PointSX[N];
		String xn[] = new String[N];
		float yn[] = new float[N];
		int nn;
		for (nn=0; nn<N; ++nn) {
			points[nn] = new PointSX(x[nn], vals[nn]);
		}
		Arrays.sort(points, Collections.reverseOrder());
		for (nn=0; nn<N; ++nn) {
			xn[nn] = points[nn].x;
			yn[nn] = points[nn].y;
		}
		return new GraficoS(xn, yn);
	}

	/**
	 * Sorts the (x,y) points in ascending order of y.
	 * @return the sorted GraficoS
	 */
	public GraficoS sortAscByY() {
		int N = vals.length;
		PointS[] points = new PointS[N];
		String xn[] = new String[N];
		float yn[] = new float[N];
		int nn;
		for (nn=0; nn<N; ++nn) {
			points[nn] = new PointS(x[nn], vals[nn]);
		}
		// PointS compares by y only, and a NaN value ties with every other value.
		Arrays.sort(points);
		for (nn=0; nn<N; ++nn) {
			xn[nn] = points[nn].x;
			yn[nn] = points[nn].y;
		}
		return new GraficoS(xn, yn);
	}

	public GraficoS sortDesByY() {
		int N = vals.length;
		PointS[] points = new PointS[N];
		String xn[] = new String[N];
		float yn[] = new float[N];
		int nn;
		for (nn=0; nn<N; ++nn) {
			points[nn] = new PointS(x[nn], vals[nn]);
		}
		Arrays.sort(points, Collections.reverseOrder());
		for (nn=0; nn<N; ++nn) {
			xn[nn] = points[nn].x;
			yn[nn] = points[nn].y;
		}
		return new GraficoS(xn, yn);
	}

	public GraficoS findXEqualTo(float s){
		return this;
	}

	public GraficoS findYEqualTo(float s) {
		return this;
	}

	public GraficoS findXAbove(float s) {
		return this;
	}

	public GraficoS findYAbove(float s) {
		return this;
	}

	public GraficoS findXBelow(float s) {
		return this;
	}

	public GraficoS findYBelow(float s) {
		return this;
	}

	public void writeAtX(String sx, float newval) {
		// Only the first matching label is written; an absent label changes nothing.
		int i = Numpi.findFirstEqualTo(x, sx);
		if (i>=0) {
			vals[i] = newval;
		}
	}

	public void writeAtX(String[] ax, float[] newvals) {
		ArrayList<Integer> indexes = Numpi.findEqualTo(x, ax);
		Numpi.writeAtIndexes(vals, indexes, newvals);
	}

	public void writePointsAtIndex(int i, String newval_x, float newval_y) {
		Numpi.writeAtIndex(x, i, newval_x);
		Numpi.writeAtIndex(vals, i, newval_y);
	}

	public void writePointSAtIndexes(ArrayList<Integer> i, String[] newvals_x, float[] newvals_y) {
		Numpi.writeAtIndexes(x, i, newvals_x);
		Numpi.writeAtIndexes(vals, i, newvals_y);
	}

	@Override
	public GraficoS cropAtIndexes(ArrayList<Integer> indexes) {
		return new GraficoS(Numpi.copyAtIndexes(x, indexes), Numpi.copyAtIndexes(vals, indexes));
	}

	/**
	 * removes the points whose value is NaN
	 */
	public GraficoS removeNaNs() {
		ArrayList<Integer> indexes = Numpi.findNotEqualTo(vals, Float.NaN);
		return cropAtIndexes(indexes);
	}

	/**
	 * removes the points whose value is +Inf or -Inf
	 */
	public GraficoS removeInfs() {
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		int N = vals.length;
		for (int jj = 0; jj < N; ++ jj) {
			// Only the two infinities are dropped; NaN values are kept.
			if (vals[jj] != Float.POSITIVE_INFINITY &&
					vals[jj] != Float.NEGATIVE_INFINITY) {
				indexes.add(jj);
			}
		}
		return cropAtIndexes(indexes);
	}

	/**
	 * removes the points whose value is 0
	 */
	public GraficoS removeZeros() {
		ArrayList<Integer> indexes = Numpi.findNotEqualTo(vals, 0f);
		return cropAtIndexes(indexes);
	}

	/**
	 * crops at the peaks
	 */
	public GraficoS cropPeaks() {
		ArrayList<Integer> indexes = Numpi.findPeaks(vals);
		return cropAtIndexes(indexes);
	}

	/**
	 * find N peaks. returns the max peaks
	 */
	public GraficoS cropMainPeaks(int N) {
		int jj;
		ArrayList<Integer> indexes = Numpi.findPeaks(vals);
		GraficoS allPeaks = cropAtIndexes(indexes);
		// With N or fewer peaks, every peak is returned.
		if (indexes.size() > N) {
			// separate copy whose picked maxima get masked, so allPeaks keeps its values
			GraficoS marked = cropAtIndexes(indexes);
			ArrayList<Integer> indexes1 = new ArrayList<Integer>();
			for (jj=0; jj<N; ++jj) {
					int i = marked.posmax();
					// Masking the chosen maximum with -Inf lets the next posmax find the
					// next-highest peak. The result is therefore ordered by height, not by
					// position.
					marked.vals[i] = Float.NEGATIVE_INFINITY;
					indexes1.add(i);
			}
			allPeaks = allPeaks.cropAtIndexes(indexes1);
		}
		return allPeaks;
	}

	/**
	 * crops all the components of y that are above s
	 * @param s
	 * @return
	 */
	public GraficoS cropYAbove(float s) {
		return cropAtIndexes(Numpi.findAbove(vals, s));
	}

	public GraficoS cropYBelow(float s) {
		return cropAtIndexes(Numpi.findBelow(vals, s));
	}

	public GraficoS cropSidechainAbove(float[] c, float s) {
		// Selects by c, which must be index-aligned with vals.
		return cropAtIndexes(Numpi.findAbove(c, s));
	}

	public GraficoS cropSidechainBelow(float[] c, float s) {
		return cropAtIndexes(Numpi.findBelow(c, s));
	}

	/**
	 * takes one point every N
	 */
	public GraficoS decimate(int N) {
		return new GraficoS(Numpi.decimate(x, N), Numpi.decimate(vals, N));
	}

	/**
	 * Crops at the first index in x of each member of xs.
	 * @param xs - the points to find in x
	 * @return the cropped GraficoS
	 */
	public GraficoS cropAtXEqualTo(String[] xs) {
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		for (String s : xs) {
			int i = Numpi.findFirstEqualTo(x, s);
			if (i>=0) {
				indexes.add(i);
			}
		}
		return cropAtIndexes(indexes);
	}

	public GraficoS cropXAbove(String s) {
		return cropAtIndexes(Numpi.findAbove(x, s));
	}

	public GraficoS cropXBelow(String s) {
		return cropAtIndexes(Numpi.findBelow(x, s));
	}

	/**
	 * Returns a copy of this cropped at g's x values
	 * @param g - The Grafico() we wanna be sync'd with,
	 * @return the cropped Grafico()
	 */
	public GraficoS syncWith(GraficoS g) {
		return this.cropAtXEqualTo(g.x);
	}

	public GraficoS add_tx(GraficoS g) {
		// Changes this graph in place and returns it for chaining; g is only read.
		Numpi.add(vals, g.vals, vals);
		return this;
	}

	public GraficoS mul_tx(GraficoS g) {
		Numpi.mul(vals, g.vals, vals);
		return this;
	}

	public GraficoS overwrittenBy(GraficoS g) {
		ArrayList<Integer> indexes = Numpi.findEqualTo(x, g.x);
		Numpi.writeAtIndexes(vals, indexes, g.vals);
		return this;
	}

	/**
	 * Creates a new Grafico with a copy of this x
	 * @return
	 */
	public GraficoS add_new() {
		GraficoS out = new GraficoS(newX(),
				Arrays.copyOf(vals, vals.length));
		return out;
	}

	@Override
	public Grafico toScreenCoordinates(Axis axis) {
		// Plots the positions 0,1,2,... on the x axis; the labels are not used.
		NumArray nx= NumArray.range(0f, this.size(), 1f);
		NumArray ny = NumArray.newFrom(this.vals);
		return axis.makeScreenGrafico(nx, ny);
	}

}
