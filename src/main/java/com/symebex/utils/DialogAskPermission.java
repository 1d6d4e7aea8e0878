/*
 * On construction, sets button presses to call back the target fragment.
 */
package com.symebex.utils;

/**
 * Two buttons whose answer goes to the target fragment (DialogClientTwoBtns) with the dialog tag.
 */
public class DialogAskPermission extends DialogTwoBtns {
	public DialogAskPermission() {
		callbackFragmentOnPress();
	}
}
