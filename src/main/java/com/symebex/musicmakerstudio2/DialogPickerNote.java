/*
 * Builds a note picker dialog from three comma-separated lists passed in its arguments: note
 * labels, note values and octave tags. onCreateDialog inflates the layout and stores views, lists
 * and text metrics in static fields. It leaves the titles and button groups until the first
 * pre-draw, when the wrapper has a real width. Choosing both a note and an octave enables Done,
 * which hands the joined name to NotesMatrix.onPicked in a Bundle under "fullName"; Cancel hands
 * over an empty string. Most state is static, so each new dialog overwrites what the previous one
 * left.
 */
package com.symebex.musicmakerstudio2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.ButtonGroupFactory;
import com.symebex.buttons.Equalizer;
import com.symebex.buttons.GroupType;
import com.symebex.buttons.HeightSolver;
import com.symebex.buttons.ViewButton;
import com.symebex.utils.Align;
import com.symebex.utils.MyTextView3;

public class DialogPickerNote extends DialogFragment implements ButtonGroupClient {
	
	private final static int ID_DONE=0;
	private final static int ID_CANCEL=1;
	private final static float SCALE=1.2f;
	private final static float PAD_V=0.3f;
	private final static int V_MARGIN_PX=5;
	private final static int H_MARGIN_PX=5;
	private final static int ID_GROUP_NOTES=1000;
	private final static int ID_GROUP_OCTAVES=1001;
	private final static int ID_GROUP_CTRL=1002;
	
	/**
	 * Parallel arrays from the arguments: noteNamesUI gives the button labels and noteNames the
	 * value picked for the same index, so both lists must have the same length and order.
	 */
	static String [] noteNamesUI;
	static String [] noteNames;
	static String [] tags_ottave;
	/**
	 * Both stay null until the user presses a button in the matching group; Done is enabled only
	 * once both are set.
	 */
	private String picked_notaName;
	private String picked_ottava;
	private static RelativeLayout title_1;
	private static RelativeLayout title_2;
	private static RelativeLayout noteWrapper;
	private static RelativeLayout octaveWrapper;
	private static RelativeLayout ctrlWrapper;
	private static Context ctx;
	private static int tspx;
	private static float tsdp;
	private static ButtonGroup groupNotes;
	private static ButtonGroup groupOct;
	private static ButtonGroup groupCtrl;
	private static int btnsHeightPx;
	
	/**
	 * The instance the static group builders pass as ButtonGroupClient; it is set in
	 * onCreateDialog before any group is built.
	 */
	private static DialogPickerNote staticThis;

	//****************************************************************
	//	STRUCTURE
	//****************************************************************
	
	//implements ButtonGroupClient
	public void onButtonPressed(int group_id, int button_id) {
		// Group ids tell the three groups apart, and button_id is used as a position in the list
		// that supplied that group's labels.
		if(group_id==ID_GROUP_NOTES){
			picked_notaName=noteNames[button_id];
			if(picked_ottava!=null){
				// Button 0 of the control group is Done, which makeGroup_ctrl disables; it is
				// enabled once a note and an octave have both been chosen, in either order.
				groupCtrl.setEnabled(true, 0);
			}
		}else if(group_id==ID_GROUP_OCTAVES){
			picked_ottava=tags_ottave[button_id];
			if(picked_notaName!=null){
				groupCtrl.setEnabled(true, 0);
			}
		}else if(group_id==ID_GROUP_CTRL){
			if(button_id==ID_DONE){
				Bundle args=new Bundle();
				// The value is the two picks joined with no separator, e.g. note "C#" with octave
				// tag "3" gives "C#3".
				args.putString("fullName", picked_notaName+picked_ottava);
				NotesMatrix.onPicked(args);
				dismiss();
			}else if(button_id==ID_CANCEL){
				Bundle args=new Bundle();
				// Cancel still calls NotesMatrix.onPicked, with an empty fullName in place of a
				// note.
				args.putString("fullName", "");
				NotesMatrix.onPicked(args);
				dismiss();
			}
		}
	}

	//implements ButtonGroupClient
	public void onButtonReleased(int group_id, int button_id) {}

	//implements ButtonGroupClient
	@Override
	public void assignBackground(int group_id, int button_id, View view) {
		if(group_id==ID_GROUP_NOTES || group_id==ID_GROUP_OCTAVES){
			((ViewButton)view).setBgDrawables(Globals.drawables_inPageRadio_dialog());
		}else if(group_id==ID_GROUP_CTRL){
			((ViewButton)view).setBgDrawables(Globals.drawables_inPageRadio_dialog());
		}		
	}

