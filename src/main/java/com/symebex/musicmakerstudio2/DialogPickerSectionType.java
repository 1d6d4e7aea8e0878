/*
 * Offers the eight fixed section types as push buttons and reports the pressed one to a
 * PickerClient. The buttons are built straight away in onCreateDialog, inside a wrapper added to
 * the top layout, without waiting for a layout pass. A press sends a Bundle naming the type, the
 * kind "section_type" and this fragment's tag as caller, then dismisses the dialog.
 */
package com.symebex.musicmakerstudio2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.ButtonGroupFactory;
import com.symebex.buttons.GroupType;
import com.symebex.buttons.ViewButton;
import com.symebex.buttons.ViewFactory;
import com.symebex.mms.PickerClient;
import com.symebex.utils.Align;

public class DialogPickerSectionType extends DialogFragment implements ButtonGroupClient {
	
	private final static float SCALE=1.5f;
	private final static float PAD_V=0.3f;
	private final static int V_MARGIN_PX=5;
	private final static int H_MARGIN_PX=5;
	/**
	 * The order sets the button index that onButtonPressed reads back, so each label maps to its
	 * own result.
	 */
	private static final String[] SECTION_TYPES={"Verse", "Chorus", "Bridge", "Middle 8", "Intro", "Midro", "Outro", "Instrumental"};

	private LinearLayout top;
	private RelativeLayout wrapper;
	private PickerClient listener;

	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog ans=new AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater=getActivity().getLayoutInflater();
        View v=inflater.inflate(R.layout.dialog_type_picker, null);
        ans.setView(v);
        top=(LinearLayout)v.findViewById(R.id.top);
        makeBtns();
        return ans;
    }

    private void makeBtns() {
    	RelativeLayout wrapper=ViewFactory.wrapper(top);
    	ButtonGroup btns=new ButtonGroupFactory().floating(this, wrapper, GroupType.PUSH, 0, V_MARGIN_PX, H_MARGIN_PX, Align.CENTER_CENTER, 0, PAD_V, 0, PAD_V, SECTION_TYPES, -1, SCALE).configureBackground(new int[]{0,0,0,0});
    	btns.place();
	}
    
    /**
     * Must be set before any button is pressed, as each press goes to listener.
     */
    public void setListener(PickerClient listener){
        this.listener=listener;
    }

	@Override
	public void onButtonPressed(int group_id, int button_id) {
    	Bundle b=new Bundle();
    	// The pressed index selects the type name from SECTION_TYPES, e.g. button 2 gives
    	// "Bridge".
    	b.putString("tag", SECTION_TYPES[button_id]);
    	b.putString("type", "section_type");
    	// caller carries the tag this fragment was shown with, and the second onPicked argument is
    	// always an empty string here.
    	b.putString("caller", getTag());
    	listener.onPicked(b, "");
		dismiss();
	}

	@Override
	public void onButtonReleased(int group_id, int button_id) {}

	@Override
	public void assignBackground(int group_id, int button_id, View view) {
		((ViewButton)view).setBgDrawables(Globals.drawables_inPageRadio_dialog());
	}
    
}
