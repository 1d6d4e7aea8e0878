/*
 * Static helpers that treat ArrayList<Float>, ArrayList<String> and ArrayList<Integer> as numeric
 * vectors, with no state shared between calls. Builders and copiers (ones, range, clone,
 * copyAtIndexes, decimate, concat) return new lists. The element-wise methods instead write into a
 * caller-supplied out list with set and return it, so calls can be chained as errorAbs and
 * errorRel do. Reductions and searches return a scalar, a position or a list of indices, with -1
 * meaning not found. Several methods (sortAsc, sortDes, the medians, removeElem, zeroPrepend)
 * change the list they are given rather than a copy.
 */
package com.symebex.utils;

import java.util.ArrayList;
import java.util.Collections;

public class NumpiL {
    
    /**
     * Returns a new list of N entries, each 1.0f. N of zero gives an empty list, and a negative N
     * makes the ArrayList constructor throw IllegalArgumentException.
     */
    public static ArrayList<Float> ones(int N) {
        ArrayList<Float> out = new ArrayList<Float>(N);
        for (int nn = 0; nn < N; nn++) {
            out.add(1.0f);
        }
        return out;
    }
    
    /**
     * Builds start, start+step, and so on, with the count fixed up front rather than found by
     * testing each value against stop.
     */
    public static ArrayList<Float> range(float start, float stop, int step) {
        // The float quotient is rounded up, so start 0, stop 5, step 2 gives ceil(2.5) = 3
        // entries: 0, 2, 4. When stop is below start the count is negative and the constructor
        // below throws IllegalArgumentException.
        int N = (int) Math.ceil((stop-start)/step);
        ArrayList<Float> out = new ArrayList<Float>(N);
        float s = start;
        for (int nn = 0; nn < N; nn++) {
            out.add(s);
            // Each value is the previous one plus step, so rounding in one entry carries into the
            // next.
            s = s + step;
        }
        return out;
    }    
    
    /**
     * Unboxes into a primitive array of the same length; a null element throws
     * NullPointerException.
     */
    public static float[] toArray(ArrayList<Float> a) {
        int N = a.size();
        float[] out = new float[N];
        for (int nn = 0; nn < N; nn++)
            out[nn] = a.get(nn);
        return out;
    }
    
    public static int[] toArray_i(ArrayList<Integer> a) {
    	int N = a.size();
    	int[] out = new int[N];
    	for (int nn = 0; nn < N; nn++)
    		out[nn] = a.get(nn);
    	return out;
    }
    
    /**
     * Copies element by element into a new list. Float values are immutable, so later set calls on
     * either list do not affect the other.
     */
    public static ArrayList<Float> clone(ArrayList<Float> a) {
        ArrayList<Float> out = new ArrayList<Float>(a.size());
        for (float f : a) {
            out.add(f);
        }
        return out;
    }
    
    public static ArrayList<Integer> clone_i(ArrayList<Integer> a) {
    	ArrayList<Integer> out = new ArrayList<Integer>(a.size());
    	for (int f : a) {
    		out.add(f);
    	}
    	return out;
    }
    
    public static ArrayList<String> cloneS(ArrayList<String> a) {
        ArrayList<String> out = new ArrayList<String>(a.size());
        for (String f : a) {
            out.add(f);
        }
        return out;
    }
    
    /**
     * Copies the half-open range [start, stop), so start 1, stop 3 on [a,b,c,d] gives [b,c]. A
     * stop below start makes the capacity negative and the constructor throws.
     */
    public static ArrayList<Float> clone(ArrayList<Float> a, int start, int stop) {
        ArrayList<Float> out = new ArrayList<Float>(stop-start);
        for (int nn = start; nn < stop; nn++) {
            out.add(a.get(nn));
        }
        return out;
    }
    
    public static ArrayList<String> cloneS(ArrayList<String> a, int start, int stop) {
        ArrayList<String> out = new ArrayList<String>(stop-start);
        for (int nn = start; nn < stop; nn++) {
            out.add(a.get(nn));
        }
        return out;
    }
    
    /**
     * set replaces the value at i in place. i must lie within 0..size-1, because set never grows
     * the list.
     */
    public static void writeAtIndex(ArrayList<Float> a, int i, float newval) {
        a.set(i, newval);
    }
    public static void writeAtIndex(ArrayList<String> a, int i, String newval) {
        a.set(i, newval);
    }
    /**
     * Walks every entry of i, so newvals must have at least as many entries. The k-th new value
     * lands at position i.get(k), and a repeated index keeps the later value.
     */
    public static void writeAtIndexes(ArrayList<Float> a, ArrayList<Integer> i, ArrayList<Float> newvals) {
        int N = i.size();
        for (int jj = 0; jj < N; jj++)
            a.set(i.get(jj), newvals.get(jj));
    }
    public static void writeAtIndexesS(ArrayList<String> a, ArrayList<Integer> i, ArrayList<String> newvals) {
        // Unlike writeAtIndexes, the loop length here comes from newvals, so i must have at least
        // as many entries as newvals.
        int N = newvals.size();
        for (int jj = 0; jj < N; jj++)
            a.set(i.get(jj), newvals.get(jj));
    }
    
