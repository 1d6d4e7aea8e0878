/*
 * Turns each pinch-scale step into a zoom on the VectorView about the gesture's focus point.
 */
package com.symebex.graphics;

import android.view.ScaleGestureDetector;

public class MyScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	
	private VectorView vector;

	MyScaleGestureListener(VectorView vector) {
		this.vector = vector;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float scale = detector.getScaleFactor();
		vector.zoom(scale, (int) detector.getFocusX(), (int) detector.getFocusY());
		// Returning true lets the detector treat the step as consumed.
		return true;
	}
}
