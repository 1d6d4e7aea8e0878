/*
 * Lets the user choose where playback starts and ends, as a section and a bar for each, through
 * four drop-down spinners, then plays that range. The choices live in static fields of
 * ActivityMain. Picking a section refills the matching bar spinner with numbers 1..n, where n is
 * that section's bar count from JSONGateway. onCreateView stores the containers, context and
 * API-level flag in static fields, which the loadUI override reads when it lays out the labels,
 * the spinners and the play button. Pressing play sets up Beater with the end point, and
 * onPlayerStart later starts it from the start point.
 */
package com.symebex.musicmakerstudio2;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.symebex.buttons.ButtonClient;
import com.symebex.buttons.Dim;
import com.symebex.buttons.DrawableRect;
import com.symebex.buttons.Equalizer;
import com.symebex.buttons.GridPlacer;
import com.symebex.buttons.ViewButton;
import com.symebex.buttons.ViewText;
import com.symebex.buttons.WidthSolver;
import com.symebex.mms.Beater;
import com.symebex.mms.BeaterClient;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.MediaPlayerClient;
import com.symebex.utils.Align;
import com.symebex.utils.Printer;

public class FragmentSelection extends FragmentSaving implements AdapterView.OnItemSelectedListener, ButtonClient, BeaterClient, MediaPlayerClient {
	
	public static int which;
	
	/**
	 * Outer colour of every spinner background built by getSpinnerDrawable.
	 */
	private static final int BG = Globals.ALMOST_BLACK;
    /**
     * Set in onCreateView and read by assignSpinnerDrawable; setBackground only exists from API 16
     * (Jelly Bean), so older devices use setBackgroundDrawable.
     */
    private static boolean isPreJelly;
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void assignSpinnerDrawable(Spinner spin) {
        if (isPreJelly) spin.setBackgroundDrawable(getSpinnerDrawable());
        else spin.setBackground(getSpinnerDrawable());
    }

    /**
     * Each call returns a new DrawableRect, so every spinner gets its own drawable instance rather
     * than sharing one.
     */
    private static Drawable getSpinnerDrawable() {
		return new DrawableRect(0.2f)
				.setColors(BG, Globals.SPINNER_BRD_START, Globals.SPINNER_BRD_END, Globals.SPINNER_FILL_START, Globals.SPINNER_FILL_END);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * container holds the label and spinner grid; container2 holds only the play button.
	 */
	private static RelativeLayout container,container2;
	/**
	 * Text size computed in loadUI; onItemSelected reuses it at 90% for the selected item's text.
	 */
	private static int tspx;
	
	/**
	 * Static reference to the most recently created instance; the listener and ButtonClient casts
	 * in loadUI rely on this class implementing those interfaces.
	 */
	public static Fragment thisFrag;
	private static Context ctx;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_play, container, false);
		thisFrag = this;
		ctx = thisFrag.getActivity().getBaseContext();
	    FragmentSelection.container = (RelativeLayout) view.findViewById(R.id.container);
	    FragmentSelection.container2 = (RelativeLayout) view.findViewById(R.id.container2);
	    // Must be set before assignSpinnerDrawable runs for any spinner.
	    isPreJelly = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN;
	    
