/*
 * Shows a tempo editor: four step buttons set in a diamond around a circle that shows the
 * metronome value, which is read from and written back through JSONGateway. onCreateView fills the
 * static fragment, context, container and value fields, and loadUI and the button callbacks then
 * read them. Each step button's index (0–3) is also its id, and onButtonPressed maps these ids to
 * +10, -1, -10 and +1. The play button (id 20) registers this fragment with Beater, and Beater
 * later calls back onPlayerStart to start beating from ActivityMain's start section and bar.
 */
package com.symebex.musicmakerstudio2;

import android.app.Fragment;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.symebex.buttons.ButtonClient;
import com.symebex.buttons.DrawableCircle;
import com.symebex.buttons.PlacementSpecs;
import com.symebex.buttons.Placer;
import com.symebex.buttons.ViewButton;
import com.symebex.buttons.ViewText;
import com.symebex.mms.Beater;
import com.symebex.mms.BeaterClient;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.MediaPlayerClient;
import com.symebex.utils.Align;

public class FragmentMetronome extends FragmentSaving
	implements ButtonClient,
		BeaterClient,
		MediaPlayerClient {

	public static Fragment thisFrag;

	private static Context ctx;

	private static Placer placer;
	private static RelativeLayout container, container2;
	private static final int ID_PLAY_BTN = 20;
	private static int metronome;
	private static ViewText metroView;

	/**
	 * A step is applied only when the result stays above zero, so at 5 a -10 press is ignored
	 * outright rather than clamped to 1; the label and the stored value are then updated together.
	 */
	private static void changeMetro(int change) {
		if (metronome + change > 0) {
			metronome += change;
			metroView.setText(Integer.toString(metronome));
			JSONGateway.set_metronomo(metronome);
		}
	}

	public static int which;

	@Override
	protected void loadUI() {

		placer = new Placer(container, topWidthPx, topHeightPx);

		// s is the shorter side, each button is s/5.4 square, and half_diag is half of s minus
		// half a button. For a 540x540 area: size 100, half 50, half_diag 220, giving top
		// (220,50), left (50,220), bottom (220,390) and right (390,220).
		int s = Math.min(topWidthPx, topHeightPx);
		int size = (int) (s / 5.4f);
		int cx = (int) (topWidthPx * .5f);
		int cy = (int) (topHeightPx * .5f);
		int half = (int) (size * .5f);
		int half_diag = (int) (s * .5f) - half;
		int x1 = cx - half;
		int x2_1 = cx - half_diag;
		int x2_2 = cx + half_diag - size;
		int y1 = cy - half_diag;
		int y2 = cy - half;
		int y3 = cy + half_diag - size;
		// Array position is the button id, so x, y and txt must keep the same order (top, left,
		// bottom, right) as the cases in onButtonPressed.
		int[] x = new int[] { x1, x2_1, x1, x2_2 };
		int[] y = new int[] { y1, y2, y3, y2 };

		String[] txt = new String[] {
			"+10",
			"-1",
			"-10",
			"+1"
		};

		for (int nn=0 ; nn<4 ; nn++) {

			ViewButton view = new ViewButton(ctx);
			view.configureBtn((ButtonClient) thisFrag, nn, ViewButton.Type.ALWAYS_PRESSABLE);
			view.configureTxt(txt[nn], Align.CENTER_CENTER, 0.20f, 0.20f, 0.20f, 0.20f,
				-1, false, 14f, 26f);
			view.configureBackground();

			PlacementSpecs specs = new PlacementSpecs(view);
			specs.setPosition(x[nn], y[nn]);
			specs.setSizes(size, size);
			placer.registerPlacement(specs);
		}

		metroView = new ViewText(ctx);
		metroView.configureTxt(Integer.toString(metronome), Align.CENTER_CENTER, 0.20f, 0.20f, 0.20f, 0.20f,
			Globals.COL_THEME_BRIGHT, false, 14f, 26f);
		metroView.setBackgroundWrapper(new DrawableCircle().setColors(
			0, Globals.COL_THEME_BRIGHT, 0));

		PlacementSpecs specs = new PlacementSpecs(metroView);
		// The centre circle is 1.4 buttons wide (140 in the 540 example) and centred on cx, cy, so
		// it sits in the gap between the four buttons.
		size = (int) (size * 1.4f);
		specs.setPosition(
			cx - (int) (size * .5f),
			cy - (int) (size* .5f));
		specs.setSizes(size, size);
		placer.registerPlacement(specs);

		playBtn = Globals.placePlayBtn(container2, (ButtonClient) thisFrag, ID_PLAY_BTN);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	//Necessary empty constructor
	public FragmentMetronome() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup cont, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_play, cont, false);
		// These statics are shared by loadUI and the static changeMetro, so they must be set
		// before either runs.
		thisFrag = this;
		ctx = thisFrag.getActivity().getBaseContext();
		metronome = JSONGateway.get_song_metronomo();
		container = (RelativeLayout) view.findViewById(R.id.container);
		container2 = (RelativeLayout) view.findViewById(R.id.container2);
		getSizes(container, ctx);
		return view;
	}

	@Override
	public void onButtonPressed(int id) {
		switch (id) {
			case 0: { changeMetro(10); } break;
			case 1: { changeMetro(-1); } break;
			case 2: { changeMetro(-10); } break;
			case 3: { changeMetro(1); } break;
			// Beater is given this fragment as its client plus ActivityMain's song ticks and end
			// position before playReals, so onPlayerStart can start it.
			case ID_PLAY_BTN: {
				ActivityMain.onPressPlayBtn();
				Beater.checkInAndSetup(this, ActivityMain.songTicks,
					ActivityMain.toSection, ActivityMain.toBar);
				ActivityMain.playReals();	
			} break;
		}
	}

	/**
	 * This runs for every button id, not only the play button.
	 */
	@Override
	public void onButtonReleased(int id) {
		ActivityMain.onReleasePlayBtn();
	}

	@Override
	public void assignBackground(View view, int id) {
		if (id == ID_PLAY_BTN) {
			((ViewButton) view).setBgDrawables(Globals.drawables_playBtn());
		} else ((ViewButton) view).setBgDrawables(Globals.drawables_circles());
	}

	/* BeaterClient Methods */
	@Override public void onSection(int sectionPos) {}
	@Override public void onBar(int barPos, int choordsLoopQuaverCnt) {}
	@Override public void onQuaver(int quaverCnt, int choordsLoopQuaverCnt) {}
	@Override public void onPlayerStart() {
		Beater.start(ActivityMain.fromSection, ActivityMain.fromBar);
	}

	/* MediaPlayerClient methods */
	@Override public void onCompletion(MediaPlayer mp) {}
	@Override public void onLast() {}

}
