/*
 * Shows one song section's chords in two linked views: a grid of buttons in which each chord spans
 * as many tab columns as it has quavers, wrapping onto new rows, and a staff drawing built from
 * the controller's progression. All state is static: onCreate builds the controller, onCreateView
 * binds the layout views, and loadUI builds the buttons and fills both views through
 * syncSectionName and synchScroll. During playback, highlight marks a chord's buttons and staff
 * symbol, releases the chord marked before and scrolls both scroll views toward it.
 * precChordPosMod holds the last marked chord, with -1 meaning none. Dialog callbacks import
 * chords, save a preset or start a purchase.
 */
package com.symebex.musicmakerstudio2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.ButtonGroupFactory;
import com.symebex.buttons.Dim;
import com.symebex.buttons.Equalizer;
import com.symebex.buttons.GroupType;
import com.symebex.buttons.HeightSolver;
import com.symebex.buttons.PlacementSpecs;
import com.symebex.buttons.Placer;
import com.symebex.buttons.ViewButton;
import com.symebex.interfaces.DialogClientTwoBtns;
import com.symebex.mms.BarHeader;
import com.symebex.mms.Beater;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.PlayBtn;
import com.symebex.music.Progression;
import com.symebex.utils.Align;
import com.symebex.utils.Numpi;
import com.symebex.utils.UtilsMeasures;

import java.util.ArrayList;

public class FragmentChords extends FragmentWithElems implements DialogPickerVertical.Client, DialogClientTwoBtns{
	
	//visual
	private final static int SCROLLBAR_COLOR = Color.parseColor("#dbb770"); 
	/**
	 * Used as both the top and the bottom padding when the bar header's height is worked out from
	 * its text size.
	 */
	private final static float BAR_HEADER_PAD_V = 0.4f;

	//------------------------
	private static ArrayList<ViewButton> chordViews;
	/**
	 * Row y of each chord's first button, indexed by chord position; highlight scrolls the grid to
	 * this value.
	 */
	private static ArrayList<Integer> chordViewsY;    
    /**
     * For each chord position, every button it occupies; a chord that wraps past the row end owns
     * more than one.
     */
    static ArrayList<ArrayList<ViewButton>> viewsOfChordPosMod;    
	private static String[] chordNames;
	/**
	 * Chord marked by the previous highlight call, or -1 when nothing is marked.
	 */
	private static int precChordPosMod;
	
	private static RelativeLayout sectionSelector;
	private static RelativeLayout progressionContainer;
	
	//------------------------
	private static Context ctx;
	private static ControllerChords controller;
	private static ScrollView scroll;
	private static HorizontalScrollView scrollH;
	/**
	 * Width in px of the strip on the left; the tab columns and the bar header both start after
	 * it.
	 */
	private static final int SCROLLBAR_WIDTH = 80;
	private static RelativeLayout upperWrapper;
	private static RelativeLayout playGroupWrapper;
	/**
	 * True from onCreateView until the next onResume, so that resume skips redrawing a staff that
	 * loadUI is about to build.
	 */
	private static boolean executedOnCreateView;
	private static RelativeLayout list;
	private static ChordProgressionView progressionView;
	private static BarHeader barHeader;
	private static Progression progression;
	/**
	 * 20% of the screen width, computed once when the class loads; the vertical autoscroll uses
	 * the same margin.
	 */
	private static float SCROLL_H_MARGIN = Equalizer.screenWidthPx * 0.2f;
	private static ViewButton sectionSelBtn;
	
	//fragments			
    public FragmentChords() {
    }
    
	//------------------------
	//private static methods
	//------------------------
	//GRAPHICS   
    
	private static void showProgressionOnStaff(){
		// The progression is rebuilt from the controller first, so the staff shows current data.
		syncProgression();
		final int LINE_WIDTH_DP = 13; 
		final int WIDTH = (int) Equalizer.screenWidthPx;
		progressionView = new ChordProgressionView(ctx, LINE_WIDTH_DP, WIDTH, controller);
		int nEls = 0;
		// With no progression the staff is sized for zero elements.
		if(progression != null) nEls = progression.size();
		// Holds the width and height the staff needs for nEls chords; these become the layout size
		// in its container.
		int[] xy = progressionView.measureSizesXY(nEls);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(xy[0], xy[1]);
		progressionContainer.addView(progressionView, lp); 
		progressionView.showProgression(progression);
    }
    

