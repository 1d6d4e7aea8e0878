package com.symebex.gesture;

import android.widget.RelativeLayout;

/**
 * Stretches downwards: the finger movement changes the height, the top stays fixed.
 */
public class ImageViewStretchDw extends ImageViewInTouchPad {

	public ImageViewStretchDw(TouchPad touchPad, RelativeLayout container, int width,int height, int left, int top,
			int res) {
		super(touchPad, container, width, height, left, top, res);
	}


	@Override
	public void onFingerMove(int nPixels) {
		// height holds the value from the last finger up, so each move sets the new height rather
		// than adding to it.
		this.params.height = height+nPixels;
		setLayoutParams(params);
	}
		
	@Override
	public void onFingerUp() {
	
		height = params.height;
	}
}
