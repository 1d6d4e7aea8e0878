package com.symebex.buttons;

import android.view.ViewGroup;

public interface SizesClient {
  /**
   * Receives a parent's width and height in pixels, plus the tag given to the wait.
   */
  public void onSizesReady(ViewGroup parent, int widthPx, int heightPx, String tag);
}
