/*
 * Image button that places itself inside a container ViewGroup. A set overload stores the image
 * resource, the size and the alignment. place then adds the view to the container with
 * RelativeLayout margins from UtilsMeasures.calcImgLeftTop. The container's width and height are
 * read in a pre-draw listener, and until the first pre-draw, place only marks the request as
 * pending so that the listener can carry it out later.
 */
package com.symebex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MyImageButton extends ImageButton {

	 private int rsc;
	 private int imgw, imgh;
	 private float imgw_pc, imgh_pc;
	 /**
	  * Padding on each side as a fraction of the container, 0.10 unless a padded set overload
	  * replaces it.
	  */
	 private float pad_l=0.10f, pad_t=0.10f, pad_r=0.10f, pad_b=0.10f;  // %
	 private int cw, ch;
	 private boolean sizesAreReady = false;
	 private boolean pendingReq = false;
	 private boolean useAbsoluteSizes = true;
	 private Align align;
	 private ViewGroup container;	 
	
	public MyImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyImageButton(final ViewGroup container) {
		super(container.getContext());
		this.container = container;
		this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		this.setBackgroundResource(0);  // remove background
		this.setPadding(0, 0, 0, 0);  // remove padding
		listenToSizeChanges();
	 }
	 	
	
	/**
	 * If the observer is no longer alive, no listener is added, sizesAreReady stays false and
	 * every placement stays pending. Otherwise the listener stays registered, refreshes cw and ch
	 * on each pre-draw, and returns true so drawing goes on.
	 */
	private void listenToSizeChanges() {
		final ViewTreeObserver vto = this.container.getViewTreeObserver();
		if ( ! vto.isAlive() ) { 
			return; 
		} 
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				MyImageButton.this.ch = container.getHeight();
				MyImageButton.this.cw = container.getWidth();
				sizesAreReady = true;
				if ( pendingReq ) {
					place();
				}
				return true; 
			}
		});
	}
	
	 private void setpad_pc(float l, float t, float r, float b) {
		 this.pad_l = l;
		 this.pad_t = t;
		 this.pad_r = r;
		 this.pad_b = b;
	 }


	private void place() {
		if ( sizesAreReady ) {
			setImageResource(rsc);
			if ( ! useAbsoluteSizes ) {
				imgw = (int) (cw * imgw_pc);
				imgh = (int) (ch * imgh_pc);
				// Makes the image square at its smaller side: cw=200, ch=100 with both fractions
				// at 0.5 gives 100 by 50, then 50 by 50.
				if ( imgw < imgh ) {  // make the image have the minimum size
					imgh = imgw;
				} else {
					imgw = imgh;
				}
			}
			final int[] pos = UtilsMeasures.calcImgLeftTop(cw, ch, imgw, imgh, align, pad_l, pad_t, pad_r, pad_b); 
			final int x = pos[0];
			final int y = pos[1];
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgw, imgh);
	    	params.leftMargin = x;
	    	params.topMargin = y;
			container.addView(this, params);
			// Cleared after adding so that later pre-draw passes do not add the view again.
			pendingReq = false;
		} else {
			pendingReq = true;  
		}
	}
	 
	 public void set(final int rsc, final int imgw, final int imgh, Align align) {
		 this.rsc = rsc;
		 this.imgw = imgw;
		 this.imgh = imgh;  
		 this.align = align;
		 place();  // deferred to the next pre-draw pass if the container sizes are not known yet
	 }
	 
	 public void set(final int rsc, final float imgw_pc, final float imgh_pc, Align align) {
		 this.rsc = rsc;
		 this.imgw_pc = imgw_pc;
		 this.imgh_pc = imgh_pc;
		 this.align = align;
		 useAbsoluteSizes = false;
		 place();  // deferred to the next pre-draw pass if the container sizes are not known yet
	 }

	 public void set(final int rsc, final int imgw, final int imgh, Align align, float pad_l, float pad_t, float pad_r, float pad_b) {
		this.setpad_pc(pad_l, pad_t, pad_r, pad_b);
		set(rsc, imgw, imgh, align);
	 }
	 
	 public void set(final int rsc, final float imgw_pc, final float imgh_pc, Align align, float pad_l, float pad_t, float pad_r, float pad_b) {
		this.setpad_pc(pad_l, pad_t, pad_r, pad_b);
		set(rsc, imgw_pc, imgh_pc, align);
	 }

	
}
