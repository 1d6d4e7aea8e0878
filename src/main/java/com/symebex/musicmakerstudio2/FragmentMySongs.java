/*
 * Lists the saved songs as checkable rows and handles open, delete, copy, MIDI export and export
 * or import of everything from two bottom menus, plus a "Create a new song" button. All state is
 * static: onCreateView sets the context, the fragment and the containers, and loadUI then measures
 * rows, builds the top button, fills the list and builds the bottom menus. Row check events call
 * elemHasChecked or elemHasUnchecked, which keep selectedIx (-1 when nothing is checked) and
 * switch the buttons through synchBtns. Actions that change the stored songs rebuild the rows
 * through synchScroll, which renumbers them from zero.
 */
package com.symebex.musicmakerstudio2;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.HeightSolver;
import com.symebex.buttons.ViewButton;
import com.symebex.interfaces.DialogClientTwoBtns;
import com.symebex.mms.DialogInputString;
import com.symebex.mms.IntervalsAligner;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.Statics;
import com.symebex.mms.TextFileReader;
import com.symebex.music.RealNote;
import com.symebex.utils.Crono;
import com.symebex.utils.DialogOneBtn;
import com.symebex.utils.FileGateway;
import com.symebex.utils.UtilsMeasures;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMySongs extends FragmentBase implements ButtonGroupClient, DialogClientTwoBtns, DialogInputString.DialogInputStringClient {
	
	
 // - Constants --------------------------------------------------------	
	private static final int ID_MENU_ONLIST_ACTIONS_1 = 1000;
	private static final int ID_MENU_ONLIST_ACTIONS_2 = 1001;
	private static final int ID_MENU_INPAGE_ACTIONS = 3;
	private static final float WIDTH_SHARE = 1/9f;
	
	/**
	 * Button indexes in the first list menu, in the order of its labels "Open", "Delete", "Copy".
	 */
	private static final int ID_OPEN = 0;
	private static final int ID_DELETE = 1;
	private static final int ID_COPY = 2;
	
	/**
	 * Button indexes in the second list menu, in the order of its labels "Export as MIDI", "Export
	 * all", "Import all"; getButton(ID_BACKUP) and getButton(ID_IMPORT_BACKUP) depend on this
	 * order.
	 */
	private static final int ID_EXPORT_MIDI = 0;
	private static final int ID_BACKUP = 1;
	private static final int ID_IMPORT_BACKUP = 2;
	
 // - Fields -----------------------------------------------------------
 // - ByActivity
	public static Fragment thisFrag;
	private static Context ctx;
	
 // - StaticPopulate
	private static String[] songNames;
	private static int selectedIx;
	/**
	 * Old name for a rename, set through setSongToModify and read in onPosBtnPressed.
	 */
	private static String selectedSongName;
	private static ArrayList<ElementSong> elemList;
	
 // - ByLoadUI
	private static LinearLayout.LayoutParams elemParams;
	private static int elemHeight;
	private static float tspx;
	private static ButtonGroup menuOnListActions_1;
	private static ButtonGroup menuOnListActions_2;	
	private static LinearLayout top;
	private static RelativeLayout bottomWrapper_1;
	private static RelativeLayout bottomWrapper_2;
	private static RelativeLayout inpageActions;
	private static LinearLayout list;
	
	
 // - Private ------------------------------------------------------------
	// - load UI -------------------------------------------


	
	private static void makeMenu_inpageActions() {
		String[] txt = { "Create a new song" };
		Globals.makeMenu_inPageActions(ctx, inpageActions, topWidthDp, topHeightDp, txt, (ButtonGroupClient)thisFrag, ID_MENU_INPAGE_ACTIONS); 
	}

	
	/**
	 * Replaces elemList but does not clear the list's views, so synchScroll clears them first.
	 * Each name becomes a row whose position is its array index, e.g. "Blues.txt" at index 2
	 * becomes row 2 named "Blues".
	 */
	private static void populate() {
		elemList = new ArrayList<ElementSong>();
		songNames = TextFileReader.listAllSongs(ctx);
		if (songNames != null) {
			int N = songNames.length;
			for (int nn=0; nn<N; nn++) {
				// remove ".txt" from the name
				int L = songNames[nn].length();
				if (songNames[nn].substring(L-4, L).equals(".txt")) {
					songNames[nn] = songNames[nn].substring(0, L-4);
				}
				addElement(nn, songNames[nn]);
			}
		}
	}
	
	/**
	 * A row reports its pos back through elemHasChecked, which uses it to index elemList; from
	 * populate, pos equals the row's index there.
	 */
	public static ElementSong addElement(int pos, String name) {
		ElementSong elem = new ElementSong(ActivityMain.thisActivity, tspx, pos, name);
		list.addView(elem, elemParams);
		elemList.add(elem);
		return elem;
	}


	/**
	 * Export-all and import-all are enabled here because they need no selection; synchBtns sets
	 * every button again whenever the selection changes.
	 */
	private static void makeMenu_onListActions() {
		
		String[] txt = { "Open", "Delete", "Copy" };
		menuOnListActions_1 = 
				Globals.makeMenu_onListActions(bottomWrapper_1, topWidthDp, topHeightDp, txt, (ButtonGroupClient)thisFrag, ID_MENU_ONLIST_ACTIONS_1); 
		String[] txt_1 = { "Export as MIDI", "Export all", "Import all" };
		menuOnListActions_2 = 
				Globals.makeMenu_onListActions(bottomWrapper_2, topWidthDp, topHeightDp, txt_1, (ButtonGroupClient)thisFrag, ID_MENU_ONLIST_ACTIONS_2); 
		// backup and import are always available
		menuOnListActions_2.getButton(ID_BACKUP).setEnabled(true);
		menuOnListActions_2.getButton(ID_IMPORT_BACKUP).setEnabled(true);		
	}

	/**
	 * Keeps one row checked: with row 1 checked, checking row 3 unchecks row 1 and sets selectedIx
	 * to 3. Checking the row that is already selected skips the uncheck.
	 */
	public static void elemHasChecked(int pos) {
		// uncheck prev
		if ((selectedIx>=0) && (selectedIx!=pos)) {
			elemList.get(selectedIx).uncheck();
		}
		// update new check
		selectedIx = pos;
		synchBtns();
	}
	
	public static void elemHasUnchecked() {
		voidSelection();
		synchBtns();
	}
	
	/**
	 * With a selection both menus are fully enabled; without one, everything is disabled except
	 * export-all and import-all.
	 */
	private static void synchBtns() {
		if (selectedIx>=0) {
			menuOnListActions_1.setAllEnabled(true);
			menuOnListActions_2.setAllEnabled(true);
		}
		else {
			menuOnListActions_1.setAllEnabled(false);
			menuOnListActions_2.setAllEnabled(false);
			// backup and import are always available
			menuOnListActions_2.getButton(ID_BACKUP).setEnabled(true);
			menuOnListActions_2.getButton(ID_IMPORT_BACKUP).setEnabled(true);
		}
	}
	private static void voidSelection() {
		selectedIx = -1;
	}
	private static void voidCopy() {
		
	}
	
	// - Button actions -----------------------------------
	private static void remove() {
		String songTitle = songNames[selectedIx];
		TextFileReader.deleteSong(ctx, songTitle);

		
		voidSelection();
		
		synchScroll();
		synchBtns();	
		// if it was the song being edited, update the system
		if (songTitle.equals(ActivityMain.lastOpenSong)) {
			JSONGateway.song = null;
			Globals.updateLastOpenSong("");
			ActivityMain.recreateTopMenu();
		}

	}

	private static void open() {
		open(songNames[selectedIx]);
	}
	/**
	 * Also used after a rename, to reopen the renamed song under its new name.
	 */
	private static void open(String songname) {
		Globals.openSong(ctx, songname);
		ActivityMain.recreateTopMenu();
		
	}
	/**
	 * Writes the selected song as "Copy of <name>" with its JSON title changed to match, e.g.
	 * "Blues" gives "Copy of Blues". If that name exists, only a dialog is shown. On a parse or
	 * file error the trace is printed and the list is not rebuilt.
	 */
	private static void copy() {
		String txt = TextFileReader.readSong(ctx, songNames[selectedIx]);
	    try {
	    	JSONObject jobj = new JSONObject(txt);
			String title = "Copy of "+songNames[selectedIx];
			JSONGateway.set_title(jobj, title);
			if (TextFileReader.songExists(ctx, title)==false) {
				TextFileReader.writeSong(ctx, title, jobj.toString());
				voidSelection();
				synchScroll();
				synchBtns();	
			}
			else {
				Globals.open_ack_dialog(thisFrag.getFragmentManager(), "The song \""+title+"\" already exists.");
			}
	    } catch (JSONException e) {
	    	e.printStackTrace();
	    } catch (FileNotFoundException e) {
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Rebuilds every row from storage. The selection is kept only by index, so a set selectedIx
	 * re-checks whatever row now sits at that index.
	 */
	public static void synchScroll() {
		list.removeAllViews();
		populate();
		// refresh the selection
		if (selectedIx>=0) {
			elemList.get(selectedIx).check();
		}
	}
	
	public static void setSongToModify(String songName) {
		selectedSongName = songName;
		
	}
	
	/**
	 * Row height is the HeightSolver result raised to at least MIN_ELEMENT_HEIGHT_DP in pixels.
	 * Text is fitted to "M" in about a fifth of that height, e.g. a 60 px result with an 80 px
	 * minimum gives 80 px rows and a 16 px text band.
	 */
	private static void measure() {

		elemHeight = HeightSolver.solve_by_scale(1f, 0.4f, 0.4f, ctx);
		elemHeight = (int)Math.max(UtilsMeasures.dp2px(Globals.MIN_ELEMENT_HEIGHT_DP, ctx), elemHeight);
		tspx = UtilsMeasures.autoFitTextSize_px(topWidthPx, (int)(elemHeight*0.19999999f), "M");
		elemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, elemHeight);
	}

	/**
	 * Prints correct before available, e.g. available 5 and correct 4 give "4/5 songs have been
	 * exported."
	 */
	private static String backupMsgSongs(int available, int correct) {
		return Integer.toString(correct)+"/"+Integer.toString(available)+" songs have been exported.";		
	}
	/**
	 * Here and in the other flag messages, only 1 counts as success.
	 */
	private static String backupMsgChords(int success) {
		return success==1 ? "The chord progressions have been exported." : "No chord progressions have been exported.";		
	}
	private static String backupMsgBars(int success) {
		return success==1 ? "The groups of bars have been exported." : "No groups of bars have been exported.";		
	}
	private static String importMsgSongs(int available, int correct) {
		return Integer.toString(correct)+"/"+Integer.toString(available)+" songs have been imported.";		
	}
	private static String importMsgChords(int success) {
		return success==1 ? "The chord progressions have been imported." : "No chord progressions have been imported.";		
	}
	private static String importMsgBars(int success) {
		return success==1 ? "The groups of bars have been imported." : "No groups of bars have been imported.";		
	}
	/**
	 * Free users get the upgrade prompt instead. The result array is read by position: [0] songs
	 * available, [1] songs written, [2] bars flag, [3] chords flag.
	 */
	private static void backup() {
		if (IAB.state!=IabState.FREE) {
			
			int[] result = Backupper.backupAllJson(ctx);
			
		    String title = "Done"; 
		    String msg = backupMsgSongs(result[0], result[1])+"\n"
		    		+backupMsgBars(result[2])+"\n"
		    		+backupMsgChords(result[3])
		    		+"\nFile exported:\n"
		    		+Backupper.BU_DIRECTORY+"/Music Maker Studio/backup";
		    DialogOneBtn dlg = new DialogOneBtn();
		    dlg.setTitle(title);
		    dlg.setMsg(msg);
		    dlg.setPosLab("Close");
		    dlg.show(thisFrag.getFragmentManager(), "");			

		}
		else {
			Globals.askfor_upgrade(thisFrag, "This function is disabled in the free version. To back up your songs to the external memory you need to upgrade.");
		}
	}
	/**
	 * Uses the same result layout as backup. The list is then rebuilt with no selection, and saved
	 * bars or chords are reloaded only when their flag is 1, so the data in memory matches the
	 * imported files.
	 */
	private static void importBackup() {
		if (IAB.state!=IabState.FREE) {
			
			int[] result = Backupper.importBackup(ctx);
			
		    String title = "Done"; 
		    String msg = importMsgSongs(result[0], result[1])+"\n"
		    		+importMsgBars(result[2])+"\n"
		    		+importMsgChords(result[3]);
		    DialogOneBtn dlg = new DialogOneBtn();
		    dlg.setTitle(title);
		    dlg.setMsg(msg);
		    dlg.setPosLab("Close");
		    dlg.show(thisFrag.getFragmentManager(), "");			
			
			synchScroll();
			
			voidSelection();
			synchScroll();
			synchBtns();	
			
			// reload saved bars and saved chords if it was backed up
			if (result[2]==1) {
				try {
					JSONGateway.load_saved_bars(ctx);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			if (result[3]==1) {
				try {
					JSONGateway.load_saved_chords(ctx);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}			
			}
		}
		else {
			Globals.askfor_upgrade(thisFrag, "This function is disabled in the free version. To import songs from the back up file you need to upgrade.");
		}
	}
	/**
	 * Loads the selected song into JSONGateway to realize its notes, then loads the song that was
	 * current before, by its title. If setSong fails, nothing is written and nothing is reloaded.
	 */
	private void exportAsMidi() {
		// you cannot export MIDI files if you are on the free version
		if (IAB.state!=IabState.FREE) {
			String currentSongName = null;
			if (JSONGateway.song!=null) {
				currentSongName = JSONGateway.get_song_title();
			}
			boolean done = JSONGateway.setSong(ctx, songNames[selectedIx]);
			if (done) {
				ArrayList<RealNote> reals = IntervalsAligner.realizeSong();
				String filename = JSONGateway.get_song_title();
				writeToExternalMidiFile(reals, filename);
				if (currentSongName!=null) {
					JSONGateway.setSong(ctx, currentSongName);
				}
			}
		}
		else {
			Globals.askfor_upgrade(thisFrag, "This function is disabled in the free version. To export a song in MIDI format you need to upgrade.");
		}
	}
	/**
	 * Writes "<title>.mid" into a "Music Maker Studio" folder under the public Music directory;
	 * success and IOException each end in an acknowledgment dialog.
	 */
	void writeToExternalMidiFile(ArrayList<RealNote> reals, String filename) {
		
		File file = FileGateway.externalFileMakeFolder(
				Environment.DIRECTORY_MUSIC, "Music Maker Studio", filename+".mid");
		try {
			Statics.writeToMidiFile(reals, file);
			Globals.open_ack_dialog(getFragmentManager(), Messages.make_midi_output_filename(filename));
		} catch (IOException e) {
			e.printStackTrace();
			Globals.open_ack_dialog(getFragmentManager(), "Export failed.");
		}
	}
	
// - Public ---------------------------------------------------------------
	// - Fragment ----------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    // The static fields set here are used by loadUI and by every action, so this must run
	    // before them.
	    View view = inflater.inflate(R.layout.fragment_file, container, false);
		thisFrag = this;
		ctx = thisFrag.getActivity().getBaseContext();

		top = (LinearLayout) view.findViewById(R.id.top);
		list = (LinearLayout) view.findViewById(R.id.list);
		bottomWrapper_1 = (RelativeLayout) view.findViewById(R.id.bottomWrapper_1);
		bottomWrapper_2 = (RelativeLayout) view.findViewById(R.id.bottomWrapper_2);
		inpageActions = (RelativeLayout) view.findViewById(R.id.inpageActions);
		
		 getSizes();
		
		return view;
	}
	

	@Override
	protected void loadUI() {

		 // Must run before populate, because addElement uses the tspx and elemParams it sets.
		 measure();
		 
		 Crono.tic("1");
		 makeMenu_inpageActions();
		 Crono.toc("1");
		 
		 Crono.tic("2");
		 // The buttons start disabled, so no row is checked yet, whatever an earlier screen left.
		 voidSelection();
		 populate();
		 Crono.toc("2");

		 Crono.tic("3");
		 makeMenu_onListActions();
		 Crono.toc("3");
	
	}
	// - ButtonGroupClient ---------------------------------------------------
	@Override
	public void onButtonPressed(int groupId, int id) {
		// Buttons in the in-page menu need no id check, since that menu has one button.
		if (groupId==ID_MENU_ONLIST_ACTIONS_1) {
			switch (id) {
			case ID_OPEN: open(); break;
			case ID_DELETE: remove(); break;
			case ID_COPY: copy(); break;			
			}
		}
		else if (groupId==ID_MENU_ONLIST_ACTIONS_2) {
			switch (id) {
			case ID_EXPORT_MIDI: exportAsMidi(); break;
			case ID_BACKUP: backup(); break;		
			case ID_IMPORT_BACKUP: importBackup(); break;
			}
		}		
		else if (groupId==ID_MENU_INPAGE_ACTIONS) {
			Globals.launchFragmentNewSong();
		}		
	}
	@Override
	public void onButtonReleased(int groupId, int id) {
		
	}
	@Override
	public void assignBackground(int groupId, int id, View view) {
		if (groupId==ID_MENU_ONLIST_ACTIONS_1||groupId==ID_MENU_ONLIST_ACTIONS_2) {
			((ViewButton)view).setBgDrawables(Globals.drawables_centralBtns());
		}
		else if (groupId==ID_MENU_INPAGE_ACTIONS) {
			((ViewButton)view).setBgDrawables(Globals.drawables_centralBtns());
		}		
	}
	// - DialogInputStringClient -------------------------
	@Override
	public void onPosBtnPressed(String tag, String songName) {

		// An empty or null name skips the rename but still refreshes the buttons. Otherwise the
		// old song's JSON gets the new title, the file is renamed, and the content is written
		// again under the new name.
		if (songName!=null && songName.equals("")==false) {
			JSONObject js = Statics.readSongAsJson(ctx, selectedSongName);
			if (js!=null) {
				JSONGateway.set_title(js, songName);
				TextFileReader.renameSong(ctx, selectedSongName, songName);
				try {
					TextFileReader.writeSong(ctx, songName, js.toString());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			
			for (int nn=0; nn<songNames.length; nn++) {
				if (songNames[nn].equals(selectedSongName)) {
					songNames[nn] = songName;
				}
			}
			// Reopens under the new name, so the last-open song follows the rename.
			if (ActivityMain.lastOpenSong.equals(selectedSongName)) {
				open(songName);
			}
			synchScroll();
		}
		synchBtns();
	}
	@Override
	public void onNegBtnPressed(String tag) {	}
	
	// - DialogClientTwoBtns ---
	@Override
	public void onPosBtnPressed(String tag) {
		// The upgrade prompts get this fragment as their client, so confirming one starts the
		// purchase flow.
		IAB.purchaseFlow();
	}

}
