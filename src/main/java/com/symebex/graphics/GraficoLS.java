/*
 * Pairs a list of String labels with the inherited float list vals, so index i is the point (label
 * i, vals[i]). For plotting, the labels are ignored and each point sits at its index: min_x is 0,
 * max_x is x.size()-1, and toScreenCoordinates uses a range starting at 0. Label searches, writes
 * and crops work like the numeric version, using the String helpers in NumpiL. The float-threshold
 * searches return null. The find_beginOf methods parse each label with MyDate.new_fromStandard and
 * compare it with the label before it to mark where a year, quarter, month or week starts.
 */
package com.symebex.graphics;

import com.symebex.utils.MyDate;
import com.symebex.utils.NumArray;
import com.symebex.utils.NumArrayL;
import com.symebex.utils.NumpiL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**Class implementing a couple of {arraylist<String>, arraylist<float>} for x and for values vals
 * It's useful mostly for plotting category data, i.e. String values on x axis that is interpreted as progression
 * (so plotting data points will show exactly x index on axis, but wrong numerical value)*/
public class GraficoLS extends NumArrayL implements PlottableGrafico {

    public ArrayList<String> x;
    public GraficoLS()                              {x=new ArrayList<>();}
    /**
     * x has capacity only and is empty, so size() returns 0 until labels are added.
     */
    public GraficoLS(ArrayList<Float> ay)           {super(ay); x=new ArrayList<>(ay.size());}
    public GraficoLS(ArrayList<String> ax, ArrayList<Float> ay) {super(ay); x=ax;}
    /**
     * Each label starts as an empty string, matching the N values that super(N) sets up.
     */
    public GraficoLS(int N)                         {super(N); x=new ArrayList<>(N); for (int nn=0;nn<N;nn++) x.add("");}

    @Override
    public GraficoLS copy() {return new GraficoLS(new ArrayList<>(this.x), new ArrayList<>(vals));}

    /**
     * The cast needs the inherited add to return a GraficoLS at runtime.
     */
    public static GraficoLS constant(int N, float s)  {return (GraficoLS) zero(N).add(s);}

    /**
     * Labels are empty strings, so every point has the same label.
     */
    public static GraficoLS zero(int N) {
        ArrayList<String> x0 = new ArrayList<>(N);
        ArrayList<Float> y = new ArrayList<>(N);
        for (int nn=0; nn<N; nn++) {x0.add(""); y.add(0f);}
        return new GraficoLS(x0, y);
    }

    public static GraficoLS newZeroSameDomainAs(GraficoLS g) {
        int N = g.x.size();
        ArrayList<Float> y = new ArrayList<>(N);
        for (int nn=0; nn<N; nn++) y.add(0f);
        // Only the labels are cloned, with cloneS; the values are new zeros.
        return new GraficoLS(NumpiL.cloneS(g.x), y);
    }


    public static GraficoLS newZeroSameDomainAs(ArrayList<String> _x) {
        int N = _x.size();
        ArrayList<Float> y = new ArrayList<>(N);
        for (int nn=0; nn<N; nn++) y.add(0f);
        return new GraficoLS(NumpiL.cloneS(_x), y);
    }

    /**Get a grafico with x set to the given list (not cloned) and zero as values */
    public static GraficoLS newZeroWithDomainSetTo(ArrayList<String> _x) {
        int N = _x.size();
        ArrayList<Float> y = new ArrayList<>(N);
        for (int nn=0; nn<N; nn++) y.add(0f);
        return new GraficoLS(_x, y);
    }


    /**Clone x*/
    public ArrayList<String> newX()                 {return NumpiL.cloneS(x);}

    /**
     * The shorter list decides the size.
     */
    @Override public int size() {return Math.min(x.size(), vals.size()); }


    /**
     * The position found by posmax is returned as its label.
     */
    public String argmax()                          {return x.get(posmax());}
    public String argmin()                          {return x.get(posmin());}
    /**
     * Domain is the index range, not anything parsed from the labels.
     */
    @Override public float min_x()                          {return 0f;}
    /**
     * Uses x.size() rather than size(), and gives -1 for an empty list.
     */
    @Override public float max_x()                          {return (float) (x.size()-1);}

    /**
     * Throws on an empty list.
     */
    public String lastx()                           {return x.get(x.size()-1);}
    public float lastval()                          {return vals.get(vals.size()-1);}


    /**Sort lists in ascending order by x*/
    public GraficoLS sortAscByX() {

        // N comes from vals, so a shorter label list throws while points are built.
        int N = vals.size();
        PointSX[] points = new PointSX[N];
        ArrayList<String> xn = new ArrayList<>();
        ArrayList<Float> yn = new ArrayList<>();
        int nn;

        for (nn=0;nn<N;nn++) points[nn]=new PointSX(x.get(nn),vals.get(nn));
        // The order comes from PointSX's natural ordering; the result is new and this instance is
        // unchanged.
        Arrays.sort(points);//sort
        for (nn=0;nn<N;nn++) {
            xn.add(points[nn].x);
            yn.add(points[nn].y);
        }
        return new GraficoLS(xn,yn);
    }

