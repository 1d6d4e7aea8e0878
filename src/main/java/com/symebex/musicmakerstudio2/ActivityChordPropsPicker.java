/*
 * Lets the user pick a chord's duration, root, optional accidental and type from button groups,
 * then returns the choice to the calling activity. onCreate reads the starting values from intent
 * extras into static fields, builds five button groups, presses the buttons that match those
 * values and enables the action buttons. Each later button press updates one field and re-runs
 * syncActionBtns. DONE returns RESULT_OK with chordValue, the combined chord name and the tag,
 * while DELETE returns result code 1. The static builders read thisAct, ctx, the containers and
 * tspx, so onCreate must set these before loadUI runs.
 */
package com.symebex.musicmakerstudio2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.ButtonGroupFactory;
import com.symebex.buttons.Dim;
import com.symebex.buttons.Equalizer;
import com.symebex.buttons.GroupType;
import com.symebex.buttons.HeightSolver;
import com.symebex.buttons.ViewButton;
import com.symebex.music.ChordType;
import com.symebex.utils.Align;
import com.symebex.utils.MyTextView3;
import com.symebex.utils.Numpi;

public class ActivityChordPropsPicker extends Activity implements ButtonGroupClient
{
	// Constants
	private static final String[] CHORD_VALUES = { "1/8", "1/4", "3/8", "2/4", "5/8", "3/4", "7/8", "4/4" };
	/**
	 * Button ids index these arrays directly, so their order must match the order the buttons are
	 * created in.
	 */
	private static final String[] ROOT_NAMES   = { "C", "D", "E", "F", "G", "A", "B" };
	private static final String[] ACC_NAMES    = { "♯", "♭" };
	private static final String[] TYPE_NAMES   = ChordType.allChordNames();

	private static final int H_MARGIN_PX = 5;
	private static final int V_MARGIN_PX = 5;
	private static final float SCALE = 1.2f;
	private static final float PAD_V = 0.3f;
	/**
	 * Text size in pixels for SCALE, set in onCreate before the titles are built.
	 */
	private static int tspx;

	// Components
	private static RelativeLayout title_0;
	private static RelativeLayout title_1;
	private static RelativeLayout title_2;
	private static RelativeLayout valueContainer;
	private static RelativeLayout rootContainer;
	private static RelativeLayout accContainer;
	private static RelativeLayout typeContainer;
	private static RelativeLayout doneContainer;

	private static ButtonGroup valueBtns;
	private static ButtonGroup rootBtns;
	private static ButtonGroup accBtns;
	private static ButtonGroup typeBtns;
	private static ButtonGroup actionBtns;

	/**
	 * Positions of DONE and DELETE in the text array passed to the action group.
	 */
	private static final int ID_DONE = 0;
	private static final int ID_DELETE = 1;
	
	// Ids
	private static final int ID_MENU_ROOT = 1000;
	private static final int ID_MENU_ACC  = 1001;
	private static final int ID_MENU_TYPE = 1002;
	private static final int ID_MENU_VALUE = 1003;
	private static final int ID_ACTIONS = 1004;
	
	// Props
	private static boolean addingNewChord;
	/**
	 * Each field is null until it is chosen or passed in. The accidental becomes an empty string
	 * when its button is released.
	 */
	private static String chordValue;
	private static String root;
	private static String accidental;
	private static String chordType;
	private static String tag;  // passed with intent and returned to the caller
	
	// Misc
	private static ActivityChordPropsPicker thisAct;
	private static Context ctx;


