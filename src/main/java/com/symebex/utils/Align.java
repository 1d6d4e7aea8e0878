/*
 * Nine alignment choices, each pairing a vertical and a horizontal position.
 */
package com.symebex.utils;

public enum Align {
	TOP_LEFT,
	CENTER_LEFT,
	BOTTOM_LEFT,
	TOP_RIGHT,
	CENTER_RIGHT,
	BOTTOM_RIGHT,
	CENTER_CENTER,
	BOTTOM_CENTER,
	TOP_CENTER
}
