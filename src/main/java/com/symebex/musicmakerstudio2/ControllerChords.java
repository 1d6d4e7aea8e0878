/*
 * Manages the chord list of one song section: the add, import, save, remove and edit actions,
 * preview playback and the highlighting of the sounding chord. All state is kept in static fields
 * shared with FragmentChords, with ctr holding the single live instance that dialogs call back
 * into. updateViewData turns the section's chords into parallel arrays of names, duration strings
 * and start quavers; the Beater callbacks look up those start quavers to choose which chord to
 * highlight. Editing a chord sets dialogIsOpen before the chord-properties screen opens, so that
 * onResume can rebuild master bars by comparing the initChords snapshot with the edited chords.
 */
package com.symebex.musicmakerstudio2;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.symebex.buttons.ButtonGroupClient;
import com.symebex.buttons.ButtonTouchClient;
import com.symebex.buttons.ViewButton;
import com.symebex.mms.Beater;
import com.symebex.mms.BeaterClient;
import com.symebex.mms.DialogInputString;
import com.symebex.mms.MediaPlayerClient;
import com.symebex.mms.PlayBtn;
import com.symebex.mms.Statics;
import com.symebex.music.ChordAnalyzer;
import com.symebex.music.ChordType;
import com.symebex.music.FullNote;
import com.symebex.music.Interval;
import com.symebex.music.Progression;
import com.symebex.music.RealNote;
import com.symebex.music.StaffController;
import com.symebex.utils.DialogAskPermission;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.symebex.mms.IntervalsAligner.regenMasterBarsOfSection;
import static com.symebex.mms.JSONGateway.*;
import static com.symebex.musicmakerstudio2.Globals.drawables_centralBtns;
import static com.symebex.musicmakerstudio2.Globals.drawables_chords;
import static com.symebex.musicmakerstudio2.Globals.drawables_leftrounded;
import static com.symebex.musicmakerstudio2.Globals.drawables_rightrounded;
import static com.symebex.musicmakerstudio2.Globals.drawables_sectionSelector;
import static com.symebex.utils.Json.deepCopy;
import static com.symebex.utils.Numpi.findLastLTE;

public class ControllerChords implements DialogPickerPreset.Client, DialogInputString.DialogInputStringClient, ButtonGroupClient, ButtonTouchClient, MediaPlayerClient, BeaterClient, StaffController {
	
	private static final Handler			handler = new Handler();
	static JSONArray						chordsToImport;
	/**
	 * Snapshot of the section's final chords, taken on each resume, which onResume compares with
	 * the edited chords when the editing screen returns.
	 */
	private static JSONArray				initChords;
	private	static long						clockL, quaverMsec;
	static Fragment							frag;
	static ControllerChords					ctr;
	private static boolean					dialogIsOpen;
	private static boolean					beaterIsNeeded;
	static int								sectionPos;
	static int[]							chordStartQuavers, chordQuavers;
	static float[]							chordShares;
	static String							presetName, chordNames[], chordValuesStr[];
	/**
	 * Index of the chord last touched, from onTouch; remove, onPicked and the change-chord picker
	 * all act on this index.
	 */
	private static int						chordPosMod;
	private final static int				ID_ADD_CHORD					= 0, ID_IMPORT_CHORDS = 1, ID_SAVE_CHORDS = 2;
	static final int						ID_PLAY_CHORDS					= 0, ID_PLAY_BTN = 1;
	private static final String 			TAG_ADD_NEW_CHORD				= "add_new", TAG_CHANGE_CHORD = "change";
	static final String 					CHK_BOX_UP						= "Only chords", CHK_BOX_DW = "Song"; 
	static final int						ID_GROUP_PLAY					= 1000, ID_GROUP_CENTRAL = 1002, ID_SECTION_SELECTOR = 0, ID_CHORDS_BASE = 5000;
	static final String						PERMISSION_1					= "permit_1", PERMISSION_2 = "permit_2"; 
	static final int						MIDI_PROGRAM_4_CHORD_PLAY		= 2;
	