	private static void makeTitles(int availableWidthPx)
	{
		// Title height fits text at 1.4 times tspx plus PAD_V above and below.
		int titleH = (int) HeightSolver.tspx_2_px(tspx*1.4f, PAD_V, PAD_V);
		
		MyTextView3 tv0 = new MyTextView3("CHORD VALUE", title_0, availableWidthPx, titleH, 0, 0, Align.CENTER_CENTER, 0f, PAD_V, 0f, PAD_V, new float[]{tspx});
		MyTextView3 tv1 = new MyTextView3("CHORD ROOT",  title_1, availableWidthPx, titleH, 0, 0, Align.CENTER_CENTER, 0f, PAD_V, 0f, PAD_V, new float[]{tspx});
		MyTextView3 tv2 = new MyTextView3("CHORD TYPE",  title_2, availableWidthPx, titleH, 0, 0, Align.CENTER_CENTER, 0f, PAD_V, 0f, PAD_V, new float[]{tspx});

		tv0.setTextColor(Color.BLACK);
		tv1.setTextColor(Color.BLACK);
		tv2.setTextColor(Color.BLACK);
	}
	
	
	private static void makeBtns_roots()
	{
		String[] txt = ROOT_NAMES;

		rootBtns = new ButtonGroupFactory().floating(thisAct, rootContainer, GroupType.RADIO,
				  ID_MENU_ROOT,  // id
				  H_MARGIN_PX, V_MARGIN_PX,
				  Align.CENTER_CENTER,
				  0f, PAD_V, 0f, PAD_V,  // paddings
				  txt,  // text
				  -1,  // text size in sp.
				  SCALE)
				  .configureBackground(new int[]{0,0,0,0});
		
		rootBtns.place();
	}
	
	
	private static void makeBtns_acc()
	{
		String[] txt = ACC_NAMES;
		// Built as multiple choice, so sharp and flat are made to exclude each other by hand in
		// onButtonPressed.
		accBtns = new ButtonGroupFactory().floating(thisAct, accContainer, GroupType.MULTIPLE_CHOICES,
				  ID_MENU_ACC,  // id
				  H_MARGIN_PX, V_MARGIN_PX,
				  Align.CENTER_CENTER,
				  0f, PAD_V, 0f, PAD_V,  // paddings
				  txt,  // text
				  -1,  // text size in sp.
				  SCALE)
				  .configureBackground(new int[]{0,0,0,0});
		
		accBtns.place();
	}
	
	
	private static void makeBtn_done()
	{
		// Shadows the class SCALE so the action labels are drawn 1.4 times larger.
		final float SCALE = 1.2f * 1.4f;
		String[] txt = {"DONE", "DELETE"};
		actionBtns = new ButtonGroupFactory().floating(thisAct, doneContainer, GroupType.PUSH,
				  ID_ACTIONS,  // id
				  H_MARGIN_PX, V_MARGIN_PX,
				  Align.CENTER_CENTER,
				  0f, PAD_V, 0f, PAD_V,  // paddings
				  txt,  // text
				  -1,  // text size in sp.
				  SCALE)
				  .configureBackground(new int[]{0,0,0,0});
		
		actionBtns.place();
		// Both actions start disabled, and syncActionBtns turns them on once enough has been
		// chosen.
		actionBtns.setAllEnabled(false);
	}
	
	
	private static void makeBtns_value()
	{		
		float[] txtPadding = { 0.2f, 0.3f, 0.2f, 0.3f };
		
		Dim rowHeightDim = new Dim(Dim.Type.PX, HeightSolver.solve_by_scale(SCALE, txtPadding[1], txtPadding[3], ctx));
		// A quarter of the width per column, with 2 rows of 4, holds the eight CHORD_VALUES.
		Dim colWidthDim = new Dim(Dim.Type.PERCENTAGE, 0.25f);
		Dim hPaddingDim = new Dim(Dim.Type.PX, H_MARGIN_PX);
		Dim vPaddingDim = new Dim(Dim.Type.PX, V_MARGIN_PX);
		
		valueBtns = ButtonGroupFactory.table(thisAct, valueContainer, GroupType.RADIO,
				  ID_MENU_VALUE,  // id
				  2,
				  4,
				  rowHeightDim,   // rowHeight
				  colWidthDim,   // colWidth
				  hPaddingDim,  // hPadding
				  vPaddingDim,  // vPadding
				  Align.CENTER_CENTER,
				  txtPadding[0], txtPadding[1], txtPadding[2], txtPadding[3],  // paddings
				  CHORD_VALUES,  // text
				  -1,  // text size in sp.
				  SCALE,
				  SCALE,
				  false  /*optimizedForScale*/);
		
		valueBtns.configureBackground();
		valueBtns.place();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_chord_props_picker);
		
