package com.symebex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Static helpers for measuring text, converting between dp, px and mm, and placing text or
 * rectangles inside a control. Offsets are returned as ints, so the casts truncate them toward
 * zero.
 */
public class UtilsMeasures {
	/**
	 * This is the width of the tight box around the drawn glyphs. It can differ from the advance
	 * width used for layout.
	 */
	public static float getTextWidth(String string, Paint paint)
	{
		Rect bounds = new Rect();
		paint.getTextBounds(string, 0, string.length(), bounds);
		return bounds.width();
	}
	public static float getTextHeight(String string, Paint paint)
	{
		Rect bounds = new Rect();
		paint.getTextBounds(string, 0, string.length(), bounds);
		return bounds.height();
	}
	public static Rect getTextBounds(String string, Paint paint)
	{
		Rect bounds = new Rect();
		paint.getTextBounds(string, 0, string.length(), bounds);
		return bounds;
	}
	/**
	 * A fresh default Paint is used, so only the size is applied and the caller's typeface and
	 * other settings are ignored.
	 */
	public static float getTextWidth(String string, int textSize_px)
	{
		Paint paint = new Paint();
		paint.setTextSize(textSize_px);
		return getTextWidth(string, paint);
	}
	public static float getTextHeight(String string, int textSize_px)
	{
		Paint paint = new Paint();
		paint.setTextSize(textSize_px);
		return getTextHeight(string, paint);
	}
	
	/**
	 * @param dp value in dp
	 * @param context
	 * @return value in px
	 */
	public static float dp2px(float dp, Context context) {
		// This uses the density bucket. At densityDpi 320, 10 dp gives 10*320/160 = 20 px.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return dp * metrics.densityDpi / 160f;
	}
	/**
	 * @param px value in px 
	 * @param context
	 * @return value in dp 
	 */
	public static float px2dp(float px, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Inverse of dp2px. At densityDpi 320, 20 px gives 10 dp.
		return 160f * px / metrics.densityDpi;
	}
	
	/**
	 * @param dp value in dp
	 * @param context
	 * @return value in px
	 */
	public static float dp2vpx(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// This uses the measured vertical density ydpi rather than the densityDpi bucket, so on
		// the same screen the result can differ from dp2px.
		return dp * metrics.ydpi / 160f;
	}
	
	/**
	 * @param dp value in dp
	 * @param context
	 * @return value in px
	 */
	public static float dp2hpx(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Horizontal counterpart of dp2vpx, based on xdpi.
		return dp * metrics.xdpi / 160f;
	}
	/**
	 * @param vpx value in px
	 * @param context
	 * @return value in dp
	 */
	public static float vpx2dp(float vpx, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Inverse of dp2vpx, up to float rounding.
		return 160f * vpx / metrics.ydpi;
	}
	
	/**
	 * @param hpx value in px
	 * @param context
	 * @return value in dp
	 */
	public static float hpx2dp(float hpx, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Inverse of dp2hpx, up to float rounding.
		return 160f * hpx / metrics.xdpi;
	}
	
	/**
	 * Input: pixel size of desired control and desired text.
	 * Output: largest text size to fit displayed text into control.
	 * With padding applied beforehand, use
	 * {@link #autoFitTextSize_px(int cw, int ch, float padding, String text)}
	 * 
	 * @param cw width of control (px)
	 * @param ch height of control (px)
	 * @param paint paint to measure with; its text size is set to the result.
	 * @param text example/largest text string to be shown.
	 * @return text size to fill the control (px), 0 for an empty control
	 */
	public static int autoFitTextSize_px(int cw, int ch, Paint paint, String text) {
		// A zero or negative control size gives 0 before anything is measured. This also covers
		// padding fractions that add up to 1 or more.
		if (cw<=0 || ch<=0) return 0;
		// The search starts at 12 px and moves one pixel at a time: down while the text is too
		// large, or up when 12 already fits.
		int ts = 12;	// initial guess
		while (true) {
			paint.setTextSize(ts);
			Rect r = getTextBounds(text, paint);
			if (r.width() <= cw && r.height() <= ch) {
				// Growing is tried only when the first guess fits. A size reached by shrinking is
				// already the largest that fits.
				if (ts==12) {
					ts += 1;
					// get larger ts if possible
					while(true) {
						paint.setTextSize(ts);
						r = getTextBounds(text, paint);
						if (!r.isEmpty() && r.width() <= cw && r.height() <= ch) {
							ts += 1;
						} else
							break;
					}
					// Step back from the first size that failed to the last size that fit.
					ts -= 1;
				}
				// got our text size
				ts -= 1;
				// The paint is left at the returned size so the caller can draw with it directly.
				paint.setTextSize(ts);
				return ts;
			}
			ts -= 1;
		}
	}
	
