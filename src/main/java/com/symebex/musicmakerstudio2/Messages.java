/*
 * Holds the user-facing text the app shows: prompts, warnings, import results, and notices for
 * features disabled in the free version. Every field is a static final string with package-private
 * access, so only classes in this package can read them. Two static methods build messages that
 * embed a name supplied by the caller.
 */
package com.symebex.musicmakerstudio2;

public class Messages {

	/**
	 * None of these constants contains a placeholder; messages that need a name are built by the
	 * methods further down.
	 */
	static final String ASKFOR_RATING = "If you enjoy using this app, would you mind taking a moment to rate it? It only takes few seconds, but it's very important for us. Thank you!";
	static final String WARNING_CHORDS_TOO_LONG = "Chords are longer than the desired section's duration. You need to delete the exceeding chords first.";
	static final String WARNING_TRACKS_TOO_LONG = "One or more tracks is longer than the desired section's duration. You need to delete the exceeding bars first.";
	static final String WARNING_THERE_ARE__NO_CHORDS_SAVED = "There are no chord progresssions saved.";
	static final String ASKFOR_CHORDS_NAME = "Type a name for this chord progression:";
	static final String ASKFOR_CHORDS_OVERWRITE = "A chord progression with this name already exists! Do you want to overwrite it?";
	static final String CHORDS_IMPORTED_SUCCESS = "Your chord progressions have been imported to Music Maker Studio. You can now use them in your songs!";
	static final String ERROR_IMPORTING_FROM_CPM = "An error occurred while trying to import your chord progressions. Import failed.";
	static final String WARNING_OPEN_MMS_BEFORE_IMPORTING = "Please open Music Maker Studio, then press export again. (This is necessary only once).";
	static final String WARNING_CHORDS_VALUE_TOO_LONG = "The chord cannot be pasted because the section is too short.";
	/**
	 * Paired with WARNING_CHORDS_VALUE_TOO_LONG. That one reports a paste that is refused, while
	 * this one reports a value that was cut down to fit the section.
	 */
	static final String WARNING_CHORDS_VALUE_TOO_LONG_2 = "The value you entered exceeds the length of the section. The value has been reduced.";
	static final String ASKFOR_NBARS_OF_SECTION = "Enter the number of bars of the section:";
	static final String ASKFOR_BARS_NAME = "Type a name for this group of bars:";
	static final String BARS_IMPORTED_SUCCESS = "Your grooves have been imported to Music Maker Studio. You can now use them in your songs!";
	static final String ERROR_IMPORTING_BARS = "An error occurred while trying to import your grooves. Import failed.";
	/**
	 * Built by concatenation. The double newline separates the opening sentences from the list,
	 * and each list item except the last ends with its own newline, so the text has no trailing
	 * line break.
	 */
	static final String UPGRADE_BENEFITS =
			"The \"Save\" function is disabled in the free version of this app. " +
			"Please consider upgrading to be able to:\n\n" +
				"- Automatically save your songs;\n" +
				"- Export your songs to the MIDI format;\n" +
				"- Export all of your songs to the external memory of your device;\n" +
				"- Import the songs that you previously exported from the external memory;\n" +
				"- Save chord progressions;\n" +
				"- Save groups of bars.";
	static final String WARNING_BACKUP_DISABLED =
			"This function is disabled in the free version. To back up your songs to the external memory you need to upgrade.";
	static final String WARNING_EXPORT_DISABLED =
			"This function is disabled in the free version. To export a song in MIDI format you need to upgrade.";
	static final String WARNING_IMPORT_BACKUP_DISABLED =
			"This function is disabled in the free version. To import songs from the back up file you need to upgrade.";
	static final String WARNING_CANT_PLAY =
			"This song cannot be played on your device";
	static final String WARNING_NO_INTERNET_CONNECTION =
			"There's no internet connection at this time. Please check your connection and try again.";
	/**
	 * The first part ends in a space so the two joined sentences do not run together.
	 */
	static final String WARNING_IAB =
			"Unfortunately your premium status cannot be verified at this time. Please retry, " +
			"making sure there's an active internet connection. You can continue, but your changes won't be saved!";

	/**
	 * Distinct from WARNING_SECTION_TOO_SHORT at the end of the class. This text offers a partial
	 * import with a YES choice, while that one tells the user to extend the section.
	 */
	static final String WARNING_SECTION_TOO_SOHRT = "The section is not long enough. Clic YES to import only part of the chords.";
	/**
	 * Wraps the name in double quotes without escaping it, so Demo gives: The song "Demo" already
	 * exists. A null name appears as the word null, as Java string concatenation produces.
	 */
	static String make_warning_song_already_exists(String name) {
		return "The song \"" + name + "\" already exists.";
	}
	/**
	 * Appends the .mid extension here, so passing Song1 gives "Midi file Song1.mid saved in the
	 * folder Music/Music Maker Studio."
	 */
	static String make_midi_output_filename(String filename) {
		return "Midi file " + filename + ".mid saved in the folder Music/Music Maker Studio.";
	}
	static final String WARNING_MIDI_EXPORT_FAILED = "Export failed.";
	static final String WARNING_DOESNT_MATCH_BARVALUE = "The rhythm line doesn't match the bar ticks.";
	static final String WARNING_CANNOT_SAVE_CHORDS = "This function is disabled in the free version. To save chords you need to upgrade.";
	static final String WARNING_CANNOT_SAVE_BARS = "This function is disabled in the free version. To save groups of bars you need to upgrade.";
	/**
	 * Two literals joined, with a space kept after the first sentence.
	 */
	static final String WARNING_CANNOT_DELETE_SONGS = "In this free version songs cannot be saved, therefore they cannot be deleted. " +
			"New songs are automatically deleted when you leave the app.";
	static final String WARNING_NEED_UNLOCK_SECTION = "To modify this section you first need to unlock it.";
	static final String WARNING_MSG_DONT_REMOVE_CHORD = "You need to leave at least one chord, so this chord cannot be removed";
	static final String WARNING_THERE_ARE_NO_SAVED_BARS = "There are no groups of bars that match the song's tempo.";
	static final String WARNING_NO_RHY_EDITOR_4_DRUMS = "The Rhythm Editor is not available for drums. Please select another track.";
	static final String WARNING_SECTION_TOO_SHORT = "The chords already occupy the whole section. To add more chords you need to extend the section duration.";
}
