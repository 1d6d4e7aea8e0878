package com.symebex.graphics;

public class PointSX implements Comparable<PointSX>  {

	// public so they can be accessed directly
	public String x;
	public float y;

	public PointSX() {
		// does nothing
	}

	public PointSX(String x, float y) {
		this.x = x;
		this.y = y;
	}


	public PointSX(PointSX aPoint) {
		this.x = aPoint.x;
		this.y = aPoint.y;
	}

	// Implementing the comparator
	@Override
	public int compareTo(PointSX p) {
		// Orders by label alone; a null x in either point throws NullPointerException.
		return x.compareTo(p.x);
	}

}
