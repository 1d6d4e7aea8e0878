/*
 * Three-button listener whose neutral callback, unlike the others, takes no tag.
 */
package com.symebex.interfaces;

public interface DialogThreeBtnListener extends DialogTwoBtnListener {
    void onNtrBtnPressed();
}
