/*
 * Pairs an x array with the y values NumArray holds in vals, so each index is one point, and
 * builds point-wise chart operations on the Numpi helpers. Static factories make zero, constant,
 * sampled or sine charts. Search methods return index lists that the crop, select and write
 * methods then consume. The crop methods and overwrittenBy change this object and return it for
 * chaining, while copy, cut, decimate, ratioN, selectAtIndexes and the sorts build a new Grafico.
 */
package com.symebex.graphics;

import android.util.Log;

import com.symebex.utils.NumArray;
import com.symebex.utils.Numpi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

// Graphical chart
// It is made by two float vectors (plus some minor static utilities)

// It is in practice a wrapper for a pair of Arrays (x,vals) that wraps common operations done on graphics.
// Combined with the static Numpi utilities, using it is both flexible and easy.
public class Grafico extends NumArray implements PlottableGrafico
{
	/**
	 * x[i] is the abscissa of vals[i]; constructors given an x array keep that array itself, not a
	 * copy.
	 */
	public float[] x;
	
	@Override
	public Grafico copy()
	{
		// Both arrays are copied, so the result can change without touching this chart.
		int len = x.length;
		return new Grafico(Arrays.copyOf(x, len), Arrays.copyOf(vals, vals.length));
	}

	public static Grafico constant(int N, float val)
	{
		// Built on zero(), so x is all zeros as well, not a sample index.
		return (Grafico)zero(N).add(val);
	}

	public static Grafico zero(int N)
	{
		return new Grafico(new float[N], new float[N]);
	}

	public static Grafico newZeroSameDomainAs(Grafico another_grafico)
	{
		int N = another_grafico.x.length;
		return new Grafico(Arrays.copyOf(another_grafico.x, N), new float[N]);
	}
	
	public static Grafico newZeroSameDomainAs(float[] another_x_values)
	{
		int N = another_x_values.length;
		return new Grafico(Arrays.copyOf(another_x_values, N), new float[N]);
	}
	/**
	 * Unlike newZeroSameDomainAs, the passed array becomes x itself, so later writes to either
	 * show in both.
	 */
	public static Grafico newZeroWithDomainSetTo(float[] another_x_values)
	{
		int N = another_x_values.length;
		return new Grafico(another_x_values, new float[N]);
	}
	public Grafico(float[] ay)
	{
		super(ay);
		// The domain counts samples from 0 in steps of 1.
		x = Numpi.range(0.0f,ay.length,1.0f);
	}
	
	public Grafico(float[] ax, float[] ay)
	{
		super(ay);
		x = ax;
	}
	
	public static Grafico newFromSamples(float[] samples, int sampleRate)
	{
		// The step is 1/sampleRate, e.g. 0.01 for 100; a sampleRate of 0 makes the float step
		// infinite.
		return new Grafico(Numpi.range(0.0f, samples.length, 1.0f/(float)sampleRate), samples);
	}
	
	public static Grafico newFromSamplingPeriod(float samplingPeriod, int N)
	{
		return new Grafico(Numpi.range(0.0f, N, samplingPeriod), new float[N]);
	}

	public Grafico(int N)
	{
		super(new float[N]);
		x = new float[N];
	}
	
	public Grafico(NumArray a)
	{
		// x is built as in Grafico(float[]), ignoring any x a subclass argument might carry.
		super(a.vals);
		x = Numpi.range(0.0f,vals.length,1.0f);
	}
	
	public static Grafico sine(float f, float fsamp, int N)
	{
		float[] vals = new float[N];
		float[] x = new float[N];
		float T = 1.0f/fsamp;
		int nn;
		for(nn=0; nn<N; nn++)
		{
			// x holds phase 2πfnT in radians, not time, and vals its sine: f 1 and fsamp 4 give x
			// 0, π/2, π, 3π/2 and vals 0, 1, 0, −1.
			x[nn] = (float)(2.0f*Math.PI*f*T*nn);
		}
		Numpi.sin(x, vals);
		return new Grafico(x,vals);
	}
	
	
	@Override
	public int size()
	{
		// Only indexes present in both arrays count, so mismatched lengths shorten the chart here
		// rather than throwing.
		return Math.min(x.length, vals.length);
	}
	
