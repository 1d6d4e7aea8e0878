/*
 * Receives button events and background views, each tagged with the group id and the button id.
 */
package com.symebex.buttons;

import android.view.View;

public interface ButtonGroupClient{

	public void onButtonReleased(int grpId, int btnId);

	public void onButtonPressed(int grpId, int btnId);

	public void assignBackground(int grpId, int btnId, View bkgndView);

}
