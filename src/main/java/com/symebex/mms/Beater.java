package com.symebex.mms;

import android.os.Handler;
import android.os.SystemClock;

import org.json.JSONObject;

public class Beater
{
	/**
	 * new Handler() binds to the looper of the thread that first loads this class. Loading the
	 * class on a thread without a looper fails.
	 */
	private static final Handler handler = new Handler();
	private static BeaterClient client;
	private static boolean beating;
	private static long clockL; // buffer de millis de realidad
	private static double clockD; // clockL con la fracción de ms acumulada

	public static int sectionPos;
	private static int barPos;
	private static int quaverCnt;
	private static int sectionQuaverCnt; // contador de quavers en la sección, se vuelve a cero cada sección
	public static float unit_msec;

	private static int [] quaversInChordLoop;
	private static int [] quaversPerSection;
	private static int [] barsPerSection;
	private static int toSection;

    public static float beat_msec;
    public static float bar_value;
    public static float beat_value;

	public static float metronomo;

	public static int beatsPerBar;
    public static int tempoNum;
    public static int tempoDen;

	private static double quaverMsec;

	private static int quaversPerBar;
	
	public static void stop ()
	{
		beating = false;
	}

	private static void syncToSong ()
	{
		metronomo = JSONGateway.get_song_metronomo();
		tempoNum = JSONGateway.get_timesig_num();
		tempoDen = JSONGateway.get_timesig_den();

        beat_msec = 60000 / metronomo;
        bar_value = (float) tempoNum / tempoDen;

        // Same beat rules as BeatGenerator, but taken from the song instead of defaults.
        if (isTernary ())
        {
        	beatsPerBar = tempoNum / 3;
        }
        else
        {
        	beatsPerBar = tempoNum;
        }

        beat_value = bar_value / beatsPerBar;
        unit_msec = beat_msec / beat_value;
	}

	public static void start (int fromSection, int fromBar)
	{
		syncToSong ();

		sectionPos = fromSection;
		barPos = fromBar;
		quaverCnt = 0;
		// Relies on quaversPerBar, so a checkInAndSetup call must come first.
		sectionQuaverCnt = quaversPerBar * fromBar;
		// Eight quavers per unit, with the fraction of a ms kept. At 120 bpm in 4/4 this is
		// 2000 / 8 = 250 ms.
		quaverMsec = unit_msec / 8.0;

		handler.removeCallbacks(beater);
		beating = true;

		clockL = SystemClock.uptimeMillis();
		clockD = clockL;
	    beater.run ();
	}
	
	public static void checkInAndSetup (BeaterClient cli, int ticksAdvanced, int toSection, int toBar)
	{
		client = cli;

		int ticksPerBar = JSONGateway.barTicks ();

		// 48 ticks per quaver. Example: 384 ticks per bar gives 8 quavers.
		quaversPerBar = ticksPerBar / Statics.PPON;

		Beater.toSection = toSection;

		barsPerSection = new int[toSection+1];
		quaversPerSection = new int[toSection+1];
		quaversInChordLoop = new int[toSection+1];

		for (int nn=0; nn <= toSection; nn++)
		{
			JSONObject section =  JSONGateway.get_final_section (nn);
			int nbars = JSONGateway.get_nBars (section);
			barsPerSection[nn] = nbars;
			quaversPerSection[nn] = quaversPerBar * nbars;
			// Must come to at least 1, or the modulo in the beater throws.
			quaversInChordLoop[nn] = JSONGateway.get_chords_ticks (JSONGateway.get_section_chords (section)) / Statics.PPON;
		}

		// toBar is inclusive, so the last section is cut to toBar+1 bars.
		barsPerSection[toSection] = toBar+1;
		quaversPerSection[toSection] = quaversPerBar * (toBar+1);
	}

	public static void checkInAndSetup2 (BeaterClient cli, int fromSection, int fromBar, int nBars)
	{
		client = cli;

		int ticksPerBar = JSONGateway.barTicks ();

		quaversPerBar = ticksPerBar / Statics.PPON;

		Beater.toSection = fromSection;

		barsPerSection = new int[toSection+1];
		quaversPerSection = new int[toSection+1];
		quaversInChordLoop = new int[toSection+1];
		// Holds the end bar, exclusive, because the beater compares barPos+1 against it.
		barsPerSection[fromSection] = fromBar + nBars;
		quaversPerSection[fromSection] = quaversPerBar * nBars;
		// 1 makes the chord-loop position always 0.
		quaversInChordLoop[fromSection] = 1;

		sectionPos = fromSection;
		barPos = fromBar;
	}

	public static void start2 ()
	{
		syncToSong ();

		quaverCnt = 0;
		sectionQuaverCnt = barPos * quaversPerBar;
		quaverMsec = unit_msec / 8.0;

		handler.removeCallbacks(beater);
		beating = true;

		clockL = SystemClock.uptimeMillis();
		clockD = clockL;
	    beater.run ();
	}

	// callback noteTicks avisando
	// de los últimos quavers de la última sección

	private static final Runnable beater = new Runnable()
	{
		@Override
		public void run()
		{
			// mientras esté bailando

			if (beating)
			{
				// baila el quaver

				// estás en el último quaver de la barra?

				if (quaverCnt == quaversPerBar)
				{
					// reset contador quavers

					quaverCnt = 0;

					// estás en la última barra de la sección?

					if (barPos+1 == barsPerSection[sectionPos])
					{
						// pasa a la 0 de la siguiente sección

						barPos = 0;

						// queda alguna sección?

						if (sectionPos == toSection)
						{
							// Returning without reposting ends the loop.
							client.onLast ();
							return;
						}
						else
						{
							sectionPos++;
							// Cleared here and then incremented below, so the new section counts
							// from 1 on its next tick.
							sectionQuaverCnt = 0;

							client.onSection (sectionPos);
						}
					}
					else
					{
						barPos++;

						client.onBar (barPos, sectionQuaverCnt % quaversInChordLoop[sectionPos]);
					}
				}
				else
				{
					client.onQuaver (quaverCnt, sectionQuaverCnt % quaversInChordLoop[sectionPos]);
				}

				// Each time is stepped from the start time and posted as absolute uptime, so
				// callback delays do not accumulate into drift.
				clockD += quaverMsec;
				clockL = (long) clockD;

				// programa el siguiente quaver en tiempo absoluto de uptime
				handler.postAtTime(beater, clockL);

        		// incrementa posición
				
				quaverCnt++;
				sectionQuaverCnt++;
			}
			else
			{
				// After stop(), the next tick reports onLast once and does not reschedule.
				client.onLast ();
			}
		}
	};

	private static boolean isTernary ()
	{
		return tempoNum == 6 || tempoNum == 9 || tempoNum == 12;
	}

	public static void checkIn (BeaterClient cli)
	{
		client = cli;
	}

	public static boolean isBeating()
	{
		return beating;
	}
}
