/*
 * Builds a screen where the user picks a song name and a time signature, then creates the song; a
 * Cancel button returns to the song list. onCreateView resets the choices and waits for the top
 * layout to be measured, and onSizesReady stores the sizes and calls privLoadUI to stack three
 * buttons. The name and the time signature come back through the dialog and picker callbacks, and
 * the create button is enabled only once both are set.
 */
package com.symebex.musicmakerstudio2;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.symebex.buttons.ButtonClient;
import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.HeightSolver;
import com.symebex.buttons.PlacementSpecs;
import com.symebex.buttons.Placer;
import com.symebex.buttons.SizesClient;
import com.symebex.buttons.ViewButton;
import com.symebex.mms.DialogInputString;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.PickerClient;
import com.symebex.mms.TextFileReader;
import com.symebex.utils.Align;
import com.symebex.utils.Printer;
import com.symebex.utils.UtilsMeasures;

public class FragmentNewSong extends FragmentBase implements ButtonClient, ButtonGroupClient, SizesClient, PickerClient, DialogInputString.DialogInputStringClient {
	
	
 // - Constants --------------------------------------------------------
	private static final int ID_NAME = 0;
	private static final int ID_TEMPO = 1;
	private static final int ID_CREATE = 2;
	/**
	 * Id of the Cancel menu; its group callback ignores ids and always goes back to the song list.
	 */
	private static final int ID_MENU_OUT_OF_PAGE_ACTIONS = 0;
	

	
 // - Fields -----------------------------------------------------------
 // - ByActivity
	public static Fragment thisFrag;
	private static Context ctx;
	public static int which;
	
 // - ByLoadUI
	private static ButtonGroup cancelBtn; 	
	private static LinearLayout top;
	private static RelativeLayout container;
	private static RelativeLayout outOfPageActionsContainer;
	private static Placer placer;

	private static ViewButton nameBtn;
	private static ViewButton tempoBtn;
	private static ViewButton createBtn;
	
 // - Working
 // - by MakeSong
	private static String songName;
	/**
	 * tempoNum is -1 until a time signature is picked; tempoDen has meaning only after a pick.
	 */
	private static int tempoNum;
	private static int tempoDen;


	
 // - Private ------------------------------------------------------------
	// - UI ------------------------------------------------------------
	private static ButtonGroup makeMenu_outOfPageAction(int topWidthDp, int topHeightDP) {
		return Globals.makeMenu_inPageActions(ctx, outOfPageActionsContainer, topWidthDp, topHeightDP, new String[]{"Cancel"}, (ButtonGroupClient)thisFrag, ID_MENU_OUT_OF_PAGE_ACTIONS);
	}
	

