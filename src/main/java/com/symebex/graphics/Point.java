/*
 * Mutable 2-D float point whose natural order is ascending y, with x playing no part; the copy
 * constructor takes both coordinates from another point.
 */
package com.symebex.graphics;

public class Point implements Comparable<Point> {

	// public so they can be accessed directly
	public float x;
	public float y;

	public Point() {
		// does nothing
	}

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Point(Point aPoint) {
		this.x = aPoint.x;
		this.y = aPoint.y;
	}

	// Implementing the comparator
	@Override
	public int compareTo(Point p) {
		// Orders by y only and ignores x, so points with equal y compare equal.
		return (y>p.y ? 1 : (y<p.y ? -1 : 0));
	}

}
