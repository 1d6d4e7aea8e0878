package com.symebex.musicmakerstudio2;

import com.symebex.mms.BarSequencer;
import com.symebex.mms.ChordsMover;
import com.symebex.mms.JSONGateway;
import com.symebex.music.ChordAnalyzer;
import com.symebex.music.FullNote;
import com.symebex.music.Interval;
import com.symebex.music.MusicConstants;
import com.symebex.music.NoteSet35;
import com.symebex.utils.Numpi;
import com.symebex.utils.NumpiL;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

// Matrix with one row per 24-tick slot and one column per voice.
// Consecutive rows sharing the same chord are collapsed into one group.

public class ChessBoard {
	// Create the chessboard.

	// Input parameters.
	private static int sectionPos;
	private static int trackPos;
	private static int sectionBarPos;
	private static int nBars;	

	// Static parameters of the period.
	private static int nRowsPerBar;
	private static int nRows;
	static int nCols;
	private static int barTicks;

	// Matrices produced by the algorithm.
	static String[] chordNames;
	
	static ArrayList<Integer> firingTimes;

	static JSONArray movedChords;
	static ArrayList<Integer> moves;

private static int nGroups;
private static ArrayList<Integer> groupsFirstRow;
private static ArrayList<Integer> groupsLastRow;
private static ArrayList<String> groupsChordNames;
private static ArrayList<ArrayList<String>> groupsFullNames;
	
static String[][] matFullNames;
static String[][] matIntervals;
	
	public static void create(int sectionPos, int trackPos,
			int sectionBarPos,
			ArrayList<JSONObject> bars,
			int nVoices) {
		
		// Input parameters.
		ChessBoard.sectionPos = sectionPos;
		ChessBoard.trackPos = trackPos;
		ChessBoard.sectionBarPos = sectionBarPos;
		ChessBoard.nBars = bars.size();

		// Static parameters.
		ChessBoard.nRowsPerBar = JSONGateway.barTicks() / 24;
		// Rows are 24-tick slots; e.g. barTicks 96 gives 4 rows per bar, so 3 bars give 12 rows.
		ChessBoard.nRows = nBars * nRowsPerBar;
		ChessBoard.barTicks = JSONGateway.barTicks();
		
		// Get the raw groups.
		groupsFirstRow = new ArrayList<Integer>();
		groupsLastRow = new ArrayList<Integer>();
		groupsChordNames = new ArrayList<String>();
		groupsFullNames = new ArrayList<ArrayList<String>>();
		notes_2_groups(bars);
		
		// Create the matrices.
		createMatrices(nVoices);
	}

