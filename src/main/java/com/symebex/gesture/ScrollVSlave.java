/*
 * Vertical follower that only receives offsets copied from a scrolled master.
 */
package com.symebex.gesture;

public interface ScrollVSlave {
	void setScrollY(int y);
}
