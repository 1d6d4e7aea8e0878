/*
 * Horizontally scrolling master that ScrollController can set to a given X offset.
 */
package com.symebex.gesture;

public interface ScrollHMaster extends ScrollMaster {
	void setScrollX(int l);
}
