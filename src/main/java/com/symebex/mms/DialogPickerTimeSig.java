/*
 * Shows eight time signatures as a radio-style table of buttons inside an alert dialog, and sends
 * the chosen one to the target fragment. onCreateDialog inflates the layout and stores the context
 * and top container. It then calls loadUI, which sizes, builds and places the button group. The
 * group calls back into this class for each button's background and for presses. A press sends a
 * bundle holding the signature label and the type "ticks", then closes the dialog.
 */
package com.symebex.mms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.symebex.buttons.ButtonGroup;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.ButtonGroupFactory;
import com.symebex.buttons.Dim;
import com.symebex.buttons.DrawableRect;
import com.symebex.buttons.GroupType;
import com.symebex.buttons.HeightSolver;
import com.symebex.buttons.ViewButton;
import com.symebex.buttons.ViewFactory;
import com.symebex.utils.Align;

public class DialogPickerTimeSig extends DialogFragment implements ButtonGroupClient {
	private Context ctx;
	private LinearLayout top;
	/**
	 * Used both to solve the button height and as the two scale arguments of the table.
	 */
	private final static float SCALE = (float) 1.5;
	private final static float RADIUS = (float) .35;
	private final static int H_MARGIN_PX = 5;
	private final static int V_MARGIN_PX = 5;
	private static int availWidthDp;
	/**
	 * onButtonPressed uses a button id directly as an index here, so ids must stay between 0 and
	 * 7.
	 */
	private final static String []TAGS = new String[] {"2/4","3/4","4/4","6/8","9/8","12/8","5/4","7/4"};

	/**
	 * Builds a new array on every call, so no two buttons share drawable instances.
	 */
	static Drawable[] drawables(float radius) {
		int UP = Color.parseColor("#717a4c");
		int DW_1 = Color.parseColor("#de0f9b");
		int DW_2 = Color.parseColor("#ce4b95");

		return new Drawable[] {
				new DrawableRect(radius).setColors(Color.WHITE, UP, UP, UP, UP),
				new DrawableRect(radius).setColors(Color.WHITE, DW_1, DW_2, DW_2, DW_1),
				new DrawableRect(radius).setColors(Color.WHITE, DW_1, DW_2, DW_2, DW_1),
				new DrawableRect(radius).setColors(Color.WHITE, UP, UP, UP, UP),

		};
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_picker_tempo, null);
        dialog.setView(dialogLayout);
        // Stored before loadUI runs, because HeightSolver needs it to turn the scale into pixels.
        ctx = getActivity().getBaseContext();
        top = (LinearLayout) dialogLayout.findViewById(R.id.top);
		loadUI();
        return dialog;
	}
	
	private void loadUI() {
		float pad = .3f;
    	// The same four values go to the table in index order; only the second and fourth feed the
    	// height calculation.
    	float[] padding = new float[] {.2f,pad,.2f,pad};
    	RelativeLayout wrapper = ViewFactory.wrapper(top);
		Dim bh = new Dim(Dim.Type.PX, HeightSolver.solve_by_scale(SCALE, padding[1], padding[3], ctx));
		// Each button's width is 25 percent.
		Dim bw = new Dim(Dim.Type.PERCENTAGE, 0.25f);
    	Dim vm = new Dim(Dim.Type.PX, V_MARGIN_PX); 
    	Dim hm = new Dim(Dim.Type.PX, H_MARGIN_PX);
    	ButtonGroup buttons = ButtonGroupFactory.table(this, wrapper ,GroupType.RADIO,1000,2,4,bh,bw,hm,vm,
				Align.CENTER_CENTER,padding[0],padding[1],padding[2],padding[3],TAGS,-1,SCALE,SCALE,false);
		buttons.configureBackground();
		buttons.place();
	}

	@Override
	public void onButtonPressed(int groupId, int id) {
		Bundle bundle = new Bundle();
		bundle.putString("tag", TAGS[id]);
		bundle.putString("type", "ticks");
		((PickerClient)getTargetFragment()).onPicked(bundle,"");
		dismiss();
	}

	@Override
	public void assignBackground(int groupId, int id, View btn) {
		((ViewButton)btn).setBgDrawables(drawables(RADIUS));
	}
	/**
	 * Releases are ignored; the choice is handled entirely on press.
	 */
	@Override
	public void onButtonReleased(int groupId, int id) {
	}
}