		// Stored statically because the static builders and callbacks reach the activity and
		// context through these fields.
		thisAct = this;
		ctx = getBaseContext();
		
		// Containers
		title_0 = (RelativeLayout) findViewById(R.id.title_0);
		title_1 = (RelativeLayout) findViewById(R.id.title_1);
		title_2 = (RelativeLayout) findViewById(R.id.title_2);
		valueContainer = (RelativeLayout) findViewById(R.id.valueContainer);
		rootContainer = (RelativeLayout) findViewById(R.id.rootContainer);
		accContainer  = (RelativeLayout) findViewById(R.id.accContainer);
		typeContainer = (RelativeLayout) findViewById(R.id.typeContainer);
		doneContainer = (RelativeLayout) findViewById(R.id.doneContainer);
		
		
		// Intent props
		Bundle bundle = getIntent().getExtras();
		
		// getExtras returns null when the intent carries no extras, so callers must supply an
		// extras bundle. A missing key just leaves its field null.
		tag = bundle.getString("tag");
		chordValue = bundle.getString("chordValue");
		root = bundle.getString("note7");
		accidental = bundle.getString("acc");
		chordType = bundle.getString("chordType");
		
		// An edit is detected by a passed chordValue, and only then can DELETE be enabled.
		addingNewChord = chordValue == null;
		
		// Computed before loadUI because makeTitles sizes the titles from tspx.
		tspx = (int) Equalizer.tspx(SCALE, ctx);
		
