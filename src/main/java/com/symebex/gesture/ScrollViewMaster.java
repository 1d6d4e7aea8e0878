/*
 * A ScrollView that reports each change of its vertical position to the listener set through
 * configure, tagged with the id it was given. Until configure runs, scrolling reports nothing.
 */
package com.symebex.gesture;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewMaster extends ScrollView implements ScrollVMaster {

	/**
	 * Position given by ScrollController at registration; 0 until configure runs.
	 */
	int id;
	private ScrollListener listener;
	
	// ///////////////////////////////////////////////////////////////////////

	public ScrollViewMaster(Context context) {
		super(context);
	}
	
	public ScrollViewMaster(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ScrollViewMaster(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// ///////////////////////////////////////////////////////////////////////
	
	@Override
	public int id() {
		return id;
	}
	
	@Override
	public void configure(int id, ScrollListener client) {
		listener = client;
		this.id = id;
	}
	
	// ///////////////////////////////////////////////////////////////////////
	
	@Override
	public void onScrollChanged(int l, int t, int ol, int ot) {
        // Android calls this after the scroll position changes, including changes made through
        // setScrollY by ScrollController. Only the vertical offsets are forwarded.
        if (listener != null) {
            listener.onScrollVChanged(t, ot, id);
        }
    }

}
