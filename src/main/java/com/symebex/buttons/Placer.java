/*
 * Turns each PlacementSpecs into pixel layout params and adds its view to the parent
 * RelativeLayout, deferring the work until the parent's size is known. place() resolves a spec in
 * a fixed order: the size is clamped to min/max, then padding is converted to pixels and
 * subtracted from the size, then the position is computed. For TGT_AREA specs, the position is
 * computed inside the target area and then shifted by that area's own position in the parent.
 * Static helpers offer a one-shot size callback for any ViewGroup, and one-call placement by
 * alignment and proportional size.
 */
package com.symebex.buttons;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.symebex.utils.Align;
import com.symebex.utils.Fifo;
import com.symebex.utils.UtilsMeasures;

public class Placer {
	/**
	 * Allows placing Views on RelativeLayouts once the parent size is known.
	 * 
	 * The parent's height and width can be specified if they are known at the time of
	 * instantiation, and $parentsSizesAreKnown$ is set at $true$, so placements are
	 * performed immediately; otherwise the placement specs are stored in a queue,
	 * served as soon as a pre-draw listener on the parent reports its size.
	 */
	
	protected RelativeLayout parent;
	/**
	 * Filled by the two-size constructor or by the pre-draw listener; every proportional value is
	 * scaled by these.
	 */
	protected int            parentWidth, parentHeight;
	protected Fifo<PlacementSpecs> fifo;
	/**
	 * Once this is true, registerPlacement places specs at once instead of queuing them.
	 */
	protected boolean        parentsSizesAreKnown;
	
	
	//CONSTRUCTORS
	
		
		public Placer(RelativeLayout parent)
		{
			this.parent = parent;
			parentsSizesAreKnown = false;
			fifo = new Fifo<PlacementSpecs>();
			waitForParentsSizes();
		}
		public Placer(RelativeLayout parent, int parentWidth_px, 
				                             int parentHeight_px)
		{
			this.parent = parent;
			this.parentWidth  = parentWidth_px;
			this.parentHeight = parentHeight_px;
			parentsSizesAreKnown = true;
			fifo = new Fifo<PlacementSpecs>();
		}
		
		public void registerPlacement(PlacementSpecs spec)
		{
			if (parentsSizesAreKnown)
			{
				Log.d("placer", "Placing immediato");
				place(spec);
			}
			else
			{
				Log.d("placer", "Placing differito");
				fifo.push(spec);
				
			}
		}
	
	//UTILITIES
		
		private void waitForParentsSizes()
		{
			// If the observer is not alive, no listener is added, parentsSizesAreKnown stays false
			// and queued specs are never placed.
			final ViewTreeObserver vto = parent.getViewTreeObserver();
	        if (vto.isAlive())
	            vto.addOnPreDrawListener(
	                    new ViewTreeObserver.OnPreDrawListener() {
	                        @Override
	                        public boolean onPreDraw() {
	                        	
	                        	parentWidth  = parent.getWidth();
	                        	parentHeight = parent.getHeight();
	                        	// One-shot: the listener is removed before the queue is served, so
	                        	// later pre-draw passes place nothing again.
	                        	parent.getViewTreeObserver().removeOnPreDrawListener(this);
	                        	
	                        	// Set before serveQueue so that registrations made from now on
	                        	// skip the queue.
	                        	parentsSizesAreKnown = true;
	                    		serveQueue();
	                            
	                            return true;
	                        }
	                    }
	        );
		}
		private void serveQueue() {
			
			// Pops specs until the queue is empty and places each one.
			while (fifo.length() > 0) {
				PlacementSpecs inProgress = fifo.pop();
				place(inProgress);				
			}
			
		}
		
		private void place(PlacementSpecs spec) {
			View view       = spec.view;
			
			// Proportional padding is taken of this full size, before padding is subtracted below.
			int[] viewSizes = calcAbsSizes(spec);
			int[] padding    = calcAbsPadding(spec, viewSizes);
			// With pixel padding 10,5,10,5 on a 200x100 size, the view gets 180x90 and, unless it
			// is aligned, its position moves by (10,5).
			viewSizes[0] -= padding[0] + padding[2];   //padding left + right
			viewSizes[1] -= padding[1] + padding[3];   //padding top  + bottom 
			int[] viewPos = calcAbsPosition(spec, viewSizes, padding);
			
			// For BY_ALIGN the padding was passed to calcImgLeftTop, so only the other position
			// types add it here.
			if (spec.viewPosType != PlacementSpecs.SpecsType.BY_ALIGN) {
				//padding left and top
				viewPos[0] += padding[0];
				viewPos[1] += padding[1];
			}
			
			RelativeLayout.LayoutParams params = 
		    		   new RelativeLayout.LayoutParams(viewSizes[0], 
		    				  						   viewSizes[1]);
			params.leftMargin = viewPos[0];
			params.topMargin  = viewPos[1];
			// The view must not already have a parent, or addView throws IllegalStateException.
			parent.addView(view, params);
		}
		