	/**
	 * Transform notes into groups of equal adjacent chords.
	 * @param bars Contains the input bars.
	 */
	public static void notes_2_groups(ArrayList<JSONObject> bars) {
		
		// firingTimes and moves are read from ChordsMover after applyMoves, so this call must come
		// first.
		movedChords = ChordsMover.applyMoves(sectionPos, trackPos);
		firingTimes = ChordsMover.firingTimes;
		moves = ChordsMover.moves;

		// Create an array of strings rooted chord names.
		ChessBoard.chordNames = new String[nRows];
		int k = 0;
		for(int pos=0; pos < nBars; pos++) {
			String[] names = JSONGateway.getChordNames(
					movedChords, barTicks * (sectionBarPos+pos));
			for(String name : names) {
				// Assumes getChordNames returns exactly nRowsPerBar names per bar, otherwise k
				// runs past nRows or leaves null rows.
				ChessBoard.chordNames[k++] = name;
			}
		}

		// Create groups of equal adjiacent chord names.
		groupsFirstRow.add(0);
		groupsChordNames.add(ChessBoard.chordNames[0]);
		int last = 0;
		// E.g. rows C,C,F,F,F,G give groups [0-1], [2-4], [5-5].
		for(int row=1; row < ChessBoard.chordNames.length; row++) {
			if(ChessBoard.chordNames[row].equals(ChessBoard.chordNames[row-1])) {
				last = row;
			} else {
				groupsLastRow.add(last);
				groupsFirstRow.add(row);
				groupsChordNames.add(ChessBoard.chordNames[row]);
				last = row;
			}
		}
		// Closes the last open group.
		groupsLastRow.add(last);
		ChessBoard.nGroups = groupsLastRow.size(); // == groupsFirstRow.size() == groupsChordNames.size()

		// Insert notes by merging the period with the previous bar.
ArrayList<ArrayList<Integer>> groupsIntervals = new ArrayList<ArrayList<Integer>>();
// One empty note list per group must exist before insertMandatoryNotes indexes them.
for(int g=0; g < nGroups; g++) {
	groupsIntervals.add(new ArrayList<Integer>());
	groupsFullNames.add(new ArrayList<String>());
}
		for(int pos=0; pos < nBars; pos++) {
			JSONObject bar = bars.get(pos);
			JSONArray notes = JSONGateway.notes(bar);
			insertMandatoryNotes(notes, pos, 0);
		}

		// Notes held over from the previous bar are only looked for when the section does not
		// start at bar 0.
		if(sectionBarPos > 0) {
			int notesBarAge = 1;
			
			JSONObject bar = BarSequencer.getBar(sectionBarPos-notesBarAge);
			if(bar != null) {
				JSONArray notes = JSONGateway.notes(bar);
				insertMandatoryNotes(notes, 0, notesBarAge);
			}
		}

// Spreads each group's notes to adjacent groups whose chord contains them.
for(int i=0; i < nGroups; i++) {
	diffuseToGroups(groupsFullNames.get(i), i);
}
		
		// Enrich each group with chord members within the track's range.
		int[] lohi_spn = JSONGateway.get_lohi_spn(JSONGateway.trackInfoProgram(trackPos));
		int lo_spn = lohi_spn[0];
		int hi_spn = lohi_spn[1];

		// Tops each group up to 6 notes inside the track's range, then spreads the new ones too.
		for(int g=0; g < nGroups; g++) {
			ArrayList<String> inserted = insert(g, lo_spn, hi_spn);
			diffuseToGroups(inserted, g);
		}

		// New ordering according to FullNote values.
		for(int g=0; g < nGroups; g++) {
			sortGroup(g);
		}

		// Align groups.
		// Garantiamo un allineamento verticale anche con gli accordi adiacenti, se possibile.
		incolonnaForward(0);
		incolonnaBackward(nGroups-1);
		
		// Add empty voices at the right if necessary.
		int[] sizes = new int[nGroups];
		for(int g=0; g < nGroups; g++) {
			sizes[g] = groupsFullNames.get(g).size();
		}
		// This local shadows the static nCols, which createMatrices sets later; groups get at
		// least 6 columns, padded with "".
		int nCols = Numpi.max(sizes);
		nCols = Math.max(nCols, 6);
		for(int g=0; g < nGroups; g++) {
			for(int i=sizes[g]; i < nCols; i++) {
				groupsFullNames.get(g).add("");
			}
		}
	}

	/**
	 * Allocate empty matrices for these groups.
	 * @param nVoices Desired number (minimum) of voices. If -1, the function keeps the number of voices
	 * returned by the last call to notes_2_groups().
	 */
	private static void createMatrices(int nVoices) {

		// Find minimum number of columns by matching each row with its own chord.
		int ng = groupsFirstRow.size();
		int[] sizes = new int[ng];
		for(int g=0; g < ng; g++) {
			sizes[g] = groupsFullNames.get(g).size();
		}
		nCols = Numpi.max(sizes);

		// -1 keeps the width from notes_2_groups; otherwise nVoices is a minimum.
		if(nVoices != -1) {
			nCols = Math.max(nCols, nVoices);
		}		

		// Allocate space for the matrices.
		matFullNames = new String[nRows][nCols];
		matIntervals = new String[nRows][nCols];

		// Fill the matrices.
		for(int g=0; g < ng; g++) {
			ArrayList<String> names = groupsFullNames.get(g);
			String chordName = groupsChordNames.get(g);
			FullNote root = ChordAnalyzer.root35(chordName).toFullNote();
			for(int row=groupsFirstRow.get(g); row <= groupsLastRow.get(g); row++) {
				int col;
				for(col=0; col < names.size(); col++) {
					String name = names.get(col);
					matFullNames[row][col] = name;
					if(!name.equals("")) {
						// Intervals are measured from the group's chord root; empty cells get an
						// empty interval.
						matIntervals[row][col] = root.intervalTo(FullNote.parse(name)).toString();
					} else {
						matIntervals[row][col] = "";
					}
				}
				// Only needed when nVoices is wider than the padded groups.
				if(names.size() < nCols) {
					for(int col2 = col; col2 < nCols; col2++) {
						matFullNames[row][col2] = "";
						matIntervals[row][col2] = "";						
					}
				}
			}
		}
	}

