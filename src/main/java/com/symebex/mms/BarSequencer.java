package com.symebex.mms;

import com.symebex.graphics.Grafico;
import com.symebex.utils.Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// propósito: proporcionar la secuencia de barras a ejecutar.
// las barras pueden ser antiguas o nuevas.
// distingue antiguas de nuevas y proporciona esa información.

public class BarSequencer {

	/**
	 * Indexed by bar position in the section. Slots with no bar hold null. All fields are static,
	 * so each entry method rebuilds this list and any earlier result is replaced.
	 */
	private static ArrayList<JSONObject> sequence; // final JSON bars sequence to play
	private static ArrayList<BarType> barTypes; // type of every bar in final sequence
	/**
	 * -1 means no master is known for that slot.
	 */
	private static ArrayList<Integer> masterBars; // keeps track of master bar position for derived bars
	private static int nBarsInSequence;

	// play position in the final sequence
	private static int patternPos;
	private static int barPos;

	// work
	private static JSONArray patterns;
	private static int nPatterns;
	private static JSONObject pattern;
	private static JSONObject bar;
	private static JSONArray bars;
	private static int nBars;
	private static int sectionBarPos; // bar num in section
	private static int barval;

	/**
	 * Cursor shared by notDone, getNextBar, getBarType, getMasterBar and the master position
	 * getters.
	 */
	private static int ix;
	
	public enum BarType {
		FINAL_OF_LOCKED_BAR,
		FINAL_OF_LOCKED_PATTERN,
		MASTER
	};

	// devuelve la secuencia de barras de la sección para la track,
	// resolviendo patterns y barras locked a su master.

    public static ArrayList<JSONObject> finals (int sectionPos, int trackPos) 
    {
    	// These locals hide the static pattern and bars, so this method leaves the static walk
    	// state alone, apart from sectionBarPos.
    	JSONObject pattern;
    	JSONArray bars;

    	// init sizes every list to the section's bar count, filled with null, MASTER and -1. Bar
    	// positions at or past that count are dropped by the bounds checks below.
    	init (sectionPos, trackPos);

        for (int nn=0; nn < patterns.length(); nn++)
        {
    		pattern = JSONGateway.findByPos (patterns, nn);
    		sectionBarPos = JSONGateway.get_pattern_barPos (pattern);

            if (JSONGateway.isLocked (pattern))
            {
                // el master del pattern es una final. puede ser locked o unlocked.
                // clon de las tracks. buscar masters y copiarlos && clonar los overwrite.

                JSONObject masterPattern = JSONGateway.get_final (patterns, nn);
            	int masterPatternPos = JSONGateway.get_pattern_barPos (masterPattern);
            	bars = JSONGateway.get_pattern_bars (masterPattern);

				for (int jj=0; jj < bars.length(); jj++)
				{
					BarSequencer.bar = JSONGateway.findByPos (bars, jj);
					
		            if (JSONGateway.isLocked (BarSequencer.bar))
		            {
		            	// Example: the pattern starts at section bar 8, the master pattern starts
		            	// at bar 0, and bar jj=2 is locked to bar 1. Then sequence[10] gets a copy
		            	// of bar 1, and masterBars[10] = 0+1 = 1.
		            	int masterBarPos = JSONGateway.findPosOfMaster (bars, BarSequencer.bar);

		    			if (sectionBarPos+jj < nBarsInSequence)
		            	{
							// Copied with Json.deepCopy rather than shared, because the same
							// master bar may fill several slots.
							sequence.set (sectionBarPos + jj, Json.deepCopy (JSONGateway.findByPos (bars, masterBarPos)));
							masterBars.set (sectionBarPos + jj, masterPatternPos + masterBarPos);
							barTypes.set (sectionBarPos + jj, BarType.FINAL_OF_LOCKED_PATTERN);
		            	}
					}
		            else
		            {
		    			if (sectionBarPos+jj < nBarsInSequence)
		            	{
							sequence.set (sectionBarPos + jj, Json.deepCopy (BarSequencer.bar));
							masterBars.set (sectionBarPos + jj, masterPatternPos + jj);
							barTypes.set (sectionBarPos + jj, BarType.FINAL_OF_LOCKED_PATTERN);
		            	}
					}
				}
            }
            else
            {
            	bars = JSONGateway.get_pattern_bars (pattern);
            	int patternBarPos = JSONGateway.get_pattern_barPos (pattern);

                for (int jj=0; jj < bars.length(); jj++)
                {
                	BarSequencer.bar = JSONGateway.findByPos (bars, jj);

                    if (JSONGateway.isLocked (BarSequencer.bar))
                    {
                		// recuperar copia del master

                        if (sectionBarPos+jj < nBarsInSequence)
                        {
                        	int masterBarPos = JSONGateway.findPosOfMaster (bars, BarSequencer.bar);
                    		sequence.set (sectionBarPos + jj, Json.deepCopy (JSONGateway.findByPos (bars, masterBarPos)));
                    		masterBars.set (sectionBarPos + jj, patternBarPos + masterBarPos);
							barTypes.set (sectionBarPos + jj, BarType.FINAL_OF_LOCKED_BAR);
                        }
                    }
                    else
                    {
                		// la barra es su propio master

                        if (sectionBarPos+jj < nBarsInSequence)
                        {
                			// An unlocked bar of an unlocked pattern goes in by reference, and its
                			// type stays MASTER from init.
                			sequence.set (sectionBarPos + jj, BarSequencer.bar);
                    		masterBars.set (sectionBarPos + jj, patternBarPos + jj);
                        }
                    }
                }
            }
        }

        return sequence;
    }

