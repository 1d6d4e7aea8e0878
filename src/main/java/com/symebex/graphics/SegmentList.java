/*
 * Reports whether any stored segment overlaps a given one, returning at the first match.
 */
package com.symebex.graphics;

import java.util.ArrayList;

public class SegmentList extends ArrayList<Segment> {

		public boolean overlapswith(Segment seg) {
			for (int n = 0; n<this.size(); ++n) {
				if (this.get(n).overlapswith(seg)) {
					return true;
				}
			}
			return false;
		}

}