	    getSizes(FragmentSelection.container, ctx);
	    return view;
	}
	
	/**
	 * Only the two bar spinners are fields, because onItemSelected and the populate methods must
	 * reach them after loadUI returns; the section spinners stay local.
	 */
	private static Spinner spinner_2, spinner_4;
	/**
	 * onButtonPressed ignores the id, so any press on this fragment's button starts playback.
	 */
	private static final int ID_PLAY_BTN = 20;
	
	@Override
	protected void loadUI() {
		GridPlacer placer = new GridPlacer(container, topWidthPx, topHeightPx);
		float[] txtPadding = {0f,0f,0f,0.2f};
		// Width is solved for the longest label, "From section:", and is shared by all labels and
		// spinners.
		int btnWidth = WidthSolver.solve_by_scale_bound_by_pc("From section:", 1.3f, 0.25f, 0.4f, txtPadding[0], txtPadding[2], ctx);
		int btnHeight = (int) (topHeightPx * 0.2f);
		// Takes the smaller of the scale-based size and the size that fits "From section:" in a
		// btnWidth by btnHeight cell, so no label overflows its cell.
		tspx = (int) Math.min(Equalizer.tspx(1.3f, ctx), Printer.calcMinTextSize(new String[]{"From section:"}, btnWidth, btnHeight, txtPadding));
		// The width left after two btnWidth columns is split into three equal gaps; e.g.
		// topWidthPx 1000 and btnWidth 300 give cw 133, and integer division drops the leftover
		// pixel.
		int cw = (topWidthPx - 2 * btnWidth)/3;
		// Five rows at 20% of topHeightPx each add up to the full top height.
		placer.setRows(5, new Dim(Dim.Type.PX, btnHeight));
		placer.setCol(new Dim(Dim.Type.PX, cw));
		placer.setCol(new Dim(Dim.Type.PX, btnWidth));
		placer.setCol(new Dim(Dim.Type.PX, cw));
		placer.setCol(new Dim(Dim.Type.PX, btnWidth));
		placer.setCol(new Dim(Dim.Type.PX, cw));
		placer.measure();
		// The eight coordinate pairs are matched in order with the eight views passed to place(),
		// so labels and spinners alternate row by row in columns 1 and 3, the btnWidth columns.
		placer.placeInCells(
			0, 1, 0, 3,
			1, 1, 1, 3,
			2, 1, 2, 3,
			3, 1, 3, 3
		);
		
		String[] txts = new String[]{"From section:", "Bar:"};
		ViewText txt_1 = new ViewText(ctx);
		txt_1.configureTxt(txts[0], Align.BOTTOM_LEFT, txtPadding[0], txtPadding[1], txtPadding[2], txtPadding[3], Globals.WHITE_FOR_BTN_TXT, false, tspx);
		ViewText txt_2 = new ViewText(ctx);
		txt_2.configureTxt(txts[1], Align.BOTTOM_LEFT, txtPadding[0], txtPadding[1], txtPadding[2], txtPadding[3], Globals.WHITE_FOR_BTN_TXT, false, tspx);
		
		
		String[] txts1 = new String[]{"To section:", "Bar:"};
		ViewText txt_3 = new ViewText(ctx);
		txt_3.configureTxt(txts1[0], Align.BOTTOM_LEFT, txtPadding[0], txtPadding[1], txtPadding[2], txtPadding[3], Globals.WHITE_FOR_BTN_TXT, false, tspx);
		ViewText txt_4 = new ViewText(ctx);
		txt_4.configureTxt(txts1[1], Align.BOTTOM_LEFT, txtPadding[0], txtPadding[1], txtPadding[2], txtPadding[3], Globals.WHITE_FOR_BTN_TXT, false, tspx);
		
		// SPINNERS (DROP-DOWN MENUS)
		String[] secs = JSONGateway.giveSectionNames();
		// spinner sec 1
		Spinner spinner_1 = new Spinner(ctx);
		// onItemSelected tells the spinners apart only by these tag strings, so a tag changed here
		// must also change there.
		spinner_1.setTag("spinner_1");
		assignSpinnerDrawable(spinner_1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
			thisFrag.getActivity().getBaseContext(),
			android.R.layout.simple_spinner_item,
			secs
		);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_1.setAdapter(adapter);
		spinner_1.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) thisFrag);
		// spinner bar 1
		spinner_2 = new Spinner(ctx);
		// Gets no adapter here; it is filled by populateSpinnerFromBar once a section selection
		// reaches onItemSelected.
		spinner_2.setTag("spinner_2");
		spinner_2.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) thisFrag);
		assignSpinnerDrawable(spinner_2);
		// spinner sec 2
		Spinner spinner_3 = new Spinner(ctx);
		spinner_3.setTag("spinner_3");
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
			thisFrag.getActivity().getBaseContext(),
			android.R.layout.simple_spinner_item,
			secs
		);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_3.setAdapter(adapter2);
		spinner_3.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) thisFrag);
		assignSpinnerDrawable(spinner_3);
		// spinner bar 2
		spinner_4 = new Spinner(ctx);
		spinner_4.setTag("spinner_4");
		spinner_4.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) thisFrag);
		assignSpinnerDrawable(spinner_4);
		
		placer.place(new View[]{
			txt_1, txt_2,
			spinner_1, spinner_2,
			txt_3, txt_4,
			spinner_3, spinner_4
		});
		// Restores the earlier choices from ActivityMain; section selections go through
		// onItemSelected, which rebuilds the bar lists.
		ActivityMain.checkValues();
        spinner_1.setSelection(ActivityMain.fromSection);
        spinner_3.setSelection(ActivityMain.toSection);
        spinner_2.setSelection(ActivityMain.fromBar);
        spinner_4.setSelection(ActivityMain.toBar);

	    // Play button
	    playBtn = Globals.placePlayBtn(container2, (ButtonClient) thisFrag, ID_PLAY_BTN);
	}
	
	
	
	/**
	 * Spinner position i shows bar number i+1, so the stored fromBar is zero-based; e.g. a 4-bar
	 * section gives {1,2,3,4}, and choosing "3" stores 2. A section with zero bars yields an empty
	 * list.
	 */
	private void populateSpinnerFromBar(final Spinner spinner, int pos) {
		int bars_number = JSONGateway.get_section_nBars(pos);
		Integer[] nums = new Integer[bars_number];
		for (int i=0; i<bars_number; i++) {
			nums[i] = i+1;
		}
		ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(
			thisFrag.getActivity().getBaseContext(),
			android.R.layout.simple_spinner_item,
			nums
		);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The new list may be shorter than the old one, so the stored bar index is checked before
		// it is applied again.
		ActivityMain.checkFromBarVal();
		spinner_2.setSelection(ActivityMain.fromBar);
	}
	
	/**
	 * Mirror of populateSpinnerFromBar for the end point, writing through toBar and spinner_4.
	 */
	private void populateSpinnerToBar(final Spinner spinner, int pos) {
		int bars_number = JSONGateway.get_section_nBars(pos);
		Integer[] nums = new Integer[bars_number];
		for (int i=0; i<bars_number; i++) {
			nums[i] = i+1;
		}
		ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(
			thisFrag.getActivity().getBaseContext(),
			android.R.layout.simple_spinner_item,
			nums
		);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		ActivityMain.checkToBarVal();
		spinner_4.setSelection(ActivityMain.toBar);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Before dispatch, the first child of the spinner, the shown item, is shrunk to 90% of
		// tspx; e.g. tspx 40 gives 36 px.
		parent.getItemAtPosition(pos);
		((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(tspx * 0.9));
		// Section spinners store the position and rebuild their bar list; bar spinners only store
		// the position.
		if (parent.getTag().equals("spinner_1")) {
			ActivityMain.fromSection = pos;
			populateSpinnerFromBar(spinner_2, pos);
		} else if (parent.getTag().equals("spinner_3")) {
			ActivityMain.toSection = pos;
			populateSpinnerToBar(spinner_4, pos);	
		} else if (parent.getTag().equals("spinner_2")) {
			ActivityMain.fromBar = pos;
		} else if (parent.getTag().equals("spinner_4")) {
			ActivityMain.toBar = pos;
		}
	}
	@Override public void onNothingSelected(AdapterView<?> arg0) {}
	
	
	/**
	 * Order matters: Beater is given the song ticks and the end section and bar before playReals
	 * starts audio, and the start point is applied later in onPlayerStart.
	 */
	@Override public void onButtonPressed(int id) {
		ActivityMain.onPressPlayBtn();
		Beater.checkInAndSetup(this, ActivityMain.songTicks, ActivityMain.toSection, ActivityMain.toBar);
		ActivityMain.playReals();
	}
	
	/**
	 * Release only resets the button through ActivityMain; playback is not stopped here.
	 */
	@Override public void onButtonReleased(int id) {
		ActivityMain.onReleasePlayBtn();
	}
	/**
	 * Supplies the play button's background drawables when the button asks for them.
	 */
	@Override public void assignBackground(View view, int id) {
		((ViewButton) view).setBgDrawables(Globals.drawables_playBtn());
	}
	


	/**
	 * Runs when the player reports it has started, so Beater begins counting from the chosen start
	 * section and bar.
	 */
	@Override
	public void onPlayerStart() {
		Beater.start(ActivityMain.fromSection, ActivityMain.fromBar);
	}
	/**
	 * Completion and beat events need no work on this screen.
	 */
	@Override
	public void onCompletion(MediaPlayer arg0) {
	}
	@Override
	public void onQuaver(int quaverCnt, int choordsLoopQuaverCnt) {
	}
	@Override
	public void onBar(int barPos, int choordsLoopQuaverCnt) {
	}
	@Override
	public void onSection(int section) {
	}
	@Override
	public void onLast() {
	}
}