		//Calculates the view's padding in pixels according to specified method (abs or proportional)
		private int[] calcAbsPadding(PlacementSpecs spec, int[] viewSizes) {
			
			if (spec.paddingSpecsType == PlacementSpecs.SpecsType.BY_ABS_PIXELS)
				return new int[]{spec.padLeft, spec.padTop, spec.padRight,spec.padBottom};
			
			else if (spec.paddingSpecsType == PlacementSpecs.SpecsType.BY_PROPORTION)
				return Statics.calcAbsPadding(viewSizes[0], viewSizes[1], spec.padLeft_pc, spec.padTop_pc, spec.padRight_pc, spec.padBottom_pc);
			
			else
				return null;
		}
		
		//Calculates the view's size in pixels according to specified method (abs or proportional)
		private int[] calcAbsSizes(PlacementSpecs spec) {
			
			int[] out = null;
			switch (spec.viewSizeType) {
			case BY_ABS_PIXELS:
				out = new int[]{spec.viewWidth, spec.viewHeight};
				break;
			// For TGT_AREA the fraction is of the target's size, e.g. 0.5 of a 400 px wide target
			// gives 200 px.
			case BY_PROPORTION:
			    if (spec.containerType == PlacementSpecs.ContainerType.PARENT)
					out =  new int[]{(int) (spec.viewWidth_pc*parentWidth),
							         (int) (spec.viewHeight_pc*parentHeight)};
				else if (spec.containerType == PlacementSpecs.ContainerType.TGT_AREA) {
					int[] tgtSizes = calcAbsTgtSizes(spec);
					out = new int[] {(int) (spec.viewWidth_pc*tgtSizes[0]),
									 (int) (spec.viewHeight_pc*tgtSizes[1])};
				}
			}
			
			// A bound of -1 is skipped. Max is applied after min, so with min 350 and max 300 a
			// 400 px width ends at 300.
			if (spec.viewMinWidth != -1)
				out[0] = Math.max(spec.viewMinWidth, out[0]);
			if (spec.viewMinHeight != -1)
				out[1] = Math.max(spec.viewMinHeight, out[1]);
			if (spec.viewMaxWidth != -1)
				out[0] = Math.min(spec.viewMaxWidth, out[0]);
			if (spec.viewMaxHeight != -1)
				out[1] = Math.min(spec.viewMaxHeight, out[1]);
			
			return out;
			
		}
			
		//Calculates the view's left-top coordinates in pixels according to specified method (abs, proportional or alignment)
		private int[] calcAbsPosition(PlacementSpecs spec, int[] viewSizes, int[] padding) {
			
			int[] out = null;
			switch (spec.viewPosType) {
			case BY_ABS_PIXELS:
				out = new int[] {spec.viewLeft, spec.viewTop};
				break;
				
			case BY_PROPORTION:
				if (spec.containerType == PlacementSpecs.ContainerType.PARENT)
					out =  new int[] {(int) (spec.viewLeft_pc*parentWidth),
							         (int) (spec.viewTop_pc*parentHeight)};
				else if (spec.containerType == PlacementSpecs.ContainerType.TGT_AREA) {
					int[] tgtSizes = calcAbsTgtSizes(spec);
					out = new int[] {(int) (spec.viewLeft_pc*tgtSizes[0]),
									 (int) (spec.viewTop_pc*tgtSizes[1])};
				}
				break;
				
			// The alignment is computed inside the parent or the target, using the view's size
			// after padding was subtracted, plus its padding.
			case BY_ALIGN:
				if (spec.containerType == PlacementSpecs.ContainerType.PARENT)
					out = UtilsMeasures.calcImgLeftTop(parentWidth, parentHeight,
							viewSizes[0], viewSizes[1], spec.viewAlign, 
							padding[0], padding[1], padding[2], padding[3]);
				else if (spec.containerType == PlacementSpecs.ContainerType.TGT_AREA) {
					int[] tgtSizes = calcAbsTgtSizes(spec);
					out = UtilsMeasures.calcImgLeftTop(tgtSizes[0], tgtSizes[1], 
							viewSizes[0], viewSizes[1], spec.viewAlign, padding[0], 
							padding[1], padding[2], padding[3]);
				}
			}
			
			// In TGT_AREA mode every position type, pixels included, is relative to the target,
			// e.g. a target at (100,50) with a 400 px width and viewLeft_pc 0.25 gives left 100 +
			// 100 = 200.
			if (spec.containerType == PlacementSpecs.ContainerType.TGT_AREA) {
				int[] tgtPos = calcAbsTgtPosition(spec);
				out[0] += tgtPos[0];
				out[1] += tgtPos[1];
			}
			
			return out;
			
		}
		