	/**
	 * displays as big as possible
	 * @param cw control width (pixels)
	 * @param ch
	 * @param padLeft_pc
	 * @param padTop_pc
	 * @param padRight_pc
	 * @param padBottom_pc
	 * @param ts_min_dp
	 * @param ts_max_dp
	 * @param text
	 * @param context
	 * @return textSize (px)
	 */
	public static float autoFitTS_px_minmax_dp(int cw, int ch, 
			float padLeft_pc, float padTop_pc, 
			float padRight_pc, float padBottom_pc, 
			float ts_min_dp, float ts_max_dp, 
			String text, Context context)
	{
		// The bounds are converted with dp2px. Only element 0, the text size, is returned; the
		// padding fractions are dropped.
		float ts_min_px = dp2px(ts_min_dp, context);
		float ts_max_px = dp2px(ts_max_dp, context);
		return autoFitTextSize_px_minmax_px(cw, ch, padLeft_pc, padTop_pc, padRight_pc, padBottom_pc, ts_min_px, ts_max_px, text)[0]; 
	}
	/**
	 * Returns the whole array: text size in px, then the left, top, right and bottom padding
	 * fractions.
	 */
	public static float[] autoFitTextSize_px_minmax_dp(int cw, int ch, 
			float padLeft_pc, float padTop_pc, 
			float padRight_pc, float padBottom_pc, 
			float ts_min_dp, float ts_max_dp, 
			String text, Context context)
	{
		float ts_min_px = dp2px(ts_min_dp, context);
		float ts_max_px = dp2px(ts_max_dp, context);
		return autoFitTextSize_px_minmax_px(cw, ch, padLeft_pc, padTop_pc, padRight_pc, padBottom_pc, ts_min_px, ts_max_px, text); 
	}
	
	/**
	 * @param cw
	 * @param ch
	 * @param padLeft_pc
	 * @param padTop_pc
	 * @param padRight_pc
	 * @param padBottom_pc
	 * @param ts_min_px
	 * @param ts_max_px
	 * @param text
	 * @return textSize (px), paddingLeft, paddingTop, paddingRight, paddingBottom
	 */
	public static float[] autoFitTextSize_px_minmax_px(int cw, int ch, 
			float padLeft_pc, float padTop_pc, 
			float padRight_pc, float padBottom_pc, 
			float ts_min_px, float ts_max_px, 
			String text) 
	{
		// try to compute maximum text size
		boolean tooLarge = false;
		boolean fit_pad=false;
		boolean fit_cnt=false;
		// There are two candidate sizes. ts_pad fits the area left after the requested padding;
		// ts_cnt fits the whole control. The padded area is truncated, so cw 200 with left and
		// right 0.1 gives 160 px.
		float ts_pad = autoFitTextSize_px((int)(cw*(1-padLeft_pc-padRight_pc)), (int)(ch*(1-padTop_pc-padBottom_pc)), text);
		float ts_cnt = autoFitTextSize_px(cw, ch, text);
		tooLarge = (ts_pad < ts_max_px);
		// Three outcomes, checked in order: the padded fit reaches ts_min_px; only the unpadded
		// fit reaches it; neither reaches it.
		fit_pad = ts_min_px <= ts_pad;
		fit_cnt = (ts_pad < ts_min_px && ts_min_px <= ts_cnt);
		// The requested fractions are the default; each branch below replaces them.
		float[] fs = {padLeft_pc, padTop_pc, padRight_pc, padBottom_pc};
		// The padded fit is capped at ts_max_px. With ts_pad 40 and ts_max_px 30, ts is 30.
		float ts = Math.min(ts_max_px, ts_pad);
		if (fit_pad) { // ideal -- as large as we'd like but no bigger
			if (tooLarge)
				ts = ts_pad;
			// Padding is recomputed from the free space at the chosen size, so a capped size gets
			// more padding than was requested.
			float[] avail_4_padding = measurePadding_pc(cw, ch, ts, text);
			float padH = (padLeft_pc + padRight_pc == 0) ? 1 : padLeft_pc + padRight_pc;
			float padV = (padTop_pc + padBottom_pc == 0) ? 1 : padTop_pc + padBottom_pc;
			// The free space on each axis is split between its two sides in proportion to the
			// requested padding. Left 0.1 and right 0.3 with 0.2 free horizontally give 0.05 and
			// 0.15. If both sides of an axis are 0, those entries are 0.
			fs = new float[]{		// determine minimum padding
					avail_4_padding[0]*padLeft_pc/padH, 
					avail_4_padding[1]*padTop_pc/padV, 
					avail_4_padding[0]*padRight_pc/padH,
					avail_4_padding[1]*padBottom_pc/padV};
		} else if (fit_cnt) {	// largest text without padding
			// Here ts_min_px is at most ts_cnt, so the text fits the control but not the requested
			// padding. The padding shrinks to whatever space is left.
			ts = ts_min_px;	// smaller than ideal, but from here on out our priority is size
			float[] avail_4_padding = measurePadding_pc(cw, ch, ts_min_px, text);
			float padH = (padLeft_pc + padRight_pc == 0) ? 1 : padLeft_pc + padRight_pc;
			float padV = (padTop_pc + padBottom_pc == 0) ? 1 : padTop_pc + padBottom_pc;
			fs = new float[]{		// determine minimum padding
					avail_4_padding[0]*padLeft_pc/padH, 
					avail_4_padding[1]*padTop_pc/padV, 
					avail_4_padding[0]*padRight_pc/padH,
					avail_4_padding[1]*padBottom_pc/padV};
		} else {	// won't fit even with no padding and min text size
			// Falls back to the largest size that fits the bare control, which is below ts_min_px,
			// and removes all padding.
			ts = ts_cnt;
			fs = new float[]{0, 0, 0, 0};
		}
		return new float[]{ts, fs[0], fs[1], fs[2], fs[3]};
	}
	
