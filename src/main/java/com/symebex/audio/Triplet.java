/*
 * Holds a point's x, y and its index p, and orders points by x alone.
 */
package com.symebex.audio;

public class Triplet implements Comparable<Triplet> {

		public Triplet(float x, float y, int position) {
			this.x = x;		
			this.y = y;		
			this.p = position;		
		}
		public float x;
		public float y;
		public int p;
		
		/**
		 * Orders by x ascending; equal x compares as 0.
		 */
		@Override
		public int compareTo(Triplet other) {
			// A NaN x compares as 0 against any other value, because both tests fail.
			int out;
			if (this.x > other.x)
				out = 1;
			else if (this.x < other.x)
				out = -1;
			else
				out = 0;
			return out;
		}
}
