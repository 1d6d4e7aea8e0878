/*
 * Callback contract that adds a touch notification, carrying a button id, to ButtonClient.
 */
package com.symebex.buttons;

public interface ButtonTouchClient extends ButtonClient {
	void onTouch(int id);
}
