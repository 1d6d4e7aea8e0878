package com.symebex.buttons;

import android.view.ViewGroup;

public interface SizesClient {
  /**
   * Receives a parent's width and height in pixels, plus an items string.
   */
  public void onSizesReady(ViewGroup parent, int widthPx, int heightPx, String allItems);
}
