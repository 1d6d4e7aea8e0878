/*
 * Splits a container into a left 40% text in the theme colour and a right 60% text in white.
 */
package com.symebex.musicmakerstudio2;

import android.graphics.Color;
import android.widget.RelativeLayout;

import com.symebex.utils.Align;
import com.symebex.utils.MyTextView3;

public class HeaderWithTwoTexts {


	private static final float SPLIT = 0.4f;
	
	/**
	 * Only the right-hand view is kept, so reprint can change only the second text; the left one
	 * stays fixed.
	 */
	private MyTextView3 tv;
	
	public HeaderWithTwoTexts(RelativeLayout container, String txt_1, String txt_2) {
		
		MyTextView3 tv_1 = new MyTextView3(
			txt_1, container,
			SPLIT, 1.0f, 0.0f, 0.0f, Align.CENTER_CENTER,
			0.3f, 0.3f, 0.3f, 0.3f,
			ActivityMain.tsdpMinMenu, ActivityMain.tsdpMaxMenu
		);
		tv_1.setTextColor(Globals.COL_THEME_BRIGHT);
		
		tv = new MyTextView3(
			txt_2, container,
			1.0f - SPLIT, 1.0f, SPLIT, 0.0f, Align.CENTER_CENTER,
			0.3f, 0.3f, 0.3f, 0.3f,
			ActivityMain.tsdpMinMenu, ActivityMain.tsdpMaxMenu
		);
		tv.setTextColor(Color.WHITE);
	}
	
	public void reprint(String txt) {
		tv.setText_s(txt);
	}
}