	/**
	 * Overwrites the static frag, sectionPos and ctr, so the most recently built controller is the
	 * one every static method and dialog callback uses.
	 */
	ControllerChords(Fragment fr, int secPos) {
		frag = fr;
		sectionPos = secPos;
		ctr = this;
		dialogIsOpen = false;
	}
	
	/** ================================ create view events =================== **/
	
	public static void addNew() {
		// Both totals are in ticks. Adding is refused when the chords already fill the section, so
		// the picker is only opened while some room is left.
		int sectionTicks = get_section_ticks(get_section(sectionPos));
		int chordsTicks = get_chords_ticks(get_chords(sectionPos));
		if (chordsTicks >= sectionTicks) {
			Globals.open_ack_dialog(frag.getFragmentManager(), "The chords already occupy the whole section. To add more chords you need to extend the section duration.");
		}
		else {
			Globals.pickChordPropsAct(null, null, ActivityMain.REQ_CODE_ADD_CHORD, TAG_ADD_NEW_CHORD);
		}				
	}
	
	public static void importPreset() {
		
		int chordsTicks = get_chords_ticks(get_chords(sectionPos));
		int sectionTicks = get_section_ticks(get_section(sectionPos));
		
		// A full or overfilled section is refused here. A partly full one goes on to the preset
		// picker, and onPickedPreset trims any overflow.
		if (chordsTicks >= sectionTicks) {
			Globals.open_ack_dialog(frag.getFragmentManager(), "The chords already occupy the whole section. To add more chords you need to extend the section duration.");
			return;
		}
		
		JSONArray chordPresets = get_chords_presets();

		if (chordPresets.length() > 0) {
			String[] chordPresetNames = get_preset_names(chordPresets);										
	    	DialogPickerPreset dlg = new DialogPickerPreset();
	    	Bundle args = new Bundle();
		    args.putStringArray("txt", chordPresetNames);
		    dlg.setArguments(args);
		    DialogPickerPreset.setClient(ctr);
		    dlg.show(frag.getFragmentManager(), "chords");
		}
		else Globals.open_ack_dialog(frag.getFragmentManager(), "There are no chord progresssions saved.");
	}
	
	static void remove() {
		
		// A section always keeps at least one chord: with a single chord, a warning is shown
		// instead of removing it.
		if (get_chords(sectionPos).length() == 1) Globals.showWarning_dontRemoveChord(frag.getFragmentManager());
		else remove_chord(sectionPos, chordPosMod);
		FragmentChords.synchScroll();
	}
	
	static void updateViewData() {
		
		// Each chord's tick length divided by Statics.PPON is stored as its quaver count, and a
		// running sum gives its start. For example, chords of 4 and 2 quavers get starts 0 and 4;
		// onQuaver and onBar look up these starts.
		JSONArray chords = get_final_chords(sectionPos);
		int nChords = chords.length();
		
		chordNames = new String[nChords];
		chordValuesStr = new String[nChords];
		chordShares = new float[nChords];
		chordQuavers = new int[nChords];
		chordStartQuavers = new int[nChords];
		
		int time = 0;
		
		for (int nn = 0; nn < nChords; nn++) {
			JSONObject chord = findByPos(chords, nn);
			chordNames[nn] = get_chord_name(chord);
			int ticks = get_chord_ticks(chord);		
			chordValuesStr[nn] = ticks2value(ticks);
			int nCrome = ticks / Statics.PPON;
			chordQuavers[nn] = nCrome;
			chordStartQuavers[nn] = time;
			time += nCrome;
		}
	}   
	
	static void saveAsChordPreset(String presetName, int sectionPos) {
		
		JSONArray chords = get_chords(sectionPos);
		// A deepCopy of the preset is stored. A preset with the same name is replaced at its
		// position in the preset list; otherwise it is appended. The presets are then saved.
		JSONObject preset = deepCopy(make_chords_preset(presetName, chords));
		
		if (!savedchords_exists(presetName)) add_chordsPreset(preset);
		else {
			JSONArray presets = get_chords_presets();
			int pos = findPosByName(presets, presetName);
			replaceElemByPos(presets, pos, preset);
		}
		Globals.saveChords(true);
	}
	
	
	/** ============================ play chords ====================== **/
		