	public float argmax()
	{
		// Returns the x where vals is largest, not the index.
		return x[posmax()];
	}
	
	public float argmin()
	{
		return x[posmin()];
	}
	
	public float first_x()
	{
		return x[0];
	}
	
	public float last_x()
	{
		return x[x.length-1];
	}
	
	public float last_val()
	{
		return vals[vals.length-1];
	}

	@Override
	public float max_x()
	{
		return Numpi.max(x);
	}

	@Override
	public float min_x()
	{
		return Numpi.min(x);
	}

	public int posmax_x()
	{
		return Numpi.posmax(x);
	}
	
	public int posmin_x()
	{
		return Numpi.posmin(x);
	}
	
	
	public float closestToX(float xval)
	{
		// Works on a copy of x: x {0, 1, 2} with xval 1.4 gives distances 1.4, 0.4, 0.6 and
		// returns vals[1].
		int ix = (new NumArray(x)).copy().sub(xval).abs().posmin();
		return vals[ix];
	}
	public int posOfX(float xval)
	{
		// Exact float equality, so a value that differs only by rounding is not found; writeAtX
		// treats a negative result as not found.
		return Numpi.findFirstEqualTo(x, xval);
	}
	
	
	/**
	 * Each x travels with its value inside PointX, so pairs stay together under PointX's natural
	 * order; this chart is left unchanged. N comes from vals, so x must be at least as long.
	 */
	public Grafico sortAscByX()
	{
		int N = vals.length;
		int nn;
		PointX points[] = new PointX[N];
		float[] xn = new float[N];
		float[] yn = new float[N];
		for(nn=0; nn<N; nn++)
		{
			points[nn] = new PointX(x[nn],vals[nn]);
		}
		Arrays.sort(points);
		for(nn=0; nn<N; nn++)
		{
			xn[nn] = points[nn].x;
			yn[nn] = points[nn].y;
		}
		return new Grafico(xn, yn);
	}
	
	
	public Grafico sortDescByX()
	{
		int N = vals.length;
		int nn;
		PointX points[] = new PointX[N];
		float[] xn = new float[N];
		float[] yn = new float[N];
		for(nn=0; nn<N; nn++)
		{
			points[nn] = new PointX(x[nn],vals[nn]);
		}
		Arrays.sort(points, Collections.reverseOrder());
		for(nn=0; nn<N; nn++)
		{
			xn[nn] = points[nn].x;
			yn[nn] = points[nn].y;
		}
		return new Grafico(xn, yn);
	}
	
	
	/**
	 * Sorts Point objects, so the order is whatever Point's compareTo defines.
	 */
	public Grafico sortAscByY()
	{
		int N = vals.length;
		int nn;
		Point points[] = new Point[N];
		float[] xn = new float[N];
		float[] yn = new float[N];
		for(nn=0; nn<N; nn++)
		{
			points[nn] = new Point(x[nn],vals[nn]);
		}
		Arrays.sort(points);
		for(nn=0; nn<N; nn++)
		{
			xn[nn] = points[nn].x;
			yn[nn] = points[nn].y;
		}
		return new Grafico(xn, yn);
	}
	
	public Grafico sortDesByY()
	{
		int N = vals.length;
		int nn;
		Point points[] = new Point[N];
		float[] xn = new float[N];
		float[] yn = new float[N];
		for(nn=0; nn<N; nn++)
		{
			points[nn] = new Point(x[nn],vals[nn]);
		}
		Arrays.sort(points, Collections.reverseOrder());
		for(nn=0; nn<N; nn++)
		{
			xn[nn] = points[nn].x;
			yn[nn] = points[nn].y;
		}
		return new Grafico(xn, yn);
	}
	
	
	public ArrayList<Integer> findXEqualTo(float val)
	{
		return Numpi.findEqualTo(x, val);
	}

	public ArrayList<Integer> findXNotEqualTo(float val)
	{
		return Numpi.findNotEqualTo(x, val);
	}
	
	public ArrayList<Integer> findXAbove(float val)
	{
		return Numpi.findAbove(x, val);
	}
	
	public ArrayList<Integer> findXBelow(float val)
	{
		return Numpi.findBelow(x, val);
	}
	

	
	public void writeAtX(float sx, float newval)
	{
		// Only the first point whose x equals sx is written; with no match nothing changes.
		int i = Numpi.findFirstEqualTo(x, sx);
		if(i >= 0)
		{
			vals[i]=newval;
		}
	}
	
