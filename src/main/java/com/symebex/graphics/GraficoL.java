/*
 * Pairs a list of float x coordinates with the inherited list vals, so index i is the point (x[i],
 * vals[i]). Searches find indexes in x through NumpiL and then read or write vals at those same
 * indexes. The crop, remove, union and overwrite methods change this instance and return it. The
 * copy, select, sort, decimate and cut methods build a new GraficoL. toScreenCoordinates turns
 * both lists into NumArray and hands them to an Axis for plotting.
 */
package com.symebex.graphics;

import com.symebex.utils.NumArray;
import com.symebex.utils.NumArrayL;
import com.symebex.utils.NumpiL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**Class implementing a couple of ArrayList<float>.
 * First arraylist is x coordinate, second arraylist is values vals */
public class GraficoL extends NumArrayL implements PlottableGrafico
{
    /**
     * Constructors and factories that take a list keep that reference, so later changes to the
     * caller's list show up in x.
     */
    public ArrayList<Float> x;
    public GraficoL()                            {x=new ArrayList<>();}
    /**
     * x gets capacity only and stays empty, so size() returns 0 until x is filled, even though
     * vals holds ay.
     */
    public GraficoL(ArrayList<Float> ay)         {super(ay);x=new ArrayList<>(ay.size());}
    public GraficoL(ArrayList<Float> ax, ArrayList<Float> ay)  {super(ay); x=ax;}
    public GraficoL(int N)                       {super(N); x=new ArrayList<>(N); for (int nn=0;nn<N;nn++) x.add(0f);}

    @Override
    public GraficoL copy()                       {return new GraficoL(new ArrayList<>(this.x),
                                                                      new ArrayList<>(this.vals));}

    /**
     * The cast needs the inherited add to return a GraficoL at runtime; otherwise it throws
     * ClassCastException.
     */
    public static GraficoL constant(int N, float s) {return (GraficoL) zero(N).add(s);}

    /**
     * Every x is 0 here as well as every value, so the points share one x rather than spanning a
     * range.
     */
    public static GraficoL zero(int N)            {return new GraficoL(new ArrayList<>(Collections.nCopies(N, 0f)), new ArrayList<>(Collections.nCopies(N, 0f)));}

    /**
     * Only x is cloned from g; the values are new zeros, one for each entry of g.x.
     */
    public static GraficoL newZeroSameDomainAs(GraficoL g) {
        int N = g.x.size();
        ArrayList<Float> y = new ArrayList<>(N);
        for (int nn=0; nn<N; nn++) y.add(0f);
        return new GraficoL(NumpiL.clone(g.x), y);
    }


    public static GraficoL newZeroSameDomainAs(ArrayList<Float> _x) {
        int N = _x.size();
        ArrayList<Float> y = new ArrayList<>(N);
        for (int nn=0; nn<N; nn++) y.add(0f);
        return new GraficoL(NumpiL.clone(_x), y);
    }

    /**Get a grafico with x set to the given list (not cloned) and zero as values */
    public static GraficoL newZeroWithDomainSetTo(ArrayList<Float> _x) {
        int N = _x.size();
        ArrayList<Float> y = new ArrayList<>(N);
        for (int nn=0; nn<N; nn++) y.add(0f);
        return new GraficoL(_x, y);
    }


    /**Clone x*/
    public ArrayList<Float> newX()               {return NumpiL.clone(x);}

    /**
     * The shorter of the two lists decides the size, so indexes past it exist in only one list.
     */
    @Override public int size()  {return Math.min(x.size(), vals.size()); }

    /**
     * Reads the end of x itself, not position size()-1, and throws on an empty list.
     */
    public float last_x()                        {return x.get(x.size()-1);}
    public float lastval()                       {return vals.get(vals.size()-1);}
    /**
     * The position found by posmax is looked up in x, giving the x coordinate of that point rather
     * than the value.
     */
    public float argmax()                        {return x.get(posmax());}
    public float argmin()                        {return x.get(posmin());}
    @Override public float min_x()                       {return NumpiL.min(x);}
    @Override public float max_x()                       {return NumpiL.max(x);}
    public int posmax_x()                        {return NumpiL.posmax(x);}
    public int posmin_x()                        {return NumpiL.posmin(x);}
    public int posOfX(float s)                   {return NumpiL.findFirstEqualTo(x,s);}
    /**
     * Linear scan for the x nearest x0. Example: x=[1,2,4], x0=3.2, maxDist=1 gives distances 2.2,
     * 1.2, 0.8, so index 2 wins and vals[2] is returned because 0.8 < 1.
     */
    public float valClosestToXWithin(float x0, float maxDist) {

        int N = size();
        float hp;
        // Seeding from index 0 makes an empty graph throw here.
        float curMin = Math.abs(x.get(0)-x0);
        int curPosMin = 0;
        for(int nn=1;nn<N;nn++) {
            hp = Math.abs(x.get(nn)-x0);
            // The strict < keeps the earliest index when two points are equally close.
            if (hp < curMin) {curMin=hp;curPosMin=nn;}
        }

        // The bound is strict, so a distance equal to maxDist also yields 0f, which cannot be told
        // apart from a stored zero.
        return (curMin < maxDist) ? vals.get(curPosMin) : 0f;
    }


