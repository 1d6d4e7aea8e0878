/*
 * Adds an on/off switch to a ScrollView. While it is off, both intercepting and handling touches
 * return false, so the whole gesture is left to the children; while it is on, the ScrollView
 * behaves as usual.
 */
package com.symebex.gesture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be switched off, so that a drag on a TouchPad client inside it
 * is not taken over by the scroll.
 */
public class MyScrollView extends ScrollView {

	/**
	 * Starts true, so the view scrolls until setEnableScrolling(false) is called.
	 */
	private boolean enableScrolling = true;

	// ///////////////////////////////////////////////////////////////////////

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// ///////////////////////////////////////////////////////////////////////

	public void setEnableScrolling(boolean enable) {
		enableScrolling = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While disabled the children get every event of the gesture.
		return enableScrolling && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return enableScrolling && super.onTouchEvent(ev);
	}

}