	/**
	 * Insert mandatory notes into the chessboard.
	 * @param notes Notes to be inserted.
	 * @param barIndex Index of the bar within the period; selects the first row of the bar.
	 * @param notesBarAge = 0 for the current bar, or 1 for the content of the previous bar. 
	 */
	private static void insertMandatoryNotes(JSONArray notes, int barIndex,
			int notesBarAge) {

		int rowBase = barIndex * nRowsPerBar;
		
		if(notes != null) {
			
			// For each row of the voice, copy the notes into groups.
			for(int i=0; i < notes.length(); i++) {
				JSONObject note = JSONGateway.findByPos(notes, i);
				int start = JSONGateway.start(note);
				// Determine the snapped row to which this note belongs.
				// Determine the current GROUP to which this note belongs.
				int row;
				if(notesBarAge > 0) {
					// Note from previous bar.
					int ticks = JSONGateway.ticks(note);
					int end = start + ticks;
					// A previous-bar note counts only if it sounds past the bar end; e.g. barTicks
					// 96, start 80, ticks 32 ends at 112 and is kept, in row 0.
					if(end <= barTicks) continue;
					row = 0;
				} else {
					// E.g. 4 rows per bar, bar 1, start 50 gives row 4 + 2 = 6.
					row = rowBase + start / 24;
				}
				String interval = JSONGateway.get_note_interval(note);
				// Only the first group containing the row gets the note; duplicates are skipped.
				for(int g=0; g < nGroups; g++) {
					if(row < groupsFirstRow.get(g)) continue;
					if(row > groupsLastRow.get(g)) continue;
					
					// This isthe group.
					FullNote root = ChordAnalyzer.root35(groupsChordNames.get(g)).toFullNote();
					// The stored interval is applied to this group's chord root to get the full
					// note name.
					String fullName = root.addInterval(Interval.parseFull(interval))
							.toString(MusicConstants.Language.EN);
					
					ArrayList<String> names = groupsFullNames.get(g);
					if(!NumpiL.belongsTo(names, fullName)) {
						names.add(fullName);
					}
					break;
				}
			}
			
			// Final sorting for the presence of notes in previous bars.
			for(int g=0; g < nGroups; g++) {
				sortGroup(g);
			}
		}
	}
	
	/**
	 * Copy the new values to all other groups whose chord implies the corresponding note.
	 * @param newvals Values to be copied.
	 * @param fromGroup Source group.
	 */
	private static void diffuseToGroups(
			ArrayList<String> newvals,
			int fromGroup) {
		
		int ng = groupsChordNames.size();
		
		for(int i=0; i < newvals.size(); i++) {
			String newval = newvals.get(i);
			// Walks left while each group accepts the note; stops at the first group that is not a
			// chord member, is full or already has it.
			if(fromGroup > 0) {
				int j = fromGroup;
				while(true) {
					if(diffuse(newval, j-1)) {
						if(--j == 0) break;
					} else {
						break;
					}
				}
			}
			// Same walk to the right, ending at the last group.
			if(fromGroup < ng-1) {
				int j = fromGroup;
				while(true) {
					if(diffuse(newval, j+1)) {
						if(++j == ng -1) break;
					} else {
						break;
					}
				}
			}
		}
	}