    /**
     * Single-pattern variant. Here the lists are indexed from 0 within the pattern, while
     * masterBars still holds section bar positions. patternPos indexes the unsorted array from
     * JSONGateway.patterns.
     */
    public static ArrayList<JSONObject> finals (int sectionPos, int trackPos, int patternPos)
    {
    	barPos = 0;
    	sequence = new ArrayList<JSONObject>();
    	barTypes = new ArrayList<BarType>();
    	masterBars = new ArrayList<Integer>();
    	reset ();

    	patterns = JSONGateway.patterns (sectionPos, trackPos);
    	JSONObject pattern = JSONGateway.findByPos (patterns, patternPos);
		sectionBarPos = JSONGateway.get_pattern_barPos (pattern);

		// si es pattern locked

        if (JSONGateway.isLocked (pattern))
        {
			// el master del pattern es una final. puede ser locked o unlocked.
			// clon de las tracks. buscar masters y copiarlos && clonar los overwrite.

			JSONObject masterPattern = JSONGateway.get_final (patterns, patternPos);
        	int masterPatternPos = JSONGateway.get_pattern_barPos (masterPattern);

        	// These assign the static bars, which the getNext walks also read.
        	bars = JSONGateway.get_pattern_bars (masterPattern);
            nBarsInSequence = bars.length(); 
            
            // rellenar las posiciones de master bar, tipo, y objeto final

            for (int nn=0; nn < nBarsInSequence; nn++) 
			{
            	sequence.add (null);
            	// In this branch every bar is typed FINAL_OF_LOCKED_PATTERN, locked or not.
            	barTypes.add (BarType.FINAL_OF_LOCKED_PATTERN);
            	masterBars.add (-1); // valor por defecto ;)
			}

			for (int jj=0; jj < bars.length(); jj++)
			{
				BarSequencer.bar = JSONGateway.findByPos (bars, jj);
				
	            if (JSONGateway.isLocked (BarSequencer.bar))
	            {
	            	int masterBarPos = JSONGateway.findPosOfMaster (bars, BarSequencer.bar);
                    sequence.set (jj, Json.deepCopy (JSONGateway.findByPos (bars, masterBarPos)));
                    masterBars.set (jj, masterPatternPos + masterBarPos);
	            }
	            else
	            {
                    sequence.set (jj, Json.deepCopy (BarSequencer.bar));
                    masterBars.set (jj, masterPatternPos + jj);
	            }
			}
        }
        else
        {
        	bars = JSONGateway.get_pattern_bars (pattern);
            nBarsInSequence = bars.length(); 

            // rellenar las posiciones de master bar, tipo, y objeto final

            for (int nn=0; nn < nBarsInSequence; nn++)
			{
            	sequence.add (null);
            	barTypes.add (BarType.MASTER);
            	masterBars.add (-1);
			}

            int patternBarPos = JSONGateway.get_pattern_barPos (pattern);
            
			for (int jj=0; jj < nBarsInSequence; jj++)
			{
            	bar = JSONGateway.findByPos (bars, jj);
				
	            if (JSONGateway.isLocked (bar))
	            {
	            	int masterBarPos = JSONGateway.findPosOfMaster (bars, bar);
                    sequence.set (jj, Json.deepCopy (JSONGateway.findByPos (bars, masterBarPos)));
                    masterBars.set (jj, patternBarPos + masterBarPos);
                    barTypes.set (jj, BarType.FINAL_OF_LOCKED_BAR);
	            }
	            else
	            {
                    // Stored by reference and left typed MASTER.
                    sequence.set (jj, bar);
                    masterBars.set (jj, patternBarPos + jj);
	            }
			}
        }

        return sequence;
    }

