package com.symebex.gesture;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.symebex.utils.Numpi;

/**
 * A touch in the top half of the view drags the view vertically (the top margin follows the finger);
 * a touch in the bottom half moves the bottom edge. Both snap to the closest value in snaps.
 * A double tap removes the view.
 */
public class ImageViewStretchDwDragUp extends ImageViewStretchDw {
	
	protected int[]  snaps;
	protected boolean pivotTop;
	protected float dragStartY;

	public ImageViewStretchDwDragUp(TouchPad touchPad,
			RelativeLayout container, int width, int height, int left, int top, int res,
			int[] snaps) {
		super(touchPad, container, width, height, left, top, res);
		this.snaps = snaps;
	}
	
	@Override
	protected void setTouchBehavior(ImageView btn){
		class SmartListener implements OnTouchListener {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = MotionEventCompat.getActionMasked(event);

				if (action == MotionEvent.ACTION_DOWN) {
					// The double tap is checked on every down, before the drag is reported to the
					// touch pad.
					detectDoubleTap(event);
					int pointerIndex = MotionEventCompat.getActionIndex(event);
					dragStartY = MotionEventCompat.getY(event, pointerIndex);
					// y is relative to the view. The top half drags the view, the bottom half
					// moves the bottom edge.
					if (dragStartY < height/2) {
						pivotTop = true;
					} else {
						pivotTop = false;
					}
					touchPad.actionDown((TouchPadClient) v, false);
					
				}

				return false;
			}

		}

		btn.setOnTouchListener(new SmartListener());
	}
	
	@Override
	public void onFingerMove(int nPixels) {
		
		
		if (pivotTop) {
			// Only the top margin changes, so the whole view moves while its height stays the
			// same.
			params.topMargin = Numpi.closestTo(snaps, 
				topMargin + nPixels);
		} else {
			// The bottom edge is snapped, not the height. With topMargin 100, height 50, nPixels
			// 30 and snaps {150, 200}, 180 snaps to 200 and the height becomes 100.
			int bottom =
				Numpi.closestTo(snaps, 
					topMargin + height + nPixels);
			params.height = bottom-topMargin;	
		}
		
		setLayoutParams(params);
	} 
		
	@Override
	public void onFingerUp() {
	
		// Both values are committed because either one may have changed.
		height = params.height;
		topMargin = params.topMargin;
	}
}
