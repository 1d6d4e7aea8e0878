package com.symebex.graphics;

public class Segment {
	
	protected int left, right;

	public Segment(int left, int right){
		this.left = left;
		this.right = right;
	}

	private boolean containspoint(int point) {		
		return ( (point <= right )            // contains the right border
					& (point >= left ) );       // contains the left border
	}
	
	/**
	 * Both ends are inclusive, so [0,5] and [5,9] overlap.
	 */
	public boolean overlapswith(Segment seg) {
		return !((this.right < seg.left) |   // this all to the left
				 (this.left > seg.right));  // seg all to the left 
	}

}