	/**
	 * Subtracts the Cancel menu's height, then splits what is left into four equal vertical gaps
	 * around three buttons, e.g. contHeight 800 and heightPx 160 give margins of 80 and buttons at
	 * y 80, 320 and 560. The horizontal margin centers them: a width of 1080 with widthPx 540
	 * gives 270.
	 */
	private static void privLoadUI() {
		
		cancelBtn = makeMenu_outOfPageAction((int)topWidthDp, (int)topHeightDp);
		
		int contHeight = topHeightPx-cancelBtn.sizes()[1];
		placer = new Placer(container, topWidthPx, contHeight);
		int heightPx = HeightSolver.solve_by_pc_bound_by_dp(1f/5, 60f, 160f, contHeight, ctx);
				
	
		int widthPx = HeightSolver.solve_by_pc_bound_by_dp(1f/2, 100f, 200f, 
				topWidthPx, ctx);
		int vertMargin = (contHeight-3*heightPx)/4;
		int horizMargin = (topWidthPx-widthPx)/2;
		
// on the name of the button
		String[] txt = new String[1];
		txt[0] = "Song name";
		// The size fitted to "Song name" is reused for all three buttons so their text matches.
		float tspx = Printer.calcMinTextSize(txt, widthPx, heightPx, new float[] {0.25f, 0.3f, 0.25f, 0.3f});
		nameBtn = new ViewButton(ctx);
		nameBtn.configureTxt(txt[0], Align.CENTER_CENTER, 0.25f, 0.3f, 0.25f, 0.3f, Globals.ALMOST_BLACK, false, tspx);
		nameBtn.configureBtn((ButtonClient)thisFrag, ID_NAME, ViewButton.Type.ALWAYS_PRESSABLE);
		nameBtn.configureBackground();
		
		tempoBtn = new ViewButton(ctx);
		tempoBtn.configureTxt("Time signature", Align.CENTER_CENTER, 0.25f, 0.3f, 0.25f, 0.3f, Globals.ALMOST_BLACK, false, tspx);
		tempoBtn.configureBtn((ButtonClient)thisFrag, ID_TEMPO, ViewButton.Type.ALWAYS_PRESSABLE);
		tempoBtn.configureBackground();


		createBtn = new ViewButton(ctx);
		createBtn.configureTxt("Create song", Align.CENTER_CENTER, 0.25f, 0.3f, 0.25f, 0.3f, Globals.ALMOST_BLACK, false, tspx);
		createBtn.configureBtn((ButtonClient)thisFrag, ID_CREATE, ViewButton.Type.ALWAYS_PRESSABLE);
		// Starts disabled; enableCreateBtn turns it on once both a name and a time signature
		// exist.
		createBtn.setEnabled(false);
		createBtn.configureBackground();


		PlacementSpecs specs = new PlacementSpecs(nameBtn);
		specs.setPosition(horizMargin, vertMargin);
		specs.setSizes(widthPx, heightPx);
		placer.registerPlacement(specs);
	
		PlacementSpecs specs1 = new PlacementSpecs(tempoBtn);
		specs1.setPosition(horizMargin, vertMargin*2+heightPx);
		specs1.setSizes(widthPx, heightPx);
		placer.registerPlacement(specs1);
		
		PlacementSpecs specs2 = new PlacementSpecs(createBtn);
		specs2.setPosition(horizMargin, vertMargin*3+heightPx*2);
		specs2.setSizes(widthPx, heightPx);
		placer.registerPlacement(specs2);
	}
	
	
 // - Public ---------------------------------------------------------------
	// - Fragment ----------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup cont,
			Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fragment_new_song, cont, false);
	    thisFrag = this;
	    ctx = thisFrag.getActivity().getBaseContext();
		
	    top = (LinearLayout) view.findViewById(R.id.top);
	    container = (RelativeLayout) view.findViewById(R.id.container);
	    outOfPageActionsContainer = (RelativeLayout) view.findViewById(R.id.outOfPageActionsContainer);
	    
	    // The fields are static, so they are reset here to make each new screen ask for fresh
	    // choices.
	    tempoNum = -1;
	    songName = "";
	    
	    // The layout waits for onSizesReady because privLoadUI needs the measured sizes.
	    Placer.waitForSizes(top, this);
	    
	    return view;
	}


	// - ButtonClient --------------------------------------------------
	@Override
	public void onButtonPressed(int id) {
		// The current name is passed as the dialog's starting value.
		if (id==ID_NAME) {
// change name
			Globals.requestInputName(thisFrag, songName, "Song name:");
		}
		else if (id==ID_TEMPO) {
			Globals.requestPickTempo(thisFrag);
		}
		else if (id==ID_CREATE) {
			// create
			JSONGateway.create_song(songName, tempoNum, tempoDen);
			// save the song with its name
			Globals.saveSong();
			Globals.updateLastOpenSong(songName);
			ActivityMain.songTitle.setText(songName);
			ActivityMain.songTitle.invalidate();
			ActivityMain.menuTop.getButton(0).fakePress(true);
		}
	}
	@Override
	public void onButtonReleased(int id) {
		
	}
	/**
	 * Single buttons start with the invalid-value drawables; a chosen name or time signature
	 * switches them to the accented ones.
	 */
	@Override
	public void assignBackground(View view, int id) {
		((ViewButton)view).setBgDrawables(Globals.drawables_invalidValue());
	}
	
	// - SizesClient ---------------------------------------
	@Override
	public void onSizesReady(ViewGroup vg, int widthPx, int heightPx, String tag) {
		// Stores the sizes in pixels and in dp before privLoadUI, which reads them.
		topHeightPx = heightPx;
		topWidthPx = widthPx;
		topWidthDp = (int)UtilsMeasures.px2dp(widthPx, ctx);
		topHeightDp = (int)UtilsMeasures.px2dp(heightPx, ctx);
		privLoadUI();
		
		
	}

	// - ButtonGroupClient ---------------
	@Override
	public void onButtonPressed(int groupId, int id) {
		Globals.launchFragmentMySongs();
	}
	@Override
	public void onButtonReleased(int groupId, int id) {
		
	}
	@Override
	public void assignBackground(int groupId, int id, View view) {
		((ViewButton)view).setBgDrawables(Globals.drawables_centralBtns());
	}

	// - DialogInputStringClient ----------------
	@Override
	public void onPosBtnPressed(String tag, String name) {
		// An existing name only brings up a warning and leaves songName unchanged.
		if (name.equals("")==false) { // un hack per distingire dall'uscita senza scelta
			if (TextFileReader.songExists(ctx, name)) {
				Globals.open_ack_dialog(getFragmentManager(), Messages.make_warning_song_already_exists(name));
			}
			else {
				songName = name;
				nameBtn.setText(name);
				nameBtn.setTxtColor(Color.WHITE);
				nameBtn.setBgDrawables(Globals.drawables_accentedListValues());
				nameBtn.syncBackground();
				// Create is enabled only when a time signature was also picked.
				if (tempoNum!=-1) enableCreateBtn();
			}
		}
	}	
	@Override
	public void onNegBtnPressed(String tag) {	}
	
	// - PickerClient ----------------------------------------------------
	@Override
	public void onPicked(Bundle bundle, String tag) {
		// The picker returns "num/den" under the key "tag", e.g. "3/4" gives tempoNum 3 and
		// tempoDen 4.
		String tempo = bundle.getString("tag");
		String[] parts = tempo.split("/");
		tempoNum = Integer.parseInt(parts[0]);
		tempoDen = Integer.parseInt(parts[1]);
		tempoBtn.setText(tempo);
		tempoBtn.setTxtColor(Color.WHITE);
		tempoBtn.setBgDrawables(Globals.drawables_accentedListValues());
		tempoBtn.syncBackground();
		// Create is enabled only when a name was also set.
		if (songName.equals("")==false) enableCreateBtn();
	}

	// - Private ------------------------------------------------------
		/**
		 * If at this point the 'create song' btn is disabled, enable it
		 */
		private void enableCreateBtn() {
			createBtn.setEnabled(true);
			createBtn.setBgDrawables(Globals.drawables_invalidValue());
			createBtn.syncBackground();			
		}
}