    /**
     * Like every element-wise method below, out is filled with set, so it must already hold at
     * least a.size() entries; entries past that are left as they were. Each position is read
     * before it is written, so out may be a itself for in-place use.
     */
    public static ArrayList<Float> square(ArrayList<Float> a, ArrayList<Float> out) {
        int N = a.size();
        for (int nn = 0; nn < N; nn++) {
            float value = a.get(nn);
            out.set(nn, a.get(nn)*value);
        }
        return out;
    }
    
    public static ArrayList<Float> abs(ArrayList<Float> a, ArrayList<Float> out) {
        int N = a.size();
        for (int nn = 0; nn < N; nn++) {
            out.set(nn, Math.abs(a.get(nn)));
        }
        return out;
    }

    /**
     * Converts amplitudes to decibels as 20*log10(x): 10 becomes 20 and 0.1 becomes -20.
     */
    public static ArrayList<Float> db(ArrayList<Float> a, ArrayList<Float> out) {
        int N = a.size();
        for (int nn = 0; nn < N; nn++) {
            // Zero and negative values map to negative infinity. NaN matches neither branch, so
            // out keeps whatever it held at that position.
            if (a.get(nn) > 0)
                out.set(nn, (float) (Math.log10(a.get(nn))*20));
            else if (!Float.isNaN(a.get(nn)))
                out.set(nn, Float.NEGATIVE_INFINITY);
        }
        return out;
    }
    
    /**
     * Power-style decibels, 10*log10(x): 100 becomes 20. Zero, negative and NaN inputs are treated
     * as in db.
     */
    public static ArrayList<Float> Log_x10(ArrayList<Float> a, ArrayList<Float> out) {
        int N = a.size();
        for (int nn = 0; nn < N; nn++) {
            if (a.get(nn) > 0)
                out.set(nn, (float) (Math.log10(a.get(nn))*10));
            else if (!Float.isNaN(a.get(nn)))
                out.set(nn, Float.NEGATIVE_INFINITY);
        }
        return out;
    }
    
    /**
     * Follows float division, so a zero entry gives an infinity of its sign rather than an
     * exception.
     */
    public static ArrayList<Float> invert(ArrayList<Float> a, ArrayList<Float> out) {
        int N = a.size();
        for (int nn = 0; nn < N; nn++)
            out.set(nn, 1.0f/a.get(nn));
        return out;
    }
    
    public static ArrayList<Float> invertSign(ArrayList<Float> a, ArrayList<Float> out) {
        int N = a.size();
        for (int nn = 0; nn < N; nn++)
            out.set(nn, -a.get(nn));
        return out;
    }
    
    /**
     * Writes out[k] = a[k+N] - a[k] for the first size-N positions only. For example, a =
     * [1,4,9,16] with N = 2 gives out[0] = 8 and out[1] = 12, and leaves out[2] and out[3]
     * unchanged. When N is at least a.size(), nothing is written. In-place use with out equal to a
     * works for positive N, because each position is overwritten only after its last read.
     */
    public static ArrayList<Float> diffN(ArrayList<Float> a, int N, ArrayList<Float> out) {
        int L = a.size()-N;
        for (int nn = 0; nn < L; nn++)
            out.set(nn, a.get(nn+N)-a.get(nn));
        return out;
    }
    
    public static ArrayList<Float> diff(ArrayList<Float> a, ArrayList<Float> out) {
        return NumpiL.diffN(a, 1, out);
    }
    
    /**
     * Negative entries give NaN, as Math.sqrt does.
     */
    public static ArrayList<Float> sqrt(ArrayList<Float> a, ArrayList<Float> out) {
        int N = a.size();
        for (int nn = 0; nn < N; nn++)
            out.set(nn, (float) Math.sqrt(a.get(nn)));
        return out; 
    }
    
    public static ArrayList<Float> add(ArrayList<Float> a, float s, ArrayList<Float> out) {
        int N = a.size();
        for (int nn = 0; nn < N; nn++)
            out.set(nn, a.get(nn)+s);
        return out;
    }
    
    /**
     * Subtraction is done by adding -s.
     */
    public static ArrayList<Float> sub(ArrayList<Float> a, float s, ArrayList<Float> out) {
        return add(a,-s,out);
    }

    public static ArrayList<Float> mul (ArrayList<Float> a, float s, ArrayList<Float> out) {
        int N = a.size();
        for (int nn = 0; nn < N; nn++)
            out.set(nn, a.get(nn)*s);
        return out;
    }
    
    /**
     * Multiplies by the reciprocal of s. An s of zero therefore turns every finite nonzero entry
     * into an infinity and every zero entry into NaN.
     */
    public static ArrayList<Float> div(ArrayList<Float> a, float s, ArrayList<Float> out) {
        return mul (a, 1.0f/s, out);   
    }

    /**
     * out first receives a - s and is then overwritten by its absolute value: a = [3,7] with s = 5
     * goes to [-2,2] and then [2,2].
     */
    public static ArrayList<Float> errorAbs(ArrayList<Float> a, float s, ArrayList<Float> out) {
    	return abs(sub (a, s, out), out);   
    }
    
