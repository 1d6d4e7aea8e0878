package com.symebex.mms;

import com.symebex.utils.Json;
import com.symebex.utils.UtilsConversions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// propósito: aplicar los movimientos de las barras de una track
// a los acordes de una sección.

public class ChordsMover
{
    /**
     * firingTimes and moves are parallel, with one entry per applied move. Every applyMoves call
     * clears them.
     */
    public static ArrayList<Integer> firingTimes;

	static JSONArray movedChords;

	public static ArrayList<Integer> moves;

    public static JSONArray applyMoves (int sectionPos, int trackPos)
    {
    	// cógete los cambios

        firingTimes = new ArrayList<Integer>();
        moves = new ArrayList<Integer>();

    	JSONObject section = JSONGateway.get_final_section (sectionPos);
    	JSONArray chords = JSONGateway.get_chords (JSONGateway.get_section_chordLoop (section));
    	// The chord loop is stretched to the section length before moves are applied.
    	chords = JSONGateway.resizeChords (chords, JSONGateway.get_section_ticks (section));

    	ArrayList<JSONObject> bars = BarSequencer.finals (sectionPos, trackPos);

    	return (applyMoves (bars, chords));
    }

    public static JSONArray applyMoves (int sectionPos, int trackPos, JSONArray chords)
    {
    	// los acordes se reciben ya dados, no se leen de la sección

        firingTimes = new ArrayList<Integer>();
        moves = new ArrayList<Integer>();

    	JSONObject section = JSONGateway.get_final_section (sectionPos);
    	JSONArray array = JSONGateway.resizeChords (chords, JSONGateway.get_section_ticks (section));

    	ArrayList<JSONObject> bars = BarSequencer.finals (sectionPos, trackPos);

    	return (applyMoves (bars, array));
    }

    static JSONArray applyMoves (JSONArray srcBars, JSONArray periodChords)
    {
    	int cuantosTicksEn1bar = JSONGateway.barTicks ();
        // Resized to cover exactly the bars given. Example: 4 bars of 384 ticks gives 1536.
        JSONArray resizedChords = JSONGateway.resizeChords (periodChords, srcBars.length() * cuantosTicksEn1bar);
    	return (applyMoves (UtilsConversions.jarray_2_arraylist (srcBars), resizedChords));
    }

    static JSONArray applyMoves (ArrayList<JSONObject> bars, JSONArray resizedChords)
    {
		// los moves se aplican sobre una copia para no modificar resizedChords

        firingTimes = new ArrayList<Integer>();
        moves = new ArrayList<Integer>();

		// Moves are applied to a copy, so resizedChords is not changed.
		JSONArray movedChords = Json.deepCopy (resizedChords);

		int ticksPerBar = JSONGateway.barTicks ();
		int barStartTicks = 0;

		int N = bars.size(); 

        for (int nn=0; nn < N; nn++)
        {
        	JSONObject bar = bars.get (nn);

			// Empty slots still advance barStartTicks, so later bars stay aligned to their bar position.
			if (bar != null)
			{
                applyMoves (bar, movedChords, barStartTicks);
			}

			barStartTicks += ticksPerBar;
        }

        return movedChords;
    }

    static void applyMoves (JSONObject bar, JSONArray resizedChords, int barStartTicks)
    {
    	if (bar != null)
    	{
    		JSONArray txs = JSONGateway.get_bar_txs (bar);

    		for (int tt=0; tt < txs.length(); tt++)
    		{
    			JSONObject tx = JSONGateway.findByPos (txs, tt);
    			int oriStart = JSONGateway.get_tx_oriStart (tx);

    			// busca el acorde que empieza exactamente en el firing time y su anterior

    			int firingTime = barStartTicks + oriStart;
    			JSONObject[] twoChords = JSONGateway.findChordExactlyAtTicks (resizedChords, firingTime);

    			// Nothing is applied or recorded unless a chord starts exactly there and has a
    			// chord before it.
    			if (twoChords != null)
    			{
	                JSONObject prevChord = twoChords[0];
	    			JSONObject tgtChord = twoChords[1];

	    			if (prevChord != null && tgtChord != null)
	    			{
	                	// ticks pasan de tgtChord a prevChord

	    				int move = JSONGateway.get_tx_move (tx);
	    				// Ticks pass from the target to the previous chord, so the total length
	    				// stays the same. A positive move starts the target later, and a negative
	    				// one starts it earlier.
	    				JSONGateway.set_chord_ticks (JSONGateway.get_chord_ticks (tgtChord) - move, tgtChord);
	    				JSONGateway.set_chord_ticks (JSONGateway.get_chord_ticks (prevChord) + move, prevChord);
	    				JSONGateway.set_chord_move (move, tgtChord);

	    				firingTimes.add (firingTime);
	            		moves.add (move);
	    			}
    			}
    		}
    	}
    }
}
