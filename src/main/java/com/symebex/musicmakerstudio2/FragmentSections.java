/*
 * Lists the song's sections with their bar counts and lets the user add, delete, move, copy, paste
 * as a linked copy, unlock and resize sections, and start playback. loadUI builds the add-section
 * button, play button, list and action menu, then clears selection and copy. State is static and
 * shared with the ElementSection callbacks elemHasChecked, elemHasUnchecked and lockedMessage.
 * Each edit goes through JSONGateway, then synchScroll rebuilds the list and synchBtns re-enables
 * the actions. Play presses set up Beater, and onPlayerStart starts it when the media player
 * begins.
 */
package com.symebex.musicmakerstudio2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.symebex.buttons.ButtonClient;
import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.Equalizer;
import com.symebex.buttons.ViewButton;
import com.symebex.mms.Beater;
import com.symebex.mms.BeaterClient;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.MediaPlayerClient;
import com.symebex.mms.PickerClient;
import com.symebex.mms.PlayBtn;
import com.symebex.utils.Crono;
import com.symebex.utils.DialogOneBtn;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSections extends FragmentWithElems implements DialogInputNumeric.DialogInputNumericClient, ButtonGroupClient, ButtonClient, PickerClient, MediaPlayerClient, BeaterClient {
	//====================================================================
	// Fixed
	//====================================================================
	static private final int ID_MENU_ON_LIST_ACTIONS= 1000;
	static private final int ID_PLAY_BTN= 1;
	static private final int ID_MENU_CENTRAL_BTNS= 1003;

	/**
	 * Action ids in the same order as the labels in makeMenu_onListActions.
	 */
	static private final int ID_DELETE = 0;
	static private final int ID_MOVE_UP = 1;
	static private final int ID_MOVE_DW = 2;
	static private final int ID_COPY = 3;
	static private final int ID_PASTE = 4;
	static private final int ID_UNLOCK = 5;

	/**
	 * Index of the only button in the central group.
	 */
	static private final int ID_ADD_NEW_SECTION= 0;

	static private final float WIDTH_SHARE= 1.0f/9;

	static private Context ctx;

	static private LinearLayout top;
	static private RelativeLayout btnsContainer;
	static private RelativeLayout inpageActions;
	static private ScrollView scroll;
	static private LinearLayout list;
	static private RelativeLayout btnsWrapper;

	/**
	 * Recreated by populate, so an element's index equals its section position.
	 */
	static private ArrayList<ElementSection> elemList;

	/**
	 * Section names refreshed by each populate and read by lockedMessage.
	 */
	static private String[] names;

	static private ButtonGroup menuOnListActions;

	static private int selectedIx;	
	/**
	 * Final section object taken at copy time. null means nothing is copied, which disables Paste.
	 */
	static private JSONObject sectionCopied;

	static private void makeMenu_onListActions(  ) {
		String[] txt= new String[] { "Delete", "Up", "Down", "Copy", "Paste", "Unlock" };
		menuOnListActions= Globals.makeMenu_onListActions( btnsContainer, topWidthDp, topHeightDp, txt, (ButtonGroupClient)thisFrag, ID_MENU_ON_LIST_ACTIONS );
	}

	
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
	 * sectionPos here names the section the clicked line is locked to, looked up in names, so
	 * populate must have run.
	 */
	static public void lockedMessage( int sectionPos ) {
		DialogOneBtn dlg= new DialogOneBtn(  );
		dlg.setMsg( "This section line is locked to " + names[sectionPos] + " and cannot be modified. Unlock it first." );
		dlg.setPosLab( "Close" );
		dlg.show( ActivityMain.thisActivity.getFragmentManager(  ), "" );
	}

	/**
	 * A value of zero or less shows no text. Otherwise 8 gives "8 bars".
	 */
	static public ElementSection addElementSection( int sectionPos, String name, boolean locked, int value ) {
		String valStr= value<=0 ? "" : Integer.toString( value ) + " bars" ;
		ElementSection elem= new ElementSection( ActivityMain.thisActivity, tspx, sectionPos, name, locked, valStr );
		list.addView( elem, elemParams );
		elemList.add( elem );
		return elem;
	}

	/**
	 * The picked type comes back through onPicked.
	 */
	static public void addNewSection(  ) {
		DialogPickerSectionType picker= new DialogPickerSectionType(  );
		picker.setListener( (PickerClient)thisFrag );
		picker.show( thisFrag.getFragmentManager(  ), "" );
	}
	
	/**
	 * Deletion is refused, with a dialog, while the section holds loops that locked sections use.
	 * Otherwise ActivityMain.sectionPos is reset to 0 before removal, and the selection is
	 * cleared.
	 */
	static private void removeSection(  ) {
		if( JSONGateway.sectionContainsAtLeastOneMasterLoop( selectedIx ) ) {
			DialogOneBtn dlg= new DialogOneBtn(  );
			dlg.setMsg( "It's not possible to remove this section because it contains chords or loops used by other locked sections. You must first remove or unlock those sections." );
			dlg.setPosLab( "Close" );
			dlg.setTargetFragment( thisFrag, 0 );
			dlg.show( thisFrag.getFragmentManager(  ), "" );
		}
		else {
			ActivityMain.sectionPos= 0;
			JSONGateway.remove_section( selectedIx );
			voidSelection(  ); 
			synchScroll(  );
			synchBtns(  );	
		}
	}
	
	/**
	 * synchBtns disables Up on section 0, which keeps selectedIx-1 valid.
	 */
	static private void moveUpSection(  ) {
		JSONGateway.swap_sections( selectedIx, selectedIx-1 );
		selectedIx-= 1;
		synchScroll(  );
		synchBtns(  );
	}

	/**
	 * synchBtns disables Down on the last section.
	 */
	static private void moveDwSection(  ) {
		JSONGateway.swap_sections( selectedIx, selectedIx+1 );
		selectedIx+= 1;
		synchScroll(  );
		synchBtns(  );
	}

	/**
	 * The final section is stored, so copying a locked section takes the content it resolves to.
	 */
	static private void copySection(  ) {
		sectionCopied= JSONGateway.get_final_section( selectedIx );
		synchBtns(  );
	}

	/**
	 * The linked copy is inserted right after the selection: with section 2 selected, it becomes
	 * section 3.
	 */
	static private void pasteSection(  ) {
		JSONGateway.insert_section( selectedIx+1, JSONGateway.make_linkedCopy( sectionCopied ) );
		voidSelection(  ); 
		voidCopy(  );
		synchScroll(  );
		synchBtns(  );
	}

	/**
	 * Rebuilds every element from the JSON data and re-checks the selected one.
	 */
	static public void synchScroll(  ) {
		list.removeAllViews(  );
		populate(  );
		if( selectedIx >= 0 )
			elemList.get( selectedIx ).check(  );
	}
	
	/**
	 * With a selection, Delete and Copy stay enabled. Up is off on the first section, Down on the
	 * last, Paste is on only with a copy, and Unlock only for a locked section. No selection
	 * disables the whole menu.
	 */
	static private void synchBtns(  ) {
		if( selectedIx >= 0 ) {
			menuOnListActions.setAllEnabled( true );
			if( selectedIx == 0 )
				menuOnListActions.setEnabled( false, ID_MOVE_UP );
			if( selectedIx == JSONGateway.nSections(  )-1 )
				menuOnListActions.setEnabled( false, ID_MOVE_DW );
			if( sectionCopied == null ) 
				menuOnListActions.setEnabled( false, ID_PASTE );
			else 
				menuOnListActions.setEnabled( true, ID_PASTE  );
			if( JSONGateway.isLocked( JSONGateway.get_section( selectedIx ) ) )
				menuOnListActions.setEnabled( true, ID_UNLOCK );
			else 
				menuOnListActions.setEnabled( false, ID_UNLOCK  );
		}
		else
			menuOnListActions.setAllEnabled( false );
	}

	/**
	 * A locked section shows the bar count of its final section, not of its own entry.
	 */
	static private void populate (  ) {
		elemList= new ArrayList<ElementSection>(  );

		JSONArray sections= JSONGateway.sections(  );
		int N= sections.length(  );
		names= JSONGateway.giveSectionNames(  );

		for( int nn=0; nn<N ; nn++ ) {
			JSONObject section= JSONGateway.get_section( nn );
			boolean locked= JSONGateway.isLocked( section );
			if( locked )
				section= JSONGateway.get_final_section( nn );
			int value= JSONGateway.get_nBars( section );
			addElementSection( nn, names[nn], locked, value );
		}
	}

	static private void voidSelection(  ) {
		selectedIx= -1;
	}
	
	static private void voidCopy(  ) {
		sectionCopied= null;
	}
	
	/**
	 * Resizes only if the chords fit and no track is longer than nBars; otherwise a dialog is
	 * shown and the section is unchanged. If barTicks() returned 96, 4 bars would allow at most
	 * 384 chord ticks.
	 */
	static private void resizeSection( int sectionPos, int nBars ) {
		// Ticks used by the section's chords, compared with the ticks the new bar count allows.
		int chordsValue= JSONGateway.get_chords_ticks( JSONGateway.get_chords( sectionPos ) );
		int barval= JSONGateway.barTicks(  );
		int value= nBars * barval;
		// Equal lengths pass, so chords that exactly fill nBars bars are accepted.
		if( chordsValue <= value ) {
			JSONArray tracks= JSONGateway.tracks( sectionPos );
			for( int nn=0 ; nn<tracks.length(  ) ; nn++ ) {
				JSONObject track= JSONGateway.findByPos( tracks, nn );
				int track_nBars= JSONGateway.trackNBars( track );
				// The first track longer than nBars stops the resize before any change is made.
				if( track_nBars > nBars ) {
					Globals.open_ack_dialog( thisFrag.getFragmentManager(  ), "One or more tracks is longer than the desired section's duration. You need to delete the exceeding bars first." );
					return;
				}
			}
			JSONGateway.set_section_nBars( sectionPos, nBars );
		}
		else
			Globals.open_ack_dialog( thisFrag.getFragmentManager(  ), "Chords are longer than the desired section's duration. You need to delete the exceeding chords first." );
	}

	/**
	 * Height is 6% of screen height: 1920 px gives 115 px. The button group is placed in
	 * btnsWrapper at 80% of screen width.
	 */
	static private void makeCentralBtns(  ) {
		int heightPx= (int)(Equalizer.screenHeightPx*0.06f);
		RelativeLayout container= new RelativeLayout( ctx );
		RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, heightPx );
		btnsWrapper.addView( container, params );
		Globals.make_group_push( btnsWrapper, (int)(Equalizer.screenWidthPx*0.8f), new String[] { "Add a new section" }, (ButtonGroupClient)thisFrag, ID_MENU_CENTRAL_BTNS );
	}

	//========================================================
	// Event
	//========================================================
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View view= inflater.inflate( R.layout.fragment_sections, container, false );
		thisFrag= this;
		ctx= thisFrag.getActivity(  ).getBaseContext(  );

		top= (LinearLayout) view.findViewById( R.id.top );
		btnsContainer= (RelativeLayout) view.findViewById( R.id.btnsContainer );
		inpageActions= (RelativeLayout) view.findViewById( R.id.inpageActions );
		scroll= (ScrollView) view.findViewById( R.id.scroll );
		list= (LinearLayout) view.findViewById( R.id.list );
		playBtn= (ViewButton) view.findViewById( R.id.playBtn );
		btnsWrapper= (RelativeLayout) view.findViewById( R.id.btnsWrapper );

		getSizes(  );
		return view;
	}
	
	/**
	 * Each build step is bracketed by Crono.tic and Crono.toc with matching labels "1" to "4".
	 */
	protected void loadUI(  ) {
		measure( ctx );

		Log.d( "crono", "FragmentSection.loadUI()" );
		Crono.tic("1");
		makeCentralBtns(  );
		Crono.toc("1");

		Crono.tic("2");
		Globals.makePlayBtn( playBtn, ID_PLAY_BTN, (ButtonClient)thisFrag );
		Crono.toc("2");

		Crono.tic("3");
		populate(  );
		Crono.toc("3");

		Crono.tic("4");
		makeMenu_onListActions(  );
		Crono.toc("4");

		voidSelection(  );
		voidCopy(  );
	}
	
	/**
	 * Registers this fragment with the play button as media player client on every resume.
	 */
	public void onResume(  ) {
		super.onResume(  );
		PlayBtn.checkIn( playBtn, (MediaPlayerClient)thisFrag );
	}
	
	//===============================================
	// DialogInputnumericClient
	//===============================================
	@Override
	public void onPosBtnPressed( String tag, int nBars, int sectionPos ) {
		if( nBars > 0 )
			resizeSection( sectionPos, nBars );
		synchScroll(  );
	}
	
	@Override
	public void onNegBtnPressed( String tag ) {
	}
	
	//====================================================================
	// ButtonGroupClient
	//====================================================================
	@Override
	public void onButtonPressed( int groupId, int id ) {
		if( groupId == ID_MENU_ON_LIST_ACTIONS ) {
			switch( id ) {
				case ID_DELETE:
					removeSection(  );
					break;
				case ID_MOVE_UP:
					moveUpSection(  );
					break;
				case ID_MOVE_DW:
					moveDwSection(  );
					break;
				case ID_COPY:
					copySection(  );
					break; 
				case ID_PASTE:
					pasteSection(  ); 
					break;
				case ID_UNLOCK:
					JSONGateway.unlock_section( selectedIx );
					synchScroll(  );
					break;
			}
		}
		else if( groupId == ID_MENU_CENTRAL_BTNS ) {
			if( id == ID_ADD_NEW_SECTION ) 
				addNewSection(  );
		}
	}
	@Override
	public void onButtonReleased( int groupId, int id ) {
		return;
	}
	@Override
	public void assignBackground( int groupId, int id, View view ) {
		if( groupId == ID_MENU_CENTRAL_BTNS ) 
			((ViewButton)view).setBgDrawables( Globals.drawables_centralBtns(  ) );
		else if( groupId == ID_MENU_ON_LIST_ACTIONS ) 
			((ViewButton)view).setBgDrawables( Globals.drawables_centralBtns(  ) );
	}
	
	//================================================================
	// PickerClient - called by DialogPickerSectionType
	//================================================================
	public void onPicked( Bundle info, String tag ) {
		JSONObject section= JSONGateway.create_newSection(  );
		JSONGateway.add_section( section );
		int sectionPos= JSONGateway.nSections(  )-1;
		Globals.setSectionType( info, sectionPos );

		synchScroll(  );
		synchBtns(  );
	}
	
	//================================================================
	// ButtonClient
	//================================================================
	public void onButtonPressed( int id ) {
		if( id == ID_PLAY_BTN ) {
			ActivityMain.onPressPlayBtn(  );
			Beater.checkInAndSetup( this, ActivityMain.songTicks, ActivityMain.toSection, ActivityMain.toBar );
			ActivityMain.playReals(  );
		}
	}
	
	public void onButtonReleased( int id ) {
		if( id == ID_PLAY_BTN ) {
			ActivityMain.onReleasePlayBtn(  );
		}
	}
	
	@Override
	public void assignBackground( View view, int id ) {
		if( id == ID_PLAY_BTN ) 
			((ViewButton)view).setBgDrawables( Globals.drawables_playBtn(  ) );
	}

	//================================================================
	// MediaPlayerClient
	//================================================================	
	public void onPlayerStart (  ) {
		Beater.start( ActivityMain.fromSection, ActivityMain.fromBar );
	}
	public void onCompletion( MediaPlayer mp ) { return; }
	
	//================================================================
	// BeaterClient
	//================================================================
	public void onQuaver( int quaverCnt, int choordsLoopQuaverCnt ) { return; }
	public void onBar ( int barPos, int choordsLoopQuaverCnt ) { return; };
	public void onSection(int sectionPos) { return; };
	public void onLast( ) { return; };
}
