/*
 * Turns a requested width into a whole number of pixels. It converts the request to one unit,
 * converts a lower and an upper bound given in another unit, and clamps the request between them
 * with clip. Text units go through tspx_2_px, which measures txt and enlarges the result for
 * padding. Scale units first become a text size through Equalizer.tspx. Fractions without availPx
 * read the static Equalizer.screenWidthDp or screenWidthPx, so those must be set first. Each
 * solve_* result is cast to int, truncating toward zero.
 */
package com.symebex.buttons;

import android.content.Context;

import com.symebex.utils.UtilsMeasures;

/**
 * Computes widths in px. Method names read solve_by_X_bound_by_Y:
 * the width is given in unit X and clipped into bounds given in unit Y.
 * Units: dp, px, pc (fraction of the screen or of availPx), tsdp/tspx (text size of txt
 * plus left and right padding, as fractions of the width), scale (Equalizer text scale).
 */
public class WidthSolver{
	
/*********************************************************
 * PART 1: PRIVATE ACCESSORIES: FOR THE PUBLIC INTERFACE 
 *********************************************************/

	private static float pc_2_dp(float pc){
		// Fraction of the full screen width in dp: pc 0.25 with screenWidthDp 360 gives 90 dp.
		return Equalizer.screenWidthDp*pc;
	}

	private static float pc_2_dp(float pc, float availPx, Context ctx){
	
		// availPx is converted to dp first, so the fraction is taken of the available width rather
		// than of the screen.
		float availDp=UtilsMeasures.px2dp(availPx,ctx);
	return availDp*pc;
	}
	
	public static float tspx_2_px(String txt, float tspx,
			float padLeftPc, float padRightPc){
		// text width plus the left and right padding
		float textWidthPx = UtilsMeasures.getTextWidth(txt, (int)tspx);
		// The padding fractions are parts of the final width, so the text fills
		// 1-padLeftPc-padRightPc of it: a 60 px text with 0.25 on each side needs 60/0.5 = 120 px.
		// The two pads must sum below 1, or the division gives an infinite or negative width. The
		// text size is truncated to int before measuring.
		return textWidthPx / (1-padLeftPc-padRightPc);
	}
	
	public static float tspx_2_dp(String txt, float tspx,
			float padLeftPc, float padRightPc,
			Context ctx){
		float px = tspx_2_px( txt,  tspx,
				 padLeftPc,  padRightPc);
		return UtilsMeasures.px2dp(px,ctx);
	}
	
	private static float tsdp_2_px(String txt, float tsdp,
			float padLeftPc, float padRightPc,
			Context ctx){
		// The dp text size becomes px before measuring, since tspx_2_px expects a pixel text size.
		float tspx = UtilsMeasures.dp2px(tsdp, ctx);
		return tspx_2_px(txt,  tspx,
						 padLeftPc,  padRightPc);
	}
	
	private static float tsdp_2_dp(String txt, float tsdp,
			float padLeftPc, float padRightPc,
			Context ctx){
		float tspx = UtilsMeasures.dp2px(tsdp, ctx);
		return tspx_2_dp(txt,  tspx,
				 padLeftPc,  padRightPc, ctx);
	}
	
	private static float scale_2_px(String txt, float scale,	float padLeftPc
			,float padRightPc,Context ctx){
		// Scale only sets the text size; the width still comes from measuring txt at that size
		// plus padding.
		float tspx = Equalizer.tspx(scale, ctx);
		return tspx_2_px(txt,  tspx,			 
		 padLeftPc,  padRightPc);
	}
	
	private static float scale_2_dp(String txt, float scale,	float padLeftPc
			,float padRightPc,Context ctx){
		float tspx = Equalizer.tspx(scale, ctx);
		return tspx_2_dp(txt,  tspx,			 
		 padLeftPc,  padRightPc, ctx);
	}
	
	// clamps a into [limits[0], limits[1]]
	private static float clip(float a, float ...limits){
		// If limits[0] exceeds limits[1], the upper bound wins because min is applied last:
		// clip(5, 10, 8) returns 8.
		return  Math.min(limits[1], Math.max(a, limits[0]));
	}

/*****************************************
 * PART 2: PUBLIC INTERFACE              *
 *****************************************/

	//----------DP----------//
	
	public static int solve_by_dp_bound_by_pc ( float dp, float minPc, float maxPc ,Context ctx){
		// Clamping happens in dp and only the clamped value is converted. For example, dp 200 with
		// minPc 0.1, maxPc 0.5 and screenWidthDp 360 is clipped to 180 dp, then turned into px.
		return (int)UtilsMeasures.dp2px(clip(dp,pc_2_dp(minPc), pc_2_dp(maxPc)), ctx);
	}
		
	public static int solve_by_dp_bound_by_pc ( float dp, float minPc, float maxPc, float availPx ,Context ctx){
		return (int)UtilsMeasures.dp2px(clip(dp,pc_2_dp(minPc,  availPx, ctx), pc_2_dp(maxPc,  availPx, ctx)), ctx);
	}
		