    /**
     * Only unlocked bars are kept, and locked slots stay null. For a locked pattern the sequence
     * stays empty.
     */
    public static void masters (JSONObject pattern) 
    {
    	barPos = 0;
    	sequence = new ArrayList<JSONObject>();
    	barTypes = new ArrayList<BarType>();
    	masterBars = new ArrayList<Integer>();
    	reset ();

    	// si es pattern unlocked, copia las bars
    	
        if (!JSONGateway.isLocked (pattern))
        {
        	JSONArray bars = JSONGateway.get_pattern_bars (pattern);
            nBarsInSequence = bars.length(); 

            for (int nn=0; nn < nBarsInSequence; nn++)
			{
            	sequence.add (null);
			}

            // copiar las unlocked

			for (int jj=0; jj < nBarsInSequence; jj++)
			{
            	BarSequencer.bar = JSONGateway.findByPos (bars, jj);
				
	            if (!JSONGateway.isLocked (BarSequencer.bar))
	            {
                    sequence.set (jj, BarSequencer.bar);
	            }
			}
        }
    }

    /**
     * Same as the pattern variant, on a bare bar array. Locked slots stay null.
     */
    public static void masters (JSONArray bars) 
    {
    	barPos = 0;
    	sequence = new ArrayList<JSONObject>();
    	barTypes = new ArrayList<BarType>();
    	masterBars = new ArrayList<Integer>();
    	reset ();

        nBarsInSequence = bars.length(); 

        for (int nn=0; nn < nBarsInSequence; nn++)
		{
        	sequence.add (null);
		}

        // copiar las unlocked

		for (int jj=0; jj < nBarsInSequence; jj++)
		{
        	BarSequencer.bar = JSONGateway.findByPos (bars, jj);
			
            if (!JSONGateway.isLocked (BarSequencer.bar))
            {
                sequence.set (jj, BarSequencer.bar);
            }
		}
    }

    /**
     * Places every unlocked bar of every unlocked pattern at its section position. All other slots
     * keep null.
     */
    public static void masters (int sectionPos, int trackPos) 
    {
    	init (sectionPos, trackPos);

    	pattern = getNextMasterPattern();

		JSONObject mBar;

    	while ((mBar = getNextBarMaster()) != null)
    	{
        	// The step post-increments barPos, so the bar just returned sits at barPos-1.
        	// sectionBarPos is the start of the current pattern, set by getNextMasterPattern.
        	if (sectionBarPos + barPos-1 < nBarsInSequence)
        	{
        		sequence.set (sectionBarPos + barPos-1, mBar);
        	}
    	}
    }

    private static void init (int sectionPos, int trackPos) 
    {
    	patterns = JSONGateway.get_final_patterns (sectionPos, trackPos);
    	// Sorted by bar position, so patterns are walked in playing order.
    	patterns = sortPatterns (patterns);
    	nPatterns = patterns.length();

		// -1 so the first pre-increment in getNextMasterPattern or getNextFinalPattern lands on 0.
		patternPos = -1;
    	barPos = 0; 
    	bars = null;

    	sequence = new ArrayList<JSONObject>();
    	barTypes = new ArrayList<BarType>();
    	masterBars = new ArrayList<Integer>();
    	
    	nBarsInSequence = JSONGateway.get_section_nBars (sectionPos);

    	reset ();

        for (int nn=0; nn < nBarsInSequence; nn++)
		{
        	sequence.add (null);
        	barTypes.add (BarType.MASTER);
        	masterBars.add (-1); // valor por defecto ;)
		}

        // Ticks per bar, used by getMasterBarTime.
        barval = JSONGateway.barTicks();
    }

