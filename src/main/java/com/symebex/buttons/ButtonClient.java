/*
 * Callbacks through which a button reports presses, releases and its background view, keyed by id.
 */
package com.symebex.buttons;

import android.view.View;

public interface ButtonClient{

	public void onButtonReleased(int id);
	
	public void onButtonPressed(int id);

	public void assignBackground(View bkgndView, int id);
	
}
