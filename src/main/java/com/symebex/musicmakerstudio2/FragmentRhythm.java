/*
 * Shows the bars of one pattern, picked by section, track and pattern position, as a list of
 * checkable elements, and lets the user move, copy, paste as a link and unlock bars. onCreate
 * reads the position and names from the fragment arguments, onCreateView binds the views, and
 * loadUI builds the header, clears selection and copy, creates the action menu and fills the list.
 * All state is static and shared with the ElementBar callbacks elemHasChecked and
 * elemHasUnchecked. Each edit goes through JSONGateway, and moves and pastes also regenerate
 * master bars through IntervalsAligner. After an edit, synchScroll rebuilds the list and synchBtns
 * sets which actions are enabled.
 */
package com.symebex.musicmakerstudio2;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.ViewButton;
import com.symebex.mms.BarSequencer;
import com.symebex.mms.IntervalsAligner;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.MidiPrograms;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentRhythm extends FragmentWithElems implements ButtonGroupClient {
	//====================================================================
	// Fixed
	//====================================================================
	static private final int ID_MENU_ONLIST_ACTIONS= 1000;
	/**
	 * Button ids inside the action group, in the same order as the labels given in
	 * makeMenu_onListActions.
	 */
	static private final int ID_MOVE_UP = 0;
	static private final int ID_MOVE_DW = 1;
	static private final int ID_COPY = 2;
	static private final int ID_PASTE_INTO= 3;
	static private final int ID_UNLOCK= 4;
	static private final float WIDTH_SHARE= 1.0f/9;

	static Fragment thisFrag;
	static private Context ctx;

	/**
	 * populate builds elements, and synchScroll re-checks the selection, only when this equals
	 * "simple".
	 */
	static public String viewMode;

	static public int sectionPos;
	static public int trackPos;
	static public int patternPos;
	static public String sectionName;
	static public String loopName;
	static public String patternName;

	static private LinearLayout top;
	static private RelativeLayout btnsContainer;
	static private RelativeLayout header;
	static private LinearLayout list;

	/**
	 * Rebuilt by each populate, so an element's index is its bar position.
	 */
	static private ArrayList<ElementBar> elemList;

	/**
	 * Indexed by bar position, filled by populate and read by synchBtns to decide which actions a
	 * bar allows.
	 */
	static private BarSequencer.BarType[] barTypes;
	static private String[] nameOfMaster;

	static private ButtonGroup menuOnListActions;

	/**
	 * Both indexes use -1 for nothing selected or nothing copied.
	 */
	static private int selectedIx;	
	static private int copiedIx;
	
	/**
	 * The title uses 1-based bar numbers: barPos 4 with nBars 2 gives "Bars n.5-6". The second
	 * text is the track program's entry in MidiPrograms.SECONDARY_NAMES.
	 */
	static void loadHeader() {
		// Size
		LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) header.getLayoutParams();
		params.height= elemHeight;
		header.setLayoutParams( params );
		// Load header
		int barPos= JSONGateway.get_pattern_barPos( sectionPos, trackPos, patternPos );
		int nBars= JSONGateway.get_final_pattern_nBars( sectionPos, trackPos, patternPos );
		String title= sectionName + " - Bars n." + Integer.toString( barPos+1 ) + "-" + Integer.toString( barPos+nBars );
		String txt= MidiPrograms.SECONDARY_NAMES[ JSONGateway.trackInfoProgram( trackPos ) ];
		new HeaderWithTwoTexts( header, txt, title );
	}
	
	/**
	 * Labels must stay aligned with the ID_ constants, because presses come back to
	 * onButtonPressed by id.
	 */
	static private void makeMenu_onListActions(  ) {
		String[] txt= new String[] { "Up", "Down", "Copy", "Paste into", "Unlock" };
		menuOnListActions= Globals.makeMenu_onListActions( btnsContainer, topWidthDp, topHeightDp, txt, (ButtonGroupClient)thisFrag, ID_MENU_ONLIST_ACTIONS );
	}

	
	/**
	 * Unchecks the previously selected element, so at most one bar stays checked, then updates the
	 * buttons for the new bar.
	 */
	static public void elemHasChecked( int pos ) {
		if( selectedIx >= 0 && selectedIx != pos )
			elemList.get( selectedIx ).uncheck();
		selectedIx= pos;
		synchBtns(  );
	}
	
	static public void elemHasUnchecked(  ) {
		voidSelection(  );
		synchBtns(  );
	}

	/**
	 * The element is added both to the list view and to elemList, which keeps the two in the same
	 * order.
	 */
	static public ElementBar addElementBar( JSONObject bar, int sectionPos, int trackPos, int patternPos, int barPos, int barCount, String barName, BarSequencer.BarType barType ) {
		ElementBar elem= new ElementBar( ActivityMain.thisActivity, bar, sectionPos, trackPos, patternPos, barPos, barType );
		list.addView( elem, elemParams );
		elemList.add( elem );
		return elem;
	}

	/**
	 * Swaps the selected bar with the one above and moves the selection with it, so the rebuilt
	 * list re-checks the moved bar. synchBtns disables Up at index 0, which keeps selectedIx-1
	 * valid.
	 */
	static private void moveUp(  ) {
		JSONGateway.swap_bars( sectionPos, trackPos, patternPos, selectedIx, selectedIx-1 );
		IntervalsAligner.regenMasterBarsOfModifiedPattern( sectionPos, trackPos, patternPos );
		selectedIx-= 1;
		synchScroll(  );
		synchBtns(  );
	}

	/**
	 * synchBtns disables Down on the last bar, which keeps selectedIx+1 inside the pattern.
	 */
	static private void moveDw(  ) {
		JSONGateway.swap_bars( sectionPos, trackPos, patternPos, selectedIx, selectedIx+1 );
		IntervalsAligner.regenMasterBarsOfModifiedPattern( sectionPos, trackPos, patternPos );
		selectedIx+= 1;
		synchScroll(  );
		synchBtns(  );
	}

	/**
	 * Only the index is kept. paste reads whatever bar sits at copiedIx at paste time.
	 */
	static private void copy(  ) {
		copiedIx= selectedIx;
		synchBtns(  );
	}
	
	/**
	 * Replaces the selected bar with a linked copy of the copied bar. The bar is re-read through
	 * get_final_bar, and selection and copy are cleared afterwards.
	 */
	static private void paste(  ) {
		JSONObject copied= JSONGateway.get_final_bar( sectionPos, trackPos, patternPos, copiedIx );
		JSONArray dependents= JSONGateway.getBarDependents( sectionPos, trackPos, patternPos, selectedIx );

		int copiedId= JSONGateway.get_id( copied );
		// Each bar that depends on the target is re-pointed to the copied bar's id before the
		// target is overwritten.
		for( int nn=0 ; nn<dependents.length() ; nn++ ) {
			JSONObject dependent= JSONGateway.findByPos( dependents, nn );
			JSONGateway.set_link( dependent, copiedId );
		}

		JSONGateway.set_bar( sectionPos, trackPos, patternPos, selectedIx, JSONGateway.make_linkedCopy( copied ) );
		IntervalsAligner.regenMasterBarsOfModifiedPattern( sectionPos, trackPos, patternPos );
		voidSelection(  ); 
		voidCopy(  );
		synchScroll(  );
		synchBtns(  );
	}
	
	/**
	 * Throws away every element and builds them again from the JSON data, so the list always
	 * reflects the latest edit.
	 */
	static public void synchScroll(  ) {
		list.removeAllViews(  );
		populate(  );
		if( viewMode.equals("simple") ) {
			if( selectedIx >= 0 )
				elemList.get( selectedIx ).check(  );
		}	
	}
	
	/**
	 * No selection, or a final bar of a locked pattern, disables everything. Otherwise Copy is off
	 * for a locked bar, Up is off on the first bar, Down is off on the last bar, Paste is off with
	 * no copy or onto itself, and Unlock is on only for a locked bar. Example: bar 0 of 4 selected
	 * with copiedIx 2 leaves Up off and Paste on.
	 */
	static private void synchBtns(  ) {
		if( selectedIx >= 0 && barTypes[selectedIx]!=BarSequencer.BarType.FINAL_OF_LOCKED_PATTERN ) {
			menuOnListActions.setAllEnabled( true );
			if( barTypes[selectedIx] == BarSequencer.BarType.FINAL_OF_LOCKED_BAR )
				menuOnListActions.setEnabled( false, ID_COPY );
			if( selectedIx == 0 )
				menuOnListActions.setEnabled( false, ID_MOVE_UP );
			if( selectedIx == JSONGateway.get_final_pattern_nBars( sectionPos, trackPos, patternPos )-1 )
				menuOnListActions.setEnabled( false, ID_MOVE_DW );
			if( copiedIx == -1 || selectedIx == copiedIx )
				menuOnListActions.setEnabled( false, ID_PASTE_INTO );
			else
				menuOnListActions.setEnabled( true, ID_PASTE_INTO );
			if( barTypes[selectedIx] == BarSequencer.BarType.FINAL_OF_LOCKED_BAR )
				menuOnListActions.setEnabled( true, ID_UNLOCK );
			else
				menuOnListActions.setEnabled( false, ID_UNLOCK );
		}
		else
			menuOnListActions.setAllEnabled( false );

	}

	/**
	 * Arrays are sized from BarSequencer.finals. The loop then walks BarSequencer with notDone and
	 * getNextBar, and ix indexes barTypes, so the walk must yield no more than N bars.
	 */
	static private void populate (  ) {
		ArrayList<JSONObject> finals= BarSequencer.finals( sectionPos, trackPos, patternPos );
		int N= finals.size(  );

		nameOfMaster= new String[N];
		barTypes= new BarSequencer.BarType[N];

		if( viewMode.equals("simple") ) {
			elemList= new ArrayList<ElementBar>(  );
			// 1-based number of the pattern's first bar: barPos 4 gives 5.
			int firstBarCount= 1 + JSONGateway.get_pattern_barPos( sectionPos, trackPos, patternPos );
			int ix= 0;
			while( BarSequencer.notDone(  ) ) {
				barTypes[ix]= BarSequencer.getBarType(  );
				JSONObject bar= BarSequencer.getNextBar(  );
				addElementBar( bar, sectionPos, trackPos, patternPos, ix, firstBarCount+ix, "", barTypes[ix] );
				ix+= 1;
			}
		}
	}

	static private void voidSelection(  ) {
		selectedIx= -1;
	}
	
	static private void voidCopy(  ) {
		copiedIx= -1;
	}
	
	//========================================================
	// Event
	//========================================================
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		Bundle args= getArguments(  );
		if( args != null ) {
			sectionPos= args.getInt( "sectionPos" );
			trackPos= args.getInt( "trackPos" );
			patternPos= args.getInt( "patternPos" );
			sectionName= args.getString( "sectionName" );
			loopName= args.getString( "loopName" );
			patternName= args.getString( "patternName" );
			viewMode= args.getString( "viewMode" );
			viewMode= "simple";
		}
	}
	
	/**
	 * Stores this instance in the static thisFrag so the static helpers can reach it as a
	 * ButtonGroupClient and FragmentManager owner.
	 */
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View view= inflater.inflate( R.layout.fragment_rhythm, container, false );
		thisFrag= this;
		ctx= thisFrag.getActivity(  ).getBaseContext(  );

		top= (LinearLayout) view.findViewById( R.id.top );
		btnsContainer= (RelativeLayout) view.findViewById( R.id.btnsContainer );
		header= (RelativeLayout) view.findViewById( R.id.header );
		list= (LinearLayout) view.findViewById( R.id.list );

		getSizes(  );
		return view;
	}
	
	
	/**
	 * Selection and copy are cleared before the list is built, because synchScroll re-checks
	 * selectedIx. The menu must exist before any element callback reaches synchBtns.
	 */
	protected void loadUI(  ) {
		measure( ctx );
		loadHeader(  );
		voidSelection(  );
		voidCopy(  );
		makeMenu_onListActions(  );
		synchScroll(  );
	}
	
	//================================================================
	// ButtonGroup
	//================================================================
	public void onButtonPressed( int groupId, int id ) {
		if( groupId == ID_MENU_ONLIST_ACTIONS ) {
			switch( id ) {
				case ID_MOVE_UP :
					moveUp(  );
					break;
				case ID_MOVE_DW :
					moveDw(  );
					break;
				case ID_COPY :
					copy(  );
					break;
				case ID_PASTE_INTO :
					paste(  );
					break;
				case ID_UNLOCK :
					JSONGateway.unlock_bar( sectionPos, trackPos, patternPos, selectedIx );
					synchScroll(  );
					break;
			}
		}
	}
	public void onButtonReleased( int groupId, int id ) {
		return;
	}
	/**
	 * Every button of the action menu gets the central-button drawables.
	 */
	public void assignBackground( int groupId, int id, View view ) {
		if( groupId == ID_MENU_ONLIST_ACTIONS ) 
			((ViewButton)view).setBgDrawables( Globals.drawables_centralBtns(  ) );
	}

}
