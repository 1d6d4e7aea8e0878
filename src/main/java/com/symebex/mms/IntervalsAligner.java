/*
 * Re-fits bar notes to chord changes and turns a song's bars into timed pitches. Each bar note
 * keeps an interval string that is read against the chord sounding at its tick. The regen methods
 * compare source and destination chord slices and rewrite or split a bar's notes so they follow
 * the new harmony. The realize methods walk sections and tracks, resolve each interval against the
 * moved chords into a pitch number, and place notes on one song timeline. BarSequencer is shared
 * state: each reader first configures it (finals or masters), optionally resets it to a bar, then
 * pulls bars until notDone turns false, so these calls must not interleave.
 */
package com.symebex.mms;

import com.symebex.music.ChordAnalyzer;
import com.symebex.music.ChordType;
import com.symebex.music.FullNote;
import com.symebex.music.Interval;
import com.symebex.music.RealNote;
import com.symebex.utils.Json;
import com.symebex.utils.Numpi;
import com.symebex.utils.NumpiL;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntervalsAligner
{
	/**
	 * Collects up to toBar-fromBar+1 final bars of the track starting at fromBar, dropping null
	 * slots. The count still advances on a null, so the window stays toBar-fromBar+1 slots wide;
	 * with fromBar 3 and toBar 5 it reads three slots and may return fewer bars.
	 */
	public static ArrayList<JSONObject> getFinalsNotNull( int sectionPos, int trackPos, int fromBar, int toBar )
	{
		ArrayList<JSONObject> bars = new ArrayList<JSONObject>();
		BarSequencer.finals(sectionPos, trackPos);
		BarSequencer.reset(fromBar);
		
		JSONObject bar;
		int cnt = 0, maxCnt = toBar-fromBar;
		while ( BarSequencer.notDone() && cnt<=maxCnt )
		{
			bar = BarSequencer.getNextBar();
			if ( bar!= null )
				bars.add( bar );
			cnt++;
		}
		
		return bars;
	}

	/**
	 * Like getFinalsNotNull but keeps null slots, so list index bb always maps to bar fromBar+bb;
	 * the realize methods rely on this to compute each bar's tick offset.
	 */
	public static ArrayList<JSONObject> getFinals( int sectionPos, int trackPos, int fromBar, int toBar )
	{
		ArrayList<JSONObject> bars = new ArrayList<JSONObject>();
		BarSequencer.finals(sectionPos, trackPos);
		BarSequencer.reset(fromBar);
		
		JSONObject bar;
		int cnt = 0, maxCnt = toBar-fromBar;
		while ( BarSequencer.notDone() && cnt<=maxCnt )
		{
			bar = BarSequencer.getNextBar();
			bars.add( bar );
			cnt++;
		}
		
		return bars;
	}

	/**
	 * Returns the same window as getFinals, but each bar that is the final of a locked bar is
	 * rebuilt as a copy whose notes are re-fitted from the chords under its master bar to the
	 * chords under its own position. Null slots stay in the list.
	 */
	public static ArrayList<JSONObject> getFinals_regenLocked( int sectionPos, int trackPos, JSONArray movedChords, int fromBar, int toBar )
	{
		ArrayList<JSONObject> bars = new ArrayList<JSONObject>();
		int barval = JSONGateway.barTicks();
		int[] lohi = JSONGateway.get_lohi_spn( JSONGateway.trackInfoProgram(trackPos) );
		int loSpn = lohi[0];
		int hiSpn = lohi[1];

		BarSequencer.finals(sectionPos, trackPos);
		BarSequencer.reset(fromBar);
		
		JSONObject bar;
		int cnt = 0, maxCnt = toBar-fromBar;
		int barTime = fromBar*barval;
		while ( BarSequencer.notDone() && cnt<=maxCnt )
		{
			// Both queries describe the bar that getNextBar is about to return, so they must run
			// before it advances the sequencer.
			boolean needsAlign = BarSequencer.nextIsFinalOfLocked();
			int masterBarTime = BarSequencer.getMasterBarTime();
			bar = BarSequencer.getNextBar();
			if ( bar!= null && needsAlign )
			{
				bar = regenLockedBar(barTime, masterBarTime, bar, movedChords, loSpn, hiSpn);
			}
			bars.add( bar );
			cnt++;
			// barTime advances on null slots too, keeping it equal to the tick start of the next
			// slot.
			barTime += barval;
		}
		
		return bars;
	}


	/**
	 * Single-bar form: returns the bar at fromBar, regenerated if locked, or null when that slot
	 * is empty.
	 */
	public static JSONObject getFinalsNotNull_regenLocked( JSONArray chords, int sectionPos, int trackPos, int fromBar )
	{
		ArrayList<JSONObject> result = getFinalsNotNull_regenLocked( chords, sectionPos, trackPos, fromBar, fromBar );
		return result.size()>0 ? result.get(0) : null;
	}
	
	/**
	 * Same as getFinals_regenLocked except that null slots are dropped, so indices no longer map
	 * to bar positions.
	 */
	public static ArrayList<JSONObject> getFinalsNotNull_regenLocked( JSONArray movedChords, int sectionPos, int trackPos, int fromBar, int toBar )
	{
		ArrayList<JSONObject> bars = new ArrayList<JSONObject>();
		int barval = JSONGateway.barTicks();
		int[] lohi = JSONGateway.get_lohi_spn( JSONGateway.trackInfoProgram(trackPos) );
		int loSpn = lohi[0];
		int hiSpn = lohi[1];

		BarSequencer.finals(sectionPos, trackPos);
		BarSequencer.reset(fromBar);
		
		JSONObject bar;
		int cnt = 0, maxCnt = toBar-fromBar;
		int barTime = fromBar*barval;
		while ( BarSequencer.notDone() && cnt<=maxCnt )
		{
			boolean needsAlign = BarSequencer.nextIsFinalOfLocked();
			int masterBarTime = BarSequencer.getMasterBarTime();
			bar = BarSequencer.getNextBar();
			if ( bar!= null )
			{
				if ( needsAlign )
					bar = regenLockedBar( barTime, masterBarTime, bar, movedChords, loSpn, hiSpn);
				bars.add( bar );
			}
			cnt++;
			barTime += barval;
		}
		
		return bars;
	}

	/**
	 * The source bar is deep-copied so the master bar itself is left unchanged. The source chord
	 * slice is taken at the master's tick position and the destination slice at this bar's
	 * position, both one bar long and taken from the same moved chord list.
	 */
	public static JSONObject regenLockedBar( int barTime, int masterBarTime, JSONObject srcBar, JSONArray movedChords, int loSpn, int hiSpn )
	{
		JSONObject dstBar = Json.deepCopy(srcBar);
		int barValue = JSONGateway.barTicks();
		JSONArray srcChords = JSONGateway.sliceChords( movedChords, masterBarTime, masterBarTime + barValue );
		JSONArray dstChords = JSONGateway.sliceChords( movedChords, barTime, barTime + barValue );
		barRegeneration( srcChords, dstChords, dstBar, loSpn, hiSpn );
		return dstBar;
	}

	public static void regenMasterBarsOfSection( int sectionPos, JSONArray initChords, JSONArray finalChords )
	{
		// Track index 0 is the drum track; its notes hold drum ids rather than intervals, so only
		// tracks 1 to N_TRACKS-1 are regenerated.
		for ( int nn=0; nn<Statics.N_TRACKS; nn++ )
		{
			if ( nn==0 ) //skip drums
				continue;
			
			regenMasterBarsOfTrack( sectionPos, nn, initChords, finalChords );
		}
	}

	/**
	 * Re-fits every final bar of the track from the old chord progression to the new one, with
	 * both progressions first passed through the track's chord moves. Slices are taken from tick 0
	 * of the section and advance one bar per slot, null or not.
	 */
	public static void regenMasterBarsOfTrack( int sectionPos, int trackPos, JSONArray initChords, JSONArray finalChords )
	{
		int barValue = JSONGateway.barTicks();
		int[] lohi = JSONGateway.get_lohi_spn( JSONGateway.trackInfoProgram(trackPos) );
		int loSpn = lohi[0];
		int hiSpn = lohi[1];
		JSONArray srcMovedChords = ChordsMover.applyMoves( sectionPos, trackPos, initChords );
		JSONArray dstMovedChords = ChordsMover.applyMoves( sectionPos, trackPos, finalChords );
		
		// applyMoves has just set the sequencer to this section's final bars of the track.
		// barRegeneration edits the returned bars in place.
		BarSequencer.reset();
		JSONObject dstBar;
		int chordsStart = 0;
		while ( BarSequencer.notDone() )
		{
			dstBar = BarSequencer.getNextBar();
			
			if ( dstBar!= null )
			{
				JSONArray srcChords = JSONGateway.sliceChords( srcMovedChords, chordsStart, chordsStart+barValue );
				JSONArray dstChords = JSONGateway.sliceChords( dstMovedChords, chordsStart, chordsStart+barValue );
				barRegeneration( srcChords, dstChords, dstBar, loSpn, hiSpn );
			}
			chordsStart += barValue;
		}
	}

	/**
	 * Re-fits each master bar of a pattern in place. The source and destination slices can start
	 * at different bar positions; with barTicks 1920, srcChordsPos 2 and dstChordsPos 5, the first
	 * bar reads source chords at ticks 3840 to 5760 and destination chords at 9600 to 11520.
	 */
	public static void regenMasterBarsOfPattern
	(
		int sectionPos, int trackPos, JSONObject pattern,
		JSONArray superSrcChords,
		JSONArray superDstChords,
		int srcChordsPos,
		int dstChordsPos
	)
	{
		int barValue = JSONGateway.barTicks();
		int[] lohi = JSONGateway.get_lohi_spn( JSONGateway.trackInfoProgram(trackPos) );
		int loSpn = lohi[0];
		int hiSpn = lohi[1];

		int srcChordsStart = srcChordsPos*barValue,
			dstChordsStart = dstChordsPos*barValue;

		
		// Configures the sequencer with the pattern's master bars; no reset call precedes the
		// loop.
		BarSequencer.masters(pattern);
		
		JSONObject dstBar;
		while ( BarSequencer.notDone() )
		{
			dstBar = BarSequencer.getNextBar();
			
			if ( dstBar!= null )
			{
				JSONArray srcChords = JSONGateway.sliceChords( superSrcChords, srcChordsStart, srcChordsStart+barValue );
				JSONArray dstChords = JSONGateway.sliceChords( superDstChords, dstChordsStart, dstChordsStart+barValue );
				barRegeneration( srcChords, dstChords, dstBar, loSpn, hiSpn );
			}
			srcChordsStart += barValue;
			dstChordsStart += barValue;
		}
	}
	
	/**
	 * A pattern moved within the section reuses one moved chord list for both sides, so only the
	 * start offsets differ: initBarPos for the old place and finalBarPos for the new one.
	 */
	public static void regenMasterBarsOfMovedPattern( int sectionPos, int trackPos, JSONObject dstPattern, int initBarPos, int finalBarPos )
	{
		JSONArray chords = JSONGateway.get_chords(sectionPos);
		chords = ChordsMover.applyMoves(sectionPos, trackPos, chords);
		regenMasterBarsOfPattern(sectionPos, trackPos, dstPattern, chords, chords, initBarPos, finalBarPos);
	}

	public static void regenMasterBarsOfUnlockedPattern( int sectionPos, int trackPos, JSONObject dstPattern, int masterBarPos )
	{
		// The destination position is read from the pattern itself, while the master position it
		// came from is passed in.
		int newBarPos = JSONGateway.get_pattern_barPos(dstPattern);
		regenMasterBarsOfMovedPattern(sectionPos, trackPos, dstPattern, masterBarPos, newBarPos);
	}

	/**
	 * An imported preset carries its own chords, which are moved with the preset's own bars. They
	 * are read from bar 0, while the section's chords are read from dstBarPos.
	 */
	public static void regenMasterBarsOfImportedPattern( int sectionPos, int trackPos, JSONObject preset, int dstBarPos )
	{
		JSONArray srcChords = JSONGateway.get_chords( preset );
		JSONArray dstChords = JSONGateway.get_chords( sectionPos );
		JSONArray srcBars = JSONGateway.get_preset_bars( preset );
		srcChords = ChordsMover.applyMoves(srcBars, srcChords);
		dstChords = ChordsMover.applyMoves(sectionPos, trackPos, dstChords);
		regenMasterBarsOfPattern( sectionPos, trackPos, preset, srcChords, dstChords, 0, dstBarPos );
	}

	/**
	 * Variant that takes the preset's source chords from the caller instead of reading them from
	 * the preset.
	 */
	public static void regenMasterBarsOfImportedPattern( int sectionPos, int trackPos, JSONObject preset, int dstBarPos, JSONArray srcChords )
	{
		JSONArray dstChords = JSONGateway.get_chords( sectionPos );
		JSONArray srcBars = JSONGateway.get_preset_bars( preset );

		JSONArray movedSrcChords = ChordsMover.applyMoves(srcBars, srcChords);
		dstChords = ChordsMover.applyMoves(sectionPos, trackPos, dstChords);
		regenMasterBarsOfPattern( sectionPos, trackPos, preset, movedSrcChords, dstChords, 0, dstBarPos );
	}

	/**
	 * Source and destination use the same chords at the same bar position, so each note is snapped
	 * onto the current chords without moving it in time.
	 */
	public static void regenMasterBarsOfModifiedPattern( int sectionPos, int trackPos, int patternPos )
	{
		JSONObject pattern = JSONGateway.pattern( sectionPos, trackPos, patternPos );
		JSONArray chords = JSONGateway.get_chords(sectionPos);
		int barPos = JSONGateway.get_pattern_barPos( pattern );
		chords = ChordsMover.applyMoves(sectionPos, trackPos, chords);
		regenMasterBarsOfPattern( sectionPos, trackPos, pattern, chords, chords, barPos, barPos );
	}
	
	/**
	 * Works on a deep copy and then writes the copy's notes back into srcBar, so the caller's bar
	 * is updated in place. The slices come from the chord lists before and after the move, both
	 * starting at sectionBarPos bars into the section.
	 */
	public static void regenerateMasterBarOnChordMove( int sectionBarPos, JSONObject srcBar, JSONArray preMoveChords, JSONArray postMoveChords, int loSpn, int hiSpn )
	{
		JSONObject dstBar = Json.deepCopy(srcBar);
		int barValue = JSONGateway.barTicks();
		int barTime = sectionBarPos * JSONGateway.barTicks();
		JSONArray srcChords = JSONGateway.sliceChords( preMoveChords, barTime, barTime + barValue );
		JSONArray dstChords = JSONGateway.sliceChords( postMoveChords, barTime, barTime + barValue );
		barRegeneration( srcChords, dstChords, dstBar, loSpn, hiSpn );
		JSONGateway.set_bar_notes( srcBar, JSONGateway.notes(dstBar) );
	}

	/**
	 * Rewrites dstBar's notes in two passes per note. First the note's interval is realized on the
	 * destination chord at its start, snapped to a chord tone and folded into loSpn..hiSpn, then
	 * stored back relative to that chord's root. Then every chord change inside the note is
	 * checked, and the note is cut wherever the resulting pitch changes.
	 */
	public static void barRegeneration( JSONArray srcChords, JSONArray dstChords, JSONObject dstBar, int loSpn, int hiSpn )
	{
		JSONArray notes = JSONGateway.notes(dstBar);
		// N is read once, so the loop covers only the notes present on entry.
		int N = notes.length();
		
		if ( N==0 )
			return;
		
		// Tick positions where a chord starts in either slice, merged, deduplicated and sorted so
		// that cuts happen in time order.
		ArrayList<Integer> chordsTransitions = JSONGateway.cumulativeStarts(srcChords);
		chordsTransitions.addAll( JSONGateway.cumulativeStarts(dstChords) );
		chordsTransitions = Numpi.getUniques(chordsTransitions);
		Collections.sort(chordsTransitions);
		
		for ( int nn=0; nn<N; nn++ )
		{
			JSONObject note = JSONGateway.findByPos( notes, nn );
			
			int start = JSONGateway.start(note);
			String dstChordName = JSONGateway.chordNameAtTicks( dstChords, start );
			FullNote dstRoot = ChordAnalyzer.root35(dstChordName).toFullNote();

			String srcIntervalStr = JSONGateway.get_note_interval( note );
			FullNote dstReal = realizeAndCorrect( srcIntervalStr, dstChordName, loSpn, hiSpn );
			Interval dstIntervalCorrected = dstRoot.intervalTo(dstReal);
			String dstIntervalCorrectedStr = dstIntervalCorrected.toString();
			if ( ! srcIntervalStr.equals(dstIntervalCorrectedStr) )
			{
				JSONGateway.set_note_interval( dstIntervalCorrectedStr, note );
			}

			int nEvents = chordsTransitions.size();
			if ( nEvents > 0 )
			{
				String dstRealStrPrec = dstReal.toString();
				int value = JSONGateway.ticks(note);
				start = JSONGateway.start(note);
				String srcChordName = JSONGateway.chordNameAtTicks( srcChords, start );
				// srcReal is the pitch the note had under the source chord at its start, and it is
				// built from the original interval string. Each change point re-expresses this
				// pitch against the source chord in force there.
				FullNote srcReal = realize( srcIntervalStr, srcChordName );

				// split the note wherever a chord change inside it alters the realized pitch
				for ( int jj=0; jj<nEvents; jj++ )
				{
					if ( chordsTransitions.get(jj) < start || chordsTransitions.get(jj) >= start+value )
						continue;
					
					srcChordName = JSONGateway.chordNameAtTicks( srcChords, chordsTransitions.get(jj) );
					
					Interval srcInterval = inverseRealize( srcReal, srcChordName );
					srcIntervalStr = srcInterval.toString();
					dstChordName = JSONGateway.chordNameAtTicks( dstChords, chordsTransitions.get(jj) );
					dstReal = realizeAndCorrect( srcIntervalStr, dstChordName, loSpn, hiSpn );
					// A cut happens only when the realized pitch differs from the previous piece.
					// If a note at tick 240 lasting 960 meets a change at 480 that alters the
					// pitch, it keeps 240 ticks and a new note takes ticks 480 to 1200 with the
					// new interval.
					if ( !dstReal.toString().equals(dstRealStrPrec) )
					{
						int precValue = chordsTransitions.get(jj)-start;
						JSONGateway.set_note_ticks( precValue, note );
						value -= precValue;
						start = chordsTransitions.get(jj);

						Interval dstInterval = inverseRealize( dstReal, dstChordName );
						String dstIntervalStr = dstInterval.toString();
						// From here note refers to the new piece, so a later change point shortens
						// this piece, not the original note.
						note = JSONGateway.create_newNote( dstBar, start, value, dstIntervalStr );
						JSONGateway.add_note( dstBar, note );
						dstRealStrPrec = dstReal.toString();
					}
				}
			}
		}
	}
	
	/**
	 * Re-reads an interval under the chord at dstTime and returns it relative to that chord's
	 * root. No chord-tone snapping or octave range is applied.
	 */
	public static String noteRegeneration( JSONArray movedChords, int srcTime, int dstTime, String srcIntervalStr )
	{
		JSONGateway.chordNameAtTicks( movedChords, srcTime );
		String dstChordName = JSONGateway.chordNameAtTicks( movedChords, dstTime );
		FullNote dstRoot = ChordAnalyzer.root35(dstChordName).toFullNote();
		
		FullNote dstReal = realize( srcIntervalStr, dstChordName );
		Interval dstInterval = dstRoot.intervalTo( dstReal );
		return dstInterval.toString();
	}
	
	/**
	 * The octave count is taken from the interval string and applied after snapping to a chord
	 * tone. correctOctave then moves the pitch into loSpn..hiSpn and mutates real directly.
	 */
	public static FullNote realizeAndCorrect( String intervalStr, String chordName, int loSpn, int hiSpn )
	{
		int octave = Interval.octave( intervalStr );
		Interval interval = Interval.parseFull(intervalStr);
		FullNote root = ChordAnalyzer.root35(chordName).toFullNote();
		Interval[] intervals = ChordType.at(ChordAnalyzer.chordTypeName(chordName)).intervals();
		Interval bestInterval = correctInterval( interval, intervals );
		FullNote real = root.addInterval(bestInterval);
		real.jumpOctaves(octave);
		correctOctave( real, loSpn, hiSpn );

		return real;
	}

	/**
	 * Returns the interval from the chord root to the root-plus-interval pitch after octave
	 * folding, so the result carries the octave that fits loSpn..hiSpn.
	 */
	public static String addOctave( Interval interval, String chordName, int loSpn, int hiSpn )
	{
		FullNote root = ChordAnalyzer.root35(chordName).toFullNote();
		FullNote real = root.addInterval(interval);
		correctOctave( real, loSpn, hiSpn );
		return root.intervalTo(real).toString();
	}

	/**
	 * The upper bound is enforced first and the lower bound second. If the range is narrower than
	 * an octave and no octave of the pitch fits, the result ends at or above loSpn.
	 */
	public static void correctOctave( FullNote real, int loSpn, int hiSpn )
	{
		while ( real.spn > hiSpn )
			real.jumpOctaves(-1);
		while ( real.spn < loSpn )
			real.jumpOctaves(1);
	}
	
	/**
	 * Picks the chord interval nearest by pitch class, measured in semitones folded into -6..6 and
	 * taken as absolute. For st 4 against chord tones 0, 3 and 7 the distances are 4, 1 and 3, so
	 * 3 wins. Ties keep the earlier tone because the comparison is strict. An empty array returns
	 * the input unchanged.
	 */
	public static Interval correctInterval( Interval interval, Interval[] intervals )
	{
		// 100 exceeds any folded distance (at most 6), so the first chord tone is always accepted.
		int	bestDist = 100; Interval bestInterval = interval;
	
		for ( int jj=0; jj<intervals.length; jj++ )
		{
			int dist = interval.st-intervals[jj].st;
			// Java's % keeps the sign, so 2-9 gives -7, which the next step raises to 5.
			dist %= 12;
			if ( dist > 6 )
				dist = dist - 12;
			else if ( dist < -6 )
				dist = dist + 12;
			
			if ( dist<0 )
				dist = -dist;
			if ( dist < bestDist )
			{
				bestDist = dist;
				bestInterval = intervals[jj];
			}
		}
		
		return bestInterval;
	}
	
	public static FullNote realize( JSONObject note, String chordName )
	{
		String intervalStr = JSONGateway.get_note_interval(note);
		return realize(intervalStr, chordName);
	}
	
	/**
	 * Adds the parsed interval to the chord's root; no snapping or range folding.
	 */
	public static FullNote realize( String intervalStr, String chordName )
	{
		Interval interval = Interval.parseFull(intervalStr);
		FullNote root = ChordAnalyzer.root35(chordName).toFullNote();
		return root.addInterval(interval);
	}
	
	/**
	 * Inverse of realize: the interval from the chord root up to the given pitch.
	 */
	public static Interval inverseRealize( FullNote real, String chordName )
	{
		FullNote root = ChordAnalyzer.root35(chordName).toFullNote();
		return root.intervalTo( real );
	}

	/**
	 * Realizes every section and track into one list, with each section shifted by the summed
	 * ticks of the sections before it. The bar range 0 to 1_000_000 leaves the sequencer's notDone
	 * as the limit. Pitched tracks get the track index as timbroId; drum notes keep the per-note
	 * id.
	 */
	public static ArrayList<RealNote> realizeSong()
	{
		int sectionNotesTime0 = 0;
		ArrayList<RealNote> reals = new ArrayList<RealNote>();
		int fb = 0, tb = 1_000_000;
		int fromSection = 0, toSection = JSONGateway.nSections()-1;
		for ( int sectionPos=fromSection; sectionPos<=toSection; sectionPos++ )
		{
			JSONObject section = JSONGateway.get_final_section(sectionPos);
			JSONArray chords = JSONGateway.get_section_chords(section);
			int sectionValue = JSONGateway.get_section_ticks(section);
			JSONArray resizedChords = JSONGateway.resizeChords( chords, sectionValue );

			for ( int trackPos=0; trackPos<Statics.N_TRACKS; trackPos++ )
			{
				if ( trackPos != 0 )
				{
					ArrayList<RealNote> trackReals = realizeTrack( sectionPos, trackPos, resizedChords, fb, tb, sectionNotesTime0 );
					trackReals = setTimbro( trackReals, trackPos );
					reals.addAll(trackReals);
				}
				else
				{
					ArrayList<RealNote> trackReals = realizeDrumsSection( sectionPos, trackPos, fb, tb, sectionNotesTime0 );
					reals.addAll(trackReals);
				}
			}
			
			sectionNotesTime0 += sectionValue;
		}

		return reals;
	}

	/**
	 * Same walk as realizeSong() but for a single track, still offset by every section's length.
	 */
	public static ArrayList<RealNote> realizeSong(int trackPos)
	{
		int sectionNotesTime0 = 0;
		ArrayList<RealNote> reals = new ArrayList<RealNote>();
		int fb = 0, tb = 1_000_000;
		int fromSection = 0, toSection = JSONGateway.nSections()-1;
		for ( int sectionPos=fromSection; sectionPos<=toSection; sectionPos++ )
		{
			JSONObject section = JSONGateway.get_final_section(sectionPos);
			JSONArray chords = JSONGateway.get_section_chords(section);
			int sectionValue = JSONGateway.get_section_ticks(section);
			JSONArray resizedChords = JSONGateway.resizeChords( chords, sectionValue );
	
			if ( trackPos != 0 )
			{
				ArrayList<RealNote> trackReals = realizeTrack( sectionPos, trackPos, resizedChords, fb, tb, sectionNotesTime0 );
				trackReals = setTimbro( trackReals, trackPos );
				reals.addAll(trackReals);
			}
			else
			{
				ArrayList<RealNote> trackReals = realizeDrumsSection( sectionPos, trackPos, fb, tb, sectionNotesTime0 );
				reals.addAll(trackReals);
			}

			sectionNotesTime0 += sectionValue;
		}

		return reals;
	}

	/**
	 * Plays a selection: fromBar applies only inside fromSection and toBar only inside toSection,
	 * and tracks whose playFlags entry is false are skipped. sectionNotesTime0 starts at 0 for
	 * fromSection.
	 */
	public static ArrayList<RealNote> realizeSong( int fromSection, int toSection, int fromBar, int toBar, boolean[] playFlags )
	{
		int sectionNotesTime0 = 0;
		ArrayList<RealNote> reals = new ArrayList<RealNote>(), trackReals = new ArrayList<RealNote>();
		int fb, tb;
		for ( int sectionPos=fromSection; sectionPos<=toSection; sectionPos++ )
		{
			JSONObject section = JSONGateway.get_final_section(sectionPos);
			JSONArray chords = JSONGateway.get_section_chords(section);
			int sectionValue = JSONGateway.get_section_ticks(section);
			JSONArray resizedChords = JSONGateway.resizeChords( chords, sectionValue );

			tb = sectionPos==toSection ? toBar : 1_000_000;
			fb = sectionPos==fromSection ? fromBar : 0;
			
			for ( int trackPos=0; trackPos<Statics.N_TRACKS; trackPos++ )
			{
				if ( ! playFlags[trackPos] )
					continue;
				
				if ( trackPos != 0 )
				{
					trackReals = realizeTrack( sectionPos, trackPos, resizedChords, fb, tb, sectionNotesTime0 );
					trackReals = setTimbro( trackReals, trackPos );
					reals.addAll(trackReals);
				}
				else
				{
					trackReals = realizeDrumsSection( sectionPos, trackPos, fb, tb, sectionNotesTime0 );
					reals.addAll(trackReals);
				}
			}
			
			sectionNotesTime0 += sectionValue;
		}

		// Notes from fromSection carry a sectionTime that starts at fromBar*barTicks; subtracting
		// it puts the selection's first bar at tick 0. With barTicks 1920 and fromBar 4, tick 7680
		// becomes 0.
		bringToStartOfSelection( reals, JSONGateway.barTicks()*fromBar );

		return reals;
	}

	/**
	 * Same timing as realizeSong(), but the notes are kept in one list per track index.
	 */
	public static ArrayList<ArrayList<RealNote>> realizeSong_byTracks()
	{
		int sectionNotesTime0 = 0;
		ArrayList<ArrayList<RealNote>> reals = new ArrayList<ArrayList<RealNote>>();
		ArrayList<RealNote> trackReals = new ArrayList<RealNote>();
		for ( int nn=0; nn<Statics.N_TRACKS; nn++ )
			reals.add( new ArrayList<RealNote>() );
		
		int fromSection = 0, toSection = JSONGateway.nSections()-1;
		for ( int ss=fromSection; ss<=toSection; ss++ )
		{
			JSONObject section = JSONGateway.get_final_section(ss);
			JSONArray chords = JSONGateway.get_section_chords(section);
			int sectionValue = JSONGateway.get_section_ticks(section);
			JSONArray resizedChords = JSONGateway.resizeChords( chords, sectionValue );
			
			for ( int tt=0; tt<Statics.N_TRACKS; tt++ )
			{
				if ( tt != 0 )
				{
					trackReals = realizeTrack( ss, tt, resizedChords, 0, 1_000_000, sectionNotesTime0 );
					trackReals = setTimbro( trackReals, tt );
					reals.get(tt).addAll(trackReals);
				}
				else
				{
					trackReals = realizeDrumsSection( ss, tt, 0, 1_000_000, sectionNotesTime0 );
					reals.get(tt).addAll(trackReals);
				}
			}
			
			sectionNotesTime0 += sectionValue;
		}

		return reals;
	}

	/**
	 * Drum notes are created with pitch 0, and the note's interval field is parsed as the drum's
	 * timbre id, so Integer.parseInt throws if that field is not a decimal integer. getFinals
	 * keeps null slots, so sectionTime stays aligned with bar positions.
	 */
	public static ArrayList<RealNote> realizeDrumsSection( int sectionPos, int trackPos, int fromBar, int toBar, int sectionGlobalTime )
	{
		ArrayList<RealNote> reals = new ArrayList<RealNote>();
		int barval = JSONGateway.barTicks();
		int sectionTime = fromBar * barval;

		ArrayList<JSONObject> bars = getFinals( sectionPos, trackPos, fromBar, toBar );
		
		if ( bars==null )
			return reals;
		

		for ( int bb=0; bb<bars.size(); bb++ )
		{
			JSONObject bar = bars.get(bb);
			if ( bar!=null )
			{
				JSONArray notes = JSONGateway.notes(bar);
				if ( notes!=null )
				{
					int Nn = notes.length();
					for ( int nn=0; nn<Nn; nn++ )
					{
						JSONObject note = JSONGateway.findByPos( notes, nn );
						
						int noteStart = JSONGateway.start(note);
						int value = JSONGateway.ticks(note);
						int timbroId = Integer.parseInt( JSONGateway.get_note_interval(note) );
						int songTime = sectionGlobalTime + sectionTime + noteStart;
						RealNote real = new RealNote( 0, value, songTime );
						real.timbroId = timbroId;
						reals.add(real);
					}
				}
			}
			sectionTime += barval;
		}

		return reals;
	}
	
	/**
	 * Shifts all notes so the earliest start becomes 0; an empty list is left unchanged.
	 */
	public static void bringToT0( ArrayList<RealNote> reals )
	{
		int t0 = 1_000_000;
		int N = reals.size();
		int nn;
		for ( nn=0; nn<N; nn++ )
			if ( reals.get(nn).start < t0 )
				t0 = reals.get(nn).start;
		for ( nn=0; nn<N; nn++ )
			reals.get(nn).start -= t0;
	}

	/**
	 * Subtracts a fixed offset from every start, unlike bringToT0, which finds the earliest start.
	 */
	public static void bringToStartOfSelection( ArrayList<RealNote> reals, int t0 )
	{
		int N = reals.size();
		for ( int nn=0; nn<N; nn++ )
			reals.get(nn).start -= t0;
	}

	/**
	 * Builds the track's moved chords from its final bars, reads the bar window with locked bars
	 * regenerated, and realizes each note against the moved chord at its section tick. Ties across
	 * bar lines are then merged.
	 */
	public static ArrayList<RealNote> realizeTrack( int sectionPos, int trackPos, JSONArray resizedChords, int fromBar, int toBar, int sectionGlobalTime )
	{
		ArrayList<RealNote> reals = new ArrayList<RealNote>();
		JSONArray movedChords;
		ArrayList<JSONObject> finals = BarSequencer.finals(sectionPos, trackPos);
		movedChords = ChordsMover.applyMoves( finals, resizedChords );
		// getFinals_regenLocked reconfigures the sequencer itself, so the finals list above is
		// used only to apply chord moves.
		ArrayList<JSONObject> bars = getFinals_regenLocked( sectionPos, trackPos, movedChords, fromBar, toBar );
		int barval = JSONGateway.barTicks();
		int sectionTime = fromBar * barval;
		ArrayList<Integer> preLegati = new ArrayList<Integer>(), postLegati = new ArrayList<Integer>();
		
		int ix=0;
		if ( bars!=null )
		{
			for ( int bb=0; bb<bars.size(); bb++ )
			{
				JSONObject bar = bars.get(bb);
				if ( bar!=null )
				{
					JSONArray notes = JSONGateway.notes(bar);
					if ( notes!=null )
					{
						int Nn = notes.length();
						for ( int nn=0; nn<Nn; nn++ )
						{
							JSONObject note = JSONGateway.findByPos( notes, nn );
							int value = JSONGateway.ticks(note);
							int noteStart = JSONGateway.start(note);
							int songTime = sectionGlobalTime + sectionTime + noteStart;
							// Chord lookup uses section-relative ticks because movedChords is
							// built per section; songTime adds the section's global offset only
							// for output.
							String rootedChordName = JSONGateway.chordNameAtTicks( movedChords, sectionTime+noteStart );
							FullNote fullNote = realize( note, rootedChordName );
							RealNote real = new RealNote( fullNote.spn, value, songTime );

							reals.add(real);
							// A note ending exactly at the bar end can start a tie, and a note
							// starting at tick 0 can end one. Because of the else-if, a note is
							// put in at most one list. ix equals the note's index in reals.
							if ( JSONGateway.isPreLegato(note) )
							{
								if ( noteStart+value==barval )
								{
									preLegati.add(ix);
								}
							}
							else if ( JSONGateway.isPostLegato(note) )
							{
								if ( noteStart==0 )
								{
									postLegati.add(ix);
								}
							}
							ix++;
						}
					}
				}
				sectionTime += barval;
			}
		}

		// merge tied notes across bar lines into the preceding note
		ArrayList<Integer> toRemove = new ArrayList<Integer>();
		int stop;
		RealNote pre, post;
		for ( int nn=0; nn<preLegati.size(); nn++ )
		{
			pre = reals.get( preLegati.get(nn) );
			stop = pre.start + pre.note.ticks;
			for ( int jj=0; jj<postLegati.size(); jj++ )
			{
				post = reals.get( postLegati.get(jj) );
				// A post note is absorbed when it starts exactly where the pre note stops and has
				// the same pitch; its ticks are added to the pre note.
				if ( post.start==stop && post.note.spn==pre.note.spn )
				{
					toRemove.add(postLegati.get(jj));
					pre.note.ticks += post.note.ticks;
				}
			}
		}
		// Indices are removed from highest to lowest so each removal leaves the remaining indices
		// valid.
		for ( int i : NumpiL.sortDes_i(toRemove)  )
			reals.remove(i);

		return reals;
	}
	
	/**
	 * Overwrites timbroId on every note in place and returns the same list.
	 */
	public static ArrayList<RealNote> setTimbro( ArrayList<RealNote> reals, int timbroId )
	{
		for ( RealNote real: reals )
			real.timbroId = timbroId;
		return reals;
	}
}
