/*
 * Listener for a one-button dialog, which identifies the dialog by a tag string.
 */
package com.symebex.interfaces;

public interface DialogOneBtnListener {

    void onPosBtnPressed(String tag);
}