	//****************************************************************
	//	BEHAVIOR
	//****************************************************************

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog ans=new AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater=getActivity().getLayoutInflater();
        View v=inflater.inflate(R.layout.dialog_note_picker, null);
		// Must be assigned here, before the pre-draw listener runs the static builders that pass
		// it as the client.
		staticThis=this;
        ctx=getActivity().getBaseContext();
        title_1=(RelativeLayout)v.findViewById(R.id.title_1);
        title_2=(RelativeLayout)v.findViewById(R.id.title_2);
        noteWrapper=(RelativeLayout)v.findViewById(R.id.noteWrapper);
        octaveWrapper=(RelativeLayout)v.findViewById(R.id.octaveWrapper);
        ctrlWrapper=(RelativeLayout)v.findViewById(R.id.ctrlWrapper);
        Bundle bundle=getArguments();
        // Each argument is one comma-separated string; a missing key makes getString return null
        // and split throw, so callers must supply all three keys.
        noteNamesUI=bundle.getString("opt_namesUI").split(",");
        noteNames=bundle.getString("opt_names").split(",");
        tags_ottave=bundle.getString("opt_ottave").split(",");
        ans.setView(v);
        // Titles and buttons share this text size, taken from Equalizer at scale SCALE.
        tspx=(int) Equalizer.tspx(SCALE, ctx);
        tsdp=(int) Equalizer.tsdp(SCALE);
        btnsHeightPx=(int) HeightSolver.tspx_2_px(tspx, PAD_V, PAD_V);
        // The wrapper has no width yet at this point, so building the groups waits for the first
        // pre-draw.
        listenToSizeChanges();
        return ans;
    }
	
    private void listenToSizeChanges() {
        ViewTreeObserver vto=noteWrapper.getViewTreeObserver();
        if(vto.isAlive()){
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
		        public boolean onPreDraw() {
		        	// Removing the listener first keeps the titles and groups from being built
		        	// again on later draws; returning true lets this frame draw.
		        	noteWrapper.getViewTreeObserver().removeOnPreDrawListener(this);
		        	// The measured width of noteWrapper is reused for both titles.
		        	int availWidth=noteWrapper.getWidth();
		        	makeTitles(availWidth);
		        	makeGroup_notes();
		        	makeGroup_octaves();
		        	makeGroup_ctrl();
		            return true;
		        }
		    });
        }
    }
    
    private static void makeTitles(int availWidth) {
    	// The title height is worked out from 1.4 times the button text size with PAD_V on top and
    	// bottom, while the title text itself stays at tspx.
    	int titleH=(int) HeightSolver.tspx_2_px(1.4f*tspx, PAD_V, PAD_V);
		MyTextView3 t1=new MyTextView3("CHORD NOTES", title_1, availWidth, titleH, 0, 0, Align.CENTER_CENTER, 0, PAD_V, 0, PAD_V, new float[]{tspx});
		MyTextView3 t2=new MyTextView3("OCTAVE", title_2, availWidth, titleH, 0, 0, Align.CENTER_CENTER, 0, PAD_V, 0, PAD_V, new float[]{tspx});
		t1.setTextColor(Color.BLACK);
		t2.setTextColor(Color.BLACK);
	}

	private static void makeGroup_notes() {
    	String[] txt=noteNamesUI;
    	// Labels come from noteNamesUI, and onButtonPressed maps the pressed index back to
    	// noteNames.
    	groupNotes=new ButtonGroupFactory().floating(staticThis, noteWrapper, GroupType.RADIO, ID_GROUP_NOTES, V_MARGIN_PX, H_MARGIN_PX, Align.CENTER_CENTER, 0, PAD_V, 0, PAD_V, txt, -1, SCALE).configureBackground(new int[]{0,0,0,0});
    	groupNotes.place();
    }
	
	private static void makeGroup_octaves() {
    	String[] txt=tags_ottave;
    	// The octave tags serve both as labels and as the picked value.
    	groupOct=new ButtonGroupFactory().floating(staticThis, octaveWrapper, GroupType.RADIO, ID_GROUP_OCTAVES, V_MARGIN_PX, H_MARGIN_PX, Align.CENTER_CENTER, 0, PAD_V, 0, PAD_V, txt, -1, SCALE).configureBackground(new int[]{0,0,0,0});
    	groupOct.place();
    }
	
	private static void makeGroup_ctrl() {
    	// Order matters: index 0 must stay Done and index 1 Cancel to match ID_DONE and ID_CANCEL.
    	String[] txt={"Done","Cancel"};
    	groupCtrl=new ButtonGroupFactory().floating(staticThis, ctrlWrapper, GroupType.RADIO, ID_GROUP_CTRL, V_MARGIN_PX, H_MARGIN_PX, Align.CENTER_CENTER, 0, PAD_V, 0, PAD_V, txt, -1, SCALE).configureBackground(new int[]{0,0,0,0});
    	// Only button 0 (Done) is disabled here, so Cancel works from the start.
    	groupCtrl.setEnabled(false, 0);
    	groupCtrl.place();
    }

}
