/*
 * Callback for an object that can be woken, given a wake time.
 */
package com.symebex.interfaces;

public interface Awakable {
    public void wakeup(int waketime);
}