    /**Sort lists in ascending order by x*/
    public GraficoL sortAscByX() {
        // N comes from vals, so an x list shorter than vals throws in the next loop.
        int N = vals.size();
        PointX[] points = new PointX[N];
        ArrayList<Float> xn = new ArrayList<>();
        ArrayList<Float> yn = new ArrayList<>();
        int nn;

        for (nn=0;nn<N;nn++) points[nn]=new PointX(x.get(nn),vals.get(nn));
        // The order comes from PointX's natural ordering; the result is a new GraficoL and this
        // one is left unchanged.
        Arrays.sort(points);//sort
        for (nn=0;nn<N;nn++) {
            xn.add(points[nn].x);
            yn.add(points[nn].y);
        }
        return new GraficoL(xn,yn);
    }

    /**Sort lists in descending order by x*/
    public GraficoL sortDescByX() {

        int N = vals.size();
        PointX[] points = new PointX[N];
        ArrayList<Float> xn = new ArrayList<>();
        ArrayList<Float> yn = new ArrayList<>();
        int nn;

        for (nn=0;nn<N;nn++) points[nn]=new PointX(x.get(nn),vals.get(nn));
        // Reverses PointX's natural ordering.
        Arrays.sort(points, Collections.reverseOrder());
        for (nn=0;nn<N;nn++) {
            xn.add(points[nn].x);
            yn.add(points[nn].y);
        }
        return new GraficoL(xn,yn);
    }

    /**Sort lists in ascending order by y*/
    public GraficoL sortAscByY() {

        int N = vals.size();
        Point[] points = new Point[N];
        ArrayList<Float> xn = new ArrayList<>();
        ArrayList<Float> yn = new ArrayList<>();
        int nn;

        // Point is used instead of PointX, so the ordering comes from Point's compareTo.
        for (nn=0;nn<N;nn++) points[nn]=new Point(x.get(nn),vals.get(nn));
        Arrays.sort(points);//sort
        for (nn=0;nn<N;nn++) {
            xn.add(points[nn].x);
            yn.add(points[nn].y);
        }
        return new GraficoL(xn,yn);
    }

    /**Sort lists in descending order by y*/
    public GraficoL sortDescByY() {

        int N = vals.size();
        Point[] points = new Point[N];
        ArrayList<Float> xn = new ArrayList<>();
        ArrayList<Float> yn = new ArrayList<>();
        int nn;

        for (nn=0;nn<N;nn++) points[nn]=new Point(x.get(nn),vals.get(nn));
        Arrays.sort(points, Collections.reverseOrder());
        for (nn=0;nn<N;nn++) {
            xn.add(points[nn].x);
            yn.add(points[nn].y);
        }
        return new GraficoL(xn,yn);
    }

    public ArrayList<Integer> findXEqualTo(float s)        {return NumpiL.findEqualTo(x,s);}
    public ArrayList<Integer> findXNotEqualTo(float s)     {return NumpiL.findNotEqualTo(x,s);}
    public ArrayList<Integer> findXAbove(float s)          {return NumpiL.findAbove(x,s);}
    public ArrayList<Integer> findXBelow(float s)          {return NumpiL.findBelow(x,s);}

    public void writeAtX(float sx, float newval) {
        // Only the first matching x is written; if there is no match, nothing changes.
        int i = NumpiL.findFirstEqualTo(x,sx);
        if (i >= 0) vals.set(i,newval);
    }

    public void writeAtX(ArrayList<Float> ax, ArrayList<Float> newvals) {
        // Each index found in x is paired by writeAtIndexes with an entry of newvals.
        ArrayList<Integer> indexes = NumpiL.findEqualTo(x,ax);
        NumpiL.writeAtIndexes(vals,indexes,newvals);
    }