    /**Sort lists in descending order by x*/
    public GraficoLS sortDesByX() {

        int N = vals.size();
        PointSX[] points = new PointSX[N];
        ArrayList<String> xn = new ArrayList<>();
        ArrayList<Float> yn = new ArrayList<>();
        int nn;

        for (nn=0;nn<N;nn++) points[nn]=new PointSX(x.get(nn),vals.get(nn));
        // Reverses PointSX's natural ordering.
        Arrays.sort(points, Collections.reverseOrder());
        for (nn=0;nn<N;nn++) {
            xn.add(points[nn].x);
            yn.add(points[nn].y);
        }
        return new GraficoLS(xn,yn);
    }

    /**Sort lists in ascending order by y*/
    public GraficoLS sortAscByY() {

        int N = vals.size();
        PointS[] points = new PointS[N];
        ArrayList<String> xn = new ArrayList<>();
        ArrayList<Float> yn = new ArrayList<>();
        int nn;

        // PointS is used, so the ordering comes from PointS's compareTo.
        for (nn=0;nn<N;nn++) points[nn]=new PointS(x.get(nn),vals.get(nn));
        Arrays.sort(points);//sort
        for (nn=0;nn<N;nn++) {
            xn.add(points[nn].x);
            yn.add(points[nn].y);
        }
        return new GraficoLS(xn,yn);
    }

    /**Sort lists in descending order by y*/
    public GraficoLS sortDesByY() {

        int N = vals.size();
        PointS[] points = new PointS[N];
        ArrayList<String> xn = new ArrayList<>();
        ArrayList<Float> yn = new ArrayList<>();
        int nn;

        for (nn=0;nn<N;nn++) points[nn]=new PointS(x.get(nn),vals.get(nn));
        Arrays.sort(points, Collections.reverseOrder());
        for (nn=0;nn<N;nn++) {
            xn.add(points[nn].x);
            yn.add(points[nn].y);
        }
        return new GraficoLS(xn,yn);
    }


    /**Following commands are not suited for string, they will finish in returning nothing*/
    public ArrayList<Integer> findXEqualTo(float s)        {return null;}
    /**
     * The result is null rather than an empty list, so a caller must check for null before
     * iterating.
     */
    public ArrayList<Integer> findXNotEqualTo(float s)     {return null;}
    public ArrayList<Integer> findXAbove(float s)          {return null;}
    public ArrayList<Integer> findXBelow(float s)          {return null;}

    public void writeAtX(String sx, float newval) {
        // Writes at the first label equal to sx only; with no match, nothing changes.
        int i = NumpiL.findFirstEqualTo(x,sx);
        if (i >= 0) vals.set(i,newval);
    }

    public void writeAtX(ArrayList<String> ax, ArrayList<Float> newvals) {
        // Uses the String matcher findEqualToS; each index found is paired with an entry of
        // newvals.
        ArrayList<Integer> indexes = NumpiL.findEqualToS(x,ax);
        NumpiL.writeAtIndexes(vals,indexes,newvals);
    }

    /**Write new x value and new y value at given existing index i*/
    public void writePointAtIndex(int i, String newval_x, float newval_y) {
        NumpiL.writeAtIndex(x,i,newval_x);
        NumpiL.writeAtIndex(vals,i,newval_y);
    }

    /**Write series of new x and new y values at given existing indexes*/
    public void writePointsAtIndexes(ArrayList<Integer> i, ArrayList<String> newvals_x, ArrayList<Float> newvals_y) {
        // Labels use the String writer and values use the float writer, at the same indexes.
        NumpiL.writeAtIndexesS(x,i,newvals_x);
        NumpiL.writeAtIndexes(vals,i,newvals_y);
    }

    public void append(String s, float newval){
        // Adding to both lists keeps labels and values the same length.
        x.add(s);
        vals.add(newval);
    }

    @Override
    public GraficoLS cropAtIndexes(ArrayList<Integer> indexes) {
        // Replaces both fields with the kept entries and returns this for chaining.
        this.x              = NumpiL.copyAtIndexesS(x,indexes);
        this.vals           = NumpiL.copyAtIndexes(vals,indexes);
        return this;
    }

    /**Remove point at given index*/
    @Override
    public GraficoLS removeNth(int N) {
        // Removes by position; later points shift down one index.
        x.remove(N);
        vals.remove(N);
        return this;
    }

