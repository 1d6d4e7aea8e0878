package com.symebex.utils;

import android.content.Context;

import java.util.ArrayList;

/**
 * Finds how to break the text into rows of whole words, trying every row count from 1 to the word
 * count and every partition SetPartitioner returns for that count.
 */
public class MultilineWorker {
	
	private static final String SEPARATOR = " ";
	
	private String[] words;
	private String txt;

	public MultilineWorker(String txt) {
		this.txt = txt;
		// Splitting on a single space means two spaces in a row give an empty word, which still
		// takes a slot in every partition. txt must not be null.
		this.words = this.txt.split(MultilineWorker.SEPARATOR);
	}
	
	
	public String getWord(int n) {
		 return this.words[n];
	 }
		
	
	/**
	 * Joins words firstWord..lastWord inclusive with single spaces and no trailing space: for
	 * words a, b, c, (0, 1) gives "a b" and (2, 2) gives "c".
	 */
	public String makeSubtext(final int firstWord, final int lastWord) {
		String out = "";
		for ( int nn=firstWord; nn<lastWord; nn++ ) {
			out += words[nn];
			out += MultilineWorker.SEPARATOR;
		}
		out += words[lastWord];
		return out;
	}
	
	
	public float calcWidthOfNarrowestMultiline(
			final float innerHeightPx, 
			final float tspx  // tspx = text size px
			) {
		// One entry per row count, holding the narrowest width found for that count.
		float[] best = new float[words.length];
		for ( int nrows=1; nrows<=words.length; nrows++ ) { // for every number of rows of the target multiline 
			ArrayList<ArrayList<Integer>> partitions = SetPartitioner.makePartitions(words.length, nrows);
			float[] widthsOfMultiline = new float[partitions.size()];
			for ( int nn=0; nn<widthsOfMultiline.length; nn++ ) {  // for each partition
				ArrayList<Integer> p = partitions.get(nn);
				int first = 0;
				String[] subtxts = new String[nrows];
				for ( int row=0; row<nrows; row++ ) {  // for every row: create a subtext out of the words in that partition
					// Each entry of p is used as the word count of one row. With p = [2, 1] on
					// three words, row 0 covers words 0..1 and row 1 covers word 2. The counts
					// must add up to words.length, otherwise makeSubtext reads past the array or
					// leaves words out.
					final int last = p.get(row)+first-1;
					subtxts[row] = makeSubtext(first, last);
					first = last+1;
				}
				Multiline multi = new Multiline(subtxts, tspx);
				float[] multiBounds = multi.calcBounds();
				widthsOfMultiline[nn] = multiBounds[0];
				final float height = multiBounds[1];
				// Too-tall layouts get a huge width so min() skips them. The single-row layout
				// keeps its real width, so best[0] always holds a measured value.
				if ( height > innerHeightPx ) {
					if ( nrows > 1 ) {
						widthsOfMultiline[nn] = 1000000;  // infinitely large <- discarded
					}
				} 
			}
			best[nrows-1] = Numpi.min(widthsOfMultiline);
		}
		return Numpi.min(best);  // the narrowest multiline
	}
	