	/**
	 * measures left padding (out[0]) and top padding (out[1]) of text
	 * @param cw width boundary for left padding (px)
	 * @param ch height boundary for top padding (px)
	 * @param ts text size for measurement (px)
	 * @param text examplar text for estimating letter size
	 * @return left and top padding (px)
	 */
	public static float[] measurePadding_px(int cw, int ch, float ts, String text)
	{
		float[] out = new float[2];
		Paint p = new Paint();
		p.setTextSize(ts);
		Rect r = getTextBounds(text, p);
		// Half of the free space goes to each side, so this is the offset that centers the text.
		// It is negative when the text is larger than the control. For example, cw 200 and text
		// width 150 give 25 px.
		out[0] = (cw - r.width())/2f;
		out[1] = (ch - r.height())/2f;
		return out;
	}
	
	/**
	 * measures horizontal (out[0]) and vertical (out[1]) space left around the text
	 * in terms of fraction of available control width and height
	 * @param cw width boundary (px)
	 * @param ch height boundary (px)
	 * @param ts text size for measurement (px)
	 * @param text examplar text for estimating letter size
	 * @return horizontal and vertical free space (fraction)
	 */
	public static float[] measurePadding_pc(int cw, int ch, float ts, String text)
	{
		float[] out = new float[2];
		Paint p = new Paint();
		p.setTextSize(ts);
		Rect r = getTextBounds(text, p);
		// Unlike measurePadding_px, this is the whole free space as a fraction, not halved. For
		// example, cw 200 and text width 150 give 0.25. cw and ch must be nonzero.
		out[0] = (float)(cw - r.width())/(float)cw;
		out[1] = (float)(ch - r.height())/(float)ch;
		return out;
	}
	
	/**
	 * Input: pixel size of desired control and desired <i>exemplary</i> text.
	 * Output: largest text size to fit the displayed text into the padded control.
	 * See {@link #autoFitTextSize_px(int cw, int ch, Paint paint, String text)}.
	 * 
	 * @param cw width of control (px)
	 * @param ch height of control (px)
	 * @param padding_pc padding fraction to be applied before fitting (both horizontal and vertical)
	 * @param text example/largest text string to be shown.
	 * @return text size to fill the control (px)
	 */
	public static int autoFitTextSize_px(int cw, int ch, float padding_pc, String text) {
		// The same fraction is removed from both sides of each axis. cw 200 with padding_pc 0.1
		// leaves 160 px.
		return autoFitTextSize_px((int)(cw*(1-padding_pc*2)), (int)(ch*(1-padding_pc*2)), text);
	}
	
