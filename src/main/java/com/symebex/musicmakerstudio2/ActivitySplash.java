package com.symebex.musicmakerstudio2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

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
import com.symebex.utils.Align;
import com.symebex.utils.MyImageView;

/**
 * Splash screen with two buttons. Either button stores the checkbox choice, closes this screen and
 * opens the next one.
 */
public class ActivitySplash extends Activity implements ButtonGroupClient {	

	// IDs of buttons
	private static final int ID_QUICK_START = 0, ID_START_APP = 1;
	
	// context
	private static Context ctx;
	
	// this activity
	private static Activity thisActivity;
	
	// layout
	private static RelativeLayout top;
	
	// checkbox
	private static CheckBox check;
	
	// loads the buttons
	private static void loadUI() {

		//place a container in which to place the buttons
		RelativeLayout container = new RelativeLayout(ctx);
		PlacementSpecs specs = new PlacementSpecs(container);
		specs.setSizes(0.5f, 1.0f);
		specs.setPosition(0.25f, 0.25f);
		Placer placer = new Placer(top);
		placer.registerPlacement(specs);
		
		// text of buttons
		String[] txt = new String[]{"Quick Start Guide", "Start App"}; 
		
		// calculate the height of the buttons from the size of the text
		int rowHeightPx = HeightSolver.solve_by_scale(1.5f, .4f, .4f, ctx);
		
		// half-height of the buttons, used as padding
		int vPaddingPx = rowHeightPx / 2;
		
		// Dim objets used for column width, row height and vertical padding
		Dim colDim = new Dim(Dim.Type.PERCENTAGE, 1.0f);
		// The padding is half the row height, so a 120 px row gets 60 px of padding above each
		// button.
		Dim rowDim = new Dim(Dim.Type.PX, rowHeightPx);
		Dim vPaddingDim = new Dim(Dim.Type.PX, vPaddingPx);
		
		// Build the button group of the options
		ButtonGroup group = ButtonGroupFactory.vertical(
				(ButtonGroupClient) thisActivity, container, 
				GroupType.PUSH, 0, 
				colDim, rowDim, vPaddingDim, 
				Align.CENTER_CENTER, 0.3f, 0.4f, 0.3f, 0.4f, 
				txt, Globals.COL_THEME_BRIGHT,
				1.2f, 1.5f);
       
		// Now configure the background
		// then place the group in the top layout
		group.configureBackground();
		group.place();
		
		// Checkbox
		check = new CheckBox(ctx);
		check.setChecked(false);
		check.setText("Don't show this page next time.");
		check.setTextColor(Color.DKGRAY);
		check.setPadding(20, 0, 0, 0);
		check.setTextSize(TypedValue.COMPLEX_UNIT_PX, Equalizer.tspx(1.2f, ctx));
		//place it
		PlacementSpecs checkSpecs = new PlacementSpecs(check);
		// Half the screen width, placed a quarter of the way in, centres the checkbox: on a 1080
		// px screen it is 540 px wide and starts at x = 270.
		checkSpecs.setSizes((int)(Equalizer.screenWidthPx / 2.f) , rowHeightPx);
		checkSpecs.setPosition((int)(Equalizer.screenWidthPx / 4.f),  20);
		Placer checkPlacer = new Placer(top);
		checkPlacer.registerPlacement(checkSpecs);
		
		// Image
		new MyImageView(top, R.drawable.piano_splash, 266, 346, Align.BOTTOM_CENTER, MyImageView.Scaling.ALL_VISIBLE_KEEP_RATIO, 0.5f, 0.5f, 0.5f, 0.5f, 0, 0, 0, 0);
	}
	
	// Stores the pref that selects whether to display the splash screen
	private static void storeCheckValue(){
		
		// get SharedPreferences object
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(thisActivity);
		// the editor
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// write data
		editor.putBoolean("show_splash", !check.isChecked());
		// commit
		editor.commit();
	} 

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The layout must be set before R.id.top can be found, and ctx, thisActivity and top must
		// be set before loadUI() because it reads them.
		setContentView(R.layout.activity_splash);
		
		// record the context
		ctx = this.getBaseContext();
		
		// set this activity
		thisActivity = this;
		
		// the top layout
		top = (RelativeLayout) findViewById(R.id.top);
		
		// load buttons
		loadUI();
	}

	private void launchMain(){
		Intent intent = new Intent(this, ActivityMain.class);
		startActivity(intent);
	}
	
	private void launchTour(){
		Intent intent = new Intent(this, ActivityTour.class);
		// Tells the tour to open ActivityMain when it is closed.
		intent.putExtra("from_splash", true);
		startActivity(intent);
	}
	
	// BUTTON CLIENT
	
	@Override
	public void onButtonPressed(int groupId, int id) {

		// ID_QUICK_START and ID_START_APP are 0 and 1, the positions of the two labels in txt.
		switch (id) {
		case ID_QUICK_START:
			// The pref is the inverse of the checkbox: ticking "Don't show" stores show_splash =
			// false.
			storeCheckValue();
			// finish() removes the splash from the back stack, so Back from the next screen does
			// not return here.
			finish();
			launchTour();
			break;

		case ID_START_APP:
			storeCheckValue();
			finish();
			launchMain();
			break;
		}
	}

	@Override
	public void onButtonReleased(int groupId, int id) {
		// ignore
	}

	@Override
	public void assignBackground(int groupId, int id, View view) {
		((ViewButton) view).setBgDrawables(Globals.drawables_columnsSelected());
	}
}
