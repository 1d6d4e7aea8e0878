/*
 * Shows a fixed message that saving is locked in the free version, with an "Upgrade" button that
 * starts the in-app purchase flow through IAB. The sizes come from Equalizer's screen
 * measurements, and the message and the button share one text size. The button is half the screen
 * wide and starts a quarter of the way across, so it sits centred.
 */
package com.symebex.musicmakerstudio2;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symebex.buttons.ButtonClient;
import com.symebex.buttons.Equalizer;
import com.symebex.buttons.HeightSolver;
import com.symebex.buttons.PlacementSpecs;
import com.symebex.buttons.Placer;
import com.symebex.buttons.ViewButton;
import com.symebex.utils.Align;

public class FragmentUpgrade extends Fragment implements ButtonClient {

	private static Context ctx;
	
	/**
	 * Set on each onCreateView to the newest instance.
	 */
	static Fragment thisFrag;
	
	/**
	 * SCALE sets the shared text size; PAD_H and PAD_V are the button's last two text paddings.
	 */
	private static final float SCALE = 1.2f;
	private static final float PAD_H = 0.2f;
	private static final float PAD_V = 0.4f;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { // This is where UI is build
		
		View view = inflater.inflate(R.layout.fragment_upgrade, container, false);
		thisFrag = this;
		ctx = thisFrag.getActivity().getBaseContext();
		
		// CONTAINER
		TextView tv = (TextView) view.findViewById(R.id.tv);
		RelativeLayout wrapper = (RelativeLayout) view.findViewById(R.id.wrapper);
		// Text
		float tspx = Equalizer.tspx(SCALE, ctx);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tspx);
		// Side and bottom padding are 5% of the screen's width and height; the top gets none.
		int pad_h = (int) (Equalizer.screenWidthPx * 0.05f);
		int pad_v = (int) (Equalizer.screenHeightPx * 0.05f);
		tv.setPadding(pad_h, 0, pad_h, pad_v);
		tv.setText(
			"The \"Save\" function is disabled in the free version of this app. Please consider upgrading to be able to:\n\n" +
			"- Automatically save your songs;\n" +
			"- Export your songs to the MIDI format;\n" +
			"- Export all of your songs to the external memory of your device;\n" +
			"- Import the songs that you previously exported from the external memory;\n" +
			"- Save chord progressions;\n" +
			"- Save groups of bars."
		);
		// Button
		ViewButton btn = new ViewButton(ctx);
		btn.configureTxt("Upgrade", Align.CENTER_CENTER, 0.2f, 0.4f, PAD_H, PAD_V, Color.parseColor("#dddddd"), false, tspx);
		// Button id 0; onButtonPressed ignores it.
		btn.configureBtn(this, 0, ViewButton.Type.ALWAYS_PRESSABLE);
		Placer placer = new Placer(wrapper);
		PlacementSpecs specs = new PlacementSpecs(btn);
		// x at a quarter of the screen and width at half centre the button; e.g. a 1080 px screen
		// gives x 270, width 540, right edge 810.
		specs.setPosition((int) (Equalizer.screenWidthPx/4f), 0);
		// Height is derived from the text size plus 0.4 vertical padding on each side.
		int btnW = (int) (Equalizer.screenWidthPx/2f); int btnH = (int) HeightSolver.tspx_2_px(tspx, 0.4f, 0.4f);
		specs.setSizes(btnW, btnH);
		placer.registerPlacement(specs);
		btn.configureBackground();
        
        return view;
    }
	
	@Override
	public void onButtonPressed(int id) {
		// Any press starts the purchase flow; nothing is done on release.
		IAB.purchaseFlow();
	}

	@Override public void onButtonReleased(int id) {}
	
	@Override public void assignBackground(View view, int id) {
		((ViewButton) view).setBgDrawables(Globals.drawables_columnsSelected());
	}
	
	
	
}
