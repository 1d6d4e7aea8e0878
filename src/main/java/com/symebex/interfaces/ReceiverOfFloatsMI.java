/*
 * Like ReceiverOfFloats, but it takes several float buffers in one call.
 */
package com.symebex.interfaces;

public interface ReceiverOfFloatsMI {
    public float[] receives(float[]... bufs);
    public void stop();
}
