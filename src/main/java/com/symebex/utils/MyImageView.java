/*
 * Sizes and positions an ImageView inside a RelativeLayout container, then adds it to that
 * container. The constructors store the image and its nominal pixel size, a target rectangle,
 * paddings, an alignment and a scaling mode, and each constructor runs its setters in the same
 * order. place() turns these into a view size and left/top margins. Constructors that take the
 * target as container fractions wait for a one-shot pre-draw listener, which first converts those
 * fractions to pixels. Constructors that take the target in pixels call place() at once.
 * Subclasses can override showMore(), which runs after the view is added.
 */
package com.symebex.utils;

import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MyImageView extends ImageView{
		
	protected int imgRes;
	/**
	 * Nominal image size in pixels; place() divides the available area by these to get the scale
	 * factors.
	 */
	protected int imgWidth;
	protected int imgHeight;
	
	/**
	 * Target rectangle in container pixels, either passed directly or derived from the *_pc fields
	 * in the pre-draw listener.
	 */
	protected int tgtLeft;
	protected int tgtTop;
	protected int tgtWidth;
	protected int tgtHeight;
	
	/**
	 * Fractions of the container size; for example, tgtWidth_pc 0.5 in a 1000 px wide container
	 * gives tgtWidth 500.
	 */
	protected float tgtLeft_pc;
	protected float tgtTop_pc;
	protected float tgtWidth_pc;
	protected float tgtHeight_pc;
	
	/**
	 * Fractions of the target rectangle, read only when padsSpecifiedAsPercentages is set; left
	 * and right scale with tgtWidth, top and bottom with tgtHeight.
	 */
	protected float padLeft_pc;
	protected float padTop_pc;
	protected float padRight_pc;
	protected float padBottom_pc;
	
	/**
	 * Pixel paddings; when percentages are used, place() overwrites these from the *_pc fields.
	 */
	protected int padLeft;
	protected int padTop;
	protected int padRight;
	protected int padBottom;
	
	protected Align align;
	protected Scaling scaling;
	
	protected RelativeLayout container;
	protected int contWidth;
	protected int contHeight;
	
	/**
	 * Chooses which padding set place() uses; each constructor fixes it.
	 */
	protected boolean padsSpecifiedAsPercentages;
	public enum Scaling {MATCH_WIDTH, MATCH_WIDTH_KEEP_RATIO, MATCH_HEIGHT, MATCH_HEIGHT_KEEP_RATIO, ALL_VISIBLE, ALL_VISIBLE_KEEP_RATIO, CROP_KEEPING_RATIO, MATCH_WIDTH_OR_HEIGHT_KEEP_RATIO_INSIDE};
	/**
	 * Size and margins produced by the last place() call.
	 */
	protected int ivLeftMargin;
	protected int ivTopMargin;
	protected int ivWidth;
	protected int ivHeight;
	/**
	 * Cleared at the end of place().
	 */
	protected boolean pendingReq = false;
	
	
	/**
	 * Sets no layout state and never schedules place(), so this view is not positioned by this
	 * class.
	 */
	public MyImageView(Context context) {
		super(context);
	}
	
	/*The target area is given as fractions of the container; it is resolved
	 *  and the view placed once the container is about to be drawn. */
	public MyImageView(
			RelativeLayout container, //parent
			int imgRes, 
			int imgWidth,
			int imgHeight,
			Align align,
			Scaling scaling,
			float tgtWidth_pc, 
			float tgtHeight_pc,
			float tgtLeft_pc, 
			float tgtTop_pc,
			float padLeft_pc, 
			float padTop_pc,
			float padRight_pc, 
			float padBottom_pc
		) {
		super(container.getContext());
		this.container = container;
		this.padsSpecifiedAsPercentages = true;
		
		
		// Zeroing the pixel paddings first means the percentage variants start from 0 until
		// place() resolves them.
		this.setDefaults();
		this.setImg(imgRes, imgWidth, imgHeight);
		this.setTargetArea(tgtWidth_pc, tgtHeight_pc, tgtLeft_pc, tgtTop_pc);
		this.setPadding(padLeft_pc, padTop_pc, padRight_pc, padBottom_pc); //padding as pc
		this.setTx(align, scaling);
		
		// Placement waits for the container to be laid out, because the fractions need its real
		// width and height.
		listenToSizeChanges();
	}
	
	/*The target area is given as fractions of the container; it is resolved
	 *  and the view placed once the container is about to be drawn. */
	public MyImageView(
			RelativeLayout container, //parent
			int imgRes, 
			int imgWidth,
			int imgHeight,
			Align align,
			Scaling scaling,
			float tgtWidth_pc, 
			float tgtHeight_pc,
			float tgtLeft_pc, 
			float tgtTop_pc,
			int padLeft, //padding as pixels
			int padTop,
			int padRight, 
			int padBottom
		) {
		super(container.getContext());
		this.container = container;
		this.padsSpecifiedAsPercentages = false;
		
		this.setDefaults();
		this.setImg(imgRes, imgWidth, imgHeight);
		this.setTargetArea(tgtWidth_pc, tgtHeight_pc, tgtLeft_pc, tgtTop_pc);
		this.setPadding(padLeft, padTop, padRight, padBottom); //padding as pixels
		this.setTx(align, scaling);
		
		listenToSizeChanges();
	}
	
	
	/*The target area is given in pixels, so the container's size is 
	 *  not needed and the view is placed right away. */
	public MyImageView(
			RelativeLayout container, //parent
			int imgRes, 
			int imgWidth,
			int imgHeight,
			Align align,
			Scaling scaling,
			int tgtWidth,
			int tgtHeight,
			int tgtLeft,
			int tgtTop,
			float padLeft_pc, 
			float padTop_pc,
			float padRight_pc, 
			float padBottom_pc 
		) {
		super(container.getContext());
		this.container = container;
		this.padsSpecifiedAsPercentages = true;
		
		this.setDefaults();
		this.setImg(imgRes, imgWidth, imgHeight);
		this.setTargetArea(tgtWidth, tgtHeight, tgtLeft, tgtTop);
		this.setPadding(padLeft_pc, padTop_pc, padRight_pc, padBottom_pc);
		this.setTx(align, scaling);
		
		// The container's size is not read here, so placement can happen before the container is
		// laid out.
		this.place();
	}
	
	/*The target area is given in pixels, so the container's size is 
	 *  not needed and the view is placed right away. */
	public MyImageView(
			RelativeLayout container, //parent
			int imgRes, 
			int imgWidth,
			int imgHeight,
			Align align,
			Scaling scaling,
			int tgtWidth,
			int tgtHeight,
			int tgtLeft,
			int tgtTop,
			int padLeft, 
			int padTop,
			int padRight, 
			int padBottom 
		) {
		super(container.getContext());
		this.container = container;
		this.padsSpecifiedAsPercentages = false;
		
		this.setDefaults();
		this.setImg(imgRes, imgWidth, imgHeight);
		this.setTargetArea(tgtWidth, tgtHeight, tgtLeft, tgtTop);
		this.setPadding(padLeft, padTop, padRight, padBottom);
		this.setTx(align, scaling);
		
		this.place();
	}
	
	
	private void setDefaults(){
		this.padLeft = 0;
		this.padRight = 0;
		this.padTop = 0;
		this.padBottom = 0;
	}
	
	private void listenToSizeChanges(){
		ViewTreeObserver vto = container.getViewTreeObserver();
		// If the observer is no longer alive, no listener is registered and place() is never
		// called for this view.
		if (vto.isAlive()){
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				  @Override
				  public boolean onPreDraw() {
					  
					  // With a container of 1000x600 and fractions width 0.5, top 0.1, this gives
					  // tgtWidth 500 and tgtTop 60; the int casts truncate.
					  MyImageView.this.contWidth = MyImageView.this.container.getWidth();
					  MyImageView.this.contHeight = MyImageView.this.container.getHeight();
					  MyImageView.this.tgtWidth = (int)(MyImageView.this.tgtWidth_pc * MyImageView.this.contWidth);
					  MyImageView.this.tgtHeight = (int) (MyImageView.this.tgtHeight_pc * MyImageView.this.contHeight);
					  MyImageView.this.tgtLeft = (int)(MyImageView.this.tgtLeft_pc * MyImageView.this.contWidth);
					  MyImageView.this.tgtTop = (int) (MyImageView.this.tgtTop_pc * MyImageView.this.contHeight);
					  
					  // The observer is fetched again because the one captured earlier may have
					  // died; removing the listener makes it one-shot, so the view is added only
					  // once.
					  ViewTreeObserver obs = MyImageView.this.container.getViewTreeObserver();

					  obs.removeOnPreDrawListener(this);	
					  
					  MyImageView.this.place();
					  
					  // Returning true lets the current draw continue.
					  return true;
				  }
			   });	
		}
	}
		
	private void setTargetArea(float tgtWidth_pc, float tgtHeight_pc, float tgtLeft_pc, float tgtTop_pc){
		this.tgtWidth_pc = tgtWidth_pc;
		this.tgtHeight_pc = tgtHeight_pc;
		this.tgtLeft_pc = tgtLeft_pc;
		this.tgtTop_pc = tgtTop_pc;
	}
	
	private void setTargetArea(int tgtWidth, int tgtHeight, int tgtLeft, int tgtTop){
		this.tgtWidth = tgtWidth;
		this.tgtHeight = tgtHeight;
		this.tgtLeft = tgtLeft;
		this.tgtTop = tgtTop;
	}
	
	public void setImg(int imgRes, int imgWidth, int imgHeight){
		this.imgRes = imgRes;
		this.imgWidth = imgWidth;
		this.imgHeight = imgHeight;
	}
	
	/**
	 * Stores pixel paddings for place() and does not call super, so the view's own padding is left
	 * unchanged.
	 */
	@Override
	public void setPadding(int padLeft, int padTop, int padRight, int padBottom){
		this.padLeft = padLeft;
		this.padTop = padTop;
		this.padRight = padRight;
		this.padBottom = padBottom;
	}
	
	/**
	 * Only stores fractions; they take effect in place() when padsSpecifiedAsPercentages is set.
	 */
	public void setPadding(float padLeft_pc, float padTop_pc, float padRight_pc, float padBottom_pc){
		this.padLeft_pc = padLeft_pc;
		this.padTop_pc = padTop_pc;
		this.padRight_pc = padRight_pc;
		this.padBottom_pc = padBottom_pc;
	}
		
	public void setTx (Align align, Scaling scaling){
		this.align = align;
		this.scaling = scaling;
	}
	
	private void place(){		
		setImageResource(this.imgRes);

		//paddings are specified as a pc of the area
		if (this.padsSpecifiedAsPercentages){
			// For example, tgtWidth 500 with padLeft_pc 0.1 gives padLeft 50.
			this.padLeft = (int)(this.padLeft_pc * this.tgtWidth);
			this.padRight = (int)(this.padRight_pc * this.tgtWidth);
			this.padTop = (int)(this.padTop_pc * this.tgtHeight);
			this.padBottom = (int)(this.padBottom_pc * this.tgtHeight);
		}
		
		// With tgtWidth 500 and 50 px padding on each side, availWidth is 400.
		int availWidth = this.tgtWidth - this.padLeft - this.padRight;
		int availHeight = this.tgtHeight - this.padTop - this.padBottom;
		int x =0;
		int y =0;
		
		// Starts from the nominal size, so a mode that changes one axis keeps the other axis at
		// its nominal value.
		ivWidth = this.imgWidth;
		ivHeight = this.imgHeight;

		// FIT_XY stretches the drawable to the view bounds, so the computed size is the size shown
		// on screen.
		ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY; //default
		
		float sx,sy;
		switch (this.scaling){
			// Width becomes availWidth (truncated) and height stays nominal, so the aspect ratio
			// can change.
			case MATCH_WIDTH:		
				sx=(float)availWidth/this.imgWidth; 
				ivWidth = (int)(this.imgWidth*sx); 
				break;
			// An image of 200x100 with availWidth 400 gives sx 2, so the view is 400x200.
			case MATCH_WIDTH_KEEP_RATIO:
				sx=(float)availWidth/this.imgWidth; 
				sy=sx; 
				ivWidth = (int)(this.imgWidth*sx); 
				ivHeight = (int)(this.imgHeight*sy); 
				break;
			
			case MATCH_HEIGHT: 
				sy=(float)availHeight/this.imgHeight; 
				ivHeight = (int)(this.imgHeight*sy); 
				break;
			case MATCH_HEIGHT_KEEP_RATIO:
				sy=(float)availHeight/this.imgHeight; 
				sx=sy; 
				ivWidth = (int)(this.imgWidth*sx); 
				ivHeight = (int)(this.imgHeight*sy);
				break;
			
			// Shrinks only the axis that overflows and never enlarges.
			case ALL_VISIBLE:
				if (availWidth < this.imgWidth){
					sx=(float)availWidth/this.imgWidth; 
					ivWidth = (int)(this.imgWidth*sx); 
				}
				
				if (availHeight < this.imgHeight){
					sy=(float)availHeight/this.imgHeight; 
					ivHeight = (int)(this.imgHeight*sy); 
				}
				break;
			case ALL_VISIBLE_KEEP_RATIO:
				// An image of 200x100 in an area of 150x300 gives min(0.75, 3) = 0.75, so the view
				// is 150x75; an image that already fits keeps its nominal size.
				if (availWidth < this.imgWidth || availHeight < this.imgHeight){
					float sx_sy = Math.min((float)availWidth/this.imgWidth,(float)availHeight/this.imgHeight);
					sx=sx_sy;
					sy=sx;
					ivWidth = (int)(this.imgWidth*sx); 
					ivHeight = (int)(this.imgHeight*sy); 
				}
				
				break;
			case CROP_KEEPING_RATIO:				
				//this embodies the crop: the image will be bigger than the available area; can be centered => part of it will not be visible
				ivWidth = availWidth;	
				ivHeight = availHeight;		
				scaleType = ImageView.ScaleType.CENTER_CROP;
				
				break;
			case MATCH_WIDTH_OR_HEIGHT_KEEP_RATIO_INSIDE:
				// Unlike ALL_VISIBLE_KEEP_RATIO, this mode also enlarges: an image of 200x100 in
				// an area of 400x300 gives min(2, 3) = 2, so the view is 400x200.
				float sx_sy = Math.min((float)availWidth/this.imgWidth,(float)availHeight/this.imgHeight);
				sx=sx_sy;
				sy=sx;
				ivWidth = (int)(this.imgWidth*sx); 
				ivHeight = (int)(this.imgHeight*sy); 
				break;
		}
		
		// Offset of the view inside the available area for the chosen alignment.
		int[] pos = UtilsMeasures.calcImgLeftTop(availWidth, availHeight, ivWidth, ivHeight, this.align);
		x=pos[0];
		y=pos[1];

	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ivWidth, ivHeight);  
	    
	    // Margin = target origin + leading padding + alignment offset.
	    this.ivLeftMargin = this.tgtLeft+x+this.padLeft;
	    this.ivTopMargin = this.tgtTop+y+this.padTop;
	    
	    params.leftMargin = this.ivLeftMargin; 
	    params.topMargin = this.ivTopMargin;
	    
	   	this.setScaleType(scaleType);
	    container.addView(this, params);
		
	    this.pendingReq = false;	    
	    
		// Runs after the view is attached to the container, so subclasses can rely on the layout
		// params being set.
		showMore();
	}
		
	protected void showMore(){}
}
