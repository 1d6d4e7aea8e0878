/*
 * Two-button listener that adds a tagged negative-button callback to the positive one.
 */
package com.symebex.interfaces;

public interface DialogTwoBtnListener extends DialogOneBtnListener {

    void onNegBtnPressed(String tag);
}