	/**
	 * Reflect "newval" to group dstGroup if this group allows it.
	 * @param full35Name New value to be copied.
	 * @param dstGroup Destination group.
	 */
	private static boolean diffuse(String full35Name,
			int dstGroup) {
		
		FullNote fn = FullNote.parse(full35Name);
		
		String chordName = groupsChordNames.get(dstGroup);
		
		if(ChordAnalyzer.isMember(fn, chordName)) {
			ArrayList<String> names = groupsFullNames.get(dstGroup);
			// Groups hold at most 6 notes.
			if(names.size() < 6 && !NumpiL.belongsTo(names, full35Name)) {
				names.add(full35Name);
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Every entry is parsed, so this is only called before alignment inserts "" entries.
	 */
	private static void sortGroup(int gg) {
		ArrayList<String> names = groupsFullNames.get(gg);
		ArrayList<FullNote> ns = new ArrayList<FullNote>();
		for(int i=0; i < names.size(); i++) {
			ns.add(FullNote.parse(names.get(i)));
		}
		Collections.sort(ns);
		for(int i=0; i < names.size(); i++) {
			names.set(i, ns.get(i).toString());
		}
	}


	/**
	 * Align each group with the previous one, walking back from group iGroup.
	 * @param iGroup Last group to align.
	 */
	private static void incolonnaBackward(int iGroup) {
		// Aligns pairs (iGroup, iGroup-1) down to (1, 0).
		for(int j=0; j < iGroup; j++) {
			incolonna(groupsFullNames.get(iGroup - j),
					groupsFullNames.get(iGroup - j - 1));
		}
	}

	private static void incolonnaForward(int iGroup) {
		int n = groupsFullNames.size();
		// Aligns pairs (0, 1) up to (n-2, n-1) when iGroup is 0.
		for(int j=0; j < n -1 - iGroup; j++) {
			incolonna(groupsFullNames.get(iGroup + j),
					groupsFullNames.get(iGroup + j + 1));
		}
	}
	
	/**
	 * Align equal elements between two groups by inserting empty ("") elements.
	 * If no elements are found in common, both groups are left unchanged.
	 * @return 0 if nothing aligned, 1 if vals2 was shifted, -1 if vals1 was shifted,
	 *         2 if more than one alignment was made.
	 */
	private static int incolonna(ArrayList<String> vals1,
			ArrayList<String> vals2)
	{
		int n = vals1.size();
		int m = vals2.size();

		int ret = 0;
		// Inserts "" before the earlier of two equal notes so they share a column; e.g. [C4,E4,G4]
		// and [E4,G4,B4] turn vals2 into ["",E4,G4,B4].
		for(int i=0; i < n; i++) {
			for(int j=0; j < m; j++) {
				if(vals1.get(i).equals("")) continue;
				if(vals1.get(i).equals(vals2.get(j))) {
					if(i > j) {
						// Move forward vals2.
						int nn = i-j;
						for(int k=0; k < nn; k++) {
							vals2.add(j, "");
						}
						if(ret == 0) {
							ret = 1;
						} else {
							ret = 2;
						}
					} else {
						// Move forward vals1.
						int nn = j - i;
						for(int k=0; k < nn; k++) {
							vals1.add(i, "");
						}
						if(ret == 0) {
							ret = -1;
						} else {
							ret = 2;
						}
					}
				}
			}
		}
		return ret;
	}

	private static ArrayList<String> insert(
			int gg,
			int lo_spn, int hi_spn)
	{
		ArrayList<String> names = groupsFullNames.get(gg);
		ArrayList<String> inserted = new ArrayList<String>();
		
		// Fills up to 6 notes; a full group gets nothing.
		int needToInsert = 6 - names.size();
		if(needToInsert <= 0) return inserted;

		sortGroup(gg);
		
		// Enrich with extra notes from the chord.
		String chordName = groupsChordNames.get(gg);
		NoteSet35 chord = ChordAnalyzer.root35(chordName);
		int baseOctave = Globals.calcBaseOctave(lo_spn, hi_spn);
		FullNote fn = new FullNote(chord, baseOctave);
		// OCCHIO. Devo andare in ascensione.
		while(true) {
			// nextMember must rise in pitch: members below lo_spn are skipped, and the loop ends
			// only above hi_spn or once enough are added.
			fn = ChordAnalyzer.nextMember(fn, chordName);
			if(fn.spn >= lo_spn && fn.spn <= hi_spn) {
				// Aggiorna la lista delle note del gruppo.
				String n35 = fn.toString();
				if(!NumpiL.belongsTo(names, n35)) {
					names.add(n35);
					inserted.add(n35);
					if(inserted.size() == needToInsert) {
						break;
					}
				}
			} else if(fn.spn > hi_spn) {
				break;
			}
		}
		return inserted;
	}
}
