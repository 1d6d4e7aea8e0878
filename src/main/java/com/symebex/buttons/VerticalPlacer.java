/*
 * Narrows the grid placer to one column: every id maps to row id and column 0, and the single
 * column starts as a percentage-type size of 1. Cells are given as row numbers only.
 */
package com.symebex.buttons;

import android.widget.RelativeLayout;

public class VerticalPlacer extends GridPlacer implements SizesClient, GroupPlacer {

  public VerticalPlacer(RelativeLayout parent, int parentWidthPx, int parentHeightPx) {
    super(parent, parentWidthPx, parentHeightPx);
  }

  public VerticalPlacer(RelativeLayout parent) {
    super(parent);
  }

  @Override protected void init() {
    super.init();
    super.setCol(Dim.Type.PERCENTAGE, 1f);
  }

  @Override protected int rowOfId(int id) {
    return id;
  }

  @Override protected int colOfId(int id) {
    return 0;
  }

  @Override public void setCol(Dim.Type colType, float size) {
    colDims.set(0, new Dim(colType, size));
  }

  @Override public void setCol(Dim colDim) {
    colDims.set(0, colDim);
  }

  @Override public void placeInCells(int... rows) {
    int N = rows.length;
    int[] coords = new int[N*2];
    // Interleaves the rows with column zero, e.g. rows {2, 5} become coords {2, 0, 5, 0}.
    for (int p = 0, c = 0; p < N*2; p += 2) {
      coords[p] = rows[c++];
    }
    super.coords = coords;
  }

}
