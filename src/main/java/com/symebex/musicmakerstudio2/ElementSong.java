/*
 * Renders one saved-song row with a checkbox and a name button. Checkbox changes report songPos to
 * FragmentMySongs. Pressing the name button records the song by name and opens a rename request
 * with the current name as its starting text.
 */
package com.symebex.musicmakerstudio2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.symebex.buttons.ButtonClient;
import com.symebex.buttons.ViewButton;

public class ElementSong extends LinearLayout
 implements ButtonClient
{
	private static final String LAYOUT="element_song";
	private static final int ID_NAME=0;

	
	public int songPos;
	public int sectionPos;
	
	private ViewButton nameBtn;
	private CheckBox chkbox;
	private String songName;
	
	/**
	 * Uses the same runtime layout lookup as the other elements: LAYOUT must name a layout in this
	 * package that contains the check and nameBtn views.
	 */
	public ElementSong(Context context, float tspx, int songPos,String songName) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String rsc = "com.symebex.musicmakerstudio2";
		int layout_id = this.getContext().getResources().getIdentifier(LAYOUT, "layout", rsc);
		inflater.inflate(layout_id, this, true);
		
		this.songName = songName;
		this.songPos = songPos;
		
		chkbox = (CheckBox)findViewById(R.id.check);
		nameBtn = (ViewButton)findViewById(R.id.nameBtn);

		chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					FragmentMySongs.elemHasChecked(songPos);
				else
					FragmentMySongs.elemHasUnchecked();
			}
		});
		
		Globals.styleValueBtn(nameBtn, this, songName,tspx,ID_NAME);		

	}
	
	

	
	public void uncheck(){
		chkbox.setChecked(false);
	}
	
	public void check(){
		chkbox.setChecked(true);
	}


	
	//------------------------------------------------------------------
	//------------------------------------------------------------------
	// ButtonClient interface
	//------------------------------------------------------------------
	
	@Override
	public void onButtonPressed(int id) {
		if(id == ID_NAME){  //name button pressed: ask for a new name of the song
			// Unlike the position-based elements, the song to rename is identified by its current
			// name, so that name must still match when the new one is applied.
			FragmentMySongs.setSongToModify(songName);
			Globals.requestInputName(FragmentMySongs.thisFrag, songName,"New name:");
		}
	}

	@Override
	public void onButtonReleased(int id) {
		
	}

	/**
	 * Every button this element styles gets the list-value background, because id is not checked.
	 */
	@Override
	public void assignBackground(View btn, int id) {
		((ViewButton)btn).setBgDrawables(Globals.drawables_listValues());
		
	}

	
}
