/*
 * Extends the vertical list picker into a preset dialog that reports picks to a static Client set
 * by setClient. The preset list comes from the inherited txt and is built on the first pre-draw of
 * pickersRL. When the fragment tag is "patterns", a pick only stores the row and enables two
 * action buttons. The action pressed then decides the keepChords flag sent with the chosen text.
 * Under any other tag, a pick is reported at once with keepChords false and the dialog closes.
 */
package com.symebex.musicmakerstudio2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupFactory;
import com.symebex.buttons.Dim;
import com.symebex.buttons.GroupType;
import com.symebex.buttons.ViewButton;
import com.symebex.utils.Align;

public class DialogPickerPreset extends DialogPickerVertical {
	
	/**
	 * ID_ACTION differs from the inherited ID_VERTICAL_GROUP (1000), which is how onButtonPressed
	 * tells the action buttons from the preset rows.
	 */
	private final static int ID_ACTION=1001;
	private final static int ID_IMPORT_CHORDS=0;
	
	/**
	 * Index of the last preset row pressed in "patterns" mode, read when an action button is
	 * pressed.
	 */
	private static int selected;
	private static ButtonGroup groupActions;
	private static RelativeLayout radioWrapper;
	
	private static Client client;
	
	
	public interface Client{
		public void onPickedPreset(String txt, boolean keepChords);
	}
	
	/**
	 * Must be called before any pick is made, since every pick is reported through client.
	 */
	static void setClient(Client client){
		DialogPickerPreset.client=client;
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog ans=new AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater=getActivity().getLayoutInflater();
        View v=inflater.inflate(R.layout.dialog_preset_picker, null);
        // Fills the inherited static pickersRL, which super.inflatePickers builds the preset rows
        // into.
        pickersRL=(RelativeLayout)v.findViewById(R.id.pickersRL);
        radioWrapper=(RelativeLayout)v.findViewById(R.id.radioWrapper);
        listenToSizeChanges();
        ans.setView(v);
        return ans;
    }
	
	/**
	 * Works like the parent's private listener: it builds once on the first pre-draw, then removes
	 * itself.
	 */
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
	
	@Override
	protected void inflatePickers() {
		// Runs first because it sets rowHeight, which the action buttons reuse for their own
		// height.
		super.inflatePickers();
		// The fragment must be shown with a non-null tag, since every branch here and in
		// onButtonPressed compares it.
		if(this.getTag().equals("patterns")){
			float[] txtPadding= new float[]{0.1f, 0.3f, 0.1f, 0.3f};
			String [] txt={"Import with original harmony", "Import but keep current harmony"};
			groupActions=ButtonGroupFactory.vertical(this, radioWrapper, GroupType.RADIO, ID_ACTION, new Dim(Dim.Type.PERCENTAGE, 1f), new Dim(Dim.Type.PX, rowHeight), new Dim(Dim.Type.PX, 5), Align.CENTER_CENTER, txtPadding[0], txtPadding[1], txtPadding[2], txtPadding[3], txt, Color.BLACK, 1f, 1.2f).configureBackground();
			// Actions start disabled, so neither import can run before a preset row is chosen.
			groupActions.setAllEnabled(false);
			groupActions.place();
		}
	}

	@Override
	public void onButtonPressed(int group_id, int button_id) {
        if(group_id==ID_ACTION){
        	if(this.getTag().equals("patterns")){
        		// Action 0 passes keepChords true, and any other action passes false.
        		if(button_id==ID_IMPORT_CHORDS){
            		client.onPickedPreset(txt[selected], true);
        		}else{
        			client.onPickedPreset(txt[selected], false);
        		}
        		dismiss();
        	}
        }else if(group_id==ID_VERTICAL_GROUP){
        	if(this.getTag().equals("patterns")){
        		selected=button_id;
        		groupActions.setAllEnabled(true);
        	}else{
        		client.onPickedPreset(txt[button_id], false);
        		dismiss();
        	}
        }
	}

	@Override
	public void onButtonReleased(int group_id, int button_id) {}

	@Override
	public void assignBackground(int group_id, int button_id, View view) {
		if(group_id==ID_VERTICAL_GROUP){
			((ViewButton)view).setBgDrawables(Globals.drawables_dialogVerticalPicker());
		}else if(group_id==ID_ACTION){
			((ViewButton)view).setBgDrawables(Globals.drawables_outOfPageActions_dialog());
		}
	}
	
}