	public static int solve_by_dp_bound_by_tsdp ( String txt, float dp, float minTsdp, float maxTsdp
			,float padLeftPc, float padRightPc ,Context ctx){
		// The bounds are the widths, in dp, that txt needs at the minimum and maximum text sizes,
		// so the request is held between what the smallest and largest text would fill.
		float minDp=tsdp_2_dp( txt,  minTsdp,padLeftPc,  padRightPc,  ctx);
		float maxDp=tsdp_2_dp( txt,  maxTsdp,padLeftPc,  padRightPc,  ctx);
		
		return (int)UtilsMeasures.dp2px(clip(dp,minDp , maxDp),ctx) ;
	}
		
	public static int solve_by_dp_bound_by_scale ( String txt, int dp, float minScale, float maxScale
			,float padLeftPc, float padRightPc, Context ctx ){
		float minPx=tspx_2_px( txt,  Equalizer.tspx(minScale, ctx),padLeftPc,  padRightPc);
		float maxPx=tspx_2_px( txt,  Equalizer.tspx(maxScale, ctx),padLeftPc,  padRightPc);

		// Unlike the other dp solvers, this one clamps in px, since the scale bounds come straight
		// out of tspx_2_px.
		return (int)clip(UtilsMeasures.dp2px(dp, ctx), minPx, maxPx);
	}

	//----------PC----------
		
	public static int solve_by_pc_bound_by_dp ( float pc, float minDp, float maxDp,Context ctx ){
		
		// pc is taken of the screen width here, as in the other pc overloads.
		float dp = pc * Equalizer.screenWidthDp;
		// Clamp in dp so minDp and maxDp are compared in their own unit before the single
		// conversion to px.
		dp=clip(dp,minDp,maxDp);
		return (int)UtilsMeasures.dp2px(dp,ctx);
	}
		
	public static int solve_by_pc_bound_by_dp ( float pc, float minDp, float maxDp, float availPx,Context ctx ){

		// pc*availPx is already px; it goes to dp only to be compared with the dp bounds.
		float dp = UtilsMeasures.px2dp(pc * availPx, ctx);
		dp=clip(dp,minDp,maxDp);
		return (int)UtilsMeasures.dp2px(dp,ctx);
	}
		
	public static int solve_by_pc_bound_by_tsdp ( String txt, float pc, float minTsdp, float maxTsdp
	,float padLeftPc, float padRightPc ,Context ctx){
		// Here pc is a fraction of the screen width in px and every value stays in px, so no final
		// conversion is needed.
		float px = pc * Equalizer.screenWidthPx;
		float availLePx  = tsdp_2_px(txt , minTsdp, padLeftPc,  padRightPc,  ctx);
		float availRiPx  = tsdp_2_px(txt , maxTsdp, padLeftPc,  padRightPc,  ctx);
		px = clip( px ,availLePx, availRiPx);
	
		return (int)px;
	}
		
	public static int solve_by_pc_bound_by_tsdp (String txt, float pc, float minTsdp, float maxTsdp
	,float padLeftPc, float padRightPc,float availPx ,Context ctx){
		float px = pc * availPx;
		float availLePx  = tsdp_2_px(txt , minTsdp, padLeftPc,  padRightPc,  ctx);
		float availRiPx  = tsdp_2_px(txt , maxTsdp, padLeftPc,  padRightPc,  ctx);
		px = clip( px ,availLePx, availRiPx);
	
		return (int)px;
	}

	public static int solve_by_pc_bound_by_scale ( String txt, float pc,
			float minScale, float maxScale,
			float padLeftPc, float padRightPc,
			float availPx ,Context ctx){
		
		float leftPx = scale_2_px( txt,  minScale,  padLeftPc,  padRightPc,ctx);
		
		float rightPx = scale_2_px( txt,  maxScale,  padLeftPc,  padRightPc,ctx);
		// The scale bounds become px widths for txt. For example, 0.4 of availPx 1000 gives 400,
		// which is kept if it lies between the widths at minScale and maxScale.
		float px= clip( pc * availPx ,leftPx, rightPx);
		
		return (int)px;
		}
	
	//----------SCALE----------
	
	public static int solve_by_scale ( String txt, float scale, float padLeftPc, float padRightPc,Context ctx ){
		
		// No bounds: the width is just what txt needs at that scale plus padding.
		return (int)	scale_2_px( txt,  scale, padLeftPc,  padRightPc,ctx)
		;
	
	}
	public static int solve_by_scale_bound_by_dp ( String txt, float scale, float minDp, float maxDp
	,float padLeftPc, float padRightPc, Context ctx ){
		
		// Measured in dp so it can be clamped against minDp and maxDp before converting back.
		float dp = ( scale_2_dp( txt,  scale, padLeftPc,  padRightPc,ctx));
		
		return (int)UtilsMeasures.dp2px(
		clip(dp ,	minDp,maxDp), ctx);}
	
	public static int solve_by_scale_bound_by_tsdp ( String txt, float scale, float minTsdp, float maxTsdp
	,float padLeftPc, float padRightPc, Context ctx ){
		
		float px = scale_2_px( txt,  scale, padLeftPc,  padRightPc,ctx);
		// The width and both bounds are measured on the same txt and padding, so only the text
		// sizes differ.
		float lePx = tsdp_2_px( txt,  minTsdp, padLeftPc,  padRightPc,ctx);
		float riPx = tsdp_2_px( txt,  maxTsdp, padLeftPc,  padRightPc,ctx);
		
		return (int)
		clip(px ,	lePx, riPx);
	}
	