    /**
     * Keeps only the first occurrence of each requested label. Example: x=["a","b","a"] and
     * a=["a","c"] give indexes [0].
     */
    public GraficoLS cropXEqualTo(ArrayList<String> a) {
        int i;
        String s;
        ArrayList<Integer> indexes = new ArrayList<>();
        for (String value : a) {
            s = value;
            i = NumpiL.findFirstEqualTo(x, s);
            if (i >= 0) indexes.add(i);
        }

        return cropAtIndexes(indexes);

    }

    /**
     * The String overloads of NumpiL.findAbove and findBelow decide what above and below mean for
     * labels; the result crops this instance in place.
     */
    public GraficoLS cropXAbove(String s) {return cropAtIndexes(NumpiL.findAbove(x,s));}
    public GraficoLS cropXBelow(String s) {return cropAtIndexes(NumpiL.findBelow(x,s));}

    public GraficoLS cropXEqualTo(GraficoLS g)  {return cropXEqualTo(g.x);}

    public GraficoLS overwrittenBy(GraficoLS g) {
        // Indexes come from findSubset, not findEqualTo as in the numeric version, and are paired
        // with g.vals; labels are not changed.
        ArrayList<Integer> indexes = NumpiL.findSubset(x, g.x);
        NumpiL.writeAtIndexes(vals,indexes, g.vals);
        return this;
    }

    /**
     * Builds a new instance and leaves this one untouched.
     */
    @Override public GraficoLS selectAtIndexes(ArrayList<Integer> indexes) {
        ArrayList<Float>  new_vals = NumpiL.copyAtIndexes(this.vals, indexes);
        ArrayList<String> new_x    = NumpiL.copyAtIndexesS(this.x, indexes);
        return new GraficoLS(new_x, new_vals);
    }

    @Override
    public GraficoLS decimate(int n)                     {return new GraficoLS( NumpiL.decimateS(x,n), NumpiL.decimate(vals, n) );}

    /**
     * Returns a new instance built from both lists cut to the start..stop range as NumpiL's clone
     * methods define it.
     */
    public GraficoLS slicer(int start, int stop) {
        return new GraficoLS(NumpiL.cloneS(x, start, stop),
                             NumpiL.clone(vals,start,stop));
    }

    @Override
    public Grafico toScreenCoordinates(Axis axis) {
        // Labels are ignored; each point is placed at its index, matching min_x of 0.
        NumArray nx   = NumArray.range(0f, size(), 1f);
        NumArray ny   = new NumArray(NumpiL.toArray(vals));
        return axis.makeScreenGrafico(nx, ny);
    }


    /**find indexes of the first days of the years*/
    public ArrayList<Integer> find_beginOfYears() {
        // Starts at index 1 because each label is compared with the one before it, so index 0 is
        // never reported. Example: with labels at indexes 0 to 3, if isFirstOfYear holds only at
        // index 2, the result is [2].
        ArrayList<Integer> out = new ArrayList<>();

        MyDate thisDate, prev;
        for (int nn=1;nn<size();nn++) {
            // Both labels are parsed on every pass, so each inner label is parsed twice; a label
            // new_fromStandard cannot read is handled as MyDate decides.
            thisDate= MyDate.new_fromStandard(x.get(nn));
            prev    = MyDate.new_fromStandard(x.get(nn-1));
            if (thisDate.isFirstOfYear(prev)) out.add(nn);
        }
        return out;
    }

    /**find indexes of the first days of the quarters*/
    public ArrayList<Integer> find_beginOfQuarters() {
        ArrayList<Integer> out = new ArrayList<>();

        MyDate thisDate, prev;
        for (int nn=1;nn<size();nn++) {
            thisDate= MyDate.new_fromStandard(x.get(nn));
            prev    = MyDate.new_fromStandard(x.get(nn-1));
            // Same walk as for years, with isFirstOfQuarter as the test.
            if (thisDate.isFirstOfQuarter(prev)) out.add(nn);
        }
        return out;
    }

    /**find indexes of the first days of the months*/
    public ArrayList<Integer> find_beginOfMonths() {
        ArrayList<Integer> out = new ArrayList<>();

        MyDate thisDate, prev;
        for (int nn=1;nn<size();nn++) {
            thisDate= MyDate.new_fromStandard(x.get(nn));
            prev    = MyDate.new_fromStandard(x.get(nn-1));
            // Same walk, testing isFirstOfMonth against the previous label.
            if (thisDate.isFirstOfMonth(prev)) out.add(nn);
        }
        return out;
    }

    /**find indexes of the first days of the weeks*/
    public ArrayList<Integer> find_beginOfWeeks() {
        ArrayList<Integer> out = new ArrayList<>();

        MyDate thisDate, prev;
        for (int nn=1;nn<size();nn++) {
            thisDate= MyDate.new_fromStandard(x.get(nn));
            prev    = MyDate.new_fromStandard(x.get(nn-1));
            // Same walk, testing isFirstOfWeek against the previous label.
            if (thisDate.isFirstOfWeek(prev)) out.add(nn);
        }
        return out;
    }

}
