/*
 * Specializes the gesture touch pad. On finger-up it notifies the client, and on both finger-up
 * and drag cancel it turns scrolling on only while ActivityNotes.chordsDragEnabled is false.
 */
package com.symebex.musicmakerstudio2;

import android.widget.RelativeLayout;

import com.symebex.gesture.MyScrollView;

public class TouchPad extends com.symebex.gesture.TouchPad {

	public TouchPad(RelativeLayout container, MyScrollView scrollContainer) {
		super(container, scrollContainer);
	}

	@Override
	protected void onFingerUp() {
		this.touchPadClient.onFingerUp();
		enableScrolling(!ActivityNotes.chordsDragEnabled);		
	}

	@Override
	protected void onDragCancel() {
		enableScrolling(!ActivityNotes.chordsDragEnabled);
	}
}
