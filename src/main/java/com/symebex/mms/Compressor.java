package com.symebex.mms;

import android.util.Log;

import com.symebex.audio.ProcessorOfCircularBuffer;
import com.symebex.utils.CircularBuffer;
import com.symebex.utils.Numpi;

/**
 * Look-ahead peak limiter. All state is static, so every instance shares it, and constructing
 * another instance resizes and resets it.
 */
public class Compressor extends ProcessorOfCircularBuffer {
	private static int blockSize;
	private static CircularBuffer levels; // peak level of each block
	private static CircularBuffer peakspos; // the position of the peak within each block
	private static int tgtPos; // read position at which the gain ramp ends
	private static int nBlocksReceived = 0;
	private static float gain;
	private static float gain_delta;
	private static boolean enableOutput;
	private static int nLookAheadBlocks;
	private static boolean dontChangeGainWhileRampDown;
	private static int N;
	private final static float VELOCITY_5DB_PER_SEC = (float) 1.0005;
	private final static float VELOCITY_10DB_PER_SEC = (float) 1.000026;
	private final static int MAX_LEVEL = 32700;
	
	static int nOverflows;
	
	
	
	
	public Compressor(int blockSize, int nLookAheadBlocks) {
		super(nLookAheadBlocks * blockSize);
		this.nLookAheadBlocks = nLookAheadBlocks;
		this.blockSize = blockSize;
		this.N = nLookAheadBlocks*blockSize;
		levels = new CircularBuffer(nLookAheadBlocks);
		peakspos = new CircularBuffer(nLookAheadBlocks);
		reset();
		Log.d("chain", "Compressor: nLookAheadBlocks = " + Integer.toString(nLookAheadBlocks));
	}

	@Override
	public void reset() {
		in.reset(0);
		levels.reset(0);
		peakspos.reset(0);
		nBlocksReceived = 0;
		enableOutput = false;
		dontChangeGainWhileRampDown = false;
		gain = -1;
		gain_delta = 0;
		nOverflows = 0;
	}
	
	@Override
	public float [] receives(float [] samples) {
		long t0 = System.currentTimeMillis();
		Log.d("chain", "  3 - Compressor.receives() a block of size " + (samples == null ? "null" : Integer.toString(samples.length)));
		
		float[] output = null;
		// Returns null for a null input, and until enough blocks are buffered to fill the
		// look-ahead.
		if (samples != null) {
			in.write(samples);
			updateState(samples);
			if (enableOutput) {
				output = process();
				long t1 = System.currentTimeMillis();
				Log.d("chain", "  3 - Compressor processes and outputs a block");
				Log.d("times", "Compressor: " + Long.toString(t1-t0) + "ms");
				output = nextBlocksProcessing(output);
			}
		}
		return output;
	}

	public void updateState(float [] newBlock) {
		// find the max level of the block and the position of its peak
		float max_lev = -1;
		float peakpos = 0; //0 - L-1
		int nn=0;
		for (float v : newBlock) {
			float av = Math.abs(v);
			if ( av > max_lev) {
				max_lev = av;
				peakpos = nn;
			}
			nn++;
		}
		
		// Level read before and after writing the new block; comparing the two decides whether the
		// gain hold below continues.
		float curLevP1 = levels.readNthBack(nLookAheadBlocks);
		levels.write(max_lev);
		float curLev = levels.readNthBack(nLookAheadBlocks);
		peakspos.write(peakpos);

		float [] mrLevels = levels.readLastNewSamples(nLookAheadBlocks);
		float [] mrPeaksPos = peakspos.readLastNewSamples(nLookAheadBlocks);
		
		// For each look-ahead block, the gain delta that brings the current gain
		// to the gain Gp needed at its peak, Dp samples ahead:
		// gain * Dg**Dp = Gp
		// Dg = (Gp / gain)**(1/Dp)
		
		float [] mrGain_deltas = new float[nLookAheadBlocks];
		float [] mrDp = new float[nLookAheadBlocks];
		for (nn=0; nn< nLookAheadBlocks; nn++) {
			// Gain that keeps this block's peak at MAX_LEVEL, never above 1. A peak of 65400 gives
			// 0.5, and a silent block gives Infinity and so 1.
			float Gp = Math.min(1, MAX_LEVEL / mrLevels[nn]);
			// Samples from the read position to the peak. For example, block 2 with peak index 10
			// and blockSize 256 gives 523.
			float Dp = (float) nn*blockSize + mrPeaksPos[nn] + 1;
			mrDp[nn] = Dp;
			if (gain==-1) { // is that the first incoming block
				mrGain_deltas[nn] = Gp;
			} else {
				mrGain_deltas[nn] = (float) Math.pow(Gp / gain, (float) 1/Dp);
			}
		}
		
		if (gain==-1) { // first block
			// The first block gets its gain at once, with no ramp.
			gain = Numpi.min(mrGain_deltas);
			gain_delta = 1;
		} else {
			// The smallest delta is the steepest cut, and it wins.
			gain_delta = Numpi.min(mrGain_deltas);
		}
		
		// limit how fast the gain may rise
		gain_delta = Math.min(gain_delta, VELOCITY_5DB_PER_SEC);

		if (dontChangeGainWhileRampDown) {
			if (curLev < curLevP1 && gain_delta >= 1) { // keep the gain while the level keeps falling and no cut is needed
				gain_delta = 1;
			} else {
				dontChangeGainWhileRampDown = false;
			}
		}
		// >> tgtPos = pos + Dp at arg_min(gain delta)
		int arg_min_mrD = Numpi.posmin(mrGain_deltas);
		// Read position where the deciding peak will be. It is reduced modulo N to match the read
		// indices of the N-sample buffer.
		tgtPos = (int) mrDp[arg_min_mrD] + in.readFrom;
		tgtPos = tgtPos % N;
		
		// output starts only once nLookAheadBlocks blocks have been received
		if (!enableOutput) {
			nBlocksReceived++;
			if (nBlocksReceived == this.nLookAheadBlocks) {
				enableOutput = true;
			}
		}
	}

	@Override
	protected float[] process() {
		// applies the gain ramp to one block; once the target position is reached
		// the gain stops changing
		float [] block = new float[blockSize];
		for (int nn=0; nn<blockSize; nn++){
			// Gain steps before each sample, so the first output sample already carries one step.
			gain *= gain_delta;
			block[nn] = in.readOnce() * gain;
			// The ramp ends at the deciding peak. Later blocks then hold the gain while the level
			// keeps falling.
			if (in.readFrom == tgtPos) {
				gain_delta = 1;
				dontChangeGainWhileRampDown = true;
			}
			
			// Controls
			if (block[nn] > 32767 || block[nn] < -32768) {
				Log.d("compressor", "*** out[nn] = " + Float.toString(block[nn]));
				Compressor.nOverflows ++;
			}
		}
		return block;
	}

}
