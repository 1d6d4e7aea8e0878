/*
 * Base of a push chain of float-block processors. receives() runs process() on a block and hands
 * the result to every registered receiver, then returns what the last of them returns, so the
 * caller gets the chain's final output back in the same call. stop() walks the same links, calling
 * onStop() here first and then stop() on each receiver.
 */
package com.symebex.audio;

import com.symebex.interfaces.ReceiverOfFloats;
import com.symebex.interfaces.SenderOfFloats;

import java.util.ArrayList;

/**
 * Chain block: each received block goes through process() and then on to every receiver given in
 * sendsTo or sendsAlsoTo. receives() returns the output of the end of the chain.
 */
public abstract class ProcessorOfBlock implements ReceiverOfFloats, SenderOfFloats {
	private ArrayList<ReceiverOfFloats> nextBlocks = new ArrayList<ReceiverOfFloats>();

	@Override
	public float[] receives(float[] block) {
		return nextBlocksProcessing(process(block));
	}

	//--- overwritable: by default the block passes through unchanged
	protected float[] process(float[] block) {
		return block;
	}

	/**
	 * A null output stops the chain here. Without receivers the output itself is returned,
	 * otherwise what the last receiver returns.
	 */
	protected float[] nextBlocksProcessing(float[] out) {
		if (out == null || nextBlocks.isEmpty())
			return out;
		float[] result = null;
		// All receivers get the same out array, so one that changes it in place changes what later
		// receivers see.
		for (ReceiverOfFloats nextBlock : nextBlocks)
			result = nextBlock.receives(out);
		return result;
	}

	@Override
	public void sendsTo(ReceiverOfFloats... rs) {
		nextBlocks = new ArrayList<ReceiverOfFloats>();
		sendsAlsoTo(rs);
	}

	@Override
	public void sendsAlsoTo(ReceiverOfFloats... rs) {
		for (ReceiverOfFloats r : rs)
			nextBlocks.add(r);
	}

	//--- stops this block, then passes the stop down the chain
	@Override
	public void stop() {
		onStop();
		for (ReceiverOfFloats nextBlock : nextBlocks)
			nextBlock.stop();
	}

	//--- overwritable: what a block does when it stops
	protected void onStop() {
	}
}
