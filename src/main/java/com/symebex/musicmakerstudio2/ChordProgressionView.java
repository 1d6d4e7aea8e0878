/*
 * Uses the library chord progression view unchanged except that its highlight and scrollbar
 * colours come from the app's theme.
 */
package com.symebex.musicmakerstudio2;

import android.content.Context;

import com.symebex.music.StaffController;

public class ChordProgressionView extends com.symebex.music.ChordProgressionView {

	public ChordProgressionView(Context ctx, float rel, int wScr, StaffController staffController) {
		super(ctx, rel, wScr, staffController);
		
		COL_HIGHLIGHT = Globals.COL_THEME_BRIGHT;
		COL_SCROLLBAR = Globals.COL_SCROLLBAR;
	}	
}
