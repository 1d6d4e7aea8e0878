/*
 * Creates container views and adds them to a parent: a full-width, content-high relative layout,
 * and a blank full-width spacer of fixed height in a linear layout.
 */
package com.symebex.buttons;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ViewFactory {

  public static RelativeLayout wrapper(ViewGroup container) {
    RelativeLayout wrapper = new RelativeLayout(container.getContext());
    // MATCH_PARENT is -1, the value Android's layout params use for filling the parent.
    RelativeLayout.LayoutParams rlpW = new RelativeLayout.LayoutParams(Statics.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    container.addView(wrapper, rlpW);
    return wrapper;
  }

  public static View spacer(LinearLayout wrapper, int heightPx) {
    View spacer = new View(wrapper.getContext());
    LinearLayout.LayoutParams llpSP = new LinearLayout.LayoutParams(Statics.MATCH_PARENT, heightPx);
    wrapper.addView(spacer, llpSP);
    return spacer;
  }

}
