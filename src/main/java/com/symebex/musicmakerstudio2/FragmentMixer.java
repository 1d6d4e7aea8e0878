/*
 * Builds a six-row mixer. Row 0 has a fixed "Drums" label and the other rows have a program
 * spinner; every row also has a volume seek bar and a Mute/Play/Solo radio group. The row index
 * serves as the array index in radios, seeks and spinners, as the radio group id and as the
 * spinner tag. Volumes and programs are loaded by sync after layout and written back to
 * JSONGateway on each change, and the Play state of every group is mirrored into
 * ActivityMain.playFlags. onCreateView fills the static containers and context that loadUI reads.
 */
package com.symebex.musicmakerstudio2;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.symebex.buttons.AsyncButtonGroupClient;
import com.symebex.buttons.ButtonClient;
import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.ButtonGroupFactory;
import com.symebex.buttons.Dim;
import com.symebex.buttons.DrawableRect;
import com.symebex.buttons.Equalizer;
import com.symebex.buttons.GroupType;
import com.symebex.buttons.PlacementSpecs;
import com.symebex.buttons.Placer;
import com.symebex.buttons.ViewButton;
import com.symebex.buttons.ViewText;
import com.symebex.mms.Beater;
import com.symebex.mms.BeaterClient;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.MediaPlayerClient;
import com.symebex.utils.Align;
import com.symebex.utils.UtilsMeasures;

