/*
 * Callback through which a client receives an array of bitmaps together with an int command.
 */
package com.symebex.interfaces;

import android.graphics.Bitmap;

public interface BitmapsClientInterface {
    public void receiveBitmaps(Bitmap[] bms, int cmd);
}