	/**
	 * Input: pixel size of desired control and desired <i>exemplary</i> text.
	 * Output: largest text size to fit displayed text into control.
	 * See {@link #autoFitTextSize_px(int cw, int ch, Paint paint, String text)}.
	 * 
	 * @param cw width of control (px)
	 * @param ch height of control (px)
	 * @param text example/largest text string to be shown.
	 * @return text size to fill the control (px)
	 */
	public static int autoFitTextSize_px(int cw, int ch, String text) {
		// A fresh default Paint is used, so the caller's typeface plays no part in the
		// measurement.
		Paint paint = new Paint();
		return autoFitTextSize_px(cw, ch, paint, text);
	}

	/**
	 * Calculates the left and top offsets to draw text entry according to
	 * specified alignment
	 * @param cw width of control (px)
	 * @param ch height of control (px)
	 * @param tw total text width (i.e. width of longest string)
	 * @param th total text height (i.e. height of line height * number of lines)
	 * @param left left parent offset (px)
	 * @param bottom bottom parent offset (px)
	 * @param align alignment type
	 * @param padding_pc padding (%cw horizontally, %ch vertically)
	 * @return left, top offsets
	 */
	public static int[] calcTxtLeftBottom(int cw, int ch, float tw, float th, 
			int left, int bottom, Align align, float padding_pc) {
		// y is the bottom edge of the text box: centered text ends (ch-th)/2 above bottom.
		// Centered axes ignore padding_pc. Alignments not listed here, including the TOP_ ones,
		// return (0, 0).
		int x = 0;
		int y = 0;
		
		if (Align.CENTER_CENTER == align) {
			// both horizontal and vertical centered
			x = (int)(left+(cw-tw)/2f);
			y = (int)(bottom-(ch-th)/2f);
		} else if (Align.CENTER_LEFT == align) {
			// vertical centered, horizontal left aligned
			x = (int)(left+cw*padding_pc);
			y = (int)(bottom-(ch-th)/2f);
		} else if (Align.CENTER_RIGHT == align) {
			// vertical centered, horizontal right aligned
			x = (int)(left+cw-tw-cw*padding_pc);
			y = (int)(bottom-(ch-th)/2f);
		} else if (Align.BOTTOM_LEFT == align) {
			// horizontal left, vertical bottom
			x = (int)(left+cw*padding_pc);
			y = (int)(bottom-ch*padding_pc);
		} else if (Align.BOTTOM_CENTER == align) {
			// horizontal center, vertical bottom
			x = (int)(left+(cw-tw)/2f);
			y = (int)(bottom-ch*padding_pc);
		} else if (Align.BOTTOM_RIGHT == align) {
			// horizontal right, vertical bottom
			x = (int)(left+cw-tw-cw*padding_pc);
			y = (int)(bottom-ch*padding_pc);
		}
		return new int[]{x, y};
	}
	
