package com.symebex.graphics;

public class PointS implements Comparable<PointS> {

	// public so they can be accessed directly
	public String x;
	public float y;

	public PointS() {
		// does nothing
	}

	public PointS(String x, float y) {
		this.x = x;
		this.y = y;
	}


	public PointS(PointS aPoint) {
		this.x = aPoint.x;
		this.y = aPoint.y;
	}

	// Implementing the comparator
	@Override
	public int compareTo(PointS p) {
		// Orders by y only and ignores x, so points with equal y compare equal.
		return (y>p.y ? 1 : (y<p.y ? -1 : 0));
	}

}
