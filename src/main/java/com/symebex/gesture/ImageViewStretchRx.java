package com.symebex.gesture;

import android.widget.RelativeLayout;

/**
 * Stretches to the right: the finger movement changes the width, the left stays fixed.
 */
public class ImageViewStretchRx extends ImageViewInTouchPad {

	public ImageViewStretchRx(TouchPad touchPad, RelativeLayout container, int width, int height, int left, int top, int res) {
		super(touchPad, container, width, height, left, top, res);
		
	}
	
	@Override
	public void onFingerMove(int nPixels) {
	
		// width holds the value from the last finger up, so each move sets the new width rather
		// than adding to it.
		this.params.width = width+nPixels;
		setLayoutParams(params);
	}
		
	@Override
	public void onFingerUp() {
	
		width = params.width;
	}
}
