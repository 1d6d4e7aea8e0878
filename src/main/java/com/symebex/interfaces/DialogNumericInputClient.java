/*
 * Numeric input dialog callback: the positive button passes the tag and an int value.
 */
package com.symebex.interfaces;

public interface DialogNumericInputClient {
    void onPosBtnPressed(String tag, int out);
    void onNegBtnPressed(String tag);
}