    public static JSONObject getBar (int sectionBarPos)
    {
    	// Out-of-range positions, including a -1 master, give null instead of throwing.
    	if (sectionBarPos < 0 || sectionBarPos >= nBarsInSequence)
    	{
    		return null;
    	}
    	
    	return (sequence.get (sectionBarPos));
    }

    public static void reset () 
    {
    	ix = 0;
    }

    public static void reset (int ix) 
    {
    	BarSequencer.ix = ix;
    }

    public static boolean notDone()
    {
    	return ix <= nBarsInSequence-1;
    }

    /**
     * Returns the bar at ix and then advances. The ix-based getters read the current slot, so call
     * them before this to refer to the same bar.
     */
    public static JSONObject getNextBar ()
    {
    	return sequence.get (ix++);
    }

    public static JSONObject getMasterBar ()
    {
    	return getBar (masterBars.get (ix));
    }

    public static BarType getBarType ()
    {
    	return barTypes.get (ix);
    }

    public static boolean isMasterBar (int sectionBarPos)
    {
    	return barTypes.get (sectionBarPos) == BarType.MASTER;
    }

    public static int getMasterBarTime ()
    {
    	// Example: with barval 1536 and master bar 3, the master starts at 4608 ticks.
    	return masterBars.get (ix) * barval;
    }

    public static int getMasterBarPos ()
    {
    	return masterBars.get (ix);
    }

    public static int getMasterBarPos (int ix)
    {
    	return masterBars.get (ix);
    }

    public static boolean nextIsFinalOfLocked ()
    {
    	return barTypes.get (ix) == BarType.FINAL_OF_LOCKED_BAR ||
    		   barTypes.get (ix) == BarType.FINAL_OF_LOCKED_PATTERN;
    }

    public static boolean isFinalOfLocked (int ix)
    {
    	return barTypes.get (ix) == BarType.FINAL_OF_LOCKED_BAR ||
     		   barTypes.get (ix) == BarType.FINAL_OF_LOCKED_PATTERN;
    }

    /**
     * Loops over steps until one yields a bar (1) or the patterns run out (0). Skipped bars (2)
     * just repeat the step.
     */
    private static JSONObject getNextBarMaster ()
    {
        // máquina de estados: 0 = fin, 1 = barra encontrada, 2 = seguir buscando
            
        int result;
        
        do
        {
        	result = getNextBarMaster_step();

        	if (result == 0)
    		{
        		return null;
    		}
        }
        while (result != 1);

        return bar;
    }

	private static int getNextBarMaster_step ()
	{
		// mientras quede pattern que mirar
		
		if (pattern != null)
    	{
    		// recuperar array bars del pattern actual,
    		// es el array de barras en el pattern 
			
        	if (bars == null)
        	{
        		// bars is null at the start of each pattern, so it is loaded once per pattern.
        		bars = JSONGateway.get_pattern_bars (pattern); 
        		nBars = bars.length();
        	}

        	// mientras queden bars en el pattern
        	
        	if (barPos >= nBars)
        	{
				// como no le quedan más bars, siguiente pattern y resetear barPos y bar array
				
				pattern = getNextMasterPattern ();
	            // barPos and bars are cleared together so the next step reloads the bars of the
	            // new pattern.
	            barPos = 0;
	            bars = null;
	            return 2;
        	}
        	else
        	{
        		// las barras locked se saltan
        		
        		bar = JSONGateway.findByPos (bars, barPos++);
    			
                if (JSONGateway.isLocked (bar))
                {
                    return 2;
                }
            	return 1;
        	}	
    	}
    	
		// no quedan patterns. has llegado al final y entregas bar=null.
		
    	return 0;
	}

