/*
 * Sink for byte buffers coming from a sender, with a stop signal.
 */
package com.symebex.interfaces;

public interface ReceiverOfBytes {
    public void receives(byte[] buf);
    public void stop();
}
