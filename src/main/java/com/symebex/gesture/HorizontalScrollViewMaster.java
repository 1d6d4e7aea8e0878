/*
 * Horizontal scroll view that reports each horizontal scroll change to the single listener set
 * through configure. Each report is tagged with the id given there, so one listener can tell
 * several views apart.
 */
package com.symebex.gesture;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewMaster extends HorizontalScrollView implements ScrollHMaster{

	private int id;
	private ScrollListener listener;
	
	public HorizontalScrollViewMaster(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	public HorizontalScrollViewMaster(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public HorizontalScrollViewMaster(Context context) {
		super(context);
	}

	@Override
	public int id() {
		return id;
	}
/**
 * Sets the id and the listener that receives this view's horizontal scroll changes.
 */
	@Override
	public void configure(int id, ScrollListener client) {
		listener=client;
		this.id=id;
	}
	
	@Override
	public void onScrollChanged(int left ,int top, int oldleft, int oldtop) {
		// Before configure runs the listener is null and changes go unreported; top and oldtop are
		// dropped.
		if (listener != null) {
			
			listener.onScrollHChanged(left, oldleft, id);
		}
	}
}