	/**
	 * Calculates the left and top offsets to draw text entry according to
	 * specified alignment.
	 * Each padding is specified separately.
	 * 
	 * @param cw width of control (px)
	 * @param ch height of control (px)
	 * @param tw total text width (i.e. width of longest string)
	 * @param th total text height (i.e. height of line height * number of lines)
	 * @param left left parent offset (px)
	 * @param bottom bottom parent offset (px)
	 * @param align alignment type
	 * @param padding_l	left padding (%cw)
	 * @param padding_t	top padding (%ch)
	 * @param padding_r	right padding (%cw)
	 * @param padding_b	bottom padding (%ch)
	 * @return left, bottom offsets
	 */
	public static int[] calcTxtLeftBottom(int cw, int ch, float tw, float th, 
			int left, int bottom, Align align, 
			float padding_l, float padding_t, 
			float padding_r, float padding_b) {
		// Same layout as the single-fraction overload, but with one fraction per side, and
		// centered axes still ignore padding. For TOP_ rows, y is bottom-ch+ch*padding_t+th, the
		// text's bottom edge counted from the control's top at bottom-ch.
		int x = 0;
		int y = 0;
		
		if (Align.CENTER_CENTER == align) {
			// both horizontal and vertical centered
			x = (int)(left+(cw-tw)/2f);
			y = (int)(bottom-(ch-th)/2f);
		} else if (Align.CENTER_LEFT == align) {
			// vertical centered, horizontal left aligned
			x = (int)(left+cw*padding_l);
			y = (int)(bottom-(ch-th)/2f);
		} else if (Align.CENTER_RIGHT == align) {
			// vertical centered, horizontal right aligned
			x = (int)(left+cw-tw-cw*padding_r);
			y = (int)(bottom-(ch-th)/2f);
		} else if (Align.BOTTOM_LEFT == align) {
			// horizontal left, vertical bottom
			x = (int)(left+cw*padding_l);
			y = (int)(bottom-ch*padding_b);
		} else if (Align.BOTTOM_CENTER == align) {
			// horizontal center, vertical bottom
			x = (int)(left+(cw-tw)/2f);
			y = (int)(bottom-ch*padding_b);
		} else if (Align.BOTTOM_RIGHT == align) {
			// horizontal right, vertical bottom
			x = (int)(left+cw-tw-cw*padding_r);
			y = (int)(bottom-ch*padding_b);
		} else if (Align.TOP_LEFT == align) {
			x = (int)(left+cw*padding_l);
			y = (int)(bottom-ch+ch*padding_t+th);
		} else if (Align.TOP_CENTER == align) {
			x = (int)(left+(cw-tw)/2f);
			y= (int)(bottom-ch+ch*padding_t+th);
		} else if (Align.TOP_RIGHT == align) {
			x = (int)(left+cw-tw-cw*padding_r);
			y = (int)(bottom-ch+ch*padding_t+th);
		}
		return new int[]{x, y};
	}
	
	/**
	 * Calculates the left and bottom offsets to draw text entry according to
	 * specified alignment.
	 * Each padding is specified separately.
	 * These paddings specify the amount of margin between the 
	 * corresponding edges of the control and the bounding box of the text.
	 * 
	 * @param cw width of control (px)
	 * @param ch height of control (px)
	 * @param tw total text width (i.e. width of longest string)
	 * @param th total text height (i.e. height of line height * number of lines)
	 * @param align alignment type
	 * @param padLeft_pc	left padding (%cw)
	 * @param padTop_pc	top padding (%ch)
	 * @param padRight_pc	right padding (%cw)
	 * @param padBottom_pc	bottom padding (%ch)
	 * @return left, bottom offsets
	 */
	public static int[] calcTxtLeftBottom(int cw, int ch, float tw, float th, 
			Align align, 
			float padLeft_pc, float padTop_pc, 
			float padRight_pc, float padBottom_pc) {
		// Offsets are relative to the control's own corner at 0, and y is the text's bottom edge.
		// Centering happens inside the padded box: cw 200 with left 0.1 and right 0.3 gives pw
		// 120, and text width 60 then gives x = 20 + 30 = 50.
		int x = 0;
		int y = 0;
		
		if (Align.CENTER_CENTER == align) {
			// both horizontal and vertical centered
			float pw = cw*(1-padLeft_pc-padRight_pc);
			x = (int)(cw*padLeft_pc+(pw-tw)/2f);
			float ph = ch*(1-padTop_pc-padBottom_pc);
			// This is the bottom of the padded box minus half the unused height. ch 100 with top
			// and bottom 0.1 and th 20 gives ph 80 and y = 90 - 30 = 60.
			y = (int)(ch*(1-padBottom_pc)-(ph-th)/2f);
		} else if (Align.CENTER_LEFT == align) {
			// vertical centered, horizontal left aligned
			x = (int)(cw*padLeft_pc);
			float ph = ch*(1-padTop_pc-padBottom_pc);
			y = (int)(ch*(1-padBottom_pc)-(ph-th)/2f);
		} else if (Align.CENTER_RIGHT == align) {
			// vertical centered, horizontal right aligned
			x = (int)(cw-tw-cw*padRight_pc);
			float ph = ch*(1-padTop_pc-padBottom_pc);
			y = (int)(ch*(1-padBottom_pc)-(ph-th)/2f);
		} else if (Align.BOTTOM_LEFT == align) {
			// horizontal left, vertical bottom
			x = (int)(cw*padLeft_pc);
			y = (int)(ch-ch*padBottom_pc);
		} else if (Align.BOTTOM_CENTER == align) {
			// horizontal center, vertical bottom
			float pw = cw*(1-padLeft_pc-padRight_pc);
			x = (int)(cw*padLeft_pc+(pw-tw)/2f);
			y = (int)(ch-ch*padBottom_pc);
		} else if (Align.BOTTOM_RIGHT == align) {
			// horizontal right, vertical bottom
			x = (int)(cw-tw-cw*padRight_pc);
			y = (int)(ch-ch*padBottom_pc);
		} else if (Align.TOP_LEFT == align) {
			// horizontal left, vertical top
			x = (int)(cw*padLeft_pc);
			y = (int)(ch*padTop_pc+th);
		} else if (Align.TOP_CENTER == align) {
			// horizontal center, vertical top
			float pw = cw*(1-padLeft_pc-padRight_pc);
			x = (int)(cw*padLeft_pc+(pw-tw)/2f);
			y= (int)(ch*padTop_pc+th);
		} else if (Align.TOP_RIGHT == align) {
			// horizontal right, vertical top
			x = (int)(cw-tw-cw*padRight_pc);
			y = (int)(ch*padTop_pc+th);
		}
		return new int[]{x, y};
	}
	
