/*
 * Receives TouchPad drag offsets during a gesture and a call when the finger is released.
 */
package com.symebex.gesture;

public interface TouchPadClient {
	void onFingerMove(int x);
	void onFingerUp();
}
