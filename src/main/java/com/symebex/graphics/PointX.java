package com.symebex.graphics;

public class PointX implements Comparable<PointX>  {

	// public so they can be accessed directly
	public float x;
	public float y;

	public PointX() {
		// does nothing
	}

	public PointX(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public PointX(PointX aPoint) {
		this.x = aPoint.x;
		this.y = aPoint.y;
	}

	// Implementing the comparator
	@Override
	public int compareTo(PointX p) {
		// Orders by x only and ignores y; a NaN x compares equal to everything.
		return (x>p.x ? 1 : (x<p.x ? -1 : 0));
	}

}