    /**
     * Signed relative error (a - s)/s: a = [3,7] with s = 5 gives [-0.4, 0.4]. Between the two
     * steps, out holds the difference.
     */
    public static ArrayList<Float> errorRel(ArrayList<Float> a, float s, ArrayList<Float> out) {
    	return div(sub (a, s, out), s, out);   
    }
    
    /**
     * Stores the negative, zero or positive result of Float.compareTo as a float. Unlike the < and
     * == operators, that ordering puts NaN above every number and -0.0 below 0.0.
     */
    public static ArrayList<Float> compareTo(ArrayList<Float> a, float s, ArrayList<Float> out) {
        int N = a.size();
        for (int nn = 0; nn < N; nn++)
            out.set(nn, (float) a.get(nn).compareTo(s));
        return out;
    }
    
    /**
     * Math.max returns NaN when either argument is NaN, so NaN entries stay NaN rather than being
     * raised to s.
     */
    public static ArrayList<Float> maximum(ArrayList<Float> a, float s, ArrayList<Float> out) {
        int N = a.size();
        for (int jj=0; jj<N; jj++)
            out.set(jj, Math.max(a.get(jj),s));
        return out;
    }
    
    /**
     * As with maximum, a NaN entry stays NaN because Math.min returns NaN for it.
     */
    public static ArrayList<Float> minimum(ArrayList<Float> a, float s, ArrayList<Float> out) {
        int N = a.size();
        for (int jj=0; jj<N; jj++)
            out.set(jj, Math.min(a.get(jj),s));
        return out;
    }
    
    /**
     * out is a pre-sized Boolean list, filled with set like the float outputs; NaN entries give
     * false.
     */
    public static ArrayList<Boolean> isSmallerThan(ArrayList<Float> a, float s, ArrayList<Boolean> out) {
        int N = a.size();
        for (int nn = 0; nn < N; nn++)
            out.set(nn, a.get(nn)<s);
        return out;
    }
    
    public static ArrayList<Boolean> isGreaterThan(ArrayList<Float> a, float s, ArrayList<Boolean> out) {
        int N = a.size();
        for (int nn = 0; nn < N; nn++)
            out.set(nn, a.get(nn)>s);
        return out;
    }
    
    /**
     * The boxed entry is unboxed against the primitive s, so values are compared rather than
     * objects; NaN never equals anything.
     */
    public static ArrayList<Boolean> isEqualTo(ArrayList<Float> a, float s, ArrayList<Boolean> out) {
        int N = a.size();
        for (int nn = 0; nn < N; nn++)
            out.set(nn, a.get(nn)==s);
        return out;
    }

    
    /**
     * The loop length comes from a, so b and out each need at least a.size() entries. The same
     * holds for every two-list method down to isEqualTo.
     */
    public static ArrayList<Float> add (ArrayList<Float> a, ArrayList<Float> b, ArrayList<Float> out) {
        int N = a.size();
        for (int nn = 0; nn < N; nn++) {
            float value = a.get(nn);
            out.set(nn, b.get(nn)+value);
        }
        return out;
    }
    
    public static ArrayList<Float> sub (ArrayList<Float> a, ArrayList<Float> b, ArrayList<Float> out) {
        int N = a.size();
        for (int nn = 0; nn < N; nn++)
            out.set(nn, a.get(nn)-b.get(nn));
        return out;
    }
    
    public static ArrayList<Float> mul (ArrayList<Float> a, ArrayList<Float> b, ArrayList<Float> out) {
        int N = a.size();
        for (int nn = 0; nn < N; nn++) {
            float value = a.get(nn);
            out.set(nn, b.get(nn)*value);
        }
        return out;
    }

    public static ArrayList<Float> div (ArrayList<Float> a, ArrayList<Float> b, ArrayList<Float> out) {
        int N = a.size();
        for (int nn = 0; nn < N; nn++)
            out.set(nn, a.get(nn)/b.get(nn));
        return out;
    }
    
    /**
     * sub writes a - b into out and abs then reads out back, so out may also be a or b.
     */
    public static ArrayList<Float> errorAbs (ArrayList<Float> a, ArrayList<Float> b, ArrayList<Float> out) {
        return NumpiL.abs(NumpiL.sub (a, b, out), out);
    }
    
    /**
     * Computes (a - b)/b using out as scratch between the steps. out must therefore not be b, or
     * the division would read the difference instead of b.
     */
    public static ArrayList<Float> errorRel (ArrayList<Float> a, ArrayList<Float> b, ArrayList<Float> out) {
        return NumpiL.div (NumpiL.sub (a, b, out), b, out);
    }
    
    /**
     * Applies the same Float.compareTo ordering as the scalar compareTo, element by element.
     */
    public static ArrayList<Float> compareTo (ArrayList<Float> a, ArrayList<Float> b, ArrayList<Float> out) {
        int N = a.size();
        for (int nn = 0; nn < N; nn++)
            out.set(nn, (float) a.get(nn).compareTo(b.get(nn)));
        return out;
    }
    
