/*
 * Shows one bar of a track as a row of note and rest symbols, with a checkbox and, for master
 * bars, two action buttons. The constructor inflates the layout and stores the bar's section,
 * track, pattern and bar positions. It then calls showRhythm, which converts the bar's JSON notes
 * into a note/rest sequence (bar_2_rhythm), splits each value into drawable-sized pieces and keeps
 * those pieces in qrhythm. openRhythmMaker later sends qrhythm and the positions to the rhythm
 * dialog, so it relies on showRhythm having run first. Checkbox changes and button presses are
 * forwarded to static methods of the fragments and of Globals.
 */
package com.symebex.musicmakerstudio2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.ViewButton;
import com.symebex.mms.BarSequencer;
import com.symebex.mms.JSONGateway;
import com.symebex.mms.Statics;
import com.symebex.music.Rhythm;
import com.symebex.utils.Numpi;
import com.symebex.utils.NumpiL;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElementBar extends LinearLayout
 	implements ButtonGroupClient
{
	private static final String LAYOUT="element_bar";
	private static final int ID_NOTES = 0;
	private static final int ID_RHYTHM = 1;
	/**
	 * Group id given to the in-element buttons; assignBackground only restyles views whose group
	 * id matches it.
	 */
	private static final int ID_BTNS = 1000;
		
	private Context ctx;
	private LinearLayout rhythmContainer;
	private RelativeLayout btnsContainer;
	private CheckBox chkbox;
	private BarSequencer.BarType barType;
	public int sectionPos;
	public int trackPos;
	public int patternPos;
	public int barPos;
	
	private ButtonGroupClient thisElement;
	private JSONObject bar;
	private Rhythm qrhythm;
	
	/**
	 * The layout is found by name at runtime with getIdentifier, so its resource name must match
	 * LAYOUT in this package. The views it inflates must exist before the findViewById calls
	 * below.
	 */
	public ElementBar(Context context, JSONObject bar_jo, int sectionPos, int trackPos, int patternPos, int barPos, BarSequencer.BarType type) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String rsc = "com.symebex.musicmakerstudio2";
		int layout_id = this.getContext().getResources().getIdentifier(LAYOUT, "layout", rsc);
		inflater.inflate(layout_id, this, true);
		
		this.sectionPos = sectionPos;
		this.trackPos = trackPos;
		this.patternPos = patternPos;
		this.barPos = barPos;
		this.bar = bar_jo;
		this.ctx = context;
		this.barType = type;
		this.thisElement = this;
		
		rhythmContainer = (LinearLayout)findViewById(R.id.rhythmContainer);
		btnsContainer = (RelativeLayout)findViewById(R.id.btnsContainer);
		chkbox = (CheckBox)findViewById(R.id.check);
		
		chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Passes this bar's position to FragmentRhythm when checked, but passes nothing
				// when unchecked.
				if(isChecked)
					FragmentRhythm.elemHasChecked(barPos);
				else
					FragmentRhythm.elemHasUnchecked();
			}
		});
		
		showRhythm();
		makeBtns();
	}
	
	private void makeBtns(){
		// Only MASTER bars get the two action buttons; every other bar type gets the locker view
		// in the same container.
		if(BarSequencer.BarType.MASTER == barType){
			String[] txt = {"N","R"};
			Globals.makeInElementBtns(ctx, txt, ID_BTNS, btnsContainer,thisElement);
		}
		else
			Globals.placeLocker(btnsContainer);
	}
	
	public void uncheck(){
		chkbox.setChecked(false);
	}
	
	public void check(){
		chkbox.setChecked(true);
	}
	
	//This dialog opens from FragmentRhythm
	public void openRhythmMaker(){
		DialogRhythmMaker dlg = new DialogRhythmMaker();
		Bundle b = new Bundle();
		b.putIntArray("values", qrhythm.allValues());
		b.putStringArray("types",qrhythm.allTypes());
		b.putInt("sectionPos", sectionPos);
		b.putInt("trackPos", trackPos);
		b.putInt("patternPos", patternPos);
		b.putInt("barPos", barPos);
		dlg.setArguments(b);
		dlg.show(FragmentRhythm.thisFrag.getFragmentManager(), "");
	}
	
	/**
	 * Builds a flat note/rest sequence that spans the bar. Notes that share a start tick are
	 * merged into one NOTE. Its length is the longest of those notes, clipped to the gap before
	 * the next start. Gaps become RESTs. Example: notes (start 0, 96 ticks), (0, 48), (192, 96)
	 * give starts [0,192], classes [[96,48],[96]] and longest values [96,96]. That produces NOTE
	 * 96, REST 96, NOTE 96, then REST barTicks-288 if the bar is longer than 288 ticks. An empty
	 * bar becomes a single REST of barTicks.
	 */
	private Rhythm bar_2_rhythm(JSONObject bar){
		Rhythm ret = new Rhythm();
		
		final int barValue = JSONGateway.barTicks();
		final JSONArray notes = JSONGateway.notes(bar);
		int nNotes = notes.length();
		
		if(nNotes>0){
			ArrayList<Integer> starts = new ArrayList<Integer>();
			ArrayList<Integer> longestValues = new ArrayList<Integer>();
			
			int nn;
			for(nn=0;nn<nNotes;++nn){
				JSONObject note = JSONGateway.findByPos(notes,nn);
				int start = JSONGateway.start(note);
				starts.add(start);
			}
			ArrayList<Integer> uniqueStarts = Numpi.copyUniques_i(starts);
			Collections.sort(uniqueStarts);
			int nClasses = uniqueStarts.size();  //At least one class should be found.
			
			ArrayList<ArrayList<Integer>> classes = new ArrayList<ArrayList<Integer>>();
			for(nn=0;nn<nClasses;++nn)
				classes.add(new ArrayList<Integer>());
			
			int value,start,classPos;
			
			for(nn=0;nn<nNotes;++nn){
				JSONObject note = JSONGateway.findByPos(notes,nn);
				start = JSONGateway.start(note);
				value = JSONGateway.ticks(note);
				classPos = NumpiL.findFirstEqualTo(uniqueStarts, start);
				classes.get(classPos).add(value);
			}
			
			for(nn=0;nn<nClasses;++nn){
				if(nn<(nClasses-1)){
					// The min keeps a class from overlapping the next start. The last class is not
					// clipped, so a note past the bar end simply leaves no trailing rest.
					longestValues.add(Math.min(uniqueStarts.get(nn+1)-uniqueStarts.get(nn), NumpiL.max_i(classes.get(nn))));
				}
				else{
					longestValues.add(NumpiL.max_i(classes.get(nn)));
				}
			}
			//Create the first rhythm:
			//Is it a pause?
			if(uniqueStarts.get(0)>0)
				ret.add(uniqueStarts.get(0),Rhythm.Type.REST);
			
			for(nn=0;nn<nClasses;++nn){
				//Note
				ret.add(longestValues.get(nn),Rhythm.Type.NOTE);
				//Rest
				if(nn<(nClasses-1)){
					// A rest is added only when the clipped note ends before the next start; when
					// they touch, nothing is inserted.
					if(uniqueStarts.get(nn)+longestValues.get(nn)<uniqueStarts.get(nn+1)){  //we have a rest! note-rest and then nothing
						ret.add(uniqueStarts.get(nn+1)-uniqueStarts.get(nn)-longestValues.get(nn),Rhythm.Type.REST);
					}
				}
			}
			//Add remaining rest
			if(uniqueStarts.get(nClasses-1)+longestValues.get(nClasses-1) < barValue)
				ret.add(barValue-uniqueStarts.get(nClasses-1)-longestValues.get(nClasses-1),Rhythm.Type.REST);
			
		}
		else
			ret.add(JSONGateway.barTicks(),Rhythm.Type.REST);
		
		return ret;
	}

	/**
	 * Splits each value greedily into the largest symbol that fits. Example: a NOTE of 150 becomes
	 * pieces of 96, 48 and 6, and the remainder below 24 uses the smallest drawable with its own
	 * value. Each piece is recorded in qrhythm and drawn as a 60px-wide ImageView.
	 */
	private void showRhythm(){
		Rhythm rhythm = bar_2_rhythm(bar);
		int N = rhythm.size();
		int value,res=0,thisval=0;
		Rhythm.Type type;
		qrhythm = new Rhythm();

		for(int nn=0;nn<N;++nn){
			value = rhythm.valueOf(nn);
			type = rhythm.typeOf(nn);

			while(value>0){
				if(type == Rhythm.Type.NOTE){
					if(value>=384){
						res = R.drawable.intero;
						thisval = 384;
					}
					else if(value >=192){
						res = R.drawable.minima;
						thisval = 192;
					}
					else if (value >= 96){
						res = R.drawable.semiminima;
						thisval = 96;
					}
					else if(value >= 48){
						res = R.drawable.croma;
						thisval = 48;
					}
					else if(value >= 24){
						res = R.drawable.semicroma;
						thisval = 24;
					}
					else{
						res = R.drawable.semicroma;
						thisval = value;
					}

					value -= thisval;

				}
				else{
					if(value>=384){
						res = R.drawable.intero_rest;
						thisval = 384;
					}
					else if(value >=192){
						res = R.drawable.minima_rest;
						thisval = 192;
					}
					else if (value >= 96){
						res = R.drawable.semiminima_rest;
						thisval = 96;
					}
					else if(value >= 48){
						res = R.drawable.croma_rest;
						thisval = 48;
					}
					else if(value >= 24){
						res = R.drawable.semicroma_rest;
						thisval = 24;
					}
					else{
						res = R.drawable.semicroma_rest;
						thisval = value;
					}

					value -= thisval;
				}

				qrhythm.add(thisval, type);

				ImageView iv = new ImageView(ctx);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(60, 
						LayoutParams.MATCH_PARENT);
				iv.setImageResource(res);
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);	    				

				rhythmContainer.addView(iv,params);


			}//while(value>0)

		}//iterate among all notes

	}

	/**
	 * A drum track opens the drums activity and every other track opens the notes activity. Both
	 * receive the section name looked up by sectionPos.
	 */
	@Override
	public void onButtonPressed(int groupId,int id) {
		if(id == ID_NOTES){
			String sectionName = JSONGateway.giveSectionNames()[sectionPos];
			if(trackPos == Statics.TRACK_DRUM){  //refers to drums
				Globals.launchActivityDrums(sectionPos, trackPos, patternPos, barPos,sectionName, ActivityMain.thisActivity);
			}
			else{
				Globals.launchActivityNotes(sectionPos, trackPos, patternPos, barPos,sectionName, ActivityMain.thisActivity);
			}
		}
		else if(id == ID_RHYTHM)
			openRhythmMaker();

	}

	@Override
	public void onButtonReleased(int groupId,int id) {
		
	}

	@Override
	public void assignBackground(int groupId, int id, View v) {
		if(groupId == ID_BTNS)
			((ViewButton)v).setBgDrawables(Globals.drawables_outOfPageActions());
		
	}
}
