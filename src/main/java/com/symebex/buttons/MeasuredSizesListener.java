/*
 * Callback run once a placer's row and column pixel sizes are resolved.
 */
package com.symebex.buttons;

public interface MeasuredSizesListener {
    public void onMeasuredSizes();
}
