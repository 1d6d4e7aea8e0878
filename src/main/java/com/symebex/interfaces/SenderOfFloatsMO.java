/*
 * Float source with the same two connection methods as SenderOfFloats.
 */
package com.symebex.interfaces;

public interface SenderOfFloatsMO {
    public void sendsTo(ReceiverOfFloats... rs);
    public void sendsAlsoTo(ReceiverOfFloats... rs);
}