    public static ArrayList<Float> maximum (ArrayList<Float> a, ArrayList<Float> s, ArrayList<Float> out) {
        int N = a.size();
        for (int jj=0; jj<N; jj++)
            out.set(jj, Math.max(a.get(jj),s.get(jj)));
        return out;
    }
    
    public static ArrayList<Float> minimum (ArrayList<Float> a, ArrayList<Float> s, ArrayList<Float> out) {
        int N = a.size();
        for (int jj=0; jj<N; jj++)
            out.set(jj, Math.min(a.get(jj),s.get(jj)));
        return out;
    }
    
    public static ArrayList<Boolean> isSmallerThan (ArrayList<Float> a, ArrayList<Float> b, ArrayList<Boolean> out) {
        int N = a.size();
        for (int nn = 0; nn < N; nn++)
            out.set(nn, a.get(nn)<b.get(nn));
        return out;
    }
    
    public static ArrayList<Boolean> isGreaterThan (ArrayList<Float> a, ArrayList<Float> b, ArrayList<Boolean> out) {
        int N = a.size();
        for (int nn = 0; nn < N; nn++)
            out.set(nn, a.get(nn)>b.get(nn));
        return out;
    }
    
    /**
     * floatValue() is needed here because == between two Float objects compares references, not
     * values.
     */
    public static ArrayList<Boolean> isEqualTo (ArrayList<Float> a, ArrayList<Float> b, ArrayList<Boolean> out) {
        int N = a.size();
        for (int nn = 0; nn < N; nn++) {
            out.set(nn, a.get(nn).floatValue() == b.get(nn).floatValue());
        }
        return out;
    }
    
    /**
     * Trailing mean over the n entries ending at jj-1, written to out[jj-1]. For example, a =
     * [2,4,6,8] with n = 2 gives out[1] = 3, out[2] = 5 and out[3] = 7, and leaves out[0]
     * untouched. n must be at least 1, since an n of zero leads to set at -1. For n above 1, out
     * must not be a, because a mean already written would be read by the next window.
     */
    public static ArrayList<Float> movingAverage(ArrayList<Float> a, int n, ArrayList<Float> out) {
        int N = a.size();
        for (int jj = n; jj <= N; jj++)
            out.set(jj-1, mean(a,jj-n,jj));
        return out;
    }
    
    /**
     * Trailing sums with the same indexing as movingAverage: a = [2,4,6,8] with n = 3 gives out[2]
     * = 12 and out[3] = 18.
     */
    public static ArrayList<Float> movingSum(ArrayList<Float> a, int n, ArrayList<Float> out) {
        int N = a.size();
        for (int jj = n; jj <= N; jj++)
            out.set(jj-1, sum(a,jj-n,jj));
        return out;
    }
    
    /**
     * Accumulates in float; an empty list gives 0.
     */
    public static float sum(ArrayList<Float> a) {
        float out = 0;
        for (float s : a)
            out = out + s;
        return out;
    }
    
    /**
     * Accumulates in int, which wraps around on overflow.
     */
    public static int sum_i(ArrayList<Integer> a) {
    	int out = 0;
    	for (int s : a)
    		out = out + s;
    	return out;
    }
    
    /**
     * An empty list divides 0 by 0 and gives NaN.
     */
    public static float mean(ArrayList<Float> a) {
        return NumpiL.sum(a)/a.size();
    }
    
    /**
     * Sorts the caller's list in place as a side effect. Index (size-1)/2 is the middle for odd
     * sizes (size 5 gives index 2). For even sizes it picks the lower of the two middles, and an
     * empty list throws.
     */
    public static float medianNOdd(ArrayList<Float> a) {
        Collections.sort(a);
        return a.get((a.size()-1)/2);
    }

    /**
     * Sorts the caller's list in place, then averages the two middle entries: size 4 gives indices
     * 1 and 2. For an odd size such as 5 it still averages indices 1 and 2, so callers choose
     * between this and medianNOdd by parity. Fewer than two entries throws.
     */
    public static float medianNEven(ArrayList<Float> a) {
        Collections.sort(a);
        int m = a.size()/2;
        float value = a.get(m-1);
        return (a.get(m)+value)*0.5f;
    }
    
    /**
     * The terms telescope, so the result equals the last entry minus the first, up to float
     * rounding: [1,4,2] gives 3 + (-2) = 1. Lists of zero or one entry give 0.
     */
    public static float sumOfDifferences(ArrayList<Float> a) {
        float p = 0;
        float N = a.size();
        for (int nn = 1; nn < N; nn++)
            p = p+(a.get(nn)-a.get(nn-1));
        return p;
    }
 
    public static float  sumOfSquares(ArrayList<Float> a) {
        float p = 0;
        for (float s : a)
            p += s*s;
        return p;
    }

    /**
     * equals is called on each element, so a null element throws NullPointerException, while a
     * null s simply matches nothing.
     */
    public static int countEqualTo(ArrayList<String> a, String s) {
    	int count = 0;
        for (String e : a)
        	if (e.equals(s))
        		count++;
        return count;
    }
    
