/*
 * Turns a touch on the view into either a sideways move or a stretch of its right edge, with the
 * resulting edge passed through Numpi.closestTo against snaps. On ACTION_DOWN the touch listener
 * records which half of the view was hit and hands the view to the TouchPad. The TouchPad then
 * calls onFingerMove with offsets from the drag start, and onFingerUp at release. onFingerMove
 * only edits params, measured from the width and leftMargin saved at the last release, and
 * onFingerUp makes those values the new base.
 */
package com.symebex.gesture;

import android.annotation.SuppressLint;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.symebex.utils.Numpi;

/**
 * A modified ImageViewStretchRx that adds a snap property.
 */
public class ImageViewStretchRxDragLx extends ImageViewStretchRx {

	protected float dragStartX;
	protected boolean pivotLeft;
	/**
	 * Candidate positions given to Numpi.closestTo for both the left margin and the right edge.
	 */
	protected int[] snaps;

	public ImageViewStretchRxDragLx(TouchPad touchPad, RelativeLayout rl, int width, int height,
              int leftMargin, int topMargin, int resBg, int[] snaps){

		super(touchPad, rl, width, height, leftMargin, topMargin, resBg);
		this.snaps = snaps;
    }

    @SuppressLint("ClickableViewAccessibility")
	protected void setTouchBehavior(ImageView btn) {

        class SmartListener implements OnTouchListener {
            public boolean onTouch(View v, MotionEvent event)
            {
            	int action = MotionEventCompat.getActionMasked(event); 
                if(action ==  MotionEvent.ACTION_DOWN){
                    detectDoubleTap(event);

                	final int pointerIndex = MotionEventCompat.getActionIndex(event);	
                    // X is relative to the view, so comparing it with width/2 picks the half that
                    // was touched: on a 200-pixel-wide view, a touch at 60 selects the drag and
                    // one at 150 the right resize.
                    dragStartX = MotionEventCompat.getX(event, pointerIndex);
                    			
                    // resize left
                    if(dragStartX < width/2) pivotLeft = true;
                    // resize right
                    else pivotLeft = false;
                    
                    // Passing false makes TouchPad take the offsets it sends to onFingerMove from
                    // vertical finger travel.
                    touchPad.actionDown((TouchPadClient) v, false);
                }
                // Returning false does not consume the event, so a parent's touch handling can
                // still receive it.
                return false;
            }
        }

        btn.setOnTouchListener(new SmartListener());
	}
	
    /**
     * x is the offset from the touch-down point. Both branches start from the values saved at the
     * last onFingerUp, not from params, so repeated moves do not add up.
     */
    public void onFingerMove(int x) {
		if(pivotLeft){
			// drag: the view moves and keeps its width
			params.leftMargin = Numpi.closestTo(snaps, leftMargin+x);
		}
		else {
			// resize right
			int right = Numpi.closestTo(snaps, leftMargin+width+x);
			// The left margin stays put, so the width is the snapped right edge minus it:
			// leftMargin 100, width 50 and x 30 give an edge of 180 before snapping, and a width
			// of 80 if that value is kept.
			params.width = right-leftMargin;
		}
		setLayoutParams(params);
	}
    
    /**
     * Commits the live params as the base for the next gesture; until then, width and leftMargin
     * hold the pre-drag values.
     */
    public void onFingerUp() {
    	width = params.width;
    	leftMargin = params.leftMargin;
	}


}
