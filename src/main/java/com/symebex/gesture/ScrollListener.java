/*
 * Callbacks a master uses to report a scroll, with its new and old offsets and its id.
 */
package com.symebex.gesture;

public interface ScrollListener {
	void onScrollHChanged(int l, int ol, int i);
	void onScrollVChanged(int l, int ol, int i);
}