	public void writeAtX(float[] ax, float[] newvals)
	{
		ArrayList<Integer> indexes = Numpi.findEqualTo(x, ax);
		Numpi.writeAtIndexes(vals, indexes, newvals);
	}
	
	public void writePointAtIndex(int i, float newval_x, float newval_y)
	{
		Numpi.writeAtIndex(x, i, newval_x);
		Numpi.writeAtIndex(vals, i, newval_y);
	}
	
	public void writePointsAtIndexes(ArrayList<Integer> i, float[] newvals_x, float[] newvals_y)
	{
		Numpi.writeAtIndexes(x, i, newvals_x);
		Numpi.writeAtIndexes(vals, i, newvals_y);
	}
	
	@Override
	public Grafico cropAtIndexes(ArrayList<Integer> indexes)
	{
		// Replaces both arrays in place and returns this, unlike selectAtIndexes; every crop
		// method ends here.
		x = Numpi.copyAtIndexes(x, indexes);
		vals = Numpi.copyAtIndexes(vals, indexes);
		return this;
	}
	
	public Grafico cropXEqualTo(float[] a)
	{
		int i;
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		for(float s:a)		// For x (s) in a
		{
			// Keeps only the first match per value, in the order of a: x {0, 1, 2} with a {2, 0,
			// 5} keeps indexes 2 and 0, so x becomes {2, 0} and 5 is dropped.
			i = Numpi.findFirstEqualTo(x, s);
			if(i >= 0)
			{
				indexes.add(i);		// Add i to indexes
			}
		}
		return cropAtIndexes(indexes);
	}
	
	public Grafico cropXAbove(float threshold)
	{
		return cropAtIndexes(Numpi.findAbove(x, threshold));
	}
	
	public Grafico cropXBelow(float threshold)
	{
		return cropAtIndexes(Numpi.findBelow(x, threshold));
	}
	
	public Grafico cropXEqualTo(Grafico other)
	{
		return cropXEqualTo(other.x);
	}

	
	public Grafico overwrittenBy(Grafico anotherGrafico)
	{
		// Only vals change, at positions whose x also appears in anotherGrafico; x is untouched.
		ArrayList<Integer> indexes = Numpi.findEqualTo(x, anotherGrafico.x);
		Numpi.writeAtIndexes(vals, indexes, anotherGrafico.vals);
		return this;
	}
	
	// Returns a COPY of the data !
	@Override
	public Grafico selectAtIndexes(ArrayList<Integer> indexes)
	{
		float[] new_vals = Numpi.copyAtIndexes(vals, indexes);
		float[] new_x = Numpi.copyAtIndexes(x, indexes);
		return new Grafico(new_x, new_vals);
	}
	

	@Override
	public Grafico cut(int start, int stop)
	{
		// stop is exclusive; Arrays.copyOfRange zero-pads when stop exceeds the length and throws
		// when start is greater than stop.
		return new Grafico(Arrays.copyOfRange(x, start, stop),Arrays.copyOfRange(vals, start, stop));
	}
	
	@Override
	public Grafico decimate(int n)
	{
		return new Grafico(Numpi.decimate(x, n),Numpi.decimate(vals, n));
	}
	
	@Override
	public Grafico ratioN(int N)	// The x coordinate will not match the y coordinate ! For each element x, its y value is the ratio between the y value N steps ahead and the one at x
	{
		Log.d("Flow", "ratioN - begin");
		// N above vals.length gives a negative array size; 5 values with N 2 give 3 results
		// labelled x[2], x[3] and x[4].
		float[] out = new float[vals.length-N];
		float[] a = Arrays.copyOfRange(x, N, vals.length);
		float[] b = Numpi.ratioN(vals, N, out);
		Log.d("Flow", "ratioN - end");
		
		return new Grafico(a, b);
	}
	

	@Override
	public Grafico toScreenCoordinates(Axis axis)
	{
		NumArray nx = NumArray.newFrom(x);
		NumArray ny = NumArray.newFrom(vals);
		return axis.makeScreenGrafico(nx, ny);
	}
}
