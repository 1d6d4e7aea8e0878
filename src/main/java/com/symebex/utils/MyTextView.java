package com.symebex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Draws txt_s itself in onDraw at a size fitted to the view; super.onDraw is not called, so the
 * TextView's own text is not drawn.
 */
public class MyTextView extends TextView{
	
	private Context context;
	protected String txt_s;
	private int txt_i;
	private String ref;
	private Paint paint;

	private float ts;
	private float padding;
	private float ts_max_dp;
	private float ts_min_dp;
	
	private float padding_l=(float)0.1;
	private float padding_r=(float)0.1; 
	private float padding_t=(float)0.1;
	private float padding_b=(float)0.1; 
	
	private Align align;
	
	public enum AutoFitMethod {AUTOFIT, AUTOFIT_MINMAX, AUTOFIT_BASED_ON_REF};
	private AutoFitMethod autoFitMethod;
	
	public MyTextView(Context context){
		super(context);
		this.context = context;
		
		this.paint = getPaint();
		this.txt_s = null;
		this.align = Align.CENTER_CENTER;
		this.autoFitMethod = AutoFitMethod.AUTOFIT;
	}
	
	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.paint = getPaint();
		this.align = Align.CENTER_CENTER;
		this.autoFitMethod = AutoFitMethod.AUTOFIT;
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.paint = getPaint();
		this.align = Align.CENTER_CENTER;
		this.autoFitMethod = AutoFitMethod.AUTOFIT;
	}

	@Override
    public void onDraw(Canvas canvas) {
		if (this.txt_s!=null && !this.txt_s.isEmpty()){
			paint = getPaint();
			
			int cw = getWidth();
			int ch = getHeight();
			
			if (AutoFitMethod.AUTOFIT == autoFitMethod){
				// Default paddings of 0.1 per side leave 80% per axis: a 200 px wide view offers
				// 160 px.
				this.ts = UtilsMeasures.autoFitTextSize_px((int)(cw*(1-padding_l-padding_r)), (int)(ch*(1-padding_t-padding_b)),paint, txt_s);
			}			
			else if (AutoFitMethod.AUTOFIT_BASED_ON_REF == autoFitMethod){
				// Fits ref instead of txt_s, so changing values keep one size while ref stays the
				// same.
				this.ts = UtilsMeasures.autoFitTextSize_px((int)(cw*(1-padding_l-padding_r)), (int)(ch*(1-padding_t-padding_b)),paint, this.ref);
			}				
			else if (AutoFitMethod.AUTOFIT_MINMAX == autoFitMethod)
			{
				// This mode uses the single padding value for all four sides; only the one-value
				// setPadding_pc or config_autoFit_minmax set it, the four-value overload does not.
				this.ts = UtilsMeasures.autoFitTextSize_px_minmax_dp(cw, ch, this.padding, this.padding, this.padding, this.padding, this.ts_min_dp, this.ts_max_dp, txt_s, this.context)[0];
			}
							
			paint.setTextSize(this.ts);							    
			
			float w = UtilsMeasures.getTextWidth(txt_s, paint);
			float h = UtilsMeasures.getTextHeight(txt_s, paint);
			int x = 0;
			int y=ch;
			
			int[] pos = UtilsMeasures.calcTxtLeftBottom(cw,ch,w,h,x,y,this.align,padding_l,padding_t,padding_r,padding_b);
			x=pos[0];
			y=pos[1];
			// drawText takes y as the baseline, which is why y starts at the bottom above.
			canvas.drawText(txt_s,x,y,paint);								
		}
    }
	
	/**Set the text to be displayed in this view.**/
    public void setText_s(String s) {
    	txt_s = s;
    	// Triggers onDraw again so the size is refitted to the new text.
    	invalidate(); 
    }
    
    /**Set the text to be displayed in this view.**/
    public void setText_s(String s, String ref) {
    	this.txt_s = s;
    	this.ref = ref;
    	// The method stays AUTOFIT_BASED_ON_REF for later setText_s(String) calls too.
    	this.autoFitMethod = AutoFitMethod.AUTOFIT_BASED_ON_REF;
    	invalidate(); 
    }
    
    /**Set the text to be displayed in this view.**/
    public void setText_i(int i) {
    	txt_i = i;
    	txt_s = Integer.toString(txt_i);
    	invalidate(); 
    }
    
    /**Set the text to be displayed in this view.**/
    public void setText_i(int i, String ref) {
    	txt_i = i;
    	txt_s = Integer.toString(txt_i);
    	this.ref = ref;    	
    	this.autoFitMethod = AutoFitMethod.AUTOFIT_BASED_ON_REF;
    	invalidate();
    }

    @Override
    public void setTextColor(int c){
     	// Sets the paint onDraw reuses, without invalidating, so the color shows on the next
     	// redraw.
     	paint = getPaint();
    	paint.setColor(c);
    }
    
    @Override
    public String getText(){
    	return this.txt_s;
    }  
    
    /*
     * Determine the padding as a percentage of the drawing area for the left, top, right and bottom.
     */
    public void setPadding_pc(float l, float t, float r, float b){
    	this.padding_l = l;
		this.padding_t = t;
		this.padding_r = r;
		this.padding_b = b;
    }
    
    /*
     * Determine the padding as a percentage of the drawing area for the left, top, right and bottom.
     */
    public void setPadding_pc(float p){
    	this.padding_l = p;
		this.padding_t = p;
		this.padding_r = p;
		this.padding_b = p;
    	this.padding = p;
    }
    
    /*
     * Set the alignment of the text within the drawing area.
     */
    public void align(Align a){
    	this.align = a;
    }
    
    
    
    /*
     * Determine to autofit the max size of the rendered according to the area available in the onDraw() repainting
     */
    public void config_autoFit_minmax(float ts_min_dp, float ts_max_dp, float padding){
    	this.autoFitMethod = AutoFitMethod.AUTOFIT_MINMAX;
    	this.padding = padding;
    	this.ts_min_dp = ts_min_dp;
    	this.ts_max_dp = ts_max_dp;    	
    }
    
    /*
     * Determine to autofit according to the 'ref' text.
     */
    public void config_autoFit_basedOnRef(String r, float ts_min_dp, float ts_max_dp, float pad_left, float pad_top, float pad_right, float pad_bottom){
    	this.ref = r;
    	this.autoFitMethod = AutoFitMethod.AUTOFIT_BASED_ON_REF;
    	this.setPadding_pc(pad_left, pad_top, pad_right, pad_bottom);
    	this.ts_min_dp = ts_min_dp;
    	this.ts_max_dp = ts_max_dp;
    }
    
    /*
     * To be called after text has been rendered in the onDraw(Canvas canvas) method
     */
    public float textSize(){
    	return this.ts;
    }
    
    public void setAutoFitMethod(AutoFitMethod a){
    	this.autoFitMethod = a;
    }
    
    public void setAlign(Align a){
    	this.align = a;
    }
}
