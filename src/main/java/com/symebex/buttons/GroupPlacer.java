/*
 * Contract for placing a group of views and reporting their pixel sizes.
 */
package com.symebex.buttons;

import android.view.View;

public interface GroupPlacer {
    
    public int[] sizesOf(int id);
    
    public int[] sizes();
    
    
    public void place(View[] buttons);
    
}
