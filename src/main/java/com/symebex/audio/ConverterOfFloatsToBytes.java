package com.symebex.audio;

import com.symebex.interfaces.ReceiverOfBytes;
import com.symebex.interfaces.ReceiverOfFloats;
import com.symebex.interfaces.SenderOfBytes;
import com.symebex.utils.UtilsConversions;

/**
 * Chain block: converts each float buffer to bytes and forwards it to every receiver given in
 * sendsTo.
 */
public class ConverterOfFloatsToBytes implements ReceiverOfFloats, SenderOfBytes {
	protected byte[] out;
	protected ReceiverOfBytes[] nextBlocks = null;

	@Override
	public float[] receives(float[] floats) {
		out = this.process(floats);
		this.nextBlocksProcessing(out);
		// Output goes only to the next blocks, never back to the caller.
		return null;
	}
	
	private byte[] process(float[] floats) {
		return UtilsConversions.floats2bytes(floats);
	}


	
	protected void nextBlocksProcessing(byte[] out) {
		// only active when this block is not the end of the chain
		if (nextBlocks != null) {
			for (ReceiverOfBytes nextblock : nextBlocks) { // output process chain:
				nextblock.receives(out);
			}
		}

	}
	
	@Override
	public void sendsTo(ReceiverOfBytes... receivers) {
		// Replaces earlier receivers; with no arguments nothing is forwarded.
		this.nextBlocks  = receivers;
	}

	@Override
	public void stop() {
		// (just sending the message to next blocks)
		if (nextBlocks != null) {
			for (ReceiverOfBytes nextblock : nextBlocks) {
				nextblock.stop();
			}
		}
	}

}