	private static void playChord(int which) {
		
		ArrayList<RealNote> reals = makeChordReals(which);
		FragmentChords.highlight(which);
		// Playing a single chord clears beaterIsNeeded, so onPlayerStart does not start the Beater
		// for this short preview.
		beaterIsNeeded = false;
		ActivityMain.playReals(reals);		
	}

		
	private static ArrayList<RealNote> makeChordsReals() {
		
		// Builds one list of notes for sections fromSection through toSection. start keeps growing
		// across sections, so each chord follows the previous one without a gap.
		int from = ActivityMain.fromSection, to = ActivityMain.toSection;
		int barTicks = barTicks();
	
		ArrayList<RealNote> reals = new ArrayList<RealNote>();
		int start = 0;
		
		for (int ss = from; ss <= to; ss++) {
			
			JSONObject section = get_final_section(ss);
			JSONArray chords = get_section_chords(section);
			int sectionTicks = get_nBars(section) * barTicks;
			// Chords are fitted to nBars times barTicks. In the first section, when fromBar is
			// above zero, the chords before fromBar times barTicks are masked; for example,
			// fromBar 2 masks the first two bars.
			chords = resizeChords(chords, sectionTicks);
			if (ss == from && ActivityMain.fromBar > 0) chords = maskChordsAtBeginning(chords, ActivityMain.fromBar * barTicks);
			int ch_length = chords.length();
			
			for (int nn = 0; nn < ch_length; nn++) {
				JSONObject chord = findByPos(chords, nn);
				String chordName = get_chord_name(chord);				
				
				Interval[] intervals = ChordType.at(ChordAnalyzer.chordTypeName(chordName)).intervals();
				int chordTicks = get_chord_ticks(chord);
				FullNote root = ChordAnalyzer.root35(chordName).toFullNote();
					
				// Each interval of the chord type adds one note above the root, at spn plus 48.
				// All these notes share the same start and length, so they sound together as a
				// block chord.
				for (int jj = 0; jj < intervals.length; jj++) {
					
					FullNote fn = root.addInterval(intervals[jj]);
					RealNote rn = new RealNote(fn.spn + 48, chordTicks, start);
					rn.timbroId = MIDI_PROGRAM_4_CHORD_PLAY;
					reals.add(rn);
				}
				
				start += chordTicks;
			}
		}	
		return reals;
	}
	
	private static ArrayList<RealNote> makeChordReals(int nn) {
		
		// Builds the notes for chord nn of the current section alone, from get_chords rather than
		// the final chords, starting at tick 0.
		int start = 0;
		JSONArray chords = get_chords(sectionPos);
		ArrayList<RealNote> reals = new ArrayList<RealNote>();
		
		JSONObject chord = findByPos(chords, nn);
		String chordName = get_chord_name(chord);				
		
		Interval[] intervals = ChordType.at(ChordAnalyzer.chordTypeName(chordName)).intervals();
		int chordTicks = get_chord_ticks(chord);
		FullNote root = ChordAnalyzer.root35(chordName).toFullNote();
			
		for (int jj = 0; jj < intervals.length; jj++) {
			
			FullNote fn = root.addInterval(intervals[jj]);
			RealNote rn = new RealNote(fn.spn + 48, chordTicks, start);
			rn.timbroId = MIDI_PROGRAM_4_CHORD_PLAY;
			reals.add(rn);
		}
		
		return reals;
	}

	
	static Progression makeProgression() {
		
		// For each chord, the name is collected together with the note names built from its root
		// and its type's intervals. Both lists keep the chord order.
		JSONArray chords = get_final_chords(sectionPos);
		int nChords = chords.length();
		
		ArrayList<String[]> noteNames = new ArrayList<String[]>();
		String[] chordNames = new String[nChords];
		
		for (int nn = 0; nn < nChords; nn++) {
			JSONObject chord = findByPos(chords, nn);
			String chordName = get_chord_name(chord);				
			
			Interval[] intervals = ChordType.at(ChordAnalyzer.chordTypeName(chordName)).intervals();
			FullNote root = ChordAnalyzer.root35(chordName).toFullNote();
			String[] eNoteNames = new String[intervals.length];
				
			for (int jj = 0; jj < intervals.length; jj++) {			
				FullNote fn = root.addInterval(intervals[jj]);
				eNoteNames[jj] = fn.toString();
			}
			
			chordNames[nn] = chordName;
			noteNames.add(eNoteNames);
		}		
		
		return new Progression(chordNames, noteNames);
	}
	
