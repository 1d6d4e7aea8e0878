/*
 * Three-button dialog callback, which adds the neutral button to the two-button callbacks.
 */
package com.symebex.interfaces;

public interface DialogClientThreeBtns extends DialogClientTwoBtns {
    void onNtrBtnPressed(String tag);
}