    /**
     * For each entry, counts how many entries lie strictly closer than a radius proportional to
     * that entry's value, then reports the entry at the chosen count. This takes O(N^2)
     * comparisons.
     */
    public static float centerOfMostCrowdedCircle(ArrayList<Float> a, float radiusPc, float radiusMin, float radiusMax, int minCrowd) {
        int N = a.size();
        int[] reps = new int[N];
        for (int nn = 0; nn < N; nn++) {
            float radius = a.get(nn)*radiusPc;
            // Clamps the radius into [radiusMin, radiusMax]; a negative entry gives a negative raw
            // radius and so takes radiusMin. With a = [10,11,30], radiusPc 0.2, min 1 and max 5,
            // the radii are 2, 2.2 and 5 (6 clamped).
            radius = Math.min(Math.max(radius,radiusMin),radiusMax);
            for (int jj = 0; jj < N; jj++) {
                // The entry itself counts whenever its radius is positive, so the example above
                // gives counts [2,2,1].
                if (Math.abs(a.get(nn)-a.get(jj)) < radius)
                    reps[nn]++;
            }
        }
        
        // return selected center
        int mostCrowdedIx = Numpi.posmax(reps);
        // The count at the index chosen by Numpi.posmax is checked against minCrowd; below it, the
        // method returns -1 instead of an entry.
        float maxCrowd = reps[mostCrowdedIx];
        return ((maxCrowd >= minCrowd) ? a.get(mostCrowdedIx) : -1);   
    }
    
    /**
     * Sums the half-open range [start, stop).
     */
    public static float sum(ArrayList<Float> a, int start, int stop) {
        float out = 0;
        for (int nn = start; nn < stop; nn++)
            out = out+ a.get(nn);
        return out;
    }
    /**
     * A stop equal to start gives 0/0, which is NaN.
     */
    public static float mean(ArrayList<Float> a, int start, int stop) {
        return NumpiL.sum(a,start,stop)/(stop-start);
    }
    
    /**
     * Seeded with the first entry, so an empty list throws IndexOutOfBoundsException. Comparisons
     * with NaN are false, so NaN entries are skipped unless the first entry is NaN, in which case
     * the result stays NaN.
     */
    public static float max(ArrayList<Float> a) { 
        float out = a.get(0);
        for (float s: a)
            if (s > out)
                out = s;
        return out;
    }
    public static int max_i(ArrayList<Integer> a) { 
    	int out = a.get(0);
    	for (int s: a)
    		if (s > out)
    			out = s;
    	return out;
    }
    
    public static float min(ArrayList<Float> a) { 
        float out = a.get(0);
        for (float s: a)
            if (s < out)
                out = s;
        return out;
    }
    
    /**
     * Strict > keeps the earliest position among equal maxima: [1,5,5] gives 1.
     */
    public static int posmax(ArrayList<Float> a) { 
        float max = a.get(0);
        int out = 0;
        int N = a.size();
        for (int nn = 1; nn < N; nn++)
            if (a.get(nn) > max) {
                max = a.get(nn);
                out = nn;
            }
        return out;
    }
    
    /**
     * Strict < keeps the earliest position among equal minima. The variable named max holds the
     * running minimum.
     */
    public static int posmin(ArrayList<Float> a) { 
        float max = a.get(0);
        int out = 0;
        int N = a.size();
        for (int nn = 1; nn < N; nn++)
            if (a.get(nn) < max) {
                max = a.get(nn);
                out = nn;
            }
        return out;
    }
    
    /**
     * Holds the running minimum in a float, so each int entry is compared after widening to float.
     */
    public static int posmin_i(ArrayList<Integer> a) { 
    	float max = a.get(0);
    	int out = 0;
    	int N = a.size();
    	for (int nn = 1; nn < N; nn++)
    		if (a.get(nn) < max) {
    			max = a.get(nn);
    			out = nn;
    		}
    	return out;
    }
    
    /**
     * An empty list throws, since index -1 is requested.
     */
    public static float last(ArrayList<Float> a) {
        return a.get(a.size()-1);
    }
    
    /**
     * N counts back from the end: 0 returns the last entry and 1 the one before it.
     */
    public static float lastButN(ArrayList<Float> a, int N) {
        return a.get(a.size()-1-N);
    }
    
    public static float maxminDiff(ArrayList<Float> a) {
        return max(a)-min(a);
    }    
    
    /**
     * Reports strict local maxima only, so the two ends and flat tops are never included:
     * [1,3,1,5,2] gives [1,3], and [1,3,3,1] gives nothing.
     */
    public static ArrayList<Integer> findPeaks(ArrayList<Float> a) {
        ArrayList<Integer> out = new ArrayList<Integer>();
        int N = a.size();
        for (int jj=1; jj<N-1; jj++)
            if (a.get(jj) > a.get(jj-1) && a.get(jj) > a.get(jj+1))
                out.add(jj);
        return out;
    }

    /**
     * Each entry is unboxed and compared against s, so NaN never matches; findNotEqualTo below
     * therefore lists every NaN position.
     */
    public static ArrayList<Integer> findEqualTo(ArrayList<Float> a, float s) {
        ArrayList<Integer> out = new ArrayList<Integer>();
        int N = a.size();
        for (int jj=0; jj<N; jj++)
            if (a.get(jj)==s)
                out.add(jj);
        return out;
    }
    
