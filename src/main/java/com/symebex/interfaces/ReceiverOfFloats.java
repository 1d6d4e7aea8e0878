/*
 * Stage that takes a float buffer, returns a float array, and can be stopped.
 */
package com.symebex.interfaces;

public interface ReceiverOfFloats {
    public float[] receives(float[] buf);
    public void stop();
}