	/** ===================== callback from various dialogs =============== **/
	
	void onResume() {
	
		// On a normal resume, the play button and the Beater are reattached and a fresh snapshot
		// is taken. After the chord-editing screen, master bars are rebuilt from the old snapshot
		// and the new chords, unless the section is locked, and only then is the snapshot
		// refreshed.
		if (!dialogIsOpen) {
			PlayBtn.checkIn(FragmentChords.groupBottom.getButton(ID_PLAY_BTN), this);
			initChords = deepCopy(get_final_chords(sectionPos));
			if (Beater.isBeating()) Beater.checkIn(this);
		}
		else {
			JSONObject section = get_section(sectionPos);
			
			if (!isLocked(section)) {
				regenMasterBarsOfSection(sectionPos, initChords, get_section_chords(section));
			}
			
			initChords = deepCopy(get_final_chords(sectionPos));
			dialogIsOpen = false;
		}
	}
	
	void onPause() {}
	
	public void onPicked(Bundle pick) {
		
		String tag = pick.getString("tag");
		String chordName = pick.getString("chordName");
		String chordValue = pick.getString("chordValue");
		
		JSONObject chordToChange = null;
		
		// A change keeps the chord and renames it only when a name came back. An add creates a
		// chord only when both a name and a value were picked.
		if (tag.equals(TAG_CHANGE_CHORD)) {
			chordToChange = get_chord(sectionPos, chordPosMod);
			if (chordName != null) {
				set_chordName(chordToChange, chordName);
			}
		}
		else if (tag.equals(TAG_ADD_NEW_CHORD)) {
			if (chordName != null && chordValue != null) {
				chordToChange = create_newChord(sectionPos);
				set_chordName(chordToChange, chordName);
				add_chord(sectionPos, chordToChange);
			}
		}
		
		if (chordValue != null && chordToChange != null) {
			// The value is a fraction string. For example, "3/4" gives 3 * Statics.PPUN / 4 ticks,
			// with the multiplication done first in integer arithmetic.
			String[] sbs = chordValue.split("/");
			int ticks = Integer.parseInt(sbs[0]) * Statics.PPUN/ Integer.parseInt(sbs[1]);
			int sectionTicks = get_section_ticks(get_section(sectionPos));
			int chordsTicks = get_chords_ticks(get_chords(sectionPos));
			// The chord's current ticks are subtracted from the total so its old length is not
			// counted twice. For example, with a section of 100, a total of 90 and this chord at
			// 20, a new value of 40 gives a newEnd of 110, and the value is cut by 10 to 30.
			int newEnd = chordsTicks - get_chord_ticks(chordToChange) + ticks;
			
			if (newEnd > sectionTicks) {
				int exceeding = newEnd - sectionTicks;
				ticks -= exceeding;
				Globals.open_ack_dialog(frag.getFragmentManager(), "The value you entered exceeds the length of the section. The value has been reduced.");
				
			}
			
			set_chordTicks(chordToChange, ticks);
			
		}
		
		FragmentChords.synchScroll();
	}
	
