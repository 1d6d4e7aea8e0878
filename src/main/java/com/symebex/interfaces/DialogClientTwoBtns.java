/*
 * Two-button dialog callback, which adds the negative button to the positive-button callback.
 */
package com.symebex.interfaces;

public interface DialogClientTwoBtns extends DialogClientOneBtn {
    void onNegBtnPressed(String tag);
}
