/*
 * Keeps a whole song as one JSON tree in the static field `song`, and gives static helpers to
 * build, read, edit and remove its parts by position, id or name. The tree runs song → sections →
 * a chord loop (chords, each with a name and a length in ticks) plus track loops → patterns → bars
 * → notes and transformations ("xs"). Any object can carry a LINKED_TO id in place of its own
 * content; the `get_final*` and `*Master*` helpers follow these links to the unlocked master, and
 * the `unlock_*` helpers turn a linked object back into a deep copy. Timing is derived from the
 * song's time signature at 384 ticks per whole note, and chord loops are sliced, resized and
 * overwritten in those ticks. Nearly every org.json exception is caught and printed, and the
 * method then returns a default such as -1, 0, false or null. `song` must be set by setSong or
 * create_song, and `saved_bars` and `saved_chords` must be loaded or initialised, before the
 * helpers that read them are called.
 */
package com.symebex.mms;

import android.content.Context;

import com.symebex.mms.Statics.SectionType;
import com.symebex.music.FullNote;
import com.symebex.music.RealNote;
import com.symebex.utils.FileGateway;
import com.symebex.utils.Json;
import com.symebex.utils.Numpi;
import com.symebex.utils.UtilsConversions;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONGateway {

	/**
	 * Key of the per-track settings array (MIDI program and volume) at song level, built by
	 * createTracksInfos and read by trackInfo.
	 */
	protected static final String TRACKS_INFOS = "ti";
	private static final String INIT_CHORDLOOP_CHORD = "Cmaj";
	protected static final int INIT_SECTION_NBARS = 16;
	/**
	 * Default MIDI program per track position; createTracksInfos indexes it with every track
	 * position, so it needs at least Statics.N_TRACKS entries.
	 */
	private static final int[] INIT_MIDI_PROGRAM = new int[] { -1, 0, 33, 24, 91, 18 };

	public static final String TRACK_LOOPS = "tlops";


	public static final String CHORD_LOOP = "clop";
	public static final String CHORDS = "cs";
	private static final String NBARS = "nb";
	public static final String TYPE = "type";

	public static final String BARS = "bs";
	protected static final int INIT_METRONOMO = 100;
	public static final String METRONOMO = "met";
	private static final String INSTRUMENTS = "is";

	public static final String LOOP_ENABLED = "le";
	public static final String TIMESIG_NUM = "tnum";
	public static final String TIMESIG_DEN = "tden";

	/**
	 * Ticks in one whole note. A bar lasts num * 384 / den ticks, so 4/4 gives 384, 3/4 gives 288
	 * and 6/8 gives 288.
	 */
	private static final int PPUN = 384;
	/**
	 * Ticks in one quarter note, which is PPUN divided by 4.
	 */
	private static final int PPQN = 96;

	/**
	 * TICKS and TIMBRO share the key "t"; they live in different objects, TICKS in chords and
	 * notes and TIMBRO in instrument entries.
	 */
	public static final String TICKS = "t";
	private static final String TIMBRO = "t";
	private static final String LO_SPN = "l";
	private static final String HI_SPN = "h";

	/**
	 * NAME and CHORD_NAME are the same key "n", so set_chordName and get_chord_name read and write
	 * the same field as set_name and get_name.
	 */
	private static final String NAME = "n";
	private static final String CHORD_NAME = "n";
	public static final String NOTES = "ns";
	public static final String START = "s";
	private static final String NOTE_INTERVAL = "i";
	private static final String BARPOS = "bp";
	private static final String TXS = "xs";
	private static final String ORI_START = "os";
	private static final String TX_TYPE_CHORD_MOVE = "xmv";
	private static final String MOVE = "mv";
	protected static final int INIT_VOLUME = 100;
	private static final String MIDI_PROGRAM = "mp";
	private static final String VOLUME = "vo";
	public static final String PATTERNS = "ps";
	public static final String SECTIONS = "ss";
	/**
	 * Threshold for loop patterns: isLoop treats any id at or below -1000000 as a loop, and
	 * isDependent skips those patterns.
	 */
	public static final int BASE_LOOP_PATTERNS = 1000000;
	private static final String LEGATO = "lg";
	/**
	 * Values stored under LEGATO; a note without the key has no legato, and get_note_legato
	 * reports that as -1.
	 */
	public static final int PRE_LEGATO = 0;
	public static final int POST_LEGATO = 1;
	public static final String LINKED_TO = "lnk";
	public static final String VALUE = "v";
	public static final String PRESETS = "pres";
	public static final String ID = "id";
	private static final int CURRENT_VERSION = 1;
	public static final String VERSION = "ve";
	public static final String TITLE = "title";
	/**
	 * The current song; every accessor without a song parameter navigates from here and fails with
	 * a null dereference if nothing has been loaded.
	 */
	public static JSONObject song;
	/**
	 * Instrument table, whose array sits under INSTRUMENTS; each entry has a timbre string ("t")
	 * and a low and high spn bound ("l", "h").
	 */
	public static JSONObject instruments;
	/**
	 * Container whose PRESETS array holds the saved chord presets; it is filled by
	 * load_saved_chords, firstTime_load_saved_chords, init_chords_presets or
	 * create_chords_presets.
	 */
	public static JSONObject saved_chords;
	/**
	 * Container whose PRESETS array holds the saved bar presets, filled the same way as
	 * saved_chords.
	 */
	public static JSONObject saved_bars;

	/**
	 * Linear scan that returns the first object whose "id" equals id, or null when none does.
	 * Elements that are not objects are skipped after a stack trace. Objects lacking "id" read as
	 * -1 through get_id, so a search for -1 matches them.
	 */
	public static JSONObject findReallyById(JSONArray jarray, int id) {
		int N = jarray.length();

		for (int nn = 0; nn < N; nn++) {
			JSONObject jobj;
			try {
				jobj = jarray.getJSONObject(nn);

				if (JSONGateway.get_id(jobj) == id) {
					return jobj;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Returns the first object whose "n" equals name, or null when none matches; comparison is
	 * exact and case-sensitive.
	 */
	public static JSONObject findByName(JSONArray jarray, String name) {
		int N = jarray.length();

		for (int nn = 0; nn < N; nn++) {
			JSONObject jobj;
			try {
				jobj = jarray.getJSONObject(nn);

				if (JSONGateway.get_name(jobj).equals(name)) {
					return jobj;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}


	/**
	 * Returns null, after printing a stack trace, when pos is outside the array or the element is
	 * not an object. Many callers rely on this instead of checking bounds first.
	 */
	public static JSONObject findByPos(JSONArray jarray, int pos) {
		JSONObject jobj = null;

		try {
			jobj = jarray.getJSONObject(pos);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jobj;
	}

	/**
	 * Returns the index of the first object with the given id, or -1 when absent; replaceElemById
	 * and removeElemById pass that -1 on unchanged.
	 */
	public static int findPosById(JSONArray jarray, int id) {

		int N = jarray.length();
		for (int nn = 0; nn < N; nn++) {
			try {
				JSONObject jobj = jarray.getJSONObject(nn);
				if (get_id(jobj) == id) {
					return nn;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return -1;
	}

	public static int findPosByName(JSONArray jarray, String name) {

		int N = jarray.length();
		for (int nn = 0; nn < N; nn++) {
			try {
				JSONObject jobj = jarray.getJSONObject(nn);
				if (get_name(jobj).equals(name)) {
					return nn;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return -1;
	}

	/**
	 * Parses the text that TextFileReader.readSong returns for songname. It returns false when the
	 * text is null or not valid JSON, and in both cases the previous `song` stays in place.
	 */
	public static boolean setSong(Context ctx, String songname) {
		boolean has_succedeed = false;
		try {
			String tmp = TextFileReader.readSong(ctx, songname);
			if (tmp != null) {
				// Assigned only after parsing succeeds, so a bad file cannot leave `song`
				// half-built.
				song = new JSONObject(tmp);
				has_succedeed = true;
			}
		} catch (JSONException e) {
		}

		return has_succedeed;
	}

	public static void set_title(JSONObject jobj, String title) {
		try {
			jobj.put(TITLE, title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void set_metronomo(int metronomo) {
		try {
			song.put(METRONOMO, metronomo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void set_id(JSONObject jobj, int id) {
		try {
			jobj.put(ID, id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void set_link(JSONObject jobj, int id) {
		try {
			jobj.put(LINKED_TO, id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the string form from Statics.typeStr, the same form make_section writes and
	 * giveSectionNames maps back to an enum.
	 */
	public static void set_section_type(int sectionPos, SectionType sectionType) {
		try {
			get_section(sectionPos).put(TYPE, Statics.typeStr.get(sectionType));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void set_section_nBars(int sectionPos, int nBars) {
		try {
			get_section(sectionPos).put(NBARS, nBars);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the chord loop of the section at sectionPos itself, not of its master;
	 * unlock_chordLoop uses this to give a linked section its own copy.
	 */
	public static void set_chordLoop(int sectionPos, JSONObject chordLoop) {
		try {
			get_section(sectionPos).put(CHORD_LOOP, chordLoop);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void set_chords(int sectionPos, JSONArray chords) {
		try {
			get_chordLoop(sectionPos).put(CHORDS, chords);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Edits the chord object in place and then writes it back at the same index. A chordPos
	 * outside the array gives a null chord and a null dereference on the put.
	 */
	public static void set_chordName(int sectionPos, int chordPos, String chordName) {
		JSONArray chords = get_chords(sectionPos);
		JSONObject changed = JSONGateway.findByPos(chords, chordPos);
		try {
			changed.put(CHORD_NAME, chordName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONGateway.replaceElemByPos(chords, chordPos, changed);
	}

	public static void set_chordName(JSONObject chord, String chordName) {
		try {
			chord.put(CHORD_NAME, chordName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same lookup as set_chordName, but sets the chord length in ticks.
	 */
	public static void set_chordTicks(int sectionPos, int chordPos, int ticks) {
		JSONArray chords = get_chords(sectionPos);
		JSONObject changed = JSONGateway.findByPos(chords, chordPos);
		try {
			changed.put(TICKS, ticks);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONGateway.replaceElemByPos(chords, chordPos, changed);
	}

	public static void set_chordTicks(JSONObject chord, int ticks) {
		try {
			chord.put(TICKS, ticks);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The section objects reached here are the raw entries at each position, not their masters;
	 * see get_final_section for the resolved form.
	 */
	public static void set_section(int sectionPos, JSONObject section) {
		JSONArray sections = sections();
		JSONGateway.replaceElemByPos(sections, sectionPos, section);
	}

	/**
	 * Replaces the track loop in the section's own TRACK_LOOPS array, so the section at sectionPos
	 * must hold track loops of its own.
	 */
	public static void set_trackLoop(int sectionPos, int trackPos, JSONObject trackLoop) {
		JSONArray trackLoops = tracks(sectionPos);
		JSONGateway.replaceElemByPos(trackLoops, trackPos, trackLoop);
	}

	/**
	 * Patterns are taken from the raw section and track, not their masters.
	 */
	public static void set_pattern(int sectionPos, int trackPos, int patternPos, JSONObject pattern) {
		JSONArray patterns = patterns(sectionPos, trackPos);
		JSONGateway.replaceElemByPos(patterns, patternPos, pattern);
	}

	public static void set_bar(int sectionPos, int trackPos, int patternPos, int barPos, JSONObject bar) {
		JSONArray bars = bars(sectionPos, trackPos, patternPos);
		JSONGateway.replaceElemByPos(bars, barPos, bar);
	}

	/**
	 * Replaces the whole notes array of the bar, where add_notes appends to it.
	 */
	public static void set_notes(int sectionPos, int trackPos, int patternPos, int barPos, JSONArray notes) {
		try {
			get_bar(sectionPos, trackPos, patternPos, barPos).put(NOTES, notes);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void set_bar_notes(JSONObject bar, JSONArray notes) {
		try {
			bar.put(NOTES, notes);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void set_notes(JSONObject bar, JSONArray notes) {
		try {
			bar.put(NOTES, notes);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void set_pattern_bars(JSONObject pattern, JSONArray bars) {
		try {
			pattern.put(BARS, bars);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void set_pattern_barPos(JSONObject pattern, int barPos) {
		try {
			pattern.put(BARPOS, barPos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void set_note_interval(String interval, JSONObject note) {
		try {
			note.put(NOTE_INTERVAL, interval);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void set_note_start(int start, JSONObject note) {
		try {
			note.put(START, start);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void set_note_ticks(int ticks, JSONObject note) {
		try {
			note.put(TICKS, ticks);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * org.json removes the key when put is given a null value, so hasLegato, isPreLegato and
	 * isPostLegato all turn false for this note afterwards.
	 */
	public static void remove_note_legato(JSONObject note) {
		try {
			note.put(LEGATO, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void set_note_preLegato(JSONObject note) {
		try {
			note.put(LEGATO, PRE_LEGATO);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void set_note_postLegato(JSONObject note) {
		try {
			note.put(LEGATO, POST_LEGATO);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void set_tx_move(int move, JSONObject tx) {
		try {
			tx.put(MOVE, move);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same key and effect as set_chordTicks(JSONObject, int), with the arguments in the other
	 * order.
	 */
	public static void set_chord_ticks(int ticks, JSONObject chord) {
		try {
			chord.put(TICKS, ticks);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void set_chord_oriStart(int oriStart, JSONObject chord) {
		try {
			chord.put(ORI_START, oriStart);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void set_chord_move(int move, JSONObject chord) {
		try {
			chord.put(MOVE, move);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void set_name(JSONObject obj, String name) {
		try {
			obj.put(NAME, name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks whether the track loop repeats; trackLoopEnabled reads it back, while makeTrack and
	 * createTracks start it at false.
	 */
	public static void set_trackLoop_loopEnabled(JSONObject obj, boolean loopEnabled) {
		try {
			obj.put(LOOP_ENABLED, loopEnabled);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works on the raw track loop of the section at sectionPos, not on that of its master.
	 */
	public static void set_trackLoop_loopEnabled(int sectionPos, int trackPos, boolean loopEnabled) {
		JSONObject trackLoop = track(sectionPos, trackPos);
		set_trackLoop_loopEnabled(trackLoop, loopEnabled);
	}

	/**
	 * Empties the chord presets while keeping the same saved_chords object; saved_chords must
	 * already exist.
	 */
	public static void clear_chords_presets() {
		try {
			saved_chords.put(PRESETS, new JSONArray());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void clear_bars_presets() {
		try {
			saved_bars.put(PRESETS, new JSONArray());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike clear_chords_presets, builds a fresh container, so it works before any preset file
	 * has been read.
	 */
	public static void init_chords_presets() {
		saved_chords = new JSONObject();
		try {
			saved_chords.put(PRESETS, new JSONArray());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void init_patterns_presets() {
		saved_bars = new JSONObject();
		try {
			saved_bars.put(PRESETS, new JSONArray());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * trackPos indexes the song-level track settings, which are shared by all sections.
	 */
	public static void set_trackinfo_volume(int trackPos, int volume) {
		JSONObject object = trackInfo(trackPos);
		try {
			object.put(VOLUME, volume);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void set_trackinfo_program(int trackPos, int midiProgram) {
		JSONObject object = trackInfo(trackPos);
		try {
			object.put(MIDI_PROGRAM, midiProgram);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	/**
	 * Reads the internal file "saved_bars.txt". FileNotFoundException goes to the caller, which
	 * can then use firstTime_load_saved_bars; a parse failure leaves saved_bars unchanged.
	 */
	public static void load_saved_bars(Context ctx) throws FileNotFoundException {
		try {
			saved_bars = new JSONObject(FileGateway.readInternalTextFile(ctx, "saved_bars.txt"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds saved_bars from the text TextFileReader.readSavedBars returns instead of from the
	 * internal file.
	 */
	public static void firstTime_load_saved_bars(Context ctx) {
		try {
			saved_bars = new JSONObject( TextFileReader.readSavedBars(ctx));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as load_saved_bars, for "saved_chords.txt" and saved_chords.
	 */
	public static void load_saved_chords(Context ctx) throws FileNotFoundException {
		try {
			saved_chords = new JSONObject(FileGateway.readInternalTextFile(ctx, "saved_chords.txt"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void firstTime_load_saved_chords(Context ctx) {
		try {
			saved_chords = new JSONObject(TextFileReader.readSavedChords(ctx));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An id that is absent gives pos -1, which is passed straight to replaceElemByPos.
	 */
	public static void replaceElemById(JSONArray jarray, int id, JSONObject newObj) {
		int pos = findPosById(jarray, id);

		replaceElemByPos(jarray, pos, newObj);
	}

	/**
	 * Overwrites in place, so callers holding the array or its parent see the change at once,
	 * unlike removeElemByPos and insertElemByPos, which swap in a new array.
	 */
	public static void replaceElemByPos(JSONArray jarray, int pos, JSONObject newObj) {
		try {
			jarray.put(pos, newObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 for an empty array, else one more than Numpi.max of all ids. Elements that fail to
	 * read leave 0 in their slot of ids, and objects without "id" contribute -1. Ids are not
	 * reused after removals below the maximum.
	 */
	protected static int nextId(JSONArray jarray) {
		int id = 0;

		if (jarray.length() == 0) {
			id = 0;
		} else {
			int N = jarray.length();
			int[] ids = new int[N];

			for (int nn = 0; nn < N; nn++) {
				JSONObject tmp;
				try {
					tmp = jarray.getJSONObject(nn);
					ids[nn] = get_id(tmp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			id = Numpi.max(ids) + 1;
		}

		return id;
	}

	/**
	 * Builds a section but does not add it to the song; callers pass it to add_section or
	 * insert_section. It has the next free section id, 16 bars, type UNKNOWN, a one-bar chord loop
	 * and Statics.N_TRACKS empty track loops.
	 */
	public static JSONObject create_newSection() {
		JSONObject out = null;

		int id = JSONGateway.nextId(sections());
		int nBars = JSONGateway.INIT_SECTION_NBARS;
		SectionType type = SectionType.UNKNOWN;
		JSONObject chordLoop = create_chordLoop();
		JSONArray trackLoops = JSONGateway.createTracks();

		out = JSONGateway.make_section(id, nBars, type, chordLoop, trackLoops);

		return out;
	}

	/**
	 * The single default chord lasts one bar of the current song's time signature, so `song` must
	 * already be set.
	 */
	public static JSONObject create_chordLoop() {
		JSONObject out = new JSONObject();

		try {
			JSONArray chords = new JSONArray();
			chords.put(make_chord(INIT_CHORDLOOP_CHORD, barTicks()));
			out.put(CHORDS, chords);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * Each track loop's id is its position; patterns start empty and looping starts off.
	 */
	public static JSONArray createTracks() {
		JSONArray out = new JSONArray();
		JSONArray patterns;
		JSONObject trackLoop;

		for (int nn = 0; nn < Statics.N_TRACKS; nn++) {
			patterns = new JSONArray();

			trackLoop = JSONGateway.makeTrack(nn, false, patterns);

			out.put(trackLoop);
		}

		return out;
	}

	/**
	 * One settings object per track position with the default program for that position and volume
	 * 100.
	 */
	public static JSONArray createTracksInfos() {
		JSONArray out = new JSONArray();
		JSONObject trackInfo;

		for (int nn = 0; nn < Statics.N_TRACKS; nn++) {
			trackInfo = make_trackInfo(JSONGateway.INIT_MIDI_PROGRAM[nn], JSONGateway.INIT_VOLUME);

			out.put(trackInfo);
		}

		return out;
	}


	/**
	 * The id is one past the highest id among the raw track's patterns. The pattern is returned
	 * with no bars and is not inserted; insert_pattern or add_pattern does that.
	 */
	public static JSONObject createNewPattern(int sectionPos, int trackPos, int sectionBarPos) {
		JSONObject out;
		int patternId;
		JSONArray patterns;

		patterns = patterns(sectionPos, trackPos);

		patternId = JSONGateway.nextId(patterns);
		out = JSONGateway.makePattern(patternId, sectionBarPos, new JSONArray());

		return out;
	}

	/**
	 * Links to the id of the pattern at masterPatternPos as it stands; if that pattern is itself
	 * locked, the new one points into the chain, and later reads resolve it through
	 * get_final_link.
	 */
	public static JSONObject create_newLockePattern(int sectionPos, int trackPos, int sectionBarPos, int masterPatternPos) {
		JSONObject out;
		JSONObject master;
		int patternId;
		JSONArray patterns;

		patterns = patterns(sectionPos, trackPos);
		master = JSONGateway.pattern(sectionPos, trackPos, masterPatternPos);

		patternId = JSONGateway.nextId(patterns);
		out = JSONGateway.make_lockedPattern(patternId, sectionBarPos, master);

		return out;
	}

	/**
	 * Same as create_newLockePattern but takes the master object directly; its id becomes the
	 * link.
	 */
	public static JSONObject create_newLockedPattern(int sectionPos, int trackPos, int barPos, JSONObject master) {
		JSONObject out;
		int patternId;
		JSONArray patterns;

		patterns = patterns(sectionPos, trackPos);

		patternId = JSONGateway.nextId(patterns);
		out = JSONGateway.make_lockedPattern(patternId, barPos, master);

		return out;
	}

	/**
	 * Resolves linkedTo to the end of its chain first, so the new pattern links straight to an
	 * unlocked master. If pattern 2 links to 1 and 1 links to unlocked 0, linkedTo 2 yields a link
	 * to 0.
	 */
	public static JSONObject create_newLockedPattern(int sectionPos, int trackPos, int barPos, int linkedTo) {
		JSONObject out;
		int patternId;
		int lockId;

		JSONArray patterns = patterns(sectionPos, trackPos);

		lockId = get_final_link(patterns, linkedTo);

		patternId = JSONGateway.nextId(patterns);

		out = JSONGateway.make_lockedPattern(patternId, barPos, lockId);

		return out;
	}

	// Follows the chain of links until reaching an object that is not locked
	static int get_final_link(JSONArray jarray, int linkedTo) {

		JSONObject jobj;

		// The loop ends only at an object with no LINKED_TO. An id not found in jarray makes
		// findReallyById return null, which isLocked then dereferences, so every id on the chain
		// must be present. With 5 linking to 3 and 3 linking to unlocked 0, a call with 5 returns
		// 0.
		while (true) {
			jobj = findReallyById(jarray, linkedTo);
			if (!isLocked(jobj)) break;
			linkedTo = get_link(jobj);
		}

		return linkedTo;
	}

	/**
	 * Builds a chord with an empty name and zero length; the section position plays no part in it.
	 */
	public static JSONObject create_newChord(int sectionPos) {
		return make_chord("", 0);
	}

	/**
	 * The id is taken from the raw pattern's bars; the new bar has empty notes and transformation
	 * lists and is not inserted.
	 */
	public static JSONObject create_newBar(int sectionPos, int trackPos, int patternPos) {
		JSONObject out;
		int barId;

		JSONArray bars = bars(sectionPos, trackPos, patternPos);

		barId = JSONGateway.nextId(bars);
		out = makeBar(barId, new JSONArray(), new JSONArray());

		return out;
	}

	/**
	 * Same as the positional form, but counts ids in the given pattern's bars.
	 */
	public static JSONObject create_newBar(int sectionPos, int trackPos, JSONObject pattern) {
		JSONObject out;
		int barId;

		JSONArray bars = get_pattern_bars(pattern);

		barId = JSONGateway.nextId(bars);
		out = makeBar(barId, new JSONArray(), new JSONArray());

		return out;
	}

	/**
	 * The note id is one past the highest id in the bar's notes; the note is returned without
	 * being added, for add_notes to append.
	 */
	public static JSONObject create_newNote(int sectionPos, int trackPos, int patternPos, int barPos, int start, int ticks, String interval) {
		JSONObject out;
		int noteId;

		JSONArray notes = get_notes(sectionPos, trackPos, patternPos, barPos);

		noteId = JSONGateway.nextId(notes);
		out = JSONGateway.make_note(noteId, start, ticks, interval);

		return out;
	}

	public static JSONObject create_newNote(JSONObject bar, int start, int ticks, String interval) {
		JSONObject out;
		int noteId;

		JSONArray notes = notes(bar);

		noteId = JSONGateway.nextId(notes);
		out = make_note(noteId, start, ticks, interval);

		return out;
	}

	/**
	 * Returns one chord name per 24-tick row of a bar: 384 / 24 = 16 rows in 4/4, 288 / 24 = 12 in
	 * 3/4. Each row's tick is taken modulo the total chord loop length, so a section time past the
	 * loop wraps around. The loop must total more than zero ticks, or the modulo divides by zero.
	 */
	public static String[] getChordNames(JSONArray chords, int sectionTime) {

		int barTicks = barTicks();
		int nRows = barTicks / 24;
		String[] chordNames = new String[nRows];
		String name;
		int chordsVal = get_chords_ticks(chords);

		for (int nn = 0; nn < nRows; nn++) {
			name = chordNameAtTicks(chords, (sectionTime + nn * 24) % chordsVal);
			chordNames[nn] = name;
		}

		return chordNames;
	}

	/**
	 * Works from the given signature, not from `song`, because it runs before the new song exists.
	 * 3/4 gives one "Cmaj" of 3 * 384 / 4 = 288 ticks.
	 */
	protected static JSONObject create_chordLoop_forNewSong(int tempoNum, int tempoDen) {
		JSONObject chordLoop = new JSONObject();
		JSONArray chords = new JSONArray();

		chords.put(make_chord(JSONGateway.INIT_CHORDLOOP_CHORD, tempoNum * JSONGateway.PPUN / tempoDen));

		try {
			chordLoop.put(JSONGateway.CHORDS, chords);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return chordLoop;
	}

	/**
	 * Replaces `song` with a new song: one VERSE section with id 0, 16 bars, a one-bar chord loop
	 * and empty track loops, default track settings, metronome 100 and version 1.
	 */
	public static void create_song(String title, int tempoNum, int tempoDen) {
		JSONArray sections = new JSONArray();

		JSONObject chordLoop = create_chordLoop_forNewSong(tempoNum, tempoDen);
		JSONObject section = JSONGateway.make_section(0, JSONGateway.INIT_SECTION_NBARS, SectionType.VERSE, chordLoop, JSONGateway.createTracks());

		sections.put(section);

		JSONArray tracksInfos = JSONGateway.createTracksInfos();

		song = make_song(title, tempoNum, tempoDen, INIT_METRONOMO, sections, tracksInfos, 1);
	}



	/**
	 * Only assembles the object; create_song is what assigns it to `song`.
	 */
	public static JSONObject make_song(String title, int tempoNum, int tempoDen, int metronomo, JSONArray sections, JSONArray tracksInfos, int version) {
		JSONObject out = new JSONObject();

		try {
			out.put(TITLE, title);
			out.put(TIMESIG_NUM, tempoNum);
			out.put(TIMESIG_DEN, tempoDen);
			out.put(METRONOMO, metronomo);
			out.put(JSONGateway.SECTIONS, sections);
			out.put(JSONGateway.TRACKS_INFOS, tracksInfos);
			out.put(VERSION, version);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}


	/**
	 * The section type is stored through Statics.typeStr, so sectionType must have an entry there
	 * or a null is written.
	 */
	public static JSONObject make_section(int id, int nBars, SectionType sectionType, JSONObject chordLoop, JSONArray trackLoops) {
		JSONObject out = new JSONObject();

		try {
			out.put(ID, id);
			out.put(NBARS, nBars);
			out.put(TYPE, Statics.typeStr.get(sectionType));
			out.put(CHORD_LOOP, chordLoop);
			out.put(JSONGateway.TRACK_LOOPS, trackLoops);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static JSONObject make_chord(String name, int ticks) {
		JSONObject out = new JSONObject();

		try {
			out.put(NAME, name);
			out.put(TICKS, ticks);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * Returns null rather than a partial object if any put fails.
	 */
	public static JSONObject makeTrack(int id, boolean loopEnabled, JSONArray patterns) {
		JSONObject out = new JSONObject();

		try {
			out.put(ID, id);
			out.put(LOOP_ENABLED, loopEnabled);
			out.put(PATTERNS, patterns);
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}

		return out;
	}

	public static JSONObject makePattern(int id, int barPos, JSONArray bars) {
		JSONObject out = new JSONObject();

		try {
			out.put(ID, id);
			out.put(BARPOS, barPos);
			out.put(BARS, bars);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * A locked pattern gets an id, a bar position and a link, but no BARS of its own; its bars are
	 * read from the master through get_final, while its position stays its own.
	 */
	public static JSONObject make_lockedPattern(int id, int barPos, JSONObject master) {
		JSONObject out = new JSONObject();

		try {
			out.put(ID, id);
			out.put(BARPOS, barPos);
			out.put(LINKED_TO, get_id(master));
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}

		return out;
	}

	public static JSONObject make_lockedPattern(int id, int barPos, int lockedTo) {
		JSONObject out = new JSONObject();

		try {
			out.put(ID, id);
			out.put(BARPOS, barPos);
			out.put(LINKED_TO, lockedTo);
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}

		return out;
	}

	/**
	 * Every bar starts with its own notes array and transformation array ("xs"), which get_notes,
	 * get_txs, add_note and add_tx rely on.
	 */
	public static JSONObject makeBar(int id, JSONArray notes, JSONArray txs) {
		JSONObject out = new JSONObject();

		try {
			out.put(ID, id);
			out.put(NOTES, notes);
			out.put(TXS, txs);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * Returns null rather than a partial note if a put fails; add_note would then append that
	 * null.
	 */
	public static JSONObject make_note(int id, int start, int ticks, String interval) {
		JSONObject out = new JSONObject();

		try {
			out.put(ID, id);
			out.put(START, start);
			out.put(TICKS, ticks);
			out.put(NOTE_INTERVAL, interval);
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}

		return out;
	}

	/**
	 * A transformation recording that a chord starting at oriStart is moved by move;
	 * txTypeChordMove recognises it by its TYPE.
	 */
	public static JSONObject make_chordMoveTx(int oriStart, int move) {
		JSONObject out = new JSONObject();

		try {
			out.put(TYPE, TX_TYPE_CHORD_MOVE);
			out.put(ORI_START, oriStart);
			out.put(MOVE, move);
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}

		return out;
	}

	public static JSONObject make_trackInfo(int midiProgram, int volume) {
		JSONObject out = new JSONObject();

		try {
			out.put(MIDI_PROGRAM, midiProgram);
			out.put(VOLUME, volume);
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}

		return out;
	}

	/**
	 * Returns -1 when "id" is missing or not an integer, which findReallyById and nextId then
	 * treat as a real id.
	 */
	public static int get_id(JSONObject jobj) {
		int id = -1;

		try {
			id = jobj.getInt(ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return id;
	}

	/**
	 * An unlocked object at pos is returned as is; a locked one is replaced by the end of its link
	 * chain, looked up by id in the same array.
	 */
	public static JSONObject get_final(JSONArray jarray, int pos) {
		JSONObject jobj;

		JSONObject obj = findByPos(jarray, pos);
		if (isLocked(obj)) {
			jobj = findReallyById(jarray, get_final_link(jarray, get_link(obj)));
		} else {
			jobj = obj;
		}

		return jobj;
	}

	/**
	 * Expects a locked object: for an unlocked one get_link reports -1 and the chain starts from
	 * id -1.
	 */
	public static int findPosOfMaster(JSONArray jarray, JSONObject jobj) {
		return findPosById(jarray, get_final_link(jarray, get_link(jobj)));
	}

	/**
	 * Returns pos itself for an unlocked object, else the index of its chain's unlocked master.
	 */
	public static int findPosOfMaster(JSONArray jarray, int pos) {
		JSONObject obj = findByPos(jarray, pos);
		return isLocked(obj)
				? findPosById(jarray, get_final_link(jarray, get_link(obj)))
						: pos;
	}

	private static JSONObject get_final(JSONObject of, JSONArray within) {
		return isLocked(of) 
				? JSONGateway.findReallyById(within, get_final_link(within, get_link(of)))
						: of;		
	}

	public static String get_type(JSONObject jobj) {
		String type = null;

		try {
			type = jobj.getString(TYPE);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return type;
	}

	public static String get_name(JSONObject jobj) {
		String name = null;

		try {
			name = jobj.getString(NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return name;
	}

	/**
	 * Returns -1, after a stack trace, when the object carries no LINKED_TO; isLocked should be
	 * checked first.
	 */
	public static int get_link(JSONObject jobj) {
		int id = -1;

		try {
			id = jobj.getInt(LINKED_TO);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return id;
	}

	public static String get_song_title() {
		String title = null;

		try {
			title = song.getString(TITLE);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return title;
	}

	public static int get_timesig_num() {
		int num = -1;

		try {
			num = song.getInt(TIMESIG_NUM);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return num;
	}

	/**
	 * Reads the numerator of any object that stores one, such as a preset, where get_timesig_num
	 * only reads `song`.
	 */
	public static int timesigNum(JSONObject jobj) {
		int num = -1;

		try {
			num = jobj.getInt(TIMESIG_NUM);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return num;
	}


	public static int get_timesig_den() {
		int den = -1;

		try {
			den = song.getInt(TIMESIG_DEN);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return den;
	}

	public static int timesigDen(JSONObject jobj) {
		int den = -1;

		try {
			den = jobj.getInt(TIMESIG_DEN);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return den;
	}



	public static int get_song_metronomo() {
		int metronomo = -1;

		try {
			metronomo = song.getInt(METRONOMO);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return metronomo;
	}

	/**
	 * Returns the live array inside `song`; appending to it through add_section changes the song
	 * directly.
	 */
	public static JSONArray sections() {
		JSONArray out = null;

		try {
			out = song.getJSONArray(JSONGateway.SECTIONS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static JSONObject get_section(int sectionPos) {
		JSONArray sections = sections();

		return findByPos(sections, sectionPos);
	}

	/**
	 * A locked section has no content of its own, so this resolves it to its master before
	 * anything is read.
	 */
	public static JSONObject get_final_section(int sectionPos) {
		JSONArray sections = sections();

		return get_final(sections, sectionPos);
	}

	/**
	 * Always reads patterns from the master section, so two sections that share a master see the
	 * same patterns.
	 */
	public static JSONArray get_final_patterns(int sectionPos, int trackPos) {
		JSONObject section = get_final_section(sectionPos);
		return patterns(section, trackPos);
	}

	public static JSONObject get_final_pattern(int sectionPos, int trackPos, int patternPos) {
		JSONArray patterns = get_final_patterns(sectionPos, trackPos);

		return get_final(patterns, patternPos);
	}

	/**
	 * The patterns come from the master section, but the pattern at patternPos is not itself
	 * resolved, so a locked pattern reports its own bar position.
	 */
	public static int get_pattern_barPos(int sectionPos, int trackPos, int patternPos) {
		JSONArray patterns = get_final_patterns(sectionPos, trackPos);
		JSONObject pattern = findByPos(patterns, patternPos);

		return get_pattern_barPos(pattern);
	}

	/**
	 * Measures the bars of the pattern's master, since a locked pattern has no BARS array of its
	 * own.
	 */
	public static int get_final_pattern_nBars(int sectionPos, int trackPos, int patternPos) {
		JSONArray patterns = get_final_patterns(sectionPos, trackPos);
		JSONObject pattern = get_final(patterns, patternPos);

		return get_pattern_nBars(pattern);
	}

	/**
	 * Resolves the given pattern inside the master section's patterns at sectionPos and trackPos,
	 * then counts the master's bars.
	 */
	public static int get_final_pattern_nBars(int sectionPos, int trackPos, JSONObject pattern) {
		JSONArray patterns = get_final_patterns(sectionPos, trackPos);
		JSONObject master = get_final(pattern, patterns);
		return get_pattern_nBars(master);
	}

	public static int get_final_pattern_nBars(JSONObject pattern, JSONArray patterns) {
		JSONObject master = get_final(pattern, patterns);
		return get_pattern_nBars(master);
	}

	public static JSONArray get_final_bars(int sectionPos, int trackPos, int patternPos) {
		JSONObject pattern = get_final_pattern(sectionPos, trackPos, patternPos);

		return get_pattern_bars(pattern);
	}

	/**
	 * Resolves three levels: master section, master pattern, and then the master of the bar inside
	 * that pattern's bars.
	 */
	public static JSONObject get_final_bar(int sectionPos, int trackPos, int patternPos, int barPos) {
		JSONArray bars = get_final_bars(sectionPos, trackPos, patternPos);

		return get_final(bars, barPos);
	}

	public static int get_pattern_barPos(JSONObject pattern) {
		int out = -1;

		try {
			out = pattern.getInt(BARPOS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * Reads the raw section; for a locked section with no CHORD_LOOP of its own this prints a
	 * stack trace and returns null. Use get_final_chords for the resolved chord list.
	 */
	public static JSONObject get_chordLoop(int sectionPos) {
		JSONObject out = null;

		try {
			out = get_section(sectionPos).getJSONObject(JSONGateway.CHORD_LOOP);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static JSONArray get_chords(int sectionPos) {
		JSONArray out = null;

		try {
			out = get_chordLoop(sectionPos).getJSONArray(JSONGateway.CHORDS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static JSONArray get_section_chords(JSONObject section) {
		return get_chords(get_section_chordLoop(section));
	}

	/**
	 * Returns the same array as get_final_chords, reading the key directly instead of through
	 * get_chords(JSONObject).
	 */
	public static JSONArray get_final_section_chords(int sectionPos) {
		JSONObject master = get_final_section(sectionPos);
		JSONArray out = null;

		try {
			out = get_section_chordLoop(master).getJSONArray(JSONGateway.CHORDS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static JSONArray get_final_chords(int sectionPos) {
		JSONObject master = get_final_section(sectionPos);

		return get_chords(get_section_chordLoop(master));
	}


	public static JSONArray get_chords(JSONObject chordLoop) {
		JSONArray out = null;

		try {
			out = chordLoop.getJSONArray(CHORDS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * Raw section's track loops; null for a linked section that holds none.
	 */
	public static JSONArray tracks(int sectionPos) {
		JSONArray out = null;

		try {
			out = get_section(sectionPos).getJSONArray(TRACK_LOOPS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static JSONObject track(int sectionPos, int trackPos) {
		JSONObject out = null;

		try {
			out = tracks(sectionPos).getJSONObject(trackPos);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}


	/**
	 * Track loop of the master section, so a linked section shows its master's track.
	 */
	public static JSONObject get_final_section_trackLoop(int sectionPos, int trackPos) {
		JSONObject section = get_final_section(sectionPos);
		return track(section, trackPos);
	}

	public static JSONArray trackPatterns(JSONObject trackLoop) {
		JSONArray out = null;

		try {
			out = trackLoop.getJSONArray(PATTERNS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * Returns false when the flag is missing as well as when it is false.
	 */
	public static boolean trackLoopEnabled(JSONObject trackLoop) {
		boolean out = false;
		try {
			out = trackLoop.getBoolean(LOOP_ENABLED);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * Reads the flag from the master section's track loop, while set_trackLoop_loopEnabled(int,
	 * int, boolean) writes to the raw section.
	 */
	public static boolean trackLoopEnabled(int sectionPos, int trackPos) {
		JSONObject trackLoop = get_final_section_trackLoop(sectionPos, trackPos);
		return trackLoopEnabled(trackLoop);
	}

	public static JSONArray patterns(JSONObject obj) {
		JSONArray out = null;

		try {
			out = obj.getJSONArray(PATTERNS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static JSONArray patterns(JSONObject section, int trackPos) {
		JSONObject trackLoop = track(section, trackPos);
		return patterns(trackLoop);
	}

	public static JSONArray patterns(int sectionPos, int trackPos) {
		JSONObject trackLoop = track(sectionPos, trackPos);
		return patterns(trackLoop);
	}

	/**
	 * Raw pattern at patternPos; it may be locked, in which case its BARS key is absent.
	 */
	public static JSONObject pattern(int sectionPos, int trackPos, int patternPos) {
		JSONArray patterns = patterns(sectionPos, trackPos);

		return findByPos(patterns, patternPos);
	}

	public static JSONObject get_chord(int sectionPos, int chordPos) {
		JSONArray chords = get_chords(sectionPos);

		return findByPos(chords, chordPos);
	}

	/**
	 * For a locked pattern getJSONArray throws, and the method returns null after a stack trace.
	 */
	public static JSONArray bars(int sectionPos, int trackPos, int patternPos) {
		JSONObject pattern;
		JSONArray out = null;

		try {
			pattern = pattern(sectionPos, trackPos, patternPos);
			out = pattern.getJSONArray(BARS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static JSONArray bars(JSONObject pattern) {
		JSONArray out = null;

		try {
			out = pattern.getJSONArray(BARS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static JSONArray get_notes(int sectionPos, int trackPos, int patternPos, int barPos) {
		JSONObject bar;
		JSONArray out = null;

		try {
			bar = get_bar(sectionPos, trackPos, patternPos, barPos);
			out = bar.getJSONArray(NOTES);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * noteId is an id, not a position; the note is looked up with findReallyById among the bar's
	 * notes.
	 */
	public static JSONObject get_note(int sectionPos, int trackPos, int patternPos, int barPos, int noteId) {
		JSONObject out;
		JSONArray notes;
		JSONObject bar;

		try {
			bar = get_bar(sectionPos, trackPos, patternPos, barPos);
			notes = bar.getJSONArray(NOTES);
			out = findReallyById(notes, noteId);
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}

		return out;
	}

	public static JSONObject get_note(JSONObject bar, int noteId) {
		JSONObject out;
		JSONArray notes;

		try {
			notes = bar.getJSONArray(NOTES);
			out = findReallyById(notes, noteId);
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}

		return out;
	}

	public static JSONArray get_txs(int sectionPos, int trackPos, int patternPos, int barPos) {
		JSONObject bar;
		JSONArray out = null;

		try {
			bar = get_bar(sectionPos, trackPos, patternPos, barPos);
			out = bar.getJSONArray(TXS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * Raw bar at barPos in the raw pattern; get_final_bar is the resolved form.
	 */
	public static JSONObject get_bar(int sectionPos, int trackPos, int patternPos, int barPos) {
		JSONArray bars = bars(sectionPos, trackPos, patternPos);

		return findByPos(bars, barPos);
	}

	/**
	 * Returns 0 when the section has no "nb", which get_section_ticks then maps to 0 ticks.
	 */
	public static int get_nBars(JSONObject section) {
		int out = 0;

		try {
			out = section.getInt(NBARS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static int get_section_nBars(int sectionPos) {
		JSONObject section = get_final_section(sectionPos);
		return get_nBars(section);
	}

	/**
	 * 16 bars in 4/4 give 16 * 384 = 6144 ticks; zero or negative bar counts give 0.
	 */
	public static int get_section_ticks(JSONObject section) {
		int N = get_nBars(section);
		return N > 0 ? N * barTicks() : 0;
	}

	public static String get_section_type(JSONObject jobj) {
		String out = null;

		try {
			out = jobj.getString(TYPE);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static JSONArray get_section_trackLoops(JSONObject section) {
		JSONArray out = null;

		try {
			out = section.getJSONArray(JSONGateway.TRACK_LOOPS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static JSONObject track(JSONObject section, int trackPos) {
		JSONArray trackLoops = get_section_trackLoops(section);

		return findByPos(trackLoops, trackPos);
	}

	public static JSONObject get_section_chordLoop(JSONObject section) {
		JSONObject out = null;

		try {
			out = section.getJSONObject(JSONGateway.CHORD_LOOP);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static String get_chord_name(JSONObject jobj) {
		String out = null;

		try {
			out = jobj.getString(NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static int get_chord_ticks(JSONObject jobj) {
		int out = 0;

		try {
			out = jobj.getInt(TICKS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static int get_chord_move(JSONObject jobj) {
		int out = 0;

		try {
			out = jobj.getInt(MOVE);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static JSONArray get_pattern_bars(JSONObject jobj) {
		JSONArray out = null;

		try {
			out = jobj.getJSONArray(BARS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static JSONArray notes(JSONObject bar) {
		JSONArray out = null;

		try {
			out = bar.getJSONArray(NOTES);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * Installs a fresh empty notes array and returns it, so further notes can be added to the
	 * returned array directly.
	 */
	public static JSONArray clear_bar_notes(JSONObject bar) {
		JSONArray out = new JSONArray();
		set_notes(bar, out);

		return out;
	}

	public static int start(JSONObject jobj) {
		int out = -1;

		try {
			out = jobj.getInt(START);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static int ticks(JSONObject jobj) {
		int out = -1;

		try {
			out = jobj.getInt(TICKS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static String get_note_interval(JSONObject jobj) {
		String out = null;

		try {
			out = jobj.getString(NOTE_INTERVAL);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static String get_note_name(JSONObject jobj) {
		String out = null;

		try {
			out = jobj.getString(NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * Returns PRE_LEGATO, POST_LEGATO or -1 when the note has no legato key.
	 */
	public static int get_note_legato(JSONObject jobj) {
		int out = -1;

		if (jobj.has(LEGATO)) {
			try {
				out = jobj.getInt(LEGATO);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return out;
	}

	public static int get_tx_oriStart(JSONObject jobj) {
		int out = -1;

		try {
			out = jobj.getInt(ORI_START);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static int get_tx_move(JSONObject jobj) {
		int out = 0;

		try {
			out = jobj.getInt(MOVE);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static JSONArray get_bar_txs(JSONObject jobj) {
		JSONArray out = null;

		try {
			out = jobj.getJSONArray(TXS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static JSONArray tracksInfos() {
		JSONArray out = null;

		try {
			out = song.getJSONArray(TRACKS_INFOS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * Song-level track settings at trackPos; null when the position is out of range.
	 */
	public static JSONObject trackInfo(int trackPos) {
		JSONArray trackInfos = tracksInfos();
		return findByPos(trackInfos, trackPos);
	}

	public static int trackInfoVolume(int trackPos) {
		int out = 0;

		try {
			out = trackInfo(trackPos).getInt(VOLUME);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static int trackInfoProgram(int trackPos) {
		int out = 0;

		try {
			out = trackInfo(trackPos).getInt(MIDI_PROGRAM);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static void removeElemById(JSONArray jarray, int id, JSONObject parent, String pairname) {

		int pos = findPosById(jarray, id);
		removeElemByPos(jarray, pos, parent, pairname);
	}

	/**
	 * Copies the elements into a list, removes pos and stores a new JSONArray in parent under
	 * pairname. Any reference to the old array becomes stale, so read the array again after
	 * removing. A pos of -1 from removeElemById makes ArrayList.remove throw an
	 * IndexOutOfBoundsException, which is not caught here.
	 */
	public static void removeElemByPos(JSONArray jarray, int pos, JSONObject parent, String pairname) {

		ArrayList<JSONObject> list = UtilsConversions.jarray_2_arraylist(jarray);
		list.remove(pos);
		JSONArray jarrayBis = UtilsConversions.arraylist_2_jarray(list);

		try {
			parent.put(pairname, jarrayBis);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes only the entry; sections that link to its id are left pointing at an id no longer
	 * present.
	 */
	public static void remove_section(int sectionPos) {
		JSONArray jarray = sections();

		removeElemByPos(jarray, sectionPos, song, SECTIONS);		
	}

	public static void remove_pattern_preset(int presetPos) {
		JSONArray jarray = get_patterns_presets();

		removeElemByPos(jarray, presetPos, saved_bars, PRESETS);
	}

	public static void remove_chords_preset(int presetPos) {
		JSONArray jarray = get_chords_presets();

		removeElemByPos(jarray, presetPos, saved_chords, PRESETS);
	}

	/**
	 * Works on the raw track's patterns; locked patterns linking to the removed one keep their
	 * links.
	 */
	public static void remove_pattern(int sectionPos, int trackPos, int patternPos) {
		JSONArray patterns = patterns(sectionPos, trackPos);
		JSONObject parentPatterns = track(sectionPos, trackPos);

		removeElemByPos(patterns, patternPos, parentPatterns, PATTERNS);
	}

	public static void remove_pattern_by_id(int sectionPos, int trackPos, int patternId) {
		JSONArray patterns = patterns(sectionPos, trackPos);
		JSONObject parentPatterns = track(sectionPos, trackPos);

		removeElemById(patterns, patternId, parentPatterns, PATTERNS);
	}

	/**
	 * The chord loop must be the section's own; for a linked section get_chordLoop returns null.
	 */
	public static void remove_chord(int sectionPos, int chordPos) {
		JSONArray chords = get_chords(sectionPos);
		JSONObject chordLoop = get_chordLoop(sectionPos);

		removeElemByPos(chords, chordPos, chordLoop, CHORDS);
	}

	public static void remove_bar(int sectionPos, int trackPos, int patternPos, int barPos) {
		JSONArray bars = bars(sectionPos, trackPos, patternPos);
		JSONObject parentBars;

		parentBars = pattern(sectionPos, trackPos, patternPos);

		removeElemByPos(bars, barPos, parentBars, BARS);
	}

	public static void remove_bar(int sectionPos, JSONObject pattern, int barPos) {
		JSONArray bars = get_pattern_bars(pattern);
		JSONObject parentBars = pattern;

		removeElemByPos(bars, barPos, parentBars, BARS);
	}

	/**
	 * Looks the note up by id, then removes it by the position found.
	 */
	public static void remove_note_by_id(int sectionPos, int trackPos, int patternPos, int barPos, int noteId) {
		JSONArray notes = get_notes(sectionPos, trackPos, patternPos, barPos);
		JSONObject parentNotes = get_bar(sectionPos, trackPos, patternPos, barPos);

		removeElemById(notes, noteId, parentNotes, NOTES);
	}

	public static void remove_note_by_id(JSONObject bar, int noteId) {
		JSONArray notes = JSONGateway.notes(bar);
		JSONGateway.removeElemById(notes, noteId, bar, NOTES);
	}

	/**
	 * Stores any integer field at song level under the given key, overwriting any earlier value.
	 */
	public static void add_field(String fieldName, int value) {
		try {
			song.put(fieldName, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void add_section(JSONObject section) {
		JSONArray sections = sections();
		sections.put(section);
	}

	public static void add_pattern(int sectionPos, int trackPos, JSONObject pattern) {
		JSONArray patterns = patterns(sectionPos, trackPos);

		patterns.put(pattern);
	}

	public static void add_chord(int sectionPos, JSONObject chord) {
		JSONArray chords = get_chords(sectionPos);

		chords.put(chord);
	}

	/**
	 * Appends deep copies, so later edits to the section's chords cannot alter the source array,
	 * such as a preset's. The final set_chords puts back the same array it just appended to.
	 */
	public static void add_chords(int sectionPos, JSONArray newChords) {
		JSONArray chords = get_chords(sectionPos);

		int N = newChords.length();

		for (int nn = 0; nn < N; nn++) {
			JSONObject jobj = findByPos(newChords, nn);
			chords.put(Json.deepCopy(jobj));
		}

		set_chords(sectionPos, chords);
	}

	public static void add_bar(JSONObject pattern, JSONObject bar) {
		JSONArray bars = get_pattern_bars(pattern);

		bars.put(bar);
	}

	/**
	 * Unlike add_chords, appends the bar objects themselves, not copies, so the pattern and
	 * newBars then share them.
	 */
	public static void add_bars(JSONObject pattern, JSONArray newBars) {
		JSONArray bars = get_pattern_bars(pattern);

		for (int nn = 0; nn < newBars.length(); ++nn) {
			bars.put(findByPos(newBars, nn));
		}
	}

	public static void add_bars(int sectionPos, int trackPos, int patternPos, JSONArray newBars) {
		JSONObject pattern = pattern(sectionPos, trackPos, patternPos);

		add_bars(pattern, newBars);
	}

	public static void add_notes(int sectionPos, int trackPos, int patternPos, int barPos, JSONObject note) {
		JSONArray barNotes = get_notes(sectionPos, trackPos, patternPos, barPos);

		barNotes.put(note);
	}

	public static void add_note(JSONObject bar, JSONObject note) {
		JSONArray barNotes = JSONGateway.notes(bar);

		barNotes.put(note);
	}

	public static void add_tx(int sectionPos, int trackPos, int patternPos, int barPos, JSONObject tx) {
		JSONArray barTxs = get_txs(sectionPos, trackPos, patternPos, barPos);

		barTxs.put(tx);
	}

	public static void add_tx(JSONArray txs, JSONObject tx) {
		txs.put(tx);
	}


	public static void add_patternPreset(JSONObject preset) {
		JSONArray allPresets = get_patterns_presets();

		allPresets.put(preset);
	}

	public static void add_chordsPreset(JSONObject preset) {
		JSONArray allPresets = get_chords_presets();

		allPresets.put(preset);
	}

	/**
	 * Appends the preset's chords after the existing ones, copied by add_chords.
	 */
	public static void import_chords_preset(int sectionPos, JSONObject preset) {
		JSONArray chords = get_preset_chords(preset);
		add_chords(sectionPos, chords);
	}

	/**
	 * Keeps the current chords up to insertTicks, then a copy of newChords, then whatever of the
	 * current chords lies after insertTicks plus the new chords' length. With A 384, B 384, C 384,
	 * new X 192 and insertTicks 384, this gives A 384, X 192, B 192, C 384, the same 1152 ticks in
	 * all.
	 */
	public static JSONArray overwriteChords(JSONArray curChords, JSONArray newChords,
			int insertTicks) {
		JSONArray a = JSONGateway.resizeChords(curChords, insertTicks);
		JSONArray c = JSONGateway.maskChordsAtBeginning(curChords,
				insertTicks + JSONGateway.get_chords_ticks(newChords));
		Json.addAll(a, Json.deepCopy(newChords));
		Json.addAll(a, c);
		return a;
	}

	/**
	 * Like removeElemByPos, rebuilds the array and stores the new one in parent, so earlier
	 * references to the array become stale.
	 */
	private static void insertElemByPos(JSONArray jarray, int pos, JSONObject parent, String pairname, JSONObject elem) {
		ArrayList<JSONObject> list = UtilsConversions.jarray_2_arraylist(jarray);
		list.add(pos, elem);
		JSONArray jarrayBis = UtilsConversions.arraylist_2_jarray(list);

		try {
			parent.put(pairname, jarrayBis);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appending at the end keeps the live array; inserting anywhere else replaces the SECTIONS
	 * array in `song`.
	 */
	public static void insert_section(int sectionPos, JSONObject newSection) {
		JSONArray jarray =	sections();
		int N = jarray.length();

		if (sectionPos == N) {
			add_section(newSection);
		} else {
			insertElemByPos(jarray, sectionPos, song, SECTIONS, newSection);
		}
	}

	/**
	 * Same rule as insert_section, applied to the raw track's patterns.
	 */
	public static void insert_pattern(int sectionPos, int trackPos, int patternPos, JSONObject newPattern) {
		JSONArray jarray =	patterns(sectionPos, trackPos);
		int N = jarray.length();

		if (patternPos == N) {
			add_pattern(sectionPos, trackPos, newPattern);
		} else {
			insertElemByPos(jarray, patternPos, track(sectionPos, trackPos), PATTERNS, newPattern);
		}
	}

	public static void insert_chord(int sectionPos, int chordPos, JSONObject newChord) {
		JSONArray jarray =	get_chords(sectionPos);
		int N = jarray.length();

		if (chordPos == N) {
			add_chord(sectionPos, newChord);
		} else {
			insertElemByPos(jarray, chordPos, get_chordLoop(sectionPos), CHORDS, newChord);
		}
	}

	/**
	 * Swaps in place inside the same array, so references stay valid.
	 */
	private static void swap(JSONArray jarray, int pos1, int pos2) {
		try {
			JSONObject tmp = jarray.getJSONObject(pos1);
			jarray.put(pos1, jarray.getJSONObject(pos2));
			jarray.put(pos2, tmp);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}

	public static void swap_sections(int pos1, int pos2) {
		JSONArray jarray =	sections();
		swap(jarray, pos1, pos2);
	}

	public static void swap_patterns(int sectionPos, int trackPos, int pos1, int pos2) {
	}

	public static void swap_chords(int sectionPos, int pos1, int pos2) {
		JSONArray jarray =	get_chords(sectionPos);
		swap(jarray, pos1, pos2);
	}

	public static void swap_bars(int sectionPos, int trackPos, int patternPos, int pos1, int pos2) {
		JSONArray jarray =	bars(sectionPos, trackPos, patternPos);
		swap(jarray, pos1, pos2);
	}

	/**
	 * The copy holds only LINKED_TO, with no id or content; every read of its content must go
	 * through the get_final helpers.
	 */
	public static JSONObject make_linkedCopy(JSONObject jobj) {
		JSONObject out = new JSONObject();

		try {
			out.put(LINKED_TO, get_id(jobj));
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}

		return out;
	}

	/**
	 * A key merely present counts as locked, whatever its value.
	 */
	public static boolean isLocked(JSONObject jobj) {
		return jobj.has(LINKED_TO);
	}

	public static boolean hasLegato(JSONObject note) {
		return note.has(LEGATO);
	}

	public static boolean isPreLegato(JSONObject note) {
		boolean out = false;

		if (note.has(LEGATO)) {
			try {
				out = note.getInt(LEGATO) == PRE_LEGATO;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return out;
	}

	public static boolean isPostLegato(JSONObject note) {
		boolean out = false;

		if (note.has(LEGATO)) {
			try {
				out = note.getInt(LEGATO) == POST_LEGATO;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return out;
	}

	// Loop patterns carry ids at or below -BASE_LOOP_PATTERNS
	public static boolean isLoop(JSONObject jobj) {
		return JSONGateway.get_id(jobj) <= - JSONGateway.BASE_LOOP_PATTERNS; 
	}

	public static boolean isThereAnySection() {
		return nSections() > 0;
	}

	/**
	 * For an unlocked section, returns true as soon as another section links to it, another
	 * unlocked section's chord loop links to it, or a track loop of another unlocked section links
	 * to it. A locked section always gives false.
	 */
	public static boolean sectionContainsAtLeastOneMasterLoop(int sectionPos) {
		JSONArray sections = sections();
		boolean out = false;

		try {
			JSONObject section = sections.getJSONObject(sectionPos);

			if (!isLocked(section)) {
				int sectionId = get_id(section);

				for (int nn = 0; nn < sections.length(); nn++) {
					if (nn != sectionPos) {
						JSONObject aSection = findByPos(sections, nn);
						if (isLocked(aSection)) {
							if (sectionId == get_link(aSection)) {
								return true;
							}
						} else {
							// An unlinked chord loop reads as -1 through get_link, after a stack
							// trace, so it only matches a section whose id is -1.
							if (sectionId == get_link(get_chordLoop(nn))) {
								return true;
							}
						}
					}
				}

				for (int nn = 0; nn < sections.length(); nn++) {
					JSONObject aSection = findByPos(sections, nn);
					if (!isLocked(aSection)) {
						for (int jj = 0; jj < Statics.N_TRACKS; jj++) {
							// Checks every track position up to Statics.N_TRACKS in each other
							// unlocked section, using the raw track loops.
							if ((nn != sectionPos) &&
									sectionId == get_link(track(nn, jj))
									) {
								return true;
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * Counts only direct links among patterns of the same raw track; loop patterns and links
	 * through another locked pattern are not counted.
	 */
	public static boolean patternHasDependents(int sectionPos, int trackPos, int patternPos) {
		boolean out = false;
		JSONObject pattern = pattern(sectionPos, trackPos, patternPos);

		if (!isLocked(pattern)) {
			int id = get_id(pattern);
			JSONArray patterns = patterns(sectionPos, trackPos);

			for (int nn = 0; nn < patterns.length(); nn++) {
				if (nn != patternPos) {
					JSONObject aPattern = findByPos(patterns, nn);
					if (isDependent(aPattern, id)) {
						return true;
					}
				}
			}
		}

		return out;
	}

	/**
	 * Returns the ids, not positions, of the patterns that link directly to masterId and are not
	 * loop patterns.
	 */
	public static ArrayList<Integer> findDependents(JSONArray patterns, int masterId) {
		ArrayList<Integer> idList = new ArrayList<Integer>();

		for (int nn = 0; nn < patterns.length(); nn++) {
			JSONObject pattern = findByPos(patterns, nn);

			if (isDependent(pattern, masterId)) {
				idList.add(get_id(pattern));
			}
		}

		return idList;
	}

	private static boolean isDependent(JSONObject pattern, int masterId) {
		return isLocked(pattern) && 
				!isLoop(pattern) && 
				get_link(pattern) == masterId;
	}

	/**
	 * sectionBarPos must fall inside a pattern, otherwise patternPos is -1 and the pattern lookup
	 * yields null. The result lists section bar positions: first the locked bars in the same
	 * pattern linked to this bar, then the same offset in every pattern that depends on this one.
	 * A pattern at bar 4 and sectionBarPos 5 give barPos 1, so a dependent pattern at bar 12 adds
	 * 13.
	 */
	public static ArrayList<Integer> findDependentBars(int sectionPos, int trackPos, int sectionBarPos) {

		ArrayList<Integer> out = new ArrayList<Integer>();

		JSONArray patterns = JSONGateway.patterns(sectionPos, trackPos);
		int patternPos = JSONGateway.findPatternContainingSectionBarPos(sectionPos, trackPos, sectionBarPos);

		JSONObject pattern = JSONGateway.findByPos(patterns, patternPos);

		int patternBarPos = JSONGateway.get_pattern_barPos(pattern);
		int barPos = sectionBarPos - patternBarPos;
		int patternId = JSONGateway.get_id(pattern);
		JSONArray bars = JSONGateway.get_pattern_bars(pattern);
		JSONObject bar = JSONGateway.findByPos(bars, barPos);
		int barId = JSONGateway.get_id(bar);

		// findDependentBars from pattern's bars
		for (int nn = 0; nn < bars.length(); nn++) {
			bar = findByPos(bars, nn);
			if (isLocked(bar) && get_link(bar) == barId) {
				out.add(patternBarPos + nn);
			}
		}

		// findDependentBars from other locked patterns
		ArrayList<Integer> dependents = JSONGateway.findDependents(patterns, patternId);
		for (int nn = 0; nn < dependents.size(); nn++) {
			int allBarPos = get_pattern_barPos(findReallyById(patterns, dependents.get(nn)));
			out.add(allBarPos + barPos);
		}
		return out;
	}

	/**
	 * Checks only bars of the same raw pattern that link straight to this bar's id.
	 */
	public static boolean barHasDependents(int sectionPos, int trackPos, int patternPos, int barPos) {
		boolean out = false;
		JSONObject bar = get_bar(sectionPos, trackPos, patternPos, barPos);

		if (!isLocked(bar)) {
			int id = get_id(bar);
			JSONArray bars = bars(sectionPos, trackPos, patternPos);

			for (int nn = 0; nn < bars.length(); nn++) {
				if (nn != barPos) {
					JSONObject aBar = findByPos(bars, nn);
					if (isLocked(aBar) && id == get_link(aBar)) {
						return true;
					}
				}
			}
		}

		return out;
	}

	/**
	 * Same test as barHasDependents, but collects the dependent bar objects themselves instead of
	 * stopping at the first.
	 */
	public static JSONArray getBarDependents(int sectionPos, int trackPos, int patternPos,
			int barPos) {
		JSONArray out = new JSONArray();
		JSONObject bar = get_bar(sectionPos, trackPos, patternPos, barPos);

		if (!isLocked(bar)) {
			int id = get_id(bar);
			JSONArray bars = bars(sectionPos, trackPos, patternPos);

			for (int nn = 0; nn < bars.length(); nn++) {
				if (nn != barPos) {
					JSONObject aBar = findByPos(bars, nn);
					if (isLocked(aBar) && id == get_link(aBar)) {
						out.put(aBar);
					}
				}
			}
		}

		return out;
	}

	/**
	 * A locked section counts as fully locked. An unlocked one counts only if its chord loop and
	 * every one of its Statics.N_TRACKS track loops are locked.
	 */
	public static boolean sectionContainsOnlyLockedLoops(int sectionPos) {
		JSONArray sections = sections();
		boolean isLooped = true;

		try {
			JSONObject section = sections.getJSONObject(sectionPos);

			if (isLocked(section)) {
				return isLooped;
			} else {
				if (!isLocked(get_chordLoop(sectionPos))) {
					return (false);
				} else {
					for (int jj = 0; jj < Statics.N_TRACKS; jj++) {
						if (!isLocked(track(sectionPos, jj))) {
							return (false);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return isLooped;
	}

	/**
	 * A transformation without "type" gives null from get_type, and equals then throws.
	 */
	public static boolean txTypeChordMove(JSONObject tx) {
		return get_type(tx).equals(TX_TYPE_CHORD_MOVE);
	}

	/**
	 * True only for presets built by the five-argument make_preset or make_chords_preset.
	 */
	public static boolean presetIncludesChords(JSONObject preset) {
		return preset.has(CHORDS);
	}

	public static boolean savedbars_exists(String presetName) {
		return JSONGateway.get_pattern_preset(presetName) != null;
	}

	public static boolean savedchords_exists(String presetName) {
		return JSONGateway.get_chords_preset(presetName) != null;
	}

	public static int nSections() {
		return sections().length();
	}

	/**
	 * Counted in the master section, so a linked section reports its master's pattern count.
	 */
	public static int nPatterns(int sectionPos, int trackPos) {
		JSONArray jarray = get_final_patterns(sectionPos, trackPos);
		return jarray.length();
	}

	public static int get_final_section_nChords(int sectionPos) {
		JSONArray chords = JSONGateway.get_final_section_chords(sectionPos);
		return chords.length();
	}

	public static int get_final_pattern_nBars(JSONObject trackLoop, int patternPos) {
		JSONArray patterns = JSONGateway.trackPatterns(trackLoop);
		JSONObject master = get_final(patterns, patternPos);
		return get_pattern_nBars(master);
	}

	/**
	 * The pattern must hold its own BARS; pass a master, since a locked pattern yields a null
	 * array here.
	 */
	public static int get_pattern_nBars(JSONObject pattern) {
		return (get_pattern_bars(pattern)).length();
	}

	/**
	 * Returns the furthest bar reached by any pattern, max of barPos plus bar count, measuring
	 * locked patterns by their masters. Patterns at bar 0 with 4 bars and at bar 8 with 2 bars
	 * give 10; no patterns give 0.
	 */
	public static int trackNBars(JSONObject trackLoop) {
		int out = 0;

		JSONArray patterns = JSONGateway.trackPatterns(trackLoop);

		int N = patterns.length();
		if (N == 0) {
			return out;
		}

		int[] a = new int[N];

		for (int nn = 0; nn < N; nn++) {
			JSONObject pattern = findByPos(patterns, nn);
			int barPos = get_pattern_barPos(pattern);
			int nBars;
			if (isLocked(pattern)) {
				JSONObject master = get_final(patterns, nn);
				nBars = get_pattern_nBars(master);
			} else {
				nBars = get_pattern_nBars(pattern);			
			}
			a[nn] = barPos + nBars;
		}

		out = Numpi.max(a);

		return out;
	}

	/**
	 * Start tick of the pattern inside its section; bar position 3 in 4/4 starts at 3 * 384 =
	 * 1152.
	 */
	public static int get_pattern_start(int sectionPos, int trackPos, int patternPos) {
		int out;
		int barTicks = barTicks();
		int barPos = get_pattern_barPos(sectionPos, trackPos, patternPos);

		out = barPos * barTicks;

		return out;
	}

	public static JSONObject get_lastPattern(int sectionPos, int trackPos) {
		JSONArray patterns = patterns(sectionPos, trackPos);

		return get_last(patterns);
	}

	public static JSONObject get_lastPattern(JSONObject trackLoop) {
		JSONArray patterns = trackPatterns(trackLoop);

		return get_last(patterns);
	}

	/**
	 * Returns null for a null array; for an empty one findByPos(-1) also yields null after a stack
	 * trace.
	 */
	private static JSONObject get_last(JSONArray jarray) {
		return jarray != null ? findByPos(jarray, jarray.length() - 1) : null;
	}

	public static int trackNBars(int sectionPos, int trackPos) {
		JSONObject trackLoop = JSONGateway.track(sectionPos, trackPos);
		return trackNBars(trackLoop);
	}

	/**
	 * For 6, 9 or 12 on top, beats are groups of three, so 6/8 has 2 beats; any other numerator
	 * counts one beat per unit, so 4/4 has 4.
	 */
	public static int beatsPerBar() {
		int num = get_timesig_num();
		return isTernary(num) ? num / 3 : num;
	}

	private static boolean isTernary(int num) {
		return num == 6 || num == 9 || num == 12;
	}

	public static int quaversPerBeat() {
		int num = get_timesig_num();
		return isTernary(num) ? 3 : 2;
	}

	/**
	 * Counts eighths per bar on the numerator alone: 4/4 gives 8, 6/8 gives 6.
	 */
	public static int cromePerBar() {
		int out = get_timesig_num();
		return !isTernary(out) ? out * 2 : out;
	}

	/**
	 * Turns a length in ticks into a fraction of a whole note. Both parts are divided by 3, then
	 * halved while both are even and either exceeds 4. 96 ticks go 32/128, 16/64, 8/32, 4/16, 2/8
	 * and end at "1/4"; 144 ticks end at "3/8". Lengths not divisible by 3 are truncated first.
	 */
	public static String ticks2value(int ticks) {
		int num = ticks;
		int den = PPUN;

		num /= 3;
		den /= 3;

		while (num % 2 == 0 && den % 2 ==0 && (num > 4 || den > 4)) {
			num /= 2;
			den /= 2;
		}

		return Integer.toString(num) + "/" + Integer.toString(den);
	}

	/**
	 * 4/4 gives 384 / 4 = 96; 6/8 gives 288 / 2 = 144, a dotted quarter.
	 */
	public static int beatTicks() {
		return barTicks() / beatsPerBar();
	}

	public static int beatNum() {
		int out = get_timesig_num();
		return isTernary(out) ? 3 : 1;
	}

	/**
	 * Integer arithmetic on the current song's signature; 5/8 gives 5 * 384 / 8 = 240.
	 */
	public static int barTicks() {
		return get_timesig_num() * PPUN / get_timesig_den();
	}

	/**
	 * Integer division, so 3/4 gives 0 and 4/4 gives 1.
	 */
	public static int barValue() {
		return get_timesig_num() / get_timesig_den();
	}

	/**
	 * Uses the signature stored in the preset, which may differ from the song's.
	 */
	public static int barTicks(JSONObject preset) {
		return timesigNum(preset) * PPUN / timesigDen(preset);
	}

	/**
	 * Returns the first pattern whose bars cover sectionBarPos, or -1. A pattern at bar 4 with 2
	 * bars covers bars 4 and 5 but not 6. Bar positions are the patterns' own, lengths come from
	 * their masters.
	 */
	public static int findPatternContainingSectionBarPos(int sectionPos, int trackPos,
			int sectionBarPos) {
		int N = nPatterns(sectionPos, trackPos);
		int out = -1;
		int barPos;
		int nBars;

		for (int nn = 0; nn < N; nn++) {
			barPos = get_pattern_barPos(sectionPos, trackPos, nn);
			nBars = get_final_pattern_nBars(sectionPos, trackPos, nn);

			if (sectionBarPos >= barPos && sectionBarPos < barPos + nBars) {
				out = nn;
				break;
			}
		}

		return out;
	}

	/**
	 * Returns the index where a pattern for this bar belongs, assuming patterns are sorted by
	 * position: it counts patterns that end at or before the bar. With patterns at 0 (2 bars) and
	 * 4 (2 bars), bar 3 gives 1.
	 */
	public static int findPatternPosForThisBar(int sectionPos, int trackPos,
			int sectionBarPos) {
		int N = nPatterns(sectionPos, trackPos);
		int out = 0;
		int barPos;
		int nBars;

		for (int nn = 0; nn < N; nn++) {
			barPos = get_pattern_barPos(sectionPos, trackPos, nn);
			nBars = get_final_pattern_nBars(sectionPos, trackPos, nn);

			if (sectionBarPos < barPos + nBars) {
				break;
			}
			out = nn + 1;
		}

		return out;
	}

	/**
	 * Returns the bar's index within the pattern that covers it, or -1 when no pattern does; bar 5
	 * in a pattern at bar 4 gives 1.
	 */
	public static int findBarAtSectionBarPos(int sectionPos, int trackPos, int sectionBarPos) {
		int out = -1;
		int patternPos = findPatternContainingSectionBarPos(sectionPos, trackPos, sectionBarPos);

		if (patternPos >= 0) {
			int prePatternBars = get_pattern_barPos(pattern(sectionPos, trackPos, patternPos));
			out = sectionBarPos - prePatternBars;
		}

		return out;
	}

	/**
	 * Walks the chord loop from tick 0, wrapping round, until the pattern's end. Chords
	 * overlapping the start are cut to begin there and the chord reaching the end is cut to stop
	 * there. Chords A 384 and B 384 with a pattern at bar 1 for 2 bars in 4/4 (ticks 384 to 1152)
	 * give B 384 and A 384.
	 */
	public static JSONArray chordsOfPattern(int sectionPos, int trackPos, int patternPos) {

		JSONArray chords = get_chords(sectionPos);
		JSONArray out = new JSONArray();
		int start = get_pattern_start(sectionPos, trackPos, patternPos);
		int stop = start + get_final_pattern_nBars(sectionPos, trackPos, patternPos) * barTicks();
		int tk;
		int ticks = 0;
		int ix = 0;
		JSONObject chord;
		int ix1;
		int N = chords.length();

		while (ticks < stop) {
			ix1 = ix + 1;
			chord = findByPos(chords, ix);
			if (ix1 == N) {
				ix1 = 0;
			}

			if (ticks < start) {
				tk = get_chord_ticks(chord);
				if (ticks + tk > start) {
					out.put(make_chord(get_chord_name(chord), Math.min(ticks + tk, stop) - start));
				}
				ticks += tk;
				ix = ix1;
				continue;
			}

			tk = get_chord_ticks(chord);
			// A chord ending exactly at stop is rebuilt by make_chord rather than deep-copied, so
			// only its name and ticks are kept.
			if (ticks + tk < stop) {
				out.put(Json.deepCopy(chord));
			} else {
				out.put(make_chord(get_chord_name(chord), stop - ticks));
			}
			ticks += get_chord_ticks(chord);
			ix = ix1;
		}

		return out;
	}

	/**
	 * Keeps chords whose start tick lies within the bar, without wrapping. A chord that starts
	 * before the bar and sounds into it is left out, and the chords returned are the live objects,
	 * not copies.
	 */
	public static JSONArray chordsWithinBar(int sectionPos, int trackPos, int patternPos,
			int barPos) {
		JSONArray chords = get_chords(sectionPos);
		JSONArray out = new JSONArray();

		int[] ends = sectionStartStopOfBar(sectionPos, trackPos, patternPos, barPos);

		int absStart = ends[0];
		int absStop = ends[1];

		int ticks = 0;

		for (int nn = 0; nn < chords.length(); nn++) {
			JSONObject chord = findByPos(chords, nn);

			if (ticks < absStart) {
				ticks += get_chord_ticks(chord);
				continue;
			}

			if (ticks >= absStop) {
				break;
			}

			out.put(chord);
			ticks += get_chord_ticks(chord);			
		}

		return out;
	}

	/**
	 * Preset length in ticks, using the preset's own signature: 2 bars of 3/4 give 576.
	 */
	public static int measure_pattern_preset_ticks(JSONObject preset) {
		int barTicks = barTicks(preset);
		int nBars = get_pattern_bars(preset).length();
		return barTicks * nBars;
	}

	public static int get_final_section_trackLoop_nBars(int sectionPos, int trackPos) {
		return trackNBars(get_final_section_trackLoop(sectionPos, trackPos));
	}

	/**
	 * Total length of the raw section's chord loop, the sum of all chord ticks.
	 */
	public static int get_chordLoop_ticks(int sectionPos) {
		JSONArray chords = get_chords(sectionPos);
		int nTicks = 0;
		try {
			for (int nn = 0; nn < chords.length(); nn++) {
				nTicks += get_chord_ticks(chords.getJSONObject(nn));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nTicks;
	}

	public static int get_chordLoop_ticks(JSONObject chordLoop) {
		return get_chords_ticks(get_chords(chordLoop));
	}

	public static int get_chords_ticks(JSONArray chords) {
		int nTicks = 0;
		try {
			for (int nn = 0; nn < chords.length(); nn++) {
				nTicks += get_chord_ticks(chords.getJSONObject(nn));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nTicks;
	}

	/**
	 * The section at sectionPos must be locked; its master's chord loop is deep-copied into it so
	 * it can be edited without touching the master.
	 */
	public static void unlock_chordLoop(int sectionPos) {
		JSONArray sections = sections();
		int linkedTo = get_link(get_section(sectionPos));
		JSONObject toCopy = get_section_chordLoop(findReallyById(sections, linkedTo));
		JSONObject copy = Json.deepCopy(toCopy);
		set_chordLoop(sectionPos, copy);
	}

	/**
	 * As unlock_chordLoop, but copies the master section's track loop at trackPos into this
	 * section.
	 */
	public static void unlock_trackLoop(int sectionPos, int trackPos) {
		int linkedTo = get_link(get_section(sectionPos));
		JSONObject toCopy = JSONGateway.track(findReallyById(sections(), linkedTo), trackPos);
		JSONObject copy = Json.deepCopy(toCopy);
		set_trackLoop(sectionPos, trackPos, copy);
	}

	/**
	 * Replaces the linked entry by a deep copy of the section it links to, under a fresh id from
	 * nextId, so it no longer shares content. Only one link level is followed here.
	 */
	public static void unlock_section(int sectionPos) {
		int linkedTo = get_link(get_section(sectionPos));
		JSONArray sections = sections();
		JSONObject toCopy = findReallyById(sections, linkedTo);
		JSONObject deepCopy = Json.deepCopy(toCopy);
		try {
			deepCopy.put(ID, nextId(sections));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		set_section(sectionPos, deepCopy);
	}

	/**
	 * The master is resolved before LINKED_TO is removed, since resolving needs the link. The
	 * pattern keeps its id and bar position and gets its own copy of the master's bars.
	 */
	public static void unlock_pattern(int sectionPos, int trackPos, int patternPos) {
		JSONObject pattern = JSONGateway.pattern(sectionPos, trackPos, patternPos);
		JSONObject master = get_final_pattern(sectionPos, trackPos, patternPos);
		set_pattern_bars(pattern, Json.deepCopy(get_pattern_bars(master)));
		pattern.remove(LINKED_TO);
	}

	/**
	 * The copy gets a fresh id so it no longer matches the bars that linked to the original. Only
	 * one link level is followed, inside the same pattern's bars.
	 */
	public static void unlock_bar(int sectionPos, int trackPos, int patternPos, int barPos) {
		JSONObject bar = get_bar(sectionPos, trackPos, patternPos, barPos);
		int linkedTo = get_link(bar);
		JSONArray bars = bars(sectionPos, trackPos, patternPos);
		JSONObject toCopy = findReallyById(bars, linkedTo);
		JSONObject deepCopy = Json.deepCopy(toCopy);
		try {
			deepCopy.put(ID, nextId(bars));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		set_bar(sectionPos, trackPos, patternPos, barPos, deepCopy);
		
		// For every track but 0, IntervalsAligner is then called with the pattern and its master's
		// bar position.
		if (trackPos != 0) {
			JSONArray patterns = JSONGateway.patterns(sectionPos, trackPos);
			JSONObject masterPattern = get_final(patterns, patternPos);
			int masterBarPos = get_pattern_barPos(masterPattern);
			JSONObject pattern = findByPos(patterns, patternPos);
			IntervalsAligner.regenMasterBarsOfUnlockedPattern(sectionPos, trackPos, pattern, masterBarPos);
		}
	}

	/**
	 * Names each section by its resolved type plus a running count per type, so the second section
	 * of one type is numbered 2. Linked sections take their master's type. Every type string must
	 * map through Statics.typeEnum, or the counter lookup fails.
	 */
	public static String[] giveSectionNames() {
		JSONArray sections = sections();
		int N = sections.length();
		HashMap<SectionType, Integer> counters = new HashMap<SectionType, Integer>();
		String[] names = new String[N];
		JSONObject section;
		SectionType typeEnum;
		String typeStr;

		for (SectionType type : SectionType.values()) {
			counters.put(type, 0);
		}

		for (int nn = 0; nn < N; nn++) {
			section = get_final_section(nn);
			typeStr = get_section_type(section);
			typeEnum = Statics.typeEnum.get(typeStr);

			counters.put(typeEnum, counters.get(typeEnum) + 1);
			names[nn] = Statics.typeStr.get(typeEnum) + " " + counters.get(typeEnum);
		}

		return names;
	}

	/**
	 * Picks, in order, the names giveSectionNames gives to the unlocked sections.
	 */
	public static String[] giveMasterSectionNames() {
		String[] out;
		String[] names = giveSectionNames();
		int nn = 0;
		int[] indices = findMasterSections();
		int N = indices.length;
		out = new String[N];

		for (int ix : indices) {
			out[nn++] = names[ix];
		}

		return out;
	}

	public static int[] findMasterSections() {
		JSONArray sections = sections();

		return UtilsConversions.ints2ints(findMasters(sections));
	}

	/**
	 * ix always equals nn, so the list holds the positions of unlocked elements.
	 */
	private static ArrayList<Integer> findMasters(JSONArray jarray) {
		ArrayList<Integer> out = new ArrayList<Integer>();

		int ix = 0;
		for (int nn = 0; nn < jarray.length(); ++nn) {
			if (!isLocked(findByPos(jarray, nn))) {
				out.add(ix);
			}
			ix += 1;
		}

		return out;
	}

	/**
	 * Unlocked patterns are named "Group 1", "Group 2" and so on in order; each locked pattern
	 * then copies the name of the pattern it links to directly, one level only.
	 */
	public static String[] givePatternNames(int sectionPos, int trackPos) {
		int count = 1;
		JSONArray patterns = JSONGateway.patterns(sectionPos, trackPos);

		int N = patterns.length();
		String[] names = new String[N];

		for (int nn = 0; nn < N; ++nn) {
			JSONObject pattern = findByPos(patterns, nn);
			if (!isLocked(pattern)) {
				names[nn] = "Group " + Integer.toString(count++);
			}
		}

		for (int nn = 0; nn < N; ++nn) {
			JSONObject pattern = findByPos(patterns, nn);
			boolean isLocked = isLocked(pattern);
			if (isLocked) {
				names[nn] = names[findPosById(patterns, get_link(pattern))];
			}
		}

		return names;
	}

	/**
	 * Returns the chord sounding at ticks within one pass of the loop, or null when ticks reaches
	 * the loop's total length. With A 384 and B 384, tick 400 gives B and tick 768 gives null.
	 */
	public static String chordNameAtTicks(JSONArray chords, int ticks) {
		int N = chords.length();
		int start = 0;

		for (int nn = 0; nn < N; nn++) {
			try {
				JSONObject chord = chords.getJSONObject(nn);
				start += get_chord_ticks(chord);

				if (ticks < start) {
					return get_chord_name(chord);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		return null;
	}

	/**
	 * Unlike chordNameAtTicks, wraps round the loop while the running start keeps growing, so
	 * ticks past the end land in later passes. With A 384 and B 384, tick 800 gives index 0. An
	 * empty array fails on the first read and returns -1.
	 */
	public static int findChordAtTicks(JSONArray chords, int ticks) {
		int N = chords.length();
		int start = 0;
		int nn;

		try {
			for (nn = 0; ; nn++, nn %= N) {
				JSONObject chord = chords.getJSONObject(nn);
				start += JSONGateway.get_chord_ticks(chord);

				if (ticks < start) {
					return nn;
				}
			}
		} catch (JSONException e) {
			nn = -1;
			e.printStackTrace();
		}
		return nn;
	}

	/**
	 * Returns the pair (previous chord, chord) whose boundary is exactly at ticks, or null when no
	 * chord starts there. With A 384 and B 384, ticks 384 gives {A, B}; ticks 0 gives {null, A},
	 * since position -1 yields null; ticks 768 gives null.
	 */
	static JSONObject[] findChordExactlyAtTicks(JSONArray chords, int ticks) {
		JSONObject[] out = null;
		int current = 0;

		for (int nn = 0; nn < chords.length(); ++nn) {
			if (current == ticks) {
				out = new JSONObject[] { findByPos(chords, nn - 1), findByPos(chords, nn) };
				break;
			} else {
				current += get_chord_ticks(findByPos(chords, nn));
			}
		}

		return out;
	}

	/**
	 * Start tick of the chord at chordPos, the sum of the chords before it.
	 */
	static int ticksAtChord(JSONArray chords, int chordPos) {
		int ticks = 0;
		for (int nn = 0; nn < chordPos; ++nn) {
			ticks += get_chord_ticks(findByPos(chords, nn));
		}

		return ticks;
	}

	public static int sectionBarPosOfBar(int sectionPos, int trackPos, int patternPos, int barPos) {
		return get_pattern_barPos(sectionPos, trackPos, patternPos) + barPos;
	}

	/**
	 * Half-open tick range of the bar inside the section: section bar 2 in 4/4 gives {768, 1152}.
	 */
	public static int[] sectionStartStopOfBar(int sectionPos, int trackPos, int patternPos, int barPos) {
		int[] out = new int[2];
		int barTicks = barTicks();
		int sectionBarPos = JSONGateway.sectionBarPosOfBar(sectionPos, trackPos, patternPos, barPos);
		out[0] = sectionBarPos * barTicks;
		out[1] = (sectionBarPos + 1) * barTicks;
		return out;
	}


	/**
	 * Shifts each note's spn by 12 per octave, in place, and returns the same list.
	 */
	private static ArrayList<RealNote> setOttava(ArrayList<RealNote> reals,
			int ottava) {
		for (RealNote real : reals) {
			real.note.spn += 12 * ottava;
		}

		return reals;
	}


	/**
	 * Repeats the chords cyclically into copies until exactly ticks is filled, cutting the last
	 * one. A 384 and B 384 resized to 1000 give A 384, B 384, A 232; ticks 0 gives an empty array.
	 */
	public static JSONArray resizeChords(JSONArray chords, int ticks) {
		JSONArray out = new JSONArray();
		JSONObject chord;
		int tk;
		int curTicks = 0;
		int ix = 0;
		int ix1;
		int L = chords.length();

		while (curTicks < ticks) {
			ix1 = ix + 1;
			chord = findByPos(chords, ix);
			tk = get_chord_ticks(chord);

			if (curTicks + tk > ticks) {
				tk = ticks - curTicks;
				chord = make_chord(get_chord_name(chord), tk);
			}
			out.put(Json.deepCopy(chord));
			curTicks += tk;

			if (ix1 == L) {
				ix = 0;
			} else {
				ix = ix1;
			}
		}

		return out;
	}

	/**
	 * Drops the first ticks of the loop without wrapping and shortens the chord that straddles the
	 * cut. A 384 and B 384 masked at 500 give B 268; masking at 768 or more gives an empty array.
	 */
	public static JSONArray maskChordsAtBeginning(JSONArray chords, int ticks) {
		JSONArray out = new JSONArray();
		JSONObject chord;
		int tk;
		int curTicks = 0;
		int ix = 0;
		int ix1;
		int L = chords.length();

		while (ix < L) {
			ix1 = ix + 1;
			chord = findByPos(chords, ix);
			tk = get_chord_ticks(chord);

			if (curTicks >= ticks) {
				out.put(Json.deepCopy(chord));
			} else if (curTicks + tk > ticks) {
				chord = make_chord(get_chord_name(chord), curTicks + tk - ticks);
				out.put(chord);
			}

			curTicks += tk;
			ix = ix1;
		}

		return out;
	}

	public static JSONArray get_instruments() {
		JSONArray out = null;

		try {
			out = instruments.getJSONArray(INSTRUMENTS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static String get_instrument_timbro(JSONObject instr) {
		String out = null;

		try {
			out = instr.getString(TIMBRO);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static int get_instrument_lospn(JSONObject instr) {
		int out = -1;

		try {
			out = instr.getInt(LO_SPN);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static int get_instrument_hispn(JSONObject instr) {
		int out = -1;

		try {
			out = instr.getInt(HI_SPN);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * Exact timbre match in the instrument array, or null when none matches.
	 */
	public static JSONObject findByTimbro(JSONArray jarray, String timbro) {
		int N = jarray.length();
		JSONObject instr;

		for (int nn = 0; nn < N; nn++) {
			instr = findByPos(jarray, nn);
			if (get_instrument_timbro(instr).equals(timbro)) {
				return instr;
			}
		}

		return null;
	}

	public static int get_lo_spn(String timbro) {
		JSONArray instruments = get_instruments();
		return get_instrument_lospn(findByTimbro(instruments, timbro));
	}

	/**
	 * The program number is used as a position in the instrument array.
	 */
	public static int get_lo_spn(int program) {
		JSONArray instruments = get_instruments();
		return get_instrument_lospn(findByPos(instruments, program));
	}

	public static int get_hi_spn(String timbro) {
		JSONArray instruments = get_instruments();
		return get_instrument_hispn(findByTimbro(instruments, timbro));
	}

	public static int get_hi_spn(int program) {
		JSONArray instruments = get_instruments();
		return get_instrument_hispn(findByPos(instruments, program));
	}

	public static int[] get_lohi_spn(String timbro) {
		JSONArray instruments = get_instruments();
		JSONObject instr = findByTimbro(instruments, timbro);
		return new int[] {get_instrument_lospn(instr), get_instrument_hispn(instr)};
	}

	public static int[] get_lohi_spn(int program) {
		JSONArray instruments = get_instruments();
		JSONObject instr = findByPos(instruments, program);
		return new int[] {get_instrument_lospn(instr), get_instrument_hispn(instr)};
	}

	/**
	 * fullName is parsed with FullNote.parse and playable when its spn lies within the
	 * instrument's low and high bounds, both inclusive.
	 */
	public static boolean fullNamePlayable(String fullName, int program) {
		int[] lohi = get_lohi_spn(program);
		int spn = FullNote.parse(fullName).spn;

		return spn >= lohi[0] && spn <= lohi[1];
	}

	public static JSONObject make_preset(String name, JSONArray bars, int tempoNum, int tempoDen) {
		JSONObject out = new JSONObject();

		try {
			out.put(NAME, name);
			out.put(BARS, bars);
			out.put(TIMESIG_NUM, tempoNum);
			out.put(TIMESIG_DEN, tempoDen);
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}

		return out;
	}

	/**
	 * Same as the four-argument form plus a chord list, which presetIncludesChords then detects; a
	 * null result from the first step makes the put fail.
	 */
	public static JSONObject make_preset(String name, JSONArray bars, int tempoNum, int tempoDen, JSONArray chords) {
		JSONObject out = make_preset(name, bars, tempoNum, tempoDen);

		try {
			out.put(CHORDS, chords);
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}

		return out;
	}

	public static JSONObject make_chords_preset(String name, JSONArray chords) {
		JSONObject out = new JSONObject();

		try {
			out.put(NAME, name);
			out.put(CHORDS, chords);
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}

		return out;
	}

	/**
	 * Same keys as the four-argument make_preset, in a different parameter order.
	 */
	public static JSONObject make_bars_preset(String name, int tempoNum, int tempoDen, JSONArray bars) {
		JSONObject out = new JSONObject();

		try {
			out.put(NAME, name);
			out.put(TIMESIG_NUM, tempoNum);
			out.put(TIMESIG_DEN, tempoDen);
			out.put(BARS, bars);
		} catch (JSONException e) {
			e.printStackTrace();
			out = null;
		}

		return out;
	}


	public static JSONArray get_patterns_presets() {
		JSONArray out = null;
		try {
			out = saved_bars.getJSONArray(PRESETS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	public static JSONArray get_chords_presets() {
		JSONArray out = null;
		try {
			out = saved_chords.getJSONArray(JSONGateway.PRESETS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return out;
	}

	public static String get_preset_name(JSONObject preset) {
		String out = null;
		try {
			out = preset.getString(NAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * One name per preset in array order; presets without "n" give null entries.
	 */
	public static String[] get_preset_names(JSONArray presets) {
		int N = presets.length();
		String[] presetNames = new String[N];
		JSONObject preset;

		for (int nn = 0; nn < N; nn++) {
			preset = findByPos(presets, nn);
			presetNames[nn] = get_preset_name(preset);			
		}

		return presetNames;
	}

	public static JSONArray get_preset_bars(JSONObject preset) {
		JSONArray out = null;
		try {
			out = preset.getJSONArray(BARS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static JSONArray get_preset_chords(JSONObject preset) {
		JSONArray out = null;
		try {
			out = preset.getJSONArray(CHORDS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static JSONArray get_preset_notes(JSONObject bar) {
		JSONArray out = null;
		try {
			out = bar.getJSONArray(NOTES);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * Looks up a saved bar preset by exact name; savedbars_exists relies on the null result for a
	 * name not found.
	 */
	public static JSONObject get_pattern_preset(String name) {
		JSONArray presets = get_patterns_presets();

		return findByName(presets, name);
	}

	public static JSONObject get_pattern_preset(int presetPos) {
		JSONArray presets = get_patterns_presets();

		return findByPos(presets, presetPos);
	}

	public static JSONObject get_chords_preset(String name) {
		JSONArray presets = get_chords_presets();

		return findByName(presets, name);
	}

	public static JSONObject get_chords_preset(int presetPos) {
		JSONArray presets = JSONGateway.get_chords_presets();

		return findByPos(presets, presetPos);
	}


	/**
	 * Copies the chords overlapping the tick range from start to stop, without wrapping, trimming
	 * those at either edge. A 384 and B 384 sliced from 200 to 500 give A 184 and B 116, which add
	 * up to stop minus start. A single chord covering both ends becomes stop minus start long.
	 */
	public static JSONArray sliceChords(JSONArray chords, int start, int stop) {
		int ticks = 0;
		int ix = -1;
		int ix1;
		int last = chords.length() - 1;
		JSONObject chord;
		int tk;
		JSONArray out = new JSONArray();
		while (ix < last) {
			ix1 = ix + 1;
			chord = findByPos(chords, ix1);
			tk = get_chord_ticks(chord);

			if (ticks + tk > start) {
				chord = Json.deepCopy(chord);
				if (ticks < start) {
					if (ticks + tk > stop) {
						JSONGateway.set_chord_ticks(stop - start, chord);
					} else {
						JSONGateway.set_chord_ticks(ticks + tk - start, chord);
					}
					out.put(chord);
				} else {
					if (ticks + tk <= stop) {
						out.put(chord);
					} else {
						if (ticks < stop) {
							JSONGateway.set_chord_ticks(stop - ticks, chord);
							out.put(chord);
						} else {
							break;
						}
					}
				}
			}

			ticks += tk;
			ix = ix1;
		}
		return out;
	}

	/**
	 * Lists the start tick of every chord after the first. A 384, B 192, C 96 give [384, 576]. The
	 * array must hold at least one chord.
	 */
	public static ArrayList<Integer> cumulativeStarts(JSONArray chords) {
		ArrayList<Integer> out = new ArrayList<Integer>();
		int ticks = get_chord_ticks(findByPos(chords, 0));

		for (int nn = 1; nn < chords.length(); nn++) {
			out.add(ticks);
			ticks += get_chord_ticks(findByPos(chords, nn));
		}

		return out;
	}


	/**
	 * Same navigation as get_chords(int), but over the song passed in rather than the static
	 * `song`, which the parameter hides here.
	 */
	public static JSONArray get_chords(JSONObject song, int sectionPos) {
		JSONArray out = null;

		try {
			out = get_chordLoop(song, sectionPos).getJSONArray(JSONGateway.CHORDS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * Raw pattern in the given song; a locked pattern has no BARS, so the result is null.
	 */
	public static JSONArray bars(JSONObject song, int sectionPos, int trackPos, int patternPos) {
		JSONArray out = null;

		try {
			out = get_pattern(song, sectionPos, trackPos, patternPos).getJSONArray(BARS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static JSONObject get_chordLoop(JSONObject song, int sectionPos) {
		JSONObject out = null;

		try {
			out = get_section(song, sectionPos).getJSONObject(JSONGateway.CHORD_LOOP);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static JSONObject get_section(JSONObject song, int sectionPos) {
		JSONArray sections = get_song_sections(song);

		return findByPos(sections, sectionPos);
	}

	public static JSONArray get_song_sections(JSONObject song) {
		JSONArray out = null;

		try {
			out = song.getJSONArray(JSONGateway.SECTIONS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static String get_song_title(JSONObject song) {
		String title = null;

		try {
			title = song.getString(TITLE);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return title;
	}


	/**
	 * Same effect as init_chords_presets: a fresh container with an empty PRESETS array.
	 */
	public static void create_chords_presets() {
		saved_chords = new JSONObject();
		clear_chords_presets();
	}

	/**
	 * Same effect as init_patterns_presets, for saved_bars.
	 */
	public static void create_bars_presets() {
		saved_bars = new JSONObject();
		clear_bars_presets();
	}


	/**
	 * Everything from here on reads the song object passed in, not the static `song`, and follows
	 * no links.
	 */
	public static JSONObject get_pattern(JSONObject song, int sectionPos, int trackPos, int patternPos) {
		JSONArray patterns = get_patterns(song, sectionPos, trackPos);

		return findByPos(patterns, patternPos);
	}

	public static JSONArray get_patterns(JSONObject song, int sectionPos, int trackPos) {
		JSONObject track = track(song, sectionPos, trackPos);
		return patterns(track);
	}

	public static JSONObject track(JSONObject song, int sectionPos, int trackPos) {
		JSONObject out = null;

		try {
			out = tracks(song, sectionPos).getJSONObject(trackPos);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

	public static JSONArray tracks(JSONObject song, int sectionPos) {
		JSONObject section = get_section(song, sectionPos);
		JSONArray out = null;

		try {
			out = section.getJSONArray(TRACK_LOOPS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}

}
