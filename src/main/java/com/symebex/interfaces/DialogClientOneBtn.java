/*
 * Callback for a one-button dialog, which names the dialog by its tag.
 */
package com.symebex.interfaces;

public interface DialogClientOneBtn {
    void onPosBtnPressed(String tag);
}