	public Multiline calcNarrowestMultiline(
			final float innerHeightPx, 
			final float tspx  // tspx = text size px
			) {
		// Starts at the same 1e6 used to discard too-tall layouts, so those can never be chosen.
		// The strict < keeps the earliest winner on ties, which is the one with fewer rows.
		float best = (float) 1e6;
		Multiline bestMulti = null;
		for ( int nrows=1; nrows<=words.length; nrows++ ) { // for every number of rows of the target multiline 
			ArrayList<ArrayList<Integer>> partitions = SetPartitioner.makePartitions(words.length, nrows);
			float[] widthsOfMultiline = new float[partitions.size()];
			for ( int nn=0; nn<widthsOfMultiline.length; nn++ ) {  // for each partition
				ArrayList<Integer> p = partitions.get(nn);
				int first = 0;
				String[] subtxts = new String[nrows];
				for ( int row=0; row<nrows; row++ ) {  // for every row: create a subtext out of the words in that partition
					final int last = p.get(row)+first-1;
					subtxts[row] = makeSubtext(first, last);
					first = last+1;
				}
				Multiline multi = new Multiline(subtxts, tspx);
				float[] multiBounds = multi.calcBounds();
				widthsOfMultiline[nn] = multiBounds[0];
				final float height = multiBounds[1];
				if ( height > innerHeightPx ) {
					if ( nrows > 1 ) {
						widthsOfMultiline[nn] = (float) 1e6;  // infinitely large <- discarded
					}
				}
				if ( widthsOfMultiline[nn] < best ) {
					bestMulti = multi;
					best = widthsOfMultiline[nn];
				}
			}
        }
        return bestMulti;
    }
	
	
	/**
	 * Tries text sizes from ts_max down to ts_min in 1 px steps and returns the first that fits
	 * inside the padded area, so the largest size that fits wins. Padding values are fractions of
	 * the container: cwpx = 200 with 0.1 left and 0.1 right leaves 160 px.
	 */
	public Multiline calcMultilineWithMaxTextSize(
			final int cwpx,  // cwpx = container width px
			final int chpx,  // chpx = container height px
			final float padLeft_pc,
			final float padTop_pc,
			final float padRight_pc,
			final float padBottom_pc,
			final float ts_min_dp,  
			final float ts_max_dp,
			final Context ctx  
			) {
		final float ts_min_px = UtilsMeasures.dp2px(ts_min_dp, ctx);
		final float ts_max_px = UtilsMeasures.dp2px(ts_max_dp, ctx);
		final float innerWidthPx = cwpx * ( 1 - padLeft_pc - padRight_pc );
		final float innerHeightPx = chpx * ( 1 - padTop_pc - padBottom_pc );
		// go through all text sizes starting from the largest one until one partition fits inside the container
		float tspx = ts_max_px;  // tspx = text size px
		while ( tspx >= ts_min_px ) {
			Multiline multi = checkTextSize(innerWidthPx, innerHeightPx, tspx);
			if ( multi != null ) {
				return multi;
			} else {
				tspx--;
			}
		}
		// no accepted multiline found => need to find a multiline that probably overflows.
		// pick the one with the smallest width + height that fits the whole container
		while ( true ) {
			Multiline multi = calcSmallerMulti(cwpx, chpx, tspx);
			if ( multi != null ) {
				return multi;
			} else {
				if ( tspx <= 5 ) {
					return new Multiline(new String[]{txt}, 5);
				} else {
					tspx--;
				}
			}
		}
	}
	
	/**
	 * Without dp limits: grows from 24 px in 1 px steps while some layout still fits and returns
	 * the last one that fit. The loop ends only when the text stops fitting.
	 */
	public Multiline calcMultilineWithMaxTextSize(
			final int cwpx,  // cwpx = container width px
			final int chpx,  // chpx = container height px
			final float padLeft_pc,
			final float padTop_pc,
			final float padRight_pc,
			final float padBottom_pc
			) {
		final float innerWidthPx = cwpx * ( 1 - padLeft_pc - padRight_pc );
		final float innerHeightPx = chpx * ( 1 - padTop_pc - padBottom_pc );
		Multiline multi, multiOk = null;
		// grow the text size as long as one partition fits inside the container
		float tspx = 24;  // tspx = text size px
		while ( true ) {
			multi = checkTextSize(innerWidthPx, innerHeightPx, tspx);
			if ( multi == null ) {
				break;
			}
			multiOk = multi;
			tspx++;
		}
		if ( multiOk != null ) {  // the biggest font size that fits
			return multiOk;
		}
		// nothing fits at the starting size => step down the text sizes until finding one that fits
		tspx = tspx - 1;
		while ( true ) {
				multi = calcSmallerMulti((int)innerWidthPx, (int)innerHeightPx, tspx);
				if ( multi != null ) {
					return multi;
				}
				if ( tspx <= 5 ) {
					return new Multiline(new String[]{txt}, 5);
				}
				tspx--;
		}
	}
	
