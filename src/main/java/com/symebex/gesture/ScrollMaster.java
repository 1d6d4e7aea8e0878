/*
 * Scroll source that ScrollController numbers and connects to its shared listener.
 */
package com.symebex.gesture;

public interface ScrollMaster {
	void configure(int id, ScrollListener client);
	int id();
	void onScrollChanged(int l, int t, int ol, int ot);
}
