/*
 * Represents one song section as a list row, with a checkbox, a name (type) button, a bar-count
 * button and either "C"/"T" buttons or a locker. Button presses come through two interfaces: the
 * group buttons open the chords or tracks fragment, and the single buttons open a section-type
 * picker or a numeric bar-count dialog. A locked section blocks both dialogs and shows a warning
 * instead. A picked section type comes back through onPicked.
 */
package com.symebex.musicmakerstudio2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.symebex.buttons.ButtonClient;
import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.ViewButton;
import com.symebex.mms.Beater;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.PickerClient;

import org.json.JSONObject;

public class ElementSection extends LinearLayout 
implements PickerClient, ButtonGroupClient, ButtonClient
{
	private static final String LAYOUT="element_section";
	private static final int ID_BTNS = 1000;
	private static final int ID_TRACKS = 1;
	/**
	 * ID_CHORDS and ID_NAME share the value 0 because they belong to different callbacks: the
	 * group buttons use onButtonPressed(groupId, id) and the value buttons use
	 * onButtonPressed(id).
	 */
	private static final int ID_CHORDS = 0;
	private static final int ID_NAME=0;
	private static final int ID_NBARS=1;
	
	public int sectionPos;
	/**
	 * Static, so each new instance overwrites it for all instances; makeBtns reads it right after
	 * the constructor sets it.
	 */
	private static Context ctx;
	private PickerClient thisElement;
	private RelativeLayout btnsContainer;
	private boolean isLocked;
	private CheckBox chkbox;
	
	//Widget components
	private ViewButton nameBtn;
	private ViewButton nbarsBtn;
	
	public ElementSection(Context context, float tspx, int sectionPos,String sectionName, boolean isLocked, String n_bars) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String rsc = "com.symebex.musicmakerstudio2";
		int layout_id = context.getResources().getIdentifier(LAYOUT, "layout", rsc);
		ctx = context;
		inflater.inflate(layout_id, this, true);
		thisElement = this;
		this.sectionPos = sectionPos;
		this.isLocked = isLocked;
		
		btnsContainer = (RelativeLayout)findViewById(R.id.btnsContainer);
		chkbox = (CheckBox)findViewById(R.id.check);
		nameBtn = (ViewButton)findViewById(R.id.nameBtn);
		nbarsBtn = (ViewButton)findViewById(R.id.nbarsBtn);
		
		chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					FragmentSections.elemHasChecked(sectionPos);
				else
					FragmentSections.elemHasUnchecked();
			}
		});
		
		Globals.styleValueBtn(nameBtn, this, sectionName, tspx, ID_NAME);   //ID_NAME in this case refers to the name of the section
		Globals.styleValueBtn(nbarsBtn, this, n_bars, tspx, ID_NBARS);
		
		makeBtns();
	}

	

	public void uncheck(){
		chkbox.setChecked(false);
	}
	
	public void check(){
		chkbox.setChecked(true);
	}
	

	@Override
	public void onPicked(Bundle pick, String tag) {
		// Only a pick whose "type" is "section_type" changes the section, and a bundle without
		// "type" would fail on equals. The scroll is resynchronised after every pick.
		if(pick.getString("type").equals("section_type")){  //dialog picker for new section type
			Globals.setSectionType(pick, sectionPos);
		}
		
		FragmentSections.synchScroll();
	}
	
	private void makeBtns(){
		if(!isLocked){
			String[] txt = {"C","T"};
			Globals.makeInElementBtns(ctx, txt, ID_BTNS, btnsContainer,(ButtonGroupClient)thisElement);
		}
		else
			Globals.placeLocker(btnsContainer);
	}

	@Override
	public void onButtonPressed(int groupId,int id) {
		// Playback is stopped before navigating when the beater is running on a different section.
		if(Beater.isBeating() && sectionPos != Beater.sectionPos)  //if beating but you are not in the fragment showing the section, then stop
			ActivityMain.onReleasePlayBtn();
		
    	if(id == ID_CHORDS){
    		Globals.superLaunch_FragmentChords(sectionPos);
    	}
    	else if(id == ID_TRACKS){
    		Globals.superLaunch_FragmentTracks(sectionPos);
    		
    	}
		
	}



	@Override
	public void onButtonReleased(int groupId,int id) {
		
	}



	@Override
	public void assignBackground(int groupId, int id, View v) {
		if(groupId == ID_BTNS)
			((ViewButton)v).setBgDrawables(Globals.drawables_outOfPageActions());
		
	}
	
	//------------------------------------------------------------------
	//------------------------------------------------------------------
	// ButtonClient interface
	//------------------------------------------------------------------
	
	@Override
	public void onButtonPressed(int id) {
		if(id == ID_NAME){
			if(!isLocked){  //if not locked, you can open the dialog
				DialogPickerSectionType picker = new DialogPickerSectionType();
				// The picker reports back to this element through onPicked, which applies the new
				// type to sectionPos.
				picker.setListener(thisElement);
				picker.show(FragmentSections.thisFrag.getFragmentManager(),"");
			}
			else
				showWarningLockedSection();
		}
		else if (id == ID_NBARS){
			if(!isLocked){
				DialogInputNumeric dlg = new DialogInputNumeric();
				dlg.setMsg("Enter the number of bars of the section:");
				dlg.setPosLab("Save");
				dlg.setNegLab("Cancel");
				// The dialog's result goes to FragmentSections as the target fragment, not to this
				// element. The bundle carries the section position and its current bar count as
				// the starting value.
				dlg.setTargetFragment(FragmentSections.thisFrag, 0);    //targetRequestCode=0
				Bundle b = new Bundle();
				b.putInt("sectionPos",sectionPos);
				b.putInt("currentNumber", JSONGateway.get_section_nBars(sectionPos));
				dlg.setArguments(b);
				dlg.show(FragmentSections.thisFrag.getFragmentManager(), "");
			}
			else 
				showWarningLockedSection();
		}
	}

	private void showWarningLockedSection(){
		JSONObject section = JSONGateway.get_section(sectionPos);
		JSONGateway.findPosOfMaster(JSONGateway.sections(), section);
		Globals.open_ack_dialog(FragmentSections.thisFrag.getFragmentManager(), "To modify this section you first need to unlock it.");
	}
	@Override
	public void onButtonReleased(int id) {
		
	}



	@Override
	public void assignBackground(View v, int id) {
		// Only the name and bar-count buttons get list-value backgrounds; other ids keep their
		// default.
		if(id == ID_NAME || id == ID_NBARS){
			((ViewButton)v).setBgDrawables(Globals.drawables_listValues());
		}
	}
	

}
