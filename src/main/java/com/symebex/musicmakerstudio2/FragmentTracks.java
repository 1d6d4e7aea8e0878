/*
 * Shows one song section as a matrix of track columns by bars, lets the user pick which tracks are
 * visible, toggle per-track looping, choose what a tap on the matrix does, import and save groups
 * of bars, and follow playback with a ruler. Song data is read and written through JSONGateway,
 * the grid itself is drawn by TracksMatrix, and TracksMatrix reads onClickAction to know what a
 * tap means. All state lives in static fields, so static helpers and dialog callbacks share the
 * same section, column list and pending preset values. onCreate reads the arguments, onCreateView
 * binds the views, and onResume runs coldStart to build trackNames. loadUI reads those views and
 * names, so it only works after both steps.
 */
package com.symebex.musicmakerstudio2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.symebex.buttons.ButtonClient;
import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.ButtonGroupFactory;
import com.symebex.buttons.Dim;
import com.symebex.buttons.Equalizer;
import com.symebex.buttons.GroupType;
import com.symebex.buttons.ViewButton;
import com.symebex.gesture.MyScrollView;
import com.symebex.interfaces.DialogClientTwoBtns;
import com.symebex.interfaces.DialogOneBtnListener;
import com.symebex.mms.Beater;
import com.symebex.mms.BeaterClient;
import com.symebex.mms.DialogInputString;
import com.symebex.mms.IntervalsAligner;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.MediaPlayerClient;
import com.symebex.mms.MidiPrograms;
import com.symebex.mms.PlayBtn;
import com.symebex.utils.Align;
import com.symebex.utils.Crono;
import com.symebex.utils.DialogAskPermission;
import com.symebex.utils.Json;
import com.symebex.utils.MyImageView;
import com.symebex.utils.Numpi;
import com.symebex.utils.NumpiL;
import com.symebex.utils.UtilsMeasures;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentTracks extends FragmentSaving
	implements	DialogPickerVertical.Client, 
				DialogPickerPreset.Client,
				ButtonGroupClient,
				ButtonClient,
				DialogInputString.DialogInputStringClient,
				DialogOneBtnListener,
				DialogClientTwoBtns,
				MediaPlayerClient,
				BeaterClient {
	
	/**
	 * What a tap on the matrix does. onButtonPressed sets it from the bottom radio group, and
	 * onCreate resets it to MOVE whenever arguments are present.
	 */
	enum ClickAction	{MOVE, EDIT_NOTES, COPY, UNLOCK, SAVE_PRESET, DELETE, JOIN, EDIT_RHY, LOOP};
	static ClickAction onClickAction;
	private static int sectionPos;   // position of the section in JSONGateway.sections()
	/**
	 * Group ids let the ButtonGroupClient callbacks tell the four button groups apart.
	 */
	private static final int ID_GROUP_UNSELECTED_COLS = 1000;
	private static final int ID_GROUP_BOTTOM          = 1001;
	private static final int ID_GROUP_CENTRAL_BTNS    = 1002;
	private static final int ID_GROUP_SELECTED_COLS   = 1003;
	/**
	 * Index of the only button, "Import", in the central group.
	 */
	private static final int ID_IMPORT_BARS 		 = 0;
	
	/**
	 * Ids of the single ViewButtons, handled by the ButtonClient callbacks onButtonPressed(int)
	 * and onButtonReleased(int).
	 */
	private static final int ID_SECTION_SELECTOR     = 0;
	private static final int ID_PLAY_BTN             = 1;
	private static final int ID_MORE                 = 10;

	/**
	 * Positions in the bottom radio group, in the same order as the labels in makeBottomBtns.
	 * assignBackground gives the normal look to ids up to ID_SAVE and the red look to the rest.
	 */
	private static final int ID_MOVE           = 0;
	private static final int ID_EDIT_NOTES     = 1;
	private static final int ID_EDIT_RHY       = 2;
	private static final int ID_COPY           = 3;
	private static final int ID_SAVE           = 4;
	private static final int ID_UNLOCK         = 5;
	private static final int ID_DELETE         = 6;
	private static final int ID_JOIN           = 7;
	
	/**
	 * Used as both the width and the height of each loop icon.
	 */
	private static final int IC_LOOP_SIZE      = 240;

	private static Context           ctx;
	private static Resources         resources;
	private static MyScrollView      scroll;
	private static LinearLayout      top;
	private static RelativeLayout    radioContainer;
	private static LinearLayout      loopsContainer;
	private static RelativeLayout    selectedColsContainer, unselectedColsWrapper, matrix;
	private static RelativeLayout    btnsWrapper;
	private static RelativeLayout    loopsRL;
	private static ViewButton        sectionSelBtn;
	private static RelativeLayout    sectionSelector;
	private static ViewButton        moreBtn;
	/**
	 * Toggled by fakeClickMoreBtn; true means the next toggle shows the loops panel. coldStart
	 * sets it false, and the toggle in loadUI then hides the panel and leaves it true.
	 */
	private static boolean           moreBtnIsUp;
	private static View              ruler;
	private static RelativeLayout.LayoutParams   rulerParams;
	
	/**
	 * Distance in pixels from either edge of the visible area at which setPosOfRuler scrolls.
	 */
	private static float             SCROLL_MARGIN = 100;
	
	/**
	 * presetName, trackPos and patternPos carry the pattern to save across the name dialog and the
	 * overwrite dialog, and are read back in onPosBtnPressed(String).
	 */
	private static String            presetName;
	private static int               trackPos, patternPos;
	
	private static ButtonGroup  groupUnselectedCols;
	private static ButtonGroup  groupActionSelector;

	private static final String PRESET_FORMAT_TO_IMPORT = "patterns";
	
	/**
	 * Set in onPickedPreset and read later by importPatternPreset when the user picks the target
	 * cell.
	 */
	private static boolean             importingGroove, importWithChords;

	private static int                 tgtQuaverCnt;
	
	/**
	 * Track indices shown as columns, kept ascending. Pressing a selected column removes its entry
	 * and pressing an unselected column adds one.
	 */
	private static ArrayList<Integer>  visibleCols;
	
	/**
	 * Used by makeUnselectedColumns as the number of tracks that can be listed. When visibleCols
	 * holds that many, the unselected row is hidden.
	 */
	private static final int N_DEFAULT_SELECTED = 6;
	
	/**
	 * Display label per track position, built in coldStart and used for both column selector rows.
	 */
	private static String[] trackNames;

	//=================================================================
	//  service
	//=================================================================	
	public static void onSave(int col, int id) {
		
		// Resolves the column to a track and the pattern id to its position, then asks for a
		// preset name, which comes back in onPosBtnPressed(String, String). In the free state, an
		// upgrade prompt opens instead.
		if (IAB.state != IabState.FREE) {
			
			trackPos = TracksMatrix.trackPosByCol(col);
			JSONArray patterns = JSONGateway.patterns(sectionPos, trackPos);
			patternPos = JSONGateway.findPosById(patterns, id);
			
			Globals.choosePresetName(thisFrag, 0);
		} else {
			Globals.askfor_upgrade(thisFrag, "This function is disabled in the free version. To save groups of bars you need to upgrade.");
		}
	}
	
	private static void updateColumns() {
		// If the last visible column was removed, buttons 0 to 2 of the unselected group are
		// pressed and every track is made visible again, so the matrix is never left empty.
		if (visibleCols.size() == 0) {
			groupUnselectedCols.setPressed(true, new int[] {0, 1, 2});
			initVisibleTracks();
		}
		recreate(visibleCols);
	}
	
	/**
	 * Uses the preset stored by onPickedPreset; row and col give the target cell in the matrix.
	 */
	public static void importAt(int row, int col) {
		importPatternPreset (preset, row, col);
	}

	/**
	 * With chords, the import starts at tick row * barTicks; for example, row 3 with 1920 ticks
	 * per bar starts at 5760. If the section's chords end before that tick, they are grown to
	 * reach it and the preset's chords are appended after them. Otherwise the preset's chords
	 * overwrite the existing ones from the start tick. Both branches then add a new pattern
	 * holding the preset's bars, and the master bars are regenerated from the chords before and
	 * after. Without chords, only the pattern is added.
	 */
	private static void importPatternPreset(JSONObject preset, int row, int col) {

		int trackPos = TracksMatrix.trackPosByCol(col);
		
		if (importWithChords) {
			
			JSONArray curChords = JSONGateway.get_chords(sectionPos);
			// Taken before any change so that regenMasterBarsOfSection can compare the old chords
			// with the final ones.
			JSONArray initChords = Json.deepCopy(curChords);
			int chordsLoopValue = JSONGateway.get_chords_ticks(curChords);
			int start = row * JSONGateway.barTicks();
			
			if (chordsLoopValue < start) {
				
				// if necessary, grow Chords.loop comprehensively
				curChords = JSONGateway.resizeChords(curChords, start);
				JSONGateway.set_chords(sectionPos, curChords);
				
				// paste the imported preset chords after the original ones
				JSONGateway.import_chords_preset(sectionPos, preset);
				
			} else {
				
				// overwrite existing chords within the range
				JSONArray newChords = JSONGateway.overwriteChords (curChords, JSONGateway.get_preset_chords(preset), start);
				JSONGateway.set_chords(sectionPos, newChords);
			}
			
			JSONArray finalChords = JSONGateway.get_chords(sectionPos);
			
			// The preset is deep-copied so the new pattern gets its own bars instead of sharing
			// the objects of the stored preset.
			JSONObject presetCopy = Json.deepCopy(preset);
			
			// create a new empty pattern in the section, insert the imported bars in it
			JSONObject pattern = JSONGateway.createNewPattern (sectionPos, trackPos, row);
			JSONArray barsCopy = JSONGateway.get_preset_bars(presetCopy);
			JSONGateway.set_pattern_bars(pattern, barsCopy);
			JSONGateway.add_pattern(sectionPos, trackPos, pattern);
			
			IntervalsAligner.regenMasterBarsOfSection(sectionPos, initChords, finalChords);
		}
		
		// import without chords
		else {	
			JSONObject presetCopy = Json.deepCopy(preset);
			
			// create a new pattern in the section, insert the imported bars in it
			JSONObject pattern = JSONGateway.createNewPattern (sectionPos, trackPos, row);
			JSONArray barsCopy = JSONGateway.get_preset_bars(presetCopy);
			JSONGateway.set_pattern_bars(pattern, barsCopy);
			JSONGateway.add_pattern(sectionPos, trackPos, pattern);
			
			// sync relevant bars of the Intervals
			if ( !importingGroove)
				IntervalsAligner.regenMasterBarsOfImportedPattern(sectionPos, trackPos, presetCopy, row);
		}
		
		// launch fragment: triggers recreation of the matrix
		Globals.launchFragmentTracks(sectionPos, visibleCols);
	}
	
	static void saveAsPatternWithChordsPreset(String presetName, int sectionPos, int trackPos, int patternPos) {

		// Builds a preset from the pattern's bars, the chords under the pattern and the song's
		// time signature. A new name is appended; an existing name is replaced in place at its
		// current position. The bars are then saved.
		JSONObject pattern = JSONGateway.get_final_pattern(sectionPos, trackPos, patternPos);
		JSONArray bars = JSONGateway.get_pattern_bars(pattern);
		JSONArray chords = JSONGateway.chordsOfPattern(sectionPos, trackPos, patternPos);
		JSONObject preset = Json.deepCopy(JSONGateway.make_preset(presetName, bars, JSONGateway.get_timesig_num(), JSONGateway.get_timesig_den(), chords));
		
		if (! JSONGateway.savedbars_exists(presetName))
			JSONGateway.add_patternPreset(Json.deepCopy(preset));
		else {
			JSONArray presets = JSONGateway.get_patterns_presets();
			int pos = JSONGateway.findPosByName(presets, presetName);
			JSONGateway.replaceElemByPos(presets, pos, preset);
		}

		Globals.saveBars(true);
	}
	
	private static void fakeClickMoreBtn() {

		// Shows the loops panel and rebuilds its icons when the flag is up, hides it otherwise,
		// then flips the flag. Press and release both call it.
		if (moreBtnIsUp) {
			loopsContainer.setVisibility(LinearLayout.VISIBLE);
			recreateCircles();
		}
		else
			loopsContainer.setVisibility(LinearLayout.GONE);
		moreBtnIsUp = ! moreBtnIsUp;
	}

	public static void recreate() {
		recreate(visibleCols);
	}
	
	private static void populateMatrix(ArrayList<Integer> visibleTracks) {
		
		// Clearing the matrix also removes the playback ruler, which is a child of the matrix, so
		// callers that need the ruler must create it again afterwards.
		matrix.removeAllViews();
		int nBars = JSONGateway.get_section_nBars(sectionPos);
		Crono.tic("create");
		TracksMatrix.create(matrix, scroll, topWidthPx, sectionPos, visibleTracks, nBars);
		Crono.toc("create");
	}
	
	public static void recreate(ArrayList<Integer> visibleTracks) {
		
		// The matrix is rebuilt first because both header rows read TracksMatrix.visibleTracks()
		// and trackPosByCol.
		populateMatrix(visibleTracks);
		recreateUnselectedCols();
		recreateSelectedCols();
	}
	
	private static void recreateUnselectedCols() {
		unselectedColsWrapper.removeAllViews();
		makeUnselectedColumns();
	}
	
	private static void recreateSelectedCols() {
		
		// Builds a one-row table with one button per visible column, each 1/N wide; with 4
		// columns, each takes 25%. A button id is its column index, which onButtonPressed uses to
		// remove that column. The loop icons are rebuilt at the end so they match the new columns.
		selectedColsContainer.removeAllViews();
		
		int N = TracksMatrix.visibleTracks().size(); 
		String[] txt = new String [N];
		for (int nn=0; nn<N; nn++) {
			int trackPos = TracksMatrix.trackPosByCol(nn);
			txt[nn] = trackNames[trackPos]; 
		}
		Dim rowDim = new Dim(Dim.Type.PERCENTAGE, 1f);
		Dim colDim = new Dim(Dim.Type.PERCENTAGE, 1f/N);
		Dim hPaddingDim = new Dim(Dim.Type.PX, 1);
		Dim vPaddingDim = new Dim(Dim.Type.PX, 2);
		
		float minScale = 0.8f, maxScale = 1.2f;
		ButtonGroup table = ButtonGroupFactory.table( (ButtonGroupClient)thisFrag, selectedColsContainer, GroupType.PUSH, ID_GROUP_SELECTED_COLS, 1, N, 
				rowDim, colDim, hPaddingDim, vPaddingDim, Align.CENTER_CENTER, .10f, .33f, .10f, .33f, txt, 
				Globals.COL_THEME_BRIGHT, minScale, maxScale, false);
		table.configureBackground();
		table.place();
		
		recreateCircles();
	}
	
	private static void recreateCircles() {

		// Places one loop icon per visible column, each 1/N of the width at x = col / N.
		// doLoopTrack writes each track's current loop state back and redraws its loop visuals, so
		// the matrix matches the icons.
		loopsRL.removeAllViews();

		int N = TracksMatrix.visibleTracks().size();
		float tgtWidth_pc = 1f / N;
		
		for (int col=0; col<N; col++) {
			
			int trackPos = TracksMatrix.trackPosByCol(col);
			boolean loopEnabled = JSONGateway.trackLoopEnabled (sectionPos, trackPos);
			MyImageView btn = new MyImageView(loopsRL, resLoopBtn(loopEnabled), IC_LOOP_SIZE, IC_LOOP_SIZE, Align.CENTER_CENTER, MyImageView.Scaling.ALL_VISIBLE_KEEP_RATIO, tgtWidth_pc, 1, col * tgtWidth_pc, 0, 0,0,0,0);

			setBehavior (btn, col, loopEnabled);
			doLoopTrack (col, loopEnabled);
			btn.setClickable(true);
			
			btn.setImageResource(R.drawable.selector_loop);
		}
	}
	
	private static void makeMoreBtn() {
		moreBtn.configureBtn((ButtonClient)thisFrag, ID_MORE, ViewButton.Type.PRESSABLE_AND_RELEASABLE);
		moreBtn.setBgDrawables( resources.getDrawable(R.drawable.ic_more_dw), resources.getDrawable(R.drawable.ic_more_up), resources.getDrawable(R.drawable.ic_more_dw), resources.getDrawable(R.drawable.ic_more_dw));
		moreBtn.syncBackground();	
	}

	private static void makeCentralBtns() {

		// With a screen height of 1920 px, the container is (int)(0.06 * 1920) = 115 px tall.
		float btns_ratioPx = 0.06f;   // 6% of screen height
		float btns_ratio_x = 0.40f;   // 40% of screen width
		int heightPx  = (int) (btns_ratioPx * Equalizer.screenHeightPx);
		RelativeLayout container = new RelativeLayout(ctx);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightPx);
		btnsWrapper.addView(container, params);

		Globals.make_group_push (btnsWrapper, (int) (btns_ratio_x * Equalizer.screenWidthPx), new String[] {"Import"}, (ButtonGroupClient)thisFrag, ID_GROUP_CENTRAL_BTNS);
	}
	
	private static void makeUnselectedColumns() {
		
		// Lists the names of tracks 0 to 5 that are not visible, in index order; jj counts the
		// slots filled. For example, visibleCols [0, 2, 5] gives the names of tracks 1, 3 and 4. A
		// button's id is its index in this list, and onPressedUnselectedColumn turns it back into
		// a track.
		if (visibleCols.size() == N_DEFAULT_SELECTED)
			unselectedColsWrapper.setVisibility(RelativeLayout.GONE);
		else {
			unselectedColsWrapper.setVisibility(RelativeLayout.VISIBLE);
			
			String[] txt = new String [N_DEFAULT_SELECTED - visibleCols.size()];
			
			for (int jj=0, nn=0; nn<N_DEFAULT_SELECTED; nn++) {
				if ( ! NumpiL.belongsTo(visibleCols, nn))
					txt[jj++] = trackNames[nn]; 
			}
			groupUnselectedCols = Globals.makeColumnsSelector(ctx, unselectedColsWrapper, topWidthDp, topHeightDp, txt, (ButtonGroupClient)thisFrag, ID_GROUP_UNSELECTED_COLS, N_DEFAULT_SELECTED);
		}
	}
	
	private static void makeBottomBtns() {
		
		String[] txt  = { "Insert / Move",   "Notes Editor", "Rhythm Editor", "Copy", "Save item", "Unlock", "Delete", "Join / Split" };

		// The height aims at 7% of the top area, capped at 10% and never below 37 dp. The
		// background inset is 10% of that height in pixels; for example, 100 px gives 10 px.
		// Pressing ID_MOVE at the end makes Insert / Move the starting action.
		float availWidthDp_target = topWidthDp;   // target - adaptive
		float availHeightDp_target = topHeightDp * 0.07f;
		float maxAvailHeightDp = topHeightDp * 0.1f;   // target threshold - adaptive
		float minAvailHeightDp = 37;     // absolute threshold
		
		groupActionSelector = ButtonGroupFactory.flexible ((ButtonGroupClient) thisFrag, radioContainer, GroupType.RADIO, ID_GROUP_BOTTOM, 
				availWidthDp_target, availHeightDp_target, maxAvailHeightDp, minAvailHeightDp, txt.length, 
				0.10f, 0.33f, 0.10f, 0.33f, txt, Color.WHITE, ActivityMain.tsdpMinMenu, ActivityMain.tsdpMaxMenu, false, false);
		int heightPx = (int) UtilsMeasures.dp2px(Math.max(minAvailHeightDp, availHeightDp_target), ctx);
		int x = (int) (heightPx * 0.1f); 
		groupActionSelector.configureBackground (new int[] {0, x, 2, 0});
		groupActionSelector.setTxtColors(Color.WHITE, Color.BLACK);
		groupActionSelector.place();
		groupActionSelector.fakePress(ID_MOVE, true);
	}
	
	protected static void setBehavior(MyImageView btn, final int col, final boolean loopEnabled) {
		// Each listener keeps its own copy of the loop flag, flips it on each click, then updates
		// the icon and stores the new state.
		class SmartListener implements View.OnClickListener {
			private MyImageView btn;
			private int col;
			private boolean enabled;
			
			SmartListener(MyImageView btn, int col, boolean enabled) {
				this.btn = btn;
				this.col = col;
				this.enabled = enabled;
			}
			public void onClick (View v) {
				enabled = ! enabled;
				syncLoopBtn(btn, enabled);
				doLoopTrack(col, enabled);
			}
		}
		btn.setOnClickListener(new SmartListener(btn, col, loopEnabled));
	}
	private static void syncLoopBtn(MyImageView btn, boolean loopEnabled) {
		btn.setImageResource(resLoopBtn(loopEnabled));
	}
	private static int resLoopBtn(boolean loopEnabled) {
		return loopEnabled ? R.drawable.ic_loop_dw : R.drawable.ic_loop_up; 
	}
	private static void doLoopTrack(int col, boolean loopEnabled) {
		// Maps the column to its track, stores the loop flag in the section and redraws that
		// column's loop visuals.
		int trackPos = TracksMatrix.trackPosByCol(col);
		JSONGateway.set_trackLoop_loopEnabled (sectionPos, trackPos, loopEnabled);
		TracksMatrix.recreateLoopVisuals(col);
	}
	
	public static void importPreset() {
		
		// Offers only presets whose time signature equals the song's; a 3/4 song lists only 3/4
		// presets. The chosen name returns through onPickedPreset. If none match, an
		// acknowledgement dialog opens instead of the picker.
		JSONArray allPresets = JSONGateway.get_patterns_presets();
		int tempoNum = JSONGateway.get_timesig_num();
		int tempoDen = JSONGateway.get_timesig_den();
		JSONArray presets = new JSONArray();
		for (int nn=0; nn<allPresets.length(); nn++) {
			JSONObject preset = JSONGateway.findByPos(allPresets, nn);
			if (JSONGateway.timesigNum(preset) == tempoNum && JSONGateway.timesigDen(preset) == tempoDen)
				presets.put(preset);
		}
		String[] presetNames = JSONGateway.get_preset_names(presets);
		if (presetNames.length > 0) {
			DialogPickerPreset dlg = new DialogPickerPreset ();
			Bundle args = new Bundle();
			args.putStringArray("txt", presetNames);
			dlg.setArguments(args);
			DialogPickerPreset.setClient((DialogPickerPreset.Client) thisFrag);
			dlg.show(thisFrag.getFragmentManager(), PRESET_FORMAT_TO_IMPORT);
		}
		else
			Globals.open_ack_dialog (thisFrag.getFragmentManager(), "There are no groups of bars that match the song's tempo.");
	}
	
	private static void initVisibleTracks() {
		// Makes every track, 0 to N_TRACKS - 1, visible.
		visibleCols = new ArrayList<Integer> ();
		for (int nn=0; nn<Globals.N_TRACKS; nn++)
			visibleCols.add(nn);
	}

	private static void createRuler(int barPos) {
		createRuler();
		setPosOfRuler(barPos);
	}
	private static void createRuler () {
		
		// The ruler is a yellow, full-width, 1 px view added to the matrix, so a matrix rebuild
		// removes it.
		ruler=new View(ctx);
		ruler.setBackgroundColor(Color.YELLOW);
		rulerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		matrix.addView(ruler, rulerParams);
	}
	
	private static void changeSection(int oldSectionPos) {
		
		// Moves the view to the master of the given section and rebuilds only the matrix; the
		// header rows stay. The title is built from the position that was passed in.
		sectionPos = JSONGateway.findPosOfMaster(JSONGateway.sections(), oldSectionPos);
		populateMatrix(visibleCols);
		syncSectionName(oldSectionPos);
	}
	
	private static void syncSectionName(int oldSectionPos) {
		String title = Globals.makeSectionTitle(oldSectionPos);
		sectionSelBtn.setText(title);
	}
	
	private static void setPosOfRuler(int barPos) {
		
		// The ruler's top is set to the snapped top of the bar. Scrolling happens whenever the bar
		// is within SCROLL_MARGIN of either edge of the visible area, even with no ruler, and
		// lands 100 px above the bar. For example, at scrollY 0 with a 800 px view and the bar at
		// 750, 800 - 750 = 50 < 100, so the view scrolls to 650.
		if (ruler != null) {
			rulerParams.topMargin = TracksMatrix.snappedTops[barPos]; 
			ruler.setLayoutParams(rulerParams); 
		}
		int scrollTop = scroll.getScrollY();
		int barTopPx = TracksMatrix.snappedTops[barPos];
		
		if ((scroll.getHeight() + scrollTop) - barTopPx < SCROLL_MARGIN  ||  barTopPx < scrollTop + SCROLL_MARGIN)
			scroll.setScrollY(barTopPx - 100);
	}

	private static void onPressedUnselectedColumn(int id) {
		// id is an index among hidden tracks. The loop walks track indices, counting hidden ones
		// until it reaches the id + 1th; ii - 1 is then that track. With visibleCols [0, 2, 5] and
		// id 1, it passes hidden tracks 1 and 3, stops with ii = 4 and adds 3.
		int nGaps = 0; 
		int ii = 0;
		while (nGaps < id + 1) {
			if ( ! NumpiL.belongsTo(visibleCols, ii))
				nGaps += 1;
			ii++; 
		}
		visibleCols.add(ii-1);
		// Sorting keeps the columns in track order, for example [0, 2, 3, 5].
		Collections.sort(visibleCols);
		updateColumns();	
	}
	
	
	//=================================================================
	//  fragment overriding
	//=================================================================	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The arguments choose the section and the visible columns. While playback runs, the
		// section being played replaces the argument, so the view opens on it.
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		if (args != null) {
			sectionPos = args.getInt("sectionPos");
			visibleCols = args.getIntegerArrayList("visibleTracks");
			onClickAction = ClickAction.MOVE;
		}
		
		if (Beater.isBeating())
			sectionPos = Beater.sectionPos;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Log.d("resume", "FragmentTracks.onCreateView()");
		// Stores the fragment and every view it uses in static fields, so the static helpers and
		// callbacks can reach them.
		View view =  inflater.inflate(R.layout.fragment_tracks, container, false);
		
		thisFrag = this;
		ctx = thisFrag.getActivity().getBaseContext();
		resources = getResources();
		matrix = (RelativeLayout) view.findViewById(R.id.matrix);
		unselectedColsWrapper = (RelativeLayout) view.findViewById(R.id.unselectedColsWrapper);
		selectedColsContainer = (RelativeLayout) view.findViewById(R.id.selectedColsContainer);
		scroll = (MyScrollView) view.findViewById(R.id.myscroll);
		top = (LinearLayout) view.findViewById(R.id.top);
		sectionSelector = (RelativeLayout) view.findViewById(R.id.sectionSelector);
		loopsRL = (RelativeLayout) view.findViewById(R.id.loopsRL);
		radioContainer = (RelativeLayout) view.findViewById(R.id.radioContainer);		
		loopsContainer = (LinearLayout) view.findViewById(R.id.loopsContainer);
		moreBtn = (ViewButton) view.findViewById(R.id.moreBtn);
		playBtn = (ViewButton) view.findViewById(R.id.playBtn);
		btnsWrapper = (RelativeLayout) view.findViewById(R.id.btnsWrapper);
		return view;
	}
	
	private void coldStart() {
		
		Log.d("resume", "FragmentTracks.coldStart() started.");
		// Track 0 is always labelled "Drums"; the other tracks get the primary name of their MIDI
		// program. When a primary name appears more than once, every track holding it switches to
		// its secondary name; for example, two tracks with the same primary name both get
		// secondary names. If playback is running, a ruler is added and the fragment registers
		// with Beater.
		moreBtnIsUp = false;
		coldStartExecuted = true;
		if (visibleCols == null)
			initVisibleTracks();
		
		// for each column, assign a smart label
		trackNames = new String[Globals.N_TRACKS];
		trackNames[0] = "Drums";
		int program;
		for (int nn=1; nn<Globals.N_TRACKS; nn++) {
			program = JSONGateway.trackInfoProgram(nn);
			trackNames[nn] = MidiPrograms.PRIMARY_NAMES[program];
		}
		for (int nn=1; nn<Globals.N_TRACKS; nn++) {
			ArrayList<Integer> f = Numpi.findEqualTo(trackNames, trackNames[nn]);
			if (f.size() > 1)
				for (int jj=0; jj<f.size(); jj++) {
					program = JSONGateway.trackInfoProgram(f.get(jj));
					trackNames[f.get(jj)] = MidiPrograms.SECONDARY_NAMES[program]; 	
				}
		}
		
		getSizes();
		if (Beater.isBeating()) {
			createRuler();
			Beater.checkIn((BeaterClient) thisFrag);
		}
	}
	
	@Override
	public void onButtonPressed(int id) {
		
		// Play starts playback, sets Beater up for the range, switches the matrix to the starting
		// section and places the ruler at the starting bar. changeSection runs before createRuler
		// because rebuilding the matrix would remove a ruler created earlier.
		if (id == ID_PLAY_BTN) {
			
			ActivityMain.onPressPlayBtn();
			Beater.checkInAndSetup(this, ActivityMain.songTicks, ActivityMain.toSection, ActivityMain.toBar);
			changeSection(ActivityMain.fromSection);
			createRuler(ActivityMain.fromBar);
			ActivityMain.playReals();
		}
		else if (id == ID_MORE) {
			fakeClickMoreBtn();
		}
		else if (id == ID_SECTION_SELECTOR)
			Globals.openSectionPicker(thisFrag);
	}

	@Override
	public void onButtonReleased(int id) {
		// Releasing play stops playback. The more button is press-and-release, so releasing it
		// toggles the panel again.
		if (id == ID_PLAY_BTN) {
			ActivityMain.onReleasePlayBtn();
		}
		else if (id == ID_MORE) {
			fakeClickMoreBtn();
		}
	}
	
	@Override
	public void assignBackground(View view, int id) {
		// Picks the drawable set for the play button and the section selector; other ids keep
		// their default.
		if (id == ID_PLAY_BTN)          ((ViewButton)view).setBgDrawables(Globals.drawables_playBtn());		
		else if (id == ID_SECTION_SELECTOR) ((ViewButton)view).setBgDrawables(Globals.drawables_sectionSelector());		
	}

	@Override
	public void onPosBtnPressed(String tag, String txt) {
		
		// check if save_bar name exists
		if (! JSONGateway.savedbars_exists(txt))
			saveAsPatternWithChordsPreset (txt, sectionPos, trackPos, patternPos);
		else {
			
			FragmentTracks.presetName = txt;
			DialogAskPermission dlg = new DialogAskPermission();
			dlg.setMsg("A group of bars with this name already exists! Do you want to overwrite it?");
			dlg.setPosLab("Yes");
			dlg.setNegLab("No");
			dlg.setTargetFragment(thisFrag, 0);
			dlg.show(thisFrag.getFragmentManager(), "");		
		}
	}
	@Override
	public void onNegBtnPressed(String tag) {}
	

	@Override
	public void onButtonPressed(int groupId, int id) {
		
		if (groupId == ID_GROUP_BOTTOM) {

			// Any pending copy is cleared before the action changes, then the matrix is resynced
			// to the new action.
			TracksMatrix.voidCopy();
			
			switch (id) {
				case ID_MOVE:      onClickAction = ClickAction.MOVE; break;
				case ID_EDIT_NOTES: onClickAction = ClickAction.EDIT_NOTES; break; 
				case ID_EDIT_RHY:  onClickAction = ClickAction.EDIT_RHY; break;
				case ID_COPY: 	   onClickAction = ClickAction.COPY; break;
				case ID_SAVE: 	   onClickAction = ClickAction.SAVE_PRESET; break;
				case ID_UNLOCK: 	   onClickAction = ClickAction.UNLOCK; break;
				case ID_DELETE: 	   onClickAction = ClickAction.DELETE; break;
				case ID_JOIN: 	   onClickAction = ClickAction.JOIN; break;
			}
			
			TracksMatrix.syncToAction();
		}

		else if (groupId == ID_GROUP_UNSELECTED_COLS)
			onPressedUnselectedColumn(id);
			
		else if (groupId == ID_GROUP_SELECTED_COLS) {
			
			// id is a column index, so remove(int) removes by position, not by value.
			visibleCols.remove(id);
			updateColumns();
		}
		
		else if (groupId == ID_GROUP_CENTRAL_BTNS) {
			
			switch (id) {
				
				case ID_IMPORT_BARS:
					// Playback is stopped before the picker opens, and Insert / Move is forced so
					// the next matrix tap is handled as an import placement.
					if (Beater.isBeating()) {
						ActivityMain.onReleasePlayBtn();
						PlayBtn.fakeRelease();
					}
					groupActionSelector.getButton(ID_MOVE).fakePress(true);
					importPreset();
					break;
			}
		}
	}
	@Override
	public void onButtonReleased(int groupId, int id) {
		// Releasing an unselected column button rebuilds the columns a second time, after the
		// rebuild on press.
		if (groupId == ID_GROUP_UNSELECTED_COLS)
			updateColumns();
	}
	@Override
	public void assignBackground(int groupId, int id, View btn) {
		// Bottom buttons up to ID_SAVE use the normal radio look and the rest use the red one.
		if (groupId == ID_GROUP_BOTTOM) {
			if (id <= ID_SAVE)
				((ViewButton)btn).setBgDrawables(Globals.drawables_inPageRadio());		
			else
				((ViewButton)btn).setBgDrawables(Globals.drawables_inPageRadio_red());
		}
		else if (groupId == ID_GROUP_UNSELECTED_COLS)
			((ViewButton)btn).setBgDrawables(Globals.drawables_columnsUnselected());		
		else if (groupId == ID_GROUP_SELECTED_COLS)
			((ViewButton)btn).setBgDrawables(Globals.drawables_columnsSelected());	
		else if (groupId == ID_GROUP_CENTRAL_BTNS && id == 0)
			((ViewButton)btn).setBgDrawables(Globals.drawables_centralBtns());	
	}


	@Override
	public void onPicked(int selected, String str) {
		
		// trying to leave master sections only
		int [] masterPositions = JSONGateway.findMasterSections();   // positions of master sections
		// The picker lists only master sections, so its index is mapped through
		// findMasterSections. Playback stops only when the user switches away from the section
		// being played.
		int sectionPos = masterPositions[selected]; 
		if (Beater.isBeating() && sectionPos != FragmentTracks.sectionPos)
			ActivityMain.onReleasePlayBtn();
		Globals.superLaunch_FragmentTracks(sectionPos);
	}

	@Override
	public void onPickedPreset(String presetName, boolean importWithChordsTemp) {
		
		// Stores the preset for importAt. Drum presets never import chords, whatever the dialog's
		// choice. TracksMatrix is told how many bars the import spans.
		preset = JSONGateway.get_pattern_preset(presetName);
		importingGroove = Globals.isDrums(preset);
		importWithChords = importWithChordsTemp && ! importingGroove;
		int nBars = JSONGateway.get_preset_bars(preset).length();
		TracksMatrix.onImport(nBars, importingGroove);		
	}
	private static JSONObject preset;

	@Override
	public void onPosBtnPressed(String tag) {
		// The "upgrade" tag starts the purchase flow. Any other tag is the overwrite confirmation,
		// which saves with the values stored by onSave and onPosBtnPressed(String, String).
		if (tag.equals("upgrade"))
			IAB.purchaseFlow();
		else
			saveAsPatternWithChordsPreset (FragmentTracks.presetName, FragmentTracks.sectionPos, FragmentTracks.trackPos, FragmentTracks.patternPos);
	}
	
	
	//================================================================= 
	//    CYCLE   --  life cycle of the fragment
	//=================================================================
	private static boolean coldStartExecuted;
	@Override
	public void onResume() {
		// coldStart runs on every resume, so track labels and the Beater registration are
		// refreshed each time.
		super.onResume();
		Log.d("resume", "FragmentTracks.onResume():  coldStartExecuted = " + Boolean.toString(coldStartExecuted));
		
		coldStart();
	}
	
	@Override
	protected void loadUI() {
		// The title is set from the incoming position before sectionPos is replaced by its master.
		// The final fakeClickMoreBtn hides the loops panel.
		sectionSelBtn = Globals.makeSectionSelectorBtn(ctx, sectionSelector, .4f, (ButtonClient)thisFrag, 0, ActivityMain.tspx);
		syncSectionName(sectionPos);
		
		// trying to leave master sections only
		sectionPos = JSONGateway.findPosOfMaster(JSONGateway.sections(), sectionPos);
		recreate();
		Globals.makePlayBtn (playBtn, ID_PLAY_BTN, (ButtonClient)thisFrag);
		makeCentralBtns();
		makeBottomBtns();
		makeMoreBtn();
		fakeClickMoreBtn();
	}

	
	//=================================================================
	//  BEATER CLIENT
	//=================================================================
	@Override
	public void onPlayerStart() {
		// Playback starts from the section and bar stored in ActivityMain.
		Beater.start(ActivityMain.fromSection, ActivityMain.fromBar);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// When playback ends, the ruler is taken off the matrix.
		matrix.removeView(ruler);
	}

	@Override
	public void onQuaver(int quaverCnt, int choordsLoopQuaverCnt) {
		Log.d("beater", "onQuaver(" + Integer.toString(quaverCnt) + ")");
	}

	@Override
	public void onBar(int barPos, int choordsLoopQuaverCnt) {
		Log.d("beater", "onBar(" + Integer.toString(barPos) + ")");
		// Each new bar moves the ruler and may scroll to keep it in view.
		setPosOfRuler(barPos);
	}

	@Override
	public void onSection(int sectionPos) {
		Log.d("beater", "onSection(" + Integer.toString(sectionPos) + ")");
		// Switching sections rebuilds the matrix, which removes the ruler, so a new one is placed
		// at bar 0.
		changeSection(sectionPos);
		createRuler(0);
	}


	@Override
	public void onLast() {
		// see: onCompletion()
	}

}