	/**
	 * Scans row counts in ascending order and returns the first partition that fits, so fewer rows
	 * win over narrower layouts. Returns null when nothing fits at this size.
	 */
	public Multiline checkTextSize(
			final float innerWidthPx, 
			final float innerHeightPx,
			final float tspx  // tspx = text size px
			) {
		for ( int nrows=1; nrows<=words.length; nrows++ ) { // for every number of rows of the target multiline 
			ArrayList<ArrayList<Integer>> partitions = SetPartitioner.makePartitions(words.length, nrows);
			int nn = 0;
			while ( nn < partitions.size() ) {  // for each partition
				ArrayList<Integer> p = partitions.get(nn);
				int first = 0;
				String[] lines = new String[nrows];
				for ( int row=0; row<nrows; row++ ) {  // for every row: add the words in that partition
					final int last = p.get(row)+first-1;
					lines[row] = makeSubtext(first, last);
					first = last+1;
				}
				Multiline multi = new Multiline(lines, tspx);
				float[] multiBounds = multi.calcBounds();
				final float multiWidth = multiBounds[0];
				final float multiHeight = multiBounds[1];
				if ( multiWidth <= innerWidthPx && multiHeight <= innerHeightPx ) {  // fits
					return new Multiline(lines, tspx);  // accepting the first solution
				} else {
					nn++;
				}
			}
		}
		return null;  
	}
	
	/**
	 * Among the layouts that fit in cwpx by chpx, keeps the one with the smallest width + height.
	 * The strict < keeps the earlier one on ties. Returns null when none fits.
	 */
	public Multiline calcSmallerMulti(
			final int cwpx, 
			final int chpx,
			final float tspx  // tspx = text size px
			) {
		float bestCost = 1000000;
		Multiline multi = null;
		for ( int nrows=1; nrows<=words.length; nrows++ ) { // for every number of rows of the target multiline
			ArrayList<ArrayList<Integer>> partitions = SetPartitioner.makePartitions(words.length, nrows);
			int nn = 0;
			while ( nn < partitions.size() ) {  // for each partition
				ArrayList<Integer> p = partitions.get(nn);
				int first = 0;
				String[] lines = new String[nrows];
				for ( int row=0; row<nrows; row++ ) {  // for every row: add the words in that partition
					final int last = p.get(row)+first-1;
					lines[row] = makeSubtext(first, last);
					first = last+1;
				}
				Multiline thisMulti = new Multiline(lines, tspx);
				float[] multiBounds = thisMulti.calcBounds();
				final float multiWidth = multiBounds[0];
				final float multiHeight = multiBounds[1];
				if ( multiWidth <= cwpx && multiHeight <= chpx && multiWidth + multiHeight < bestCost ) {
					multi = new Multiline(lines, tspx);
					bestCost = multiWidth + multiHeight;
				}
				nn++;
			}
		}
		return multi;  
	}
		
	
	public static Multiline calcMultilineWithMaxTextSize(
			String txt,
			int cwpx,  // cwpx = container width px
			final int chpx,  // chpx = container height px
			final float padLeft_pc,
			final float padTop_pc,
			final float padRight_pc,
			final float padBottom_pc,
			final float ts_min_dp,  
			final float ts_max_dp,
			final Context ctx  
			) {
		MultilineWorker tw = new MultilineWorker(txt);
		return tw.calcMultilineWithMaxTextSize(cwpx, chpx, padLeft_pc, padTop_pc, padRight_pc, padBottom_pc, ts_min_dp, ts_max_dp, ctx);
	}
	
	
	public static Multiline calcMultilineWithMaxTextSize(
			String txt,
			final int cwpx,  // cwpx = container width px
			final int chpx,  // chpx = container height px
			final float padLeft_pc,
			final float padTop_pc,
			final float padRight_pc,
			final float padBottom_pc
			) {
		MultilineWorker tw = new MultilineWorker(txt);
		return tw.calcMultilineWithMaxTextSize(cwpx, chpx, padLeft_pc, padTop_pc, padRight_pc, padBottom_pc);
	}
	
	public static Multiline calcNarrowestMultiline(
			String txt,
			final int chpx, 
			final float padTop_pc,
			final float padBottom_pc,
			final float tspx  // tspx = text size px
			) {
		MultilineWorker tw = new MultilineWorker(txt);
		// Only vertical padding is needed, since the search limits height and minimises width.
		final float innerHeightPx = chpx * ( 1 - padTop_pc - padBottom_pc );
		return tw.calcNarrowestMultiline(innerHeightPx, tspx); 
	}
	
	
}
