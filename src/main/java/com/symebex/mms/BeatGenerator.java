/*
 * Holds static timing state built from the metronome, time signature and beats per bar, and
 * converts between bar values, milliseconds and ticks. The reset and change methods set the inputs
 * and then call synch, which recomputes each derived field, so the derived fields stay consistent
 * only when the inputs change through these methods.
 */
package com.symebex.mms;

public class BeatGenerator {

	private static final int DEFAULT_TEMPO_NUM = 4;
	private static final int DEFAULT_TEMPO_DEN = 4;
	private static final int DEFAULT_METRONOMO = 120;
	private static final int DEFAULT_BEATS_PER_BAR = 4;
	
    public static float beat_msec;
    public static float unit_msec;
    public static float bar_value;
    public static float beat_value;

	public static float metronomo;

	public static int beatsPerBar;
    public static int tempoNum;
    public static int tempoDen;

	static {
		reset();
	}

	public static void reset ()
	{		
        tempoNum = DEFAULT_TEMPO_NUM;
        tempoDen = DEFAULT_TEMPO_DEN;
        metronomo = DEFAULT_METRONOMO;
        beatsPerBar = DEFAULT_BEATS_PER_BAR;
        
        synch ();
	}

	private static void synch ()
    {
        // At the defaults of 120 bpm in 4/4 this gives beat_msec 500, bar_value 1.0, beat_value
        // 0.25 and unit_msec 2000, the milliseconds in one whole value unit.
        beat_msec = 60000 / metronomo;
        bar_value = (float) tempoNum / tempoDen;
        beat_value = bar_value / beatsPerBar;
        unit_msec = beat_msec / beat_value;
    }

	public static void changeMetronomo (float bpm)
	{
        metronomo = bpm;

        synch ();
	}

	public static void changeTempo (int num, int den)
	{
        tempoNum = num;
        tempoDen = den;

        if (isTernary ())
        {
        	// Compound meters group three notes per beat, so 6/8 gives 2 beats per bar.
        	beatsPerBar = num / 3;
        }
        else
        {
        	beatsPerBar = num;
        }

        synch ();
	}

	public static float bar_2_value (float bar)
	{
		return bar * bar_value;
	}

	public static int value_2_msec (float value)
	{
		return (int) (unit_msec * value);
	}

	public static int msec_2_value (float msec)
	{
		return (int) (msec / unit_msec);
	}

	public static int msec_2_ticks (float msec)
	{
		return (int) (Statics.PPUN * msec / unit_msec);
	}

	public static int ticks_2_msec (int ticks)
	{
		return (int) (ticks * unit_msec / Statics.PPUN);
	}

	private static boolean isTernary ()
	{
		return tempoNum == 6 || tempoNum == 9 || tempoNum == 12;
	}
}