	/**
	 * Calculates the left and bottom offsets to draw text entry according to
	 * specified alignment.
	 * Each padding is specified separately.
	 * 
	 * @param cw width of control (px)
	 * @param ch height of control (px)
	 * @param tw total text width (i.e. width of longest string)
	 * @param th total text height (i.e. height of line height * number of lines)
	 * @param left left parent offset (px)
	 * @param bottom bottom parent offset (px)
	 * @param align alignment type
	 * @param padLeft	left padding (px)
	 * @param padTop	top padding (px)
	 * @param padRight	right padding (px)
	 * @param padBottom	bottom padding (px)
	 * @return left, bottom offsets
	 */
	public static int[] calcTxtLeftBottom(int cw, int ch, 
			float tw, float th, 
			int left, int bottom, 
			Align align, 
			int padLeft, int padTop, 
			int padRight, int padBottom) {
		// Paddings here are in px. Int padding arguments resolve to this overload and float
		// arguments to the fraction overload, so the argument type alone decides the unit. For
		// TOP_ rows, y is bottom-ch+padTop+th, counted from the control's top.
		int x = 0;
		int y = 0;
		
		if (Align.CENTER_CENTER == align) {
			// both horizontal and vertical centered
			x = (int)(left+(cw-tw)/2f);
			y = (int)(bottom-(ch-th)/2f);
		} else if (Align.CENTER_LEFT == align) {
			// vertical centered, horizontal left aligned
			x = left+padLeft;
			y = (int)(bottom-(ch-th)/2f);
		} else if (Align.CENTER_RIGHT == align) {
			// vertical centered, horizontal right aligned
			x = (int)(left+cw-tw-padRight);
			y = (int)(bottom-(ch-th)/2f);
		} else if (Align.BOTTOM_LEFT == align) {
			// horizontal left, vertical bottom
			x = left+padLeft;
			y = bottom-padBottom;
		} else if (Align.BOTTOM_CENTER == align) {
			// horizontal center, vertical bottom
			x = (int)(left+(cw-tw)/2f);
			y = bottom-padBottom;
		} else if (Align.BOTTOM_RIGHT == align) {
			// horizontal right, vertical bottom
			x = (int)(left+cw-tw-padRight);
			y = bottom-padBottom;
		} else if (Align.TOP_LEFT == align) {
			// horizontal left, vertical top
			x = left+padLeft;
			y = (int)(bottom-ch+padTop+th);
		} else if (Align.TOP_CENTER == align) {
			// horizontal center, vertical top
			x = (int)(left+(cw-tw)/2f);
			y = (int)(bottom-ch+padTop+th);
		} else if (Align.TOP_RIGHT == align) {
			// horizontal right, vertical top
			x = (int)(left+cw-tw-padRight);
			y = (int)(bottom-ch+padTop+th);
		}
		return new int[]{x, y};
	}
	
