package com.symebex.graphics;

public interface ScaleChangedListener {
	/**
	 * Receives the scale before and after the change.
	 */
	public void onScaleChanged(float oldScale, float newScale);
}
