package com.symebex.buttons;

/** Specify dimension (width or height) in 3 possible modes:<br>
 * (1) absolute pixel size, 
 * (2) weight, 
 * (3) percentage
 */
public class Dim {

	public enum Type {
		PX, WEIGHT, PERCENTAGE
	}

	/**
	 * The meaning of input depends on type: pixels, weight or percentage.
	 */
	Type type;
	float input;
	int posPx;
	/**
	 * posPx and sizePx are not set in this class.
	 */
	int sizePx;

	public Dim(Type type, float value) {
		this.type = type;
		this.input = value;
	}

	public boolean isPx() {
		return type == Type.PX;
	}
}
