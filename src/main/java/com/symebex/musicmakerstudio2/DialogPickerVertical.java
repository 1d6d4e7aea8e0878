/*
 * Base dialog that lists the strings passed under the "txt" argument as a full-width vertical
 * radio group and reports the pressed row to its target fragment. onCreate reads the list into a
 * static field, onCreateDialog inflates the layout, and the group is built on the first pre-draw
 * of pickersRL. DialogPickerPreset overrides inflatePickers and the ButtonGroupClient callbacks,
 * reusing txt, pickersRL and rowHeight.
 */
package com.symebex.musicmakerstudio2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.symebex.utils.Align;
import com.symebex.utils.UtilsMeasures;

public class DialogPickerVertical extends DialogFragment implements ButtonGroupClient {
	
	/**
	 * Static, so it is shared with subclasses and kept across instances; a dialog created without
	 * arguments keeps the list left by an earlier one.
	 */
	protected static String [] txt;
	protected static RelativeLayout pickersRL;
	/**
	 * Set by inflatePickers, and it stays 0 if txt is null.
	 */
	protected int rowHeight;
	
	protected static final int ID_VERTICAL_GROUP = 1000;
	
	
	public interface Client{
		public void onPicked(int pos, String id);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args=getArguments();
		if(args!=null){
			txt=args.getStringArray("txt");
		}
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog ans=new AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater=getActivity().getLayoutInflater();
        View v=inflater.inflate(R.layout.dialog_vertical_picker, null);
        pickersRL=(RelativeLayout)v.findViewById(R.id.pickersRL);
        listenToSizeChanges();
        ans.setView(v);
        return ans;
    }
    
    private void listenToSizeChanges() {
        ViewTreeObserver vto=pickersRL.getViewTreeObserver();
        if(vto.isAlive()){
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
		        public boolean onPreDraw() {
		        	pickersRL.getViewTreeObserver().removeOnPreDrawListener(this);
		        	inflatePickers();
		            return true;
		        }
		    });
        }
    }
    
    protected void inflatePickers(){
		// With no list, nothing is built and the dialog shows an empty area.
		if(txt!=null){
			Context ctx=pickersRL.getContext();
			// Row height is the larger of 37 dp and the height HeightSolver gives for scale-1 text
			// with the top and bottom paddings, so rows never fall below 37 dp.
			rowHeight=(int)Math.max(UtilsMeasures.dp2vpx(37, ctx), HeightSolver.tspx_2_px(Equalizer.tspx(1f, ctx), Globals.TXT_PADDING_VERT_PICKERS[1], Globals.TXT_PADDING_VERT_PICKERS[3]));
			ButtonGroup group = ButtonGroupFactory.vertical(this, pickersRL, GroupType.RADIO, ID_VERTICAL_GROUP, new Dim(Dim.Type.PERCENTAGE, 1f), new Dim(Dim.Type.PX, rowHeight), new Dim(Dim.Type.PX, 5), Align.CENTER_CENTER, Globals.TXT_PADDING_VERT_PICKERS[0], Globals.TXT_PADDING_VERT_PICKERS[1], Globals.TXT_PADDING_VERT_PICKERS[2], Globals.TXT_PADDING_VERT_PICKERS[3], txt, -1, 1f, 1.2f).configureBackground();
			group.place();
		}
	}

	@Override
	public void onButtonPressed(int group_id, int button_id) {
		((DialogPickerVertical.Client)getTargetFragment()).onPicked(button_id, txt[button_id]);
		dismiss();
	}

	@Override
	public void onButtonReleased(int group_id, int button_id) {}

	@Override
	public void assignBackground(int group_id, int button_id, View view) {
		((ViewButton)view).setBgDrawables(Globals.drawables_dialogVerticalPicker());
	}

}