    /**Write new x value and new y value at given existing index i*/
    public void writePointAtIndex(int i, float newval_x, float newval_y) {
        NumpiL.writeAtIndex(x,i,newval_x);
        NumpiL.writeAtIndex(vals,i,newval_y);
    }

    /**Write series of new x and new y values at given existing indexes*/
    public void writePointsAtIndexes(ArrayList<Integer> i, ArrayList<Float> newvals_x, ArrayList<Float> newvals_y) {
      NumpiL.writeAtIndexes(x,i,newvals_x);
      NumpiL.writeAtIndexes(vals,i,newvals_y);
    }

    public void append(float e, float newval){
        // Adding to both lists together keeps them the same length.
        x.add(e);
        vals.add(newval);
    }

    @Override
    public GraficoL cropAtIndexes(ArrayList<Integer> indexes) {
        // Both fields are replaced with the results of copyAtIndexes, and this instance is
        // returned for chaining.
        this.x              = NumpiL.copyAtIndexes(x,indexes);
        this.vals           = NumpiL.copyAtIndexes(vals,indexes);
        return this;
    }

    /**Remove point at given index*/
    @Override
    public GraficoL removeNth(int N) {
        // remove(int) removes by position, not by value, and the later points shift down one
        // index.
        x.remove(N);
        vals.remove(N);
        return this;
    }

    /**Crop to the points whose x is equal to one of the given values*/
    public GraficoL cropXEqualTo(ArrayList<Float> a) {
        // Only the first occurrence of each requested x is kept. Example: x=[5,7,5] and a=[5,9]
        // give indexes [0], which crops to one point.
        int i;
        float s;
        ArrayList<Integer> indexes = new ArrayList<>();
        // Each Float is unboxed, so a null element throws NullPointerException.
        for (float f : a) {
            s = f;
            i = NumpiL.findFirstEqualTo(x,s);
            if (i >= 0) indexes.add(i);
        }

        return cropAtIndexes(indexes);
    }

    public GraficoL cropXAbove(float s) {return cropAtIndexes(NumpiL.findAbove(x,s));}
    public GraficoL cropXBelow(float s) {return cropAtIndexes(NumpiL.findBelow(x,s));}

    public GraficoL cropXEqualTo(GraficoL g)  {return cropXEqualTo(g.x);}

    public GraficoL overwrittenBy(GraficoL g) {
        // Indexes of this x matching g.x are paired with g.vals, so only vals change; x stays as
        // it was.
        ArrayList<Integer> indexes = NumpiL.findEqualTo(x, g.x);
        NumpiL.writeAtIndexes(vals,indexes, g.vals);
        return this;
    }

    /**Union with b Grafico: appends all points of b to the calling instance*/
    public GraficoL union(GraficoL b)    {
        // No duplicate check is made, so an x present in both graphs appears twice.
        x.addAll(b.x);
        vals.addAll(b.vals);
        return this;
    }

    /**
     * Unlike cropAtIndexes, this leaves this instance untouched and returns a new one.
     */
    @Override public GraficoL selectAtIndexes(ArrayList<Integer> indexes)     {
        ArrayList<Float> new_vals = NumpiL.copyAtIndexes(vals, indexes);
        ArrayList<Float> new_x    = NumpiL.copyAtIndexes(x, indexes);
        return new GraficoL(new_x, new_vals);
    }

    @Override
    public GraficoL selectAtIndexes(int[] indexes)     {
        ArrayList<Float> new_vals = NumpiL.copyAtIndexes(vals, indexes);
        ArrayList<Float> new_x    = NumpiL.copyAtIndexes(x, indexes);
        return new GraficoL(new_x, new_vals);
    }

    @Override
    public GraficoL decimate(int n)                                 {return new GraficoL( NumpiL.decimate(x,n), NumpiL.decimate(vals, n)  );}

    @Override
    public GraficoL cut(int start, int stop) {
        return new GraficoL(NumpiL.clone(x, start, stop),
                            NumpiL.clone(vals,start,stop));
    }

    @Override public Grafico toScreenCoordinates(Axis axis) {
        // Both lists go through float arrays into NumArray, which is the type that
        // Axis.makeScreenGrafico takes.
        NumArray nx   = new NumArray(NumpiL.toArray(x));
        NumArray ny   = new NumArray(NumpiL.toArray(vals));
        return axis.makeScreenGrafico(nx, ny);
    }

}
