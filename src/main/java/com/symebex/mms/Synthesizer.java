/*
 * Builds and drives a one-way audio chain for playing notes. A StreamsReader feeds a Reverb, the
 * Reverb feeds a Compressor, and the Compressor feeds an AudioTrackWriter. The constructor sizes
 * the blocks and wires reverb to compressor. Each play() makes a new writer and reader, wires them
 * at both ends, resets the effects and arms the reader with the notes from setReals, sorted and
 * with repeated same-timbre hits shortened. All state is static, so stopPlaying and the UI
 * callback act on whatever the last constructor and play() set up.
 */
package com.symebex.mms;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

import com.symebex.audio.Reverb;
import com.symebex.buttons.ViewButton;
import com.symebex.music.RealNote;
import com.symebex.utils.FileGateway;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class Synthesizer 
{
	private static Context ctx;
	private static AudioTrackWriter audioTrackWriter;
	
	private static ArrayList<Playable> playables;
	private static ArrayList<RealNote> reals;
	
	private static StreamsReader streamsReader;
	
	/**
	 * 2^15 = 32768 points per FFT block.
	 */
	private static final int FFT_POINTS = (int) Math.pow(2.,15.);
	private static final int REVERB_LEN = 4410;
	private static Reverb reverb;
	
	private static Compressor compressor;
	
	// Chain settings ------------------------------------------------------------------------------
	private static final boolean ENABLE_STEREO = true;
	private static final boolean ENABLE_REVERB = true;
	private static final boolean ENABLE_COMPRESSOR = true;
	private static int channels;
	private static int format;
	private static int sampleRate;
	private static int audioTrackSize;
	private static int streamsReaderOutSize;
	private static int nFlushBuffers;
	// ---------------------------------------------------------------------------------------------
	
	// Drum sample durations in milliseconds
	private static HashMap<String,Integer> WAV_DURATION = new HashMap<String,Integer>();
	static
	{
		WAV_DURATION.put("kick", 1000);
		WAV_DURATION.put("snare", 500);
		WAV_DURATION.put("hihat", 500);
		WAV_DURATION.put("hitom", 2000);
		WAV_DURATION.put("mdtom", 2000);
		WAV_DURATION.put("lotom", 2000);
		WAV_DURATION.put("ride", 4000);
		WAV_DURATION.put("crash", 4000);
	}
	
	public Synthesizer(Context context)
	{
		ctx = context;
		createChain();
	}
	
	/**
	 * Reverb receives twice the given length, so with the default chain it gets 2 * 113436 =
	 * 226872.
	 */
	private static void createReverbFFT(int dataLen)
	{
		// irLeft and irRight have equal lengths: REVERB_LEN
		float[] irLeft = acquireIRFromFloats("ir_left_4410");
		float[] irRight = acquireIRFromFloats("ir_right_4410");
		
		reverb = new Reverb(irLeft, irRight, FFT_POINTS, 44100, dataLen * 2);
	}
	
	/**
	 * Splits a raw text resource on commas and parses each piece as a float, giving an array as
	 * long as the list.
	 */
	private static float[] acquireIRFromTxt(int res)
	{
		String[] tmp = FileGateway.readRawTextFile(ctx, res).split(",");
		int N = tmp.length;		
		float[] ir = new float[N];
		for (int nn = 0; nn < N; nn++) {
			ir[nn] = Float.parseFloat(tmp[nn]);
		}		
		return ir;
	}
	
	private static float[] acquireIRFromFloats(String assetName)
	{
		float[] ir = new float[REVERB_LEN];
		try
		{
			InputStream is = ctx.getAssets().open(assetName);
			DataInputStream ds = new DataInputStream(is);
			int nn = 0;
			try
			{
				// Reads big-endian floats until the stream reports nothing available; on a missing
				// asset or read error the stack trace is printed and any unfilled entries stay 0.
				while (ds.available() > 0) {
					ir[nn++] = ds.readFloat();
				}
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
			ds.close();
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		
		return ir;
	}
	
	private static void createStreamsReader()
	{
		streamsReader = new StreamsReader(ctx, sampleRate, streamsReaderOutSize, nFlushBuffers);
		// Reads reverb and the sizes set by createChain, so the constructor must have run first.
		streamsReader.sendsTo(reverb);
	}
	
	private static void createAudioTrack()
	{
		audioTrackWriter = new AudioTrackWriter(sampleRate, channels, format, audioTrackSize);
		compressor.sendsTo(audioTrackWriter);
	}
	
	public static void stopPlaying()
	{
		streamsReader.stopPlaying();
	}
	
	// UI element --------------------------------------------------------------------------------
	private static ViewButton playBtn;
	private static Activity uiActivity;
	
	public static void setPlayBtn(ViewButton btn, Activity act)
	{
		playBtn = btn;
		uiActivity = act;
	}
	
	/**
	 * Posts the button reset through runOnUiThread because views may only be changed on the UI
	 * thread; setPlayBtn must have been called first.
	 */
	static void onAudioTrackStop()
	{
		uiActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				playBtn.setPressedState(false);
				playBtn.setText("Play");
			}
		});
	}
	// -------------------------------------------------------------------------------------------
	
	private void createChain()
	{
		channels = ENABLE_STEREO ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		format = AudioFormat.ENCODING_PCM_16BIT;
		sampleRate = 44100;
		int minBufSize = AudioTrack.getMinBufferSize(sampleRate, channels, format);
		// FFT length minus impulse response length plus one
		int blockLen = FFT_POINTS - REVERB_LEN + 1;
		int blockSize = 2 * blockLen;
		audioTrackSize = 16 * Math.max(blockSize, minBufSize);
		int pingLen = audioTrackSize / 4;
		// One second of look-ahead in blocks: 44100 / 28359 is about 1.56, which rounds up to 2.
		int nLookAheadBlocks = (int) Math.ceil(sampleRate * 1 / (float) blockLen);
			
		compressor = new Compressor(blockSize, nLookAheadBlocks);
		
		createReverbFFT(2 * blockSize);
		reverb.sendsTo(compressor);
		
		streamsReaderOutSize = blockSize;
		// Enough blocks to drain the look-ahead plus a quarter of the track buffer: (2 * 28359 +
		// 226872) / 28359 + 1 = 11.
		nFlushBuffers = (nLookAheadBlocks * blockLen + pingLen) / blockLen + 1;
	}
	
	public void setReals(ArrayList<RealNote> allReals)
	{
		reals = allReals;
	}
	
	
	/**
	 * Each call makes a fresh writer and reader, and nothing plays if the writer reports it can't
	 * be used. Resetting the chain clears reverb and compressor state left over from a previous
	 * run.
	 */
	public void play()
	{
		createAudioTrack();
		if (audioTrackWriter.canBeUsed()) 
		{
			createStreamsReader();
			resetChain();
			makeSortedPlayables();
			streamsReader.arm(playables);
			streamsReader.start();
		}
	}
	
	private void resetChain()
	{
		reverb.reset();
		if (compressor != null) {
			compressor.reset();
		}
	}
	
	
	/**
	 * Reuses the reader created by an earlier play(), so play() must have run first.
	 */
	public void playInLoop()
	{
		makeSortedPlayables();
		streamsReader.arm(playables);
		streamsReader.playInLoop();
	}
	
	private void makeSortedPlayables()
	{
		playables = new ArrayList<Playable>();
		Playable p;
		for (RealNote real : reals)
		{
			// Skip notes with a negative spn
			if (real.note.spn >= 0) {
				p = new Playable(real);
				playables.add(p);
			}
		}
		// Sorting must come before truncateDrums, which searches forward in this order for the
		// next hit of the same timbre.
		Collections.sort(playables);
		truncateDrums();
	}
	
	public void onStreamsReaderEnd()
	{
		Log.d("compressor", "Compressor: n. overflows = " + compressor.nOverflows);
	}
	
	/**
	 * For each playable whose ticks is -1, except the last, finds the first later playable with
	 * the same timbre. If the gap between their starts is shorter than the sample length converted
	 * to ticks, ticks becomes that gap. A playable with no later match keeps -1.
	 */
	private void truncateDrums()
	{
		Playable p;
		int N = playables.size();
		for (int nn = 0; nn < N - 1; nn++)
		{
			p = playables.get(nn);
			if (p.ticks == -1)
			{
				String timbro = p.timbro;
				int start = p.absStart;
				for (int jj = nn + 1; jj < N; jj++)
				{
					if (playables.get(jj).timbro.equals(timbro))
					{
						int streamTicks = BeatGenerator.
							msec_2_value(WAV_DURATION.get(timbro));
						int interBeatTicks = playables.get(jj).absStart - start;
						if (interBeatTicks < streamTicks) {
							p.ticks = interBeatTicks;
						}
						break;
					}
				}
			}
		}
	}
}
