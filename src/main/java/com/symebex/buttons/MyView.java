/*
 * Sizes and positions this button inside a RelativeLayout, from pixels or from fractions of the
 * container's size, then adds it there. The fraction-size constructors register a one-shot
 * pre-draw listener that converts the fractions to pixels once the container is laid out, and then
 * calls place(). The pixel-size constructors call place() at once. place() turns fractional
 * padding into pixels, adds the view with matching layout params and ends with the showMore()
 * hook.
 */
package com.symebex.buttons;

import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class MyView extends ViewButton {

	protected RelativeLayout container;
	protected int contWidth, contHeight;
	/**
	 * Fractions, not percentages: 0.5 of a 1080 px wide container gives 540 px.
	 */
	protected float vWidth_pc,vHeight_pc,vLeft_pc,vTop_pc;
	protected int   vWidth,   vHeight,  vLeft,  vTop;
	protected float padLeft_pc,padTop_pc,padRight_pc,padBottom_pc;
	protected int   padLeft,  padTop,  padRight,  padBottom;
	
	/**
	 * Read only in place(); when false, the pixel padding is kept as given.
	 */
	protected boolean padsSpecifiedAsPercentages;
	
	protected boolean pendingReq = false;
	
	public MyView(Context context) {
		super(context);
	}
	
	public MyView(RelativeLayout container, float w_pc, float h_pc, float l_pc, float t_pc, float pl_pc, float pt_pc, float pr_pc, float pb_pc) {
		super(container.getContext());
		
		this.container = container;
		
		padsSpecifiedAsPercentages = true;
		setDefaults();
		setViewSizes(w_pc, h_pc, l_pc, t_pc);
		setPadding(pl_pc, pt_pc, pr_pc, pb_pc);
		
		listenToSizeChanges();
		
	}
	
	public MyView(RelativeLayout container, float w_pc, float h_pc, float l_pc, float t_pc, int pl_px, int pt_px, int pr_px, int pb_px) {
		super(container.getContext());
		
		this.container = container;
		
		padsSpecifiedAsPercentages = false;
		setDefaults();
		setViewSizes(w_pc, h_pc, l_pc, t_pc);
		setPadding(pl_px, pt_px, pr_px, pb_px);
		
		listenToSizeChanges();
		
	}
	
	/**
	 * Fractional padding can be resolved at once here because it is taken of the pixel size, e.g.
	 * 0.1 of a 200 px width gives 20 px.
	 */
	public MyView(RelativeLayout container, int w_px, int h_px, int l_px, int t_px, float pl_pc, float pt_pc, float pr_pc, float pb_pc) {
		super(container.getContext());
		
		this.container = container;
		
		padsSpecifiedAsPercentages = true;
		setDefaults();
		setViewSizes(w_px, h_px, l_px, t_px);
		setPadding(pl_pc, pt_pc, pr_pc, pb_pc);
		
		place();
	}
	
	public MyView(RelativeLayout container, int w_px, int h_px, int l_px, int t_px, int pl_px, int pt_px, int pr_px, int pb_px) {
		super(container.getContext());
		
		this.container = container;
		
		padsSpecifiedAsPercentages = false;
		setDefaults();
		setViewSizes(w_px, h_px, l_px, t_px);
		setPadding(pl_px, pt_px, pr_px, pb_px);
		
		place();
	}
	
	private void setDefaults() {
		padLeft = 0;
		padRight = 0;
		padTop = 0;
		padBottom = 0;
	}
	/**
	 * If the observer is not alive, no listener is added and the view is never placed.
	 */
	private void listenToSizeChanges() {
		
		final ViewTreeObserver vto = container.getViewTreeObserver();
        if (vto.isAlive())
            vto.addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {

                            contWidth   = container.getWidth();
                            contHeight  = container.getHeight();
                            vWidth   = (int) (vWidth_pc * contWidth);
                            vHeight  = (int) (vHeight_pc * contHeight);
    						vLeft    = (int) (vLeft_pc * contWidth);
    						vTop     = (int) (vTop_pc * contHeight);
                            
    						// Removed inside its own callback so that the conversion and place()
    						// run only once.
    						container.getViewTreeObserver().removeOnPreDrawListener(this);
                            
                            place();
                            
                            return true;
                        }
                    }
        );
		
	}
	
	private void setViewSizes(float w_pc, float h_pc, float l_pc, float t_pc) {
		vWidth_pc  = w_pc;
		vHeight_pc = h_pc;
		vLeft_pc   = l_pc;
		vTop_pc    = t_pc;
	}
	private void setViewSizes(int w_px, int h_px, int l_px, int t_px) {	
		vWidth  = w_px;
		vHeight = h_px;
		vLeft   = l_px;
		vTop    = t_px;
	}
	
	/**
	 * Does not call super; it only records the pixel padding fields.
	 */
	@Override
	public void setPadding(int pl_px, int pt_px, int pr_px, int pb_px) {
		
		padLeft   = pl_px;
		padTop    = pt_px;
		padRight  = pr_px;
		padBottom = pb_px;
		
	}
	@Override
	public void setPadding(float pl_pc, float pt_pc, float pr_pc, float pb_pc) {
		padLeft_pc   = pl_pc;
		padTop_pc    = pt_pc;
		padRight_pc  = pr_pc;
		padBottom_pc = pb_pc;
	}
	
	/**
	 * Horizontal fractions scale with vWidth and vertical ones with vHeight, e.g. padTop_pc 0.1 on
	 * a 95 px height gives 9 px after the int cast truncates.
	 */
	private void place() {
		
		if (padsSpecifiedAsPercentages) {
			
			padLeft   = (int) (padLeft_pc   * vWidth );
			padRight  = (int) (padRight_pc  * vWidth );
			padTop    = (int) (padTop_pc    * vHeight);
			padBottom = (int) (padBottom_pc * vHeight);
			
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(vWidth, vHeight);
		params.leftMargin = vLeft;
		params.topMargin = vTop;
		container.addView(this, params);
		
		pendingReq = false;
		showMore();
		
	}
	
	/**
	 * Empty hook that runs after the view is in the container; subclasses can override it.
	 */
	@Override
	protected void showMore() {
		;
	}

}
