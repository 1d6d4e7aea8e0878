/*
 * Stacks views top to bottom in rows that all take the parent's width and one shared row height,
 * registering each with a Placer. The margin serves both as the gap between rows and as left and
 * right padding. place records the row count that sizes relies on, so it must run first.
 */
package com.symebex.buttons;

import android.view.View;
import android.widget.RelativeLayout;

import com.symebex.utils.Printer;

/* Quick vertical placer: all rows share the same size */
public class VerticalPlacerQ implements GroupPlacer {

  private Placer placer;
  private int nRows, rowHeightPx, marginPx;
  private int parentWidthPx;

  public VerticalPlacerQ(RelativeLayout parent, int parentWidthPx) {
    super();
    this.parentWidthPx = parentWidthPx;
    placer = new Placer(parent, parentWidthPx, 0);
  }

  public void setMarginPx(int mg) { marginPx = mg; }
  public void setRowHeightPx(int h) { rowHeightPx = h; }
  public float calcTextSize(String[] txts, float... vPadding) {
    return Printer.calcMinTextSize(txts, parentWidthPx, rowHeightPx, vPadding);
  }

  @Override public void place(View[] vv) {
    nRows = vv.length;
    int top = 0;
    for (int nn = 0; nn < nRows; ++ nn) {
      PlacementSpecs spec = new PlacementSpecs(vv[nn]);
      spec.setSizes(parentWidthPx, rowHeightPx);
      spec.setPosition(0, top);
      spec.setPadding(new int[]{ marginPx, 0, marginPx, 0 });
      placer.registerPlacement(spec);
      top += rowHeightPx + marginPx;
    }
  }

  @Override public int[] sizesOf(int i) {
    return new int[]{ parentWidthPx, rowHeightPx };
  }

  @Override public int[] sizes() {
    // E.g. 3 rows of 40 px with an 8 px margin give 136; max keeps zero rows at 0.
    return new int[]{ parentWidthPx, nRows * rowHeightPx + Math.max(0, nRows - 1) * marginPx };
  }

}