    public static ArrayList<Integer> findEqualTo(ArrayList<String> a, String s) {
        ArrayList<Integer> out = new ArrayList<Integer>();
        int N = a.size();
        for (int jj=0; jj<N; jj++)
            if (a.get(jj).equals(s))
                out.add(jj);
        return out;
    }
    
    public static ArrayList<Integer> findNotEqualTo(ArrayList<Float> a, float s) {
        ArrayList<Integer> out = new ArrayList<Integer>();
        int N = a.size();
        for (int jj=0; jj<N; jj++)
            if (a.get(jj)!=s)
                out.add(jj);
        return out;
    }
    
    
    public static ArrayList<Integer> findAbove(ArrayList<Float> a, float s) {
        ArrayList<Integer> out = new ArrayList<Integer>();
        int N = a.size();
        for (int jj=0; jj<N; jj++)
            if (a.get(jj)>s)
                out.add(jj);
        return out;
    }

    
    /**
     * Strings are ordered by String.compareTo, by UTF-16 code units, so every uppercase ASCII
     * letter sorts below every lowercase one.
     */
    public static ArrayList<Integer> findAbove(ArrayList<String> a, String s) {
        ArrayList<Integer> out = new ArrayList<Integer>();
        int N = a.size();
        for (int jj=0; jj<N; jj++)
            if (a.get(jj).compareTo(s)>0)
                out.add(jj);
        return out;
    }

    public static ArrayList<Integer> findBelow(ArrayList<Float> a, float s) {
        ArrayList<Integer> out = new ArrayList<Integer>();
        int N = a.size();
        for (int jj=0; jj<N; jj++)
            if (a.get(jj)<s)
                out.add(jj);
        return out;
    }

    public static ArrayList<Integer> findBelow(ArrayList<String> a, String s) {
        ArrayList<Integer> out = new ArrayList<Integer>();
        int N = a.size();
        for (int jj=0; jj<N; jj++)
            if (a.get(jj).compareTo(s)<0)
                out.add(jj);
        return out;
    }

    public static int findFirstEqualTo(ArrayList<Float> a, float s) {
        int N = a.size();
        int out = -1;
        for (int jj=0; jj<N; jj++)
            if (a.get(jj)==s) {
                out = jj;
                break;
                }
        return out;
    }
    
    /**
     * s is a primitive int, so each Integer is unboxed and compared by value rather than by
     * reference.
     */
    public static int findFirstEqualTo(ArrayList<Integer> a, int s) {
    	int N = a.size();
    	int out = -1;
    	for (int jj=0; jj<N; jj++)
    		if (a.get(jj)==s) {
    			out = jj;
    			break;
    		}
    	return out;
    }
    
    /**
     * Returns the first matching position, or -1 if there is none; a null element throws
     * NullPointerException from equals.
     */
    public static int findFirstEqualTo(ArrayList<String> a, String s) {
        int N = a.size();
        int out = -1;
        for (int jj=0; jj<N; jj++)
            if (a.get(jj).equals(s)) {
            	out = jj;
            	break;
            }
        return out;
    }    

    /**
     * Returns the first position whose entry differs from s, or -1 when every entry equals s or
     * the list is empty.
     */
    public static int findFirstNotEqualTo(ArrayList<String> a, String s) {
        int N = a.size();
        int out = -1;
        for (int jj=0; jj<N; jj++)
            if (!a.get(jj).equals(s)) {
            	out = jj;
            	break;
            }
        return out;
    }    

    /**
     * Returns the positions of first occurrences, in order: [3,1,3,2] gives [0,1,3]. Membership
     * goes through belongsTo, which uses ==, so each NaN counts as new. The linear membership
     * search makes this quadratic in the list size.
     */
    public static ArrayList<Integer> findUniques(ArrayList<Float> a) {
        ArrayList<Float> uniques = new ArrayList<Float>();
        ArrayList<Integer> out = new ArrayList<Integer>();
        for (int nn = 0; nn < a.size(); nn++) 
            if (!NumpiL.belongsTo(uniques, a.get(nn))) {
                out.add(nn);
                uniques.add(a.get(nn));
            }
        return out;
    }
    
    /**
     * Returns the distinct values in first-seen order, compared with equals.
     */
    public static ArrayList<String> getUniques(ArrayList<String> a) {
        ArrayList<String> uniques = new ArrayList<String>();
        for (int nn = 0; nn < a.size(); nn++) 
            if (!NumpiL.belongsTo(uniques, a.get(nn))) {
                uniques.add(a.get(nn));
            }
        return uniques;
    }

