/*
 * Renders one library preset row with a checkbox, a name button, a value label and an optional
 * tempo label. Checkbox changes report the preset position to FragmentLib, and pressing the name
 * button starts a rename through Globals.
 */
package com.symebex.musicmakerstudio2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.symebex.buttons.ButtonClient;
import com.symebex.buttons.ViewButton;
import com.symebex.buttons.ViewText;
import com.symebex.utils.Align;

public class ElementLib extends LinearLayout
 	implements ButtonClient
{
	private static final String LAYOUT="element_lib";
	private static final int ID_NAME = 0;
	private static final int ID_VALUE = 1;
	
	private int presetPos;
	private String presetName;
	private CheckBox chkbox;
	private ImageButton btnLib;
	private ViewButton nameBtn;
	private RelativeLayout valueRL;
	private ViewText valueTxt;
	private ViewText tempoTxt;
	
	/**
	 * tempo must be non-null because equals is called on it; an empty string hides the tempo label
	 * with GONE, so it takes no space. When presetName is null the name button is left unstyled
	 * and ID_NAME is never bound to it here.
	 */
	public ElementLib(Context context, float tspx, int presetPos, String presetName, String value, String tempo) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String rsc = "com.symebex.musicmakerstudio2";
		int layout_id = this.getContext().getResources().getIdentifier(LAYOUT, "layout", rsc);
		inflater.inflate(layout_id, this, true);
		
		this.presetPos = presetPos;
		this.presetName = presetName;
		
		nameBtn = (ViewButton)findViewById(R.id.nameBtn);
		valueTxt = (ViewText)findViewById(R.id.valueTxt);
		tempoTxt = (ViewText)findViewById(R.id.tempoTxt);
		chkbox = (CheckBox)findViewById(R.id.check);
		
		if(presetName!=null)
			Globals.styleValueBtn(nameBtn, this, presetName,tspx,ID_NAME);
		
		valueTxt.configureTxt(value, Align.CENTER_CENTER, 0.1f, 0.4f, 0.1f, 0.4f, Color.WHITE, false, tspx);
		
		if(tempo.equals(""))
			tempoTxt.setVisibility(View.GONE);
		else
			tempoTxt.configureTxt(tempo, Align.CENTER_CENTER, 0.1f, 0.4f, 0.1f, 0.4f, Color.WHITE, false, tspx);
		
		chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					FragmentLib.elemHasChecked(presetPos);
				else
					FragmentLib.elemHasUnchecked();
			}
		});
		//A preset position of -1 hides the checkbox and the name button
		if (presetPos == -1){
			// INVISIBLE rather than GONE keeps the row's column alignment with other rows.
			chkbox.setVisibility(View.INVISIBLE);
			nameBtn.setVisibility(View.INVISIBLE);
		}		
	}
	
	
	
	public void uncheck(){
		chkbox.setChecked(false);
	}
	
	public void check(){
		chkbox.setChecked(true);
	}



	@Override
	public void onButtonPressed(int id) {
		// The preset position is stored in FragmentLib first, so the name entered later can be
		// applied to that preset. The current name is passed as the starting text.
		if(id == ID_NAME){
			FragmentLib.setPresetToModify(presetPos);
			Globals.requestInputName(FragmentLib.thisFrag, presetName,"New name:");
		}
	}

	@Override
	public void onButtonReleased(int id) {
		
	}

	@Override
	public void assignBackground(View btn, int id) {
		((ViewButton)btn).setBgDrawables(Globals.drawables_listValues());
		
	}
}
