package com.symebex.utils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * float[] wrapper with NumPy-like, chainable operations backed by Numpi
 * 
 * @see NumpiL NumpiL (L: linked lists)
 *
 */
public class NumArray
{
	/**
	 * Public and shared by reference. Crops replace this array, so a reference taken earlier stops
	 * tracking the NumArray.
	 */
	public float[] vals;
	
	//--------------------------------------------------------------------------------------------------
	/**
	 * define NumArray from given size
	 * @param N
	 */
	public NumArray(int N)
	{
		vals = new float[N];
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 * define NumArray from given values
	 * @param a
	 */
	public NumArray(float[] a)
	{
		// The given array is held, not copied. Every in-place operation below writes into the
		// caller's array until a crop swaps in a new one. Use newFrom to detach.
		vals = a;
	}
	
	public NumArray(ArrayList<Float> a)
	{
		vals = NumpiL.toArray(a);
	}
	
	/**
	 * count values in the NumArray
	 * @return number of values in the NumArray
	 */
	public int size()	
	{
		return vals.length;
	}
	
	//--------------------------------------------------------------------------------------------------
	/**
	 * return NumArray of same size with zero values
	 * @return NumArray of same size with zero values
	 */
	public NumArray fork()
	{
		// Same length but all zeros, unlike copy, which keeps the values.
		return new NumArray(vals.length);
	}
	
	//--------------------------------------------------------------------------------------------------
	/**
	 * return copy of this NumArray
	 * @return copy of this NumArray
	 */
	public NumArray copy()
	{
		return new NumArray(Arrays.copyOf(vals, vals.length));
	}
	
	/**
	 * return NumArray holding a copy of the given values
	 * @param a given array of float
	 * @return NumArray holding a copy of the given values
	 */
	public static NumArray newFrom(float[] a)
	{
		return new NumArray(Arrays.copyOf(a, a.length));
	}
	
	public static NumArray range(float start, float stop, float step)
	{
		return new NumArray(Numpi.range(start, stop, step));
	}

	/**
	 * @param N number of constant values
	 * @param s constant value
	 */
	public static NumArray constant(int N, float s)
	{
		// Fills a new zero array in place, so the result holds N copies of s.
		return zero(N).add(s);
	}

	/**
	 * @param N number of zero values
	 */
	public static NumArray zero(int N)
	{
		return new NumArray(new float[N]);
	}
	
	/**
	 * return as NumArrayL (list-backed)
	 * @param a = NumArray
	 * @return
	 */
	public static NumArrayL toNumArrayL(NumArray a)
	{
		// Copies the values into a list for the list-backed form.
		return new NumArrayL(Numpi.toArrayList(a.vals));	
	}
	

	//--------------------------------------------------------------------------------------------------
	/**
	 * Numpi.writeAtIndex() for this NumArray
	 */
	public void writeAtIndex(int i, float newval)
	{ 
		Numpi.writeAtIndex(vals, i, newval); 
	}
	
	/**
	 * Numpi.writeAtIndexes() for this NumArray
	 */
	public void writeAtIndexes(ArrayList<Integer> i, float[] newvals)
	{ 
		Numpi.writeAtIndexes(vals, i, newvals);
	}
	
	//--------------------------------------------------------------------------------------------------
	/**
	 * Numpi.div(ThisNumArray, Numpi.max(ThisNumArray) //  modifies this NumArray, makes max -> 1.0
	 */
	public NumArray divByMax()
	{ 
		// Divides every value, including the maximum itself, by the maximum found before the loop,
		// so the max becomes 1.
		Numpi.div(vals, Numpi.max(vals), vals);
		return this; 
	}

	/**
	 * Numpi.sub(ThisNumArray, Numpi.max(ThisNumArray) //  modifies this NumArray, makes max -> 0.0
	 */
	public NumArray subMax()
	{ 
		Numpi.sub(vals, Numpi.max(vals), vals);
		return this; 
	}

	/**
	 * Numpi.sub(ThisNumArray, Numpi.min(ThisNumArray) //  modifies this NumArray, makes min -> 0.0
	 */
	public NumArray subMin()
	{ 
		// The min is taken once before subtracting, so every value shifts by the same amount.
		Numpi.sub(vals, Numpi.min(vals), vals);
		return this; 
	}

	/**
	 * Numpi.sub(ThisNumArray, Numpi.mean(ThisNumArray) //  modifies this NumArray, makes mean -> 0.0
	 */
	public NumArray subAvg()
	{ 
		Numpi.sub(vals, Numpi.mean(vals), vals);
		return this; 
	}
	
	/**
	 * Numpi.abs(ThisNumArray)
	 */
	public NumArray abs()
	{ 
		Numpi.abs(vals,vals);
		return this; 
	}
	
	/**
	 * Numpi.square(ThisNumArray)
	 */
	public NumArray square()
	{ 
		Numpi.square(vals,vals);
		return this; 
	}

	/**
	 * Numpi.sqrt(ThisNumArray)
	 */
	public NumArray sqrt()
	{ 
		Numpi.sqrt(vals,vals);
		return this; 
	}

	/**
	 * subMin() then divByMax() //  modifies this NumArray, maps values into [0, 1]
	 */
	public NumArray makeRange_01()
	{ 
		// The order matters. Subtracting the min first makes all values at least 0, so dividing by
		// the new max lands them in [0, 1]. Example: {2, 4, 6} becomes {0, 2, 4}, then {0, 0.5,
		// 1}.
		subMin().divByMax();
		return this; 
	}

	/**
	 * Numpi.db(ThisNumArray)
	 */
	public NumArray db()
	{
        Numpi.db(vals, vals);
		return this;
	}

	/**
	 * Log_x10() then subMax() //  relative to the maximum
	 */
	public NumArray dbr()
	{
		// The log comes first, so the maximum ends at 0 and every other value is 0 or below it.
		Log_x10().subMax();
		return this;
	}

	/**
	 * Numpi.Log_x10(ThisNumArray)
	 */
	public NumArray Log_x10()
	{
        Numpi.Log_x10(vals, vals);
		return this;
	}

	/**
	 * Numpi.div(ThisNumArray, Numpi.sum(ThisNumArray))
	 */
	public NumArray makeSum_1()
	{ 
		Numpi.div(vals, Numpi.sum(vals), vals);
		return this; 
	}

	/**
	 * Numpi.div(ThisNumArray, Numpi.sqrt(Numpi.sumOfSquares(ThisNumArray)))
	 */
	public NumArray makeSumOfSquares_1()
	{ 
		// Example: {3, 4} is divided by sqrt(25) = 5, giving {0.6, 0.8}, whose squares sum to 1.
		Numpi.div(vals, (float)Math.sqrt(Numpi.sumOfSquares(vals)), vals);
		return this; 
	}

	/**
	 * Numpi.mul(ThisNumArray, sqrt(x / Numpi.sumOfSquares(ThisNumArray))) //  makes sum of squares -> x
	 */
	public NumArray makeSumOfSquares_x(float x)
	{ 
		// Scaling by sqrt(x / sumOfSquares) scales the sum of squares by x / sumOfSquares.
		// Example: {3, 4} has a sum of squares of 25. With x = 1 the factor is 0.2, giving {0.6,
		// 0.8}.
		Numpi.mul(vals, (float)Math.sqrt(x / Numpi.sumOfSquares(vals)), vals);
		return this; 
	}
	
	public NumArray invert()
	{
        Numpi.invert(vals, vals);
		return this;
	}
	
	public NumArray invertSign()
	{
        Numpi.invertSign(vals, vals);
		return this;
	}

	
	//--------------------------------------------------------------------------------------------------
	/**
	 * Numpi.add(ThisNumArray) //  for float value
	 */
	public NumArray add(float s)
	{ 
		Numpi.add(vals, s, vals);
		return this; 
	}

	/**
	 * Numpi.sub(ThisNumArray) //  for float value
	 */
	public NumArray sub(float s)
	{ 
		Numpi.sub(vals, s, vals);
		return this; 
	}

	/**
	 * Numpi.mul(ThisNumArray) //  for float value
	 */
	public NumArray mul(float s)
	{ 
		Numpi.mul(vals, s, vals);
		return this; 
	}

	/**
	 * Numpi.div(ThisNumArray) //  for float value
	 */
	public NumArray div(float s)
	{ 
		Numpi.div(vals, s, vals);
		return this; 
	}

	/**
	 * Numpi.errorAbs(ThisNumArray) //  for float value
	 */
	public NumArray errorAbs(float s)
	{ 
		Numpi.errorAbs(vals, s, vals);
		return this; 
	}

	/**
	 * Numpi.errorRel(ThisNumArray) //  for float value
	 */
	public NumArray errorRel(float s)
	{ 
		Numpi.errorRel(vals, s, vals);
		return this; 
	}
	
	public NumArray compareTo(float s)
	{
        Numpi.compareTo(vals, s, vals);
		return this;
	}

	public NumArray maximum(float s)
	{
        Numpi.maximum(vals, s, vals);
		return this;
	}

	public NumArray minimum(float s)
	{
        Numpi.minimum(vals, s, vals);
		return this;
	}

	//--------------------------------------------------------------------------------------------------
	public boolean[] isSmallerThan(float s)	{boolean[] out = new boolean[vals.length]; Numpi.isSmallerThan(vals, s, out); return out;}

	public boolean[] isGreaterThan(float s)	{boolean[] out = new boolean[vals.length]; Numpi.isGreaterThan(vals, s, out); return out;}

	public boolean[] isEqualTo(float s)	{boolean[] out = new boolean[vals.length]; Numpi.isEqualTo(vals, s, out); return out;}
	
	public boolean[] isSmallerThan(float[] b) {boolean[] out = new boolean[vals.length]; Numpi.isSmallerThan(vals, b, out); return out;}

	public boolean[] isGreaterThan(float[] b) {boolean[] out = new boolean[vals.length]; Numpi.isGreaterThan(vals, b, out); return out;}

	public boolean[] isEqualTo(float[] b) {boolean[] out = new boolean[vals.length]; Numpi.isEqualTo(vals, b, out); return out;}	
	
	//--------------------------------------------------------------------------------------------------
	/**
	 * @param noisePower
	 * @param noisePowerDB
	 * @return 	//result of numpi.add(ThisNumArray, noise)
	 */
	public NumArray addWGN(float noisePower, float noisePowerDB)
	{
		// The noise array is built with this array's size and added in place.
		return add(Numpi.awgn(this.size(), noisePower, noisePowerDB));
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 * Numpi.add(ThisNumArray,b) //  for NumArray as float[]
	 */
	public NumArray add(float[] b)
	{ 
		Numpi.add(vals, b, vals);
		return this; 
	}

	/**
	 * Numpi.sub(ThisNumArray,b) //  for NumArray as float[]
	 */
	public NumArray sub(float[] b)
	{ 
		Numpi.sub(vals, b, vals);
		return this; 
	}

	/**
	 * Numpi.mul(ThisNumArray,b) //  for NumArray as float[]
	 */
	public NumArray mul(float[] b)
	{ 
		Numpi.mul(vals, b, vals);
		return this; 
	}

	/**
	 * Numpi.div(ThisNumArray,b) //  for NumArray as float[]
	 */
	public NumArray div(float[] b)
	{ 
		Numpi.div(vals, b, vals);
		return this; 
	}

	/**
	 * Numpi.errorAbs(ThisNumArray,b) //  for NumArray as float[]
	 */
	public NumArray errorAbs(float[] b)
	{ 
		Numpi.errorAbs(vals, b, vals);
		return this; 
	}

	/**
	 * Numpi.errorRel(ThisNumArray,b) //  for NumArray as float[]
	 */
	public NumArray errorRel(float[] b)
	{ 
		Numpi.errorRel(vals, b, vals);
		return this; 
	}
	
	public NumArray compareTo(float[] b)
	{
        Numpi.compareTo(vals, b, vals);
		return this;
	}

	public NumArray maximum(float[] b)
	{
        Numpi.maximum(vals, b, vals);
		return this;
	}

	public NumArray minimum(float[] b)
	{
        Numpi.minimum(vals, b, vals);
		return this;
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 * Numpi.add(ThisNumArray,b) //  for another NumArray
	 */
	public NumArray add(NumArray b)
	{ 
		Numpi.add(vals, b.vals, vals);
		return this; 
	}

	/**
	 * Numpi.sub(ThisNumArray,b) //  for another NumArray
	 */
	public NumArray sub(NumArray b)
	{ 
		Numpi.sub(vals, b.vals, vals);
		return this; 
	}

	/**
	 * Numpi.mul(ThisNumArray,b) //  for another NumArray
	 */
	public NumArray mul(NumArray b)
	{ 
		Numpi.mul(vals, b.vals, vals);
		return this; 
	}

	/**
	 * Numpi.div(ThisNumArray,b) //  for another NumArray
	 */
	public NumArray div(NumArray b)
	{ 
		Numpi.div(vals, b.vals, vals);
		return this; 
	}

	/**
	 * Numpi.errorAbs(ThisNumArray,b) //  for another NumArray
	 */
	public NumArray errorAbs(NumArray b)
	{ 
		Numpi.errorAbs(vals, b.vals, vals);
		return this; 
	}

	/**
	 * Numpi.errorRel(ThisNumArray,b) //  for another NumArray
	 */
	public NumArray errorRel(NumArray b)
	{ 
		Numpi.errorRel(vals, b.vals, vals);
		return this; 
	}
	
	public NumArray compareTo(NumArray b)
	{
        Numpi.compareTo(vals, b.vals, vals);
		return this;
	}

	public NumArray maximum(NumArray b)
	{
        Numpi.maximum(vals, b.vals, vals);
		return this;
	}

	public NumArray minimum(NumArray b)
	{
        Numpi.minimum(vals, b.vals, vals);
		return this;
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 * modifies this NumArray
	 * @param N -> average window
	 */
	public NumArray movingAverage(int N)
	{
		Numpi.movingAverage(vals, N, vals);
		return this;
	}

	/**
	 * modifies this NumArray
	 * @param N -> sum window
	 */
	public NumArray movingSum(int N)
	{
		Numpi.movingSum(vals, N, vals);
		return this;
	}

	//--------------------------------------------------------------------------------------------------
	public float sum()	{return Numpi.sum(vals);}

	public float mean()	{return Numpi.mean(vals);}

	public float sumOfDifferences()	{return Numpi.sumOfDifferences(vals);}

	public float sumOfSquares()	{return Numpi.sumOfSquares(vals);}

	/**
	 * Divides the sum of squares by the element count.
	 */
	public float meanOfSquares()	{return Numpi.sumOfSquares(vals) / vals.length;}

	public float max()	{return Numpi.max(vals);}

	public float min()	{return Numpi.min(vals);}
	
	public int posmax()	{return Numpi.posmax(vals);}
	
	public int posmin()	{return Numpi.posmin(vals);}
	
	//--------------------------------------------------------------------------------------------------
	public ArrayList<Integer> findEqualTo(float s)		{return Numpi.findEqualTo(this.vals, s);}
	
	public ArrayList<Integer> findNotEqualTo(float s)	{return Numpi.findNotEqualTo(this.vals, s);}
	
	public ArrayList<Integer> findAbove(float s)		{return Numpi.findAbove(this.vals, s);}

	public ArrayList<Integer> findBelow(float s)		{return Numpi.findBelow(this.vals, s);}

	public ArrayList<Integer> findEqualTo(float[] s)		{return Numpi.findEqualTo(this.vals, s);}
	
	public ArrayList<Integer> findAbove(float[] s)		{return Numpi.findAbove(this.vals, s);}

	public ArrayList<Integer> findBelow(float[] s)		{return Numpi.findBelow(this.vals, s);}
	
	//--------------------------------------------------------------------------------------------------
	public ArrayList<Integer> findPeaks()	{return Numpi.findPeaks(this.vals);}

	public ArrayList<Integer> findDeepestPeaks(int nPeaks, float depth)	{return Numpi.findDeepestPeaks(this.vals, nPeaks, depth);}

	//--------------------------------------------------------------------------------------------------
	public ArrayList<Integer> intersection(float[] s)	{return Numpi.intersection(this.vals, s);}
	
	//--------------------------------------------------------------------------------------------------
	public NumArray cropAtIndexes(int[] indexes)	
	{
		// Replaces vals with a new array whose length equals the number of indexes. Order and
		// duplicates follow the index list.
		vals = Numpi.copyAtIndexes(vals, indexes);
		return this;
	}
	
	public NumArray cropAtIndexes(ArrayList<Integer> indexes)		
	{
		vals = Numpi.copyAtIndexes(vals, indexes);
		return this;
	}
	
	
	//--------------------------------------------------------------------------------------------------
	public NumArray removeZeros()	
	{
		// Keeps only the values whose index is reported as not equal to 0, preserving order.
		return cropAtIndexes(findNotEqualTo(0));
	}

	public NumArray removeNaNs()	
	{
		return cropAtIndexes(findNotEqualTo(Float.NaN));
	}

	public NumArray removeInfs()	
	{
		ArrayList<Integer> indexes = new ArrayList<Integer>(); 
		final int N = vals.length;
 
		for (int jj = 0; jj < N; ++jj)
			if (vals[jj]!=Float.POSITIVE_INFINITY && vals[jj]!=Float.NEGATIVE_INFINITY)
				indexes.add(jj);
		
		return cropAtIndexes(indexes);
	}
	
	//--------------------------------------------------------------------------------------------------
	public NumArray cropEqualTo(float s)	
	{
		// Keeps the matching values and drops the rest. Despite the name, it keeps the values
		// equal to s rather than removing them.
		cropAtIndexes(findEqualTo(s));
		return this;
	}

	public NumArray cropAbove(float s)		
	{
		cropAtIndexes(findAbove(s));
		return this;
	}

	public NumArray cropBelow(float s)		
	{
		cropAtIndexes(findBelow(s));
		return this;
	}
	
	public NumArray cropEqualTo(float[] s)	
	{
		cropAtIndexes(findEqualTo(s));
		return this;
	}

	public NumArray cropAbove(float[] s)		
	{
		cropAtIndexes(findAbove(s));
		return this;
	}

	public NumArray cropBelow(float[] s)		
	{
		cropAtIndexes(findBelow(s));
		return this;
	}
	
	//--------------------------------------------------------------------------------------------------
	/** crops this NumArray where the side chain c is above s */
	public NumArray cropSidechainAbove(NumArray c, float s)	
	{		
		// The indexes come from c but are applied to this array, so c's matching positions must
		// also be valid here.
		cropAtIndexes(c.findAbove(s));
		return this;
	}

	public NumArray cropSidechainAbove(float[] c, float s)	
	{		
		// Wraps c without copying, only to reuse findAbove on it.
		return cropSidechainAbove(new NumArray(c), s);
	}

	/** crops this NumArray where the side chain c is below s */
	public NumArray cropSidechainBelow(NumArray c, float s)	
	{		
		cropAtIndexes(c.findBelow(s));
		return this;
	}
	
	/** crops this NumArray where the side chain c is below s */
	public NumArray cropSidechainBelow(float[] c, float s)	
	{		
		// Wraps c without copying, only to reuse findBelow on it.
		return cropSidechainBelow(new NumArray(c), s);
	}
	
	//--------------------------------------------------------------------------------------------------
	/** returns a new NumArray with the values at the given indexes */
	public NumArray selectAtIndexes(int[] indexes)		
	{
		// Unlike cropAtIndexes, this leaves this NumArray unchanged and returns a new one.
		float [] out = Numpi.copyAtIndexes(vals, indexes);
		return new NumArray(out);
	}
	
	/** returns a new NumArray with the values at the given indexes */
	public NumArray selectAtIndexes(ArrayList<Integer> indexes)		
	{
		float [] out = Numpi.copyAtIndexes(vals, indexes);
		return new NumArray(out);
	}
	
	/** the non-modifying version of cropping, returns a copy of [start:stop] */
	public NumArray cut(int start, int stop)
	{	
		// Arrays.copyOfRange pads with 0 when stop is past the end. It throws if start is past the
		// end or if start exceeds stop.
		return new NumArray(Arrays.copyOfRange(vals, start, stop));
	}
	
	/** analogous to Python, MATLAB, R, julia... [start:start+N]*/
	public NumArray cutN(int start, int N)
	{	
		// The end is start + N, so the same padding and bounds rules as cut apply.
		return cut(start, start+N);
	}
	
	public NumArray decimate(int n)
	{
		return new NumArray(Numpi.decimate(this.vals, n));
	}
	//--------------------------------------------------------------------------------------------------
	/**
	 * @return 	NumArray with only the unique values
	 */
	public NumArray selectUniques()
	{ 
		// Keeps the values at the indexes returned by findUniques, in that order.
		return selectAtIndexes(Numpi.findUniques(vals));
	}
	
	/**
	 * @return 	NumArray with only the peaks
	 */
	public NumArray selectPeaks()
	{ 
		return selectAtIndexes(Numpi.findPeaks(vals));
	}
	
	/**
	 * @return 	NumArray with only the main N peaks, if less than N, all retrieved
	 */
	public NumArray selectMainPeaks(int N)
	{ 
        // Finds peaks first, then keeps up to N of the greatest among them. selectGreatest takes
        // any value above negative infinity.
        return selectPeaks().selectGreatest(N);
	}

	/**
	 * @return 	NumArray with only the main N samples
	 */
	public NumArray selectGreatest(int N)
	{ 
		// Keeps at most N values. If N is not below the length, every value is a candidate and L
		// equals the length.
		final int L = (N < vals.length)? N: vals.length;
		
		NumArray greatest = NumArray.constant(L, Float.NEGATIVE_INFINITY);

		int[] indexes = new int[L];
		
		int nn, ix;
        // The kept slots start at negative infinity, so zero and negative values are taken too, and
        // an equal value never displaces a kept one. A slot that is never filled keeps index 0, so
        // vals[0] is returned for it. Example: {3, -1, 5, 2} with N = 2 gives slots {3, 5} from indexes
        // {0, 2}. The value 2 is skipped because it is not above the kept minimum of 3.
        for (nn = 0; nn < vals.length; ++nn)
        {
        	// replace the smallest kept value when a greater one is found
        	if (vals[nn] > greatest.min())
        	{
                ix = greatest.posmin();
        		greatest.vals[ix] = vals[nn];
        		indexes[ix] = nn;
        	}
        }
        
        // The result follows slot order, not value or position order. Each pass scans all L slots,
        // so the cost is about length times L.
        return selectAtIndexes(indexes);
	}
	//--------------------------------------------------------------------------------------------------
	public NumArray diff()
	{
		// The output is one shorter than vals, so an empty array gives a negative size and throws
		// NegativeArraySizeException.
		float[] out = new float[vals.length - 1];
		Numpi.diff(vals, out);
		return new NumArray(out);
	}

	public NumArray diffN(int N)
	{
		// The output length is length - N, and this throws when N exceeds the length.
		float[] out = new float[vals.length - N];
		Numpi.diffN(vals, N, out);
		return new NumArray(out);
	}

	public NumArray ratioN(int N)
	{
		// Same length rule as diffN: length - N, which must not be negative.
		float[] out = new float[vals.length - N];
		Numpi.ratioN(vals, N, out);
		return new NumArray(out);
	}

	
	//--------------------------------------------------------------------------------------------------
	public NumArray sortAsc()
	{
        Numpi.sortAsc(vals);
		return this;
	}
	public NumArray sortDes()
	{
        Numpi.sortDes(vals);
		return this;
	}
}
