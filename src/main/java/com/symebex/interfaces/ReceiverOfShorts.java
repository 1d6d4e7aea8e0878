/*
 * Sink for buffers of short samples, with a stop signal.
 */
package com.symebex.interfaces;

public interface ReceiverOfShorts {
    public void receives(short[] buf);
    public void stop();
}