		/**
		 * The target position is always relative to the parent: pixels as given, fractions of the
		 * parent, or an alignment of the target's size within the parent with zero padding.
		 */
		private int[] calcAbsTgtPosition(PlacementSpecs spec) {
			
			int[] out = null;
			switch (spec.tgtPosType) {
			case BY_ABS_PIXELS:
				out = new int[] {spec.tgtLeft, spec.tgtTop};
				break;
				
			case BY_PROPORTION:
				out = new int[] {(int) (spec.tgtLeft_pc*parentWidth),
						         (int) (spec.tgtTop_pc*parentHeight)};
				break; 
				
			case BY_ALIGN:
				int[] tgtSizes = calcAbsTgtSizes(spec);
				out = UtilsMeasures.calcImgLeftTop(parentWidth, parentHeight,
						tgtSizes[0], tgtSizes[1], spec.tgtAlign, 0, 0, 0, 0);
				break;
			}
			
			return out;
			
		}
		
		//Calculates the target's size in pixels according to specified method (abs or proportional)
		private int[] calcAbsTgtSizes(PlacementSpecs spec) {
			
			int[] out = null;
			switch (spec.tgtSizeType) {
			case BY_ABS_PIXELS:
				out = new int[]{spec.tgtWidth, spec.tgtHeight };
				break;
				
			case BY_PROPORTION:
				out =  new int[]{(int) (spec.tgtWidth_pc*parentWidth),
						         (int) (spec.tgtHeight_pc*parentHeight)};
				break;
			}
			
			// Same -1 convention and min-then-max order as the view bounds.
			if (spec.tgtMinWidth != -1)
				out[0] = Math.max(spec.tgtMinWidth, out[0]);
			if (spec.tgtMinHeight != -1)
				out[1] = Math.max(spec.tgtMinHeight, out[1]);
			if (spec.tgtMaxWidth != -1)
				out[0] = Math.min(spec.tgtMaxWidth, out[0]);
			if (spec.tgtMaxHeight != -1)
				out[1] = Math.min(spec.tgtMaxHeight, out[1]);
			
			return out;
			
		}
	
	
	
		
	//Standalone methods to listen to View's size changes
		
	public static void waitForSizes(final ViewGroup vg, final SizesClient client, final String tag)
	{
		// Reports the size only once: the listener removes itself before calling the client, which
		// receives the tag it was registered with.
		final ViewTreeObserver vto = vg.getViewTreeObserver();
        if (vto.isAlive())
            vto.addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                        	
                        	int width  = vg.getWidth();
                        	int height = vg.getHeight();
                        	vg.getViewTreeObserver().removeOnPreDrawListener(this);
                        	
                        	client.onSizesReady(vg, width, height, tag);
                            
                            return true;
                        }
                    }
        );
	}
	/**
	 * Registers the callback with an empty tag.
	 */
	public static void waitForSizes(ViewGroup rl, final SizesClient client) {
		waitForSizes(rl, client, "");
	}
	
	
	/**
	 * Builds a new Placer on each call; this overload waits for the parent's pre-draw, so the view
	 * is added then. Padding is applied only when exactly four fractions are given; otherwise the
	 * default zero pixel padding stays.
	 */
	public static void place(View view, RelativeLayout parent, float proportionalWidth,
		float proportionalHeight, Align align, float... padding)
	{
		Placer placer = new Placer(parent);
        PlacementSpecs specs = new PlacementSpecs(view);
        specs.setPosition(align);
        specs.setSizes(proportionalWidth, proportionalHeight);
		if (padding.length == 4)
			specs.setPadding(padding);
        placer.registerPlacement(specs);
	}
	
	public static void place(View view, RelativeLayout parent, int parentWidthPx, int parentHeightPx, 
							float proportionalWidth, float proportionalHeight, Align align,
							float... padding)
	{
		// The parent size is given here, so the view is placed within this call.
		Placer placer = new Placer(parent, parentWidthPx, parentHeightPx);
        PlacementSpecs specs = new PlacementSpecs(view);
        specs.setPosition(align);
        specs.setSizes(proportionalWidth, proportionalHeight);
		if (padding.length == 4)
			specs.setPadding(padding);
        placer.registerPlacement(specs);
	}
	
	public static void place(View view, RelativeLayout parent, int parentWidthPx, int parentHeightPx, 
							float proportionalWidth, float proportionalHeight, Align align,
							int... padding)
	{
		Placer placer = new Placer(parent, parentWidthPx, parentHeightPx);
        PlacementSpecs specs = new PlacementSpecs(view);
        specs.setPosition(align);
        specs.setSizes(proportionalWidth, proportionalHeight);
		if (padding.length == 4)
			specs.setPadding(padding);
        placer.registerPlacement(specs);
	}
}
