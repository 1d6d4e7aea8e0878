package com.symebex.gesture;

import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.symebex.utils.Align;
import com.symebex.utils.MyTextView3;
import com.symebex.utils.Retta;

/**
 * Horizontal level bar: a stroke view (this) over a fill view whose width follows the level,
 * with the level shown as text. Dragging on the touch pad changes the level.
 */

public class ImageViewHFill extends ImageView implements TouchPadClient {

	private int containerWidth;
	private int leftMargin;
	private float trySens;
	private TouchPad touchPad;
	private ImageView fill;
	private RelativeLayout.LayoutParams params;
	private MyTextView3 tv;
	private float level;
	private float tmpLevel;
	private float sens;
	private float maxLevel;
	// maps a level to the width of the fill view
	private Retta retta;
		
	public ImageViewHFill(TouchPad touchPad, RelativeLayout container,
			int containerWidth, int width, int height, int left, int top
			, int resStroke ,int resFill,
			float minWidth_pc, float level, float maxLevel,float trySens,
			float tspx){
		super(container.getContext());
		this.touchPad = touchPad;
		this.containerWidth = containerWidth;
		this.leftMargin = left;
		this.level =level;
		this.maxLevel = maxLevel;
		this.trySens = trySens;
		
		// The pairs given are level 0 with width*minWidth_pc and maxLevel with the full width.
		retta = new Retta (0,width*minWidth_pc, maxLevel,width);
    fill = new ImageView(container.getContext());
	// The width starts at 0. setTmpLevel needs params to exist and sets the real width before the
	// fill is added.
	params = new RelativeLayout.LayoutParams(0, height);
		
	params.leftMargin = left;
	params.topMargin = top;
	setTmpLevel(level);
	fill.setBackgroundResource(resFill);
	container.addView(fill,params);
		
	// add a view as a MyTextView
	tv = new MyTextView3(Integer.toString((int)level)
	,container,  width,  height,    left,top,Align.CENTER_CENTER,.25f,.25f, .25f,.25f,new float[]{tspx});
	tv.setTextColor(Color.BLACK);
	
		
	RelativeLayout.LayoutParams borderLollipop = new RelativeLayout.LayoutParams(width,height);
	borderLollipop.leftMargin = left;
	borderLollipop.topMargin = top;
	setBackgroundResource(resStroke);
	// The stroke view is added after the fill and the text, so it is drawn over them.
	container.addView(this,borderLollipop);
	
	setTouchBehavior(this);}
	
	private void setTouchBehavior(ImageView btn){
		
		class SmartListener implements OnTouchListener{

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = MotionEventCompat.getActionMasked(event);
							
				if( action == MotionEvent.ACTION_DOWN) {
					// Get the index of the pointer that performed the action.
					int pointerIndex = MotionEventCompat.getActionIndex(event);
					float x = MotionEventCompat.getX(event, pointerIndex);
					
					// levels per pixel needed to reach 0 on the left or maxLevel on the right
					float sensLe = 0, sensRi=0;
					// Example: leftMargin 10, x 40, level 30 gives 30/50 = 0.6. With
					// containerWidth 300 and maxLevel 100 the right side gives 70/250 = 0.28. The
					// larger value lets a drag to either edge reach 0 or maxLevel.
					float px = leftMargin + x;
					float levels = level;
					// The px>0 checks skip the division when the touch sits on the container edge.
					if (px>0) sensLe = levels/px;
					px = containerWidth - leftMargin - x;
					levels = maxLevel - level;
					if (px>0) sensRi = levels/px;
					sens = Math.max(sensLe, sensRi);
					// lower bound for sens
					sens = Math.max(sens, trySens);
					
					touchPad.actionDown((TouchPadClient)v, true);
					Log.d("gesture", 
						      "ImageViewHStretchable: "+"onTouch.ACTION_DOWN");

				}
				
				// false leaves the event unconsumed.
				return false;
			}
			
		}
		
		btn.setOnTouchListener( new SmartListener());
	}

	private void setTmpLevel(float tmpLevel) {
		this.tmpLevel = tmpLevel;
		params.width = (int)retta.calcYOfX(tmpLevel);
		fill.setLayoutParams(params);
	}


	@Override
	public void onFingerMove(int nPixels)  {

		// Each move is computed from level, not tmpLevel, so moves replace each other. The result
		// is truncated to a whole level and kept in [0, maxLevel].
		int nLevel = (int)Math.min(maxLevel, 
				level+sens*nPixels);
		nLevel = Math.max(0, nLevel);

		setTmpLevel(nLevel);
		tv.setText_s(Integer.toString(nLevel));
	}

	@Override
	public void onFingerUp() {
		// level changes only here. A drag shows its effect through tmpLevel until the finger
		// lifts.
		level = tmpLevel;
		
	}
}