    public static ArrayList<Integer> getUniques_i(ArrayList<Integer> a) {
    	ArrayList<Integer> uniques = new ArrayList<Integer>();
    	for (int nn = 0; nn < a.size(); nn++) 
    		if (!NumpiL.belongsTo(uniques, a.get(nn))) {
    			uniques.add(a.get(nn));
    		}
    	return uniques;
    }
    
    
    /**
     * The loop length comes from b, so a needs at least b.size() entries. floatValue() makes ==
     * compare values rather than Float references.
     */
    public static ArrayList<Integer> findEqualTo(ArrayList<Float> a, ArrayList<Float> b) {
        int N = b.size();
        ArrayList<Integer> out = new ArrayList<Integer>();
        for (int jj=0; jj<N; jj++)
            if (a.get(jj).floatValue()==b.get(jj).floatValue())
                out.add(jj);
        return out;
    }
    
    
    /**
     * Lists the positions where both lists hold equal strings; a null in a throws
     * NullPointerException.
     */
    public static ArrayList<Integer> findEqualToS(ArrayList<String> a, ArrayList<String> b) {
        int N = b.size();
        ArrayList<Integer> out = new ArrayList<Integer>();
        for (int jj=0; jj<N; jj++)
            if (a.get(jj).equals(b.get(jj)))
                out.add(jj);
        return out;
    }
    
    
    public static ArrayList<Integer> findAbove(ArrayList<Float> a, ArrayList<Float> b) {
        int N = b.size();
        ArrayList<Integer> out = new ArrayList<Integer>();
        for (int jj=0; jj<N; jj++)
            if (a.get(jj)>b.get(jj))
                out.add(jj);
        return out;
    }
    
    public static ArrayList<Integer> findAboveS(ArrayList<String> a, ArrayList<String> b) {
        int N = b.size();
        ArrayList<Integer> out = new ArrayList<Integer>();
        for (int jj=0; jj<N; jj++)
            if (a.get(jj).compareTo(b.get(jj))>0)
                out.add(jj);
        return out;
    }

    public static ArrayList<Integer> findBelow(ArrayList<Float> a, ArrayList<Float> b) {
        int N = b.size();
        ArrayList<Integer> out = new ArrayList<Integer>();
        for (int jj=0; jj<N; jj++)
            if (a.get(jj)<b.get(jj))
                out.add(jj);
        return out;
    }

    
    public static ArrayList<Integer> findBelowS(ArrayList<String> a, ArrayList<String> b) {
        int N = b.size();
        ArrayList<Integer> out = new ArrayList<Integer>();
        for (int jj=0; jj<N; jj++)
            if (a.get(jj).compareTo(b.get(jj))<0)
                out.add(jj);
        return out;
    }

    
    /**
     * Maps each subset entry to its first position in set, in subset order. It stops at the first
     * entry not found, so later entries are never looked up: set [x,y,z] with subset [z,q,x] gives
     * [2].
     */
    public static ArrayList<Integer> findSubset(ArrayList<String> set, ArrayList<String> subset) {
        int N = subset.size();
        ArrayList<Integer> out = new ArrayList<Integer>();
        for (int jj=0; jj<N; jj++) {
            int f = findFirstEqualTo(set, subset.get(jj));
            if (f < 0)
                break;
            out.add(f);
        }
        return out;
    }
    
    /**
     * Returns positions in b, not in a, of the entries that occur in a: a = [1,2] with b = [2,3,1]
     * gives [0,2].
     */
    public static ArrayList<Integer> intersection(ArrayList<Float> a, ArrayList<Float> b) {
        int N = b.size();
        ArrayList<Integer> out = new ArrayList<Integer>();
        for (int jj=0; jj<N; jj++) 
            if (findFirstEqualTo(a, b.get(jj))>=0)
                out.add(jj);
        return out;
    }
    
    public static ArrayList<Integer> intersectionS(ArrayList<String> a, ArrayList<String> b) {
        int N = b.size();
        ArrayList<Integer> out = new ArrayList<Integer>();
        for (int jj=0; jj<N; jj++) 
            if (findFirstEqualTo(a, b.get(jj))>=0)
                out.add(jj);
        return out;
    }
    
    /**
     * Each overload calls the matching findFirstEqualTo, so floats and ints are compared with ==
     * and strings with equals.
     */
    public static boolean belongsTo(ArrayList<Float> a, float s) {
        int f = NumpiL.findFirstEqualTo(a, s);
        return (f >= 0);
    }
    
    public static boolean belongsTo(ArrayList<String> a, String s) {
        int f = NumpiL.findFirstEqualTo(a, s);
        return (f >= 0);
    }
    
    public static boolean belongsTo(ArrayList<Integer> a, int s) {
        int f = NumpiL.findFirstEqualTo(a, s);
        return (f >= 0);
    }
    
    /**
     * Gathers entries in the order given by indexes. Repeated indexes repeat entries, and any
     * index outside the list throws.
     */
    public static ArrayList<Float> copyAtIndexes(ArrayList<Float> a, int[] indexes) {
        ArrayList<Float> out = new ArrayList<Float>(indexes.length);
        for(int i: indexes) 
            out.add(a.get(i));
        return out;
    }
    public static ArrayList<String> copyAtIndexesS(ArrayList<String> a, int[] indexes) {
        ArrayList<String> out = new ArrayList<String>(indexes.length);
        for(int i: indexes) 
            out.add(a.get(i));
        return out;
    }
    
    public static ArrayList<Float> copyAtIndexes(ArrayList<Float> a, ArrayList<Integer> indexes) {
        ArrayList<Float> out = new ArrayList<Float>(indexes.size());
        for (int i: indexes) 
            out.add(a.get(i));
        return out;
    }
    