	public static int solve_by_scale_bound_by_pc ( String txt, float scale, float minPc, float maxPc
	,float padLeftPc, float padRightPc, Context ctx ){
		float px =scale_2_px( txt,  scale, padLeftPc,  padRightPc,ctx);
		// Bounds are fractions of the full screen width in px.
		float lePx = minPc*Equalizer.screenWidthPx;
		float riPx = maxPc*Equalizer.screenWidthPx;
		
		return (int)
		clip(px ,	lePx, riPx);}
	
	public static int solve_by_scale_bound_by_pc ( String txt, float scale, float minPc, float maxPc
	,float padLeftPc, float padRightPc, float availPx, Context ctx ){
		float px =scale_2_px( txt,  scale, padLeftPc,  padRightPc,ctx);
		float lePx = minPc*availPx;
		float riPx = maxPc*availPx;
	
		return (int)
		clip(px ,	lePx, riPx);}

	//----------TEXT SIZE----------
	
	public static int solve_by_tsdp_bound_by_dp ( String txt, float tsdp, float minDp, float maxDp
	,float padLeftPc, float padRightPc, Context ctx ){
		// Each tsdp solver converts the text size to px and delegates to the matching tspx solver.
		float tspx = UtilsMeasures.dp2px(tsdp, ctx);
		return solve_by_tspx_bound_by_dp( txt,  tspx,  minDp,  maxDp,
							 padLeftPc,  padRightPc,  ctx);
	
	}
	
	public static int solve_by_tsdp_bound_by_scale ( String txt, float tsdp, float minScale, float maxScale
	,float padLeftPc, float padRightPc, Context ctx ){
		float tspx = UtilsMeasures.dp2px(tsdp, ctx);
		return solve_by_tspx_bound_by_scale( txt,  tspx,  minScale,  maxScale,
				 padLeftPc,  padRightPc,  ctx);
	
	}
	
	public static int solve_by_tsdp_bound_by_pc ( String txt, float tsdp, float minPc, float maxPc
	,float padLeftPc, float padRightPc, Context ctx ){
		float tspx = UtilsMeasures.dp2px(tsdp, ctx);
		return solve_by_tspx_bound_by_pc( txt,  tspx,  minPc,  maxPc,
				 padLeftPc,  padRightPc,  ctx);
	
	}
	
	public static int solve_by_tsdp_bound_by_pc (String txt, float tsdp, float minPc, float maxPc
	,float padLeftPc, float padRightPc, float availPx,Context ctx){
		float tspx = UtilsMeasures.dp2px(tsdp, ctx);
		return solve_by_tspx_bound_by_pc( txt,  tspx,  minPc,  maxPc,
				 padLeftPc,  padRightPc,
		availPx,ctx);
	}
	
	public static int solve_by_tspx_bound_by_dp ( String txt, float tspx, float minDp, float maxDp
	,float padLeftPc, float padRightPc, Context ctx ){
		
		float px = tspx_2_px( txt,  tspx, padLeftPc,  padRightPc);
	
		// The dp bounds become px so that all three values are compared in px.
		float lePx  = UtilsMeasures.dp2px(minDp, ctx);
		float riPx  = UtilsMeasures.dp2px(maxDp, ctx);
	
		return (int)
		clip(px ,	lePx, riPx);
	}
	
	public static int solve_by_tspx_bound_by_scale ( String txt, float tspx, float minScale, float maxScale
	,float padLeftPc, float padRightPc, Context ctx ){
		
		float px = tspx_2_px( txt,  tspx, padLeftPc,  padRightPc);
	
		// The bounds are the widths at the two scales, so the result is the width at tspx held
		// between them.
		float lePx  = scale_2_px( txt,  minScale, padLeftPc,  padRightPc,ctx);
		float riPx  = scale_2_px( txt,  maxScale, padLeftPc,  padRightPc,ctx);
	
		return (int)
		clip(px ,	lePx, riPx);
	}
		
	public static int solve_by_tspx_bound_by_pc ( String txt, float tspx, float minPc, float maxPc
	,float padLeftPc, float padRightPc, Context ctx ){
		
		float px = tspx_2_px( txt,  tspx, padLeftPc,  padRightPc);
		
		float lePx = minPc*Equalizer.screenWidthPx;
		float riPx = maxPc*Equalizer.screenWidthPx;
	
		return (int)
		clip(px ,	lePx, riPx);
	}
		
	public static int solve_by_tspx_bound_by_pc ( String txt, float tspx, float minPc, float maxPc
	,float padLeftPc, float padRightPc, float availPx,Context ctx ){
		
		float px = tspx_2_px( txt,  tspx, padLeftPc,  padRightPc);
	
		float lePx = minPc*availPx;
		float riPx = maxPc*availPx;
	
		return (int)
		clip(px ,	lePx, riPx);
	
	}

}
