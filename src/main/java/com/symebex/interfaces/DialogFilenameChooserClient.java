/*
 * File chooser dialog callback: the positive button passes the full path and the base names, and
 * the negative button passes the tag.
 */
package com.symebex.interfaces;

public interface DialogFilenameChooserClient extends DialogOneBtnListener {
    void onPosBtnPressed(String fullPathPlusFilename, String basenames);
    void onNegBtnPressed(String tag);
}