    public static ArrayList<String> copyAtIndexesS(ArrayList<String> a, ArrayList<Integer> indexes) {
        ArrayList<String> out = new ArrayList<String>(indexes.size());
        for (int i: indexes) 
            out.add(a.get(i));
        return out;
    }

    /**
     * Keeps every N-th entry, starting from index 0. The cast to double keeps the division
     * fractional so ceil can round up: size 10 with N = 3 gives L = 4 and indices 0, 3, 6, 9,
     * whereas integer division would give 3 and drop index 9.
     */
    public static ArrayList<Float> decimate(ArrayList<Float> a, int N) {
        int L = (int) (Math.ceil((double) a.size()/N));
        ArrayList<Float> out= new ArrayList<Float>(L);
        int jj=0;
        for (int nn=0; nn<L; nn++) {
            out.add(a.get(jj));
            jj+=N;
        }
        return out;
    }
    public static ArrayList<String> decimateS(ArrayList<String> a, int N) {
        int L = (int) (Math.ceil((double) a.size()/N));
        ArrayList<String> out= new ArrayList<String>(L);
        int jj=0;
        for (int nn=0; nn<L; nn++) {
            out.add(a.get(jj));
            jj+=N;
        }
        return out;
    }
    
    /**
     * Works like getUniques but for floats compared with ==, so every NaN is kept.
     */
    public static ArrayList<Float> copyUniques(ArrayList<Float> a) {
        ArrayList<Float> out = new ArrayList<Float>();
        for (int nn=0; nn<a.size(); nn++)
            if (!NumpiL.belongsTo(out, a.get(nn)))
                out.add(a.get(nn));
        return out;
    }
    
    public static ArrayList<String> copyUniquesS(ArrayList<String> a) {
        ArrayList<String> out = new ArrayList<String>();
        for (int nn=0; nn<a.size(); nn++)
            if (!NumpiL.belongsTo(out, a.get(nn)))
                out.add(a.get(nn));
        return out;
    }

    /**
     * Sorts the given list in place and returns that same list, not a copy. Float ordering puts
     * NaN last and -0.0 before 0.0.
     */
    public static ArrayList<Float> sortAsc(ArrayList<Float> a) {
        Collections.sort(a);
        return a;
    }
    /**
     * Performs the same in-place sort with the order reversed, so NaN comes first.
     */
    public static ArrayList<Float> sortDes(ArrayList<Float> a) {
        Collections.sort(a,Collections.reverseOrder());
        return a;
    }
    public static ArrayList<Integer> sortDes_i(ArrayList<Integer> a) {
    	Collections.sort(a,Collections.reverseOrder());
    	return a;
    }
    
    /**
     * Inserting each entry at the front builds a reversed copy in a new list. Each insert shifts
     * the existing entries, so this is quadratic in size.
     */
    public static ArrayList<Float> mirror(ArrayList<Float> a) {
        ArrayList<Float> out = new ArrayList<Float>(a.size());
        for (float s: a)
            out.add(0,s);
        return out;
    }
    
    public static ArrayList<String> mirrorS(ArrayList<String> a) {
        ArrayList<String> out = new ArrayList<String>(a.size());
        for (String s: a)
            out.add(0,s);
        return out;
    }
    
    /**
     * Removes only the first occurrence, in place; remove(int) is the index overload because f is
     * an int. When elem is absent, f is -1 and remove throws IndexOutOfBoundsException.
     */
    public static ArrayList<String> removeElem(ArrayList<String> a, String elem) {
    	int f = NumpiL.findFirstEqualTo(a,elem);
    	a.remove(f);
        return a;
    }
    
    /**
     * Inserts N zeros at the front of the given list in place, shifting the existing entries right
     * on each insert.
     */
    public static ArrayList<Float> zeroPrepend(ArrayList<Float> a, int N) {
        for (int nn=0; nn<N; nn++)
            a.add(0,0.0f);
        return a;
    }
    
    /**
     * add at index nn, which always equals the current size, appends. The result is a new list
     * holding a's entries followed by b's.
     */
    public static ArrayList<Float> concat(ArrayList<Float> a, ArrayList<Float> b) {
        int L = a.size();
        int M = b.size();
        int N = L+M;
        ArrayList<Float> out = new ArrayList<Float>(N);
        int nn;
        for (nn=0; nn<L; nn++)
            out.add(nn, a.get(nn));
        int jj=0;
        for (nn=L; nn<N; nn++)
            out.add(nn, b.get(jj++));
        return out;
    }
    
    /**
     * Uses the same layout as concat but fills a primitive array; a null entry throws
     * NullPointerException on unboxing.
     */
    public static float[] concat_a(ArrayList<Float> a, ArrayList<Float> b) {
        int L = a.size();
        int M = b.size();
        int N = L+M;
        float[] out = new float[N];
        int nn;
        for (nn=0; nn<L; nn++)
            out[nn] = a.get(nn);
        int jj=0;
        for (nn=L; nn<N; nn++)
            out[nn] = b.get(jj++);
        return out;
    }
    
}
