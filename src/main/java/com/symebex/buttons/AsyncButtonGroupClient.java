/*
 * Callback telling a client that the button group with the given id is ready.
 */
package com.symebex.buttons;

public interface AsyncButtonGroupClient{
	
	void onGroupReady(int grpId);

}