public class FragmentMixer extends FragmentSaving
	implements ButtonClient,
		ButtonGroupClient,
		AsyncButtonGroupClient,
		AdapterView.OnItemSelectedListener,
		BeaterClient,
		MediaPlayerClient {

	public static Fragment thisFrag;

	private static ScrollView container;
	private static RelativeLayout container2;
	private static RelativeLayout wrapper;
	private static Placer placer;
	private static Context ctx;
	private static final float SPINNER_HEIGHT_PC = 0.5f;

	private static final int N_TRACKS = 6;
	static ButtonGroup[] radios;
	static SeekBar[] seeks;
	static Spinner[] spinners;
	private static final int BG = Globals.SPINNER_BG_DARKER;
	private static final int SEPARATOR = Color.parseColor("#ff52616e");
	private static final int ID_PLAY_BTN = 20;
	private static final int ID_MUTE = 0;
	private static final int ID_PLAY = 1;
	private static final int ID_SOLO = 2;

	/**
	 * A track's flag is true exactly when the Play button of its group is pressed.
	 */
	private static void updatePlayFlags() {
		for (int nn=0 ; nn<N_TRACKS ; nn++) {
			if (radios[nn].isPressed(ID_PLAY)) {
				ActivityMain.playFlags[nn] = true;
			} else ActivityMain.playFlags[nn] = false;
		}
	}

	private static void sync() {
		syncSeekBars(); syncSpinners();
	}

	/**
	 * SeekBar clamps to its max of 127; each setProgress that changes the value also reaches
	 * Listener, which writes the same value back.
	 */
	private static void syncSeekBars() {
		for (int nn=0 ; nn<seeks.length ; nn++) {
			seeks[nn].setProgress(JSONGateway.trackInfoVolume(nn));
		}
	}

	/**
	 * Starts at 1 because row 0 has a label, not a spinner, and spinners[0] is left null.
	 */
	private static void syncSpinners() {
		for (int nn=1 ; nn<spinners.length ; nn++) {
			spinners[nn].setSelection(JSONGateway.trackInfoProgram(nn));
		}
	}

	@TargetApi(16)   //setBackground is only called when running on Jelly Bean or later
	@Override
	protected void loadUI() {

		placer = new Placer(wrapper, topWidthPx, topHeightPx);

		float[] txtPadding = new float[] {
			0.1f, 0.37f, 0.15f, 0.37f
		};

		float[] btnPadding = new float[] {
			0.18f, 0.28f, 0.18f, 0.28f
		};

		int top = 5;
		// Rows are at least 60dp tall; otherwise the height below a 5px top offset is split
		// evenly. For example, 605px gives (605-5)/6 = 100px when 60dp is smaller.
		int rowHeightPx = (int) Math.max(
			UtilsMeasures.dp2vpx(60f, ctx), (topHeightPx - top) / N_TRACKS);
		float minTsdp = Equalizer.tsdp(0.5f);
		float maxTsdp = Equalizer.tsdp(1.5f);
		Spinner spinner = null;
		radios = new ButtonGroup[N_TRACKS];
		seeks = new SeekBar[N_TRACKS];
		spinners = new Spinner[N_TRACKS];
		// Picks setBackgroundDrawable below API 16 and setBackground from 16 on, which is what the
		// TargetApi(16) annotation covers.
		boolean isPreJelly = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ?
			true : false;


		for (int nn=0 ; nn<N_TRACKS ; nn++) {

			/* Each row is a RelativeLayout */

			RelativeLayout row = new RelativeLayout(ctx);
			row.setBackgroundColor(BG);
			row.setGravity(Gravity.CENTER);

			Placer innerPlacer = new Placer(row, topWidthPx, rowHeightPx);

			//Determine max TS
			int cw = (int) (Equalizer.screenWidthPx * .5f);
			int ch = (int) (rowHeightPx * 0.5f);
			// The text size is fitted so "Electric bass" fits half the screen width and half the
			// row height, kept within the 0.5–1.5 tsdp bounds; the label and the spinner items
			// share this size.
			int tspx = (int) UtilsMeasures.autoFitTS_px_minmax_dp(
				cw, ch,
				txtPadding[0], txtPadding[1], txtPadding[2], txtPadding[3],
				minTsdp, maxTsdp, "Electric bass", ctx);

			int tspxDrop = (int) Equalizer.tspx(1.2f, ctx);

			// spinner is still null on this first pass, and that null is what spinners[0]
			// receives.
			if (nn == 0) {

				ViewText view = new ViewText(ctx);
				if (isPreJelly) {
					view.setBackgroundDrawable(new DrawableRect(0.2f)
						.setColors(BG,
							Globals.SPINNER_BRD_START, Globals.SPINNER_BRD_END,
							Globals.SPINNER_FILL_START, Globals.SPINNER_FILL_END));
				} else {
					view.setBackground(new DrawableRect(0.2f)
						.setColors(BG,
							Globals.SPINNER_BRD_START, Globals.SPINNER_BRD_START,
							Globals.SPINNER_FILL_START, Globals.SPINNER_FILL_START));
				}
				view.configureTxt("Drums", Align.CENTER_LEFT, txtPadding[0], txtPadding[1],
					txtPadding[2], txtPadding[3], Color.LTGRAY, false, tspx);

				PlacementSpecs specs = new PlacementSpecs(view);
				specs.setPosition(0f, 0f);
				specs.setSizes(0.5f, 0.45f);
				innerPlacer.registerPlacement(specs);

			} else {

				spinner = new Spinner(ctx);
				// The row index is stored as a string so onItemSelected can parse it back to the
				// track number.
				spinner.setTag(Integer.toString(nn));
				if (isPreJelly) {
					spinner.setBackgroundDrawable(new DrawableRect(0.2f)
						.setColors(BG,
							Globals.SPINNER_BRD_START, Globals.SPINNER_BRD_START,
							Globals.SPINNER_FILL_START, Globals.SPINNER_FILL_START));
				} else {
					spinner.setBackground(new DrawableRect(0.2f)
						.setColors(BG,
							Globals.SPINNER_BRD_START, Globals.SPINNER_BRD_END,
							Globals.SPINNER_FILL_START, Globals.SPINNER_FILL_END));
				}
				spinner.setOnItemSelectedListener((FragmentMixer) thisFrag);
				PlacementSpecs specs = new PlacementSpecs(spinner);
				specs.setPosition(0f, 0f);
				specs.setSizes(0.5f, SPINNER_HEIGHT_PC);
				innerPlacer.registerPlacement(specs);

				ArrayAdapter<String> adapter = new MySpinnerAdapter(
					ctx,
					R.layout.simple_spinner_item,
					getResources().getStringArray(R.array.midi_programs),
					tspx,
					tspxDrop,
					Color.LTGRAY,
					Color.LTGRAY);

				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);

			}

			RelativeLayout seekWrapper = new RelativeLayout(ctx);
			PlacementSpecs seekSpecs = new PlacementSpecs(seekWrapper);
			// The left half holds the spinner in the top 50% and the seek bar from 55% with 40%
			// height, which leaves 5% gaps; the right half holds the radios.
			float seekHeight = 1f - SPINNER_HEIGHT_PC - 0.1f;
			seekSpecs.setPosition(0f, SPINNER_HEIGHT_PC + 0.05f);
			seekSpecs.setSizes(0.5f, seekHeight);
			innerPlacer.registerPlacement(seekSpecs);

			SeekBar seek = new SeekBar(ctx);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
			seekWrapper.addView(seek, params);
			seek.setMax(127);
			Drawable thumb = ContextCompat.getDrawable(ctx, R.drawable.thumb);
			seek.setThumb(thumb);
			final Drawable seekBg = ContextCompat.getDrawable(ctx, R.drawable.seek_progress);
			seek.setProgressDrawable(seekBg);
			seek.setOnSeekBarChangeListener(new Listener(nn));

			RelativeLayout radioCont = new RelativeLayout(ctx);
			PlacementSpecs radioSpecs = new PlacementSpecs(radioCont);
			float rightSide = 0.5f;
			radioSpecs.setPosition(rightSide, 0f);
			radioSpecs.setSizes(0.5f, 1f);
			radioSpecs.setPadding(btnPadding);
			innerPlacer.registerPlacement(radioSpecs);

			//The loop counter is passed as the group id, and the returned
			//ButtonGroup is kept in radios so it can be looked up by that id

			String[] txt = new String[] {"Mute", "Play", "Solo"} ;

			Dim elementHeight = new Dim(Dim.Type.PX, rowHeightPx);

			// Group id nn, with 1 row and N_TRACKS/2 = 3 columns each a third wide. The button ids
			// 0, 1 and 2 therefore line up with ID_MUTE, ID_PLAY and ID_SOLO.
			ButtonGroup g = ButtonGroupFactory.table(
				(ButtonGroupClient) thisFrag, radioCont, GroupType.RADIO, nn, 1, N_TRACKS / 2,
				elementHeight, new Dim(Dim.Type.PERCENTAGE, 0.333333f),
				new Dim(Dim.Type.PX, 2f), new Dim(Dim.Type.PX, 0f),
				Align.CENTER_CENTER,
				0.1f, 0.33f, 0.1f, 0.33f,
				txt, -1, 0.8f, 1f, true).configureBackground();
			g.place();

			radios[nn] = g;

			seeks[nn] = seek;
			spinners[nn] = spinner;

			View sep = new View(ctx);
			RelativeLayout.LayoutParams sepParams =
				new RelativeLayout.LayoutParams(-1, 1);
			// A 1px line on the last pixel row of each row separates it from the next.
			sepParams.topMargin = rowHeightPx - 1;
			sep.setBackgroundColor(SEPARATOR);
			row.addView(sep, sepParams);

			PlacementSpecs rowSpecs = new PlacementSpecs(row);
			rowSpecs.setSizes(topWidthPx, rowHeightPx);
			rowSpecs.setPosition(0, top);
			placer.registerPlacement(rowSpecs);

			// top accumulates so rows stack downward from the initial 5px offset.
			top += rowHeightPx;

		}

		playBtn = Globals.placePlayBtn(container2, (ButtonClient) thisFrag, ID_PLAY_BTN);

		// This must follow the loop, since sync indexes the seeks and spinners arrays filled
		// there.
		sync();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	//Necessary empty constructor
	public FragmentMixer() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup cont, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mixer, cont, false);
		thisFrag = this;
		ctx = thisFrag.getActivity().getBaseContext();
		container = (ScrollView) view.findViewById(R.id.container);
		container2 = (RelativeLayout) view.findViewById(R.id.container2);
		wrapper = (RelativeLayout) view.findViewById(R.id.wrapper);
		getSizes(container, ctx);
		return view;
	}

	@Override
	public void onGroupReady(int groupId) {
		// Restores each group from playFlags: Play is pressed when the track was playing, Mute
		// otherwise.
		boolean playing = ActivityMain.playFlags[groupId];
		radios[groupId].setTxtColors(-1, Color.BLACK);
		radios[groupId].setPressed(playing, ID_PLAY);
		radios[groupId].setPressed(!playing, ID_MUTE);
	}

	/* ButtonClient methods */
	@Override
	public void onButtonPressed(int id) {
		// Only the play button registers this fragment as its ButtonClient, so id is not checked.
		ActivityMain.onPressPlayBtn();
		Beater.checkInAndSetup(this, ActivityMain.songTicks,
			ActivityMain.toSection, ActivityMain.toBar);
		ActivityMain.playReals();	
	}

	@Override
	public void onButtonReleased(int id) {
		ActivityMain.onReleasePlayBtn();
	}

	@Override
	public void assignBackground(View view, int id) {
		((ViewButton) view).setBgDrawables(Globals.drawables_playBtn());
	}

	/* ButtonGroupClient methods */
	@Override
	public void onButtonPressed(int groupId, int id) {
		// Pressing Play in one row also switches every other row that is in Solo to Play, ending
		// solo mode for them.
		if (id == ID_PLAY) {
			for (int nn=0 ; nn<radios.length ; nn++) {
				if (nn == groupId) {
					radios[nn].setTxtColor(ID_PLAY, Globals.ALMOST_BLACK);
					radios[nn].setTxtColor(ID_MUTE, Globals.WHITE);
				} else if (radios[nn].isPressed(ID_SOLO)) {
					radios[nn].fakePress(ID_PLAY, true);
					radios[nn].setTxtColor(ID_PLAY, Globals.ALMOST_BLACK);
				}
			}
		} else if (id == ID_SOLO) { //Solo
			// Solo mutes every other row and then presses Play in the soloed row.
			for (int nn=0 ; nn<radios.length ; nn++) {
				if (nn != groupId) {
					radios[nn].fakePress(ID_MUTE, true);
					radios[nn].setTxtColor(ID_PLAY, Color.WHITE);
				}
			}
			radios[groupId].fakePress(ID_PLAY, true);
		} else if (id == ID_MUTE) {
			// -1 and -16777216 are the colour ints of Color.WHITE and Color.BLACK.
			radios[groupId].setTxtColor(ID_PLAY, -1);
			radios[groupId].setTxtColor(ID_MUTE, -16777216);
		}
		// Flags are recomputed only after all the fake presses, so they reflect the final state of
		// every group.
		updatePlayFlags();


	}

	@Override
	public void onButtonReleased(int groupId, int id) {}

	@Override
	public void assignBackground(int groupId, int id, View view) {
		((ViewButton) view).setBgDrawables(Globals.drawables_inPageRadio_spinner());
	}


	/* AdapterView.OnItemSelectedListener methods */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		// The track number comes from the spinner's tag, and position is the index into the
		// midi_programs array.
		JSONGateway.set_trackinfo_program(Integer.parseInt((String) parent.getTag()), position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	/* SeekBar.OnSeekBarChangeListener */
	private class Listener implements SeekBar.OnSeekBarChangeListener {

		/**
		 * The track index whose volume this listener writes.
		 */
		private int nn;

		Listener(int nn) {
			this.nn = nn;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Writes on every change, whether it comes from the user or from syncSeekBars.
			JSONGateway.set_trackinfo_volume(nn, progress);
		}

		@Override public void onStartTrackingTouch(SeekBar bar) {}
		@Override public void onStopTrackingTouch(SeekBar bar) {}

	}

	/* BeaterClient Methods */
	@Override public void onSection(int sectionPos) {}
	@Override public void onBar(int barPos, int choordsLoopQuaverCnt) {}
	@Override public void onQuaver(int quaverCnt, int choordsLoopQuaverCnt) {}
	/**
	 * Called back by Beater after checkInAndSetup; starts the beat from ActivityMain's start
	 * section and bar.
	 */
	@Override public void onPlayerStart() {
		Beater.start(ActivityMain.fromSection, ActivityMain.fromBar);
	}

	/* MediaPlayerClient methods */
	@Override public void onCompletion(MediaPlayer mp) {}
	@Override public void onLast() {}

}
