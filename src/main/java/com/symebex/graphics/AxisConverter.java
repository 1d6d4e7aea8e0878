package com.symebex.graphics;

/**
 * pixel = (world - D) * scale and world = D + pixel / scale.
 */
public class AxisConverter {

	/**
	 * Camera position: the world coordinates shown at pixel (0, 0).
	 */
	private float Du, Dv;
	
	/**
	 * Scale = S = pixels per world unit = pixels / world-length
	 * 
	 * Scale inverse = S' = world units per pixel = world-length / pixels
	 */
	private float scale;
	private float scaleInv;
	
	
	private ScaleChangedListener scaleChangedListener;
	
	
	public void configAxisByPixelsOriginAndScale(float Du, float Dv, float scale) {
		this.Du = Du;
		this.Dv = Dv;
		setScale(scale);
	}
	
	
	public void configAxisByWorldOriginAndScale(float Cx, float Cy, float scale) {
		setScale(scale);
		calcD(Cx, Cy);
	}
	
	
	public void configAxisByCorners(float Au, float Av, float Bu, 
																	float Ax, float Ay, float Bx) {
		// Pixel span over world span. Equal Bu and Au give an infinite scale.
		setScale((Bx - Ax) / (Bu - Au));
		calcD(Au, Av, Ax, Ay);
	}
	
	
	/**
	 * where By-Ay and Bv-Av are the heights of the expected draw area 
	 * expressed in pixels and in world units.
	 */
	public void configAxisByCorners2(float Au, float Av, float Bv, 
																	float Ax, float Ay, float By) {
		setScale((By - Ay) / (Bv - Av));
		calcD(Au, Av, Ax, Ay);
	}
	
	
	public void configAxisByTopCornersAndScale(float Au, float Av, float Ax, float Ay, float sca) {
		setScale(sca);
		calcD(Au, Av, Ax, Ay);
	}
	
	
	public float calcX(float u) {
		return (u - Du) * scale;
	}
	
	
	public float calcY(float v) {
		return (v - Dv) * scale;
	}
	
	
	public float calcU(float x) {
		return Du + scaleInv * x;
	}
	
	
	public float calcV(float y) {
		return Dv + scaleInv * y;
	}


	public float pixelsOf(float worldLen) {
		return scale * worldLen;
	}


	public float worldLenOf(float pixels) {
		return scaleInv * pixels;
	}
	
	
	
	////////////
	// MOVING
	////////////
	
	public void moveCamera(float deltaU, float deltaV) {
		Du += deltaU;
		Dv += deltaV;
	}
	
	public void moveCamera(int deltaX, int deltaY) {
		// Dragging by pixels shifts the camera the opposite way in world units.
		Du -= deltaX * scaleInv;
		Dv -= deltaY * scaleInv;
	}

	public void moveCameraX(int deltaX) {
		Du -= deltaX * scaleInv;
	}
	
	
	public void moveCameraTo(float Du, float Dv) {
		this.Du = Du;
		this.Dv = Dv;
	}
	
	public void moveCameraTo(int Cx, int Cy) {
		calcD(Cx, Cy);
	}
	
	public void moveCameraToX(int Cx) {
		calcDu(Cx);
	}


	
	////////////
	// SCALING
	////////////
	
	/**
	 * @param scale New scale.
	 * @param pivotU Pivot point U, in world units.
	 * @param pivotV Pivot point V, in world units.
	 */
	public void rescale(float scale, float pivotU, float pivotV) {
		// Keeps the pivot on the same pixel: (pivot - Du) * oldScale equals (pivot - newDu) *
		// newScale. For example, Du 0, scale 2, pivot 10 and new scale 4 give Du 5, and the pivot
		// stays at pixel 20.
		Du = ( (Du - pivotU) * this.scale + pivotU * scale ) / scale;
		Dv = ( (Dv - pivotV) * this.scale + pivotV * scale ) / scale;
		
		setScale(scale);
	}
	
	/**
	 * @param pivotU Pivot point U, in world units.
	 * @param pivotV Pivot point V, in world units.
	 */
	public void zoom(float scaleFactor, float pivotU, float pivotV) {
		rescale(scale * scaleFactor, pivotU, pivotV);
	}
	
	
	public void zoom(float scaleFactor, int pivotX, int pivotY) {
		rescale(scale * scaleFactor, calcU(pivotX), calcV(pivotY));
	}
	
	
	/**
	 * Without a pivot, Du and Dv stay fixed, so pixel 0 keeps its world point.
	 */
	public void zoom(float scaleFactor) {
		setScale(scale * scaleFactor);
	}
	
	
	
	public void setScaleChangedListener(ScaleChangedListener listener) {
		scaleChangedListener = listener;
	}
	
	
	public float getScale() {
		return scale;
	}
	
	
	
	private void calcDu(float Cx) {
		Du = -Cx/scale;
	}
	
	
	/**
	 * Places world origin 0 at pixel Cx, Cy.
	 */
	private void calcD(float Cx, float Cy) {
		Du = -Cx/scale;
		Dv = -Cy/scale;
	}
	
	
	/**
	 * Places world point Au, Av at pixel Ax, Ay.
	 */
	private void calcD(float Au, float Av, float Ax, float Ay) {
		Du = Au - Ax/scale;
		Dv = Av - Ay/scale;
	}
	
	
	private void setScale(float scale) {
		// On the first call oldScale is 0.
		float oldScale = this.scale;
		this.scale = scale;
		scaleInv = 1 / this.scale;
		
		if (scaleChangedListener != null)
			scaleChangedListener.onScaleChanged(oldScale, this.scale);
	}
	
	
}