	@Override
	public void onPickedPreset(String name, boolean includeChords) {
		
		JSONObject preset = get_chords_preset(name);
		chordsToImport = deepCopy(get_preset_chords(preset));
		int chordsValue = get_chords_ticks(chordsToImport);
		int allChordsValue = get_chords_ticks(get_chords(sectionPos));
		int sectionValue = get_section_ticks(get_section(sectionPos));
		
		// When the preset does not fit, it is trimmed to the room left (the section's length minus
		// the existing chords) and held in chordsToImport. The answer to the permission dialog
		// goes to frag with request code ID_ADD_CHORD, so no chords are added here.
		if (allChordsValue + chordsValue > sectionValue) {
			chordsToImport = resizeChords(chordsToImport, sectionValue - allChordsValue);
			DialogAskPermission dlg = new DialogAskPermission();
			dlg.setMsg("The section is not long enough. Clic YES to import only part of the chords.");
			dlg.setNegLab("Cancel");
			dlg.setPosLab("Yes");
			dlg.setTargetFragment(frag, ID_ADD_CHORD);			
			dlg.show(frag.getFragmentManager(), PERMISSION_1);
		}
		else {
			add_chords(sectionPos, chordsToImport);
			FragmentChords.synchScroll();
		}
	}

	
	@Override
	public void onNegBtnPressed(String tag) { }
	
	
	/**  =========================== button callbacks ==========================  */
	
	@Override
	public void onButtonPressed(int id) {
		
		if (id >= ID_CHORDS_BASE) {
			// dialogIsOpen is set before the chord-properties screen opens, so that onResume can
			// tell a return from editing apart from an ordinary resume. The chord index was set
			// earlier by onTouch.
			dialogIsOpen = true;
			FragmentChords.releaseAllViews();
			Globals.pickChordPropsAct(chordNames[chordPosMod], chordValuesStr[chordPosMod], ActivityMain.REQ_CODE_CHANGE_CHORD, TAG_CHANGE_CHORD);
		}
		else if (id == ID_SECTION_SELECTOR) {
			Globals.openSectionPicker(frag);
		}
	}

	@Override
	public void onButtonReleased(int id) {}

	@Override
	public void assignBackground(View v, int idx) {
		
		if (idx >= ID_CHORDS_BASE) ((ViewButton)v).setBgDrawables(drawables_chords());
		else if (idx == ID_SECTION_SELECTOR) ((ViewButton)v).setBgDrawables(drawables_sectionSelector());
	}

	@Override
	public void onTouch(int id) {
		// Chord buttons have ids starting at ID_CHORDS_BASE. For example, id 5003 selects chord 3.
		chordPosMod = id - ID_CHORDS_BASE;		
		FragmentChords.highlightAllViewsOfChord(chordPosMod);
	}


	
	/**  =========================== bottom button callbacks ==========================  */

	@Override
	public void onButtonPressed(int gr_id, int id) {

		if (gr_id == ID_GROUP_CENTRAL) {
			switch(id) {
			case ID_ADD_CHORD:
				ControllerChords.addNew();
				break;
			case ID_IMPORT_CHORDS:
				// A running playback is stopped before the import dialog opens.
				if (Beater.isBeating()) {
					ActivityMain.onReleasePlayBtn();
					PlayBtn.fakeRelease();
				}
				ControllerChords.importPreset();
				break;
			case ID_SAVE_CHORDS:
				if (IAB.state == IabState.FREE) Globals.askfor_upgrade(frag, Messages.WARNING_CANNOT_SAVE_CHORDS);
				else Globals.choosePresetName(frag, ctr, 1);
				break;
			}
		}
		else if (gr_id == ID_GROUP_PLAY) {
			switch (id) {
			case ID_PLAY_CHORDS:
				FragmentChords.checkbox.setText(CHK_BOX_DW);
				break;
			case ID_PLAY_BTN:
				// With the checkbox pressed, the whole song plays. Otherwise only the chords of
				// the selected range play, and the Beater's length comes from those notes. In both
				// cases the view jumps to the first section, and beaterIsNeeded makes
				// onPlayerStart start the Beater.
				beaterIsNeeded = true;
				if (FragmentChords.checkbox.isPressed()) {
					ActivityMain.onPressPlayBtn();
					Beater.checkInAndSetup(this, ActivityMain.songTicks, ActivityMain.toSection, ActivityMain.toBar);
					sectionPos = ActivityMain.fromSection;
					changeSection(sectionPos);
					ActivityMain.playReals();
				}
				else {
					ActivityMain.checkValues();
					ArrayList<RealNote> reals = makeChordsReals();
					PlayBtn.onPress();
					Beater.checkInAndSetup(this, ActivityMain.calcSongTicks(reals), ActivityMain.toSection, ActivityMain.toBar);
					sectionPos = ActivityMain.fromSection;
					changeSection(sectionPos);
					ActivityMain.playReals(reals);
				}
				break;
			}
		}
	}

