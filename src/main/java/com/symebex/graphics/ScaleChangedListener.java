package com.symebex.graphics;

public interface ScaleChangedListener {
	/**
	 * Receives the x and y scales separately, so the two can differ.
	 */
	public void onScaleChanged(float scaleX, float scaleY);
}