	private static void syncProgression() {
		progression = controller.makeProgression();
	}


	private static void makeCentralBtns(){
		int HEIGHT = (int) (0.06f * Equalizer.screenHeightPx);
	    RelativeLayout group = new RelativeLayout(ctx);
    	RelativeLayout.LayoutParams glp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEIGHT);
    	group.setBackgroundColor(Globals.MENU_BG);
    	upperWrapper.addView(group, glp);
	    final int W = (int) Equalizer.screenWidthPx;
		String[] btns_txt = new String[]{"Add", "Import", "Save"};
		// Three push buttons under ID_GROUP_CENTRAL whose presses go to the controller.
		Globals.make_group_push(group, W, btns_txt, controller, ControllerChords.ID_GROUP_CENTRAL);
	}
    
    private static void makeBottomBtns(){
    	//create group
    	String[] topLbls = new String[]{"only chords", "Play"};
    	// Button 0 is the only-chords toggle and button 1 is the play button.
    	groupBottom = makePlayGroup(playGroupWrapper, topLbls, controller);   
    	
    	//set checkbox initial state
    	checkbox = groupBottom.getButton(0);
    	// Needs checkbox assigned just above.
    	syncToSession();
    	
    	//play button
    	PlayBtn.checkIn(groupBottom.getButton(1), controller);
    }
    
    private static void syncToSession(){
    	// The text and the pressed state both follow SessionChords.cbOnlyChords: pressed reads
    	// "Song", released reads "Only chords".
    	if(SessionChords.cbOnlyChords) checkbox.setText("Song");
    	else checkbox.setText("Only chords");
    	checkbox.setPressedState(SessionChords.cbOnlyChords);
    }
    
	private static void makeBarHeader() {
		float minTspx = UtilsMeasures.dp2px(10f, ctx);
		// Text size is never below 10 dp.
		float tspx = Math.max(minTspx, Equalizer.tspx(0.5f, ctx));
		int h = (int) HeightSolver.tspx_2_px(tspx, BAR_HEADER_PAD_V, BAR_HEADER_PAD_V);
		// The header is narrowed by the strip width and shifted right by it, so it lines up with
		// the tab columns in populate.
		int w = (int) (Equalizer.screenWidthPx - SCROLLBAR_WIDTH);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        lp.leftMargin = SCROLLBAR_WIDTH;
        barHeader.setLayoutParams(lp);
        barHeader.setTspx(tspx);
	}
	
    static ButtonGroup makePlayGroup(RelativeLayout container, String[] txt,  ButtonGroupClient client) {
        int h = (int) (Equalizer.screenHeightPx * 0.06f);
        // Each button gets an equal share of 3/5 of the screen width, truncated to int: on a 1080
        // px screen with two labels, 648 / 2 = 324 px.
        float w = (int) (Equalizer.screenWidthPx * 3f/5f / txt.length);
        Dim hght = new Dim(Dim.Type.PX, h);
        Dim wdth = new Dim(Dim.Type.PX, w);
        Dim mrgH = new Dim(Dim.Type.PX, 1f);
        Dim mrgV = new Dim(Dim.Type.PX, 1f);
        float w1 = (w-h)/w;
        // One row with one column per label.
        ButtonGroup group = ButtonGroupFactory.table(	client, container, GroupType.MULTIPLE_CHOICES, ControllerChords.ID_GROUP_PLAY, 
        												1, txt.length, hght, wdth, mrgH, mrgV, Align.CENTER_CENTER,
        												0.1f, 0.3f, 0.1f, 0.3f, txt, Globals.ALMOST_BLACK, 
        												1f, 1f, false);
        group.getButton(0).setTxtColor(Globals.COL_THEME_BRIGHT_2);
        group.getButton(0).configureBackground(new int[] {5, 5, 0, 5});
        group.getButton(1).configureBackground(new int[] {0, 5, 5, 5});
        // Called after the colours and backgrounds are set.
        group.place();
        return group;
    }

    //------------------------
	//populate lists
	//------------------------
	public static void synchScroll(){
		// Both containers are emptied first, or populate and the staff would add a second copy.
		list.removeAllViews();
		progressionContainer.removeAllViews();
		populate();
		showProgressionOnStaff();
	}
	
	private static void populate(){
		//init data
		controller.updateViewData();
    	chordNames = controller.chordNames;
    	int[] chordQuavers = controller.chordQuavers;
    	Placer placer = new Placer(list);
    	
    	//init position pointers
    	int x;
    	
		//init sizes
    	final int y_step = (int) (elemHeight * 0.8f);
    	float ww = Equalizer.screenWidthPx - SCROLLBAR_WIDTH;
    	final int tabNum = JSONGateway.cromePerBar();
    	// Integer division: 1000 px across 8 tabs gives 125 px per tab.
    	final int tabWidth = (int) (ww / tabNum);
    	// X of each tab column, read below as tabPos[ix].
    	int[] tabPos = Numpi.range(SCROLLBAR_WIDTH, tabNum, tabWidth);
 	  	PlacementSpecs pp;
 		
 		//vars
 	    ViewButton elem;
 	    String labelStr;
 	    // ix (next free column) and y (current row) carry across chords, so each chord starts
 	    // where the previous one ended.
 	    int todoQuavers, quaversFitting, ix = 0, y = 0;
 	    
 	    viewsOfChordPosMod = new ArrayList<ArrayList<ViewButton>>();
 	    chordViews = new ArrayList<ViewButton>();
 	    chordViewsY = new ArrayList<Integer>();
	    for(int nn=0; nn<chordNames.length; ++nn){
	    	//make the list of elements referring to this chord
	 	    ArrayList<ViewButton> list = new ArrayList<ViewButton>();
	 	     
	    	//make all elements necessary for this chord
	    	todoQuavers = chordQuavers[nn];
	    	// One entry per chord: the row where it starts, which highlight scrolls to.
	    	chordViewsY.add(y);
	        // Splits the chord into pieces that each fit the current row. With 8 tabs, ix = 6 and
	        // 5 quavers: a 2-column piece at columns 6-7, then the row wraps and a 3-column piece
	        // sits at columns 0-2. A chord of zero quavers gets no button but still gets its
	        // entries in chordViewsY and viewsOfChordPosMod (an empty list).
	        while(todoQuavers > 0){
	        	//find number of elements necessary for the chord
	        	quaversFitting = todoQuavers;
	        	if(ix+todoQuavers > tabNum) quaversFitting = tabNum - ix;
		        
		        //make button
		        labelStr = chordNames[nn];
		        // Every piece gets the same name and button id, so touching any piece reports the
		        // same chord.
		        elem =  makeChordBtn(nn, labelStr, controller.chordValuesStr[nn]);	        
		        
		        //coord
	    		x = tabPos[ix]; 
	    		
	    		//draw element
	    		pp = new PlacementSpecs(elem); 
			    pp.setPosition(x, y);
			    pp.setSizes(tabWidth*quaversFitting, y_step);
			    placer.registerPlacement(pp);

			    //register this element in the list of elements per chord
			    list.add(elem);
			    
			    //register the element
		        chordViews.add(elem);
			    
			    //advance position
			    todoQuavers -= quaversFitting;
			    ix += quaversFitting;
			    
			    // Filling the last column wraps to column 0 on the next row.
			    if(ix == tabNum){ 
				   ix = 0;
				   y += y_step;
			    }
	        }
	        // Appended in chord order, so the list index equals the chord position that highlight
	        // uses.
	        viewsOfChordPosMod.add(list);
	    }
	}
	
	static void makeScrollBar(){
		View bar = new View(ctx);
		// The bar has a fixed height of 100 px.
		ViewGroup.LayoutParams pp = new ViewGroup.LayoutParams(SCROLLBAR_WIDTH, 100);
		bar.setBackgroundColor(SCROLLBAR_COLOR);
		scroll.addView(bar, pp);
	}
    
	//------------------------
	//highlighters
	//------------------------
    static void highlightAllViewsOfChord(int chordPosMod){
    	// There is no bounds check; chordPosMod must be below the number of chords.
    	for(ViewButton e : viewsOfChordPosMod.get(chordPosMod)) e.setPressedState(true);
    }
    
    static void removeCurrentHighlight(){
    	releaseAllViewsOfChord(precChordPosMod);
    	// Reset so that the next highlight does not release this chord again.
    	precChordPosMod = -1;
    }
    
    private static void releaseAllViewsOfChord(int chordPosMod){
    	// Guards against an index left over from a longer chord list; in this class it is only
    	// reached when precChordPosMod is at least 0.
    	if(chordPosMod < viewsOfChordPosMod.size())
    		for(ViewButton e : viewsOfChordPosMod.get(chordPosMod)) 
    			e.setPressedState(false);
    }
    
    static void releaseAllViews(){
    	for(ViewButton e : chordViews) e.setPressedState(false);
    }
	
    static void highlight(final int chordPosMod){
		// View changes must run on the UI thread, so all the work, including reading and writing
		// precChordPosMod, is posted there.
		ActivityMain.thisActivity.runOnUiThread(new Runnable(){@Override public void run() {

			//highlight all buttons of the chord
			highlightAllViewsOfChord(chordPosMod);
			
			//highlight chord
			progressionView.highlight(chordPosMod);
			
			//release previous highlight
			//-----------------------------------------------------
		
			if(precChordPosMod >= 0)
				if(precChordPosMod != chordPosMod) removeCurrentHighlight();
		
			//autoscroll horizontal
			int scrollx = scrollH.getScrollX();
			// Scrolls when the chord is within SCROLL_H_MARGIN of either visible edge. Screen
			// 1000, margin 200, scrollX 0, x 850: 0 + 1000 - 850 = 150 < 200, so the view scrolls
			// to 750, which puts the chord 100 px from the left edge.
			int xOfLineStart = (int) progressionView.calcXOfPivotU(chordPosMod);
			if(scrollx + Equalizer.screenWidthPx - xOfLineStart < SCROLL_H_MARGIN ||
			   xOfLineStart < scrollx + SCROLL_H_MARGIN){
				   scrollH.setScrollX(xOfLineStart-100);
			}
		
			//autoscroll vertical
			int scrolly = scroll.getScrollY();
			int yOfDef = chordViewsY.get(chordPosMod);
			// The same test as the horizontal one, using the scroll view's height and the chord's
			// row y.
			if(scroll.getHeight() + scrolly - yOfDef < SCROLL_H_MARGIN ||
		   	   yOfDef < scrolly + SCROLL_H_MARGIN){
				   scroll.setScrollY(yOfDef-100);
			}
			
			//register position
			precChordPosMod = chordPosMod;				
			//-----------------------------------------------------
			
		}});
    }

	static void onMediaCompleted(){
		// The rebuild below creates new unpressed buttons, so the stored index no longer refers to
		// a marked chord.
		precChordPosMod = -1;
		synchScroll();
	}
    
	//------------------------------------------
	//MAIN SCROLL AUTOMATION
	//------------------------------------------
	static void syncSectionName(int sectionPos){
		// Cleared because synchScroll replaces every button, including the marked ones.
		precChordPosMod = -1;
		synchScroll();
		String title = Globals.makeSectionTitle(sectionPos);
		sectionSelBtn.setText(title); 
	}
	
	//------------------------
	//buttons management
	//------------------------
	//SPECIAL BUTTON CHORD
	public static ViewButton makeChordBtn(int chordPos, String chordName, String logicValueStr){
		ViewButton elem = new ViewButton(ctx);
		elem.configureTxt(chordName, Align.CENTER_CENTER, 0, 0, 0, 0, Color.WHITE, false, tspx); 
		// The button id is ID_CHORDS_BASE plus the chord position, which lets the controller map a
		// press back to its chord.
		elem.configureBtn(controller, ControllerChords.ID_CHORDS_BASE + chordPos, ViewButton.Type.ALWAYS_PRESSABLE);
		elem.setTouchClient(controller);
		elem.setTxtColors(Color.WHITE, Globals.ALMOST_BLACK);
		elem.configureBackground();
		return elem;
	}
	
	//------------------------------------------
	//MAIN BUTTONS MANAGEMENT 
	//------------------------------------------
	static ViewButton checkbox;
	static ButtonGroup groupBottom;
	
    //------------------------------------------
    //TABLE ACTIONS
    //------------------------------------------
    //hub
	@Override
	protected void loadUI(){
		// Sizes are measured first, since the steps below read them.
		measure(ctx);
		sectionSelBtn = Globals.makeSectionSelectorBtn(ctx,sectionSelector,0.4f,controller,0, ActivityMain.tspx);
		// syncSectionName also fills the chords list and the staff, through synchScroll.
		syncSectionName(controller.sectionPos); 
		makeCentralBtns();
		makeBarHeader();
		// Runs after the section is loaded, so the toggle reflects the current session flag.
		makeBottomBtns();	
	}
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    thisFrag = this;
	    ctx = thisFrag.getActivity().getBaseContext();
	    precChordPosMod = -1;
	    Bundle bundle = getArguments();
	    // Without arguments no controller is created here, and later calls use whatever controller
	    // the static field already holds.
	    if(bundle != null){
	    	int sectionPos = bundle.getInt("sectionPos");
	    	//while playing, follow the section currently being played
	    	if(Beater.isBeating()) sectionPos = Beater.sectionPos;
		    controller = new ControllerChords(thisFrag, sectionPos);
	    }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	    View v = inflater.inflate(R.layout.fragment_chords, container, false);
	    playGroupWrapper = (RelativeLayout) v.findViewById(R.id.playGroupWrapper);
	    list = (RelativeLayout) v.findViewById(R.id.list);
	    sectionSelector = (RelativeLayout) v.findViewById(R.id.sectionSelector);
	    upperWrapper = (RelativeLayout) v.findViewById(R.id.upperWrapper);
	    scrollH = (HorizontalScrollView) v.findViewById(R.id.scrollH);
	    scroll = (ScrollView) v.findViewById(R.id.scroll);
	    progressionContainer = (RelativeLayout) v.findViewById(R.id.progressionContainer);
	    barHeader = (BarHeader) v.findViewById(R.id.barHeader);
	    getSizes();
	    executedOnCreateView = true;
	    return v;
	}
	
	public void onResume(){
		super.onResume();
		// On a resume that follows no new view, the existing staff is redrawn with the stored
		// progression.
		if(!executedOnCreateView) progressionView.showProgression(progression);
		controller.onResume();
		executedOnCreateView = false;
	}
	
	public void onPause(){
		super.onPause();
		controller.onPause();
	}

	//--------------------------------
	//section selector dialog-client
	//--------------------------------
	@Override
	public void onPicked(int selectedPos, String selectedValue) {
		//get master-chords position array
		int[] positions = JSONGateway.findMasterSections();
		// selectedPos indexes the array of master section positions, which gives the section to
		// open.
		Globals.launchFragmentChords(positions[selectedPos]);
	}

	//--------------------------------
	//dialog 2 buttons client
	//--------------------------------
	@Override
	public void onPosBtnPressed(String tag) {
		// The tag tells which confirmation dialog was accepted.
		if(tag.equals("permit_1")){
			// The import runs only when chords are pending; clearing them afterwards makes a
			// second press do nothing.
			if(controller.chordsToImport != null){
				//save chords
				JSONGateway.add_chords(controller.sectionPos, controller.chordsToImport);
				controller.chordsToImport = null;
				//refresh lists
				synchScroll();
			}
		} else if(tag.equals("permit_2")){
			controller.saveAsChordPreset(controller.presetName, controller.sectionPos);
		} else if(tag.equals("upgrade")){
			IAB.purchaseFlow();
		}
	}
	@Override
	public void onNegBtnPressed(String tag) {}
}
