/*
 * Horizontal follower that only receives offsets copied from a scrolled master.
 */
package com.symebex.gesture;

public interface ScrollHSlave {
	void setScrollX(int l);
}
