package com.symebex.utils;

import android.content.Context;

import java.util.ArrayList;

/**
 * this class provides some methods for calculating a series
 * of operations on strings.
 */
public class StringWorker {

    private final static String SEPARATOR = " "; // word separator

    private String txt;
    private String[] words;

    /**
     * Splits on single spaces, so a run of spaces or a leading space produces empty words.
     */
    public StringWorker(String text) {
        this.txt = text;
        words = text.split(SEPARATOR);
    }

    public String getWord(int n) {
        return words[n];
    }

    // returns the subtext that starts with words(firstWord) and ends with words(lastWord)
    public String makeSubtext(int firstWord, int lastWord) {
        String out = "";
        for (int nn = firstWord; nn < lastWord; ++nn) {
            out += words[nn];
            out += " ";
        }
        out += words[lastWord];
        return out;
    }

    // returns the width (in px) of the narrowest multiline showing txt
    public float calcNarrowestMultiline(float innerHeightPx, float tspx) {
        int nWords = words.length;
        float[] best = new float[nWords];
        // possible number of rows
        for (int nrows = 1; nrows <= nWords; ++nrows) {
            // possible partitions of the string into rows
            ArrayList<ArrayList<Integer>> partitions = SetPartitioner.makePartitions(nWords, nrows);
            int nPartitions = partitions.size();
            float[] widthsOfMultiline = new float[nPartitions];
            for (int nn = 0; nn < nPartitions; ++nn) {
                ArrayList<Integer> p = partitions.get(nn);
                int first = 0;
                // first calculate the width that each row would need
                String[] subtxts = new String[nrows];
                for (int row = 0; row < nrows; ++row) {
                    int last = p.get(row) + first - 1;
                    subtxts[row] = makeSubtext(first, last);
                    first = last + 1;
                }
                float[] multiBounds = (new Multiline(subtxts, tspx)).calcBounds();
                widthsOfMultiline[nn] = multiBounds[0];
                float height = multiBounds[1];
                if (height > innerHeightPx && nrows > 1) {
                    widthsOfMultiline[nn] = 1e6f; // very high number
                }
            }
            best[nrows - 1] = Numpi.min(widthsOfMultiline);
        }
        return Numpi.min(best);
    }

    // finds the largest font size that fits and returns a Multiline with that font size
    public Multiline calcMaxTextSize(int cwpx, int chpx, float padh, float padv,
                                     float ts_min_dp, float ts_max_dp, Context ctx) {

        Multiline only_try_it_now;
        float ts_min_px = UtilsMeasures.dp2px(ts_min_dp, ctx);
        float ts_max_px = UtilsMeasures.dp2px(ts_max_dp, ctx);

        // padding h and v (now in 0-1 continuum)
        float innerWidthPx = cwpx * (1 - 2*padh);
        float innerHeightPx = chpx * (1 - 2*padv);
        // find best font size that suits both padH and padV
        float tspx = ts_max_px;
        while(tspx >= ts_min_px) {
            only_try_it_now = checkTextSize(innerWidthPx, innerHeightPx, tspx);
            if (only_try_it_now != null) {
                return only_try_it_now;
            }
            tspx -= 1;
        }
        // if that fails, find smaller multiline
        only_try_it_now = calcSmallerMulti(cwpx, chpx, ts_min_px);
        if (only_try_it_now != null) {
            return only_try_it_now;
        } else {
            // else go smaller and smaller until it fits the whole box
            while(true) {
                // tspx is now just under ts_min_px, so this stage starts below the minimum.
                only_try_it_now = checkTextSize(cwpx, chpx, tspx);
                if (only_try_it_now != null) {
                    return only_try_it_now;
                }
                if (tspx <= 5) {
                    String[] arr = {txt};
                    only_try_it_now = new Multiline(arr, 5);
                    return only_try_it_now;
                }
                tspx -= 1;
            }
        }
    }

    // checks whether txt fits entirely into a multiline of inner padded measurements innerWidthPx and innerHeightPx
    // and returns the first fitting one, with as few rows as possible
    public Multiline checkTextSize(float innerWidthPx, float innerHeightPx, float tspx) {
        int nWords = words.length;
        // possible number of rows
        for (int nrows = 1; nrows <= nWords; ++nrows) {
            // possible partitions of the string into rows
            ArrayList<ArrayList<Integer>> partitions = SetPartitioner.makePartitions(nWords, nrows);
            int nPartitions = partitions.size();
            for (int nn = 0; nn < nPartitions; ++nn) {
                ArrayList<Integer> p = partitions.get(nn);
                int first = 0;
                String lines[] = new String[nrows];
                // first calculate the width that each row would need
                for (int row = 0; row < nrows; ++row) {
                    int last = p.get(row) + first - 1;
                    lines[row] = makeSubtext(first, last);
                    first = last + 1;
                }
                Multiline multi = new Multiline(lines, tspx);
                float[] multiBounds = multi.calcBounds();
                float multiWidth = multiBounds[0];
                float multiHeight = multiBounds[1];

                if (multiWidth <= innerWidthPx && multiHeight <= innerHeightPx) {
                    return new Multiline(lines, tspx);
                }
            }
        }
        return null;
    }

    // second possibility, looking for the smallest multiline that fits into the whole box
    public Multiline calcSmallerMulti(int cwpx, int chpx, float tspx) {
        int nWords = words.length;
        float bestCost = 1e6f;
        Multiline bestMulti = null;
        // possible number of rows
        for (int nrows = 1; nrows <= nWords; ++nrows) {
            // possible partitions of the string into rows
            ArrayList<ArrayList<Integer>> partitions = SetPartitioner.makePartitions(nWords, nrows);
            int nPartitions = partitions.size();
            for (int nn = 0; nn < nPartitions; ++nn) {
                ArrayList<Integer> p = partitions.get(nn);
                int first = 0;
                String lines[] = new String[nrows];
                // first calculate the width that each row would need
                for (int row = 0; row < nrows; ++row) {
                    int last = p.get(row) + first - 1;
                    lines[row] = makeSubtext(first, last);
                    first = last + 1;
                }
                Multiline multi = new Multiline(lines, tspx);
                float[] multiBounds = multi.calcBounds();
                float multiWidth = multiBounds[0];
                float multiHeight = multiBounds[1];

                if (multiWidth <= cwpx && multiHeight <= chpx) {
                    if (multiWidth + multiHeight < bestCost) {
                        bestCost = multiWidth + multiHeight;
                        bestMulti = new Multiline(lines, tspx);
                    }
                }
            }
        }
        return bestMulti;
    }

}
