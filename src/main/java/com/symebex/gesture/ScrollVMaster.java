/*
 * Vertically scrolling master that ScrollController can set to a given Y offset.
 */
package com.symebex.gesture;

public interface ScrollVMaster extends ScrollMaster {
	void setScrollY(int y);
}