	/**
	 * Resolves left & top starting position.
	 * Used for image or other fixed-size rectangles.
	 * (Text would need separate logic)
	 * @param cw control width (px) 
	 * @param ch control height (px)
	 * @param tw rectangle width (px) (<=cw)
	 * @param th rectangle height (px) (<=ch)
	 * @param align position alignment
	 * @param padLeft left padding (px)
	 * @param padTop top padding (px)
	 * @param padRight right padding (px)
	 * @param padBottom bottom padding (px)
	 * @return left, top position
	 */
	public static int[] calcImgLeftTop(int cw, int ch, float tw, float th, Align align,
			int padLeft, int padTop, int padRight, int padBottom) {
		// Unlike the text helpers, y here is the rectangle's top edge. Centered axes ignore
		// padding. A null or unlisted align returns (0, 0).
		int x = 0;
		int y = 0;
		if (Align.CENTER_CENTER.equals(align)) {
			x = (int)((cw-tw)/2f);
			y = (int)((ch-th)/2f);
		} else if (Align.CENTER_LEFT.equals(align)) {
			x = padLeft;
			y = (int)((ch-th)/2f);
		} else if (Align.CENTER_RIGHT.equals(align)) {
			x = (int)(cw-tw-padRight);
			y = (int)((ch-th)/2f);
		} else if (Align.BOTTOM_LEFT.equals(align)) {
			x = padLeft;
			// This keeps the rectangle's bottom padBottom above the control's bottom. ch 100,
			// padBottom 10 and th 30 give 60.
			y = (int)(ch-padBottom-th);
		} else if (Align.BOTTOM_CENTER.equals(align)) {
			x = (int)((cw-tw)/2f);
			y = (int)(ch-padBottom-th);
		} else if (Align.BOTTOM_RIGHT.equals(align)) {
			x = (int)(cw-tw-padRight);
			y = (int)(ch-padBottom-th);
		} else if (Align.TOP_LEFT.equals(align)) {
			x = padLeft;
			y = padTop;
		} else if (Align.TOP_CENTER.equals(align)) {
			x = (int)((cw-tw)/2f);
			y = padTop;
		} else if (Align.TOP_RIGHT.equals(align)) {
			x = (int)(cw-tw-padRight);
			y = padTop;
		}
		return new int[]{x, y};
	}
	
	/**
	 * No padding version of {@link #calcImgLeftTop(int, int, float, float, Align, int, int, int, int)}
	 * @param cw control width (px) 
	 * @param ch control height (px)
	 * @param tw rectangle width (px) (<=cw)
	 * @param th rectangle height (px) (<=ch)
	 * @param align position alignment
	 */
	public static int[] calcImgLeftTop(int cw, int ch, float tw, float th, Align align) {
		// The rectangle sits flush with the control edges. One larger than the control gets
		// negative offsets.
		int x = 0;
		int y = 0;
		if (Align.CENTER_CENTER.equals(align)) {
			x = (int)((cw-tw)/2f);
			y = (int)((ch-th)/2f);
		} else if (Align.CENTER_LEFT.equals(align)) {
			x = 0;
			y = (int)((ch-th)/2f);
		} else if (Align.CENTER_RIGHT.equals(align)) {
			x = (int)(cw-tw);
			y = (int)((ch-th)/2f);
		} else if (Align.BOTTOM_LEFT.equals(align)) {
			x = 0;
			y = (int)(ch-th);
		} else if (Align.BOTTOM_CENTER.equals(align)) {
			x = (int)((cw-tw)/2f);
			y = (int)(ch-th);
		} else if (Align.BOTTOM_RIGHT.equals(align)) {
			x = (int)(cw-tw);
			y = (int)(ch-th);
		} else if (Align.TOP_LEFT.equals(align)) {
			x = 0;
			y = 0;
		} else if (Align.TOP_CENTER.equals(align)) {
			x = (int)((cw-tw)/2f);
			y = 0;
		} else if (Align.TOP_RIGHT.equals(align)) {
			x = (int)(cw-tw);
			y = 0;
		}
		return new int[]{x, y};
	}
	
