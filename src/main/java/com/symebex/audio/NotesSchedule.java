package com.symebex.audio;

import com.symebex.graphics.GraficoL;
import com.symebex.graphics.PlottableGrafico;
import com.symebex.utils.Numpi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Notes in milliseconds, each chained to the end of the previous one. metronome is static and
 * shared.
 */
public class NotesSchedule extends ArrayList<Note> {

	private static final int METRONOME_DEFAULT = 60;
	private static int metronome;
	public static float instantError;
	
	public NotesSchedule() { 
		
		// Every new instance resets the shared metronome to 60, so setMetronome must follow
		// construction.
		metronome = METRONOME_DEFAULT;

	}

	/**
	 * @param dur metric duration
	 */
	public void addNoteIx(int noteix, float dur) {
		addNoteNew(MusicTypes.noteix_2_noteid(noteix), dur);
	}

	/**
	 * @param dur metric duration
	 */
	public void addNoteNew(int noteid, float dur) {
		int spn = MusicTypes.noteid_2_spn(noteid);
		addNoteSpn(spn, dur);
	}

	/**
	 * add note with duration to notes schedule
	 * @param dur duration is metric, not ms
	 */
	public void addNoteSpn(int spn, float dur) {
		if (size() == 0) { 
			// ms = dur*240000/metronome, so dur is a fraction of four beats. At 60, a quarter
			// (0.25) lasts 1000 ms. The cast truncates.
			add(new Note(0, spn, (int) (dur * 240000 / metronome)));
		} else {
			Note lastNote = get(size() - 1);
			add(new Note(lastNote.start + lastNote.duration, spn,
					(int) (dur * 240000 / metronome)));
		}
	}

	/**
	 * @param metric duration
	 */
	public void addNoteAtMsec(int start, int noteid, float metric) {
		// start is absolute, not chained to the previous note.
		add(new Note(start, MusicTypes.noteid_2_spn(noteid), (int)(metric * 240000 / metronome)));
	}

	public void addScale(int spn, int modo, final float dur) {
		int[] steps;
		// modo 0 gives major steps; any other value gives natural minor. Both include the octave,
		// for 8 notes.
		if (modo == 0)
			steps = new int[] { 0, 2, 4, 5, 7, 9, 11, 12 };
		else
			steps = new int[] { 0, 2, 3, 5, 7, 8, 10, 12 };
		for (int nn = 0; nn < steps.length; nn++) {
			addNoteSpn(steps[nn] + spn, dur);
		}
	}

	public void addArpeggio(int spnBase, int modo, final float dur) {
		int[] steps;
		if (modo == 0)
			steps = new int[] { 0, 4, 7, 12 };
		else
			steps = new int[] { 0, 3, 7, 12 };
		for (int nn = 0; nn < steps.length; nn++) {
			addNoteSpn(steps[nn] + spnBase, dur);
		}
	}

	/**
	 * @param m metronome
	 */
	public static void setMetronome(int m) {
		metronome = m;
	}

	/**
	 * 
	 * @param msecs msecs counter since activated listening
	 * @param pitchSpn monophonic having midi style (spn)
	 * @return scheduled note
	 */
	public int syncPitchNew(long msecs, float pitchSpn) {
		// Stays -1 when the list is empty or msecs is past every note.
		int out = -1;

		for (Note e : this) {
			// Marks earlier notes PLAYED and stops at the first unfinished one. This relies on
			// ascending order.
			if (msecs >= e.stop) {
				e.state = Note.ScheduleState.PLAYED;
			} else {
				e.state = Note.ScheduleState.PLAYING;
				out = e.spn;
				instantError = -1;
				// Error is counted only outside the grace margin at both ends. A pitchSpn of -1
				// means no pitch and is skipped.
				if ((msecs - e.start > e.grace) && (e.stop - msecs > e.grace)) { //in case will be played
					if (pitchSpn != -1) {
						instantError = pitchSpn - e.spn; // tambien sirve para tuner
						e.errorAcc += Math.abs(instantError);
						e.errorN++;
					}
				}
				break;
			}
		}

		return out;
	}

	/**
	 * total duration
	 * @return msecs 
	 */
	public int duration() {
		// On an empty list, get(-1) throws.
		return get(size() - 1).start + get(size() - 1).duration;
	}

	public int lowestNote() {

		return (int) ((GraficoL) plottable()).min();
	}

	public int highestNote() {

		return (int) ((GraficoL) plottable()).max();
	}

	/**
	 * Two points per note, at start and stop, draw a step line.
	 */
	public PlottableGrafico plottable() {
		GraficoL out = new GraficoL();
		for (Note e : this) {
			out.x.add((float) e.start);
			out.vals.add((float) e.spn);
			out.x.add((float) e.stop);
			out.vals.add((float) e.spn);

		}

		return out;
	}

	public void reset() {
		for (Note e : this) {
			e.state = Note.ScheduleState.WILL_PLAY;
		}
	}

	public long[] notesStarts() { // for metronome
		long[] out = new long[size()];
		int nn = 0;
		for (Note e : this) {
			out[nn ++] = e.start;
		}
		return out;
	}

	public float[] notesStarts_f() {
		float[] out = new float[size()];
		int nn = 0;
		for (Note e : this) {
			out[nn ++] = e.start;
		}
		return out;
	}

	/**
	 * original event levels for canvas drawing
	 */
	public long[] notesEvents() { 
		long[] out = new long[size() + 1];
		int nn = 0;
		for (Note e : this) {
			out[nn ++] = e.start;

		}
		// The last entry is the end of the final note. It throws on an empty list.
		out[nn] = out[nn - 1] + this.get(nn - 1).duration;
		return out;
	}

	public HashMap<Integer, ArrayList<Integer>> groupByStartTime(){
		HashMap<Integer, ArrayList<Integer>>  out = new HashMap<Integer, ArrayList<Integer>> ();
		float[] starts = this.notesStarts_f(); // accord for instance can start with diff times
		ArrayList<Float> uniqueStarts = Numpi.copyUniques(starts);
		for (int nn = 0; nn < uniqueStarts.size(); nn ++) {
			// Keys 0..n-1 follow the order of the unique starts. Each value lists the indices of
			// the notes sharing that start.
			out.put(nn ,  Numpi.findEqualTo(starts, uniqueStarts.get( nn  ) ) );
		}
		return out;
	}

	public NotesSchedule slice(int start, int stop) {
		int m = metronome;
		NotesSchedule out = new NotesSchedule();
		// Constructing out resets the shared metronome to 60, so the one in use is put back.
		metronome = m;
		for (int nn = start; nn < stop; nn ++){
			// The same Note objects are shared with this list.
			out.add(this.get(nn)) ;
		}
		return out;
	}



}
