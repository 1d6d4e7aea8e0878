/*
 * Shows a numeric level as a filled bar inside a stroke outline, with the number as centred text,
 * and lets a vertical drag change it. The fill ImageView's height comes from the Retta for the
 * level, and the stroke is this view. At touch-down a sensitivity in levels per pixel is worked
 * out from the room above and below the finger. TouchPad then reports vertical offsets through
 * onFingerMove, which updates the fill and the label, and onFingerUp saves the shown level as the
 * new base.
 */
package com.symebex.gesture;

import android.annotation.SuppressLint;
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

@SuppressLint("ViewConstructor")
public class ImageViewVFill extends ImageView implements TouchPadClient {
	
	/**
	 * Committed level that drags are measured from; tmpLevel holds the one shown during a drag.
	 */
	private float level;
	private float maxLevel;
	/**
	 * Lower bound for sens, so a drag always moves the level at least this many levels per pixel.
	 */
	private float trySens;
	private int topMargin;

	private Retta retta;
	
	private RelativeLayout.LayoutParams params;

	private int containerHeight;

	private TouchPad touchPad;

	/**
	 * Levels per pixel for the current drag, set at touch-down.
	 */
	private float sens;

	private MyTextView3 tv;

	private ImageView fill;	

	// ////////////////////////////////////////////////////////////////////////////////////////////
	
    @SuppressLint("ClickableViewAccessibility")	
	public ImageViewVFill(TouchPad touchPad, RelativeLayout rl, int containerHeight, int maxHeight, int width, int leftMargin, int topMargin, int resStroke,
                          int resFill, float minHeight_pc, float initLevel, float maxLevel, float trySens, float tspx) {
		
		super(rl.getContext());
		
		this.touchPad = touchPad;
		this.containerHeight = containerHeight;
		
		this.topMargin = topMargin;

		this.level = initLevel;
		this.maxLevel = maxLevel;
		this.trySens = trySens;

		// Built from the pairs (0, maxHeight*minHeight_pc) and (maxLevel, maxHeight); setTmpLevel
		// uses calcYOfX to turn a level into the fill height.
		retta = new Retta(0, maxHeight*minHeight_pc, maxLevel, maxHeight);
		
		fill = new ImageView(rl.getContext());
		
		params = new RelativeLayout.LayoutParams(width, 0);
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;

        // Must run after params and fill exist, since it writes params.height and applies it to
        // fill.
        setTmpLevel(initLevel);

		fill.setBackgroundResource(resFill);
		rl.addView(fill, params);

        tv = new MyTextView3(Integer.toString((int) initLevel), rl, width, maxHeight, leftMargin, topMargin, Align.CENTER_CENTER, 0.25f, 0.25f, 0.25f, 0.25f, new float[]{tspx});
        tv.setTextColor(Color.BLACK);
		
		RelativeLayout.LayoutParams strokeParams = new RelativeLayout.LayoutParams(width, maxHeight);
		strokeParams.leftMargin = leftMargin;
		strokeParams.topMargin = topMargin;

		setBackgroundResource(resStroke);
		// Added after fill, so the stroke is drawn above it and is the view that gets the touch.
		rl.addView(this, strokeParams);

        setTouchBehavior(this);
		
	}

    @SuppressLint("ClickableViewAccessibility")
	private void setTouchBehavior(ImageView btn) {
        class SmartListener implements OnTouchListener {
            public boolean onTouch(View v, MotionEvent event)
            {
            	int action = MotionEventCompat.getActionMasked(event); 
                if(action ==  MotionEvent.ACTION_DOWN){

                    final int pointerIndex = MotionEventCompat.getActionIndex(event);

                    float y = MotionEventCompat.getY(event, pointerIndex);

                    // y is relative to this view, so topMargin + y counts the pixels from the
                    // container top to the finger. Spreading the current level over that span lets
                    // a drag to the top edge reach 0.
                    float availPixelsUp = topMargin + y;
                    float availLevelsUp = level;
                    float sensUp = 0;
                    if(availPixelsUp > 0){
                        sensUp = availLevelsUp/availPixelsUp;
                    }

                    // Same idea downward: the levels left up to maxLevel are spread over the
                    // pixels below the finger.
                    float availPixelsDw = containerHeight - topMargin - y;
                    float availLevelsDw = maxLevel - level;
                    float sensDw = 0;
                    if(availPixelsDw > 0){
                        sensDw = availLevelsDw/availPixelsDw;
                    }
                
                    // The larger rate wins: with level 20 of 100, 200 pixels above and 400 below,
                    // sensUp is 0.1 and sensDw 0.2, so sens is 0.2 unless trySens is larger.
                    sens = Math.max(sensUp, sensDw);
                    sens = Math.max(sens, trySens);
                    
                    touchPad.actionDown((TouchPadClient) v, false);
                    Log.d("gesture", "ImageViewHStretchable: onTouch.ACTION_DOWN");
				}
                return false;
            }
        }
        
        btn.setOnTouchListener(new SmartListener());
	}

    // ////////////////////////////////////////////////////////////////////////////////////////////

	private void setTmpLevel(float level){
		tmpLevel = level;
		params.height = (int) retta.calcYOfX(level);
        fill.setLayoutParams(params);
	}
	
    private float tmpLevel;

    public void onFingerMove(int y) {
    	// The int cast makes the level whole: level 20, sens 0.2 and y 37 give 27.4, shown as 27,
    	// and the result is held within 0 to maxLevel.
    	int newLevel = (int) Math.min(maxLevel, level+sens*y);
    	newLevel = Math.max(0, newLevel);
        setTmpLevel(newLevel);
    	tv.setText_s(Integer.toString(newLevel));
	}
    
    public void onFingerUp() {
    	// Only commits the value, since the fill and label already show tmpLevel.
    	level = tmpLevel;
	}

}