	/**
	 * Resolves left & top starting position.
	 * Used for image or other fixed-size rectangles.
	 * (Text would need separate logic)
	 * @param cw control width (px) 
	 * @param ch control height (px)
	 * @param tw rectangle width (px) (<=cw)
	 * @param th rectangle height (px) (<=ch)
	 * @param align position alignment
	 * @param padLeft_pc left padding (%cw)
	 * @param padTop_pc top padding (%ch)
	 * @param padRight_pc right padding (%cw)
	 * @param padBottom_pc bottom padding (%ch)
	 * @return left, top position
	 */
	public static int[] calcImgLeftTop(int cw, int ch, float tw, float th, Align align,
			float padLeft_pc, float padTop_pc, float padRight_pc, float padBottom_pc) {
		// Left and right fractions are of cw; top and bottom fractions are of ch. For right
		// alignment, cw 200, padRight_pc 0.05 and tw 50 give x = 200 - 50 - 10 = 140.
		int x = 0;
		int y = 0;
		if (Align.CENTER_CENTER.equals(align)) {
			x = (int)((cw-tw)/2f);
			y = (int)((ch-th)/2f);
		} else if (Align.CENTER_LEFT.equals(align)) {
			x = (int)(cw*padLeft_pc);
			y = (int)((ch-th)/2f);
		} else if (Align.CENTER_RIGHT.equals(align)) {
			x = (int)(cw-tw-cw*padRight_pc);
			y = (int)((ch-th)/2f);
		} else if (Align.BOTTOM_LEFT.equals(align)) {
			x = (int)(cw*padLeft_pc);
			y = (int)(ch*(1-padBottom_pc)-th);
		} else if (Align.BOTTOM_CENTER.equals(align)) {
			x = (int)((cw-tw)/2f);
			y = (int)(ch*(1-padBottom_pc)-th);
		} else if (Align.BOTTOM_RIGHT.equals(align)) {
			x = (int)(cw-tw-cw*padRight_pc);
			y = (int) (ch*(1-padBottom_pc)-th);
		} else if (Align.TOP_LEFT.equals(align)) {
			x = (int)(cw*padLeft_pc);
			y = (int)(ch*padTop_pc);
		} else if (Align.TOP_CENTER.equals(align)) {
			x = (int)((cw-tw)/2f);
			y = (int)(ch*padTop_pc);
		} else if (Align.TOP_RIGHT.equals(align)) {
			x = (int)(cw-tw-cw*padRight_pc);
			y = (int)(ch*padTop_pc);
		}
		return new int[]{x, y};
	}
	
	/** Converts millimeters to density-normalized pixels. */
	public static float mm2dp(float mm)
	{
		// One dp is 1/160 inch and one inch is 25.4 mm, so there are 160/25.4 ≈ 6.2992 dp per mm.
		return 6.2992f*mm;
	}
	
	public static float dp2mm(float dp)
	{
		// Inverse of mm2dp: 25.4/160 ≈ 0.1587 mm per dp.
		return 0.1587f*dp;
	}
	
	/**
	 * Screen width in device-normalized pixels aka dp, preferred
	 * @param activity
	 * @return screen width, dp
	 */
	public static float screenWidthDp(Activity activity) {
		// Pixels are scaled by the density bucket. 1080 px at densityDpi 480 gives 1080/480*160 =
		// 360 dp. The division is in float because dens is a float.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		float dens = dm.densityDpi;
		return width/dens*160f;
	}
	/**
	 * Screen height in device-normalized pixels aka dp, preferred
	 * @param activity
	 * @return screen height, dp
	 */
	public static float screenHeightDp(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		float dens = dm.densityDpi;
		return height/dens*160f;
	}
	/**
	 * Screen height in real units (millimeters), less entirely accurate ('cause of PPI granularity)
	 * @param activity
	 * @return screen height, mm
	 */
	public static float screenHeightMm(Activity activity) {
		// This uses the measured ydpi rather than the bucket. 1920 px at ydpi 480 is 4 inches, or
		// 101.6 mm.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		float dens = dm.ydpi;
		return height/dens*25.4f;
	}
	/**
	 * Screen width in real units (millimeters), less entirely accurate ('cause of PPI granularity)
	 * @param activity
	 * @return screen width, mm
	 */
	public static float screenWidthMm(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		float dens = dm.xdpi;
		return width/dens*25.4f;
	}
	public static float screenHeightPx(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	public static float screenWidthPx(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	/**
	 * Returns longest String for bounding box measurements
	 * @param labels
	 * @return longest label
	 */
	public static String longestString(String[] labels) {
		// Lengths are character counts, not drawn widths, so a shorter string of wide glyphs can
		// draw wider than the one returned. Null entries count as length 0.
		int N = labels.length;
		int[] x = new int[N];
		for (int nn=0;nn<N;nn++)
			x[nn] = labels[nn] == null ? 0 : labels[nn].length();
		int pos = Numpi.posmax(x);
		return labels[pos];
	}
}
