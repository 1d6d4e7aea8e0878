/*
 * Single callback for supplying a button's background view, keyed by id.
 */
package com.symebex.buttons;

import android.view.View;

public interface ButtonDresser{
		
	public void assignBackground(View bkgndView, int id);
	
}