	@Override
	public void onButtonReleased(int gr_id, int id) {
		
		if (id == ID_PLAY_BTN) {
			ActivityMain.onReleasePlayBtn();
		}
		else if (id ==ID_PLAY_CHORDS) FragmentChords.checkbox.setText(CHK_BOX_UP);
	}

	@Override
	public void assignBackground(int gr_id, int id, View v) {
		
		if (gr_id == ID_GROUP_PLAY) {
			if (id == ID_PLAY_CHORDS) {
				((ViewButton)v).setBgDrawables(drawables_leftrounded());
			}
			else ((ViewButton)v).setBgDrawables(drawables_rightrounded());
		}
		else if (gr_id == ID_GROUP_CENTRAL) ((ViewButton)v).setBgDrawables(drawables_centralBtns());
	}
	
		
	/** ==================================  save chords callbacks ====================== **/
		
	@Override
	public void onPosBtnPressed(String tag, String presetName) {
		
		// A new name is saved at once. An existing name is stored in presetName until the
		// overwrite dialog, tagged PERMISSION_2, answers through frag.
		if (!savedchords_exists(presetName)) saveAsChordPreset(presetName, sectionPos);
		else {
			ControllerChords.presetName = presetName;
			DialogAskPermission dlg = new DialogAskPermission();
			dlg.setMsg("A chord progression with this name already exists! Do you want to overwrite it?");
			dlg.setPosLab("Yes");
			dlg.setNegLab("No");
			dlg.setTargetFragment(frag, 0);			
			dlg.show(frag.getFragmentManager(), PERMISSION_2);
		}
	}
	
	/** ========================== callbacks from the media player =================== **/

	@Override
	public void onPlayerStart() {
		
		if (beaterIsNeeded) Beater.start(ActivityMain.fromSection, ActivityMain.fromBar); 
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {}

	@Override
	public void onTouchedChord(int which) {
		playChord(which);
	}
	
	/** ======================== callbacks from Beater =============== **/
	
	@Override
	public void onQuaver(int quaverCnt, int choordsLoopQuaverCnt) {
		
		// The local index shadows the field, so beat highlighting leaves the chord selected for
		// editing unchanged.
		int chordPosMod = findLastLTE(chordStartQuavers, choordsLoopQuaverCnt);		
		FragmentChords.highlight(chordPosMod);
	}
	
	@Override
	public void onBar(int barPos, int choordsLoopQuaverCnt) {
		
		int chordPosMod = findLastLTE(chordStartQuavers, choordsLoopQuaverCnt);		
		FragmentChords.highlight(chordPosMod);
	}
	
	@Override
	public void onSection(int sectionPos) {
		
		changeSection(sectionPos);
		FragmentChords.highlight(0);
	}
	
	static void changeSection(int oldSectionPos) {
				
		// The given position is mapped to its master section for editing, while the displayed name
		// is synced from the position as given.
		sectionPos = findPosOfMaster(sections(), oldSectionPos);
		FragmentChords.syncSectionName(oldSectionPos);
	}
	
	@Override
	public void onLast() {
		FragmentChords.onMediaCompleted();
	}
}
