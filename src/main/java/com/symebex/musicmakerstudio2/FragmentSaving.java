/*
 * Saves the song through Globals.saveSong every time a subclass fragment pauses.
 */
package com.symebex.musicmakerstudio2;

import com.symebex.buttons.ViewButton;

public class FragmentSaving extends FragmentBase {
	protected ViewButton playBtn;
	
	@Override
	public void onPause() {
		super.onPause();
		Globals.saveSong(  );
	}	
}
