/*
 * Lists saved presets, either pattern presets or chord presets depending on `which` from the
 * fragment arguments, as rows showing the name, the whole-bar count and, for patterns, the time
 * signature, and lets the user select one row and remove it. The UI is built only after layout:
 * onCreateView binds views and registers a one-shot pre-draw listener that records the size of
 * `top` and then calls loadUI to clear the selection, measure, fill the list and build the Remove
 * menu. Rows report checks through elemHasChecked and elemHasUnchecked, which keep at most one row
 * checked in selectedIx (-1 for none) and enable the menu only when a row is selected. The rename
 * callback names the preset set by setPresetToModify and saves.
 */
package com.symebex.musicmakerstudio2;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.HeightSolver;
import com.symebex.buttons.ViewButton;
import com.symebex.mms.DialogInputString;
import com.symebex.mms.JSONGateway;
import com.symebex.utils.UtilsMeasures;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentLib extends Fragment implements DialogInputString.DialogInputStringClient, ButtonGroupClient{

	//custom
	private static final float WIDTH_SHARE = 0.11111111f;
	/**
	 * Id of the Remove menu group, matched in assignBackground.
	 */
	private static final int ID_MENU_ONLIST_ACTIONS = 0;
	
	//fragment 
	public static Fragment thisFrag;
		
	//data 
	private static LinearLayout top;
	private static RelativeLayout header;
	private static RelativeLayout onListActionsContainer;
	/**
	 * Chooses the preset kind: ActivityMain.ID_SAVED_PATTERNS for patterns, anything else for
	 * chords.
	 */
	public static int which;
	private static ButtonGroup menuOnListActions;    
	/**
	 * Preset targeted by the rename dialog.
	 */
	private static int presetPos;
	
	//input 
	public static int elemHeight;
	private static float topHeight;
	private static float topWidthDp;
	private static float topWidthPx;
	private static float topHeightDp;
	private static LinearLayout.LayoutParams elemParams;
	private static LinearLayout list;
	/**
	 * Preset rows in list order; the header row is kept out of it, so an index here equals the
	 * preset position.
	 */
	private static ArrayList<ElementLib> elemList;
	private static Context ctx;
	private static float tspx;
	
	// selection 
	public static int selectedIx;

	//------------------------------------------
	// SIZES
	//------------------------------------------
	private static void listenToSizeChanges(){
		ViewTreeObserver vto = top.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				public boolean onPreDraw() {
					
					//get sizes
					FragmentLib.top.getViewTreeObserver().removeOnPreDrawListener(this);
					FragmentLib.topHeight = FragmentLib.top.getHeight();
					FragmentLib.topWidthPx = FragmentLib.top.getWidth();
					FragmentLib.topWidthDp = UtilsMeasures.px2dp(FragmentLib.topWidthPx, ctx);
					FragmentLib.topHeightDp = UtilsMeasures.px2dp(FragmentLib.topHeight, ctx);
					
					// Runs only once the sizes above are known, because measure and the menu
					// depend on them.
					loadUI();
					
					return true;
				}
			});
		}
	}
	
	//------------------------------------------
	// INPUT
	//------------------------------------------
	private static void measure(){
		// Row height comes from the scale solver and is raised to at least
		// Globals.MIN_ELEMENT_HEIGHT_DP.
		elemHeight = HeightSolver.solve_by_scale(1f, 0.4f, 0.4f, ctx);
		elemHeight = (int) Math.max(UtilsMeasures.dp2px(Globals.MIN_ELEMENT_HEIGHT_DP, ctx), elemHeight);
		int w = (int) topWidthPx;
		// Text is fitted to the full width and a fifth of the row height, using "M" as the sample
		// glyph.
		int h = (int) (elemHeight * 0.19999999f);
		tspx = UtilsMeasures.autoFitTextSize_px(w, h, "M");
		elemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, elemHeight);
	}
	
	//------------------------------------------
	// UI
	//------------------------------------------
	private static void loadUI(){
		voidSelection();
		measure();
		populate();
		makeMenu_onListActions();
	}
	
	//--------------
	//edit adapter
	//--------------
	private static void makeHeader(){
		ElementLib elem;
		// The header row has position -1 and no name; only pattern lists get the time signature
		// column title.
		if(which == ActivityMain.ID_SAVED_PATTERNS) elem = new ElementLib(ActivityMain.thisActivity, tspx-1, -1, null, "N. bars", "Time sig.");
		else elem = new ElementLib(ActivityMain.thisActivity, tspx-1, -1, null, "N. bars", "");
		list.addView(elem, elemParams);
	}
	
	//--------------
	//edit adapter
	//--------------
	private static void makeMenu_onListActions(){
	    String[] texts = new String[] {"Remove"};
	    menuOnListActions = Globals.makeMenu_onListActions(	onListActionsContainer, topWidthDp, topHeightDp, 
	    													texts, (ButtonGroupClient) thisFrag, ID_MENU_ONLIST_ACTIONS);
	}
	
	//------------------------------------------
	// LIST INTERACTION
	//------------------------------------------
	public static ElementLib addElement(int pos, String name, int ticks, int barTicks, String time){
    	// Ticks become whole bars of barTicks (the preset's own bar for bar presets, the song's for
    	// chord presets) by integer division, so partial bars are dropped; barTicks must be nonzero.
    	ElementLib elem = new ElementLib(ActivityMain.thisActivity, tspx, pos, name, Integer.toString(ticks/barTicks), time);
    	list.addView(elem, elemParams);
    	elemList.add(elem);
    	return elem;
	}
	
	public static void synchScroll(){
		list.removeAllViews();
		populate();
	}
	
    //--------------------------------
    //populate adapter
    //--------------------------------
	private static void populate(){
		
		// Rebuilt on every populate, so selectedIx must be cleared alongside it, as removePreset
		// does.
		elemList = new ArrayList<ElementLib>();
        JSONArray presetList;
    	String name, time;
    	int value, barTicks;
    	int presetNum;
    	
        if(which == ActivityMain.ID_SAVED_PATTERNS) presetList = JSONGateway.get_patterns_presets();
        else presetList = JSONGateway.get_chords_presets();
		presetNum = presetList.length();
		
		// The header goes in first so that it sits above the rows.
		makeHeader();
		for(int nn=0; nn<presetNum; ++nn){
			JSONObject preset = JSONGateway.findByPos(presetList, nn);
			name = JSONGateway.get_preset_name(preset);
			if(which == ActivityMain.ID_SAVED_PATTERNS){
				value = JSONGateway.measure_pattern_preset_ticks(preset);
				barTicks = JSONGateway.barTicks(preset);
				time = Integer.toString(JSONGateway.timesigNum(preset)) + "/" + Integer.toString(JSONGateway.timesigDen(preset));
			}
			else{
				value = JSONGateway.get_chords_ticks(JSONGateway.get_preset_chords(preset));
				barTicks = JSONGateway.barTicks();
				time = "";
			}
			
			// For example, 3072 ticks with 768 ticks per bar shows "4".
			addElement(nn, name, value, barTicks, time);
		}
	}
	
	//SELECTION
	public static void elemHasChecked(int pos){
		// The previously checked row is unchecked so that only one stays checked; checking the
		// same row again leaves it as it is.
		if(selectedIx >= 0 && selectedIx != pos) elemList.get(selectedIx).uncheck();
		selectedIx = pos;
		synchBtns();
	}
	
	public static void elemHasUnchecked(){
		voidSelection();
		synchBtns();
	}
	
	//--------------------------------
	//remove preset
	//--------------------------------
	//1. remove the preset and save
	//2. voidSelection
	//3. re-populate the list of elements
	//4. disable buttons
	private static void removePreset(){
		// Removes the preset at selectedIx; the menu is disabled while selectedIx is -1, which
		// keeps this from running without a selection.
		if(which == ActivityMain.ID_SAVED_PATTERNS){
			JSONGateway.remove_pattern_preset(selectedIx);
			Globals.saveBars(false);
		} else{
			JSONGateway.remove_chords_preset(selectedIx);
			Globals.saveChords(false);
		}
		// The selection is cleared before the list is rebuilt, and the buttons are synced after,
		// which disables Remove.
		voidSelection();
		synchScroll();
		synchBtns();
	}
	
	private static void synchBtns(){
		if(selectedIx >= 0) menuOnListActions.setAllEnabled(true);
		else menuOnListActions.setAllEnabled(false);
	}
	
	private static void voidSelection(){
		selectedIx = -1;
	}
	
	//--------------------------------
	//edit
	//--------------------------------
	public static void setPresetToModify(int presetPos){
		FragmentLib.presetPos = presetPos;
	}
	
	//fragments		
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Bundle bundle = this.getArguments();
	    // The arguments must contain "which"; populate reads it to pick the preset list.
	    which = bundle.getInt("which");
	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	    
	    // Inflate the layout for this fragment
	    View v = inflater.inflate(R.layout.fragment_lib, container, false);
	      
	    //start
	    thisFrag = this;
	    ctx = thisFrag.getActivity().getBaseContext();						    
	    
	    //load UI
	    list = (LinearLayout) v.findViewById(R.id.list);
	    top = (LinearLayout) v.findViewById(R.id.top);
	    onListActionsContainer = (RelativeLayout) v.findViewById(R.id.onListActionsContainer);
	    header = (RelativeLayout) v.findViewById(R.id.header);
	    // The UI is not built here: the listener builds it once the layout has a size.
	    listenToSizeChanges();
		
	    return v;
	}
	
	//--------------------------------
	//rename dialog client
	//--------------------------------
	@Override public void onPosBtnPressed(String tag, String text) {
		if(which == ActivityMain.ID_SAVED_PATTERNS){
			// Writes the new name into the preset at presetPos, saves, and rebuilds the list so
			// the row shows it.
			JSONGateway.set_name(JSONGateway.get_pattern_preset(presetPos), text);
			Globals.saveBars(true);
		} else {
			JSONGateway.set_name(JSONGateway.get_chords_preset(presetPos), text);
			Globals.saveChords(true);
		}
		synchScroll();
	}
	@Override public void onNegBtnPressed(String tag) {}
	
	//--------------------------------
	// menu_onListActions buttons client
	//--------------------------------
	@Override public void onButtonPressed(int groupId, int btnId) {
		// The menu holds only the Remove button, so any press removes the selected preset.
		removePreset();
	}
	@Override public void onButtonReleased(int groupId, int btnId) {}
	
	//--------------------------------
	// menu_onListActions buttons client
	//--------------------------------
	@Override public void assignBackground(int groupId, int buttonId, View button) {
		if(groupId == ID_MENU_ONLIST_ACTIONS) ((ViewButton) button).setBgDrawables(Globals.drawables_centralBtns());
	}
}