    private static JSONObject getNextMasterPattern ()
    {
    	JSONObject cur;

    	// Skips locked patterns and returns null once past the last one. sectionBarPos is updated
    	// only when a pattern is found.
    	while (true)
    	{
            patternPos++;

            if (patternPos >= nPatterns)
            {
            	return null;
            }

            cur = JSONGateway.findByPos (patterns, patternPos);

            if (!JSONGateway.isLocked (cur))
            {
            	break;
            }
        }

        sectionBarPos = JSONGateway.get_pattern_barPos (JSONGateway.findByPos (patterns, patternPos));

        return cur;
    }
    
    private static JSONObject getNextBarNotNull ()
    {
        // máquina de estados: 0 = fin, 1 = barra encontrada, 2 = seguir buscando
            
        int result;
        
        do
        {
        	result = getNextBarNotNull_step();

        	if (result == 0)
    		{
        		return null;
    		}
        }
        while (result != 1);

        return bar;
    }

	private static int getNextBarNotNull_step ()
	{
		// mientras quede pattern que mirar
		
		if (pattern != null)
    	{
    		// recuperar array bars del pattern actual,
    		// es el array de barras en el pattern 
			
        	if (bars == null)
        	{
        		bars = JSONGateway.get_pattern_bars (pattern); 
        		nBars = bars.length();
        	}

        	// mientras queden bars en el pattern
        	
        	if (barPos >= nBars)
        	{
				// como no le quedan más bars, siguiente pattern y resetear barPos y bar array
				
				pattern = getNextFinalPattern ();
	            barPos = 0;
	            bars = null;
	            return 2;
        	}
        	else
        	{
        		// mira si hay final. si es así bar. si no, pilla original
        		
        		bar = JSONGateway.get_final (bars, barPos++);
    			return 1;
        	}	
    	}
    	
		// no quedan patterns. has llegado al final y entregas bar=null.
		
    	return 0;
	}

    /**
     * Recursive form of the same walk. Each change of pattern adds one level through
     * getNextBarNotNull.
     */
    private static JSONObject getNextBarNotNull_rec ()
    {
    	if (pattern != null)
    	{
    		// recuperar array bars del pattern actual,
    		// es el array de barras en el pattern 
			
        	if (bars == null)
        	{
        		bars = JSONGateway.get_pattern_bars (pattern); 
        		nBars = bars.length();
        	}

        	// mientras queden bars en el pattern
        	
        	if (barPos >= nBars)
        	{
				// como no le quedan más bars, siguiente pattern y resetear barPos y bar array
				
				pattern = getNextFinalPattern ();
	            barPos = 0;
	            bars = null;
        		return getNextBarNotNull ();
        	}
        	else
        	{
        		// mira si hay final. si es así bar. si no, pilla original
        		
        		return JSONGateway.get_final (bars, barPos++);
        	}
    	}
    	
		// no quedan patterns. has llegado al final y entregas bar=null.
		
    	return null;
    }

    private static JSONObject getNextFinalPattern ()
    {
        patternPos++;

        if (patternPos >= nPatterns)
        {
        	return null;
        }

        // The bar position comes from the pattern itself, but the pattern returned is its final.
        sectionBarPos =
        	JSONGateway.get_pattern_barPos (JSONGateway.findByPos (patterns, patternPos));

        return JSONGateway.get_final (patterns, patternPos);
    }

    // ordena los patterns por su posición de barra en la sección
    private static JSONArray sortPatterns (JSONArray patterns)
    {
    	JSONArray sorted = new JSONArray();
        int N = patterns.length();
        float[] a = new float [N];

    	for (int nn=0; nn < N; nn++)
    	{
    		a[nn] = JSONGateway.get_pattern_barPos (JSONGateway.findByPos (patterns, nn));
    	}

    	// After sortAscByY, g.x is read as the original index of each position. The positions are
    	// floats only to fit Grafico.
    	Grafico g = new Grafico (a).sortAscByY();

    	for (int nn=0; nn < N; nn++)
    	{
    		sorted.put (JSONGateway.findByPos (patterns, (int) g.x[nn]));
    	}

    	return sorted;
    }
}
