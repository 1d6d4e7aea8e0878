/*
 * Source of floats; sendsTo and sendsAlsoTo connect it to one or more float receivers.
 */
package com.symebex.interfaces;

public interface SenderOfFloats {
    public void sendsTo(ReceiverOfFloats... rs);
    public void sendsAlsoTo(ReceiverOfFloats... rs);
}
