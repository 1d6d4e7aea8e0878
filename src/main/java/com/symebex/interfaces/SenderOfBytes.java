/*
 * Source of bytes that is connected to one or more byte receivers.
 */
package com.symebex.interfaces;

public interface SenderOfBytes {
    public void sendsTo(ReceiverOfBytes... rs);
}