		loadUI();
	}
	
	
	private static void loadUI()
	{
		// The first build uses the full screen width for the titles.
		makeTitles((int) Equalizer.screenWidthPx);
		makeBtns_value();
		makeBtns_roots();
		makeBtns_acc(); 
		makeBtns_type(); 
		makeBtn_done();
		
		// Must follow the builders, since it presses buttons in the groups they create.
		initPickers();
		
		// Enable DONE/DELETE buttons if a real chord was passed in as args
		syncActionBtns();
	}
	
	
	// Rebuilds the UI once the type container has been laid out, using its width.
	private void listenToSizeChanges()
	{
		ViewTreeObserver vto = typeContainer.getViewTreeObserver();
		if ( vto.isAlive() )
		{
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
				@Override
				public boolean onPreDraw()
				{
					// Removed at once so the rebuild from the laid-out width happens a single
					// time.
					typeContainer.getViewTreeObserver().removeOnPreDrawListener(this);
					
					int availableWidthPx = typeContainer.getWidth();
					makeTitles(availableWidthPx);
					makeBtns_value();
					makeBtns_roots();
					makeBtns_acc(); 
					makeBtns_type(); 
					makeBtn_done();
					
					initPickers();
					syncActionBtns();
					
					return true;
				}
			});
		}
	}
	
	
	private static void makeBtns_type()
	{
		String[] txt = TYPE_NAMES;
		typeBtns = new ButtonGroupFactory().floating(thisAct, typeContainer, GroupType.RADIO,
				  ID_MENU_TYPE,  // id
				  H_MARGIN_PX, V_MARGIN_PX,
				  Align.CENTER_CENTER,
				  0f, PAD_V, 0f, PAD_V,  // paddings
				  txt,  // text
				  -1,  // text size in sp.
				  SCALE)
				  .configureBackground(new int[]{0,0,0,0});
		
		typeBtns.place();
	}
	
	
	/**
	 * Joins root, accidental and type. For example, root F, accidental ♯ and type t give F♯t. The
	 * result is null when root or type is missing, and an empty accidental adds nothing.
	 */
	private String makeChordName()
	{
		String out = null;
		
		if (root != null)
		{
			out = root;
			if (accidental != null)  out += accidental;
			if (chordType != null)  out += chordType;
			else                    out = null;
		}
		
		return out;
	}
	
	
	private static void initPickers()
	{
		// A negative index is treated as not found, and that group is left unpressed.
		int nn = Numpi.findFirstEqualTo(CHORD_VALUES, chordValue);
		if (nn >= 0)  valueBtns.setPressed(true, nn);

		nn = Numpi.findFirstEqualTo(ROOT_NAMES, root);
		if (nn >= 0)  rootBtns.setPressed(true, nn);

		nn = Numpi.findFirstEqualTo(ACC_NAMES, accidental);
		if (nn >= 0)  accBtns.setPressed(true, nn);
   
		nn = Numpi.findFirstEqualTo(TYPE_NAMES, chordType);
		if (nn >= 0)  typeBtns.setPressed(true, nn);
	}
	
	
	private static void syncActionBtns()
	{
		// The accidental is optional, and DELETE also needs an existing chord. Neither button is
		// disabled again here.
		if (chordValue != null  &&  root != null  &&  chordType != null)
		{
			actionBtns.setEnabled(true, 0);
			if (!addingNewChord)
				actionBtns.setEnabled(true, 1);
		}
	}
	
	
	@Override
	public void onButtonPressed(int groupId, int id)
	{
		if (groupId == ID_MENU_ROOT)
		{
			root = ROOT_NAMES[id];  // Important: names are ordered along id !
		}
		else if (groupId == ID_MENU_TYPE)
		{
			chordType = TYPE_NAMES[id];  // Important: names are ordered along id !
		}
		else if (groupId == ID_MENU_ACC)
		{
			accidental = ACC_NAMES[id];  // Important: names are ordered along id !
			// 1-id picks the other accidental button, 0 for 1 and 1 for 0, and releases it so only
			// one accidental is held.
			accBtns.getButton(1-id).setPressedState(false);
		}
		else if (groupId == ID_ACTIONS)
		{
			if (id == ID_DONE)
			{
				// Pack up data to pass it back to the caller activity
				Bundle bundle = new Bundle();
				bundle.putString("chordValue", chordValue);
				// The name would be null if root or type were unset, but DONE is only enabled once
				// both are chosen.
				bundle.putString("chordName", makeChordName());
				bundle.putString("tag", tag);
				
				// Set Intent
				Intent intent = new Intent();
				intent.putExtras(bundle);

				// Pass Intent back to caller activity
				setResult(RESULT_OK, intent);
				finish();
			}
			else
			{
				// Disable DELETE button
				actionBtns.setEnabled(false, 1);
				
				// Pass result
				setResult(1);
				// Result code 1 signals DELETE, and no intent data is returned.
				finish();

			}
		}
		else if (groupId == ID_MENU_VALUE)
		{
			chordValue = CHORD_VALUES[id];
		}
		
		// Enable DONE/DELETE buttons
		syncActionBtns();
	}


	/**
	 * Releasing either accidental button clears the accidental to an empty string, not null, so
	 * the chord name then carries no accidental.
	 */
	@Override
	public void onButtonReleased(int groupId, int id)
	{
		// Set accidental to empty string when an accidental button is released
		if (groupId == ID_MENU_ACC)
			accidental = "";
	}


	/**
	 * Every group other than the actions gets the radio drawables, including the multiple-choice
	 * accidental group.
	 */
	@Override
	public void assignBackground(int groupId, int id, View view)
	{
		if (groupId == ID_ACTIONS)
		{
			// Set ActionButton background
			((ViewButton) view).setBgDrawables(Globals.drawables_outOfPageActions_dialog());
		}
		else
		{
			// Set RadioButton background
			((ViewButton) view).setBgDrawables(Globals.drawables_inPageRadio_dialog());
		}
	}
}
